package ro.evvono.vlogdt.ui.editor.quickassist;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Splits a function, task or constraint into an extern prototype and its implementation.
 */
public abstract class QuickAssistSplitProposal extends QuickAssistSplitProposalCommon implements ISnippetQuickProposal {

	protected QuickAssistSplitProposal(RfDefElement targetElement, RfNamedElement referenceElement) {
		super(targetElement, referenceElement);
	}
	
	/**
	 * No work after apply for these split proposals.
	 */
	@Override
	protected void afterApply() {
		
	}
	

}
