/*
 * Draws a graph edge as a polyline through its bending points, with closed arrowheads chosen by
 * the edge type and small ovals at junction points. build creates all the shapes and ends by
 * calling setSelected(false, ...), so default color and width are applied in one place shared with
 * selection. getSelectionShapes returns every one of these shapes. An optional selectable label
 * can be attached, but it is neither drawn nor styled here.
 */
package ro.evvono.dvt.diagrams.ch.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class CHDEdge extends CHDObject implements DSelectable {
    /** ***** PROPERTIES ****** */
    public static final Key<List<Point>>     bendingPoints     = new Key<List<Point>>("CHDEdge.BENDING_POINTS");
    public static final Key<List<Point>>     junctionPoints    = new Key<List<Point>>("CHDEdge.JUNCTION_POINTS");
    public static final Key<Integer>         sourceArrowSize   = new Key<Integer>("CHDEdge.SOURCE_ARROW_SIZE");
    public static final Key<Integer>         targetArrowSize   = new Key<Integer>("CHDEdge.TARGET_ARROW_SIZE");
    public static final Key<CHDEdge.Type> type                    = new Key<CHDEdge.Type>("CHDEdge.TYPE");
    public enum Type {
        NONE,
        DIRECTED,
        UNDIRECTED
    }

    /** ***** SHAPES ****** */
    private DLine                      line;
    private List<DHeadClosedArrow> arrows;
    private List<DOval>            junctions;

    /** ***** LABEL ***** */
    private CHDLabel.CHDSelectableLabel label;

    public void  setLabel(CHDLabel.CHDSelectableLabel label) {
        this.label = label;
    }

    public CHDLabel.CHDSelectableLabel getLabel() {
        return this.label;
    }

    /**
     * Size passed to each junction DOval.
     */
    private static final int     markerSize = 4;

    /** *** BUILD ********************************************/

    @Override
    public void build() {
        /** ***** BUILD MAIN COMPONENTS ****** */
        List<Point> bendingPoints = getProperty(CHDEdge.bendingPoints);
        this.line = new DLine(bendingPoints);
        this.line.setWidth(getProperty(lineWidth));
        this.line.setDash(getProperty(lineStyle));
        this.line.setCap(3);
        addChild(this.line);

        this.arrows = new ArrayList<DHeadClosedArrow>();
        CHDEdge.Type type = getProperty(CHDEdge.type);

        // Both DIRECTED and UNDIRECTED put an arrowhead at the last bending point, so these types
        // need at least two points; NONE or a missing type draws no arrows.
        if (type == CHDEdge.Type.DIRECTED || type == CHDEdge.Type.UNDIRECTED) {
            int xref = bendingPoints.get(bendingPoints.size() - 1).x;
            int yref = bendingPoints.get(bendingPoints.size() - 1).y;
            int xref_sh = bendingPoints.get(bendingPoints.size() - 2).x;
            int yref_sh = bendingPoints.get(bendingPoints.size() - 2).y;
            // The x given to the arrowhead is moved 3 pixels away from the previous point: with
            // last point (100, 50) and previous point (40, 50), signum is 1 and x becomes 103; y
            // is not shifted.
            arrows.add(new DHeadClosedArrow(getProperty(targetArrowSize), xref + 3 * Integer.signum(xref - xref_sh), yref,
                    xref_sh, yref_sh));
        }

        // Only UNDIRECTED adds a second arrowhead at the first point, aimed using the second
        // point, with the same 3 pixel x shift.
        if (type == CHDEdge.Type.UNDIRECTED) {
            int xref = bendingPoints.get(0).x;
            int yref = bendingPoints.get(0).y;
            int xref_sh = bendingPoints.get(1).x;
            int yref_sh = bendingPoints.get(1).y;
            arrows.add(new DHeadClosedArrow(getProperty(sourceArrowSize), xref + 3 * Integer.signum(xref - xref_sh), yref,
                    xref_sh, yref_sh));
        }

        addChildren(arrows);

        this.junctions = new ArrayList<DOval>();
        for (Point point : getProperty(junctionPoints)) {
            junctions.add(new DOval(markerSize, point));
        }
        addChildren(junctions);

        // Must come after the arrows and junctions lists are created, since setSelected iterates
        // both; it is also what gives the line its first color.
        setSelected(false, "MAIN_SELECTION");
    }

    /** ********* SELECTION ******************************** */

    @Override
    public void setSelected(boolean selected, String selectionLayer) {
        // Arrows and junction markers take the line color for both outline and fill, so they are
        // drawn solid in the edge color.
        RGBV lineColor = selected ? getProperty(selectedLineColor) :  getProperty(CHDEdge.lineColor);
        int  lineWidth = selected ? getProperty(selectedLineWidth) : getProperty(CHDEdge.lineWidth);

        line.applyStyle(lineColor);
        line.setWidth(lineWidth);

        for (DHeadClosedArrow arrow : arrows) {
            arrow.applyStyle(lineColor);
            arrow.applyFill(lineColor);
            arrow.setWidth(lineWidth);
        }

        for (DOval marker : junctions) {
            marker.applyStyle(lineColor);
            marker.applyFill(lineColor);
            marker.setWidth(lineWidth);
        }
    }

    @Override
    public List<DObject> getSelectionShapes() {
        List<DObject> list = new ArrayList<DObject>();
        list.add(line);
        list.addAll(arrows);
        list.addAll(junctions);
        return list;
    }
}
