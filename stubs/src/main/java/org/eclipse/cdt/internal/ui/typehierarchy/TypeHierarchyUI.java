package org.eclipse.cdt.internal.ui.typehierarchy;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Stand-in for Eclipse CDT's TypeHierarchyUI (org.eclipse.cdt.ui, not on Maven Central): shows the
 * type hierarchy view of the window for an element.
 */
public class TypeHierarchyUI {

	public static final String ID_TYPE_HIERARCHY = "org.eclipse.cdt.ui.typeHierarchy";

	/**
	 * @return the view, or null when the window has no page to show it in
	 */
	public static IViewPart open(ICElement input, IWorkbenchWindow window) {
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null || input == null) {
			return null;
		}
		try {
			// The input is not passed to the view, unlike CDT.
			return page.showView(ID_TYPE_HIERARCHY);
		} catch (PartInitException e) {
			return null;
		}
	}
}
