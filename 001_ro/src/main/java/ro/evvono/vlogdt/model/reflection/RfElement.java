package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;

/**
 * Base class for the Reflection elements.
 * 
 */
public class RfElement implements Serializable, Cloneable {

	/** The serial version UID of this class */
	private static final long serialVersionUID = 2L;
	
	/**  Specifies if the element is none of the other constants */
	public static final int NONE = 0;
	/**  Specifies if the element is public */
	public static final int PUBLIC = 1;
	/**  Specifies if the element was parsed from a database */
	public static final int PRECOMPILED_DB = 2;
	/**  Specifies if the element is a reference to a Virtual Interface */
	public static final int VIRTUAL_INTERFACE_REF = 4;
	/**  Specifies if the element is a constant variable */
	public static final int CONST = 8;
	/**  Specifies if the element is a coverpoint item */
	public static final int COVERPOINT_ITEM = 16;

	/**  Specifies if the element is an extern function or sub-function */
	public static final int EXTERN = 32;
	/**  Specifies if the element is a pure virtual function or sub-function */
	public static final int PURE = 64;
	/**  Specifies if the element is a virtual function or sub-function */
	public static final int VIRTUAL = 128;
	
	/**  Specifies if shallow compile was performed for this element */
	public static final int SHALLOW_COMPILE = 256;
	/**  Specifies if incremental shallow compile was performed for this element */
	public static final int INCREMENTAL_SHALLOW_COMPILE = 512;
	/**  Specifies if an UDP instance element is delayed (UDP arrays) or not */
	public static final int DELAYED_UDP_INSTANCE = 1024;

	/**  Specifies if the element is a method from an array type  */
	public static final int ARRAY_METHOD_ITEM = 2048;
	/**  Specifies if the element is a coerced ref type */
	public static final int COERCE_INOUT = 4096;
	
	/**  Specifies if the element is a 'rand' qualified object field */
	public static final int RAND = 8192;
	
	/**  Specifies if the element is a 'randc' qualified object field */
	public static final int RANDC = 16384;
	
	/**  Specifies if the element is a 'static' qualified object field */
	public static final int OBJECT_STATIC = 32768; 
	
	/**  Specifies if the element is a 'protected' object field or method */
	public static final int PROTECTED = 65536;
	
	/**  Specifies if the element is a 'local' object field or method */
	public static final int LOCAL = 131072;
	
	/**  Specifies if the element is an 'automatic' object field */
	public static final int OBJECT_AUTOMATIC = 262144;
	
	/**  Specifies if the element is a 'static' storage field */
	public static final int STORAGE_STATIC = 524288;

	/**  Specifies if the element is an 'automatic' storage field */
	public static final int STORAGE_AUTOMATIC = 1048576;
	
	/**  Specifies if the element is an 'anonymous' joint field */
	public static final int ANONYMOUS = 2097152;
	
	/**  Specifies if the element is an implicit field */
	public static final int IMPLICIT = 4194304;
	
	/**  Specifies if the field is an implicit 1-bit wire declaration */
	public static final int IMPLICIT_SIGNAL = 8388608;
	
	/**  Specifies if the function has an extern c definition */
	public static final int DIRECT_C = 16777216;

	/**  Specifies if the element is a 'unique' case or if */
	public static final int UNIQUE = 33554432;
	
	/**  Specifies if the element is a 'unique0' case or if */
	public static final int UNIQUE0 = 67108864;

	/**  Specifies if the element is a 'priority' case or if */
	public static final int PRIORITY = 134217728;
	
	/**  Specifies if the element is an array method item created from a named element (not the default one) */
	public static final int NAMED_ARRAY_METHOD_ITEM = 268435456;
	
	/**  Specifies if the element is a constraint created by the parser in order to emulate an extern constraint visitation */
	public static final int IMPLICIT_EXTERN_CONSTRAINT = 536870912;
	
	/** Specifies if a '-y' library file was parsed to find this element */
	public static final int MINUS_Y_LIBFILE_PARSED = 1073741824;
	
