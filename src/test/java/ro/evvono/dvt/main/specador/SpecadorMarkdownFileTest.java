package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.specador.SpecadorExitCode;

/**
 * SpecadorMain -generate_markdown_file behind its licence check: the project is compiled and the
 * file's external comments file (top.md beside top.sv) is written from comments_template.md.ftl.
 */
class SpecadorMarkdownFileTest {

	@Test
	void writesTheCommentsFileOfASourceFile(@TempDir Path dir) throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"),
				"`timescale 1ns/1ps\n// The counter.\nmodule counter(input logic clk);\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		String[] args = { "-lang", "vlog", "-cmd", build.toString(), "-generate_markdown_file", top.toString() };
		BuildConfigManager.markInitialized();

		// With no element, PreviewRun parses, sets natures and runs SpecadorMain; with
		// -generate_markdown_file the run ends in SUCCESS.
		assertEquals(SpecadorExitCode.SUCCESS, new SpecadorPreviewTest.PreviewRun(args, null).execute());
		// The file is written beside the source, with the source's name and .md as extension.
		String md = Files.readString(dir.resolve("top.md"));
		// The heading is the element's kind and name, and the port becomes a level-three heading.
		assertTrue(md.startsWith("# module counter\n"), md);
		assertTrue(md.contains("### clk"), md);
	}
}
