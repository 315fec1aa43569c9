package ro.evvono.vlogdt.linter.svtb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * The elements of one kind that the visitor hands to its check, on a compiled SystemVerilog build.
 */
class CITElementsVisitorTest {

	@Test
	void fieldsAreVisitedWhenNoFieldKindIsFilteredOut(@TempDir Path dir) throws Exception {
		OVMProject project = project(dir, "class c;\n  int count;\nendclass\n");
		List<String> visited = new ArrayList<>();

		new CITElementsVisitor(project, (element, msg, isTarget) -> visited.add(element.getName()), "field", false, false,
				new HashSet<>(), new HashSet<>(), false, null).run();

		assertEquals(List.of("count"), visited);
	}

	private static OVMProject project(Path dir, String source) throws Exception {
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
