package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's ICConfigurationDescription (org.eclipse.cdt.core, not on Maven
 * Central): a build configuration of a CDT project. Its implementation also keeps the language
 * settings providers (ILanguageSettingsProvidersKeeper).
 */
public interface ICConfigurationDescription {

	String getId();

	String getName();

	ICProjectDescription getProjectDescription();

	ICSourceEntry[] getSourceEntries();

	void setSourceEntries(ICSourceEntry[] entries) throws CoreException;
}
