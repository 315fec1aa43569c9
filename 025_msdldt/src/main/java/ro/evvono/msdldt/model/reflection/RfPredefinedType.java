/*
 * A built-in named type that is its own scope element. It signs itself as "type <name>", shows the
 * type outline image and gives no duplicate-error pattern, since getSemanticErrorCodeForDuplicate
 * returns null.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class RfPredefinedType extends RfNamedElement implements IRfScope {

	public RfPredefinedType(String name) {
		super(name);
	}
	
	public Image getImage() { return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE); }
	
	public String getSignature() {
		return "type " + getName();
	}
	
	public String getContextType() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}
		
	public RfNamedElement getNamedElement_2() {
		return this;
	}
	
	public String getSemanticErrorCodeForDuplicate() { 
		return null;		
	}	

	public boolean isPredefined() {
		return true;
	}
}
