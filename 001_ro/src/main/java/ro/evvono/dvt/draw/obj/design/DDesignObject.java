/*
 * Base for schematic design elements: a group whose drawing children are built by layout from a
 * typed property map. Callers store values such as the graph element, layout box, colors, widths
 * and line style through setProperty under the static keys, then call layout, which each subclass
 * implements by adding child primitives. The title comes from the model description and the
 * details from the property map's text.
 */
package ro.evvono.dvt.draw.obj.design;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Comparator;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public abstract class DDesignObject extends DGroup {

	/**
	 * Orders objects by type rank only. Modules come first, then labels, edges and ports; other
	 * types rank 0 and so sort before modules, and null ranks -1, before everything. Two objects
	 * of the same type compare as equal.
	 */
	public static final Comparator<DDesignObject> RENDER_ORDER = new Comparator() {
		public int compareByType(DDesignObject first, DDesignObject second) {
			return Integer.compare(typeRank(first), typeRank(second));
		}

		private int typeRank(DDesignObject object) {
			if (object == null) {
				return -1;
			}
			if (object instanceof DModule) {
				return 1;
			}
			if (object instanceof DLabel) {
				return 2;
			}
			if (object instanceof DEdge) {
				return 3;
			}
			if (object instanceof DPort) {
				return 4;
			}
			return 0;
		};

		@Override
		public int compare(Object o1, Object o2) {
			// Both arguments are cast, so passing anything other than a DDesignObject raises
			// ClassCastException.
			return compareByType((DDesignObject) o1, (DDesignObject) o2);
		}
	};

	/**
	 * The underlying {@link KGraphElement}.
	 */
	public static final DProperties.Key<KGraphElement> GRAPH_ELEMENT = new DProperties.Key<>("DDesignObject.KELEMENT");

	/**
	 * The layout box of the object.
	 */
	public static final DProperties.Key<Rectangle> LAYOUT = new DProperties.Key<>("DDesignObject.LAYOUT");

	/**
	 * Stroke color of this object.
	 */
	public static final DProperties.Key<RGBV> LINE_COLOR = new DProperties.Key<>("DDesignObject.LINE_COLOR");

    /**
     * Stroke color of this object when selected.
     */
    public static final DProperties.Key<RGBV> SELECTED_LINE_COLOR = new DProperties.Key<>("DDesignObject.SELECTED_LINE_COLOR");

	/**
	 * Color of the fill.
	 */
	public static final DProperties.Key<RGBV> FILL_COLOR = new DProperties.Key<>("DDesignObject.FILL_COLOR");

    /**
     * Color of the fill when selected.
     */
    public static final DProperties.Key<RGBV> SELECTED_FILL_COLOR = new DProperties.Key<>("DDesignObject.SELECTED_FILL_COLOR");

	/**
	 * Stroke width used when the object is not selected.
	 */
	public static final DProperties.Key<Integer> LINE_WIDTH = new DProperties.Key<>("DDesignObject.LINE_WIDTH");

    /**
     * Stroke width of this object when selected.
     */
    public static final DProperties.Key<Integer> SELECTED_LINE_WIDTH = new DProperties.Key<>("DDesignObject.SELECTED_LINE_WIDTH");

    /**
     * Dash style that edge layout passes to its line's setDash.
     */
    public static final DProperties.Key<Integer> LINE_STYLE = new DProperties.Key<>("DDesignObject.LINE_STYLE");

	/**
	 * Each instance owns its own map, read and written only through the typed keys.
	 */
	private final DProperties properties = new DProperties();

	public <T> T getProperty(DProperties.Key<T> key) {
		return properties.get(key);
	}

	public <T> void removeProperty(DProperties.Key<T> key) {
		properties.remove(key);
	}

	public <T> void setProperty(DProperties.Key<T> key, T value) {
		properties.put(key, value);
	}

	/**
	 * Creates the drawing children of this object from its properties.
	 */
	public abstract void layout();

    @Override
    public String getTitle() {
    	return KLayDrawUtils.describeModel(this);
    }

    @Override
    public String getDetails() {
    	return properties.toString();
    }

}
