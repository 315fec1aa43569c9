/*
 * Supplies the icon and label for each node of the compile order tree. Nodes arrive as
 * RfTreeElementWrapper objects whose wrapped element decides the result: a PSS language element, a
 * string, a named element or a file definition. A file gets the module icon, gray when it has no
 * IResource adapter, then passes through the inherited decorator when one is set. Any other object
 * gets the placeholder image and an empty label.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Label provider for the Compile Order View.
 */
public class CompileOrderViewLabelProvider extends PSSLabelProvider {

	@Override
	public Image getImage(Object object) {

		// Anything that is not a tree wrapper gets the placeholder image.
		if (!(object instanceof RfTreeElementWrapper))
			return DVTImages.imageCache.getImage(DVTImages.NONE);

		Object rfElement = ((RfTreeElementWrapper) object).getRfElement();
		if (rfElement instanceof PSSLanguageElement) {
			return DVTImages.imageCache.getImage(DVTImages.PSS_LANGUAGE);
		}

		if (!(rfElement instanceof RfFileDef)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		RfFileDef f = (RfFileDef) rfElement;

		// Files with no IResource adapter are drawn with the gray module icon instead of the
		// normal one.
		IResource def = (IResource) f.getAdapter(IResource.class);
		Image img = null;
		if (def != null) {
			img = DVTImages.imageCache.getImage(DVTImages.DESC_PSS_MODULE);
		} else {
			img = DVTImages.imageCache.getImage(DVTImages.DESC_PSS_MODULE_GRAY);
		}
		// Guards against the cache returning no image for the descriptor, so the viewer still gets
		// the placeholder.
		if (img == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		// fDecorator is inherited and may be null; in that case the plain module icon is returned.
		if (fDecorator != null) {
			return fDecorator.decorateImage(img, object);
		} else {
			return img;
		}
	}

	@Override
	public String getText(Object object) {

		String text = internalGetText(object);
		// Unlabelled objects yield an empty string, so getText never returns null.
		if (text == null) {
			return "";
		}
		return text;
	}

	/**
	 * Returns the text associated with the specified object.
	 */
	protected String internalGetText(Object object) {

		if (!(object instanceof RfTreeElementWrapper))
			return null;

		RfTreeElementWrapper wrapper = (RfTreeElementWrapper) object;

		// check if it matches the filter and set the corresponding font
		// (this is needed for multiple viewer contributors)
		Object filteredObject = wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH);
		// Bold font is applied as a side effect of computing the text, so a matched node turns
		// bold each time its label is requested.
		if (filteredObject != null) {
			setBoldFont(wrapper);
		}

		/* Get it's element type */
		Object we = wrapper.getRfElement();

		if (we instanceof PSSLanguageElement) {
			return (String) ((PSSLanguageElement) we).getInfo();
		}

		if (we instanceof String) {
			return we.toString();
		} else if (we instanceof RfNamedElement) {
			return ((RfNamedElement) we).getName();
		} else if (we instanceof RfFileDef) {
			RfFileDef f = (RfFileDef) we;
			int index = f.getIndex();
			// An index of 0 or below shows just the name; an index of 3 gives "name [3]".
			if (index <= 0) {
				return f.getName();
			} else {
				return f.getName() + " [" + index + "]";
			}
		}

		return null;
	}
}
