/*
 * Supplies the registers tree to the lazy tree framework as TreePath lists, pulling data from a
 * registers contributor created in the constructor. The view's display kind decides whether root
 * paths come from the contributor as tree roots or as a sorted flat list. Children of other paths
 * come from collectItems and are wrapped as TreePath segments labelled by the label provider.
 * There are two parallel families of methods: getChildren with getFirstChild and getNextSibling,
 * and loadChildren with getLastChild and getDeepestLeaf; each family can also build a whole
 * DVTTreeElementWrapper tree eagerly. A failed root fetch is shown as a single ellipsis path
 * rather than an empty list.
 */
package ro.evvono.dvt.ui.views.registers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;

/**
 * Registers View model
 * 
 */
public class RegistersViewModel implements IRegistersViewModel {
	/** Project */
	private IProject project;
	/** Label provider */
	private DVTBaseLabelProvider labelProvider;
	/** Contributor instance */
	private IRegistersViewContributor contributor;
	/** View instance */
	private RegistersView view;
	
	/**
	 * Constructor
	 * @param project - the IProject
	 * @param labelProvider - the label provider used for child labels
	 * @param view - the view instance
	 * @param forceCreation - forced creation
	 */
	public RegistersViewModel(IProject project, DVTBaseLabelProvider labelProvider, RegistersView view, boolean forceCreation) {
		this.project = project;
		this.labelProvider = labelProvider;
		this.view = view;
		
		// The flag passed to createContributor is true when creation is forced or the interpreter
		// model is ready. If no contributor comes back, the listing methods return empty lists.
		// The contributor is refreshed and attached to the view only when creation is forced or it
		// is in simple mode.
		contributor = XRegistersViewUtils.createContributor(forceCreation || IInterpreterViewsCommon.isVlogModelReady());
		
		if (contributor != null) {
			if (forceCreation || contributor.isSimpleMode()) {
				contributor.refresh();
				contributor.attachView(view);
				
				return;
			}
		}
	}
	
	@Override
	public List<TreePath> getChildren(TreePath parent, int start, int end,
			IProgressMonitor monitor) {
		// a "cancel" termination can always be requested
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}

		// A missing project, parent or contributor, or a flat contributor, gives an empty
		// immutable list, as does the cancellation check above.
		if (project == null) {
			return Collections.emptyList();
		}

		if (parent == null) {
			return Collections.emptyList();
		}
		
		if (contributor == null) {
			return Collections.emptyList();
		}
		
		if (contributor.isFlat()) {
			return Collections.emptyList();
		}

		List<TreePath> childrenPaths = new ArrayList<TreePath>();

		if (parent == TreePath.ROOT) {
			List<TreePath> rootPaths;
			if (view.getDisplayKind() == RegistersDisplayKind.Tree) {
				rootPaths = contributor.getRootPaths(monitor, project);
				
				// A null result marks a failure and is returned as one ellipsis path, ignoring
				// start and end.
				if(rootPaths == null) { //failure getting rootPaths
					childrenPaths.add(AbstractTreeIterator.withEllipsis(null));
					return childrenPaths;
				}
			}
			else {
				// Flat display: the list is sorted when sorting by name or when the contributor is
				// in simple mode.
				rootPaths = contributor.getSortedRootPaths(monitor, project, 
						(view.getSortKind() == RegistersSortKind.NAME) || contributor.isSimpleMode());
				if (rootPaths == null) {
					rootPaths = new ArrayList<TreePath>();
					
					// The freshly created list is empty, so a null result also becomes a single
					// ellipsis path.
					if(rootPaths.isEmpty()){
						rootPaths.add(AbstractTreeIterator.withEllipsis(null));
					}
				}
			}
			// Clamps the window to the list: with 5 roots, start 3 and end 10 give indexes 3 to 4,
			// while start 7 gives an empty sublist. The result is a view of the contributor's
			// list, not a copy.
			int from = Math.min(start, rootPaths.size());
			return rootPaths.subList(from, Math.max(from, Math.min(end, rootPaths.size())));
		}

		Object parentElem = parent.getElement();
		
		// Placeholder elements have no children.
		if(parentElem instanceof DummyElement){
			return childrenPaths;
		}

		List<?> children = contributor.collectItems(parentElem, view.getSortKind() == RegistersSortKind.NAME, project, monitor);
		
		if (children == null) {
			return childrenPaths;
		}