	/** Specifies if the parse contains elements that are used outside (or their references) */
	public static final int OUTSIDE_REFERENCES	   = 0x80000000;  
	
	
	/**  Specifies if the direction */	
	public static final byte INPUT = 1;
	/**
	 * Direction codes; an implicit direction is stored as the code plus IMPLICIT_DIR_OFFSET, e.g.
	 * OUTPUT 3 becomes 11.
	 */
	public static final byte INOUT = 2;
	public static final byte OUTPUT = 3;
	public static final byte REF = 4;
	public static final byte CONST_REF = 5;
	
	public static final byte IMPLICIT_DIR_OFFSET = 8; 
	
	/**  Specifies if signed type */
	public static final int SIGNED = 1;
	/**  Specifies if unsigned type */
	public static final int UNSIGNED = 2;

	/**  Specifies if two state modifier found */
	public static final int TWO_STATE = 1;
	/**  Specifies if four state modifier found */
	public static final int FOUR_STATE = 2;
	
	
	
	/**  Specifies element qualifiers */
	private int fQualifiers = PUBLIC;
	
	/**
	 * Tests if the element as extern.
	 * 
	 * @return true if the element is extern 
	 */
	public boolean isExtern() {
		return (fQualifiers & EXTERN) == EXTERN;
	}
	
	
	/**
	 * Tests if the element is created by the first pass of the parser, out of a constraint 
	 *  in order to emulate an extern constraint 
	 * 
	 * @return true if it was created out of a constraint
	 */
	public boolean isImplicitExternConstraint() {
		return (fQualifiers & IMPLICIT_EXTERN_CONSTRAINT) == IMPLICIT_EXTERN_CONSTRAINT;
	}
	
	/**
	 * Tests if the element has direct C definition .
	 * 
	 * @return true if the element is direct C 
	 */
	public boolean isDirectC() {
		return (fQualifiers & DIRECT_C) == DIRECT_C;
	}	
	
	/**
	 * Switches the direction to implicit.
	 * 
	 */
	public static byte getImplicitDirection(byte dir) {
		// Zero means no direction and stays zero; values already offset are left alone, so the
		// call can be repeated safely.
		if (dir == 0 || dir >= IMPLICIT_DIR_OFFSET) {
			return dir;
		}
		
		return (byte)(dir + IMPLICIT_DIR_OFFSET);
	}
	
	/**
	 * Removes the implicit offset from the direction.
	 * 
	 */
	public static byte getDirection(byte dir) {
		// Reverses the offset, e.g. 11 becomes OUTPUT 3; values below 8 pass through unchanged.
		if (dir < IMPLICIT_DIR_OFFSET) {
			return dir;
		}
		
		return (byte)(dir - IMPLICIT_DIR_OFFSET);
	}
	
	/**
	 * Tests if the element is protected.
	 * 
	 * @return true if the element is protected.
	 */
	public boolean isProtected() {
		return (fQualifiers & PROTECTED) == PROTECTED;
	}
	
	/**
	 * Tests if the element is private.
	 * 
	 * @return true if the element is private.
	 */
	public boolean isPrivate() {
		return (fQualifiers & LOCAL) == LOCAL;
	}

	
	/**
	 * Tests if the element is implicit field.
	 * 
	 * @return true if the element is implicit field.
	 */
	public boolean isImplicit() {
		return (fQualifiers & IMPLICIT) == IMPLICIT;
	}	
	
	/**
	 * Tests if this element is coverpoint item
	 * 
	 * @return true if this element is coverpoint item
	 */
	public boolean isCoverpointItem() {
		return (fQualifiers & COVERPOINT_ITEM) == COVERPOINT_ITEM;
	}

	/**
	 * Tests if this element is array method item
	 * 
	 * @return true if this element is array method item
	 */
	public boolean isArrayMethodItem() {
		return (fQualifiers & ARRAY_METHOD_ITEM) == ARRAY_METHOD_ITEM;
	}

	public boolean isNamedArrayMethodItem() {
		return (fQualifiers & (NAMED_ARRAY_METHOD_ITEM)) == NAMED_ARRAY_METHOD_ITEM;
	}	
	
