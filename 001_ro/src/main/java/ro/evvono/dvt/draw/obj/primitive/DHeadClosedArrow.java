package ro.evvono.dvt.draw.obj.primitive;

/**
 * A filled triangular arrow head: its tip at the given point, pointing away from the given direction point,
 * as long as its size and half as wide on each side.
 */
public class DHeadClosedArrow extends DPolygon {

    public DHeadClosedArrow(int size, int tipX, int tipY, int fromX, int fromY) {
        super(headPoints(size, tipX, tipY, fromX, fromY, true));
    }

    /**
     * @return tip, one base corner, (for a closed head) nothing else, then the other base corner
     */
    static int[] headPoints(int size, int tipX, int tipY, int fromX, int fromY, boolean closed) {
        // Example: size 10, tip (10,0), from (0,0) gives unit (1,0), base (0,0) and corners (0,5)
        // and (0,-5).
        double dx = tipX - fromX;
        double dy = tipY - fromY;
        double length = Math.sqrt(dx * dx + dy * dy);
        // A tip equal to the direction point would divide by zero.
        if (length == 0) {
            // no direction: point to the right
            dx = 1;
            dy = 0;
            length = 1;
        }
        double ux = dx / length;
        double uy = dy / length;
        double baseX = tipX - ux * size;
        double baseY = tipY - uy * size;
        double half = size / 2.0;
        int x1 = (int) Math.round(baseX - uy * half);
        int y1 = (int) Math.round(baseY + ux * half);
        int x2 = (int) Math.round(baseX + uy * half);
        int y2 = (int) Math.round(baseY - ux * half);
        // An open head is drawn as a line, so the tip sits between the corners to join the two
        // strokes.
        if (closed) {
            return new int[] { tipX, tipY, x1, y1, x2, y2 };
        }
        return new int[] { x1, y1, tipX, tipY, x2, y2 };
    }
}
