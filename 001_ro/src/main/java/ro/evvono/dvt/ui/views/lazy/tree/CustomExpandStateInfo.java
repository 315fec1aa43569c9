package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Pairs a tree path with a level; the level is fixed at construction while the path can be
 * replaced.
 */
public class CustomExpandStateInfo {
	
	private TreePath path;
	private int level;
	
	public CustomExpandStateInfo(TreePath path, int level){
		this.path = path;
		this.level = level;
	}

	/**
	 * @return the path
	 */
	public TreePath getPath() {
		return path;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(TreePath path) {
		this.path = path;
	}
	
	

}
