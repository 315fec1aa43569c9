/*
 * Defines integer type flags, each a distinct single bit, so several element kinds can be combined
 * into one mask with bitwise OR and tested with AND.
 */
package ro.evvono.vlogdt.model.reflection;

public interface IRfViewCommon {
	/**
	 * Has no bits set, so it matches nothing when ANDed with any flag.
	 */
	public static final int TYPE_NONE = 0;
	/**
	 * Example mask: TYPE_CLASS | TYPE_FIELD gives 1 | 2 = 3.
	 */
	public static final int TYPE_CLASS = 1 << 0;
	public static final int TYPE_FIELD = 1 << 1;
	public static final int TYPE_FUNCTION = 1 << 2;
	public static final int TYPE_TASK = 1 << 3;
	public static final int TYPE_EVENT = 1 << 4;
	public static final int TYPE_MACRO = 1 << 5;
	public static final int TYPE_SCALAR = 1 << 6;
	public static final int TYPE_MODULE = 1 << 7;
	public static final int TYPE_PROGRAM = 1 << 8;
	public static final int TYPE_INTERFACE = 1 << 9;
	public static final int TYPE_INSTANCE = 1 << 10;
	public static final int TYPE_PACKAGE = 1 << 11;
	public static final int TYPE_PRIMITIVE = 1 << 12;
	public static final int TYPE_CHECKER = 1 << 13;
	public static final int TYPE_LIBRARY = 1 << 14;
	public static final int TYPE_CONSTRAINT = 1 << 15;
	/**
	 * Bits 0 through 16 are used, so all seventeen flags fit in an int.
	 */
	public static final int TYPE_OTHER_LANGUAGE = 1 << 16;
}
