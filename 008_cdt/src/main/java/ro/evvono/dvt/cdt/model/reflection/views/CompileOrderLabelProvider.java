/*
 * Supplies icons and labels for compile-order tree rows, each an RfTreeElementWrapper unwrapped to
 * its model object. Language nodes get the C root icon and their info string, and placeholder
 * entries get the blank icon and their own text. File instances get the file icon and their tree
 * name.
 */
package ro.evvono.dvt.cdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.cdt.model.reflection.CDTFileInstance;
import ro.evvono.dvt.cdt.model.reflection.RfDummyElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * 
 * Label Provider for CDT Compile View
 * 
 */
public class CompileOrderLabelProvider extends DVTRfLabelProvider {
	
	public Image getImage(Object element) {
		if(!(element instanceof RfTreeElementWrapper)){
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		Object rfElement = ((RfTreeElementWrapper)element).getRfElement();
		// jumps over non info items
		if (rfElement instanceof RfDummyElement) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else if (rfElement instanceof CDTLanguageElement){
			return DVTImages.imageCache.getImage(DVTImages.C_ROOT);
		}
		
		// Any other wrapped object, file instances included, gets the file icon, passed through
		// the decorator when one is set.
		Image result = DVTImages.imageCache.getImage(DVTImages.C_FILE);
		if(fDecorator != null) {
			result = fDecorator.decorateImage(result, element);
		}
		return result;
	}

	@Override
	public String getText(Object element) {
		if(!(element instanceof RfTreeElementWrapper)){
			return null;
		}
		
		Object object = ((RfTreeElementWrapper)element).getRfElement();
		if(object == null){
			return ""; //$NON-NLS-1$
		}
		
		// jumps over non info items
		if (object instanceof CDTLanguageElement) {
			return (String) ((CDTLanguageElement)object).getInfo();
		} else if (object instanceof RfDummyElement) {
			return object.toString();
		}

		// Only rows that are neither language nor placeholder nodes reach the match check, so
		// those two kinds are never bolded.
		if(((RfTreeElementWrapper)element).getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null){
			setBoldFont((RfTreeElementWrapper)element);
		}

		if(object instanceof CDTFileInstance){
			return ((CDTFileInstance)object).getTreeName();
		}
		
		return ""; //$NON-NLS-1$
	}

}
