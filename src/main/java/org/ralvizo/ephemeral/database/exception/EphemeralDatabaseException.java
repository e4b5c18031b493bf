/*
 * Unchecked exception that the facade catches, turning its message and cause into a FAIL result.
 */
package org.ralvizo.ephemeral.database.exception;

public class EphemeralDatabaseException extends RuntimeException {

    public EphemeralDatabaseException(String message) {
        super(message);
    }

    public EphemeralDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public EphemeralDatabaseException(Throwable cause) {
        super(cause);
    }
}
