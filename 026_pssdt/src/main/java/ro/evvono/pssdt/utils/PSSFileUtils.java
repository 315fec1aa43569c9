/*
 * Singleton helper that opens PSS source files in the PSS editor and asks the user to choose among
 * several workspace files or projects. openFile prefers a workspace file of the given project.
 * Failing that, it canonicalizes the path and, depending on whether the result is absolute, sends
 * that path or its cross-platform form through internalOpenEditor, which again prefers a matching
 * workspace file. openEditor does the opening and the selection on the requested line, and logs
 * failures instead of throwing. The private label provider shows full workspace paths for files
 * and project-relative paths for folders in the choice dialogs.
 */
package ro.evvono.pssdt.utils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.pssdt.ui.PSSFileLabelProvider;
import ro.evvono.pssdt.ui.editor.PSSFileEditorInput;

public class PSSFileUtils extends DVTFileUtils {

    /**
     * Set once by getInstance while holding fSyncInstance; volatile so readers that skip the lock
     * see a fully built object.
     */
    private static volatile PSSFileUtils fInstance;

    /**
     * constructor
     */
    protected PSSFileUtils() {}

    private static final Object fSyncInstance = new Object();

    /**
     * Same double-checked locking as the field comment describes: the lock is taken only while no
     * instance exists yet.
     */
    public static PSSFileUtils getInstance() {
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new PSSFileUtils();
                }
            }
        }
        return fInstance;
    }

    /**
     * A file that does not exist is silently ignored. Any exception while opening or selecting,
     * for example a null active window, is logged and swallowed, so callers get no failure signal.
     */
    public void openEditor(File file, final int line, final String selectIdentifier) {
        try {
            if (file.exists()) {
                PSSFileEditorInput editorInput = new PSSFileEditorInput(file);
                // The editor id is fixed, so the PSS editor is used whatever editor the file type
                // is otherwise associated with.
                IEditorPart editorPart = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), editorInput, "ro.evvono.pssdt.ui.editor.PSSEditor");
                selectWordOnLine(line, selectIdentifier, editorPart);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Null or empty input gives null, and a single file is returned without asking. Only two or
     * more files show a dialog, and cancelling it also gives null.
     */
    public IFile selectFile(final IFile files[]) {
        if (files == null || files.length == 0)
            return null;
        if (files.length == 1)
            return files[0];
        final IFile[] result = new IFile[1];
        // syncExec runs the dialog on the UI thread and blocks the caller until it finishes, so
        // result[0] is set before the return. The one-element array lets the anonymous Runnable
        // hand its choice back.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        new PSSFileLabelProvider2());
                dialog.setElements(files);
                dialog.setTitle("Select Workspace File");
                dialog.setMessage("The selected file is referenced by multiple linked resources in the workspace.\n"
                        + "Select a workspace resource to open the file.");
                if (dialog.open() == ElementListSelectionDialog.OK) {
                    result[0] = (IFile) dialog.getFirstResult();
                }
            }
        });
        return result[0];
    }

    /**
     * Projects are neither IFile nor IFolder, so their label text passes through decorateText
     * unchanged.
     */
    public IProject selectProject(IProject[] projects, final String message, final IProject defaultSelection) {
        return ro.evvono.dvt.ui.Utils.selectProject(projects, message, new PSSFileLabelProvider2(), defaultSelection);
    }

    /**
     * Replaces the base label text with full workspace paths for files and project-relative paths
     * for folders, so entries with the same name can be told apart.
     */
    static private class PSSFileLabelProvider2 extends PSSFileLabelProvider {
        protected String decorateText(String input, Object element) {
            if (element instanceof IFile)
            	return ((IFile)element).getFullPath().toOSString();
            if (element instanceof IFolder)
            	return ((IFolder)element).getProjectRelativePath().toOSString();
            return input;
        }
    }
    
    /**
     * A workspace file of the project that matches the absolute path wins; otherwise the plain
     * file system file is opened.
     */
    private void internalOpenEditor(IProject project, File classicFile, final int line, final String selectIdentifier) {
        IFile candidate = getFile(project, classicFile.getAbsolutePath());
        if(candidate == null) {
            openEditor(classicFile, line, selectIdentifier);
        } else {
            openEditor(candidate.getLocation().toFile(), line, selectIdentifier);
        }
    }
    
    /**
     * Resolution order: a project file for the path as given, then the canonicalized path if it is
     * absolute, then the cross-platform form of the original string.
     */
    public void openFile(IProject project, String knownPath, final int line, final String selectIdentifier) {
        String crossPlatformPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(knownPath);

        IFile candidate = getFile(project, knownPath);
        // This is a file in the project
        if(candidate != null ) {
            openEditor(candidate.getLocation().toFile(), line, selectIdentifier);
            return;
        }
        
        // The cross-platform form was computed from knownPath before this canonicalization step
        // and does not depend on it.
        Path path = new Path(ro.evvono.dvt.utils.Utils.toCanonicalPathIfExists(knownPath, false));
        File classicFile = path.toFile();
        // first check the native path as it was received
        if(path.isAbsolute()) {
            internalOpenEditor(project, classicFile, line, selectIdentifier);
            return;
        }
        // second check the cross-platform path
        classicFile = new File(crossPlatformPath);
        // Reached only for relative paths, which are retried in their cross-platform form.
        internalOpenEditor(project, classicFile, line, selectIdentifier);
    }
}
