/*
 * Language element that fixes the language kind to MSDL for whatever info it wraps.
 */
package ro.evvono.msdldt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

public class MSDLLanguageElement<T> extends DVTLanguageElement<T>{
		public MSDLLanguageElement(T info){
			super(info,LanguageKind.MSDL);
		}
}
