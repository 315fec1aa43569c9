/*
 * Marks a predefined function as deprecated: isDeprecated reports true and getComment prefixes the
 * inherited comment.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.List;

import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;

public class RfDeprecatedFunction extends RfPredefinedFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes no qualifiers, so it calls the five-argument superclass constructor.
	 */
	public RfDeprecatedFunction(String name, DataType type, List<ArgInfo> arguments, int kind,
			String predefinedComment) {
		super(name, type, arguments, kind, predefinedComment);
	}

	/**
	 * The prefix is built on each call rather than stored, e.g. "returns time" becomes
	 * "DEPRECATED: returns time".
	 */
	@Override
	public String getComment() {
		return new StringBuilder("DEPRECATED: ").append(super.getComment()).toString();
	}

	@Override
	public boolean isDeprecated() {
		return true;
	}
}
