package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorExitCode;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * The HTML preview of one SystemVerilog module, as SpecadorLSManager.generatePreview runs it once
 * Main.launchFromLanguageServer's licence check has passed: the project is compiled, the module's
 * page and the preview index are written from their templates and Sphinx builds them (needs make and
 * sphinx-build on the PATH).
 */
class SpecadorPreviewTest {

	@Test
	void previewWritesTheModulePageWithItsMarkdownComment(@TempDir Path dir) throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"),
				"`timescale 1ns/1ps\n// The **counter** that ticks every clock.\nmodule counter(input logic clk);\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		// The markdown formatting type makes "**counter**" render as <strong>counter</strong>.
		Path prefs = Files.writeString(dir.resolve("specador_preferences.xml"),
				"<spechtml version=\"7\"><location>" + dir + "</location><doc-formatting-type>markdown</doc-formatting-type></spechtml>\n");
		String[] args = { "-lang", "vlog", "-cmd", build.toString(), "-preferences", prefs.toString() };
		BuildConfigManager.markInitialized();
		// the language server previews an element of its built project: a batch run builds it (and stops
		// at the generator's licence check)
		new PreviewRun(args, null).execute();
		// The listener is set up only after the project is built and before the preview run.
		SpecadorPreviewListener.INSTANCE.createLocation();
		SpecadorPreviewListener.INSTANCE.setPreferenceFile(prefs.toFile());

		// module() finds the module in the model built by the run above; it is called again after
		// execute, because that execute recompiles.
		PreviewRun preview = new PreviewRun(args, module());
		assertEquals(SpecadorExitCode.SUCCESS, preview.execute());
		String html = Files.readString(Path.of(LanguageContributor.get(LanguageKind.VLOG).getPreviewPath(module(), preview.getModel())));
		assertTrue(html.contains("Module counter"), html);
		// The markdown comment is rendered, not copied as plain text.
		assertTrue(html.contains("The <strong>counter</strong> that ticks every clock."), html);
	}

	private static RfModule module() {
		return RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfModule.class, "counter", false);
	}

	/** What Main.launchFromLanguageServer runs after its licence check. */
	static class PreviewRun extends SpecadorMain {
		/**
		 * Kept so execute can parse the same arguments that the superclass received.
		 */
		private final String[] args;

		PreviewRun(String[] args, IRfNamedElement element) {
			// A null element makes the run only build, as in the first run of each test.
			super(args, new NullProgressMonitor(), element);
			this.args = args;
		}

		@Override
		protected SpecadorExitCode execute() {
			// Parsing must succeed, or the test fails here before anything is compiled.
			assertTrue(getArgumentsParser().parse(getBanner(), args));
			// Natures come from -lang and are set before super.execute compiles.
			RfMixedLangManager.BATCH_PROJECT.setNatures(getLanguages());
			return super.execute();
		}
	}
}
