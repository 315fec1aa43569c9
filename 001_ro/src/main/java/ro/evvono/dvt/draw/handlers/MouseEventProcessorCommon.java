package ro.evvono.dvt.draw.handlers;

import java.util.Deque;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * Shared hit-testing state for mouse handlers; position must be set before collectHits is called.
 */
public abstract class MouseEventProcessorCommon {
	
	/**
	 * The current target object.
	 */
	protected DObject target;
	
	/**
	 * The position of the cursor in the context of the design draw
	 */
	protected Point position;

	/**
	 * The listeners to inform when a click happened on an object.
	 */
	protected Set<DClickListener> clickListeners;

	/**
	 * Collects the nested {@link DObject}s located at the {@link #position}, outermost first,
	 * ending with the object that was hit. Returns false if nothing but empty groups was hit.
	 */
	protected boolean collectHits(DObject o, Deque<DObject> collector) {
		// A position outside an object's bounds rules out all its children too, so the whole
		// subtree is skipped.
		if (!o.contains(position)) {
			return false;
		} else {
			collector.add(o);
			// Children are tried from last to first, stopping at the first one that is hit.
			if (o instanceof DGroup) {
				List<DObject> children = ((DGroup) o).getChildren();
				if (children != null) {
					for (ListIterator<DObject> iterator = children.listIterator(children.size()); iterator.hasPrevious();) {
						if (collectHits(iterator.previous(), collector)) {
							break;
						}
					}
				}
				// A group whose children all missed is removed again, so the deque only ever ends
				// on a hit that is not an empty group.
				if (collector.peekLast() == o) {
					collector.pollLast();
					return false;
				}
			}
		}
		return true;
	}

}
