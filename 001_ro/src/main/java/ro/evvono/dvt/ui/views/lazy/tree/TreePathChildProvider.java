package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides access to a specific child of a parent path.
 */
public class TreePathChildProvider {

	private IModel model;

	private int chunkIndex;

	private TreePath parentPath;

	/**
	 * Null until isEmpty first runs; after that the answer is cached for the provider's lifetime.
	 */
	private Boolean noChildren;

	private List<TreePath> chunk;

	/**
	 * Constructor
	 * 
	 * @param parentPath
	 *            the parent whose children are listed by this childProvider
	 * @param model
	 *            the model providing the children
	 */
	public TreePathChildProvider(TreePath parentPath, IModel model) {

		this.model = model;
		this.parentPath = parentPath;
	}
	
	/**
	 * Check if the parent path has no children
	 *
	 * @return true if there are no children
	 */
	public boolean isEmpty(IProgressMonitor monitor) {

		if (noChildren == null) {
			// A null model counts as having no children.
			noChildren = (model == null || !model.hasChildren(parentPath, monitor));
		}

		return noChildren;
	}

	/**
	 * Returns the last descendant
	 * @param monitor 
	 */
	public TreePath findFollowingPath(IProgressMonitor monitor) {
		return model.getDeepestLeaf(parentPath,monitor);
	}

	/**
	 * returns the child of the parentPath
	 * 
	 * @param pointer the index at which to retrieve the children
	 * @param monitor 
	 */
	public TreePath getChildAt(int pointer, IProgressMonitor monitor) {


		// a valid index and existing children required
		if (pointer < 0 || model == null)
			return null;
		

		// children are loaded in chunks of 150000 elements
		int dataArrayIndex = pointer / 150000;

		// if no requested array index or the requested one is different from the one stored,
		// update the chunk stored
		if (chunkIndex != dataArrayIndex || chunk == null && !isEmpty(monitor)) {

			chunkIndex = dataArrayIndex;
			// Chunks cover fixed ranges, for example pointer 300001 is in chunk 2, which spans
			// 300000 up to 450000.
			chunk = model.getChildren(parentPath, (dataArrayIndex * 150000),
					(dataArrayIndex + 1) * 150000, monitor);
		}

		// no chunk exists; return null
		if (chunk == null || chunk.isEmpty())
			return null;
		
		// obtain the child (if not too big) or null if not
		return pointer%150000 < chunk.size() ? chunk.get(pointer%150000) : null;
	}
}
