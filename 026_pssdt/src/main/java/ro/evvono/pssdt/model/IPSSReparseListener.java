package ro.evvono.pssdt.model;

import ro.evvono.dvt.model.IDVTReparseListener;

/**
 * PSS marker for DVT reparse listeners; adds no members.
 */
public interface IPSSReparseListener extends IDVTReparseListener {

}
