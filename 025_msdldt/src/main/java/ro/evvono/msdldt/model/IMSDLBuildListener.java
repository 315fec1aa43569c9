/*
 * Marker type for MSDL build listeners, adding no members to the inherited contract.
 */
package ro.evvono.msdldt.model;

import ro.evvono.dvt.model.IDVTBuildListener;

public interface IMSDLBuildListener extends IDVTBuildListener {

}
