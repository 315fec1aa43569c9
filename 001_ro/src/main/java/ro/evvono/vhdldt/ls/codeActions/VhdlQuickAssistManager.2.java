/*
 * Collects VHDL refactoring quick assists for the editor behind a text viewer, in a fixed order:
 * add port, add generic, then extract variable. Each step builds its action or processor for the
 * viewer's path and editor and passes the proposals to QuickAssistActionsManager, together with a
 * one-class set naming the expected proposal type and a category string. Cancellation is polled
 * before the first step and again before each later one, so a cancel keeps whatever earlier steps
 * already added.
 */
package ro.evvono.vhdldt.ls.codeActions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.codeActions.ILSQuickAssistManager;
import ro.evvono.dvt.ls.codeActions.QuickAssistActionsManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vhdldt.ui.editor.actions.VhdlAbstractRefactorAddAction;
import ro.evvono.vhdldt.ui.editor.actions.VhdlRefactorAddGenericAction;
import ro.evvono.vhdldt.ui.editor.actions.VhdlRefactorAddPortAction;
import ro.evvono.vhdldt.ui.editor.quickassist.VhdlQuickAssistExtractVariableProcessor;
import ro.evvono.vhdldt.ui.editor.quickfix.QuickAssistExtractVariableProposal;

public enum VhdlQuickAssistManager implements ILSQuickAssistManager {

	INSTANCE;

	@Override
	public void computeQuickAssistProposals(BooleanSupplier isMonitorCancelled,
			Map<Class<?>, List<ICompletionProposal>> result, ITextViewer viewer, IDocument document) {
		// Returns before any work when the request is already cancelled or no viewer is given.
		if (isMonitorCancelled.getAsBoolean()) {
			return;
		}
		if (viewer == null) {
			return;
		}

		// A null map is replaced by a fresh LinkedHashMap so the additions below never receive
		// null.
		if (result == null) {
			result = new LinkedHashMap<>();
		}
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(viewer.getPath());
		// Without an editor for the viewer's path, no proposals are produced.
		if (editor == null) {
			return;
		}
		// The second argument is passed null for both add actions.
		VhdlAbstractRefactorAddAction proc = new VhdlRefactorAddPortAction(viewer, null, viewer.getPath(), editor);
		HashSet<Class<?>> fixes = new HashSet<Class<?>>(Arrays.asList(AddPortProposal.class));
		ICompletionProposal proposal = proc.computeProposal();
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(result, fixes, "refactor", proposal);

		// Checked between steps so a late cancel still keeps the add-port result.
		if (isMonitorCancelled.getAsBoolean()) {
			return;
		}
		VhdlRefactorAddGenericAction proc2 = new VhdlRefactorAddGenericAction(viewer, null, viewer.getPath(), editor);
		HashSet<Class<?>> fixes2 = new HashSet<Class<?>>(Arrays.asList(AddGenericProposal.class));
		ICompletionProposal proposal2 = proc2.computeProposal();
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(result, fixes2, "refactor", proposal2);

		if (isMonitorCancelled.getAsBoolean()) {
			return;
		}

		// The extract-variable step needs only the viewer and yields a list, filed under
		// "refactor.extract" rather than "refactor".
		VhdlQuickAssistExtractVariableProcessor processor = new VhdlQuickAssistExtractVariableProcessor(viewer);
		HashSet<Class<?>> fixes3 = new HashSet<Class<?>>(Arrays.asList(QuickAssistExtractVariableProposal.class));
		List<ICompletionProposal> proposal3 = processor.getProposals(false);
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(result, fixes3, "refactor.extract", proposal3);
	}

}
