/*
 * Walks hid objects on behalf of a bind instance and clears the secondary scope of each hid it
 * visits.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

class RfBindInstanceHidVisitor extends RfHidVisitor{
	final RfInstance.RfBindInstance bindInstance;
	RfBindInstanceHidVisitor(RfInstance.RfBindInstance bindInstance) {
		this.bindInstance = bindInstance;
	}
	public boolean visit(IHidObject hidObject) {
		// The cast assumes every visited object is an RfHid; any other type throws
		// ClassCastException.
		RfHid hid = (RfHid) hidObject;
		hid.setSecondaryScope(null);
		return true;
	}
}
