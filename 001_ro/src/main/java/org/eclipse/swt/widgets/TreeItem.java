package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Tree item backed by a TreePath, which getData returns as is.
 */
public class TreeItem extends Item {
	
	private TreePath a;
	private boolean b;
	
	public TreeItem(TreePath path) {
		this.a = path;
	}
	
	public TreeItem getItem(int index) {
	  	return null;
	}

	public Rectangle getBounds() {
		return null;
	}
	
	/**
	 * A parent path that has no parent of its own is the root, so items directly under the root
	 * report no parent item. This assumes the item's own path has a parent; otherwise
	 * getParentPath on null throws.
	 */
	public TreeItem getParentItem() {
		TreePath parentPath = a.getParentPath();
		if(parentPath.getParentPath() == null) {
			return null;
		}
		// Each call builds a new TreeItem, so expansion state set on an earlier parent object is
		// not carried over.
		return new TreeItem(parentPath);
	}
	
	@Override
	public Object getData() {
		return a;
	}

	public boolean getExpanded() {
		return b;
	}

	/**
	 * Expansion is only a flag on this object; nothing is redrawn.
	 */
	public void setExpanded(boolean expanded) {
		this.b = expanded;
	}
	
}
