/*
 * Records a kind code and a name for a model element so that elements can be matched by kind and
 * name without keeping the element itself. The first constructor picks a constant kind code from
 * the element's class, and the second takes both values directly. equals then compares kind and
 * name.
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

/**
 * Helper class that describes an element by its kind and name
 */
public class RfNameTypeScopeHelper implements DVTRfNameTypeScopeHelper {

	private static final long serialVersionUID = 1L;

	private String fElementName;
	private String fElementArchitectureName;
	private int fElementKind = 0;

	public RfNameTypeScopeHelper(IRfNamedElement element) {
		super();

		// The first matching instanceof wins, so the order of these tests decides the code for an
		// element that matches several types.
		if (element instanceof RfEntity) {
			fElementKind = 2;
			RfArchitecture architecture = ((RfEntity) element).getArchitecture();
			// Only entities keep an architecture name, taken from getArchitecture and left null
			// when that returns null.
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
		} else if(element instanceof RfNamedElement) {
			// other VHDL named elements keep the default kind and no name
			return;
		} else {
			// Reached only for elements outside all the model classes above; any other
			// RfNamedElement has already returned with kind 0 and a null name.
			fElementKind = 32768;
		}
		// Runs for every branch above except the early return.
		fElementName = element.getName();
	}

	/**
	 * Takes the kind code and name as given and leaves the architecture name null.
	 */
	public RfNameTypeScopeHelper(int type, String name) {
		super();
		fElementKind = type;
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
		if (obj == null)
			return false;
		if (!(obj instanceof RfNameTypeScopeHelper))
			return false;
		RfNameTypeScopeHelper sh = (RfNameTypeScopeHelper) obj;

		// Two helpers without names are equal when their kinds match, and a null name never equals
		// a non-null one; otherwise name and kind must both match, so (8,"f") equals (8,"f") but
		// not (2,"f").
		if (fElementName == null && sh.fElementName == null) {
			if (fElementKind == sh.fElementKind)
				return true;
			else
				return false;
		}

		if (fElementName == null)
			return false;

		return fElementName.equals(sh.fElementName) && fElementKind == sh.fElementKind;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Changing the name changes how equals compares this helper.
	 */
	public void setElementName(String elementName) {
		fElementName = elementName;
	}
}
