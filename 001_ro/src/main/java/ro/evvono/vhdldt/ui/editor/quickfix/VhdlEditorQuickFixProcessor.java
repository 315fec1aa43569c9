/*
 * Supplies VHDL editor quick fixes and quick assists by plugging VHDL pieces into the generic
 * processor. Fix proposals come from the shared VhdlQuickFixUtil singleton, scopes come from
 * RfUtils and marker ids come from VhdlProblemCategories. Results are ordered by one
 * QuickFixProposalSorter held per processor. Quick assist offers only the extract-variable
 * proposals.
 */
package ro.evvono.vhdldt.ui.editor.quickfix;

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
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.quickassist.VhdlQuickAssistExtractVariableProcessor;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;

public class VhdlEditorQuickFixProcessor extends EditorQuickFixProcessor {

	/**
	 * Created once per processor and returned by every getProposalsSorter call; the sorter has no
	 * fields, so one instance serves every sort.
	 */
	private QuickFixProposalSorter fSorter = new QuickFixProposalSorter();

	public VhdlEditorQuickFixProcessor(ITextEditor textEditor) {
		super(textEditor);
	}

	@Override
	public List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker, ITextViewer viewer,
			IRfScopeElement scope, int offset, Position position, String elementName, List<ICompletionProposal> proposals,
			boolean startMonitorJob) {
		// Adds to the caller's proposals list rather than a new one and passes startMonitorJob
		// through; the NullProgressMonitor means no progress is reported.
		return VhdlQuickFixUtil.getInstance().collectProposals(quickFixKind, isHierarchical, marker, viewer, scope, offset, position,
				elementName, proposals, startMonitorJob, new NullProgressMonitor());
	}

	@Override
	public IRfScopeElement getRfScope(ITextEditor textEditor, IDocument document, int offset) {
		return RfUtils.getRfScope(textEditor, document, offset);
	}

	@Override
	public Comparator<? super ICompletionProposal> getProposalsSorter() {
		return fSorter;
	}

	/**
	 * The primary marker classes decide which markers get quick fixes, while getProblemMarkerIds
	 * returns the wider set of all VHDL marker classes.
	 */
	@Override
	public Set<String> getQuickFixMarkerIds() {
		return VhdlProblemCategories.vhdlPrimaryMarkerClasses;
	}

	@Override
	public Set<String> getProblemMarkerIds() {
		return VhdlProblemCategories.vhdlAllMarkerClasses;
	}

	@Override
	public ICompletionProposal[] getQuickAssistProposals(ITextViewer viewer) {
		List<ICompletionProposal> quickAssistProposals = new ArrayList<ICompletionProposal>();

		DVTAbstractQuickAssistProposal[] proposals = new VhdlQuickAssistExtractVariableProcessor(viewer).getProposals(false);

		// A null or empty result leaves the list empty, so the method returns a zero-length array
		// rather than null.
		if (proposals != null && proposals.length != 0) {
			quickAssistProposals.addAll(Arrays.asList(proposals));
		}

		return quickAssistProposals.toArray(new ICompletionProposal[quickAssistProposals.size()]);
	}
}
