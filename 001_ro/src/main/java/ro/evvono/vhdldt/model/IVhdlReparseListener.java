package ro.evvono.vhdldt.model;

import ro.evvono.dvt.model.IDVTReparseListener;

/**
 * Re-parse listener interface for VHDL projects.
 *
 */
public interface IVhdlReparseListener extends IDVTReparseListener {
}
