package ro.evvono.dvt.draw.obj.primitive;

/**
 * An open arrow head: two strokes meeting at the tip, pointing away from the given direction point.
 */
public class DHeadOpenArrow extends DLine {

    public DHeadOpenArrow(int size, int tipX, int tipY, int fromX, int fromY) {
        // Uses the closed head's geometry, with the tip ordered between the two corners.
        super(DHeadClosedArrow.headPoints(size, tipX, tipY, fromX, fromY, false));
    }
}
