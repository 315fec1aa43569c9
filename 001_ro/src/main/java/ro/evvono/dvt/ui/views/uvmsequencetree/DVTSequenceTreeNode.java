/*
 * Plain mutable node for a sequence tree: each field has a getter and a setter. Nodes link upward
 * through parent only, and no child list is kept here.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import ro.evvono.dvt.model.reflection.ParserPath;

public class DVTSequenceTreeNode {
	protected int index;
	/**
	 * Set only through setDepth; nothing here keeps depth consistent with the parent's depth or
	 * index unique among siblings.
	 */
	protected int depth;
	protected ParserPath path;
	protected String label;
	protected SequenceTreeNodeType nodeType;
	/**
	 * Left null unless setParent is called, so a node reached only by its children has no link
	 * back to them.
	 */
	protected DVTSequenceTreeNode parent;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String newLabel) {
		this.label = newLabel;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int newIndex) {
		this.index = newIndex;
	}
	public int getDepth() {
		return depth;
	}
	public void setDepth(int newDepth) {
		this.depth = newDepth;
	}
	public ParserPath getPath() {
		return path;
	}
	public void setPath(ParserPath newPath) {
		this.path = newPath;
	}
	public SequenceTreeNodeType getNodeType() {
		return nodeType;
	}
	public void setNodeType(SequenceTreeNodeType newNodeType) {
		this.nodeType = newNodeType;
	}
	
	public void setParent(DVTSequenceTreeNode parent) {
		this.parent = parent;
	}
	
	public DVTSequenceTreeNode getParent() {
		return this.parent;
	}
}
