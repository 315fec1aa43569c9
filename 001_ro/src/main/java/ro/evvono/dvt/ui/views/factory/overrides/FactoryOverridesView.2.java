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

/**
 * <p>Description : Factory Overrides view.
 */
public class FactoryOverridesView extends FactoryOverridesViewCommon
	implements
		ILazyTree,
		IRfFilterableTreeAccessor,
		IDVTLazyView
{


	/**
	 * The lazy tree gets this view as its owner; the model starts null until setModel supplies
	 * one.
	 */
	public FactoryOverridesView() {
		lazyTree = new FactoryOverridesLazyTree(this);
	}

	@Override
	public LazyTree getLazyTree() {
		return lazyTree;
	}
	
	
	@Override
	protected String getTreeMessage() {
		return lazyTree.getTreeMessage();
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> c) {
		// Only IModel.class resolves to the model; any other class, or null, gives null.
		if (c == null) {
			return null;
		} else if (c == IModel.class) {
			return model;
		} else {
			return null;
		}
	}

	@Override
	public String getInfoMessage() {
		// Messages are checked in priority order: GUI filter, interpreter failure, preference
		// filters, no data, and finally the prompt to select a top.
		if (getModel(IModel.class) != null) {
			// A filtered view with a model means the filter matched nothing.
			if (isFiltered()) {
				if (model == null) {
					return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
				} else {
					return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
				}
			} else if (model != null && model.isInterpreterFailed()) {
				// The model is dropped after a failure, so later calls fall back to the
				// select-a-top prompt until a new model is set.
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
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return getLabelProvider();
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
	public void onCleanBuild() {
		lazyTree.notifyCleanBuild(null);
	}

	@Override
	public LazyTreeIteratorType getTreeIteratorType() {
		return null;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public void refreshView() {
	}

	@Override
	public void resetView() {
	}

	@Override
	public void setTreeIterator(AbstractTreeIterator iter) {

	}

	@Override
	public boolean isUpdating() {
		return false;
	}

	private FactoryOverridesLazyTree lazyTree;

	public void setModel(IModel model){
		// Models of any other type are ignored and the current model is kept.
		if (!(model instanceof IFactoryOverridesModel)) {
			return;
		}
		this.model = (IFactoryOverridesModel)model;
	}
	
	@Override
	public Object handleRequest(final BooleanSupplier monitor, final LazyTreeRequest request) {
		return lazyTree.handleRequest(monitor, request);
	}

	@Override
	public int getColumnCount() {
		// This must match the columns handled by the label provider, indexes 0 to 4.
		return 5;
	}

	@Override
	protected HistoryItem getTopHistoryItem() {
		return VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
	}

	@Override
	public void updateStatus(boolean status) {
	}

	@Override
	public void setFilterText(String filterText) {
	}

	@Override
	public void handleBuildEvent(BuildEvents event) {
		lazyTree.handleBuildEvent(event);
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper elementWrapper) {
		return null;
	}

}
