/*
 * Answers LSP selection-range requests. It resolves the document's editor, finds the identifier
 * word at the first requested position and asks an enclosing-element selector for ever larger
 * ranges around that word. The nested SelectEnclosingElement feeds the shared base class a caret
 * offset and a selection that it keeps in fields rather than reading live editor state.
 * selectionRange takes the innermost range, then appendParentRanges moves the handler's caret to
 * the end of the last range and its selection onto that range. It chains each new range as the
 * parent of the previous one until no range comes back. toRange turns offsets into LSP
 * line/character ranges.
 */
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

/**
 * Computes LSP selection ranges from the enclosing elements of a position.
 */
public enum SelectionRangeManager {
	INSTANCE;


	/**
	 * Adapts the shared enclosing-element logic to a request: caret and selection come from
	 * fields, and the editor-based hooks return -1 or null when the editor is not a DVTEditor.
	 */
	private static class SelectEnclosingElement extends SelectEnclosingElementCommon {

		/**
		 * Caret offset reported to the base class; appendParentRanges overwrites it with the end
		 * offset of the range found last.
		 */
		private int offset;
		/**
		 * Current selection as x = start offset, y = length; it starts as an empty selection at
		 * the caret, e.g. (42, 0).
		 */
		private Point point;

		public SelectEnclosingElement(ResourceBundle bundle, String prefix, DVTEditor editor, int offset, Point point) {
			super(bundle, prefix, editor);
			this.offset = offset;
			this.point = point;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * ro.evvono.dvt.ui.editor.SelectEnclosingElementCommon#findMatchingBracket(int,
		 * org.eclipse.jface.text.IDocument)
		 */
		@Override
		protected int findMatchingBracket(int offset, IDocument document) throws BadLocationException, BadPartitioningException {
			// Delegates bracket matching to DVTDocumentUtils with this editor and document; -1
			// means no usable editor.
			ITextEditor textEditor = getTextEditor();
			if (!(textEditor instanceof DVTEditor)) {
				return -1;
			}
			DVTEditor editor = (DVTEditor) textEditor;
			return DVTDocumentUtils.getMatchStart(offset, editor, document);
		}

