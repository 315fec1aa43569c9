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

/**
 * Utility methods for VHDL highlighting.
 * 
 */
public class VhdlHlUtils extends DVTHlUtils {

	/**
	 * Determine a highlight kind for the referenced element.
	 * 
	 * @param element
	 *            referenced element
	 * @return highlight kind that can be used with this element, or
	 *         <code>null</code> if this element is non supported
	 */
	public static HighlightKind getHighlightKind(final IRfNamedElement element) {

		if (element instanceof RfEnum) {
			return HighlightKind.VHDL_ENUM_ITEMS;
		}

		// Error packages are left out so an unresolved package import is not colored as a type.
		if ((element instanceof RfType) || (element instanceof RfEntity) || (element instanceof RfComponent) || ((element instanceof RfPackage) && !(element instanceof ImportInfo.ErrorPackage))
				|| (element instanceof RfPackageBody) || (element instanceof RfTypeBody) || (element instanceof RfLibrary)) {
			return HighlightKind.TYPE;
		}

		if (element instanceof IRfMethodElement || element instanceof RfFunctionsHolder) {
			return HighlightKind.METHOD;
		}

		if (element instanceof IRfPortElement) {
			return ((IRfPortElement) element).isOutput() ? HighlightKind.OUT_PORT : HighlightKind.PORT;
		}

		if (element instanceof RfVariable) {
			RfVariable variable = (RfVariable) element;

			// A constant that is also an argument is classed as ARGUMENT, because the argument
			// test comes after this one.
			if (variable.isConstant() && !variable.isArgument()) {
				return HighlightKind.CONSTANT;
			}

			if (variable.isArgument()) {
				return HighlightKind.ARGUMENT;
			}
			// The order of checks matters: a variable that is several kinds at once gets the first
			// matching kind in this chain.
			if (variable.isVariable() || variable.isSharedVariable()) {
				return HighlightKind.VARIABLE;
			}
			if (variable.isSignal()) {
				return HighlightKind.SIGNAL;
			}
			if (variable.isAttribute()) {
				return HighlightKind.ATTRIBUTE;
			}
			if (variable instanceof RfAlias) {
				// An alias takes the kind of the element it translates to, recursing until a
				// non-alias element or null is reached.
				return getHighlightKind(((RfAlias) variable).getTranslatedType());
			}
			// Only fields whose enclosing scope is a record type count as record elements; any
			// other unmatched variable yields null.
			if (variable.getEnclosingScope() instanceof RfType) {
				if (((RfType) variable.getEnclosingScope()).isRecord()) {
					return HighlightKind.RECORD_ELEMENT;
				}
			}
		}

		return null;
	}

	/**
	 * Add a highlight to a document for all chunks referenced in a type.
	 * 
	 * @param type
	 *            type to consider chunks from
	 * @param document
	 *            document to add highlight to
	 * @param kind
	 *            highlight kind to use
	 * @param positions
	 *            map for all positions that were added
	 */
	public static void addTypeHighlights(final DataType type, final IDocument document, final HighlightKind kind, final Map<Integer, Position> positions) {
		if ((type == null) || (kind == null) || (document == null)) {
			return;
		}

		// Stops at the first chunk whose offset is out of range, so chunks after it get no
		// highlight even if their offsets are valid.
		for (DataTypeChunk chunk : type.getTypeName()) {
			int offset = chunk.offset;
			if (offset < 0 || offset >= document.getLength()) {
				return;
			}
			addHighlight(document, offset, kind, positions);
		}
	}
}
