/*
 * Writes an e file whose struct declares a method, lists that file in a build file, and compiles
 * it into the batch project. It then generates the statistics report and checks that it includes a
 * method layer size line. The steps run in order: mark the build config initialized, set the E
 * nature, create and parse the default build config, compile its invocations, and reset the
 * compiler before reporting.
 */
package ro.evvono.edt.base.statistics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.statistics.StatisticsPreferenceModel;
import ro.evvono.edt.main.EBatchCompiler;
import ro.evvono.edt.statistics.StatisticsUtilProvider;

/**
 * The e statistics report of a built project whose struct declares a method: the method and
 * method layer statistics are reported.
 */
class EStatisticsMethodsTest {

	@Test
	void reportsMethodStatisticsOfAStructMethod(@TempDir Path dir) throws Exception {
		Path packet = Files.writeString(dir.resolve("packet.e"), "<'\nstruct packet {\n    len : uint;\n"
				+ "    size() : uint is {\n        return len;\n    };\n};\n'>\n");
		// The build file holds only the source path, so packet.e is the only file compiled.
		Path build = Files.writeString(dir.resolve("default.build"), packet + "\n");
		BuildConfigManager.markInitialized();
		// BATCH_PROJECT is a static instance, so the natures set here stay set for any later code
		// in the same run.
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		String report = new StatisticsUtilProvider().generateReport(RfMixedLangManager.BATCH_PROJECT,
				new NullProgressMonitor(), new StatisticsPreferenceModel());

		// The whole report is the assertion message, so a failure shows its full text.
		assertTrue(report.contains("Method Layer Size (lines)"), report);
	}
}
