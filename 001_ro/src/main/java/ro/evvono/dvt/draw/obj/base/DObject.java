package ro.evvono.dvt.draw.obj.base;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DContext;

public abstract class DObject {

    /**
     * True if the cached bounds are out of date.
     */
    private boolean dirty = true;

    /**
     * Cached value of this object's bounds.
     */
    private Rectangle cachedBounds = null;

    /**
     * Draws this object on the given context.
     * @param ctx Render context.
     */
    public abstract void draw(DContext ctx);

    /**
     * Computes the rectangle enclosing this object; the result is cached by
     * {@link #getBounds()}.
     */
    public abstract Rectangle computeBounds();

    /**
     * Marks this object modified, invalidating its bounds cached value.
     */
    public void markDirty() {
    	this.dirty = true;
    }

    /**
     * Returns this object's bounds, recomputing them if it is marked dirty.
     * The returned rectangle must not be modified.
     */
    public Rectangle getBounds() {
    	// Only this object is marked dirty; a group is not told when a child's bounds change, so
    	// its cached union can go stale until markDirty is called on it.
    	if (dirty) {
    		cachedBounds = computeBounds();
    		dirty = false;
    	}

    	return cachedBounds;
    }

    /**
     * Returns the intersection of this object's bounds with the given rectangle,
     * or null if this object has no bounds.
     *
     * @param clip Rectangle to intersect the bounds with.
     */
    public Rectangle intersectWith(Rectangle clip) {
    	Rectangle r = getBounds();
    	if (r == null) {
    		return null;
    	} else {
			// An empty intersection gives an empty rectangle, not null.
			return r.intersection(clip);
		}
    }

    /**
     * Returns true if the cached bounds of this object contain the
     * position.
     * @param position The position to test.
     */
    public boolean contains(Point position) {
    	Rectangle r = getBounds();
    	// An object with null bounds is never hit.
    	return r == null? false: r.contains(position);
    }

	public String describeIdentity() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName())
          .append("@").append(Integer.toHexString(System.identityHashCode(this)));
        return sb.toString();
    }

	/**
	 * Title, bounds and details each take one line and are skipped when null; the last part has no
	 * trailing newline.
	 */
	public String describeFields() {
        StringBuilder sb = new StringBuilder();
        String title = getTitle();
        if (title != null) {
        	sb.append(title.trim()).append('\n');
        }
        String bounds = describeBounds();
        if (bounds != null) {
        	sb.append(bounds.trim()).append('\n');
        }
        String body = getDetails();
        if (body != null) {
        	sb.append(body.trim());
        }
        return sb.toString();
    }

	public String getTitle() {
    	return null;
    }

	public String getDetails() {
    	return null;
    }

    public String describeBounds() {
        StringBuilder sb = new StringBuilder();
        Rectangle b = getBounds();
        if (b == null) {
        	return null;
        } else {
        	// Example: a 10 by 20 box at (5, 7) reads "BOUNDS = [5, 7, 10, 20]".
        	sb.append("BOUNDS = [").append(b.x).append(", ").append(b.y).append(", ").append(b.width).append(", ").append(b.height).append("]");
        	return sb.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(describeIdentity()).append('\n');
        sb.append(describeFields());
        return sb.toString();
    }
}
