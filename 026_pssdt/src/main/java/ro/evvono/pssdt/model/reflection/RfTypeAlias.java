/*
 * Models a named type alias that forwards member lookup and numeric/float checks to its associated
 * type. sizeof recurses into collection, alias and struct targets, fixes predefined enums at 32
 * bits, and otherwise falls back to its own DataType bit count. CIRCULAR_TYPEDEF is a shared
 * sentinel whose name and data type carry the same label.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.model.reflection.util.VisitedCheck;

public class RfTypeAlias extends RfAssociatedType implements IRfType, IRfScope {
	public static final RfTypeAlias CIRCULAR_TYPEDEF = new RfTypeAlias("[CIRCULAR TYPEDEF]", new DataType("[CIRCULAR TYPEDEF]"));

	public RfTypeAlias(String name, DataType dataType) {
		super(name, dataType);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	@Override
	public String getSignature() {
		RfNamedElement enclosing = getEnclosingScope();
		// Alias t in scope p associated with int gives "type p::t : int"; without an enclosing
		// scope, it gives "type t : int".
		String enclosingName = (enclosing == null ? "" : enclosing.getName() + "::");
		return "type " + enclosingName + getName() + " : " + getAssociatedTypeName();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown";
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared\n"
				+ "    at line {1,number,#######} in {2}";
	}

	@Override
	protected void internalGetMember(Set<RfNamedElement> result, RfDefElement lexicalScope, Determinant determinant, VisitedCheck visited,
			String name, boolean isAmbiguousCheck, boolean isTransitiveImport, boolean isFirst, Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter filter) {
		RfNamedElement assocType = getAssociatedType();
		// The self-check stops an alias associated with itself from recursing forever; with no
		// usable target, nothing is added to result.
		if (assocType != null && assocType != this) {
			assocType.internalGetMember(result, lexicalScope, determinant, visited, name, isAmbiguousCheck, isTransitiveImport, isFirst, classes, filter);
		}
	}
	
	@Override
	public RfNamedElement getNamedElement_2() {
		return this;
	}

	@Override
	public int sizeof() {
		// Throws UnsupportedOperationException when no case matches and the alias has no DataType.
		RfNamedElement assocType = getAssociatedType();
		if (assocType instanceof RfPredefinedEnumType) {
			return 32; // predefined enum types are sized as 32 bits
		}
		if (assocType instanceof RfCollectionType) {
			return assocType.sizeof();
		}
		if (assocType instanceof RfTypeAlias) {
			return assocType.sizeof();
		}
		if (assocType instanceof RfStruct) {
			return assocType.sizeof();
		}
		DataType dataType = getDataType();
		if (dataType != null) {
			return dataType.nofBits();
		}
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isNumericType() {
		RfNamedElement assocType = getAssociatedType();
		// An unresolved alias, one with a null associated type, reports false here and in
		// isFloatType.
		if (assocType != null) {
			return assocType.isNumericType();
		}
		return false;
	}

	@Override
	public boolean isFloatType() {
		RfNamedElement assocType = getAssociatedType();
		if (assocType != null) {
			return assocType.isFloatType();
		}
		return false;
	}
}
