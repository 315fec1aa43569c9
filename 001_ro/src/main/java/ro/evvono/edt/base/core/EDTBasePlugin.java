package ro.evvono.edt.base.core;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.edt.core.EDTPlugin;

/**
 * Singleton facade over EDTPlugin's preference stores; it holds no state of its own, so each
 * getter reads from EDTPlugin at call time.
 */
public class EDTBasePlugin {

	
	private static EDTBasePlugin instance = new EDTBasePlugin();

	public static EDTBasePlugin getInstance() {
		return instance;
	}
	
	/**
	 * Returns the preference store of the current language server.
	 */
	public IPreferenceStore getPreferenceStore() {
		return EDTPlugin.getInstance().getLsPreferenceStore();
	}
	
	/**
	 * Returns the preference store shared by all language servers.
	 */
	public IPreferenceStore getSharedPreferenceStore() {
		return EDTPlugin.getInstance().getEditorPreferenceStore();
	}
	
}
