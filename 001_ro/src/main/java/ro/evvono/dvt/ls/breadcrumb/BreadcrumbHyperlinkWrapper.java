package ro.evvono.dvt.ls.breadcrumb;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * Where a hyperlink leads in the breadcrumb: the target element and its scope, with either the
 * design path of the target (design breadcrumb) or the breadcrumb input built for it
 * (verification breadcrumb).
 */
public class BreadcrumbHyperlinkWrapper {

	private final IRfNamedElement targetElement;

	private final IRfScopeElement targetScope;

	private final ElementPath targetPath;

	private final BreadcrumbInput breadcrumbInput;

	/**
	 * All fields are final and stored without null checks, so any may be null and the getters
	 * return the same references for the wrapper's life.
	 */
	public BreadcrumbHyperlinkWrapper(IRfNamedElement targetElement, IRfScopeElement targetScope, ElementPath targetPath,
			BreadcrumbInput breadcrumbInput) {
		this.targetElement = targetElement;
		this.targetScope = targetScope;
		this.targetPath = targetPath;
		this.breadcrumbInput = breadcrumbInput;
	}

	public IRfNamedElement getTargetElement() {
		return targetElement;
	}

	public IRfScopeElement getTargetScope() {
		return targetScope;
	}

	public ElementPath getTargetPath() {
		return targetPath;
	}

	public BreadcrumbInput getBreadcrumbInput() {
		return breadcrumbInput;
	}
}
