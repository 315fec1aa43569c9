/*
 * Builds a shared list of nature contributors once, at class load: seven built-in adapters first,
 * then the extension-point contributions when the Eclipse extension registry exists, or the
 * ServiceLoader providers otherwise. Lookups scan this list in order by kind name. Contributions
 * that fail to load are logged and skipped.
 */
package ro.evvono.dvt.nature;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Registry of nature contributors: the built-in adapters plus
 * the {@link INatureContributor} implementations contributed through the extension point.
 */
public class NatureContributors {
	private static final String EXTENSION_POINT_ID = "ro.evvono.dvt.changeNatureContributors";
	
	private static final List<INatureContributor> contributors;
	
	static {
		contributors = new LinkedList<INatureContributor>();
		
		contributors.add(new DVTNatureContributorAdapter(LanguageKind.E));
		contributors.add(new DVTNatureContributorAdapter(LanguageKind.VLOG));
		contributors.add(new DVTNatureContributorAdapter(LanguageKind.VHDL));
		contributors.add(new DVTNatureContributorAdapter(LanguageKind.SLN));
		contributors.add(new DVTNatureContributorAdapter(LanguageKind.MSDL));
		contributors.add(new DVTNatureContributorAdapter(LanguageKind.PSS));
		contributors.add(new DVTNatureContributorAdapter(LanguageKind.PF));

		// The registry is null when running outside a started platform: the plug-ins' contributors
		// are then the ones registered as services (META-INF/services).
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		if(extensionRegistry != null)
		{	
			IConfigurationElement[] contributorElements = extensionRegistry.getConfigurationElementsFor(EXTENSION_POINT_ID );
			if(contributorElements != null )
			{
				for ( IConfigurationElement e : contributorElements )
				{
					Object contributor = null;
					try {
						// A class that cannot be instantiated throws CoreException and is logged;
						// an object that is not an INatureContributor is silently skipped.
						if((contributor = e.createExecutableExtension("class"))!= null && contributor instanceof INatureContributor )
						{
							contributors.add((INatureContributor) contributor);
						}
					} catch ( CoreException exc ) {
						DVTLogger.INSTANCE.logError(exc);
					}
				}
			}
		}
		else
		{
			Iterator<INatureContributor> services = ServiceLoader.load(INatureContributor.class).iterator();
			// hasNext and next sit inside the try, so a provider that fails to configure or link
			// is logged instead of aborting class initialization.
			while (true) {
				try {
					if (!services.hasNext())
						break;
					contributors.add(services.next());
				} catch (ServiceConfigurationError | LinkageError e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
	}
	
	/**
	 * Returns the shared list itself, so any change a caller makes affects every later lookup.
	 */
	public static List<INatureContributor> getContributors() {
		return contributors;
	}
	
	public static INatureContributor findContributor(LanguageKind kind) {
		if (kind == null) return null;

		// The first contributor whose kind name equals kind.toString() wins, so a built-in adapter
		// shadows a later contribution of the same kind; null if none match.
		for (INatureContributor c : contributors) {
			if (kind.toString().equals(c.getKindName()))
				return c;
		}
		
		return null;
	}
}
