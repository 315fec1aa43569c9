package ro.evvono.pssdt.diagrams.action.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The Action Diagram {@link DScene} class
 */
public class DActionDiagramScene extends DActionDiagramObject {

	private final KNode kRoot;
	private final Rectangle fixedBounds;
	private final Map<KGraphElement, DActionDiagramObject> kdMap;

	/**
	 * The scene builds no children of its own. Its bounds are fixed here and are never
	 * recalculated.
	 */
	public DActionDiagramScene(KNode kRoot, Rectangle bounds) {
		super("scene");
		this.kRoot = kRoot;
		this.fixedBounds = bounds;
		this.kdMap = new HashMap<KGraphElement, DActionDiagramObject>();
	}

	@Override
	public void forge(){
	}

	/**
	 * The bounding box of the content is taken from the bounds given at
	 * construction rather than being calculated by the draw engine code.
	 */
	public Rectangle computeBounds() {
		return fixedBounds;
	}

	/**
	 * Keys by graph element, so putting a second object for the same element replaces the first.
	 */
	public void putDObject(KGraphElement kElement, DActionDiagramObject dObject) {
		kdMap.put(kElement, dObject);
	}

	public DActionDiagramObject getDObject(KGraphElement kElement) {
		return kdMap.get(kElement);
	}

	/**
	 * The returned set is a live view of the map, so later puts show up in it.
	 */
	public Set<Map.Entry<KGraphElement, DActionDiagramObject>> getKDEntries() {
		return kdMap.entrySet();
	}

	public KNode getKRoot() {
		return kRoot;
	}
}
