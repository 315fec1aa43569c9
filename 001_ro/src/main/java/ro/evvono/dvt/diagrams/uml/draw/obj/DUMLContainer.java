/*
 * Draws a box, either square-cornered or rounded, from properties stored on the object, plus
 * full-width horizontal divider lines at given vertical offsets, and restyles them on selection.
 * build reads LAYOUT, ROUNDED, SECTION_YPOSITIONS and the line and fill properties, so they must
 * be set before it runs. It adds the box and the lines as children. setSelected and
 * getSelectionShapes rely on the fields that build fills, and setProperty keeps the box label in
 * step with URL once the box exists.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DRoundRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;

/**
 * Container object.
 */
public class DUMLContainer extends DUMLObject implements DSelectable {

    /**
     * Must be set before build, because its value is unboxed directly in the if test there.
     */
    public static final DProperties.Key<Boolean> ROUNDED = new DProperties.Key<>("DUMLContainer.ROUNDED");
    /**
     * Offsets are measured from the top edge of the LAYOUT rectangle. Each entry yields one
     * divider line, and an empty list yields none.
     */
    public static final DProperties.Key<List<Integer>> SECTION_YPOSITIONS = new DProperties.Key<>("DUMLContainer.SECTION_YPOSITIONS");

    /**
     * Stays null until build runs; setProperty checks for this.
     */
    private DShape shape;
    /**
     * Holds the divider lines created by build so that selection can restyle them along with the
     * box.
     */
    private final List<DLine> lines = new ArrayList<>();

    @Override
    public void build() {

        Rectangle bounds = getProperty(LAYOUT);

        // create the main container shape
        if (getProperty(ROUNDED)) {
            // The final argument, 10, is the corner rounding.
            shape = new DRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, 10);
        } else {
            shape = new DRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        shape.setDash(getProperty(LINE_STYLE));
        shape.setWidth(getProperty(LINE_WIDTH));
        shape.applyStyle(getProperty(LINE_COLOR));
        shape.applyFill(getProperty(FILL_COLOR));
        shape.setLabel(getProperty(URL));
        shape.setCap(SWT.CAP_FLAT);
        shape.setForceVisible(true);
        addChild(shape);

        // compute all the section lines (if any)
        for (Integer y : getProperty(SECTION_YPOSITIONS)) {
            // Example: with bounds x=10, y=20, width=100 and an offset of 30, the line runs from
            // (10,50) to (110,50).
            DLine line = new DLine(new int[] { bounds.x, bounds.y + y, bounds.x + bounds.width, bounds.y + y });
            line.setDash(getProperty(LINE_STYLE));
            line.setWidth(getProperty(LINE_WIDTH));
            line.applyStyle(getProperty(LINE_COLOR));
            line.setCap(SWT.CAP_FLAT);
            line.setForceVisible(true);
            lines.add(line);
            addChild(line);
        }
    }

    @Override
    public void setSelected(boolean selected, String context) {
        // Selection swaps each style between its SELECTED_* property and its normal one. Divider
        // lines get no fill, only colour and width.
        shape.applyStyle(selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
        shape.applyFill(selected ? getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR));
        shape.setWidth(selected ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
        for (DLine line : lines) {
            line.applyStyle(selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
            line.setWidth(selected ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
        }
    }

    @Override
    public List<DObject> getSelectionShapes() {
        List<DObject> shapes = new ArrayList<>();
        shapes.add(shape);
        shapes.addAll(lines);
        return shapes;
    }

    @Override
    public <T> void setProperty(DProperties.Key<T> key, T value) {
        super.setProperty(key, value);
        // Before build, shape is null and the label is simply picked up from URL when build
        // creates the shape.
        if (key == URL && shape != null) {
            shape.setLabel((String) value);
        }
    }
}
