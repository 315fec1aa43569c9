/*
 * Serves quick-fix proposals for a language-server code action by passing the request to the
 * Verilog quick-fix utility, with the caller's cancellation check wrapped in a progress monitor.
 */
package ro.evvono.vlogdt.ls.codeActions;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ls.codeActions.ILSQuickFixManager;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * A single-constant enum gives one shared, stateless instance of the manager.
 */
public enum VlogQuickFixManager implements ILSQuickFixManager {
    INSTANCE;

    private VlogQuickFixManager() {

    }

    @Override
    public List<ICompletionProposal> getProposalsByKind(BooleanSupplier isCancelled, int quickKind, boolean makeQuickFix, IMarker marker,
            ITextViewer viewer, IRfScopeElement scope, int actionOffset, Position offsetPos, String completeTextStr,
            List<ICompletionProposal> result, boolean tokenSimpleNameOnly) {

        // The monitor asks the supplier each time isCanceled is called, so a cancellation made
        // while fixes are being computed is still seen.
        NullProgressMonitor monitor = new NullProgressMonitor() {
            @Override
            public boolean isCanceled() {
                return isCancelled.getAsBoolean();
            }
        };


        // Every other argument is passed through unchanged, and the utility's list is returned as
        // is.
        return VlogQuickFixUtil.getInstance().getQuickFixes(quickKind, makeQuickFix, marker, viewer, scope, actionOffset, offsetPos,
                completeTextStr, result, tokenSimpleNameOnly, monitor);
    }
}
