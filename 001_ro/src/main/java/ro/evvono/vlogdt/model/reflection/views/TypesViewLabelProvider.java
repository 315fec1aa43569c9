/*
 * Supplies labels and icons for wrapped elements in the types views. getImage unwraps an
 * IDVTElementWrapper and gives placeholders to non-named content. Classes get gray or normal
 * icons, and instances with an instance type get that type's design image. Otherwise the element's
 * own image is used, and the decorator is applied only when the wrapper's overlay status is set.
 * getText goes through getElementLabel, which also bolds matched wrappers and prefixes
 * shallow-compile markers.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * Provider for labels and icons in the types views.
 */
public class TypesViewLabelProvider extends VlogLabelProvider {

	@Override
	public Image getImage(Object element) {
		// Any non-wrapper gets the empty icon.
		if (!(element instanceof IDVTElementWrapper)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		IDVTElementWrapper wrapper = ((IDVTElementWrapper) element);
		Object elem = wrapper.getRfElement();
		if (elem instanceof VlogLanguageElement)
			return DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE); // language icon
		if (elem instanceof IDVTElementWrapper) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		if (elem instanceof RfDummyElement) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		if (elem instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		// A null element passes the checks above and this cast, and is caught by the null check
		// below.
		IRfNamedElement namedElem = (IRfNamedElement) elem;
		Image image = null;

		if (namedElem instanceof RfClass) {
			RfClass namedElemClass = (RfClass) namedElem;

			// A class is shown gray when it has no declaration or when the wrapper asks for a gray
			// icon; interface classes have their own variants.
			if (namedElemClass.getDeclaration() == null || wrapper.isGrayIcon()) {
				if (namedElemClass.isInterfaceClass()) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS_GRAY);
				} else {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS_GRAY);
				}
			} else {
				if (namedElemClass.isInterfaceClass()) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
				} else {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
				}
			}
		}
		if (image == null && elem == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		// For an RfInstance whose wrapper has an instance type, the design image of that type
		// replaces any icon chosen so far.
		if (elem instanceof RfInstance && wrapper.getInstanceType() != null) {
			// show icon of the instance type if this method is called to
			// draw an instance (in object view)
			image = DesignUtils.getDesignImage(wrapper.getInstanceType());
		}
		// Falls back to the element's own image, and to the empty icon when even that is null.
		if (image == null) {
			image = ((IRfNamedElement) elem).getImage();
		}
		if (image == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		// When the overlay status is off, the image is returned without decoration.
		if (!wrapper.getOverlayStatus()) {
			return image;
		}
		if (fDecorator != null) {
			return fDecorator.decorateImage(image, element);
		} else {
			return image;
		}

	}

	@Override
	public String getText(Object element) {
		// A null label is shown as an empty string.
		String elemLabel = getElementLabel(element);
		if (elemLabel == null) {
			return "";
		}
		return elemLabel;
	}

	/**
	 * Helper method to get text info for specified element
	 */
	private String getElementLabel(Object element) {
		String names = "";

		if (!(element instanceof IDVTElementWrapper)) {
			return names;
		}
		IDVTElementWrapper wrapper = ((IDVTElementWrapper) element);

		// check the matching status for type hierarchy
		if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			// Bolding happens before the element is read, so a matched wrapper is bolded even when
			// its element is null.
			setBoldFont(wrapper);
		}
		Object elem = wrapper.getRfElement();
		if (elem == null) {
			return names;
		}
		if (elem instanceof VlogLanguageElement) {
			return (String) ((VlogLanguageElement) elem).getInfo();
		}

		if (elem instanceof IDVTElementWrapper) {
			// A nested wrapper is expected to hold a String.
			return (String) ((IDVTElementWrapper) elem).getRfElement();
		}

		if (elem instanceof String) {
			return (String) elem;
		}

		RfNamedElement namedElement = (RfNamedElement) elem;
		// Libraries and packages show only their name.
		if (namedElement instanceof RfLibrary || namedElement instanceof RfPackage) {
			names = namedElement.getName();
		} else {
			if (namedElement instanceof RfGenerateBlock) {
				RfGenerateBlock generateBlock = (RfGenerateBlock) namedElement;
				String expression = generateBlock.getExpression();
				if (expression != null) {
					// A generate block with an expression is shown as, for example, "gen_loop [i <
					// 4]".
					names = DVTStringUtil.concat(namedElement.getName(), " [", expression, "]");
				} else {
					names = DVTStringUtil.concat(namedElement.getName());
				}
			} else {
				names = namedElement.getName();
			}
		}

		// The incremental marker takes precedence: an element that is incrementally shallow
		// compiled gets "[iS] " even if it is also shallow compiled. Otherwise a shallow one gets
		// "[S] ", as in "[S] top".
		if (namedElement.isIncrementalShallowCompiled()) {
			names = "[iS] " + names;
		} else if (namedElement.isShallowCompiled()) {
			names = "[S] " + names;
		}
		return names;
	}
}
