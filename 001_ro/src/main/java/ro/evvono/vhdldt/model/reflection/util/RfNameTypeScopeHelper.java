/*
 * Reduces a model element to a numeric kind code and a name, plus an architecture name for
 * entities, for use through DVTRfNameTypeScopeHelper. The element constructor picks the code by
 * testing subtypes in a fixed order, and the second constructor takes a kind and name directly.
 * Equality and hashing use only kind and name, so two helpers for different elements with the same
 * kind and name are interchangeable as keys.
 */
package ro.evvono.vhdldt.model.reflection.util;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;

public class RfNameTypeScopeHelper implements DVTRfNameTypeScopeHelper {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when the constructor returns early for an unlisted named element; fElementKind
	 * then stays 0.
	 */
	private String fElementName;
	/**
	 * Set only for entities that have an architecture, and ignored by equals and hashCode.
	 */
	private String fElementArchitectureName;
	private int fElementKind = 0;

	public RfNameTypeScopeHelper(IRfNamedElement element) {
		// first check design units
		if (element instanceof RfEntity) {
			fElementKind = 2;
			// get architecture name too
			RfArchitecture architecture = ((RfEntity) element).getArchitecture();
			if (architecture != null) {
				fElementArchitectureName = architecture.getName();
			}
		} else if (element instanceof RfPackageBody) {
			fElementKind = 1024;
		} else if (element instanceof RfPackage) {
			fElementKind = 512;
		} else if (element instanceof RfArchitecture) {
			fElementKind = 256;
		} else if (element instanceof RfInstance) {
			fElementKind = 2048;
		} else if (element instanceof RfLibrary) {
			fElementKind = 4096;
		} else if (element instanceof RfTypeBody) {
			fElementKind = 262144;
		} else if (element instanceof RfType) {
			fElementKind = 131072;
		} else if (element instanceof RfBlock) {
			fElementKind = 8192;
		} else if (element instanceof RfFunction) {
			fElementKind = 8;
		} else if (element instanceof RfProcess) {
			fElementKind = 65536;
		} else if (element instanceof RfNamedElement) {
			// Named elements of any other kind leave here with kind 0 and a null name.
			return;
		} else {
			// predefined elements
			fElementKind = 32768;
		}

		fElementName = element.getName();
	}

	public RfNameTypeScopeHelper(int kind, String name) {
		fElementKind = kind;
		fElementName = name;
	}

	@Override
	public String getElementName() {
		return fElementName;
	}
	
	public String getElementArchitectureName() {
		return fElementArchitectureName;
	}

	@Override
	public int getElementKind() {
		return fElementKind;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || (obj instanceof RfNameTypeScopeHelper == false)) {
			return false;
		}
		
		RfNameTypeScopeHelper otherHelper = (RfNameTypeScopeHelper) obj;
		// Two null names are equal only when the kinds match, and a null name never equals a
		// non-null one.
		if (fElementName == null && otherHelper.fElementName == null) {
			if (fElementKind == otherHelper.fElementKind) {
				return true;
			}
			
			return false;
		} else if (fElementName == null) {
			return false;
		}
		
		// This side's name is known to be non-null here; a null name on the other side simply
		// compares unequal.
		boolean sameName = fElementName.equals(otherHelper.fElementName);
		boolean sameKind = fElementKind == otherHelper.fElementKind;
		if (sameName && sameKind) {
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals. For example, kind 2 with a null name hashes to 62.
		return 31 * fElementKind + (fElementName == null ? 0 : fElementName.hashCode());
	}
	
	/**
	 * Changing the name changes equals and hashCode, so a helper already stored in a hash-based
	 * collection would no longer be found under its old hash.
	 */
	public void setElementName(String name) {
		this.fElementName = name;
	}
}
