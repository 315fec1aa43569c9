package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * Generates content proposals for the Additional Arguments field of UVM RE dialog
 *
 */
public class DVTUVMReAdditionalArgsTextBoxProposalComputer
    implements IDVTUVMReAdditionalArgsTextBoxProposalComputer {

    /**
     * A position of 0 makes position - 1 negative. lastIndexOf then returns -1, but the whitespace
     * check further down calls charAt(-1) if no proposal matched.
     */
    @Override
    public IContentProposal[] computeProposals(String contents, int position) {
        // get the start of the current word
        int start = contents.lastIndexOf('+', position - 1);

        // When no '+' precedes the cursor, -1 becomes 0 and the whole text before the cursor is
        // used as the prefix.
        if (start < 0) {
            // we don't have a 'token starter', start from the beginning
            start = start + 1;
        }

        String prefix = contents.substring(start, position);
        List<IContentProposal> proposals = createProposals(prefix);

        // If the cursor follows whitespace and the prefix matched nothing, the unfiltered list is
        // offered as the start of a new token.
        if (proposals.isEmpty() && Character.isWhitespace(contents.charAt(position - 1))) {
            // no proposals were found - maybe a new token will start
            proposals = createProposals(""); //$NON-NLS-1$
        }
        return proposals.toArray(new IContentProposal[proposals.size()]);
    }

    /**
     * Every proposal that createProposal does not reject is kept, in enum order. The result can be
     * empty but is never null.
     */
    private List<IContentProposal> createProposals(String typedText) {
        List<IContentProposal> proposals = new ArrayList<>();

        for (DVTUVMReAdditionalArgsTextBoxContentProposal proposal : DVTUVMReAdditionalArgsTextBoxContentProposal.values()) {
            IContentProposal ip = createProposal(proposal.getProposal(),
                    proposal.getCursorPositionAfterTakingProposal(),
                    typedText,
                    proposal.getDisplayString(),
                    proposal.getProposalDescription(),
                    proposal.isVerbosityValue());
            if (ip != null) {
                proposals.add(ip);
            }
        }
        return proposals;
    }
}
