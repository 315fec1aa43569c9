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
 * Abstract view class that supports filtering
 */
public abstract class AbstractFilteredView extends ViewPart implements
		ISelectionProvider, IDVTView, IFilterableView {

	public static final String DEFAULT_FILTER_KEY = "default-filter";
	public static final String ALL_FILTERED_MESSAGE = "All filtered " + "by Content Filters.";
	public static final String NO_PROJECT_MESSAGE = "[no DVT Project or " + "file selected]";

	public static final String DEFAULT_TREE_KEY = "default-tree";
	protected ViewDataContainer viewDataContainer;

	/**
	 * Despite its name, this flag holds the visibility state set by setVisible.
	 */
	private AtomicBoolean busy = new AtomicBoolean(false);
	private boolean isActive;

	/**
	 * Static, so listeners are shared by every view instance and receive selection events fired
	 * from any of them.
	 */
	private static final ListenerList selectionListeners = new ListenerList();

	protected AbstractFilteredView() {
	}

	/**
	 * Sets the data displayed in the view; a null container is ignored.
	 * 
	 * @param dataContainer
	 */
	@Override
	public void setDataContainer(ViewDataContainer dataContainer) {
		// A null container keeps the previous data; dispose is the only place that clears it.
		if (dataContainer == null) {
			return;
		}
		this.viewDataContainer = dataContainer;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return viewDataContainer;
	}

	@Override
	public void setVisible(boolean visible) {
		this.busy.set(visible);
	}

	@Override
	public boolean isVisible() {
		return busy.get();
	}

	@Override
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public boolean isActive() {
		return isActive;
	}

	@Override
	public void dispose() {
		// Unregisters before dropping the data so the manager no longer hands out a view whose
		// container is null.
		DVTViewManager.getInstance().unregisterView(this);

		viewDataContainer = null;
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

	public StringMatcher createStringMatcher(String string) {
		return null;
	}

	@Override
	public void clearFilter(String filterKey) {
	}

	@Override
	public IProject getProject() {
		// The project always comes from the language server manager, not from the view's own
		// selection.
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public void setFilterText(String regex) {
	}

	@Override
	public String transformFilter(String text, String filterKey) {
		return null;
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

	public static void addSelectionListener(ISelectionChangedListener l) {
		selectionListeners.add(l);
	}

	public void fireSelectionChanged(SelectionChangedEvent event) {
		for (Object listener : selectionListeners.getListeners()) {
			// ListenerList arrays can contain null slots, so each entry is checked before the
			// cast.
			if (listener != null) {
				((ISelectionChangedListener) listener).selectionChanged(event);
			}
		}
	}

	protected abstract IDVTElementWrapper createElementWrapper(String string);

}
