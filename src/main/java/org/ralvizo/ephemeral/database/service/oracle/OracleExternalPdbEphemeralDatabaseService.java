/*
 * Inherits clone and destroy unchanged from the abstract Oracle PDB service.
 */
package org.ralvizo.ephemeral.database.service.oracle;

public class OracleExternalPdbEphemeralDatabaseService extends OraclePdbEphemeralDatabaseService {
}
