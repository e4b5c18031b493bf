/*
 * Base for destroy requests. It keeps the database name and connection descriptor, and subclasses
 * supply the destroy SQL statements.
 */
package org.ralvizo.ephemeral.database.request;

import java.util.List;

public abstract class DestroyRequest implements EphemeralRequest {

    private final String databaseName;
    private final ConnectionDescriptor connectionDescriptor;

    public DestroyRequest(String databaseName, ConnectionDescriptor connectionDescriptor) {
        this.databaseName = databaseName;
        this.connectionDescriptor = connectionDescriptor;
    }

    public abstract List<String> getDestroySqlStatements();

    public String getDatabaseName() {
        return databaseName;
    }

    public ConnectionDescriptor getConnectionDescriptor() {
        return connectionDescriptor;
    }
}
