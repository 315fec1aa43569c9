/*
 * Draws a text label from its text, font and layout properties and exposes the same text for
 * search and as its title. setHighlight changes the DText that build adds, so build must run
 * first. The nested selectable label also keeps links to an edge, a port and a set of other
 * labels, and it recolors its text on selection.
 */
package ro.evvono.dvt.diagrams.ch.draw.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class CHDLabel extends CHDObject implements DSearchable {
    /** ***** PROPERTIES ****** */
    public static final Key<FontData> font = new Key<FontData>("CHDLabel.FONT");
    public static final Key<String>   text = new Key<String>("CHDLabel.TEXT");

    protected DText textShape;

    @Override
    public void build() {
        Rectangle bounds = getProperty(layout);
        textShape = new DText(getProperty(text), bounds.x, bounds.y, bounds.width, bounds.height,
                              getProperty(font));
        textShape.setTextStyle(getProperty(lineColor));
        addChild(textShape);
    }

    @Override
    public String getSearchText() {
        return getProperty(text);
    }

    @Override
    public void setHighlight(Highlight highlighting) {
        // Takes the first child, which is the DText added by build when nothing was added before
        // it.
        DText text = (DText) getChildren().get(0);
        if (highlighting == Highlight.NONE) {
            // NONE resets the range to -1, -1 and leaves the background color as it was.
            text.setHighlightRange(-1, -1);
        } else {
            text.setBackgroundColor(highlighting.getColor());
            // The range runs from index 1 to length minus 1: for the text "abcd" that is 1 to 3.
            text.setHighlightRange(1, getProperty(CHDLabel.text).length() - 1);
        }
    }

    @Override
    public String getTitle() {
        return getProperty(text);
    }



    /**
     * Holds references only; nothing here keeps edge, port and linked labels consistent with each
     * other.
     */
    public static class CHDSelectableLabel extends CHDLabel implements DSelectable {
        private CHDEdge               edge;
        private CHDPort               port;
        private Set<CHDSelectableLabel> linkedLabels;

        public void setEdge(CHDEdge edge) {
            this.edge = edge;
        }

        public CHDEdge getEdge() {
            return this.edge;
        }

        public void setPort(CHDPort port) {
            this.port = port;
        }

        public CHDPort getPort() {
            return this.port;
        }

        public Set<CHDSelectableLabel> getLinkedLabels() {
            // Returns the stored set itself, so callers that change it change this label's links;
            // it is null until setLinkedLabels is called.
            return linkedLabels;
        }

        public void setLinkedLabels(Set<CHDSelectableLabel> linkedLabels) {
            this.linkedLabels = linkedLabels;
        }

        /** ************* SELECTABLE ************** */

        @Override
        public void setSelected(boolean selected, String selectionLayer) {
            RGBV lineColor = selected ? getProperty(selectedLineColor) : getProperty(CHDLabel.lineColor);
            textShape.setTextStyle(lineColor);
        }

        @Override
        public List<DObject> getSelectionShapes() {
            List<DObject> list = new ArrayList<DObject>();
            list.add(textShape);
            return list;
        }
    }
}
