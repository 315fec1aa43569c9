package ro.evvono.vlogdt.linter.guidelines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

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
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * The type of a field assigned with new() is read in the specialization of the class that assigns
 * it, so an inherited field of type parameter T gives the type that the subclass passes for T.
 */
class AbstractCreateVsNewCheckTest {

	@Test
	void inheritedFieldOfTypeParameterResolvesToTheSubclassArgument(@TempDir Path dir) throws Exception {
		Path top = Files.writeString(dir.resolve("top.sv"), "class item; endclass\nclass other; endclass\nclass holder #(type T = item);\n  T f;\nendclass\n"
				+ "class child extends holder #(other);\n  function void build();\n    f = new();\n  endfunction\nendclass\n");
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
		AbstractCreateVsNewCheck check = new Check_7_2(project, new OVMComplianceCategory("c", "", null));
		RfNamedElement[] type = new RfNamedElement[1];
		rfProject.visitHidObject(null, new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator operator) {
				if (operator instanceof RfHidOperator && ((RfHidOperator) operator).isAssignment()) {
					type[0] = check.resolveFieldType(((RfHidOperator) operator).getLHValue(), scope);
				}
				return true;
			}
		});

		assertNotNull(type[0]);
		assertEquals("other", type[0].getName());
	}
}
