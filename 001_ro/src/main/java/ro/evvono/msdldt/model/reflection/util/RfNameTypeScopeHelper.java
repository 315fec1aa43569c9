/*
 * Records a scoped element as a numeric kind code plus a name, so that scopes can be compared and
 * hashed by value. The first constructor picks the kind from the element's runtime type, and the
 * second takes the kind and name directly. Both equals and hashCode use the two fields together.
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

/**
 * Utility class used to store a scope of certain elements: ({@code package, library, class ...}) type and name 
 *
 */
public class RfNameTypeScopeHelper implements Serializable{

	private static final long serialVersionUID = 1L;
	private String fElementName;
	/**
	 * This stays 0 when the constructor returns early for a plain RfNamedElement.
	 */
	private int fElementKind = 0;

	public RfNameTypeScopeHelper(IRfNamedElement scopedElement) {
		if (scopedElement instanceof RfPackage) {

			fElementKind = 512;

		} else if (scopedElement instanceof RfLibrary) {

			fElementKind = 1024;

		} else if (scopedElement instanceof RfStruct) {

			fElementKind = 64;

		} else if (scopedElement instanceof RfMethod) {

			fElementKind = 4;

		} else if ((scopedElement instanceof RfBlock) && ((RfBlock)scopedElement).getKind() == BlockKind.CONSTRAINT) { 

			fElementKind = 4096;

		} else if (scopedElement instanceof RfBlock) { 

			fElementKind = 32;

		} else if(scopedElement instanceof RfEnumType) {

			fElementKind = 2048;

		} else if(scopedElement instanceof RfTypeAlias) {
			fElementKind = 8;

		} else if (scopedElement instanceof RfNamedElement) {
			// Any other RfNamedElement subtype keeps kind 0 and a null name.
			return;
		} else {
			// This is reached only for elements that are not RfNamedElement.
			fElementKind = 16384;
		}

		fElementName = scopedElement.getName();
	}

	public RfNameTypeScopeHelper(int kind, String fileName) {
		fElementKind=kind;
		fElementName=fileName;
	}

	public String getElementName() {
		return fElementName;
	}

	public int getElementKind() {
		return fElementKind;
	}

	public boolean equals(Object o){
		if (o != null && o instanceof RfNameTypeScopeHelper){
			RfNameTypeScopeHelper aux = (RfNameTypeScopeHelper)o;

			// Two null names are equal only when the kinds match. A null name never equals a
			// non-null one, either here or through String.equals below.
			if (fElementName==null && aux.fElementName==null){
				if(fElementKind==aux.fElementKind){
					return true;
				}else{
					return false;
				}
			}

			if (fElementName==null){
				return false;
			}

			if (!(fElementName.equals(aux.fElementName) && fElementKind==aux.fElementKind))
				return false;
			else
				return true;

		}else {
			return false;
		}
	}

	public int hashCode() {
		// For kind 4 and a null name this gives 124; a name adds its String hash.
		return 31 * fElementKind + (fElementName == null ? 0 : fElementName.hashCode());
	}

	/**
	 * Renaming changes hashCode, so a helper used as a hash key must be removed before this call.
	 */
	public void setElementName(String fElementName) {
		this.fElementName = fElementName;
	}

} // end of class RfNameTypeScopeHelper
