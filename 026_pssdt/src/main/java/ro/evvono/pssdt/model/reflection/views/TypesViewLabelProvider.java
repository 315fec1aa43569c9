/*
 * Supplies icons and labels for wrapped reflection elements in type trees. Both paths unwrap an
 * RfTreeElementWrapper and handle nested wrappers, strings and language elements before treating
 * the element as a named element. getImage also reads the wrapper's gray-icon and overlay flags.
 * internalGetText sets a bold font on matching wrappers as a side effect, and getText turns a null
 * result into an empty string.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;

/**
 * Labels are taken from the RfElement (using RfDefElement data)
 * 
 */
public class TypesViewLabelProvider extends PSSLabelProvider {

	public Image getImage(Object wrapper) {
		Object element;
		boolean isGrayIcon = false;
		boolean overlayStatus = false;
		if (wrapper instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper) wrapper).getRfElement();
			isGrayIcon = ((RfTreeElementWrapper) wrapper).isGrayIcon();
			overlayStatus = ((IDVTElementWrapper) wrapper).getOverlayStatus();
		} else {
			element = wrapper;
		}
		// A wrapper nested as the element of another wrapper is shown with the empty image.
		if (element instanceof RfTreeElementWrapper) {
			// an element wrapper doesn't have an image
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		if (element instanceof String)
			return DVTImages.imageCache.getImage(DVTImages.NONE);

		if (element instanceof PSSLanguageElement)
			return DVTImages.imageCache.getImage(DVTImages.PSS_LANGUAGE);

		// Otherwise, it's a RfNamedElement
		RfNamedElement namedElement = (RfNamedElement) element;

		Image result = namedElement.getImage();
		// For structs, the gray flag overrides the element's own icon with one chosen by struct
		// kind, and it is applied before the null-image and overlay checks.
		if (isGrayIcon && namedElement instanceof RfStruct) {
			StructKind structKind = ((RfStruct) namedElement).getStructKind();
			switch (structKind) {
				case COMPONENT: {
					return DVTImages.imageCache
							.getImage(DVTImages.OUTLINE_SLN_COMPONENT_GRAY);
				}
				case ACTION:
				case ACTION_ABSTRACT: {
					return DVTImages.imageCache
							.getImage(DVTImages.OUTLINE_SLN_ACTION_GRAY);
				}
				case IMPORT_CLASS: {
					return DVTImages.imageCache
							.getImage(DVTImages.OUTLINE_CLASS_GRAY);
				}
				default: {
					return DVTImages.imageCache
							.getImage(DVTImages.OUTLINE_STRUCT_GRAY);
				}
			}
		}

		// An element with no icon gets the empty image and is never decorated.
		if (result == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		if (!overlayStatus) {
			return result;
		}

		// When the overlay flag is set but there is no decorator, the empty image is returned
		// instead of the plain icon.
		if (fDecorator != null) {
			return fDecorator.decorateImage(result, wrapper);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}

	@Override
	public String getText(Object object) {
		String result = internalGetText(object);
		if (result == null) {
			return "";
		} else {
			return result;
		}
	}

	protected String internalGetText(Object wrapper) {
		Object element;
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return ""; //$NON-NLS-1$
		} else {
			RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) wrapper;
			// Because the bold font is set here, a wrapper carrying a MATCH attribute is bolded
			// each time its label is computed.
			if (rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
				this.setBoldFont(rfWrapper);
			}
			element = rfWrapper.getRfElement();
		}
		if (element instanceof PSSLanguageElement) {
			return (String) ((PSSLanguageElement) element).getInfo();
		} else if (element instanceof IDVTElementWrapper) {
			// A nested wrapper is labelled by its own element, which is cast to a String.
			return (String) ((IDVTElementWrapper) element)
					.getRfElement();
		} else if (element instanceof String) {
			return (String) element;
		}

		String result = ""; //$NON-NLS-1$

		/*
		 * Otherwise, it's a RfNamedElement
		 */
		IRfNamedElement namedElement = (IRfNamedElement) element;

		// A null element inside a wrapper yields the empty label.
		if (namedElement == null) {
			return result;
		}

		if (namedElement instanceof IRfBlockElement) {
			((IRfBlockElement) namedElement).getExpression();
		} else {
			result = namedElement.getName();
		}
		return result;
	}
}