	/**
	 * Tests if this element is implicit signal
	 * 
	 * @return true if this element is implicit signal
	 */
	public boolean isImplicitSignal() {
		return (fQualifiers & IMPLICIT_SIGNAL) == IMPLICIT_SIGNAL;
	}	
	
	/**
	 * Tests if the element is a 'rand' qualified field
	 * 
	 * @return true if the element is a 'rand' qualified field
	 */
	public boolean isRand() {
		return (fQualifiers & RAND) == RAND;
	}

	/**
	 * Tests if the element is a 'randc' qualified field
	 * 
	 * @return true if the element is a 'randc' qualified field
	 */
	public boolean isRandc() {
		return (fQualifiers & RANDC) == RANDC;
	}
	
	/**
	 * Tests if the element is a field that could be accessed
	 * from the context of a static method/field of the enclosing object  
	 * 
	 * @return true if the element could be accessed from a static context on the object
	 */
	public boolean isStaticLikeAccessible() {
		return false;
	}
	
	/**
	 * Test if the element is able to be accessed statically
	 * 
	 * @return true is it can be statically accessed
	 */
	public boolean canStaticAccess() {
		return false;
	}
	
	/**
	 * Tests if the element is a field with 'static' qualifier
	 * 
	 * @return true if the object element is a field with 'static' qualifier
	 */
	public final boolean hasObjectStaticQualifier() {
		return (fQualifiers & OBJECT_STATIC) == OBJECT_STATIC;
	}

	/**
	 * Tests if the element is a field with 'automatic' qualifier
	 * 
	 * @return true if the object element is a field with 'automatic' qualifier
	 */
	public boolean hasObjectAutomaticQualifier() {
		return (fQualifiers & OBJECT_AUTOMATIC) == OBJECT_AUTOMATIC;
	}
	
	/**
	 * Tests if the element is a field with 'static' storage
	 * 
	 * @return true if the object element is a field with 'static' storage
	 */
	public boolean hasStorageStaticQualifier() {
		return (fQualifiers & STORAGE_STATIC) == STORAGE_STATIC;
	}
	
	/**
	 * Tests if the element is a field with 'automatic' storage
	 * 
	 * @return true if the object element is a field with 'automatic' storage
	 */
	public boolean hasStorageAutomaticQualifier() {
		return (fQualifiers & STORAGE_AUTOMATIC) == STORAGE_AUTOMATIC;
	}
	
	/**
	 * Tests if the element is a 'virtual' qualified declaration
	 * 
	 * @return true if the element is a 'virtual' qualified declaration
	 */
	public boolean hasVirtualQualifier() {
		return (fQualifiers & VIRTUAL) == VIRTUAL;
	}

	public boolean isAnonymous() {
		return (fQualifiers & ANONYMOUS) == ANONYMOUS;
	}
	
	public boolean isMinusYLibfileParsed() {
		return (fQualifiers & MINUS_Y_LIBFILE_PARSED) == MINUS_Y_LIBFILE_PARSED;
	}

	/**
	 * Tests if shallow compile was performed for this element
	 * 
	 * @return true if shallow compile was performed for this element
	 */
	public boolean isShallowCompiled() {
		return (fQualifiers & SHALLOW_COMPILE) == SHALLOW_COMPILE;
	}

	/**
	 * Tests if incremental shallow compile was performed for this element
	 * 
	 * @return true if incremental shallow compile was performed for this element
	 */
	public boolean isIncrementalShallowCompiled() {
		return (fQualifiers & INCREMENTAL_SHALLOW_COMPILE) == INCREMENTAL_SHALLOW_COMPILE;
	}

	
	/**
	 * Sets the qualifier of this object to trigger a virtual interface.
	 */
	public void setVirtualInterfaceRef() {
		fQualifiers |= VIRTUAL_INTERFACE_REF;
	}
	
	

	/**
	 * Tests if virtual interface was referred from this element
	 * 
	 * @return true if virtual interface was referred
	 */
	public boolean hasVirtualInterfaceRef() {
		return (fQualifiers & VIRTUAL_INTERFACE_REF) == VIRTUAL_INTERFACE_REF;
	}
	
	/**
	 * Tells if this element is used outside 
	 */
	public void setOutsideReferences() {
		fQualifiers |= OUTSIDE_REFERENCES;
	}
	
