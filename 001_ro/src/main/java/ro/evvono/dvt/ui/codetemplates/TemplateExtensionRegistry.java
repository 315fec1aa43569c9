package ro.evvono.dvt.ui.codetemplates;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The extension registry that the Eclipse template classes read (ContributionContextTypeRegistry
 * creates a context type added by id from its contextType element of the templates extension
 * point). Outside a running platform Platform.getExtensionRegistry() is null: one is then made,
 * holding the extension point and the template extensions of the plugin.xml beside a template
 * editor's class, with just its context types.
 */
public final class TemplateExtensionRegistry {

	/**
	 * addContribution must get the same token that createRegistry was given, or the registry
	 * refuses the contribution.
	 */
	private static final Object TOKEN = new Object();

	private static IExtensionRegistry registry;

	/**
	 * Contributor names already added, so each plugin.xml goes in once even when several editors
	 * call contribute.
	 */
	private static final Set<String> contributors = new HashSet<String>();

	private TemplateExtensionRegistry() {
	}

	/**
	 * Adds the plugin.xml beside type, once, as the contribution of contributor (a running
	 * platform's registry has the plug-ins' own).
	 */
	public static synchronized void contribute(Class<?> type, String contributor) {
		if (registry == null && Platform.getExtensionRegistry() == null) {
			// Made at most once: registry stays non-null afterwards, so this branch runs a single
			// time.
			registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), TOKEN, null);
			// Declares org.eclipse.ui.editors.templates: the namespace is the contributor name and
			// the id is templates.
			add("org.eclipse.ui.editors", new ByteArrayInputStream(
					"<plugin><extension-point id=\"templates\" name=\"Templates\"/></plugin>".getBytes(StandardCharsets.UTF_8)));
			try {
				// Makes RegistryFactory.getRegistry() return this registry; if a default provider
				// was already set, this throws, and the error is only logged.
				RegistryFactory.setDefaultRegistryProvider(() -> registry);
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// Under a running platform registry stays null, so nothing is added here.
		if (registry != null && contributors.add(contributor)) {
			add(contributor, type.getResourceAsStream("plugin.xml"));
		}
	}

	private static void add(String contributor, InputStream xml) {
		registry.addContribution(xml, ContributorFactorySimple.createContributor(contributor), false, contributor, null, TOKEN);
	}
}
