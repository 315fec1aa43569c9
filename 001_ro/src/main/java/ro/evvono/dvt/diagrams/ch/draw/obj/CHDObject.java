/*
 * Serves as the base for the diagram drawing objects: each instance keeps its own typed property
 * map, and subclasses read it in build to create their child shapes and again on selection.
 * Properties must be set before build is called. The shared keys cover the graph element, the
 * layout bounds, and default and selected colors and widths plus dash style. layerComparator gives
 * a drawing order by object kind.
 */
package ro.evvono.dvt.diagrams.ch.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Comparator;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public abstract class CHDObject extends DGroup {
    /** ***** COMPARATOR ****** */

    public static final Comparator<CHDObject> layerComparator = new Comparator<CHDObject>() {

        public int compareKind(CHDObject o1, CHDObject o2) {
            return Integer.compare(kindOf(o1), kindOf(o2));
        }

        private int kindOf(CHDObject o) {
            if (o == null)
                return -1;
            else if (o instanceof CHDContainer)
                return 1;
            else if (o instanceof CHDLabel)
                return 2;
            else if (o instanceof CHDEdge)
                return 3;
            else if (o instanceof CHDPort)
                return 4;
            return 0;
        }

        @Override
        public int compare(CHDObject e1, CHDObject e2) {
            return compareKind(e1, e2);
        }
    };

    /** ***** PROPERTIES ****** */
    public static final Key<KGraphElement>     kElement              = new Key<KGraphElement>("CHDObject.KELEMENT");

    public static final Key<Rectangle>  layout              = new Key<Rectangle>("CHDObject.LAYOUT");
    
    // default line color
    public static final Key<RGBV> lineColor       = new Key<RGBV>("CHDObject.LINE_COLOR");
   
    // line color used when the object is selected
    public static final Key<RGBV> selectedLineColor = new Key<RGBV>("CHDObject.SELECTED_LINE_COLOR");
    
    public static final Key<RGBV> fillColor       = new Key<RGBV>("CHDObject.FILL_COLOR");
    public static final Key<RGBV> selectedFillColor = new Key<RGBV>("CHDObject.SELECTED_FILL_COLOR");
    
    // default line width
    public static final Key<Integer> lineWidth       = new Key<Integer>("CHDObject.LINE_WIDTH");
    
    // line width used when the object is selected
    public static final Key<Integer> selectedLineWidth = new Key<Integer>("CHDObject.SELECTED_LINE_WIDTH");
    
    public static final Key<Integer> lineStyle       = new Key<Integer>("CHDObject.LINE_STYLE");
    
    /**
     * Each object gets its own map, created with the object.
     */
    private final DProperties  properties   = new DProperties();

    /**
     * Create a diagram object
     */
    public CHDObject(String name) {
        super(name);
    }

    /**
     * Create an empty CHDObject
     */
    public CHDObject() {
    }

    public <T> T getProperty(Key<T> key) {
        return properties.get(key);
    }

    public <T> void removeProperty(Key<T> key){
      properties.remove(key);
    }

    public <T> void setProperty(Key<T> key, T val){
      // Putting a key that is already present replaces its value through DProperties.put.
      properties.put(key,val);
    }

    public abstract void build();

    @Override
    public String getTitle() {
      // The title is computed by CHAdapters from this object; labels override this and return
      // their text.
      return CHAdapters.getTitle(this);
    }

    @Override
    public String getDetails(){
        // Details are the string form of the whole property map.
        return properties.toString();
      }
}
