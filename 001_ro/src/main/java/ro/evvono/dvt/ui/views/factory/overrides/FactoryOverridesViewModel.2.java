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

/**
 * Model class for Factory Overrides View. 
 * 
 * */
public class FactoryOverridesViewModel implements IFactoryOverridesModel {
	
	private final IProject project;
	private IXFactoryOverridesContributor contributor;
	
	private final FactoryOverridesView view;
	private final DVTBaseLabelProvider labelProvider;
	
	/**
	 * An incremental model clears the contributor cache so stale overrides are not reused.
	 */
	public FactoryOverridesViewModel(IProject project, FactoryOverridesView view, DVTBaseLabelProvider labelProvider, boolean isIncremental){
		this.project = project;
		contributor = XViewsUtils.getFactoryOverridesContributor();
		
		if (isIncremental) {
			contributor.clearCache();
		}
		
		this.view = view;
		this.labelProvider = labelProvider;
	}

	@Override
	public List<TreePath> getChildren(TreePath path, int childrenOffset, int limit, IProgressMonitor canceler) {
		if(canceler.isCanceled()){
			return Collections.emptyList();
		} else {
			if (project == null || path == null) {
				return Collections.emptyList();
			}
			if (contributor == null || isInterpreterFailed()) {
				return Collections.emptyList();
			}
			List<TreePath> result = new ArrayList<TreePath>();
			if (path == TreePath.ROOT) {
				// Root children come straight from the contributor with the view's active filters;
				// offset and limit are not applied.
				List<TreePath> overrides = contributor.getOverrides(canceler, view.getActiveFilters());
				
				// A null result becomes a single dummy row, which has no children of its own.
				if( overrides == null ){
					List<TreePath> dummyList = new ArrayList<TreePath>();
					if( dummyList.isEmpty() ){
						TreePath dummy = AbstractTreeIterator.createDummyPath(null);
						dummyList.add(dummy);
					}
					
					return dummyList;
				}
			
				return overrides;
			}
			
			Object element = path.getElement();
			if (element instanceof DummyElement) {
				return result;
			}
			
			List<?> children = contributor.getChildren(element, project, canceler);
			if (children == null) {
				return result;
			}
			
			// Children are indexed from the offset up to the smaller of the limit and the list
			// size, so limit acts as an end index, not a count.
			for (int childIndex = childrenOffset; childIndex < Math.min(limit,children.size()); childIndex++) {
				if(canceler.isCanceled()){
					return Collections.emptyList();
				} else {
					Object object = children.get(childIndex);
					TreePath childPath = TreePath.createChild(path, labelProvider.getText(object), childIndex);
					childPath.setElement(object);
					// When a child's path matches the previous sibling's, the suffix "@(index)@"
					// keeps the paths distinct.
					if (childPath.matchesPath(result.isEmpty() ? null : result.get(result.size() - 1), true)) {
						childPath.appendToLast("@("+ childIndex +")@");
					}
					result.add(childPath);
				}
			}
			return result;
		}
	}

	@Override
	public Boolean hasChildren(TreePath path, IProgressMonitor canceler) {
		// Fetching at most one child is enough to answer this.
		List<TreePath> children = getChildren(path, 0, 1, canceler);
		if (children != null && !children.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor canceler) {
		List<TreePath> children = getChildren(path, 0, Integer.MAX_VALUE, canceler);
		if (children != null && !children.isEmpty()) {
			return children.get(children.size() - 1);
		}
		return null;
	}

	@Override
	public TreePath getLastDescendant(TreePath path, IProgressMonitor canceler) {
		TreePath p = path;
		if(canceler.isCanceled()){
			return p;
		} else {
			List<TreePath> children = getChildren(p, 0, Integer.MAX_VALUE, canceler);
			if (children == null || children.isEmpty()) {
				return p;
			}
			// Follows the last child down each level until reaching a leaf, returning the deepest
			// node reached if cancelled.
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
	public void dispose() {
	}

	@Override
	public boolean isInterpreterFailed() {
		// The contributor is required here; only buildTree reassigns it.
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
		
		// The contributor is replaced with the view's one before the whole tree is built eagerly.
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

	@Override
	public boolean hasActiveFilters() {
		if(	(PrefConst.getFactoryOverridesFilterUnused() == true) || (PrefConst.getFactoryOverridesFilterChain() == true) || (PrefConst.getFactoryOverridesFilterDirect() == true) ){
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean hasNoData() {
		// This builds the entire tree just to test for emptiness, so its cost grows with the
		// number of overrides.
		return buildTree(null).isEmpty();
	}
}
