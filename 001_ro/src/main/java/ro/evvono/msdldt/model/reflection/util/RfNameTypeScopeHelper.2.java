package ro.evvono.msdldt.model.reflection.util;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;

/**
 * Identifies an element by name plus a kind code; used as an equality key.
 */
public class RfNameTypeScopeHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fElementName;
	private int fElementKind;

	public RfNameTypeScopeHelper(IRfNamedElement element) {
		// Kind 0 covers named elements of no listed type; those also keep a null name.
		fElementKind = 0;
		if (element instanceof RfPackage) {
			fElementKind = 512;
		} else if (element instanceof RfLibrary) {
			fElementKind = 1024;
		} else if (element instanceof RfStruct) {
			fElementKind = 64;
		} else if (element instanceof RfMethod) {
			fElementKind = 4;
		} else if (element instanceof RfBlock && ((RfBlock) element).getKind() == BlockKind.CONSTRAINT) {
			fElementKind = 4096;
		} else if (element instanceof RfBlock) {
			fElementKind = 32;
		} else if (element instanceof RfEnumType) {
			fElementKind = 2048;
		} else if (element instanceof RfTypeAlias) {
			fElementKind = 8;
		} else if (element instanceof RfNamedElement) {
			// Returns before the name is set, so such helpers have a null name and match each
			// other only by kind.
			return;
		} else {
			// mark the case when element is not a RfNamedElement
			fElementKind = 16384;// == no type
		}
		fElementName = element.getName();
	}

	public RfNameTypeScopeHelper(int elementType, String name) {
		fElementKind = elementType;
		fElementName = name;
	}

	public String getElementName() {
		return fElementName;
	}

	public int getElementKind() {
		return fElementKind;
	}

	@Override
	public boolean equals(Object arg0) {
		if (arg0 == null || !(arg0 instanceof RfNameTypeScopeHelper))
			return false;
		RfNameTypeScopeHelper other = (RfNameTypeScopeHelper) arg0;
		// Two null names compare equal when their kinds match.
		if (this.fElementName == null && other.fElementName == null) {
			// when names are NULL (unknown), kinds should be the second
			// criterion
			if (this.fElementKind == other.fElementKind)
				return true;
			else
				return false;
		}

		// A null name never equals a non-null one.
		if (this.fElementName == null)
			return false;

		boolean equal = (this.fElementName.equals(other.fElementName) && this.fElementKind == other.fElementKind);
		if (!equal)
			return false;
		return true;
	}
	
	public int hashCode(){
		// Identity hash while equals compares values, so equal helpers may land in different hash
		// buckets.
		return super.hashCode();
	}

	public void setElementName(String name) {
		fElementName = name;
	}
}
