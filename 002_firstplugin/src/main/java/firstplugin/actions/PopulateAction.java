/*
 * Gathers selected files from selection notifications. When run, it asks for checkout options in
 * an input dialog and, on OK, shows a message with the gathered file locations and the TALDATO_DIR
 * value. After every run the gathered list is cleared, so each run reports the files seen since
 * the previous run.
 */
package firstplugin.actions;

import firstplugin.Activator;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PopulateAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Files build up across selectionChanged calls until run clears them, and the same file can be
	 * added more than once.
	 */
	private ArrayList<IFile> selList;

	private IWorkbenchWindow window;

	public PopulateAction() {
		selList = new ArrayList<IFile>();
	}
	public void run(IAction action) {
		StringBuffer paths = new StringBuffer();

		Shell shell = window.getShell();

		// Runs the plugin default accessor before the static TALDATO_DIR read, which may depend
		// on the plugin instance existing.
		Activator.getDefault();
		String text = Activator.getTALDATO_DIR();
		// Each location is followed by a space, so two files give "a b " with a trailing blank.
		for (IFile src : selList) {
			paths.append(src.getLocation().toOSString());
			paths.append(" ");
		}

		InputDialog dialog = new InputDialog(shell,"Enter SOS Checkout options",
				"Checkout options (eg -b<branch> ,-Nlock)","",null);
		System.out.println("DIALOG SETUP");
		// The message box appears only when the dialog is confirmed with OK. Cancelling skips it,
		// but the list is still cleared below.
		if(dialog.open()==Window.OK){
			dialog.getValue();

			MessageBox box = new MessageBox(shell,SWT.ICON_INFORMATION);
			box.setMessage("Hey there! You wanna CO : "+paths.toString()+" PREF IS "+text);
			box.open();
		}

		selList.clear();
	}

	public void selectionChanged(IAction action, ISelection selection) {

		IFile srcFile  =  null;

		// A selection that is not structured, such as a text selection, leaves the gathered list
		// unchanged.
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection strucSel = (IStructuredSelection)selection;

		for(Iterator it = strucSel.iterator(); it.hasNext();)
		{
			// Each element must be an IFile for this cast to succeed.
			srcFile = (IFile)it.next();
			selList.add(srcFile);
			System.out.println("ADDED "+srcFile.toString());
		}

	}

	public void dispose() {


	}


	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
