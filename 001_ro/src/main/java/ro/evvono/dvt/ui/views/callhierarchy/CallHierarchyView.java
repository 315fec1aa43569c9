package ro.evvono.dvt.ui.views.callhierarchy;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Every override here is a no-op and createElementWrapper yields null, so build events, clean builds and
 * filter changes leave this view unchanged.
 */
public class CallHierarchyView extends CallHierarchyViewCommon {

  public CallHierarchyView() {
  }

  @Override
  public void onBuildEvent(BuildEvents buildEvent) {

  }

  @Override
  public void onCleanBuild() {

  }

  @Override
  public void onFilterChanged(String text) {

  }

  @Override
  protected IDVTElementWrapper createElementWrapper(String text) {
    return null;
  }

}
