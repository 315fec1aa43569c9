package com.swtxml.util.types;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): converters from attribute text to the
 * simple types of widget properties.
 */
public final class SimpleTypes {

	/**
	 * Converts the text of an attribute to a value of the type.
	 */
	public interface ISimpleType<T> {
		T convert(String value);
	}

	public static final ISimpleType<String> STRING = value -> value;

	public static final ISimpleType<Boolean> BOOLEAN = value -> {
		if (!"true".equalsIgnoreCase(value.trim()) && !"false".equalsIgnoreCase(value.trim())) {
			throw new IllegalArgumentException("Expected true or false but found '" + value + "'");
		}
		return Boolean.valueOf(value.trim());
	};

	public static final ISimpleType<Integer> INTEGER = value -> Integer.valueOf(value.trim());

	/**
	 * Items are separated by ';' or ','; "a;b" and "a, b" both give {"a", "b"}, and an empty text
	 * gives no items.
	 */
	public static final ISimpleType<String[]> STRING_ARRAY = value -> {
		if (value == null || value.trim().isEmpty()) {
			return new String[0];
		}
		String[] items = value.split("[;,]");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	};

	private SimpleTypes() {
	}

	/**
	 * The converter for a property type, or null when the type has none.
	 */
	public static ISimpleType<?> forType(Class<?> type) {
		if (type == String.class) {
			return STRING;
		}
		if (type == boolean.class || type == Boolean.class) {
			return BOOLEAN;
		}
		if (type == int.class || type == Integer.class) {
			return INTEGER;
		}
		if (type == String[].class) {
			return STRING_ARRAY;
		}
		return null;
	}
}
