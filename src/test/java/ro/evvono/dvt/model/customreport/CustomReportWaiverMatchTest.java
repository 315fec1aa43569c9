/*
 * Compiles a project whose build file points at a compile-waivers XML file. It then has
 * CustomBuildReportGenerator collect the project's waivers and checks how a match clause is copied
 * into the report. The generator's constructor arguments are minimal: empty maps and lists, a
 * null, and the temp folder. Only collectWaivers is exercised, and only after the compile has
 * loaded the waivers into the batch project.
 */
package ro.evvono.dvt.model.customreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The custom build report shows each clause of a compile waiver with its path pattern as the path
 * and its message pattern as the message.
 */
class CustomReportWaiverMatchTest {

	@Test
	void waiverClauseKeepsPathAndMessage(@TempDir Path dir) throws Exception {
		// One WARNING waiver named "w" with a single match clause carrying both a path pattern and
		// a message pattern.
		Path waivers = Files.writeString(dir.resolve("waivers.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<waivers version=\"1\">\n"
				+ "  <waiver name=\"w\" severity=\"WARNING\">\n    <match path=\"*/top.sv\" message=\"*not declared*\"/>\n  </waiver>\n</waivers>\n");
		Path top = Files.writeString(dir.resolve("top.sv"), "module top;\nendmodule\n");
		// The waivers file is attached through the +dvt_compile_waivers_file+ option, ahead of the
		// source list.
		Path build = Files.writeString(dir.resolve("default.build"), "+dvt_compile_waivers_file+" + waivers + "\n" + top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// The project is passed both to the constructor and to collectWaivers.
		List<CRProblemWaiver> report = new CustomBuildReportGenerator("build", null, Map.of(), RfMixedLangManager.BATCH_PROJECT,
				dir.toString(), List.of(), List.of()).collectWaivers(RfMixedLangManager.BATCH_PROJECT);

		// The waiver is picked by name because the report may hold other waivers. get() fails the
		// test if "w" is missing, and the first match clause is the one declared in the XML.
		CRMatchClause clause = report.stream().filter(waiver -> "w".equals(waiver.getName())).findFirst().get().getMatches().get(0);
		assertEquals("*/top.sv", clause.getPath());
		assertEquals("*not declared*", clause.getMessage());
	}
}
