package ro.evvono.vlogdt.ui.editor.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ui.PlatformUI;

import ro.evvono.vlogdt.ui.refactor.renamehierarchy.RefactorRenameHierachyUserInput;
import ro.evvono.vlogdt.ui.refactor.renamehierarchy.RefactorRenameHierarchyProcessor;
import ro.evvono.vlogdt.ui.refactor.renamehierarchy.RefactorRenameHierarchyWizard;

/**
 * This action creates and shows a Refactor Rename In Hierarchy wizard to allow the user to change the existing name
 */
public class VlogRenameInHierarchyAction extends Action {

	/** User input */
	RefactorRenameHierachyUserInput userInput;
	
	/**
	 * Constructor
	 * @param userInput
	 */
	public VlogRenameInHierarchyAction(RefactorRenameHierachyUserInput userInput) {
		super("Rename In Hierarchy");
		this.userInput = userInput;
	}
	
	@Override
	public void run() {
		showWizard();
	}
	
	/**
	 * create and show the Refactor Rename In Hierarchy Wizard
	 */
	void showWizard() {
        // Create the wizard for our processor
        RefactoringProcessor processor = new RefactorRenameHierarchyProcessor(userInput);
        ProcessorBasedRefactoring refactoring = new ProcessorBasedRefactoring(processor);
        RefactoringWizard wizard = new RefactorRenameHierarchyWizard(refactoring, userInput);
       
    	 RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);
         try {
        	 // An empty string is passed as the dialog title. An interrupted open is ignored, so
        	 // the action simply ends.
        	 op.run(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "");
         } catch (InterruptedException e) {
        	
         }
	}
}
