package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Keeps info about a list fake instance.
 * 
 */
public class RfPseudoListField extends RfField {
	// field that has the TL[] type that this is the semantic root
	private RfField parentField;

	public RfPseudoListField(RfProject rfProject,
			RfStruct parentStruct, FullName fullName, RfField parentField) {
		super(rfProject, parentStruct, fullName);
		
		this.parentField = parentField;
	}

	
	@Override
	public void deepClean() {
		try {
			// The parent link is dropped before the superclass cleanup; any Throwable from either
			// step is logged and swallowed, so a failed cleanup never reaches the caller.
			parentField = null;
			super.deepClean();
		} catch(Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public RfField getParentField() {
		return parentField;
	}

}
