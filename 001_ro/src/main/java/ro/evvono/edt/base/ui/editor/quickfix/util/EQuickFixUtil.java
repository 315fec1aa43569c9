/*
 * Provides one lazily created shared instance of the quick-fix helper. Its quick-fix computation
 * forwards to the inherited computeCommonQuickFixes, and its content-assist variant returns null.
 */
package ro.evvono.edt.base.ui.editor.quickfix.util;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.edt.base.core.IEPluginConfig;

public class EQuickFixUtil extends EQuickFixUtilCommon {
	/**
	 * volatile makes a thread that sees a non-null instance in getInstance also see a fully
	 * constructed object, which the unlocked first check depends on.
	 */
	private static volatile EQuickFixUtil instance;
	private static final Object lock = new Object();

	/**
	 * Returns the singleton instance.
	 */
	public static EQuickFixUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				// Two threads can both pass the outer check, so this second check under the lock
				// lets only the first one construct the instance.
				if (instance == null) {
					instance = new EQuickFixUtil();
				}
			}
		}
		return instance;
	}

	@Override
	protected List<ICompletionProposal> computeQuickFixes(
			IEPluginConfig pluginConfig, int startIndex, boolean offsetBased,
			IMarker errorMarker, ITextViewer viewer, IRfScopeElement moduleDef,
			int offset, Position nameExtent, String errorName,
			List<ICompletionProposal> proposals, boolean onlyReplacements,
			IProgressMonitor monitor) {
		// The onlyReplacements flag is not passed on; computeCommonQuickFixes always receives false as
		// its last argument.
		return computeCommonQuickFixes(pluginConfig, startIndex,
				offsetBased, errorMarker, viewer, moduleDef, offset,
				nameExtent, errorName, proposals, monitor, false);
	}

	@Override
	protected List<ICompletionProposal> computeContentAssistQuickFixes(
			IEPluginConfig pluginConfig, int startIndex, boolean offsetBased,
			IMarker errorMarker, ITextViewer viewer, IRfScopeElement moduleDef,
			int offset, Position nameExtent, String errorName,
			List<ICompletionProposal> proposals, boolean onlyReplacements) {
		// Callers get null here, not an empty list.
		return null;
	}
}
