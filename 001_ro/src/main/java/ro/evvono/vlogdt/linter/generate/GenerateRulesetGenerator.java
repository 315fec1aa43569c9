/*
 * Builds one all-rules UVM linter project that reads the user-given ruleset location, and passes
 * nulls for the other two generator inputs. It then writes and opens
 * Verissimo_Ruleset_Editor.html. That is the same path GenerateRulesetEditor uses, so in one
 * location each run overwrites the other's output. A failure is logged and nothing is opened.
 */
package ro.evvono.vlogdt.linter.generate;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.generate.ruleset.editor.RulesetEditorGenerator;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulesetGenerator extends AbstractGenerateRulesetEditorHandler {

	@Override
	protected void generateAndOpenFile(IProject selectedProject, String customRulesetLocation) {

		// linter project holding all Verissimo rules, using the given ruleset location
		OVMProject ovmProject = new OVMProject(
				new LintConfigurationContainer("",
						selectedProject,
						RulesetKind.VERISSIMO_ALL_UVM,
						new File(customRulesetLocation),
						new File(""),
						null,
						null,
						2,
						null,
						null),
				false);

		try {
			RulesetEditorGenerator.dumpRulesetEditor(ovmProject, null, null, location + "/" + "Verissimo_Ruleset_Editor.html");
			openDoc(location + "/" + "Verissimo_Ruleset_Editor.html");

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_ALL_UVM;
	}
}
