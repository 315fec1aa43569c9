/*
 * Editor action that runs the extract-to-function quick assist on the current text selection. run
 * checks the editor, document provider, document and selection provider in turn and returns
 * silently when any is missing. It shows an information dialog when the selection is not text or
 * is empty, or when the processor offers no proposals. Otherwise it applies each proposal titled
 * EXTRACT_TO_FUNCTION_TITLE to the document. Dialogs are posted asynchronously to the workbench
 * display and are skipped when TestHelper.isPluginPathSet() is true.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistExtractMethodProcessor;

public class VlogRefactorExtractToFunctionAction extends TextEditorAction {
	public static final String EXTRACT_TO_FUNCTION_TITLE = "Extract to function";
	public static final String EXTRACT_TO_TASK_TITLE = "Extract to task";

	/**
	 * Reassigned on each run, so it holds the viewer of the most recent invocation.
	 */
	protected ITextViewer viewer;

	public VlogRefactorExtractToFunctionAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		ITextEditor editor = getTextEditor();
		// Only a DVTEditor provides getTextViewer, which the cast below needs.
		if ((editor == null) || !(editor instanceof DVTEditor)) {
			return;
		}
		IDocumentProvider documentProvider = editor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}
		IDocument document = documentProvider.getDocument(editor.getEditorInput());

		if (document == null) {
			return;
		}

		viewer = ((DVTEditor) editor).getTextViewer();
		if (viewer.getSelectionProvider() == null) {
			return;
		}

		ISelection selection = viewer.getSelectionProvider().getSelection();
		if (!(selection instanceof ITextSelection)) {
			showEmptySelectionMessage();
			return;
		}
		ITextSelection textSelection = (ITextSelection) selection;
		String text = textSelection.getText();
		if (text == null || text.isEmpty()) {
			showEmptySelectionMessage();
			return;
		}

		// The processor builds its proposals from the viewer stored above, so that field must be
		// set before this call.
		DVTAbstractQuickAssistProposal[] proposals = new VlogQuickAssistExtractMethodProcessor(viewer).getProposals(false);
		if (proposals == null || proposals.length == 0) {
			showUnavailableMessage(text);
			return;
		}

		applyExtractProposal(proposals, document);

	}

	/**
	 * Applies every proposal whose display string matches exactly; proposals titled
	 * EXTRACT_TO_TASK_TITLE are ignored, and if nothing matches the document is left as it is.
	 */
	protected void applyExtractProposal(ICompletionProposal[] proposals, IDocument document) {
		for (ICompletionProposal proposal : proposals) {
			if (proposal.getDisplayString().equals(EXTRACT_TO_FUNCTION_TITLE)) {
				proposal.apply(document);
			}
		}
	}

	protected void showEmptySelectionMessage() {
		if (TestHelper.isPluginPathSet()) {
			return;
		}
		// asyncExec queues the dialog on the UI thread, so run returns before the dialog opens.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						EXTRACT_TO_FUNCTION_TITLE, null, "Cannot perform extract to function on empty selection.\n" + "Please select a valid SystemVerilog block of actions.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	protected void showUnavailableMessage(final String text) {
		if (TestHelper.isPluginPathSet()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// The regex \R turns each line break into a space, so a selection "a;\nb;" is
				// quoted as 'a; b;'.
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						EXTRACT_TO_FUNCTION_TITLE, null,
						"The operation is unavailable on the current selection: '" + text.replaceAll("\\R", " ") + "'\n" + "Please select a valid SystemVerilog block of actions.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

}
