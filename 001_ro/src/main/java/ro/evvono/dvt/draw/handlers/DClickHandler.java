package ro.evvono.dvt.draw.handlers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * Turns a click at a position into a click event on the objects drawn there and hands it to the registered
 * listeners.
 */
public class DClickHandler extends MouseEventProcessorCommon {

	private final Supplier<DObject> root;

	public DClickHandler(Supplier<DObject> root) {
		this.root = root;
		// A linked set calls listeners in registration order and ignores a repeated registration.
		this.clickListeners = new LinkedHashSet<>();
	}

	public void register(DClickListener listener) {
		clickListeners.add(listener);
	}

	public void unregister(DClickListener listener) {
		clickListeners.remove(listener);
	}

	/**
	 * @param button the mouse button, 1 for a select click and 3 for a context-menu click
	 * @param modifiers the modifier keys held
	 * @param location the position in diagram coordinates
	 */
	public void handleClick(int button, int modifiers, Point location) {
		// The inherited position and target are updated on every click; when nothing is hit,
		// target becomes null.
		position = location;
		Deque<DObject> hits = new ArrayDeque<>();
		DObject rootObject = root.get();
		// With nothing drawn, the event still reaches the listeners, with no hits.
		if (rootObject != null) {
			collectHits(rootObject, hits);
		}
		target = hits.peekLast();
		DClickEvent event = new DClickEvent(hits, button, modifiers, location);
		for (DClickListener listener : clickListeners) {
			listener.onClick(event);
		}
	}
}
