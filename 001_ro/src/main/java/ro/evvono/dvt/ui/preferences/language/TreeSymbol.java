/*
 * Builds a tree of named nodes. addChild sets the child's parent link and refuses a child whose
 * name equals one already present, and equality and hashing depend only on the name.
 */
package ro.evvono.dvt.ui.preferences.language;

import java.util.ArrayList;

/**
 * Named node of a symbol tree, with a parent and children.
 */
public class TreeSymbol {

	public final static String ROOT_NAME = "root";
	
	/**
	 * Created on the first addChild, so it stays null for a leaf; getChildren and hasChildren
	 * treat null as empty.
	 */
	ArrayList<TreeSymbol> children;
   	TreeSymbol parent;
    String name;
    
    public TreeSymbol(String name)
    {
        this.name = name;
    }
    
    public TreeSymbol getParent() {
    	return parent;
    }

    /**
     * Returns a fresh array, so changing it leaves the tree untouched.
     */
    public TreeSymbol[] getChildren() {
        if (children != null) {
            return children.toArray(new TreeSymbol[children.size()]);
        }
        return new TreeSymbol[0];
    }
    
    public boolean hasChildren() {
        return (children != null && !children.isEmpty());
    }
    
    public boolean addChild(TreeSymbol child) {
        if (children == null)
        	children = new ArrayList<TreeSymbol>();
        
        if (!children.contains(child)) {
        	child.parent = this;
        	return children.add(child);
        }
        else
        	return false;
    }
    
    /**
     * The removed child's parent field still points to this node afterwards.
     */
    public void removeChild(TreeSymbol child) {
        if (children == null)
            return;
        children.remove(child);
    }

    public String getName() {
        return name;
    }
    
    @Override
    public boolean equals(Object arg0) {
    	if (arg0 == this)
    		return true;
    	else if (arg0 instanceof TreeSymbol){
    		// A node with a null name equals only itself.
    		if (this.name != null)
    				if (((TreeSymbol)arg0).getName().equals(this.name))
    					return true;
    		return false;
    	} 
    	return false;
    }
    
    @Override
    public int hashCode() {
    	final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
}
