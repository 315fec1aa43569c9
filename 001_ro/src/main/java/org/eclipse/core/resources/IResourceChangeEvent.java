package org.eclipse.core.resources;

/**
 * A resource change told to the listeners of a workspace: its type and the resource or delta it
 * concerns.
 */
public interface IResourceChangeEvent {
	int POST_CHANGE = 1;
	int PRE_CLOSE = 2;
	int PRE_DELETE = 4;
	int PRE_BUILD = 8;

	IMarkerDelta[] findMarkerDeltas(String type, boolean includeSubtypes);

	int getBuildKind();

	IResourceDelta getDelta();

	IResource getResource();

	Object getSource();

	int getType();
}
