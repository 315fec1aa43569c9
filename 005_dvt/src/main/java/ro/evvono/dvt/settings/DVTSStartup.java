/*
 * Early-startup hook that initializes preference management first, then the settings project
 * manager with the same enabled flag.
 */
package ro.evvono.dvt.settings;

import org.eclipse.ui.IStartup;

import ro.evvono.dvt.stickyproject.DVTSettingsProjectManager;

public class DVTSStartup implements IStartup {

  @Override
  public void earlyStartup() {
      // initialize preferences
      DVTSPreferencesManager.INSTANCE.init();
      DVTSettingsProjectManager.INSTANCE.init(DVTSConstants.enabled);
  }

}
