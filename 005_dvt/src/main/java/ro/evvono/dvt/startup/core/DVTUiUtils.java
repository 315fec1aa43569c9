package ro.evvono.dvt.startup.core;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchWindow;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Utility with methods for ui.
 * 
 *
 */
@SuppressWarnings("restriction") // internal workbench classes are required for the toolbars.
public class DVTUiUtils {
	/**
	 * Data key where the notification messages for tooltips is stored.
	 */
	private static final String DVT_DEFAULT_TOOLTIP_TEXT_KEY = "ro.evvono.dvt.tooltip_text_key"; //$NON-NLS-1$
	/**
	 * Specifies that in a control there is a tooltip displayed using
	 * {@link #installQuickTooltip(Control, String)}. Use this key if you want to retrieve the tooltip.
	 */
	private static final String DVT_QUICK_TOOLTIP_KEYDATA = "dvt_quick_tooltip"; //$NON-NLS-1$
	/**
	 * Key for the Font that has points 1.6 times larger than the default font.
	 */
	private static final String DVT_DOUBLE_FONT = "DVTDoubleFont"; //$NON-NLS-1$

	public static final Color COLOR_RED = new Color(null, 255, 214, 214);
	public static final Color COLOR_GREEN = new Color(null, 214, 255, 214);
	public static final Color COLOR_GRAY = new Color(null, 192, 192, 192);
	public static final Color COLOR_YELLOW = new Color(null, 245, 245, 181);
	public static final Color COLOR_BLACK = new Color(null, 0, 0, 0);

	/**
	 * default window width
	 */
	public static final int DEFAULT_WINDOW_WIDTH = 1280; // Use as default
															// width
	/**
	 * default window height
	 */
	public static final int DEFAULT_WINDOW_HEIGHT = 768; // Use as default

	/** Preference key for the editor foreground color (SystemDefault) */
	public static final String PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT = "AbstractTextEditor.Color.Foreground.SystemDefault"; //$NON-NLS-1$
	/** Preference key for the editor background color (SystemDefault) */
	public static final String PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT = "AbstractTextEditor.Color.Background.SystemDefault"; //$NON-NLS-1$

	/** Preference key for the editor foreground color */
	public static final String PREFERENCE_COLOR_FOREGROUND = "AbstractTextEditor.Color.Foreground"; //$NON-NLS-1$
	/** Preference key for the editor background color */
	public static final String PREFERENCE_COLOR_BACKGROUND = "AbstractTextEditor.Color.Background"; //$NON-NLS-1$

