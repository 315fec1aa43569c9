/*
 * Four extend kinds, plain constants with no fields or behavior.
 */
package ro.evvono.msdldt.model.reflection;

public enum ExtendKind {
    STRUCT,
    ACTION,
    COMPONENT,
    ENUM_TYPE;
}
