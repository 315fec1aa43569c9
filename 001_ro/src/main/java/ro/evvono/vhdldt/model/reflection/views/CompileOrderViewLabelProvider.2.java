/*
 * Supplies icons and text labels for the nodes of a compile-order tree, in which each node is an
 * RfTreeElementWrapper around a language root, a VhdlFileInstance, a String or an RfNamedElement.
 * getImage and getText both unwrap the node first, and any object that is not a wrapper gets the
 * fallback icon or an empty label. Building a label also marks search matches on the wrapper, so
 * getText has a side effect.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.parser.VhdlFileInstance;

public class CompileOrderViewLabelProvider  extends VhdlLabelProvider{
	
	@Override
	public Image getImage(Object obj) {
		if (!(obj instanceof RfTreeElementWrapper)) {
			return DVTImages.imageCache.a(DVTImages.NONE);
		}

		Object element = ((RfTreeElementWrapper) obj).getRfElement();

		/* the Vhdl Language root */
		if (element instanceof VhdlLanguageElement) {
			return DVTImages.imageCache.a(DVTImages.VHDL_LANGUAGE);
		}
		else if (element instanceof VhdlFileInstance) {
			Image img = null;
			VhdlFileInstance fileInstance = (VhdlFileInstance) element;
			// Resolving the file against the wrapper's project is what chooses between the normal
			// and the gray module icon.
			IFile file = RfUtils.getFile(fileInstance, ((RfTreeElementWrapper) obj).getProject());
			if (file != null) {
				img = DVTImages.imageCache.a(DVTImages.DESC_VHDL_MODULE);
			} else {
				// file not found, use the gray icon
				img = DVTImages.imageCache.a(DVTImages.DESC_VHDL_MODULE_GRAY);
			}

			if (img == null)
				return DVTImages.imageCache.a(DVTImages.NONE);

			// fDecorator comes from VhdlLabelProvider and may be null, in which case the icon is
			// returned undecorated.
			if (fDecorator != null)
				return fDecorator.decorateImage(img, obj);
			else
				return img;
		}

		return DVTImages.imageCache.a(DVTImages.NONE);
	}
	
	@Override
	public String getText(Object obj) {

		String str = buildLabel(obj);

		if (str == null)
			return "";

		return str;
	}
	
	private String buildLabel(Object obj) {
		if (!(obj instanceof RfTreeElementWrapper))
			return null;

		RfTreeElementWrapper elementWrapper = (RfTreeElementWrapper) obj;
		// When the wrapper carries MATCH info, markMatch runs before any label text is chosen, so
		// every label request refreshes the match marking.
		if(elementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null){
			markMatch(elementWrapper);
		}
		
		Object element = elementWrapper.getRfElement();

		/* root node */
		if (element instanceof VhdlLanguageElement) {
			return (String) ((VhdlLanguageElement) element).getInfo();
		}
		else if (element instanceof String) {
			return element.toString();
		} else if (element instanceof RfNamedElement) {
			return ((RfNamedElement) element).getName();
		}
		
		else {
			// File instances are reached only after the String and RfNamedElement checks fail, so
			// the order of the branches decides which label a node gets.
			if (element instanceof VhdlFileInstance) {
				VhdlFileInstance fi = (VhdlFileInstance) element;
				int index = fi.getIndex();
				// An index of 0 or less gives the bare short name, for example "top.vhd", while an
				// index of 2 gives "top.vhd [2]".
				if (index <= 0)
					return fi.getShortFileName();
				return "" + fi.getShortFileName() + " [" + index + "]";
			}
		}

		return null;

	}
}
