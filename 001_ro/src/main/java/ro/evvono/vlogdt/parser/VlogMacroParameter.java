/*
 * Holds one macro parameter's name and optional value, both passed through DVTStringUtil.intern,
 * and treats two parameters as equal when their names match, whatever their values.
 */
package ro.evvono.vlogdt.parser;

import java.io.Serializable;

import ro.evvono.dvt.utils.DVTStringUtil;

public class VlogMacroParameter implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String fName;
	private String fValue;

	public VlogMacroParameter(String name) {
		fName = DVTStringUtil.intern(name);
	}
	
	public String getName() {
		return fName;
	}

	public void setValue(String value) {
		this.fValue = DVTStringUtil.intern(value);
	}
	
	public String getValue() {
		return this.fValue;
	}
	
	@Override
	public String toString() {
		if (fValue == null) {
			return fName;
		} else {
			// With a value set, the result is the name, a space, "=" and the value, e.g. "WIDTH
			// =8"; without one it is the bare name.
			return fName + " =" + fValue;
		}
	}

	/**
	 * Only fName feeds the hash, matching equals, so a parameter keeps the same hash after
	 * setValue changes its value.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VlogMacroParameter other = (VlogMacroParameter) obj;
		if (fName == null) {
			if (other.fName != null)
				return false;
		} else if (!fName.equals(other.fName))
			return false;
		return true;
	}
	
}
