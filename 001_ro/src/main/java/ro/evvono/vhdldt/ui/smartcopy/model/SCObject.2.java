/*
 * Holds the reflection object behind each smart-copy model element and resolves its name lazily
 * through SmartCopyMorpher.nameOf. A failed lookup is logged and leaves name null, so hasName
 * reports false and the next getName retries.
 */
package ro.evvono.vhdldt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCNameAspect;
import ro.evvono.dvt.ui.smartcopy.model.SCAbstractObject;
import ro.evvono.vhdldt.ui.smartcopy.SmartCopyMorpher;

public class SCObject extends SCAbstractObject implements ISCNameAspect {

	protected String name;
	
	public SCObject(Object theObject){
		SmartCopyUtilsCommon.checkArgument(theObject);
		super.modelObject = theObject;
	}
	
	@Override
	public String getName() {
		try {
			if (name == null) {
				name = SmartCopyMorpher.nameOf(modelObject);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		return SmartCopyUtilsCommon.safeString(name);
	}

	@Override
	public boolean hasName() {
		getName();
		return SmartCopyUtilsCommon.hasText(name);
	}

}
