/*
 * Builds a conversion command from a ${dump_file} template and runs it, then checks that cat read
 * the dump file whose name holds a space.
 */
package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A conversion command reads the dump file whose path holds a space.
 */
class DumpFileShellCommandTest {

	@TempDir
	Path dir;

	@Test
	void dumpFilePathWithSpaceReachesTheCommandWhole() throws Exception {
		Path dump = dir.resolve("my dump.vcd");
		// This known content shows that cat printed exactly this file.
		Files.writeString(dump, "$end\n");
		Process process = new ProcessBuilder(DVTVCDUtilsCommon.buildShellCommand("cat ${dump_file}", dump.toString())).start();
		// All output is read before waitFor, so the process cannot block on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		// Exit code 0 and matching output show the path stayed one argument. Split at the space,
		// cat would fail on "my" and "dump.vcd".
		assertEquals(0, process.waitFor());
		assertEquals("$end\n", out);
	}
}
