package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * A lazy tree model over the elaborated design: the tree iterator asks it for the instances
 * that follow or precede a path.
 */
public interface IELModel extends IDVTModel {

	/**
	 * The first path shown for the input (the anchor of the window).
	 */
	public TreePath getFirstTreePath(TreePath input, IProgressMonitor monitor);

	/**
	 * The tree path the input stands for in this model.
	 */
	public TreePath resolveTreePath(TreePath input, IProgressMonitor monitor);

	/**
	 * The instances that follow the path, in tree order.
	 */
	public Map<ElementPath, ELInstance> getInstancesFrom(ElementPath path, ELManager manager,
			ElTreeIteratorConfig config, IProgressMonitor monitor);

	/**
	 * The instances that precede the path, in tree order.
	 */
	public Map<ElementPath, ELInstance> getInstancesUpTo(ElementPath path, ELManager manager,
			ElTreeIteratorConfig config, IProgressMonitor monitor);

	public long getInstanceCount();

	/**
	 * Separate from clear, which drops everything the model holds.
	 */
	public void clearCache();

	/**
	 * Drops what the model holds.
	 */
	public void clear();
}
