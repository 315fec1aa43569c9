package org.eclipse.cdt.core.language.settings.providers;

import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.core.resources.IResource;

/**
 * Stand-in for Eclipse CDT's ILanguageSettingsProvider (org.eclipse.cdt.core, not on Maven
 * Central): gives the compiler settings (include paths, macros, ...) of a file in a language.
 */
public interface ILanguageSettingsProvider {

	String getId();

	String getName();

	/**
	 * @return the entries, or null when the provider has nothing for the request
	 */
	List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
			String languageId);
}
