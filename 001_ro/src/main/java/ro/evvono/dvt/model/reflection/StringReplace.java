package ro.evvono.dvt.model.reflection;

import java.io.Serializable;

/**
 * One piece of a macro body: its text, and whether macro arguments are substituted in it.
 */
public abstract class StringReplace implements Serializable {

	private static final long serialVersionUID = 1L;
	private final boolean fReplace;

	protected StringReplace(boolean replace) {
		this.fReplace = replace;
	}

	/**
	 * @return true if the macro parameter names in this piece are to be replaced by the arguments
	 */
	public boolean isReplace() {
		return this.fReplace;
	}

	public abstract String getString();

	@Override
	public int hashCode() {
		// The values Boolean.hashCode gives for true and false, so the hash matches equals, which
		// looks at the flag only.
		return fReplace ? 1231 : 1237;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StringReplace))
			return false;
		// The text is not compared: two pieces with the same flag are equal unless a subclass
		// overrides this.
		return fReplace == ((StringReplace) obj).fReplace;
	}
}
