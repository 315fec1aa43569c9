/*
 * Ports view bound to a LazyDesignHierarchyView. It inherits the tooltip and port-value lookups
 * from its base class, leaves the build, clean-build and filter callbacks empty, and exposes the
 * named element at the current tree path.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class LazyDesignHierarchyPortsView extends LazyDesignHierarchyPortsViewCommon {

  
  public LazyDesignHierarchyPortsView(LazyDesignHierarchyView hierarchyView) {
    super(hierarchyView);
  }
  
  @Override
  protected IDVTElementWrapper createElementWrapper(String elementName) {
    return null;
  }

  @Override
  public void onBuildEvent(BuildEvents buildEvent) {

  }

  @Override
  public void onCleanBuild() {

  }

  @Override
  public void setFilter(String text){

  }

  public IRfNamedElement getPathElement() {
    // Stays null until setTreePath has supplied a path.
    return treePath == null ? null : treePath.getNamedElement();
  }

  public IRfNamedElement getSelectedElement() {
    return null;
  }


  
}
