/*
 * Adapts the language-server quick-fix request to VhdlQuickFixUtil. The caller's cancellation
 * supplier is wrapped in a progress monitor, and the proposal list comes straight from
 * collectProposals.
 */
package ro.evvono.vhdldt.ls.codeActions;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ls.codeActions.ILSQuickFixManager;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;

public enum VhdlQuickFixManager implements ILSQuickFixManager {

	INSTANCE;

	@Override
	public List<ICompletionProposal> getProposalsByKind(BooleanSupplier isMonitorCancelled, int errorKind,
			boolean selectionSuffixEmpty, IMarker marker, ITextViewer viewer, IRfScopeElement processingElement,
			int markerEndOffset, Position selection, String addInfo, List<ICompletionProposal> proposals,
			boolean applyFixedNames) {
		// isCanceled polls the caller's supplier on each call, so collectProposals sees a cancel
		// made after the request has started.
		NullProgressMonitor progressMonitor = new NullProgressMonitor() {
			@Override
			public boolean isCanceled() {
				return isMonitorCancelled.getAsBoolean();
			}
		};
		// The with-monitor path leaves applyFixedNames unused, so it is not handed on.
		return VhdlQuickFixUtil.getInstance().collectProposals(errorKind, selectionSuffixEmpty, marker, viewer,
				processingElement, markerEndOffset, selection, addInfo, proposals, false, progressMonitor);
	}

}
