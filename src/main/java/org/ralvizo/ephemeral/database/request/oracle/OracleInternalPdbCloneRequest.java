/*
 * Clones a PDB from a source in the same container, with no database link.
 */
package org.ralvizo.ephemeral.database.request.oracle;

import org.ralvizo.ephemeral.database.request.ConnectionDescriptor;

public class OracleInternalPdbCloneRequest extends OraclePdbCloneRequest {

    /**
     * Argument 2 is the copy, argument 1 the source. Example: SRC to EPH gives "create pluggable
     * database EPH from SRC".
     */
    private static final String CREATE_PLUGGABLE_DATABASE_SQL = "create pluggable database %2$s from %1$s";

    public OracleInternalPdbCloneRequest(String databaseName, String ephemeralCopyDatabaseName, ConnectionDescriptor connectionDescriptor) {
        super(databaseName, ephemeralCopyDatabaseName, connectionDescriptor);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ORACLE_INTERNAL_PDB;
    }

    @Override
    protected String getCreatePluggableDatabaseSql() {
        return String.format(CREATE_PLUGGABLE_DATABASE_SQL, getDatabaseName(), getEphemeralCopyDatabaseName());
    }
}
