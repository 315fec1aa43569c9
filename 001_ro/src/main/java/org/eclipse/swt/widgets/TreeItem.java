package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Tree item backed by a TreePath, which getData returns as is.
 */
public class TreeItem extends Item {
	
	private TreePath path;
	private boolean expanded;
	private boolean checked;
	
	public TreeItem(TreePath path) {
		this.path = path;
	}
	
	public TreeItem getItem(int index) {
	  	return null;
	}

	/**
	 * Child items are not kept here: the tree path's children are.
	 */
	public TreeItem[] getItems() {
		return new TreeItem[0];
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
		TreePath parentPath = path.getParentPath();
		if(parentPath.getParentPath() == null) {
			return null;
		}
		// Each call builds a new TreeItem, so expansion state set on an earlier parent object is
		// not carried over.
		return new TreeItem(parentPath);
	}
	
	@Override
	public Object getData() {
		return path;
	}

	public boolean getExpanded() {
		return expanded;
	}

	/**
	 * Expansion is only a flag on this object; nothing is redrawn.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean getChecked() {
		return checked;
	}

	/**
	 * The check state is only a flag on this object, like expansion.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
