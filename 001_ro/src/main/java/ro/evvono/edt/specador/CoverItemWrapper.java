/*
 * Wraps a cover item so the generic wrapper behaviour can present it to templates, keeping the
 * item in a package-visible field.
 */
package ro.evvono.edt.specador;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfCoverItem;

public class CoverItemWrapper extends Wrapper {
	RfCoverItem coverItem;

	CoverItemWrapper(SpecadorModel model, RfCoverItem covItem) {
		super(model, covItem);
		this.coverItem = covItem;
	}
}
