/*
 * Base state and title logic shared by factory-override views. It holds the contributor from
 * XViewsUtils, the model, the label provider and two data containers, and reads the hide-chain,
 * hide-direct and hide-unused preferences to build the active filter list. getViewTitle combines
 * the contributor's title for the current history item with an override count; subclasses supply
 * the history items.
 */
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

public abstract  class FactoryOverridesViewCommon extends DVTLazyView implements IInterpreterViews {

	/**
	 * The unique ID of this view
	 */
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.FactoryOverridesView";
	/**
	 * The view kind for this view = project information, handles all build events
	 * and can handle GUI filters
	 */
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(
			ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_GUI_FILTERS);
	
	
	/**
	 * Taken once per view instance; getCountLabel and getCountSuffix cast it to
	 * IXFactoryOverridesContributor without a check.
	 */
	protected IXContributor contributor = XViewsUtils.getFactoryOverridesContributor();

	/**
	 * Container used to store & restore information
	 */
	protected ViewDataContainer dataContainer;

	/**
	 * Indicates whether the view has been loaded
	 */
	protected boolean loaded;
	
	/*
	 * The {@link IModel} for the view
	 */
	protected IFactoryOverridesModel model;

	protected DVTXFactoryOverridesLabelProvider labelProvider = new DVTXFactoryOverridesLabelProvider();
	
	@Override
	public String getViewId() {
		return VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KINDS;
	}

	public IXContributor getContributor() {
		return this.contributor;
	}

	/**
	 * Builds a new list on each call, in the order CHAIN, DIRECT, UNUSED, holding only the filters
	 * whose hide preference is on; it is empty when none is set.
	 */
	public List<FactoryOverridesViewFilters> getActiveFilters() {
		List<FactoryOverridesViewFilters> list = new ArrayList<FactoryOverridesViewFilters>();
		if (PrefConst.isFactoryHideChainOverrides()) {
			list.add(FactoryOverridesViewFilters.CHAIN);
		}
		if (PrefConst.isFactoryHideDirectOverrides()) {
			list.add(FactoryOverridesViewFilters.DIRECT);
		}
		if (PrefConst.isFactoryHideUnusedOverrides()) {
			list.add(FactoryOverridesViewFilters.UNUSED);
		}
		return list;
	}
	
	
	@Override
	public void setDataContainer(ViewDataContainer container) {
		this.dataContainer = container;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return this.dataContainer;
	}

	public void setLoaded(boolean isLoaded) {
		this.loaded = isLoaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Empty until a model is set. The count picks singular or plural, e.g. 1 gives "[1 factory
	 * override]" and 3 gives "[3 factory overrides]".
	 */
	public String getCountLabel() {
		if (model == null)
			return "";
		long nbOverrides = ((IXFactoryOverridesContributor) contributor)
				.getOverridesCount();

		return "[" + nbOverrides + (nbOverrides == 1 ?  " factory override]" : " factory overrides]");
	}

	/**
	 * Without an accessible project the title is a fixed notice. With a history item and a
	 * factory-override contributor, the contributor's title is used, or "[name]" when it is null
	 * or empty, and the count is appended only when no search segment is active; otherwise the
	 * title is just "[name]".
	 */
	public String getViewTitle() {
		IProject project = getProject();

		if (project == null || !project.isAccessible()) {
			return "[no DVT Project or file selected]";
		}

		// is filtered?
		StringMatcher[] filters = this.getTreeSearchSegments();
		boolean wasFilterApplied = (filters != null && filters.length != 0);

		if (this.getHistoryItem() != null && contributor instanceof IXFactoryOverridesContributor) {
			IXFactoryOverridesContributor c = (IXFactoryOverridesContributor) contributor;
			String newTitle = c.getTitle(this.getHistoryItem());
			if (newTitle == null || newTitle.isEmpty()) {
				newTitle = "[" + project.getName() + "]";
			}

			if (!wasFilterApplied) {
				newTitle += " " + this.getCountLabel();
			}

			return newTitle;
		} else {
			return "[" + project.getName() + "]";
		}
	}
	
	protected abstract HistoryItem getHistoryItem();

	/**
	 * Kept apart from dataContainer; each has its own getter and setter.
	 */
	protected ViewDataContainer viewDataContainer;

	/** specifies if the view can be used or not*/
	protected boolean enabled;

	public void setViewDataContainer(ViewDataContainer viewDataContainer) {
		this.viewDataContainer = viewDataContainer;
	}

	public ViewDataContainer getViewDataContainer() {
		return viewDataContainer;
	}

	public void setEnabled(boolean status) {
		enabled = status;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Produces the same text as getCountLabel, built with a StringBuilder.
	 */
	public String getCountSuffix() {
		if (model == null) {
			return "";
		}

		long instancesNumber = ((IXFactoryOverridesContributor) contributor).getOverridesCount();
		
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(instancesNumber).append((instancesNumber == 1) ? " factory override]" : " factory overrides]");
		return sb.toString();
	}

	protected abstract HistoryItem getTopHistoryItem();
}
