package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorExitCode;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * What SpecadorMain -lang vlog runs once its licence check has passed: the project given by -cmd is
 * compiled and the documentation model set up for it; the generator then stops at its own licence
 * check before the first page. The SystemVerilog contributor gives the module's page its name and
 * the comment above the module.
 */
class SpecadorMainTest {

	@Test
	void documentsModuleWithItsComment(@TempDir Path dir) throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"),
				"`timescale 1ns/1ps\n// The counter that ticks every clock.\nmodule counter(input logic clk);\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		Path prefs = Files.writeString(dir.resolve("specador_preferences.xml"),
				"<spechtml version=\"7\"><location>" + dir + "</location></spechtml>\n");
		String[] args = { "-lang", "vlog", "-cmd", build.toString(), "-preferences", prefs.toString() };
		// This override repeats what Main.runFromCommandLine does before its licence check: parse
		// the arguments, then set the batch project's natures from -lang.
		SpecadorMain main = new SpecadorMain(args) {
			@Override
			protected SpecadorExitCode execute() {
				// what Main.runFromCommandLine does before its licence check
				assertTrue(getArgumentsParser().parse(getBanner(), args));
				RfMixedLangManager.BATCH_PROJECT.setNatures(getLanguages());
				return super.execute();
			}
		};
		BuildConfigManager.markInitialized();
		// The result is not checked: the generator stops at its own licence check, but the
		// compiled model and the documentation setup remain for the lookups below.
		main.execute();
		// The module is declared in library "work" of the Verilog project.
		RfModule counter = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfModule.class, "counter", false);
		IFreeMarkerWrapper page = LanguageContributor.get(LanguageKind.VLOG).getWrapper(counter);

		assertEquals("counter", page.getName());
		assertEquals("module", page.getKind());
		// The module's comment is the line just above it, not the `timescale line; contains is
		// used because the content may carry more text.
		assertTrue(page.getComment().stream().anyMatch(c -> c.getContent().contains("The counter that ticks every clock.")),
				page.getComment()::toString);
	}
}
