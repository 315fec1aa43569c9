/*
 * Connects the compile-order tree view to the language-server lazy tree: build events, clean
 * builds and tree requests all go to a CompileOrderLazyTree created with this view. The view holds
 * a plain model and a BC model, both set from outside. getModel picks the BC model when it is
 * enabled and the plain one otherwise, and the status message and tree search follow the same
 * choice. Filter and collapsed state live in atomic flags inherited from the base view.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.CompileOrderLazyTree;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;

public class CompileOrderView extends CompileOrderViewCommon implements ILazyTree {

	/**
	 * The lazy tree delegate
	 */
	private CompileOrderLazyTree lazyTree;
	/**
	 * Set from outside; used when the BC model is absent or disabled.
	 */
	private IDVTModel model;
	/**
	 * Takes priority in getModel while enabled; it must be set before setFilterActive or
	 * onTreeSearch, which use it without a null check.
	 */
	private BCCompileOrderModel bcModel;
	private ILabelProvider labelProvider;

	/**
	 * Constructor
	 */
	public CompileOrderView() {
		lazyTree = new CompileOrderLazyTree(this);
	}

	/**
	 * Define behavior on build event
	 */
	@Override
	public void onBuildEvent(BuildEvents params) {
		lazyTree.handleBuildEvent(params);
	}

	@Override
	public void onCleanBuild() {
		lazyTree.notifyCleanBuild(null);
	}

	/**
	 * Define behavior on tree event
	 */
	@Override
	public Object handleRequest(BooleanSupplier offThreadChecker, LazyTreeRequest request) {
		return lazyTree.handleRequest(offThreadChecker, request);
	}

	/**
	 * @param model
	 */
	public void setModel(IDVTModel model) {
		this.model = model;
	}

	/**
	 * @param bcModel
	 */
	public void setBcModel(BCCompileOrderModel bcModel) {
		this.bcModel = bcModel;
	}

	/**
	 * @param labelProvider
	 */
	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	/**
	 * cancel operations pending for this view from the LazyTree handler thread
	 */
	public void cancelPendingOperations() {

	}

	/**
	 * @return true if any operations are pending for this view in the LazyTree
	 *         handler thread
	 */
	public boolean hasPendingOperations() {
		return false;
	}

	/**
	 * @param asynchronously
	 */
	public void reload(boolean asynchronously) {
	}

	/**
	 * move invalidated items from pending to work and schedule them
	 */
	public void schedulePending() {

	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public Objection getObjection() {
		return null;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> clazz) {
		if (clazz == null) {
			return null;
		}
		// Only the exact IModel class selects a model; any other class, subtypes included, yields
		// null.
		if (clazz == IModel.class) {
			if (bcModel != null && bcModel.isEnabled()) {
				return bcModel;
			} else if (model != null) {
				return model;
			}
		}
		return null;
	}

	@Override
	public ILazyTreeTestUtils getLazyTreeTestUtils() {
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

	public void createIterator() {
		// not used for this view
	}

	public void updateCurrentPath(AbstractTreeIterator iterator) {
		// not used for this view

	}

	@Override
	public LazyTree getLazyTree() {
		return lazyTree;
	}

	/**
	 * @return the status bar message
	 */
	public String getStatusMessage() {
		String statusText = null;
		IDVTModel lmodel = getModel(IModel.class);
		// View filter on with a restricted model gives GUI_FILTERED, and view filter on otherwise
		// gives NO_MATCHES_FOUND. Model-reported filtering gives GUI_FILTERED, and anything else,
		// including a BC model, gives NO_DATA.
		if (lmodel instanceof CompileOrderModel) {
			// The view's own filter state is checked before the model's flags.
			if (isFiltered()) {
				if (((CompileOrderModel) lmodel).isRestricted()) {
					statusText = LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
				} else {
					statusText = LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
				}
			} else if (((CompileOrderModel) lmodel).isFiltered()) {
				statusText = LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
			} else {
				statusText = LazyTreeMessageCompositeType.NO_DATA.getMessage();
			}
		} else {
			statusText = LazyTreeMessageCompositeType.NO_DATA.getMessage();
		}
		return statusText;
	}

	@Override
	public void setCollapsed(boolean collapsed) {
		this.collapsed.set(collapsed);
	}

	public boolean isCollapsed() {
		return collapsed.get();
	}

	/**
	 * @param filtered
	 */
	@Override
	public void setFilterActive(boolean filtered) {
		this.filterActive.set(filtered);
		// The flag is mirrored into the BC model.
		bcModel.setFiltered(filtered);
	}

	@Override
	public boolean isFilterActive() {
		return filterActive.get();
	}

	protected String getLazyTreeViewId() {
		return lazyTree.getViewId();
	}

	public void onTreeSearch(String searchId) {
		// An enabled BC model is refreshed with libraries included; otherwise a plain
		// CompileOrderModel is refreshed with the collapsed state as its library flag, and any
		// other model leaves the search without effect.
		boolean includeLibraries = bcModel.isEnabled();
		if (includeLibraries) {
			bcModel.refresh(getProject(), includeLibraries, getTreeSearchSegments(), getTreeSearchStrictness());
		} else if (model instanceof CompileOrderModel) {
			((CompileOrderModel) model).refresh(getProject(), isCollapsed(), getTreeSearchSegments(),
					getTreeSearchStrictness());
		} else {
			return;
		}
	}

}
