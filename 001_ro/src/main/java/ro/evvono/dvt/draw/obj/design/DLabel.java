/*
 * Represents a label in the schematic. Layout reads the layout box and label type and adds one
 * child: either a text element with the configured text, font and line color, or a logic or switch
 * symbol that fills the box. Only text labels return search text, and highlighting works on the
 * first child, which layout makes the text element for text labels. The selectable variant keeps a
 * reference to its owning design object and switches the text color between the normal and
 * selected line colors.
 */
package ro.evvono.dvt.draw.obj.design;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DLogicCombinationalSym;
import ro.evvono.dvt.draw.obj.primitive.DLogicSequentialSym;
import ro.evvono.dvt.draw.obj.primitive.DPDSwitchSym;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class DLabel extends DDesignObject implements DSearchable {

    public enum Type {
        TEXT,
        SEQUENTIAL,
        COMBINATIONAL,
        POWER_SWITCH,
    }

    /**
     * The type of the {@link DLabel}'s symbol.
     */
    public static final DProperties.Key<Type> TYPE = new DProperties.Key<>("DLabel.TYPE");

    /**
     * The font to use for text labels.
     */
    public static final DProperties.Key<FontData> FONT = new DProperties.Key<>("DLabel.FONT");

    /**
     * The text to display when the type of label is text.
     */
    public static final DProperties.Key<String> TEXT = new DProperties.Key<>("DLabel.TEXT");

    /**
     * The text element, if the object is a text label.
     */
    protected DText text;

    /**
     * Selectable label that assumes a text label, since setSelected and getSelectionShapes use the
     * text field that layout sets only for TEXT.
     */
    public static class DSelectableLabel extends DLabel implements DSelectable {

        /**
         * The design object this label belongs to, as given at construction.
         */
        private DDesignObject owner;

        public DSelectableLabel(DDesignObject owner) {
            this.owner = owner;
        }

        public DDesignObject getOwner() {
            return owner;
        }

        @Override
        public void setSelected(boolean select, String tag) {
            RGBV style = select? getProperty(SELECTED_LINE_COLOR): getProperty(LINE_COLOR);
            text.setTextStyle(style);
        }

        @Override
        public List<DObject> getSelectionShapes() {
            List<DObject> all = new ArrayList<>();
            all.add(text);
            return all;
        }
    }

    @Override
    public void layout() {
        // The box is read only inside the type branches, each of which needs LAYOUT set; a null
        // type adds no child.
        Rectangle box = getProperty(LAYOUT);
        final Type type = getProperty(TYPE);
        if (type == Type.TEXT) {
            this.text = new DText(getProperty(TEXT), box.x, box.y, box.width, box.height, getProperty(FONT));
            text.setTextStyle(getProperty(LINE_COLOR));
            addChild(text);
        } else if (type == Type.SEQUENTIAL) {
            addChild(new DLogicSequentialSym (box.x, box.y, box.width, box.height));
        } else if (type == Type.COMBINATIONAL) {
            addChild(new DLogicCombinationalSym (box.x, box.y, box.width, box.height));
        } else if (type == Type.POWER_SWITCH) {
            addChild(new DPDSwitchSym (box.x, box.y, box.width, box.height));
        }
    }

    @Override
    public String getSearchText() {
        // Symbol labels return null, so only text labels take part in searches.
        return getProperty(TYPE) == Type.TEXT? getProperty(TEXT): null;
    }

    @Override
    public void setHighlight(Highlight highlight) {
        // Relies on the first child being the text element, which holds for a text label laid out
        // once.
        DText search = (DText) getChildren().get(0);
        if (highlight == Highlight.NONE) {
            search.setHighlightRange(-1, -1);
        } else {
            search.setBackgroundColor(highlight.getColor());
            search.setHighlightRange(1, getProperty(TEXT).length() - 1);
        }
    }

    @Override
    public String getTitle() {
        // Symbol types report fixed names and a null type gives a null title; the TEXT property is
        // used only for text labels.
        final Type type = getProperty(TYPE);
        if (type == Type.TEXT) {
            return getProperty(TEXT);
        }
        if (type == Type.SEQUENTIAL) {
            return "SEQUENTIAL";
        }
        if (type == Type.COMBINATIONAL) {
            return "COMBINATIONAL";
        }
        if (type == Type.POWER_SWITCH) {
            return "PDSWITCH";
        }
        return null;
    }
}
