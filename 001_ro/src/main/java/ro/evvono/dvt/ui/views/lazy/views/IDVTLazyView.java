package ro.evvono.dvt.ui.views.lazy.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;

/**
 * A view that shows its content through a lazy tree: the tree iterator asks the view for its
 * models, labels and messages.
 */
public interface IDVTLazyView {

	public void onViewActivated();

	public void onViewDeactivated();

	public boolean isAutoExpand();

	public void setLoading(boolean loading);

	public void onReset();

	public IProject getProject();

	public Objection getObjection();

	public IDVTModel getModel(Class<? extends IDVTModel> modelClass);

	public ILazyTreeTestUtils getTestUtils();

	public ILabelProvider getLabelProvider();

	public LazyTreeIteratorType getIteratorType();

	public void onRefresh();

	public void setIterator(AbstractTreeIterator iterator);

	public String getViewId();

	public LazyTree getLazyTree();

	/**
	 * Refreshes the view content; by default the same as {@link #onRefresh()}.
	 */
	public default void refresh() {
		// DVTLazyView calls refresh() on every build event, so overriding onRefresh() alone covers
		// that path.
		onRefresh();
	}

	/**
	 * Drops the view content; by default the same as {@link #onReset()}.
	 */
	public default void resetView() {
		// DVTLazyView calls this on a clean build.
		onReset();
	}

	public default boolean isBusy() {
		// False by default; DVTLazyView reports true while it is loading.
		return false;
	}

	public default void clearMessage() {
	}

	public default void showBusyMessage() {
	}

	public default void showEmptyMessage() {
	}

	/**
	 * Whether {@link #getNodeCount()} knows the number of nodes, so that progress can be reported.
	 */
	public default boolean hasNodeCount() {
		return false;
	}

	public default long getNodeCount() {
		// Zero together with hasNodeCount() false means the count is unknown, not that the tree is
		// empty.
		return 0;
	}

	/**
	 * The number of label columns searched when matching tree nodes.
	 */
	public default int getColumnCount() {
		// One by default: only the first label column is matched unless a view overrides this.
		return 1;
	}
}
