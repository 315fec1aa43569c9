/*
 * Runs the extract-to-method refactoring on the text selected in the editor. run requires a
 * DVTEditor with a document and a selection provider, stores its viewer and requires a non-empty
 * text selection. It then asks EQuickAssistExtractMethodProcessor for quick-assist proposals and
 * hands them to applyProposal, which applies the ones whose label matches. An empty selection, or
 * one with no proposals, ends in an information dialog instead. Subclasses change the applied
 * proposal and the dialog texts by overriding applyProposal and the two pop methods.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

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
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.quickassist.EQuickAssistExtractMethodProcessor;

/**
 * Extract actions to method Action.
 * 
 */
public class ERefactorExtractToMethodAction extends TextEditorAction {
	
	/**
	 * Compared exactly against proposal labels in applyProposal and its override, and also used as
	 * dialog titles.
	 */
	public static final String EXTRACT_TO_METHOD = "Extract to method";  //$NON-NLS-1$
	public static final String EXTRACT_TO_TCM = "Extract to TCM";  //$NON-NLS-1$
	
	/**
	 * The regex pattern of line breaks.
	 */
	protected static final Pattern WS = Pattern.compile("\\R");
	
	/**
	 * The text viewer, used to get the current selection.
	 */
	protected ITextViewer fViewer;
	protected IEPluginConfig fPluginConfig;
	
	public ERefactorExtractToMethodAction(ResourceBundle aBundle, String aPrefix, ITextEditor anEditor, IEPluginConfig pluginConfig) {
		super(aBundle, aPrefix, anEditor);
		fPluginConfig = pluginConfig;
	}
	
	@Override
	public void run() {
		
		ITextEditor textEditor = getTextEditor();
		if(textEditor == null || !(textEditor instanceof DVTEditor))
			return;
		
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null)
			return;
		
		IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null)
			return;	
		
		// Stored before the selection checks so the processor below gets the same viewer the
		// selection is read from.
		fViewer = ((DVTEditor)textEditor).getTextViewer();
		if(fViewer.getSelectionProvider() == null)
			return;

		ISelection selection = fViewer.getSelectionProvider().getSelection();
		if (!(selection instanceof ITextSelection)) {
			// expect a text selection
			popEmptySelection();
			return;
		}
		String selectedText = ((ITextSelection)selection).getText();
		// An ITextSelection can still carry null or empty text, so this second check shows the
		// same dialog.
		if(selectedText == null || selectedText.isEmpty()) {
			// expect a text selection
			popEmptySelection();
			return;
		}
		
		EQuickAssistExtractMethodProcessor extractProcessor = new EQuickAssistExtractMethodProcessor(fPluginConfig, fViewer, textEditor);
		DVTAbstractQuickAssistProposal proposals[] = extractProcessor.getProposals(false);
		// With no proposals for the selection, the selected text is quoted back in the message.
		if(proposals == null || proposals.length == 0){
			// Pop error message about unsupported selected element.
			popUnsupportedElement(selectedText);
			return;
		}
		
		applyProposal(proposals, document);
	}

	/**
	 * Applies the proposal.<br>
	 * Extract to method has an item with name 'Extract to method'
	 * @param proposals
	 * @param document
	 */
	protected void applyProposal(final ICompletionProposal[] proposals, final IDocument document) {
		// Every proposal whose label equals EXTRACT_TO_METHOD is applied, in array order; if none
		// matches, run ends with no change and no message.
		for(ICompletionProposal proposal: proposals)
			if(proposal.getDisplayString().equals(EXTRACT_TO_METHOD))
				proposal.apply(document);
	}
	
	/**
	 * Pops up empty selection dialog.
	 */
	protected void popEmptySelection() {
		
		// No dialog is scheduled in test mode, so test runs never open a modal window.
		if(TestHelper.isTestMode())
			return;
		
		// asyncExec queues the dialog on the UI thread and returns at once, so run finishes before
		// the dialog opens.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dlg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						EXTRACT_TO_METHOD, null, 
						"Cannot perform extract to method on empty selection.\n" +
						"Please select a valid e-Language block of actions.", 
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dlg.open();
			}
		});
	}
	
	
	/**
	 * Pops up a message dialog about unsupported selected element.
	 * @param selectedText
	 */
	protected void popUnsupportedElement(final String selectedText) {
		if(TestHelper.isTestMode())
			return;
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Line breaks in the selection become single spaces, so "a();\nb();" is shown as
				// 'a(); b();'.
				MessageDialog dlg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						EXTRACT_TO_METHOD, null, 
						"The operation is unavailable on the current selection: '"+  DVTStringUtil.replaceAll(WS, selectedText, " ") +"'\n" +
						"Please select a valid e-Language block of actions.", 
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dlg.open();
			}
		});
		return;
	}
}
