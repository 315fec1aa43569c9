/*
 * Holds the E plugin's identifier constants and, when the bundle stops, unregisters the syntax
 * errors manager that EDTPlugin.start registers.
 */
package ro.evvono.edt.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import ro.evvono.edt.ui.syntaxerrors.SyntaxErrorsManager;

/**
 * Bundle top level class providing a number of common constants and 
 * cleanup procedures for the Eclipse and application
 */
public class EDTPluginCommon extends AbstractUIPlugin {
	
    public static final String PLUGIN_ID = "ro.evvono.edt";
    /**
     * Same value as ENature.NATURE_ID.
     */
    public static final String NATURE_ID = "ro.evvono.edt.enature";
    public static final String SOURCE_NATURE_ID = "ro.evvono.edt.ESource";
    
    public static final String VRST_HOME_ID = "ro.evvono.edt.VRST_HOME";

    public static final String EMPTY_STRING = "";

    /**
     * Concatenated with no separator, giving "ro.evvono.edtnamecheck.conventions".
     */
    public static final String NAME_CHECK_CONVENTIONS_ID = PLUGIN_ID + "namecheck.conventions";
    public static final String PRJ_NAME_CHECK_CONVENTIONS_ID = PLUGIN_ID + "prj_namecheck.conventions";
    
    @Override
    public void stop(BundleContext context) {
	SyntaxErrorsManager.getInstance().unregister();
    }
	
}
