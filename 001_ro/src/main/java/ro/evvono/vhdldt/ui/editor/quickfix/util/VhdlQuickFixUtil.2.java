/*
 * Shared singleton that fills in the language-specific pieces of VhdlQuickFixUtilCommon. Proposal
 * collection with a monitor is delegated to doCollectProposals. The add-port and add-parameter
 * factories choose between the VHDL and Verilog quick fix classes by the marker's nature id. They
 * return null when no class fits, and callers must handle that null. Updating an instance always
 * yields UpdateEntityInstanceQuickFix.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.util;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.AbstractQuickFix;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.DesignElementQuickFixProxy;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddGenericQuickFix;
import ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.UpdateEntityInstanceQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddParameterQuickFix;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.AddPortQuickFix;

public class VhdlQuickFixUtil extends VhdlQuickFixUtilCommon {
    /**
     * Created lazily by getInstance and then reused by the visitors in this package through the
     * static accessor.
     */
    private static VhdlQuickFixUtil instance;
    /**
     * Private monitor object used only around the creation of the instance.
     */
    private static final Object lock = new Object();

    /**
     * The first call creates the instance while holding the lock. Once the field is set, later
     * calls return that same object.
     */
    public static VhdlQuickFixUtil getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new VhdlQuickFixUtil();
            }
        }

        return instance;
    }

    @Override
    protected List<ICompletionProposal> collectProposals(int dotPosition, boolean isTypedInWorkspace, IMarker marker,
            ITextViewer viewer, Object project, int column, Position statementPosition,
            String hidOrOperatorName, List<ICompletionProposal> proposals,
            boolean isDoubleOrTripleUnderscoreQuotedRHS, IProgressMonitor monitor) {
        // Every argument is forwarded except isDoubleOrTripleUnderscoreQuotedRHS, which is
        // dropped. A fixed false is supplied as the last argument to doCollectProposals.
        return doCollectProposals(dotPosition, isTypedInWorkspace, marker, viewer, project, column,
                statementPosition, hidOrOperatorName, proposals, monitor, false);
    }

    @Override
    protected List<ICompletionProposal> collectProposalsWithoutMonitor(int dotPosition, boolean isTypedInWorkspace,
            IMarker marker, ITextViewer viewer, Object project, int column, Position statementPosition,
            String hidOrOperatorName, List<ICompletionProposal> proposals,
            boolean isDoubleOrTripleUnderscoreQuotedRHS) {
        // Always yields null, so callers of the monitor-free variant receive no list.
        return null;
    }

    @Override
    protected AbstractQuickFix createAddPortQuickFix(IHidOperator hidOperator, DesignElementQuickFixProxy quickFixMarker,
            IMarker marker, ITextViewer viewer) {
        // The guard is needed because a switch on a null String throws NullPointerException; a
        // missing nature id yields null instead.
        if (quickFixMarker.getNatureId() != null) {
            switch (quickFixMarker.getNatureId()) {
                case "ro.evvono.vhdldt.VhdlNature":
                    // The VHDL port fix is written fully qualified because the simple name
                    // AddPortQuickFix refers to the imported Verilog class. The right-hand hids of
                    // the operator, filtered by HID_FILTER, are passed along.
                    return new ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddPortQuickFix(marker, viewer,
                            quickFixMarker.getDesignElement(), hidOperator.getRHHids(HID_FILTER),
                            quickFixMarker.getMissingName(), quickFixMarker.getMissingKind());
                case "ro.evvono.vlogdt.VlogNature":
                    // The Verilog port fix gets the same arguments as the VHDL one.
                    return new AddPortQuickFix(marker, viewer, quickFixMarker.getDesignElement(),
                            hidOperator.getRHHids(HID_FILTER), quickFixMarker.getMissingName(),
                            quickFixMarker.getMissingKind());
            }
        }
        // Reached for a null nature id and for any nature id other than the two handled above.
        return null;
    }

    @Override
    protected AbstractQuickFix createUpdateInstanceQuickFix(List<IHidOperator> hidOperators,
            DesignElementQuickFixProxy quickFixMarker, Collection<? extends IRfPortElement> nonInput, IMarker marker,
            ITextViewer viewer, IRfInstanceElement context) {
        // The marker proxy is not consulted here; the fix is built from the instance context, all
        // operators and the non-input ports.
        return new UpdateEntityInstanceQuickFix(marker, viewer, context, hidOperators, nonInput);
    }

    @Override
    protected AbstractQuickFix createAddParameterQuickFix(IHidOperator hidOperator,
            DesignElementQuickFixProxy quickFixMarker, IMarker marker, ITextViewer viewer) {
        // Same null guard as for ports, for the same switch-on-String reason.
        if (quickFixMarker.getNatureId() != null) {
            switch (quickFixMarker.getNatureId()) {
                case "ro.evvono.vhdldt.VhdlNature":
                    // Unlike the port fix, neither parameter fix receives hids from hidOperator;
                    // only the design element, missing name and kind are passed.
                    return new AddGenericQuickFix(marker, viewer, quickFixMarker.getDesignElement(),
                            quickFixMarker.getMissingName(), quickFixMarker.getMissingKind());
                case "ro.evvono.vlogdt.VlogNature":
                    // The Verilog nature maps to the imported AddParameterQuickFix.
                    return new AddParameterQuickFix(marker, viewer, quickFixMarker.getDesignElement(),
                            quickFixMarker.getMissingName(), quickFixMarker.getMissingKind());

            }
        }
        // Any unhandled or missing nature id leaves the caller with null.
        return null;
    }
}
