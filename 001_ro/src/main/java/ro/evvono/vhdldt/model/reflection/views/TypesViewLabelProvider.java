/*
 * Supplies icons and labels for types view rows wrapped in IDVTElementWrapper. Both methods unwrap
 * the element and test in turn for a nested wrapper, a plain String and a VHDL language entry.
 * Whatever remains is treated as an IRfNamedElement and handled by its concrete reflection class.
 * Icons are decorated only when the wrapper's overlay status is set. Labels add a bracketed suffix
 * for bodies, architectures and block elements that have an expression.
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

	public TypesViewLabelProvider() {
	}

	@Override
	public Image getImage(Object element) {

		if (!(element instanceof IDVTElementWrapper))
			return DVTImages.imageCache.get(DVTImages.NONE);

		Object rfElement = ((IDVTElementWrapper) element).getRfElement();

		if (rfElement instanceof IDVTElementWrapper)
			return DVTImages.imageCache.get(DVTImages.NONE);

		if (rfElement instanceof String)
			return DVTImages.imageCache.get(DVTImages.NONE);

		if (rfElement instanceof VhdlLanguageElement)
			return DVTImages.imageCache.get(DVTImages.VHDL_LANGUAGE);

		// Any element not matched above must implement IRfNamedElement or this cast throws; a null
		// element passes the cast, matches no branch and gets the NONE image.
		IRfNamedElement rfNamedElement = (IRfNamedElement) rfElement;
		Image image = null;
		if (rfNamedElement instanceof RfEntity) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_ENTITY);
		} else if (rfNamedElement instanceof RfPackage) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_PACKAGE);
		} else if (rfNamedElement instanceof RfPackageBody) {
			image = DVTImages.imageCache.get(DVTImages.PACKAGE_BLUE);
		} else if (rfNamedElement instanceof RfType) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE);
		} else if (rfNamedElement instanceof RfTypeBody) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE);
		} else if (rfNamedElement instanceof RfConfiguration) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_CONFIGURATION);
		} else if (rfNamedElement instanceof RfArchitecture) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_ARCHITECTURE);
		} else if (rfNamedElement instanceof RfComponent) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_COMPONENT);
		} else if (rfNamedElement instanceof RfInstance) {
			// Instances supply their own image rather than a fixed cache entry; a library that is
			// also an RfDummyElement gets no icon and falls to NONE below.
			image = ((RfInstance) rfNamedElement).getImage();

		} else if (rfNamedElement instanceof RfLibrary && !(rfNamedElement instanceof RfDummyElement)) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_LIBRARY);
		}

		if (image == null)
			return DVTImages.imageCache.get(DVTImages.NONE);

		// Without overlay status the plain icon is shown and the decorator is skipped.
		if (!((IDVTElementWrapper) element).getOverlayStatus())
			return image;

		if (fDecorator != null)
			return fDecorator.decorateImage(image, element);
		else
			return DVTImages.imageCache.get(DVTImages.NONE);
	}

	@Override
	public String getText(Object element) {
		String text = buildText(element);
		if (text != null) {
			return text;
		}
		return "";
	}

	private String buildText(Object element) {
		// An empty string is returned for non-wrappers and for a null element, so a null reaching
		// getText can only come from a branch that passes on another object's value.
		String ret = "";

		if (!(element instanceof IDVTElementWrapper))
			return ret;

		IDVTElementWrapper elementWrapper = (IDVTElementWrapper) element;

		Object matchText = elementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH);
		// When the wrapper carries a MATCH attribute it is passed to the inherited prepareWrapper
		// before its element is read.
		if (matchText != null)
			prepareWrapper(elementWrapper);

		Object rfElement = elementWrapper.getRfElement();

		if (rfElement instanceof VhdlLanguageElement) {
			return (String) ((VhdlLanguageElement) rfElement).getInfo();
		}

		// A nested wrapper's own element becomes the label, so it must hold a String for this cast
		// to succeed.
		if (rfElement instanceof IDVTElementWrapper)
			return (String) ((IDVTElementWrapper) rfElement).getRfElement();

		if (rfElement instanceof String)
			return (String) rfElement;

		IRfNamedElement rfNamedElement = (IRfNamedElement) rfElement;
		if (rfNamedElement == null) {
			return ret;
		}

		// Bodies are tested before the architecture and IRfBlockElement branches, so they take the
		// "[body]" suffix; e.g. a package body named p shows as "p [body]".
		if (rfNamedElement instanceof RfTypeBody || rfNamedElement instanceof RfPackageBody) {
			String name = rfNamedElement.getName();
			ret = DVTStringUtil.concat(name, " [body]");
		} else if (rfNamedElement instanceof RfArchitecture) {

			// The entity name comes first: an architecture rtl of entity top is labelled "top
			// [rtl]".
			ret = ((RfArchitecture) rfNamedElement).getEntityName() + " [" + rfNamedElement.getName() + "]";
		} else if (rfNamedElement instanceof IRfBlockElement) {
			String expressionString = ((IRfBlockElement) rfNamedElement).getExpression();
			// A block element with expression e shows as "name [e]"; without one it shows its name
			// alone.
			if (expressionString != null) {
				ret = DVTStringUtil.concat(rfNamedElement.getName(), " [", expressionString, "]");
			} else {
				ret = rfNamedElement.getName();
			}
		} else {
			ret = rfNamedElement.getName();
		}

		return ret;
	}
}
