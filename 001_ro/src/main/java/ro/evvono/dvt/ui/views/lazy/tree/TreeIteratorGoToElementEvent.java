/*
 * Event that carries the tree path to move to alongside its event type.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public class TreeIteratorGoToElementEvent extends TreeIteratorEvent {
	
	private TreePath path;
	
	public TreeIteratorGoToElementEvent(TreeIteratorEventType type, TreePath path) {
		
		super(type);
		
		this.path = path;
	}
	
	public TreePath getPath() {
		
		return this.path;
	}

}
