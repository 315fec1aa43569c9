package ro.evvono.pssdt.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.TopStatsFileInfo;
import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.parser.PSSCompiler;

/**
 * The PSS build contributor listening to the compiler: each loaded file is recorded in the
 * project's build report with its line count.
 */
class PSSBuildContributorTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void recordsLoadedFileInBuildReport() throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		Files.writeString(file, "package p {\n  component pss_top {\n  }\n}");
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		PSSBuildContributor contributor = new PSSBuildContributor();
		// gives the contributor its project; the build itself stops at its nature and licence checks
		contributor.buildProject(project, IncrementalProjectBuilder.FULL_BUILD);

		PSSCompiler compiler = new PSSCompiler();
		// The listener is added before parseFile, so the contributor sees the file being loaded.
		compiler.addParsingListener(contributor);
		compiler.parseFile(file.toString(), "work", IBuildConfigParserConstants.LanguageSyntax.PSS,
				new RfProject(project, null), null, false, 1, 0, 10, null, null, null, false, false, null);

		// Stats are keyed by the same path string that was passed to parseFile.
		List<TopStatsFileInfo> stats = DVTBuildConsoleRegistry.getConsole(project).getReportModel().getSourceStats()
				.get(file.toString());
		assertEquals(1, stats.size(), String.valueOf(stats));
		// The source has four lines: three newlines and no trailing one.
		assertEquals(4, stats.get(0).getCount());
	}
}
