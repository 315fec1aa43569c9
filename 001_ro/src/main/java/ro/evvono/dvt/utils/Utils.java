package ro.evvono.dvt.utils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.dnd.DND;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

public class Utils extends BaseUtils {

	public static String pathToString(IPath path) {
		return toCanonicalPathIfExists(path.toOSString(), false);
	}

	/**
	 * The argument is ignored: every caller gets the same shared batch project.
	 */
	public static IProject getBatchProjectFor(String vloggerVhdlMixedLangProject) {
		return RfMixedLangManager.BATCH_PROJECT;
	}

	public static void setDocumentContent(IDocument document, String fileContent) {

	}

	public static IPath getDefaultPath() {
		return null;
	}

	/**
	 * Puts the text on the clipboards named by the DND.CLIPBOARD and DND.SELECTION_CLIPBOARD bits;
	 * the selection clipboard is the system selection, on systems that have one.
	 */
	public static void copyToClipboard(String text, int clipboards) {
		try {
			StringSelection selection = new StringSelection(text);
			if ((clipboards & DND.CLIPBOARD) != 0) {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
			}
			Clipboard systemSelection = Toolkit.getDefaultToolkit().getSystemSelection();
			if ((clipboards & DND.SELECTION_CLIPBOARD) != 0 && systemSelection != null) {
				systemSelection.setContents(selection, null);
			}
		} catch (Exception e) {
			// A headless machine has no system clipboard
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public static BreadcrumbInput getBreadcrumbInput(IFile file, IRfBreadcrumbElement basicBreadcrumbObject,
			boolean addBasicBreadcrumbObject) {
		return null;
	}
	
	public static BreadcrumbInput loadCachedBreadcrumb(IFile file, IRfBreadcrumbElement basicBreadcrumbObject,
			boolean addBasicBreadcrumbObject, UpdateBreadcrumbContext context, int position) {
		// Both early returns mean no cached breadcrumb; callers must handle null.
		String path = file.getPath();
		if(path != null) {
			// The lookup always uses the design diagram editor context and the workspace path,
			// whatever context was passed in.
			BreadcrumbInput cacheBreadcrumb = BreadcrumbManager.INSTANCE.getCachedBreadcrumb(UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR, path, position);
			if(cacheBreadcrumb == null) {
				return null;
			}
			// Appending changes the cached object itself, so the same instance gains the element
			// in the lookup cache too.
			if(addBasicBreadcrumbObject) {
				cacheBreadcrumb.append(basicBreadcrumbObject);
			}
			// The result is stored again under the caller's context, keyed by the file system
			// location and position 0, not the position used for the lookup.
			BreadcrumbManager.INSTANCE.setCachedBreadcrumb(context, file.getLocation().toOSString(), 0, cacheBreadcrumb);
			return cacheBreadcrumb;
		}
		return null;
	}

	public static boolean isHeadless() {
		return false;
	}

	public static boolean isReadOnly() {
		return false;
	}

	public static String getVersion() {
		return Main.getVersion();
	}

	public static boolean isEnabled() {
		return true;
	}

	public static void reset() {
	}

	public static Path getRootDirectory() {
		String rootPath = LSManager.INSTANCE.getRootPath();

		// No root path is known yet, so there is no directory to return.
		if (rootPath == null) {
			return null;
		}

		return Paths.get(rootPath);

	}

	/**
	 * @return the path in the operating system's form, with "." and ".." segments resolved; null
	 *         stays null
	 */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		return org.eclipse.core.runtime.Path.fromOSString(path).toOSString();
	}

	/**
	 * @return the comment text without decorations, trimmed, starting with an upper-case letter
	 */
	public static String formatDescription(String description) {
		String text = cleanCommentText(description);
		if (text.isEmpty()) {
			return text;
		}
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * Names compare without regard to case, so they are kept in lower case.
	 */
	public static String normalizeName(String name) {
		return name == null ? null : name.toLowerCase();
	}

	/**
	 * @return the text on the system clipboard, or null when it holds no text or cannot be read
	 */
	public static String pasteFromClipboard() {
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				return (String) clipboard.getData(DataFlavor.stringFlavor);
			}
		} catch (Exception e) {
			// A headless machine has no system clipboard
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public static String getParentDirectory(String path) {
		return DVTFileUtilsCommon.getParentDirectory(path);
	}

	/**
	 * @return the directory a build configuration included with +dvt_include_build+ is relative
	 *         to: the project holding its .dvt folder, else the folder holding the file
	 */
	public static String getIncludeBuildRoot(String path) {
		java.io.File parent = new java.io.File(path).getAbsoluteFile().getParentFile();
		if (parent != null && ".dvt".equals(parent.getName()) && parent.getParentFile() != null) {
			parent = parent.getParentFile();
		}
		return parent == null ? null : parent.getPath();
	}

	/**
	 * @return the path with backslashes as separators
	 */
	public static String toDosPath(String path) {
		return path == null ? null : path.replace('/', '\\');
	}

	/**
	 * @return the path with '/' as separator
	 */
	public static String getPortablePath(IPath path) {
		return path.toPortableString();
	}

	/**
	 * Checks the +dvt_pverilog_run_on_save value. The run configuration name itself is read back
	 * from the build configuration when a PVerilog file is saved
	 * (BuildConfigManager.getPVlogRunOnSaveConfig), so nothing is stored here.
	 * 
	 * @throws IllegalArgumentException
	 *             if no run configuration name is given
	 */
	public static void applyPverilogRunOnSave(String runConfigName) {
		if (runConfigName == null || runConfigName.trim().isEmpty())
			throw new IllegalArgumentException("+dvt_pverilog_run_on_save needs a run configuration name"); //$NON-NLS-1$
	}

	/**
	 * Tells the open editors showing the document that positions of the category changed: their
	 * presentation positions are updated from the document. The category names what changed; every
	 * editor of the document is updated alike.
	 */
	public static void notifyHighlightPositionsChange(IDocument document, String category) {
		for (DVTEditor editor : LSEditorsManager.INSTANCE.getOpenedEditors()) {
			if (editor.getDocument() == document) {
				LSEditorsManager.INSTANCE.updatePresentationReconcilerPositions(editor, null);
			}
		}
	}
}
