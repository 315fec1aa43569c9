package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistExpandDotStarProcessor;

/**
 * 
 * The Action for Expand .* Notation  
 * 
 * 
 */
public class VlogRefactorExpandDotStarNotationAction extends BaseRefactorAction {
	/**
	 * 
	 * Constructor
	 * 
	 * @param bundle
	 *            a resource bundle object
	 * @param prefix
	 *            prefix used to access the resource bundle
	 * @param editor
	 *            the text editor for which the action was created
	 */
	public VlogRefactorExpandDotStarNotationAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
		// Title used by the base class dialogs for this action.
		this.dialogTitle = "Expand .* Port Connections";
	}

	@Override
	public void run() {
		super.run();
		
		VlogQuickAssistExpandDotStarProcessor dotStarNotationProcessor = new VlogQuickAssistExpandDotStarProcessor(fViewer);
		ICompletionProposal[] dotStarNotationProposal = dotStarNotationProcessor.getProposals(false);
		// If no proposals are available show an error
		if (dotStarNotationProposal.length == 0 || dotStarNotationProposal[0] == null) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		// Only the first proposal is applied; any others are ignored.
		dotStarNotationProposal[0].apply(fDocument);
	}
}
