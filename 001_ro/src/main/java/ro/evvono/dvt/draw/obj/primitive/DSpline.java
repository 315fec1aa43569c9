package ro.evvono.dvt.draw.obj.primitive;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

/**
 * A smooth line through the given points (a Catmull-Rom curve), drawn as a polyline of short segments.
 */
public class DSpline extends DLine {

    private static final int STEPS = 8;

    public DSpline(List<Point> points) {
        super(smooth(points));
    }

    private static List<Point> smooth(List<Point> points) {
        // Null, or fewer than three points, is passed on unchanged.
        if (points == null || points.size() < 3) {
            return points;
        }
        List<Point> result = new ArrayList<>();
        int n = points.size();
        result.add(points.get(0));
        for (int i = 0; i < n - 1; i++) {
            // The end points are repeated as outer control points, so the curve starts and ends on
            // the given points.
            Point p0 = points.get(Math.max(i - 1, 0));
            Point p1 = points.get(i);
            Point p2 = points.get(i + 1);
            Point p3 = points.get(Math.min(i + 2, n - 1));
            // s starts at 1 because each segment's start point is already in the result; 4 points
            // give 1 + 3 × 8 = 25.
            for (int s = 1; s <= STEPS; s++) {
                double t = (double) s / STEPS;
                double t2 = t * t;
                double t3 = t2 * t;
                double x = 0.5 * (2 * p1.x + (-p0.x + p2.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2
                        + (-p0.x + 3 * p1.x - 3 * p2.x + p3.x) * t3);
                double y = 0.5 * (2 * p1.y + (-p0.y + p2.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2
                        + (-p0.y + 3 * p1.y - 3 * p2.y + p3.y) * t3);
                result.add(new Point((int) Math.round(x), (int) Math.round(y)));
            }
        }
        return result;
    }
}
