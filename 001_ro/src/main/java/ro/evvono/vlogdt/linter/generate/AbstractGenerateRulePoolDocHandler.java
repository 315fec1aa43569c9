/*
 * Base for handlers that write HTML documentation for one ruleset. generateAndOpenFile builds a
 * linter project for the subclass's ruleset kind, using the user-given ruleset location. It
 * renders the doc into the inherited location directory, named by the kind's HTML file name, then
 * opens it. Subclasses only choose the kind.
 */
package ro.evvono.vlogdt.linter.generate;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.generate.doc.LinterDocGenerator;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;

public abstract class AbstractGenerateRulePoolDocHandler extends AbstractGenerateHandler {

  protected AbstractGenerateRulePoolDocHandler() {
    super("Generating Ruleset Doc", "Generate Ruleset Doc", "Ruleset Doc Location:");
  }

  @Override
  protected void generateAndOpenFile(IProject selectedProject, String customRulesetLocation) {

	// Uses the user-given path as the ruleset file, with an empty name and an empty second file.
	OVMProject ovmProject = new OVMProject(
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

    try {
	  LinterDocGenerator.generateRulesetDoc(ovmProject, null, location + "/" + getRulesetKind().getHMTL());

	} catch (IOException | TemplateException e) {
	  DVTLogger.INSTANCE.logError(e);
	}

    // Runs even when generation threw, because the catch above only logs the error.
    openDoc(location + "/" + getRulesetKind().getHMTL());
  }

}
