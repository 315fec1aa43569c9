/*
 * Represents a connection in the schematic. Layout turns the bending points, junction points, edge
 * type and stroke properties into one polyline child, arrow heads and a small oval for each
 * junction point. The selectable variant restyles all these children on selection. For
 * implicit-signal connections that have labels, it draws a short stub line at the edge end for
 * each label instead of the full route.
 */
package ro.evvono.dvt.draw.obj.design;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.rendering.NLDefaultRenderingConstants;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class DEdge extends DDesignObject {

	public enum Type {
		NONE,
		DIRECTED,
		UNDIRECTED,
	}

	/**
	 * The bending and start/end points for an edge.
	 */
	public static final DProperties.Key<List<Point>> BENDING_POINTS = new DProperties.Key<>("DEdge.BENDING_POINTS");

	/**
     * The junction points for an edge.
     */
    public static final DProperties.Key<List<Point>> JUNCTION_POINTS = new DProperties.Key<>("DEdge.JUNCTION_POINTS");

	/**
	 * Size of the back (start) arrow in case of bi-directional arrows.
	 */
	public static final DProperties.Key<Integer> SOURCE_ARROW_SIZE = new DProperties.Key<>("DEdge.SOURCE_ARROW_SIZE");

	/**
	 * Size of the front (end) arrow.
	 */
	public static final DProperties.Key<Integer> TARGET_ARROW_SIZE = new DProperties.Key<>("DEdge.TARGET_ARROW_SIZE");
	/**
	 * Size given to each junction oval.
	 */
	private static final int OVAL_SIZE = 4;

	/**
	 * The type of the edge.
	 */
	public static final DProperties.Key<Type> TYPE = new DProperties.Key<>("DEdge.TYPE");

	/**
	 * The line through all the bending points.
	 */
	private DLine line;

	/**
	 * The arrow heads of the edge.
	 */
	private List<DHeadClosedArrow> arrows;

	/**
	 * All the junction points.
	 */
	private List<DOval> junctions;

	/**
	 * Selectable edge; setSelected uses the line field, so it needs a line to exist first, from
	 * layout or placeLabel.
	 */
	public static class DSelectableEdge extends DEdge implements DSelectable {

		private List<DLabel.DSelectableLabel> labels;

		@Override
		public void setSelected(boolean select, String tag) {
			RGBV style = select? getProperty(SELECTED_LINE_COLOR): getProperty(LINE_COLOR);
            // The chosen width is unboxed, so the matching width property must be set before
            // selection changes.
            final int width = select? getProperty(DSelectableEdge.SELECTED_LINE_WIDTH): getProperty(LINE_WIDTH);
			super.line.applyStyle(style);
			super.line.setWidth(width);
			if (super.arrows != null) {
				for (DHeadClosedArrow arrow: super.arrows) {
					arrow.applyStyle(style);
					arrow.applyFill(style);
					arrow.setWidth(width);
				}
			}
			if (super.junctions != null) {
				for (DOval o: super.junctions) {
					o.applyStyle(style);
					o.applyFill(style);
					o.setWidth(width);
				}
			}
		}

		/**
		 * Builds a new list on each call, so changing it does not affect the edge's own fields.
		 */
		@Override
		public List<DObject> getSelectionShapes() {
			List<DObject> all = new ArrayList<>();
			all.add(super.line);
			if (super.arrows != null) {
				all.addAll(super.arrows);
			}
			if (super.junctions != null) {
				all.addAll(super.junctions);
			}
			return all;
		}

        @Override
        public void layout() {
            // Implicit-signal connections with labels get only label stubs and skip the route,
            // arrows and junctions. Every other case builds the normal route and then applies the
            // unselected style.
            NLAbstractBase m = KLayDrawUtils.getModel((DDesignObject) this);
            if (m instanceof NLConnection) {
                final NLConnection c = (NLConnection) m;
                if (c.isImplicitSignal() && labels != null) {
                    for (DLabel.DSelectableLabel l: labels) {
                        placeLabel(l);
                    }
                    return;
                }
            }
            super.layout();
            setSelected(false, "MAIN_SELECTION");
        }

		/**
		 * Created on first use, so callers can add to the returned list directly.
		 */
		public List<DLabel.DSelectableLabel> getLabels() {
			if (labels == null) {
				labels = new ArrayList<>();
			}
			return labels;
		}

		public void addLabel(DLabel.DSelectableLabel l) {
			if (labels == null) {
				labels = new ArrayList<>();
			}
			labels.add(l);
		}

		/**
		 * Estimated pixel width of one label character, used to size the stub line.
		 */
		private static final double CHAR_WIDTH = 4.85;

		// Draws a horizontal line from the edge end, about as long as the label text.
		private void placeLabel(DLabel.DSelectableLabel l) {
			List<Point> all = getProperty(BENDING_POINTS);
			Point target = all.get(all.size() - 1);
			Point before = all.get(all.size() - 2);
			// The stub runs back from the end point against the direction of the last segment. For
			// a 10-character label with the last segment going right, flip is 48.5, so an end
			// point at x 100 gives a stub ending at x 51. A vertical last segment gives signum 0
			// and a stub with no length.
			double flip = CHAR_WIDTH * l.getSearchText().length() * (double) Integer.signum(target.x - before.x);

            Point anchor = new Point(target.x, target.y);
            Point end = new Point((int) (anchor.x - flip), anchor.y);
            List<Point> points = Arrays.asList(anchor, end);
			// Each call replaces the line field, so later selection changes restyle only the most
			// recently placed stub, while every stub stays a child.
			super.line = new DLine(points);
			super.line.setWidth(getProperty(LINE_WIDTH));
			super.line.setDash(getProperty(LINE_WIDTH));
			super.line.applyStyle(new RGBV(NLDefaultRenderingConstants.BLACK, true));
			super.line.setCap(3);
			addChild(super.line);
            setSelected(false, "MAIN_SELECTION");
		}
	}

	@Override
	public void layout() {
		// Arrow heads need at least two bending points; the first and last points are the ends of
		// the edge.
		List<Point> all = getProperty(BENDING_POINTS);

		// Create and set up the line, arrows, and junctions
		this.line = new DLine(all);
		line.setWidth(getProperty(LINE_WIDTH));
		line.setDash(getProperty(LINE_STYLE));
		line.applyStyle(getProperty(LINE_COLOR));
		line.setCap(3);
		addChild(line);

		// A NONE or null type leaves the arrow list empty, and the empty list is still added.
		this.arrows = new ArrayList<>();
		final Type type = getProperty(TYPE);
		if (type == Type.DIRECTED || type == Type.UNDIRECTED) {
			// The head sits at the last point, shifted 3 pixels further along the x direction of
			// the last segment and aimed from the point before it. For example, a previous point
			// (50,10) and last point (80,10) put the tip at (83,10); a vertical segment gets no
			// shift.
			int fx = all.get(all.size() - 1).x;
			int fy = all.get(all.size() - 1).y;
			int tx = all.get(all.size() - 2).x;
			int ty = all.get(all.size() - 2).y;
			arrows.add(new DHeadClosedArrow(
					getProperty(TARGET_ARROW_SIZE),
					fx + 3 * Integer.signum(fx - tx), fy,
					tx, ty));
		}
		// Undirected edges also get a head at the first point, built the same way from the first
		// two points.
		if (type == Type.UNDIRECTED) {
            int fx = all.get(0).x;
            int fy = all.get(0).y;
            int tx = all.get(1).x;
            int ty = all.get(1).y;
            arrows.add(new DHeadClosedArrow(
                    getProperty(SOURCE_ARROW_SIZE),
                    fx + 3 * Integer.signum(fx - tx), fy,
                    tx, ty));
		}
		addChildren(arrows);

		this.junctions = new ArrayList<>();
		// JUNCTION_POINTS must be set, even to an empty list, since the loop iterates over it
		// directly.
		for (Point p: getProperty(JUNCTION_POINTS)) {
			junctions.add(new DOval(OVAL_SIZE, p));

		}
		addChildren(junctions);
	}
}
