/*
 * Drives the facade end to end against OracleStandIn's in-memory CDBs and reads the outcome back
 * through OracleStandIn.pdbs: names, open state, rows, datafile folder and creating user. Before
 * each test, the CDB at URL is rebuilt with one source PDB, SRC, holding 7 rows, and the
 * connection logs in as DBA. JUnit makes a new instance per test, so driver and proxy settings
 * changed in one test do not reach another. The failure tests expect errors as FAIL results
 * carrying a message and the SQLException cause, never as thrown exceptions.
 */
package org.ralvizo.ephemeral.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.ralvizo.ephemeral.database.exception.EphemeralDatabaseException;
import org.ralvizo.ephemeral.database.request.OracleConnectionDescriptor;
import org.ralvizo.ephemeral.database.request.oracle.OracleExternalPdbCloneRequest;
import org.ralvizo.ephemeral.database.request.oracle.OracleInternalPdbCloneRequest;
import org.ralvizo.ephemeral.database.request.oracle.OracleInternalPdbDestroyRequest;
import org.ralvizo.ephemeral.database.response.OperationResult;
import org.ralvizo.ephemeral.database.response.OperationResult.StatusCode;
import org.ralvizo.ephemeral.database.service.EphemeralDatabaseServiceFactory;
import org.ralvizo.ephemeral.database.stub.OracleStandIn;
import org.ralvizo.ephemeral.database.stub.OracleStandIn.Pdb;

class EphemeralDatabaseFacadeTest {

    private static final String URL = "jdbc:oracle:thin:@//localhost:1521/TEST_CDB";
    private static final String REMOTE_URL = "jdbc:oracle:thin:@//localhost:1521/REMOTE_CDB";

    private final EphemeralDatabaseFacade facade = new EphemeralDatabaseFacade();
    private final OracleConnectionDescriptor connection = new OracleConnectionDescriptor(URL);

    /**
     * createCdb replaces any CDB at URL, so PDBs left by earlier tests are gone. Passing false
     * turns OMF off, so a clone needs a file_name_convert clause or gets ORA-65016. Touching
     * OracleStandIn here also loads the class, which registers its driver with DriverManager.
     */
    @BeforeEach
    void createCdb() {
        OracleStandIn.createCdb(URL, false);
        OracleStandIn.addPdb(URL, "SRC", 7);
        Properties properties = new Properties();
        properties.setProperty("user", "DBA");
        connection.setConnectionProperties(properties);
    }

    @Test
    void internalCloneOpensACopyWithOrWithoutData() {
        // The lower-case names are deliberate: OracleStandIn upper-cases them, so the copy is
        // looked up below as WITH_DATA.
        OracleInternalPdbCloneRequest withData = new OracleInternalPdbCloneRequest("src", "with_data", connection);
        withData.shouldCopyWithData(true);
        assertEquals(StatusCode.PASS, facade.clone(withData).getStatus());
        assertEquals(StatusCode.PASS, facade.clone(new OracleInternalPdbCloneRequest("SRC", "NO_DATA", connection)).getStatus());

        Map<String, Pdb> pdbs = OracleStandIn.pdbs(URL);
        assertTrue(pdbs.get("WITH_DATA").open);
        // 7 rows are copied from SRC; the request without shouldCopyWithData(true) is expected to
        // give an empty copy, checked as 0 rows below.
        assertEquals(7, pdbs.get("WITH_DATA").rows);
        assertTrue(pdbs.get("NO_DATA").open);
        assertEquals(0, pdbs.get("NO_DATA").rows);
    }

