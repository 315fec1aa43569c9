/*
 * Models a package as a member container. The package named "main" is predefined and looks members
 * up in a special way. In the main package, getLocalMember first searches the predefined struct
 * stored under "top" and falls back to the package's own members only when that search finds
 * nothing. Packages give no imported symbols and no prefix matches.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.ui.DVTImages;

/**
 * RfPackage class
 */

public class RfPackage extends RfMembersContainer implements IRfPackageElement {

	public static final String MAIN_PACKAGE_NAME = "main";
	/**
	 * A single shared determinant, used to find the "top" struct in the main package.
	 */
	public static final Determinant MAIN_DETERMINANT = new Determinant();

	public RfPackage(String name) {
		super(name);
	}

	public String getSignature() {
		return "package " + getName();
	}
	
	public String getContextType() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}


//------------------------------------------------------------------------------

	public Image getImage() { return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE); }

	public IRfNamedElement getImportedSymbol(String symbolName) {
		return null;
	}
	
	public <T extends IRfNamedElement> void getMembersWithPrefix(
			Map<String, T> result, String prefix, boolean first, int matchType) {
	
	}

	//for predefined packages
	public boolean isPredefined() {
		// Gives the same test as isMainPackage: only the package named "main" counts as
		// predefined.
		return MAIN_PACKAGE_NAME.equals(getName());
	}

//------------------------------------------------------------------------------

	public String getSemanticErrorCodeForDuplicate() { return "DUPLICATE_PACKAGE: Duplicate package ''{0}'' already declared\n    at line {1,number,#######} in {2}"; }

	public boolean isMainPackage() {
		return MAIN_PACKAGE_NAME.equals(getName());
	}
	
	public RfNamedElement getLocalMember(final Determinant determinant, Set<Class<? extends IRfNamedElement>> classes, 
			String name, IRfElementFilter elementFilter) {		
		
		// the main package looks members up in the predefined "top" struct first
		if(isMainPackage()) {
			// Finds "top" only if its class is exactly RfPredefinedStruct and its determinant is
			// contained in MAIN_DETERMINANT. The result is used without a null check, so the main
			// package must hold such an entry.
			RfNamedElement topActor = super.getLocalMember(MAIN_DETERMINANT, 
					(Set)Collections.singleton(RfPredefinedStruct.class), "top", null);
			RfNamedElement result = topActor.getLocalMember(determinant, classes, name, elementFilter);
			if(result != null) {
				return result;
			}	
		}
		
		// Reached for any other package, or when "top" has no matching member, so a member of
		// "top" hides a package member of the same name.
		return super.getLocalMember(determinant, classes, name, elementFilter);
	}
}
