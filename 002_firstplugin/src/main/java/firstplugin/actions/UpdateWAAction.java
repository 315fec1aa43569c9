/*
 * Updates from the window's current selection. It resolves the selection to paths through
 * SelectionHandler, then passes the shell, the resources and the paths to SOSHandler's update call
 * and shows its console. The window stored by init is needed before run.
 */
package firstplugin.actions;

import SelleNix.SOSHandler;

import firstplugin.Activator;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class UpdateWAAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	public void run(IAction action) {
		try {
			Shell shell = window.getShell();
			Activator.getDefault();
			ISelectionService selSrv = window.getSelectionService();
			SelectionHandler.setWindow(window);
			// The window is set just above because a text selection is resolved through its active
			// editor.
			List<String> selList = SelectionHandler.setSelection(selSrv.getSelection());
			SOSHandler.setShell(shell);
			// This reads the resource list that setSelection has just rebuilt, so it must come
			// after that call.
			SOSHandler.setResList(SelectionHandler.getSelResList());
			SOSHandler.sosUpdateWA(selList);

			SOSHandler.showConsole(window);

		} catch (Exception e) {
			// Any exception is only printed, so a failed update shows up as a stack trace.
			e.printStackTrace();
		}



	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
