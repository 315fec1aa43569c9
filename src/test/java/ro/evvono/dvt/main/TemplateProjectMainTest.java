package ro.evvono.dvt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The template project start copies the template folder under the target, putting the attribute's
 * replacement in place of its __name__ placeholders (not its default value), and writes the project's languages.
 */
class TemplateProjectMainTest {

	@TempDir
	Path dir;

	@Test
	void generatesProjectFromTemplate() throws Exception {
		Path template = Files.createDirectories(dir.resolve("tpl"));
		// The placeholder appears in both the file name and the text; __NAME__ in capitals
		// receives the replacement in capitals, as "TOP" below shows.
		Files.writeString(template.resolve("__name__.sv"), "module __name__; // __NAME__\nendmodule\n");
		Path target = dir.resolve("out");

		// -paths lists the folder and then the file to copy. The attribute's replacement "top" is
		// used, not its default "def".
		TemplateProjectMain.main(new String[] { "-src", template.toString(), "-target", target.toString(),
				"-paths", "[{\"templatePath\":\"" + template + "\",\"isSymLink\":false},{\"templatePath\":\""
						+ template.resolve("__name__.sv") + "\",\"isSymLink\":false}]",
				"-attributes", "[{\"fName\":\"name\",\"fDefaultValue\":\"def\",\"fDescription\":\"module\",\"fReplacement\":\"top\"}]",
				"-natures", "SystemVerilog" });

		assertEquals("module top; // TOP\nendmodule\n", Files.readString(target.resolve("tpl").resolve("top.sv")));
		// The nature "SystemVerilog" is written as lang=VLOG into .dvt/default.ls under the copied
		// folder.
		assertEquals("lang=VLOG", Files.readString(target.resolve("tpl/.dvt/default.ls")).trim());
	}
}
