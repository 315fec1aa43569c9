/*
 * Base for handlers that export a bundled XML ruleset. It extracts the kind's XML resource, loaded
 * relative to RulesetKind, into the location directory. If that file lies inside the selected
 * project, it refreshes the workspace copy, then opens the file in an editor. The
 * customRulesetLocation argument is not used here. Any exception stops the remaining steps and is
 * only logged.
 */
package ro.evvono.vlogdt.linter.generate;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public abstract class AbstractGenerateXMLRulesetHandler extends AbstractGenerateHandler {

  protected AbstractGenerateXMLRulesetHandler() {
    super("Generating XML", "Generate XML Ruleset", "XML Ruleset Location:");
  }

  @Override
  protected void generateAndOpenFile(IProject selectedProject, String customRulesetLocation) {
    try {
      JarUtils.extractResource(getRulesetKind().getXML(), RulesetKind.class, location, false);
      File rulesetFile = new File(location + "/" + getRulesetKind().getXML());

      IPath projectLocation = selectedProject.getLocation();
      IPath rulesetPath = Path.fromOSString(rulesetFile.getAbsolutePath());
      // Refreshes only when the file sits under the project's location, so Eclipse sees the new
      // content. For example, project /w/p and file /w/p/r/x.xml give the relative path r/x.xml.
      if (projectLocation != null && projectLocation.isPrefixOf(rulesetPath)) {
        IFile rulesetIFile = selectedProject.getFile(rulesetPath.makeRelativeTo(projectLocation));
        rulesetIFile.refreshLocal(IResource.DEPTH_ZERO, null);
      }

      DVTFileUtils.getInstance().openFile(rulesetFile, 0);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

}
