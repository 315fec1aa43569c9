/*
 * Imports an existing project into the workspace at startup when the DVT_PROJECT_PATH environment
 * variable is set, and offers the same import through the public importProject. importProject
 * checks that the path is a directory outside the workspace and reads its .project. It then either
 * creates and opens a new project, or removes the existing one and recreates it when
 * DVT_PROJECT_OVERWRITE is true, or refreshes it and, if linting was asked for, fully rebuilds it.
 * Each step runs as a workspace operation under the workspace root rule, and session properties
 * mark the project with dontRestore, tryRestore or a startLinting qualifier. The static lint test
 * settings are plain holders with getters and setters.
 */
package ro.evvono.dvt.startup;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

public class DVTProjectImporter implements IStartup {

    public static final String DVT_PROJECT_PATH = "DVT_PROJECT_PATH";
    
    public static final String DVT_PROJECT_OVERWRITE = "DVT_PROJECT_OVERWRITE";
    
    public static final String DVT_START_LINTING = "DVT_START_LINTING";
    
    /**
     * Lint test settings are kept in static fields for the whole session. This class only stores
     * and returns them, and they stay null or false until a setter runs.
     */
    private static String fLintTestImportHTMLReportLocation;
    
    private static String fLintTestAutoExportHTMLReportLocation;
    
    private static String fLintTestBaselineReportLocation;
    
    private static boolean fLintTestPrewaiveUnchangedFiles;
    
    /**
     * Flags that whether lint is run in test mode
     */
    private static boolean fLintTestMode;
    
    /**
     * The lint test ruleset kind name if set otherwise null
     */
    private static String fLintTestRulesetKindName;
    
    @Override
    public void earlyStartup() {
        String projectToImport = System.getenv(DVT_PROJECT_PATH);
        
        if (projectToImport == null) {
            return;
        }
        
        try {
            // Boolean.parseBoolean is true only for "true" in any letter case, so an unset
            // DVT_START_LINTING means no linting.
            importProject(projectToImport, Boolean.parseBoolean(System.getenv(DVT_START_LINTING)));
        } catch (CoreException e) {
            // Only CoreException from a workspace run arrives here. Dialogs for bad paths are
            // raised inside importProject itself.
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    public static void importProject(String projectToImport, boolean startLinting) throws CoreException {
        Path projectPath = new Path(projectToImport);

        IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();

        // A missing path and a plain file both fail this check.
        File directory = new File(projectPath.toOSString());
        if (!directory.isDirectory()) {
            popErrorDialog("Invalid project location",
                    "The project you specified for import '" + projectToImport + "' does not exist.");
            return;
        }

        // Rejects the workspace folder and anything under it. With workspace /ws, both /ws and
        // /ws/proj are refused, while /ws2/proj passes because the test compares whole path
        // segments.
        if (workspacePath.isPrefixOf(projectPath)) {
            popErrorDialog("Invalid project location",
                    "The project you specified for import '" + projectToImport
                            + "' must not be located in the current workspace '" + workspacePath + "'.");
            return;
        }

        // A missing or unreadable .project leaves description null, and the method then returns
        // below without any dialog.
        File dotProjectFile = getProjectFileFromDirectory(directory);

        IProjectDescription description = null;
        if (dotProjectFile != null) {
            description = getProjectDescription(dotProjectFile);
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        if(description == null) {
        	return;
        }
        // The project name comes from the .project description, not from the folder name. A folder
        // p whose description is named q is therefore matched against workspace project q.
        final IProject project = workspace.getRoot().getProject(description.getName());

        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

        if (!project.exists()) { // import the project
            // Each run uses the workspace root as its scheduling rule and a null monitor, so the
            // step holds the whole workspace and reports no progress to the caller.
            ResourcesPlugin.getWorkspace().run(importProjectRunnable(description, project, startLinting), workspaceRoot, IResource.NONE,
                    null);
        } else {
            // The overwrite flag is read from the environment even when importProject is called
            // directly. Delete and create then run as two separate operations, in that order.
            if (Boolean.parseBoolean(System.getenv(DVT_PROJECT_OVERWRITE))) {
                // force reimport
                ResourcesPlugin.getWorkspace().run(deleteProjectRunnable(project), workspaceRoot, IResource.NONE,
                        null);
                ResourcesPlugin.getWorkspace().run(importProjectRunnable(description, project, startLinting), workspaceRoot, IResource.NONE,
                        null);

            } else { // refresh
                
                // Only an already open project is marked here. A closed one is opened and marked
                // inside the rebuild step instead.
                if (project.isOpen() && startLinting) {
                    project.setSessionProperty(DVTStartupConstants.dontRestore, true);
                }
                // refresh the contents of the project if needed
                ResourcesPlugin.getWorkspace().run(refreshProjectRunnable(project), workspaceRoot, IResource.NONE, null);
            
                if (startLinting) {
                    //rebuild to start linting
                    ResourcesPlugin.getWorkspace().run(rebuildProjectRunnable(startLinting, project), workspaceRoot, IResource.NONE,
                            null);
                }
            }
        }
    }

    /**
     * Refreshes the whole resource tree to pick up changes made on disk. Errors are logged, not
     * thrown, so the rebuild that follows still runs.
     */
    private static IWorkspaceRunnable refreshProjectRunnable(IResource project) {
        return new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Refreshing Project...", 100);

                    // refresh the project
                    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                } catch (CoreException e) {
                    DVTLogger.INSTANCE.logError(e);
                }finally {
                    monitor.done();
                }
            }
        };
    }
    
