package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.editor.actions.DVTRefactorExtractToVariableAction;
import ro.evvono.vhdldt.ui.editor.quickassist.VhdlQuickAssistExtractVariableProcessor;

/**
 * Extract to Variable Action for VHDL <br>
 * <br>
 */
public class VhdlRefactorExtractToVariableAction extends
		DVTRefactorExtractToVariableAction {

	/**
	 * Basic constructor for Extract To Varible Action
	 * 
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public VhdlRefactorExtractToVariableAction(ResourceBundle bundle,
			String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Returns the completion proposals which represents a common Extract To
	 * Variable operation
	 * 
	 * @return the completion proposals
	 */
	protected ICompletionProposal[] getProposals() {
		// A fresh processor over the current viewer is built on every call, so proposals always
		// reflect the current selection.
		VhdlQuickAssistExtractVariableProcessor processor = new VhdlQuickAssistExtractVariableProcessor(
				this.fViewer);
		// The false argument is passed to getProposals as is; the cast assumes the processor
		// returns completion proposals.
		return (ICompletionProposal[]) processor.getProposals(false);
	}

	/**
	 * Returns the string that represents the language of this project
	 * 
	 * @return the language string
	 */
	protected String getLanguageString() {
		return "VHDL"; //$NON-NLS-1$
	}
}
