/*
 * Checks the resources picked in a viewer and, if they all come from one project, opens the
 * OVM-to-UVM refactoring wizard for that project. The workbench calls selectionChanged first,
 * which resets and refills the resource list, the project and the multi-project flag. Then run
 * reads that state, shows an error dialog for a mixed or empty selection, and otherwise calls
 * openWizard. openWizard builds the refactor info from the project alone, wraps its script info in
 * a ScriptRefactoring and runs the wizard on the active window's shell.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

import ro.evvono.vlogdt.ui.refactor.ovm2uvm.OVM2UVMRefactorInfo;
import ro.evvono.vlogdt.ui.refactor.ovm2uvm.OVM2UVMRefactorWizard;
import ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactoring;

/**
 * Action class for OVM2UVM migration.
 * 
 *
 */
public class OVM2UVMAction implements IObjectActionDelegate 
{	
	/**
	 * Storage for all selected resources
	 */
	private ArrayList<IResource> fSelectedResources = new ArrayList<IResource>();
	/**
	 * The project selected
	 */
	private IProject fProject;	
	/**
	 * Flag to see if resources from multiple projects were selected
	 */
	private boolean fMultipleProjects;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) 
	{
		// Checked first because openWizard uses only fProject, the first resource's project, so
		// resources from other projects would otherwise be left out without notice.
		if(fMultipleProjects)
		{
			MessageDialog dlg = new MessageDialog(
						getShell(), 
						"Multiple projects selected",
						MessageDialog.getImage("dialog_message_error_image"),
						"Only resources from the same project can be migrated at once.",
						MessageDialog.ERROR,
						new String[] {IDialogConstants.CANCEL_LABEL}, 
						0
					);
			dlg.open();
			return;
		}

		// The list is empty when the selection is empty, is not structured or holds no IResource
		// items; fProject is then still null, so the wizard is never opened without a project.
		if(fSelectedResources.isEmpty())
		{
			MessageDialog dlg = new MessageDialog(
						getShell(), 
						"No resources selected",
						MessageDialog.getImage("dialog_message_error_image"),
						"Please select some resources to perform migration for.",
						MessageDialog.ERROR,
						new String[] {IDialogConstants.CANCEL_LABEL}, 
						0
					);
			dlg.open();
			return;			
		}		

		openWizard();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		// All three fields are reset on every selection change, so a previous selection never
		// carries over into run; items that are not resources are skipped.
		fSelectedResources.clear();
		fProject = null;
		fMultipleProjects = false;

		if(selection.isEmpty())
			return;

		if(selection instanceof IStructuredSelection)
		{
			IStructuredSelection sel = (IStructuredSelection)selection;

			for(Object o : sel.toArray())
			{
				if(o instanceof IResource)
				{
					fSelectedResources.add((IResource)o);

					// Projects are compared by reference: the first resource fixes fProject and
					// any later resource with another project sets the flag, e.g. files from
					// projects A and B give fProject A and the flag true.
					if(fProject == null)
						fProject = ((IResource)o).getProject();
					else if (fProject != ((IResource)o).getProject())
						fMultipleProjects = true; 
				}
			}
		}
	}

	/**
	 * Creates the OVM2UVM refactoring, pass it to the refactoring wizard and open the wizard
	 */
	private void openWizard()
	{
		// Only the project is passed on; the selected resources themselves are not handed to the
		// wizard.
		OVM2UVMRefactorInfo refactorInfo = new OVM2UVMRefactorInfo(fProject);
		OVM2UVMRefactorWizard wizard = new OVM2UVMRefactorWizard(
				new ScriptRefactoring(refactorInfo.getScriptRefactorInfo()), refactorInfo);
		RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);
		try 
		{
			// If the run is interrupted, the InterruptedException is caught and ignored, so the
			// action simply ends.
			String titleForFailedChecks = ""; //$NON-NLS-1$
			op.run(getShell(), titleForFailedChecks);
		}
		catch(InterruptedException irex) 
		{
			
		}
	}
	
	/**
	 * Get the current shell.
	 * 
	 * @return The current {@link Shell}
	 */
	private Shell getShell() 
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}	
}
