/*
 * Lets a clone or destroy request report which of the two Oracle PDB kinds it is.
 */
package org.ralvizo.ephemeral.database.request;

/**
 * A clone or destroy request; its type picks the validator and the service that handle it.
 */
public interface EphemeralRequest {

    enum RequestType {
        ORACLE_INTERNAL_PDB, ORACLE_EXTERNAL_PDB
    }

    /**
     * @return the type of this request
     */
    RequestType getRequestType();
}
