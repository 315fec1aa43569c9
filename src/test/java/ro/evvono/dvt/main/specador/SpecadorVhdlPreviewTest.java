package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.SpecadorExitCode;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfManager;

/**
 * The HTML preview of one VHDL entity, run as SpecadorPreviewTest runs the SystemVerilog one.
 */
class SpecadorVhdlPreviewTest {

	@Test
	void previewWritesTheEntityPageWithItsMarkdownComment(@TempDir Path dir) throws Exception {
		// The markdown comment is the line directly above the entity.
		Path top = Files.writeString(dir.resolve("top.vhd"), "library std;\n"
				+ "-- The **counter** that ticks every clock.\n"
				+ "entity counter is\n  port (clk : in bit);\nend entity;\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		// The markdown formatting type makes "**counter**" render as <strong>.
		Path prefs = Files.writeString(dir.resolve("specador_preferences.xml"),
				"<spechtml version=\"7\"><location>" + dir + "</location><doc-formatting-type>markdown</doc-formatting-type></spechtml>\n");
		String[] args = { "-lang", "vhdl", "-cmd", build.toString(), "-preferences", prefs.toString() };
		BuildConfigManager.markInitialized();
		// The first run has no element: it builds the project, and its result is not checked.
		new SpecadorPreviewTest.PreviewRun(args, null).execute();
		// The listener is set up after the build and before the preview.
		SpecadorPreviewListener.INSTANCE.createLocation();
		SpecadorPreviewListener.INSTANCE.setPreferenceFile(prefs.toFile());

		// entity() is called again after execute, because the preview run recompiles the project.
		SpecadorPreviewTest.PreviewRun preview = new SpecadorPreviewTest.PreviewRun(args, entity());
		assertEquals(SpecadorExitCode.SUCCESS, preview.execute());
		String html = Files.readString(Path.of(LanguageContributor.get(LanguageKind.VHDL).getPreviewPath(entity(), preview.getModel())));
		// The page heading is the kind and the name, "Entity counter".
		assertTrue(html.contains("Entity counter"), html);
		assertTrue(html.contains("The <strong>counter</strong> that ticks every clock."), html);
	}

	private static RfEntity entity() {
		return RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work")
				.getLocalMember(RfEntity.class, "counter");
	}
}
