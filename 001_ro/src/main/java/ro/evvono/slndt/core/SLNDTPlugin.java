package ro.evvono.slndt.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Plugin class for the SLN language support; all shared constants come from SLNDTPluginCommon.
 */
public class SLNDTPlugin extends SLNDTPluginCommon {

	// The shared instance
	private static SLNDTPlugin instance = new SLNDTPlugin();

	// Preference store for the SLN language
	private LSPreferenceStore preferenceStore = new LSPreferenceStore(LanguageKind.SLN, null);

	private IPreferenceStore fCombinedPreferenceStore;
	
	/**
	 * Returns the instance created eagerly when the class loads, so it is never null.
	 */
	public static SLNDTPlugin getInstance() {
		return instance;
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		// Eclipse-side preference lookups go to the LS store, as for the other languages.
		return preferenceStore;
	}

	/**
	 * Gives the combined preference store.
	 *
	 * @return the combined preference store.
	 */
	public IPreferenceStore getCombinedPreferenceStore() {
		// Built lazily on first use. Plugin preferences come first, so they override the general
		// text editor preferences of the same key.
		if (fCombinedPreferenceStore == null) {
			IPreferenceStore generalTextStore = EditorsUI.getPreferenceStore();
			fCombinedPreferenceStore = new ChainedPreferenceStore(new IPreferenceStore[] { getPreferenceStore(), generalTextStore });

		}
		return fCombinedPreferenceStore;
	}

	/**
	 * Flush all the preferences for this plugin.
	 */
	public void savePreferences() {
		try {
			// Only the instance scope node for PLUGIN_ID is flushed; failures are logged and not
			// rethrown.
			InstanceScope scope = new InstanceScope();
			scope.getNode(PLUGIN_ID).flush();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
