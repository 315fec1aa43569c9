/*
 * Wraps one breadcrumb element and can resolve it to a design element through the project's
 * elaboration manager. Equality and hash use only the element, so segment lists compare element by
 * element.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

public class BreadcrumbSegment {

	private IRfBreadcrumbElement element;
	
	public BreadcrumbSegment(IRfBreadcrumbElement element) {
		this.element = element;
	}

	public IRfBreadcrumbElement getElement() {
		return element;
	}
	
	/**
	 * Returns null if the project has no elaboration manager, if the element is not an
	 * ElementPath, or if the memory lookup does not yield a design element. The path is turned
	 * into elaboration form before the lookup.
	 */
	public IRfDesignElement getDesign(IProject project) {
		ELManager emanager = RfMixedLangManager.getInstance().getELManager(project);
		if(emanager == null) {
			return null;
		}
		if (!(element instanceof ElementPath)) {
			return null;
		}
		ElementPath path = ((ElementPath) element).toElaborationForm();
		IRfNamedElement el = emanager.getMemory().getElement(path, false);
		if (!(el instanceof IRfDesignElement)) {
			return null;
		}
		return (IRfDesignElement) el;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null element hashes to 0, which matches equals treating two null elements as equal.
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BreadcrumbSegment other = (BreadcrumbSegment) obj;
		if (element == null) {
			if (other.element != null) {
				return false;
			}
		} else if (!element.equals(other.element)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		if (element == null) {
			return "[null segment]";
		}
		return element.toString();
	}

}
