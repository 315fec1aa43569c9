package org.eclipse.core.internal.resources;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Type, id, creation time and attributes of one marker. Ids are unique in this run.
 */
public class MarkerInfo {
	/**
	 * Shared by every marker, so ids stay unique across threads; incrementAndGet makes the first
	 * id 1, never 0.
	 */
	private static final AtomicLong nextId = new AtomicLong();

	private final long id = nextId.incrementAndGet();
	/**
	 * Milliseconds since the epoch at the moment this info is made.
	 */
	private final long creationTime = System.currentTimeMillis();
	private String type;
	private final MarkerAttributeMap<Object> attributes = new MarkerAttributeMap<>();

	public long getId() {
		return id;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Methods that touch the attributes synchronize on this info, so a read never sees half of a
	 * multi-attribute write.
	 */
	public synchronized Object getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	/**
	 * Returns a copy, so changes to it do not reach the marker.
	 */
	public synchronized Map<String, Object> getAttributes() {
		return new HashMap<>(attributes);
	}

	/**
	 * A name with no attribute leaves null in its slot; the result has the length of the names
	 * array.
	 */
	public synchronized Object[] getAttributes(String[] attributeNames) {
		Object[] values = new Object[attributeNames.length];
		for (int i = 0; i < attributeNames.length; i++)
			values[i] = attributes.get(attributeNames[i]);
		return values;
	}

	/**
	 * A null value removes the attribute; validate is not used.
	 */
	public synchronized void setAttribute(String attributeName, Object value, boolean validate) {
		attributes.put(attributeName, value);
	}

	public synchronized void setAttributes(String[] attributeNames, Object[] values, boolean validate) {
		for (int i = 0; i < attributeNames.length; i++)
			attributes.put(attributeNames[i], values[i]);
	}

	public synchronized void setAttributes(Map<String, ? extends Object> map, boolean validate) {
		// Replaces all attributes: they are cleared first, so a null map leaves the marker with
		// none.
		attributes.clear();
		if (map != null)
			attributes.putAll(map);
	}
}
