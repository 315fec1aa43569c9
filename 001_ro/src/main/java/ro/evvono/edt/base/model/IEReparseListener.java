/*
 * Extends IDVTReparseListener, adding only the SKIP_ERROR_REPORTING_LINE constant and no methods.
 */
package ro.evvono.edt.base.model;

import ro.evvono.dvt.model.IDVTReparseListener;

public interface IEReparseListener extends IDVTReparseListener {

	public final static int SKIP_ERROR_REPORTING_LINE = -1234567890;

}
