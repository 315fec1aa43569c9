/*
 * Connects the editor's quick fix machinery to the MSDL model. Proposals for a marker are built by
 * MSDLQuickFixUtil, the scope at the caret comes from RfUtils, and proposals are ordered by one
 * QuickFixProposalSorter kept for the life of the processor. The primary marker classes decide
 * which problems are offered fixes, while the wider set of all marker classes names the recognised
 * problems. Quick assists are not supplied here, since an empty array is always returned.
 */
package ro.evvono.msdldt.ui.editor.quickfix;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.ui.editor.quickfix.util.MSDLQuickFixUtil;

public class MSDLEditorQuickFixProcessor extends EditorQuickFixProcessor
{
	/** The quick proposals sorter */
	private QuickFixProposalSorter fSorter = new QuickFixProposalSorter();
	
	
	/*************************************************************************************************
	 *                                                                                               *
	 *                               C O N S T R U C T O R                                           *
	 *                                                                                               *
	 *************************************************************************************************/

	public MSDLEditorQuickFixProcessor (ITextEditor textEditor) {
		super (textEditor);
	}

	
	/*************************************************************************************************
	 *                                                                                               *
	 *                             A B S T R A C T    M E T H O D S                                  *
	 *                                                                                               *
	 *************************************************************************************************/
	
	@Override
	public List<ICompletionProposal> getProposalsByKind (int quickFixKind, boolean isHierarchical, IMarker marker, ITextViewer viewer,
			IRfScopeElement scope, int offset, Position position, String elementName, List<ICompletionProposal> proposals, boolean startMonitorJob
	) {
		// Passes the caller's proposals list through, unlike the problems view generator, which
		// always starts from a new empty list.
		return MSDLQuickFixUtil.getProposalsByKind (quickFixKind, isHierarchical, marker, viewer, 
				scope, offset, position, elementName, proposals, startMonitorJob);
	}

	@Override
	public IRfScopeElement getRfScope (ITextEditor textEditor, IDocument document, int offset) {
		// The scope is resolved from the editor and document at the offset, not from a marker.
		return RfUtils.getRfScope (textEditor, document, offset);
	}

	@Override
	public Comparator<? super ICompletionProposal> getProposalsSorter () {
		return fSorter;
	}

	/**
	 * Only markers in this set are offered quick fixes; the all-marker set is the wider set of
	 * recognised problems.
	 */
	@Override
	public Set<String> getQuickFixMarkerIds () {
		return MSDLProblemCategories.msdlPrimaryMarkerClasses;
	}
	
	@Override
	public Set<String> getProblemMarkerIds () {
		return MSDLProblemCategories.msdlAllMarkerClasses;
	}
	
	@Override
	public ICompletionProposal[] getQuickAssistProposals (ITextViewer viewer) {
		// An empty array, not null, so callers can iterate it without a check.
		return new ICompletionProposal [0];
	}
}
