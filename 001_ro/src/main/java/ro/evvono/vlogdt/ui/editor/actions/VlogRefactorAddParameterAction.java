/*
 * Add-parameter action used for code actions. It builds the wizard input for a new parameter in
 * the enclosing module, wraps itself in an AddParameterProposal, and keeps the Change produced
 * when execute runs the processor. The project comes from the language-server manager.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.vlogdt.ls.codeActions.AddParameterProposal;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.ui.refactor.addparameter.VlogRefactorAddParameterProcessor;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public class VlogRefactorAddParameterAction extends VlogRefactorAddParameterActionCommon {

	/**
	 * Holds the change from the latest runProcessor call; it is null before one has run.
	 */
	Change change;

	public VlogRefactorAddParameterAction(ITextViewer viewer, ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		// The inherited offset and element lookup read viewer and document, so both are set right
		// after the parent constructor.
		this.viewer = viewer;
		this.document = viewer.getDocument();
	}

	@Override
	protected VlogRefactorAddWizardInput createWizardInput() {
		// owner is cast to RfModule, the direction is fixed to input, and the trailing argument is
		// an empty string.
		return new VlogRefactorAddWizardInput((RfModule) owner, elementName,
				"input", declaration, packedDimensions, ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected ICompletionProposal createProposal() {
		proposal = new AddParameterProposal(this);

		return proposal;
	}

	@Override
	public Change getChange() {
		return change;
	}

	@Override
	protected void runProcessor(VlogRefactorAddParameterProcessor processor) throws Exception {
		change = processor.createChange(new NullProgressMonitor());
	}

	@Override
	protected IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

}
