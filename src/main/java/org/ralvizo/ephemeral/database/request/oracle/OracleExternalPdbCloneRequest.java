/*
 * Clones a PDB reached through a database link. The create statement names the source as
 * source@link, and the link is the one set here or a default.
 */
package org.ralvizo.ephemeral.database.request.oracle;

import org.apache.commons.lang3.StringUtils;
import org.ralvizo.ephemeral.database.request.ConnectionDescriptor;

public class OracleExternalPdbCloneRequest extends OraclePdbCloneRequest {

    /**
     * Positional arguments: 1 source, 2 copy, 3 link. Example: source SRC, copy EPH, no link set
     * gives "create pluggable database EPH from SRC@liquibase_db_link".
     */
    private static final String CREATE_PLUGGABLE_DATABASE_OVER_LINK_SQL = "create pluggable database %2$s from %1$s@%3$s";
    private static final String DEFAULT_DATABASE_LINK_NAME = "liquibase_db_link";

    private String databaseLinkName;

    public OracleExternalPdbCloneRequest(String databaseName, String ephemeralCopyDatabaseName, ConnectionDescriptor connectionDescriptor) {
        super(databaseName, ephemeralCopyDatabaseName, connectionDescriptor);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ORACLE_EXTERNAL_PDB;
    }

    @Override
    protected String getCreatePluggableDatabaseSql() {
        // With one argument, isNoneBlank is false for null, empty or whitespace-only names, which
        // all fall back to the default link.
        final String dbLinkName = StringUtils.isNoneBlank(databaseLinkName) ? databaseLinkName : DEFAULT_DATABASE_LINK_NAME;
        return String.format(CREATE_PLUGGABLE_DATABASE_OVER_LINK_SQL, getDatabaseName(), getEphemeralCopyDatabaseName(), dbLinkName);
    }

    public String getDatabaseLinkName() {
        return databaseLinkName;
    }

    public void setDatabaseLinkName(String databaseLinkName) {
        this.databaseLinkName = databaseLinkName;
    }
}
