/*
 * Copies the bundled XML for the subclass's ruleset kind into the chosen location, then opens it
 * in an editor. Subclasses only choose the kind. A copy inside the selected project opens as a
 * workspace file, otherwise as a plain file.
 */
package ro.evvono.vlogdt.linter.generate.xml;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.vlogdt.linter.generate.AbstractGenerateHandler;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Abstract class for generating XML Verissimo rulesets
 *
 */
public abstract class AbstractGenerateXMLRulesetHandler extends AbstractGenerateHandler {

	protected AbstractGenerateXMLRulesetHandler() {
		super("Generating XML", "Generate XML Ruleset", "XML Ruleset Location:");
	}

	@Override
	protected void generateAndOpenFile(IProject selectedProject, String customRulesetLocation) {
		try {
			JarUtils.extractResource(getRulesetKind().getXML(), RulesetKind.class, location, false);
			// The copy is looked up under location with the same getXML name used for extraction.
			File rulesetFile = new File(location + "/" + getRulesetKind().getXML());

			IPath projectLocation = selectedProject.getLocation();
			IPath rulesetPath = Path.fromOSString(rulesetFile.getAbsolutePath());

			// Inside the project, open it as a workspace resource
			if (projectLocation != null && projectLocation.isPrefixOf(rulesetPath)) {
				IFile rulesetIFile = selectedProject.getFile(rulesetPath.makeRelativeTo(projectLocation));
				if (rulesetIFile != null) {
					// Refreshing first lets the workspace see the file written outside it before
					// opening.
					rulesetIFile.refreshLocal(IResource.DEPTH_ZERO, null);
					DVTFileUtils.getInstance().openIFile(rulesetIFile, 0, null);
					return;
				}
			}

			// Reached when the copy lies outside the project, or the project has no location.
			DVTFileUtils.getInstance().openFile(rulesetFile, 0);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
