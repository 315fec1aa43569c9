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

/**
 * Shared base for config DB views: contributor, column names, view kinds, filters from preferences
 * and the selection label.
 */
public abstract class ConfigDBViewCommon extends DVTLazyView implements IInterpreterViews {

    protected IXContributor contributor = XViewsUtils.getConfigDbContributor();

	public static final String COLUMN_VALUE = "Value";
    public static final String COLUMN_FIELD_NAME = "Field Name";
    public static final String COLUMN_APPLICABLE_TO = "Applicable To";
    public static final String COLUMN_CONTEXT = "Context";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_CALL = "Call";


    public static final String VIEW_ID = "ro.evvono.dvt.ui.views.ConfigDBView";

    /**
     * Shared static set returned by getViewKinds; callers must not change it.
     */
    public static final EnumSet<ViewKind> viewKinds = EnumSet.of(ViewKind.PROJECT_INFORMATION,//
            ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, //
            ViewKind.CAN_HANDLE_GUI_FILTERS);

    @Override
    public String getViewId() {
        return VIEW_ID;
    }

    protected boolean active;
    protected ViewDataContainer dataContainer;

    @Override
    public EnumSet<ViewKind> getViewKinds() {
        return viewKinds;
    }
    
	public IXContributor getContributor() {
		return contributor;
	}
	
    
    @Override
    public void setDataContainer(ViewDataContainer dataContainer) {
        this.dataContainer = dataContainer;
    }

    @Override
    public void setActive(boolean visible) {
        this.active = visible;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }


    @Override
    public ViewDataContainer getDataContainer() {
        return dataContainer;
    }

    /**
     * Builds a new list each call from the current preferences, so filter changes take effect on
     * the next load; an empty list means no filter.
     */
    public List<ConfigDBViewFilters> getFilters() {
        List<ConfigDBViewFilters> filters = new ArrayList<>();

        if (PrefConst.isConfigDBSettersWithoutGettersFilter()) {
            filters.add(ConfigDBViewFilters.SETTERS_WITHOUT_GETTERS);
        }
        if (PrefConst.isConfigDBSettersAndGettersFilter()) {
            filters.add(ConfigDBViewFilters.SETTERS_AND_GETTERS);
        }
        if (PrefConst.isConfigDBGettersWithoutSettersFilter()) {
            filters.add(ConfigDBViewFilters.GETTERS_WITHOUT_SETTERS);
        }
        if (PrefConst.isConfigDBHideReadOnlySettersFilter()) {
            filters.add(ConfigDBViewFilters.HIDE_READ_ONLY_SETTERS);
        }
        return filters;
    }
    
    /**
     * The project history item comes first when project history is used; otherwise, or when it is
     * null, the data container item is used; null if neither exists.
     */
    public HistoryItem getCurrentHistoryItem() {
        if (IInterpreterViewsCommon.useProjectHistory()) {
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
	
	/* 
	 * Model related
	 */
    protected DVTXConfigDBLabelProvider labelProvider = new DVTXConfigDBLabelProvider();
    protected IConfigDBModel model;

	/**
	 * Throws if no model has been set yet.
	 */
	public List<Object> getElements() {
		return model.buildTree();
	}
	
	
	/**
	 * Falls back to the bracketed project name when there is no history item, the contributor is
	 * not a config DB contributor, or it gives an empty label.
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
	
	public abstract ConfigDBSortKind getSortKind();
}
