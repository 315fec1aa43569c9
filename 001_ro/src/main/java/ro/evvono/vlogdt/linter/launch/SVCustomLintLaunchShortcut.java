/*
 * Builds the launch options for the custom ruleset shortcut. It starts from the superclass options
 * and forces the configuration dialog open. If the selected resource is an XML file that
 * RulesetXMLParser recognizes as a ruleset, the file's workspace path is stored in the new launch
 * configuration and the dialog is skipped.
 */
package ro.evvono.vlogdt.linter.launch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.linter.launch.AbstractLintLaunchShortcut;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.linter.ruleset.RulesetXMLParser;

/**
 * Launch shortcut that launchs the Custom ruleset configurator
 */
public class SVCustomLintLaunchShortcut extends AbstractVlogLintLaunchShortcut {

	@Override
	protected AbstractLintLaunchShortcut.LaunchOptions getLaunchOptions(IProject project, IResource resource)
	        throws CoreException {
		AbstractLintLaunchShortcut.LaunchOptions result = super.getLaunchOptions(project, resource);
		result.showConfigurationDialog = true;

		if (resource != null && "xml".equalsIgnoreCase(resource.getFileExtension())) { //$NON-NLS-1$
			try {
				if (RulesetXMLParser.detectVersion(resource.getLocationURI().toURL()) != null) {
					result.newLaunchConfig.setAttribute("ro.evvono.dvt.linter.launch.ruleset-file", //$NON-NLS-1$
					        "${workspace_loc:" + resource.getFullPath().toOSString() + "}"); //$NON-NLS-1$//$NON-NLS-2$
					// The dialog stays enabled if detection returns null or anything in this block
					// throws, because this flag is only cleared after the attribute is set.
					result.showConfigurationDialog = false;
				}
			} catch (Exception ex) {
				// ignore any exception
			}
		}

		return result;
	}

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.CUSTOM;
	}

}
