/*
 * Carries isolation-cell settings, together with three enumerations of allowed option values and a
 * PinGroup record that ties a pin to its supply and ground names.
 */
package ro.evvono.dvt.power.format;

import java.util.List;

public class DVTPFIsolationCellInfo {

	public DVTPFIsolationCellInfo(String name, String pin, String range) {
	}
	
	public void setName(String name) {
	}

	public void setPins(List<String> pins) {
	}

	public void setInputPins(List<String> input_pins) {
	}

	public void setPowerSupply(String power_supply) {
	}

	public void setLabel(String label) {
	}

	public void setEnabled(boolean enabled) {
	}

	public void setValidLocation(UPFValidLocation valid_location) {
	}

	public void setClampValue(UPFClampValue clamp_value) {
	}

	public void setNoEnableValue(UPFNoEnableValue no_enable_value) {
	}

	public void setPinGroups(List<PinGroup> pin_groups) {
	}
	
	public static enum UPFValidLocation {
		SOURCE, 
		SINK, 
		ON,
		OFF,
		ANY
	}
	
	public static enum UPFClampValue {
		HIGH, 
		LOW, 
		UNDEFINED
	}
	
	public static enum UPFNoEnableValue {
		HIGH, 
		LOW, 
		HOLD
	}
	
	/**
	 * Holds a pin name with its supply and ground names; the fields are package-private and have
	 * no setters, so outside this package the three values stay as constructed.
	 */
	public static class PinGroup {
		String pinName;
		String supplyName;
		String groundName;
		
		public PinGroup(String pinName, String supplyName, String groundName) {
			this.pinName = pinName;
			this.supplyName = supplyName;
			this.groundName = groundName;
		}
		
		public String getPinName() {
			return pinName;
		}
		
		public String getSupplyName() {
			return supplyName;
		}
		
		public String getGroundName() {
			return groundName;
		}
	}

}
