/*
 * Chooses the icon for each search result line: constraint lines get an icon picked by their mode
 * call, lines of overridden matches get an access-kind icon with an override overlay, and every
 * other element falls back to the base provider's image.
 */
package ro.evvono.vlogdt.ui.search.text;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.vlogdt.ui.search.constraints.ConstraintLineElement;

public class FileLabelProvider extends BaseFileLabelProvider {

	public FileLabelProvider(AbstractTextSearchViewPage page, int orderFlag, ILabelDecorator labelDecorator) {
		super(page, orderFlag, labelDecorator);
	}

	@Override
	protected Image getLabelProviderImage(Object element) {
		// A null mode call means a plain constraint; the string "randomize_with" selects the
		// randomize-with icon and any other mode call the task icon.
		if (element instanceof ConstraintLineElement) {
			if (((ConstraintLineElement) element).getModeCall() != null) {
				if (((ConstraintLineElement) element).getModeCall().equals("randomize_with")) return DVTImages.imageCache.getImage(DVTImages.OUTLINE_RANDMOMIZE_WITH);
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
			} else
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
		} else if (element instanceof SearchMatchKindLineElement && ((SearchMatchKindLineElement) element).isOverridden()) {
			// Starts from the generic line-match image and tests write or setter before read or
			// getter, so a line flagged both write and read gets the write image; the chosen image
			// then gets the override overlay at the bottom-left corner.
			Image img = fLineMatchImage;
			if (((SearchMatchKindLineElement) element).isWrite() || ((SearchMatchKindLineElement) element).isSetter()) {
				img = fLineMatchWriteImage;
			} else if (((SearchMatchKindLineElement) element).isRead() || ((SearchMatchKindLineElement) element).isGetter()) {
				img = fLineMatchReadImage;
			} else if (((SearchMatchKindLineElement) element).isReadWrite()) {
				img = fLineMatchReadWriteImage;
			}
			Image decoratedImage = DVTImages.imageCache.getImage(new DecorationOverlayIcon(img, DVTImages.DESC_OVR_OVERRIDES, IDecoration.BOTTOM_LEFT));
			return decoratedImage;
		}
		return super.getLabelProviderImage(element);
	}

}
