/*
 * Chooses the icon for each search result row. Constraint line elements get an image picked by
 * their kind, and every other element falls back to the base label provider's image.
 */
package ro.evvono.edt.base.ui.search.text;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.edt.base.ui.search.constraints.ConstraintLineElement;

public class FileLabelProvider extends BaseFileLabelProvider {

	public FileLabelProvider(AbstractTextSearchViewPage page, int orderFlag,
			ILabelDecorator textDecorator) {
		super(page, orderFlag, textDecorator);
	}

	@Override
	protected Image getLabelProviderImage(Object element) {
		if (element instanceof ConstraintLineElement) {
	   		// DO_KEEPING, GEN_KEEPING and NEW_WITH fall through to the OUTLINE_RANDMOMIZE_WITH
	   		// image, while any other kind reaches default and gets the constraint image.
	   		switch (((ConstraintLineElement)element).getKind()) {
	   			case DO_KEEPING:
	   			case GEN_KEEPING:
	   			case NEW_WITH:
	   				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_RANDMOMIZE_WITH);
   				default:
   					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
	   		}
		} else {
			return super.getLabelProviderImage(element);
		}
	}

}
