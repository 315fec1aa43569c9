package ro.evvono.dvt.ui.views.factory.overrides;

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
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Shared state for the factory overrides view: the contributor, label provider, model and title
 * building.
 */
public abstract class FactoryOverridesViewCommon 
	extends 
		DVTLazyView 
	implements 
		IInterpreterViews {
	
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.FactoryOverridesView";
	
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(ViewKind.PROJECT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);
	
	protected IXContributor contributor;
	
	protected ViewDataContainer viewDataContainer;
	
	/** specifies if the view can be used or not*/
	protected boolean enabled;
	
	protected IFactoryOverridesModel model;
	
	protected DVTXFactoryOverridesLabelProvider labelProvider;
	
	public FactoryOverridesViewCommon(){
		contributor = XViewsUtils.getFactoryOverridesContributor();
		labelProvider = new DVTXFactoryOverridesLabelProvider();
	}

	@Override
	public String getViewId() {
		return VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KINDS;
	}

	public IXContributor getContributor() {
		return contributor;
	}
	
	/** Returns the active filters for this view */
	public List<FactoryOverridesViewFilters> getActiveFilters(){
		// The filter order is CHAIN, DIRECT, UNUSED whenever their preferences are on; if none are
		// on, the list is empty.
		List<FactoryOverridesViewFilters> filters = new ArrayList<FactoryOverridesViewFilters>();
		if (PrefConst.getFactoryOverridesFilterChain()) {
			filters.add(FactoryOverridesViewFilters.CHAIN);
		}
		if (PrefConst.getFactoryOverridesFilterDirect()) {
			filters.add(FactoryOverridesViewFilters.DIRECT);
		}
		if (PrefConst.getFactoryOverridesFilterUnused()) {
			filters.add(FactoryOverridesViewFilters.UNUSED);
		}
		return filters;
	}

	@Override
	public void setViewDataContainer(ViewDataContainer viewDataContainer) {
		this.viewDataContainer = viewDataContainer;
	}

	@Override
	public ViewDataContainer getViewDataContainer() {
		return viewDataContainer;
	}

	@Override
	public void setEnabled(boolean status) {
		enabled = status;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	public String getCountSuffix() {
		if (model == null) {
			return "";
		}

		// The count comes from the contributor, not the model. This cast assumes the contributor
		// is an IXFactoryOverridesContributor.
		long instancesNumber = ((IXFactoryOverridesContributor) contributor).getOverridesCount();
		
		StringBuilder sb = new StringBuilder();
		// The singular form is used only for a count of exactly 1, giving for example "[1 factory
		// override]" or "[0 factory overrides]".
		sb.append("[").append(instancesNumber).append((instancesNumber == 1) ? " factory override]" : " factory overrides]");
		return sb.toString();
	}
	
	public String getViewTitle() {
		IProject selectedProject = getProject();

		if (selectedProject != null && selectedProject.isAccessible()) {
			
			boolean isGuiFiltered = false;
			StringMatcher[] filterSegments = getTreeSearchSegments();
			if (filterSegments != null && filterSegments.length != 0) {
				isGuiFiltered = true;
			}
			
			// Without a selected top or a factory overrides contributor, the title falls back to
			// the project name.
			if (getTopHistoryItem() != null && contributor instanceof IXFactoryOverridesContributor) {
				String title = ((IXFactoryOverridesContributor)contributor).getTitle(getTopHistoryItem());
				if (title == null || title.isEmpty()) {
					title = "[" + selectedProject.getName() + "]";
				}
				
				// The count is left out while a GUI text filter is active.
				if (!isGuiFiltered) {
					title += " " + getCountSuffix();
				}
				return title;
			} else {
				return "[" + selectedProject.getName() + "]";
			}
		}
		return "[no DVT Project or file selected]";
	}
	
	protected abstract HistoryItem getTopHistoryItem();
}
