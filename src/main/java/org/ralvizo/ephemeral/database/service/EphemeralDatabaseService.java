/*
 * Declares two operations, clone and destroy, each taking its request object and a JDBC Connection
 * supplied by the caller.
 */
package org.ralvizo.ephemeral.database.service;

import java.sql.Connection;

import org.ralvizo.ephemeral.database.request.CloneRequest;
import org.ralvizo.ephemeral.database.request.DestroyRequest;

public interface EphemeralDatabaseService {

    void clone(CloneRequest cloneRequest, Connection connection);

    void destroy(DestroyRequest destroyRequest, Connection connection);

}
