package ro.evvono.dvt.draw.obj.design;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DGroup;

/**
 * A top level schematic container.
 */
public class DDesignScene extends DGroup {

	/**
	 * Dimension and location of the scene.
	 */
	private final Rectangle bounds;

	/**
	 * Map from the graph elements to the draw objects that represent them.
	 */
	private final Map<KGraphElement, DDesignObject> objectsByElement;

	/**
	 * Map from the draw objects to the graph elements they represent.
	 */
	private final Map<DDesignObject, KGraphElement> elementsByObject;

	/**
	 * The root graph element that this scene is showing.
	 */
	private final KNode root;

	/**
	 * Both lookup maps are filled from the same entries, so each object maps back to its element;
	 * if two elements share an object, the reverse map keeps only the last one met.
	 */
	public DDesignScene(Rectangle bounds, List<DDesignObject> all, Map<KGraphElement, DDesignObject> map, KNode root) {
    	super("scene");
    	this.bounds = bounds;
    	this.addChildren(all);
    	this.objectsByElement = new HashMap<>(map.size());
    	this.elementsByObject = new HashMap<>(map.size());
    	for (Map.Entry<KGraphElement, DDesignObject> entry: map.entrySet()) {
    		objectsByElement.put(entry.getKey(), entry.getValue());
    		elementsByObject.put(entry.getValue(), entry.getKey());
    	}
    	this.root = root;
	}

	public DDesignObject getObject(KGraphElement item) {
		return objectsByElement.get(item);
	}

	public KGraphElement getElement(DDesignObject item) {
		return elementsByObject.get(item);
	}

	public KNode getRoot() {
		return root;
	}

	@Override
	public Rectangle computeBounds() {
		// Scene bounds are fixed at construction and ignore the children.
		return bounds;
	}
}
