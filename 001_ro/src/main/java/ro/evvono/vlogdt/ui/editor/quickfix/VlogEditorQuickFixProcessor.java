/*
 * Adapts the shared editor quick-fix machinery to Verilog files by routing each hook to a
 * Verilog-specific helper. Proposals by kind come from the VlogQuickFixUtil singleton. Linting
 * markers near the caret are gathered by the Verissimo autofix utilities, and that wrapper list is
 * the input from which the waive, autofix, AI-autofix and AI-explain proposals are built. Scope
 * lookup, marker-id sets and the proposal sorter are also supplied here, and quick assists are
 * built by running seventeen refactoring processors against the viewer and merging whatever each
 * returns.
 */
package ro.evvono.vlogdt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalsWrapper;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixAnnotationWrapper;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAIAutofixManager;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixQuickFixProposalsUtils;
import ro.evvono.vlogdt.linter.ui.LintingProblemsManager;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractToModuleProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistMoveSelectionToNewFileProcessor;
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
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistRenameInFileProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistSplitConstraintProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistSplitMethodProcessor;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class VlogEditorQuickFixProcessor extends EditorQuickFixProcessor {

	/**
	 * Created once per processor and returned by every getProposalsSorter call, so every sort
	 * requested through this processor uses this one comparator instance.
	 */
	private QuickFixProposalSorter fSorter = new QuickFixProposalSorter();
	
	/**
	 * The editor goes only to the base constructor; this class keeps no editor reference of its
	 * own.
	 */
	public VlogEditorQuickFixProcessor(ITextEditor editor) {
		super(editor);
	}

	/**
	 * Get a list of proposals based on quick fix kind.
	 * 
	 * @return a list with proposals
	 */
	@Override
	public List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker,
			ITextViewer viewer, IRfScopeElement scope, int offset, Position selectedRegion, String selectedText, 
			List<ICompletionProposal> proposals, boolean startMonitorJob) {
		
		// Forwards every argument unchanged, including the caller's proposals list and
		// startMonitorJob flag, and adds a fresh NullProgressMonitor, so the helper gets no
		// progress reporting and sees no cancellation unless it cancels that monitor itself.
		return VlogQuickFixUtil.getInstance().getQuickFixes(quickFixKind, isHierarchical, marker, viewer, scope,
				offset, selectedRegion, selectedText, proposals, startMonitorJob, new NullProgressMonitor());
	}

	@Override
	public List<QuickFixAnnotationWrapper> collectLintingMarkers(int offset, IDocument doc, int lineNo, IAnnotationModel annotationModel) {
		// Collection uses both the caret offset and its line number in the given document and
		// annotation model; the returned wrappers are the input the getLinting...FromMarkers
		// methods below take.
		return VerissimoAutofixQuickFixProposalsUtils.INSTANCE.collectLintingMarkers(offset, doc, lineNo, annotationModel);
	}

	@Override
	public List<QuickProposalsWrapper> getLintingWaiveHitsProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingMarkers) {
		// Waive-hit proposals are built by the same utility singleton that collected the markers.
		return VerissimoAutofixQuickFixProposalsUtils.INSTANCE.getWaiveHitsProposalsFromMarkers(lintingMarkers);
	}

	@Override
	public List<QuickProposalsWrapper> getLintingAutofixProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingMarkers) {
		// Non-AI autofix proposals come from that singleton as well, so the waive and autofix
		// paths share one helper.
		return VerissimoAutofixQuickFixProposalsUtils.INSTANCE.getAutofixProposalsFromMarkers(lintingMarkers);
	}

	@Override
	public List<QuickProposalsWrapper> getLintingAIAutofixProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingMarkers) {
	    // AI autofix proposals come from a separate manager, reached through its getInstance4
	    // accessor, not from the autofix utilities.
	    return VerissimoAIAutofixManager.getInstance4().getAIAutofixProposalsFromMarkers(lintingMarkers);
	}

	@Override
	public List<QuickProposalsWrapper> getLintingAIExplainProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingMarkers) {
	    // The AI explanation proposals use the same manager and take the same marker wrappers as
	    // the AI autofix path above.
	    return VerissimoAIAutofixManager.getInstance4().getAIExplainProposalsFromMarkers(lintingMarkers);
	}

	@Override
	public boolean isLintingMarker(MarkerAnnotation markerAnnotation) {
		// Unwraps the IMarker carried by the annotation and lets the linting problems manager
		// decide, so the answer depends on the marker, not on the annotation's class.
		return LintingProblemsManager.getInstance().isLintingMarker(markerAnnotation.getMarker());
	}

	@Override
	public IRfScopeElement getRfScope(ITextEditor textEditor,IDocument document,int offset){
		// Scope resolution at the offset is left to the reflection utilities; the two true flags
		// and the null last argument are the same on every call.
		return RfUtils.getInstance().findScope(textEditor, document, offset, true, true, null);
	}

	@Override
	public Comparator<? super ICompletionProposal> getProposalsSorter() {
		return fSorter;
	}

	@Override
	public Set<String> getQuickFixMarkerIds() {
	    // Quick fixes use the known marker ids, a set kept apart from the full set that
	    // getProblemMarkerIds returns; the static set itself is returned, not a copy.
	    return VlogProblemCategories.knownMarkerIds;
	}

	@Override
	public Set<String> getProblemMarkerIds() {
	    // Returns the static set of all Verilog problem marker ids, again without copying it.
	    return VlogProblemCategories.allMarkerIds;
	}

	@Override
	public ICompletionProposal[] getQuickAssistProposals(ITextViewer viewer) {
        // The list is filled in the fixed order of the blocks below, and that order is the order
        // of the assists in the returned array.
        List<ICompletionProposal> quickAssistProposals = new ArrayList<>();
        
        // Every call builds a new processor bound to the viewer and always calls getProposals with
        // false; a null result is skipped because Arrays.asList throws a NullPointerException on a
        // null array, and an empty one would add nothing anyway.
        ICompletionProposal[] extractToVariableProposals = new VlogQuickAssistExtractVariableProcessor(viewer).getProposals(false);
        if (extractToVariableProposals != null
                && extractToVariableProposals.length != 0)
            quickAssistProposals.addAll(Arrays.asList(extractToVariableProposals));
        
        ICompletionProposal[] extractToMethodProposals = new VlogQuickAssistExtractMethodProcessor(viewer).getProposals(false);
        if (extractToMethodProposals != null
                && extractToMethodProposals.length != 0)
            quickAssistProposals.addAll(Arrays.asList(extractToMethodProposals));
       
        ICompletionProposal[] renameInFileProposals = new VlogQuickAssistRenameInFileProcessor(viewer).getProposals(false);
        if (renameInFileProposals != null
                && renameInFileProposals.length != 0)
            quickAssistProposals.addAll(Arrays.asList(renameInFileProposals));
        
        ICompletionProposal[] splitMethodProposal = new VlogQuickAssistSplitMethodProcessor(viewer).getProposals(false);
        if (splitMethodProposal != null
                && splitMethodProposal.length != 0)
            quickAssistProposals.addAll(Arrays.asList(splitMethodProposal));

        ICompletionProposal[] joinExternMethod = new VlogQuickAssistJoinExternMethodProcessor(viewer).getProposals(false);
        if (joinExternMethod != null
                && joinExternMethod.length != 0)
            quickAssistProposals.addAll(Arrays.asList(joinExternMethod));

        ICompletionProposal[] functionCallArguments = new VlogQuickAssistFunctionCallArgumentsProcessor(viewer).getProposals(false);
        if (functionCallArguments != null
                && functionCallArguments.length != 0)
            quickAssistProposals.addAll(Arrays.asList(functionCallArguments));

        ICompletionProposal[] expandDotStar = new VlogQuickAssistExpandDotStarProcessor(viewer).getProposals(false);
        if (expandDotStar != null
                && expandDotStar.length != 0)
            quickAssistProposals.addAll(Arrays.asList(expandDotStar));

        // This processor and the one in the next block both run on every call and their proposals
        // are simply appended; nothing here removes duplicates.
        ICompletionProposal[] forwardImplicitPortConnections = new VlogQuickAssistForwardAllImplicitConnectionsProcessor(viewer).getProposals(false);
        if (forwardImplicitPortConnections != null
                && forwardImplicitPortConnections.length != 0)
            quickAssistProposals.addAll(Arrays.asList(forwardImplicitPortConnections));

        ICompletionProposal[] forwardImplicitPortConnection = new VlogQuickAssistForwardImplicitPortConnectionProcessor(viewer).getProposals(false);
        if (forwardImplicitPortConnection != null
                && forwardImplicitPortConnection.length != 0)
            quickAssistProposals.addAll(Arrays.asList(forwardImplicitPortConnection));

        ICompletionProposal[] bindInstancePC = new VlogQuickAssistConnectInstancePortsProcessor(viewer).getProposals(false);
        if (bindInstancePC != null
                && bindInstancePC.length != 0)
            quickAssistProposals.addAll(Arrays.asList(bindInstancePC));

        ICompletionProposal[] extractModule = new QuickAssistExtractToModuleProcessor(viewer).getProposals(false);
        if (extractModule != null
                && extractModule.length != 0)
            quickAssistProposals.addAll(Arrays.asList(extractModule));

        ICompletionProposal[] movetoNewFile = new QuickAssistMoveSelectionToNewFileProcessor(viewer).getProposals(false);
        if (movetoNewFile != null
                && movetoNewFile.length != 0)
            quickAssistProposals.addAll(Arrays.asList(movetoNewFile));

        // Macro expansion here and collapse in the next block are queried independently, so both
        // kinds of proposal can appear together.
        ICompletionProposal[] expandMacro = new VlogQuickAssistExpandMacroProcessor(viewer).getProposals(false);
        if (expandMacro != null
                && expandMacro.length != 0)
            quickAssistProposals.addAll(Arrays.asList(expandMacro));

        ICompletionProposal[] collapseMacro = new VlogQuickAssistCollapseMacroProcessor(viewer).getProposals(false);
        if (collapseMacro != null
                && collapseMacro.length != 0)
            quickAssistProposals.addAll(Arrays.asList(collapseMacro));

        ICompletionProposal[] splitConstraint = new VlogQuickAssistSplitConstraintProcessor(viewer).getProposals(false);
        if (splitConstraint != null
                && splitConstraint.length != 0)
            quickAssistProposals.addAll(Arrays.asList(splitConstraint));

        ICompletionProposal[] joinConstraint = new VlogQuickAssistJoinExternConstraintProcessor(viewer).getProposals(false);
        if (joinConstraint != null
                && joinConstraint.length != 0)
            quickAssistProposals.addAll(Arrays.asList(joinConstraint));

        // This assist is queried last, so its proposals always end the returned array.
        ICompletionProposal[] changeMethodSignature = new VlogQuickAssistChangeMethodSignatureProcessor(viewer).getProposals(false);
        if (changeMethodSignature != null
                && changeMethodSignature.length != 0)
            quickAssistProposals.addAll(Arrays.asList(changeMethodSignature));

        // The array is sized exactly to the list, so that same array is filled and returned; when
        // no processor contributed, the result is an empty array, never null.
        return quickAssistProposals
                .toArray(new ICompletionProposal[quickAssistProposals.size()]);
	}
}
