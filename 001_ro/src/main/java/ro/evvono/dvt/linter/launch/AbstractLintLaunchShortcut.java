package ro.evvono.dvt.linter.launch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

import ro.evvono.dvt.linter.ruleset.DVTRulesetKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Starts a lint run on a project: the language builds a new lint launch configuration for the
 * project and the selected resource, which is saved and launched. A configuration that asks for the
 * configuration dialog is only saved, since this program shows no dialog to complete it.
 */
public abstract class AbstractLintLaunchShortcut {

	/**
	 * The launch configuration to run and whether the user must complete it in the configuration
	 * dialog first.
	 */
	public static class LaunchOptions {
		public ILaunchConfigurationWorkingCopy newLaunchConfig;
		public boolean showConfigurationDialog;

		public LaunchOptions(ILaunchConfigurationWorkingCopy newLaunchConfig, boolean showConfigurationDialog) {
			this.newLaunchConfig = newLaunchConfig;
			this.showConfigurationDialog = showConfigurationDialog;
		}
	}

	/**
	 * May return null, or options without a configuration, to launch nothing.
	 */
	protected abstract LaunchOptions getLaunchOptions(IProject project, IResource selection) throws CoreException;

	protected abstract DVTRulesetKind getRulesetKind();

	/**
	 * Lints the project (the selection narrows what is offered to the configuration).
	 */
	public void launch(IProject project, IResource selection, String mode) {
		// Without a project nothing is built, saved or launched.
		if (project == null) {
			return;
		}
		try {
			LaunchOptions options = getLaunchOptions(project, selection);
			if (options == null || options.newLaunchConfig == null) {
				return;
			}
			// Saved before launching, and saved even when the dialog is asked for, so the
			// configuration persists either way.
			ILaunchConfiguration config = options.newLaunchConfig.doSave();
			if (!options.showConfigurationDialog) {
				config.launch(mode, new NullProgressMonitor());
			}
		} catch (CoreException e) {
			// A failure to build, save or launch is logged, not rethrown to the caller.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
