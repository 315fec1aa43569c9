package ro.evvono.dvt.model.reflection.semantic.extension2;

/**
 * Represents the category of an expression as defined by the data types it uses.
 *
 */
public enum SDataTypeCategory {
    ILLEGAL, //expression has errors, so it is illegal
    /**
     * Also returned for a null abstract and for types not in the known-scalar cache.
     */
    UNKNOWN, //the category is unknown

    // scalars
    NUMERIC,
    SHORTREAL,
    REAL,
    STRING,
    LITERAL_STRING, // example " a b c "

    // designs
    CLASS,
    MODPORT,
    INTERFACE,
    NON_INTERFACE_DESIGN, 

    GENERIC_INTERFACE,

    // various
    COVERGROUP,
    CLOCKING_BLOCK,
    PACKAGE,

    // arrays
    FIXED_SIZE_ARRAY_PACKED,
    FIXED_SIZE_ARRAY_UNPACKED,
    DYNAMIC_ARRAY,
    ASSOCIATIVE_ARRAY,
    QUEUE,

    ENUM,

    UNION_PACKED,
    UNION_UNPACKED,
    STRUCT_UNPACKED,
    STRUCT_PACKED,

    EVENT,
    /**
     * Also returned by SDataAbstracts.getOperandCategory when no transformer is registered for the
     * language.
     */
    NULL,
    
    VOID,
    CHANDLE,
    
    NEW,
    CONSTRAINT,
    
    SET;

}
