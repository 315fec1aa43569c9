/*
 * Wraps a named element as a pair of name and numeric kind, so views can group, sort and filter
 * elements by those two values. The kind values are distinct powers of two. equals and hashCode
 * compare both fields, so two helpers with the same name and kind are interchangeable as set
 * members or map keys.
 */
package ro.evvono.vlogdt.model.reflection.util;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;

/**
 * Holds the name and kind of an element, used by views to group, sort and
 * filter elements.
 */
public class RfNameTypeScopeHelper implements DVTRfNameTypeScopeHelper {

	private static final long serialVersionUID = 1L;

	private String fName;
	/**
	 * Stays 0 and fName stays null when the element is a reflection element of a kind not listed
	 * below.
	 */
	private int fType = 0;

	public RfNameTypeScopeHelper(IRfNamedElement element) {
		// The first matching branch wins, so an element that fits several types takes the earliest
		// kind.
		if (element instanceof RfClass) {
			fType = 1;
		} else if (element instanceof RfInterface) {
			fType = 512;
		} else if (element instanceof RfProgram) {
			fType = 256;
		} else if (element instanceof RfModule) {
			fType = 128;
		} else if (element instanceof RfField && ((RfField) element).isInstance()) {
			fType = 1024;
		} else if (element instanceof RfPackage) {
			fType = 2048;
		} else if (element instanceof RfPrimitive) {
			fType = 4096;
		} else if (element instanceof RfChecker) {
			fType = 8192;
		} else if (element instanceof RfLibrary) {
			fType = 16384;
		} else if (element instanceof RfNamedElement) {
			return; // no adaption
		} else {
			// Objects that are not reflection named elements all share this kind.
			fType = 65536;
		}

		fName = element.getName();

	}

	/**
	 * Builds a helper from a known kind and name without an element, e.g. to form a lookup key.
	 */
	public RfNameTypeScopeHelper(int fType, String fName) {
		this.fType = fType;
		this.fName = fName;
	}

	@Override
	public String getElementName() {
		return fName;
	}

	@Override
	public int getElementKind() {
		return fType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		result = prime * result + fType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a plain helper even with the
		// same name and kind.
		if (getClass() != obj.getClass())
			return false;
		RfNameTypeScopeHelper other = (RfNameTypeScopeHelper) obj;
		if (fName == null) {
			if (other.fName != null)
				return false;
		} else if (!fName.equals(other.fName))
			return false;
		if (fType != other.fType)
			return false;
		return true;
	}

}
