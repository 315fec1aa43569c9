package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

/**
 * A constant proposal is a proposal showing a hardcoded text in the additional arguments text box of the
 * UVM RE dialog. It is referred as 'constant' since it doesn't vary based on the typed text.
 *
 */
public enum DVTUVMReAdditionalArgsTextBoxContentProposal {

    /**
     * The cursor offsets equal the proposal length, so the cursor lands after the last character,
     * e.g. "+UVM_TESTNAME=" has 14 characters and gets 14. Keep each offset equal to the length
     * when editing a proposal.
     */
    PLUSUVMTESTNAME("+UVM_TESTNAME=", "+UVM_TESTNAME", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmTestnameDescription, 14, false),
    PLUSUVMVERBOSITY("+UVM_VERBOSITY=", "+UVM_VERBOSITY", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmVerbosityDescription, 15, false),
    /**
     * Same rule as the other entries: "+SEED=" has 6 characters, so the cursor lands after '='.
     */
    PLUSSEED("+SEED=", "+SEED", // $NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalSeedDescription, 6, false),
    PLUSDVTXNATIVETRACE("+dvtx_native_trace", "+dvtx_native_trace", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalDvtXNativeTraceDescription, 18, false),
    PLUSDVTXNATIVEVERBOSITY("+dvtx_native_verbosity", "+dvtx_native_verbosity", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalDvtXNativeVerbosityDescription, 22, false),
    PLUSDVTXNATIVENOGEN("+dvtx_native_no_gen", "+dvtx_native_no_gen", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalDvtXNativeNoGenDescription, 19, false),
    PLUSDVTXNATIVEJIMPLUVM("+dvtx_native_jimpl_uvm", "+dvtx_native_jimpl_uvm", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalDvtXNativeJimplUvmDescription, 22, false),

    /**
     * Verbosity values only match once "+uvm_verbosity=" has been typed, because createProposal
     * requires that prefix when the last flag is true.
     */
    UVMNONE("UVM_NONE", "UVM_NONE",  //$NON-NLS-1$//$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmNoneDescription, 8, true),
    UVMLOW("UVM_LOW", "UVM_LOW", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmLowDescription, 7, true),
    UVMMEDIUM("UVM_MEDIUM", "UVM_MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmMediumDescription, 10, true),
    UVMHIGH("UVM_HIGH", "UVM_HIGH", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmHighDescription, 8, true),
    UVMFULL("UVM_FULL", "UVM_FULL", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmFullDescription, 8, true),
    UVMDEBUG("UVM_DEBUG", "UVM_DEBUG", //$NON-NLS-1$ //$NON-NLS-2$
            DVTUVMReAdditionalArgsTextBoxProposalMessages.plusargsProposalUvmDebugDescription, 9, true),
    /**
     * The order of the constants is the order in which the proposals are listed in the dropdown,
     * since values() is iterated as declared.
     */
    ;

    private final String proposal;
    /**
     * The text shown for the proposal in the dropdown
     */
    private final String displayString;
    /**
     * A longer version of the proposal is shown in the dropdown
     */
    private final String proposalDescription;
    /**
     * The position where the user will be positioned when inserting the proposal in the text box. For example if
     * the proposal is 'UVM_NONE' users will be positioned after 'E' (8-th position).
     */
    private final int cursorPositionAfterTakingProposal;

    /**
     * Whether the proposal is a UVM verbosity level (e.g. UVM_NONE, ...) or not
     */
    private boolean isVerbosityValue;

    /**
     * Creates a content proposal with all attributes, except the cursor position after taking proposal,
     * which is placed at the end of the proposal.
     */
    DVTUVMReAdditionalArgsTextBoxContentProposal(String proposal,
            String displayString,
            String proposalDescription,
            boolean isVerbosityValue) {
        // Only this constructor derives the cursor position, from the proposal length. None of the
        // constants use it, because they all pass an explicit offset.
        this(proposal, displayString, proposalDescription, proposal.length(), isVerbosityValue);
    }

    /**
     * Creates a content proposal with all attributes set.
     */
    DVTUVMReAdditionalArgsTextBoxContentProposal(String proposal,
            String displayString,
            String proposalDescription,
            int cursorPositionAfterTakingProposal,
            boolean isVerbosityValue) {
        this.proposal = proposal;
        this.displayString = displayString;
        this.proposalDescription = proposalDescription;
        this.cursorPositionAfterTakingProposal = cursorPositionAfterTakingProposal;
        this.isVerbosityValue = isVerbosityValue;
    }

    /**
     * The proposal text as it will be inserted when the proposal is taken. For example for verbosity values it will
     * be something like UVM_LOW
     */
    public String getProposal() {
        return proposal;
    }

    /**
     * The text shown for the proposal in the dropdown
     */
    public String getDisplayString() {
        return displayString;
    }

    /**
     * A longer version of the proposal is shown in the dropdown
     */
    public String getProposalDescription() {
        return proposalDescription;
    }

    /**
     * The position where the user will be positioned when inserting the proposal in the text box. For example if
     * the proposal is 'UVM_NONE' users will be positioned after 'E' (8-th position).
     */
    public int getCursorPositionAfterTakingProposal() {
        return cursorPositionAfterTakingProposal;
    }

    boolean isVerbosityValue() {
        return isVerbosityValue;
    }

}
