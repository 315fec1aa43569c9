package org.eclipse.core.runtime.preferences;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Reduced preferences node exposing only the calls used here; a node is an OSGi preferences node.
 */
public interface IEclipsePreferences extends Preferences {
	interface IPreferenceChangeListener {

		void preferenceChange(PreferenceChangeEvent event);
	}

	
	void remove(String key);

	void flush() throws BackingStoreException;

	boolean getBoolean(String key, boolean b);
	String get(String key, String d);

	/**
	 * Visits this node and, while the visitor returns true, the nodes below it.
	 */
	void accept(IPreferenceNodeVisitor visitor) throws BackingStoreException;

	class PreferenceChangeEvent {

		/**
		 * Always null, so listeners cannot tell which key changed.
		 */
		public String getKey() {
			return null;
		}
	}
}
