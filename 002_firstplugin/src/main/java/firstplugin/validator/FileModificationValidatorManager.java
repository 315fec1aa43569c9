package firstplugin.validator;

import SelleNix.SOSHandler;

import firstplugin.Activator;
import firstplugin.actions.SelectionHandler;
import firstplugin.preferences.PreferenceConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.resources.team.FileModificationValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Asked by the workspace before files are edited; offers an SOS check out for read-only files when
 * auto checkout is on.
 */
public class FileModificationValidatorManager extends FileModificationValidator {

	
	/* (non-Javadoc)
     * @see org.eclipse.core.resources.team.FileModificationValidator#validateEdit(org.eclipse.core.resources.IFile[], org.eclipse.core.resources.team.FileModificationValidationContext)

	 */

	  public IStatus validateEdit(IFile[] filesArr,FileModificationValidationContext cxt) {
		 System.out.println("IN validateEdit");
		 try{
		 
		 // Read as a string, not a boolean, so an unset key yields an empty string and auto
		 // checkout stays off.
		 String autoco = Activator.getDefault().getPreferenceStore().getString(PreferenceConstants.P_SOS_AUTO_CO);
		 IWorkbenchWindow win = 
				 	Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
        
		     // One dialog is built when first needed and reopened for each later file; a null active
		     // window makes getShell throw, which lands in the catch and returns CANCEL.
		     MessageBox messageBox = null;
		 for (IFile src : filesArr)
		 {
         // with auto checkout enabled, offer to check out read-only files not already checked out
         if(src.isReadOnly() && autoco!= null && autoco.equals("true")) {
        	 		
        	 		// Files already recorded as checked out, keyed by project relative path, are
        	 		// skipped so the user is not asked twice.
        	 		if(!Activator.getSosCOStatusMap().
					containsKey(src.getProjectRelativePath().toString())){
				   		
        	 		if (messageBox == null) {
        	 			messageBox = new MessageBox(win.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        	 			messageBox.setMessage("File is Read Only. Check out ?");
        	 			messageBox.setText("Confirm CheckOut");
        	 		}
        	 		int response = messageBox.open();
             if (response == SWT.YES) {
             // selList and resList are made afresh for each accepted file, so each check out call
             // carries only that file.
             List<String> selList = new ArrayList<String>();
             ArrayList<IResource> resList = new ArrayList<IResource>();
             selList.add(src.getFullPath().toOSString());
             resList.add(src);
             SOSHandler.setResList(resList);
             SelectionHandler.setWindow(win);
             SOSHandler.sosCheckOut(selList);
             SOSHandler.showConsole(win);
             }
        	 		}
        
			}
        }
		 
       
		 
		 // OK is returned even when the user answers No or nothing is checked out, so the edit is
		 // never blocked by a refusal.
		 return new Status(IStatus.OK,Activator.getDefault().getBundle().getSymbolicName(),"Checked out");
        
	  }
		 catch (Exception e){
			 e.printStackTrace();
			 // Any failure, including the dialog or the check out call, cancels the edit.
			 return new Status(IStatus.CANCEL,Activator.getDefault().getBundle().getSymbolicName(),"CheckOut Error");
			
		 }
	  }
		
	
	public IStatus validateSave(IFile file)	
	{
		System.out.println("IN VALIDATE SAVE()");		 
        
        
		// Saves are never blocked.
		return Status.OK_STATUS;
		
	}
}
