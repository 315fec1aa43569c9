package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.AbstractElDesignHierarchyModel;

public class ELTreeIterator extends AbstractTreeIterator {
	/** Checks if a given path has at least one ancestor that's collapsed */
	private final Predicate<ElementPath> pathMatcher = p -> hasExpandedPrefix(p, new NullProgressMonitor());

	/** The language project corresponding to the current element language */
	private RfMixedLangProject langProject;

	/**
	 * Creates a new Iterator with the specified lazy view.
	 * 
	 * @param view
	 *            The parent lazy view
	 */
	public ELTreeIterator(final IDVTLazyView view) {
		super(view);
		IProject selectedProject = getProject();
		if (selectedProject == null) {
			return;
		}
		// Stays null when no project is selected, which makes every navigation method return null
		// or false.
		this.langProject = RfMixedLangManager.getInstance().getRfMixedLangProject(selectedProject, false);
	}

	@Override
	public boolean isVisibleAt(final TreePath path, final IProgressMonitor monitor) {
		String[] stringPath = TreePathUtils.getPathSegments(path);
		// A node is only visible at this path when the path itself matches the stored expand state
		// and the model yields an anchor node for it.
		if (!matchesExpandState(stringPath, true, monitor)) {
			return false;
		}
		TreePath anchorNode = findAnchorNode(path, monitor);
		if (anchorNode != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean shouldExpand(TreePath path, IProgressMonitor monitor) {
		if (path == null || monitor.isCanceled()) {
			return false;
		}
		IDVTModel model = getModel(IELModel.class);
		if (!(model instanceof AbstractElDesignHierarchyModel)) {
			return false;
		}
		AbstractElDesignHierarchyModel lmodel = (AbstractElDesignHierarchyModel) model;
		return lmodel.hasExpandableChildren(path, getLastVisibleNode());
	}

	@Override
	protected TreePath findAnchorNode(final TreePath path, final IProgressMonitor monitor) {
		IDVTModel model = getModel(IELModel.class);
		if (!(model instanceof IELModel)) {
			return null;
		}
		IELModel l_model = (IELModel) model;
		return l_model.getFirstTreePath(path, monitor);
	}

	@Override
	public TreePath findChildNode(TreePath path, IProgressMonitor monitor) {
		IDVTModel model = getModel(IELModel.class);
		if (!(model instanceof IELModel)) {
			return null;
		}
		return ((IELModel) model).resolveTreePath(path, monitor);
	}

	@Override
	protected void onWindowReset() {
		IDVTModel model = getModel(IELModel.class);
		if (model instanceof AbstractElDesignHierarchyModel) {
			AbstractElDesignHierarchyModel m = (AbstractElDesignHierarchyModel) model;
			m.resetCache();
		}
	}

	@Override
	protected void onFilterChanged() {
		if (getLazyView() != null) {
			getLazyView().refresh();
		}
		getMatchCache().clear();
	}

	@Override
	protected void reloadContent(IProgressMonitor monitor) {
		// Collapsed paths, root and focus are snapshotted before being reset, because they are
		// rebuilt against the current elaboration below.
		Set<TreePath> paths = new HashSet<>(getCollapsedPaths());
		TreePath rootPath = getRootPath();
		TreePath focusPath = getFocusPath();

		TreePath current;
		// A trimmed root carries a shadow path; its presence switches the rebuild into trim mode
		// for every recreated path.
		TreePath shadow = (rootPath instanceof ITrimmedTreePath) ?
				((ITrimmedTreePath) rootPath).getShadowPath() : null;

		boolean trimMode = shadow != null;
		Set<TreePath> newPaths = new HashSet<>();
		resetRootPath();
		clearCollapsedPaths();
		resetFocusPath();

		// Any early return after the resets leaves the root, focus and collapsed paths empty.
		if (!(getModel(IELModel.class) instanceof IELModel)) {
			return;
		}
		ELManager lelManager = getLastVisibleNode();
		if (lelManager == null) {
			return;
		}

		ElementPath key = TreePathUtils.toElementPath(rootPath);
		ELInstance elInstance = lelManager.findInstance(key);
		if (elInstance == null) {
			return;
		}
		current = TreePathUtils.resolveInstancePath(null, elInstance, lelManager,
				trimMode, monitor);
		if (current == null) {
			return;
		}

		if (trimMode) {
			ElementPath otherKey = TreePathUtils.toElementPath(shadow);;
			ELInstance alternativeInst = lelManager.findInstance(otherKey);
			if (alternativeInst != null) {
				// Built from the shadow instance; the new path is attached as the shadow of the
				// trimmed root.
				TreePath alternateShadow = TreePathUtils.resolveInstancePath(null, alternativeInst, lelManager,
						trimMode, monitor);
				if (alternateShadow == null) {
					// If we can't trim, we can still show the child
				} else if (current instanceof ITrimmedTreePath) {
					// The shadow still exists, so the trimmed root gets a
					// shadow path again
					ITrimmedTreePath trimmed = (ITrimmedTreePath) current;
					trimmed.setShadowPath(alternateShadow);
				}
			}

		}

		setRootPath(current);

		if (focusPath != null) {
			key = TreePathUtils.toElementPath(focusPath);
			ELInstance focusInst = lelManager.findInstance(key);
			if (focusInst != null) {
				current = TreePathUtils.resolveInstancePath(null, focusInst,
						lelManager, trimMode, monitor);
				if (current != null) {
					setFocusPath(current);
				}
			}
		}

		// Stored paths whose instance no longer exists are dropped silently; on cancellation the
		// collapsed set stays empty.
		for (TreePath stored : paths) {
			if (monitor.isCanceled()) {
				return;
			}
			key = TreePathUtils.toElementPath(stored);
			ELInstance storedInst = lelManager.findInstance(key);
			if (storedInst == null) {
				continue;
			}
			current = TreePathUtils.resolveInstancePath(null, storedInst,
					lelManager, trimMode, monitor);
			if (current == null) {
				continue;
			}
			newPaths.add(current);
		}
		setCollapsedPaths(newPaths);

	}

	@Override
	public boolean hasChildren(final TreePath parent) {
		String[] stringPath = TreePathUtils.getPathSegments(parent);
		return matchesExpandState(stringPath, true, new NullProgressMonitor());
	}

	/**
	 * Matches an tree path of string elements against the expanded paths model.
	 * If the model was set to expanded initially then returns true if the path
	 * was found in the stored paths; if the model was set to collapsed
	 * initially, then the method returns true if the path was not found in the
	 * stored paths.
	 * 
	 * @param path
	 *            The path to match. Should represent a parent
	 * @param exactMatch
	 *            If true then looks for a path equal to the one provided,
	 *            otherwise looks for a stored path that is its direct parent
	 * @param monitor
	 *            The progress monitor
	 * @return True if the path matches the expand state of the model
	 */
	private boolean matchesExpandState(final String[] path, final boolean exactMatch,
					final IProgressMonitor monitor) {
		// EXPANDED means the stored paths list expanded nodes and COLLAPSED means they list
		// collapsed ones, so the result is inverted; any other state is rejected with an
		// exception.
		if (getExpandState() == ExpandCollapseState.EXPANDED) {
			return containsMatchingPath(path, exactMatch, monitor);
		} else if (getExpandState() == ExpandCollapseState.COLLAPSED) {
			return !containsMatchingPath(path, exactMatch, monitor);
		}
		throw new TreeIteratorException();
	}

	private boolean containsMatchingPath(final String[] path, final boolean exactMatch,
					final IProgressMonitor monitor) {
		for (TreePath tPath : getCollapsedPaths()) {
			if (monitor.isCanceled()) {
				return false;
			}
			String[] stored = TreePathUtils.getPathSegments(tPath);
			if (exactMatch && Arrays.equals(stored, path)) {
				return true;
			} else if ((!exactMatch) && isStringPathPrefix(stored, path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the first par is a one less level prefix of the second
	 * parameter
	 * 
	 * @param prefix
	 *            The prefix
	 * @param path
	 *            The base path
	 * @return True if the first path is one level less prefix of the second one
	 */
	@Override
	protected boolean isStringPathPrefix(final String[] prefix, final String[] path) {
		if (prefix == null || prefix.length == 0
						|| path == null || path.length == 0) {
			return false;
		}
		// Only a direct parent matches: for a path of length 3, a prefix of length 2 with equal
		// segments, e.g. [a,b] against [a,b,c].
		if (prefix.length != path.length - 1) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (!prefix[i].equals(path[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected TreePath nextNode(TreePath currPath, boolean checkExpandState,
					IProgressMonitor monitor) {
		if (currPath == null || monitor.isCanceled()) {
			return null;
		}
		IDVTModel model = getModel(IELModel.class);
		if (!(model instanceof IELModel)) {
			return null;
		}

		ELManager lelManager = getLastVisibleNode();
		if (lelManager == null) {
			return null;
		}

		ElementPath key = TreePathUtils.toElementPath(currPath);
		boolean hasChildren = hasChildren(currPath);
		ElTreeIteratorConfig config = new ElTreeIteratorConfig(checkExpandState);
		config.setHasChildren(hasChildren);
		Map<ElementPath, ELInstance> elements =
				((IELModel) model).getInstancesFrom(key, lelManager, config, monitor);
		if (elements == null) {
			return null;
		}

		for (Map.Entry<ElementPath, ELInstance> entry : elements.entrySet()) {
			if (monitor.isCanceled()) {
				return null;
			}
			ElementPath other = entry.getKey();
			// The model map may contain the current element itself, which is skipped so iteration
			// always moves forward.
			if (key.equals(other)) {
				continue;
			}
			ELInstance elInstance = entry.getValue();
			if (elInstance.isEncrypted()) {
				continue;
			}

			// When expand state is honoured and the current node has children, descendants of the
			// current key are skipped and the first non-descendant is returned.
			if (!checkExpandState || !hasChildren || !key.isPrefixOf(other)) {
				return TreePathUtils.resolveInstancePath(currPath, elInstance, lelManager,
						model instanceof LazyELTrimModel, monitor);
			}
		}

		return null;
	}

	@Override
	protected TreePath previousNode(final TreePath currPath,
			final IProgressMonitor monitor,
			final boolean checkExpandState) {
		if (currPath == null) {
			return null;
		}

		IDVTModel model = getModel(IELModel.class);
		if (!(model instanceof IELModel)) {
			return null;
		}

		ELManager lelManager = getLastVisibleNode();
		if (lelManager == null) {
			return null;
		}

		ElementPath key = TreePathUtils.toElementPath(currPath);
		ElTreeIteratorConfig config = new ElTreeIteratorConfig(checkExpandState);
		config.setPathFilter(pathMatcher);
		Map<ElementPath, ELInstance> elements =
				((IELModel) model).getInstancesUpTo(key, lelManager, config, monitor);

		if (elements == null || elements.isEmpty()) {
			return null;
		}

		for (Map.Entry<ElementPath, ELInstance> entry : elements.entrySet()) {
			if (monitor.isCanceled()) {
				return null;
			}
			ElementPath other = entry.getKey();
			if (key.equals(other)) {
				continue;
			}
			// Candidates with an ancestor matching the expand state are skipped, so nodes inside
			// hidden subtrees are never returned.
			if (checkExpandState && hasExpandedPrefix(other, monitor)) {
				continue;
			}
			ELInstance elInstance = entry.getValue();
			return TreePathUtils.resolveInstancePath(currPath, elInstance, lelManager,
					model instanceof LazyELTrimModel, monitor);
		}

		return null;
	}

	/**
	 * Searches for a collapsed node on any level of a given path. The function
	 * only looks for ancestors and not for the path itself.
	 * 
	 * @param checked
	 *            The path that should be checked for collapsed ancestors
	 * @param monitor
	 *            The progress monitor.
	 * @return true if a collapsed ancestor of the given path was found
	 */
	private boolean hasExpandedPrefix(final ElementPath checked,
					final IProgressMonitor monitor) {
		// Paths shorter than two segments have no ancestor to test.
		if (checked == null || checked.isEmpty() || checked.length() < 2) {
			return false;
		}

		String[] parts = checked.getSegments();
		// Checks every depth from the deepest index down to 0 and stops at the first match.
		for (int i = parts.length - 1; i >= 0; i--) {
			if (matchesExpandStateAtDepth(parts, i, monitor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches a tree path up to a given depth against the expanded paths model.
	 * If the model was set to expanded initially then let's return true if the
	 * path was found in the stored paths; if the model was set to collapsed
	 * initially, then the method returns true if the path was not found in the
	 * stored paths.
	 * 
	 * @param parts
	 *            The path to be checked.
	 * @param depth
	 *            The (0-based) depth at which path elements should be compared.
	 * @param monitor
	 *            The progress monitor
	 * @return True if the path prefix matches the expand state of the model
	 */
	private boolean matchesExpandStateAtDepth(final String[] parts, final int depth,
					final IProgressMonitor monitor) {
		if (getExpandState() == ExpandCollapseState.EXPANDED) {
			return containsPathAtDepth(parts, depth, monitor);
		} else if (getExpandState() == ExpandCollapseState.COLLAPSED) {
			return !containsPathAtDepth(parts, depth, monitor);
		}
		throw new TreeIteratorException();
	}

	private boolean containsPathAtDepth(final String[] parts, final int depth,
					final IProgressMonitor monitor) {
		for (TreePath tPath : getCollapsedPaths()) {
			if (monitor.isCanceled()) {
				return false;
			}
			String[] stored = TreePathUtils.getPathSegments(tPath);
			if (matchesPrefixAtDepth(stored, parts, depth)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the first path has a prefix of a given depth in common with the
	 * second path. The starting path should be a string path of depth N. The
	 * second path needs to have an element at the given depth N.
	 * 
	 * @param prefix
	 *            The prefix
	 * @param path
	 *            The base path
	 * @param depth
	 *            The depth of the first path. Must be smaller than the length
	 *            of the second path.
	 * @return True if the first path is a the given depth prefix of the second
	 *         one
	 */
	private boolean matchesPrefixAtDepth(final String[] prefix, final String[] path,
					final int depth) {
		if (prefix == null || prefix.length == 0
						|| path == null || path.length == 0) {
			return false;
		}
		// The depth must index an element of the checked path, so depth equal to or beyond its
		// length fails.
		if (depth >= path.length) {
			return false;
		}
		// A stored path matches only when its length equals the depth, except that at depth 0 a
		// single-segment path is accepted; e.g. [a,b] matches [a,b,c] at depth 2.
		if (prefix.length != depth
						&& !(depth == 0 && prefix.length == 1)) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (!prefix[i].equals(path[i])) {
				return false;
			}
		}
		return true;
	}

	private ELManager getLastVisibleNode() {
		if (langProject == null) {
			return null;
		}
		return langProject.getELManager();
	}

}
