/*
 * Models one field row in a field editor: a field's name and type, its registration and corruption
 * state, a set of chosen flag names and at most one chosen format name. Index-based selection
 * calls from the editor are turned into names through the shared constants (flagNames for the set,
 * formatNames for the single value), so the stored state does not depend on array positions.
 * loadPreferences resets the selection to type defaults and then fills it from the plugin
 * preference store when the field is being registered. copy builds a detached duplicate that clone
 * and copyModel both return.
 */
package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public class FieldModel extends XVMElementModel implements Cloneable {
	public static final int INDEX_LIMIT = 4;
	public static final int INDEX_FIRST = 0;
	
	private String type;
	/**
	 * Holds names taken from constants.flagNames; being a set, selecting the same flag twice keeps
	 * one entry.
	 */
	private Set<String> selected;
	/**
	 * Holds one name from constants.formatNames, or the empty string when no format is chosen,
	 * which hasSelection and getDisplayValue treat as "nothing selected".
	 */
	private String selectedValue;
	private RfField reflectField;
	
	/**
	 * This constructor leaves macroRef null, so getEffectiveName falls back to the registered
	 * name, and it starts with an empty flag set and no format.
	 */
	public FieldModel(RfField field, String rName, String name, String type, boolean registered, 
			boolean corrupted, String note, FEConstants c) { 
		this.name = name;
		this.type = type;
		this.registered = registered;
		this.corrupted = corrupted;
		this.note = note;
		this.selectedValue = "";
		this.selected = new HashSet<String>();
		this.reflectField = field;
		this.registeredName =rName;
		this.constants = c;
	}
	
	/**
	 * The incoming set is copied, so later changes by the caller do not reach this model; the
	 * model always starts registered and not corrupted, with no note.
	 */
	public FieldModel(RfField field, String rName, RfMacroRefInfo macro, String name, String type, String selectedValue, Set<String> selected, FEConstants c) {
		this.name = name;
		this.type = type;
		this.registered = true;
		this.corrupted  =false;
		this.selectedValue = selectedValue;
		this.selected = new HashSet<String>(selected);
		this.reflectField = field;
		this.macroRef = macro;
		this.registeredName = rName;
		this.constants = c;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getSelectedValue() {
		return selectedValue;
	}
	@Override
	public int getSelectedIndex() {
		// Linear search by name; returns -1 when selectedValue matches no entry in formatNames.
		for (int i = 0; i < constants.formatNames.length; i++) {
			if (constants.formatNames[i].equals(selectedValue)) {
				return i;
			}
		}
		return -1;
	}
	
	public void setSelectedValue(String value) {
		this.selectedValue = value;
	}
	@Override
	public void selectIndex(int index) {
		// index must lie within formatNames, otherwise the array access throws.
		this.selectedValue = constants.formatNames[index];
	}
	
	public Set<String> getSelected() {
		return selected;
	}
	
	@Override
	public void setSelectedAt(int index, boolean isSelected) {
		if (isSelected) {
			selected.add(constants.flagNames[index]);
		} else {
			selected.remove(constants.flagNames[index]);
		}
	}
	
	public boolean isSelected(String value) {
		return this.selected.contains(value);
	}
	
	@Override
	public boolean isSelectedAt(int index) {
		return this.selected.contains(constants.flagNames[index]);
	}
	
	public RfField getReflectField() {
		return reflectField;
	}
	
	public void setReflectField(RfField field) {
		this.reflectField = field;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares name, type, both state flags, the format, the macro reference and the flag set;
		// note, registeredName and reflectField are not part of equality.
		if (!(obj instanceof FieldModel)) return false;
		FieldModel fm = (FieldModel) obj;
		if (!fm.name.equals(this.name)) return false;
		if (!fm.type.equals(this.type)) return false;
		if (fm.corrupted != this.corrupted) return false;
		if (fm.registered != this.registered) return false;
		if (!fm.selectedValue.equals(this.selectedValue)) return false;
		if ((fm.macroRef == null && this.macroRef != null) ||
			(fm.macroRef != null && this.macroRef == null)) {
			return false;
		}
		if (fm.macroRef != null && this.macroRef != null) {
			// Macro references are compared by identity, so two distinct objects with the same
			// content count as different.
			if (fm.macroRef != this.macroRef) return false;
		}
		return fm.selected.equals(this.selected);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + Boolean.hashCode(corrupted);
		result = prime * result + Boolean.hashCode(registered);
		result = prime * result + ((selectedValue == null) ? 0 : selectedValue.hashCode());
		result = prime * result + ((macroRef == null) ? 0 : macroRef.hashCode());
		result = prime * result + ((selected == null) ? 0 : selected.hashCode());
		return result;
	}
	
	public String getDisplayValue() {
		// Flags come first and the format last: with the flag set {"A"} and selectedValue "B" the
		// result is "A | B", and with no flags and selectedValue "B" it is just "B".
		String out = DVTStringUtil.join(selected, " | ");
		if (!selectedValue.equals("")) {
			out = out.isEmpty() ? selectedValue : out + " | " + selectedValue;
		}
		return out;
	}
	
	@Override
	public String toString() {
		String delim = ", ";
		
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(this.name);
		sb.append(":");
		sb.append(this.type);
		sb.append(delim);
		sb.append(this.isRegistered() ? "registered" : "unregistered");
		sb.append(delim);
		sb.append(this.isCorrupted() ? "corrupted" : "not corrupted");
		sb.append(delim);
		sb.append(this.getDisplayValue());
		sb.append("]");

		return sb.toString();
	}
	
	public FieldModel copy() {
		Set<String> copySelected = new HashSet<String>();
		for (String s : selected) {
			copySelected.add(s);
		}
		// This constructor forces registered to true and corrupted to false, so the lines below
		// restore the source's actual state and its note.
		FieldModel copy = new FieldModel(reflectField, registeredName, macroRef, name, type, selectedValue, copySelected, constants);
		copy.setRegistered(registered);
		copy.setCorrupted(corrupted);
		copy.setNote(note);
		copy.setRegisteredName(registeredName);
		return copy;
	}

	@Override
	public boolean hasSelection() {
		// A selection is either any flag in the set or a non-empty format name.
		return !selected.isEmpty() || !selectedValue.equals("");
	}
	
	@Override
	public void loadPreferences(boolean isRegistration) {
		LSPreferenceStore store = VlogPlugin.getInstance().getLspStore();
		// The stored operations preference is a comma-separated list of flag names for this
		// methodology.
		List<String> prefData = Arrays.asList(PrefConst.getFieldOperations(store, constants.methodology).split(","));
		
		// The type default is applied before the radix preference is read, so when no format name
		// equals that preference, the default radix (or no format) stays in place.
		applyDefault();
		clearSelected();
		if (isRegistration) {
			for (int i = 0; i < constants.flagNames.length; i++) {
				if (prefData.contains(constants.flagNames[i])) {
					selected.add(constants.flagNames[i]);
				}
			}
			for (int i = 0; i < constants.formatNames.length; i++) {
				// The first format name equal to the stored radix preference wins, and the loop
				// stops there.
				if (PrefConst.getFieldRadix(store, constants.methodology).equals(constants.formatNames[i])) {
					setSelectedValue(constants.formatNames[i]);
					break;
				}
			}
		}
	}

	private void applyDefault() {
		String type = getType();
		// Only these four types get the default radix index; every other type is left with no
		// format.
		if (type.equals("bit") || type.equals("reg") || type.equals("logic") || type.equals("time")) {
			selectIndex(constants.defaultRadixIndex);
		} else {
			clearSelectedValue();
		}
	}

	@Override
	public void clearSelectedValue() {
		this.selectedValue = "";
	}
	
	@Override
	public void clearSelected() {
		this.selected.clear();
	}

	@Override
	public void selectAll() {
		this.selected.clear();
		for (String key : constants.flagNames) {
			selected.add(key);
		}
	}
	
	/**
	 * The given set is stored as is, so later changes the caller makes to it show up in this
	 * model.
	 */
	public void setSelected(Set<String> selected) {
		this.selected = selected;
	}

	int getLine() {
		return reflectField.getLine();
	}
	
	@Override
	public String getMessage() {
		// State 13 (corrupted) shows the free-text note; state 12 names both names; every other
		// state is looked up in messages.
		if (getState() == 13) {
			return note;
		} else if (getState() == 12) {
			return "This field is registered with `" + getEffectiveName() 
								+ " instead of `" + getRegisteredName() + ".";
		} else {
			return constants.messages.get(getState());
		}
	}
	
	@Override
	public String getLabel() {
		return getName() + " : " + getType();
	}
	
	@Override
	public XVMElementModel copyModel() {
		return this.copy();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