	/**
	 * Tests if there are any outside references 
	 * 
	 * @return if true there are outside references
	 */
	public boolean hasOutsideReferences() {
		return (fQualifiers & OUTSIDE_REFERENCES) == OUTSIDE_REFERENCES;
	}	
    
	public void setAnonymous(boolean active) {
		if (active) {
			fQualifiers |= ANONYMOUS;
		}
		else 
			if ((fQualifiers & ANONYMOUS) == ANONYMOUS){
				// Subtracting is only valid because the bit was checked as set; otherwise it would
				// corrupt other bits.
				fQualifiers -= ANONYMOUS;	
			}
	}
	
	public void setCoerceInout() {
		fQualifiers |= COERCE_INOUT;
	}
	
	public boolean isCoerceInout() {
		return (fQualifiers & COERCE_INOUT) == COERCE_INOUT;
	}

	/**
	 * Tests if this element is a delayed UDP instance
	 * 
	 * @return true if this element is a delayed UDP instance 
	 */
	public boolean isDelayedUDPInstance() {
		return (fQualifiers & (DELAYED_UDP_INSTANCE)) == DELAYED_UDP_INSTANCE;
	}

	/**
	 * Unsets the delayed UDP instance flag if any
	 */
	public void unsetDelayedUDPInstance() {
		if ((fQualifiers & (DELAYED_UDP_INSTANCE)) == DELAYED_UDP_INSTANCE) {
			fQualifiers -= DELAYED_UDP_INSTANCE;
		}
	}

	/** 
	 * @see ro.evvono.dvt.model.reflection.IRfField#isVirtual()
	 */
	 public boolean isVirtual() {
		 return hasVirtualQualifier();
	 }
	 
	
	/** 
	 * @see ro.evvono.dvt.model.reflection.IRfFunction#isPure()
	 */
	public boolean isPure() {
		return (fQualifiers & PURE) == PURE;
	}

	
	public boolean isConst() {
		return (fQualifiers & CONST) == CONST;
	}
	
	/**
	 * Tests if this element is public
	 * 
	 * @return true if this element is public
	 */
	public boolean isPublic() {
		// Public means neither local nor protected; the PUBLIC bit itself is not consulted.
		return !isPrivate() && !isProtected();
	}
	
	/**
	 * Tests if this case or　if is unique
	 * 
	 * @return true if this case or　if is unique
	 */
	public boolean isUnique() {
		return (fQualifiers & UNIQUE) == UNIQUE;
	}
	
	/**
	 * Tests if this case or　if is unique0
	 * 
	 * @return true if this case or　if is unique0
	 */
	public boolean isUnique0() {
		return (fQualifiers & UNIQUE0) == UNIQUE0;
	}

	/**
	 * Tests if this case or　if is priority
	 * 
	 * @return true if this case or　if is priority
	 */
	public boolean isPriority() {
		return (fQualifiers & PRIORITY) == PRIORITY;
	}

	/**
	 * Gets the qualifier bits for this element.
	 * 
	 * @return the qualifier bits
	 */
	public int getQualifiers() {
		return fQualifiers;
	}	


	public int getParserQualifiers() {
		// COERCE_INOUT is set after parsing, so it is masked out to give the qualifiers the parser
		// produced.
		return fQualifiers & ~COERCE_INOUT;
	}	
	/**
	 * Sets the qualifier bits for this element.
	 * 
	 * @param qualifiers the qualifier bits
	 */
	public void setQualifiers(int qualifiers) {
		
		// Once any shallow compile flag is set, later replacements keep the incremental flag, so
		// the element stays marked as incrementally compiled.
		if ((fQualifiers & SHALLOW_COMPILE) == SHALLOW_COMPILE ||
			(fQualifiers & INCREMENTAL_SHALLOW_COMPILE) == INCREMENTAL_SHALLOW_COMPILE) {
			qualifiers |= INCREMENTAL_SHALLOW_COMPILE;
		}
		
		this.fQualifiers = qualifiers;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		Object clone = super.clone();
		((RfElement) clone).fQualifiers = fQualifiers;
		
		return clone;
	}	
}
