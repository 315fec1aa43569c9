/*
 * Interface for the workbench as a whole: it hands out its windows, display and shared registries,
 * managers and services, takes listeners for workbench and window events, and runs workbench-wide
 * actions such as saving, switching perspective and restarting.
 */
package org.eclipse.ui;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public interface IWorkbench {
	IWorkbenchWindow getActiveWorkbenchWindow();
	Display getDisplay();
	IEditorRegistry getEditorRegistry();
	boolean isClosing();
    ISharedImages getSharedImages();

	IWorkbenchHelpSystem getHelpSystem();

	IDecoratorManager getDecoratorManager();

	IWorkingSetManager getWorkingSetManager();

	IWorkbenchBrowserSupport getBrowserSupport();

	<T> T getAdapter(Class<T> adapter);

	<T> T getService(Class<T> api);

	void addWorkbenchListener(IWorkbenchListener listener);

	void removeWorkbenchListener(IWorkbenchListener listener);

	void addWindowListener(IWindowListener listener);

	void removeWindowListener(IWindowListener listener);

	boolean saveAll(IShellProvider shellProvider, IRunnableContext runnableContext, ISaveableFilter filter, boolean confirm);

	/**
	 * Declares WorkbenchException for a perspective that cannot be shown.
	 */
	IWorkbenchPage showPerspective(String perspectiveId, IWorkbenchWindow window) throws WorkbenchException;

	boolean isStarting();

	int getWorkbenchWindowCount();

	IWorkbenchWindow[] getWorkbenchWindows();

	boolean restart();
}
