/*
 * Wraps an arbitrary info value as a language element tagged with the PSS language kind.
 */
package ro.evvono.pssdt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

public class PSSLanguageElement<T> extends DVTLanguageElement<T> {

	public PSSLanguageElement(T info) {
		super(info, LanguageKind.PSS);
	}

}
