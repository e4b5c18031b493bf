/*
 * Holds the outcome of an operation: a three-way status with its numeric code, a message, and an
 * optional cause. Nothing changes the fields after construction, so each result keeps the values
 * it was built with.
 */
package org.ralvizo.ephemeral.database.response;

public class OperationResult {
    public enum StatusCode {
        WARN(-1), PASS(0), FAIL(1);

        private final int code;

        StatusCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final StatusCode status;
    private final String message;
    /**
     * This is not final because only the three-argument constructor sets it; the two-argument form
     * leaves it null.
     */
    private Throwable cause;

    public OperationResult(StatusCode status, String message) {
        this.status = status;
        this.message = message;
    }

    public OperationResult(StatusCode status, String message, Throwable cause) {
        this.status = status;
        this.message = message;
        this.cause = cause;
    }

    public StatusCode getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
