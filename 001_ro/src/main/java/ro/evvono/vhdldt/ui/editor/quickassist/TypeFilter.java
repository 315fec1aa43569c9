/*
 * Decides whether a selected object and its resolved element may produce a type suggestion. An
 * access is judged by its parent reference. A reference must name a field or method element and
 * carry none of the excluded qualifiers. An operator must be an RfHidOperator that is not a range,
 * assignment, association, arrow, bar or event-control OR. For every kind that survives, the
 * element must not be a task function, and its base type must be a named element that is not a
 * reduced list type.
 */
package ro.evvono.vhdldt.ui.editor.quickassist;

import java.util.function.BiPredicate;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

class TypeFilter implements BiPredicate<IHidObject, IRfNamedElement> {

	@Override
	public boolean test(IHidObject hidObject, IRfNamedElement element) {
		switch (hidObject.getHidKind()) {
		case ACCESS:
			Hid hid = ((HidAccess) hidObject).getParentHid();
			// An access with no parent reference has nothing to judge, so it yields no suggestion.
			if (hid == null) {
				return false;
			}
			hidObject = hid;
			// not stopping here because we want the checks from the case below

		case HID:
			hid = (Hid) hidObject;
			IRfNamedElement mainElement = hid.getElement();

			if (!(mainElement instanceof IRfFieldElement || mainElement instanceof IRfMethodElement)) {
				return false;
			}
			// Plain type names are refused here, but list types still pass through to the later
			// checks.
			if (mainElement instanceof RfType && !(mainElement instanceof RfListType)) {
				return false;
			}
			if (hid.hasQualifier(HidQualifierCache.LOOP_LABEL)) {
				return false;
			}
			if (hid.hasQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER)) {
				return false;
			}
			if (hid.hasQualifier(HidQualifierCache.FORMAL_PART_QUALIFIER)) {
				return false;
			}
			if (hid.hasQualifier(HidQualifierCache.EVENT_CONTROL_EXPR_QUALIFIER)) {
				return false;
			}
			break;
		case OPERATOR:
			if (!(hidObject instanceof RfHidOperator)) {
				return false;
			}

			RfHidOperator operator = (RfHidOperator) hidObject;

			if (operator.isRangeOrPartSelect()) {
				return false;
			}
			if (operator.isLiteralRange()) {
				return false;
			}
			if (operator.isAssignment()) {
				return false;
			}
			if (operator.isAssociation()) {
				return false;
			}
			if (operator.isArrow()) {
				return false;
			}
			if (operator.isBar()) {
				return false;
			}
			if (operator.isEventControlOR()) {
				return false;
			}
			break;
		default:
			return false;
		}

		// From here on, every kind that reached a break is tested through the element rather than
		// through the object.
		if ((element instanceof RfFunction && ((RfFunction) element).isTask())) {
			return false;
		}

		IRfNamedElement baseType = STransformer.INSTANCE.getBaseType(element, false);
		if (baseType instanceof RfListType && ((RfListType) baseType).isReducedListType()) {
			return false;
		}
		// A null base type fails here because instanceof is false for null, so unresolved elements
		// give no suggestion.
		return baseType instanceof RfNamedElement;
	}
}
