/*
 * Builds a lint project from the selected project, the ruleset kind each subclass supplies and the
 * custom ruleset path, then renders that ruleset's doc into the inherited location and opens it.
 * Subclasses only choose the kind; the constructor fixes the dialog texts passed to the parent
 * handler.
 */
package ro.evvono.vlogdt.linter.generate.doc;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.generate.AbstractGenerateHandler;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;

public abstract class AbstractGenerateRulePoolDocHandler extends AbstractGenerateHandler {

	protected AbstractGenerateRulePoolDocHandler() {
		super("Generating Ruleset Doc", "Generate Ruleset Doc", 
				"Ruleset Doc Location:");
	}

	@Override
	protected void generateAndOpenFile(IProject selectedProject, String customRulesetLocation) {
		OVMProject ovmProject = new OVMProject(
				new LintConfigurationContainer("", selectedProject, getRulesetKind(), new File(customRulesetLocation), null, null, null, 2, null, null),
				false);

		//Dump doc
		try {
			LinterDocGenerator.generateRulesetDoc(ovmProject, null, location + "/" + getRulesetKind().getHMTL());
		} catch (IOException | TemplateException e) {
			// Generation errors are only logged, so the doc path below is opened even when
			// rendering failed.
			DVTLogger.INSTANCE.logError(e);
		}

		openDoc(location + "/" + getRulesetKind().getHMTL());
	}
}
