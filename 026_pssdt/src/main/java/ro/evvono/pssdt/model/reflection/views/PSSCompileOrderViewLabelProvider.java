/*
 * Supplies the display text for compile order view nodes and bolds any node that carries the MATCH
 * attribute. Language nodes show their info string, strings and named elements show their own
 * text, and file definitions show their name plus a bracketed value when their index exceeds 1.
 */
package ro.evvono.pssdt.model.reflection.views;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Compile order view label provider
 */
public class PSSCompileOrderViewLabelProvider extends CompileOrderViewLabelProvider {

	@Override
	protected String internalGetText(Object obj) {
		if(!(obj instanceof RfTreeElementWrapper)) {
			return null;
		}
		
		RfTreeElementWrapper elementWrapper = (RfTreeElementWrapper)obj;
		if(elementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			setBoldFont(elementWrapper);
		}
		Object object = elementWrapper.getRfElement();
		if(object instanceof PSSLanguageElement) {
			return (String)((PSSLanguageElement)object).getInfo();
		}
		if(object instanceof String) {
			return object.toString();
		} else if(object instanceof RfNamedElement) {
			return ((RfNamedElement)object).getName();
		} else if(object instanceof RfFileDef) {
			RfFileDef fileDef = (RfFileDef)object;
			// Example: index 3 gives "name [2]", while index 0 or 1 gives just the name.
			int index = fileDef.getIndex() - 1;
			if(index <= 0) {
				return fileDef.getName();
			} else {
				return new StringBuilder(String.valueOf(fileDef.getName())).append(" [").append(index).append("]").toString();
			}
		}
		// Wrapped objects of any other kind, and non-wrapper objects, get null text.
		return null;
	}
}
