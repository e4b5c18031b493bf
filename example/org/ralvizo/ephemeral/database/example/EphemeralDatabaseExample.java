/*
 * Sets up two in-memory CDBs through OracleStandIn, then sends five clone and destroy requests
 * through one EphemeralDatabaseFacade, printing each result and both PDB lists after every step.
 * The steps depend on their order. The third clone targets APP_PDB_COPY, which the first clone has
 * just made, so it is expected to fail. The two destroys then remove the copies the first two
 * clones left behind.
 */
package org.ralvizo.ephemeral.database.example;

import java.util.Properties;

import org.ralvizo.ephemeral.database.EphemeralDatabaseFacade;
import org.ralvizo.ephemeral.database.request.OracleConnectionDescriptor;
import org.ralvizo.ephemeral.database.request.oracle.OracleExternalPdbCloneRequest;
import org.ralvizo.ephemeral.database.request.oracle.OracleExternalPdbDestroyRequest;
import org.ralvizo.ephemeral.database.request.oracle.OracleInternalPdbCloneRequest;
import org.ralvizo.ephemeral.database.request.oracle.OracleInternalPdbDestroyRequest;
import org.ralvizo.ephemeral.database.response.OperationResult;
import org.ralvizo.ephemeral.database.stub.OracleStandIn;

/**
 * Clones PDBs into ephemeral copies and destroys them, against the Oracle stand-in in stubs/.
 */
public class EphemeralDatabaseExample {

    private static final String CDB_URL = "jdbc:oracle:thin:@//localhost:1521/CDB1";
    private static final String REMOTE_CDB_URL = "jdbc:oracle:thin:@//localhost:1521/CDB2";

    /**
     * Runs the example.
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // The DBA's part: a CDB with a source PDB, and a second CDB reached over the default link.
        OracleStandIn.createCdb(CDB_URL, false);
        OracleStandIn.addPdb(CDB_URL, "APP_PDB", 120);
        OracleStandIn.createCdb(REMOTE_CDB_URL, true);
        OracleStandIn.addPdb(REMOTE_CDB_URL, "SHARED_PDB", 40);
        // The link lives in CDB1 and points at CDB2, so the external clone below, which names no
        // link, reaches SHARED_PDB, a PDB only CDB2 holds, through this link name.
        OracleStandIn.addDatabaseLink(CDB_URL, "liquibase_db_link", REMOTE_CDB_URL);
        printPdbs();

        Properties properties = new Properties();
        properties.setProperty("user", "C##DBA");
        OracleConnectionDescriptor connection = new OracleConnectionDescriptor(CDB_URL);
        connection.setConnectionProperties(properties);
        // A second descriptor for the same CDB and login that differs only in the proxy client
        // user, so the external copy is created with APP_OWNER as session user.
        OracleConnectionDescriptor proxyConnection = new OracleConnectionDescriptor(CDB_URL);
        proxyConnection.setConnectionProperties(properties);
        proxyConnection.setProxyClientUserName("APP_OWNER");

        EphemeralDatabaseFacade facade = new EphemeralDatabaseFacade();
        report("Internal clone without data", facade.clone(new OracleInternalPdbCloneRequest("APP_PDB", "APP_PDB_COPY", connection)));
        OracleExternalPdbCloneRequest externalClone = new OracleExternalPdbCloneRequest("SHARED_PDB", "SHARED_PDB_COPY", proxyConnection);
        externalClone.shouldCopyWithData(true);
        report("External clone with data, as APP_OWNER", facade.clone(externalClone));
        report("Clone into a name that exists", facade.clone(new OracleInternalPdbCloneRequest("APP_PDB", "APP_PDB_COPY", connection)));
        report("Destroy the internal copy", facade.destroy(new OracleInternalPdbDestroyRequest("APP_PDB_COPY", connection)));
        // Uses the CDB1 connection because the external copy was created in the CDB the clone
        // request connected to, not in CDB2 where its source lives.
        report("Destroy the external copy", facade.destroy(new OracleExternalPdbDestroyRequest("SHARED_PDB_COPY", connection)));
    }

    /**
     * Prints the cause only when a result carries one, as the failed third clone does, then both
     * PDB lists so the effect of each step shows.
     */
    private static void report(String step, OperationResult result) {
        System.out.printf("%s: %s - %s%n", step, result.getStatus(), result.getMessage());
        if (result.getCause() != null) {
            System.out.println("  cause: " + result.getCause().getMessage());
        }
        printPdbs();
    }

    private static void printPdbs() {
        // OracleStandIn.pdbs returns a LinkedHashMap copy, so the PDBs print in the order they
        // were added, each through Pdb.toString.
        System.out.println("  CDB1 PDBs: " + OracleStandIn.pdbs(CDB_URL).values());
        System.out.println("  CDB2 PDBs: " + OracleStandIn.pdbs(REMOTE_CDB_URL).values());
    }
}
