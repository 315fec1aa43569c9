/*
 * Acts as the root of a drawn graph: it keeps the source KNode, fixed bounds, and a lookup from
 * graph elements to their drawn objects. It draws nothing itself, because buildShape is empty, and
 * computeBounds returns the constructor's rectangle.
 */
package ro.evvono.dvt.diagrams.fsm.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;

public class FSMDScene extends FSMDObject {
	
	private final KNode node;
	private final Rectangle bounds;
	private final Map<KGraphElement, FSMDObject> elementMap;
	
	public FSMDScene(KNode node, Rectangle bounds) {
		super("scene");
		this.node = node;
		this.bounds = bounds;
		this.elementMap = new HashMap<>();
	}
	
	@Override
	public void buildShape() {
	}
	
	/**
	 * This is a HashMap put, so adding the same element twice keeps only the latest object;
	 * getElement returns null for unknown keys.
	 */
	public void addElement(KGraphElement element, FSMDObject fsmdObject) {
		elementMap.put(element, fsmdObject);
	}
	
	public FSMDObject getElement(Object key) {
		return elementMap.get(key);
	}
	
	public Set<Map.Entry<KGraphElement, FSMDObject>> getEntries() {
		return elementMap.entrySet();
	}
	
	public KNode getNode() {
		return node;
	}
	
	@Override
	public Rectangle computeBounds() {
		return bounds;
	}
	
}
