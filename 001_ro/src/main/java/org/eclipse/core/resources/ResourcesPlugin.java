package org.eclipse.core.resources;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public class ResourcesPlugin {
	public static final String PI_RESOURCES = "org.eclipse.core.resources"; //$NON-NLS-1$
	public static final Object FAMILY_MANUAL_BUILD = new Object();
	public static final Object FAMILY_AUTO_BUILD = new Object();

	/**
	 * Each call builds a new workspace object, but all of them share the one static path variable
	 * manager.
	 */
	public static IWorkspace getWorkspace() {
		return new IWorkspace() {
			@Override
			public IResourceRuleFactory getRuleFactory() {
				// The rule factory's single method always yields null, so callers get no
				// scheduling rule.
				return () -> { return null; };
			}
			
			@Override
			public IWorkspaceRoot getRoot() {
				// No root is available; callers that dereference it will throw
				// NullPointerException.
				return null;
			}

			@Override
			public IPathVariableManager getPathVariableManager() {
				return ResourcesPlugin.pathVariableManager;
			}

			@Override
			public void run(IWorkspaceRunnable runnable, IProgressMonitor monitor) throws CoreException {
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
	
	/**
	 * Shared static map of variable names to paths; values persist across workspaces until clear()
	 * is called.
	 */
	private static IPathVariableManager pathVariableManager = new IPathVariableManager() {

		private Map<String, IPath> map= new HashMap<String, IPath>();
		@Override
		public IStatus validateValue(IPath value) {
			return null;
		}

		@Override
		public IStatus validateName(String name) {
			return null;
		}

		@Override
		public void setValue(String name, IPath value) throws CoreException {
			map.put(name, value);
		}

		// Overload for the concrete Path type; both setValue overloads write to the same map and
		// replace an existing name.
		@Override
		public void setValue(String name, Path value) {
			map.put(name, value);
		}

		@Override
		public String[] getPathVariableNames() {
			// Sizing the array to the key count lets toArray fill it in place; an empty map gives
			// an empty array.
			String[] ss= new String[map.keySet().size()];
			return map.keySet().toArray(ss);
		}

		@Override
		public URI getURIValue(String magicSourceFolder) {
			// An unknown name makes map.get return null and this throws NullPointerException; the
			// OS string must also be valid URI syntax.
			return URI.create(map.get(magicSourceFolder).toOSString());
					
		}

		@Override
		public void clear() {
			map.clear();
		}
	};
}
