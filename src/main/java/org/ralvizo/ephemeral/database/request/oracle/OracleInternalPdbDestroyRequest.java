/*
 * Destroys an internal PDB with the inherited close-then-drop SQL; only its request type differs
 * from the external variant.
 */
package org.ralvizo.ephemeral.database.request.oracle;

import org.ralvizo.ephemeral.database.request.ConnectionDescriptor;

public class OracleInternalPdbDestroyRequest extends OraclePdbDestroyRequest {

    public OracleInternalPdbDestroyRequest(String databaseName, ConnectionDescriptor connectionDescriptor) {
        super(databaseName, connectionDescriptor);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ORACLE_INTERNAL_PDB;
    }
}
