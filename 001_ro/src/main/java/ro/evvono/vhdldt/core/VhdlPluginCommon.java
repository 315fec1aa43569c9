/*
 * Holds the plugin, nature and source identifiers that are shared by the VHDL plugin activators,
 * and on bundle stop unregisters the syntax-errors and persistent-task managers.
 */
package ro.evvono.vhdldt.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.vhdldt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.vhdldt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 *
 * Common class for VHDL plugin's activators.
 */
public abstract class VhdlPluginCommon extends AbstractUIPlugin {

    /** The plug-in ID. */
    public static final String PLUGIN_ID = "ro.evvono.vhdldt";

    /** The nature ID. */
    public static final String NATURE_ID = "ro.evvono.vhdldt.VhdlNature";

    public static final String VHDL_SOURCE = "ro.evvono.vhdldt.VhdlSource";

    @Override
    public void stop(BundleContext context) {
        SyntaxErrorsManager.getInstance().unregister();
        // Only these two managers are unregistered; AbstractUIPlugin.stop is not called from this
        // override.
        PersistentTaskManager.getInstance().unregister();
    }
}
