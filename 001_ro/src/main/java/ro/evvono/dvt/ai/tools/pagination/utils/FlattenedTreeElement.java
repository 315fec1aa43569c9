package ro.evvono.dvt.ai.tools.pagination.utils;

/**
 * One node of a flattened tree: its text (a path or a heading) and its depth, roots at 0.
 */
public class FlattenedTreeElement {

	private final String path;
	/**
	 * The depth has no getter and is set only through the constructor.
	 */
	private final int depth;

	public FlattenedTreeElement(String path, int depth) {
		this.path = path;
		this.depth = depth;
	}

	public String getPath() {
		return path;
	}
}
