package org.ralvizo.ephemeral.database.validation.oracle;

import java.sql.Connection;

import org.ralvizo.ephemeral.database.request.CloneRequest;
import org.ralvizo.ephemeral.database.request.DestroyRequest;
import org.ralvizo.ephemeral.database.validation.Validator;

/**
 * Accepts every request. All four checks are empty, so ORACLE_INTERNAL_PDB clone and destroy go
 * ahead unchecked. A check added here applies through ValidatorFactory's shared instance.
 */
public class OracleInternalPdbValidator implements Validator {

    @Override
    public void preCloneValidate(CloneRequest cloneRequest, Connection connection) {
        // Do nothing in that case
    }

    @Override
    public void postCloneValidate(CloneRequest cloneRequest, Connection connection) {
        // Do nothing in that case
    }

    @Override
    public void preDestroyValidate(DestroyRequest destroyRequest, Connection connection) {
        // Do nothing in that case
    }

    @Override
    public void postDestroyValidate(DestroyRequest destroyRequest, Connection connection) {
        // Do nothing in that case
    }

}
