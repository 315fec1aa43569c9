/*
 * Calls writeDataFile with empty report sets on a temporary folder, then reads back the generated
 * script to check its empty report list and its project name.
 */
package ro.evvono.vlogdt.linter.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The progress report data file is written even when there is no report yet.
 */
class VerissimoProgressWriterTest {

	@TempDir
	Path dir;

	@Test
	void dataFileIsWrittenForNoReports() throws Exception {
		// The data file is read back from the js subfolder, which is created beforehand.
		Files.createDirectories(dir.resolve("js"));

		assertTrue(VerissimoProgressWriter.writeDataFile(new LinkedHashSet<>(), new LinkedHashSet<>(), s -> {
		}, dir.toFile(), new NullProgressMonitor(), "proj", false, false));

		String data = Files.readString(dir.resolve("js").resolve("data.js"));
		assertTrue(data.contains("var reports = [\n]"), data);
		assertTrue(data.contains("var projName = 'proj'"), data);
	}
}
