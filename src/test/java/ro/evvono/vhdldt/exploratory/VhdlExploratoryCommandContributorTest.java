package ro.evvono.vhdldt.exploratory;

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
 * A references exploration of the current VHDL file, as LServer schedules it behind its
 * licence condition, after the build that runs once the licence check has passed: the contributor's
 * lexer hands it the names of the file, and the report lists each with its place.
 */
class VhdlExploratoryCommandContributorTest {

	@Test
	void theReferencesExplorationRunsOnTheNamesOfTheFile(@TempDir Path dir) throws Exception {
		// user.dir applies to the whole JVM, so it is saved here and restored in finally.
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString()); // the batch project, and its logs, live in the working folder
		try {
			Path file = Files.writeString(dir.resolve("top.vhd"), "entity top is\nend entity;\n-- clk is set below\n"
					+ "architecture rtl of top is\n  signal \\clk\\ : bit;\nbegin\n  \\clk\\ <= '1';\nend architecture;\n");
			Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
			BuildConfigManager.markInitialized();
			RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
			// The build runs before the language server is set up and the file mappings are
			// filled, and all of that comes before the exploration.
			new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VHDL)).compile(new BatchCompilerArgs(build.toString(), false,
					false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
			LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VHDL));
			BuildConfigManager.updateFileMappings(BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT));

			LaunchExplorationTrigger.INSTANCE.startExploration(new XPLConfig(List.of("References"),
					LaunchExplorationTrigger.TARGET_FILE, null, false, file.toString()));

			// The report is found by its name suffix in the log folder, and the first match is
			// read.
			File[] reports = new File(XPLUtil.getInstance().getLogPath(false)).listFiles((folder, name) -> name.endsWith("_references.expl.report"));
			// Only rows about top.vhd are kept. Text before the first ", " and after the last is
			// dropped, leaving "name, file, line, column". The rows are sorted so their order in
			// the report does not matter.
			List<String> rows = Files.readAllLines(reports[0].toPath()).stream().filter(line -> line.contains("top.vhd"))
					.map(line -> line.substring(line.indexOf(", ") + 2, line.lastIndexOf(", "))).sorted().toList();

			// basic and extended identifiers only: no reserved words, literals, delimiters or words of comments
			assertEquals(List.of("\\clk\\, top.vhd, 5, 10", "\\clk\\, top.vhd, 7, 3", "bit, top.vhd, 5, 18", "rtl, top.vhd, 4, 14", "top, top.vhd, 1, 8", "top, top.vhd, 4, 21"), rows);
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
