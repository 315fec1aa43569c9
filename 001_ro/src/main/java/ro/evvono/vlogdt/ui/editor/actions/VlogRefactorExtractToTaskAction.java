/*
 * Extends the extract-to-function action so that extraction targets a task: only the proposal
 * titled with the extract-to-task title is applied, and both information dialogs use task wording.
 * Each dialog is skipped in test mode and otherwise posted asynchronously to the workbench display
 * thread.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.test.TestHelper;

public class VlogRefactorExtractToTaskAction extends VlogRefactorExtractToFunctionAction {

	public VlogRefactorExtractToTaskAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Apply proposal that contains EXTRACT_TO_TASK
	 * @param proposals
	 * @param document
	 */
	@Override
	protected void applyExtractProposal(ICompletionProposal[] proposals, IDocument document) {
		// Every proposal whose display string equals the title is applied, not just the first one;
		// if none matches, the document is left unchanged and no message is shown.
		for (ICompletionProposal proposal : proposals) {
			if (proposal.getDisplayString().equals(EXTRACT_TO_TASK_TITLE)) {
				proposal.apply(document);
			}
		}
	}
	
	@Override
	protected void showEmptySelectionMessage() {
		// don't start the wizard, if in test mode
		if (TestHelper.isTestMode()) {
			return;
		}
		// Because asyncExec only queues the runnable, this method returns before the dialog
		// appears.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), EXTRACT_TO_TASK_TITLE, null,
						"Cannot perform extract to task on empty selection."
						+ "\nPlease select a valid SystemVerilog block of actions.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}
	
	@Override
	protected void showUnavailableMessage(final String selectionText) {
		// don't start the wizard, if in test mode
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The \R pattern treats each line-break sequence as one unit, so "a;\r\nb;" is
				// shown as "a; b;" on a single line.
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), EXTRACT_TO_TASK_TITLE, null,
						"The operation is unavailable on the current selection: " + "'"
								+ selectionText.replaceAll("\\R", " ") + "'" + "\nPlease select a valid SystemVerilog block of actions.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}
}
