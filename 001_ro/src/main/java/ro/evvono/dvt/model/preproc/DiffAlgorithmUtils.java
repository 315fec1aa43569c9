package ro.evvono.dvt.model.preproc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.utils.DVTStringUtil;

class DiffAlgorithmUtils {

	static class DiffPosition {
		private int start;
		private int end;

		public DiffPosition(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}
	}

	protected static class NonEmptyContentWrapper {
		private String text;
		private List<String> lines;
		private HashMap<Integer, Integer> lineMap;
		private int count;

		public NonEmptyContentWrapper(String text, HashMap<Integer, Integer> lineMap, int count) {
			this.text = text;
			this.lineMap = lineMap;
			this.count = count;
		}

		public NonEmptyContentWrapper(List<String> lines, HashMap<Integer, Integer> lineMap, int count) {
			this.lines = lines;
			this.lineMap = lineMap;
			this.count = count;
		}

		public String getText() {
			return text;
		}

		public List<String> getLines() {
			return lines;
		}

		public HashMap<Integer, Integer> getLineMap() {
			return lineMap;
		}

		public int getCount() {
			return count;
		}
	}

	/**
	 * Change in end offset of a region. Example: old 10 to 15 (offset 10, length 15) and new 10 to
	 * 18 give 18 - 10 - 15 + 10 = 3.
	 */
	protected static int computeOffsetShift(int oldOffset, int oldLength, int newOffset, int newLength) {
		if (oldOffset == newOffset && oldLength == newLength) {
			return 0;
		}
		return newLength - newOffset - oldLength + oldOffset;
	}

	protected static DiffPosition computeDiffRange(int correspondingLineStart, int correspondingLineNo, IDocument document,
			Map<Integer, Integer> lineMap) throws BadLocationException {
		// compute the new location of the changed lines in the new file
		int fileLength = document.getLength() - 1;
		int documentLineCount = document.getNumberOfLines();

		int movedLineStart = correspondingLineStart;
		// End is exclusive: start plus the number of lines.
		int movedLineEnd = correspondingLineStart + correspondingLineNo;

		// map the compacted line indexes back to the original document lines
		if (lineMap != null) {
			// Line map keys are compacted indexes; the start, and the end of a non-empty range,
			// must be present in the map or unboxing fails. The last line is mapped and then one
			// is added, since the line after it may be an empty line absent from the map.
			movedLineStart = lineMap.get(correspondingLineStart);
			if (correspondingLineNo > 0) {
				movedLineEnd = lineMap.get(correspondingLineStart + correspondingLineNo - 1) + 1;
			}
		}

		int startOffset = document.getLineOffset(movedLineStart);
		int endOffset;

		// Zero lines give an empty range at the start offset; this case must be checked before the
		// end lookups.
		if (correspondingLineNo == 0) {
			endOffset = startOffset;
		} else if (movedLineEnd >= documentLineCount) {
			endOffset = fileLength;
		} else {
			// Ends just before the next line's start, so the range covers the line delimiter up to
			// the last character.
			endOffset = document.getLineOffset(movedLineEnd) - 1;
		}

		return new DiffPosition(startOffset, endOffset);
	}

	protected static NonEmptyContentWrapper joinNonEmptyLines(String content) {

		String newline = DVTStringUtil.lineSeparator;
		// The limit of -1 keeps trailing empty strings, so original line indexes stay aligned with
		// the document.
		List<String> contentLines = Arrays.asList(DVTStringUtil.splitLimit(DVTStringUtil.newlinePattern, content, -1));
		int contentNoLines = contentLines.size();
		int lineCount = 0;
		StringBuilder contentStringBuilder = new StringBuilder();
		HashMap<Integer, Integer> lineMap = new HashMap<>();

		for (int line = 0; line < contentNoLines; line++) {
			String originalLine = contentLines.get(line);
			// Whitespace-only lines are dropped; lineMap maps each kept line's compacted index to
			// its original index.
			if (!"".equals(originalLine.trim())) {
				if (contentStringBuilder.length() != 0) {
					contentStringBuilder.append(newline);
				}
				contentStringBuilder.append(originalLine);
				lineMap.put(lineCount++, line);
			}
		}
		
		// A separator is always appended, even when no lines were kept, so empty input still
		// yields one separator and count 0.
		contentStringBuilder.append(newline);
		return new NonEmptyContentWrapper(contentStringBuilder.toString(), lineMap, lineCount);
	}

	
	protected static NonEmptyContentWrapper splitNonEmptyLines(String content) {
		List<String> contentLines = Arrays.asList(DVTStringUtil.splitLimit(DVTStringUtil.newlinePattern, content, -1));
		int contentNoLines = contentLines.size();
		int lineCount = 0;
		List<String> contentList = new ArrayList<>();
		HashMap<Integer, Integer> lineMap = new HashMap<>();

		for (int line = 0; line < contentNoLines; line++) {
			String originalLine = contentLines.get(line);
			if (!"".equals(originalLine.trim())) {
				
				contentList.add(originalLine);
				
				// Same mapping as joinNonEmptyLines, but the kept lines are returned as a list
				// with no separators added.
				lineMap.put(lineCount++, line);
			}
		}
		
		return new NonEmptyContentWrapper(contentList, lineMap, lineCount);
	}

