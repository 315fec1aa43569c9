/*
 * Provides the UI plugin singleton for M-SDL support. It does not keep its own preferences: it
 * reuses the DVT plugin's preference store. getInstance creates the plugin lazily under a lock.
 * getCombinedPreferenceStore builds, once, a chained store that layers that shared store over the
 * general text-editor preferences. savePreferences flushes the instance-scope node for this plugin
 * id.
 */
package ro.evvono.msdldt.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;

public class MSDLPlugin extends AbstractUIPlugin {
	
	/**
	 * This is fetched from DVTPlugin when the object is built, so getPreferenceStore and
	 * getSharedPreferenceStore return the same object, and DVTPlugin must already exist.
	 */
	private IPreferenceStore preferenceStore = DVTPlugin.getInstance().getPreferenceStore();
	private static MSDLPlugin instance;
		
	private static final Object lock = new Object();
	
	public static final String pluginId = "ro.evvono.msdldt";
	public static final String natureId = "ro.evvono.msdldt.msdlnature";
	public static final String sourceId = "ro.evvono.msdldt.MSDLSource";
	
	public MSDLPlugin() {
	}
	
	public static MSDLPlugin getInstance() {
		if ((instance == null)) {
			synchronized(lock) {
				if (instance == null) {
					instance = new MSDLPlugin();
				}
			}
		}		
		
		return instance;
	}
	
	@Override
	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}
	
	public IPreferenceStore getSharedPreferenceStore() {
		return preferenceStore;
	}

	private IPreferenceStore fCombinedPreferenceStore;

	public IPreferenceStore getCombinedPreferenceStore() {

		if (fCombinedPreferenceStore == null) {
			IPreferenceStore generalTextStore = EditorsUI.getPreferenceStore();
			// Lookups try the shared DVT store first and fall back to the EditorsUI store, so a
			// key set in both resolves to the DVT value.
			fCombinedPreferenceStore = new ChainedPreferenceStore(
					new IPreferenceStore[] { this.getPreferenceStore(),
							generalTextStore });
		}
		return fCombinedPreferenceStore;
	}

	public void savePreferences() {
		try {
			new InstanceScope().getNode(
					MSDLPlugin.pluginId).flush();
		} catch (Exception e) { // BackingStoreException
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
