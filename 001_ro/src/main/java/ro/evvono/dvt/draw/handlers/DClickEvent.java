package ro.evvono.dvt.draw.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * A click on a diagram: the objects hit (outermost first), the mouse button, the modifier keys and the
 * position.
 */
public class DClickEvent {

	private final List<DObject> hits;
	private final int eventType;
	private final int modifiers;
	private final Point location;

	public DClickEvent(Collection<DObject> hits, int eventType, int modifiers, Point location) {
		// Copied, so later changes to the caller's collection do not alter the event.
		this.hits = new ArrayList<>(hits);
		this.eventType = eventType;
		this.modifiers = modifiers;
		this.location = location;
	}

	/**
	 * @return the innermost object hit that is of the given type, or null
	 */
	public <T> T getElement(Class<T> type) {
		// Hits are ordered outermost first, so walking from the end finds the innermost match
		// first.
		for (int i = hits.size() - 1; i >= 0; i--) {
			if (type.isInstance(hits.get(i))) {
				return type.cast(hits.get(i));
			}
		}
		return null;
	}

	/**
	 * @return the mouse button: 1 for a select click, 3 for a context-menu click
	 */
	public int getEventType() {
		return eventType;
	}

	public int getModifiers() {
		return modifiers;
	}

	public Point getLocation() {
		return location;
	}
}
