/*
 * Base for clone requests. It holds the source database name, the name of the copy to create and
 * the connection descriptor. The facade connects with the descriptor, and the request type picks
 * the validator and service.
 */
package org.ralvizo.ephemeral.database.request;

import java.util.List;

public abstract class CloneRequest implements EphemeralRequest {

    private final String databaseName;
    private final String ephemeralCopyDatabaseName;
    private final ConnectionDescriptor connectionDescriptor;

    public CloneRequest(String databaseName, String ephemeralCopyDatabaseName, ConnectionDescriptor connectionDescriptor) {
        this.databaseName = databaseName;
        this.ephemeralCopyDatabaseName = ephemeralCopyDatabaseName;
        this.connectionDescriptor = connectionDescriptor;
    }

    /**
     * Subclasses build the SQL statements from the names held here.
     */
    public abstract List<String> getCloneSqlStatements();

    public String getDatabaseName() {
        return databaseName;
    }

    public String getEphemeralCopyDatabaseName() {
        return ephemeralCopyDatabaseName;
    }

    public ConnectionDescriptor getConnectionDescriptor() {
        return connectionDescriptor;
    }
}
