package org.eclipse.core.resources;

/**
 * Marker type with no accessors.
 */
public interface IResourceChangeEvent {
}
