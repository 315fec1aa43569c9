/*
 * Builds a quick fix that deletes one signal from a sensitivity list, together with a neighbouring
 * ',' or 'or' separator. prepareChange starts from the marker's position and locates the list's
 * brackets inside the flagged declaration. It then moves or widens the range to cover a separator
 * and queues one DeleteEdit. finishChange applies that stored change through
 * DVTTextChangePerformer, so it must follow prepareChange.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

//################################################################
//# Class SensitivityRemoveQuickFix
//################################################################

public class SensitivityRemoveQuickFix extends BaseAbstractQuickFix {

	//################################################################
	//# VARIABLES
	//################################################################

	private int				removeStart;
	/**
	 * These are the offsets of the text that prepareChange deletes. The end is exclusive, because
	 * the edit length is removeEnd minus removeStart.
	 */
	private int				removeEnd;

	//################################################################
	//# CONSTRUCTORS
	//################################################################

	public SensitivityRemoveQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	//################################################################
	//# METHODS
	//################################################################

	@Override
	public String getDisplayString() {
		return "Remove signal '" + sourcePath + "' from sensitivity list";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
	}

	@Override
	public void prepareChange(IDocument document, boolean undo) throws Exception {
		removeStart = position.getOffset();
		removeEnd = removeStart + position.getLength();
		boolean removeFull = false;
		int posBra = VlogQuickFixUtil.getInstance().findTokenEnd(document, "(", defElement.getStartOffset(), defElement.getEndOffset(),
				false);
		// posKet is the matching end of the bracket found at posBra, so every later separator
		// search stays inside the list.
		int posKet = DVTDocumentUtils.getMatchEnd(posBra, sourceEditor, document);
		// A marker that lies after the closing bracket does not point at the signal itself. The
		// range is therefore moved onto the name's occurrence found between the brackets.
		if (removeStart > posBra && removeStart > posKet) {
			int nameOffset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, sourcePath, posBra, posKet, false);
			removeStart = nameOffset;
			removeEnd = removeStart + sourcePath.length();
		}
		// Following separators are clamped to posKet and preceding ones to posBra. A result beyond
		// the bracket therefore collapses to the bracket offset.
		int posComma = Math.min(posKet,
				VlogQuickFixUtil.getInstance().findTokenEnd(document, ",", removeEnd, posKet, true));
		int posOr = Math.min(posKet, VlogQuickFixUtil.getInstance().findTokenEnd(document, "or", removeEnd, posKet, true));
		int posCommaB = Math.max(posBra,
				VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, ",", posBra, removeStart, true));
		int posOrB = Math.max(posBra,
				VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, "or", posBra, removeStart, true));
		// When no ',' or 'or' follows the signal, it is the last entry. removeFull then makes the
		// deletion start at the preceding separator instead, so removing b from '@(a or b)' also
		// takes the 'or' before it.
		if (removeEnd < posKet && posKet == posComma && posKet == posOr) {
			removeFull = true;
		} else {
			// Otherwise the range runs to the nearer following separator, so removing a from '@(a
			// or b)' deletes through the 'or' after it.
			removeEnd = Math.min(posKet, Math.min(posOr, posComma));
			// If the nearest stop is the bracket itself, stepping back by one keeps the deletion
			// short of the offset returned by getMatchEnd.
			if (removeEnd == posKet) {
				removeEnd--;
			}
		}

		if (removeFull) {
			// Of the two preceding separators, the later one lies closest to the signal, so the
			// deletion starts there.
			removeStart = Math.max(posOrB, posCommaB);
		} else if (removeStart > posBra && posBra == posCommaB) {
		}

		textChange = new VlogTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		textChange.setEdit(new MultiTextEdit());
		DeleteEdit inserter = new DeleteEdit(removeStart, removeEnd - removeStart);
		textChange.addEdit(inserter);
	}

	@Override
	public void finishChange(IDocument document, boolean undo) throws Exception {
		// The display string also serves as the label of the performed change.
		DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// The affected file comes from the flagged element's own file adapter. An adapter that is
		// not a file gives null.
		IResource affectedFile = defElement.getFileAdapter();

		if (affectedFile != null && affectedFile instanceof IFile) {
			List<IFile> listR = new ArrayList<IFile>();
			listR.add((IFile) affectedFile);
			return listR.toArray(new IFile[1]);
		}

		return null;
	}
}//class end
