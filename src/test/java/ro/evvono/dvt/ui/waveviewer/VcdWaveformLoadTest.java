package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A VCD dump is converted to DST and read into the waveform model, as the waveform load tool does.
 */
class VcdWaveformLoadTest {

	@TempDir
	Path dir;

	@Test
	void vcdLoadsIntoTheWaveformModel() throws Exception {
		Path vcd = dir.resolve("t.vcd");
		Files.writeString(vcd, "$timescale 1ns $end\n$scope module top $end\n$var wire 1 ! clk $end\n"
				+ "$var wire 4 \" cnt [3:0] $end\n$upscope $end\n$enddefinitions $end\n"
				+ "#0\n0!\nb0000 \"\n#5\n1!\nb0001 \"\n#10\n0!\nb0010 \"\n");
		String dst = dir.resolve("t.dst").toString();
		// The conversion writes the DST file first, and the reader then loads it.
		new VCD2DST("VCD to DST Conversion", vcd.toString(), dst, null).convertVcd(new NullProgressMonitor());

		DVTVCDModel model = new DVTVCDModel();
		FSTReader reader = new FSTReader(null, dst, vcd.toString(), null, model);
		reader.load();

		assertTrue(reader.getErrors().isEmpty(), reader.getErrors().toString());
		// There are two signals, clk and cnt, in one scope, top.
		assertEquals(2, model.getSignalCount());
		assertEquals(1, model.getScopeCount());
		// The end time is the last timestamp, #10.
		assertEquals(10, reader.getEndTime());
	}
}