    @Test
    void externalCloneCopiesOverTheDefaultOrTheGivenDatabaseLink() {
        OracleStandIn.createCdb(REMOTE_URL, false);
        OracleStandIn.addPdb(REMOTE_URL, "REMOTE_SRC", 3);
        // liquibase_db_link is the link the first request is expected to use, since it names none.
        // loopback points the CDB at itself, so SRC is found locally through a link.
        OracleStandIn.addDatabaseLink(URL, "liquibase_db_link", REMOTE_URL);
        OracleStandIn.addDatabaseLink(URL, "loopback", URL);

        OracleExternalPdbCloneRequest overDefaultLink = new OracleExternalPdbCloneRequest("REMOTE_SRC", "FROM_REMOTE", connection);
        overDefaultLink.shouldCopyWithData(true);
        assertEquals(StatusCode.PASS, facade.clone(overDefaultLink).getStatus());
        OracleExternalPdbCloneRequest overGivenLink = new OracleExternalPdbCloneRequest("SRC", "FROM_LOOPBACK", connection);
        overGivenLink.setDatabaseLinkName("loopback");
        assertEquals(StatusCode.PASS, facade.clone(overGivenLink).getStatus());

        Map<String, Pdb> pdbs = OracleStandIn.pdbs(URL);
        assertEquals(3, pdbs.get("FROM_REMOTE").rows);
        // Worked example: the source folder /oradata/REMOTE_SRC becomes /oradata/FROM_REMOTE, so
        // the convert clause is expected to swap the source name for the target name.
        assertEquals("/oradata/FROM_REMOTE", pdbs.get("FROM_REMOTE").folder);
        assertTrue(pdbs.get("FROM_LOOPBACK").open);
    }

    @Test
    void destroyDropsTheCopy() {
        facade.clone(new OracleInternalPdbCloneRequest("SRC", "COPY", connection));

        OperationResult result = facade.destroy(new OracleInternalPdbDestroyRequest("COPY", connection));

        assertEquals(StatusCode.PASS, result.getStatus());
        assertFalse(OracleStandIn.pdbs(URL).containsKey("COPY"));
    }

    @Test
    void connectionUsesTheGivenDriverOrOneFoundByUrl() throws SQLException {
        // getDriver finds the driver registered when @BeforeEach loaded OracleStandIn.
        // Deregistering it leaves no driver for the URL, so only a driver set on the descriptor
        // can connect.
        Driver registered = DriverManager.getDriver(URL);
        DriverManager.deregisterDriver(registered);
        try {
            connection.setDriver(new OracleStandIn());
            assertEquals(StatusCode.PASS, facade.clone(new OracleInternalPdbCloneRequest("SRC", "COPY", connection)).getStatus());
            connection.setDriver(null);
            // Fails before any PDB is made, so no OTHER exists and the clone after re-registration
            // can reuse the name without ORA-65012.
            assertEquals(StatusCode.FAIL, facade.clone(new OracleInternalPdbCloneRequest("SRC", "OTHER", connection)).getStatus());
        } finally {
            // Done in finally so later tests still find a driver even if an assertion above fails.
            DriverManager.registerDriver(registered);
        }
        assertEquals(StatusCode.PASS, facade.clone(new OracleInternalPdbCloneRequest("SRC", "OTHER", connection)).getStatus());
    }

    @Test
    void proxyClientUserNameOpensAProxySessionAndAnEmptyOneNone() {
        connection.setProxyClientUserName("APP_OWNER");
        facade.clone(new OracleInternalPdbCloneRequest("SRC", "AS_PROXY", connection));
        // An empty proxy user name is expected to open no proxy session, so this copy is created
        // by DBA, the user from the properties.
        connection.setProxyClientUserName("");
        facade.clone(new OracleInternalPdbCloneRequest("SRC", "AS_DBA", connection));

        assertEquals("APP_OWNER", OracleStandIn.pdbs(URL).get("AS_PROXY").createdBy);
        assertEquals("DBA", OracleStandIn.pdbs(URL).get("AS_DBA").createdBy);
    }

    @Test
    void failuresComeBackAsFailWithAMessage() {
        // No CDB exists at this URL, so OracleStandIn's connect raises ORA-12514, whose text the
        // facade is expected to put into the message.
        OperationResult noCdb = facade.clone(new OracleInternalPdbCloneRequest("SRC", "COPY",
                new OracleConnectionDescriptor("jdbc:oracle:thin:@//localhost:1521/NO_CDB")));
        assertEquals(StatusCode.FAIL, noCdb.getStatus());
        assertTrue(noCdb.getMessage().startsWith("Exception during connection creation! Error message: ORA-12514"), noCdb.getMessage());

        OperationResult missingSource = facade.clone(new OracleInternalPdbCloneRequest("MISSING", "COPY", connection));
        assertEquals(StatusCode.FAIL, missingSource.getStatus());
        assertEquals("Exception was thrown during creation of Oracle pluggable database!", missingSource.getMessage());
        // The missing source raises ORA-65011 from the statement, and that SQLException is
        // expected as the result's cause.
        assertTrue(assertInstanceOf(SQLException.class, missingSource.getCause()).getMessage().startsWith("ORA-65011"));
    }

