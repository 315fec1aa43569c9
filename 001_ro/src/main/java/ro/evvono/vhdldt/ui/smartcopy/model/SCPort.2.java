/*
 * Wraps a VHDL port for templates, resolving direction, type, range and initial value on first use
 * through SmartCopyMorpher's port getters and caching the results. Each getter logs a failure
 * instead of throwing, keeps the field null so the next call retries, and returns the value passed
 * through safeString.
 */
package ro.evvono.vhdldt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCVhdlPort;
import ro.evvono.vhdldt.ui.smartcopy.SmartCopyMorpher;

public class SCPort extends SCObject implements ISCVhdlPort {
	
	private String direction;
	private String type;
	private String range;
	private String initialValue;
	
	public SCPort(Object theObject) {
		super(theObject);
	}
	
	@Override
	public String getDirection() {
		try{
			if (direction == null){
				// directionOf rejects a direction that matches no VHDL_DIRECTION constant, so such
				// a port logs an error on every call.
				direction = SmartCopyMorpher.directionOf(super.modelObject);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		return SmartCopyUtilsCommon.safeString(direction);
	}
	
	@Override
	public String getType() {
		try {
			if (type == null) {
				type = SmartCopyMorpher.typeNameOf(super.modelObject);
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
				range = SmartCopyMorpher.rangeOf(super.modelObject);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		return SmartCopyUtilsCommon.safeString(range);
	}

	@Override
	public boolean hasRange() {
		this.getRange();
		return SmartCopyUtilsCommon.hasText(range);
	}

	@Override
	public boolean hasRangeConstraint() {
		this.getRange();
		// For example, range 1 to 8 yields true, while 3 downto 0 yields false, because only a
		// leading RANGE keyword in any case counts.
		if (SmartCopyUtilsCommon.hasText(range) && range.toUpperCase().startsWith("RANGE")) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getInitialValue() {
		try {
			if (initialValue == null) {
				initialValue = SmartCopyMorpher.initialValueOf(super.modelObject);
			}
		}
		catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
		}
		// Trimming applies only to the returned copy; hasInitialValue checks the untrimmed cached
		// field.
		return SmartCopyUtilsCommon.safeString(initialValue).trim();
	}

	@Override
	public boolean hasInitialValue() {
		this.getInitialValue();
		return SmartCopyUtilsCommon.hasText(initialValue);
	}
	
}
