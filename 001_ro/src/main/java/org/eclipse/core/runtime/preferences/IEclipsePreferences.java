package org.eclipse.core.runtime.preferences;

import org.osgi.service.prefs.BackingStoreException;

/**
 * Reduced preferences node exposing only the calls used here.
 */
public interface IEclipsePreferences {
	interface IPreferenceChangeListener {

		void preferenceChange(PreferenceChangeEvent event);
	}

	
	void remove(String key);

	void flush() throws BackingStoreException;

	boolean getBoolean(String key, boolean b);
	String get(String key, String d);

	class PreferenceChangeEvent {

		/**
		 * Always null, so listeners cannot tell which key changed.
		 */
		public Object getKey() {
			return null;
		}
	}
}
