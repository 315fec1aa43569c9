/*
 * Adds a missing choice to a VHDL case statement. prepareChange finds the case's closing "end" and
 * a "when" before it, copies the whitespace in front of that "when", and builds a one-edit change
 * inserting a new "when <name> =>" line just before "end". finishChange applies that change
 * through DVTTextChangePerformer, and getSelection puts the cursor after the inserted text.
 * finishChange and getSelection read fields that only prepareChange sets, so it must run first.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class CaseChoiseAddQuickFix extends BaseAbstractQuickFix {

	private String insertedText;
	private int insertionOffset;
	/**
	 * Offset just past the inserted text, reported by getSelection as an empty selection.
	 */
	private int cursorOffset;

	public CaseChoiseAddQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDisplayString() {
		// The same sourcePath text shown here is what prepareChange writes as the new choice.
		return "Add case choice '" + sourcePath + "'";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_BLOCK);
	}

	@Override
	public void prepareChange(IDocument document, boolean preview) throws Exception {
		int tokenOffset = defElement.getStartOffset();
		int caseEndOffset = defElement.getEndOffset();

		// The insertion point is the start of the closing "end"; a negative result makes
		// finishChange do nothing.
		insertionOffset = VhdlQuickFixUtil.getInstance().scanForKeyword(document, "end", tokenOffset, caseEndOffset, true, true);
		// Searches from the case start up to the "end" for "when"; that offset anchors both the
		// keyword copy and the indentation lookup.
		int lastWhenOffset = VhdlQuickFixUtil.getInstance().scanForKeyword(document, "when", tokenOffset, insertionOffset, false, false);
		// Copies the four characters actually in the document, so the new choice keeps the
		// existing keyword's letter case, such as "WHEN".
		String lastWhenToken = document.get(lastWhenOffset, 4);
		// fetch the whitespace offset before this expression start
		DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, lastWhenOffset - 1, false);
		int c = scanner.read();
		// Stops on the first non-whitespace character, so the span from firstWSOffset to the
		// "when" is the whitespace run before it, usually a line break plus indentation.
		while (Character.isWhitespace((char) c)) {
			c = scanner.read();
		}
		int firstWSOffset = scanner.getOffset() + 1;

		// For example "\n    " when the existing choice is indented four spaces, so the new choice
		// lines up with it.
		String separator = document.get(firstWSOffset, lastWhenOffset - firstWSOffset);

		// prepare text change
		insertedText = "\n" + separator + lastWhenToken + " " + sourcePath + " =>\n";
		// Example: inserting at 500 with separator "\n    " and name "IDLE" gives "\n\n    when
		// IDLE =>\n", 19 characters, so the cursor goes to 519.
		cursorOffset = insertionOffset + insertedText.length();
		
		textChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		textChange.setEdit(new MultiTextEdit());
		// A zero-length replace is a pure insertion at the "end" offset.
		ReplaceEdit replaceEdit = new ReplaceEdit(insertionOffset, 0, insertedText);
		textChange.addEdit(replaceEdit);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource targetResource = defElement.getFileAdapter();
		if (targetResource != null && targetResource instanceof IFile) {
			List<IFile> result = new ArrayList<IFile>();
			result.add((IFile) targetResource);
			return result.toArray(new IFile[1]);
		}
		return null;
	}

	@Override
	public void finishChange(IDocument document, boolean preview) throws Exception {
		// A negative offset from the "end" search means nothing is applied.
		if (insertionOffset < 0) {
			return;
		}
		DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
	}

	@Override
	public Point getSelection(IDocument document) {
		return new Point(cursorOffset, 0);
	}

}
