/*
 * Builds the ruleset editor from a single linter project using every rule, then opens the
 * generated document; no second project is passed.
 */
package ro.evvono.vlogdt.linter.generate.ruleset.editor;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;

/**
 * Generate the Ruleset Editor from the complete ruleset
 *
 */
public class GenerateRulesetGenerator extends AbstractGenerateRulesetEditorHandler {

	@Override
	protected void generateAndOpenFile(IProject selectedProject, String customRulesetLocation) {
		// customRulesetLocation is still passed as the ruleset file, here paired with the
		// all-rules kind.
		OVMProject ovmProject = new OVMProject(new LintConfigurationContainer("", selectedProject,
				RulesetKind.VERISSIMO_ALL_UVM, new File(customRulesetLocation), null, null, null, 2, null, null),
				false);
		try {
			// The null second project is what sets this variant apart from the custom-ruleset one;
			// failures are logged, not rethrown.
			RulesetEditorGenerator.generateRulesetEditor(ovmProject, null, location, HTML5ReportGenerator::logError);
			openDoc(location + "/verissimo_ruleset_editor/" + RulesetEditorGenerator.rulesetEditorDocFileName);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_ALL_UVM;
	}

}
