/*
 * Lazy tree model over the Config DB contributor. getChildren does all the fetching and every
 * other query is built on it: hasChildren, the first and last child, getNextSibling,
 * getDeepestLeaf, getRootElements and buildTree. The view's filters and sort kind are read on each
 * call, so preference changes apply at the next fetch. getRootElements and buildTree replace the
 * contributor taken at construction with the view's contributor, then build the full wrapper tree
 * recursively.
 */
package ro.evvono.dvt.ui.views.config.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class ConfigDBViewModel implements IConfigDBModel {
  private final IProject project;
  /**
   * This field is not final because getRootElements and buildTree reassign it from the view.
   */
  private IXConfigDBContributor contributor;
  private final ConfigDBView view;
  private final DVTBaseLabelProvider labelProvider;
  /**
   * Null paths compare equal, and so do paths whose elements are not both wrappers. Among set and
   * get call infos, a set sorts before a get. Two of the same kind are ordered by idEvaluation, so
   * ids 3 and 7 give -4.
   */
  public static final Comparator<TreePath> PATH_COMPARATOR = (TreePath pathA, TreePath pathB) -> {
    if ((pathA == null) || (pathB == null)) {
      return 0;
    }
    Object objectAObj = pathA.getElement();
    Object objectBObj = pathB.getElement();
    if ((objectAObj instanceof IDVTElementWrapper) &&
        (objectBObj instanceof IDVTElementWrapper)) {
      Object objectA = ((IDVTElementWrapper) objectAObj).getRfElement();
      Object objectB = ((IDVTElementWrapper) objectBObj).getRfElement();
      if ((objectA instanceof IXXVMConfigDBSetGetCallInfo) &&
          (objectB instanceof IXXVMConfigDBSetGetCallInfo)) {
        if ((objectA instanceof IXXVMConfigDBSetCallInfo) &&
            (objectB instanceof IXXVMConfigDBGetCallInfo)) {
          return -1;
        }
        if ((objectA instanceof IXXVMConfigDBGetCallInfo) &&
            (objectB instanceof IXXVMConfigDBSetCallInfo)) {
          return 1;
        } else {
          return
              ((IXXVMConfigDBSetGetCallInfo) objectA).getIdEvaluation() -
              ((IXXVMConfigDBSetGetCallInfo) objectB).getIdEvaluation()
          ;
        }
      } else {
        return -1;
      }
    }
    return 0;
  };

  /**
   * With resetContributor set, reset runs on the contributor that was just fetched, before the
   * view and label provider are stored.
   */
  public ConfigDBViewModel(
    IProject project,
    ConfigDBView view,
    DVTBaseLabelProvider labelProvider,
    boolean resetContributor
  ) {
    this.project = project;
    contributor = XViewsUtils.getConfigDbContributor();
    if (resetContributor) {
      contributor.reset();
    }
    this.view = view;
    this.labelProvider = labelProvider;
  }

  @Override
  public List<TreePath> getChildren(TreePath parent, int startIndex, int endIndex, IProgressMonitor monitor) {
    // Cancellation, a missing project or parent, and a null or busy contributor all yield an empty
    // list instead of an error, so callers only ever have to handle "no children".
    if (monitor.isCanceled()) {
      return Collections.emptyList();
    }
    if ((project == null) || (parent == null)) {
      return Collections.emptyList();
    }
    if ((contributor == null) || contributor.isBusy()) {
      return Collections.emptyList();
    }

    List<TreePath> ret = new ArrayList<>();

    if (parent == TreePath.ROOT) {
      //top level
      List<TreePath> list =
          contributor.getRootPaths(
            monitor,
            project,
            view.getFilters(),
            view.getSortKind() == ConfigDBSortKind.GROUP_SG
        );
      // When the contributor returns null for the root, a single ellipsis placeholder is returned.
      // hasChildren(ROOT) is therefore still true in that case.
      if (list == null) {
        List<TreePath> ellipsisList = new ArrayList<>();
        if (ellipsisList.isEmpty()) {
          ellipsisList.add(AbstractTreeIterator.withEllipsis(null));
        }
        return ellipsisList;
      } else {
        // The range is clamped to the list size. With 5 paths, start 3 and end 10, the result is
        // indices 3 to 4. With start 8, it becomes subList(5, 5), which is empty.
        int from = Math.min(startIndex, list.size());
        return list.subList(from, Math.max(from, Math.min(endIndex, list.size())));
      }
    }
    Object parentObj = parent.getElement();
    // DummyElement nodes never have children.
    if (parentObj instanceof DummyElement) {
      return ret;
    }

    List<?> list =
        contributor.getChildElements(
          parentObj,
          project,
          monitor,
          view.getFilters().contains(ConfigDBViewFilters.HIDE_READ_ONLY_SETTERS)
      );

    if (list == null) {
      return ret;
    }

    // The loop index i is the child's position in the contributor's full list. It serves as the
    // path segment index and as the duplicate suffix, so a child keeps the same path whatever
    // range is requested.
    for (int i = startIndex; i < Math.min(endIndex, list.size()); i++) {
      if (monitor.isCanceled()) {
        return Collections.emptyList();
      }
      Object obj = list.get(i);
      var childTreePath = TreePath.appendSegment(parent, labelProvider.getText(obj), i, PATH_COMPARATOR);
      childTreePath.setElement(obj);
      // siblings with the same label get a unique index suffix
      if (childTreePath.matchesPath(ret.isEmpty() ? null : ret.get(ret.size() - 1), true)) {
        childTreePath.appendToLast("@(" + String.valueOf(i) + ")@");
      }
      ret.add(childTreePath);
    }
    return ret;
  }

  @Override
  public Boolean hasChildren(TreePath parent, IProgressMonitor monitor) {
    // Asks for the index range [0, 1) only, so at most one child path is built for non-root
    // parents.
    List<TreePath> lst = getChildren(parent, 0, 1, monitor);
    if ((lst == null) || lst.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Returns the first child, or null when there are none.
   */
  @Override
  public TreePath getFirstChild(TreePath parent, IProgressMonitor monitor) {
    List<TreePath> lst = getChildren(parent, 0, Integer.MAX_VALUE, monitor);
    return (lst == null || lst.isEmpty()) ? null : lst.get(0);
  }

  /**
   * Despite the name, this follows the last child down repeatedly and returns the deepest last
   * descendant. idx itself comes back when it has no children or when the monitor is cancelled.
   */
  @Override
  public TreePath getNextSibling(TreePath idx, IProgressMonitor monitor) {
    if (monitor.isCanceled()) {
      return idx;
    }
    TreePath lastIdx = idx;
    List<TreePath> childIx = getChildren(lastIdx, 0, Integer.MAX_VALUE, monitor);
    if ((childIx == null) || childIx.isEmpty()) {
      return lastIdx;
    }
    while ((childIx != null) && !childIx.isEmpty()) {
      if (monitor.isCanceled()) {
        return lastIdx;
      }
      lastIdx = childIx.get(childIx.size() - 1);
      childIx = getChildren(lastIdx, 0, Integer.MAX_VALUE, monitor);
    }
    return lastIdx;
  }

  @Override
  public void dispose() {
  }

  @Override
  public boolean isLoading() {
    // A busy contributor counts as loading; getChildren returns nothing during that time.
    if (contributor == null) {
      throw new IllegalStateException("Contributor cannot be null!");
    }
    return contributor.isBusy();
  }

  @Override
  public void setLoading(boolean value) {
    if (contributor == null) {
      throw new IllegalStateException("Contributor cannot be null!");
    }
    // The loading flag is passed directly to contributor.setEnabled, just as setPaused does.
    contributor.setEnabled(value);
  }

  /**
   * Swaps in the view's contributor and throws if it is not a Config DB contributor. Each root
   * path is then wrapped and its subtree loaded eagerly without a cancellable monitor, so the cost
   * grows with the whole tree.
   */
  @Override
  public List<Object> getRootElements() {
    List<Object> result = new ArrayList<>();
    if (view == null) {
      return result;
    }
    IXContributor x = view.getContributor();
    if (!(x instanceof IXConfigDBContributor)) {
      throw new IllegalStateException("Unable to locate contributor");
    }
    this.contributor = (IXConfigDBContributor) x;

    List<TreePath> childIx = getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor());
    for (var c : childIx) {
      DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(c);
      loadChildren(wrapper);
      result.add(wrapper);
    }
    return result;
  }

  /**
   * Depth-first recursion that ends at nodes with no children, such as DummyElement nodes or nodes
   * with empty lists. The stack depth follows the depth of the tree.
   */
  private void loadChildren(DVTTreeElementWrapper wrapper) {
    List<TreePath> childIx =
        getChildren((TreePath) wrapper.getRfElement(), 0, Integer.MAX_VALUE, new NullProgressMonitor());
    if ((childIx == null) || childIx.isEmpty()) {
      return;
    }
    for (Object c : childIx) {
      DVTTreeElementWrapper childWrapper = new DVTTreeElementWrapper(c);
      loadChildren(childWrapper);
      wrapper.addChild(childWrapper);
    }
  }

  @Override
  public boolean hasFilters() {
    // Checks the same four preferences that ConfigDBViewCommon.getFilters turns into filters; any
    // one of them being on makes this true.
    if (
      !PrefConst.isConfigDbHideReadOnlySetters() &&
      !PrefConst.isConfigDbHideUnassociatedSetters() &&
      !PrefConst.isConfigDbHideUnassociatedGetters() &&
      !PrefConst.isConfigDbHideAssociatedSettersAndGetters()
    ) {
      return false;
    }
    return true;
  }

  @Override
  public boolean hasNoRootElements() {
    // Builds the complete wrapper tree just to test whether it is empty.
    return getRootElements().isEmpty();
  }

	    @Override
	    public TreePath getLastChild(TreePath parentPath, IProgressMonitor monitor) {

	        List<TreePath> children = getChildren(parentPath, 0, Integer.MAX_VALUE, monitor);

	        return (children == null || children.isEmpty()) ? null : children.get(children.size() - 1);
	    }

	    /**
	     * Walks the last-child chain the same way getNextSibling does, and returns parentPath for
	     * a leaf or a cancelled monitor.
	     */
	    @Override
	    public TreePath getDeepestLeaf(TreePath parentPath, IProgressMonitor monitor) {
	        if (monitor.isCanceled()) {
	            return parentPath;
	        }
	        TreePath currentPath = parentPath;
	        List<TreePath> children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);
	        if (children == null || children.isEmpty()) {
	            return currentPath;
	        }
	        while ((children != null) && (!children.isEmpty())) {
	            if (monitor.isCanceled()) {
	                return currentPath;
	            }
	            currentPath = children.get(children.size() - 1);
	            children = getChildren(currentPath, 0, Integer.MAX_VALUE, monitor);

	        }
	        return currentPath;
	    }

	    public void reset() {
	    }

	    @Override
	    public void setPaused(boolean paused) {
	        if (contributor == null) {
	            throw new IllegalStateException("Contributor cannot be null!");
	        }
	        // The paused flag is forwarded to setEnabled unchanged, the same call setLoading
	        // makes.
	        contributor.setEnabled(paused);
	    }

		/**
		 * Follows the same steps as getRootElements, including the contributor swap and the
		 * exception, and builds children through buildChildren.
		 */
		@Override
		public List<Object> buildTree() {
			List<Object> wrappers = new ArrayList<>();
			if(view == null) {
				return wrappers;
			}
			
	         IXContributor c = view.getContributor();		
	        if (!(c instanceof IXConfigDBContributor)) {
	            throw new IllegalStateException("Unable to locate contributor");
	        }
	        
	        this.contributor = ((IXConfigDBContributor) c);
			
			for (TreePath ta : this.getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor()) ) {
				DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(ta);
				buildChildren(wrapper);
				wrappers.add(wrapper);
			}
			return wrappers;
		}

		private void buildChildren (DVTTreeElementWrapper wrapper) {
			List<TreePath> ch = this.getChildren((TreePath)wrapper.getRfElement(), 0, Integer.MAX_VALUE, new NullProgressMonitor());
			
			if(ch != null && !ch.isEmpty()) {
				for(Object ta : ch) {
					DVTTreeElementWrapper newWrapper = new DVTTreeElementWrapper(ta);
					buildChildren(newWrapper);
					wrapper.addChild(newWrapper);
				}
			}
		}

		@Override
		public boolean isEmpty2() {
			// Rebuilds the entire tree on each call.
			return buildTree().isEmpty();
		}
}
