package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewWithMembersContributor;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Implemented by contributors to the Verification Hierarchy view.
 * <p/>
 * Includes essential operations on the object model.
 *
 */
public interface IVHViewContributor
    extends
    IDVTViewWithMembersContributor {

    String TOP_DIALOG_KEY = "default-top-dialog"; //$NON-NLS-1$
    String PORTS_TABLE_KEY = "default-ports-table"; //$NON-NLS-1$
    /**
     * The comparator orders ancestors before their descendants, then by the first differing child
     * index, then by name. Paths with no other difference compare as 0, as do paths involving
     * null.
     */
    Comparator<TreePath> TREE_PATH_COMPARATOR = (TreePath one, TreePath two) -> {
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
                // Subtracting indexes is only safe because child indexes are non-negative, so the
                // difference cannot overflow.
                return firstIndexes[i] - secondIndexes[i];
            }
        }

        final Object firstElem = one.getElement();
        final Object secondElem = two.getElement();

        // Names are compared only when both elements are wrappers whose reflection elements are of
        // the same named kind. Otherwise the paths are treated as equal.
        if (firstElem instanceof IDVTElementWrapper && secondElem instanceof IDVTElementWrapper) {
            final Object rfElem1 = ((IDVTElementWrapper) firstElem).getRfElement();
            final Object rfElem2 = ((IDVTElementWrapper) secondElem).getRfElement();
            if (rfElem1 instanceof IRfNamedElement && rfElem2 instanceof IRfNamedElement) {
                return ((IRfNamedElement) rfElem1).getName().compareTo(((IRfNamedElement) rfElem2).getName());
            } else {
                if (rfElem1 instanceof IRfVHBreadcrumbElement && rfElem2 instanceof IRfVHBreadcrumbElement) {
                    return ((IRfVHBreadcrumbElement) rfElem1).getName().compareTo(((IRfVHBreadcrumbElement) rfElem2).getName());
                }
            }
        }

        return 0;
    };

    /**
     * Retrieves the tree root elements
     *
     * @param proj
     *            the project
     */
    List<HistoryItem> getTops(IProject proj);

    /**
     * Returns the label text for the given history item
     *
     * @param currentHistoryItem
     */
    String getTreeLabelText(HistoryItem currentHistoryItem);

    /**
     * Checks if the specified item can be processed by this instance directly or not.
     *
     * @param currentHistoryItem
     *            the history item to be processed
     * @return the result
     */
    boolean acceptsHistoryItem(HistoryItem currentHistoryItem);

    /**
     * Parses the given string and returns a valid history item if the input was correct or null otherwise
     *
     * @param input
     * @param projectName
     */
    HistoryItem parseHistoryItem(String input, String projectName);

    /**
     * Retrieve children of the specified model element
     *
     * @param element
     * @param tree
     * @param showUVMHidden
     * @param includeInherited
     *            if true, the inherited children of the given element will be included
     * @param includeDisabled
     *            if true, the disabled children of the given element will be included
     * @param project
     *            the project
     * @param monitor
     *            the progress monitor
     */
    List<Object> getChildrenForElement(Object element,
            IRfFilterableTreeAccessor tree,
            boolean showUVMHidden,
            boolean includeInherited,
            boolean includeDisabled,
            IProject project,
            IProgressMonitor monitor);

    /**
     * Called from Hierarchy action
     */
        void openViewForElementAtCursor();

    /**
     * Provide additional action ids for context menus
     *
     * @param selection
     * @return
     */
    List<String> getAdditionalContextMenuActionIds(Object selection);

    /**
     * Go to definition
     *
     * @param rfElement
     * @param project
     *            the project
     */
    void openTypeDeclarationAction(Object rfElement, IProject project);

    /**
     * Go to a call of the given element.
     *
     * @param rfElement
     *            the element
     * @param project
     *            the project
     */
    void openCreateCallAction(Object rfElement, IProject project);

    void setHasGUIFilteredTree(boolean hasFilteredTree);

    boolean hasGUIFilteredTree();

    /**
     * Should return TRUE if the searched element is filtered
     */
    boolean isSearchedElementFiltered();

    /**
     * When set to TRUE, the contributor will indicate that the elements in the dataSource tree are filtered
     */
    void setSearchedElementFiltered(boolean b);

    /**
     * Returns the root {@link TreePath} for the specified {@link HistoryItem}
     *
     * @param input
     * @param item
     * @param showUVMHidden
     * @param monitor
     * @return
     */
    TreePath createRootTreePath(HistoryItem input, TreePath item, boolean showUVMHidden, IProgressMonitor monitor);

    /**
     * The varargs parameter lets the caller pass the parent path. LazyVHModel passes the parent of
     * the child being labelled.
     */
    String getText(Object element, TreePath... item);

    /**
     * Returns true if the current view is enabled for the current project
     */
    default boolean isEnabledFor(IProject proj) {
        return true;
    }

    boolean supportsProject(IProject proj);

    GoToInfo getInstanceMarker(List<String> identifier, List<String> path, IProject project);

    /**
     * Returns info to place a marker on the selected element in an editor
     *
     * @param identifier
     *            the identifier from history lastItem
     * @param path
     *            the path from history lastItem
     * @param elemName
     *            the name to place the marker
     * @param kind
     *            the kind of the selected port
     * @param project
     */
    default GoToInfo getPortMarker(List<String> identifier, List<String> path, String elemName, String kind, IProject project) {
        return null;
    }

    default TreePath createTreePath(HistoryItem input, TreePath item, boolean showUVMHidden, String itemText, IProgressMonitor monitor) {
        return null;
    }

    /**
     * Returns info to place a marker on the selected element in a hierarchy view
     *
     * @param identifier
     *            the identifier from history lastItem
     * @param path
     *            the path from history lastItem
     * @param project
     */
    default GoToInfo getHierarchyMarker(List<String> identifier, List<String> path, IProject project) {
        return null;
    }

    /**
     * Copies the hierarchy path of the selected element
     *
     * @param identifier
     * @param path
     */
    void copyHierarchyPathAction(Object identifier, Object path);

    GoToInfo getTypeMarker(String instance, IProject project);

    /**
     * Sets the data for the Breadcrumb View
     *
     * @param element
     * @param selectedProj
     **/
    void setVHBreadcrumbData(Object element, IProject selectedProj);

    /**
     * Used so the controller can prepare any marker
     *
     * @param bufferIdentifier
     *            getMarkerIdentifier
     * @param bufferPath
     *            getMarkerPath
     * @param selectedElementName
     * @param identifier
     */
    default void prepareMarker(List<String> bufferIdentifier, List<String> bufferPath, String selectedElementName, IProject identifier) {
    }

    /**
     * If the buffer information corresponds with the last selected buffer
     *
     * @param oldBufferIdentifier
     * @param oldBufferPath
     * @param proj
     */
    default boolean matchesMarker(List<String> oldBufferIdentifier, List<String> oldBufferPath, IProject proj) {
        return false;
    }

    /**
     * Reset the cache
     *
     * @param projectName
     */
    default void resetForProject(IProject projectName) {
    }

    /**
     * Returns the last entry of the computed list, or null when the list is null or empty. With
     * the default computeGoToInfoList this is always null.
     */
    default GoToInfo getLastGoToInfo(Object element) {
        final List<GoToInfo> inforList = computeGoToInfoList(element);
        if (null != inforList && !inforList.isEmpty()) {
            return inforList.get(inforList.size() - 1);
        }
        return null;
    }

    default List<GoToInfo> computeGoToInfoList(Object element) {
        return null;
    }

    /**
     * Refresh the UI status
     */
    default void refreshState() {
    }

    /**
     * @param historyItem
     * @return
     */
    default String getTooltipText(HistoryItem historyItem) {
        return ""; //$NON-NLS-1$
    }

    /**
     * @param historyItem
     * @return
     */
    default String getDetailText(HistoryItem historyItem) {
        return ""; //$NON-NLS-1$
    }

    default HistoryItem computeHistoryItemFromNamedElement(IProject project, IRfNamedElementAndScope element) {
        return null;
    }

    default void setFilterEnabled(boolean b) {
    }

    default boolean supportsFilteredTree() {
        return false;
    }

    default HistoryItem getDefaultHistoryItem(IProject proj) {
        return null;
    }

}
