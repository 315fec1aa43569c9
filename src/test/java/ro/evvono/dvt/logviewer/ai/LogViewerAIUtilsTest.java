package ro.evvono.dvt.logviewer.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;

/** The log viewer's query (behind the licence check) reads a small UVM simulation log. */
public class LogViewerAIUtilsTest {

	@Test
	void queriesUvmLog(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("sim.log");
		// Four UVM report lines, one error among them; the trailing empty string makes the file
		// end with a newline.
		Files.writeString(log, String.join("\n",
				"UVM_INFO @ 0: reporter [RNTST] Running test my_test...",
				"UVM_INFO tb.sv(12) @ 10: uvm_test_top.env [ENV] build done",
				"UVM_ERROR tb.sv(30) @ 250: uvm_test_top.env.sb [SCB] mismatch 5 != 6",
				"UVM_INFO tb.sv(40) @ 300: uvm_test_top [TEST] finished", ""));
		// An empty filter object counts every message in the log, here all four lines.
		GetSimulationLogMessagesResult all = LogViewerAIUtils.querySimulationLogMessages(null, log.toString(), new JsonObject(), 1, 10);
		assertNotNull(all);
		assertEquals(4, all.getCount());
		JsonObject onlyErrors = new JsonObject();
		onlyErrors.addProperty("severity", "UVM_ERROR");
		GetSimulationLogMessagesResult errors = LogViewerAIUtils.querySimulationLogMessages(null, log.toString(), onlyErrors, 1, 10);
		assertEquals(1, errors.getCount());
		// Each message is rendered as JSON text, and the error's message id is its bracketed tag,
		// SCB.
		assertTrue(errors.getMessages().get(0).contains("\"message_id\": \"SCB\""), errors.getMessages().toString());
	}
}
