/*
 * Turns a ConnectionDescriptor into an open JDBC connection, returned from createConnection. A
 * Driver is found first: the one set on the descriptor if present, otherwise a DriverManager
 * lookup by URL. The driver then connects with the descriptor's properties, or with empty ones
 * when none are set. An OracleConnectionDescriptor with a non-empty proxy client user name also
 * gets the connection switched into a proxy session. Those Oracle methods are called reflectively
 * on the connection's runtime class. Callers share one instance obtained through getInstance.
 */
package org.ralvizo.ephemeral.database.connection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.ralvizo.ephemeral.database.request.ConnectionDescriptor;
import org.ralvizo.ephemeral.database.request.OracleConnectionDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete Factory that provides {@link Connection} objects based on a provided {@link ConnectionDescriptor}.
 */
public class ConnectionFactory {

    private final static Logger LOGGER = LoggerFactory.getLogger(ConnectionFactory.class);

    /**
     * Key under which the proxy client user name is placed in the properties given to
     * openProxySession.
     */
    private static final String ORACLE_PROXY_USER_NAME = "PROXY_USER_NAME"; // from oracle.jdbc.OracleConnection.PROXY_USER_NAME
    /**
     * Passed as the int proxy-type argument of openProxySession.
     */
    private static final int ORACLE_PROXYTYPE_USER_NAME = 1;
    /**
     * Created lazily by getInstance and then reused.
     */
    private static ConnectionFactory instance;

    //Singleton
    private ConnectionFactory() { }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ConnectionFactory getInstance() {
        if (instance == null) {
            instance = new ConnectionFactory();
        }
        return instance;
    }

    /**
     * Creates a JDBC connection according to supplied connection information and other parameters.
     *
     * @param connectionDescriptor Connection information needed to establish the connection.
     * @return An active and usable JDBC {@link Connection} connection.
     * @throws SQLException if any SQL exception occurs during connection creation.
     */
    public Connection createConnection(ConnectionDescriptor connectionDescriptor) throws SQLException {
        Properties properties;
        // The descriptor's own Properties object is handed to the driver as-is; only a null gets
        // replaced by an empty set.
        if (connectionDescriptor.getConnectionProperties() != null) {
            properties = connectionDescriptor.getConnectionProperties();
        } else {
            properties = new Properties();
        }

        final Driver driver = getDriver(connectionDescriptor);
        final Connection conn = driver.connect(connectionDescriptor.getUrl(), properties);

        // The proxy step runs only for Oracle descriptors whose proxy name is non-null and
        // non-empty; isNotEmpty lets a whitespace-only name through.
        if (connectionDescriptor instanceof OracleConnectionDescriptor && StringUtils.isNotEmpty(((OracleConnectionDescriptor) connectionDescriptor).getProxyClientUserName())) {
            openProxyConnectionForOracleIfNeeded(conn, (OracleConnectionDescriptor) connectionDescriptor);
        }
        return conn;
    }

    /**
     * Looks for the appropriate {@link java.sql.Driver} according to the supplied connection information.
     * Gives precedence to a provided {@link Driver} in the supplied {@link ConnectionDescriptor#getDriver()} instance.
     * If not provided, an attempt to retrieve a matching {@link Driver} from the classpath will be done.
     *
     * @param connectionDescriptor Connection information needed to find the driver
     * @return an instance of {@link Driver}
     * @throws SQLException if any SQL exception occurs during driver retrieval.
     */
    protected Driver getDriver(ConnectionDescriptor connectionDescriptor) throws SQLException {
        // A driver set on the descriptor always wins, so a URL-based lookup happens only when none
        // was set.
        Driver providedDriver = connectionDescriptor.getDriver();
        if (providedDriver != null) {
            LOGGER.info("Using provided driver class: " + providedDriver.getClass().getName());
            return providedDriver;
        } else {
            LOGGER.info("Trying to get driver from classpath");
            // DriverManager throws SQLException when no registered driver accepts the URL, and
            // createConnection passes that on.
            return DriverManager.getDriver(connectionDescriptor.getUrl());
        }
    }

    /**
     * Opens a proxy connection in Oracle using the supplied client user proxy name.
     *
     * @param conn the JDBC connection to open proxy session on
     * @param connectionDescriptor Connection information containing the proxy client user name
     * @throws SQLException if proxy cannot be opened.
     */
    private static void openProxyConnectionForOracleIfNeeded(Connection conn, OracleConnectionDescriptor connectionDescriptor) throws SQLException {
        String proxyClientUserName = connectionDescriptor.getProxyClientUserName();
        LOGGER.info("Found proxy user connection to be made using client username {}", proxyClientUserName);
        // open an Oracle proxy session for the real connection on the desired user
        final Properties proxyProps = new Properties();
        // Names the client user the proxy session should act as.
        proxyProps.put(ORACLE_PROXY_USER_NAME, proxyClientUserName);
        try {
            // getMethod finds only public methods on the runtime class; a connection without
            // openProxySession(int, Properties) throws NoSuchMethodException, which the catch
            // below turns into SQLException.
            Method openProxySession = conn.getClass().getMethod("openProxySession", int.class, Properties.class);
            openProxySession.setAccessible(true);
            openProxySession.invoke(conn, ORACLE_PROXYTYPE_USER_NAME, proxyProps);
            // isOracleProxySession is called inside this try, so an SQLException it throws is
            // caught below and wrapped again.
            LOGGER.info("Connection is using proxy session now: {}", isOracleProxySession(conn));
        } catch (Exception e) {
            String errorMsg = e.getLocalizedMessage();
            // Method.invoke wraps a failure of the target in InvocationTargetException, whose own
            // message is often empty; the real message then comes from the cause.
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = e.getCause().getLocalizedMessage();
            }
            // The original exception stays attached as the cause.
            throw new SQLException("Could not open proxy session on OracleDatabase: " + errorMsg , e);
        }
    }

    /**
     * Determines if the supplied connection is a proxy user session.
     *
     * @param conn the JDBC connection to check if proxy session open on
     * @return true if proxy session already opened, false otherwise
     * @throws SQLException if session cannot be queried.
     */
    // Calls oracle.jdbc.OracleConnection.isProxySession() reflectively
    private static boolean isOracleProxySession(Connection conn) throws SQLException {
        try {
            // Looks up the public no-argument isProxySession on the runtime class, just as the
            // proxy-opening method does.
            Method isProxySession = conn.getClass().getMethod("isProxySession");
            isProxySession.setAccessible(true);
            // The reflective result is cast to Boolean and unboxed.
            return (Boolean)isProxySession.invoke(conn);
        } catch (Exception e) {
            String errorMsg = e.getLocalizedMessage();
            // Falls back to the cause's message when the exception's own message is empty.
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = e.getCause().getLocalizedMessage();
            }
            throw new SQLException("Could not check if connection is using proxy session: " + errorMsg , e);
        }
    }
}
