/*
 * StringReplace that carries a plain string and passes its regex flag to the superclass. Equality
 * and hashing add the trimmed string to whatever the superclass compares, so " a " and "a" compare
 * equal and hash alike.
 */
package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.model.reflection.StringReplace;

public final class RegularStringReplace extends StringReplace {

	private static final long serialVersionUID = 1L;
	public String fString;
	
	public RegularStringReplace(String string, boolean regex) {
		super(regex);
		this.fString = string;
	}

	@Override
	public String getString() {
		return this.fString;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((fString == null) ? 0 : this.fString.trim().hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RegularStringReplace other = (RegularStringReplace) obj;
		// Two null strings are equal. A single null string counts as empty, so null equals "  ",
		// and both hash to 0.
		if (fString == null && other.fString == null)
			return true;
		
		String otherString = other.fString == null ? "" : other.fString.trim();
		
		String string = fString == null ? "" : fString.trim();
		return otherString.equals(string);
	}

	
}
