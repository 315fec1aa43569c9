/*
 * Collects Verilog quick-assist proposals for one text viewer by running a fixed sequence of
 * proposal sources and handing each source's output to
 * QuickAssistActionsManager.addProposalsToResult, together with a set of accepted proposal classes
 * and a kind string. The editor for the viewer's path is looked up first. The add-parameter and
 * add-port actions need that editor, while every later processor is built from the viewer alone.
 * The cancellation supplier is polled between sources, so a cancelled request returns early and
 * resultMap keeps whatever earlier calls placed in it. No fields are kept, so each call starts
 * from freshly constructed sources and shares state only through resultMap and the singletons it
 * calls.
 */
package ro.evvono.vlogdt.ls.codeActions;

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
import ro.evvono.vlogdt.ui.editor.actions.VlogAbstractRefactorAddAction;
import ro.evvono.vlogdt.ui.editor.actions.VlogRefactorAddParameterAction;
import ro.evvono.vlogdt.ui.editor.actions.VlogRefactorAddPortAction;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistChangeMethodSignatureProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistCollapseMacroProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistConnectInstancePortsByNameProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistConnectInstancePortsByPositionProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExpandDotStarProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExpandMacroProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractMethodProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractToModuleProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractToModuleProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractVariableProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistForwardAllImplicitConnectionsProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistForwardImplicitPortConnectionProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistFunctionCallArgumentsToNamedProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistFunctionCallArgumentsToOrderedProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistJoinExternConstraintProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistJoinExternFunctionProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistMoveSelectionToNewFileProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistMoveSelectionToNewFileProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistSplitConstraintProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistSplitMethodProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistChangeMethodSignatureProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistCollapseMacroProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistConnectInstancePortsProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistExpandDotStarProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistExpandMacroProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistExtractMethodProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistExtractVariableProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistForwardAllImplicitConnectionsProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistForwardImplicitPortConnectionProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistFunctionCallArgumentsProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistJoinExternConstraintProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistJoinExternMethodProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistSplitConstraintProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistSplitMethodProcessor;

/**
 * A single-constant enum gives one instance per class loader, reached as
 * VlogQuickAssistManager.INSTANCE. It declares no fields, so concurrent calls share nothing
 * through it.
 */
public enum VlogQuickAssistManager implements ILSQuickAssistManager {
	INSTANCE;

