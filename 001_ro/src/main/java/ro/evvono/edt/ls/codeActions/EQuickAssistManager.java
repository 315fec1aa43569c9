/*
 * Supplies the language server's quick-assist proposals for e code. It looks up the editor open
 * for the viewer's path and runs an extract-method processor on that editor. The processor's
 * proposals are filed in the caller's map under the "refactor.extract" kind. The one enum constant
 * is the shared instance, and it keeps no state between calls.
 */
package ro.evvono.edt.ls.codeActions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.codeActions.ILSQuickAssistManager;
import ro.evvono.dvt.ls.codeActions.QuickAssistActionsManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.ui.editor.quickassist.EQuickAssistExtractMethodProcessor;
import ro.evvono.edt.base.ui.editor.quickassist.QuickAssistExtractMethodProposal;
import ro.evvono.edt.core.EPluginConfig;

/**
 * Common implementation manager of the «Quick Assist» mechanism for the language server
 * 
 */
public enum EQuickAssistManager implements ILSQuickAssistManager {
	INSTANCE;

	@Override
	public void computeQuickAssistProposals(BooleanSupplier isCanceled, Map<Class<?>, List<ICompletionProposal>> result,
			ITextViewer viewer, IDocument document) {
		// Cancellation is checked only once, before any work; a cancel that arrives later does not
		// stop the processor.
		if (isCanceled.getAsBoolean()) {
			return;
		}
		if (viewer == null) {
			return;
		}
		if (result == null) {
			result = new LinkedHashMap<>();
		}
		// Without an editor registered for the viewer's path there is nothing to analyse, so the
		// method returns without adding proposals.
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(viewer.getPath());
		if (editor == null) {
			return;
		}

		EQuickAssistExtractMethodProcessor processor = new EQuickAssistExtractMethodProcessor(
				EPluginConfig.getInstance(), viewer, editor);

		// The class set names the one proposal type handed over with this batch, while
		// getProposals(false) supplies the proposals themselves.
		Set<Class<?>> classes = new HashSet<Class<?>>(Arrays.asList(QuickAssistExtractMethodProposal.class));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(result, classes, "refactor.extract",
				processor.getProposals(false));
	}

}
