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

/**
 * Lazy tree model that loads config DB set and get calls from the contributor for one project.
 */
public class ConfigDBViewModel implements IConfigDBModel{

	    private final IProject project;
	    private IXConfigDBContributor contributor;
	    private final ConfigDBView view;
	    private final DVTBaseLabelProvider labelProvider;
	    /**
	     * Sibling order: a setter comes before a getter, and calls of the same kind go by index,
	     * e.g. indexes 2 and 5 give -3, so 2 comes first. Null paths and non-wrapper elements
	     * compare as equal.
	     */
	    public static final Comparator<TreePath> PATH_ORDER = (path1, path2) -> {
	        if (path1 == null || path2 == null) {
	            return 0;
	        }
	        Object obj1 = path1.getElement();
	        Object obj2 = path2.getElement();
	        if (obj1 instanceof IDVTElementWrapper && obj2 instanceof IDVTElementWrapper) {
	            Object o1 = ((IDVTElementWrapper) obj1).getRfElement();
	            Object o2 = ((IDVTElementWrapper) obj2).getRfElement();
	            if (o1 instanceof IXXVMConfigDBSetGetCallInfo && o2 instanceof IXXVMConfigDBSetGetCallInfo) {
	                if ((o1 instanceof IXXVMConfigDBSetCallInfo) && (o2 instanceof IXXVMConfigDBGetCallInfo)) {
	                    return -1;
	                } else if ((o1 instanceof IXXVMConfigDBGetCallInfo) && (o2 instanceof IXXVMConfigDBSetCallInfo)) {
	                    return 1;
	                }
	                // Subtracting indexes assumes they are small enough not to overflow int.
	                return ((IXXVMConfigDBSetGetCallInfo) o1).getIndex()
	                        - ((IXXVMConfigDBSetGetCallInfo) o2).getIndex();
	            } else {
	                // A call info is not ordered against a non-call element; either way round
	                // gives -1, so this order is not symmetric.
	                return -1;
	            }
	        }
	        return 0;
	    };

	    public ConfigDBViewModel(IProject project, ConfigDBView view, DVTBaseLabelProvider labelProvider, boolean forceRefresh) {
	    	this.project = project;
	        contributor = XViewsUtils.getConfigDbContributor();
	        // forceRefresh clears the contributor cache before any children are requested.
	        if (forceRefresh) {
	            contributor.refreshCache();
	        }
	        this.view = view;
	        this.labelProvider = labelProvider;
	    }

	    @Override
	    public List<TreePath> getChildren(TreePath parentPath, int start, int size, IProgressMonitor monitor) {
	        if (monitor.isCanceled()) {
	            return Collections.emptyList();
	        }
	        if (project == null || parentPath == null || contributor == null || contributor.isBusy()) {
	            return Collections.emptyList();
	        }

	        List<TreePath> children = new ArrayList<>();
	        // Root paths ignore start and size; the contributor returns the whole list.
	        if (parentPath == TreePath.ROOT) {
	            List<TreePath> roots = contributor.getRootPaths(monitor, project, view.getFilters(), view.getSortKind() == ConfigDBSortKind.GROUP_SG);


	            // A null from the contributor becomes a single placeholder row rather than an
	            // empty tree.
	            if (roots == null) {
	                // no root paths: show a single placeholder entry
	                List<TreePath> placeholder = new ArrayList<>();
	                placeholder.add(AbstractTreeIterator.createPlaceholderPath(null));
	                return placeholder;
	            } else {
	                return roots;
	            }
	        } else {
	            TreePath path = parentPath;
	            Object obj = path.getElement();
	            // Placeholder elements have no children.
	            if (obj instanceof DummyElement) {
	                return children;
	            }
	            List<Object> childs = contributor.getChildElements(obj, project, monitor,
	                    view.getFilters().contains(ConfigDBViewFilters.HIDE_READ_ONLY_SETTERS));
	            if (childs == null) {
	                return children;
	            }

	            // size acts as an exclusive end index, not a count; e.g. start 0 and size 1 yield
	            // at most the first child.
	            for (int i = start; i < Math.min(size, childs.size()); i++) {
	                if (monitor.isCanceled()) {
	                    return Collections.emptyList();
	                }
	                Object o = childs.get(i);
	                TreePath tempChildPath = TreePath.appendSegment(parentPath, this.labelProvider.getText(o), i,
	                        PATH_ORDER);
	                tempChildPath.setElement(o);
	                // A child whose path matches the one just before it gets "@(i)@" added to its
	                // last segment, so two equal labels still give different paths.
	                if (tempChildPath
	                        .matchesPath(children.isEmpty() ? null : children.get(children.size() - 1), true)) {
	                    tempChildPath.appendToLast("@(" + i + ")@");
	                }
	                children.add(tempChildPath);
	            }

	            return children;
	        }
	    }

	    @Override
	    public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
	        // Asks for only the first child so the check stays cheap.
	        List<TreePath> children = getChildren(path, 0, 1, monitor);
	        if (children == null || children.isEmpty()) {
	            return false;
	        }
	        return true;
	    }

	    @Override
	    public TreePath getLastChild(TreePath parentPath, IProgressMonitor monitor) {

	        List<TreePath> children = getChildren(parentPath, 0, Integer.MAX_VALUE, monitor);

	        return (children == null || children.isEmpty()) ? null : children.get(children.size() - 1);
	    }

	    /**
	     * Follows the last child at each level down to a leaf; on cancel it returns the deepest
	     * path reached so far.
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

	    @Override
	    public void reset() {
	    }

	    @Override
	    public boolean isLoading() {
	        if (contributor == null) {
	            throw new IllegalStateException("Contributor cannot be null!");
	        }
	        return contributor.isBusy();
	    }

	    @Override
	    public void setPaused(boolean paused) {
	        if (contributor == null) {
	            throw new IllegalStateException("Contributor cannot be null!");
	        }
	        // The paused flag is passed on unchanged as the enabled flag.
	        contributor.setEnabled(paused);
	    }


		/**
		 * Builds the whole tree at once, with no cancel, and swaps in the view's contributor
		 * first; it throws if that contributor is not a config DB contributor.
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
		
		/**
		 * Recursive with no depth limit; the depth of the contributor's data sets the stack use.
		 */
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
		public boolean hasFilters() {
			// True if any of the four config DB filter preferences is on.
			return PrefConst.isConfigDBHideReadOnlySettersFilter() || PrefConst.isConfigDBSettersWithoutGettersFilter() || PrefConst.isConfigDBGettersWithoutSettersFilter() || PrefConst.isConfigDBSettersAndGettersFilter() ? true:false;
		}

		@Override
		public boolean isEmpty2() {
			return buildTree().isEmpty();
		}
}
