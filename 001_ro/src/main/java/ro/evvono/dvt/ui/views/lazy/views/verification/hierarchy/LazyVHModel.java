/*
 * Builds the lazily expanded tree of the verification hierarchy view below one selected top
 * HistoryItem. Each request is delegated to the IVHViewContributor picked from the item's
 * language: createRootTreePath for TreePath.ROOT, getChildrenForElement for other elements and
 * getText for each child's segment. A path whose element already appears among its ancestors gets
 * a single recurrence node as its only child, so a cycle is shown once instead of being expanded
 * again. getRootWrappers and getRootElements build the whole tree eagerly as DVTTreeElementWrapper
 * objects, and model events go to registered listeners.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModelStateListener;
import ro.evvono.dvt.ui.views.lazy.tree.IVHViewModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class LazyVHModel implements IVHViewModel {

	/**
	 * Passed to TreePath.appendSegment for each child; unlike IVHViewContributor.PATH_ORDER it
	 * compares the path elements by name directly instead of unwrapping IDVTElementWrapper first.
	 */
	protected static final Comparator<TreePath> PATH_COMPARATOR = (p1, p2) -> {
		if (p1 == null || p2 == null || p1.equals(p2)) {
			return 0;
		}
		// an ancestor comes before its descendants
		if (TreePath.isPrefixOf(p1, p2)) {
			return -1;
		}
		if (TreePath.isPrefixOf(p2, p1)) {
			return 1;
		}
		// compare the indices level by level
		int[] i1 = p1.getIndexes(), i2 = p2.getIndexes();
		for (int i = 0; i < Math.min(i1.length, i2.length); ++i) {
			if (i1[i] != i2[i]) {
				return i1[i] - i2[i];
			}
		}
		Object o1 = p1.getElement(), o2 = p2.getElement();
		if (o1 instanceof IRfNamedElement && o2 instanceof IRfNamedElement) {
			return ((IRfNamedElement) o1).getName().compareTo(((IRfNamedElement) o2).getName());
		}
		if (o1 instanceof IRfVHBreadcrumbElement && o2 instanceof IRfVHBreadcrumbElement) {
			return ((IRfVHBreadcrumbElement) o1).getName().compareTo(((IRfVHBreadcrumbElement) o2).getName());
		}

		return 0;
	};

	protected IProject project;

	/**
	 * Forwarded unchanged on every getChildrenForElement call; partialFlattening also goes to
	 * createRootTreePath.
	 */
	protected boolean caseInsensitive, partialFlattening;

	private boolean includeHiddenElements;

	protected HistoryItem historyItem;

	/**
	 * Resolved from the top's language in the constructor when a top is given, otherwise on the
	 * first child or root request.
	 */
	protected IVHViewContributor contributor;

	protected IRfFilterableTreeAccessor treeAccessor;
	
	protected List<IDVTModelStateListener> listeners = new ArrayList<>();

	public LazyVHModel(final IProject project, final HistoryItem selectedTop, final IRfFilterableTreeAccessor treeAccessor, boolean caseInsensitive, boolean partialFlattening, boolean includeHiddenElements) {
		this.project = project;
		this.caseInsensitive = caseInsensitive;
		this.partialFlattening = partialFlattening;
		this.includeHiddenElements = includeHiddenElements;
		this.historyItem = selectedTop;
		this.treeAccessor = treeAccessor;

		if(selectedTop != null) {
			contributor = VHViewUtils.contributorFor(selectedTop.getLanguage());
		}
	}
	
	@Override
	public List<TreePath> getChildPaths(TreePath parentPath, int begin, int end, IProgressMonitor monitor) {
			
		// The monitor must be non-null; a canceled monitor yields an empty list both here and
		// between children, discarding any paths already built.
		if(monitor.isCanceled()) {
			return Collections.emptyList();
		}
		
		if(project == null || parentPath == null) { return Collections.emptyList(); }
		if(historyItem == null) { return Collections.emptyList(); }
		
		List<TreePath> childPaths = new ArrayList<>();

		if(contributor == null) {
			contributor = VHViewUtils.contributorFor(historyItem.getLanguage());
		}
		
		// root path
		if(parentPath == TreePath.ROOT) {
			// The root level holds exactly one entry, built by the contributor, whatever begin and
			// end are.
			childPaths.add(contributor.createRootTreePath(historyItem, parentPath, partialFlattening, monitor));
			return childPaths;
		}
		
		// recurrence case
		if(isRecursive(parentPath)) {
			TreePath recurrencePath = TreePath.appendSegment(parentPath, DummyElement.RECURRENCE_NODE.getName(), 0);
			recurrencePath.setElement(DummyElement.RECURRENCE_NODE);
			return Collections.singletonList(recurrencePath);
		}
		
		// not root path
		Object parent = parentPath.getElement();
		
		// special case - dummy element and there are no children
		if(parent instanceof DummyElement) { return childPaths; }

		// The contributor returns the full child list; begin and end only limit which entries
		// become paths, clamped to its size, so begin 0 and end 1 builds at most one path.
		List<Object> children = contributor.getChildrenForElement(parent, treeAccessor, partialFlattening, caseInsensitive, includeHiddenElements, project, monitor);
		
		// getChildrenForElement() may return null
		if(children == null) { return childPaths; }
		
		for(int index = begin; index < Math.min(end, children.size()); ++index) {
			if(monitor.isCanceled()) {
			return Collections.emptyList();
		}
			Object child = children.get(index);
			TreePath childPath = TreePath.appendSegment(parentPath,
					contributor.getText(child, parentPath), index, PATH_COMPARATOR);
			childPath.setElement(child);
			
			// Only the path added just before is compared, so equal paths are told apart only when
			// they are adjacent siblings in this batch.
			Object previousObj = childPaths.isEmpty() ? null : childPaths.get(childPaths.size() - 1);
			boolean uniqueness = childPath.matchesPath((TreePath)previousObj, true);
			if(uniqueness) {
				// Example: if children 2 and 3 produce matching paths, child 3's last segment gets
				// "@(3)@" appended so the two stay distinguishable.
				childPath.appendToLast("@(" + index + ")@");
			}
			
			childPaths.add(childPath);
		}
		return childPaths;
	}

	protected boolean isRecursive(TreePath path) {
		
		// Compares the path's element with the element of each ancestor using equals; a path with
		// a null element is never treated as recursive.
		Object targetElement = path.getElement();
		if(targetElement == null) { return false; }
		
		TreePath parentPath = path.getParent();
		while(parentPath != null) {
			if(targetElement.equals(parentPath.getElement())) { return true; }
			parentPath = parentPath.getParent();
		}
		return false;
	}
	
	@Override
	public Boolean hasChildren(TreePath parent, IProgressMonitor monitor) {
				
		// Builds paths only for the range [0, 1), so any single child, including a root or
		// recurrence path, makes the answer true.
		List<TreePath> childrenOfFirstItems = getChildPaths(parent, 0, 1, monitor);
		if(childrenOfFirstItems == null || childrenOfFirstItems.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public TreePath getFirstChild(TreePath parentPath, IProgressMonitor monitor) {
		
		// Builds paths for all children and returns the first, or null when there are none.
		List<TreePath> elements = getChildPaths(parentPath, 0, Integer.MAX_VALUE, monitor);
		return elements == null || elements.isEmpty() ? null : elements.get(0);
	}

	@Override
	public TreePath getNextSibling(TreePath parent, IProgressMonitor monitor) {
		
		// Returns the deepest descendant reached by always following the last child, or the path
		// itself when it has no children; each step asks the contributor again.
		TreePath currentPath = parent;
		
		List<TreePath> children = getChildPaths(currentPath, 0, Integer.MAX_VALUE, monitor);
		if(children == null || children.isEmpty()) { return currentPath; }
		
		while(children != null && !children.isEmpty()) {
			currentPath = children.get(children.size() - 1);
			children = getChildPaths(currentPath, 0, Integer.MAX_VALUE, monitor);
		}
		return currentPath;
	}

	@Override
	public boolean isFilteredTree() {
		if(contributor != null)
		{
			if(contributor.hasGUIFilteredTree())
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isFiltered() {	
		if(contributor != null)
		{
			if(contributor.isFilteredDefault())
			{
				return true;
			}
		}
		return false;	
	}

	@Override
	public void setHasGuiFilteredTree(boolean isFiltered) {
		// Requires a resolved contributor, that is a non-null top at construction or an earlier
		// child or root request.
		contributor.setHasGUIFilteredTree(isFiltered);
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public List<Object> getRootWrappers(Object element) {
		List<Object> rootWrappers = new ArrayList<>();
		
		if(historyItem == null) {
			return rootWrappers;
		}

		if(contributor == null) {
			contributor = VHViewUtils.contributorFor(historyItem.getLanguage());
		}
		
		// Uses a NullProgressMonitor, so this full expansion cannot be canceled.
		List<TreePath> roots = getChildPaths(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor());
		for(TreePath root : roots) {
			DVTTreeElementWrapper rootWrapper = new DVTTreeElementWrapper(root);
			addChildren(rootWrapper);
			rootWrappers.add(rootWrapper);
		}
		
		return rootWrappers;
	}
	
	public void addChildren(DVTTreeElementWrapper wrapper)
	{
		// Recursively wraps every child path and stops wherever getChildPaths returns nothing,
		// such as below a DummyElement. Each wrapper must hold a TreePath, which holds here
		// because every child wrapper is created from a TreePath.
		List<TreePath> children = getChildPaths((TreePath)wrapper.getRfElement(), 0, Integer.MAX_VALUE, new NullProgressMonitor());

		if(children == null || children.isEmpty()) { return; }

		for(Object child : children) {
			DVTTreeElementWrapper childWrapper = new DVTTreeElementWrapper(child);
			addChildren(childWrapper);
			wrapper.addChild(childWrapper);
		}
	}

	@Override
	public void setFilteredTree(boolean active) {
		
		// Same precondition as setHasGuiFilteredTree: the contributor must already be resolved.
		contributor.setFilteredDefault(active);
	}

	public void addListener(IDVTModelStateListener listener) {
		listeners.add(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}
	
	@Override
	public void handleEvent(DVTModelEvent event) {
		// Notifies the listeners added through addListener; those added through addStateListener
		// are reached only by fireModelEvent.
		for(IDVTModelStateListener listener: listeners) {
			listener.modelStateChanged(event);
		}
	}

	public HistoryItem getHistoryItem() {
		return historyItem;
	}
	

	

    protected boolean includeInherited;

    protected boolean includeHidden;

    private boolean includeDisabled;

    protected List<IDVTModelStateListener> stateListeners = new ArrayList<>();

    /**
     * Follows the same steps as getChildPaths: cancellation and null checks, one root path for
     * TreePath.ROOT, a recurrence node for cyclic paths, then one path per child in [fromIndex,
     * min(toIndex, size)).
     */
    @Override
    public List<TreePath> getChildren(TreePath treePath, int fromIndex, int toIndex, IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return Collections.emptyList();
        }
        if (project == null || treePath == null) {
            return Collections.emptyList();
        }
        if (historyItem == null) {
            return Collections.emptyList();
        }

        List<TreePath> result = new ArrayList<>();
        if (contributor == null) {
            contributor = VHViewUtils.contributorFor(historyItem.getLanguage());
        }

        if (treePath == TreePath.ROOT) {
            result.add(contributor.createRootTreePath(historyItem, treePath, partialFlattening, monitor));
            return result;
        }

        if (isRecursive(treePath)) {
            TreePath child = TreePath.appendSegment(treePath, DummyElement.RECURRENCE_NODE.getName(), 0);
            child.setElement(DummyElement.RECURRENCE_NODE);
            return Collections.singletonList(child);
        }

        Object element = treePath.getElement();

        if (element instanceof DummyElement) {
            return result;
        }
        List<Object> children = contributor.getChildrenForElement(element,
            treeAccessor,
            partialFlattening,
            caseInsensitive,
            includeHiddenElements,
            project,
            monitor);
        if (children == null) {
            return result;
        }

        for (int i = fromIndex; i < Math.min(toIndex, children.size()); ++i) {

            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }

            Object e = children.get(i);
            TreePath child = TreePath.appendSegment(treePath, contributor.getText(e, treePath), i, PATH_COMPARATOR);
            child.setElement(e);
            if (child.matchesPath(result.isEmpty() ? null : result.get(result.size() - 1), true)) {
                // distinguish the child from the previous sibling having the same path
                child.appendToLast("@(" + i + ")@"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            result.add(child);
        }

        return result;
    }

    /**
     * Same walk as getNextSibling, built on getChildren: follows the last child until a path has
     * none.
     */
    @Override
    public TreePath getDeepestLeaf(TreePath tp, IProgressMonitor progressMonitor) {
        TreePath tpRes = tp;
        List<TreePath> list = getChildren(tpRes, 0, Integer.MAX_VALUE, progressMonitor);
        if (list == null || list.isEmpty()) {
            return tpRes;
        }

        while (list != null && !list.isEmpty()) {
            tpRes = list.get(list.size() - 1);
            list = getChildren(tpRes, 0, Integer.MAX_VALUE, progressMonitor);
        }

        return tpRes;
    }

    @Override
    public boolean hasFilteredTree() {
        if (contributor != null && contributor.hasGUIFilteredTree()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFilterSupported() {
        // With the contributor's default supportsFilteredTree returning false, filtering is
        // reported unsupported unless the contributor overrides it.
        if (contributor != null && contributor.supportsFilteredTree()) {
            return true;
        }
        return false;
    }

    @Override
    public void setHasFilteredTree(boolean hasFilteredTree) {
        contributor.setHasGUIFilteredTree(hasFilteredTree);
    }

    @Override
    public void refresh() {

    }

    @Override
    public List<Object> getRootElements(Object element) {
        List<Object> elements = new ArrayList<>();
        if (historyItem == null) {
            return elements;
        }
        if (contributor == null) {
            contributor = VHViewUtils.contributorFor(historyItem.getLanguage());
        }

        // Same eager expansion as getRootWrappers, also uncancelable through the
        // NullProgressMonitor; addChildren still expands lower levels through getChildPaths.
        final List<TreePath> list = getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor());
        for (TreePath tp : list) {
            DVTTreeElementWrapper elem = new DVTTreeElementWrapper(tp);
            addChildren(elem);
            elements.add(elem);
        }

        return elements;
    }

    @Override
    public void setFilterEnabled(boolean b) {
        // Needs a resolved contributor, like the other setters that forward to it.
        contributor.setFilterEnabled(b);
    }

    /**
     * Add a new listener.
     *
     * @param listener
     */
    public void addStateListener(IDVTModelStateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Delete all listeners
     */
    public void clearStateListeners() {
        stateListeners.clear();
    }

    /**
     * Fire this event to all registered listeners
     *
     * @param modelEvent
     */
    @Override
    public void fireModelEvent(DVTModelEvent modelEvent) {
        // Notifies only stateListeners, in registration order; handleEvent serves the separate
        // listeners list.
        for (IDVTModelStateListener listener : stateListeners) {
            listener.modelStateChanged(modelEvent);
        }
    }
}
