/*
 * Destroys an external PDB with the inherited close-then-drop SQL; only the request type differs,
 * and that type steers validator and service selection.
 */
package org.ralvizo.ephemeral.database.request.oracle;

import org.ralvizo.ephemeral.database.request.ConnectionDescriptor;

public class OracleExternalPdbDestroyRequest extends OraclePdbDestroyRequest {

    public OracleExternalPdbDestroyRequest(String databaseName, ConnectionDescriptor connectionDescriptor) {
        super(databaseName, connectionDescriptor);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ORACLE_EXTERNAL_PDB;
    }
}
