/*
 * Builds a container as one outlined box from the object's properties. build reads the layout
 * bounds, picks a rounded or square rectangle, styles it and adds it as the only child;
 * setSelected later restyles that same shape. build must run before setSelected or
 * getSelectionShapes, since both use the shape field that build sets.
 */
package ro.evvono.dvt.diagrams.ch.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.base.DShape;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DRoundRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;

public class CHDContainer extends CHDObject implements DSelectable {
    /** ***** PROPERTIES ****** */
    public static final Key<Boolean> rounded = new Key<Boolean>("CHDContainer.ROUNDED");

    /** ***** SHAPES ****** */
    protected DShape shape;

    /** *** BUILD ********************************************/

    @Override
    public void build() {
        Rectangle bounds = getProperty(layout);

        /** ***** BUILD MAIN COMPONENTS ****** */

        if (getProperty(rounded)) {
            shape = new DRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, 10);
        } else {
            shape = new DRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        shape.setDash(getProperty(lineStyle));
        shape.setWidth(getProperty(lineWidth));
        shape.applyStyle(getProperty(lineColor));
        shape.applyFill(getProperty(fillColor));
        shape.setCap(1);
        shape.setForceVisible(true);
        addChild(shape);
    }

    /** *** SELECTION ****************************************/

    @Override
    public void setSelected(boolean selected, String selectionLayer) {
        // Switches colors and width between the selected and default property sets; the dash style
        // set in build is left as it is.
        shape.applyStyle(selected ? getProperty(selectedLineColor) : getProperty(lineColor));
        shape.applyFill(selected ? getProperty(selectedFillColor) : getProperty(fillColor));
        shape.setWidth(selected ? getProperty(selectedLineWidth) : getProperty(lineWidth));
    }

    @Override
    public List<DObject> getSelectionShapes() {
        // A fresh list is made on each call, holding only the one shape.
        List<DObject> list = new ArrayList<DObject>();
        list.add(shape);
        return list;
    }
}
