/*
 * Inserts a new "when <name> =>" choice into the case construct of the definition element that
 * carries the marker, placing it just before that construct's closing "end". prepareChange finds
 * the insert point and builds the text by copying the spelling and the indentation of the last
 * "when" before it. finishChange then inserts the text, and getSelection puts the caret after it.
 * prepareChange must run before finishChange and getSelection, because both read the fields it
 * fills.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.msdldt.ui.editor.quickfix.util.MSDLQuickFixUtil;

public class CaseChoiseAddQuickFix extends BaseAbstractQuickFix {

	/**
	 * Caret position after the insertion: fInsertOffset plus the length of fReplacementString.
	 */
	private int fSelectOffset;
	/**
	 * Text to insert, built by prepareChange.
	 */
	private String fReplacementString;
	/**
	 * Offset of the "end" found by searching backward within the definition element; a negative
	 * value makes finishChange do nothing.
	 */
	private int fInsertOffset;

	public CaseChoiseAddQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Add case choice '").append(sourcePath).append("'").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_BLOCK);
	}

	@Override
	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		// Both keyword searches are bounded by the start and end offsets of the definition
		// element.
		int scopeStartOffset = defElement.getStartOffset();
		int scopeEndOffset = defElement.getEndOffset();

		fInsertOffset = MSDLQuickFixUtil.getBackwardOffsetFor(document, "end", scopeStartOffset, scopeEndOffset, true,
				true);
		// get the offset of the when that can be replaced
		int previousWhenOffset =
				MSDLQuickFixUtil.getBackwardOffsetFor(document, "when", scopeStartOffset, fInsertOffset, false, false);

		// for the when choices we don't rely on metadata
		String previousWhen = document.get(previousWhenOffset, 4); // 4 characters is what we search for (when )

		// compute the indent for the new choice
		DVTCharacterScanner charScanner = new DVTCharacterScanner(100, document,
				previousWhenOffset - 1, false);

		char read;
		do {
			// Reads from the character just before the "when" and stops at the first
			// non-whitespace character.
			read = (char) charScanner.read();
		} while (Character.isWhitespace(read));
		// One past the non-whitespace character the scanner stopped on, so the span from here up
		// to the "when" is the whitespace that precedes it.
		int previusWhenLineStartOffset = charScanner.getOffset() + 1;

		String indent = document.get(previusWhenLineStartOffset, previousWhenOffset - previusWhenLineStartOffset);

		// Example: an indent of two spaces, the keyword "when" and sourcePath "B" give "\n  when B
		// =>\n", which is 13 characters.
		fReplacementString = "\n" + indent + previousWhen + " " + sourcePath + " =>\n"; //$NON-NLS-1$ //$NON-NLS-2$

		// With that 13-character text inserted at offset 300, the caret lands at 313.
		fSelectOffset = fInsertOffset + fReplacementString.length(); // so we have it on the end of the text

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Returns the definition element's file in a one-element array, or null when its resource
		// is missing or is not a file.
		IResource elementResource = defElement.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}

	@Override
	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		if (fInsertOffset < 0)
			return; // cannot insert
		// A zero-length replace is a pure insertion, so the "end" moves to after the new choice.
		document.replace(fInsertOffset, 0, fReplacementString);
	}

	/**
	 * Zero length, so this is a bare caret at fSelectOffset with no selected text.
	 */
	public Point getSelection(IDocument document) {
		return new Point(fSelectOffset, 0);
	}

}
