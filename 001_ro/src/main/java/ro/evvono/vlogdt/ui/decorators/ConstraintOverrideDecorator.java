/*
 * Marks constraints, given directly or through their definition, with the override indicator
 * supplied by the shared utility.
 */
package ro.evvono.vlogdt.ui.decorators;

import org.eclipse.jface.viewers.IDecoration;

import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.utils.Utils;

public class ConstraintOverrideDecorator extends BaseViewsDecorators {

	@Override
	public void addViewDecorator(Object element, IDecoration decoration) {

		RfConstraint constr = null;
		if (element instanceof RfConstraint) {
			constr = (RfConstraint) element;
		}
		else
		if	(element instanceof RfConstraintDef) {
			// A definition whose named element is not a constraint makes this cast throw; the base
			// class swallows that exception, so nothing is drawn.
			constr = (RfConstraint) ((RfConstraintDef)element).getNamedElement();
		}

		if (constr == null)
			return;

		Utils.getInstance().addOverrideIndicator(constr, null, 0, decoration, true);
	}

	

}
