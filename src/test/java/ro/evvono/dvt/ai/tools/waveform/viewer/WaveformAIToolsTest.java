/*
 * Writes small VCD dumps into a temporary folder and loads each one through the waveform load
 * helper. It then either runs the signal path search tool on the loaded dump or expects the load
 * to fail.
 */
package ro.evvono.dvt.ai.tools.waveform.viewer;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;

/**
 * A VCD dump loaded as the waveform load tool does, then searched by the waveform AI tools.
 */
class WaveformAIToolsTest {

	@TempDir
	Path dir;

	@Test
	void searchWithoutStartPathCoversEveryTopScope() throws Exception {
		Path vcd = dir.resolve("tops.vcd");
		// There are two top scopes: top1 holds signal a with id "!", and top2 holds signal b with
		// id double-quote. Both go from 0 at time 0 to 1 at time 5.
		Files.writeString(vcd, "$timescale 1ns $end\n$scope module top1 $end\n$var wire 1 ! a $end\n$upscope $end\n"
				+ "$scope module top2 $end\n$var wire 1 \" b $end\n$upscope $end\n$enddefinitions $end\n"
				+ "#0\n0!\n0\"\n#5\n1!\n1\"\n");
		WaveformAIToolsUtils.loadWaveform(vcd.toString(), null);

		JsonObject args = new JsonObject();
		args.addProperty("signal_name_filter", "b");
		// The filter "b" is given without a start path, and the supplier that returns false never
		// cancels.
		String result = new WaveformSearchSignalsPathsAITool().execute(() -> false, args);

		// A hit in the second top scope shows that the search covers every top scope, not just the
		// first.
		assertTrue(result.contains("top2.b"), result);
	}

	@Test
	void failedVcdConversionIsReportedAsError() throws Exception {
		Path vcd = dir.resolve("bad.vcd");
		// the dump breaks off in a time stamp
		Files.writeString(vcd, "$timescale 1ns $end\n$scope module top $end\n$var wire 1 ! a $end\n$upscope $end\n"
				+ "$enddefinitions $end\n#0\n0!\n#x\n");

		// The 20 second preemptive timeout turns a stuck conversion into a failure. The load
		// itself must end in an AIToolErrorException.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(AIToolErrorException.class,
				() -> WaveformAIToolsUtils.loadWaveform(vcd.toString(), null)));
	}
}
