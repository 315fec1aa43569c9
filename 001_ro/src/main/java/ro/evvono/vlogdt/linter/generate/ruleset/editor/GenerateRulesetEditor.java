/*
 * Builds the ruleset editor from two linter projects over the same selected project, one holding
 * every rule and one read from the custom ruleset file, then opens the generated document.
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
 * Generate the Ruleset Editor for a custom ruleset
 *
 */
public class GenerateRulesetEditor extends AbstractGenerateRulesetEditorHandler {

	@Override
	protected void generateAndOpenFile(IProject selectedProject, String customRulesetLocation) {
		// The all-rules project gets no ruleset file, while the custom project reads
		// customRulesetLocation with the kind from getRulesetKind, which is CUSTOM here.
		OVMProject allRulesProject = new OVMProject(new LintConfigurationContainer("", selectedProject,
				RulesetKind.VERISSIMO_ALL_UVM, null, null, null, null, 2, null, null), false);
		OVMProject customRulesetProject = new OVMProject(new LintConfigurationContainer("", selectedProject,
				getRulesetKind(), new File(customRulesetLocation), null, null, null, 2, null, null),
				false);

		try {
			RulesetEditorGenerator.generateRulesetEditor(allRulesProject, customRulesetProject, location, HTML5ReportGenerator::logError);
			// The opened path is location plus the fixed verissimo_ruleset_editor folder and file
			// name; any failure is only logged, so nothing opens.
			openDoc(location + "/verissimo_ruleset_editor/" + RulesetEditorGenerator.rulesetEditorDocFileName);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.CUSTOM;
	}

}
