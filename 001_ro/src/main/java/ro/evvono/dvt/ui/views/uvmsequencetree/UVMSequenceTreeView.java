/*
 * Concrete UVM sequence tree view over UVMSequenceTreeViewCommon in which createElementWrapper and
 * findTree return null for any argument, while build events, filter changes and refresh requests
 * cause no action.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class UVMSequenceTreeView extends UVMSequenceTreeViewCommon {

  @Override
  protected IDVTElementWrapper createElementWrapper(String key) {
    return null;
  }

  @Override
  public void onBuildEvent(BuildEvents events) {
  }

  @Override
  public void setFilterText(String filterText) {
  }

  @Override
  public void setFilter(String filter) {
  }

  public void refreshView() {
  }

  public Tree findTree(String viewId) {
    return null;
  }

}
