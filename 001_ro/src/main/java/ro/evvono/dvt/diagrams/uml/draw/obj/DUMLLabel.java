/*
 * Draws a block of text placed by LAYOUT, with content from TEXT and font from FONT, coloured with
 * LINE_COLOR. Search uses TEXT as both the searchable text and the title. setHighlight marks a
 * range of the drawn text. The nested subclass adds selection, which recolours the text, and a
 * link back to an owning edge.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * Simple label object.
 */
public class DUMLLabel extends DUMLObject implements DSearchable {

    public static final DProperties.Key<FontData> FONT = new DProperties.Key<>("DUMLLabel.FONT");
    public static final DProperties.Key<String> TEXT = new DProperties.Key<>("DUMLLabel.TEXT");

    /**
     * The selectable flag is only stored and reported; setSelected does not consult it.
     */
    public static class DUMLSelectableLabel extends DUMLLabel implements DSelectable {

        private boolean selectable;
        /**
         * Set by the caller; nothing here derives it.
         */
        private DUMLEdge edge;

        public DUMLSelectableLabel(boolean selectable) {
            this.selectable = selectable;
        }

        public void setEdge(DUMLEdge edge) {
            this.edge = edge;
        }

        public DUMLEdge getEdge() {
            return edge;
        }

        public boolean isSelectable() {
            return selectable;
        }

        @Override
        public void setSelected(boolean selected, String context) {

            RGBV color = selected ? getProperty(SELECTED_LINE_COLOR) : getProperty(LINE_COLOR);
            // Requires build to have created text first; unlike the edge, only the colour changes
            // on selection.
            text.setTextStyle(color);
        }

        @Override
        public List<DObject> getSelectionShapes() {
            List<DObject> shapes = new ArrayList<>();
            shapes.add(text);
            return shapes;
        }
    };

    protected DText text;

    @Override
    public void build() {

        // create the text
        Rectangle rect = getProperty(LAYOUT);
        text =
                new DText(getProperty(TEXT), rect.x, rect.y, rect.width, rect.height,
                        getProperty(FONT));
        text.setTextStyle(getProperty(LINE_COLOR));

        addChild(text);

        // Puts selectable labels into their unselected state, which matches the LINE_COLOR already
        // applied above.
        if (this instanceof DUMLSelectableLabel) {
            ((DUMLSelectableLabel)this).setSelected(false, "MAIN_SELECTION");
        }

    }

    @Override
    public String getSearchText() {
        return getProperty(TEXT);
    }

    @Override
    public void setHighlight(Highlight highlight) {

        // Relies on build having added the text as the first child.
        DText text = (DText) getChildren().get(0);
        if (highlight == Highlight.NONE) {
            text.setHighlightRange(-1, -1);
        } else {
            text.setBackgroundColor(highlight.getColor());
            // Passes 1 and length minus 1, leaving out the first character; for the text "Order"
            // (length 5) the call is setHighlightRange(1, 4).
            text.setHighlightRange(1, getProperty(TEXT).length() - 1);
        }
    }

    @Override
    public String getTitle() {
        return getProperty(TEXT);
    }

}
