/*
 * Supplies icons and label text for tree nodes in the types view. Both methods first unwrap an
 * RfTreeElementWrapper to its reflection element, then choose by the element's runtime type.
 * Images fall back to a placeholder, may be swapped for a gray icon picked by struct kind, and are
 * passed to the decorator when the wrapper asks for an overlay. Text goes through internalGetText,
 * which also switches a node to bold when the wrapper carries a MATCH attribute, and getText turns
 * any null from it into an empty string.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.StructKind;

public class TypesViewLabelProvider extends MSDLLabelProvider {
	
	public Image getImage(Object wrapper) {
		boolean isGrayIcon = false;
		boolean overlayStatus = false;
		Object element;
		if (wrapper instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper) wrapper).getRfElement();
			isGrayIcon = ((RfTreeElementWrapper) wrapper).isGrayIcon();
			overlayStatus = ((IDVTElementWrapper) wrapper).getOverlayStatus();
		} else {
			element = wrapper;
		}

		if (element instanceof RfTreeElementWrapper) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else
		if (element instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else
		if (element instanceof MSDLLanguageElement) {
			return DVTImages.imageCache.getImage(DVTImages.SDL_LANGUAGE);
		}
		
		// Any element that is not a wrapper, String or language element must be an RfNamedElement
		// here, or the cast fails.
		RfNamedElement namedElement = (RfNamedElement) element;
		Image result = namedElement.getImage();
		// Gray icons for structs, chosen by struct kind
		if(isGrayIcon && namedElement instanceof RfStruct) {
			StructKind structKind = ((RfStruct) namedElement).getStructKind();
			// The gray branch returns before the null check and the overlay step, so gray struct
			// icons are never decorated.
			switch(structKind){
			case ACTOR:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_ACTION);
			case SCENARIO:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_COMPONENT);
			default:
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_GRAY);
			}
		}
		if (result == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		
		// When the overlay flag is set but no decorator exists, the placeholder is returned
		// instead of the undecorated image.
		if (!overlayStatus) {
			return result;
		} else {
			if (fDecorator != null) {
				return fDecorator.decorateImage(result, wrapper);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}
		}
	}
	
	public String getText(Object object) {
		String result = internalGetText(object);
		if (result == null) return ""; // never return null
		return result;
	}

	
	protected String internalGetText(Object wrapper) {
		
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return "";
		}
		RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) wrapper;
		
		// Bolding is a side effect that happens before any text is chosen, whatever the wrapped
		// element is.
		if (rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			setBoldFont(rfWrapper);
		}
		
		Object element = rfWrapper.getRfElement();
		if (element instanceof MSDLLanguageElement) {
			return (String)((MSDLLanguageElement) element).getInfo();
		}
		else
		if (element instanceof IDVTElementWrapper) {
			// A nested wrapper is expected to hold a String; any other content fails the cast.
			return (String) ((IDVTElementWrapper) element).getRfElement();
		} else
		if (element instanceof String) {
			return (String) element;
		}
		
		String result = "";
		IRfNamedElement namedElement = (IRfNamedElement) element;
		if (namedElement == null) {
			return result;
		}
		
		if (namedElement instanceof IRfBlockElement) {
			@SuppressWarnings("unused")
			String name = ((IRfBlockElement) namedElement).getExpression();

		} else
		{
			// Named elements that are not block elements are labelled by their plain name.
			result = namedElement.getName();
		}
		
		return result;
	}
}
