/*
 * Lists the four kinds a struct declaration can take.
 */
package ro.evvono.msdldt.model.reflection;

public enum StructKind {
    ACTOR,
    STRUCT,
    SCENARIO,
    MODIFIER,
}
