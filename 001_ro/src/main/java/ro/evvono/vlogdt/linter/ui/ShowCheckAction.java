package ro.evvono.vlogdt.linter.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Shows a check, and one of its hits, in the open lint report of the project.
 */
public class ShowCheckAction {

	private ShowCheckAction() {
	}

	/**
	 * @return true when an open lint report of the project showed the check
	 */
	public static boolean doShowCheck(String checkName, String projectName, OVMComplianceCheckHit hit) {
		if (checkName == null || projectName == null) {
			return false;
		}
		// getActiveWorkbenchWindow() returns null off the UI thread or when no window is active,
		// so both window and page may be null here.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		if (page == null) {
			return false;
		}
		for (IEditorReference reference : page.getEditorReferences()) {
			// Editors that were never restored are left closed.
			IEditorPart editor = reference.getEditor(false);
			if (editor instanceof OVMComplianceReport) {
				IProject project = ((OVMComplianceReport) editor).getProject();
				// Only the first open report of the project is used. A report with no project
				// never matches.
				if (project != null && projectName.equals(project.getName())) {
					((OVMComplianceReport) editor).showCheck(checkName, hit);
					return true;
				}
			}
		}
		return false;
	}
}
