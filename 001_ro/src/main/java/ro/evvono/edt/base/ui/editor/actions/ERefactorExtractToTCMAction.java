/*
 * Keeps the parent's extract-to-method flow unchanged but applies only the proposal labelled
 * EXTRACT_TO_TCM, and shows dialogs titled and worded for the TCM extraction.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * Extract actions to TCM Action.
 * 
 */
public class ERefactorExtractToTCMAction extends ERefactorExtractToMethodAction {

	public ERefactorExtractToTCMAction(ResourceBundle aBundle, String aPrefix, ITextEditor anEditor, IEPluginConfig pluginConfig) {
		super(aBundle, aPrefix, anEditor, pluginConfig);
	}

	
	/**
	 * Applies the proposal.<br>
	 * Extract to TCM has an item with name 'Extract to TCM'
	 * @param proposals
	 * @param document
	 */
	@Override
	protected void applyProposal(final ICompletionProposal[] proposals, final IDocument document) {
		// Same exact-match loop as the parent but with the TCM label, so when both labels are
		// offered only the TCM proposal is applied here.
		for(ICompletionProposal proposal: proposals)
			if(proposal.getDisplayString().equals(EXTRACT_TO_TCM))
				proposal.apply(document);
	}
	
	/**
	 * Pops up an info message about empty selection.
	 */
	@Override
	protected void popEmptySelection() {
		// Skipped in test mode like the parent; the text drops the e-Language wording of the
		// parent's message.
		if(TestHelper.isTestMode())
			return;
		
		// Queued on the UI thread with asyncExec, so the action returns before the dialog appears.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dlg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						EXTRACT_TO_TCM, null, 
						"Cannot perform extract to task on empty selection.\n" +
						"Please select a valid block of actions.", 
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dlg.open();
			}
		});
	}
	
	/**
	 * Pops up an info message about unsupported selected element.
	 */
	@Override
	protected void popUnsupportedElement(final String selectedText) {
		if(TestHelper.isTestMode())
			return;
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Uses the inherited WS pattern, so a multi-line selection is shown on one line as
				// in the parent's dialog.
				MessageDialog dlg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						EXTRACT_TO_TCM, null, 
						"The operation is unavailable on the current selection: '"+  DVTStringUtil.replaceAll(WS, selectedText, " ")  +"'\n" +
						"Please select a valid block of actions.", 
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dlg.open();
			}
		});
	}
}
