package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.render.DContext;

/**
 * A SWT oval.
 * 
 */
public class DOval extends DShape {
    /**
     * Bounding box of the oval, not its center.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    /**
     * Create a circle with center p and <code>size</code> diameter
     * 
     * @param size Circle diameter, in pixels
     * @param p Center of the circle
     */
    public DOval(int size, Point p) {
        this(size, p.x, p.y);
    }

    /**
     * Create a circle with center [x, y] and <code>size</code> diameter
     * 
     * @param size Circle diameter, in pixels
     * @param x X coordinate of the center
     * @param y Y coordinate of the center
     */
    public DOval(int size, int x, int y) {
        // Integer halving: an odd size puts the center half a pixel off; size 5 at x = 10 gives
        // left edge 8.
        this(x - size / 2, y - size / 2, size, size);
    }

    /**
     * Oval limits rectangle
     * 
     * @param x X coordinate of the top-left corner of the enclosing rectangle
     * @param y Y coordinate of the top-left corner of the enclosing rectangle
     * @param width Width
     * @param height Height
     */
    public DOval(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DShape#drawShape(ro.evvono.dvt.draw.render.DContext)
     */
    @Override
    protected void drawShape(DContext r) {
        // Fills the same box that drawPath outlines.
        r.fillOval(x, y, width, height);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DShape#drawPath(ro.evvono.dvt.draw.render.DContext)
     */
    @Override
    protected void drawPath(DContext r) {
        r.drawOval(x, y, width, height);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPrimitive#computeBounds()
     */
    @Override
    public Rectangle computeBounds() {
        return paddedBounds(x, y, width, height);
    }
}
