/*
 * Wraps a reflection element so that views can adapt it to the element or to its file, and carries
 * a flag marking it as a tree-root entry.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class RfNamedElementWrapper implements IAdaptable {

	public RfNamedElementWrapper(RfNamedElement rfNamedElement) {
		fRfNamedElement = rfNamedElement;
	}

	public RfNamedElement getRfNamedElement() {
		return fRfNamedElement;
	}

	private RfNamedElement fRfNamedElement;
	private boolean fInTreeRoot;

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (adapter == RfNamedElement.class) {
			return fRfNamedElement;
		} else if (adapter == IResource.class && fRfNamedElement != null) {
			return fRfNamedElement.getFileAdapter();
		}
		return null;
	}

	public boolean isInTreeRoot() {
		return fInTreeRoot;
	}

	public void setInTreeRoot(boolean inTreeRoot) {
		this.fInTreeRoot = inTreeRoot;
	}

}
