/*
 * Runs a checkout on the workbench window's current selection. It turns the selection into
 * file-system paths through SelectionHandler, then passes the shell, the resources and the paths
 * to SOSHandler and shows its console. init must run before run, because the stored window
 * supplies the shell and the selection service.
 */
package firstplugin.actions;

import SelleNix.SOSHandler;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

 public class CheckoutAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	/**
	 * If the checkout throws an exception, it is only printed, so the failure ends up as a stack
	 * trace.
	 */
	public void run(IAction action) {
		try {
			doCheckOut();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void doCheckOut (){
		Shell shell = window.getShell();
		SOSHandler.setShell(shell);
		ISelectionService selSrv = window.getSelectionService();
		// The window must be set first, because SelectionHandler resolves a text selection through
		// the window's active editor.
		SelectionHandler.setWindow(window);
		List<String> selList = SelectionHandler.setSelection(selSrv.getSelection());

		// setSelection rebuilds the resource list read here, so this call must come after it.
		SOSHandler.setResList(SelectionHandler.getSelResList());
		SOSHandler.sosCheckOut(selList);
		SOSHandler.showConsole(window);

	}
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	public void dispose() {
	}
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
