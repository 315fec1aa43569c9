package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.render.DContext;

/**
 * A SWT rectangle: {@link Rectangle}
 * 
 */


public class DRectangle extends DShape {
    /**
     * Passed to the renderer as is; the fill also uses the current fill style.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    /**
     * @param x X coordinate of the top-left corner point
     * @param y Y coordinate of the top-left corner point
     * @param width Rectangle width
     * @param height Rectangle height
     */
    public DRectangle(int x, int y, int width, int height) {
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
        // four coordinates are filled as x, y, width, height
        r.fillPolygon(x, y, width, height);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DShape#drawPath(ro.evvono.dvt.draw.render.DContext)
     */
    @Override
    protected void drawPath(DContext r) {
        r.drawRectangle(x, y, width, height);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPrimitive#computeBounds()
     */
    @Override
    public Rectangle computeBounds() {
        return paddedBounds(x, y, width, height);
    }
}
