/*
 * Draws a transition as a spline through its bending points, with a closed arrow head at the last
 * point. buildShape creates both shapes, takes the arrow's tip and direction from the final
 * segment, then calls setSelected once so both start in the unselected color and width. Later
 * selection changes recolor the spline and the arrow together, and the arrow is filled in the line
 * color.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DSpline;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * A graph edge drawn as a spline ending in a closed arrow head.
 */
public class FSMDEdge extends FSMDObject implements DSelectable {
	
	/**
	 * Ordered points of the route; the last two place the arrow, so at least two points are needed
	 * or buildShape throws IndexOutOfBoundsException.
	 */
	public static final Key<List<Point>> bendingPointsKey = new Key<>("FSMDEdge.BENDING_POINTS");
	
	/** Size of the edge arrow head. */
	public static final Key<Integer> arrowSizeKey = new Key<>("FSMDEdge.ARROW_SIZE");
	
	private DSpline spline;
	private DHeadClosedArrow arrowHead;
	
	@Override
	public void buildShape() {
		List<Point> bendingPoints = getProperty(bendingPointsKey);
		
		spline = new DSpline(bendingPoints);
		spline.setWidth(getProperty(lineWidthKey));
		spline.setDash(getProperty(lineStyleKey));
		spline.setCap(3);
		addChild(spline);
		
		// d is the last point, where the arrow sits, and s is the point before it, which gives the
		// arrow's direction.
		int pxd = bendingPoints.get(bendingPoints.size() - 1).x;
		int pyd = bendingPoints.get(bendingPoints.size() - 1).y;
		int pxs = bendingPoints.get(bendingPoints.size() - 2).x;
		int pys = bendingPoints.get(bendingPoints.size() - 2).y;

		// On a vertical or horizontal final segment the tip moves 3 units past the end along that
		// segment; e.g. s=(10,0), d=(10,50) gives signum(50)=1 and a tip at (10,53). Diagonal
		// segments keep the tip at d, and two equal points take this branch with no shift.
		if (pxd - pxs == 0) {
			arrowHead = new DHeadClosedArrow(
					getProperty(arrowSizeKey),
					pxd, pyd + 3 * Integer.signum(pyd - pys),
					pxs, pys);
		} else if (pyd - pys == 0) {
			arrowHead = new DHeadClosedArrow(
					getProperty(arrowSizeKey),
					pxd + 3 * Integer.signum(pxd - pxs), pyd,
					pxs, pys);
		} else {
			arrowHead = new DHeadClosedArrow(
					getProperty(arrowSizeKey),
					pxd, pyd,
					pxs, pys);
		}
		addChild(arrowHead);
		
		// This call must come after both shapes exist, because setSelected styles the spline and
		// the arrowHead.
		setSelected(false, "MAIN_SELECTION");
	}
	
	@Override
	public void setSelected(boolean selected, String selectionType) {
		RGBV color = null;
		int width = 0;
		// Only color and width change with selection; the dash set in buildShape is kept.
		if ("MAIN_SELECTION".equals(selectionType)) {
			color = selected ?
					getProperty(selectedLineColorKey) :
					getProperty(lineColorKey);
			width = selected ?
					getProperty(selectedLineWidthKey) :
					getProperty(lineWidthKey);
		} else if (DRIVER_SELECTION.equals(selectionType)) {
			color = selected ?
					getProperty(selectedDriverLineColorKey) :
					getProperty(lineColorKey);
			width = selected ?
					getProperty(selectedDriverLineWidthKey) :
					getProperty(lineWidthKey);
		} else if (LOAD_SELECTION.equals(selectionType)) {
			color = selected ?
					getProperty(selectedLoadLineColorKey) :
					getProperty(lineColorKey);
			width = selected ?
					getProperty(selectedLoadLineWidthKey) :
					getProperty(lineWidthKey);
		} else if (DRIVER_AND_LOAD_SELECTION.equals(selectionType)) {
			color = selected ?
					getProperty(selectedDriverAndLoadLineColorKey) :
					getProperty(lineColorKey);
			width = selected ?
					getProperty(selectedDriverAndLoadLineWidthKey) :
					getProperty(lineWidthKey);
		}
		spline.applyStyle(color);
		spline.setWidth(width);
		arrowHead.applyStyle(color);
		arrowHead.applyFill(color);
		arrowHead.setWidth(width);
	}
	
	@Override
	public List<DObject> getSelectionShapes() {
		List<DObject> list = new ArrayList<>();
		list.add(spline);
		list.add(arrowHead);
		return list;
	}
	
}
