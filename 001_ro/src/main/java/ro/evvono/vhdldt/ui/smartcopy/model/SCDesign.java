/*
 * Adds the ISCDesign type to SCObject's lazily resolved name and keeps no state of its own.
 */
package ro.evvono.vhdldt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.model.ISCDesign;

public class SCDesign extends SCObject implements ISCDesign {
	
	public SCDesign (Object theObject) {
		super(theObject);
	}
	
}
