/*
 * Holds the string constants shared by the SLN plugin classes: the plugin id (whose instance-scope
 * preference node is flushed when preferences are saved), the nature id, the source and home keys,
 * and the name-checker convention keys.
 */
package ro.evvono.slndt.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class SLNDTPluginCommon extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "ro.evvono.slndt"; //$NON-NLS-1$
	public static final String NATURE_ID = "ro.evvono.slndt.slnnature";
	public static final String SLN_SOURCE_ID = "ro.evvono.slndt.SLNSource";
	public static final String VRST_HOME_KEY = "ro.evvono.slndt.VRST_HOME";
	public static final String EMPTY_STRING = "";

	// Name checker conventions keys
	public static final String CONVENTIONS_KEY = "ro.evvono.slndtnamecheck.conventions";
	public static final String PRJ_CONVENTIONS_KEY = "ro.evvono.slndtprj_namecheck.conventions";

}