	/**
	 * Returns the active workbench window.
	 * 
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// A one-element array lets the anonymous Runnable hand its result back, since captured
		// locals must be effectively final.
		final IWorkbenchWindow[] result = new IWorkbenchWindow[1];

		// syncExec blocks the calling thread until the UI thread has run the lookup, so this can
		// be called from any thread, and result[0] is filled before the return.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				result[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			}
		});

		return result[0];
	}

	/**
	 * Will open the online help page with the specified name.
	 * 
	 * @param page
	 *            help page name
	 */
	public static void openHelpPage(String page) {
		String perspective = null;
		// A missing window, page or perspective is logged here instead of thrown, and the help
		// page is still opened with the default plugin.
		try {
			perspective = getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		// A perspective that is unknown or null falls back to the vlogdt help plugin.
		String plugin = "vlogdt"; //$NON-NLS-1$
		if ("ro.evvono.edt.ui.perspectives.EDTPerspective".equals(perspective)) { //$NON-NLS-1$
			plugin = "edt"; //$NON-NLS-1$
		} else if ("ro.evvono.vhdldt.ui.perspectives.VhdlPerspective".equals(perspective)) { //$NON-NLS-1$
			plugin = "vhdldt"; //$NON-NLS-1$
		}
		// The resource path is built as "/ro.evvono.<plugin>.help/help/<page>". For example, page
		// "index.html" under the VHDL perspective gives "/ro.evvono.vhdldt.help/help/index.html".
		PlatformUI.getWorkbench().getHelpSystem()
				.displayHelpResource("/ro.evvono." + plugin + ".help/help/" + page); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Utility method to redraw the items from a toolbar from the CoolBar of the active workbench window.
	 * 
	 * @param toolbarID
	 *            The id of the toolbar to be redrawn.
	 */
	public static void redrawToolbarInCoolbar(String toolbarID) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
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
	 * @param toolbarID
	 *            the id of the toolbar to be returned
	 * @return the toolbar manager for the toolbar with the specified id, null if not found
	 */
	public static IToolBarManager getToolbarManager(String toolbarID) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ICoolBarManager coolbarManager = getCoolBarManager(window);
		return getToolbarManager(coolbarManager, toolbarID);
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
	 * @return the shell from the active workbench window, null if no active window
	 */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return null;
	}

	/**
	 * @return the active page from the active workbench window.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getActivePage();
		}
		return null;
	}

	/**
	 * Returns null when there is no active window or active page.
	 */
	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage activePage = getActivePage();
		if (activePage == null)
			return null;
		return activePage.getActivePart();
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
	 * rule: Shell - bounds will be relative to display Other Controls - bounds will be relative to parent
	 * 
	 * @param c
	 *            Control
	 * @return Rectangle
	 */
	public static Rectangle getAbsoluteBounds(Control c) {
		// A Shell's bounds are already in display coordinates, so they are returned without
		// conversion.
		if (c instanceof Shell) {
			return c.getBounds();
		}
		Rectangle r = c.getBounds();
		// The control's x and y are relative to the parent, so they are converted through the
		// parent's toDisplay.
		Point p = c.getParent().toDisplay(r.x, r.y);
		r.x = p.x;
		r.y = p.y;
		return r;
	}

	/**
	 * @return size for the current active shell. NULL if it could not be obtained.
	 */
	public static Point getWindowSize() {
		Shell activeShell = DVTUiUtils.getActiveWorkbenchShell();
		if (activeShell != null) {
			return activeShell.getSize();
		}
		return null;
	}

	/**
	 * @param c
	 *            control to be set up with Eclipse's editor foreground and background colors
	 */
	public static void setPlatformEditorColors(Control c) {
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		{
			// When the "system default" flag is set, the list colors of the platform are used.
			// Otherwise the color stored by the user is used, which may be null if the key is
			// absent.
			DVTColorUtil.INSTANCE
					.setForeground(c,
							(store.getBoolean(PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT))
									? DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_FOREGROUND)
									: DVTUiUtils.createColor(store, PREFERENCE_COLOR_FOREGROUND));
		}
		{
			DVTColorUtil.INSTANCE
					.setBackground(c,
							(store.getBoolean(PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT))
									? DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_BACKGROUND)
									: DVTUiUtils.createColor(store, PREFERENCE_COLOR_BACKGROUND));
		}
	}

	private static Color createColor(IPreferenceStore store, String key) {

		// Returns null when the key is unknown. The caller passes that null straight to
		// setForeground or setBackground.
		if (!store.contains(key))
			return null;

		RGB rgb = null;

		// A key still at its default value is read through getDefaultColor. Otherwise the user-set
		// value is used.
		if (store.isDefault(key))
			rgb = PreferenceConverter.getDefaultColor(store, key);
		else
			rgb = PreferenceConverter.getColor(store, key);

		if (rgb == null)
			return null;

		return DVTColorUtil.INSTANCE.getColor(rgb);
	}

	/**
	 * Sets the platform link color for the link.
	 * 
	 * @param link
	 *            for which to set the color. Works only on Eclipse 4.6 or later.
	 */
	public static void setPlatformLinkColor(Link link) {
		// setLinkForeground is looked up by reflection, because it is not available before 4.6 and
		// this must still compile against older SWT.
		if ((link == null) || !EclipseUtils.isAtLeastEclipse46()) {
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
	 * @return the Font that has points 1.6 times larger than the default font.
	 */
	public static Font getDoubleFont() {
		FontRegistry fontRegistry = JFaceResources.getFontRegistry();
		// The scaled font is built once and cached in the shared JFace registry under
		// DVT_DOUBLE_FONT. Later calls reuse it.
		if (fontRegistry.hasValueFor(DVT_DOUBLE_FONT)) {
			return fontRegistry.get(DVT_DOUBLE_FONT);
		} else {
			Font defaultFont = fontRegistry.get("org.eclipse.jface.defaultfont"); //$NON-NLS-1$
			FontData[] doubleFont = defaultFont.getFontData();
			for (FontData fontData : doubleFont) {
				// The height is truncated after scaling. For example, a 9-point font becomes (int)
				// 14.4 = 14 points.
				fontData.setHeight((int) (fontData.getHeight() * 1.6));
			}
			fontRegistry.put(DVT_DOUBLE_FONT, doubleFont);
			return fontRegistry.get(DVT_DOUBLE_FONT);
		}
	}

	/**
	 * Installs a quick tooltip for the specified control. Using this method you can add a quick tooltip to a label or a
	 * link and you will see the tooltip right below the control when the mouse enters the control. This can be useful
	 * when the tooltip has to be displayed on mouse entering the control, in opposite to the Eclipse tooltips that
	 * works with an as-you-like delay. Use {@link #DVT_QUICK_TOOLTIP_KEYDATA} to obtain the <b>DefaultToolTip</b>
	 * associated to the control.
	 * 
	 * @param control
	 *            The control for which the tooltip will be applied
	 * @param text
	 *            is the text to be displayed on tooltip for the control.
	 */
	public static void installQuickTooltip(final Control control, String text) {
		// the control must not be null
		if (control == null) {
			return;
		}
		// A DefaultToolTip that already exists for the control is reused, and only its text is
		// changed. This prevents stacking a second mouse listener on each call.
		final Object meta = control.getData(DVT_QUICK_TOOLTIP_KEYDATA);
		if (!(meta instanceof DefaultToolTip)) {
			// DefaultToolTip is created with style 0 and manual activation, so it appears only
			// through the explicit show() calls below.
			final DefaultToolTip toolTip = new DefaultToolTip(control, 0, true);
			toolTip.setText(text);

			control.setData(DVT_QUICK_TOOLTIP_KEYDATA, toolTip);
			control.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseExit(MouseEvent e) {
					toolTip.hide();
				}

				@Override
				public void mouseEnter(MouseEvent e) {
					// The tooltip is shown just below the control, at the control's height plus 5
					// pixels, relative to the control.
					toolTip.show(new Point(0, control.getBounds().height + 5));
				}
			});
		} else {
			((DefaultToolTip) meta).setText(text);
		}
	}

	/**
	 * Shows a tooltip floating notification at the specified location. If installTooltipFloatingNotification is
	 * called several times, the last notification replaces the existing notification.
	 * 
	 * @param control
	 *            reference to the control for which the notification should be shown
	 * @param text
	 *            notification message
	 * @param destination
	 *            coordinates relative the the control where the tooltip will be displayed
	 */
	public static void installTooltipFloatingNotification(Control control, String text, final Point destination) {
		// the control must not be null
		if (control == null) {
			return;
		}

		// This uses the same data key as installQuickTooltip, so a quick tooltip that is already
		// installed is reused here, and the reverse also holds.
		Object toolTipRef = control.getData(DVT_QUICK_TOOLTIP_KEYDATA);
		if (!(toolTipRef instanceof DefaultToolTip)) {
			DefaultToolTip toolTip = new DefaultToolTip(control, 0, true);
			toolTip.setText(text);
			toolTip.setData(DVT_DEFAULT_TOOLTIP_TEXT_KEY, text);
			control.setData(DVT_QUICK_TOOLTIP_KEYDATA, toolTip);
			toolTip.show(destination);
		} else {
			DefaultToolTip toolTip = (DefaultToolTip) toolTipRef;
			// The last notification text is stored on the tooltip itself. Repeating the same text
			// only moves the tooltip and does not hide and reshow it.
			Object notificationMessyageTyped = toolTip.getData(DVT_DEFAULT_TOOLTIP_TEXT_KEY);
			// text must be non-null here, or equals throws NullPointerException.
			if (!text.equals(notificationMessyageTyped)) {
				// first hide the toolTip
				toolTip.hide();
				toolTip.setText(text);
				toolTip.setData(DVT_DEFAULT_TOOLTIP_TEXT_KEY, text);
				toolTip.show(destination);
			} else {
				// set destination would be useful when in a code assist we
				// scroll vertically, then the tooltip is
				// to be repositioned
				toolTip.show(destination);
			}
		}
	}

	/**
	 * Hides a tooltip floating notification. The hide will only be done is a tooltip floating notification was shown
	 * using installTooltipFloatingNotification. If the controls does not have activated a notification, the method
	 * does nothing.
	 * 
	 * @param control
	 *            reference to the control for which the notification should be hidden
	 */
	public static void hideTooltipFloatingNotification(Control control) {
		// the control must not be null
		if (control == null) {
			return;
		}

		Object metaRef = control.getData(DVT_QUICK_TOOLTIP_KEYDATA);
		if (!(metaRef instanceof DefaultToolTip)) {
			return;
		}
		((DefaultToolTip) metaRef).hide();
	}

	/**
	 * 
	 * @return true if the current thread is the UI thread, false otherwise
	 */
	public static boolean isUiThread() {
		// Display.getCurrent() is non-null only on a thread that owns a Display.
		if (Display.getCurrent() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Find editor that has the specified document as input.<br>
	 * <b> Note: </b> currently only the active editor is returned by this method.
	 * 
	 * @param document
	 *            document for which the editor should be returned
	 * @return the editor that has the specified document as input;
	 */
	public static IEditorPart getEditor(IDocument document) {
		// The document argument is not consulted. This returns the active editor, or null when
		// there is no active page.
		IWorkbenchPage activePage = getActivePage();
		if (activePage == null)
			return null;
		return activePage.getActiveEditor();
	}

	/**
	 * Finds the editor where the IResource is opened. If the editor is not opened, it will be opened.
	 * 
	 * @param resource
	 *            to be opened
	 * @return the opened editor
	 */
	public static IEditorPart getEditor(IResource resource) {
		try {
			// The resource must be an IFile, or the cast throws ClassCastException. A
			// PartInitException is logged, and null is returned.
			return IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
					(IFile) resource);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Fetches the parent of the toolbar. The method searches recursively through the children of the supplied
	 * composite until it finds a StatusLine, whose parent is returned.
	 * 
	 * @param element
	 *            <code>Composite</code> element which contains the toolbar as children.
	 * @return the parent of the found StatusLine, null if none is found
	 */
	public static Composite getTrimToolbarParent(Composite element) {

		// The class is matched by name because StatusLine is not a public type. The search is
		// depth-first, and the first match wins.
		if ("org.eclipse.jface.action.StatusLine".equals(element.getClass().getName())) {//$NON-NLS-1$
			return element.getParent();
		}
		Control[] children = element.getChildren();
		if (children == null)
			return null;
		for (Control c : children) {
			if (c instanceof Composite) {
				Composite compositeFound = getTrimToolbarParent((Composite) c);
				if (compositeFound != null) {
					return compositeFound;
				}
			}
		}
		return null;
	}
}
