/*
 * Lists what a content assist manager must supply on top of IDVTContentAssistProcessorManager: its
 * preference store, the typed prefix, the selection and a single-proposal form of completion.
 */
package ro.evvono.dvt.ui.editor.contentasisst;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface DVTContentAssistProcessorManagerCommon extends IDVTContentAssistProcessorManager {
	
	/**
	 * Returns the preference store.
	 *
	 * @return Preference store
	 */
	public IPreferenceStore getPreferenceStore();

	ICompletionProposal computeCompletionProposals2(ITextViewer viewer, int offset);
	
	public String getPrefix();
	
	/**
	 * The abstract manager in this package answers null here unless a subclass overrides it.
	 */
	public ITextSelection getSelection(ITextViewer viewer);

}
