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
	/**
	 * Start and end offsets of a range in a document
	 */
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

	/**
	 * Non-empty lines of a text, either joined or as a list, with the mapping to their original line indexes
	 */
	protected static class NonEmptyContentWrapper {
		private String text;
		private List<String> lines;
		private HashMap<Integer, Integer> lineMap; // output index in this wrapped line content -> input index in the original text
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
			// and the end becomes one past the last mapped line. Both keys must be present in the
			// map.
			startIndex = lineMap.get(startIndex);
			endLine = lineMap.get(endIndex - 1) + 1;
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
		String newline = DVTStringUtil.LINE_SEPARATOR;
		List<String> lines = Arrays.asList(DVTStringUtil.split(DVTStringUtil.LINE_BREAK_PATTERN, content, -1));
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
		List<String> lines = Arrays.asList(DVTStringUtil.split(DVTStringUtil.LINE_BREAK_PATTERN, content, -1));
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
	/**
	 * Compute end offset, excluding newline character(s)
	 * @param document
	 * @param operationIndex the line index
	 * @throws BadLocationException
	 */
	protected static int getLineEndOffset(IDocument document, int operationIndex) throws BadLocationException {
		int start = document.getLineOffset(operationIndex);
		int len = document.getLineLength(operationIndex);
		int delimiterLen = 0;
		String lineDelimeter = document.getLineDelimiter(operationIndex);
		if (lineDelimeter != null) {
			delimiterLen = lineDelimeter.length();
		}
		// The delimiter is null on the last line, which then keeps its full length.
		return start+len-delimiterLen;
	}
}
