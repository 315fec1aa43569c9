package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;

public interface IDVTUVMReAdditionalArgsTextBoxProposalComputer {

    /**
     * The prefix is lowercase because it is compared with text that has already been lowercased,
     * which makes the match case-insensitive.
     */
    final static String VERBOSITY_PREFIX = "+uvm_verbosity="; //$NON-NLS-1$

    /**
     * Creates a {@link ContentProposal}
     *
     * @param proposal
     *            the String representing the {@link IContentProposal}; it is inserted into the text box when the
     *            {@link IContentProposal} is taken
     * @param cursorPositionAfterTakingProposal
     *            the cursor position when the {@link IContentProposal} is used
     * @param typedText
     *            the text typed, which will be compared with the {@link IContentProposal}. The comparison ignores the
     *            case. Example: rfmon == RFMon
     * @param displayString
     *            the caption of the {@link IContentProposal}
     * @param proposalDescription
     *            the tooltip description when the user hovers the {@link IContentProposal} in the dropdown
     * @param isVerbosityValue
     *            whether the proposal is a UVM verbosity level (e.g. UVM_NONE, UVM_FULL, etc) or not
     * @return the proposal or <code>null</code> if it doesn't match the typed text
     */
    default IContentProposal createProposal(String proposal,
            int cursorPositionAfterTakingProposal,
            String typedText,
            String displayString,
            String proposalDescription,
            boolean isVerbosityValue) {
        // Both sides are lowercased before comparing, so "+uvm_t" matches "+UVM_TESTNAME=".
        String typedTextLwrCase = typedText.toLowerCase();

        if (isVerbosityValue) {
            /*
             * verbosity values must start with +uvm_verbosity=
             */
            if (!typedTextLwrCase.startsWith(VERBOSITY_PREFIX)) {
                return null;
            }

            // Only the text after the prefix is compared with the verbosity value. For example,
            // "+uvm_verbosity=uvm_l" leaves "uvm_l", which matches UVM_LOW.
            typedTextLwrCase = typedTextLwrCase.substring(VERBOSITY_PREFIX.length());
        }

        // An empty typed text accepts every proposal. A text that is a prefix of the proposal
        // accepts it. A text equal to the whole proposal is rejected, so a token that is already
        // complete offers nothing.
        if (!typedTextLwrCase.isEmpty() && (!proposal.toLowerCase().startsWith(typedTextLwrCase)
                || proposal.toLowerCase().equals(typedTextLwrCase))) {
            return null;
        }

        return new ContentProposal(proposal,
            displayString,
            proposalDescription,
            cursorPositionAfterTakingProposal);

    }

    /**
     * Computes the content proposals to be reported for the Additional Arguments text box at the given cursor position
     *
     * @param contents
     *            the contents in the text box
     * @param position
     *            the position of the cursor
     * @return an array of content proposals; this method should never return <code>null</code>
     */
    IContentProposal[] computeProposals(String contents, int position);

}
