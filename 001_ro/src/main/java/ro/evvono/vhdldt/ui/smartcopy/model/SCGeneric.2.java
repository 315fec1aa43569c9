/*
 * Wraps a VHDL generic variable for templates, resolving its type, range and initial value lazily
 * through SmartCopyMorpher's variable getters and caching each string. Failures are logged and
 * leave the field null, so later calls retry.
 */
package ro.evvono.vhdldt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCGeneric;
import ro.evvono.vhdldt.ui.smartcopy.SmartCopyMorpher;

public class SCGeneric extends SCObject implements ISCGeneric {

	private String type;
	private String range;
	private String initialValue;
	
	public SCGeneric(Object theObject) {
		super(theObject);
	}
	
	@Override
	public String getType() {
		try {
			if (type == null) {
				type = SmartCopyMorpher.variableTypeNameOf(super.modelObject);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		return SmartCopyUtilsCommon.safeString(type);
	}

	@Override
	public String getRange() {
		try {
			if (range == null) {
				range = SmartCopyMorpher.variableRangeOf(super.modelObject);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		return SmartCopyUtilsCommon.safeString(range);
	}

	@Override
	public String getInitialValue() {
		try {
			if (initialValue == null) {
				initialValue = SmartCopyMorpher.variableInitialValueOf(super.modelObject);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		// Only the returned value is trimmed; the cached field keeps its spacing, and
		// hasInitialValue tests that field.
		return SmartCopyUtilsCommon.safeString(initialValue).trim();
	}

	@Override
	public boolean hasType() {
		this.getType();
		return SmartCopyUtilsCommon.hasText(type);
	}

	@Override
	public boolean hasRange() {
		this.getRange();
		return SmartCopyUtilsCommon.hasText(range);
	}

	@Override
	public boolean hasRangeConstraint() {
		this.getRange();
		// For example, range 0 to 7 upper-cases to RANGE 0 TO 7 and gives true, whereas (7 downto
		// 0) gives false.
		if (SmartCopyUtilsCommon.hasText(range) && range.toUpperCase().startsWith("RANGE")) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean hasInitialValue() {
		this.getInitialValue();
		return SmartCopyUtilsCommon.hasText(initialValue);
	}

}
