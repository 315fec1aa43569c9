/*
 * Opens MSDL files in the MSDL editor and lets the user choose when a path matches several
 * workspace files or projects. openFile resolves a path first against the project's workspace
 * files and then against the file system, using the cross-platform form of relative paths.
 * openEditor then opens the file and calls selectWordOnLine for the given line and identifier.
 * selectFile and selectProject show dialogs labelled by MSDLFileLabelProvider2, which shows files
 * by their full workspace path and folders by their project-relative path. The class is a lazily
 * created singleton extending DVTFileUtils, whose getFile and selectWordOnLine it uses.
 */
package ro.evvono.msdldt.utils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.msdldt.ui.MSDLFileLabelProvider;
import ro.evvono.msdldt.ui.editor.MSDLFileEditorInput;

public class MSDLFileUtils extends DVTFileUtils {
	

		        private static volatile MSDLFileUtils fInstance;
		        /**
		         * Protected, so subclasses can extend it, while other callers go through
		         * getInstance.
		         */
		        protected MSDLFileUtils() {super();}
		        public static MSDLFileUtils getInstance() {
			          		        	if(fInstance == null){
				synchronized (fSyncInstance) {
					fInstance = new MSDLFileUtils();
				}
			}
			
			return fInstance;
		}
		
					private static final Object fSyncInstance = new Object();
		
	/**
	 * Does nothing if the file does not exist. Otherwise it wraps the java.io.File in an
	 * MSDLFileEditorInput, opens it in the editor with the given id on the active page, and passes
	 * the returned editor to selectWordOnLine. Any exception, including one caused by a missing
	 * active window or page, is logged and swallowed, so callers get no signal of failure.
	 */
	public void openEditor(File file, int line, String selectIdentifier) {
		try {
			if(file.exists()) {
				MSDLFileEditorInput editorInput = new MSDLFileEditorInput(file);
				IEditorPart editorPart = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), editorInput,
						"ro.evvono.msdldt.ui.editor.MSDLEditor");
				selectWordOnLine(line, selectIdentifier, editorPart); 					}
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Returns null for a null or empty array and returns the only element of a one-element array
	 * without showing a dialog. Otherwise it blocks while the dialog runs on the display thread
	 * and returns null if the user cancels.
	 */
	public IFile selectFile(final IFile[] files) {
		if(files == null || files.length == 0) {
			return null;
		}
		
		if(files.length == 1) {
			return files[0];
		}
		
		// The one-element array lets the anonymous Runnable hand the choice back, since it can
		// only capture effectively final locals; syncExec waits for run to finish, so res[0] is
		// set before it is read.
		final IFile res[] = new IFile[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new MSDLFileLabelProvider2());
			    dialog.setElements(files);
			    dialog.setTitle("Select Workspace File");
			    dialog.setMessage("The selected file is referenced by multiple linked resources in the workspace.\nSelect a workspace resource to open the file.");
			    // 0 is the OK return code of the dialog
			    if(dialog.open() == Window.OK) {
			    	res[0] = (IFile) dialog.getFirstResult();
			    }
			}
			
		});
		
		return res[0];
	}
	
	/**
	 * A file in project p at src/a.x is shown as its full path, /p/src/a.x on a Unix-style system.
	 * Any element that is neither a file nor a folder keeps the text produced by the parent
	 * provider.
	 */
	static class MSDLFileLabelProvider2 extends MSDLFileLabelProvider {
		
		@Override
		protected String decorateText(String input, Object element) {
			if (element instanceof IFile) {
				return ((IFile) element).getFullPath().toOSString();
			}
			if (element instanceof IFolder) {
				return ((IFolder) element).getProjectRelativePath().toOSString();
			}
			return input;
		}
		
	}
	
	
	
	/**
	 * Projects are neither IFile nor IFolder, so with this provider they keep the parent's label
	 * text.
	 */
	public IProject selectProject(IProject[] projects, String message, IProject defaultSelection) {
		return ro.evvono.dvt.ui.Utils.selectProject(projects, message, new MSDLFileLabelProvider2(), defaultSelection);
	}
	
	/**
	 * Prefers the workspace file that matches the absolute path and opens its location; only when
	 * there is no match is the plain file opened directly.
	 */
	private void internalOpenEditor(IProject project, File classicFile, int line, String selectIdentifier) {
		IFile candidate = getFile(project, classicFile.getAbsolutePath());
		if(candidate == null) {
			openEditor(classicFile, line, selectIdentifier);
		} else {
			openEditor(candidate.getLocation().toFile(), line, selectIdentifier);
		}
	}
	
	/**
	 * The workspace lookup is tried first with knownPath exactly as given. If it fails, the path
	 * is canonicalised and treated as absolute or relative for the file-system fallback.
	 */
	public void openFile(IProject project, String knownPath, int line, String selectIdentifier) {
			// Used only by the relative-path branch below.
			String customPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(knownPath);
		IFile candidate = getFile(project, knownPath);
		
		if(candidate != null) {
			openEditor(candidate.getLocation().toFile(), line, selectIdentifier);
			return;
		}
		
			Path path = new Path(ro.evvono.dvt.utils.Utils.toCanonicalPathIfExists(knownPath, false));
	
		File classicFile = path.toFile();
		// Relative paths are rebuilt from the cross-platform form of the original knownPath, not
		// the canonicalised one. getAbsolutePath in internalOpenEditor then resolves that relative
		// File against the process working directory.
		if(path.isAbsolute()) {
			internalOpenEditor(project, classicFile, line, selectIdentifier);
		} else {
			classicFile = new File(customPath);
			internalOpenEditor(project, classicFile, line, selectIdentifier);
		}	
	}

	
}
