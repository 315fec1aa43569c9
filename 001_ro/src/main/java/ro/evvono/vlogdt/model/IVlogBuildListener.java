/*
 * Marker interface that adds nothing to the inherited build listener contract.
 */
package ro.evvono.vlogdt.model;

import ro.evvono.dvt.model.IDVTBuildListener;

public interface IVlogBuildListener extends IDVTBuildListener {

}
