package ro.evvono.msdldt.model.reflection;

/**
 * Enum to differentiate between types of methods.
 *
 */
public enum MethodKind {
    /**
     * Kinds of method the model distinguishes.
     */
    METHOD,
    METHOD_EMPTY,
    METHOD_EXTERN,
    METHOD_UNDEFINED
}
