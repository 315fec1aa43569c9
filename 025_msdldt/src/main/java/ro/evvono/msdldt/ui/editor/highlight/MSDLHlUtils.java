/*
 * Maps a reflection-model element to the highlight kind used to color it. The isDeclaration flag
 * separates declaration sites from uses, but only for scenarios and modifiers. Checks run in a
 * fixed order and the first matching type wins, so a null or unrecognized element falls through to
 * DEFAULT.
 */
package ro.evvono.msdldt.ui.editor.highlight;

import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfEvent;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.StructKind;

/**
 * Utility method used to decide the token type(s) of a particular element.
 */
public class MSDLHlUtils extends DVTHlUtils {

	/**
	 * Returns the highlight kind of the specified element, given whether we
	 * highlight the element's declaration or not.
	 */
	public static HighlightKind getHighlightKind(Object element, boolean isDeclaration) {

		// Struct kinds are tested before the generic type branch. An ACTOR gets MSDL_ACTOR whether
		// or not it is a declaration. A SCENARIO gets MSDL_SCENARIO_DECL when isDeclaration is
		// true and MSDL_SCENARIO when it is false, and a MODIFIER follows the same split.
		if (element instanceof RfStruct) {
			StructKind structKind = ((RfStruct) element).getStructKind();
			if (structKind == StructKind.ACTOR) {
				return HighlightKind.MSDL_ACTOR;
			} else if (isDeclaration && structKind == StructKind.SCENARIO) {
				return HighlightKind.MSDL_SCENARIO_DECL;
			} else if (structKind == StructKind.SCENARIO) {
				return HighlightKind.MSDL_SCENARIO;
			} else if (isDeclaration && structKind == StructKind.MODIFIER) {
				return HighlightKind.MSDL_MODIFIER_DECL;
			} else if (structKind == StructKind.MODIFIER) {
				return HighlightKind.MSDL_MODIFIER;
			}
			// Any other struct kind, or a null kind, is colored as a plain type.
			return HighlightKind.TYPE;
		} else if (element instanceof RfEnumType || element instanceof RfTypeAlias
				|| element instanceof RfStruct || element instanceof RfPackage
				|| element instanceof RfCovergroup) {
			return HighlightKind.TYPE;
		} else if (element instanceof RfEnumItem) {
			return HighlightKind.MSDL_ENUM_ITEM;
		} else if (element instanceof RfMethod) {
			return HighlightKind.METHOD;
		} else if (element instanceof RfField) {
			RfField field = (RfField) element;
			FieldModifier fieldModifier = field.getModifier();
			// Parameters are shown as arguments and scenario-invocation fields as labels. Any
			// other modifier, including null, yields FIELD.
			if (fieldModifier == FieldModifier.PARAMETER) {
				return HighlightKind.ARGUMENT;
			} else if (fieldModifier == FieldModifier.SCENARIO_INVOCATION) {
				return HighlightKind.LABEL;
			} else {
				return HighlightKind.FIELD;
			}
		} else if (element instanceof RfEvent) {
			return HighlightKind.EVENT;
		}
		return HighlightKind.DEFAULT;
	}

}
