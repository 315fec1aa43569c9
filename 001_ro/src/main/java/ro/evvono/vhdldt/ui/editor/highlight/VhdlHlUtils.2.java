/*
 * Maps VHDL model elements to editor highlight kinds and adds highlights for the name chunks of a
 * data type. kindOf tests the element's runtime type in a fixed order, so the first matching
 * branch wins. Aliases are resolved by recursing on the type they translate to.
 * HighlightHidVisitor uses kindOf to pick a kind for each referenced element.
 */
package ro.evvono.vhdldt.ui.editor.highlight;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.ImportInfo;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class VhdlHlUtils extends DVTHlUtils{
	
	/**
	 * Returns the associated HighlightKind for a {@link IRfNamedElement}
	 * 
	 * @param namedElement the element
	 * @return HighlightKind for the element
	 */
	public static HighlightKind kindOf(IRfNamedElement namedElement) {

		// Enum items are tested first, ahead of the type and variable branches below.
		if (namedElement instanceof RfEnum) {
			return HighlightKind.VHDL_ENUM_ITEMS;
		}
		if (namedElement instanceof RfType
				|| namedElement instanceof RfEntity
				|| namedElement instanceof RfComponent
				|| (namedElement instanceof RfPackage && !(namedElement instanceof ImportInfo.ErrorPackage))
				|| namedElement instanceof RfPackageBody
				|| namedElement instanceof RfTypeBody
				|| namedElement instanceof RfLibrary) {
			return HighlightKind.TYPE;
		}
		if (namedElement instanceof IRfMethodElement
				|| namedElement instanceof RfFunctionsHolder) {
			return HighlightKind.METHOD;
		}
		if (namedElement instanceof IRfPortElement) {
			// Output ports get their own kind, and every other port gets PORT.
			if (((IRfPortElement) namedElement).isOutput()) {
				return HighlightKind.OUT_PORT;
			} else {
				return HighlightKind.PORT;
			}
		} else if (namedElement instanceof RfVariable) {
			RfVariable vNe = (RfVariable) namedElement;
			// Argument status outranks constness: a constant argument fails this test and then
			// yields ARGUMENT.
			if (vNe.isConstant() && !vNe.isArgument()) {
				return HighlightKind.CONSTANT;
			} else if (vNe.isArgument()) {
				return HighlightKind.ARGUMENT;
			} else if (vNe.isVariable() || vNe.isSharedVariable()) {
				return HighlightKind.VARIABLE;
			} else if (vNe.isSignal()) {
				return HighlightKind.SIGNAL;
			} else if (vNe.isAttribute()) {
				return HighlightKind.ATTRIBUTE;
			} else if (namedElement instanceof RfAlias) {
				// Only an alias that matched none of the flag tests above reaches this branch, and
				// it takes whatever kind its translated type gets.
				return kindOf(((RfAlias) namedElement).getTranslatedType());
			} else if (vNe.getEnclosingScope() instanceof RfType
					&& ((RfType) vNe.getEnclosingScope()).isRecord()) {
				return HighlightKind.RECORD_ELEMENT;
			} else {
				// Null means no kind is known for the element; HighlightHidVisitor then falls back
				// to the qualifiers.
				return null;
			}
		} else {
			return null;
		}
	}
	
	
	
	/**
	 * Helper method to highlight the name of a {@link DataType} with the given
	 * {@link HighlightKind}.
	 * 
	 * @param dataType the {@link DataType} to highlight
	 * @param document the editor document
	 * @param kind the kind to use for highlighting
	 * @param positions the Map of highlighted positions
	 */
	public static void highlightTypeChunks(DataType dataType, IDocument document, HighlightKind kind, Map<Integer, Position> positions) {
		if (dataType == null || kind == null || document == null) {
			return;
		}
		for (DataTypeChunk dtc : dataType.getTypeName()) {
			int offset = dtc.offset;
			// The first out-of-range chunk ends the whole method, so later chunks are skipped as
			// well: in a 100-character document with chunk offsets 10, 120 and 30, only offset 10
			// is highlighted.
			if (offset < 0 || offset >= document.getLength()) {
				return;
			}
			addHighlight(document, offset, kind, positions);
		}
	}

}
