/*
 * Wraps an object shown in the call hierarchy tree and marks it as belonging to the E language.
 * Both constructors pass everything to the base class, which holds the element, its path and its
 * wrapper kind, or copies them from another wrapper.
 */
package ro.evvono.edt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.views.AbstractCallHierarchyTreeElementWrapper;

/**
 * Wraps reflection elements into UI elements of E language.
 * 
 */
public class CallHierarchyTreeElementWrapper extends AbstractCallHierarchyTreeElementWrapper
{

	public CallHierarchyTreeElementWrapper(Object element, String path, WrapperKind kind) {
		super(element, path, kind);
	}

	/**
	 * Copies the given wrapper.
	 */
	public CallHierarchyTreeElementWrapper(AbstractCallHierarchyTreeElementWrapper ref) {
		super(ref);
	}

	@Override
	public IDVTElementWrapper create() {
		return null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}
}
