package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistJoinExternConstraintProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistJoinExternMethodProcessor;

/**
 * 
 * The Action for Join Extern Actions
 * 
 * 
 */
public class VlogRefactorJoinExternAction extends BaseRefactorAction {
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
	public VlogRefactorJoinExternAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.dialogTitle = "Join extern and implementation";
	}

	@Override
	public void run() {
		super.run();
		
		// Get join extern method processor
		VlogQuickAssistJoinExternMethodProcessor joinExternMethodProcessor = new VlogQuickAssistJoinExternMethodProcessor(
				fViewer);
		ICompletionProposal[] joinExternMethodProposal = joinExternMethodProcessor
				.getProposals(false);

		// Method joining is tried first; the constraint processor runs only when no method
		// proposal exists.
		if (joinExternMethodProposal.length != 0) {
			joinExternMethodProposal[0].apply(fDocument);
			return;
		}

		// Get join extern constraint processor
		VlogQuickAssistJoinExternConstraintProcessor joinExternConstrProcessor = new VlogQuickAssistJoinExternConstraintProcessor(
				fViewer);
		ICompletionProposal[] joinExternConstrProposal = joinExternConstrProcessor.getProposals(
				false);

		if (joinExternConstrProposal.length != 0) {
			joinExternConstrProposal[0].apply(fDocument);
			return;
		}

		// If no proposals are available show an error
		popUnsupportedElement(fElementAtCursor);
		return;
	}
}
