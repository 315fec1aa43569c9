package org.eclipse.core.resources;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.resources.WorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.osgi.framework.Bundle;

/**
 * Minimal stand-in for the resources plug-in, giving access to a workspace stub.
 */
public class ResourcesPlugin {
	public static final String PI_RESOURCES = "org.eclipse.core.resources"; //$NON-NLS-1$
	/**
	 * Job family for manual builds.
	 */
	public static final Object FAMILY_MANUAL_BUILD = new Object();
	/**
	 * Job family for auto builds.
	 */
	public static final Object FAMILY_AUTO_BUILD = new Object();

	/**
	 * Each call builds a new workspace object, but all of them share the one static path variable
	 * manager and root.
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
				return WorkspaceRoot.INSTANCE;
			}

			@Override
			public IPathVariableManager getPathVariableManager() {
				return ResourcesPlugin.pathVariableManager;
			}

			/**
			 * Runs the action at once on the calling thread.
			 */
			@Override
			public void run(IWorkspaceRunnable runnable, IProgressMonitor monitor) throws CoreException {
				runnable.run(monitor);
			}

			/**
			 * Runs the action at once on the calling thread; the rule and flags are not used.
			 */
			@Override
			public void run(IWorkspaceRunnable runnable, ISchedulingRule rule, int flags, IProgressMonitor monitor) throws CoreException {
				runnable.run(monitor);
			}

			@Override
			public boolean isAutoBuilding() {
				return false;
			}

			/**
			 * Nothing here makes resource change events, so listeners are not kept.
			 */
			@Override
			public void addResourceChangeListener(IResourceChangeListener listener) {
			}

			@Override
			public void addResourceChangeListener(IResourceChangeListener listener, int eventMask) {
			}

			@Override
			public void removeResourceChangeListener(IResourceChangeListener listener) {
			}

			@Override
			public IStatus validateEdit(IFile[] files, Object context) {
				for (IFile file : files) {
					if (file.isReadOnly())
						return new Status(IStatus.ERROR, PI_RESOURCES, "File " + file.getPath() + " is read-only.");
				}
				return Status.OK_STATUS;
			}

			@Override
			public IProjectDescription loadProjectDescription(IPath projectDescriptionFile) throws CoreException {
				return ProjectDescription.read(projectDescriptionFile);
			}

			@Override
			public IProjectDescription newProjectDescription(String projectName) {
				return new ProjectDescription(projectName);
			}

			/**
			 * Links are not made here (IFolder.createLink does nothing), so no location is refused.
			 */
			@Override
			public IStatus validateLinkLocation(IResource resource, IPath location) {
				return Status.OK_STATUS;
			}

		};
	}

	private static final ResourcesPlugin plugin = new ResourcesPlugin();

	public static ResourcesPlugin getPlugin() {
		return plugin;
	}

	/**
	 * The log of the resources plug-in: with no platform log here, a status is written to the
	 * standard error stream and told to the listeners.
	 */
	private final ILog log = new ILog() {
		private final List<ILogListener> listeners = new CopyOnWriteArrayList<>();

		@Override
		public void log(IStatus status) {
			System.err.println(status);
			if (status.getException() != null)
				status.getException().printStackTrace();
			for (ILogListener listener : listeners)
				listener.logging(status, PI_RESOURCES);
		}

		@Override
		public void addLogListener(ILogListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeLogListener(ILogListener listener) {
			listeners.remove(listener);
		}

		@Override
		public Bundle getBundle() {
			return null;
		}
	};

	public ILog getLog() {
		return log;
	}
	
	/**
	 * In-memory path variable store shared by every workspace returned above: a static map of
	 * variable names to paths; values persist across workspaces until clear() is called.
	 */
	private static IPathVariableManager pathVariableManager = new IPathVariableManager() {

		private Map<String, IPath> map= new HashMap<String, IPath>();
		@Override
		public IStatus validateValue(IPath value) {
			// Callers must accept a null status; nothing is validated.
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
		// replace an existing name. A null value is stored too.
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
			// OS string is turned into a file URI, with any needed characters escaped.
			return new File(map.get(magicSourceFolder).toOSString()).toURI();
					
		}

		@Override
		public void clear() {
			map.clear();
		}
	};
}
