package ro.evvono.dvt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMain;
import ro.evvono.dvt.main.specador.SpecadorMain;
import ro.evvono.dvt.main.tester.TesterMain;
import ro.evvono.vlogdt.main.VerissimoMain;

/**
 * The batch programs started as a user starts them: each parses its arguments, refuses an unknown
 * option, and stops at the licence check with the refusing licence client.
 */
class BatchStartsTest {

	@TempDir
	Path dir;

	/**
	 * Runs the main class in its own JVM on this test's classpath, so its exit status can be read.
	 * Returns { exit code, output with stderr merged }.
	 */
	private String[] run(Class<?> main, String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// Output is read to the end before waiting; waiting first could stall the child once the
		// pipe buffer fills.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns false if the process is still running after the timeout, and exitValue
		// would then throw.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return new String[] { String.valueOf(p.exitValue()), out };
	}

	@Test
	void mainItselfIsNoProduct() throws Exception {
		// With no arguments, Main is not one of the products and exits with 1.
		String[] r = run(Main.class);
		assertEquals("1", r[0]);
		assertTrue(r[1].contains("Wrong product invocation!"), r[1]);
	}

	@Test
	void batchProgramsStopAtTheLicenceCheck() throws Exception {
		Files.writeString(dir.resolve("top.sv"), "module top; endmodule\n");
		Files.writeString(dir.resolve("build.f"), "top.sv\n");
		for (Class<?> main : List.of(BuilderMain.class, VerissimoMain.class, SpecadorMain.class)) {
			// An unknown option is refused with exit code 1 before any build.
			String[] refused = run(main, "-bogus");
			assertEquals("1", refused[0]);
			assertTrue(refused[1].contains("*** INVOCATION ERROR: Unexpected argument -bogus."), refused[1]);
			// Valid arguments get each program as far as the licence check, which also exits with
			// 1.
			String[] r = run(main, "-lang", "vlog", "-cmd", "build.f");
			assertEquals("1", r[0], r[1]);
			assertTrue(r[1].contains("License not set."), r[1]);
		}
		// Only the licence message is checked for TesterMain, not its exit code.
		String[] r = run(TesterMain.class, "-lang", "vlog", "-cmd", "build.f", "-diagram_top", "top", "-diagram_kind",
				"SCHEMATIC", "-gen_diagram_svg");
		assertTrue(r[1].contains("License not set."), r[1]);
	}
}
