/*
 * Stand-in for an Oracle container database (CDB) and its JDBC driver, for the tests and the example
 * only: no Oracle server can be had on these machines. CDBs live in memory, one per URL, and run
 * exactly the statements the library builds, answering with Oracle's error codes.
 */
package org.ralvizo.ephemeral.database.stub;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleStandIn implements Driver {

    private static final Pattern CREATE = Pattern.compile("create pluggable database ([\\w$#]+) from ([\\w$#]+)(?:@([\\w$#.]+))?"
            + "(?: file_name_convert = \\('([^']*)','([^']*)'\\))?( no data)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern ALTER = Pattern.compile("alter pluggable database ([\\w$#]+) (open|close)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DROP = Pattern.compile("drop pluggable database ([\\w$#]+) including datafiles", Pattern.CASE_INSENSITIVE);
    private static final Map<String, Cdb> CDBS = new HashMap<>();

    static {
        try {
            DriverManager.registerDriver(new OracleStandIn());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The two members of Oracle's connection that the library calls by reflection.
     */
    public interface ProxyConnection extends Connection {

        void openProxySession(int type, Properties properties) throws SQLException;

        boolean isProxySession();
    }

    /**
     * A pluggable database: its name, whether it is open, its rows, its datafile folder and the
     * session user that created it.
     */
    public static class Pdb {
        public final String name;
        public final int rows;
        public final String folder;
        public final String createdBy;
        public boolean open;

        Pdb(String name, int rows, String folder, String createdBy) {
            this.name = name;
            this.rows = rows;
            this.folder = folder;
            this.createdBy = createdBy;
        }

        @Override
        public String toString() {
            return String.format("%s (%s, %d rows, %s, created by %s)", name, open ? "open" : "closed", rows, folder, createdBy);
        }
    }

    private static class Cdb {
        final boolean omf;
        final Map<String, Pdb> pdbs = new LinkedHashMap<>();
        final Map<String, String> links = new HashMap<>();

        Cdb(boolean omf) {
            this.omf = omf;
        }
    }

    /**
     * Creates an empty CDB at the URL, replacing any CDB there.
     */
    public static synchronized void createCdb(String url, boolean omf) {
        CDBS.put(url, new Cdb(omf));
    }

    /**
     * Adds an open PDB holding the given rows to the CDB at the URL.
     */
    public static synchronized Pdb addPdb(String url, String name, int rows) {
        Pdb pdb = new Pdb(upper(name), rows, "/oradata/" + upper(name), "SYS");
        pdb.open = true;
        CDBS.get(url).pdbs.put(pdb.name, pdb);
        return pdb;
    }

    /**
     * Adds to the CDB at the URL a database link that points at the CDB at the target URL.
     */
    public static synchronized void addDatabaseLink(String url, String linkName, String targetUrl) {
        CDBS.get(url).links.put(upper(linkName), targetUrl);
    }

    /**
     * @return the PDBs of the CDB at the URL, by upper-case name
     */
    public static synchronized Map<String, Pdb> pdbs(String url) {
        return new LinkedHashMap<>(CDBS.get(url).pdbs);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        synchronized (OracleStandIn.class) {
            if (!CDBS.containsKey(url)) {
                throw error(12514, "TNS:listener does not currently know of service requested in connect descriptor");
            }
            Session session = new Session(CDBS.get(url), info.getProperty("user"));
            return (Connection) Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class<?>[] {ProxyConnection.class}, session::connection);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oracle:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // Throws here, while Oracle's driver returns descriptions of its connection properties.
        throw new SQLFeatureNotSupportedException("getPropertyInfo");
    }

    @Override
    public int getMajorVersion() {
        // Fixed at 0 here; Oracle's driver reports its own release numbers.
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        // Always false here, while Oracle's driver reports itself JDBC compliant.
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }

    private static String upper(String name) {
        return name.toUpperCase(Locale.ROOT);
    }

    private static SQLException error(int code, String text) {
        return new SQLException(String.format("ORA-%05d: %s", code, text), null, code);
    }

    private static Pdb find(Cdb cdb, String name) throws SQLException {
        Pdb pdb = cdb.pdbs.get(upper(name));
        if (pdb == null) {
            throw error(65011, "Pluggable database " + upper(name) + " does not exist.");
        }
        return pdb;
    }

    private static final class Session {
        private final Cdb cdb;
        private String user;
        private boolean proxy;

        Session(Cdb cdb, String user) {
            this.cdb = cdb;
            this.user = user;
        }

        Object connection(Object self, Method method, Object[] args) throws SQLException {
            switch (method.getName() + (args == null ? 0 : args.length)) {
                case "createStatement0":
                    return Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class<?>[] {Statement.class}, this::statement);
                case "openProxySession2":
                    // Only proxy type 1 is accepted here, and only PROXY_USER_NAME is read from
                    // the properties; Oracle's driver also takes the other proxy types.
                    if ((Integer) args[0] != 1) {
                        throw new SQLFeatureNotSupportedException("proxy type " + args[0]);
                    }
                    user = ((Properties) args[1]).getProperty("PROXY_USER_NAME");
                    proxy = true;
                    return null;
                case "isProxySession0":
                    return proxy;
                case "close0":
                    // Closing does nothing here, whereas a real connection releases its session.
                    return null;
                default:
                    // Every other connection method throws here, while Oracle's connection
                    // implements them.
                    throw new SQLFeatureNotSupportedException(method.getName());
            }
        }

        Object statement(Object self, Method method, Object[] args) throws SQLException {
            switch (method.getName() + (args == null ? 0 : args.length)) {
                case "execute1":
                    execute(((String) args[0]).trim());
                    return false;
                case "close0":
                    return null;
                default:
                    throw new SQLFeatureNotSupportedException(method.getName());
            }
        }

        private void execute(String sql) throws SQLException {
            synchronized (OracleStandIn.class) {
                Matcher matcher;
                if ((matcher = CREATE.matcher(sql)).matches()) {
                    create(matcher);
                } else if ((matcher = ALTER.matcher(sql)).matches()) {
                    Pdb pdb = find(cdb, matcher.group(1));
                    boolean open = "open".equalsIgnoreCase(matcher.group(2));
                    // Opening a PDB that is already open passes silently here, whereas Oracle
                    // refuses it with an error.
                    if (!open && !pdb.open) {
                        throw error(65020, "Pluggable database " + pdb.name + " already closed");
                    }
                    pdb.open = open;
                } else if ((matcher = DROP.matcher(sql)).matches()) {
                    Pdb pdb = find(cdb, matcher.group(1));
                    if (pdb.open) {
                        throw error(65025, "Pluggable database " + pdb.name + " is not closed on all instances.");
                    }
                    cdb.pdbs.remove(pdb.name);
                } else {
                    // Only the three statement shapes above run here; anything else, even valid
                    // Oracle SQL, gets ORA-00900.
                    throw error(900, "invalid SQL statement");
                }
            }
        }

        private void create(Matcher matcher) throws SQLException {
            Cdb from = cdb;
            if (matcher.group(3) != null) {
                from = CDBS.get(cdb.links.get(upper(matcher.group(3))));
                if (from == null) {
                    throw error(2019, "connection description for remote database not found");
                }
            }
            Pdb source = find(from, matcher.group(2));
            String name = upper(matcher.group(1));
            if (cdb.pdbs.containsKey(name)) {
                throw error(65012, "Pluggable database " + name + " already exists");
            }
            String folder;
            if (matcher.group(4) != null) {
                folder = Pattern.compile(Pattern.quote(matcher.group(4)), Pattern.CASE_INSENSITIVE).matcher(source.folder)
                        .replaceAll(Matcher.quoteReplacement(matcher.group(5)));
            } else if (cdb.omf) {
                folder = "/omf/" + name + "/datafile";
            } else {
                throw error(65016, "FILE_NAME_CONVERT must be specified");
            }
            cdb.pdbs.put(name, new Pdb(name, matcher.group(6) == null ? source.rows : 0, folder, user));
        }
    }
}
