package org.eclipse.cdt.core.language.settings.providers;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Stand-in for Eclipse CDT's ScannerDiscoveryLegacySupport (org.eclipse.cdt.core, not on Maven
 * Central): turns the language settings providers on or off for a project, in the project's CDT
 * preferences as CDT does.
 */
public class ScannerDiscoveryLegacySupport {

	private static final String ENABLED_KEY = "language.settings.providers.enabled";

	public static void setLanguageSettingsProvidersFunctionalityEnabled(IProject project, boolean value) {
		Preferences preferences = Platform.getPreferencesService().getRootNode().node("project")
				.node(project.getName()).node("org.eclipse.cdt.core");
		preferences.putBoolean(ENABLED_KEY, value);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// kept in memory when it cannot be stored
		}
	}
}
