package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Workbench services that the UI code reaches through.
 */
public interface IWorkbench {
	IWorkbenchWindow getActiveWorkbenchWindow();
	Display getDisplay();
	IEditorRegistry getEditorRegistry();
	boolean isClosing();
    ISharedImages getSharedImages();
}
