package ro.evvono.vlogdt.linter;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * The lint run as VerissimoMain starts it once its own licence check has passed: the build
 * configuration and the ruleset are read, the project is compiled and the checks run. Every check
 * asks for the lint licence while it works (OVMComplianceCheck.checkTimeout); without a licence
 * the run is cancelled there.
 */
public class LintRunLicenceTest {

	@Test
	void lintRunIsCancelledAtTheChecksLicenceCheck(@TempDir Path dir) throws Exception {
		OVMProject project = lintProject(dir, "module top #(parameter P = 1);\n  logic a, b;\n"
				+ "  assign a = b;\n  assign c = a;\nendmodule\n");
		assertEquals(2, project.getChecks().size());

		project.build(new NullProgressMonitor(), false, false, false, null);

		assertTrue(project.getLintMonitor().isCanceled());
	}

	/**
	 * A lint project over one SystemVerilog file holding source, compiled and initialized with a
	 * two-rule ruleset (also used by the tests of single checks).
	 */
	public static OVMProject lintProject(Path dir, String source) throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"), source);
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		Path ruleset = Files.writeString(dir.resolve("ruleset.xml"), "<ruleset version=\"2\">\n  <category name=\"RTL\">\n"
				+ "    <rule id=\"R.1104\"/>\n    <rule id=\"R.1105\"/>\n  </category>\n</ruleset>\n");

		// what VerissimoMain does before the lint run: build configuration, -ruleset file, project, compile
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, build.toString(), EnumSet.of(LanguageKind.VLOG));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		OVMUtils.setConfigFile("ruleset.xml", ruleset.toFile());
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.getRtlRulesetFor(), OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "ruleset.xml"),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "waivers.xml"),
				OVMUtils.getConfigFile(RfMixedLangManager.BATCH_PROJECT, "manual_checks_status.xml"), null, 2, null, null), true);
		RfProject rfProject = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
		rfProject.setOvmProject(project);
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		rfProject.initLintExprFactory();
		project.initialize(rfProject, true, true);
		return project;
	}
}
