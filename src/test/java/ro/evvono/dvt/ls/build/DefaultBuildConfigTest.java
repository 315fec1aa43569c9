package ro.evvono.dvt.ls.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.IStateProvider;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;

/**
 * The build files the language server writes from its templates: the default build file that the
 * full build generates, after its licence check, for a project that has none, and the quick
 * reference it sends for dvt/buildConfig/showQuickReference.
 */
class DefaultBuildConfigTest {

	@TempDir
	static Path dir;

	/**
	 * The project is opened once for both tests, and the state provider names the active build
	 * "default", so the active build file resolves to default.build.
	 */
	@BeforeAll
	static void openProject() throws Exception {
		Files.writeString(dir.resolve("counter.sv"), "module counter(input clk);\nendmodule\n");
		Files.writeString(dir.resolve("top.sv"), "module top;\n  counter u_counter(.clk(1'b0));\nendmodule\n");
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		// the build the language server was started for (its -build argument)
		LSStateManager.INSTANCE.setStateProvider(new IStateProvider() {
			public boolean isRemoteSSH() {
				return false;
			}

			public String getActiveBuildConfig() {
				return "default";
			}

			public String getLSId() {
				return null;
			}

			public boolean isMCPCLIEndpoint() {
				return false;
			}
		});
	}

	@Test
	void aProjectWithoutBuildFileGetsTheAutoConfigBuildFile() throws Exception {
		File activeBuild = BuildUtils.INSTANCE.getActiveBuildConfigFile();
		// The temporary project has no build file yet, so the generator has one to write and a
		// leftover file would fail here.
		assertFalse(activeBuild.exists());

		// what BuildManager's full build does for a missing build file
		BuildUtils.INSTANCE.getDefaultBuildConfigGenerator(LSManager.INSTANCE.getIProject())
				.writeFile(new File(LSManager.INSTANCE.getRootPath()), activeBuild.getName());

		assertEquals(dir.resolve(".dvt/default.build").toFile(), activeBuild);
		// The template's comment lines are skipped, and the first directive must be
		// auto-configuration.
		assertEquals("+dvt_init_auto", Files.readAllLines(activeBuild.toPath()).stream()
				.filter(line -> !line.startsWith("#")).findFirst().orElse(null));
	}

	@Test
	void theQuickReferenceListsTheDirectivesOfTheProjectsLanguages() {
		String help = BCEditor.createBuildConfigGenerator(LSManager.INSTANCE.getIProject()).getContent();

		assertTrue(help.contains("+dvt_init_auto") && help.contains("+incdir+<dir>"), help);
		// Only the Verilog nature was given at init, so the VHDL section must be left out.
		assertFalse(help.contains("# VHDL"), help);
	}
}
