package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * A small VCD dump read through the parser the waveform viewer and the MCP waveform tools use.
 */
class DVTVCDParserTest {

	/**
	 * "!" and "\"" are the VCD identifier codes of en and data.
	 */
	private static final String VCD = String.join("\n",
			"$timescale 1ns $end",
			"$scope module top $end",
			"$var wire 1 ! en $end",
			"$var wire 4 \" data [3:0] $end",
			"$upscope $end",
			"$enddefinitions $end",
			"#0",
			"$dumpvars",
			"0!",
			"b0000 \"",
			"$end",
			"#10",
			"1!",
			"b0101 \"",
			"#20",
			"b1111 \"",
			"#35",
			"0!",
			"");

	@TempDir
	Path dir;

	@Test
	void parsesScopesSignalsAndValueChanges() throws Exception {
		Path vcd = dir.resolve("dump.vcd");
		Files.writeString(vcd, VCD, StandardCharsets.UTF_8);

		DVTVCDParser parser = new DVTVCDParser(null, vcd.toString(), null, new DVTVCDModel());
		parser.load();

		assertTrue(parser.getErrors().isEmpty(), parser.getErrors().toString());
		// The end time is the last timestamp, #35, even though data last changes at 20.
		assertEquals(35, parser.getEndTime());
		// "$timescale 1ns" gives the unit "ns".
		assertEquals("ns", parser.getTimeScales().getName());

		DVTWaveHierarchicalScopeInfo top = parser.getModel().getScopeInfo(ElementPath.create(new String[] { "top" }));
		assertNotNull(top);
		// The signal is found with its range joined to its name, without the space of the $var
		// line.
		DVTVCDSignalWrapper data = top.findSignal("data[3:0]");
		assertNotNull(data);
		// The width is kept as the string "4".
		assertEquals("4", data.getWidth());

		TreeMap<Long, String> changes = parser.getChangesInRange(data, 0, 35);
		// The $dumpvars values at #0 are data's initial value.
		assertEquals("0000", changes.get(0L));
		assertEquals("0101", changes.get(10L));
		assertEquals("1111", changes.get(20L));
	}
}
