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

public class LazyVHModel
    implements
    IVHViewModel {

    /**
     * The rules are the same as TREE_PATH_COMPARATOR, except that names are read from the path
     * elements directly rather than from wrapped reflection elements.
     */
    protected static final Comparator<TreePath> PATH_COMPARATOR = (TreePath one, TreePath two) -> {
        if (one == null || two == null || one.equals(two)) {
            return 0;
        }

        if (TreePath.isPrefixOf(one, two)) {
            return -1;
        }

        if (TreePath.isPrefixOf(two, one)) {
            return 1;
        }

        final int[] firstIndexes = one.getIndexes();
        final int[] secondIndexes = two.getIndexes();
        for (int i = 0; i < Math.min(firstIndexes.length, secondIndexes.length); ++i) {
            if (firstIndexes[i] != secondIndexes[i]) {
                return firstIndexes[i] - secondIndexes[i];
            }
        }

        final Object firstElem = one.getElement();
        final Object secondElem = two.getElement();

        if (firstElem instanceof IRfNamedElement && secondElem instanceof IRfNamedElement) {
            return ((IRfNamedElement) firstElem).getName().compareTo(((IRfNamedElement) secondElem).getName());
        } else {
            if (firstElem instanceof IRfVHBreadcrumbElement && secondElem instanceof IRfVHBreadcrumbElement) {
                return ((IRfVHBreadcrumbElement) firstElem).getName().compareTo(((IRfVHBreadcrumbElement) secondElem).getName());
            }
        }

        return 0;
    };

    protected IProject project;
    protected boolean includeInherited;
    protected boolean includeHidden;
    private boolean includeDisabled;
    protected HistoryItem historyItem;
    protected IVHViewContributor contributor;
    protected IRfFilterableTreeAccessor treeAccessor;

    protected List<IDVTModelStateListener> stateListeners = new ArrayList<>();

    public LazyVHModel(IProject project,
            HistoryItem input,
            IRfFilterableTreeAccessor treeAccess,
            boolean showInherited,
            boolean showUVMHidden,
            boolean showDisabled) {

        this.project = project;
        includeInherited = showInherited;
        includeHidden = showUVMHidden;
        includeDisabled = showDisabled;
        historyItem = input;
        treeAccessor = treeAccess;
        if (historyItem != null) {
            // The contributor is only resolved when there is a history item. The other methods
            // resolve it lazily for the same reason.
            contributor = VHViewUtils.getContributor(historyItem.getLanguage());
        }
    }

    @Override
    public List<TreePath> getChildren(TreePath treePath, int fromIndex, int toIndex, IProgressMonitor monitor) {
        // Cancellation returns an empty list rather than a partial one, so callers can't tell a
        // cancelled request from a node with no children.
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
            contributor = VHViewUtils.getContributor(historyItem.getLanguage());
        }

        // The ROOT sentinel is compared by identity. Its only child is the root path built by the
        // contributor, and fromIndex and toIndex are ignored for it.
        if (treePath == TreePath.ROOT) {
            result.add(contributor.createRootTreePath(historyItem, treePath, includeHidden, monitor));
            return result;
        }

        // An element that already appears among its ancestors gets a single recurrence marker node
        // as its child instead of real children. This stops infinite expansion, including in
        // addChildren and getDeepestLeaf.
        if (isRecursive(treePath)) {
            TreePath child = TreePath.appendSegment(treePath, DummyElement.RECURRENCE_NODE.getName(), 0);
            child.setElement(DummyElement.RECURRENCE_NODE);
            return Collections.singletonList(child);
        }

        Object element = treePath.getElement();

        // Dummy nodes, such as the recurrence marker, never have children.
        if (element instanceof DummyElement) {
            return result;
        }
        List<Object> children = contributor.getChildrenForElement(element,
            treeAccessor,
            includeHidden,
            includeInherited,
            includeDisabled,
            project,
            monitor);
        if (children == null) {
            return result;
        }

        // Only children in the range [fromIndex, toIndex) are built. toIndex is clamped to the
        // list size, so Integer.MAX_VALUE means all of them.
        for (int i = fromIndex; i < Math.min(toIndex, children.size()); ++i) {

            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }

            Object e = children.get(i);
            TreePath child = TreePath.appendSegment(treePath, contributor.getText(e, treePath), i, PATH_COMPARATOR);
            child.setElement(e);
            // The comparison is made only with the previous sibling. Two identical labels that are
            // not adjacent keep the same path.
            if (child.matchesPath(result.isEmpty() ? null : result.get(result.size() - 1), true)) {
                // distinguish the child from the previous sibling having the same path
                child.appendToLast("@(" + i + ")@"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            result.add(child);
        }

        return result;
    }

    // whether the element of the path also appears in one of its ancestors
    protected boolean isRecursive(TreePath treePath) {
        Object element = treePath.getElement();
        if (element == null) {
            return false;
        }

        TreePath parPth = treePath.getParentPath();
        while (parPth != null) {
            if (element.equals(parPth.getElement())) {
                return true;
            }
            parPth = parPth.getParentPath();
        }

        return false;
    }

    @Override
    public Boolean hasChildren(TreePath treePath, IProgressMonitor progressMonitor) {
        // Asking for at most one child is enough to decide whether children exist, and it builds
        // no more paths than needed.
        List<TreePath> result = getChildren(treePath, 0, 1, progressMonitor);
        if (result == null || result.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public TreePath getLastChild(TreePath treePath, IProgressMonitor progressMonitor) {
        // getLastChild builds every child path to return only the last one.
        List<TreePath> list = getChildren(treePath, 0, Integer.MAX_VALUE, progressMonitor);
        return (list != null && !list.isEmpty()) ? list.get(list.size() - 1) : null;
    }

    @Override
    public TreePath getDeepestLeaf(TreePath tp, IProgressMonitor progressMonitor) {
        TreePath tpRes = tp;
        List<TreePath> list = getChildren(tpRes, 0, Integer.MAX_VALUE, progressMonitor);
        if (list == null || list.isEmpty()) {
            return tpRes;
        }

        // The loop follows the last child at each level until it reaches a node with no children,
        // which the recurrence marker guarantees.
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
        if (contributor != null && contributor.supportsFilteredTree()) {
            return true;
        }
        return false;
    }

    @Override
    public void setHasFilteredTree(boolean hasFilteredTree) {
        // This throws if no contributor has been resolved yet, which happens when the model was
        // built without a history item. setFilterEnabled behaves the same way.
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
            contributor = VHViewUtils.getContributor(historyItem.getLanguage());
        }

        // The whole tree is expanded eagerly below each root, with no cancellation possible.
        final List<TreePath> list = getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor());
        for (TreePath tp : list) {
            DVTTreeElementWrapper elem = new DVTTreeElementWrapper(tp);
            addChildren(elem);
            elements.add(elem);
        }

        return elements;
    }

    public void addChildren(DVTTreeElementWrapper elem) {
        // The element wrapped in elem must be a TreePath, because the root wrappers are built
        // around one.
        final List<TreePath> list = getChildren((TreePath) elem.getRfElement(),
            0,
            Integer.MAX_VALUE,
            new NullProgressMonitor());
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Object child : list) {
            final DVTTreeElementWrapper childElem = new DVTTreeElementWrapper(child);
            // Children are filled in before being attached, so the recursion is depth-first. It
            // ends because of the recurrence check in getChildren.
            addChildren(childElem);
            elem.addChild(childElem);
        }
    }

    @Override
    public void setFilterEnabled(boolean b) {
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
        // Listeners are notified in the order they were registered. Adding or clearing listeners
        // from inside a callback throws a ConcurrentModificationException.
        for (IDVTModelStateListener listener : stateListeners) {
            listener.modelStateChanged(modelEvent);
        }
    }

    public HistoryItem getHistoryItem() {
        return historyItem;
    }

}
