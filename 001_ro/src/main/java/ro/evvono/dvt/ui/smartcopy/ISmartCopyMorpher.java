package ro.evvono.dvt.ui.smartcopy;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;

/**
 * Turns a copied model element of one language into the smart copy object that templates read.
 */
public interface ISmartCopyMorpher {

	/**
	 * @return the language whose elements this morpher takes
	 */
	public LanguageKind getLanguageKind();

	/**
	 * @return the smart copy object of the element, or null when it can't be morphed
	 */
	public ISCObject morph(IRfScopeElement element, LanguageKind kind);
}
