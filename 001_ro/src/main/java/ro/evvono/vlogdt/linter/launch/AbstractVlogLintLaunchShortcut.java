/*
 * Builds a new shared lint launch configuration that covers a whole project. getLaunchOptions
 * takes the configuration type from getLaunchConfigurationType and fills in the project name,
 * project linting mode, ruleset kind and first-edit flag, then wraps the working copy in
 * LaunchOptions. The ruleset kind comes from the subclass through getRulesetKind, so subclasses
 * can change the starting settings by overriding either hook.
 */
package ro.evvono.vlogdt.linter.launch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

import ro.evvono.dvt.linter.launch.AbstractLintLaunchShortcut;
import ro.evvono.dvt.settings.DVTSManagedCommonTab;

public abstract class AbstractVlogLintLaunchShortcut extends AbstractLintLaunchShortcut {

	protected LaunchOptions getLaunchOptions(IProject project, IResource selection) throws CoreException {
		ILaunchConfigurationWorkingCopy wc = null;
		
		String name = "SV Lint";
		DVTSManagedCommonTab.refreshSettingsDirectory();
        // The launch manager turns the base name "SV Lint" into a name not yet used, so repeated
        // launches get distinct configurations.
        wc = getLaunchConfigurationType().newInstance(null, DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(name));
        DVTSManagedCommonTab.setAsShared(wc);
		// Set project
		wc.setAttribute("ro.evvono.dvt.linter.launch.project", project.getName());
		// Set linting mode
		wc.setAttribute("ro.evvono.dvt.linter.launch.linting-mode", LintingMode.LINT_PROJECT.getName());
		// Set default ruleset kind
		wc.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", getRulesetKind().toString());
		// Set the 'first edit' flag
		wc.setAttribute("ro.evvono.dvt.linter.launch.first-edit", true);
		// Set the mapped resources
		wc.setMappedResources(new IResource[] { project });

		return new LaunchOptions(wc, false);
	}

	/**
	 * @return the launch configuration type to use
	 */
	protected ILaunchConfigurationType getLaunchConfigurationType() {
		// Looked up by identifier from the launch manager on every call.
		return DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("ro.evvono.dvt.linter.launch.SVLintLaunchConfiguration");
	}
}
