/*
 * Deletes the marked signal from the sensitivity list of defElement together with one neighbouring
 * ',' or 'or' separator. prepareChange finds the list bounds, narrows the delete range around the
 * name, and stores one delete edit in textChange. applyChange then performs that edit on the
 * stored document.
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

public class SensitivityRemoveQuickFix extends BaseAbstractQuickFix {

	public SensitivityRemoveQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	private int deleteStart, deleteEnd;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayString() {
		return "Remove signal '" + sourcePath	+ "' from sensitivity list";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareChange(IDocument document, boolean oneResult)
			throws Exception {
		// The range starts as exactly the marker's span.
		deleteStart = position.getOffset();
		deleteEnd = deleteStart + position.getLength();
		
		int lastElement = 0;
		// firstLine and lastLine are document offsets, not line numbers: firstLine is the first
		// "(" inside defElement's span, and lastLine is its matching end.
		int firstLine = VlogQuickFixUtil.getInstance().findForward(document, "(", defElement.getStartOffset(),
				defElement.getEndOffset(), false);
		
		int lastLine = DVTDocumentUtils.getMatchEnd(firstLine, sourceEditor, document);
		
		// When the marker lies past the list end, the name is found again by searching backward
		// over the list, and the range is rebuilt from its length.
		if (deleteStart > firstLine && deleteStart > lastLine) {
			// position lies after the list: look up the name inside it
			deleteStart = VlogQuickFixUtil.getInstance().findBackward(document, sourcePath, firstLine, lastLine, false);
			deleteEnd = deleteStart + sourcePath.length();
		}
		
		// Math.min and Math.max keep each separator offset inside the list bounds. A following
		// separator is capped at lastLine and a preceding one is floored at firstLine.
		int nextComma = Math.min(lastLine, VlogQuickFixUtil.getInstance().findForward(document, ",", deleteEnd, lastLine, true));
		int nextOr = Math.min(lastLine, VlogQuickFixUtil.getInstance().findForward(document, "or", deleteEnd, lastLine, true));
		int lastComma = Math.max(firstLine, VlogQuickFixUtil.getInstance().findBackward(document, ",", firstLine, deleteStart, true));
		int lastOr = Math.max(firstLine, VlogQuickFixUtil.getInstance().findBackward(document, "or", firstLine, deleteStart, true));
		
		// When neither a ',' nor an 'or' follows before the list end, the name is the last
		// element. Its preceding separator is then removed instead. For example, removing b from
		// "@(a, b)" should leave "@(a)".
		if (deleteEnd < lastLine && lastLine == nextComma && lastLine == nextOr) {
			lastElement = 1;
		} else {
			// Otherwise the range is extended up to the nearest following separator. Stepping back
			// one offset stops it from reaching the list-end offset.
			deleteEnd = Math.min(lastLine, Math.min(nextOr, nextComma));
			if (deleteEnd == lastLine) { // the deleteEnd won't be cleaned up
				deleteEnd--;
			}
		}

		if (lastElement != 0) {
			// The start moves back to whichever preceding separator is nearer to the name.
			deleteStart = Math.max(lastOr, lastComma);
		} else {
			if (deleteStart > firstLine && firstLine == lastComma) {
				// do nothing;
			}
		}
		
		// The change is keyed by the path of fileResource relative to its project.
		textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
		textChange.setEdit(new MultiTextEdit());
		
		DeleteEdit fixEdit = new DeleteEdit(deleteStart, deleteEnd - deleteStart);
		textChange.addEdit(fixEdit);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyChange(IDocument document, boolean oneResult)
			throws Exception {
		// The edit runs against the document field, not the document passed in.
		DVTTextChangePerformer.getInstance().perform(editor, this.document,
				getDisplayString(), textChange);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFile[] getFilesToSave() throws Exception {
		// The result is the file of defElement, or null when its adapter is not an IFile.
		IResource res = defElement.getFileAdapter();
		if (res != null && res instanceof IFile) {
			List<IFile> resList = new ArrayList<IFile>();
			resList.add((IFile) res);
			return resList.toArray(new IFile[1]);
		}
		return null;
	}

}
