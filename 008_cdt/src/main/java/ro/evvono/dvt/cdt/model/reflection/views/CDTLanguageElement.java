/*
 * Tree element for the C/C++ language root row, bound to LanguageKind.CPP.
 */
package ro.evvono.dvt.cdt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

public class CDTLanguageElement<T> extends DVTLanguageElement<T> {

	public CDTLanguageElement(T info) {
		super(info, LanguageKind.CPP);
	}

}
