/*
 * A mutable tree of labelled nodes, each with an optional path and an ordered list of children
 * that grows through addChild.
 */
package ro.evvono.dvt.model.compilewaivers;

import java.util.ArrayList;
import java.util.List;

public class CompileWaiversTreeNode {

    private String label;
    private String path;
    private List<CompileWaiversTreeNode> children;

    public CompileWaiversTreeNode() {
        children = new ArrayList<>(1);
    }

    public CompileWaiversTreeNode(String label, String path) {
        this.path = path;
        this.label = label;
        children = new ArrayList<>(1);
    }

    public void addChild(CompileWaiversTreeNode child) {
        children.add(child);
    }

    /**
     * Returns the live list, so a caller's edits change this node's children directly.
     */
    public List<CompileWaiversTreeNode> getChildren() {
        return children;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }
    
    /**
     * Resets this node for reuse; the children are only detached, not cleared themselves.
     */
    public void clear() {
        label = null;
        path = null;
        children.clear();        
    }
}
