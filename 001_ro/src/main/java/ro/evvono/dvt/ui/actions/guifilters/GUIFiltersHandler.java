package ro.evvono.dvt.ui.actions.guifilters;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * The on/off switch of the GUI filters (the filters hiding elements from the views), kept in the
 * preferences.
 */
public class GUIFiltersHandler {

	private GUIFiltersHandler() {
	}

	/**
	 * Read from the store on each call, so a preference change takes effect at once.
	 */
	public static boolean isFilteringEnabled() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(PrefConst.guiFiltersKey);
	}
}
