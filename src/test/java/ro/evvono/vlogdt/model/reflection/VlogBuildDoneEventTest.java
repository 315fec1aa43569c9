package ro.evvono.vlogdt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The end of a SystemVerilog full build (the language server's build: the batch compile of its build
 * file) tells the build-done listeners once, with the full-build reason: finished, or canceled.
 */
class VlogBuildDoneEventTest
{
	@Test
	void fullBuildFiresOneBuildDoneEvent(@TempDir Path dir) throws Exception
	{
		List<String> events = new ArrayList<>();
		// The listener is added before the compile, so it sees the build's end. The message it
		// gets is the project's name.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener((reason, message) -> events.add(reason + " " + message));
		Path top = Files.writeString(dir.resolve("top.sv"), "module top(input logic a, output logic y);\n  assign y = a;\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		String name = RfMixedLangManager.BATCH_PROJECT.getName();
		// The whole full build gives exactly one event.
		assertEquals(List.of("FULL_BUILD_SUCCESS " + name), events);

		// the post-elaboration pass of a build whose monitor was canceled
		NullProgressMonitor canceled = new NullProgressMonitor();
		canceled.setCanceled(true);
		// With a canceled monitor on the project, the post-elaboration pass reports
		// FULL_BUILD_CANCEL instead of success. That event is appended after the first one.
		RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).setBuildProgressMonitor(canceled);
		RfManager.getInstance().postMixedLangFullBuildPostElab(RfMixedLangManager.BATCH_PROJECT);
		assertEquals(List.of("FULL_BUILD_SUCCESS " + name, "FULL_BUILD_CANCEL " + name), events);
	}
}
