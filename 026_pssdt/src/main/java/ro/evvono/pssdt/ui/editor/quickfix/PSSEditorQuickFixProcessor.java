/*
 * Editor-side quick-fix processor for PSS. It hands proposal building to PSSQuickFixUtil, scope
 * lookup to RfUtils and marker type sets to PSSProblemCategories, while the inherited
 * EditorQuickFixProcessor decides when each hook is called. Proposals are ordered by one
 * QuickFixProposalSorter, and no quick assists are offered.
 */
package ro.evvono.pssdt.ui.editor.quickfix;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.editor.quickfix.util.PSSQuickFixUtil;

public class PSSEditorQuickFixProcessor extends EditorQuickFixProcessor {

	/**
	 * One sorter per processor; the sorter has no fields, so the same instance serves every call.
	 */
	private QuickFixProposalSorter fSorter = new QuickFixProposalSorter();

	public PSSEditorQuickFixProcessor(ITextEditor editor) {
		super(editor);
	}

	@Override
	public List<ICompletionProposal> getProposalsByKind(int kind, boolean addVerilogProposals, IMarker problemMarker,
			ITextViewer viewer, IRfScopeElement scope, int offset, Position problemPosition, String markerDescription,
			List<ICompletionProposal> resultList, boolean allowOtherFileSearch) {
		// Passes every argument through unchanged, including the caller's resultList and its
		// allowOtherFileSearch choice.
		return PSSQuickFixUtil.getProposalsByKind(kind, addVerilogProposals, problemMarker, viewer, scope, offset,
				problemPosition, markerDescription, resultList, allowOtherFileSearch);
	}

	@Override
	public IRfScopeElement getRfScope(ITextEditor editor, IDocument document, int offset) {
		return RfUtils.getRfScope(editor, document, offset);
	}

	@Override
	public Comparator<? super ICompletionProposal> getProposalsSorter() {
		return fSorter;
	}

	@Override
	public Set<String> getQuickFixMarkerIds() {
		// A narrower set than getProblemMarkerIds, which returns all PSS marker classes.
		return PSSProblemCategories.pssPrimaryMarkerClasses;
	}

	@Override
	public Set<String> getProblemMarkerIds() {
		return PSSProblemCategories.pssAllMarkerClasses;
	}

	@Override
	public ICompletionProposal[] getQuickAssistProposals(ITextViewer viewer) {
		// Always an empty array, so this processor contributes no quick assists.
		return new ICompletionProposal[0];
	}

}
