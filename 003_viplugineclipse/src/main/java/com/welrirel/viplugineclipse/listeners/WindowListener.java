/*
 * Writes debug output for window lifecycle events. Only activation does more: it passes the active
 * editor of the window's active page to ActivateLayer, so the Vi layer follows focus when the user
 * moves between windows.
 */
package com.welrirel.viplugineclipse.listeners;

import com.welrirel.viplugineclipse.ActivateLayer;
import com.welrirel.viplugineclipse.Activator;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This class is a WindowListener It switches the ViLayer to that IWorkbenchPart (mostly an ITextEditor) that was
 * activated.
 */
public class WindowListener implements IWindowListener {

	public void windowActivated(IWorkbenchWindow window) {
		Activator.getDefault().debug("windowActivated: " + window.toString());
		// The active editor can be null when the page has no open editor; it is passed on as is.
		ActivateLayer.activateLayer(window.getActivePage().getActiveEditor());
	}

	public void windowDeactivated(IWorkbenchWindow window) {
		Activator.getDefault().debug("windowDeactivated: " + window.toString());
	}

	public void windowClosed(IWorkbenchWindow window) {
		Activator.getDefault().debug("windowClosed: " + window.toString());
	}

	public void windowOpened(IWorkbenchWindow window) {
		Activator.getDefault().debug("windowOpened: " + window.toString());
	}
}
