/*
 * Maps a reflection-model object to the highlight kind used to colour it, returning null when no
 * kind applies. Wrapper and placeholder objects are first replaced by the element they refer to. A
 * chain of type checks then picks the kind. The first matching branch wins, so the order of the
 * checks decides the result for an object that matches more than one.
 */
package ro.evvono.edt.base.ui.editor.highlight;

import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfConstraint;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfExpect;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfPropConstraint;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyMethod;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.semantic.RfUndefVariable;

public class EHlUtils extends DVTHlUtils {

	/**
	 * Returns the kind of highlight such an object suggests.
	 */
	public static HighlightKind highlightKindOf(Object o) {
		// Null input yields no highlight, and so do undefined variables.
		if (o == null) {
			return null;
		}

		// pre-process special cases
		if (o instanceof RfUndefVariable) {
			return null;
		} else if (o instanceof RfPropConstraint) {
			// property constraints are highlighted by their field
			o = ((RfPropConstraint) o).getField();
		} else if (o instanceof RfDummyField) {
			// the dummy field apply_container is highlighted as a method
			if ((((RfDummyField) o).getName()).equals("apply_container")) {
				return HighlightKind.METHOD;
			}
			// Other dummy fields and all dummy methods are replaced by their associated type,
			// which then goes through the checks below like any other object.
			o = ((RfDummyField) o).getAssociatedType();
		} else if (o instanceof RfDummyMethod) {
			o = ((RfDummyMethod) o).getAssociatedBaseType();
		}

		// Anything that is not a named element after substitution gets no highlight, including a
		// null associated type.
		if (!(o instanceof RfNamedElement)) {
			return null;
		}
		// Constness is tested first, so a constant argument, variable or field shows as CONSTANT
		// rather than as its own kind.
		if (((RfNamedElement) o).isConst()) {
			return HighlightKind.CONSTANT;
		} else if (o instanceof RfArg) {
			return HighlightKind.ARGUMENT;
		} else if (o instanceof RfVar) {
			return HighlightKind.VARIABLE;
		} else if (o instanceof RfStructQualifier) {
			RfStructQualifier eq = (RfStructQualifier) o;
			// TRUE is treated as a field rather than a constant
			RfEnum e = eq.getEnum();
			// A qualifier with no enum is also shown as a field.
			if (e == null) {
				return HighlightKind.FIELD;
			}
			if (e.getName().equals("TRUE")) {
				return HighlightKind.FIELD;
			}
			return HighlightKind.CONSTANT;
		} else if (o instanceof RfEnum) {
			return HighlightKind.CONSTANT;
		} else if (o instanceof RfField) {
			RfField field = (RfField) o;
			// Output ports get OUT_PORT, other ports get PORT, and non-port fields get FIELD.
			if (field.isPort()) {
				if (field.isOutputPort()) {
					return HighlightKind.OUT_PORT;
				} else {
					return HighlightKind.PORT;
				}
			}
			return HighlightKind.FIELD;
		} else if (o instanceof RfMethod) {
			RfMethod r = (RfMethod) o;
			// Methods whose names start with on_, such as on_reset, are shown as events.
			if (r.getName().startsWith("on_")) {
				return HighlightKind.EVENT;
			}
			return HighlightKind.METHOD;
		} else if ((o instanceof RfType) || (o instanceof RfScalarType)) {
			return HighlightKind.TYPE;
		} else if (o instanceof RfStruct && RfStruct.isPackageElement(o, false)) {
			// only package-level types should be told as such
			return HighlightKind.TYPE;
		} else if (o instanceof RfStruct && ((RfStruct) o).isUnit()) {
			return HighlightKind.TYPE;
		} else if (o instanceof RfEvent) {
			return HighlightKind.EVENT;
		} else if ((o instanceof RfExpect) || (o instanceof RfConstraint)) {
			return HighlightKind.LABEL;
		}

		// Any named element that none of the branches above matches gets no highlight.
		return null;
	}
}
