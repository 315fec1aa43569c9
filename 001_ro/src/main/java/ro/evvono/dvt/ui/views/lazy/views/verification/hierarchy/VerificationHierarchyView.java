/*
 * Concrete verification hierarchy view that hands its tree work to a VerificationHierarchyLazyTree
 * owned by this view: build events, clean builds and lazy-tree requests all go to it. setModel
 * supplies the model and its contributor together and accepts only LazyVHModel instances.
 * getEmptyMessage reads that model to choose which empty-tree message to show. The project is
 * fetched from the language server manager on each call instead of being stored. Several interface
 * methods are inert and either return null or do nothing.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XContributors;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.ls.lazyTree.VerificationHierarchyLazyTree;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

public class VerificationHierarchyView extends
		VerificationHierarchyViewCommon implements ILazyTree,
		IRfFilterableTreeAccessor, IDVTLazyView {

	/**
	 * Created once per view with this view as its owner; getLazyTree, getTreeTitle and the
	 * forwarding methods all use this one instance.
	 */
	private VerificationHierarchyLazyTree lazyTree = new VerificationHierarchyLazyTree(
			this, null);

	private ILabelProvider labelProvider;

	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	@Override
	public void onBuildEvent(BuildEvents event) {
		lazyTree.handleBuildEvent(event);
	}

	/**
	 * A null or non-LazyVHModel argument is ignored and keeps the previous model and contributor.
	 * Otherwise the model's contributor replaces the one picked by the superclass initialiser.
	 */
	public void setModel(IModel model) {
		if (!(model instanceof LazyVHModel)) {
			return;
		}
		viewModel = (LazyVHModel) model;
		contributor = ((LazyVHModel) model).contributor;
	}

	@Override
	public void onCleanBuild() {
		lazyTree.notifyCleanBuild(null);
	}

	@Override
	public Object handleRequest(BooleanSupplier exitPredicate,
			LazyTreeRequest request) {
		return lazyTree.handleRequest(exitPredicate, request);
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	/**
	 * Only an exact IModel.class request returns the model; any other class, or null, gives null.
	 */
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> clazz) {
		if (clazz == null) {
			return null;
		}
		if (clazz == IModel.class) {
			return viewModel;
		}
		return null;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	/**
	 * Appends the VLOG contributor that XContributors finds under VIEW_ID to the registry's list,
	 * so getAllTops also asks that contributor for tops.
	 */
	@Override
	public List<IVHViewContributor> getViewContributors() {
		List<IVHViewContributor> list = DVTViewContributors.getInstance()
				.listContributors(IVHViewContributor.class);
		list.add((IVHViewContributor) XContributors.findContributor(
				LanguageKind.VLOG, VIEW_ID));
		return list;
	}

	public void setSearchEnabled(boolean b) {

	}

	/**
	 * Checks run in this order. With no model the result is NO_DATA. With a model, a GUI-filtered
	 * tree wins first; otherwise an active text filter gives NO_MATCHES_FOUND, an interpreter
	 * error gives INTERPRETER_FAILED, and anything else gives NO_DATA. Example: a filtered view
	 * whose model is not GUI-filtered gets NO_MATCHES_FOUND.
	 */
	@Override
	public String getEmptyMessage() {
		if (getModel(IModel.class) != null) {
			if (isFiltered()) {
				if (viewModel.isFilteredTree()) {
					return LazyTreeMessageCompositeType.GUI_FILTERED
							.getMessage();
				} else {
					return LazyTreeMessageCompositeType.NO_MATCHES_FOUND
							.getMessage();
				}
			} else {
				if (viewModel.isFilteredTree()) {
					return LazyTreeMessageCompositeType.GUI_FILTERED
							.getMessage();
				} else if (viewModel.hasInterpreterError()) {
					return LazyTreeMessageCompositeType.INTERPRETER_FAILED
							.getMessage();
				} else {
					return LazyTreeMessageCompositeType.NO_DATA.getMessage();
				}
			}
		}
		return LazyTreeMessageCompositeType.NO_DATA.getMessage();
	}

	public void updateWindow() {

	}

	public void clearWindow() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return null;
	}

	@Override
	public Objection getObjection() {
		return null;
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return getLabelProvider();
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper element) {
		return null;
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}

	@Override
	public ILazyTreeTestUtils getTestUtils() {
		return null;
	}

	@Override
	public LazyTree getLazyTree() {
		return lazyTree;
	}

	public void removeFilter(String key) {

	}

	public void setHistoryItem(HistoryItem referencedEntity, boolean lazyLoad) {

	}

	/**
	 * Uses the lazy tree's view id as the title text.
	 */
	protected String getTreeTitle() {
		return lazyTree.getViewId();
	}

}
