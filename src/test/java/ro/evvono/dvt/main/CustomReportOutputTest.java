package ro.evvono.dvt.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The builder and the linter check each requested custom report before they build: the output
 * directory is created and the report file named after the template is made writable.
 */
class CustomReportOutputTest {

	@TempDir
	Path dir;

	@Test
	void preparesReportFileNamedAfterTemplate() {
		// Neither "reports" nor "custom" exists yet, so prepareOutputFile has to create both.
		Path location = dir.resolve("reports").resolve("custom");

		assertTrue(AbstractReportGenerator.prepareOutputFile(location.toString(),
				CustomBuildReportTemplate.NORMALIZED_LOG.getFTL()));
		// The file is named after the template: NORMALIZED_LOG gives normalized_log.txt.
		assertTrue(Files.isRegularFile(location.resolve("normalized_log.txt")));
	}
}
