package ro.evvono.dvt.model.preproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Patch;

/**
 * Line-mode text diff for GoogleDiffAlgorithm: each distinct line is encoded as one character
 * (linesToChars), the encoded texts are compared (diffMain, done by java-diff-utils), and the
 * result is decoded back to lines (charsToLines).
 */
public class Diff_Match_Patch {

	public enum Operation {
		DELETE, INSERT, EQUAL
	}

	/**
	 * One piece of the diff: text only in the first text (DELETE), only in the second (INSERT) or
	 * in both (EQUAL).
	 */
	public static class Diff {
		public Operation operation;
		public String text;

		public Diff(Operation operation, String text) {
			this.operation = operation;
			this.text = text;
		}

		@Override
		public String toString() {
			return operation + ":" + text;
		}
	}

	/**
	 * The two texts with each line replaced by one character, and the lines indexed by those
	 * characters (index 0 is unused).
	 */
	public static class LinesToCharsResult {
		public String chars1;
		public String chars2;
		public List<String> lineArray;

		protected LinesToCharsResult(String chars1, String chars2, List<String> lineArray) {
			this.chars1 = chars1;
			this.chars2 = chars2;
			this.lineArray = lineArray;
		}
	}

	public LinesToCharsResult linesToChars(String text1, String text2) {
		List<String> lineArray = new ArrayList<String>();
		Map<String, Integer> lineHash = new HashMap<String, Integer>();
		// index 0 stays unused so no line is encoded as the null character
		lineArray.add("");
		String chars1 = linesToCharsMunge(text1, lineArray, lineHash);
		String chars2 = linesToCharsMunge(text2, lineArray, lineHash);
		return new LinesToCharsResult(chars1, chars2, lineArray);
	}

	/**
	 * Each line keeps its line break; a last line without one is a line of its own.
	 */
	private String linesToCharsMunge(String text, List<String> lineArray, Map<String, Integer> lineHash) {
		StringBuilder chars = new StringBuilder();
		int lineStart = 0;
		while (lineStart < text.length()) {
			int lineEnd = text.indexOf('\n', lineStart);
			if (lineEnd == -1) {
				// Without a trailing newline, the rest of the text is the last line, kept without
				// a break: "ab\ncd" gives the lines "ab\n" and "cd".
				lineEnd = text.length() - 1;
			}
			String line = text.substring(lineStart, lineEnd + 1);
			Integer index = lineHash.get(line);
			if (index == null) {
				lineArray.add(line);
				index = lineArray.size() - 1;
				lineHash.put(line, index);
			}
			chars.append((char) index.intValue());
			lineStart = lineEnd + 1;
		}
		return chars.toString();
	}

	/**
	 * The diff of two texts as EQUAL, DELETE and INSERT pieces in text order; where a region
	 * changed, its DELETE piece comes before its INSERT piece.
	 *
	 * @param checklines
	 *            not used: the texts given here are already encoded lines
	 */
	public LinkedList<Diff> diffMain(String text1, String text2, boolean checklines) {
		LinkedList<Diff> diffs = new LinkedList<Diff>();
		// The encoded strings are compared char by char, so each element stands for one whole
		// line.
		Patch<Character> patch = DiffUtils.diff(toCharacters(text1), toCharacters(text2));
		// Position in text1 up to which pieces were emitted. E.g. "abc" against "axc" gives EQUAL
		// a, DELETE b, INSERT x, EQUAL c.
		int position = 0;
		for (AbstractDelta<Character> delta : patch.getDeltas()) {
			int sourcePosition = delta.getSource().getPosition();
			// Text between the previous delta and this one is unchanged and becomes an EQUAL
			// piece.
			if (sourcePosition > position) {
				diffs.add(new Diff(Operation.EQUAL, text1.substring(position, sourcePosition)));
			}
			String deleted = toText(delta.getSource().getLines());
			// A pure insert has an empty source and a pure delete an empty target; empty pieces
			// are left out.
			if (!deleted.isEmpty()) {
				diffs.add(new Diff(Operation.DELETE, deleted));
			}
			String inserted = toText(delta.getTarget().getLines());
			if (!inserted.isEmpty()) {
				diffs.add(new Diff(Operation.INSERT, inserted));
			}
			// Skips the replaced source text, counted in chars of text1.
			position = sourcePosition + delta.getSource().size();
		}
		// Unchanged tail after the last delta; two equal texts give one EQUAL piece, two empty
		// texts give none.
		if (position < text1.length()) {
			diffs.add(new Diff(Operation.EQUAL, text1.substring(position)));
		}
		return diffs;
	}

	/**
	 * Replaces, in place, the encoded text of each piece by the lines it stands for.
	 */
	public void charsToLines(List<Diff> diffs, List<String> lineArray) {
		for (Diff diff : diffs) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < diff.text.length(); i++) {
				// Each char is an index into lineArray, so the pieces must come from the same
				// linesToChars call.
				text.append(lineArray.get(diff.text.charAt(i)));
			}
			diff.text = text.toString();
		}
	}

	private static List<Character> toCharacters(String text) {
		List<Character> characters = new ArrayList<Character>(text.length());
		for (int i = 0; i < text.length(); i++) {
			characters.add(text.charAt(i));
		}
		return characters;
	}

	private static String toText(List<Character> characters) {
		StringBuilder text = new StringBuilder(characters.size());
		for (Character c : characters) {
			text.append(c.charValue());
		}
		return text.toString();
	}
}
