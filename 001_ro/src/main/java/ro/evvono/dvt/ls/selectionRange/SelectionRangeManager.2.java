package ro.evvono.dvt.ls.selectionRange;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SelectionRange;
import org.eclipse.lsp4j.SelectionRangeParams;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.SelectEnclosingElementCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;

public enum SelectionRangeManager {
	INSTANCE;

	/**
	 * Adapter that runs the enclosing-element logic on a caret offset and selection given by the
	 * caller instead of on the live editor widget.
	 */
	private static class SelectEnclosingElement  extends SelectEnclosingElementCommon{
		/**
		 * Not final: expandRange rewrites offset and point before each step so the next enclosing
		 * range grows from the last one.
		 */
		private int offset;
		private Point point;

		public SelectEnclosingElement(ResourceBundle bundle, String prefix, DVTEditor editor, int offset, Point point) {
			super(bundle, prefix, editor);
			this.offset = offset;
			this.point = point;
		}

		@Override
		protected int findMatchingBracket(int i, IDocument n) throws BadLocationException, BadPartitioningException {
			ITextEditor textEditor = getTargetEditor();

			if (!(textEditor instanceof DVTEditor)) {
				return -1;
			}
			DVTEditor dvteditor = (DVTEditor) textEditor;
			return DVTDocumentUtils.findMatchingBracket(i, dvteditor, n);
		}

		@Override
		protected IDocument getDocument() {
			ITextEditor textEditor = getTargetEditor();

			if (!(textEditor instanceof DVTEditor)) {
				return null;
			}
			DVTEditor dvteditor = (DVTEditor) textEditor;
			return dvteditor.getDocument();
		}

		@Override
		protected int getCaretOffset() {
			return offset;
		}

		/**
		 * Despite the name, this returns the zero-based line of the stored offset, or -1 when the
		 * editor, document or offset is unusable.
		 */
		@Override
		protected int getLineCount() {
			try {
				ITextEditor textEditor = getTargetEditor();

				if (!(textEditor instanceof DVTEditor)) {
					return -1;
				}
				DVTEditor dvteditor = (DVTEditor) textEditor;
				IDocument document = dvteditor.getDocument();
				if(document == null) return -1;
				return document.getLineOfOffset(offset);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				return -1;
			}
		}

		@Override
		protected org.eclipse.jface.text.Position[] getPositions() {
			ITextEditor textEditor = getTargetEditor();

			if (!(textEditor instanceof DVTEditor)) {
				return null;
			}
			DVTEditor dvteditor = (DVTEditor) textEditor;
			IDocument document = dvteditor.getDocument();
			if( !(document instanceof LSDocument )) {
				return null;
			}
			return ((LSDocument)document).getAllPositions();
			
		}

		@Override
		public Point getSelection() {
			return point;
		}

		public void setPoint(Point point) {
			this.point = point;
		}

	}

	/**
	 * Returns null on cancel, unknown file, non-LSDocument, missing position or error, and an
	 * empty list when no word lies under the caret.
	 */
	public List<SelectionRange> selectionRange(BooleanSupplier isCanceled, SelectionRangeParams params) {

		if (isCanceled.getAsBoolean()) {
			return null;
		}

		String path = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		if (path == null) {
			return null;
		}

		List<SelectionRange> result = new ArrayList<>();

		try {
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(path);
			if (editor == null) {
				return null;
			}
			IDocument document = editor.getDocument();

			if( !(document instanceof LSDocument) ) {
				return null;
			}
			
			List<Position> positions = params.getPositions();
			if (positions == null || positions.isEmpty()) {
				return null;
			}

			// Only the first requested position is answered; further positions get no entry in the
			// result.
			Position position = positions.get(0);
			if(position == null){
				return null;
			}
			int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);

			DVTWordFinder wordFinder = editor.getWordFinder();
			if(wordFinder== null){
				return null;
			}

			IRegion wordRegion = wordFinder.findWord(document, offset);

			if(wordRegion == null){
				return result;
			}

			// The point starts as (offset, 0): an empty selection at the caret.
			SelectEnclosingElement select = new SelectEnclosingElement(null, "", editor, offset, new Point(offset, 0));
			Point selectionPoint = select.getSelection();
			
			if(selectionPoint == null) {
				return null;
			}
			
			SelectEnclosingElementCommon.EnclosingElementRange enclosingElementRange = select.getEnclosingRange(wordRegion,selectionPoint);
			
			if(enclosingElementRange == null) {
				return null;
			}
			
			SelectionRange selectionRange = new SelectionRange();
			selectionRange.setRange(toRange(enclosingElementRange, document));
			// The point is (offset, length) of the first range, which seeds the outward walk.
			expandRange(selectionRange, document,wordRegion, new Point(enclosingElementRange.getOffset(), enclosingElementRange.getLength()), select);
			result.add(selectionRange);
	
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return result;
	}

	/**
	 * End offset is start plus length, e.g. offset 10 and length 5 give a range ending before
	 * offset 15.
	 */
	private Range toRange(SelectEnclosingElementCommon.EnclosingElementRange enclosingElementRange, IDocument document) {
		int startOffset = enclosingElementRange.getOffset();
		Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);

		int endOffset = startOffset + enclosingElementRange.getLength();
		Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);

		Range fullRange = new Range(startPosition, endPosition);
		return fullRange;
	}

	/**
	 * This method expand the range parameter recursively 
	 */
	private void expandRange(SelectionRange range, IDocument document, IRegion wordRegion, Point fullRange, SelectEnclosingElement select){


		try {

			// The caret moves to the end of the current range, e.g. (10, 5) gives offset 15.
			select.offset=fullRange.x + fullRange.y;
			select.point = fullRange;

			SelectEnclosingElementCommon.EnclosingElementRange enclosingElementRange= select.getEnclosingRange(wordRegion,fullRange);
			
			if(enclosingElementRange == null) {
				// Recursion stops when no wider enclosing range is found; a range that never
				// widens would keep recursing.
				return;
			}
			
			Point selection = new Point(enclosingElementRange.getOffset(), enclosingElementRange.getLength());
			select.setPoint(selection);

			SelectionRange childSelectionRange = new SelectionRange();
			childSelectionRange.setRange(toRange(enclosingElementRange, document));
			// Each wider range becomes the parent of the one before, giving the chain from
			// innermost to outermost.
			range.setParent(childSelectionRange);

			expandRange(childSelectionRange, document,wordRegion, selection, select);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
