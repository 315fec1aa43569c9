/*
 * Writes a template.config whose first line is a bare name and whose second line gives that name a
 * value. It then sets the source and output paths, scans, computes the target path, and expects
 * the output directory followed by demo.
 */
package ro.evvono.dvt.wizards.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A template.config line holding only a name does not stop the lines after it from being read.
 */
class TemplateEngineNameOnlyLineTest {

	@Test
	void valuesAfterANameOnlyLineStillApply(@TempDir Path tmp) throws Exception {
		Path root = Files.createDirectories(tmp.resolve("tpl").resolve("__proj__"));
		// The first line holds only proj. The second line assigns demo to proj, and demo is the
		// name the expected target path ends with.
		Files.writeString(root.resolve("template.config"), "proj\nproj;demo;the project name\n");
		Path out = tmp.resolve("out");

		TemplateEngine engine = new TemplateProjectModel().getEngine();
		engine.setPaths(root.toString(), out.toString());
		engine.scan();
		engine.computeTargetPath();

		assertEquals(out + File.separator + "demo", engine.getTargetPath());
	}
}
