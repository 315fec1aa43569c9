package ro.evvono.msdldt.model.reflection;

/**
 * Mask constants to be used for different kinds of named elements that appear
 * in different views or are useful as changes in the named elements structure.
 */
public interface IRfViewCommon {
    /**
     * Flag values that are powers of two so they can be combined with OR; several bits are left
     * unassigned.
     */
    public static final int TYPE_NONE = 0x0;
    public static final int TYPE_FIELD = 0x2;
    public static final int TYPE_FUNCTION = 0x4;
    public static final int TYPE_TYPE = 0x8;

    public static final int TYPE_BLOCK = 0x20;
    public static final int TYPE_STRUCT = 0x40;
    public static final int TYPE_PACKAGE = 0x200;
    public static final int TYPE_LIBRARY = 0x400;
    public static final int TYPE_ENUM_TYPE = 0x800;
    public static final int TYPE_CONSTRAINT = 0x1000;

    /**
     * Marks elements that belong to a language other than MSDL.
     */
    public static final int TYPE_OTHER_LANGUAGE = 0x4000;
}
