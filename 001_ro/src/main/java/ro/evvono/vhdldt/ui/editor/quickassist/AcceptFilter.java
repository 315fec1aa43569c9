/*
 * Decides whether the selection-type visitor keeps an object and walks into it. Plain references
 * pass unless their own element is a variable and the given element is a loop parameter. Operators
 * pass unless they are assignments, wait statements or wait timeout clauses. Every other kind is
 * rejected.
 */
package ro.evvono.vhdldt.ui.editor.quickassist;

import java.util.function.BiPredicate;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.IRfHidOperatorLayer;

class AcceptFilter implements BiPredicate<IHidObject, IRfNamedElement> {

	@Override
	public boolean test(IHidObject hidObject, IRfNamedElement element) {
		switch (hidObject.getHidKind()) {
		case HID:
			// Only references that resolve to a variable get the loop-parameter check, and that
			// check reads the passed element as a variable.
			if ((((Hid) hidObject).getElement()) instanceof RfVariable) {
				RfVariable undeclaredHidElement = (RfVariable)element;
				if (undeclaredHidElement.isLoopParameter()) {
					return false;
				}
			}
			break;
		case OPERATOR:
			IRfHidOperatorLayer operator = (IRfHidOperatorLayer) hidObject;
			if (operator.isAssignment()) {
				return false;
			} else if (operator.isWaitStatement()) {
				return false;
			} else if (operator.isWaitTimeoutClause()) {
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}
}
