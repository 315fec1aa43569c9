/*
 * Supplies the icon and text for each node of a tree of IDVTElementWrapper objects that hold VHDL
 * reflection elements. getImage and formatElementLabel both unwrap the node with getRfElement.
 * Each first handles nested wrappers, plain strings and VhdlLanguageElement values, then casts
 * whatever remains to IRfNamedElement. getImage picks an image by the element's concrete Rf type
 * and applies the inherited fDecorator only when the wrapper's overlay status is set. getText
 * delegates to formatElementLabel, which adds a bracketed suffix for bodies, architectures and
 * block elements that have an expression.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfDummyElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;

public class TypesViewLabelProvider extends VhdlLabelProvider {	
	
	@Override
	public Image getImage(Object element) {
		Image retval = null;
		
		// Anything that is not a wrapper, including null because instanceof is false for null,
		// gets the NONE image.
		if(false == element instanceof IDVTElementWrapper) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		
		IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
		
		Object wrappedElement = wrapper.getRfElement();
		// A wrapper nested inside a wrapper is labelled with text only (see formatElementLabel),
		// so it gets no icon.
		if(wrappedElement instanceof IDVTElementWrapper) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		
		if(wrappedElement instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		
		/*
		 * if it's VHDLLanguageElement, bail out immediately 
		 */
		if(wrappedElement instanceof VhdlLanguageElement) {
			return DVTImages.imageCache.getImage(DVTImages.VHDL_LANGUAGE);
		}
		
		/*
		 * okay, NOW cast to reflection wrapper
		 */
		IRfNamedElement wrappedRfElement = (IRfNamedElement) wrappedElement;
		
		// The first matching branch wins; an element of none of these types leaves retval null and
		// ends with the NONE image below.
		if (wrappedRfElement instanceof RfEntity) {
			retval = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY);
		} else if (wrappedRfElement instanceof RfPackage) {
			retval = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
		} else if (wrappedRfElement instanceof RfPackageBody) {
			retval = DVTImages.imageCache.getImage(DVTImages.PACKAGE_BLUE);
		} else if (wrappedRfElement instanceof RfType) {
			retval = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
		} else if (wrappedRfElement instanceof RfTypeBody) {
			retval = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
		} else if (wrappedRfElement instanceof RfConfiguration) {
			retval = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONFIGURATION);
		} else if (wrappedRfElement instanceof RfArchitecture) {
			retval = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARCHITECTURE);
		} else if (wrappedRfElement instanceof RfComponent) {
			retval = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COMPONENT);
		} else if (wrappedRfElement instanceof RfInstance) {
			// Instances supply their own image rather than a fixed one from the cache.
			retval = ((RfInstance)wrappedRfElement).getImage();
		} else if (wrappedRfElement instanceof RfLibrary && !(wrappedRfElement instanceof RfDummyElement)) {
			retval = DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
		}
		
		/*
		 * if something failed, instead of returning NULL
		 * then throwing ugly NullPointerException,
		 * just return NONE
		 */
		if(retval == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE); 
		}
		
		// Without the overlay flag the plain image is returned undecorated.
		if(!wrapper.getOverlayStatus()) {
			return retval;
		}
		
		// The decorator receives the wrapper itself, not the unwrapped element.
		if (fDecorator != null) {
            return fDecorator.decorateImage(retval, element);
        }
		
		// With the overlay flag set but no decorator, NONE is returned instead of the plain image.
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getText(Object element) {
		// formatElementLabel can yield null, for example when a VhdlLanguageElement's info or a
		// nested wrapper's element is null; the viewer then gets an empty string.
		String retval = formatElementLabel(element);
		if (null == retval) {
			return "";
		}
		return retval;
	}
	
	/**
	 * Prepares the label of the element. The label corresponds to 
	 * displayed text in the tree viewer.   
	 * Also handles NULL checks for input.
	 * @param element object whos label to be evaluated
	 * @return label of the element
	 */
	private String formatElementLabel(Object element) {
		if(!(element instanceof IDVTElementWrapper)) {
			return "";
		}
		IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
		
		/*
		 * if a match string is present, prepare the wrapper
		 */
		Object search = wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH);
		// When the wrapper carries a MATCH attribute, prepareWrapper runs before any label is
		// read.
		if(search != null) {
			prepareWrapper(wrapper);
		}
		
		Object wrappedElement = wrapper.getRfElement();
		if(wrappedElement instanceof VhdlLanguageElement) {
			return (String) ((VhdlLanguageElement)wrappedElement).getInfo();
		}
		if(wrappedElement instanceof IDVTElementWrapper) {
			// A nested wrapper is expected to hold a String as its element; any other type makes
			// this cast throw ClassCastException.
			return (String)((IDVTElementWrapper)wrappedElement).getRfElement();
		}
		if(wrappedElement instanceof String) {
			return (String) wrappedElement;
		}
		
		/**
		 * Now I can cast to the desired wrapped element class
		 */
		IRfNamedElement wrappedRfElement = (IRfNamedElement) wrappedElement;
		
		// Reached when getRfElement returned null, since null fails every instanceof check above
		// and casts without error.
		if(wrappedRfElement == null) {
			return "";
		}
		
		String baseName;
		// Example: a package body named pkg is shown as "pkg [body]".
		if ((wrappedRfElement instanceof RfTypeBody) || (wrappedRfElement instanceof RfPackageBody)) {
			baseName = DVTStringUtil.concat(new Object[] { wrappedRfElement.getName(), 
												" [body]" });	
		} else if (wrappedRfElement instanceof RfArchitecture) {
			String archEntityName = ((RfArchitecture) wrappedRfElement).getEntityName();
			// Example: architecture rtl of entity cpu is shown as "cpu [rtl]".
			baseName = archEntityName + " [" + wrappedRfElement.getName() + "]";
		} else {
			if (wrappedRfElement instanceof IRfBlockElement) {
				String expression = ((IRfBlockElement)wrappedRfElement).getExpression();
				// Example: a block named g1 with expression "i < 4" is shown as "g1 [i < 4]";
				// without an expression only the name is shown.
				if (expression != null) {
					baseName = DVTStringUtil.concat(new Object[] { wrappedRfElement.getName(), " [", expression, "]" });
				} else {
					baseName = wrappedRfElement.getName();
				}
			}
			else {
				baseName = wrappedRfElement.getName();
			}
		}
		
		return baseName;
	}	
	
}
