package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Label provider for the Coverage View.
 */
public class CoverageViewLabelProvider extends PSSLabelProvider {

	/**
	 * Delegate used for column 0 of named elements that are neither covergroups nor fields.
	 */
	private TypesViewLabelProvider fTypesViewLabelProvider = new TypesViewLabelProvider();

	public Image getColumnImage(Object element, int columnIndex) {
		if (!(element instanceof RfTreeElementWrapper))
			return DVTImages.imageCache.getImage(DVTImages.NONE);

		RfTreeElementWrapper rfw = (RfTreeElementWrapper) element;

		// check it's element type
		Object rfElement = rfw.getRfElement();
		// Column 1 never shows an image; language nodes get their icon only in column 0.
		if (rfElement instanceof PSSLanguageElement && columnIndex == 0) {
			return DVTImages.imageCache.getImage(DVTImages.PSS_LANGUAGE);
		}

		Image img = null;

		// we don't want images on the second column
		if (rfElement instanceof String || columnIndex == 1) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		if (rfElement instanceof RfNamedElement) {
			img = ((RfNamedElement) rfElement).getImage();
		}

		// if there is no image, return the empty placeholder image
		if (img == null)
			return DVTImages.imageCache.getImage(DVTImages.NONE);

		// Elements with overlay status off are returned undecorated.
		if (!rfw.getOverlayStatus())
			return img;

		if (fDecorator != null) {
			img = fDecorator.decorateImage(img, element);
		}

		if (img == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		return img;
	}

	public String getColumnText(Object wrapper, int columnIndex) {
		if (!(wrapper instanceof RfTreeElementWrapper))
			return null;

		RfTreeElementWrapper rfw = (RfTreeElementWrapper) wrapper;

		// check if it matches the filter and set the corresponding font
		// (this is needed for multiple viewer contributors)
		Object filteredObject = rfw.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH);
		// Bold is applied only while rendering column 0, so one match sets the font once per row.
		if (filteredObject != null && columnIndex == 0) {
			setBoldFont(rfw);
		}

		// check it's element type and remove the extra white spaces from the
		// description text
		Object element = rfw.getRfElement();
		if (element instanceof PSSLanguageElement && columnIndex == 0) {
			return (String) ((PSSLanguageElement) element).getInfo();
		} else if (element instanceof String) {
			return (String) element;
		} else if (element instanceof RfCovergroup) {
			if (columnIndex == 0) {
				return ((RfCovergroup) element).getName();
			} else {
				// Column 1 shows the comment trimmed to 100 characters to keep rows single-width.
				return ViewsUtils.abbreviateText(((RfCovergroup) element).getComment(), 100, true);
			}
		} else if (element instanceof RfField && ((RfField) element).getFieldModifier() == FieldModifier.COVERPOINT) {
			RfField rcf = (RfField) element;
			if (columnIndex == 0) {
				return rcf.getName();
			} else {
				return ViewsUtils.abbreviateText(rcf.getComment(), 100, true);
			}
		} else if (element instanceof RfField) {
			RfField rff = (RfField) element;
			if (columnIndex == 0) {
				return rff.getName();
			} else {
				return ViewsUtils.abbreviateText(rff.getComment(), 100, true);
			}
		} else if (element instanceof RfNamedElement && columnIndex == 0) {
			return fTypesViewLabelProvider.getText(wrapper);
		}

		return null;
	}

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	@Override
	public String getText(Object object) {

		String text = getColumnText(object, 0);
		if (text == null) {
			return "";
		}
		return text;
	}

	/**
	 * Used by the filter. Returns the text that should be used for search.
	 */
	public String getTextForSearch(Object element) {
		// Null column text is appended as the word "null", so a row with no description searches
		// as e.g. "cg null".
		StringBuilder sb = new StringBuilder();
		sb.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));
		return sb.toString();
	}

}