	@Override
	public void computeQuickAssistProposals(BooleanSupplier isCancelled, Map<Class<?>, List<ICompletionProposal>> resultMap, ITextViewer textViewer, IDocument document) {
		// Polled before any work, so an already-cancelled request returns without even the editor
		// lookup.
		if (isCancelled.getAsBoolean())
			return;
		// A null viewer yields no proposals, because its path is needed for the editor lookup and
		// every source below is constructed from it.
		if (textViewer == null)
			return;

		if (resultMap == null)
			resultMap = new LinkedHashMap<>();

		// The editor is found by the viewer's path. When none is registered, the method returns
		// before any source runs, so the processors below, which themselves take only the viewer,
		// are skipped too.
		DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(textViewer.getPath());
		if (dvtEditor == null)
			return;

		// The add-parameter action is one of only two sources that take the editor. It receives
		// the viewer, null as its second argument, the path and the editor, and its output comes
		// from computeProposal rather than getProposals.
		VlogAbstractRefactorAddAction vlogAbstractRefactorAddParameterAction = new VlogRefactorAddParameterAction(textViewer, null, textViewer.getPath(), dvtEditor);
		// This set limits which proposal classes from this source are kept. Only
		// AddParameterProposal results can pass, under the "refactor" kind, even if computeProposal
		// returns other types.
		Set<Class<?>> supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {AddParameterProposal.class}));
		// Filed under the plain "refactor" kind, unlike the processors below, which use
		// "refactor.rewrite" or "refactor.extract". These strings match the Language Server
		// Protocol's code action kind names, so a client filtering by kind sees each group
		// separately.
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor", vlogAbstractRefactorAddParameterAction.computeProposal());
		// Each check sits between two sources, so cancellation stops before the next source is
		// even constructed, and entries already handed to resultMap are left in place.
		if (isCancelled.getAsBoolean())
			return;

		// Built with the same arguments as the add-parameter action, and likewise filtered to a
		// single class, AddPortProposal, under "refactor".
		VlogAbstractRefactorAddAction vlogAbstractRefactorAddPortAction = new VlogRefactorAddPortAction(textViewer, null, textViewer.getPath(), dvtEditor);
		// A fresh set replaces the previous one rather than mutating it, so no set already passed
		// to the manager is changed afterwards by this method.
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {AddPortProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor", vlogAbstractRefactorAddPortAction.computeProposal());
		if (isCancelled.getAsBoolean())
			return;

		// Conversions of call arguments to named and to ordered form come from one processor, so
		// its filter set holds both proposal classes.
		VlogQuickAssistFunctionCallArgumentsProcessor vlogQuickAssistFunctionCallArgumentsProcessor = new VlogQuickAssistFunctionCallArgumentsProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistFunctionCallArgumentsToNamedProposal.class, QuickAssistFunctionCallArgumentsToOrderedProposal.class}));
		// Every processor is called with getProposals(false). The same argument is used for
		// all of them, so changing it for one source changes only that source's proposals.
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistFunctionCallArgumentsProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Connecting instance ports by name and by position also share one processor, and both
		// classes are accepted under "refactor.rewrite".
		VlogQuickAssistConnectInstancePortsProcessor vlogQuickAssistConnectInstancePortsProcessor = new VlogQuickAssistConnectInstancePortsProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistConnectInstancePortsByNameProposal.class, QuickAssistConnectInstancePortsByPositionProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistConnectInstancePortsProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;
		// Expanding a dot-star connection is its own source with a single accepted class.
		VlogQuickAssistExpandDotStarProcessor vlogQuickAssistExpandDotStarProcessor = new VlogQuickAssistExpandDotStarProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistExpandDotStarProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistExpandDotStarProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// This and the next three sources form the "refactor.extract" group and run back to back:
		// extract to module, extract method, extract variable, and move selection to a new file.
		QuickAssistExtractToModuleProcessor quickAssistExtractToModuleProcessor = new QuickAssistExtractToModuleProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistExtractToModuleProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.extract", quickAssistExtractToModuleProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Only QuickAssistExtractMethodProposal instances from this processor pass the filter.
		VlogQuickAssistExtractMethodProcessor vlogQuickAssistExtractMethodProcessor = new VlogQuickAssistExtractMethodProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistExtractMethodProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.extract", vlogQuickAssistExtractMethodProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Only QuickAssistExtractVariableProposal instances from this processor pass the filter.
		VlogQuickAssistExtractVariableProcessor vlogQuickAssistExtractVariableProcessor = new VlogQuickAssistExtractVariableProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistExtractVariableProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.extract", vlogQuickAssistExtractVariableProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Last of the "refactor.extract" group; the call below is split over two lines but passes
		// the same kind of arguments as the others.
		QuickAssistMoveSelectionToNewFileProcessor quickAssistMoveSelectionToNewFileProcessor = new QuickAssistMoveSelectionToNewFileProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistMoveSelectionToNewFileProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.extract",
				quickAssistMoveSelectionToNewFileProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// From here to the end, every source uses "refactor.rewrite". The class this processor's
		// filter accepts is QuickAssistJoinExternFunctionProposal.
		VlogQuickAssistJoinExternMethodProcessor vlogQuickAssistJoinExternMethodProcessor = new VlogQuickAssistJoinExternMethodProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistJoinExternFunctionProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistJoinExternMethodProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Splitting a method is a separate source from joining one, each filtered to its own
		// class.
		VlogQuickAssistSplitMethodProcessor vlogQuickAssistSplitMethodProcessor = new VlogQuickAssistSplitMethodProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistSplitMethodProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistSplitMethodProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// The constraint join and split sources mirror the method join and split pair above, each
		// with one accepted class.
		VlogQuickAssistJoinExternConstraintProcessor vlogQuickAssistJoinExternConstraintProcessor = new VlogQuickAssistJoinExternConstraintProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistJoinExternConstraintProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistJoinExternConstraintProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Only QuickAssistSplitConstraintProposal instances from this processor pass the filter.
		VlogQuickAssistSplitConstraintProcessor vlogQuickAssistSplitConstraintProcessor = new VlogQuickAssistSplitConstraintProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistSplitConstraintProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistSplitConstraintProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Expanding and collapsing a macro are two separate processors, each filtered to its own
		// proposal class.
		VlogQuickAssistExpandMacroProcessor vlogQuickAssistExpandMacroProcessor = new VlogQuickAssistExpandMacroProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistExpandMacroProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistExpandMacroProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Only QuickAssistCollapseMacroProposal instances from this processor pass the filter.
		VlogQuickAssistCollapseMacroProcessor vlogQuickAssistCollapseMacroProcessor = new VlogQuickAssistCollapseMacroProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistCollapseMacroProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistCollapseMacroProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Changing a method signature is offered as a rewrite, separate from the add-parameter
		// action, which is filed under "refactor" and filtered to AddParameterProposal.
		VlogQuickAssistChangeMethodSignatureProcessor vlogQuickAssistChangeMethodSignatureProcessor = new VlogQuickAssistChangeMethodSignatureProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistChangeMethodSignatureProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistChangeMethodSignatureProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// Forwarding all implicit connections and forwarding a single implicit port connection are
		// two separate sources, each limited to its own proposal class.
		VlogQuickAssistForwardAllImplicitConnectionsProcessor vlogQuickAssistForwardAllImplicitConnectionsProcessor = new VlogQuickAssistForwardAllImplicitConnectionsProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistForwardAllImplicitConnectionsProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistForwardAllImplicitConnectionsProcessor.getProposals(false));
		if (isCancelled.getAsBoolean())
			return;

		// The final source has no cancellation check after it, because the method ends right after
		// this call.
		VlogQuickAssistForwardImplicitPortConnectionProcessor vlogQuickAssistForwardImplicitPortConnectionProcessor = new VlogQuickAssistForwardImplicitPortConnectionProcessor(textViewer);
		supportedProposals = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {QuickAssistForwardImplicitPortConnectionProposal.class}));
		QuickAssistActionsManager.INSTANCE.addProposalsToResult(resultMap, supportedProposals, "refactor.rewrite", vlogQuickAssistForwardImplicitPortConnectionProcessor.getProposals(false));
	}
}
