package ro.evvono.dvt.model.reflection.semantic.extension2;

/**
 * Operand category reported by the transformers. UNKNOWN is returned both for a null operand and
 * for types missing from the known-scalar cache. NULL is also returned when a language has no
 * transformer, so it does not only mean the null value.
 */
public enum SDataTypeCategory {
    /**
     * Illegal category
     */
    ILLEGAL,
    
    /**
     * Untyped
     */
    UNKNOWN, 
    
    /**
     * Numeric category
     */
    NUMERIC, 
    /**
     * Short-real floating point category
     */
    SHORTREAL, 
    /**
     * Real floating point category
     */
    REAL, 
    
    /**
     * String category
     */
    STRING,
    
    /**
     * A string literal
     */
    LITERAL_STRING,

    /**
     * A class type
     */
    CLASS, 
    
    /**
     * A modport type
     */
    MODPORT,
    
    /**
     * A SystemVerilog interface type
     */
    INTERFACE, 
    
    /**
     * A non-interface design instance type
     */
    NON_INTERFACE_DESIGN,
    
    /**
     * A generic interface type
     */
    GENERIC_INTERFACE, 

    /**
     * A covergroup type
     */
    COVERGROUP, 
    
    /**
     * A clocking block object
     */
    CLOCKING_BLOCK, 
    
    /**
     * A package object
     */
    PACKAGE, 
    
    /**
     * Packed fixed size arrays
     */
    FIXED_SIZE_ARRAY_PACKED, 
    
    /**
     * Unpacked fixed size arrays
     */
    FIXED_SIZE_ARRAY_UNPACKED, 
    
    /**
     * Dynamic arrays are arrays that can be re-sized at run-time
     */
    DYNAMIC_ARRAY, 
    
    /**
     * Associative arrays
     */
    ASSOCIATIVE_ARRAY, 
    
    /**
     * Queues
     */
    QUEUE, 
    
    /**
     * An enumeration
     */
    ENUM, 
    
    /**
     * A packed union
     */
    UNION_PACKED, 
    
    /**
     * An unpacked union
     */
    UNION_UNPACKED, 

    /**
     * Unpacked structs
     */
    STRUCT_UNPACKED, 
    
    /**
     * Packed structs
     */
    STRUCT_PACKED,
    
    /**
     * An event
     */
    EVENT, 
    
    /**
     * The null value
     */
    NULL,
    
    /**
     * The void type
     */
    VOID,
    
    /**
     * The 'chandle' type
     */
    CHANDLE,
    
    /**
     * The special 'new' value
     */
    NEW,

    /** A constraint object */
    CONSTRAINT,

    /**
     * A collection on which MEMBERSHIP/SET operations are possible.
     */
    SET
}
