/*
 * A value pairing an element name with a numeric kind for the design-hierarchy helper interface;
 * equality and hashing use both fields. The element constructor picks the kind by instanceof
 * checks in a fixed order. Named elements of any type it does not list keep kind 0 and a null
 * name. Any element that is not an RfNamedElement gets 16384 and keeps its name.
 */
package ro.evvono.pssdt.model.reflection.util;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfLibrary;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;

public class RfNameTypeScopeHelper implements DVTRfNameTypeScopeHelper
{
	private static final long serialVersionUID = 1L;
	private String fElementName;
	private int fElementKind;

	public RfNameTypeScopeHelper(IRfNamedElement element)
	{
		fElementKind = 0;
		if (element instanceof RfPackage) {
			fElementKind = 512;
		} else if (element instanceof RfLibrary) {
			fElementKind = 1024;
		} else if (element instanceof RfStruct) {
			fElementKind = 64;
		} else if (element instanceof RfMethod) {
			fElementKind = 4;
		} else if (element instanceof RfBlock && ((RfBlock) element).isConstraint()) {
			fElementKind = 4096;
		} else if (element instanceof RfBlock) {
			fElementKind = 32;
		} else if (element instanceof RfEnumType) {
			fElementKind = 2048;
		} else if (element instanceof RfTypeAlias) {
			fElementKind = 8;
		} else if (element instanceof RfNamedElement) {
			// other named elements keep kind 0 and no name
			return;
		} else {
			fElementKind = 16384;
		}
		fElementName = element.getName();
	}

	public RfNameTypeScopeHelper(int kind, String name)
	{
		fElementKind = kind;
		fElementName = name;
	}

	public String getElementName()
	{
		return fElementName;
	}

	public int getElementKind()
	{
		return fElementKind;
	}

	public boolean equals(Object elem)
	{
		// Two null names are equal only when the kinds match. A null name never equals a non-null
		// one, in either order, because String.equals returns false for null. Otherwise both name
		// and kind must match.
		if (elem == null || !(elem instanceof RfNameTypeScopeHelper))
			return false;

		RfNameTypeScopeHelper helper = ((RfNameTypeScopeHelper) elem);
		if (this.fElementName == null && helper.fElementName == null) {
			if (this.fElementKind == helper.fElementKind)
				return true;
			return false;
		} else if (this.fElementName == null)
			return false;
		boolean nameAndTypeCompare = this.fElementName.equals(helper.fElementName) && this.fElementKind == helper.fElementKind;
		if (nameAndTypeCompare)
			return true;
		return false;
	}

	/**
	 * Hash code derived from name and kind, so equal helpers hash alike.
	 */
	public int hashCode()
	{
		// A null name adds 0, so kind 64 with no name hashes to 31 * 64 = 1984.
		return 31 * fElementKind + (fElementName == null ? 0 : fElementName.hashCode());
	}

	/**
	 * This changes the hash code, so a helper must not be renamed while it sits in a hash-based
	 * collection.
	 */
	public void setElementName(String elementName)
	{
		fElementName = elementName;
	}
}
