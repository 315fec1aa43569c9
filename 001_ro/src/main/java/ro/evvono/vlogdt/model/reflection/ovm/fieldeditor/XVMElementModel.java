/*
 * Base state shared by the field editor's element models: a name, a registration flag, a
 * corruption flag with a note, an optional macro reference and an optional registered name.
 * getState derives a code from these (0, 10, 11, 12 or 13), getCategory groups those codes, and
 * subclasses turn a state into text in getMessage. applyRegistration switches registration on or
 * off and lets the subclass refill its selection through loadPreferences. The selection hooks are
 * no-ops here and are overridden by models that hold a selection.
 */
package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.Objects;

import ro.evvono.vlogdt.parser.RfMacroRefInfo;

public abstract class XVMElementModel implements Cloneable {
	protected String name;
	protected boolean registered;
	protected RfMacroRefInfo macroRef;
	protected boolean corrupted;
	protected String note;
	protected String registeredName;
	
	/**
	 * Must be set by the subclass before getRegisteredName, matchesName or getState are called,
	 * since those read fallback names and the name map from it.
	 */
	protected FEConstants constants;

	public String getName() {
		return name;
	}
	
	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
	
	public boolean isRegistered() {
		return registered;
	}
	
	public boolean isCorrupted() {
		return corrupted;
	}

	public void setCorrupted(boolean corrupted) {
		this.corrupted = corrupted;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Requires a non-null macroRef.
	 */
	int getMacroLine() {
		return macroRef.getLine();
	}
	
	public RfMacroRefInfo getMacroRef() {
		return macroRef;
	}
	
	public void setMacroRef(RfMacroRefInfo macroRef) {
		this.macroRef = macroRef;
	}
	
	public boolean hasNoRegisteredName() {
		if (registeredName == null) {
			return true;
		}
		return false;
	}

	public String getRegisteredName() {
		// A null registeredName falls back to constants.fieldObject, while hasNoRegisteredName
		// still reports the raw null.
		return registeredName == null ? constants.fieldObject : registeredName;
	}
	
	public String getEffectiveName() {
		// A macro reference takes precedence, so its macro name is compared with the registered
		// name in getState.
		if (macroRef != null) {
			return macroRef.getMacroName();
		}
		return getRegisteredName();
	}
	
	public void setRegisteredName(String name) {
		this.registeredName = name;
	}

	public void applyRegistration(boolean isRegistration) {
		// Registration and corruption are set before loadPreferences runs, and the macro reference
		// is dropped only afterwards when unregistering, so getEffectiveName then falls back to
		// the registered name.
		setRegistered(isRegistration);
		setCorrupted(false);
		loadPreferences(isRegistration);
		if(!isRegistration) {
			macroRef = null;
		}
	}

	/**
	 * Used for auto-filling fields based on preferences after registration 
	 */
	protected abstract void loadPreferences(boolean isRegistration);

	/**
	 * @return the state code of this element
	 */
	public int getState() {
		// Checks run in order: null registeredName with registered and not corrupted gives 10;
		// null registeredName and not registered gives 11. For example, registeredName "p" with a
		// macro named "q" that the map does not pair with "p" gives 12.
		if (hasNoRegisteredName() && isRegistered() && !isCorrupted()) {
			return 10;
		} else if (hasNoRegisteredName() && !isRegistered()) {
			return 11;
		} else if (!hasNoRegisteredName() && isRegistered() 
				&& !matchesName(getRegisteredName(), getEffectiveName())) {
			// A name mismatch is checked before corruption, so a corrupted element with
			// mismatching names reports 12, not 13.
			return 12;
		} else if (isCorrupted()) {
			return 13;
		} else {
			return 0;
		}
	}

	private boolean matchesName(String registeredName, String effectiveName) {
		if (registeredName.equals(effectiveName)) {
			return true;
		}
		// Names also match when utilsToBeginMap maps either name to the other, checked in both
		// directions.
		if (constants.utilsToBeginMap.containsKey(effectiveName) &&
			constants.utilsToBeginMap.containsValue(registeredName) &&
			constants.utilsToBeginMap.get(effectiveName).equals(registeredName)) {
			return true;
		}
		if (constants.utilsToBeginMap.containsKey(registeredName) &&
			constants.utilsToBeginMap.containsValue(effectiveName) &&
			constants.utilsToBeginMap.get(registeredName).equals(effectiveName)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the category code derived from getState()
	 */
	public int getCategory() {
		// States 10 and 11 map to 2, states 12 and 13 map to 3, and 0 or any other state maps to
		// 1.
		switch (getState()) {
			case 10:
			case 11:
				return 2;
				
			case 12:
			case 13:
				return 3;
			
			default:
				return 1;
		}
	}

	/**
	 * Used for standard value displaying
	 * Overide if it has a value which is not `getName() : getType()`
	 */
	public String getLabel() {
		return null;
	}
	
	/**
	 * Clone the model
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copyModel();
	}
	
	public abstract XVMElementModel copyModel();
	
	@Override
	public boolean equals(Object obj) {
		// count only significant values
		if (!(obj instanceof XVMElementModel)) return false;
		XVMElementModel fm = (XVMElementModel) obj;
		if (!fm.getName().equals(this.name)) return false;
		if (fm.isRegistered() != this.registered) return false;
		if (fm.isCorrupted() != this.corrupted) return false;
		// The raw fields are compared, so a null name only matches another null name.
		if (!Objects.equals(fm.registeredName, this.registeredName)) return false;
		String facto = fm.getEffectiveName();
		// When the other element's effective name is null, that name is not compared at all.
		if (facto != null && !facto.equals(this.getEffectiveName())) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + Boolean.hashCode(registered);
		result = prime * result + Boolean.hashCode(corrupted);
		result = prime * result + ((registeredName == null) ? 0 : registeredName.hashCode());
		// The raw registeredName is hashed, as equals compares the raw field.
		result = prime * result + ((getEffectiveName() == null) ? 0 : getEffectiveName().hashCode());
		return result;
	}

	/**
	 * Default selection hooks do nothing; getSelectedIndex reports 0 and hasSelection reports
	 * false unless a subclass overrides them.
	 */
	public void setSelectedAt(int index, boolean isSelected) { }
	
	public void selectIndex(int index) { }
	
	public void clearSelectedValue() { }
	
	public boolean isSelectedAt(int index) {
		return false;
	}
	
	public int getSelectedIndex() {
		return 0;
	}
	
	/**
	 * Display a user readable message based on getState() value
	 * @return an appropriate message
	 */
	public abstract String getMessage();
	
	public void selectAll() { }
	
	public void clearSelected() { }
	
	/**
	 * @return true if any item is selected
	 */
	public boolean hasSelection() {
		return false;
	}

}
