package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.render.DContext;

/**
 * A rectangle with rounded corners; the arc is the diameter of the corner circles.
 */
public class DRoundRectangle extends DShape {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int arc;

    public DRoundRectangle(int x, int y, int width, int height, int arc) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.arc = arc;
    }

    @Override
    protected void drawShape(DContext r) {
        // the fill cuts the corners so it stays inside the rounded outline
        int c = Math.min(arc * 3 / 10, Math.min(width, height) / 2);
        // The cut is 30% of the arc, capped at half the shorter side so opposite cuts never cross;
        // e.g. arc 20 in a 100x40 box gives 6.
        r.fillPolygon(x + c, y, x + width - c, y, x + width, y + c, x + width, y + height - c,
                x + width - c, y + height, x + c, y + height, x, y + height - c, x, y + c);
    }

    @Override
    protected void drawPath(DContext r) {
        // The same arc serves as both corner width and height, so the corners are circular.
        r.drawRoundRectangle(x, y, width, height, arc, arc);
    }

    @Override
    public Rectangle computeBounds() {
        return paddedBounds(x, y, width, height);
    }
}
