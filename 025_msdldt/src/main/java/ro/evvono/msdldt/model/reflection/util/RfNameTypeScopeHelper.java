/*
 * Holds a lookup key made of an integer kind code and a name, usable in hash-based collections
 * because equals and hashCode both use only those two fields. The element constructor derives the
 * code from the model element's class, and the other constructor takes both parts directly. The
 * name can be replaced later, which also changes the hash of a key already stored in a set or map.
 */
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

public class RfNameTypeScopeHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	// for lookup items
	private String fElementName;
	private int fElementKind = 0;

	public RfNameTypeScopeHelper(IRfNamedElement ne) {
		// The instanceof tests run in this order and the first match decides the code; a block is
		// split further by its block kind.
		if (ne instanceof RfPackage) {
			fElementKind = 512;
		} 
		else if (ne instanceof RfLibrary) {
			fElementKind = 1024;
		} 
		else if (ne instanceof RfStruct) {
			fElementKind = 64;
		} 
		else if (ne instanceof RfMethod) {
			fElementKind = 4;
		} 
		else if (ne instanceof RfBlock) { 
			if(((RfBlock)ne).getBlockKind() == BlockKind.CONSTRAINT) {
				fElementKind = 4096;				
			}
			else {
				fElementKind = 32;
			}
		} 
		else if (ne instanceof RfEnumType) { 
			fElementKind = 2048;
		}
		else if (ne instanceof RfTypeAlias) {
			fElementKind = 8;
		}
		else if (ne instanceof RfNamedElement) {
			// other model elements keep no kind and no name
			return;
		}
		else {
			fElementKind = 16384;
		}
		fElementName = ne.getName();
	}

	public RfNameTypeScopeHelper(int elementType, String elementName) {
		fElementKind = elementType;
		fElementName = elementName;
	}

	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return fElementName;
	}

	/**
	 * @return the elementKind
	 */
	public int getElementKind() {
		return fElementKind;
	}

	public boolean equals(Object obj) {
		// check ref. and type
		if ((obj == null) || !(obj instanceof RfNameTypeScopeHelper)) {
			return false;
		}

		RfNameTypeScopeHelper elem = (RfNameTypeScopeHelper) obj;
		// Two null names match only when the kinds match; a null name never equals a non-null one,
		// and a non-null name compared with a null one fails inside String.equals.
		if (fElementName == null && elem.fElementName == null) {
			if (this.fElementKind == elem.fElementKind) {
				return true;
			}
			else {
				return false;
			}
		}
		if (fElementName == null) {
			return false;
		}
		boolean nameAndTypeCompare = fElementName.equals(elem.fElementName) && (fElementKind == elem.fElementKind);
		if (!nameAndTypeCompare) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		// Hash on name and kind, matching equals.
		return 31 * (fElementName == null ? 0 : fElementName.hashCode()) + fElementKind;
	}

	/**
	 * @param elementName the elementName to set
	 */
	public void setElementName(String elementName) {
		this.fElementName = elementName;
	}

}
