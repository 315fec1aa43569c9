package ro.evvono.dvt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Editor action that extracts the selected expression to a variable: it applies the first
 * extract-to-variable proposal of the language for the selection of the editor's viewer, and
 * says so when the selection offers none.
 */
public abstract class DVTRefactorExtractToVariableAction extends TextEditorAction {

	protected ITextViewer fViewer;

	public DVTRefactorExtractToVariableAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * The extract-to-variable proposals of the language for the selection of fViewer.
	 */
	protected abstract ICompletionProposal[] getProposals();

	/**
	 * The name of the language, used in the messages of the action.
	 */
	protected abstract String getLanguageString();

	@Override
	public void setEditor(ITextEditor editor) {
		super.setEditor(editor);
		// Only a DVTEditor gives a viewer; for any other editor fViewer is null, and run does
		// nothing.
		fViewer = editor instanceof DVTEditor ? ((DVTEditor) editor).getTextViewer() : null;
	}

	@Override
	public void run() {
		if (fViewer == null) {
			return;
		}
		IDocument document = fViewer.getDocument();
		ICompletionProposal[] proposals = getProposals();
		// With no document or no proposal, only an info message is logged and the document is left
		// as it is.
		if (document == null || proposals == null || proposals.length == 0) {
			DVTLogger.INSTANCE.logInfo("Extract to variable: the selection is not a " + getLanguageString()
					+ " expression that can be extracted.");
			return;
		}
		// Only the first proposal is applied; the others are ignored.
		proposals[0].apply(document);
	}
}
