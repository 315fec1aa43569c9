/*
 * Marker type for PSS build listeners, adding nothing to IDVTBuildListener.
 */
package ro.evvono.pssdt.model;

import ro.evvono.dvt.model.IDVTBuildListener;

public interface IPSSBuildListener extends IDVTBuildListener {

}
