/*
 * Builds the two SQL statements that clone a pluggable database: a create statement, then an open
 * for the new copy. The create statement joins three parts in order: the subclass's base SQL, a
 * file clause and a data clause. Example: internal request, SRC to EPH, both flags left false,
 * gives "create pluggable database EPH from SRC file_name_convert = ('SRC','EPH') no data",
 * followed by "alter pluggable database EPH open".
 */
package org.ralvizo.ephemeral.database.request.oracle;

import java.util.ArrayList;
import java.util.List;

import org.ralvizo.ephemeral.database.request.CloneRequest;
import org.ralvizo.ephemeral.database.request.ConnectionDescriptor;

public abstract class OraclePdbCloneRequest extends CloneRequest {

    private static final String OPEN_PLUGGABLE_DATABASE = "alter pluggable database %s open";
    /**
     * Starts with a space so it can be appended directly after the previous clause.
     */
    private static final String SHOULD_COPY_WITHOUT_DATA_SQL = " no data";
    /**
     * Starts with a space for the same reason; argument 1 is the source name and argument 2 the
     * copy name.
     */
    private static final String FILE_NAME_CONVERT_SQL = " file_name_convert = ('%1$s','%2$s')";

    /**
     * Defaults to false, so " no data" is appended unless this is set to true.
     */
    private boolean shouldCopyWithData;
    /**
     * Defaults to false, so the file_name_convert clause is appended unless OMF is marked enabled.
     */
    private boolean isOmfEnabled;

    public OraclePdbCloneRequest(String databaseName, String ephemeralCopyDatabaseName, ConnectionDescriptor connectionDescriptor) {
        super(databaseName, ephemeralCopyDatabaseName, connectionDescriptor);
    }

    @Override
    public List<String> getCloneSqlStatements() {
        List<String> cloneSqlStatements = new ArrayList<>();
        cloneSqlStatements.add(constructCreatePluggableDatabaseStatement());
        // The open statement targets the copy's name, not the source's.
        cloneSqlStatements.add(String.format(OPEN_PLUGGABLE_DATABASE, getEphemeralCopyDatabaseName()));
        return cloneSqlStatements;
    }

    protected String constructCreatePluggableDatabaseStatement() {
        StringBuilder createPluggableDatabaseStatement = new StringBuilder();
        // Order matters: the file clause and the data clause are appended after the base SQL.
        createPluggableDatabaseStatement.append(getCreatePluggableDatabaseSql());
        createPluggableDatabaseStatement.append(getFileManagementSql());
        createPluggableDatabaseStatement.append(getDataCopySql());
        return createPluggableDatabaseStatement.toString();
    }

    protected abstract String getCreatePluggableDatabaseSql();

    protected String getDataCopySql() {
        if (shouldCopyWithData) {
            //The data is copied implicitly when "no data" isn't supplied.
            return "";
        } else {
            return SHOULD_COPY_WITHOUT_DATA_SQL;
        }
    }

    protected String getFileManagementSql() {
        if (isOmfEnabled) {
            return "";
        } else {
            // Maps data file names by replacing the source name with the copy name, for example
            // SRC to EPH.
            return String.format(FILE_NAME_CONVERT_SQL, getDatabaseName(), getEphemeralCopyDatabaseName());
        }
    }

    public boolean shouldCopyWithData() {
        return shouldCopyWithData;
    }

    public boolean isOmfEnabled() {
        return isOmfEnabled;
    }

    /**
     * Setter that shares its name with the getter and differs only by its boolean parameter.
     */
    public void shouldCopyWithData(boolean shouldCopyWithData) {
        this.shouldCopyWithData = shouldCopyWithData;
    }

    public void setOmfEnabled(boolean omfEnabled) {
        isOmfEnabled = omfEnabled;
    }
}
