package ro.evvono.dvt.startup.cli;

import static ro.evvono.dvt.startup.cli.CliConstants.CLI_HANDLER_DELEGATE_ELEMENT;
import static ro.evvono.dvt.startup.cli.CliConstants.CLI_HANDLER_VERSION_ATTR;
import static ro.evvono.dvt.startup.cli.CliConstants.DVT_CLI_EXTENSION_POINT_ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Lazily built cache of CLI handler delegates, read from the extension point once per JVM.
 */
public class CliExtensionRegistry {
    private static final Object fSyncInstance = new Object();
    /** all extensions keyed by command version */
    private static volatile HashMap<String, List<ICliHandlerDelegate>> fDelegates;
    /**
     * When not set, the {@code runProject} CLI command is hidden.
     */
    private static final boolean DVT_ENABLE_SV_INTERP_DEBUG =
            Boolean.parseBoolean(System.getenv("DVT_ENABLE_SV_INTERP_DEBUG"));
    private static final String RUN_PROJECT_COMMAND_NAME = "runProject";

    /**
     * Returns an empty list for an unknown version, never null.
     */
    public static List<ICliHandlerDelegate> getDelegates(String handlerVersion) {
        // The null check is repeated inside the lock, so only one thread enters computeDelegates.
        if (fDelegates == null) {
            synchronized(fSyncInstance) {
                if (fDelegates == null) {
                    fDelegates = computeDelegates();
                }
            }
        }
        if (fDelegates.get(handlerVersion) == null) {
            return Collections.emptyList();
        } else {
            return fDelegates.get(handlerVersion);
        }
    }

    private static HashMap<String, List<ICliHandlerDelegate>> computeDelegates() {
        // The map is returned filled and only then published by the caller, so readers that skip
        // the lock see it either absent or complete.
        HashMap<String, List<ICliHandlerDelegate>> map = new HashMap<>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Outside a running platform there is no extension registry: the delegates are the ones
        // registered as services (META-INF/services), all for the current CLI version.
        if (registry == null) {
            List<ICliHandlerDelegate> delegates = new ArrayList<>();
            Iterator<ICliHandlerDelegate> services = ServiceLoader.load(ICliHandlerDelegate.class).iterator();
            while (true) {
                try {
                    if (!services.hasNext()) {
                        break;
                    }
                    ICliHandlerDelegate delegate = services.next();
                    if (DVT_ENABLE_SV_INTERP_DEBUG || !RUN_PROJECT_COMMAND_NAME.equals(delegate.getCommandName())) {
                        delegates.add(delegate);
                    }
                } catch (ServiceConfigurationError | LinkageError e) {
                    // As for an extension that cannot be created, only this delegate is skipped.
                    DVTLogger.INSTANCE.logError(e);
                }
            }
            map.put(CliConstants.CLI_VERSION, delegates);
            return map;
        }
        IExtensionPoint extensionPoint = registry.getExtensionPoint(DVT_CLI_EXTENSION_POINT_ID);
        // Iterate over all extensions
        for (IExtension extension : extensionPoint.getExtensions()) {
            for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
                // Invalid element
                if (!CLI_HANDLER_DELEGATE_ELEMENT.equals(configurationElement.getName())) {
                    // The element is logged but still processed below.
                    DVTLogger.INSTANCE.logError(
                            new DVTCliException("Invalid element: " + configurationElement +
                                    "for extension point: " + DVT_CLI_EXTENSION_POINT_ID));
                }

                try {
                    // Get the needed attributes for creating a new instance of the extension
                    String cliHandlerVersion = configurationElement
                            .getAttribute(CLI_HANDLER_VERSION_ATTR);
                    // Instantiates the class named in the "class" attribute; failure throws
                    // CoreException, which is logged, and only that element is skipped.
                    ICliHandlerDelegate cliHandlerDelegate = (ICliHandlerDelegate) configurationElement
                            .createExecutableExtension("class");

                    // Hide the runProject command unless DVT_ENABLE_SV_INTERP_DEBUG is set
                    if (!DVT_ENABLE_SV_INTERP_DEBUG
                            && RUN_PROJECT_COMMAND_NAME.equals(cliHandlerDelegate.getCommandName())) {
                        // Skipped delegates are absent from both command lookup and the command
                        // list.
                        continue;
                    }

                    // Create a new List if there wasn't one for this handlerVersion
                    List<ICliHandlerDelegate> delegates = map.get(cliHandlerVersion);
                    if (delegates == null) {
                        delegates = new ArrayList<>();
                        // A delegate with no version attribute is stored under the null key.
                        map.put(cliHandlerVersion, delegates);
                    }

                    delegates.add(cliHandlerDelegate);
                } catch (CoreException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
        return map;
    }
}
