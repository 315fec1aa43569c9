package com.welrirel.viplugineclipse.listeners;

import com.welrirel.viplugineclipse.ActivateLayer;
import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.ViLayerManager;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class is a PartListener. It switches the ViLayer to that IWorkbenchPart (mostly an ITextEditor) that was
 * activated and removes the ViLayer for the ITextEditor that was closed.
 */
public class PartListener implements IPartListener {

	public void partActivated(IWorkbenchPart part) {
		Activator.getDefault().debug("partActivated: " + part);
		// Both activation and opening refresh the layer, so a newly opened editor gets a layer
		// before it is activated.
		ActivateLayer.activateLayer(part);
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		Activator.getDefault().debug("partClosed: " + part);
		// Only text editors have layers to remove; closing any other part changes nothing.
		if (part instanceof ITextEditor) {
			ViLayerManager.getInstance().removeViLayer((ITextEditor) part);
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
		Activator.getDefault().debug("partOpened: " + part);
		ActivateLayer.activateLayer(part);
	}

}
