/*
 * Opens files in the VHDL editor, using a workspace resource when one matches and otherwise
 * opening the file straight from disk. openPath first tries to resolve the path relative to the
 * project. If that fails, it resolves an OS path and passes it to openResource, which looks for an
 * IFile at the absolute path and falls back to openExternalFile. getVhdlFileUtils exposes a lazily
 * created VhdlFileUtils singleton.
 */
package ro.evvono.vhdldt.utils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vhdldt.ui.editor.VhdlFileEditorInput;

public class VhdlFileUtilsCommon extends DVTFileUtils {

	/**
	 * Declared volatile so that the double-checked locking in getVhdlFileUtils hands other threads
	 * a fully built instance.
	 */
	private static volatile VhdlFileUtils instance = null;

	private static final Object lock = new Object();

	public static VhdlFileUtils getVhdlFileUtils() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new VhdlFileUtils();
				}
			}
		}
		return instance;
	}

	public void openExternalFile(File file, int selectedMarkerLine, String selectedMarker) {
		try {
			// A file that does not exist is ignored without logging; failures while opening the
			// editor are logged, not thrown.
			if (file.exists()) {
				IEditorInput input = new VhdlFileEditorInput(file);
				IEditorPart editorPart = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), input,
						"ro.evvono.vhdldt.ui.editor.VhdlEditor");
				// After the editor opens, the marker word on the given line is selected in it.
				selectWordOnLine(selectedMarkerLine, selectedMarker, editorPart);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void openResource(IProject project, File file, int selectedMarkerLine, String selectedMarker) {
		IFile resourceFile = getFile(project, file.getAbsolutePath());
		if (resourceFile == null) {
			openExternalFile(file, selectedMarkerLine, selectedMarker);
			return;
		}
		openIFile(resourceFile, selectedMarkerLine, selectedMarker);
	}

	/**
	 * Opens the resource corresponding to the specified path in an editor view.
	 * 
	 * @param project
	 * @param path
	 * @param selectedMarkerLine
	 * @param selectedMarker
	 */
	public void openPath(IProject project, String path, int selectedMarkerLine, String selectedMarker) {
		String crossPlatformPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(path);
		IFile resourceFile = resolveRelativeFile(project, path);
		if (resourceFile != null) {
			openIFile(resourceFile, selectedMarkerLine, selectedMarker);
			return;
		}

		Path absolutePath = new Path(resolvePath(path));
		File osFile = absolutePath.toFile();
		// An absolute resolved path is opened as is; otherwise the cross-platform form of the
		// original path is used as a File relative to the working directory.
		if (absolutePath.isAbsolute()) {
			openResource(project, osFile, selectedMarkerLine, selectedMarker);
		} else {
			openResource(project, new File(crossPlatformPath), selectedMarkerLine, selectedMarker);
		}
	}

}
