/*
 * Keeps an ordered list of child objects under a name. The group draws nothing itself and reports
 * the union of its children's bounds as its own bounds. Each add marks the group dirty, so the
 * next getBounds call recomputes that union.
 */
package ro.evvono.dvt.draw.obj.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DContext;

public class DGroup extends DObject {

	private final String name;

	public DGroup() {
    	this("");
    }

    public DGroup(String name) {
		this.name = name;
	}

    @Override
    public void draw(DContext ctx) {
    }

    /**
     * Created on the first add, so it stays null for a group that never got a child; callers of
     * getChildren must handle null.
     */
    private List<DObject> children = null;

	public void addChild(DObject o) {
    	if (children == null) {
    		children = new ArrayList<>();
    	}
    	children.add(o);
    	markDirty();
    }

    public void addChildren(List<? extends DObject> all) {
    	if (children == null) {
    		children = new ArrayList<>();
    	}
    	children.addAll(all);
    	markDirty();
    }

    public List<DObject> getChildren() {
    	return children;
    }

    @Override
    public Rectangle computeBounds() {
    	// Starts as null, so a group with no children, or with only children that have no bounds,
    	// reports null bounds. For example, children at [0,0,10,10] and [20,5,5,5] give
    	// [0,0,25,10].
    	Rectangle accumulator = null;
    	List<DObject> children = getChildren();
    	if (children == null || children.isEmpty()) {
			return accumulator;
		}

    	for (DObject o: children) {
    		Rectangle b = o.getBounds();
    		if (b == null) {
    			continue;
    		}
    		if (accumulator == null) {
    			// A copy is made because a child's cached bounds must not be modified, and add
    			// grows the accumulator in place.
    			accumulator = new Rectangle(b.x, b.y, b.width, b.height);
    		} else {
    			accumulator.add(b);
    		}
    	}

    	return accumulator;
    }

    @Override
    public String getTitle() {
    	return name;
    }
}
