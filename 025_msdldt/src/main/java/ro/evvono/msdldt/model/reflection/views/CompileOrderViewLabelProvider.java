/*
 * Supplies the icon and label for each row of the compile order view. A row may wrap a file
 * definition, a language root element, a plain string or a named element. Rows of any other kind
 * get the empty image and an empty label. A row carrying a match is switched to bold while its
 * text is computed.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class CompileOrderViewLabelProvider extends MSDLLabelProvider
{
	public CompileOrderViewLabelProvider()
	{
		super();
	}

	@Override
	public Image getImage(Object element)
	{
		if ((element instanceof RfTreeElementWrapper) == false)
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		
		RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) element;
		Object content = rfWrapper.getRfElement();
		
		if (content instanceof MSDLLanguageElement)
			return DVTImages.imageCache.getImage(DVTImages.SDL_LANGUAGE);
		
		if ((content instanceof RfFileDef) == false)
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		
		RfFileDef rfFileDef = (RfFileDef) content;
		IResource iResource = (IResource) rfFileDef.getAdapter(IResource.class);
		
		Image image = null;
		
		// A file definition that adapts to a workspace resource gets the normal module icon, and
		// one without a resource gets the gray variant.
		if (iResource != null)
			image = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE);
		else
			image = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE_GRAY);
		
		if (image == null)
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		
		if (fDecorator != null)
			return fDecorator.decorateImage(image, element);
		
		return image;
	}

	@Override
	public String getText(Object element)
	{
		String text = internalGetText(element);

		if (text == null)
			return "";

		return text;
	}

	private String internalGetText(Object element)
	{
		if ((element instanceof RfTreeElementWrapper) == false)
			return null;

		RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) element;

		// Computing the text also sets the bold font on wrappers that carry a MATCH attribute, so
		// calling getText has this side effect.
		if (rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null)
			setBoldFont(rfWrapper);

		Object content = rfWrapper.getRfElement();

		if (content instanceof MSDLLanguageElement)
			return (String) ((MSDLLanguageElement) content).getInfo();

		if (content instanceof String)
			return content.toString();

		if (content instanceof RfNamedElement)
			return ((RfNamedElement) content).getName();

		if ((content instanceof RfFileDef) == false)
			return null;

		RfFileDef fileDef = (RfFileDef) content;
		int index = fileDef.getIndex();

		// An index of zero or below shows the bare name; otherwise the index is appended in
		// brackets, e.g. name "top" with index 3 gives "top [3]".
		if (index <= 0)
			return fileDef.getName();

		return new StringBuilder(String.valueOf(fileDef.getName())).append(" [").append(index).append("]").toString();
	}
}
