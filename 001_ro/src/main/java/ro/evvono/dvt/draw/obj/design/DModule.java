package ro.evvono.dvt.draw.obj.design;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DRoundRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * Drawable representation of a logical module: a rectangle (optionally
 * rounded), with an optional upper section drawn with its own fill color.
 *
 */
public class DModule extends DDesignObject {

    /**
     * Use rounded rectangles for the module box
     */
    public static final DProperties.Key<Boolean> rounded = new DProperties.Key<>("DModule.ROUNDED");

    /**
     * Y position where the upper section of the module ends; the unit is pixels
     * <ul>
     * <li><b>default: null</b>
     * <li><b>type:</b> Integer
     * </ul>
     */
    public static final DProperties.Key<Integer> sectionYPositions = new DProperties.Key<>("DModule.SECTION_YPOSITIONS");

    /**
     * Fill color of the upper section of the module; the section is drawn only
     * when {@link #sectionYPositions} is set as well.<br>
     * <ul>
     * <li><b>default: null</b>
     * <li><b>type:</b> {@link RGBV}
     * </ul>
     */
    public static final DProperties.Key<RGBV> pdFillColor = new DProperties.Key<>("DModule.PD_FILL_COLOR");

    public static final DProperties.Key<String> url = new DProperties.Key<>("DModule.URL");

    public DModule() {
    }

    protected DShape shape, sectionShape;

    /**
     * Builds the box from LAYOUT and, when both section keys are set, a second rectangle for the
     * upper section; each call adds new children.
     */
    @Override
    public void layout() {
        Rectangle r = getProperty(LAYOUT);

        // The rounded key is unboxed here, so it must be set before layout runs.
        if (getProperty(rounded)) {
            // Corners use a fixed arc of 10 pixels.
            shape = new DRoundRectangle(r.x, r.y, r.width, r.height, 10);
        } else {
            shape = new DRectangle(r.x, r.y, r.width, r.height);
        }

        shape.setDash(getProperty(LINE_STYLE));
        shape.setWidth(getProperty(LINE_WIDTH));
        shape.applyStyle(getProperty(LINE_COLOR));
        shape.applyFill(getProperty(FILL_COLOR));
        shape.setCap(1);
        shape.setForceVisible(true);
        String label = getProperty(url);
        if (label != null) {
            shape.setLabel(label);
        }
        addChild(shape);

        // sectionYPositions is an absolute Y, so the section height is sectionY - r.y; for example
        // r.y = 40 and sectionY = 70 give a 30 pixel tall section.
        Integer sectionY = getProperty(sectionYPositions);
        // Without a section fill color no section shape is made, and sectionShape stays null for
        // the selection code below.
        if (sectionY != null && getProperty(pdFillColor) != null) {
            sectionShape = new DRectangle(r.x, r.y, r.width, sectionY - r.y);
            sectionShape.applyFill(getProperty(pdFillColor));
            sectionShape.setDash(getProperty(LINE_STYLE));
            sectionShape.setWidth(getProperty(LINE_WIDTH));
            sectionShape.applyStyle(getProperty(LINE_COLOR));
            sectionShape.setCap(1);
            sectionShape.setForceVisible(true);
            // Added after the main box so the section is drawn over its top part.
            addChild(sectionShape);
        }
    }

    /**
     * Setting url copies the value into the box label; when set before layout, the label is
     * applied by layout.
     */
    @Override
    public <T> void setProperty(DProperties.Key<T> key, T value) {
        super.setProperty(key, value);

        if (key == url && shape != null) {
            shape.setLabel((String)value);
        }
    }

    /**
     * Selection-supporting variant of the DModule class.
     */
    private static class DSModule extends DModule implements DSelectable {

        public DSModule(boolean selected) {
            super();
            this.selected = selected;
        }

        private boolean selected;

        /* (non-Javadoc)
         * @see ro.evvono.dvt.draw.obj.interaction.DSelectable#setSelected(boolean, java.lang.String)
         */
        @Override
        public void setSelected(boolean selection, String type) {
            // main module box (line color/fill/width)
            shape.applyStyle(selection ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
            // The selected fill is applied only when the instance was not created as selected;
            // otherwise the normal fill is kept.
            shape.applyFill(selection && !selected ? getProperty(SELECTED_FILL_COLOR) : getProperty(FILL_COLOR));
            shape.setWidth(selection ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));

            if (sectionShape != null) {
                sectionShape.applyStyle(selection ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR));
                // Deselecting restores the section's own fill color, not FILL_COLOR.
                sectionShape.applyFill(selection ? getProperty(SELECTED_FILL_COLOR) : getProperty(pdFillColor));
                sectionShape.setWidth(selection ? getProperty(SELECTED_LINE_WIDTH) : getProperty(LINE_WIDTH));
            }
        }

        /* (non-Javadoc)
         * @see ro.evvono.dvt.draw.obj.interaction.DSelectable#getSelectionShapes()
         */
        @Override
        public List<DObject> getSelectionShapes() {
            // The section is part of the selection outline only when it was created in layout.
            ArrayList<DObject> result = new ArrayList<>();
            result.add(shape);
            if (sectionShape != null) {
                result.add(sectionShape);
            }
            return result;
        }
    }

    /**
     * Returns the selectable subclass only when it is asked for; selected is passed through to it.
     */
    public static DModule create(boolean isSelectable, boolean selected) {
        return isSelectable ? new DSModule(selected) : new DModule();
    }
}
