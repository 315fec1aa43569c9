package ro.evvono.dvt.draw.obj.primitive;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DPath;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Simple drawn line (or polyline).<br>
 * <h1>Filling is not supported.</h1>
 * 
 */

public class DLine extends DPath {
    /**
     * Flat x, y pairs; the array passed in is kept as given, not copied.
     */
    protected final int[] points;
    /**
     * Hit test margin in pixels around each segment, 2 by default.
     */
    protected int tolerance;

    /**
     * @param points List of coordinates (x1, y1, x2, y2, x3, y3, ...); note that the line
     * is not closed automatically, as is with {@link DPolygon}
     */
    public DLine(int[] points) {
        // Needs an even count of at least 4 values, for 2 or more points.
        if (points == null || points.length < 4 || points.length % 2 == 1) {
            throw new IllegalArgumentException("DLine must contain at least 2 points (4 coordinates) and an even number of coordinates!");
        }
        this.points = points;
        this.tolerance = 2;
    }

    /**
     * @param points Vertices
     */
    public DLine(List<Point> points) {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("DLine must contain at least 2 points!");
        }

        // translate points list into int[]
        int length = points.size();
        this.points = new int[length * 2];
        for (int i = 0; i < length; i++) {
            this.points[i * 2] = points.get(i).x;
            this.points[i * 2 + 1] = points.get(i).y;
        }
        this.tolerance = 2;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPath#drawPath(ro.evvono.dvt.draw.render.DContext)
     */
    @Override
    protected void drawPath(DContext r) {
        r.drawPolyline(points);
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

        // The bounds grow by tolerance on every side so hits near the ends still count.
        return paddedBounds(startX - tolerance, startY - tolerance,
                            endX - startX + tolerance * 2, endY - startY + tolerance * 2);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DObject#contains(org.eclipse.swt.graphics.Point)
     */
    @Override
    public boolean contains(Point p) {
        // Quick reject against the padded bounds before testing each segment.
        if (!super.contains(p)) {
            return false;
        }

        // iterate through each line segment and check if the rectangle around it contains 'p'; tolerance and line width enlarge the rectangle.
        // for slanted segments the distance between the point and the segment's line is checked as well
        int lineWidth = getHalfWidth();
        Rectangle pointOctagon = new Rectangle(0, 0, 0, 0);
        // Stops at length - 3 so that i + 3 is always the last index read.
        for (int i = 0; i < points.length - 3; i += 2) {
            int x1 = Math.min(points[i], points[i + 2]);
            int y1 = Math.min(points[i + 1], points[i + 3]);
            int x2 = Math.max(points[i], points[i + 2]);
            int y2 = Math.max(points[i + 1], points[i + 3]);

            pointOctagon.x = x1 - tolerance - lineWidth;
            pointOctagon.y = y1 - tolerance - lineWidth;
            pointOctagon.width = x2 - x1 + (tolerance + lineWidth) * 2;
            pointOctagon.height = y2 - y1 + (tolerance + lineWidth) * 2;

            if (pointOctagon.contains(p)) {
                // found rectangle containing point; if segment is horizontal or vertical, we return true, else return true if point - line distance is within tolerance
                if (x1 == x2 || y1 == y2) {
                    return true;
                }

                // Uses long so the cross product and the squared terms cannot overflow int for
                // large coordinates.
                long dX = (long) points[i + 2] - points[i];
                long dY = (long) points[i + 3] - points[i + 1];
                long lineDistToPoint = ((long) p.x - points[i]) * dY - dX * ((long) p.y - points[i + 1]);
                // Squared perpendicular distance: cross squared over segment length squared. From
                // (0,0) to (4,3), point (1,2) gives cross 5 and squared distance 25 / 25 = 1.
                long euclidianDistance = lineDistToPoint * lineDistToPoint / (dX * dX + dY * dY);
                // Compared with the squared margin, so no square root is needed.
                if (euclidianDistance <= (tolerance + lineWidth) * (tolerance + lineWidth)) {
                    return true;
                }
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPrimitive#getDetails()
     */
    @Override
    public String getDetails() {
        return "POINTS = " + Arrays.toString(points);
    }
}
