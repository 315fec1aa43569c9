/*
 * Removes one name from a VHDL library clause at a problem marker. computeEdit finds the library
 * keyword and the closing semicolon around the marked region, moves the range ends so a separating
 * comma goes with the name, and stores one replace edit in the change. applyEdit performs that
 * change, so computeEdit must run first.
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
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class LibraryClauseRemoveQuickFix extends BaseAbstractQuickFix {

	/**
	 * Range and text of the replace edit, set by computeEdit; the text is empty unless the name
	 * sits between two commas, when it is a single comma.
	 */
	int replaceStart;
	int replaceEnd;

	String replacement;

	public LibraryClauseRemoveQuickFix(IMarker problemMarker, ITextViewer viewer) {
		super(problemMarker, viewer);
	}

	@Override
	public String getDisplayString() {
		return "Remove clause library '" + elementName + "'";
	}

	// -------
	// Display options
	// -------

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_LIBRARY);
	}

	@Override
	public void applyEdit(IDocument document, boolean isPreview) throws Exception {
		DVTTextChangePerformer.getInstance().perform(this.editorPart, document, replacement, this.change);
	}

	@Override
	public void computeEdit(IDocument doc, boolean isPreview) throws Exception {

		int lineEndOffset = problemRegion.getOffset() + problemRegion.getLength();
		int problemOffset = problemRegion.getOffset();

		// The keyword is searched only in the 200 characters before the marker and the semicolon
		// only in the 100 after it; if either is missing, no change is created.
		int prevKeyword = VhdlQuickFixUtil.getInstance().findInRange(doc, "library", Math.max(0, problemOffset - 200),
				problemOffset, false, false);

		int finalSemicol = VhdlQuickFixUtil.getInstance().findForward(doc, ";", problemOffset, problemOffset + 100, true);

		if (prevKeyword < 0 || finalSemicol < 0) {
			// failed to get positions - do nothing
			return;
		}

		replaceStart = prevKeyword;
		replaceEnd = finalSemicol;
		replacement = "";

		// Advanced recognition - eat the comma too
		int prevComma = VhdlQuickFixUtil.getInstance().findInRange(doc, ",", prevKeyword, problemOffset, false, false);
		int nextComma = VhdlQuickFixUtil.getInstance().findForward(doc, ",", lineEndOffset, finalSemicol, false);
		// A comma between the keyword and the marker means the name is not first in the list, so
		// deletion starts at that comma; if a comma also follows the name, the span up to it
		// becomes one comma.
		if (prevComma > prevKeyword && prevComma <= problemOffset) {
			// Eat the previous comma
			replaceStart = prevComma;
			if (nextComma >= lineEndOffset && nextComma < finalSemicol) {
				replaceEnd = nextComma;
				replacement = ",";
			} else {
				// No next comma, remove up to the end of the problem region
				replaceEnd = lineEndOffset;
			}
		} else if (nextComma >= lineEndOffset && nextComma < finalSemicol) {
			// Eat the next comma since there is no comma before
			replaceEnd = nextComma;
			// With no comma before, the name is first in the list, so deletion runs from the
			// marker up to the comma after it.
			replaceStart = problemOffset;
		}

		this.change = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		this.change.setEdit(new MultiTextEdit());

		ReplaceEdit hunkEdit = new ReplaceEdit(replaceStart, replaceEnd - replaceStart, replacement);
		this.change.addEdit(hunkEdit);

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource f = defElement.getFileAdapter();

		if (f != null && f instanceof IFile) {
			List<IFile> l = new ArrayList<IFile>();
			l.add((IFile) f);
			return l.toArray(new IFile[1]);
		}

		return null;
	}
}
