/*
 * A plain enum of twenty-one field modifier constants, NONE through ITERATOR, with no methods of
 * its own.
 */
package ro.evvono.pssdt.model.reflection;

import java.io.Serializable;

public enum FieldModifier implements Serializable {
	NONE, RAND, RAND_ACTION, INPUT, OUTPUT, LOCK, SHARE, ACTION, POOL, COVERGROUP_PORT, COVERGROUP_INLINE, COVERPOINT, COVERCROSS, CONST, STATIC_CONST, SYMBOL_PARAM, METHOD_PARAM, VARIADIC_PARAM, ACTION_HANDLE, INDEX, ITERATOR
}
