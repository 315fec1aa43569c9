package ro.evvono.dvt.main.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MSDL regression started in a working folder without a .dvt folder: the build file of each
 * test cannot be written, so the test fails, and the regression goes on to the next test and ends.
 */
class MSDLBatchRegressionTest {

	@TempDir
	Path dir;

	/** Starts the regression in the process's working folder. */
	public static void main(String[] args) {
		MSDLBatchRegression.main2(args);
	}

	@Test
	void aTestWhoseBuildFileCannotBeWrittenIsPassedOver() throws Exception {
		Files.writeString(dir.resolve("regression_tests.txt"), "tests/first.sdl\ntests/second.sdl\n");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), MSDLBatchRegressionTest.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		if (!ended) {
			p.destroyForcibly().waitFor();
		}
		assertTrue(ended, "the regression did not end");
		assertEquals(0, p.exitValue());
		String out = Files.readString(dir.resolve("out.txt"));
		assertTrue(out.contains("2/2 FAILED!"), out);
	}
}
