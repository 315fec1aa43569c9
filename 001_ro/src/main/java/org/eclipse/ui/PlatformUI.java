package org.eclipse.ui;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Access to the workbench of the headless program: it has no window, part, service or image,
 * never starts nor closes, and its display is the default one, which runs nothing.
 */
public final class PlatformUI {

	/**
	 * One workbench shared by the whole program. Every getter with no headless counterpart answers
	 * null, so callers must check before using the result.
	 */
	private static final IWorkbench workbench = new IWorkbench() {

		/**
		 * No window is ever open; callers get null.
		 */
		@Override
		public IWorkbenchWindow getActiveWorkbenchWindow() {
			return null;
		}

		@Override
		public Display getDisplay() {
			return Display.getDefault();
		}

		@Override
		public IEditorRegistry getEditorRegistry() {
			return null;
		}

		@Override
		public boolean isClosing() {
			return false;
		}

		@Override
		public ISharedImages getSharedImages() {
			return null;
		}

		@Override
		public IWorkbenchHelpSystem getHelpSystem() {
			return null;
		}

		@Override
		public IDecoratorManager getDecoratorManager() {
			return null;
		}

		@Override
		public IWorkingSetManager getWorkingSetManager() {
			return null;
		}

		@Override
		public IWorkbenchBrowserSupport getBrowserSupport() {
			return null;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			// No adapter and no service exist, whatever class is asked for.
			return null;
		}

		@Override
		public <T> T getService(Class<T> api) {
			return null;
		}

		/**
		 * The workbench never shuts down and opens no window, so listeners are not kept.
		 */
		@Override
		public void addWorkbenchListener(IWorkbenchListener listener) {
		}

		@Override
		public void removeWorkbenchListener(IWorkbenchListener listener) {
		}

		@Override
		public void addWindowListener(IWindowListener listener) {
		}

		@Override
		public void removeWindowListener(IWindowListener listener) {
		}

		/**
		 * No editor is open, so there is nothing to save.
		 */
		@Override
		public boolean saveAll(IShellProvider shellProvider, IRunnableContext runnableContext, ISaveableFilter filter, boolean confirm) {
			// Reporting success lets callers that stop on a failed save go on.
			return true;
		}

		@Override
		public IWorkbenchPage showPerspective(String perspectiveId, IWorkbenchWindow window) throws WorkbenchException {
			// Throws rather than answering null, because there is no window to make a page in; the
			// window argument is ignored.
			throw new WorkbenchException("No workbench window to show perspective " + perspectiveId + " in");
		}

		@Override
		public boolean isStarting() {
			return false;
		}

		@Override
		public int getWorkbenchWindowCount() {
			return 0;
		}

		@Override
		public IWorkbenchWindow[] getWorkbenchWindows() {
			// A new empty array on each call, consistent with a window count of zero.
			return new IWorkbenchWindow[0];
		}

		/**
		 * The program is not restarted from here.
		 */
		@Override
		public boolean restart() {
			return false;
		}
	};

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		return workbench;
	}

	/**
	 * No workbench UI runs in this program.
	 */
	public static boolean isWorkbenchRunning() {
		// Answers false even though getWorkbench never answers null.
		return false;
	}
}
