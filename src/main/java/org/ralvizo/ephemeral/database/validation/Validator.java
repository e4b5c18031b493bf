/*
 * Declares hooks before and after clone and destroy, each given the same request and connection as
 * the operation. Both Oracle validators here implement every hook as a no-op.
 */
package org.ralvizo.ephemeral.database.validation;

import java.sql.Connection;

import org.ralvizo.ephemeral.database.request.CloneRequest;
import org.ralvizo.ephemeral.database.request.DestroyRequest;

public interface Validator {

    void preCloneValidate(CloneRequest cloneRequest, Connection connection);

    void postCloneValidate(CloneRequest cloneRequest, Connection connection);

    void preDestroyValidate(DestroyRequest destroyRequest, Connection connection);

    void postDestroyValidate(DestroyRequest destroyRequest, Connection connection);

}
