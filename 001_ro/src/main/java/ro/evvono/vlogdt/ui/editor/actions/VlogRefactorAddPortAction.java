/*
 * Add-port action used for code actions. It builds the wizard input for a new input port in the
 * enclosing module, offers itself through an AddPortProposal, and stores the Change created when
 * execute runs the processor. The project is taken from the language-server manager.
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
import ro.evvono.vlogdt.ls.codeActions.AddPortProposal;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddPortProcessor;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public class VlogRefactorAddPortAction extends VlogRefactorAddPortActionCommon {

	/**
	 * Latest change produced by runProcessor; it is null until execute has run.
	 */
	Change change;

	public VlogRefactorAddPortAction(ITextViewer viewer, ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		// Viewer and document feed the inherited offset and element lookup, so they are assigned
		// immediately after the parent constructor.
		this.viewer = viewer;
		this.document = viewer.getDocument();
	}

	@Override
	protected VlogRefactorAddWizardInput createWizardInput() {
		// owner is cast to RfModule and the port direction is fixed to input; unlike the parameter
		// variant, no trailing empty argument is passed.
		return new VlogRefactorAddWizardInput((RfModule) owner, elementName,
				"input", declaration, packedDimensions); //$NON-NLS-1$

	}

	@Override
	protected ICompletionProposal createProposal() {
		proposal = new AddPortProposal(this);

		return proposal;
	}

	@Override
	public Change getChange() {
		return change;
	}

	@Override
	protected void runProcessor(VlogRefactorAddPortProcessor processor) throws Exception {
		change = processor.createChange(new NullProgressMonitor());
	}

	@Override
	protected IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

}
