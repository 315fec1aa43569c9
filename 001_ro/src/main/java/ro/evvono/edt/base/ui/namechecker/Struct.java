package ro.evvono.edt.base.ui.namechecker;

import java.util.HashSet;

/**
 * Struct type - stores collection of values having the following properties:
 * - there may be only one instance of a given value
 * - the values are stored from the most local scope to the universal (global) scope
 */
class Struct {
	/**
	 * Only the names declared at this level are kept here. Enclosing levels are reached through
	 * parent.
	 */
	private HashSet<String> vals = new HashSet<String>();

	private Struct parent; // enclosing scope, searched first

	protected Struct(Struct parent) {
		this.parent = parent;
	}

	protected void add(String val) {
		vals.add(val);
	}

	/**
	 * checks if a given element is present as value
	 * @param val element to check
	 * @return
	 */
	protected boolean contains(String val) {
		// The lookup walks the whole parent chain. A value found at any enclosing level counts as
		// present, so the answer does not depend on which level holds it.
		if (parent != null)
			if (parent.contains(val))
				return true;

		if (vals.contains(val))
			return true;
		else
			return false;
	}

	/**
	 * This returns the live set of this level only, without parent values.
	 */
	protected HashSet<String> getValues() {
		return vals;
	}
}
