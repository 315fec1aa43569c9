package org.eclipse.core.resources;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Minimal stand-in for the resources plug-in, giving access to a workspace stub.
 */
public class ResourcesPlugin {

    // In-memory path variable store shared by every workspace returned below
    private static IPathVariableManager pathVariableManager = new IPathVariableManager() {
        // Shared by every workspace from getWorkspace, since the enclosing manager is a single
        // static instance; entries persist until clear.
        private Map<String, IPath> pathVariables = new HashMap<>();


        @Override
        public URI getURIValue(String variableName) {
            // Throws NullPointerException for an unset name, and URI.create rejects OS paths with
            // characters that are illegal in URIs, such as backslashes or spaces.
            return java.net.URI.create(pathVariables.get(variableName).toOSString());
        }

        @Override
        public void clear() {
            pathVariables.clear();
        }

        @Override
        public IStatus validateValue(IPath value) {
            // Callers must accept a null status; nothing is validated.
            return null;
        }

        @Override
        public void setValue(String name, IPath value) throws CoreException {
            // Replaces any earlier value for the same name; a null value is stored too.
            pathVariables.put(name, value);
        }

        @Override
        public void setValue(String name, Path path) {
            pathVariables.put(name, path);
        }

        @Override
        public String[] getPathVariableNames() {
            // Sizing the array exactly makes toArray fill it rather than allocate; order follows
            // HashMap iteration and is unspecified.
            String[] array = new String[pathVariables.keySet().size()];
            return pathVariables.keySet().toArray(array);
        }

        @Override
        public IStatus validateName(String name) {
            // Returns null for every name.
            return null;
        }
    };

    public static IWorkspace getWorkspace() {
        // Each call creates a new workspace object, but all of them share the one path variable
        // manager.
        return new IWorkspace() {
            @Override
            public IResourceRuleFactory getRuleFactory() {
                // The rule factory always builds a null scheduling rule.
                return () -> null;
            }

            @Override
            public IWorkspaceRoot getRoot() {
                // Callers get null here, so root-based lookups cannot be chained.
                return null;
            }


            @Override
            public IPathVariableManager getPathVariableManager() {
                return pathVariableManager;
            }

            // The action is never invoked.
            @Override
            public void run(IWorkspaceRunnable action, IProgressMonitor monitor) throws CoreException {

            }

            @Override
            public boolean isAutoBuilding() {
                return false;
            }

            @Override
            public void addResourceChangeListener(IResourceChangeListener listener) {

            }
        };
    }

    public static final String PI_RESOURCES = "org.eclipse.core.resources"; //$NON-NLS-1$

    /**
     * Job family for manual builds.
     */
    public static final Object FAMILY_MANUAL_BUILD = new Object();

    /**
     * Job family for auto builds.
     */
    public static final Object FAMILY_AUTO_BUILD = new Object();
}
