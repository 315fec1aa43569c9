package ro.evvono.slndt.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class SLNDTPluginCommon extends AbstractUIPlugin {

    /**
     * The plug-in ID
     */
    public static final String  PLUGIN_ID = "ro.evvono.slndt";
    /**
     * The nature ID
     */
    public static final String  NATURE_ID = "ro.evvono.slndt.slnnature";

    /**
     * Identifier shared across the plugin for SLN source.
     */
    public static final String  SLNDT_SOURCE = "ro.evvono.slndt.SLNSource";

    /**
     * Preference ID which defines the path to the VRST tool used for Name Checking.
     */
    public static final String  VRST_HOME_PREFERENCE   = "ro.evvono.slndt.VRST_HOME";
    /**
     * Default value for VRST_HOME_PREFERENCE
     */
    public static final String  DEFAULT_VRST_HOME_PREFERENCE   = "";

    /**
     * Preference ID which defines the path to the global naming conventions configuration file of
     * Name Checking tool.
     */
    public static final String  E_GLB_NAMECHECK_CONVENTION_PREFERENCE   = "ro.evvono.slndtnamecheck.conventions";
    /**
     * Preference ID which defines the path to the Project local naming conventions configuration
     * file of Name Checking tool.
     */
    public static final String  E_PRJ_NAMECHECK_CONVENTION_PREFERENCE    = "ro.evvono.slndtprj_namecheck.conventions";
}
