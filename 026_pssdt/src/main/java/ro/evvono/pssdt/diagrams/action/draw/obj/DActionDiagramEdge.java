/*
 * Draws an edge as a straight or spline line through its BENDING_POINTS, optionally ended by a
 * closed arrow at the last point, and recolors both on selection. forge builds the shapes and then
 * calls setSelected(false, ...) to apply the normal colors, so the line color is only ever set
 * through setSelected. setSelected and getSelectionShapes depend on forge having run first.
 */
package ro.evvono.pssdt.diagrams.action.draw.obj;

import de.cau.cs.kieler.kiml.options.EdgeType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DSpline;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * An edge to be drawn in the SWT {@link Graphics} context
 */
public class DActionDiagramEdge extends DActionDiagramObject implements
		DSelectable {

	public static final DProperties.Key<List<Point>> BENDING_POINTS = new DProperties.Key<>(
			"DActionDiagramEdge.BENDING_POINTS");
	public static final DProperties.Key<Integer> ARROW_SIZE = new DProperties.Key<>(
			"DActionDiagramEdge.ARROW_SIZE");
	public static final DProperties.Key<Boolean> SPLINE = new DProperties.Key<>(
			"DActionDiagramEdge.SPLINE");
	public static final DProperties.Key<EdgeType> EDGE_TYPE = new DProperties.Key<>(
			"DActionDiagramEdge.EDGE_TYPE");


	private DLine line;
	/**
	 * Stored and returned for other code; forge and setSelected never read it.
	 */
	private DActionDiagramLabel.DActionDiagramSelectableLabel label;
	private DHeadClosedArrow arrowHead;

	/**
	 * Set reference to the label
	 * 
	 * @param label
	 *            The label
	 */
	public void setLabel(DActionDiagramLabel.DActionDiagramSelectableLabel label) {
		this.label = label;
	}

	/**
	 * Get reference to the label
	 */
	public DActionDiagramLabel.DActionDiagramSelectableLabel getEdgeLabel() {
		return label;
	}

	@Override
	public void forge() {
		List<Point> bendingPoints = getProperty(BENDING_POINTS);
		// SPLINE is unboxed here, so it must be set before forge.
		if (getProperty(SPLINE)) {
			line = new DSpline(bendingPoints);
		} else {
			line = new DLine(bendingPoints);
		}
		line.setWidth(getProperty(LINE_WIDTH));
		line.setDash(getProperty(LINE_STYLE));
		line.setCap(1);
		addChild(line);

		// The last point is the arrow tip and the point before it gives the direction, so
		// BENDING_POINTS needs at least two points.
		int x1 = bendingPoints.get(bendingPoints.size() - 1).x;
		int y1 = bendingPoints.get(bendingPoints.size() - 1).y;
		int x2 = bendingPoints.get(bendingPoints.size() - 2).x;
		int y2 = bendingPoints.get(bendingPoints.size() - 2).y;
		// An unset EDGE_TYPE is not NONE, so it also gets an arrow; ARROW_SIZE is overwritten with
		// 10 each time.
		if (getProperty(EDGE_TYPE) != EdgeType.NONE) {
			this.setProperty(ARROW_SIZE, 10);
			// For a vertical or horizontal last segment the tip is pushed 3 pixels further along
			// it: from (50,20) to (50,80) the tip lands at (50,83). A slanted segment keeps its
			// end point as the tip.
			if (x1 - x2 == 0) {
				arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE),
						x1, y1 + 3 * Integer.signum(y1 - y2), x2, y2);
			} else if (y1 - y2 == 0) {
				arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE),
						x1 + 3 * Integer.signum(x1 - x2), y1, x2, y2);
			} else {
				arrowHead = new DHeadClosedArrow(getProperty(ARROW_SIZE), x1, y1,
						x2, y2);
			}
			addChild(arrowHead);
		}
		setSelected(false, "MAIN_SELECTION");        
	}

	public void setSelected(boolean selected, String type) {
		RGBV lineColor = selected ? getProperty(SELECTED_LINE_COLOR)
				: getProperty(LINE_COLOR);
		RGBV fillColor = selected ? getProperty(SELECTED_FILL_COLOR)
				: getProperty(FILL_COLOR);
		int lineWidth = selected ? getProperty(SELECTED_LINE_WIDTH)
				: getProperty(LINE_WIDTH);

		line.applyStyle(lineColor);
		line.setWidth(lineWidth);

		// With EDGE_TYPE NONE there is no arrow, so only the line is restyled.
		if (arrowHead == null) {
			return;
		}
		arrowHead.setWidth(lineWidth);
		arrowHead.applyStyle(lineColor);
		arrowHead.applyFill(fillColor);
	}

	/**
	 * arrowHead is added even when it is null.
	 */
	public List<DObject> getSelectionShapes() {
		List<DObject> selectedObjects = new ArrayList<>();
		selectedObjects.add(line);
		selectedObjects.add(arrowHead);
		return selectedObjects;
	}
}
