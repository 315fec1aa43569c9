package ro.evvono.dvt.draw.obj.primitive;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.render.DContext;

/**
 * A simple drawn polygon, composed of coordinates.
 * 
 */
public class DPolygon extends DShape {
    /**
     * Flat x, y pairs; at least 6 values (3 points); the array passed in is kept as given.
     */
    protected final int[] points;

    /**
     * @param points List of coordinates (x1, y1, x2, y2, ...)
     */
    public DPolygon(int[] points) {
        if (points == null || points.length < 6) {
            throw new IllegalArgumentException("DPolygon must contain at least 3 points!");
        }
        this.points = points;
    }

    /**
     * @param points Vertices
     */
    public DPolygon(List<Point> points) {
        if (points == null || points.size() < 3) {
            throw new IllegalArgumentException("DPolygon must contain at least 3 points!");
        }

        // translate points list into int[]
        int length = points.size();
        this.points = new int[length * 2];
        for (int i = 0; i < length; i++) {
            this.points[i * 2] = points.get(i).x;
            this.points[i * 2 + 1] = points.get(i).y;
        }
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DShape#drawShape(ro.evvono.dvt.draw.render.DContext)
     */
    @Override
    protected void drawShape(DContext r) {
        r.fillPolygon(points);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPath#drawPath(ro.evvono.dvt.draw.render.DContext)
     */
    @Override
    protected void drawPath(DContext r) {
        r.drawPolygon(points);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPrimitive#computeBounds()
     */
    @Override
    public Rectangle computeBounds() {
        int startX = points[0], startY = points[1];
        int endX = points[0], endY = points[1];

        for (int i = 2; i < points.length; i += 2) {
            startX = Math.min(startX, points[i]);
            startY = Math.min(startY, points[i + 1]);
            endX = Math.max(endX, points[i]);
            endY = Math.max(endY, points[i + 1]);
        }

        // No extra tolerance is added here; paddedBounds gives the only margin.
        return paddedBounds(startX, startY, endX - startX, endY - startY);
    }

    /**
     * Polygon hit test counting the edges crossed by a ray from the point;
     * points lying on an edge are considered inside.
     */
    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DObject#contains(org.eclipse.swt.graphics.Point)
     */
    @Override
    public boolean contains(Point p) {
        if (!super.contains(p)) {
            return false;
        }

        // Flipped on every edge the ray crosses; an odd count means inside.
        boolean result = false;

        int length = points.length;
        // Starts with the last vertex as the previous one, so the closing edge back to the first
        // vertex is tested too.
        int xj = points[length - 2];
        int yj = points[length - 1];
        for (int i = 0; i < length;) {
            int xi = points[i++];
            int yi = points[i++];

            // Skips edges lying fully above or below the point.
            if (!((p.y < yj && p.y < yi) || (p.y > yj && p.y > yi))) {
                // point is within the vertical scope of this polygon segment
                int distance = (xi - p.x) * (yj - p.y) - (yi - p.y) * (xj - p.x);

                if (distance == 0) {
                    // point is collinear with edge
                    if (!((p.x < xj && p.x < xi) || (p.x > xj && p.x > xi))) {
                        return true;
                    }
                } else if ((yj <= p.y && p.y < yi && distance > 0) || (yi <= p.y && p.y < yj && distance < 0)) {
                    result = !result;
                    // point intersects segment
                }
            }

            xj = xi;
            yj = yi;
        }

        return result;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPrimitive#getDetails()
     */
    @Override
    public String getDetails() {
        return "POINTS = " + Arrays.toString(points);
    }
}
