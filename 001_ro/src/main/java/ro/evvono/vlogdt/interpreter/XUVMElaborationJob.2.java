package ro.evvono.vlogdt.interpreter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;

/**
 * Elaboration job for the UI, refreshing the configured views when it finishes.
 */
public class XUVMElaborationJob extends XUVMElaborationJobCommon {

	public XUVMElaborationJob(XUVMElaborationSetup setup, XVlogUVMElaborationStarter intrp) {
		super(setup, intrp);
	}

	@Override
	public IntrpStartAction getStartAction() {
		return this.startAction;
	}
	
	@Override
	protected void updateViews(IProject project, HistoryItem item) {
		// When view updates are disabled, no views are looked up or refreshed.
		if (setup.isViewUpdateDisabled()) {
			return;
		}
		List<IDVTView> vList = new ArrayList<IDVTView>();
		for (String viewId : setup.getViewIds()) {
			ViewPart view = ViewsManager.INSTANCE.getViewByID(viewId);
			// View ids that are not open or do not resolve to an IDVTView are skipped, so the list
			// may be empty.
			if (!(view instanceof IDVTView)) {
				continue;
			}
			vList.add((IDVTView) view);
		}
		refreshViews(vList, project, item);
	}
	
	@Override
	protected boolean isUiEnabled() {
		// Always true: this job runs with the UI available.
		return true;
	}

	@Override
	protected void onStarterReady(IXUVMElaborationStarter starter) {
		// nothing to do
	}

}
