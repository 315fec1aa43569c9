/*
 * Tree wrapper for E-language elements: getLanguageKind always reports LanguageKind.E.
 */
package ro.evvono.edt.base.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class RfTreeElementWrapper extends AbstractRfTreeElementWrapper {

	public RfTreeElementWrapper(Object rfElement, boolean hasSourceChanged) {
		super(rfElement, hasSourceChanged);
	}

	public RfTreeElementWrapper(Object rfElement) {
		super(rfElement);
	}
	
	public RfTreeElementWrapper() {
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	/**
	 * Returns a new empty wrapper of this class, with no element set.
	 */
	@Override
	public IDVTElementWrapper create() {
		RfTreeElementWrapper tew = new RfTreeElementWrapper();
		return tew;
	}

}
