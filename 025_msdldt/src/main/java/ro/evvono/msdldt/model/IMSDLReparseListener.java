/*
 * Marker type for MSDL reparse listeners, adding nothing to the inherited contract.
 */
package ro.evvono.msdldt.model;

import ro.evvono.dvt.model.IDVTReparseListener;

public interface IMSDLReparseListener extends IDVTReparseListener {

}
