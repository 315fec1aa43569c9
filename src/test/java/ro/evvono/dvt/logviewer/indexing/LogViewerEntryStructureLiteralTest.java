/*
 * Checks that a structure pattern with the optional literal ?($ ) is created. Its regex must match
 * a line both with and without the leading "$ ", so the dollar is taken as text and not as an
 * end-of-line anchor.
 */
package ro.evvono.dvt.logviewer.indexing;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LogViewerEntryStructureLiteralTest {

	/** An optional literal holding a dollar sign (a shell prompt) is matched as that text. */
	@Test
	void optionalLiteralWithDollarSign() {
		LogViewerEntryStructure structure = LogViewerEntryStructure.create("Prompt",
				"?($ )<severity:uvm_severity>: <message:text>", LogViewerEntryStructureEnabledState.TRUE);

		assertNotNull(structure);
		assertTrue(structure.getPattern().matcher("$ UVM_INFO: build done").matches());
		assertTrue(structure.getPattern().matcher("UVM_INFO: build done").matches());
	}
}
