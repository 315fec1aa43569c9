package ro.evvono.pssdt.model.reflection;

/**
 * This interface encapsulates common rf view references.
 */
public interface IRfViewCommon {
	/**
	 * Bit flags meant to be OR-ed together, so every value must use its own bit.
	 */
	int TYPE_NONE = 0;
	int TYPE_FIELD = 1 << 1;
	int TYPE_FUNCTION = 1 << 2;
	int TYPE_TYPE = 1 << 3;
	int TYPE_BLOCK = 1 << 5;
	int TYPE_STRUCT = 1 << 6;
	int TYPE_PACKAGE = 1 << 9;
	int TYPE_LIBRARY = 1 << 10;
	int TYPE_ENUM_TYPE = 1 << 11;

	int TYPE_CONSTRAINT = 1 << 12;
		
	// constant used for other languages
	int TYPE_OTHER_LANGUAGE = 1 << 14;

}
