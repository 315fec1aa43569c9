package org.eclipse.cdt.core.language.settings.providers;

import java.util.List;

/**
 * Stand-in for Eclipse CDT's ILanguageSettingsProvidersKeeper (org.eclipse.cdt.core, not on Maven
 * Central): a configuration that keeps its language settings providers, in order.
 */
public interface ILanguageSettingsProvidersKeeper {

	List<ILanguageSettingsProvider> getLanguageSettingProviders();

	void setLanguageSettingProviders(List<? extends ILanguageSettingsProvider> providers);
}
