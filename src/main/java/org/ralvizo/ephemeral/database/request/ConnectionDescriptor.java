/*
 * Describes how to connect: a fixed URL plus an optional Properties set and an optional Driver.
 * Either may stay null. ConnectionFactory then uses empty properties, or a DriverManager lookup by
 * URL.
 */
package org.ralvizo.ephemeral.database.request;

import java.sql.Driver;
import java.util.Properties;

/**
 * Used to describe the information needed to create a {@link java.sql.Connection} object.
 * In the current implementation, only a JDBC connection is supported.
 */
public class ConnectionDescriptor {

    private final String url;
    /**
     * Passed to the driver without copying, so later changes to this object are seen by later
     * connections.
     */
    private Properties connectionProperties;
    private Driver driver;

    public ConnectionDescriptor(final String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Properties getConnectionProperties() {
        return connectionProperties;
    }

    public void setConnectionProperties(Properties connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }
}
