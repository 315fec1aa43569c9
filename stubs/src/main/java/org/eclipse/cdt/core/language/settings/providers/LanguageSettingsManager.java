package org.eclipse.cdt.core.language.settings.providers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Stand-in for Eclipse CDT's LanguageSettingsManager (org.eclipse.cdt.core, not on Maven Central):
 * makes the language settings providers that extensions of
 * "org.eclipse.cdt.core.LanguageSettingsProvider" declare. Without an extension registry (the
 * headless program) a provider is found by its id taken as the name of its class, which is how the
 * providers of this product are named.
 */
public class LanguageSettingsManager {

	private static final String EXTENSION_POINT = "org.eclipse.cdt.core.LanguageSettingsProvider";

	/** Workspace providers: one shared instance per id. */
	private static final Map<String, ILanguageSettingsProvider> fWorkspaceProviders = new HashMap<>();

	/**
	 * @return a new instance of the provider with this id, or null when there is none
	 */
	public static ILanguageSettingsProvider getExtensionProviderCopy(String id, boolean deep) {
		// The deep flag is ignored here and each call builds a fresh provider, unlike CDT, where
		// deep decides whether the entries are copied.
		return createProvider(id);
	}

	/**
	 * @return the provider with this id shared by the whole workspace, or null when there is none
	 */
	public static ILanguageSettingsProvider getWorkspaceProvider(String id) {
		synchronized (fWorkspaceProviders) {
			ILanguageSettingsProvider provider = fWorkspaceProviders.get(id);
			if (provider == null) {
				provider = createProvider(id);
				if (provider != null) {
					fWorkspaceProviders.put(id, provider);
				}
			}
			return provider;
		}
	}

	private static ILanguageSettingsProvider createProvider(String id) {
		Object provider = null;
		String name = id;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry != null) {
			for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
				if (id.equals(element.getAttribute("id"))) {
					try {
						provider = element.createExecutableExtension("class");
						name = element.getAttribute("name");
					} catch (CoreException e) {
						return null;
					}
					break;
				}
			}
		}
		if (provider == null) {
			try {
				provider = Class.forName(id).getConstructor().newInstance();
			} catch (ReflectiveOperationException | LinkageError e) {
				return null;
			}
		}
		if (!(provider instanceof ILanguageSettingsProvider)) {
			return null;
		}
		if (provider instanceof LanguageSettingsBaseProvider) {
			((LanguageSettingsBaseProvider) provider).configureProvider(id, name, null, null, null);
		}
		return (ILanguageSettingsProvider) provider;
	}
}
