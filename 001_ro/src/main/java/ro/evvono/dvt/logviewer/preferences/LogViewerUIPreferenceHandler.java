/*
 * Relays changes to log viewer display preferences to every open log file, and can push current
 * values to one file on demand. init registers a single listener on the plugin's preference store,
 * and dispose removes it and clears the field.
 */
package ro.evvono.dvt.logviewer.preferences;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.logviewer.LogFileManager;

/**
 * The central point of handling the preferences used to control the display of rows in the Simulator Log Viewer.
 * @see LogViewerUIPreference
 *
 */
public enum LogViewerUIPreferenceHandler {
	INSTANCE;

	private IPropertyChangeListener preferenceListener;

	/**
	 * A set with the preferences that are skipped by {@link #notifyPreferences(String)}.
	 */
	private static final Set<LogViewerUIPreference> EXCLUDED_PREFERENCES;
	static {
		EXCLUDED_PREFERENCES = EnumSet.of(LogViewerUIPreference.AUTO_DETECT_SIMULATOR_ENABLE);
	}

	public void init() {
		IPreferenceStore prefStore = DVTPlugin.getInstance().getPreferenceStore();
		if (prefStore == null){
			return;
		}
		preferenceListener = (event) -> {
			// Property keys that from() does not map to a preference give null and are ignored.
			LogViewerUIPreference preference = LogViewerUIPreference.from(event.getProperty());
			if(preference == null){
				return;
			}
			final Object newValue = event.getNewValue();
			final Set <String> openLogFilePaths = LogFileManager.INSTANCE.getOpenLogFilePaths();
			// The listener skips notification when the manager reports no open files, whether as
			// null or empty.
			if(openLogFilePaths == null|| openLogFilePaths.isEmpty()){
				return;
			}
			for (String filePath : openLogFilePaths) {
				preference.notifyPreferenceChange(filePath, newValue);
			}
		};
		prefStore.addPropertyChangeListener(preferenceListener);
	}

	public void notifyPreferences(String filePath){
		for (LogViewerUIPreference pref : LogViewerUIPreference.values()) {
			if (EXCLUDED_PREFERENCES.contains(pref)) {
				continue;
			}
			// Each file gets the stored value rather than an event value, so one file can catch up
			// on every non-excluded preference.
			pref.notifyPreferenceChange(filePath, pref.getPreferenceValue());
		}
	}

	public void dispose() {
		IPreferenceStore prefStore = DVTPlugin.getInstance().getPreferenceStore();
		if (prefStore != null) {
			// Removes the same listener instance that init added, which is null if init returned
			// early.
			prefStore.removePropertyChangeListener(preferenceListener);
		}
		preferenceListener = null;
	}
}
