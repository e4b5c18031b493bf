/*
 * Looks up the validator registered for a request type. Because the map is static and filled once,
 * repeated lookups for a type return the same object. createValidator throws
 * EphemeralDatabaseException for any type without an entry.
 */
package org.ralvizo.ephemeral.database.validation;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.ralvizo.ephemeral.database.exception.EphemeralDatabaseException;
import org.ralvizo.ephemeral.database.request.EphemeralRequest;
import org.ralvizo.ephemeral.database.validation.oracle.OracleExternalPdbValidator;
import org.ralvizo.ephemeral.database.validation.oracle.OracleInternalPdbValidator;

public class ValidatorFactory {

    /**
     * One shared validator per request type, filled once in the static block.
     */
    private static final Map<EphemeralRequest.RequestType, Validator> validators = new HashMap<>();
    private static ValidatorFactory instance;

    static {
        validators.put(EphemeralRequest.RequestType.ORACLE_INTERNAL_PDB, new OracleInternalPdbValidator());
        validators.put(EphemeralRequest.RequestType.ORACLE_EXTERNAL_PDB, new OracleExternalPdbValidator());
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain a factory.
     */
    private ValidatorFactory() {
    }

    public static ValidatorFactory getInstance() {
        // The factory is created on the first call; later calls return that same object.
        if (instance == null) {
            instance = new ValidatorFactory();
        }

        return instance;
    }

    /**
     * An unmapped type, null included, throws EphemeralDatabaseException.
     */
    public Validator createValidator(EphemeralRequest.RequestType requestType) {
        return Optional.ofNullable(validators.get(requestType))
                .orElseThrow(() -> new EphemeralDatabaseException("Unexpected database descriptor: " + requestType));
    }

}
