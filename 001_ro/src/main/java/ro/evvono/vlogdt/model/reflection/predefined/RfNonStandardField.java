package ro.evvono.vlogdt.model.reflection.predefined;

import ro.evvono.vlogdt.model.reflection.DataType;

/**
 * The element is not present in any LRM, but present in some implementation (comment will always start with the word
 * NON_STANDARD)
 */
public class RfNonStandardField extends RfPredefinedField {

	private static final long serialVersionUID = 1L;

	public RfNonStandardField(String name, DataType type, int kind, int qualifiers, String defaultValue,
			String predefinedComment) {
		super(name, type, kind, qualifiers, defaultValue, predefinedComment);
	}

	public RfNonStandardField(RfNonStandardField field) {
		super(field);
	}

	@Override
	public String getComment() {
		// This uses the raw fPredefinedComment rather than super.getComment(), so any prefix the
		// parent would add is replaced by NON_STANDARD. A copy made with the copy constructor
		// produces the same text.
		return new StringBuilder("NON_STANDARD: ").append(fPredefinedComment).toString();
	}

	@Override
	public boolean isNonStandard() {
		return true;
	}

}
