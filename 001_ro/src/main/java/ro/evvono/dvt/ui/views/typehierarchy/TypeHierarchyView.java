/*
 * Concrete type hierarchy view over TypeHierarchyViewCommon in which createElementWrapper returns
 * null for any key, and build events, filter changes and refresh requests cause no action.
 */
package ro.evvono.dvt.ui.views.typehierarchy;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class TypeHierarchyView extends TypeHierarchyViewCommon {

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
