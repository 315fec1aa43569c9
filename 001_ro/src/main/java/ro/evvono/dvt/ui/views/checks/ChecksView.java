package ro.evvono.dvt.ui.views.checks;

import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * All build and filter callbacks are empty, createElementWrapper yields null and findTree always returns
 * null for any file.
 */
public class ChecksView extends ChecksViewCommon {

  public ChecksView() {
    
  }

  @Override
  public void onBuildEvent(BuildEvents event) {
      
    
  }

  @Override
  public void onCleanBuild() {
      
    
  }

  @Override
  public void onFilterChanged(String filterText) {
      
    
  }

  @Override
  protected IDVTElementWrapper createElementWrapper(String icon) {
    return null;
  }

  public Tree findTree(String file) {
    return null;
    
  }

}
