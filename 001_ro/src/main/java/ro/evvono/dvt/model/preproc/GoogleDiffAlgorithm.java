/*
 * Implements both diff passes with the Diff_Match_Patch engine in line mode, so every diff entry
 * holds whole lines. computeIncrementalDiff walks diffs from the current text to the previous one
 * with a character index into the current text. computeFullDiff walks from previous to current
 * with one line counter per document and maps counters to offsets through getStartOffset and
 * getEndOffset. Both fold a delete followed by an insert into a single result.
 */
package ro.evvono.dvt.model.preproc;

import static ro.evvono.dvt.model.preproc.Diff_Match_Patch.Operation.DELETE;
import static ro.evvono.dvt.model.preproc.Diff_Match_Patch.Operation.EQUAL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.preproc.DiffAlgorithmUtils.NonEmptyContentWrapper;
import ro.evvono.dvt.model.preproc.Diff_Match_Patch.Diff;
import ro.evvono.dvt.model.preproc.Diff_Match_Patch.LinesToCharsResult;
import ro.evvono.dvt.model.preproc.Diff_Match_Patch.Operation;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.utils.DVTStringUtil;

public enum GoogleDiffAlgorithm implements IDiffAlgorithm {

	INSTANCE;

	@Override
	public List<DiffRegion> computeIncrementalDiff(PreprocDiffWrapper diffModel,
			IProgressMonitor monitor) throws BadLocationException {

		List<DiffRegion> resultList = new ArrayList<DiffRegion>();
		// Diffing current against previous puts deleted text in the current document and inserted
		// text only in the previous one, so only equal and deleted runs advance currentIndex.
		List<Diff> diffs = computeDiffs(diffModel.getDocument().get(), diffModel
				.getPreviousDocument().get());

		int currentIndex = 0;
		Operation prevOperation = null;
		String lastDeleted = null;
		for (Diff d : diffs) {
			Operation operation = d.operation;
			int dataLength = d.text.length();

			if (operation == EQUAL) {
				currentIndex += dataLength;
				prevOperation = operation;
			} else if (operation == DELETE) {
				int startIndex = currentIndex;
				int endIndex = advancePastText(startIndex, d.text);

				// The region ends before any trailing line break and shifts by minus the full
				// length; deleting "ab\n" at 10 gives 10..12 with shift -3.
				resultList.add(new DiffRegion(startIndex, endIndex, -dataLength));

				currentIndex += dataLength;
				prevOperation = operation;
				lastDeleted = d.text;
			} else if (prevOperation == DELETE) {

				// An insert after a delete replaces that delete's region: the start skips the
				// shared prefix and the shift becomes the net length change, e.g. 10..13 shift -4
				// for "abc\n", then "abd\n" inserted, gives 12..13 shift 0.
				DiffRegion lastDiffRegion = resultList.get(resultList.size() - 1);
				resultList.remove(resultList.size() - 1);
				int startIndex = lastDiffRegion.getStart()
						+ commonPrefixLength(lastDeleted, d.text);

				int shift = lastDiffRegion.getShift() + dataLength;
				int endIndex = lastDiffRegion.getEnd();

				resultList.add(new DiffRegion(startIndex, endIndex, shift));
				prevOperation = operation;
			} else {
				// Another insert is added
				resultList.add(new DiffRegion(currentIndex, currentIndex, dataLength));
				prevOperation = operation;
			}
		}
		return resultList;
	}

