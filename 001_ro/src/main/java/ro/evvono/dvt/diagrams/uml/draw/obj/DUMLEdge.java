/*
 * Draws a connector through a list of bend points, as a straight polyline or a spline, and adds a
 * closed arrowhead at the last point unless EDGE_TYPE is NONE. build needs at least two points,
 * because the arrow direction comes from the final segment. build finishes by applying the
 * unselected style. setSelected then swaps the colours and width of the line and the arrow
 * together. A separate label can be attached by the caller through setLabel; this class neither
 * builds it nor adds it as a child.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import de.cau.cs.kieler.kiml.options.EdgeType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DSpline;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * Edge object.
 */
public class DUMLEdge extends DUMLObject implements DSelectable {

    /**
     * Must hold at least two points, since build reads the last two.
     */
    public static final DProperties.Key<List<Point>> BENDING_POINTS = new DProperties.Key<>("DUMLEdge.BENDING_POINTS");
    /**
     * Overwritten by build with 10 whenever an arrowhead is drawn.
     */
    public static final DProperties.Key<Integer> ARROW_SIZE = new DProperties.Key<>("DUMLEdge.ARROW_SIZE");
    public static final DProperties.Key<Boolean> SPLINE = new DProperties.Key<>("DUMLEdge.SPLINE");
    public static final DProperties.Key<EdgeType> EDGE_TYPE = new DProperties.Key<>("DUMLEdge.EDGE_TYPE");

    private DLine line;
    private DUMLLabel.DUMLSelectableLabel label;
    /**
     * Null when EDGE_TYPE is NONE.
     */
    private DHeadClosedArrow arrow;

    public void setLabel(DUMLLabel.DUMLSelectableLabel label) {
        this.label = label;
    }

    public DUMLLabel.DUMLSelectableLabel getLabel() {
        return label;
    }

    @Override
    public void build() {

        final List<Point> points = getProperty(BENDING_POINTS);
        // Unboxed directly, so it must be set before build.
        if (getProperty(SPLINE)) {
            line = new DSpline(points);
        } else {
            line = new DLine(points);
        }

        line.setWidth(getProperty(LINE_WIDTH));
        line.setDash(getProperty(LINE_STYLE));
        line.setCap(SWT.CAP_FLAT);
        addChild(line);

        // add the arrowhead
        final int endX = points.get(points.size() - 1).x;
        final int endY = points.get(points.size() - 1).y;
        final int beforeEndX = points.get(points.size() - 2).x;
        final int beforeEndY = points.get(points.size() - 2).y;

        // An unset EDGE_TYPE also passes this test, so it still gets an arrow.
        if (getProperty(EDGE_TYPE) != EdgeType.NONE) {
            setProperty(ARROW_SIZE, Math.round(10));

            // On axis-aligned final segments the tip is pushed 3 pixels further along the
            // segment's direction. Example: end (50,100) and previous point (50,40) give
            // signum(60)=1, so the tip is at (50,103).
            if (endX - beforeEndX == 0) { // vertical edge
                arrow =
                        new DHeadClosedArrow(getProperty(ARROW_SIZE).intValue(), endX, endY + 3 * Integer.signum(endY
                                - beforeEndY), beforeEndX, beforeEndY);
            } else if (endY - beforeEndY == 0) { // horizontal edge
                arrow =
                        new DHeadClosedArrow(getProperty(ARROW_SIZE).intValue(), endX + 3 * Integer.signum(endX
                                - beforeEndX), endY, beforeEndX, beforeEndY);
            } else {
                // Diagonal final segments get no offset; the tip sits exactly on the end point.
                arrow = new DHeadClosedArrow(getProperty(ARROW_SIZE).intValue(), endX, endY, beforeEndX, beforeEndY);
            }

            addChild(arrow);
        }

        // The line has only its width and dash set above, so this call is what first gives it a
        // colour, and gives the arrow its width, colour and fill.
        setSelected(false, "MAIN_SELECTION");
    }

    @Override
    public void setSelected(boolean selected, String context) {

        // when a component is selected, we start by changing the colors of the edge
        RGBV style = selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR);
        RGBV fill = selected ? getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR);
        int width = selected ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH);

        line.applyStyle(style);
        line.setWidth(width);

        // Edges built without an arrowhead stop here after styling the line.
        if (arrow == null) {
            return;
        }
        arrow.setWidth(width);
        arrow.applyStyle(style);
        arrow.applyFill(fill);
    }

    @Override
    public List<DObject> getSelectionShapes() {
        List<DObject> shapes = new ArrayList<>();
        shapes.add(line);
        // When no arrowhead was built, this adds null in the arrow's place.
        shapes.add(arrow);
        return shapes;
    }

    public DHeadClosedArrow getArrow() {
        return arrow;
    }

    public DLine getLine() {
        return line;
    }
}
