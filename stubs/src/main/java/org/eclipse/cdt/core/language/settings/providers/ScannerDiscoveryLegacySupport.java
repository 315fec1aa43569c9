package org.eclipse.cdt.core.language.settings.providers;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Stand-in for Eclipse CDT's ScannerDiscoveryLegacySupport (org.eclipse.cdt.core, not on Maven
 * Central): turns the language settings providers on or off for a project. CDT keeps the choice in
 * the project's preferences; the stand-in keeps it as a property of the project.
 */
public class ScannerDiscoveryLegacySupport {

	private static final QualifiedName ENABLED = new QualifiedName("org.eclipse.cdt.core", "language.settings.providers.enabled");

	public static void setLanguageSettingsProvidersFunctionalityEnabled(IProject project, boolean value) {
		try {
			project.setSessionProperty(ENABLED, Boolean.valueOf(value));
		} catch (CoreException e) {
			// the project is not open: nothing to turn on or off
		}
	}
}
