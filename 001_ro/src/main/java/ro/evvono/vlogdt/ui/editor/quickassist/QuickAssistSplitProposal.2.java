package ro.evvono.vlogdt.ui.editor.quickassist;

import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Base quick assist proposal for splitting constraints and methods
 */
public abstract class QuickAssistSplitProposal extends QuickAssistSplitProposalCommon implements 
ISnippetQuickProposal {

	/**
	 * Common base for the constraint and method split proposals; applying the change needs no
	 * follow-up step.
	 */
	protected QuickAssistSplitProposal(RfDefElement sourceDefinition, RfNamedElement sourceElement) {
		super(sourceDefinition, sourceElement);
	}

	@Override
	protected void onChangeApplied() {
		// nothing to do
	}
}
