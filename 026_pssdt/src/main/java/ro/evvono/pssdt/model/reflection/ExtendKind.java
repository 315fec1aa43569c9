/*
 * Four plain constants, struct, action, component and enum type, with no behaviour of their own.
 */
package ro.evvono.pssdt.model.reflection;

public enum ExtendKind {
	STRUCT, ACTION, COMPONENT, ENUM_TYPE
}
