package ro.evvono.dvt.model.reflection;

/**
 * Marker interface with no members.
 */
public interface IRfFunctionCallElement {
	// nothing but a marker to avoid very deep packages
}
