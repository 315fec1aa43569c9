/*
 * Runs the UVM elaboration job for the Vlog interpreter. When the starter is not headless, it
 * resolves each verification view name through the views manager and passes the matching DVT
 * views, with the project and history item, to updateViews. It reports that a contributor is
 * present and ignores requests to set a new starter.
 */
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

public class XUVMElaborationJob extends XUVMElaborationJobCommon {

	public XUVMElaborationJob(XUVMElaborationSetup setup, XVlogUVMElaborationStarter starter) {
		super(setup, starter);
	}

	@Override
	public IntrpStartAction getStartAction() {
	    return this.startAction;
	}

	@Override
	protected void startElaboration(IProject project, HistoryItem HistoryItem) {
		if(starter.isHeadless()) {
			return;
		}
		List<IDVTView> views = new ArrayList<>();
		for(String viewName : starter.getVerificationViewNames()) {
			// Names that resolve to no view, or to a view part that is not an IDVTView, are
			// skipped, so updateViews gets only usable views.
			ViewPart viewPart = ViewsManager.INSTANCE.getViewByID(viewName);
			if(viewPart instanceof IDVTView) {
				views.add((IDVTView)viewPart);
			}
		}
		updateViews(views, project, HistoryItem);
	}
	
	@Override
	protected boolean hasContributor() {
		return true;
	}

	@Override
	protected void setStarter(IXUVMElaborationStarter elaborationStarter) {}

}
