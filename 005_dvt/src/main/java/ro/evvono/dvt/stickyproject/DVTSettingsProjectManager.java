package ro.evvono.dvt.stickyproject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.internal.utils.Policy;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

import ro.evvono.dvt.settings.DVTSConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupPlugin;
import ro.evvono.dvt.startup.core.EclipseUtils;

/**
 * Singleton responsible to take care of DVT Settings project.
 * It creates, opens or removes it on demand.
 * DVT Settings project will be:
 * <ul>
 *   <li>created whenever it is removed from the workspace</li>
 *   <li>removed if the preference to maintain DVT Settings project is unchecked</li>
 *   <li>reopened when it is closed</li>
 *   <li>renamed back when it is renamed</li>
 *   <li>linked to the available DVT_USER_SETTINGS, DVT_COMMON_SETTINGS folders</li>
 * </ul>
 * Actions to manage the DVT Settings project are performed asynchronously, as workspace jobs.
 */
public enum DVTSettingsProjectManager {

	INSTANCE;

   /**
     * Entry point of the singleton
     *
     * @param enabled
     *            - if true will create the DVT-Settings project and open it
     *            - if false the DVT-Settings project will be removed
     */
	public void init(boolean enabled) {
		if (enabled) {
			// The creation job is scheduled before the listener is added, so changes the job
			// itself makes are not seen as user edits to undo.
			createStickyProjectJob(0);
			addStickyProjectListener();
		} else {
			removeStickyProjectJob(0);
		}
	}

