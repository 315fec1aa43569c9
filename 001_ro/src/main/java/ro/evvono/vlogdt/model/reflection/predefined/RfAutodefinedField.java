/*
 * Marks a predefined field as automatically defined by having isAutoDefined report true; the
 * constructor hands every argument unchanged to RfPredefinedField.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import ro.evvono.vlogdt.model.reflection.DataType;

/**
 * Predefined field that is reported as automatically defined.
 */
public class RfAutodefinedField extends RfPredefinedField {

	private static final long serialVersionUID = 1L;

	public RfAutodefinedField(String name, DataType type, int kind, int qualifiers, String defaultValue,
			String predefinedComment) {
		super(name, type, kind, qualifiers, defaultValue, predefinedComment);
	}

	@Override
	public boolean isAutoDefined() {
		return true;
	}

}
