package ro.evvono.vhdldt.model;

import ro.evvono.dvt.model.IDVTBuildListener;

/**
 * Build listener interface for VHDL projects.
 *
 */
public interface IVhdlBuildListener extends IDVTBuildListener {
}
