/*
 * Collects VHDL quick-assist proposals for a text viewer into codeActionsMap in a fixed order: add
 * port, add generic, then extract variable. The first two are filed under "refactor" and the last
 * under "refactor.extract". Cancellation is checked before each step, so a cancelled request keeps
 * whatever was added before it. Nothing is added unless an editor is registered for the viewer's
 * path.
 */
package ro.evvono.vhdldt.ls.codeActions;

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
import ro.evvono.vhdldt.ui.editor.actions.VhdlAbstractRefactorAddAction;
import ro.evvono.vhdldt.ui.editor.actions.VhdlRefactorAddGenericAction;
import ro.evvono.vhdldt.ui.editor.actions.VhdlRefactorAddPortAction;
import ro.evvono.vhdldt.ui.editor.quickassist.VhdlQuickAssistExtractVariableProcessor;
import ro.evvono.vhdldt.ui.editor.quickfix.QuickAssistExtractVariableProposal;

public enum VhdlQuickAssistManager implements ILSQuickAssistManager {
	INSTANCE;

	@Override
	public void computeQuickAssistProposals(BooleanSupplier isCancelled, Map<Class<?>, List<ICompletionProposal>> codeActionsMap, ITextViewer textViewer, IDocument document) {
		if (isCancelled.getAsBoolean()) {
			return;
		}
		if (textViewer == null) {
			return;
		}

		// A null map is replaced by a new local map, so the steps below still run and write into
		// that local map.
		if (codeActionsMap == null) {
			codeActionsMap = new LinkedHashMap<>();
		}

		// The editor is looked up by the viewer's path; without one, no proposal is computed.
		DVTEditor editor_ = LSEditorsManager.INSTANCE.getEditor(textViewer.getPath());
		if (editor_ == null) {
			return;
		}
		{
			VhdlAbstractRefactorAddAction portAction_ = new VhdlRefactorAddPortAction(textViewer, null, textViewer.getPath(), editor_);
			// Only AddPortProposal is passed as an accepted kind for the add-port result.
			Set<Class<?>> acceptedKinds_ = new HashSet<>(Arrays.asList(AddPortProposal.class));
			QuickAssistActionsManager.INSTANCE.addProposalsToResult(codeActionsMap, acceptedKinds_, "refactor", portAction_.computeProposal());
		}

		if (isCancelled.getAsBoolean()) {
			return;
		}
		{
			VhdlRefactorAddGenericAction addGenericAction_ = new VhdlRefactorAddGenericAction(textViewer, null, textViewer.getPath(), editor_);
			// Same pattern as the port step, accepting AddGenericProposal.
			Set<Class<?>> acceptedKinds_ = new HashSet<>(Arrays.asList(AddGenericProposal.class));
			QuickAssistActionsManager.INSTANCE.addProposalsToResult(codeActionsMap, acceptedKinds_, "refactor", addGenericAction_.computeProposal());
		}

		if (isCancelled.getAsBoolean()) {
			return;
		}
		{
			VhdlQuickAssistExtractVariableProcessor extractProcessor_ = new VhdlQuickAssistExtractVariableProcessor(textViewer);
			Set<Class<?>> acceptedKinds_ = new HashSet<>(Arrays.asList(QuickAssistExtractVariableProposal.class));
			QuickAssistActionsManager.INSTANCE.addProposalsToResult(codeActionsMap, acceptedKinds_, "refactor.extract", extractProcessor_.getProposals(false));
		}
	}

}