    @Test
    void requestWithoutTypeFailsInsteadOfThrowing() {
        OperationResult clone = facade.clone(new OracleInternalPdbCloneRequest("SRC", "COPY", connection) {
            @Override
            public RequestType getRequestType() {
                return null;
            }
        });
        OperationResult destroy = facade.destroy(new OracleInternalPdbDestroyRequest("SRC", connection) {
            @Override
            public RequestType getRequestType() {
                return null;
            }
        });

        assertEquals(StatusCode.FAIL, clone.getStatus());
        assertEquals("Unexpected database descriptor: null", clone.getMessage());
        assertEquals(StatusCode.FAIL, destroy.getStatus());
        // Only SRC remains, so the destroy with a null type dropped nothing.
        assertEquals(1, OracleStandIn.pdbs(URL).size());
        // The factory itself throws on a null type, so the FAIL results above mean the facade
        // catches that exception.
        assertThrows(EphemeralDatabaseException.class, () -> EphemeralDatabaseServiceFactory.getInstance().createEphemeralDatabaseService(null));
    }

    @Test
    void createStatementNamesDatafilesByOmfOrFileNameConvert() {
        OracleInternalPdbCloneRequest omfRequest = new OracleInternalPdbCloneRequest("SRC", "COPY", connection);
        // With OMF on, the request is expected to leave out file_name_convert, which this non-OMF
        // CDB rejects with ORA-65016.
        omfRequest.setOmfEnabled(true);
        OperationResult withoutConvert = facade.clone(omfRequest);
        assertEquals(StatusCode.FAIL, withoutConvert.getStatus());
        assertTrue(withoutConvert.getCause().getMessage().startsWith("ORA-65016"));

        facade.clone(new OracleInternalPdbCloneRequest("SRC", "CONVERTED", connection));
        assertEquals("/oradata/CONVERTED", OracleStandIn.pdbs(URL).get("CONVERTED").folder);

        // Recreating the CDB with OMF on wipes SRC and CONVERTED, so SRC is added again before the
        // same request object is reused.
        OracleStandIn.createCdb(URL, true);
        OracleStandIn.addPdb(URL, "SRC", 7);
        assertEquals(StatusCode.PASS, facade.clone(omfRequest).getStatus());
        assertEquals("/omf/COPY/datafile", OracleStandIn.pdbs(URL).get("COPY").folder);
    }

    @Test
    void destroyPassesOverAnAlreadyClosedPdbAloneAndStopsAtAnyOtherError() {
        // addPdb returns the stored Pdb, so setting open to false closes it in the CDB. The close
        // step then raises ORA-65020, which destroy is expected to pass over.
        OracleStandIn.addPdb(URL, "LEFT_CLOSED", 0).open = false;
        assertEquals(StatusCode.PASS, facade.destroy(new OracleInternalPdbDestroyRequest("LEFT_CLOSED", connection)).getStatus());
        assertFalse(OracleStandIn.pdbs(URL).containsKey("LEFT_CLOSED"));

        OracleStandIn.addPdb(URL, "KEPT", 0).open = false;
        OperationResult result = facade.destroy(new OracleInternalPdbDestroyRequest("KEPT", connection) {
            @Override
            public List<String> getDestroySqlStatements() {
                // shutdown matches none of OracleStandIn's statement shapes and raises ORA-00900,
                // so the drop never runs and KEPT must remain.
                return Arrays.asList("shutdown", "drop pluggable database KEPT including datafiles");
            }
        });
        assertEquals(StatusCode.FAIL, result.getStatus());
        assertEquals("Exception was thrown during destruction of Oracle pluggable database!", result.getMessage());
        assertTrue(result.getCause().getMessage().startsWith("ORA-00900"));
        assertTrue(OracleStandIn.pdbs(URL).containsKey("KEPT"));
    }
}
