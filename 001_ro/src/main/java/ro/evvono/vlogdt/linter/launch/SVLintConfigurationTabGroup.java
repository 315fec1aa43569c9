/*
 * Supplies the SV linter's launch configuration dialog with three tabs: the main lint tab, a
 * managed common tab and a shortcuts tab. The same tabs are used for every launch mode, because
 * the mode argument is ignored.
 */
package ro.evvono.vlogdt.linter.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

import ro.evvono.dvt.launch.ui.DVTShortcutsTab;
import ro.evvono.dvt.settings.DVTSManagedCommonTab;

/**
 * The tab group used by the SV linter to run jobs.
 */
public class SVLintConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new MainLintConfigurationTab(),
		        new DVTSManagedCommonTab(), new DVTShortcutsTab() };
		setTabs(tabs);

	}

}
