package ro.evvono.dvt.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/** BuilderMain -gen_normalized_log: the build writes its problems into the normalized log. */
class NormalizedLogTest {

	@Test
	void writesTheBuildProblemsIntoTheNormalizedLog(@TempDir Path dir) throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\n  logic a;\n  `UNDEF_M(a)\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		// Passing the template name as a requested report, with dir as its location, makes the
		// compile write normalized_log.txt into dir.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, List.of(CustomBuildReportTemplate.NORMALIZED_LOG.getName()), dir.toString(), null,
				false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		String log = Files.readString(dir.resolve("normalized_log.txt"));
		assertTrue(log.contains(top + ":3 ") && log.contains("Undefined macro name: `UNDEF_M"), log);
	}
}
