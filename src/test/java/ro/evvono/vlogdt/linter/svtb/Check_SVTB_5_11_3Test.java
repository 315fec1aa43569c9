package ro.evvono.vlogdt.linter.svtb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Bit-stream casts on a compiled SystemVerilog build.
 */
class Check_SVTB_5_11_3Test {

	@Test
	void castToPackedStructOfAConcatenationIsSkippedWithSkipPackedTypes(@TempDir Path dir) throws Exception {
		OVMProject project = project(dir, "typedef struct packed { logic [3:0] a; logic [3:0] b; } pair_t;\n"
				+ "module m;\n  logic [3:0] x, y;\n  pair_t p;\n  initial p = pair_t'({x, y});\nendmodule\n");
		Check_SVTB_5_11_3 check = new Check_SVTB_5_11_3(project, new OVMComplianceCategory("c", "", null));
		check.setRulesetValue("skipPackedTypes", "true");
		check.validateParameters();

		check.runCheck();

		assertEquals(0, check.getHits().size(), check.getHits().keySet().toString());
	}

	/** A lint project on a compiled SystemVerilog file holding source (also used by CITElementsVisitorTest). */
	static OVMProject project(Path dir, String source) throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"), source);
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");
		Path ruleset = Files.writeString(dir.resolve("ruleset.xml"), "<ruleset version=\"2\">\n  <category name=\"RTL\">\n"
				+ "    <rule id=\"R.1104\"/>\n  </category>\n</ruleset>\n");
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
