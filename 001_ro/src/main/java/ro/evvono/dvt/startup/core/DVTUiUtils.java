package ro.evvono.dvt.startup.core;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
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
import org.eclipse.ui.internal.WorkbenchWindow;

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
	 * Utility method to redraw the items from a toolbar from the CoolBar of the active workbench window.
	 * 
	 * @param toolbarID
	 *            The id of the toolbar to be redrawn.
	 */
	public static void redrawToolbarInCoolbar(String toolbarID) {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		DVTUiUtils.redrawToolbarInCoolbar(window, toolbarID);
	}

	/**
	 * Utility method to redraw the items from a toolbar from the CoolBar of a workbench window.
	 * 
	 * @param window
	 *            the workbench window whose toolbar should be redrawn
	 * @param toolbarID
	 *            The id of the toolbar to be redrawn.
	 */
	public static void redrawToolbarInCoolbar(IWorkbenchWindow window, String toolbarID) {

		ICoolBarManager coolbarManager = getCoolBarManager(window);
		if (coolbarManager == null) {
			return;
		}
		// The coolbar is refreshed first, so the toolbar contribution is current before it is
		// looked up and refreshed.
		coolbarManager.update(true);
		IToolBarManager toolbarManager = getToolbarManager(coolbarManager, toolbarID);
		if (toolbarManager == null) {
			return;
		}
		toolbarManager.update(true);

	}

	/**
	 * @param window
	 *            the workbench window whose coolbar will be returned
	 * @return the coolbar manager associated with the specified workbench window
	 */
	private static ICoolBarManager getCoolBarManager(IWorkbenchWindow window) {
		// The coolbar manager is only reachable through the internal WorkbenchWindow class. Any
		// other IWorkbenchWindow implementation yields null, and callers treat that as "nothing to
		// do".
		if (window == null || !(window instanceof WorkbenchWindow)) {
			return null;
		}
		WorkbenchWindow wkbndWin = (WorkbenchWindow) window;
		return wkbndWin.getCoolBarManager2();
	}

	/**
	 * @param window
	 *            the workbench window whose toolbar will be returned
	 * @param toolbarID
	 *            the id of the toolbar to be returned
	 * @return the toolbar manager for the toolbar with the specified id, null if not found
	 */
	public static IToolBarManager getToolbarManager(IWorkbenchWindow window, String toolbarID) {
		ICoolBarManager coolbarManager = getCoolBarManager(window);
		return getToolbarManager(coolbarManager, toolbarID);
	}

	/**
	 * @param coolBarManager
	 *            coolbar manager whose toolbar will be returned
	 * @param toolbarID
	 *            the id of the toolbar to be returned
	 * @return the toolbar manager for the toolbar with the specified id, null if not found
	 */
	private static IToolBarManager getToolbarManager(ICoolBarManager coolBarManager, String toolbarID) {
		if (coolBarManager == null) {
			return null;
		}
		IContributionItem toolbar = coolBarManager.find(toolbarID);
		// Contribution items that are not toolbars, such as separators or groups, are treated as
		// not found.
		if (toolbar == null || !(toolbar instanceof ToolBarContributionItem)) {
			return null;
		}
		return ((ToolBarContributionItem) toolbar).getToolBarManager();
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
