/*
 * Writes a small VCD dump with one one-bit signal and converts it to DST in the temporary
 * directory. It then loads the result with the FST reader and checks that there are no errors and
 * that the end time is 10.
 */
package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A comment among the value changes of a VCD dump does not end its conversion to DST.
 */
class VcdCommentConversionTest {

	@TempDir
	Path dir;

	@Test
	void commentAmongValueChangesKeepsTheRestOfTheDump() throws Exception {
		Path vcd = dir.resolve("c.vcd");
		// The comment block lies after #5 and before 1!, so an end time of 10 shows that the lines
		// after the comment, #10 included, were converted.
		Files.writeString(vcd, "$timescale 1ns $end\n$scope module top $end\n$var wire 1 ! clk $end\n"
				+ "$upscope $end\n$enddefinitions $end\n"
				+ "#0\n0!\n#5\n$comment\n  checkpoint\n$end\n1!\n#10\n0!\n");
		String dst = dir.resolve("c.dst").toString();
		new VCD2DST("VCD to DST Conversion", vcd.toString(), dst, null).convertVcd(new NullProgressMonitor());

		FSTReader reader = new FSTReader(null, dst, vcd.toString(), null, new DVTVCDModel());
		reader.load();

		// The error list is the assertion message, so a failure shows what the reader reported.
		assertTrue(reader.getErrors().isEmpty(), reader.getErrors().toString());
		assertEquals(10, reader.getEndTime());
		reader.close();
	}
}
