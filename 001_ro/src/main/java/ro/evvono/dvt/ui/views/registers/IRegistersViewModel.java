package ro.evvono.dvt.ui.views.registers;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Model of the registers tree as seen by the registers view.
 */
public interface IRegistersViewModel extends IModel {

   public boolean isReady();

   public void setRefreshing(boolean b);

   public List<Object> getChildren(Object element);

   public boolean isFlatView();

   public void onSortChanged(boolean sorted);

   /**
    * Builds the whole wrapped element tree, as a content provider's elements.
    */
   public List<Object> getElements(Object inputElement);

   /**
    * Loads the children of the parent from startIndex up to endIndex (exclusive).
    */
   public List<TreePath> loadChildren(TreePath parent, int startIndex, int endIndex, IProgressMonitor monitor);

   public void refresh();
}
