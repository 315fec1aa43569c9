package ro.evvono.vlogdt.exploratory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.exploratory.LaunchExplorationTrigger;
import ro.evvono.dvt.exploratory.XPLUtil;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.XPLConfig;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * A references exploration of the current SystemVerilog file, as LServer schedules it behind its
 * licence condition, after the build that runs once the licence check has passed: the contributor's
 * lexer hands it the names of the file, and the report lists each with its place.
 */
class VlogExploratoryCommandContributorTest {

	@Test
	void theReferencesExplorationRunsOnTheNamesOfTheFile(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		// user.dir is a JVM-wide property, so the old value is kept and restored in finally for
		// the tests that run after this one.
		System.setProperty("user.dir", dir.toString()); // the batch project, and its logs, live in the working folder
		try {
			Path file = Files.writeString(dir.resolve("top.sv"), "module top;\n  // clk is set below\n  reg clk;\n"
					+ "  assign clk = 1'b1;\nendmodule\n");
			Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
			BuildConfigManager.markInitialized();
			RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
			new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
					false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
			LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
			BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));

			LaunchExplorationTrigger.INSTANCE.startExploration(new XPLConfig(List.of("References"),
					LaunchExplorationTrigger.TARGET_FILE, null, false, file.toString()));

			// The report is found by its suffix. If none was written, the array is empty and
			// reports[0] fails the test.
			File[] reports = new File(XPLUtil.getInstance().getLogPath(false)).listFiles((folder, name) -> name.endsWith("_references.expl.report"));
			// The first field and the last field of each row are dropped, and the rows are sorted
			// so their order in the report does not matter.
			List<String> rows = Files.readAllLines(reports[0].toPath()).stream().filter(line -> line.contains("top.sv"))
					.map(line -> line.substring(line.indexOf(", ") + 2, line.lastIndexOf(", "))).sorted().toList();

			// names only: no keywords, numbers, operators or words of comments
			assertEquals(List.of("clk, top.sv, 3, 7", "clk, top.sv, 4, 10", "top, top.sv, 1, 8"), rows);
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