	/**
	 * Listen for events on DVT-Settings project
	 *  - if project is closed -> re-open the project
	 *  - if project is removed or changed without being moved -> recreate it
	 *  - if project is renamed (i.e. moved) -> rename it back
	 */
	private void addStickyProjectListener() {
		// The listener stays registered for the life of the workspace; calling init(true) again
		// adds a second listener and doubles every reaction.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
			final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DVT-Settings");
			if (project == null) {
				return;
			}
			if (event.getType() == IResourceChangeEvent.PRE_CLOSE && project.equals(event.getResource())) {
				// Reopening is delayed so that the close in progress has finished before the open
				// runs.
				openStickyProjectJob(3000);
			} else if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				final IResourceDelta projectDelta = event.getDelta().findMember(project.getFullPath());
				if (projectDelta == null) {
					return;
				}
				final int kind = projectDelta.getKind();
				// A rename shows up as REMOVED with a moved-to path, so the moved-to path decides
				// between renaming back and recreating.
				if (kind == IResourceDelta.REMOVED || kind == IResourceDelta.CHANGED) {
					final IPath movedToPath = projectDelta.getMovedToPath();
					if (movedToPath != null) {
						renameStickyProjectJob(movedToPath);
					} else {
						createStickyProjectJob(2000);
					}
				}
			}
		}, 
		IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.POST_CHANGE);
	}
	
	/**
	 * Creates a WorkspaceJob which job is to create DVT_SETTINGS project in the plugin state location, if missing.
	 * The newly created DVT Settings project will be opened and its linked folders refreshed.
	 * @param delay
	 * 		delay in ms to schedule the job
	 */
	private void createStickyProjectJob(long delay) {
		final Workspace workspace = (Workspace) ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		final WorkspaceJob job = new WorkspaceJob("Creating DVT-Settings") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					// prepareOperation and beginOperation must be paired with the endOperation in
					// the finally block, including on early returns, or the workspace stays
					// locked.
					workspace.prepareOperation(root, monitor);
					workspace.beginOperation(true);
					final IProject projectByName = root.getProject("DVT-Settings");
					final IPath projectPath = DVTStartupPlugin.getDefault().getStateLocation().append("DVT-Settings");
					final File projectFolder = projectPath.toFile();
					// An existing project is left as it is; only its linked folders are
					// resynchronized by postCreate.
					if (!projectByName.exists()) {
						if (!projectFolder.exists()) {
							if (!projectFolder.mkdir()) {
								DVTLogger.INSTANCE.logError("Can't create new DVT-Settings directory: " + projectFolder.getAbsolutePath());
								return Status.CANCEL_STATUS;
							}
						}

						projectFolder.setWritable(true);
						final IProjectDescription description = workspace.newProjectDescription(projectByName.getName());
						description.setLocation(projectPath);
						projectByName.create(description, monitor);
						
						projectByName.open(monitor);
					}

					postCreate(projectByName, monitor);

				} catch (CoreException | IOException e) {
					DVTLogger.INSTANCE.logError(e);
					return Status.CANCEL_STATUS;
				} finally {
					// Before Eclipse 4.7 endOperation also takes a monitor, so a sub-monitor is
					// passed only there.
					reflectionWorkspaceEndOperation(workspace, root, false, !EclipseUtils.isAtLeastEclipse47() ? Policy.subMonitorFor(monitor, 1) : null);
				}
				return Status.OK_STATUS;
			}

		};
		// The workspace root rule serializes this job with the other DVT-Settings jobs and with
		// any other workspace changes.
		job.setRule(root);
		job.schedule(delay);
	}

	/**
	 * Creates global folders(common-i) and project folder user which will contain the common settings and user settings. If the link already points to the same location => No-OP   
	 * Will remove all the folders named with prefix: common and user which are not part of current DVTS configuration 
	 * @param dvtSettingsProject
	 * @param monitor
	 * @throws CoreException
	 * @throws IOException
	 */
	private void postCreate(final IProject dvtSettingsProject, final IProgressMonitor monitor) throws CoreException, IOException {

		// Every existing "common*" or "user*" member starts marked unused; createLinkedFolder
		// marks the ones it keeps, and the rest are deleted at the end.
		Map<IResource,Boolean> currentFolders = Stream.of(dvtSettingsProject.members())
		   .filter(id -> id.getName().startsWith("common") || id.getName().startsWith("user"))
		   .collect(Collectors.toMap(id -> id, id -> false));
		
		if (null != DVTSConstants.commonSettingsDirs) {
			// Several common settings locations become "common-1", "common-2" and so on; a single
			// one is linked as plain "common". An empty array throws at index 0.
			if (DVTSConstants.commonSettingsDirs.length > 1) {
				for (int i = 1; i <= DVTSConstants.commonSettingsDirs.length; i++) {
					createLinkedFolder(dvtSettingsProject, "common-" + i, DVTSConstants.commonSettingsDirs[i - 1], currentFolders);
				}
			} else {
				createLinkedFolder(dvtSettingsProject, "common", DVTSConstants.commonSettingsDirs[0], currentFolders);
			}
		}

		if (null != DVTSConstants.userSettingsDir) {
			final File userSettingsDir = new File(DVTSConstants.userSettingsDir);
			// A failure to create the user settings directory is only logged; the link is still
			// created, because ALLOW_MISSING_LOCAL accepts a missing target.
			if (!userSettingsDir.exists()) {
				if (!userSettingsDir.mkdirs()) {
					DVTLogger.INSTANCE.logError("Can't create new user settings directory: " + userSettingsDir.getAbsolutePath());
				}
			}
			createLinkedFolder(dvtSettingsProject, "user", DVTSConstants.userSettingsDir, currentFolders);
		}
		
		/* Remove all unused folders */
		for (Map.Entry<IResource, Boolean> entry : currentFolders.entrySet()) {
			if (Boolean.TRUE.equals(entry.getValue())) {
				continue;
			}
			final IResource resourceToDelete = entry.getKey();
			if (null == resourceToDelete) {
				continue;
			}
			// With force off, deletion fails with a CoreException when the resource is out of
			// sync, and that aborts the job.
			resourceToDelete.delete(false, monitor);
		}
	}

	/**
	 * Creates a WorkspaceJob which job is to remove DVT_SETTINGS project from workspace root and its folder from the file system
	 * @param delay
	 */
	public void removeStickyProjectJob(long delay) {
		final Workspace workspace = (Workspace) ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		final WorkspaceJob job = new WorkspaceJob("Remove DVT-Settings") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					workspace.prepareOperation(root, monitor);
					workspace.beginOperation(true);
					if (!removeStickyProject(root, monitor)) {
						return Status.CANCEL_STATUS;
					}
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
					return Status.CANCEL_STATUS;
				} finally {
					reflectionWorkspaceEndOperation(workspace, root, false, !EclipseUtils.isAtLeastEclipse47() ? Policy.subMonitorFor(monitor, 1) : null);
				}
				return Status.OK_STATUS;
			}

		};
		job.setRule(root);
		job.schedule(delay);
	}

	/**
	 * Creates a WorkspaceJob which job is to rename the moved DVT-Settings project back to its name.
	 * @param movedToPath
	 * 		The path where the DVT-Settings project has "moved to"
	 */
	private void renameStickyProjectJob(IPath movedToPath) {
		final Workspace workspace = (Workspace) ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		final WorkspaceJob job = new WorkspaceJob("Renaming DVT-Settings") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					workspace.prepareOperation(root, monitor);
					workspace.beginOperation(true);
					// The last path segment is the new project name, since top-level project paths
					// are "/name".
					final IProject movedProject = root.getProject(movedToPath.lastSegment());
					// The project is renamed back only while it still exists and is open;
					// otherwise it is left alone.
					if (movedProject.exists() && movedProject.isAccessible()) {
						final IProjectDescription description = movedProject.getDescription();
						description.setName("DVT-Settings");
						movedProject.move(description, true, monitor);
					}
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				} finally {
					reflectionWorkspaceEndOperation(workspace, root, false, !EclipseUtils.isAtLeastEclipse47() ? Policy.subMonitorFor(monitor, 1) : null);
				}
				return Status.OK_STATUS;
			}

		};
		job.setRule(root);
		job.schedule(1000);
	}

	/**
	 * Creates a WorkspaceJob which job is to open the DVT-Settings project.
	 * @param delay
	 */
	private void openStickyProjectJob(long delay) {
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		final WorkspaceJob job = new WorkspaceJob("Opening DVT-Settings") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					final IProject projectByName = root.getProject("DVT-Settings");
					projectByName.open(IResource.NONE, monitor);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
				return Status.OK_STATUS;
			}

		};
		job.setRule(root);
		job.schedule(delay);
	}

	private boolean removeStickyProject(IWorkspaceRoot root, IProgressMonitor monitor) throws CoreException {
		final IProject projectByName = root.getProject("DVT-Settings");
		if (projectByName.exists()) {
			projectByName.delete(false, true, monitor);
		}
		final IPath projectPath = DVTStartupPlugin.getDefault().getStateLocation().append("DVT-Settings");
		// A project renamed to another name but still located in the state folder is found by its
		// location and deleted; at most one such project is removed.
		for (IProject project : root.getProjects()) {
			if (project.getLocation().equals(projectPath) && project.exists()) {
				project.delete(false, true, monitor);
				break;
			}
		}
		final File file = projectPath.toFile();
		if (file.exists()) {
			// deleteFolder succeeds only if the top folder itself is removed; failures on files
			// inside are logged and skipped, and they in turn stop the top folder from being
			// deleted.
			if (!deleteFolder(file)) {
				DVTLogger.INSTANCE.logError("Can't remove old DVT-Settings directory: " + file.getAbsolutePath());
				return false;
			}
		}
		return true;
	}

	private boolean deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					try {
						Files.delete(f.toPath());
					} catch (IOException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}
		try {
			Files.delete(folder.toPath());
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}
	
	private static void createLinkedFolder(IProject dvtSettingsProject, String name, String location, Map<IResource,Boolean> currentFolders) throws CoreException, IOException {
		final File locationFile = new File(location);
		// Missing common locations are skipped, but "user" is linked even when its directory is
		// missing.
		if (!locationFile.exists() && !"user".equals(name)) {
			return;
		}
		// The real path is used so that comparing it with the current link location is not
		// confused by relative segments or differing case.
		final IPath locationPath = Path.fromOSString(locationFile.toPath().toRealPath(LinkOption.NOFOLLOW_LINKS).toString());
		final IFolder link = dvtSettingsProject.getFolder(name);
		
		// The folder is marked as kept before any early return, so an unchanged or invalid link is
		// never deleted as unused.
		currentFolders.put(link, true);
		
		if (link.exists()) {
			// Don't modify the resource if the location does not change
			if (Paths.get(locationPath.toOSString()).equals(Paths.get(link.getLocationURI()))) {
				return;
			}
			
			// The location changed: drop the old link before relinking
			link.delete(true, null);
		}

		final int validationStatus = ResourcesPlugin.getWorkspace().validateLinkLocation(link, locationPath).getSeverity();
		// Warnings from link validation still allow the link; only error or cancel skip it.
		if (validationStatus == IStatus.ERROR || validationStatus == IStatus.CANCEL) {
			return;
		}

		link.createLink(locationPath, IResource.BACKGROUND_REFRESH | IResource.ALLOW_MISSING_LOCAL, null);
	}
	
    /**
     * Invokes Workspace#endOperation reflectively, since its signature differs before and after Eclipse 4.7
     * @param workspace 
     * @param rule 
     * @param build 
     * @param monitor only used before Eclipse 4.7
     */
	private void reflectionWorkspaceEndOperation(Workspace workspace, ISchedulingRule rule, boolean build, IProgressMonitor monitor) {
		try {
	        if(EclipseUtils.isAtLeastEclipse47()) {
	            // The method is looked up by its signature at runtime, so the code builds against
	            // either Eclipse API; a lookup failure is only logged and the operation is left
	            // open.
	            Method endOperationM = workspace.getClass().getMethod("endOperation", ISchedulingRule.class, boolean.class);
	            endOperationM.invoke(workspace, rule, build);
	        } else {
	            Method endOperationM = workspace.getClass().getMethod("endOperation", ISchedulingRule.class, boolean.class, IProgressMonitor.class);
	            endOperationM.invoke(workspace, rule, build, monitor);
	        }
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
        }
	    
    }

}
