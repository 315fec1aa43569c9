package ro.evvono.dvt.ui.preferences.language;

import java.util.ArrayList;

public class TreeSymbol {
	public static final String ROOT = "root";

	TreeSymbol parent;
	ArrayList<TreeSymbol> children;
	String name;

	public TreeSymbol(String name) {
		super();
		this.name = name;
	}

	public TreeSymbol getParent() {
		return this.parent;
	}

	/**
	 * Returns a new array each call, empty if no child was ever added, so changing it leaves the
	 * tree unchanged.
	 */
	public TreeSymbol[] getChildren() {
		if (this.children != null) {
			return children.toArray(new TreeSymbol[children.size()]);
		}
		return new TreeSymbol[0];
	}

	public boolean hasChildren() {
		if (this.children != null && !this.children.isEmpty())
			return true;
		return false;
	}

	/**
	 * The child list is created on first add. A child whose name equals an existing child's is
	 * rejected and keeps its old parent.
	 */
	public boolean addChild(TreeSymbol child) {
		if (this.children == null)
			this.children = new ArrayList<>();
		if (this.children.contains(child))
			return false;
		else {
			child.parent = this;
			return this.children.add(child);
		}
	}

	/**
	 * The removed child keeps its parent reference.
	 */
	public void removeChild(TreeSymbol child) {
		if (this.children == null)
			return;
		this.children.remove(child);
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Equality uses the name only, so two nodes with the same name under different parents are
	 * equal, and contains in addChild matches by name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof TreeSymbol) {
			TreeSymbol other = (TreeSymbol) obj;
			// A node with a null name equals only itself; a null name on the other node throws
			// NullPointerException.
			if (this.name == null)
				return false;
			if (other.getName().equals(this.name))
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public int hashCode() {
		// The hash uses the name only, matching equals; a null name hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

}
