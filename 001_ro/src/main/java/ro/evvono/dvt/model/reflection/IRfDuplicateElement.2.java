package ro.evvono.dvt.model.reflection;

/**
 * Marker type for named elements; it adds no members.
 */
public interface IRfDuplicateElement extends IRfNamedElement {
}
