/*
 * Labels CDT index-view trees: wrapped PDOM nodes are drawn by CDT's IndexLabelProvider, language
 * nodes by the C root icon and their info string, and anything else gets no icon or text.
 */
package ro.evvono.dvt.cdt.model.reflection.views;

import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.internal.ui.indexview.IndexLabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * 
 * CDT Index Types View label provider.
 * 
 */
public class TypesViewLabelProvider extends DVTRfLabelProvider {

	public Image getImage(Object element) {
		if(!(element instanceof RfTreeElementWrapper)){
			return null;
		}
		
		element = ((RfTreeElementWrapper)element).getRfElement();
		if(element instanceof IPDOMNode){
			return IndexLabelProvider.getImage((IPDOMNode)element);
		}else if(element instanceof CDTLanguageElement){
			return DVTImages.imageCache.getImage(DVTImages.C_ROOT);
		}
		
		return null;
	}
	
	@Override
	public String getText(Object element) {
		// Unlike getImage, a bare PDOM node is also accepted here and labelled directly, without
		// unwrapping or match bolding.
		if(element instanceof IPDOMNode){
			return IndexLabelProvider.getText((IPDOMNode)element);
		}

		if(!(element instanceof RfTreeElementWrapper)){
			return null;
		}
		
		RfTreeElementWrapper rfTreeElementWrapper = (RfTreeElementWrapper)element;
		// Rows flagged with a match attribute are bolded before their text is returned.
		if(rfTreeElementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null){
			setBoldFont(rfTreeElementWrapper);
		}

		element = rfTreeElementWrapper.getRfElement();
		if(element instanceof IPDOMNode){
			return IndexLabelProvider.getText((IPDOMNode)element);
		}else if(element instanceof CDTLanguageElement){
			return (String)((CDTLanguageElement)element).getInfo();
		}
		
		return null;
	}

}