		// All items are collected first, and only indexes start to end minus one are turned into
		// paths; the index i also becomes the segment index.
		int i = start;
		for (; i < Math.min(end, children.size()); i++) {
			// build the proper child description
			if( monitor.isCanceled()) {
				return Collections.emptyList();
			}
			
			Object child = children.get(i);
			TreePath childPath = TreePath.appendSegment(parent, labelProvider.getText(child), i); 
			childPath.setElement(child);
			TreePath lastPath = childrenPaths.isEmpty() ? null 
					: childrenPaths.get(childrenPaths.size() - 1);
			// Only the immediately preceding sibling is compared: if the new path matches it, the
			// marker "@(i)@" is appended, so a second "ctrl" at index 2 gets "@(2)@" added to its
			// last segment.
			if (childPath.matchesPath(lastPath, true)) {
				childPath.appendToLast("@(" + i + ")@");
			}
			childrenPaths.add(childPath);
		}

		return childrenPaths;
	}

	@Override
	public Boolean hasChildren(TreePath parent, IProgressMonitor monitor) {
		// Asks for at most one child; at the root this limits the sublist, and elsewhere it limits
		// only the path-building loop.
		List<TreePath> children = getChildren(parent, 0, 1, monitor);
		return children != null && !children.isEmpty();
	}

	@Override
	public TreePath getFirstChild(TreePath parent, IProgressMonitor monitor) {
		List<TreePath> children = getChildren(parent, 0, Integer.MAX_VALUE, monitor);
		// This returns the first child in the list.
		return children == null || children.isEmpty() ? null : children.get(0);
	}

	@Override
	public TreePath getNextSibling(TreePath elementPath, IProgressMonitor monitor) {
		// Descends from the given path through the last child at each level and returns the
		// deepest last descendant. It returns the starting path if there are no children or the
		// monitor is already canceled, and the level reached so far if a cancel comes during the
		// descent.
		if (monitor.isCanceled()) {
			return elementPath;
		}
		
		TreePath parent = elementPath;
		List<TreePath> children = getChildren(parent, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
			return parent;
		}
	
		while (children != null && !children.isEmpty()) {
			if (monitor.isCanceled()) {
				return parent;
			}
			parent = children.get(children.size() - 1);
			children = getChildren(parent, 0, Integer.MAX_VALUE, monitor);
		}

		return parent;
	}

	@Override
	public void dispose() {
		if (contributor != null) {
			contributor.onDeactivate();
		}
	}
	
	@Override
	public boolean isFlatView() {
		if (contributor == null) {
			// Throws rather than answering when no contributor was created.
			throw new IllegalStateException("Contributor cannot be null!");
		}
		return contributor.isFlat();
	}
	
	@Override
	public void onSortChanged(boolean sorted) {
		if (contributor == null) {
			throw new IllegalStateException("Contributor cannot be null!");
		}
		contributor.onSortChanged(sorted);
	}
	
	
	/**
	 * Builds the wrapped element tree so the view can act as a content provider.
	 * The returned list contains only DVTTreeElementWrapper elements.
	 */
	@Override
	public List<Object> getElements(Object inputElement) {
		List<Object> resultList = new ArrayList<Object>();
		
		if (view == null) {
			return resultList;
		}

		// Uses a NullProgressMonitor, so the eager walk cannot be canceled and loads every level
		// of the tree.
		List<TreePath> rooTpaths = getChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor());
		DVTTreeElementWrapper rootWrapper;
		for(TreePath rootPath : rooTpaths){
			rootWrapper = new DVTTreeElementWrapper(rootPath);
			loadChildren(rootWrapper);
			resultList.add(rootWrapper);
		}
		return resultList;
	}
	
	private void loadChildren(DVTTreeElementWrapper rootWrapper) {
		Object elem = rootWrapper.getRfElement();
		// The cast holds because every wrapper here is built from a TreePath returned by
		// getChildren.
		List<TreePath> children = getChildren((TreePath) elem, 0, Integer.MAX_VALUE, new NullProgressMonitor());
		if(children == null || children.isEmpty()){
			return;
		}
		
		for(Object child : children){
			DVTTreeElementWrapper childWrapper = new DVTTreeElementWrapper(child);
			loadChildren(childWrapper);
			rootWrapper.addChild(childWrapper);
		}
	}

   @Override
   public List<TreePath> loadChildren(TreePath parent, int startIndex, int endIndex, IProgressMonitor monitor) {

      if (monitor.isCanceled()) {
         return Collections.emptyList();
      }
      if (this.project == null || parent == null) {
         return Collections.emptyList();
      }
      if (contributor == null || contributor.isFlat()) {
         return Collections.emptyList();
      }

      List<TreePath> results = new ArrayList<TreePath>();

      if (parent == TreePath.ROOT) {
         // Unlike getChildren, the root branch returns the contributor's whole list and ignores
         // startIndex and endIndex.
         boolean treeView = view.getDisplayKind() == RegistersDisplayKind.Tree;
         if (treeView) {
            List roots = contributor.getRootPaths(monitor, project);
            if (roots == null) {
               results.add(AbstractTreeIterator.withEllipsis(null));
               return results; // Error marker
            }
            return roots;
         } else {
            List roots = null;
            boolean sort = false;
            // Flat lists are sorted when sorting by name, or always for simple-mode
            // contributors.
            if (view.getSortKind() == RegistersSortKind.NAME) {
               sort = true;
            } else if (contributor.isSimpleMode()) {
               sort = true;
            }

            roots = contributor.getSortedRootPaths(monitor, project, sort);
            if (roots == null) {
               results = new ArrayList<>();
               if (results.isEmpty()) {
                  results.add(AbstractTreeIterator.withEllipsis(null));
               }
               return results; // Error marker
            }
            return roots;
         }

      } else {
         Object parObj = parent.getElement();
         if (parObj instanceof DummyElement) {
            return results;
         }
         
         List<?> children = contributor.collectItems(parObj, view.getSortKind() == RegistersSortKind.NAME, project, monitor);
         if (children == null) {
            return results;
         }
         
         for (int i = startIndex; i < Math.min(endIndex, children.size()); i++) {

            if (monitor.isCanceled()) {
               return Collections.emptyList();
            }

            Object obj = children.get(i);
            String label = labelProvider.getText(obj);
            TreePath p = TreePath.appendSegment(parent, label, i);
            p.setElement(obj);
            TreePath last = results.isEmpty() ? null : results.get(results.size() - 1);
            // same path as the previous sibling: make it unique with its index
            if (p.matchesPath(last, true)) {
               p.appendToLast("@(" + i + ")@");
            }
            results.add(p);
         }
      }
      
      return results;

   }

   @Override
   public TreePath getLastChild(TreePath parent, IProgressMonitor monitor) {

      List<TreePath> results = loadChildren(parent, 0, Integer.MAX_VALUE, monitor);
      return results == null || results.isEmpty() ? null : results.get(results.size() - 1);
   }

   @Override
   public TreePath getDeepestLeaf(TreePath parent, IProgressMonitor monitor) {

      // Same descent as getNextSibling, but through loadChildren, so root lists are never
      // windowed.
      if (monitor.isCanceled()) {
         return parent;
      }

      TreePath current = parent;
      List<TreePath> results;
      results = loadChildren(current, 0, Integer.MAX_VALUE, monitor);
      if (results == null || results.isEmpty()) {
         return current;
      }
      while (results != null && !results.isEmpty()) {

         if (monitor.isCanceled()) {
            return current;
         }

         current = results.get(results.size() - 1);
         results = loadChildren(current, 0, Integer.MAX_VALUE, monitor);
      }
      return current;
   }

   @Override
   public void refresh() {
      contributor.refresh();
   }

   @Override
   public boolean isReady() {
      if (contributor == null) {
         throw new IllegalStateException("Contributor cannot be null!");
      }
      // Reports the contributor's flat state, the same value as isFlatView.
      return contributor.isFlat();
   }

   @Override
   public void setRefreshing(boolean b) {
      if (contributor == null) {
         throw new IllegalStateException("Contributor cannot be null!");
      }
      // Forwards the flag to the contributor's onSortChanged.
      contributor.onSortChanged(b);

   }

   @Override
   public List<Object> getChildren(Object element) {

      List<Object> elemWrappers = new ArrayList<Object>();
      if (view == null) {
         return elemWrappers;
      }
      // The element argument is not consulted; the whole tree is always built from ROOT.
      for (TreePath p : loadChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor())) {
         DVTTreeElementWrapper elemWrapper = new DVTTreeElementWrapper(p);
         buildTree(elemWrapper);
         elemWrappers.add(elemWrapper);
      }
      return elemWrappers;
   }

   private void buildTree(DVTTreeElementWrapper elemWrapper) {

      List<TreePath> result = loadChildren(((TreePath) elemWrapper.getRfElement()), 0, Integer.MAX_VALUE, new NullProgressMonitor());
      if (result == null || result.isEmpty()) {
         return;
      }
      for (Object p : result) {
         DVTTreeElementWrapper childElemWrapper = new DVTTreeElementWrapper(p);
         buildTree(childElemWrapper);
         elemWrapper.addChild(childElemWrapper);
      }
   }
}
