/*
 * Builds the SQL that removes a PDB. It first closes the database, then drops it including its
 * datafiles. Example: name EPH gives "alter pluggable database EPH close", then "drop pluggable
 * database EPH including datafiles".
 */
package org.ralvizo.ephemeral.database.request.oracle;

import java.util.ArrayList;
import java.util.List;

import org.ralvizo.ephemeral.database.request.ConnectionDescriptor;
import org.ralvizo.ephemeral.database.request.DestroyRequest;

public abstract class OraclePdbDestroyRequest extends DestroyRequest {

    /**
     * Package-private, so other classes in this package can use the same templates.
     */
    static final String CLOSE_PLUGGABLE_DATABASE = "alter pluggable database %s close";
    static final String DROP_PLUGGABLE_DATABASE = "drop pluggable database %s including datafiles";

    public OraclePdbDestroyRequest(String databaseName, ConnectionDescriptor connectionDescriptor) {
        super(databaseName, connectionDescriptor);
    }

    @Override
    public List<String> getDestroySqlStatements() {
        List<String> destroySqlStatements = new ArrayList<>();
        destroySqlStatements.add(String.format(CLOSE_PLUGGABLE_DATABASE, getDatabaseName()));
        destroySqlStatements.add(String.format(DROP_PLUGGABLE_DATABASE, getDatabaseName()));
        return destroySqlStatements;
    }
}
