/*
 * Contract between the verification hierarchy views and a language-specific contributor: it lists
 * the top history items of a project, builds the root and child tree paths below a selected top,
 * gives the text for each element, and resolves go-to markers for instances, ports, types and
 * hierarchy positions. LazyVHModel drives it through createRootTreePath for the root,
 * getChildrenForElement and getText for each expanded element, and the GUI-filter accessors. Many
 * optional hooks have defaults returning null, false, true or an empty string, or doing nothing,
 * so a contributor overrides only what its language supports.
 */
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

public interface IVHViewContributor extends IDVTViewWithMembersContributor {
	
	public static final String DEFAULT_TOP_DIALOG_KEY = "default-top-dialog";
	public static final String DEFAULT_PORTS_TABLE_KEY = "default-ports-table";
	
	/**
	 * Compute a proper order between two paths, taking into account their indices and names as well.
	 */
	Comparator<TreePath> PATH_ORDER = (p1, p2) -> {
		// Null or equal paths compare as 0, which also covers a path compared with itself.
		if(p1 == null || p2 == null || p1.equals(p2)) { return 0; }
		// an ancestor comes before its descendants
		if(TreePath.isPrefixOf(p1, p2)) { return -1; }
		if(TreePath.isPrefixOf(p2, p1)) { return 1; }
		// compare the indices level by level
		int[] i1 = p1.getIndexes(), i2 = p2.getIndexes();
		for(int i = 0; i < Math.min(i1.length, i2.length); ++i) {
		  if(i1[i] != i2[i]) { return i1[i] - i2[i]; }
		}
		// When all shared indices match, the wrapped reflection elements are ordered by name, but
		// only if both are named elements or both are breadcrumb elements; any other mix compares
		// equal.
		Object o1 = p1.getElement(), o2 = p2.getElement();
		if(o1 instanceof IDVTElementWrapper && o2 instanceof IDVTElementWrapper) {
			Object e1 = ((IDVTElementWrapper) o1).getRfElement(), e2 = ((IDVTElementWrapper) o2).getRfElement();
			if(e1 instanceof IRfNamedElement && e2 instanceof IRfNamedElement) {
				return ((IRfNamedElement) e1).getName().compareTo(((IRfNamedElement) e2).getName());
			}
			if(e1 instanceof IRfVHBreadcrumbElement && e2 instanceof IRfVHBreadcrumbElement) {
				return ((IRfVHBreadcrumbElement)e1).getName().compareTo(((IRfVHBreadcrumbElement)e2).getName());
			}
		}

		return 0;
	};

	
	public List<HistoryItem> getTops(final IProject project);

	public String getTreeLabelText(final HistoryItem element);

	public boolean acceptsHistoryItem(final HistoryItem element);

	public HistoryItem parseHistoryItem(final String line, final String separator);

	/**
	 * May return null; LazyVHModel treats null as no children and turns into paths only the
	 * entries within its requested index range.
	 */
	public List<Object> getChildrenForElement(final Object parentElement, final IRfFilterableTreeAccessor treeAccessor, final boolean partialFlattening, final boolean caseInsensitive, final boolean includeHiddenElements, final IProject project, final IProgressMonitor monitor);

	public void openViewForElementAtCursor();

	public List<String> getAdditionalContextMenuActionIds(final Object element);

	public void openTypeDeclarationAction(Object rfWrapper, IProject project);

	public void openCreateCallAction(Object rfWrapper, IProject project);

	/**
	 * The flag set here is what LazyVHModel reports from isFilteredTree and hasFilteredTree.
	 */
	public void setHasGUIFilteredTree(boolean b);

	public boolean hasGUIFilteredTree();

	public boolean isSearchedElementFiltered();

	public void setSearchedElementFiltered(boolean active);

	/**
	 * LazyVHModel calls this on each expansion of TreePath.ROOT and uses the returned path as the
	 * single root entry.
	 */
	public TreePath createRootTreePath(HistoryItem historyItem, TreePath parent, boolean partialFlattening, IProgressMonitor monitor);

	/**
	 * LazyVHModel passes the parent path and uses the result as the new child's segment text, so
	 * equal texts among adjacent siblings get an index marker appended there.
	 */
	public String getText(Object element, TreePath... path);

	/**
	 * Defaults to supporting every project passed in.
	 */
	default public boolean supportsProject(IProject project) {
		return true;
	}

	public boolean hasChildrenFor(IProject project);

	public GoToInfo getInstanceMarker(List<String> segmentValues, List<String> portValues, IProject project);

	default public GoToInfo getPortMarker(List<String> segmentValues, List<String> portValues, String searchedPortName, String searchedPortAccess, IProject project) {
		return null;
	}

	default public TreePath createPathForItem(HistoryItem historyItem, TreePath parent, boolean canceled, String searchedPortName, IProgressMonitor monitor) {
		return null;
	}

	default public GoToInfo getDefaultInstanceMarker(List<String> segmentValues, List<String> portValues, IProject project) {
		return null;
	}

	public GoToInfo getTypeMarker(String type, IProject project);

	public void copyHierarchyPathAction(Object wrapper, Object iProject);

	public void setVHBreadcrumbData(Object wrapper, IProject project);

	default public void setPortMarkerDefault(List<String> segmentValues, List<String> portValues, String portName, IProject project) {
	}
	
	default public boolean hasPortMarker(List<String> segmentValues, List<String> portValues, IProject project) {
		return false;
	}
	
	default public void clearDefaults(IProject project) { }

	/**
	 * Takes the last entry of computeGoToInfoList; since that default returns null, this default
	 * returns null unless computeGoToInfoList is overridden.
	 */
	default public GoToInfo getLastGoToInfo(Object wrapper) {
		List<GoToInfo> infos = computeGoToInfoList(wrapper);
		
		if(infos != null && !infos.isEmpty()) {
			return infos.get(infos.size() - 1);
		}
		
		return null;
	}
	
	default public List<GoToInfo> computeGoToInfoList(Object wrapper) {
		return null;
	}
	
	default public void resetView() { }
	
	default public String getTreeLabelDefault(HistoryItem historyItem) {
		return "";
	}
	
	default public String getTooltipDefault(HistoryItem historyItem) {
		return "";
	}
	
	default public HistoryItem computeHistoryItemFromNamedElement(final IProject project, IRfNamedElementAndScope namedElement) {
		return null;
	}

	/**
	 * LazyVHModel.setFilteredTree forwards here and isFiltered reads isFilteredDefault; both
	 * defaults keep no state, so isFiltered stays false unless a contributor overrides the pair.
	 */
	default public void setFilteredDefault(boolean active) { }
	
	default public boolean isFilteredDefault() {
		return false;
	}
	
	default public HistoryItem getDefaultHistoryItem(IProject project) {
		return null;
	}
	

    /**
     * Returns true if the current view is enabled for the current project
     */
    default boolean isEnabledFor(IProject proj) {
        return true;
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

    default void setFilterEnabled(boolean b) {
    }

    /**
     * LazyVHModel.isFilterSupported reports this value, so filtering counts as unsupported unless
     * a contributor returns true.
     */
    default boolean supportsFilteredTree() {
        return false;
    }
}
