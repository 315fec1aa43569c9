/*
 * Three access levels: PUBLIC, PROTECTED and PRIVATE.
 */
package ro.evvono.msdldt.model.reflection;

public enum AccessKind {
    PUBLIC,
    PROTECTED,
    PRIVATE
}
