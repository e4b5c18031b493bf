/*
 * Runs the SQL statements carried by a request, in list order, through one Statement on the
 * caller's Connection. Clone stops at the first SQLException and wraps it in
 * EphemeralDatabaseException. Destroy passes each statement to a helper that swallows errors whose
 * message contains ALREADY_CLOSED_PDB_ERROR_CODE and rethrows the rest, which destroy then wraps.
 * Try-with-resources closes the Statement on exit but leaves the Connection open.
 */
package org.ralvizo.ephemeral.database.service.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.ralvizo.ephemeral.database.exception.EphemeralDatabaseException;
import org.ralvizo.ephemeral.database.request.CloneRequest;
import org.ralvizo.ephemeral.database.request.DestroyRequest;
import org.ralvizo.ephemeral.database.service.EphemeralDatabaseService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OraclePdbEphemeralDatabaseService implements EphemeralDatabaseService {
    private static final Logger LOGGER = LoggerFactory.getLogger(OraclePdbEphemeralDatabaseService.class);
    /**
     * Destroy treats any error whose message contains this code as already done, so a PDB that is
     * already closed, as a clone whose open step failed leaves it, is still dropped.
     */
    public static final String ALREADY_CLOSED_PDB_ERROR_CODE = "ORA-65020";

    @Override
    public void clone(CloneRequest cloneRequest, Connection connection) {
        // This method issues no rollback, so if a later statement fails, the earlier ones stay as
        // the database left them.
        try (Statement st = connection.createStatement()) {
            for (String cloneSqlStatement : cloneRequest.getCloneSqlStatements()) {
                LOGGER.info("Executing clone statement: " + cloneSqlStatement);
                st.execute(cloneSqlStatement);
            }
        } catch (SQLException ex) {
            throw new EphemeralDatabaseException("Exception was thrown during creation of Oracle pluggable database!", ex);
        }
    }

    @Override
    public void destroy(DestroyRequest destroyRequest, Connection connection) {
        try (Statement statement = connection.createStatement()) {
            for (String destroySqlStatement : destroyRequest.getDestroySqlStatements()) {
                // The helper rethrows any error that is not allowlisted, which ends the loop;
                // statements after it are not run.
                executeDestroySqlWithAllowlistedErrors(destroySqlStatement, statement);
            }
        } catch (SQLException ex) {
            throw new EphemeralDatabaseException("Exception was thrown during destruction of Oracle pluggable database!", ex);
        }
    }

    private static void executeDestroySqlWithAllowlistedErrors(String destroySqlStatement, Statement statement) throws SQLException {
        try {
            LOGGER.info("Executing destroy statement: " + destroySqlStatement);
            statement.execute(destroySqlStatement);
        } catch (SQLException exception) {
            // A null message counts as no match, so it is rethrown instead of failing with a
            // NullPointerException in contains.
            if (exception.getMessage() == null || !exception.getMessage().contains(ALREADY_CLOSED_PDB_ERROR_CODE)) {
                throw exception;
            }

            // After the warning, control returns to destroy's loop, which goes on to the next
            // statement.
            LOGGER.warn("During destroy statement execution got error that PDB has already been closed: " + exception.getMessage());
        }
    }
}
