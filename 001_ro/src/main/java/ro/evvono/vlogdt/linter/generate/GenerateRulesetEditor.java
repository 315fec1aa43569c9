/*
 * Builds two linter projects: one with every all-rules UVM check and an empty ruleset file, and
 * one for the custom ruleset at the user-given path. It passes both to the editor generator, which
 * writes Verissimo_Ruleset_Editor.html into the location directory, then opens that page. The
 * second project takes its kind from getRulesetKind, which is CUSTOM.
 */
package ro.evvono.vlogdt.linter.generate;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.generate.ruleset.editor.RulesetEditorGenerator;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulesetEditor extends AbstractGenerateRulesetEditorHandler {

	@Override
	protected void generateAndOpenFile(IProject selectedProject, String customRulesetLocation) {

		// linter project holding all Verissimo rules
		OVMProject allRulesProject = new OVMProject(
				new LintConfigurationContainer("",
						selectedProject,
						RulesetKind.VERISSIMO_ALL_UVM,
						new File(""), new File(""), null, null, 2, null, null),
				false);

		// linter project for the custom ruleset being edited
		OVMProject customRulesetProject = new OVMProject(
				new LintConfigurationContainer("",
								selectedProject,
								getRulesetKind(),
								new File(customRulesetLocation),
								new File(""),
								null,
								null,
								2,
								null,
								null),
				false);

		// The open call shares this try, so if generation throws, nothing is opened and the error
		// is only logged.
		try {
			RulesetEditorGenerator.dumpRulesetEditor(allRulesProject, customRulesetProject, null, location + "/" + "Verissimo_Ruleset_Editor.html");
			openDoc(location + "/" + "Verissimo_Ruleset_Editor.html");

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.CUSTOM;
	}
}
