/*
 * Provides the shared VHDL quick-fix factory, which routes monitored requests to createQuickFixes
 * and builds the individual fix objects. Port and occurrence fixes pick a Verilog or a VHDL class
 * by comparing the proxy's nature id with two fixed nature strings. A null or unmatched id yields
 * null. The operator fix builds an UpdateEntityInstanceQuickFix whatever the nature.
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
	private static VhdlQuickFixUtil instance;
	private static final Object lock = new Object();

	/**
	 * The instance is created on the first call, while it is still null. After that every call
	 * returns the stored object.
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
	protected List<ICompletionProposal> createQuickFixesWithMonitor(
			int problemCategoryOrdinal, boolean reportedOnInstance,
			IMarker marker, ITextViewer viewer, Object context, int offset,
			Position position, String warnKind,
			List<ICompletionProposal> proposals, boolean isShownExplicitly,
			IProgressMonitor monitor) {
		// Every argument except isShownExplicitly is forwarded, and false is passed as the final
		// flag.
		return createQuickFixes(problemCategoryOrdinal, reportedOnInstance,
				marker, viewer, context, offset, position, warnKind, proposals,
				monitor, false);
	}

	@Override
	protected List<ICompletionProposal> createQuickFixesNoMonitor(
			int problemCategoryOrdinal, boolean reportedOnInstance,
			IMarker marker, ITextViewer viewer, Object context, int offset,
			Position position, String warnKind,
			List<ICompletionProposal> proposals, boolean isShownExplicitly) {
		// Without a monitor this factory produces no proposals and returns null, not an empty
		// list.
		return null;
	}

	@Override
	protected AbstractQuickFix createPortQuickFix(IHidOperator op,
			DesignElementQuickFixProxy designElemProxy, IMarker marker,
			ITextViewer viewer) {

		// The null test comes first so equals is never called on a null nature id. The operator's
		// right-hand hids, flattened with IGNORED_FLATTENING_OPTIONS, become the ports to add.
		if (designElemProxy.getNatureId() != null
				&& designElemProxy.getNatureId().equals("ro.evvono.vlogdt.VlogNature"))
			return new AddPortQuickFix(
					marker, viewer, designElemProxy.getInstanceElement(),
					op.getRHHids(IGNORED_FLATTENING_OPTIONS), designElemProxy
							.getDesignElement(), designElemProxy
							.getOtherElement());
		else if (designElemProxy.getNatureId() != null
				&& designElemProxy.getNatureId().equals("ro.evvono.vhdldt.VhdlNature")) {
			// The fully qualified name is needed because the simple name AddPortQuickFix is
			// imported for the Verilog class handled in the branch above.
			return new ro.evvono.vhdldt.ui.editor.quickfix.quickfixes.AddPortQuickFix(
					marker, viewer, designElemProxy.getInstanceElement(),
					op.getRHHids(IGNORED_FLATTENING_OPTIONS), designElemProxy
							.getDesignElement(), designElemProxy
							.getOtherElement());
		} else {
			return null;
		}
	}

	@Override
	protected AbstractQuickFix createOperatorQuickFix(List<IHidOperator> ops,
			DesignElementQuickFixProxy designElemProxy,
			Collection<? extends IRfPortElement> missingPorts,
			IMarker marker, ITextViewer viewer,
			IRfInstanceElement instanceElement) {
		// The instance element, operators and missing ports are passed through unchanged. The
		// proxy is not consulted here.
		return new UpdateEntityInstanceQuickFix(marker, viewer, instanceElement, ops, missingPorts);
	}

	@Override
	protected AbstractQuickFix createOccurrenceQuickFix(IHidOperator op,
			DesignElementQuickFixProxy designElemProxy, IMarker marker,
			ITextViewer viewer) {
		// The nature check matches createPortQuickFix: Verilog gets a parameter fix, VHDL a
		// generic fix, and anything else null.
		if (designElemProxy.getNatureId() != null
				&& designElemProxy.getNatureId().equals("ro.evvono.vlogdt.VlogNature")) {
			return new AddParameterQuickFix(marker, viewer, designElemProxy
					.getInstanceElement(), designElemProxy.getDesignElement(),
					designElemProxy.getOtherElement());
		} else if (designElemProxy.getNatureId() != null
				&& designElemProxy.getNatureId().equals("ro.evvono.vhdldt.VhdlNature")) {
			return new AddGenericQuickFix(marker, viewer, designElemProxy
					.getInstanceElement(), designElemProxy.getDesignElement(),
					designElemProxy.getOtherElement());
		} else {
			return null;
		}
	}
}
