/*
 * Clones or destroys a database as one request, all on one JDBC connection opened from the
 * request's descriptor. The request type picks a matching Validator and EphemeralDatabaseService,
 * and the steps run in a fixed order: pre-validation, the service operation, then post-validation.
 * The outcome is reported as an OperationResult. An SQLException from the connection becomes a
 * FAIL result, and so does an EphemeralDatabaseException from a validator or service. Any other
 * runtime exception is not caught here.
 */
package org.ralvizo.ephemeral.database;

import java.sql.Connection;
import java.sql.SQLException;

import org.ralvizo.ephemeral.database.connection.ConnectionFactory;
import org.ralvizo.ephemeral.database.exception.EphemeralDatabaseException;
import org.ralvizo.ephemeral.database.request.CloneRequest;
import org.ralvizo.ephemeral.database.request.DestroyRequest;
import org.ralvizo.ephemeral.database.response.OperationResult;
import org.ralvizo.ephemeral.database.service.EphemeralDatabaseService;
import org.ralvizo.ephemeral.database.service.EphemeralDatabaseServiceFactory;
import org.ralvizo.ephemeral.database.validation.Validator;
import org.ralvizo.ephemeral.database.validation.ValidatorFactory;

public class EphemeralDatabaseFacade {

    private final ConnectionFactory connectionFactory;
    private final ValidatorFactory validatorFactory;
    private final EphemeralDatabaseServiceFactory ephemeralDatabaseServiceFactory;

    /**
     * Wires the process-wide singleton factories, so every facade built this way shares the same
     * factory instances.
     */
    public EphemeralDatabaseFacade() {
        this(ConnectionFactory.getInstance(), ValidatorFactory.getInstance(), EphemeralDatabaseServiceFactory.getInstance());
    }

    /**
     * Package-private constructor so that code in the same package can supply other factory
     * instances.
     */
    EphemeralDatabaseFacade(ConnectionFactory connectionFactory, ValidatorFactory validatorFactory, EphemeralDatabaseServiceFactory ephemeralDatabaseServiceFactory) {
        this.connectionFactory = connectionFactory;
        this.validatorFactory = validatorFactory;
        this.ephemeralDatabaseServiceFactory = ephemeralDatabaseServiceFactory;
    }

    /**
     * Clones the provided database according to the provided request. It uses the method provided by the underlying
     * {@link EphemeralDatabaseService} provided by the {@link EphemeralDatabaseServiceFactory}, according to the provided request type.
     * This method also validates the cloning preConditions and postConditions depending on the request.
     *
     * @param cloneRequest describes the requested parameters, according to the request type, that the cloning is going to have.
     * @return the result of the operation
     */
    public OperationResult clone(CloneRequest cloneRequest) {
        // Try-with-resources closes the connection after post-validation, on success and on
        // failure alike, so the validator and service must not keep it past their calls.
        try (Connection connection = connectionFactory.createConnection(cloneRequest.getConnectionDescriptor())) {
            // The validator and the service are both chosen from the same request type, so each
            // type needs an entry in both factories.
            Validator validator = validatorFactory.createValidator(cloneRequest.getRequestType());
            // An EphemeralDatabaseException thrown here stops the flow before any clone SQL runs,
            // and the method returns FAIL.
            validator.preCloneValidate(cloneRequest, connection);
            EphemeralDatabaseService ephemeralDatabaseService = ephemeralDatabaseServiceFactory.createEphemeralDatabaseService(cloneRequest.getRequestType());
            ephemeralDatabaseService.clone(cloneRequest, connection);
            // Runs after the clone on the same connection, so it can check what the service just
            // created.
            validator.postCloneValidate(cloneRequest, connection);
            return new OperationResult(OperationResult.StatusCode.PASS, "Database has been successfully cloned!");
        } catch (SQLException ex){
            return new OperationResult(OperationResult.StatusCode.FAIL, String.format("Exception during connection creation! Error message: %s", ex.getMessage()));
        } catch (EphemeralDatabaseException ex) {
            // Keeps the exception's message and cause in the result instead of rethrowing.
            return new OperationResult(OperationResult.StatusCode.FAIL, ex.getMessage(), ex.getCause());
        }
    }

    /**
     * Destroys the provided database according to the provided request. It uses the method provided by the underlying
     * {@link EphemeralDatabaseService} provided by the {@link EphemeralDatabaseServiceFactory}, according to the provided request type.
     * This method also validates the destroy preConditions and postConditions depending on the request.
     *
     * @param destroyRequest describes the database that is going to be destroyed.
     * @return the result of the operation
     */
    public OperationResult destroy(DestroyRequest destroyRequest) {
        // Same order as clone: connect, pre-validate, destroy, post-validate, then close the
        // connection automatically.
        try (Connection connection = connectionFactory.createConnection(destroyRequest.getConnectionDescriptor())) {
            Validator validator = validatorFactory.createValidator(destroyRequest.getRequestType());
            // A failure here returns FAIL before any destroy SQL reaches the database.
            validator.preDestroyValidate(destroyRequest, connection);
            EphemeralDatabaseService ephemeralDatabaseService = ephemeralDatabaseServiceFactory.createEphemeralDatabaseService(destroyRequest.getRequestType());
            ephemeralDatabaseService.destroy(destroyRequest, connection);
            validator.postDestroyValidate(destroyRequest, connection);
            return new OperationResult(OperationResult.StatusCode.PASS, "Database has been successfully destroyed!");
        } catch (SQLException ex){
            return new OperationResult(OperationResult.StatusCode.FAIL, String.format("Exception during connection creation! Error message: %s", ex.getMessage()));
        } catch (EphemeralDatabaseException ex) {
            return new OperationResult(OperationResult.StatusCode.FAIL, ex.getMessage(), ex.getCause());
        }
    }
}
