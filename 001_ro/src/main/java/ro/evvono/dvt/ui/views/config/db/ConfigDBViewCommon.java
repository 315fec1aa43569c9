/*
 * Base class for the Config DB view that holds its shared state: a contributor fetched from
 * XViewsUtils when the instance is created, visible and active flags, the data container, the
 * model and the label provider. The filter list is rebuilt from four preferences on every
 * getFilters call, and ConfigDBViewModel reads it while loading children. The two history-item
 * lookups take identical steps, and so do the two label methods. Each of them prefers the
 * interpreter's item for the project and falls back to the data container.
 */
package ro.evvono.dvt.ui.views.config.db;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class ConfigDBViewCommon extends DVTLazyView implements IInterpreterViews {
  public static final String VIEW_ID = "ro.evvono.dvt.ui.views.ConfigDBView";
  public static final EnumSet<ViewKind> SUPPORTED_VIEW_KINDS = EnumSet.of(
    ViewKind.PROJECT_INFORMATION,
    ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
    ViewKind.CAN_HANDLE_GUI_FILTERS
  );
  public static final String VALUE_COLUMN = "Value";
  public static final String FIELD_NAME_COLUMN = "Field Name";
  public static final String APPLICABLE_TO_COLUMN = "Applicable To";
  public static final String CONTEXT_COLUMN = "Context";
  public static final String TYPE_COLUMN = "Type";
  public static final String CALL_COLUMN = "Call";

  /**
   * The contributor is taken once per instance. ConfigDBViewModel.getRootElements reads it back
   * through getContributor and throws unless it is an IXConfigDBContributor.
   */
  protected IXContributor contributor = XViewsUtils.getConfigDbContributor();
  protected boolean visible;
  protected ViewDataContainer dataContainer;
  /**
   * This can be null; getModelValues and getElements dereference it, so a model must be set before
   * either is called.
   */
  protected IConfigDBModel model;
  protected DVTXConfigDBLabelProvider labelProvider = new DVTXConfigDBLabelProvider();

  @Override
  public String getViewId() {
    return VIEW_ID;
  }

  @Override
  public EnumSet<ViewKind> getViewKinds() {
    return SUPPORTED_VIEW_KINDS;
  }

  public IXContributor getContributor() {
    return contributor;
  }

  @Override
  public void setDataContainer(ViewDataContainer dataContainer) {
    this.dataContainer = dataContainer;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  public ViewDataContainer getDataContainer() {
    return dataContainer;
  }

  /**
   * Each call builds a fresh list in a fixed order. For example, with only the read-only
   * preference on, the result is [HIDE_READ_ONLY_SETTERS], which ConfigDBViewModel then passes to
   * getChildElements as true.
   */
  public List<ConfigDBViewFilters> getFilters() {
    List<ConfigDBViewFilters> filters = new ArrayList<>();
    if (PrefConst.isConfigDbHideUnassociatedSetters()) {
      filters.add(ConfigDBViewFilters.SETTERS_WITHOUT_GETTERS);
    }
    if (PrefConst.isConfigDbHideAssociatedSettersAndGetters()) {
      filters.add(ConfigDBViewFilters.SETTERS_AND_GETTERS);
    }
    if (PrefConst.isConfigDbHideUnassociatedGetters()) {
      filters.add(ConfigDBViewFilters.GETTERS_WITHOUT_SETTERS);
    }
    if (PrefConst.isConfigDbHideReadOnlySetters()) {
      filters.add(ConfigDBViewFilters.HIDE_READ_ONLY_SETTERS);
    }

    return filters;
  }

  /**
   * The interpreter's history item for the project wins when the vlog model is ready and the item
   * exists. Otherwise the data container's item is used, and null comes back when there is no
   * container.
   */
  public HistoryItem getSelectedHistoryItem() {
    if (IInterpreterViewsCommon.isVlogModelReady()) {
      HistoryItem item = this.getHistoryItem(getProject());
      if (item != null) {
        return item;
      }
    }

    if (dataContainer == null) {
      return null;
    }
    return dataContainer.getItem();
  }

  public abstract ConfigDBSortKind getSortKind();

  public List<Object> getModelValues() {
    return model.getRootElements();
  }

  public String getProjectLabel() {
    IProject project = getProject();
    if (project == null || !project.isAccessible()) {
      return "[no DVT Project or file selected]";
    }
    // For project "top": with no history item, or with a contributor that is not a Config DB
    // contributor, the label is "[top]". An empty or null history label also falls back to
    // "[top]".
    if (getSelectedHistoryItem() == null || !(contributor instanceof IXConfigDBContributor)) {
      return new StringBuilder().append("[").append(project.getName()).append("]").toString();
    }
    String historyTimeName =
        ((IXConfigDBContributor) contributor).getLabelFor(getSelectedHistoryItem());
    return ((historyTimeName == null) || historyTimeName.isEmpty()) ? "["
        + project.getName() + "]" : historyTimeName;
  }

    /**
     * This flag is kept separately from visible; setActive and isActive are the only methods that
     * touch it.
     */
    protected boolean active;

    @Override
    public void setActive(boolean visible) {
        this.active = visible;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    public HistoryItem getCurrentHistoryItem() {
        if (IInterpreterViewsCommon.isVlogModelReady()) {
            HistoryItem it = getHistoryItem(getProject());
            if (it != null) {
                return it;
            }
        }
        
        if (dataContainer == null) {
            return null;
        }
        
        return dataContainer.getItem();
    }

	/**
	 * Every call rebuilds the full tree through model.buildTree; nothing is cached.
	 */
	public List<Object> getElements() {
		return model.buildTree();
	}

	/**
	 * Gives the same label as getProjectLabel, but keeps a single result variable instead of
	 * returning early.
	 */
	public String getSelectionLabel() {
		String s = "";
		IProject p = getProject();
		if(p == null || !p.isAccessible()) {
			s = "[no DVT Project or file selected]";
		} else {
			if(getCurrentHistoryItem() != null && contributor instanceof IXConfigDBContributor) {
				s = ((IXConfigDBContributor) contributor).getLabelFor(getCurrentHistoryItem());
				if(s == null || s.isEmpty()) {
					s="["+p.getName()+"]";
				}
			} else {
				s = "["+p.getName()+"]";
			}
		}
		return s;
	}
}
