package org.eclipse.cdt.core.language.settings.providers;

/**
 * Stand-in for Eclipse CDT's ILanguageSettingsBroadcastingProvider (org.eclipse.cdt.core, not on
 * Maven Central): a provider whose entries can be copied, so that a change can be told to the
 * listeners.
 */
public interface ILanguageSettingsBroadcastingProvider extends ILanguageSettingsProvider {

	LanguageSettingsStorage copyStorage();
}
