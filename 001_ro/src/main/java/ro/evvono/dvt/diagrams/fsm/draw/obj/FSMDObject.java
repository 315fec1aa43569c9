/*
 * Base for every FSM diagram element: a DGroup with a typed property map that subclasses read in
 * buildShape and setSelected to pick shapes, colors, widths and dash style. Callers set properties
 * such as layoutKey and lineColorKey first, then call buildShape to create the child shapes from
 * them. The shared keys come in groups of one plain value and four selected variants: one for main
 * selection and one each for the driver, load and driver-and-load selection types. drawOrder sorts
 * objects by kind, and getDetails shows the raw property map as text.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Comparator;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.DProperties.Key;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public abstract class FSMDObject extends DGroup {

	/**
	 * Selection type strings compared by the subclasses; the main selection type is written as the
	 * literal "MAIN_SELECTION" wherever it is used.
	 */
	public static final String DRIVER_SELECTION =
			"DRIVER_SELECTION";
	public static final String LOAD_SELECTION =
			"LOAD_SELECTION";
	public static final String DRIVER_AND_LOAD_SELECTION =
			"DRIVER_AND_LOAD_SELECTION";

	/**
	 * Orders objects by kind: containers, then labels, then edges.
	 */
	public static final Comparator<FSMDObject> drawOrder =
			new Comparator() {

		public int compareKinds(FSMDObject fsm1, FSMDObject fsm2) {
			return Integer.compare(rank(fsm1), rank(fsm2));
		}

		// Ascending ranks put null first, then other subclasses such as FSMDScene at 0, then
		// containers, labels (FSMDSelectableLabel included) and edges; e.g. comparing an edge with
		// a container gives compare(3, 1), which is positive.
		private int rank(FSMDObject fsm) {
			if (fsm == null) {
				return -1;
			}
			if (fsm instanceof FSMDContainer) {
				return 1;
			}
			if (fsm instanceof FSMDLabel) {
				return 2;
			}
			if (fsm instanceof FSMDEdge) {
				return 3;
			}
			return 0;
		}

		@Override
		public int compare(Object fsmd1, Object fsmd2) {
			return compareKinds((FSMDObject)fsmd1, (FSMDObject)fsmd2);
		}
	};


	/** The associated KGraphElement */
	public static final Key<KGraphElement> kElementKey = new Key<>("FSMDObject.KELEMENT");
	
	/** The object's layout bounds. */
	public static final Key<Rectangle> layoutKey = new Key<>("FSMDObject.LAYOUT");
	
	/** The line color */
	public static final Key<RGBV> lineColorKey = new Key<>("FSMDObject.LINE_COLOR");
	public static final Key<RGBV> selectedLineColorKey =
			new Key<>("FSMDObject.SELECTED_LINE_COLOR");
	public static final Key<RGBV> selectedDriverLineColorKey =
			new Key<>("FSMDObject.SELECTED_DRIVER_LINE_COLOR");
	public static final Key<RGBV> selectedLoadLineColorKey =
			new Key<>("FSMDObject.SELECTED_LOAD_LINE_COLOR");
	public static final Key<RGBV> selectedDriverAndLoadLineColorKey =
			new Key<>("FSMDObject.SELECTED_DRIVER_AND_LOAD_LINE_COLOR");
	
	/** The color used to fill the object */
	public static final Key<RGBV> fillColorKey = new Key<>("FSMDObject.FILL_COLOR");
	public static final Key<RGBV> selectedFillColorKey =
			new Key<>("FSMDObject.SELECTED_FILL_COLOR");
	public static final Key<RGBV> selectedDriverFillColorKey =
			new Key<>("FSMDObject.SELECTED_DRIVER_FILL_COLOR");
	public static final Key<RGBV> selectedLoadFillColorKey =
			new Key<>("FSMDObject.SELECTED_LOAD_FILL_COLOR");
	public static final Key<RGBV> selectedDriverAndLoadFillColorKey =
			new Key<>("FSMDObject.SELECTED_DRIVER_AND_LOAD_FILL_COLOR");

	/** The line width */
	public static final Key<Integer> lineWidthKey = new Key<>("FSMDObject.LINE_WIDTH");
	public static final Key<Integer> selectedLineWidthKey =
			new Key<>("FSMDObject.SELECTED_LINE_WIDTH");
	public static final Key<Integer> selectedDriverLineWidthKey =
			new Key<>("FSMDObject.SELECTED_DRIVER_LINE_WIDTH");
	public static final Key<Integer> selectedLoadLineWidthKey =
			new Key<>("FSMDObject.SELECTED_LOAD_LINE_WIDTH");
	public static final Key<Integer> selectedDriverAndLoadLineWidthKey =
			new Key<>("FSMDObject.SELECTED_DRIVER_AND_LOAD_LINE_WIDTH");

	/** The line style */
	public static final Key<Integer> lineStyleKey = new Key<>("FSMDObject.LINE_STYLE");

	/**
	 * Per-object store behind getProperty, setProperty and removeProperty; the type parameter of
	 * Key ties each stored value to its key's type.
	 */
	private final DProperties properties = new DProperties();
	
	public FSMDObject(String id) {
		super(id);
	}
	
	public FSMDObject() {
		super();
	}
	
	public <T> T getProperty(Key<T> key) {
		return properties.get(key);
	}
	
	public <T> void removeProperty(Key<T> key) {
		properties.remove(key);
	}
	
	public <T> void setProperty(Key<T> key, T value) {
		properties.put(key, value);	
	}
	
	/**
	 * Constructs the shape of the object.
	 */
	public abstract void buildShape();
	
	@Override
	public String getTitle() {
		return FSMDrawUtils.getBaseName(this);
	}

	@Override
	public String getDetails() {
		// Shows the whole property map as text through DProperties.toString.
		return properties.toString();
	}
}
