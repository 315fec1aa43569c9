/*
 * Supplies VHDL code completion for an editor. computeCompletionProposals checks the manager's
 * project and a feature availability check. computeProposals then runs an R2LProposalManager over
 * the document at the cursor, and createProposals wraps each returned element in an
 * RfLazyCompletionProposal. The shared manager provides the project, source context, current file
 * and the auto-instance switch, which is read both before and after the proposal computation. On
 * every failure path, including exceptions, these methods return null, so the editor shows no
 * proposals.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.IRfContentAssistProcessor;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.r2lparser.R2LProposalManager;
import ro.evvono.vhdldt.r2lparser.R2LResultContainer;

/**
 * Content assist processor.
 */
public class RfContentAssistProcessor implements IContentAssistProcessor, IRfContentAssistProcessor {

    /**
     * Supplies the project, current file, source context and auto-instance flag; it is set once,
     * in the constructor.
     */
    protected VhdlContentAssistProcessorManager manager;
    /**
     * Rewritten on each computeProposals run from the container's hasNoParts result.
     */
    protected boolean partial;

    public RfContentAssistProcessor(VhdlContentAssistProcessorManager manager) {
        this.manager = manager;
    }

    public VhdlContentAssistProcessorManager getManager() {
        return manager;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        try {
            RfProject project = manager.getProject();
            // Without a project there is nothing to resolve names against, so no proposals are
            // offered.
            if (project == null) {
                return null;
            }
            // Completion is offered only when the feature manager reports this feature key as
            // available for the underlying project.
            if (!DVTPlugin.getInstance().getFeatureManager().isFeatureAvailable(project.getProject(),
                    "F7668646C")) {
                return null;
            }

            ICompletionProposal[] returnValue = computeProposals(viewer, offset);
            if (returnValue != null) {
                return returnValue;
            }
            return null;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Context information, auto-activation characters, error messages and validators are not
     * provided; each of these methods returns null.
     */
    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    /**
     * Compute the proposals for the specified cursor position.
     *
     * @param viewer the viewer
     * @param cursorOffset the cursor offset
     * @return the completion proposals
     */
    private ICompletionProposal[] computeProposals(ITextViewer viewer, int cursorOffset) {
        try {
            // The auto-instance flag is checked before any document work is done.
            if (manager.isAutoInstanceDisabled()) {
                return null;
            }

            IDocument doc = viewer.getDocument();
            if (doc == null) {
                return null;
            }
            RfProject project = manager.getProject();

            R2LProposalManager proposalManager = new R2LProposalManager(project, manager.getSourceContext(), manager.getCurrentFile(), doc, cursorOffset);

            R2LResultContainer proposalContainer = proposalManager.computeProposals();
            if (proposalContainer == null) {
                return null;
            }

            // The flag is read again after computeProposals, which can take time, and once more
            // before building proposals. A switch made during the computation therefore still
            // suppresses the result.
            if (manager.isAutoInstanceDisabled()) {
                return null;
            }

            IRfNamedElement[] proposals = proposalContainer.elements;

            IRfScope scope = proposalContainer.scope;
            // Stored in the field partial, which is separate from the container's partial flag
            // passed on below.
            partial = proposalContainer.hasNoParts();

            if (manager.isAutoInstanceDisabled()) {
                return null;
            }

            return createProposals(viewer, proposals, proposalContainer.errorMessage, cursorOffset, proposalContainer.partial, scope);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Create the proposals from initial proposals in R2L format
     * @param viewer the viewer
     * @param r2lProposals the proposals
     * @param prefix the prefix
     * @param cursorOffset the cursor offset
     * @return the completion proposal array
     */
    private ICompletionProposal[] createProposals(ITextViewer viewer, IRfNamedElement[] r2lProposals,
            String prefix, int cursorOffset, boolean partialMatch, IRfScope scope) {

        // A container without an element array yields null, while an empty array yields an empty
        // proposal array.
        if (r2lProposals == null) {
            return null;
        }

        // Both preferences are read once per call and handed to every proposal, rather than looked
        // up for each element.
        int capitalizeDataTypes = VhdlPlugin
                .getInstance()
                .getLsPreferenceStore()
                .getInt("format.capitalization.data_types");

        boolean caInsertOptionalArguments = VhdlPlugin
                .getInstance()
                .getLsPreferenceStore()
                .getBoolean("ca.insert_optional_arguments");

        List<RfLazyCompletionProposal> returnValue = new ArrayList<>();
        // Creates one proposal per element, in the order the R2L manager returned them. All of
        // them share the same prefix, cursor offset, partial flag and scope.
        for (int i = 0; i < r2lProposals.length; ++i) {
            IRfNamedElement element = r2lProposals[i];
            returnValue.add(new RfLazyCompletionProposal(viewer, viewer.getDocument(), element, prefix, cursorOffset, partialMatch, scope, null, capitalizeDataTypes, caInsertOptionalArguments));
        }

        return returnValue.toArray(new RfLazyCompletionProposal[returnValue.size()]);
    }
}
