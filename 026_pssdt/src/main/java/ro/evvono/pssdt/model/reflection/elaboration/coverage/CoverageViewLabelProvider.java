/*
 * Gives coverage tree rows their text and icons from the wrapped coverage instance elements:
 * column 1 shows the name and the element's image, column 2 its cover info, and column 4 its
 * comment. getImage, getText and getTextForSearch reuse these column methods, so columns without a
 * case yield null or an empty label.
 */
package ro.evvono.pssdt.model.reflection.elaboration.coverage;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageModel;

/**
 * Coverage view label provider
 */
public class CoverageViewLabelProvider extends DVTBaseLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Only column 1 carries an image; a non-wrapper gets the NONE image, while a wrapper
		// around anything other than a coverage instance element gets no image.
		if (columnIndex != 1)
			return null;
		if (!(element instanceof DVTTreeElementWrapper))
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		Object instance = ((DVTTreeElementWrapper)element).getRfElement();
		if (!(instance instanceof CoverageModel.ICoverageInstanceElement)) {
			return null;
		}
		return ((CoverageModel.ICoverageInstanceElement)instance).getImage();
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof DVTTreeElementWrapper)) {
			return null;
		}
		Object instance = ((DVTTreeElementWrapper)element).getRfElement();
		// Each column index picks one property; indexes 0 and 3, and any others, fall through to
		// null.
		if (instance instanceof CoverageModel.ICoverageInstanceElement && columnIndex == 1) {
			return ((CoverageModel.ICoverageInstanceElement)instance).getName();
		}
		if (instance instanceof CoverageModel.ICoverageInstanceElement && columnIndex == 2) {
			return ((CoverageModel.ICoverageInstanceElement)instance).coverInfo().toString();
		}
		if (instance instanceof CoverageModel.ICoverageInstanceElement && columnIndex == 4) {
			return ((CoverageModel.ICoverageInstanceElement)instance).getComment();
		}
		return null;
	}

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 1);
	}

	@Override
	public String getText(Object object) {
		// Column 0 has no case in getColumnText, so the null check turns its result into an empty
		// string.
		String result = getColumnText(object, 0);
		if (result == null)
			return ""; //$NON-NLS-1$
		return result;
	}

	@Override
	public String getTextForSearch(Object element) {
		StringBuilder result = new StringBuilder();
		// Joins the texts of columns 0 and 1 with one space to form the string that searches match
		// against.
		result.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1)); //$NON-NLS-1$
		return result.toString();
	}

}
