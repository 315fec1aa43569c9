package ro.evvono.dvt.main.autoFilters.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The auto-filters helper started as a user starts it: with no arguments file it turns to the
 * build auto-configuration and stops at the licence check with the refusing licence client.
 */
class AutoFiltersHelperMainTest {

	@TempDir
	Path dir;

	@Test
	void stopsAtTheLicenceCheck() throws Exception {
		Files.writeString(dir.resolve("top.sv"), "module top; endmodule\n");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The helper runs in its own JVM so its exit status can be read. Only -working_dir is
		// given, with no arguments file, so it turns to build auto-configuration over top.sv.
		Process p = new ProcessBuilder(List.of(java, "-cp", System.getProperty("java.class.path"),
				AutoFiltersHelperMain.class.getName(), "-working_dir", dir.toString())).directory(dir.toFile())
				.redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so a full pipe cannot stall the child.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertTrue(out.contains("performing build auto-configuration"), out);
		assertTrue(out.contains("License not set."), out);
		// The exit code 1 follows the licence refusal.
		assertEquals(1, p.exitValue(), out);
	}
}
