package ro.evvono.dvt.startup.core;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * UI-dependent utils, backed by the Language Server editors.
 */
public class DVTUiUtils {
	public static final Color COLOR_RED = new Color(255, 214, 214);
	public static final Color COLOR_BLACK = new Color(0, 0, 0);

	/**
	 * No workbench is available here; always returns null.
	 */
	public static IWorkbenchPage getActiveWorkbenchPage() {
		// Callers must handle a null page.
		return null;
	}

	/**
	 * No workbench is available here; always returns null.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return null;
	}

	/**
	 * No workbench is available here; always returns null.
	 */
	public static Shell getActiveWorkbenchShell() {
		return null;
	}

	/**
	 * No help system is available here; the page is not opened.
	 */
	public static void openHelpPage(String page) {
		DVTLogger.INSTANCE.logInfo("No help system to open " + page);
	}

	/**
	 * The bounds of the control in display coordinates.
	 */
	public static Rectangle getAbsoluteBounds(Control c) {
		if (c instanceof Shell) {
			return c.getBounds();
		}
		Rectangle r = c.getBounds();
		Point p = c.toDisplay(r.x, r.y);
		r.x = p.x;
		r.y = p.y;
		return r;
	}

	/**
	 * Colors the link with the platform hyperlink color (setLinkForeground is looked up by
	 * reflection, as older SWT lacks it).
	 */
	public static void setPlatformLinkColor(Link link) {
		if (link == null) {
			return;
		}
		try {
			Method setLinkForegroundMethod = Link.class.getDeclaredMethod("setLinkForeground", Color.class); //$NON-NLS-1$
			setLinkForegroundMethod.invoke(link, JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the DVTEditor corresponding to the document or null if the
	 * document is not a Language Server document
	 */
	public static DVTEditor getEditorForDocument(IDocument document) {
		// Documents of other types get no editor.
		if( !(document instanceof LSDocument) ) {
			return null;
		}
		String path = ((LSDocument)document).getFilePath();
		return LSEditorsManager.INSTANCE.getOrInitializeEditor(path);
	}
	
	public static DVTEditor getEditorForResource(IResource resource) {
		// Uses the file system location of the resource; it fails if the resource has no location.
		String path = resource.getLocation().toOSString();
		return LSEditorsManager.INSTANCE.getOrInitializeEditor(path);
	}

	/**
	 * Editor limits are not available here; always returns null.
	 */
	public static EditorLimits getEditorLimits(ITextViewer viewer) {
		return null;
	}

	/**
	 * Simple tuple
	 */
	public static class EditorLimits {
		/**
		 * The constructor is private, so only this class can create instances.
		 */
		private int lowerLimit, upperLimit;

		private EditorLimits(int lower, int upper) {
			lowerLimit = lower;
			upperLimit = upper;
		}

		public int getLowerLimit() {
			return lowerLimit;
		}

		public int getUpperLimit() {
			return upperLimit;
		}
	}
}
