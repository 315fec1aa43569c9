/*
 * Connects the log viewer to the language server's single project. getProject and
 * findProjectByName both return LSManager's project, whatever name is passed. The association,
 * index-directory and refresh hooks do nothing, and getLogDirectory returns null. The UVM test
 * name comes from the Verification Hierarchy view's current history item.
 */
package ro.evvono.dvt.logviewer;

import java.nio.file.Path;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.LazyVHModel;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

/**
 * 
 * Implementation of the ILogViewerContributor interface.
 * 
 * 
 */
public class LogViewerContributor extends LogViewerContributorCommon {

	@Override
	public IProject getProject() {
		return (LSManager.INSTANCE.getIProject());
	}

	@Override
	public void associateLogFile(IProject p, String path) {

	}

	@Override
	public void initIndexDirectory(Path p, String path, boolean dependency) {

	}

	/**
	 * The language server reads the file system directly, so there is nothing to refresh.
	 */
	@Override
	public void refresh(Path p, String path, boolean deep) {

	}

	@Override
	public IProject findProjectByName(String name) {
		return (LSManager.INSTANCE.getIProject());

	}
	
	/**
	 * Returns null at the first missing piece: no VerificationHierarchyView, a model that isn't a
	 * LazyVHModel, or no history item. Otherwise it returns the history item's element name.
	 */
	@Override
	public String getUvmTestName(String originLogPath) {
		//originLogPath is not used
		
		ViewsManager vm = ViewsManager.INSTANCE;
		Object vp = vm.getViewByID("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		if (!(vp instanceof VerificationHierarchyView)) {
			return (null);
		}
		VerificationHierarchyView view = (VerificationHierarchyView) vp;
		IDVTModel idvtModel = view.getModel(IModel.class);
		if (!(idvtModel instanceof LazyVHModel)) {
			//Not of the type we're interested in
			return (null);
		}
		LazyVHModel model = (LazyVHModel) idvtModel;
		HistoryItem item = model.getHistoryItem();
		if (item == null) {
			return (null);
		}
		String filePath = item.getElementName();
		return (filePath);
	}

	@Override
	public String getLogDirectory() {
		return null;
	}
}
