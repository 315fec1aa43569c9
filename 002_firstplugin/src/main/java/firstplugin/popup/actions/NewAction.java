/*
 * Converts selected files to HTML from a popup menu. selectionChanged records the selected files
 * and setActivePart records the part's shell. run passes each file to Java2HTML and then reports
 * completion in a dialog.
 */
package firstplugin.popup.actions;

import HTMLConvertor.Java2HTML;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup action that converts the selected files to HTML.
 * @see IObjectActionDelegate
 */
public class NewAction implements IObjectActionDelegate{

	private Shell shell;
	/**
	 * The list is replaced on every selection change, so it holds only the latest selection. It is
	 * null until the first selectionChanged.
	 */
	private ArrayList<IFile> selList;

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// If no part has provided a shell, a new top-level Shell is created for the converter and
		// the dialogs.
		if(shell==null) {
			shell = new Shell();
		}
		Java2HTML conv = new Java2HTML(shell);
		DirectoryDialog dirDialog = new DirectoryDialog(shell);
		dirDialog.setText("CUSTOM DIR DIALOG");
		String newDir ="";
		String dir="";
		for (IFile src : selList) {
			// The file's OS location is what gets passed to the converter as dir.
			dir= src.getLocation().toOSString();
			System.out.println("SEL ITEM "+dir);
			// The directory dialog opens only for a file that has no location string.
			if(dir==null || dir.length()==0) {
				dirDialog.open();
			}
			conv.write(dir,src);
		}
		MessageDialog.openInformation(
			shell,
			"FirstPlugin Plug-in",
			"HTML was executed.");
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		selList =  new ArrayList<IFile>();
		IFile srcFile  =  null;

		// The selection is cast without a check, so it must be a structured selection whose
		// elements are all IFile.
		IStructuredSelection strucSel = (IStructuredSelection)selection;

		for(Iterator it = strucSel.iterator(); it.hasNext();)
		{
			srcFile = (IFile)it.next();
			selList.add(srcFile);
		
		}
	
	}

}