		@Override
		protected IDocument getDocument() {
			ITextEditor textEditor = getTextEditor();
			if (!(textEditor instanceof DVTEditor)) {
				return null;
			}
			DVTEditor editor = (DVTEditor) textEditor;
			return editor.getDocument();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see ro.evvono.dvt.ui.editor.SelectEnclosingElementCommon#getCaretOffset()
		 */
		@Override
		protected int getCaretOffset() {
			return this.offset;
		}

		/**
		 * Returns the zero-based line index of the stored offset via getLineOfOffset, or -1 when
		 * there is no DVTEditor, no document, or the offset is out of range.
		 */
		@Override
		protected int getLineCount() {
			try {
				ITextEditor textEditor = getTextEditor();
				if (!(textEditor instanceof DVTEditor)) {
					return -1;
				}
				DVTEditor editor = (DVTEditor) textEditor;

				IDocument document = editor.getDocument();
				if (document == null) {
					return -1;
				}
				return document.getLineOfOffset(this.offset);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				return -1;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see ro.evvono.dvt.ui.editor.SelectEnclosingElementCommon#getPositions()
		 */
		@Override
		protected org.eclipse.jface.text.Position[] getPositions() {
			// Supplies the LSDocument's annotation positions to the base class; other document
			// types give null.
			ITextEditor textEditor = getTextEditor();
			if (!(textEditor instanceof DVTEditor)) {
				return null;
			}
			DVTEditor editor = (DVTEditor) textEditor;
			IDocument document = editor.getDocument();
			if (!(document instanceof LSDocument)) {
				return null;
			}
			LSDocument lsDocument = (LSDocument) document;
			return lsDocument.getAnnotationPositions();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see ro.evvono.dvt.ui.editor.SelectEnclosingElementCommon#getSelection()
		 */
		@Override
		public Point getSelection() {
			return this.point;
		}

		/**
		 * Called after each step so that the next getEnclosingRange call starts from the range
		 * just found.
		 */
		public void setPoint(Point point) {
			this.point = point;
		}

	}

	/**
	 * Returns the selection ranges for the first of the given positions.
	 * 
	 * @return the relevant ranges over a initial position.
	 */
	public List<SelectionRange> selectionRange(BooleanSupplier isFileClosing, SelectionRangeParams params) {
		// A closing file gets null rather than an empty list.
		if (isFileClosing.getAsBoolean()) {
			return null;
		}
		String uri = params.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
		if (filePath == null) {
			// the uri does not map to a file path
			return null;
		}

		// Holds at most one entry, because only the first requested position is answered.
		List<SelectionRange> selectionRanges = new ArrayList<>();

		try {
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
			if (editor == null) {
				return null;
			}

			IDocument document = editor.getDocument();
			// Annotation positions come from LSDocument, so other document types get no answer.
			if (!(document instanceof LSDocument)) {
				return null;
			}

			List<Position> positions = params.getPositions();

			if (positions == null || positions.isEmpty()) {
				return null;
			}

			Position p = positions.get(0);
			if (p == null) {
				return null;
			}

			// The LSP line/character position becomes an absolute document offset for the word
			// finder and the handler.
			int offset = LSUtils.INSTANCE.convertPositionToOffset(document, p);

			DVTWordFinder wordFinder = editor.getWordFinder();
			if (wordFinder == null) {
				return null;
			}

			IRegion word = wordFinder.findWord(document, offset);
			// Outside a word the answer is an empty list, unlike the null returned by the failure
			// checks above.
			if (word == null) {
				// The requested offset is not within an identifier word.
				return selectionRanges;
			}

			// No resource bundle and an empty prefix are given; the selection starts empty at the
			// caret, x = offset, y = 0.
			SelectEnclosingElement handler = new SelectEnclosingElement(null, "", editor, offset,
					new Point(offset, 0));
			Point point = handler.getSelection();
			if (point == null) {
				return null;
			}

			// Innermost range around the word; if none is found the result is null, not an empty
			// list.
			SelectEnclosingElementCommon.EnclosingElementRange nextRange = handler.getEnclosingRange(word, point);
			if (nextRange == null) {
				return null;
			}

			SelectionRange selectionRange = new SelectionRange();
			Range range = this.toRange(nextRange, document);
			selectionRange.setRange(range);

			// The word region stays the same for every step; only the selection moves outward.
			IRegion lastEqualsRegion = word;
			// Seeds the recursion with the first range; e.g. offset 10 and length 5 make the next
			// caret offset 15.
			Point nextPoint = new Point(nextRange.getOffset(), nextRange.getLength());
			appendParentRanges(selectionRange, document, lastEqualsRegion, nextPoint, handler);

			selectionRanges.add(selectionRange);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return selectionRanges;
	}

	/**
	 * The end position comes from offset + length, so it is exclusive; offset 10 with length 5
	 * ends at offset 15.
	 */
	private Range toRange(SelectEnclosingElementCommon.EnclosingElementRange enclosingElementRange, IDocument document) {
		int startOffset = enclosingElementRange.getOffset();
		Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);

		int endOffset = startOffset + enclosingElementRange.getLength();
		Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);

		return new Range(startPosition, endPosition);
	}

	/**
	 * Each call asks for the range enclosing nextPoint and sets it as the parent of
	 * selectionRange. It stops when the handler returns null; a BadLocationException is logged,
	 * and the chain built so far is kept.
	 */
	private void appendParentRanges(SelectionRange selectionRange, IDocument document, IRegion lastEqualsRegion,
			Point nextPoint, SelectEnclosingElement handler) {
		try {
			// Written straight into the handler's fields before the call, because the overridden
			// getCaretOffset and getSelection return exactly these fields.
			handler.offset = nextPoint.x + nextPoint.y;
			handler.point = nextPoint;

			SelectEnclosingElementCommon.EnclosingElementRange nextRange = handler.getEnclosingRange(lastEqualsRegion,
					nextPoint);
			if (nextRange == null) {
				return;
			}
			nextPoint = new Point(nextRange.getOffset(), nextRange.getLength());
			handler.setPoint(nextPoint);
			SelectionRange parentSelectionRange = new SelectionRange();
			Range range = this.toRange(nextRange, document);
			parentSelectionRange.setRange(range);

			// Each call adds one level, so the recursion depth equals the number of enclosing
			// ranges found.
			selectionRange.setParent(parentSelectionRange);

			appendParentRanges(parentSelectionRange, document, lastEqualsRegion, nextPoint, handler);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * This method expand the range parameter recursively 
	 */
	private void expandRange(SelectionRange range, IDocument document, IRegion wordRegion, Point fullRange, SelectEnclosingElement select){


		try {

			select.offset=fullRange.x + fullRange.y;
			select.point = fullRange;

			SelectEnclosingElementCommon.EnclosingElementRange enclosingElementRange= select.getEnclosingRange(wordRegion,fullRange);
			
			if(enclosingElementRange == null) {
				return;
			}
			
			Point selection = new Point(enclosingElementRange.getOffset(), enclosingElementRange.getLength());
			select.setPoint(selection);

			SelectionRange childSelectionRange = new SelectionRange();
			childSelectionRange.setRange(toRange(enclosingElementRange, document));
			range.setParent(childSelectionRange);

			expandRange(childSelectionRange, document,wordRegion, selection, select);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
