package ro.evvono.dvt.model.reflection;

/**
 * This interface defines the available information about a constraint block type.
 */
public interface IRfConstraintElement extends IRfNamedElement {
}