    /**
     * Creation gets 30 and opening 70 of the 100 progress ticks. With linting the project gets
     * dontRestore plus the startLinting qualifier enable_autocorrect=false; without it, it gets
     * tryRestore.
     */
    private static IWorkspaceRunnable importProjectRunnable(IProjectDescription description, IProject project, boolean startLinting) {
        return new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Creating Project...", 100);

                    project.create(description, new SubProgressMonitor(monitor, 30));
                    project.open(IResource.NONE, new SubProgressMonitor(monitor, 70));

                    if (startLinting) {
                        project.setSessionProperty(DVTStartupConstants.dontRestore, true);
                        
                        String qualifier = "enable_autocorrect=false";
                        project.setSessionProperty(DVTStartupConstants.startLinting, qualifier);
                    } else {
                        project.setSessionProperty(DVTStartupConstants.tryRestore, true);
                    }
                } catch (CoreException e) {
                    // A failure is logged and swallowed, so workspace.run returns normally and no
                    // exception reaches importProject's caller.
                    DVTLogger.INSTANCE.logError(e);
                }finally {
                    monitor.done();
                }
            }
        };
    }

    /**
     * Opens a closed project first, setting dontRestore only in that case and only with linting.
     * The startLinting property is set before the full build, so it is already in place when the
     * build starts.
     */
    private static IWorkspaceRunnable rebuildProjectRunnable(boolean startLinting, final IProject project) {
        return new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                try{
                    monitor.beginTask("Rebuilding Project...", 100);
                    if (!project.isOpen()) {
                      project.open(monitor);
                      if (startLinting) {
                        project.setSessionProperty(DVTStartupConstants.dontRestore, true);
                      }
                    }

                    if (startLinting) {
                        String qualifier = "enable_autocorrect=false";
                      project.setSessionProperty(DVTStartupConstants.startLinting, qualifier);
                        
                    }
                    project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
                } catch (CoreException e) {
                    DVTLogger.INSTANCE.logError(e);
                }finally {
                    monitor.done();
                }
            }
        };
    }
    
    /**
     * Closes the project, then deletes it with deleteContent false and force true. The project
     * leaves the workspace but its files stay on disk, so the import that follows can recreate it
     * from the same folder. Errors are logged, so that import runs even if deletion failed.
     */
    private static IWorkspaceRunnable deleteProjectRunnable(final IProject project) {
        return new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                try{
                    monitor.beginTask("Deleting Project...", 100);
                    project.close(monitor);
                    project.delete(false, true, monitor);
                } catch (CoreException e) {
                    DVTLogger.INSTANCE.logError(e);
                }finally {
                    monitor.done();
                }
            }
        };
    }

    /**
     * Looks only at the directory's direct entries for a regular file named exactly .project, and
     * returns null when none is found.
     */
    private static File getProjectFileFromDirectory(File directory) {
        File[] contents = directory.listFiles();
        for (int i = 0; i < contents.length; i++) {
            File file = contents[i];
            if (file.getName().equals(".project") && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Any failure, including a malformed file, yields null instead of an exception.
     */
    private static IProjectDescription getProjectDescription(File projectSystemFile) {
        IProjectDescription description = null;
        try {
            IPath path = new Path(projectSystemFile.getPath());
            description = ResourcesPlugin.getWorkspace().loadProjectDescription(path);
        } catch (Exception e) {}
        return description;
    }

    private static void popErrorDialog(final String dialogTitle, final String dialogMessage) {
        // Called from importProject's thread, so the dialog is queued on the UI thread and not
        // awaited. With no active window nothing is shown.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                if (window != null) {
                    new MessageDialog(window.getShell(), dialogTitle, null, dialogMessage, MessageDialog.ERROR,
                            new String[] { IDialogConstants.OK_LABEL }, 0).open();
                }
            }
        });
    }


    /**
     * Enable/disable lint test mode.
     * @param aLintTestMode
     */
    public static void setLintTestMode(boolean aLintTestMode) {
        fLintTestMode = aLintTestMode;
    }
    
    public static boolean isLintTestMode() {
        return fLintTestMode;
    }
    
    /**
     * Set the lint test ruleset kind name
     * @param aLintTestRulesetKindName
     */
    public static void setLintTestRulesetKindName(String aLintTestRulesetKindName) {
        fLintTestRulesetKindName = aLintTestRulesetKindName;
    }
    
    public static String getLintTestRulesetKindName() {
        return fLintTestRulesetKindName;
    }

    /**
     * Returns null until set; the setter stores the location as given, with no check that it
     * exists.
     */
    public static String getLintTestImportHTMLReportLocation() {
        return fLintTestImportHTMLReportLocation;
    }

    public static void setLintTestImportHTMLReportLocation(String lintTestImportHTMLReportLocation) {
        DVTProjectImporter.fLintTestImportHTMLReportLocation = lintTestImportHTMLReportLocation;
    }
    
    public static String getLintTestAutoExportHTMLReportLocation() {
        return fLintTestAutoExportHTMLReportLocation;
    }

    public static void setLintTestAutoExportHTMLReportLocation(String lintTestAutoExportHTMLReportLocation) {
        DVTProjectImporter.fLintTestAutoExportHTMLReportLocation = lintTestAutoExportHTMLReportLocation;
    }

    public static String getLintTestBaselineReportLocation() {
        return fLintTestBaselineReportLocation;
    }

    public static void setLintTestBaselineReportLocation(String lintTestBaselineReportLocation) {
        DVTProjectImporter.fLintTestBaselineReportLocation = lintTestBaselineReportLocation;
    }

    public static boolean getLintTestPrewaiveUnchangedFiles() {
        return fLintTestPrewaiveUnchangedFiles;
    }

    public static void setLintTestPrewaiveUnchangedFiles(boolean lintTestPrewaiveUnchangedFiles) {
        DVTProjectImporter.fLintTestPrewaiveUnchangedFiles = lintTestPrewaiveUnchangedFiles;
    }
    
}
