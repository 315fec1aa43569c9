package ro.evvono.dvt.model.reflection;

/**
 * Marker type for a property or sequence; it adds nothing to the named element contract.
 */
public interface IRfPropertySequence extends IRfNamedElement {
	// no additional methods
}
