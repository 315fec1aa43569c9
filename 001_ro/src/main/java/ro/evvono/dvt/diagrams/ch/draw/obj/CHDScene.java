/*
 * Acts as the root object for one graph node: it maps each graph element to the drawing object
 * built for it and reports the bounds given at construction. build draws nothing, so children and
 * lookups come only from calls made on it.
 */
package ro.evvono.dvt.diagrams.ch.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;

public class CHDScene extends CHDObject {
    
    /** ***** DATA ****** */
    
    private final KNode node;    
    private final Rectangle bounds;
    
    private final Map<KGraphElement, CHDObject> elements;
    
    public CHDScene(KNode parent, Rectangle parentBounds) {
        super("scene");
        this.node = parent;
        this.bounds = parentBounds;
        
        this.elements = new HashMap<KGraphElement, CHDObject>();
    }
 
    @Override
    public void build() {
        // empty
    }

    public void putObject(KGraphElement object, CHDObject txObject) {
        // A second put for the same element replaces the earlier object.
        elements.put(object, txObject);
    }

    public CHDObject getObject(KGraphElement object) {
        return elements.get(object);
    }

    public Set<Map.Entry<KGraphElement, CHDObject>> getEntries() {
        // Returns the map's live entry set view.
        return this.elements.entrySet();
    }

    public KNode getNode() {
       return this.node;
    }
  
    @Override
    public Rectangle computeBounds() {
      return this.bounds;
    }
}
