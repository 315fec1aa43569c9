package org.eclipse.core.resources;

/**
 * Marker type with no members; events carry no data here.
 */
public interface IResourceChangeEvent {

}
