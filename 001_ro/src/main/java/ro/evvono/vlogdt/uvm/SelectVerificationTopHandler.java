/*
 * Command handler that opens the verification-top selection for a project. isEnabled needs the
 * last selected project to be open and to have a select-top nature. execute falls back to a
 * project dialog, then prepares the external-tools variables and colour manager for that project
 * before running the selection action.
 */
package ro.evvono.vlogdt.uvm;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsColorManager;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.SelectVerificationTopAction;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

public class SelectVerificationTopHandler extends AbstractHandler {

	@Override
	public boolean isEnabled() {
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		// A missing or closed project disables the command before the nature check is made.
		boolean ret = (project != null) && project.isOpen();
		if (ret) {
			return VHViewUtils.hasAnySelectTopNature(project);
		} else {
			return false;
		}
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		// Unlike isEnabled, execute can run without a selection, so it prompts the user.
		if (project == null) {
			project = ProjectSelectionDialog.selectProject();
		}
		final IProject finalProject = project;
		
		if (project == null) {
			return null;
		}
		
		// This preparation must happen before the action runs on the project.
		ExternalToolsUtil.setVariables(project, null, true);
		ExternalToolsColorManager.getInstance().init(project);
		
		SelectVerificationTopAction selectVerificationTopAction = new SelectVerificationTopAction(finalProject, 
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		selectVerificationTopAction.run();
		
		return null;
	}
}
