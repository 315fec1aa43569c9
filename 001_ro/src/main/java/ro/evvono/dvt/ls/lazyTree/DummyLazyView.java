/*
 * A minimal IDVTLazyView that only holds the model and label provider it is given. Its lifecycle
 * callbacks do nothing, the project comes from LSManager, and its other accessors return null or
 * false.
 */
package ro.evvono.dvt.ls.lazyTree;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

public class DummyLazyView implements IDVTLazyView {
	protected IDVTModel model;
	protected ILabelProvider labelProvider;

	public DummyLazyView(IDVTModel model, ILabelProvider labelProvider) {
		this.model = model;
		this.labelProvider = labelProvider;
	}

	/**
	 * Replaces the model that getModel returns.
	 */
	public void setModel(IDVTModel model) {
		this.model = model;
	}

	@Override
	public void onViewActivated() {
	}

	@Override
	public void onViewDeactivated() {
	}

	@Override
	public boolean isAutoExpand() {
		return false;
	}

	@Override
	public void setLoading(boolean loadingMode) {

	}

	@Override
	public void onReset() {
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public Objection getObjection() {
		return null;
	}

	/**
	 * Ignores the requested class and returns the held model, which may be null.
	 */
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> clazz) {
		return this.model;
	}

	@Override
	public ILazyTreeTestUtils getTestUtils() {
		return null;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return null;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void setIterator(AbstractTreeIterator iterator) {

	}

	@Override
	public String getViewId() {
		return null;
	}

	@Override
	public LazyTree getLazyTree() {
		return null;
	}

}
