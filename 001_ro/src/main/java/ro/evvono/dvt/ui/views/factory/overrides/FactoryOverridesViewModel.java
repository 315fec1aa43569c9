/*
 * Serves the factory-override tree to the lazy viewer from an IXFactoryOverridesContributor.
 * getChildren is the single data path: roots come from the contributor with the view's active
 * filters and are sliced by index range, while deeper levels are wrapped into TreePath nodes
 * labelled by the label provider. The navigation methods and the eager builders buildWrappers and
 * buildTree all call getChildren, and the builders first rebind the contributor to the view's. A
 * cancelled progress monitor yields empty or partial results.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class FactoryOverridesViewModel implements IFactoryOverridesModel {

	/**
	 * The {@link IProject} of this model
	 */
	private final IProject project;
	/**
	 * The {@link IXFactoryOverridesContributor} providing the data
	 */
	private IXFactoryOverridesContributor contributor;
	/**
	 * The view which holds this {@link FactoryOverridesViewModel}
	 */
	private final FactoryOverridesView view;
	/**
	 * Gives the segment text of each child TreePath, which is also what the duplicate check
	 * compares.
	 */
	private final DVTBaseLabelProvider labelProvider;

	/**
	 * The default {@link FactoryOverridesViewModel} constructor
	 * 
	 * @param project
	 *            The {@link IProject} used to initialize the model
	 * @param view
	 *            The view which holds this {@link FactoryOverridesViewModel}
	 * @param labelProvider
	 *            The label provider used for the tree path labels
	 * @param rebuild
	 *            Indicates whether the contributor should be rebuilt
	 */
	public FactoryOverridesViewModel(IProject project, FactoryOverridesView view, DVTBaseLabelProvider labelProvider,
			boolean rebuild) {

		// initialize the members
		this.project = project;
		// get the associated contributor
		this.contributor = XViewsUtils.getFactoryOverridesContributor();
		// When requested, the contributor is rebuilt before the model uses it.
		if (rebuild) {
			this.contributor.rebuild();
		}

		this.view = view;
		this.labelProvider = labelProvider;
	}

	/**
	 * Returns the children with indexes from start up to, but not including, end. A cancelled
	 * monitor, a null project or parent, or a missing or failed contributor yields an empty list.
	 */
	@Override
	public List<TreePath> getChildren(TreePath parent, int start, int end,
			IProgressMonitor monitor) {

		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}

		// Validate project
		if (project == null || parent == null) {
			return Collections.emptyList();
		}

		// Validate contributor
		if (contributor == null || contributor.hasFailed()) {
			return Collections.emptyList();
		}

		List<TreePath> elements = new ArrayList<TreePath>();

		// Roots are returned for the range from start to end. When the contributor yields null, a
		// single empty placeholder node is returned so the tree is not blank.
		if (parent == TreePath.ROOT) {

			// Roots come back as the contributor's own objects, not as newly built TreePath
			// segments.
			List children = contributor.getRoots(monitor,view.getActiveFilters());
			if (children == null) {
				children = new ArrayList<Object>();
				if (children.isEmpty()) {
					Object child = AbstractTreeIterator.withEllipsis(null);
					children.add(child);
				}
				return children;
			}
			// Clamps the range to the list, e.g. with 5 roots, start 3 and end 10 give subList(3,
			// 5), while start 7 gives from = 5 and an empty subList(5, 5).
			int from = Math.min(start, children.size());
			return children.subList(from, Math.max(from, Math.min(end, children.size())));
		}

		Object currentElement = parent.getElement();
		// Placeholder elements have no children.
		if (currentElement instanceof DummyElement){
			return  elements;
		}

		List children = contributor.getChildren(currentElement, this.project, monitor);

		if (children == null) {
			return elements;
		}

		// The end is clamped to the list size, and a start beyond it simply yields no children.
		for (int i = start; i < Math.min(end, children.size()); i++) {
			if (monitor.isCanceled()) {
				// A cancel in mid-loop discards the children built so far.
				return Collections.emptyList();
			}
			Object child = children.get(i);
			TreePath treePath = TreePath.appendSegment(parent, labelProvider.getText(child), i);
			treePath.setElement(child);
			TreePath lastTreePath = elements.isEmpty() ? null : elements.get(elements.size() - 1);
			// When a child's path matches the one before it, "@(i)@" is appended so the two stay
			// distinct, e.g. with equal labels at indexes 2 and 3 the second is tagged "@(3)@".
			// Only the directly preceding child is compared.
			boolean isConstraint = treePath.matchesPath(lastTreePath, true);
			if (isConstraint) {
				treePath.appendToLast("@(" + i + ")@");
			}
			elements.add(treePath);
		}
		return elements;
	}

	@Override
	public Boolean hasChildren(TreePath node, IProgressMonitor monitor) {
		// Asks for the range 0 to 1, so at most one child is built.
		List<TreePath> children = this.getChildren(node, 0, 1, monitor);
		if (children == null || children.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public TreePath getFirstChild(TreePath node, IProgressMonitor monitor) {
		List<TreePath> children = getChildren(node, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
			return null;
		}
		// Returns the first child.
		return children.get(0);
	}

	/**
	 * Walks down from node through the last child at each level and returns the deepest node
	 * reached; a node without children, or a cancel, returns the current node.
	 */
	@Override
	public TreePath getNextSibling(TreePath node, IProgressMonitor monitor) {

		if (monitor.isCanceled()) {
			return node;
		}

		TreePath result = node;
		List<TreePath> children = getChildren(result, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
			return result;
		}
		while (children != null && !children.isEmpty()) {
			if (monitor.isCanceled()) {
				return result;
			}
			result = children.get(children.size() - 1);
			children = getChildren(result, 0, Integer.MAX_VALUE, monitor);
		}
		return result;
	}

	@Override
	public void dispose() {
		// intentionally empty
	}

	/**
	 * Reports the contributor's failure state; a null contributor throws IllegalStateException, as
	 * in setRefreshing, isInterpreterFailed and setStatus.
	 */
	@Override
	public boolean isBusy() {
		if (this.contributor == null){
			throw new IllegalStateException("Contributor cannot be null!");
		}
		return this.contributor.hasFailed();
	}

	@Override
	public void setRefreshing(boolean isRefreshing) {
		if (this.contributor == null){
			throw new IllegalStateException("Contributor cannot be null!");
		}
		this.contributor.setRefreshing(isRefreshing);
	}

	/**
	 * The argument is unused. Builds the whole tree eagerly under a NullProgressMonitor, so it
	 * cannot be cancelled; a null view or a contributor of another type gives an empty list.
	 */
	@Override
	public List<Object> buildWrappers(Object project) {
		List<Object> roots = new ArrayList<Object>();
		if (view == null)
			return roots;
		IXContributor c = view.getContributor();
		if (!(c instanceof IXFactoryOverridesContributor))
			return roots;
		// Replaces the contributor taken in the constructor with the view's, so every later
		// getChildren call reads from it.
		this.contributor = (IXFactoryOverridesContributor) c;
		List<TreePath> children = this.getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE,
				new NullProgressMonitor());

		for (TreePath child : children) {
			DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(child);
			this.fillChildren(wrapper);
			roots.add(wrapper);
		}

		return roots;
	}

	/**
	 * Depth-first recursion: each child is fully filled before it is attached to its parent.
	 */
	private void fillChildren(DVTTreeElementWrapper parentNode) {
		TreePath currentPath = (TreePath) parentNode.getRfElement();
		List<TreePath> children = this.getChildren(
				currentPath,
				0,
				Integer.MAX_VALUE,
				new NullProgressMonitor());

		if(children == null || children.isEmpty())
			return;
		
		for(Object child : children){
			DVTTreeElementWrapper childWrapper = new DVTTreeElementWrapper(child);
			this.fillChildren(childWrapper);				
			parentNode.addChild(childWrapper);
		}
	}
	
	@Override
	public boolean hasActiveFilters() {
		return PrefConst.isFactoryHideUnusedOverrides() || PrefConst.isFactoryHideChainOverrides()
				|| PrefConst.isFactoryHideDirectOverrides();
	}

	@Override
	public boolean hasNoData() {
		// Builds the full wrapper tree only to test whether any root exists.
		return buildWrappers(null).isEmpty();
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor canceler) {
		List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, canceler);
		if (children != null && !children.isEmpty()) {
			return children.get(children.size() - 1);
		}
		return null;
	}

	/**
	 * Same descent as getNextSibling: last child at each level until a leaf or a cancel.
	 */
	@Override
	public TreePath getDeepestLeaf(TreePath path, IProgressMonitor canceler) {
		TreePath p = path;
		if(canceler.isCanceled()){
			return p;
		} else {
			List<TreePath> children = getChildren(p, 0, Integer.MAX_VALUE, canceler);
			if (children == null || children.isEmpty()) {
				return p;
			}
			while (children != null && !children.isEmpty()) {
				if(canceler.isCanceled()){
					return p;
				} else {
					p = children.get(children.size() - 1);
					children = getChildren(p, 0, Integer.MAX_VALUE, canceler);
				}
			}
			return p;
		}
	}

	@Override
	public boolean isInterpreterFailed() {
		if (contributor == null) {
			throw new IllegalStateException("Contributor cannot be null!");
		}
		return contributor.hasFailed();
	}

	@Override
	public void setStatus(boolean status) {
		if (contributor == null) {
			throw new IllegalStateException("Contributor cannot be null!");
		}
		
		contributor.setStatus(status);
		
	}

	/**
	 * Same eager construction and contributor rebind as buildWrappers; source is unused.
	 */
	@Override
	public List<Object> buildTree(Object source) {
		List<Object> tree = new ArrayList<Object>();
		if(view == null){
				return tree;
		}
		
		IXContributor tmpContributor = view.getContributor();
		if(!(tmpContributor instanceof IXFactoryOverridesContributor)){
			return tree;
		}
		
		contributor = (IXFactoryOverridesContributor)tmpContributor;
		List<TreePath> roots = getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor());
		for(TreePath treePath : roots){
			DVTTreeElementWrapper rootWrapper = new DVTTreeElementWrapper(treePath);
			buildChildren(rootWrapper);
			tree.add(rootWrapper);
		}
		return tree;	
	}

	private void buildChildren(DVTTreeElementWrapper wrapper){
		List<TreePath> children = getChildren((TreePath)wrapper.getRfElement(), 0, Integer.MAX_VALUE, new NullProgressMonitor());
		if(children == null || children.isEmpty()){
			return;
		}
		
		for(Object childPath : children){
			DVTTreeElementWrapper childWrapper = new DVTTreeElementWrapper(childPath);
			buildChildren(childWrapper);
			wrapper.addChild(childWrapper);
		}
		
	}
}
