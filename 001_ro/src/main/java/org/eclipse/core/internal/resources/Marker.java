package org.eclipse.core.internal.resources;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Attributes live in a MarkerInfo owned by this handle and created on first use, so separate
 * Marker objects do not share attributes.
 */
public class Marker extends PlatformObject implements IMarker
{
	/**
	 * Markers of every resource, kept per handle identity (OS path and kind), so a new handle to
	 * the same file sees the markers made through an earlier one; the resource handles add and find them.
	 */
	static final Map<IResource, List<IMarker>> markersByResource = new ConcurrentHashMap<>();

	MarkerInfo markerInfo;

	/**
	 * Field resource
	 */
	protected IResource resource;

	public Marker(IResource resource) {
		// A marker needs a resource; null fails at construction, not on later use.
		Assert.isLegal(resource != null);
		this.resource = resource;
	}

	public Object getAttribute(String attributeName) {
		Assert.isNotNull(attributeName);
		return getMarkerInfo().getAttribute(attributeName);
	}

	/**
	 * Typed getters return defaultValue when the attribute is missing or of another type; a stored
	 * String "5" read here gives defaultValue, not 5.
	 */
	@Override
	public int getAttribute(String attributeName, int defaultValue) {
		Assert.isNotNull(attributeName);
		MarkerInfo info = getMarkerInfo();
		// Reached only if a subclass's getMarkerInfo returns null; the base version always creates
		// one.
		if (info == null)
			return defaultValue;
		Object property = info.getAttribute(attributeName);
		if (property instanceof Integer)
			return ((Integer) property).intValue();
		return defaultValue;
	}

	@Override
	public String getAttribute(String attributeName, String defaultValue) {
		Assert.isNotNull(attributeName);
		MarkerInfo info = getMarkerInfo();
		if (info == null)
			return defaultValue;
		Object property = info.getAttribute(attributeName);
		return (property instanceof String) ? (String) property : defaultValue;
	}

	@Override
	public boolean getAttribute(String attributeName, boolean defaultValue) {
		Assert.isNotNull(attributeName);
		MarkerInfo info = getMarkerInfo();
		if (info == null)
			return defaultValue;
		Object property = info.getAttribute(attributeName);
		return (property instanceof Boolean) ? ((Boolean) property).booleanValue() : defaultValue;
	}

	public Map<String, Object> getAttributes() {
		return getMarkerInfo().getAttributes();
	}

	public Object[] getAttributes(String[] attributeNames) {
		Assert.isNotNull(attributeNames);
		return getMarkerInfo().getAttributes(attributeNames);
	}

	public long getCreationTime() {
		return getMarkerInfo().getCreationTime();
	}

	@Override
	public long getId() {
		return getMarkerInfo().getId();
	}

	/**
	 * Removes this marker from its resource; a deleted marker no longer exists.
	 */
	@Override
	public void delete() throws CoreException {
		List<IMarker> markers = markersByResource.get(resource);
		if (markers != null)
			markers.remove(this);
	}

	@Override
	public boolean exists() {
		List<IMarker> markers = markersByResource.get(resource);
		return markers != null && markers.contains(this);
	}

	/**
	 * Without the marker type registry a type is a subtype only of itself and of IMarker.MARKER.
	 */
	@Override
	public boolean isSubtypeOf(String superType) throws CoreException {
		return superType.equals(getType()) || IMarker.MARKER.equals(superType);
	}

	/**
	 * Returns the marker info for this handle, creating an empty one if it does not exist yet.
	 */
	protected MarkerInfo getMarkerInfo() {
		if (markerInfo == null)
			markerInfo = new MarkerInfo();
		return markerInfo;
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public String getType() throws CoreException {
		return getMarkerInfo().getType();
	}

	@Override
	public void setAttribute(String attributeName, int value) {
		// Stored as Integer so the int getter reads it back; another numeric type would fail its
		// instanceof test.
		setAttribute(attributeName, new Integer(value));
	}

	public void setAttribute(String attributeName, Object value) {
		Assert.isNotNull(attributeName);
		getMarkerInfo().setAttribute(attributeName, value, false);
	}

	public void setAttribute(String attributeName, boolean value) {
		setAttribute(attributeName, value ? Boolean.TRUE : Boolean.FALSE);
	}

	public void setAttributes(String[] attributeNames, Object[] values) {
		Assert.isNotNull(attributeNames);
		Assert.isNotNull(values);
		getMarkerInfo().setAttributes(attributeNames, values, false);
	}

	public void setAttributes(Map<String, ? extends Object> attributeMap) {
		getMarkerInfo().setAttributes(attributeMap, false);
	}

	@Override
	public void setAttribute(String string, String string2) {
		Assert.isNotNull(string);
		getMarkerInfo().setAttribute(string, string2, false);
	}
}
