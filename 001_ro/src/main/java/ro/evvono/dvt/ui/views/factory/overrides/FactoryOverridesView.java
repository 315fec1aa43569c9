/*
 * Hosts the factory-override view: it owns a FactoryOverridesLazyTree bound to itself and forwards
 * build events, clean builds and lazy node requests to it. The model field inherited from the
 * common base is set through setModel and drives the empty-tree and info messages. Labels come
 * from the inherited label provider, and the top history item is read from VHInMemoryTopSaver.
 * Many interface methods have empty bodies or return null or false.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.FactoryOverridesLazyTree;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.ls.lazyTree.VHInMemoryTopSaver;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

public class FactoryOverridesView extends FactoryOverridesViewCommon implements ILazyTree,
		IRfFilterableTreeAccessor, IDVTLazyView {

	/**
	 * Created with the view itself, so the tree can call back into this view for its model, labels
	 * and messages.
	 */
	private FactoryOverridesLazyTree lazyTree = new FactoryOverridesLazyTree(this );
	
	@Override
	public LazyTree getLazyTree() {
		
		return lazyTree;
	}

	protected String getFilterSummary() {
		return lazyTree.getViewId();
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	/**
	 * Only IModel.class is served; null and any other adapter class give null.
	 */
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> adapter) {
		if (adapter == null) {
			return null;
		}
		if (adapter == IModel.class){
			return this.model;
		}
		return null;
	}

	/**
	 * The checks run in a fixed order: GUI search filter, interpreter failure, preference filters,
	 * then no data. A failed interpreter also clears the model, so every later call returns the
	 * selection prompt until a new model is set.
	 */
	@Override
	public String getEmptyMessage() {

		if (getModel(IModel.class) != null) {

			if (isFiltered()) {
				if (model == null) {
					return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
				}
				return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
			}

			if (model != null && model.isInterpreterFailed()) {
				this.model = null;
				return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
			}
			
			if(model != null && model.hasActiveFilters()){
				return LazyTreeMessageCompositeType.FACTORY_OVERRIDES_FILTERED.getMessage();
			}
			if(model != null && model.hasNoData()){
				return LazyTreeMessageCompositeType.NO_DATA.getMessage();
			}
		}

		return "Select a runtime elaborated Verification Top from the Verification Hierarchy View.";
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return getLabelProvider();

	}

	/**
	 * Passes null to the lazy tree, the same as onCleanBuild.
	 */
	public void cleanBuild() {
		lazyTree.notifyCleanBuild(null);	
	}

	public void setSearchPattern(String pattern) {
		// intentionally empty
		
	}


	public void handleBuildEvents(BuildEvents buildEvents){
		lazyTree.handleBuildEvent(buildEvents);
	}

	/**
	 * Null or a model that is not an IFactoryOverridesModel is ignored, and the current model is
	 * kept.
	 */
	public void setModel(IModel factoryOverrideCommonModel){
		if (!(factoryOverrideCommonModel instanceof IFactoryOverridesModel)){
			return;
		}
		model = (IFactoryOverridesModel)factoryOverrideCommonModel;
	}

	/**
	 * Matches the five columns, 0 to 4, that the label provider fills.
	 */
	@Override
	public int getColumnCount() {
		return 5;
	}

	public void setAutoExpand(boolean autoExpand) {
		
	}

	public void clearSelection(){
		//intentionally empty
	}
	
	/**
	 * Same delegation as handleRequest; the cancel check is passed through to the lazy tree.
	 */
	public Object fetchLazyNodes(BooleanSupplier isCanceled, LazyTreeRequest request) {
		return lazyTree.handleRequest(isCanceled, request);
	}

	/**
	 * Both history-item methods return the same item from VHInMemoryTopSaver, which the base class
	 * uses for the view title.
	 */
	@Override
	protected HistoryItem getHistoryItem(){
		return VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
	}

	public void releaseResources() {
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
	public ILazyTreeTestUtils getTestUtils() {
		return null;
	}

	@Override
	public void setIterator(AbstractTreeIterator iterator) {
	}

	public boolean isCollapsible() {
		return false;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper elementWrapper) {
		return null;
	}

	protected String getTreeMessage() {
		return getMessage();
	}

	/**
	 * Same order and side effect as getEmptyMessage: a failed interpreter clears the model before
	 * its message is returned.
	 */
	public String getInfoMessage() {
		if (getModel(IModel.class) != null) {
			if (isFiltered()) {
				if (model == null) {
					return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
				} else {
					return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
				}
			} else if (model != null && model.isInterpreterFailed()) {
				model = null;
				return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
		    } else if (model != null && model.hasActiveFilters()) {
		    	return LazyTreeMessageCompositeType.FACTORY_OVERRIDES_FILTERED.getMessage();
		    } else if (model != null && model.hasNoData()) {
		    	return LazyTreeMessageCompositeType.NO_DATA.getMessage();
		    }
		} 
		return "Select a runtime elaborated Verification Top from the Verification Hierarchy View.";
	}

	@Override
	public void onCleanBuild() {
		lazyTree.notifyCleanBuild(null);
	}

	public LazyTreeIteratorType getTreeIteratorType() {
		return null;
	}

	public void refreshView() {
	}

	@Override
	public void resetView() {
	}

	public void setTreeIterator(AbstractTreeIterator iter) {

	}

	public boolean isUpdating() {
		return false;
	}

	@Override
	public Object handleRequest(final BooleanSupplier monitor, final LazyTreeRequest request) {
		return lazyTree.handleRequest(monitor, request);
	}

	@Override
	protected HistoryItem getTopHistoryItem() {
		return VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
	}

	public void updateStatus(boolean status) {
	}

	public void setFilterText(String filterText) {
	}

	/**
	 * Build events reach the lazy tree here and through handleBuildEvents alike.
	 */
	@Override
	public void onBuildEvent(BuildEvents event) {
		lazyTree.handleBuildEvent(event);
	}
}
