/*
 * Supplies icons and text for a two-column checks tree whose rows are RfTreeElementWrapper
 * objects, with column 0 holding the name or label and column 1 holding an RfAssertExpect comment.
 * getColumnImage and getColumnText each unwrap the element and branch on its type: language info,
 * package-name strings and assert/assume/expect/restrict checks are handled here, and every other
 * element goes to a TypesViewLabelProvider. getImage, getText and getTextForSearch are thin
 * wrappers over those two column methods.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;

public class ChecksViewLabelProvider extends VlogLabelProvider {
	// types labelProvider to get this part for file in the tree
	private TypesViewLabelProvider fTypesViewLabelProvider;

	public ChecksViewLabelProvider() {
		super();
		fTypesViewLabelProvider = new TypesViewLabelProvider();
	}

	/**
	 * Only column 0 ever gets a real icon; every other column falls through with a null result and
	 * gets the NONE image.
	 */
	public Image getColumnImage(Object element, int columnIndex) {

		if (!(element instanceof RfTreeElementWrapper)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		Object rfElement = ((RfTreeElementWrapper) element).getRfElement();

		// information about Vlog repository was added
		if (rfElement instanceof VlogLanguageElement) {
			// A language element in any other column skips the remaining branches and ends up with
			// the NONE image.
			if (columnIndex == 0) {
				return DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE);
			}
		}

		Image resultImage = null;
		// when package elements are shown
		if (rfElement instanceof String && columnIndex == 0) {
			resultImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
		} else if (rfElement instanceof RfAssertExpect && columnIndex == 0) {
			RfAssertExpect tmpElement = (RfAssertExpect) rfElement;
			// The assert and assume branches return at once, so their icons never go through the
			// overlay decorator below. The concurrent check comes before the deferred check, so an
			// element reporting both gets the concurrent icon.
			if (tmpElement.isAssert()) {
				// assert concurrent assertion statement?
				if (tmpElement.isConcurrentAssertionStatement()) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_CONCURRENT);
				}

				// assert deferred value method?
				if (tmpElement.isDeferred()) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_IMMEDIATE_DEFERRED);
				}

				// assert immediate
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_IMMEDIATE);

			} else if (tmpElement.isAssume()) {
				// assume concurrent assertion statement?
				if (tmpElement.isConcurrentAssertionStatement()) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_CONCURRENT);
				}

				// assume deferred value method?
				if (tmpElement.isDeferred()) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_IMMEDIATE_DEFERRED);
				}

				// assume immediate
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_IMMEDIATE);

			} else if (tmpElement.isExpect()) {
				// Expect checks reuse the concurrent-assert icon and also return undecorated.
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_CONCURRENT);
			} else if (tmpElement.isRestrict()) {
				// Restrict is the only check kind that stores its icon and so can receive the
				// overlay decoration.
				resultImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_RESTRICT);
			}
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
			return fDecorator.decorateImage(resultImage, element);
		}

		return resultImage;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof RfTreeElementWrapper)) {
			return null;
		}

		RfTreeElementWrapper wrapper = (RfTreeElementWrapper) element;

		// Applying the bold font for search matches is a side effect of asking for column 0 text.
		if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			if (columnIndex == 0) {
				setBoldFont(wrapper);
			}
		}

		Object rfElement = wrapper.getRfElement();

		// information about Vlog repository was added
		if (rfElement instanceof VlogLanguageElement && columnIndex == 0) {
			// Only column 0 is covered here; a language element in column 1 falls through to the
			// empty string at the end.
			return (String) ((VlogLanguageElement) rfElement).getInfo();
		}

		if (rfElement instanceof RfAssertExpect) {
			if (columnIndex == 0) {
				return wrapper.getLabel();
			} else {
				// Column 1 passes the check's comment through ViewsUtils.abbreviateText with 100
				// and true.
				return ViewsUtils.abbreviateText(((RfAssertExpect) rfElement).getComment(), 100, true);
			}
		}

		// need to display this package element?
		if (columnIndex == 0 && rfElement instanceof String) {
			return (String) rfElement;
		} else if (columnIndex == 0) {
			// try to get the text for standard element
			return fTypesViewLabelProvider.getText(element);
		} else {
			return "";
		}
	}

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	@Override
	public String getText(Object element) {
		String retValue = getColumnText(element, 0);

		// Non-wrapper elements make getColumnText return null; this maps that to an empty label.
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

		// StringBuilder appends null as the text "null", so a non-wrapper element yields "null
		// null". An assert labelled "a1" with comment "x" yields "a1 x".
		result.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));

		return result.toString();
	}

}
