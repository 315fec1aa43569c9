/*
 * Serves as the base for the UML drawing objects: a drawing group carrying a typed property map.
 * Callers fill the map through setProperty, and each subclass's build reads those values to create
 * its primitive children. DRAW_ORDER ranks objects by kind so that a sorted list puts containers
 * before labels and labels before edges.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Comparator;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * Base object implementation shared for all UML objects.
 */
public abstract class DUMLObject extends DGroup {

    /**
     * Ranks: null gives -1, any other kind gives 0, containers 1, labels (including selectable
     * labels) 2 and edges 3. An ascending sort therefore lists unranked objects such as the scene
     * first and edges last.
     */
    public static final Comparator<DUMLObject> DRAW_ORDER = new Comparator<DUMLObject>() {

        private int rank(DUMLObject obj) {
            if (obj == null) {
                return -1;
            }
            if (obj instanceof DUMLContainer) {
                return 1;
            }
            if (obj instanceof DUMLLabel) {
                return 2;
            }
            if (obj instanceof DUMLEdge) {
                return 3;
            }
            return 0;
        }

        @Override
        public int compare(DUMLObject obj1, DUMLObject obj2) {
            return Integer.compare(rank(obj1), rank(obj2));
        }
    };

    public static final DProperties.Key<KGraphElement> ELEMENT = new DProperties.Key<>("DUMLObject.KELEMENT"); // corresponding KGraphElement, if any
    public static final DProperties.Key<Rectangle> LAYOUT = new DProperties.Key<>("DUMLObject.LAYOUT");
    public static final DProperties.Key<RGBV> LINE_COLOR = new DProperties.Key<>("DUMLObject.LINE_COLOR");
    public static final DProperties.Key<RGBV> SELECTED_LINE_COLOR = new DProperties.Key<>("DUMLObject.SELECTED_LINE_COLOR");
    public static final DProperties.Key<RGBV> FILL_COLOR = new DProperties.Key<>("DUMLObject.FILL_COLOR");
    public static final DProperties.Key<RGBV> SELECTED_FILL_COLOR = new DProperties.Key<>("DUMLObject.SELECTED_FILL_COLOR");
    public static final DProperties.Key<Integer> LINE_WIDTH = new DProperties.Key<>("DUMLObject.LINE_WIDTH");
    public static final DProperties.Key<Integer> SELECTED_LINE_WIDTH = new DProperties.Key<>("DUMLObject.SELECTED_LINE_WIDTH");
    public static final DProperties.Key<Integer> LINE_STYLE = new DProperties.Key<>("DUMLObject.LINE_STYLE");
    public static final DProperties.Key<String> URL = new DProperties.Key<>("DUMLObject.URL");

    /**
     * Each instance has its own map; values must be in place before build reads them.
     */
    private final DProperties properties = new DProperties();

    public DUMLObject(String name) {
        super(name);
    }

    public DUMLObject() {
        super();
    }

    public <T> T getProperty(DProperties.Key<T> key) {
        return properties.get(key);
    }

    public <T> void removeProperty(DProperties.Key<T> key) {
        properties.remove(key);
    }

    /**
     * Subclasses override this to react to specific keys, as the container does for URL, so
     * changes should go through this method.
     */
    public <T> void setProperty(DProperties.Key<T> key, T value) {
        properties.put(key, value);
    }

    /**
     * This must be implemented by the concrete DUMLObject instances in order to populate the
     * object with all needed base primitives etc.
     */
    public abstract void build();

}
