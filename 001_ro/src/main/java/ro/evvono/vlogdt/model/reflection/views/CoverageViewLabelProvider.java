/*
 * Supplies icons and text for a coverage tree of RfTreeElementWrapper rows. Column 0 shows a name
 * or label, and column 1 shows an abbreviated comment. Each column method unwraps the element and
 * picks a branch by type. Covergroups, covercrosses, coverpoints, fields, assert/expect checks and
 * package-name strings are handled here, and other named elements are passed to a
 * TypesViewLabelProvider. getImage and getText read column 0, while getTextForSearch joins columns
 * 0 and 1.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class CoverageViewLabelProvider extends VlogLabelProvider {
	// types labelProvider to get this part for file in the tree
	private TypesViewLabelProvider fTypesViewLabelProvider;

	public CoverageViewLabelProvider() {
		super();
		fTypesViewLabelProvider = new TypesViewLabelProvider();
	}

	public Image getColumnImage(Object element, int columnIndex) {

		if (!(element instanceof RfTreeElementWrapper)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		Object rfElement = ((RfTreeElementWrapper) element).getRfElement();

		// information about Vlog repository was added
		if (rfElement instanceof VlogLanguageElement) {
			if (columnIndex == 0) {
				return DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE);
			}
		}

		Image resultImage = null;

		// when package elements are shown
		if (rfElement instanceof String || columnIndex == 1) {
			// display nothing on the second column for the package
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else if (rfElement instanceof RfCovergroup) {
			// add icon for covergroup
			resultImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVERGROUP);
		} else if (rfElement instanceof RfCovercross) {
			// add icon for covercross
			resultImage = DVTImages.imageCache.getImage(DVTImages.COVER_CROSS);
		} else if (rfElement instanceof RfCoverpoint) {
			// add icon for coverpoint
			resultImage = DVTImages.imageCache.getImage(DVTImages.COVER_ITEM);
		} else if (rfElement instanceof RfField) {
			// add icon for field
			resultImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
		} else if (columnIndex == 0) {

			// try to get the image for standard element
			resultImage = fTypesViewLabelProvider.getImage(element);
		}

		if (resultImage == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		// overlay image?
		if (!((RfTreeElementWrapper) element).getOverlayStatus()) {
			return resultImage;
		}

		if (fDecorator != null) {
			resultImage = fDecorator.decorateImage(resultImage, element);
		}

		if (resultImage == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		return resultImage;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return null;
		}

		RfTreeElementWrapper wrapper = (RfTreeElementWrapper) element;

		// Making matched rows bold is a side effect of requesting column 0 text.
		if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			if (columnIndex == 0) {
				setBoldFont(wrapper);
			}
		}

		// make text for the element
		String value = null;

		Object rfElement = wrapper.getRfElement();

		// information about Vlog repository was added
		if (rfElement instanceof VlogLanguageElement && columnIndex == 0) {
			return (String) ((VlogLanguageElement) rfElement).getInfo();
		}

		// package element?
		if (rfElement instanceof String) {
			// Unlike the other branches, a package string is returned for every column, so its
			// search text becomes "pkg pkg" for a package named "pkg".
			value = (String) rfElement;
		} else if (rfElement instanceof RfCovergroup) {
			RfCovergroup tmpRfElement = (RfCovergroup) rfElement;
			// name
			if (columnIndex == 0) {
				value = tmpRfElement.getName();
			} else {
				// comment
				value = ViewsUtils.abbreviateText(tmpRfElement.getComment(), 100, true);
			}
		} else if (rfElement instanceof RfCoverpoint) {
			RfCoverpoint tmpRfElement = (RfCoverpoint) rfElement;
			// name
			if (columnIndex == 0) {
				value = tmpRfElement.getName();
			} else {
				// comment
				value = ViewsUtils.abbreviateText(tmpRfElement.getComment(), 100, true);
			}
		} else if (rfElement instanceof RfField) {
			RfField tmpRfElement = (RfField) rfElement;
			// name
			if (columnIndex == 0) {
				value = tmpRfElement.getName();
			} else {
				// comment
				value = ViewsUtils.abbreviateText(tmpRfElement.getComment(), 100, true);
			}
		} else if (rfElement instanceof RfAssertExpect) {
			RfAssertExpect tmpRfElement = (RfAssertExpect) rfElement;
			// name
			if (columnIndex == 0) {
				value = wrapper.getLabel();
			} else {
				// comment
				value = ViewsUtils.abbreviateText(tmpRfElement.getComment(), 100, true);
			}
		} else if ((rfElement instanceof RfNamedElement) && columnIndex == 0) {
			// try to get the text for standard element
			value = fTypesViewLabelProvider.getText(element);
		}

		return value;
	}

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	@Override
	public String getText(Object element) {
		String retValue = getColumnText(element, 0);

		// A null from getColumnText, for a non-wrapper or an unmatched element, becomes an empty
		// label.
		if (retValue == null) {
			return "";
		} else {
			return retValue;
		}
	}

	/**
	 * get all displayed text in a string
	 *
	 * @param element
	 * @return
	 */
	public String getTextForSearch(Object element) {
		StringBuilder result = new StringBuilder();

		// A null column appears as "null" in the result. For example, a named element handled by
		// the types provider gives its column 0 text followed by " null".
		result.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));

		return result.toString();
	}

}
