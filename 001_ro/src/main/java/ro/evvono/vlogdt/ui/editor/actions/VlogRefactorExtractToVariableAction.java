package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.editor.actions.DVTRefactorExtractToVariableAction;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistExtractVariableProcessor;

/**
 * 
 * The Action for Extract to Variable
 * 
 */
public class VlogRefactorExtractToVariableAction extends DVTRefactorExtractToVariableAction {

	/**
	 * 
	 * Constructor
	 * 
	 * @param bundle a resource bundle object
	 * @param prefix prefix used to access the resource bundle
	 * @param editor the text editor for which the action was created
	 */
	public VlogRefactorExtractToVariableAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected ICompletionProposal[] getProposals() {
		// Get extract to variable processor based on extractVariable processor class and selection text
		VlogQuickAssistExtractVariableProcessor extractVariableProcessor = new VlogQuickAssistExtractVariableProcessor(fViewer);
		return extractVariableProcessor.getProposals(false);
	}
	
	@Override
	protected String getLanguageString() {
		// Language name used by the base class in its user-facing texts.
		return "SystemVerilog";
	}

}
