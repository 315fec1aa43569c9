package com.welrirel.viplugineclipse.listeners;

import com.welrirel.viplugineclipse.ActivateLayer;
import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * This Listener is added, if the current editor is a MultiPageEditor. If the Page is changed, the ViLayer changed also
 * to the new editor.
 * 
 */
public class PageChangeListener implements IPageChangedListener {

	/**
	 * The editor this listener is tied to; removeListener needs it to detach itself.
	 */
	private MultiPageEditorPart part;

	public PageChangeListener(MultiPageEditorPart part) {
		this.part = part;
	}

	public void pageChanged(PageChangedEvent event) {
		Activator.getDefault().debug("Page changed - reloading viLayer");
		// Activates the layer for the multi-page editor as a whole; ActivateLayer chooses the
		// page.
		ActivateLayer.activateLayer(part);

	}

	/**
	 * Removes this PageChangeListener from the MultiPageEditorPart
	 */
	public void removeListener() {
		// Callers must call this when the editor goes away, or the listener stays attached.
		part.removePageChangedListener(this);
	}

}