	@Override
	public List<PreprocMacro> computeFullDiff(PreprocDiffWrapper diffModel,
			IProgressMonitor monitor) throws BadLocationException {

		List<PreprocMacro> resultList = new ArrayList<PreprocMacro>();

		// from which the macro is formed
		IDocument pDocument = diffModel.getPreviousDocument();
		// document that is entitled to be the replacement text for the newly
		// computed macro
		IDocument pvDocument = diffModel.getCurrentDocument();

		NonEmptyContentWrapper prevDocData = DiffAlgorithmUtils
				.wrapWithTrailingNewline(pDocument.get());
		NonEmptyContentWrapper currentDocData = DiffAlgorithmUtils
				.wrapWithTrailingNewline(pvDocument.get());

		List<Diff> diffs = computeDiffs(prevDocData.getText(), currentDocData
				.getText());

		String eolChar = DVTStringUtil.lineSeparator;
		int pCurrentLineNo = 0;
		int pvCurrentLineNo = 0;
		Operation prevOperation = null;

		for (Diff d : diffs) {
			Operation operation = d.operation;
			// Splitting with a negative limit keeps empty lines; a trailing line break ends the
			// last line, so "a\nb\n" counts as 2 lines and "\n" as 1.
			int nrLines = Arrays.asList(d.text.split(eolChar, -1)).size()
					- (d.text.endsWith(eolChar) ? 1 : 0);

			// Equal runs advance both line counters; a delete advances only the previous-document
			// counter, an insert only the current-document one.
			if (operation == EQUAL) {
				pCurrentLineNo += nrLines;
				pvCurrentLineNo += nrLines;

				prevOperation = operation;
			} else {
				int pStartOffset = getStartOffset(pDocument, prevDocData.getLineMap(),
						pCurrentLineNo, prevDocData.getCount());

				int pEndOffset = pStartOffset;

				int replacementStartOffset = getStartOffset(pvDocument, currentDocData
						.getLineMap(), pvCurrentLineNo, currentDocData.getCount());
				int replacementEndOffset;

				if (operation == DELETE) {
					// note : there is no next global text to process so no need to check
					// for it (adding a new
					// macro even on this asumtion has the same effect)

					replacementEndOffset = replacementStartOffset;
					// A delete becomes a macro covering the removed previous-document lines with
					// an empty replacement.
					pEndOffset = getEndOffset(pDocument, prevDocData.getLineMap(),
							pCurrentLineNo, prevDocData.getCount(), nrLines);
					resultList.add(new PreprocMacro(pStartOffset, pEndOffset, "",
							replacementStartOffset, replacementEndOffset));

					prevOperation = operation;
					pCurrentLineNo += nrLines;
				} else {
					// An insert directly after a delete replaces the delete's macro, keeping its
					// previous-document range but carrying the inserted text.
					if (prevOperation == DELETE) {
						PreprocMacro lastMacro = resultList.get(resultList.size() - 1);
						resultList.remove(resultList.size() - 1);
						pStartOffset = lastMacro.getPStartOffset();
						pEndOffset = lastMacro.getPEndOffset();
					}

					replacementEndOffset = getEndOffset(pvDocument, currentDocData
							.getLineMap(), pvCurrentLineNo, currentDocData.getCount(),
							nrLines);

					String replacementString = pvDocument.get(replacementStartOffset,
							replacementEndOffset - replacementStartOffset);
					resultList.add(new PreprocMacro(pStartOffset, pEndOffset,
							replacementString, replacementStartOffset,
							replacementEndOffset));
					prevOperation = operation;
					pvCurrentLineNo += nrLines;
				}
			}
		}

		return resultList;
	}

	/**
	 * linesToChars maps each distinct line to one character, diffMain compares those strings, and
	 * charsToLines expands each diff back into the lines it stands for.
	 */
	private List<Diff> computeDiffs(String prevText, String currentText) {
		Diff_Match_Patch diffMach = new Diff_Match_Patch();
		LinesToCharsResult lines = diffMach.linesToChars(prevText, currentText);
		String chars1 = lines.chars1;
		String chars2 = lines.chars2;
		List<String> lineData = lines.lineArray;

		LinkedList<Diff> diffs = diffMach.diffMain(chars1, chars2, false);
		diffMach.charsToLines(diffs, lineData);

		return diffs;
	}

	private int getStartOffset(IDocument document, HashMap<Integer, Integer> map,
			int startLine, int allDataNrLines) throws BadLocationException {
		int currentDocStartLine;
		int startOffset;
		// Line numbers at or past the wrapped line count mean the document end; otherwise the line
		// map gives the document line whose offset is returned.
		if (startLine >= allDataNrLines) {
			startOffset = document.getLength();
		} else {
			currentDocStartLine = map.get(startLine);
			startOffset = document.getLineOffset(currentDocStartLine);
		}
		return startOffset;
	}

	private int getEndOffset(IDocument document, HashMap<Integer, Integer> map,
			int curlineNo, int allDataNrLines, int nrLines)
			throws BadLocationException {
		int endOffset;
		// Past the wrapped lines, or ending on the document's final line, the range ends at the
		// document length; otherwise one character before the next line starts, e.g. 119 when that
		// line starts at 120.
		if (curlineNo + nrLines > allDataNrLines) {
			endOffset = document.getLength();
		} else {
			int proposedEndLine = map.get(curlineNo + nrLines - 1);
			if (proposedEndLine == document.getNumberOfLines() - 1) {
				endOffset = document.getLength();
			} else {
				endOffset = document.getLineOffset(proposedEndLine + 1) - 1;
			}
		}

		return endOffset;
	}

	/**
	 * Counts shared leading characters, e.g. "abc" and "abd" give 2; a null argument gives 0.
	 */
	private int commonPrefixLength(String text1, String text2) {
		int current = 0;
		if (text1 != null && text2 != null) {
			int minLength = Math.min(text1.length(), text2.length());
			for (int i = 0; i < minLength; i++) {
				if (text1.charAt(i) != text2.charAt(i)) {
					break;
				}
				current++;
			}
		}
		return current;
	}

	/**
	 * Adds the text length, minus 2 for a trailing "\r\n" or 1 for a lone "\r" or "\n": 10 with
	 * "ab\r\n" gives 12.
	 */
	private int advancePastText(int endIndex, String insertedText) {
		int startIndex = endIndex + insertedText.length();
		if (insertedText.endsWith("\r\n")) {
			startIndex -= 2;
		} else if (insertedText.endsWith("\r") || insertedText.endsWith("\n")) {
			startIndex -= 1;
		}
		return startIndex;
	}
}
