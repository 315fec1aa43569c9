/*
 * Marker interface that adds nothing to the inherited reparse listener contract.
 */
package ro.evvono.vlogdt.model;

import ro.evvono.dvt.model.IDVTReparseListener;

public interface IVlogReparseListener extends IDVTReparseListener {

}
