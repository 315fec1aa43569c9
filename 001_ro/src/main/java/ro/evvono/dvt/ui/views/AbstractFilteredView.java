/*
 * Base class for views that run without a UI: control creation and focus do nothing. It keeps
 * per-view state: a data container, a filter flag, a link flag and a visibility flag. Selection
 * listeners are held in a static list shared by every view, and fireSelectionChanged sends an
 * event to all of them. The filter and selection-provider methods are no-ops that return null or
 * true, so subclasses override the ones they need. dispose unregisters the view from
 * DVTViewManager and drops its container.
 */
package ro.evvono.dvt.ui.views;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Abstract implementation for a filtered view (with support for filtering).
 */
public abstract class AbstractFilteredView extends ViewPart implements ISelectionProvider, IDVTView, IFilterableView {

    public static final String DEFAULT_FILTER = "default-filter";
    public static final String ALL_FILTERED_MESSAGE = "All filtered by Content Filters.";
    public static final String NO_PROJECT_SELECTED_MESSAGE = "[no DVT Project or file selected]";
    public static final String DEFAULT_TREE = "default-tree";

    /**
     * Set only through setDataContainer and reset to null by dispose, so it may be null before the
     * first set and after disposal.
     */
    protected ViewDataContainer dataContainer;

    /**
     * Written by setFiltered and read by isFiltered; atomic, so a flag set on one thread is seen
     * by readers on others.
     */
    private AtomicBoolean filtersActive = new AtomicBoolean(false);

    /**
     * Holds the value last passed to setActive, which isActive reports.
     */
    private boolean linked;

    protected AbstractFilteredView() {
    }

    protected abstract IDVTElementWrapper createElementWrapper(String name);

    /**
     * The program runs headless: a view has no controls to create or focus.
     */
    @Override
    public void createPartControl(org.eclipse.swt.widgets.Composite parent) {
    }

    @Override
    public void setFocus() {
    }

    /**
     * Drops the content of the view; views with content override it.
     */
    public void clear() {
    }

    /**
     * A clean build drops the content of the view.
     */
    @Override
    public void onCleanBuild() {
        clear();
    }

    @Override
    public void setDataContainer(ViewDataContainer p_dataContainer) {

        // A null container is ignored, so the previous container is kept; only dispose clears the
        // field.
        if (p_dataContainer == null)
            return;

        this.dataContainer = p_dataContainer;
    }

    @Override
    public ViewDataContainer getDataContainer() {
        return dataContainer;
    }

    @Override
    public void setFiltered(boolean newState) {
        filtersActive.set(newState);
    }

    @Override
    public boolean isFiltered() {
        return filtersActive.get();
    }

    @Override
    public void setActive(boolean linked) {
        this.linked = linked;
    }

    @Override
    public boolean isActive() {
        return this.linked;
    }

    @Override
    public void dispose() {
        // The view is unregistered first, so the manager no longer hands it out once its container
        // is gone.
        DVTViewManager.getInstance().unregisterView(this);
        dataContainer = null;
    }

    public Object getFilterByKey(String p_key) {
        return null;
    }

    public boolean isDefaultEnabled() {
        return true;
    }

    public String getFilterLabel(String key) {
        return null;
    }

    public StringMatcher createStringMatcher(String key) {
        return null;
    }

    @Override
    public void removeFilter(String key) {

    }

    @Override
    public IProject getProject() {
        // Taken from the language-server manager rather than from the view's data, so every view
        // reports the same project.
        return LSManager.INSTANCE.getIProject();
    }

    @Override
    public void addFilter(String key) {

    }

    @Override
    public String replaceFilterText(String filterText, String filterString) {
        return null;
    }

    /**
     * Static, so listeners registered through registerSelectionListener or addSelectionListener
     * receive events fired by any view; the instance method addSelectionChangedListener does not
     * add to it.
     */
    private static final ListenerList selectionListeners = new ListenerList();

    public static void registerSelectionListener(ISelectionChangedListener p_listener) {
        selectionListeners.add(p_listener);
    }

    public void fireSelectionChanged(final SelectionChangedEvent event) {
        // getListeners returns the array current at this moment, so a listener added or removed
        // while events are being sent does not change this round.
        Object[] listeners = selectionListeners.getListeners();
        for (Object iterator : listeners) {
            if (null != iterator) {
                ((ISelectionChangedListener) iterator).selectionChanged(event);
            }
        }
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
    }

    @Override
    public ISelection getSelection() {
        return null;
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {

    }

    @Override
    public void setSelection(ISelection selection) {

    }

	/**
	 * Backs setVisible and isVisible.
	 */
	private AtomicBoolean busy = new AtomicBoolean(false);

	@Override
	public void setVisible(boolean visible) {
		this.busy.set(visible);
	}

	@Override
	public boolean isVisible() {
		return busy.get();
	}

	public Object lookupViewProperty(String key) {
		return null;
	}

	public boolean isFilterEnabled() {
		return true;
	}

	public String getFilterText(String filterKey) {
		return null;
	}

	@Override
	public void clearFilter(String filterKey) {
	}

	@Override
	public void setFilterText(String regex) {
	}

	@Override
	public String transformFilter(String text, String filterKey) {
		return null;
	}

	public static void addSelectionListener(ISelectionChangedListener l) {
		selectionListeners.add(l);
	}

	/**
	 * Toolbar action of a view that collapses its tree.
	 */
	public static class CollapseAllAction extends org.eclipse.jface.action.Action {
		/**
		 * The view the action was created for; no run method is overridden here, so triggering it
		 * uses the Action default.
		 */
		protected final AbstractFilteredView view;

		public CollapseAllAction(AbstractFilteredView view) {
			super("Collapse All");
			this.view = view;
		}
	}

	/**
	 * Toolbar action of a view that expands its tree.
	 */
	public static class ExpandAllAction extends org.eclipse.jface.action.Action {
		protected final AbstractFilteredView view;

		public ExpandAllAction(AbstractFilteredView view) {
			super("Expand All");
			this.view = view;
		}
	}
}
