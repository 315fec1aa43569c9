/*
 * Concrete browser view over XVMBrowserViewCommon in which createElementWrapper returns null for
 * any key, and build events, filter changes and refresh requests cause no action.
 */
package ro.evvono.dvt.ui.views.uvm.hierarchy;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class XVMBrowserView extends XVMBrowserViewCommon {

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

}
