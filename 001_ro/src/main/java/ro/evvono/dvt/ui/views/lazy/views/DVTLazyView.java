package ro.evvono.dvt.ui.views.lazy.views;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Base of the views shown through a lazy tree. Holds the data container, the filter and active
 * states, the text filter typed in the view and the message shown in place of the tree.
 */
public abstract class DVTLazyView extends ViewPart implements ISelectionProvider, IDVTView, IDVTLazyView, IRfFilterableTreeAccessor {

	/**
	 * Shared by all lazy views: a listener registered once hears the selection changes of every
	 * lazy view.
	 */
	private static final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();

	protected ViewDataContainer dataContainer;

	/**
	 * Atomic, so a filtered flag set on one thread is seen on another; the other flags are plain
	 * fields.
	 */
	private final AtomicBoolean filtered = new AtomicBoolean(false);

	private boolean active;

	private boolean visible;

	private boolean loading;

	private TextFilterObject textFilter;

	private String message = "";

	public static void addSelectionListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public static void removeSelectionListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	public void fireSelectionChanged(SelectionChangedEvent event) {
		// Iterates the static list, so every listener registered through any lazy view is told,
		// not only those added on this view.
		for (ISelectionChangedListener listener : selectionListeners) {
			listener.selectionChanged(event);
		}
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Adds to the shared static list: a listener added here hears all lazy views and stays
		// until it is removed.
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		// Selection is pushed out through fireSelectionChanged() and not read back; this always
		// returns null.
		return null;
	}

	@Override
	public void setSelection(ISelection selection) {
	}

	@Override
	public void setDataContainer(ViewDataContainer dataContainer) {
		// A null container is ignored, so the current one is kept.
		if (dataContainer == null) {
			return;
		}
		this.dataContainer = dataContainer;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	@Override
	public void setFiltered(boolean filtered) {
		this.filtered.set(filtered);
	}

	@Override
	public boolean isFiltered() {
		return filtered.get();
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
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void onBuildEvent(BuildEvents event) {
		// Every build event kind leads to a refresh; a clean build resets instead, through
		// onCleanBuild().
		refresh();
	}

	@Override
	public void onCleanBuild() {
		resetView();
	}

	@Override
	public void onViewActivated() {
		setActive(true);
	}

	@Override
	public void onViewDeactivated() {
		setActive(false);
	}

	@Override
	public boolean isAutoExpand() {
		return false;
	}

	@Override
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean isBusy() {
		// Busy exactly while loading is set, so setLoading() alone drives what isBusy() reports.
		return loading;
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void setIterator(AbstractTreeIterator iterator) {
	}

	@Override
	public ILazyTreeTestUtils getTestUtils() {
		return null;
	}

	public ILazyTreeTestUtils getLazyTreeTestUtils() {
		// Null unless a subclass overrides getTestUtils().
		return getTestUtils();
	}

	public void setTextFilter(TextFilterObject textFilter) {
		this.textFilter = textFilter;
	}

	public TextFilterObject getTextFilter() {
		return textFilter;
	}

	public void setMessage(String message) {
		// Null is stored as the empty string, so getMessage() never returns null.
		this.message = message == null ? "" : message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The message shown when the tree has nothing to show.
	 */
	public String getEmptyMessage() {
		// Subclasses may override this for a view-specific text; the default is NO_DATA.
		return LazyTreeMessageCompositeType.NO_DATA.getMessage();
	}

	@Override
	public void clearMessage() {
		setMessage("");
	}

	@Override
	public void showEmptyMessage() {
		setMessage(getEmptyMessage());
	}

	@Override
	public void showBusyMessage() {
		setMessage("Loading...");
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return getLabelProvider();
	}

	@Override
	public StringMatcher[] getTreeSearchSegments() {
		// With no text filter yet, the shared empty matchers are returned rather than null.
		return textFilter == null ? ViewsUtils.emptyMatchers : textFilter.getSegmentMatchers();
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		// Kept in step with getTreeSearchSegments(): both come from the same filter object, or
		// both are the empty defaults.
		return textFilter == null ? ViewsUtils.emptyStrictness : textFilter.getSegmentFlags();
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper wrapper) {
		return null;
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}

	@Override
	public void createPartControl(org.eclipse.swt.widgets.Composite parent) {
	}

	@Override
	public void setFocus() {
	}
}
