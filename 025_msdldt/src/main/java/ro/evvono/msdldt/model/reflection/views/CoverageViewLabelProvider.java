/*
 * Labels the two-column coverage tree, where column 0 shows an element's name and icon and column
 * 1 its comment run through ViewsUtils.abbreviateText with a limit of 100. Covergroups and fields,
 * coverpoints included, are named directly. Any other named element borrows its column 0 text from
 * a private TypesViewLabelProvider. The single-column getImage and getText fall back to column 0.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class CoverageViewLabelProvider extends MSDLLabelProvider
{
	/**
	 * Used only for the column 0 text of named elements that are neither covergroups nor fields.
	 */
	private TypesViewLabelProvider fTypesViewLabelProvider;
	
	public CoverageViewLabelProvider()
	{
		super();
		fTypesViewLabelProvider = new TypesViewLabelProvider();
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex)
	{
		if ((element instanceof RfTreeElementWrapper) == false)
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		
		RfTreeElementWrapper rfTreeWrapper = (RfTreeElementWrapper) element;
		Object rfElement = rfTreeWrapper.getRfElement();
		
		if (rfElement instanceof MSDLLanguageElement && columnIndex == 0)
			return DVTImages.imageCache.getImage(DVTImages.SDL_LANGUAGE);

		// Column 1 and plain string rows never get an icon, whatever element they wrap.
		if ((rfElement instanceof String) || (columnIndex == 1))
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		
		Image image = null;
		
		if (rfElement instanceof RfNamedElement)
			image = ((RfNamedElement) rfElement).getImage();
		
		if (image == null)
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		
		// Decoration is applied only when the wrapper asks for an overlay, and a decorator result
		// of null falls back to the empty image.
		if (rfTreeWrapper.getOverlayStatus() == false)
			return image;

		if (fDecorator != null)
			image = fDecorator.decorateImage(image, element);
		
		if (image == null)
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		return image;
	}

	@Override
	public String getColumnText(Object wrapper, int columnIndex)
	{
		if ((wrapper instanceof RfTreeElementWrapper) == false)
			return null;

		RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) wrapper;

		// Only rendering column 0 of a matched row triggers the bold font.
		if (rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null && columnIndex == 0)
			setBoldFont(rfWrapper);
		
		Object rfElement = rfWrapper.getRfElement();
		
		if (rfElement instanceof MSDLLanguageElement && columnIndex == 0)
			return (String) ((MSDLLanguageElement) rfElement).getInfo();
		
		if (rfElement instanceof String)
			return (String) rfElement;
		
		if (rfElement instanceof RfCovergroup)
		{
			RfCovergroup rfCoverGroup = (RfCovergroup) rfElement;
			if (columnIndex == 0)
				return rfCoverGroup.getName();
			
			return ViewsUtils.abbreviateText(rfCoverGroup.getComment(), 100, true);
		}
		
		// Coverpoint fields are tested before the general field case, though both produce the same
		// name and comment text.
		if (rfElement instanceof RfField && ((RfField) rfElement).getModifier() == FieldModifier.COVERPOINT)
		{
			RfField rfCoverpoint = (RfField) rfElement;
			if (columnIndex == 0)
				return rfCoverpoint.getName();
			
			return ViewsUtils.abbreviateText(rfCoverpoint.getComment(), 100, true);
		}
		
		if (rfElement instanceof RfField)
		{
			RfField rfField = (RfField) rfElement;
			if (columnIndex == 0)
				return rfField.getName();
			
			return ViewsUtils.abbreviateText(rfField.getComment(), 100, true);
		}
		
		if (rfElement instanceof RfNamedElement && columnIndex == 0)
		{
			return fTypesViewLabelProvider.getText(wrapper);
		}
		
		// Null means no text for this element and column pair, e.g. column 1 of an element handled
		// by the types provider; getText turns it into an empty string.
		return null;
	}

	@Override
	public Image getImage(Object element)
	{
		return getColumnImage(element, 0);
	}

	@Override
	public String getText(Object element)
	{
		String colText = getColumnText(element, 0);
		if (colText == null)
			return "";
		
        return colText;
	}
	
	@Override
	public String getTextForSearch(Object element)
	{
		StringBuilder str = new StringBuilder();
		// Search text joins both columns with a space, so a filter can match either the name or
		// the comment.
		str.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));
		return str.toString();
	}
}
