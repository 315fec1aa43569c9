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
 * This is the model for the view that displays the registers.
 */

public class RegistersViewModel implements IRegistersViewModel {

   /**
    * Saved parent project
    */
   private IProject project;
   /**
    * Label provider for this model
    */
   private DVTBaseLabelProvider labelProvider;
   /**
    * The Data provider
    */
   private IRegistersViewContributor contributor;

   /**
    * The view supplies the display and sort kinds read when loading children.
    */
   private RegistersView view;


   public RegistersViewModel(IProject project, DVTBaseLabelProvider labelProvider, RegistersView view, boolean useXContributor) {
      this.project = project;
      this.labelProvider = labelProvider;
      this.view = view;
      // With useXContributor set, the XViews contributor is always used; otherwise the global
      // XViews setting decides.
      contributor = XRegistersViewUtils.createContributor(useXContributor ? true : IInterpreterViewsCommon.isXViewsEnabled());
      if (contributor != null) {
         // Refresh and view hookup happen only for forced XViews or interpreter based
         // contributors.
         if (useXContributor || contributor.isInterpreterBased()) {
            contributor.refresh();
            contributor.setView(view);
         }
      }
   }

   @Override
   public List<TreePath> loadChildren(TreePath parent, int startIndex, int endIndex, IProgressMonitor monitor) {

      // A cancelled, project-less, contributor-less or failed load gives an empty list rather than
      // null.
      if (monitor.isCanceled()) {
         return Collections.emptyList();
      }
      if (this.project == null || parent == null) {
         return Collections.emptyList();
      }
      if (contributor == null || contributor.hasFailed()) {
         return Collections.emptyList();
      }

      List<TreePath> results = new ArrayList<TreePath>();

      // Root lists are returned whole; startIndex and endIndex apply only below the root.
      if (parent == TreePath.ROOT) {
         boolean treeView = view.getDisplayKind() == RegistersDisplayKind.Tree;
         if (treeView) {
            List roots = contributor.getRoots(monitor, project);
            if (roots == null) {
               // A null root list becomes a single error path so the tree shows an error rather
               // than nothing.
               results.add(AbstractTreeIterator.createErrorPath(null));
               return results; // Error marker
            }
            return roots;
         } else {
            List roots = null;
            boolean sort = false;
            // Flat lists are sorted when sorting by name, or always for interpreter based
            // contributors.
            if (view.getSortKind() == RegistersSortKind.NAME) {
               sort = true;
            } else if (contributor.isInterpreterBased()) {
               sort = true;
            }

            roots = contributor.getFlatRoots(monitor, project, sort);
            if (roots == null) {
               results = new ArrayList<>();
               if (results.isEmpty()) {
                  results.add(AbstractTreeIterator.createErrorPath(null));
               }
               return results; // Error marker
            }
            return roots;
         }

      } else {
         Object parObj = parent.getElement();
         // Dummy elements never have children.
         if (parObj instanceof DummyElement) {
            return results;
         }
         
         List<?> children = contributor.getChildren(parObj, view.getSortKind() == RegistersSortKind.NAME, project, monitor);
         if (children == null) {
            return results;
         }
         
         // Loads only the requested slice, clamped to the child count; an end of Integer.MAX_VALUE
         // means all.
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
               // E.g. a second child with the same label at index 4 gets "@(4)@" appended to its
               // last segment.
               p.appendToLast("@(" + i + ")@");
            }
            results.add(p);
         }
      }
      
      return results;

   }

   @Override
   public Boolean hasChildren(TreePath parent, IProgressMonitor monitor) {

      // Loads just the first child to test whether any exist.
      List<TreePath> path = loadChildren(parent, 0, 1, monitor);
      if(path==null||path.isEmpty())
         return false;
      return true;
      
   }

   @Override
   public TreePath getLastChild(TreePath parent, IProgressMonitor monitor) {

      List<TreePath> results = loadChildren(parent, 0, Integer.MAX_VALUE, monitor);
      return results == null || results.isEmpty() ? null : results.get(results.size() - 1);
   }

   @Override
   public TreePath getDeepestChild(TreePath parent, IProgressMonitor monitor) {

      if (monitor.isCanceled()) {
         return parent;
      }

      TreePath current = parent;
      List<TreePath> results;
      results = loadChildren(current, 0, Integer.MAX_VALUE, monitor);
      if (results == null || results.isEmpty()) {
         return current;
      }
      // Follows the last child at each level until a node with no children, returning the node
      // reached at cancellation.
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
      contributor.reset();
   }

   @Override
   public boolean isReady() {
      // Fails fast when no contributor was found at construction.
      if (contributor == null) {
         throw new IllegalStateException("Contributor cannot be null!");
      }
      // Returns true when the contributor has failed.
      return contributor.hasFailed();
   }

   @Override
   public void setRefreshing(boolean b) {
      if (contributor == null) {
         throw new IllegalStateException("Contributor cannot be null!");
      }
      contributor.setRefreshing(b);

   }

   @Override
   public List<Object> getChildren(Object element) {

      List<Object> elemWrappers = new ArrayList<Object>();
      if (view == null) {
         return elemWrappers;
      }
      // Builds the whole tree eagerly from the root, without cancellation.
      for (TreePath p : loadChildren(TreePath.ROOT, 0, Integer.MAX_VALUE, new NullProgressMonitor())) {
         DVTTreeElementWrapper elemWrapper = new DVTTreeElementWrapper(p);
         buildTree(elemWrapper);
         elemWrappers.add(elemWrapper);
      }
      return elemWrappers;
   }

   /**
    * Adds every descendant recursively; deep trees give deep recursion.
    */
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
