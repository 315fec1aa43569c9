/*
 * Draws a port as a filled circle, or as a filled rectangle that may carry a bar or a cross,
 * chosen by the type property and sized by the layout bounds. build sets only the shape fields its
 * type needs and leaves the rest null, which is why setSelected checks each field. Selection
 * changes only outline colors, and fills keep their build colors. A single flag value can be
 * stored but is not used in drawing here.
 */
package ro.evvono.dvt.diagrams.ch.draw.obj;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public class CHDPort extends CHDObject implements DSelectable {

    /** ***** PROPERTIES ****** */
    
    public static final Key<CHDPort.Type>     type                    = new Key<CHDPort.Type>(
            "CHDPort.TYPE");

    public enum Type {
        CIRCLE, RECTANGLE, BAR, CROSS
    }
    
    /** ***** OTHER VALUES ****** */
    private DOval                   circle;
    private DRectangle              rectangle;
    private DRectangle              bar;
    private DLine                   diagonal1;
    private DLine                   diagonal2;
    
    /** ********* FLAGS ******************************** */

    public enum CHDPortFlags {
        IS_FOCUSED
    }

    private CHDPortFlags flags;

    /** ********* BUILD ******************************** */

    @Override
    public void build() {
        Rectangle bounds = getProperty(CHDObject.layout);

        Type portType = getProperty(CHDPort.type);
        // Any type other than CIRCLE, including RECTANGLE or no type at all, gets the plain
        // rectangle; BAR and CROSS then add their marks on top of it.
        if (portType == Type.CIRCLE) {
            this.circle = new DOval(bounds.x, bounds.y, bounds.width,
                    bounds.height);
            this.circle.applyFill(getProperty(CHDObject.fillColor));
            this.circle.applyStyle(getProperty(CHDObject.lineColor));
            addChild(this.circle);
        } else {
            this.rectangle = new DRectangle(bounds.x, bounds.y, bounds.width,
                    bounds.height);
            this.rectangle.applyFill(getProperty(CHDObject.fillColor));
            this.rectangle.applyStyle(getProperty(CHDObject.lineColor));
            addChild(this.rectangle);

            if (portType == Type.BAR) {
                // The bar is a third of the height, centered vertically and inset 1 pixel on each
                // side: for bounds 20 x 12 at (0, 0), barHeight is 4, barYOffset is 4 and the bar
                // is (1, 4, 18, 4). Integer division rounds down, so a height of 10 gives a bar 3
                // high at offset 3.
                int barHeight = bounds.height / 3;
                int barWidth = bounds.width;
                int barYOffset = (bounds.height - barHeight) / 2;
                this.bar = new DRectangle(bounds.x + 1, bounds.y + barYOffset,
                        barWidth - 2, barHeight);
                this.bar.applyStyle(getProperty(CHDObject.lineColor));
                // Line color is used for both outline and fill, so the bar is drawn solid.
                this.bar.applyFill(getProperty(CHDObject.lineColor));
                addChild(this.bar);
            } else if (portType == Type.CROSS) {
                // Top-left to bottom-right diagonal, each end pulled 1 pixel inside the bounds.
                this.diagonal1 = new DLine(new int[] { bounds.x + 1,
                        bounds.y + 1, bounds.x + bounds.width - 1,
                        bounds.y + bounds.height - 1 });
                this.diagonal1.applyStyle(getProperty(CHDObject.lineColor));
                addChild(this.diagonal1);

                // Top-right to bottom-left diagonal, inset the same way.
                this.diagonal2 = new DLine(new int[] {
                        bounds.x + bounds.width - 1, bounds.y + 1,
                        (bounds.x + 1), bounds.y + bounds.height - 1 });
                this.diagonal2.applyStyle(getProperty(CHDObject.lineColor));
                addChild(this.diagonal2);
            } 
        }
    }

    /** ********* SELECTION ************************** */

    @Override
    public void setSelected(boolean selected, String selectionLayer) {
        RGBV lineColor = selected ? getProperty(CHDObject.selectedLineColor)
                : getProperty(CHDObject.lineColor);
        if(circle!=null){
            circle.applyStyle(lineColor);
        }
        if(rectangle!=null){
            rectangle.applyStyle(lineColor);
        }
        if(bar!=null){
            bar.applyStyle(lineColor);
        }
        if(diagonal1!=null){
            diagonal1.applyStyle(lineColor);
        }
        if(diagonal2 !=null){
            diagonal2.applyStyle(lineColor);
        }
    }

    @Override
    public List<DObject> getSelectionShapes() {
        // Lists all five shape fields in a fixed order whatever the type, so the entries for
        // shapes not built for this type are null.
        List<DObject> list = new ArrayList<DObject>();
        list.add(circle);
        list.add(rectangle);
        list.add(bar);
        list.add(diagonal1);
        list.add(diagonal2);
        return list;
    }

    /** ********* FLAGS ******************************** */
    public CHDPortFlags getFlags() {
        return flags;
    }

    public void setFlags(CHDPortFlags flags) {
        this.flags = flags;
    }
}
