package ro.evvono.dvt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

/**
 * Build config language element.
 *
 * @param <T>
 *            the generic type
 */
public class BCLanguageElement<T> extends DVTLanguageElement<T> {

	/**
	 * Instantiates a new BC language element.
	 *
	 * @param e
	 *            the element
	 */
	public BCLanguageElement(T e) {
		// The language kind is always BC.
		super(e, LanguageKind.BC);
	}
}
