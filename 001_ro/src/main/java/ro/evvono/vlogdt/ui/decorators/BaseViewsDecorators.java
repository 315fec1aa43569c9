/*
 * Lets tree-view decorators share one unwrapping step: decorate turns a wrapper into its
 * reflection element or a tree path into its element, then hands that to the subclass's
 * addViewDecorator. Other element types or a null inner object add nothing, and any exception from
 * either step is swallowed, leaving the element undecorated.
 */
package ro.evvono.vlogdt.ui.decorators;

import org.eclipse.jface.viewers.IDecoration;

import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;

public abstract class BaseViewsDecorators extends DVTAbstractDecorator {

	public void decorate(Object element, IDecoration decoration) {
		try {
			
			if (!((element instanceof RfTreeElementWrapper) || (element instanceof TreePath)))
				return;
	
			Object namedElement = null;
			
			RfTreeElementWrapper elem;
			if (element instanceof RfTreeElementWrapper) {
				elem = (RfTreeElementWrapper) element;
				namedElement = elem.getRfElement();
			}
			else if (element instanceof TreePath) {
				TreePath tElem = (TreePath) element;
				namedElement = tElem.getElement();				
			}
			
			if (namedElement == null)
				return;
			
			addViewDecorator(namedElement, decoration);
			
		} catch (Exception e) {} // consume this exception
		
	}

	public abstract void addViewDecorator(Object element, IDecoration decoration);
	
}
