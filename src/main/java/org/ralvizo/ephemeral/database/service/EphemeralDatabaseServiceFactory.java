/*
 * Maps each request type to one service instance, built once when the class loads.
 * createEphemeralDatabaseService looks a type up and hands back that shared object. getInstance
 * lazily creates a factory, but the map is static, so every factory returns the same services.
 */
package org.ralvizo.ephemeral.database.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.ralvizo.ephemeral.database.exception.EphemeralDatabaseException;
import org.ralvizo.ephemeral.database.request.EphemeralRequest;
import org.ralvizo.ephemeral.database.service.oracle.OracleExternalPdbEphemeralDatabaseService;
import org.ralvizo.ephemeral.database.service.oracle.OracleInternalPdbEphemeralDatabaseService;

public class EphemeralDatabaseServiceFactory {

    private static EphemeralDatabaseServiceFactory instance;
    /**
     * This holds just the two entries put in the static block. Each service is shared by all
     * callers, so any state it kept would leak between requests.
     */
    private static final Map<EphemeralRequest.RequestType, EphemeralDatabaseService> databaseServices = new HashMap<>();

    static {
        databaseServices.put(EphemeralRequest.RequestType.ORACLE_INTERNAL_PDB, new OracleInternalPdbEphemeralDatabaseService());
        databaseServices.put(EphemeralRequest.RequestType.ORACLE_EXTERNAL_PDB, new OracleExternalPdbEphemeralDatabaseService());
    }

    public static EphemeralDatabaseServiceFactory getInstance() {
        if (instance == null) {
            instance = new EphemeralDatabaseServiceFactory();
        }

        return instance;
    }

    /**
     * An unmapped type, null included, throws EphemeralDatabaseException.
     */
    public EphemeralDatabaseService createEphemeralDatabaseService(EphemeralRequest.RequestType requestType) {
        return Optional.ofNullable(databaseServices.get(requestType))
                .orElseThrow(() -> new EphemeralDatabaseException("Unexpected request type: " + requestType));
    }

}
