/*
 * Adapts the language server's quick-fix request to the e quick-fix utility. Every argument is
 * passed through unchanged, together with the e plugin configuration, and the utility's list is
 * returned as is. Cancellation is the only thing converted: it is bridged from a BooleanSupplier
 * to a progress monitor.
 */
package ro.evvono.edt.ls.codeActions;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ls.codeActions.ILSQuickFixManager;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;
import ro.evvono.edt.core.EPluginConfig;

/**
 * Common implementation manager of the «Quick Fix» mechanism for the language servers
 * 
 */
public enum EQuickFixManager implements ILSQuickFixManager {
	INSTANCE;

	@Override
	public List<ICompletionProposal> getProposalsByKind(BooleanSupplier isCanceled, int quickfixKind, boolean useOnlyTemplates,
			IMarker marker, ITextViewer viewer, IRfScopeElement cuRfScopeElement, int offset, Position problemPosition,
			String problemMessage, List<ICompletionProposal> existingProposals, boolean useVeriFix) {
		// The anonymous monitor reads the supplier on every isCanceled() call, so a cancel made
		// after this method starts is seen whenever the utility polls the monitor.
		NullProgressMonitor progressMonitor = new NullProgressMonitor() {
			@Override
			public boolean isCanceled() {
				return isCanceled.getAsBoolean();
			}
		};
		return EQuickFixUtil.getInstance().getQuickFixes(EPluginConfig.getInstance(), quickfixKind, useOnlyTemplates,
				marker, viewer, cuRfScopeElement, offset, problemPosition, problemMessage, existingProposals, useVeriFix,
				progressMonitor);
	}

}
