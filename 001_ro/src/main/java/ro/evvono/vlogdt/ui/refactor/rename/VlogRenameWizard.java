/*
 * Rename wizard that finishes the base refactoring and then asks the file-rename wizard to check
 * whether a full build is needed for the file part of the shared rename info.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.rename.DVTRenamePreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameWizard;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFileWizard;

/**
 * @see DVTRenameWizard
 */
public class VlogRenameWizard extends DVTRenameWizard
{	
	private VlogRenameWithFileInfo infoWrapper;
	
	public VlogRenameWizard(Refactoring refactoring, DVTRenamePreferencesPage preferencesPage, 
			VlogRenameWithFileInfo infoWrapper)
	{
		super(refactoring, preferencesPage);
		this.infoWrapper = infoWrapper;
	}
	
	
	public boolean performFinish() {
		// The base finish runs first; if it fails, no build check happens and false is returned.
		if(!super.performFinish(false)) {
			return false;
		}

        //check full build for file rename changes (if any)
        VlogRenameFileWizard.checkFullBuild(infoWrapper.getFileInfo());
        
		return true;
    }

}
