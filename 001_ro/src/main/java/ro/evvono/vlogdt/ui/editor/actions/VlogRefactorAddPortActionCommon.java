/*
 * Add-port flavour of the refactor action. prepareWizard defaults to a port named new_port,
 * declared as wire, with no packed dimensions. execute feeds the current wizard input through a
 * port algorithm and processor that the subclass runs.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddPortAlgorithm;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddPortProcessor;

public abstract class VlogRefactorAddPortActionCommon extends VlogAbstractRefactorAddAction {

	/**
	 * Creates a new VlogRefactorAddPortActionCommon
	 */
	protected VlogRefactorAddPortActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected void prepareWizard() {
		elementName = "new_port"; //$NON-NLS-1$
		declaration = "wire"; //$NON-NLS-1$
		packedDimensions = "";
	}

	/**
	 * Run the add-port refactoring for the current wizard input
	 */
	@Override
	public void execute() {
		try {
			// wizardInput must be in place beforehand. Any failure is logged and never thrown, and
			// clearState always runs afterwards to reset the values for the next use.
			VlogRefactorAddPortAlgorithm algorithm = new VlogRefactorAddPortAlgorithm(wizardInput, getProject());
			VlogRefactorAddPortProcessor processor = new VlogRefactorAddPortProcessor(algorithm);
			runProcessor(processor);
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
		} finally {
			// clear values for next time
			clearState();
		}
	}

	protected abstract void runProcessor(VlogRefactorAddPortProcessor processor) throws Exception;

	protected abstract IProject getProject();
}
