/*
 * Holds a whole diagram: the root drawing object, which maps layout-graph elements to the drawing
 * objects created for them and reports bounds fixed at construction. Its build adds nothing.
 * Callers fill the map with register and later resolve elements with lookup or walk every pair
 * through entries.
 */
package ro.evvono.dvt.diagrams.uml.draw.obj;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The scene object. Holds a hashmap of all the objects part of a current scene (i.e. UML diagram).
 */
public class DUMLScene extends DUMLObject {

    private final KNode node;
    private final Rectangle bounds;
    /**
     * A HashMap, so registering the same element again replaces the earlier object, and lookup of
     * an unregistered element returns null.
     */
    private final Map<KGraphElement, DUMLObject> elements;

    public DUMLScene(KNode node, Rectangle bounds) {
        super("scene");
        this.node = node;
        this.bounds = bounds;
        this.elements = new HashMap<>();
    }

    @Override
    public void build() {

    }

    public void register(KGraphElement element, DUMLObject obj) {
        elements.put(element, obj);
    }

    public DUMLObject lookup(KGraphElement element) {
        return elements.get(element);
    }

    /**
     * Returns the map's live entry view rather than a snapshot.
     */
    public Set<Map.Entry<KGraphElement, DUMLObject>> entries() {
        return elements.entrySet();
    }

    public KNode getNode() {
        return node;
    }

    /**
     * Returns the rectangle passed to the constructor rather than deriving bounds from the
     * children.
     */
    @Override
    public Rectangle computeBounds() {
        return bounds;
    }

}
