/*
 * Picks the highlight kind for a PSS model element by testing its runtime type in a fixed order.
 * Structs, methods and fields are refined further by their struct kind, method kind or field
 * modifier. Anything unrecognised, including null, falls through to DEFAULT. The class holds no
 * state, and its single static method can be called from anywhere.
 */
package ro.evvono.pssdt.ui.editor.highlight;

import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.MethodKind;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.StructKind;

public class PSSHlUtils extends DVTHlUtils {

	public static HighlightKind getHighlightKind(Object element) {
		// Enum items are tested first, so they never reach the type checks below.
		if (element instanceof RfEnumItem) {
			return HighlightKind.PSS_ENUM_ITEMS;
		}
		// Every struct returns here: ACTION and ACTION_ABSTRACT give ACTION, COMPONENT gives
		// COMPONENT, and any other kind, such as STRUCT or RESOURCE, gives TYPE. Later branches
		// therefore only see non-struct elements.
		if (element instanceof RfStruct) {
			RfStruct struct = (RfStruct) element;
			StructKind structKind = struct.getStructKind();
			if (structKind == StructKind.ACTION || structKind == StructKind.ACTION_ABSTRACT) {
				return HighlightKind.ACTION;
			} else if (structKind == StructKind.COMPONENT) {
				return HighlightKind.COMPONENT;
			} else {
				return HighlightKind.TYPE;
			}
		}

		if (element instanceof RfEnumType || element instanceof RfTypeAlias || element instanceof RfStruct
				|| element instanceof RfPackage || element instanceof RfCovergroup) {
			return HighlightKind.TYPE;
		} else if (element instanceof RfMethod) {
			RfMethod method = (RfMethod) element;
			MethodKind methodKind = method.getMethodKind();
			if (methodKind == MethodKind.SYMBOL) {
				return HighlightKind.SYMBOL;
			} else {
				return HighlightKind.METHOD;
			}
		} else if (element instanceof RfField) {
			RfField field = (RfField) element;
			FieldModifier fieldModifier = field.getFieldModifier();
			RfNamedElement eScope = field.getEnclosingScope();
			// Predefined fields are tested before any modifier. A predefined "comp" is a keyword
			// only inside actions and components, while "this" is also a keyword inside plain
			// structs. For example, a predefined "comp" in a STRUCT skips both tests and goes on
			// to the modifier checks.
			if (eScope instanceof RfStruct && field.isPredefined()) {
				RfStruct struct = (RfStruct) eScope;
				StructKind structKind = struct.getStructKind();
				if (structKind == StructKind.ACTION_ABSTRACT || structKind == StructKind.ACTION
						|| structKind == StructKind.COMPONENT) {
					if (field.getName().equals("comp")) {
						return HighlightKind.KEYWORD;
					}
				}
				if (structKind == StructKind.ACTION_ABSTRACT || structKind == StructKind.ACTION
						|| structKind == StructKind.COMPONENT || structKind == StructKind.STRUCT) {
					if (field.getName().equals("this")) {
						return HighlightKind.KEYWORD;
					}
				}
			}

			// The order of these tests decides the result when several apply. An instance field
			// gives PSS_COMPONENT_INSTANCE even if it is also CONST. An action handle counts only
			// when the field is not a symbol parameter, so such a parameter falls to ARGUMENT
			// instead.
			if (field.isInstance()) {
				return HighlightKind.PSS_COMPONENT_INSTANCE;
			} else if (fieldModifier == FieldModifier.CONST || fieldModifier == FieldModifier.STATIC_CONST) {
				return HighlightKind.STATIC_CONST;
			} else if (fieldModifier == FieldModifier.INPUT) {
				return HighlightKind.PORT;
			} else if (fieldModifier == FieldModifier.OUTPUT) {
				return HighlightKind.OUT_PORT;
			} else if (!field.isSymbolParam() && field.isActionHandle()) {
				return HighlightKind.ACTION_HANDLE;
			} else if (fieldModifier == FieldModifier.SYMBOL_PARAM || fieldModifier == FieldModifier.METHOD_PARAM) {
				return HighlightKind.ARGUMENT;
			} else if (fieldModifier == FieldModifier.POOL) {
				// The base type is followed through any chain of aliases. A pool whose final base
				// is a RESOURCE struct is a resource pool. Every other base, including null or a
				// non-struct, gives POOL_OF_FLOW.
				RfNamedElement np = field.getAssociatedBaseType();
				while (np instanceof RfTypeAlias) {
					RfTypeAlias alias = (RfTypeAlias) np;
					np = alias.getAssociatedBaseType();
				}
				if (np instanceof RfStruct) {
					RfStruct struct = (RfStruct) np;
					StructKind sk = struct.getStructKind();
					if (sk == StructKind.RESOURCE) {
						return HighlightKind.POOL_OF_RESOURCE;
					}
				}
				return HighlightKind.POOL_OF_FLOW;
			} else if (fieldModifier == FieldModifier.LOCK) {
				return HighlightKind.LOCK;
			} else if (fieldModifier == FieldModifier.SHARE) {
				return HighlightKind.SHARE;
			} else if (fieldModifier == FieldModifier.INDEX) {
				return HighlightKind.VARIABLE;
			}
			// A field with no matching modifier, or with a modifier not tested above, is shown as
			// a plain field.
			return HighlightKind.FIELD;
		} else if (element instanceof RfBlock) {
			return HighlightKind.LABEL;
		} else {
			return HighlightKind.DEFAULT;
		}
	}
}
