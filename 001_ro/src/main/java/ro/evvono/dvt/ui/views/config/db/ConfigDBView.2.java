package ro.evvono.dvt.ui.views.config.db;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.ConfigDBLazyTree;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Config DB view that hands child loading and build events to a ConfigDBLazyTree, with its model
 * set from outside through setModel.
 */
public class ConfigDBView extends ConfigDBViewCommon implements ILazyTree, IInterpreterViews {
	
	private ConfigDBLazyTree lazyTree = new ConfigDBLazyTree(this);	
	
	/**
	 * GROUP_SG is the default, so root paths come grouped until setSortKind changes it.
	 */
	private ConfigDBSortKind sortKind= ConfigDBSortKind.GROUP_SG;
	
    @Override
    public void setInfoText(String txt) {
    }

    @Override
    public void onCleanBuild() {
        // A clean build drops the lazy tree's data; null stands for no specific event source.
        lazyTree.notifyCleanBuild(null);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public IProject getProject() {
        return LSManager.INSTANCE.getIProject();
    }

    /**
     * Only IModel is served; any other model class, or null, gets null.
     */
    @Override
    public IDVTModel getModel(Class<? extends IDVTModel> obj_clazz) {
        if (obj_clazz == null) {
            return null;
        }
        if (obj_clazz == IModel.class) {
            return model;
        } else {
            return null;
        }
    }

    @Override
    public ILabelProvider getLabelProvider() {
        return labelProvider;
    }

    @Override
    public void onDataRefresh() {
    }

    @Override
    public LazyTreeIteratorType getIteratorType() {
        return null;
    }

    @Override
    public Objection getTestObjection() {
        return null;
    }

    @Override
    public ILazyTreeTestUtils getTestUtils() {
        return null;
    }

    @Override
    public void onIteratorChanged(AbstractTreeIterator iterator) {
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public LazyTree getLazyTree() {
        return lazyTree;
    }

    @Override
    public int getColumnCount() {
        // Six columns, matching the label provider's column indexes 0 to 5.
        return 6;
    }



    /**
     * Picks the text shown when the tree is empty, checking in this order: filtered search, stuck
     * loading, preference filters, empty tree, no top selected.
     */
    @Override
    public String getEmptyMessage() {
        String msg = null;
        if (getProject() != null && getProject().isAccessible() && Utils.isDVTProject(getProject())) {
            if (isFiltered()) {
                if (model == null) {
                    msg = LazyTreeMessageCompositeType.NO_DATA.getMessage();
                } else {
                    msg = LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
                }
            } else if (model != null && model.isLoading()) {
                model = null;
                msg = LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
            } else if (model != null && model.hasFilters()) {
                msg = LazyTreeMessageCompositeType.CONFIG_DB_FILTERED.getMessage();
            } else if (model != null && model.isEmpty2()) {
                msg = LazyTreeMessageCompositeType.NO_DATA.getMessage();
            } else {
                msg = "Select a runtime elaborated Verification Top from the Verification Hierarchy View.";
            }
        } else {
            msg = "Select a DVT Project or file.";
        }
        return msg;
    }

    @Override
    public ILabelProvider getTreeLabelProvider() {
        return labelProvider;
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
    public Object loadChildren(BooleanSupplier notCanceled,LazyTreeRequest request) {
        return lazyTree.loadChildren(notCanceled,request);
    }
 
	@Override
	public void onBuildEvents(BuildEvents events) {
        lazyTree.onBuildEvents(events);
	}

	@Override
	public ConfigDBSortKind getSortKind() {
		return sortKind;
	}


	public void setSortKind(ConfigDBSortKind sortKind) {
		this.sortKind = sortKind;
	}


	@Override
	protected String getTitleSuffix() {
		  return lazyTree.getTitleSuffix();
	}

	public void setModel(ConfigDBViewModel model) {
		this.model = model;
	}


}
