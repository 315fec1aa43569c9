package ro.evvono.dvt.wizards.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateEngineTest {

	@Test
	void namesTheTargetFromTemplateConfigValues(@TempDir Path tmp) throws Exception {
		// template root "__proj__" with a sub folder "__Proj__Lib" and the value of "proj" in template.config
		Path root = Files.createDirectories(tmp.resolve("tpl").resolve("__proj__"));
		Files.createDirectories(root.resolve("__Proj__Lib"));
		// The # line is a header; each entry line is name;value;description, here proj = demo.
		Files.writeString(root.resolve("template.config"), "# name;value;description\nproj;demo;the project name\n");
		Path out = tmp.resolve("out");

		TemplateEngine engine = new TemplateProjectModel().getEngine();
		engine.setPaths(root.toString(), out.toString());
		engine.scan();
		engine.computeTargetPath();

		// The root folder __proj__ becomes demo, directly under out.
		assertEquals(out + File.separator + "demo", engine.getTargetPath());
		// the placeholder's casing decides the casing of the value
		assertEquals("module DEMO; // Demo", engine.substitutePlaceholders("module __PROJ__; // __Proj__", root.toString()).toString());
	}
}
