/*
 * Wraps a value as a language element whose kind is fixed to E.
 */
package ro.evvono.edt.base.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

public class ELanguageElement<T> extends DVTLanguageElement<T> {

	public ELanguageElement(T info) {
		super(info, LanguageKind.E);
	}
}
