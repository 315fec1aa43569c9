package ro.evvono.dvt.startup.core;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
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
		Point p = c.getParent().toDisplay(r.x, r.y);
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
	 * Utility method that displays a busy indicator. If the indicator is to be displayed, first the user interface
	 * will be made insensitive, then the busy indicator will be displayed, then the user interface will be made
	 * sensitive again. <br>
	 * If the thread that started the busy indicator pooling has access to the SWT thread, all SWT tasks will be pooled
	 * and run.<br>
	 * This method should not be called from a non-UI thread because it modifies the user interface.
	 * 
	 * @param jobStatus
	 *            a flag that when set to true will make the method return to the caller
	 * @param busyIndicatorTimeout
	 *            time in milliseconds (as given by System.currentTimeMillis()) after which the method will return even
	 *            if the flag has not been set by the caller
	 */
	public static void showBusyIndicator(final AtomicBoolean jobStatus, final long busyIndicatorTimeout) {
		runWithBusyIndicator(new Runnable() {

			// The display is captured when the Runnable is built, which happens on the calling
			// thread. Called from a non-UI thread, Display.getCurrent() is null, and run() would
			// fail.
			private final Display display = Display.getCurrent();

			@Override
			public void run() { // run from UI thread
				// The loop ends when the job flags completion or the absolute deadline passes.
				// busyIndicatorTimeout is a wall-clock instant, not a duration. For example,
				// System.currentTimeMillis() + 2000 waits at most about 2 seconds.
				while (!jobStatus.get() && System.currentTimeMillis() < busyIndicatorTimeout) {
					// Pending UI events are dispatched so the display keeps repainting. sleep() is
					// used only when the queue is empty, to avoid busy-spinning.
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			}
		});

	}

	/**
	 * Utility method to run a Runnable task with the busy indicator set. While the task runs, the user interface is
	 * made insensitive; afterwards it is made sensitive again.
	 * 
	 * @param runnable
	 *            Runnable to be run with the busy indicator active
	 */
	public static void runWithBusyIndicator(final Runnable runnable) {
		DVTUiUtils.setUserInterfaceActive(false);
		// The finally block re-enables every shell even if the runnable throws. Without it, the
		// whole UI would stay disabled.
		try {
			BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), runnable);
		} finally {
			DVTUiUtils.setUserInterfaceActive(true);
		}
	}

	/**
	 * Utility method to activate or deactivate the user interface. Used to temporarly set in a frozen state the user
	 * interface.
	 * 
	 * @param active
	 *            true to activate the user interface, false to freeze it
	 */
	private static void setUserInterfaceActive(boolean active) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		Shell[] shells = workbench.getDisplay().getShells();
		// Shells are enabled front to back and disabled back to front. Each pass touches every
		// shell that getShells() returns at the moment of the call.
		if (active) {
			for (int i = 0; i < shells.length; i++) {
				shells[i].setEnabled(active);
			}
		} else {
			for (int i = shells.length - 1; i >= 0; i--) {
				shells[i].setEnabled(active);
			}
		}
	}

	/**
	 * If the job is not done, a progress monitor dialog is shown until it is done. If the progress monitor is
	 * cancelled by the user, the job is cancelled. <br>
	 * This method should not be called from a non-UI thread because it modifies the user interface.
	 * 
	 * @param job
	 *            the job to cancel if the user cancels the progress monitor
	 * @param jobStatus
	 *            flag set to true when the job is finished
	 * @param displayString
	 *            message to be displayed by progress monitor dialog
	 */
	public static void showProgressMonitorDialogIfJobNotDone(final Job job, final AtomicBoolean jobStatus,
			final String displayString) {
		// A job that is already finished returns at once, so no dialog ever flashes.
		if (jobStatus.get()) {
			return;
		}

		final Display display = Display.getCurrent();

		Shell shell = DVTUiUtils.getActiveWorkbenchShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

		try {
			// fork=false runs the loop on the UI thread, which is required by the
			// display.readAndDispatch() call below. cancelable=true shows the Cancel button.
			dialog.run(false, true, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) {
					// This check is repeated because the job may finish between the outer check
					// and the opening of the dialog.
					if (jobStatus.get()) {
						return;
					}
					// UNKNOWN gives an indeterminate progress bar, since the job reports no amount
					// of work.
					monitor.beginTask(displayString, IProgressMonitor.UNKNOWN);
					while (!jobStatus.get()) {
						if (monitor.isCanceled()) {
							// Cancelling the monitor only requests cancellation of the job. The
							// loop then exits without waiting for the job to stop.
							job.cancel();
							break;
						}
						if (!display.readAndDispatch()) {
							display.sleep();
						}
					}

				}

			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Displays a busy indicator and, if the job is not done after the specified timeout, a progress monitor dialog. If
	 * cancel is pressed, the Job will be cancelled.
	 * 
	 * @param job
	 *            Job to be cancelled if the progress monitor is cancelled
	 * @param jobStatus
	 *            AtomicBoolean reference modified by the job for displaying its status
	 * @param displayString
	 *            progress monitor's task message
	 * @param busyIndicatorTimeout
	 *            time in milliseconds until which the busy indicator is shown
	 */
	public static void showBusyIndAndProgressMonitorAfterTImeout(final Job job, final AtomicBoolean jobStatus,
			final String displayString, final long busyIndicatorTimeout) {
		// This runs first with the busy cursor until the deadline. The dialog below appears only
		// if jobStatus is still false after that.
		DVTUiUtils.showBusyIndicator(jobStatus, busyIndicatorTimeout);
		DVTUiUtils.showProgressMonitorDialogIfJobNotDone(job, jobStatus, displayString);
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
