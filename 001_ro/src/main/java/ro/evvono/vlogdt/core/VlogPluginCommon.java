/*
 * Abstract base for the SV plugin classes that holds the plugin, nature and source ids, the latter
 * two built by suffixing the plugin id, and that on bundle stop shuts down the syntax-errors
 * manager and unregisters the reparse and encrypted-label hooks.
 */
package ro.evvono.vlogdt.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.vlogdt.ui.encrypted.EncryptedLabelManager;
import ro.evvono.vlogdt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.vlogdt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 * Common base of the SV plugin classes.
 */
public abstract class VlogPluginCommon extends AbstractUIPlugin {

  /** Plugin id. */
  public static final String PLUGIN_ID = "ro.evvono.vlogdt";

  /** SV Nature id. */
  public static final String NATURE_ID = PLUGIN_ID + ".VlogNature";

  /** SV Source. */
  public static final String VLOG_SOURCE = PLUGIN_ID + ".VlogSource";

  /**
   * Each teardown step acts on the shared instance that the manager's getInstance returns.
   */
  public void stop(BundleContext context) {
    SyntaxErrorsManager.getInstance().shutdown();
    PersistentTaskManager.getInstance().unregisterReparseListener();
    EncryptedLabelManager.getInstance().unregister();
  }
}
