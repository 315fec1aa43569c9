/*
 * Ties the Config DB view to a ConfigDBLazyTree that is built with this view as its owner. Both
 * load requests and build events go straight to that tree. The model lives in a base-class field
 * that setModel replaces. getModel and getModelByType hand it out only when asked for exactly
 * IModel.class. getEmptyMessage reads that model and the project state to choose the text shown
 * for an empty tree. Most lifecycle hooks here are empty.
 */
package ro.evvono.dvt.ui.views.config.db;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.ConfigDBLazyTree;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.utils.Utils;

public class ConfigDBView extends ConfigDBViewCommon implements ILazyTree, IInterpreterViews {

  /**
   * Each view owns one lazy tree, and the tree receives this view at field initialisation.
   */
  private ConfigDBLazyTree lazyTree = new ConfigDBLazyTree(this);
  /**
   * This starts out as GROUP_SG, and ConfigDBViewModel asks the contributor for grouped root paths
   * only while the sort kind equals GROUP_SG.
   */
  private ConfigDBSortKind sortKind = ConfigDBSortKind.GROUP_SG;

  public void setFilterText(String filterText) {

  }

  @Override
  public void onCleanBuild() {
    lazyTree.notifyCleanBuild(null);
  }

  @Override
  public void setLoading(boolean loading) {

  }

  @Override
  public void onRefresh() {

  }

  @Override
  public IProject getProject() {
    return LSManager.INSTANCE.getIProject();
  }

  /**
   * The check compares classes by identity, so asking for IConfigDBModel.class or any other
   * subtype returns null even when a model is set.
   */
  public IDVTModel getModelByType(Class<? extends IDVTModel> viewType) {
    if (viewType == null) {
      return null;
    } else if (viewType == IModel.class) {
      return model;
    }

    return null;

  }

  @Override
  public ILabelProvider getLabelProvider() {
    return labelProvider;
  }

  @Override
  public void onReset() {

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
  public void setIterator(AbstractTreeIterator iterator) {

  }

  @Override
  public boolean isAutoExpand() {
    return false;
  }

  @Override
  public LazyTree getLazyTree() {
    return lazyTree;
  }

  public int getMaxDepth() {
    return 6;
  }

  @Override
  public String getEmptyMessage() {
    // Project problems take priority over everything else: a missing project, an inaccessible one
    // or one without a nature contributor all produce the selection hint.
    if (getProject() == null || !getProject().isAccessible() || !Utils.hasNatureContributor(getProject())) {
      return "Select a DVT Project or file.";
    }

    // When a filter is active, a missing model reports no data and an existing model reports no
    // matches.
    if (isFiltered()) {
      if (model == null) {
        return LazyTreeMessageCompositeType.NO_DATA.getMessage();
      }
      return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
    }
    // A model that is still loading while the empty message is requested gets dropped and reported
    // as a failure. The following call then finds model null and skips the model branches.
    if (model != null && model.isLoading()) {
      model = null;
      return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
    }
    if (model != null && model.hasFilters()) {
      return LazyTreeMessageCompositeType.CONFIG_DB_FILTERED.getMessage();
    }
    // hasNoRootElements on ConfigDBViewModel rebuilds the whole root tree through the contributor
    // just to answer this check.
    if (model != null && model.hasNoRootElements()) {
      return LazyTreeMessageCompositeType.NO_DATA.getMessage();
    }

    // CHECKSTYLE:OFF
    return "Select a runtime elaborated Verification Top from the Verification Hierarchy View.";
    // CHECKSTYLE:ON
  }

  @Override
  public ILabelProvider getTreeLabelProvider() {
    return labelProvider;
  }

  @Override
  public String getTreeSearchPort() {
    return null;
  }

  @Override
  public List<String> getMemberNames(IDVTElementWrapper wrapper) {
    return null;
  }

  /**
   * Delegates to the lazy tree together with the cancellation supplier, so the tree can stop
   * early.
   */
  @Override
  public Object handleRequest(BooleanSupplier isCanceledSupplier, LazyTreeRequest request) {
    return lazyTree.handleRequest(isCanceledSupplier, request);
  }

  @Override
  public void onBuildEvent(BuildEvents buildEvent) {
    lazyTree.handleBuildEvent(buildEvent);
  }

  @Override
  public ConfigDBSortKind getSortKind() {
    return sortKind;
  }

  public void setSortKind(ConfigDBSortKind kind) {
    this.sortKind = kind;
  }

  /**
   * Tree search keys are prefixed with the id of the lazy tree rather than the view's own VIEW_ID.
   */
  protected String getTreeSearchPrefix() {
    return lazyTree.getViewId();
  }

  /**
   * This is the same field that getEmptyMessage, getModel and the base class's getModelValues and
   * getElements read.
   */
  public void setModel(ConfigDBViewModel configDBViewModel) {
    this.model = configDBViewModel;
  }

    public void setInfoText(String txt) {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public IDVTModel getModel(Class<? extends IDVTModel> obj_clazz) {
        if (obj_clazz == null) {
            return null;
        }
        if (obj_clazz == IModel.class) {
            return model;
        } else {
            return null;
        }
    }

    public void onDataRefresh() {
    }

    public Objection getTestObjection() {
        return null;
    }

    public void onIteratorChanged(AbstractTreeIterator iterator) {
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Six columns, matching the six cases 0 to 5 that DVTXConfigDBLabelProvider.getCellText fills.
     */
    @Override
    public int getColumnCount() {
        return 6;
    }

    /**
     * Takes the same route as handleRequest: both forward to lazyTree.handleRequest.
     */
    public Object loadChildren(BooleanSupplier notCanceled,LazyTreeRequest request) {
        return lazyTree.handleRequest(notCanceled,request);
    }

	/**
	 * Forwards to the lazy tree in the same way as onBuildEvent.
	 */
	public void onBuildEvents(BuildEvents events) {
        lazyTree.handleBuildEvent(events);
	}

	/**
	 * The title suffix is the bracketed project name or history label that getProjectLabel
	 * computes.
	 */
	protected String getTitleSuffix() {
		  return getProjectLabel();
	}
}
