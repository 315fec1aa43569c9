/*
 * Indexes the dotted token top.u_child for one file and checks that both of its parts can then be
 * found for that file.
 */
package ro.evvono.vlogdt.model.indexer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The Verilog identifier index splits a token of interest into identifiers and records each one
 * for the file being indexed, the last run of the token as well as those before a separator.
 */
class IdentifierIndexerTest
{
	@Test
	void recordsTheLastIdentifierOfATokenOfInterest()
	{
		IdentifierIndexer indexer = new IdentifierIndexer();
		String file = "/tmp/vlog_indexer/top.sv";
		// startFile comes before indexWithFlags so that the identifiers are recorded for this
		// file.
		indexer.startFile(file, true);
		indexer.indexWithFlags("top.u_child", 1, 1, 0, false, true, false, false);

		assertTrue(indexer.containsAny(file, new String[] { "top" }));
		assertTrue(indexer.containsAny(file, new String[] { "u_child" }));
	}
}
