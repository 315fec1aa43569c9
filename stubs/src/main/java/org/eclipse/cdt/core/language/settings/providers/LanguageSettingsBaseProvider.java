package org.eclipse.cdt.core.language.settings.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.core.resources.IResource;

/**
 * Stand-in for Eclipse CDT's LanguageSettingsBaseProvider (org.eclipse.cdt.core, not on Maven
 * Central): a provider with an id, a name, the languages it serves and fixed entries. CDT sets
 * these from the provider's extension; until then the provider serves C and C++ and has no
 * entries.
 */
public class LanguageSettingsBaseProvider implements ILanguageSettingsProvider {

	private String fId;
	private String fName;
	/**
	 * This stub starts with C and C++, unlike CDT, where an unset scope serves every language.
	 */
	private List<String> fLanguageScope = Arrays.asList(LanguageManager.GCC.getId(), LanguageManager.GPP.getId());
	private List<ICLanguageSettingEntry> fEntries = Collections.emptyList();

	public LanguageSettingsBaseProvider() {
	}

	public LanguageSettingsBaseProvider(String id, String name) {
		fId = id;
		fName = name;
	}

	/**
	 * Sets what the provider's extension describes; null languages keep the default scope.
	 */
	public void configureProvider(String id, String name, List<String> languages, List<ICLanguageSettingEntry> entries,
			Map<String, String> properties) {
		fId = id;
		fName = name;
		if (languages != null) {
			fLanguageScope = new ArrayList<>(languages);
		}
		fEntries = entries == null ? Collections.emptyList() : LanguageSettingsStorage.getPooledList(entries);
	}

	@Override
	public String getId() {
		return fId;
	}

	@Override
	public String getName() {
		return fName;
	}

	/**
	 * @return the ids of the languages the provider serves
	 */
	public List<String> getLanguageScope() {
		return Collections.unmodifiableList(fLanguageScope);
	}

	@Override
	public List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
			String languageId) {
		if (languageId != null && !fLanguageScope.contains(languageId)) {
			return null;
		}
		return fEntries;
	}

	@Override
	public String toString() {
		return fId;
	}
}
