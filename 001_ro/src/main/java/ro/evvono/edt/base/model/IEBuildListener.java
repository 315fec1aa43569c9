/*
 * Marker interface that extends IDVTBuildListener and adds no members.
 */
package ro.evvono.edt.base.model;

import ro.evvono.dvt.model.IDVTBuildListener;

public interface IEBuildListener extends IDVTBuildListener {

	
	
}
