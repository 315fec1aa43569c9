/*
 * Supplies icons and labels for a browser tree whose nodes wrap reflection elements. getImage
 * unwraps the element and picks an icon by its kind. Classes are shown in color or gray depending
 * on their declaration and registration in the project's xvm factory, and overlays come from
 * wrapper attributes and an optional decorator. getText delegates to internalGetText, which bolds
 * matches, names special elements and tags unregistered classes, then prepends any prefix
 * attribute.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;

public class XVMBrowserViewLabelProvider extends TypesViewLabelProvider {

	/**
	 * Compared by identity in getImage, so only this very instance gets the gray package icon;
	 * another package with the same name does not.
	 */
	public static final RfPackage DEFAULT_PKG = new RfPackage("global scope", false);

	@Override
	public Image getImage(Object wrapper) {
		Object element = ((IDVTElementWrapper) wrapper).getRfElement();

		if (element instanceof IDVTElementWrapper) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		if (element instanceof RfDummyElement) {
			// the same name that getText shows also selects the image here
			if (((RfDummyElement) element).getName().equals("[...recurrence detected]")) {
				return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
			}

			return DVTImages.imageCache.getImage(DVTImages.TYPES);
		}

		if (element instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		if (element instanceof VlogLanguageElement) {
			return DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE);
		}

		// A null element passes this cast and is handled further down. Any type not checked above,
		// and not a named element, throws ClassCastException here.
		IRfNamedElement namedElement = (IRfNamedElement) element;

		Image result = null;

		if (namedElement instanceof RfClass) {
			RfClass clazz = (RfClass) namedElement;
			RfProject rfProject = clazz.getRfProject();

			if (rfProject == null) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS_GRAY);
			} else {

				RfXvmFactory xvmFactory = rfProject.getXvmFactory();
				if (xvmFactory == null) {
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS_GRAY);
				} else {

					// Every condition must hold for a colored icon: a declaration exists, the
					// wrapper does not ask for gray, and the factory has an object that reports
					// factory registration. If any one fails, the class is gray.
					if ((clazz.getDeclaration() != null) 
							&& !((IDVTElementWrapper) wrapper).isGrayIcon() 
							&& (xvmFactory.getRegisteredObject(clazz) != null) 
							&& xvmFactory.getRegisteredObject(clazz).isFactoryRegistered()) {

						if (clazz.isInterfaceClass()) {
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
						} else {
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
						}
					} else {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS_GRAY);
					}
				}
			}

			// overlay outisde package
			if (((IDVTElementWrapper) wrapper)
					.getAdditionalInfo(IDVTElementWrapper.Attribute.OVR_OUTSIDE_PACKAGE) != null) {
				// Both overlays sit at the bottom right. When both attributes are set, the
				// physical-class overlay is drawn over the image that already carries the
				// outside-package overlay.
				result = DVTImages.imageCache
						.getImage(new DecorationOverlayIcon(result, DVTImages.OVR_OUTSIDE_PACKAGE, IDecoration.BOTTOM_RIGHT));
			}

			// overlay physical class
			if (((IDVTElementWrapper) wrapper)
					.getAdditionalInfo(IDVTElementWrapper.Attribute.XVM_BROWSER_IS_PHYSICAL_SEQ) != null) {
				result = DVTImages.imageCache.getImage(
						new DecorationOverlayIcon(result, DVTImages.OVR_PHYSICAL_CLASS, IDecoration.BOTTOM_RIGHT));
			}

		}

		// Runs after the class branch and overrides any result for the default package.
		if (element == DEFAULT_PKG) {
			result = DVTImages.imageCache.getImage(DVTImages.PACKAGE_GRAY);
		}

		if ((result == null) && (element == null)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		if (result == null) {
			// Fallback for named elements with no icon chosen above, such as packages other than
			// the default one.
			result = ((IRfNamedElement) element).getImage();
		}

		if (result == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		// Wrappers with overlay status off skip the decorator entirely.
		if (!((IDVTElementWrapper) wrapper).getOverlayStatus()) {
			return result;
		}

		if (fDecorator == null) {
			return result;
		} else {
			return fDecorator.decorateImage(result, wrapper);
		}

	}

	@Override
	public String getText(Object object) {
		// Null, from a non-wrapper or a caught exception, becomes an empty label, and no prefix is
		// added to it.
		String result = internalGetText(object);
		if (result == null) {
			return "";
		}

		// prepend text to user elements (filter-based elements)
		if (object instanceof IDVTElementWrapper) {
			// The prefix is added to the final text, suffix included, e.g. "x: " and "Foo [not
			// registered]" give "x: Foo [not registered]".
			String prepend = (String) ((IDVTElementWrapper) object)
					.getAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT);

			if (prepend != null) {
				return prepend + result;
			}
		}

		return result;
	}

	private String internalGetText(Object wrapper) {
		try {
			IDVTElementWrapper rfWrapper;

			if (!(wrapper instanceof IDVTElementWrapper)) {
				return null;
			}

			rfWrapper = (IDVTElementWrapper) wrapper;

			// Bolding is a side effect of computing the text, so matches are only emphasized once
			// their label is requested.
			if ((rfWrapper).getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
				setBoldFont(rfWrapper);
			}

			if ((rfWrapper).getRfElement() instanceof VlogLanguageElement) {
				return (String) ((VlogLanguageElement) (rfWrapper).getRfElement()).getInfo();
			} else if ((rfWrapper).getRfElement() instanceof RfDummyElement) {
				RfDummyElement de = (RfDummyElement) (rfWrapper).getRfElement();
				return de.getName();
			} else if ((rfWrapper).getRfElement() instanceof RfPackage) {
				// Other packages fall through to the superclass text at the end.
				if (((RfNamedElement) rfWrapper.getRfElement()).getName().equals("[none]")) {
					return "Global Scope";
				}
			} else if ((rfWrapper).getRfElement() instanceof RfClass) {
				RfClass rfClass = (RfClass) (rfWrapper).getRfElement();
				if (rfClass == null) {
					return super.getText(wrapper);
				}

				RfProject rfProject = rfClass.getRfProject();
				if (rfProject == null) {
					return super.getText(wrapper);
				}

				RfXvmFactory xvmFactory = rfProject.getXvmFactory();
				if (xvmFactory == null) {
					return super.getText(wrapper);
				}

				RfXvmObject xvmObject = xvmFactory.getRegisteredObject(rfClass);
				// The suffix appears only when a factory exists. A class with no project or no
				// factory gets plain text here, while getImage grays it.
				if ((xvmObject == null) || (!xvmObject.isFactoryRegistered())) {
					return super.getText(wrapper) + " [not registered]";
				} else {
					return super.getText(wrapper);
				}
			}

			return super.getText(wrapper);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

}
