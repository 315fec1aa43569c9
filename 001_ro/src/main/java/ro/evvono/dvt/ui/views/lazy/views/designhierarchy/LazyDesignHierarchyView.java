/*
 * View behind the lazy design hierarchy. It owns a DesignHierarchyLazyTree created in the
 * constructor and forwards build events, clean builds and lazy-tree requests to it. The model and
 * label provider are injected through setters, and that one label provider serves both
 * getLabelProvider and getTreeLabelProvider. The project is taken from the LSManager singleton,
 * not from the view itself. Several callbacks have empty bodies and several accessors return null.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.DesignHierarchyLazyTree;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

public class LazyDesignHierarchyView extends LazyDesignHierarchyViewCommon implements
    ILazyTree, IRfFilterableTreeAccessor, IDVTLazyView {

  
  private DesignHierarchyLazyTree lazyTree;
  private ILabelProvider labelProvider3;
  
  public LazyDesignHierarchyView() {
    // The tree receives this view so it can call back into it, for example through handleRequest.
    this.lazyTree = new DesignHierarchyLazyTree(this);
  }

  public void setModel(IELModel iModel) {
    this.model = iModel;
  }

  public void setLabelProvider(ILabelProvider labelProvider2) {
    this.labelProvider3 = labelProvider2;
  }

  @Override
  public void onBuildEvent(BuildEvents buildEvent) {
    lazyTree.handleBuildEvent(buildEvent);
  }

  public void onPortSelected(TreePath path, IRfPortElement element) {}

  public void onPortDeselected(TreePath itemTreePath, IRfPortElement itemElement) {}

  @Override
  public void onCleanBuild() {
    // Passes null to the tree's clean-build notification.
    lazyTree.notifyCleanBuild(null);
  }

  @Override
  public Object handleRequest(BooleanSupplier senderIsCanceled, LazyTreeRequest actualRequest) {    
    // senderIsCanceled is passed through so the tree can check whether the caller has abandoned
    // the request.
    return lazyTree.handleRequest(senderIsCanceled, actualRequest);
  }

  public void setSearchText(String text) {

  }

  public void setShowAll(boolean b) {

  }

  @Override
  public String getEmptyMessage() {
    // The initial value is always overwritten: the message is NO_DATA when neither an IModel nor
    // an IELModel is set, or when no filter is active. It is NO_MATCHES_FOUND only when a model
    // exists and a filter is active.
    boolean hasNoModel = true;
    if ((getModel(IModel.class) != null) || (getModel(IELModel.class) != null))
      hasNoModel = false;    
    else 
      hasNoModel = true;

    if (hasNoModel || !isFiltered()) {
      return LazyTreeMessageCompositeType.NO_DATA.getMessage();
    } else {
      return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
    }
  }
  
  protected String getRootName() {
    return lazyTree.getViewRoot();
  }
  
  @Override
  public void onRefresh() {
   
  }

  @Override
  public void onReset() {

  }

  @Override
  public IProject getProject() {
    // The project comes from LSManager's single instance. The ports view reaches it through this
    // method for every tooltip and port-value lookup.
    return LSManager.INSTANCE.getIProject();
  }

  @Override
  public ILabelProvider getLabelProvider() {
    return labelProvider3;
  }

  public void onUpdate() {
   
  }

  @Override
  public LazyTreeIteratorType getIteratorType() {
    return null;
  }

  @Override
  public Objection getObjection() {
    return null;
  }

  @Override
  public ILazyTreeTestUtils getTestUtils() {
    return null;
  }

  @Override
  public UpdateJob getUpdateJob() {
    return null;
  }
  
  @Override
  public ILabelProvider getTreeLabelProvider() {
    return getLabelProvider();
  }
  
  @Override
  public LazyTree getLazyTree() {
   return lazyTree;
  }

}