	protected static int getLineEndOffset(IDocument document, int lineNo) throws BadLocationException {
		int lineStart = document.getLineOffset(lineNo);
		int lineLength = document.getLineLength(lineNo);
		int lineEndOffset = 0;
		String lineSeparator = document.getLineDelimiter(lineNo);
		
		// The last line has no delimiter, so its end is its start plus its full length.
		if (lineSeparator != null) {
			lineEndOffset = lineSeparator.length();
		}
		
		return lineStart + lineLength - lineEndOffset;
	}



	/*
	 * Shift between the old range and the new range; zero when both ranges are identical.
	 */
	protected static int computeShift(int startO, int lengthO, int startN, int lengthN) {
		// Identical ranges give 0 directly. Otherwise the result is (lengthN - startN) - (lengthO
		// - startO); for example old (2,3) and new (2,5) give 2.
		if (startO == startN && lengthO == lengthN) {
			return 0;
		}
		return lengthN - startN - lengthO + startO;
	}
	/**
	 * @param startIndex 0-based, inclusive
	 * @param length
	 * @param document
	 */
	protected static DiffPosition computeRange(int startIndex, int length, IDocument document, Map<Integer, Integer> lineMap) throws BadLocationException {
		int textLength = document.getLength();
		int nofLines = document.getNumberOfLines();
		int endIndex = startIndex + length;
		int endLine;
		if (lineMap != null) {
			// With a map, indexes in the non-empty lines are turned into original line numbers,
			// and the end becomes one past the last mapped line. The start key, and the end key of
			// a non-empty range, must be present in the map.
			startIndex = lineMap.get(startIndex);
			endLine = length == 0 ? startIndex : lineMap.get(endIndex - 1) + 1;
		} else {
			// Without a map, startIndex and endIndex are already document line numbers.
			endLine = endIndex;
		}
		int start = document.getLineOffset(startIndex); // just after newline
		int end;
		if (length == 0) {
			end = start;
		} else if (endLine >= nofLines) {
			// A range that reaches the last line is clamped to the final character of the
			// document.
			end = textLength-1;
		} else {
			end = document.getLineOffset(endLine)-1; // will include newline
		}
		return new DiffPosition(start, end);
	}
	
	protected static NonEmptyContentWrapper wrapWithTrailingNewline(String content) {
		String newline = DVTStringUtil.lineSeparator;
		List<String> lines = Arrays.asList(DVTStringUtil.splitLimit(DVTStringUtil.newlinePattern, content, -1));
		int n = lines.size();
		int count = 0;
		StringBuilder text = new StringBuilder();
		HashMap<Integer, Integer> map = new HashMap<>();
		for (int i=0; i<n; i++) {
			String curLine = lines.get(i);
			// Whitespace-only lines are dropped, and map records the original line index of each
			// kept line.
			if ("".equals(curLine.trim())) continue;
			if (text.length() != 0) {
				text.append(newline);
			}
			text.append(curLine);
			map.put(count, i);
			count++;
		}
		// Also added when every line is blank, so empty input gives just a separator with a count
		// of 0.
		text.append(newline); // needed each line to have a newline at the end
		return new NonEmptyContentWrapper(text.toString(), map, count);
	}
	/**
	 * Same filter as wrapWithTrailingNewline, but the kept lines are returned as a list with no
	 * separators.
	 */
	protected static NonEmptyContentWrapper wrapLines(String content) {
		List<String> lines = Arrays.asList(DVTStringUtil.splitLimit(DVTStringUtil.newlinePattern, content, -1));
		int n = lines.size();
		int count = 0;
		List<String> strippedLines = new ArrayList<>();
		HashMap<Integer, Integer> map = new HashMap<>();
		for (int i=0; i<n; i++) {
			String curLine = lines.get(i);
			if ("".equals(curLine.trim())) continue;
			strippedLines.add(curLine);
			map.put(count, i);
			count++;
		}
		return new NonEmptyContentWrapper(strippedLines, map, count);
	}
}
