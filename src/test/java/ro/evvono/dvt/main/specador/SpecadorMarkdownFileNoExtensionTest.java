/*
 * Runs the Specador markdown generation on a source file named top, which has no extension. It
 * then checks that the source bytes are unchanged and that the generated top.md starts with a
 * heading for the documented module.
 */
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
 * SpecadorMain -generate_markdown_file, as in SpecadorMarkdownFileTest, for a source file without
 * an extension: the comments file is written beside it (top.md) and the source stays as it was.
 */
class SpecadorMarkdownFileNoExtensionTest {

	@Test
	void keepsASourceFileWithoutExtension(@TempDir Path dir) throws Exception {
		// The doc comment "// The counter." sits right before the module, after a `timescale
		// directive.
		String source = "`timescale 1ns/1ps\n// The counter.\nmodule counter(input logic clk);\nendmodule\n";
		Path top = Files.writeString(dir.resolve("top"), source);
		// Because the file has no extension, the build carries
		// +dvt_ext_unmapped_syntax+SystemVerilog ahead of the file path.
		Path build = Files.writeString(dir.resolve("default.build"), "+dvt_ext_unmapped_syntax+SystemVerilog\n" + top + "\n");
		String[] args = { "-lang", "vlog", "-cmd", build.toString(), "-generate_markdown_file", top.toString() };
		BuildConfigManager.markInitialized();

		// The run reuses PreviewRun from SpecadorPreviewTest with a null second argument, and the
		// first check is the exit code.
		assertEquals(SpecadorExitCode.SUCCESS, new SpecadorPreviewTest.PreviewRun(args, null).execute());
		assertEquals(source, Files.readString(top));
		String md = Files.readString(dir.resolve("top.md"));
		// The output's name is the source name plus ".md", and its first line heads the module.
		assertTrue(md.startsWith("# module counter\n"), md);
	}
}
