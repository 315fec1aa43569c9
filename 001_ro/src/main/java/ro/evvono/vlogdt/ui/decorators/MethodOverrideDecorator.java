/*
 * Resolves a function from either the function itself or its definition and asks the shared
 * utility to add its indicator; other element types are ignored.
 */
package ro.evvono.vlogdt.ui.decorators;

import org.eclipse.jface.viewers.IDecoration;

import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Indicator for overriding class methods. Used in tree views.
 */
public class MethodOverrideDecorator extends BaseViewsDecorators {

	public static final String ID = "ro.evvono.vlogdt.OverrideDecorator"; //$NON-NLS-1$

	@Override
	public void addViewDecorator(Object element, IDecoration decoration) {
		
		RfFunction func = null;
		if (element instanceof RfFunction) {
			func = (RfFunction) element;
		}
		else
		if	(element instanceof RfFunctionDef) {
			// The named element is read through the RfDefElement type; if it is not an RfFunction
			// the cast fails and the base class swallows the exception.
			RfNamedElement functionNamedElem = ((RfDefElement)element).getNamedElement();
			func = (RfFunction) functionNamedElem;
		}

		if (func == null)
			return;

		Utils.getInstance().addFunctionIndicator(func, null, 0, decoration, true);
	}
}
