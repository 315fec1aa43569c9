/*
 * Builds a one-file Verilog batch project in a temporary folder, widens an editor range around a
 * declaration by one line on each side and checks the code returned. The working folder points at
 * the temporary folder while the project is built and is restored in finally, because the batch
 * project is placed there.
 */
package ro.evvono.dvt.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The code around a range, widened by some lines (as a problem's code is sent to the assistant):
 * a file whose last line has no line end keeps that line whole.
 */
class AIExpansionUtilsTest {

	@Test
	void theLastLineWithoutALineEndIsKeptWhole(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString()); // the batch project lives in the working folder
		try {
			// The file ends in "endmodule" with no line end. The first line "module top;\n" takes
			// 12 characters, so "reg clk" starts at offset 14, after two blanks, and ends before
			// offset 21.
			Path file = Files.writeString(dir.resolve("top.sv"), "module top;\n  reg clk;\nendmodule");
			// The build file lists the source by its absolute path, on one line.
			Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
			IProject project = RfMixedLangManager.BATCH_PROJECT;
			// The steps run in this order: mark the manager initialized, give the batch project
			// the Verilog nature, then create, parse and map the build. The file mappings come
			// from the invocations that the parse produced.
			BuildConfigManager.markInitialized();
			RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
			BuildConfigManager.createDefaultBuildConfig(project, build.toString(), EnumSet.of(LanguageKind.VLOG));
			BuildConfigManager.parseBuildConfigNoForce(project, true);
			BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(project));

			// "reg clk", on the second line, with one line around it: up to the last line
			String code = AIExpansionUtils.INSTANCE.increaseEditorRange(new EditorRange(project.getFile("top.sv"), 14, 21), 1)
					.getCode();

			assertEquals("module top;\n  reg clk;\nendmodule", code);
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
