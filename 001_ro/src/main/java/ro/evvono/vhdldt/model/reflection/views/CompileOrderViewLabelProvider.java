/*
 * Supplies icons and labels for compile order view rows, which arrive as RfTreeElementWrapper
 * objects. Language entries get the VHDL language icon and their info text. File instances get a
 * module icon chosen by whether the file resolves in the wrapper's project, passed through the
 * inherited decorator when one is set. Their label is the short file name, plus a bracketed index
 * when that index is positive. Anything not recognised gets the NONE image and an empty label.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.parser.VhdlFileInstance;

public class CompileOrderViewLabelProvider extends VhdlLabelProvider {

	public CompileOrderViewLabelProvider() {
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof RfTreeElementWrapper))
			return DVTImages.imageCache.get(DVTImages.NONE);

		Object rfElement = ((RfTreeElementWrapper) element).getRfElement();
		if (rfElement instanceof VhdlLanguageElement)
			return DVTImages.imageCache.get(DVTImages.VHDL_LANGUAGE);

		if (!(rfElement instanceof VhdlFileInstance)) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		// files that cannot be resolved in the project are shown grayed
		IFile file = RfUtils.getFile((VhdlFileInstance) rfElement, ((RfTreeElementWrapper) element).getProject());

		Image image = null;
		// Both icon choices come from the cache; a null result from it falls through to the NONE
		// image below rather than being decorated.
		if (file != null)
			image = DVTImages.imageCache.get(DVTImages.DESC_VHDL_MODULE);
		else
			image = DVTImages.imageCache.get(DVTImages.DESC_VHDL_MODULE_GRAY);

		if (image != null) {
			if (fDecorator != null)
				return fDecorator.decorateImage(image, element);
			else
				return image;
		}

		return DVTImages.imageCache.get(DVTImages.NONE);

	}

	@Override
	public String getText(Object element) {
		String ret = describeElement(element);

		// describeElement returns null for non-wrappers and for element types it does not handle,
		// so the viewer gets an empty label instead.
		if (ret == null)
			return "";

		return ret;
	}

	private String describeElement(Object element) {
		if (!(element instanceof RfTreeElementWrapper))
			return null;

		RfTreeElementWrapper elementWrapper = (RfTreeElementWrapper) element;
		Object matchText = elementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH);
		if (matchText != null)
			describeElement(elementWrapper.getRfElement());

		Object rfElement = elementWrapper.getRfElement();

		if (rfElement instanceof VhdlLanguageElement) {
			return (String) ((VhdlLanguageElement) rfElement).getInfo();
		}

		if (rfElement instanceof String) {
			return rfElement.toString();
		}

		if (rfElement instanceof RfNamedElement) {
			return ((RfNamedElement) rfElement).getName();
		}

		if (!(rfElement instanceof VhdlFileInstance)) {
			return null;
		}
		
		int index = ((VhdlFileInstance)rfElement).getIndex();
		// A zero or negative index gives the bare short name; e.g. index 2 on a.vhd yields "a.vhd
		// [2]".
		if (index <= 0) {
			return ((VhdlFileInstance) rfElement).getShortFileName();
		} else {
			return ((VhdlFileInstance) rfElement).getShortFileName() + " [" + index + "]";
		}

	}

}
