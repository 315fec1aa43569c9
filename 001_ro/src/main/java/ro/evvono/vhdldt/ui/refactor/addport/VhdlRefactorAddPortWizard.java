/*
 * Defines the refactoring wizard that adds a port to a VHDL design element, with a single options
 * page. The wizard input object and the quick-fix flag are passed unchanged to that page, which
 * edits the input in place.
 */
package ro.evvono.vhdldt.ui.refactor.addport;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public class VhdlRefactorAddPortWizard extends DVTRefactoringWizard {

	VhdlRefactorAddWizardInput wizardInput;

	private boolean isTriggeredFromQF;

	public VhdlRefactorAddPortWizard(Refactoring refactoring,
			VhdlRefactorAddWizardInput wizardInput, boolean isTriggeredFromQF) {
		// wizard style flags
		super(refactoring, 36);
		this.wizardInput = wizardInput;
		this.isTriggeredFromQF = isTriggeredFromQF;
	}

	@Override
	protected void addUserInputPages() {
		// The page receives the same input object, so whatever the user types on it is what the
		// refactoring later reads.
		addPage(new VhdlRefactorAddPortWizardPage("Options", wizardInput,
				isTriggeredFromQF));
	}

	@Override
	public String getWindowTitle() {
		return "Refactor Add Port";
	}
}
