/*
 * Builds the proposal for moving a selection to a new file and decides whether the selection may
 * be used. createProposals returns a single proposal, using the selection start, text and file
 * prepared by the base extract processor. isSelectionValid limits how far a selection spanning
 * elements may cut into them. findEnclosingElement maps the scope at the selection start to a
 * definition element. The operator set collected by the base processor is ignored here.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.wizards.newfile.FormatNewFileContentPatternType;
import ro.evvono.dvt.wizards.newfile.QuickFixOrAssistType;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

/**
 * Handles quick-assists that can create a new file
 */
public class QuickAssistMoveSelectionToNewFileProcessor 
extends AbstractQuickAssistExtractProcessor {

	public QuickAssistMoveSelectionToNewFileProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		ArrayList<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();

		final QuickFixOrAssistType type = QuickFixOrAssistType.MOVE_SELECTION_TO_NEW_FILE_TYPE;
		// The empty prefix, the missing target file and NO_PATTERN mean the selection is replaced
		// in place. The target path and new file name start as null; the proposal's accept method
		// later sets them from ExtractToFileAdditionalDataParams.
		proposals.add(new QuickAssistMoveSelectionToNewFileProposal(selectionStart, "", selectedText, 
				file, null, FormatNewFileContentPatternType.NO_PATTERN, type, type.getPattern(), null ,null));

		return proposals;
	}
	
	@Override
	protected boolean isSelectionValid() {
		// A selection is rejected only when all three conditions hold. For example, if it spans
		// two elements but starts exactly at startElement's start offset, it is accepted even if
		// it ends in the middle of endElement.
		if (startElement != endElement && selectionStart != startElement.getStartOffset()
				&& selectionEnd != endElement.getEndOffset()) {
			return false;
		}
			
		return true;
	}

	@Override
	protected RfDefElement findEnclosingElement() {
		// find the scope that contains the selection start
		IRfScope scope = RfUtils.getScope3(editor, document, selectionStart);
		
		RfDefElement target = null;
		// A named scope resolves to its declaration and a definition scope is used directly. Any
		// other scope, including null, yields null.
		if (scope instanceof IRfNamedElement) {
			target = (RfDefElement) ((IRfNamedElement) scope).getDeclaration();
		} else if (scope instanceof IRfDefElement) {
			target = (RfDefElement)scope;
		}
		
		return target;
	}

	@Override
	protected void setCollectedOperators(Set<RfHidOperator> operatorSet) {
		// do nothing
	}
}
