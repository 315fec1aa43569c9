/*
 * Wraps any info object as a language element tagged with the VHDL language kind.
 */
package ro.evvono.vhdldt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

public class VhdlLanguageElement<T> extends DVTLanguageElement<T> {

	public VhdlLanguageElement(T info) {
		super(info, LanguageKind.VHDL);
	}
}
