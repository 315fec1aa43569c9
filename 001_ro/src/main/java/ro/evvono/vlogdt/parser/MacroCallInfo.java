package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps information about all macro calls found inside a file. It contains a list of
 * {@link MacroCallItem} objects.
 */
public class MacroCallInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until the first addItem and again after clear, so callers must treat a null list
	 * as "no macro calls".
	 */
	private List<MacroCallItem> fMacroCalls;

	/**
	 * Add a new item to the list
	 * 
	 * @param item
	 *            The item to be added.
	 */
	public void addItem(MacroCallItem item) {
		if (fMacroCalls == null) {
			fMacroCalls = new ArrayList<MacroCallItem>();
		}
		fMacroCalls.add(item);
	}

	/**
	 * @return The list of {@link MacroCallItem} items
	 */
	public List<MacroCallItem> getItems() {
		// Returns the live list, not a copy, or null when nothing was added; changes made by the
		// caller show up here.
		return fMacroCalls;
	}

	/**
	 * Filters the macro call list to find all calls of a macros with a specific name.
	 * 
	 * @param name
	 *            <code>String</code> macro name
	 * @return The list of macro calls
	 */
	public List<MacroCallItem> getItems(String name) {
		// Stays null unless a call matches, so no match gives null rather than an empty list; the
		// same holds for the other filters except the prefix one.
		ArrayList<MacroCallItem> result = null;
		if (fMacroCalls == null) {
			return null;
		}
		for (MacroCallItem item : fMacroCalls) {
			if (name.equals(item.getName())) {
				if (result == null) {
					result = new ArrayList<MacroCallItem>();
				}
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Same as the single-name filter, but a call matches when its name is any member of the set.
	 */
	public List<MacroCallItem> getItems(Set<String> names) {
		ArrayList<MacroCallItem> result = null;
		if (fMacroCalls == null) {
			return null;
		}
		for (MacroCallItem item : fMacroCalls) {
			if (names.contains(item.getName())) {
				if (result == null) {
					result = new ArrayList<MacroCallItem>();
				}
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Unlike the other filters, this returns an empty list when nothing matches and null only when
	 * no call was ever added.
	 */
	public List<MacroCallItem> getItemsWithPrefix(String prefix) {
		if (fMacroCalls == null) {
			return null;
		}
		ArrayList<MacroCallItem> result = new ArrayList<MacroCallItem>();
		for (MacroCallItem item : fMacroCalls) {
			if (item.getName().startsWith(prefix)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * A call matches when both its name and its whole argument list match, using the
	 * null-versus-empty rules of parametersEqual.
	 */
	public List<MacroCallItem> getItemsWithArgs(String name, String[] args) {
		ArrayList<MacroCallItem> result = null;
		if (fMacroCalls == null) {
			return null;
		}
		for (MacroCallItem item : fMacroCalls) {
			if (name.equals(item.getName()) && item.parametersEqual(args)) {
				if (result == null) {
					result = new ArrayList<MacroCallItem>();
				}
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * A call matches on name and first argument only; a missing first argument equals a null or
	 * empty arg.
	 */
	public List<MacroCallItem> getItemsWithFirstArg(String name, String arg) {
		ArrayList<MacroCallItem> result = null;
		if (fMacroCalls == null) {
			return null;
		}
		for (MacroCallItem item : fMacroCalls) {
			if (name.equals(item.getName()) && item.firstParametersEquals(arg)) {
				if (result == null) {
					result = new ArrayList<MacroCallItem>();
				}
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Clears the contents of the macro call list
	 */
	public void clear() {
		if (fMacroCalls != null) {
			fMacroCalls.clear();
		}
		// Clearing the old list first also empties any list a caller got earlier from getItems().
		fMacroCalls = null;
	}
}
