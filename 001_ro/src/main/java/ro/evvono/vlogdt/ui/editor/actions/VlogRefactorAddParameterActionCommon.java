/*
 * Add-parameter flavour of the refactor action. prepareWizard seeds the name new_parameter, the
 * keyword parameter and no packed dimensions. execute turns the current wizard input into an
 * algorithm and a processor, which the subclass then runs.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.ui.refactor.addparameter.VlogRefactorAddParameterAlgorithm;
import ro.evvono.vlogdt.ui.refactor.addparameter.VlogRefactorAddParameterProcessor;

public abstract class VlogRefactorAddParameterActionCommon extends VlogAbstractRefactorAddAction {

	/**
	 * Creates a new VlogRefactorAddParameterActionCommon
	 */
	protected VlogRefactorAddParameterActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected void prepareWizard() {
		elementName = "new_parameter"; //$NON-NLS-1$
		declaration = "parameter"; //$NON-NLS-1$
		packedDimensions = "";
	}

	/**
	 * Run the add-parameter refactoring for the current wizard input
	 */
	@Override
	public void execute() {
		try {
			// wizardInput must already be set, by computeProposal or setWizardInput. Errors are
			// only logged, and clearState runs in every case so the next invocation starts fresh.
			VlogRefactorAddParameterAlgorithm algorithm = new VlogRefactorAddParameterAlgorithm(wizardInput, getProject());
			VlogRefactorAddParameterProcessor processor = new VlogRefactorAddParameterProcessor(algorithm);
			runProcessor(processor);
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		} finally {
			// clear values for next time
			clearState();
		}
	}

	protected abstract void runProcessor(VlogRefactorAddParameterProcessor processor) throws Exception;
	
	protected abstract IProject getProject();
}
