package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.ui.editor.quickfix.util.MSDLQuickFixUtil;

/**
 * Quick fix class that removes elements from the sensitivity list of the
 * process
 */
public class SensitivityRemoveQuickFix extends BaseAbstractQuickFix {
	private int fStartOffset;
	private int fEndOffset;

	/**
	 * @param marker : the marker which will trigger the quick fix
	 * @param viewer : the viewer
	 */
	public SensitivityRemoveQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IQuickFix#getDisplayString()
	 */
	public String getDisplayString() {
		return new StringBuilder("Remove signal '").append(sourcePath)
				.append("' from sensitivity list").toString();
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IQuickFix#prepareChange
	 * (org.eclipse.jface.text.IDocument, boolean)
	 */
	@SuppressWarnings("unused")
	public void prepareChange(IDocument document, boolean pendingChanges)
			throws Exception {
		fStartOffset = position.getOffset();
		fEndOffset = fStartOffset + position.getLength();
		boolean lastItem = false;
		int rCommaOffset;
		// The search for ")" is capped at 1000 characters past the element.
		final int maxOffsetLimit = fEndOffset + 1000;
		// Max with fEndOffset keeps rParenOffset from falling before the element when no ")" is
		// found.
		int rParenOffset = Math.max(fEndOffset, MSDLQuickFixUtil
				.getForwardOffsetFor(document, ")", fEndOffset, maxOffsetLimit,
						false));
		// Find if there is a comma at right
		rCommaOffset = Math.min(rParenOffset, MSDLQuickFixUtil
				.getForwardOffsetFor(document, ",", fEndOffset, rParenOffset,
						true));
		// The comma result equals the parenthesis offset only when no earlier comma was found, so
		// the element is the last item and the comma to drop is on its left.
		if (fEndOffset < rParenOffset && rParenOffset == rCommaOffset) {
			// The element is the last element in the sensitivity list
			lastItem = true;
		} else {
			// Otherwise the removal extends right up to the following comma, taking the separator
			// with the element.
			fEndOffset = Math.min(rParenOffset, rCommaOffset);
			if (fEndOffset == rParenOffset) {
				// No comma before the ), keep the )
				fEndOffset--;
			}
		}
		// Min with fStartOffset keeps the left bound at or before the element when no "(" is
		// found.
		int lParenOffset = Math.min(fStartOffset, MSDLQuickFixUtil
				.getBackwardOffsetFor(document, "(", 0, fStartOffset, false));
		// Find the comma at left hand side
		int lCommaOffset = Math.max(lParenOffset, MSDLQuickFixUtil
				.getBackwardOffsetFor(document, ",", lParenOffset,
						fStartOffset, true));
		// For the last element, also remove the comma at left
		if (lastItem) {
			// For the last item the removal starts at the preceding comma, e.g. "(a, b)" removing
			// b deletes ", b".
			fStartOffset = lCommaOffset;
			// No comma at left, keep the (
			if (fStartOffset == lParenOffset) {
				// When the only item is removed, the start moves past "(" so the parenthesis is
				// kept.
				fStartOffset++;
			}
		} else if (fStartOffset > lParenOffset) {
			;
			// No start or end formatting necessary
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IQuickFix#finishChange(org
	 * .eclipse.jface .text.IDocument, boolean)
	 */
	public void finishChange(IDocument document, boolean pendingChanges)
			throws Exception {
		// Offsets were fixed in prepareChange, which must run first.
		document.replace(fStartOffset, fEndOffset - fStartOffset, "");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ro.evvono.dvt.ui.editor.quickfix.quickfixes.IQuickFix#getAffectedFiles()
	 */
	public IFile[] getAffectedFiles() throws Exception {
		final IResource elementResource = defElement.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			final List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}
}
