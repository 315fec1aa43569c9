package ro.evvono.dvt.ui.smartcopy;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * A smart copy waiting to be pasted: the copied design unit, where it was copied from and the
 * language it was copied in.
 */
public class SmartCopyOrder {

	public final SmartCopyPlaceHolder placeHolder;
	/**
	 * The copied design unit; a paste returns no template when it is null.
	 */
	public final IRfScopeElement scope;
	/**
	 * The language of the copy, which picks the morpher, not the translater.
	 */
	public final LanguageKind language;

	public SmartCopyOrder(SmartCopyPlaceHolder placeHolder, IRfScopeElement scope, LanguageKind language) {
		this.placeHolder = placeHolder;
		this.scope = scope;
		this.language = language;
	}
}
