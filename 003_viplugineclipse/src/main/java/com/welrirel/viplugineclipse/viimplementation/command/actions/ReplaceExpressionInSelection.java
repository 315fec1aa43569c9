/*
 * Runs a vi-style substitute on the current selection. The constructor splits a command such as
 * "s/foo/bar/g" into a pattern, a replacement and flags, converts a few vi escapes, and breaks
 * both parts into capture groups and into literal or back-reference pieces. execute finds the
 * matches in the selection and either replaces them all at once or, with the c flag, puts the
 * caret on the first one and leaves the rest to next, which takes y, n, a or q answers. Each
 * replacement shifts later offsets, so a running adjustment is carried from one call to the next,
 * and every edit sits in one undo compound change that finish closes.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectLines;
import com.welrirel.viplugineclipse.viimplementation.search.GetOccurences;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class ReplaceExpressionInSelection extends Command {
	private String match = null; // must start as null, see parseMatchAndReplaceString
	private String replace;
	private boolean global; // default: false
	private boolean finished = false;
	private Search.CaseSensitive caseSensitive = Search.CaseSensitive.DEFAULT;
	private boolean confirm = false;

	private final Vector<String> matchBuffers;
	private final Vector<String> replaceBuffers;

	private Vector<Region> occurences;
	private String command;

	/**
	 * Net change in document length from the replacements made so far. It is added to each stored
	 * offset because the occurrences were found before any edit.
	 */
	private int adjustment = 0;
	/**
	 * Position in occurences of the match the confirm prompt is on.
	 */
	private int index = 0;
	private int replacedOccurences = 0;

	private char delimiter = '/';

	public ReplaceExpressionInSelection(String cmd, String lastSearch) throws IllegalArgumentException {
		this(cmd, null, lastSearch);
	}

	public ReplaceExpressionInSelection(String cmd, String match, String lastSearch) throws IllegalArgumentException {
		this.command = cmd;
		// The literal text <TAB> becomes a real tab before parsing, so it counts as a tab in the
		// pattern, the replacement and the delimiter check.
		this.command = command.replaceAll("<TAB>", "\t");
		// Leaves the text after the delimiter. For example, "s/foo/bar/g" leaves "foo/bar/g".
		this.command = setSelectionAndDelimiter(command);
		// Returns the tail from the closing delimiter on, e.g. "/g", which parseFlags reads below.
		// It returns "" when there is no closing delimiter.
		this.command = parseMatchAndReplaceString(command);

		// A match passed in is used only when the command gave no pattern or an empty one, and
		// then the whole document is selected.
		if (match != null && (this.match == null || this.match.isEmpty())) {
			this.match = match;
			selectionManager.selectAll();
		}

		// For example, "s/foo" sets no pattern and "s/foo/" sets no replacement, so both throw.
		if (this.match == null || replace == null) {
			throw new IllegalArgumentException();
		}

		// An empty pattern, as in "s//x/", reuses lastSearch with its last character dropped, so
		// lastSearch must not be null or empty here.
		if (this.match.length() == 0) {
			this.match = lastSearch.substring(0, lastSearch.length() - 1);
		}

		this.match = StringUtils.replace(this.match, "\\>", "\\b"); // try to convert vi regex to java regex
		this.match = StringUtils.replace(this.match, "\\<", "\\b"); // try to convert vi regex to java regex

		// In the replacement, an escaped slash, backslash, newline, carriage return and tab each
		// become a single literal character.
		replace = StringUtils.replace(replace, "\\/", "/");
		replace = StringUtils.replace(replace, "\\\\", "\\"); // an escaped backslash becomes a single backslash
		replace = StringUtils.replace(replace, "\\n", "\n");
		replace = StringUtils.replace(replace, "\\r", "\r");
		replace = StringUtils.replace(replace, "\\t", "\t");

		// Flags come from the tail that parseMatchAndReplaceString returned.
		parseFlags(command);

		// extractMatchBuffers also writes the pattern back into this.match with the group markers
		// removed.
		matchBuffers = extractMatchBuffers(this.match);
		replaceBuffers = extractReplaceBuffers(replace);
	}

	@Override
	public void execute() {
		if (command == null) {
			return;
		}

		// The compound change is ended once the command finishes, so all replacements undo as
		// one step.
		viLayer.getUndoManager().beginCompoundChange();

		// Offsets in occurences refer to the text as it is now, before any replacement.
		occurences = GetOccurences.getInSelection(document.get(), match, selectionManager.getSelection(), global,
				caseSensitive);

		// With no match the compound change is closed at once and the command counts as finished.
		if (occurences.size() == 0) {
			ViLayerManager.getInstance().getCurrentLayer()
					.setCommandBufferStatusMessage("Pattern not found: " + match);
			finish();
			return;
		}

		// Without confirm, everything is replaced and the command ends. With confirm, it stays
		// unfinished so that the caller feeds the answers to next.
		if (!confirm) {
			replaceOccurences(occurences);

			finish();
			viLayer.setCommandBufferStatusMessage("Replaced " + occurences.size() + " occurences");
		} else {
			Region selection = occurences.get(0);
			editor.setCaretPosition(selection.getOffset());
			viLayer.setCommandBufferStatusMessage("Replace Occurence: y/n/a/q");
		}
	}

	/**
	 * With an empty selection, SelectLines(1, 1, false) runs first. The first character of the
	 * command is skipped and the second becomes the delimiter, so "s#a#b#" uses '#' and leaves
	 * "a#b#".
	 */
	private String setSelectionAndDelimiter(String command) {
		if (selectionManager.getSelection().getLength() == 0) {
			new SelectLines(1, 1, false).execute();
		}

		delimiter = command.charAt(1);
		return command.substring(2);
	}

	private void parseFlags(String command) {
		if (command.length() > 0 && command.charAt(0) == delimiter) // correct formatting: ":.,.s delim .. delim .. delim"
		{
			if (StringUtils.contains(command, 'g'))
				global = true;
			if (StringUtils.contains(command, 'i'))
				caseSensitive = Search.CaseSensitive.FALSE;
			if (StringUtils.contains(command, 'I'))
				caseSensitive = Search.CaseSensitive.TRUE;
			if (StringUtils.contains(command, 'c'))
				confirm = true;
		}

	}

	/**
	 * Walks the text once, splitting it at unescaped delimiters. Backslashes are kept, so the
	 * regex still sees its escapes. The first delimiter ends the pattern. The second ends the
	 * replacement and returns the rest from that delimiter. Without a second delimiter, the last
	 * character closes the replacement and "" is returned.
	 */
	private String parseMatchAndReplaceString(String command) {
		boolean nextIsEscaped = false;
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < command.length(); i++) {
			char ch = command.charAt(i);

			if (ch == '\\') {
				// Two backslashes in a row cancel each other, so the delimiter after "\\" splits,
				// while the one after a single "\" is kept.
				nextIsEscaped = !nextIsEscaped;
				buffer.append(command.charAt(i));
			} else {
				if (ch == delimiter) {
					if (!nextIsEscaped) {
						if (match != null) {
							replace = buffer.toString();
							return command.substring(i);
						} else {
							match = buffer.toString();
							buffer = new StringBuffer("");
						}
					} else {
						buffer.append(ch);
					}
					nextIsEscaped = false;
				} else if (i == command.length() - 1) {
					buffer.append(ch);
					replace = buffer.toString();
				} else {
					nextIsEscaped = false;
					buffer.append(ch);
				}
			}
		}

		return ""; // not a valid command
	}

	// \(...\) => \1, \2, ...
	// FIXME doesn't handle nested subexpressions
	private Vector<String> extractMatchBuffers(String match) {
		Vector<String> buffers = new Vector<String>();
		int idx = 0;
		String matchStr = match;

		while (true) {
			idx = matchStr.indexOf("\\(", idx);
			if (idx == -1)
				break;

			int idx2 = matchStr.indexOf("\\)", idx);
			if (idx2 == -1)
				break;

			buffers.add(matchStr.substring(idx + 2, idx2));

			// The group markers are cut out of the pattern, so "a\(b+\)c" yields the buffer "b+"
			// and the pattern "ab+c". idx stays on the removed group, so the next search starts
			// there.
			matchStr = matchStr.substring(0, idx) + matchStr.substring(idx + 2, idx2) + matchStr.substring(idx2 + 2);
		}

		this.match = matchStr;

		return buffers;
	}

	/**
	 * Splits the replacement into literal text and two-character back-references, each a backslash
	 * followed by one digit. For example, "x\1y" gives "x", "\1", "y". A backslash followed by a
	 * non-digit stays in the literal text.
	 */
	private Vector<String> extractReplaceBuffers(String replace) {
		Vector<String> buffers = new Vector<String>();
		if (replace.equals(""))
			return buffers;

		int idx = 0;
		String replaceStr = replace;
		while (true) {
			idx = replaceStr.indexOf("\\", idx);
			// A trailing backslash stops the scan and stays in the rest.
			if (idx == -1 || replaceStr.length() <= idx + 1)
				break;

			try {
				String nr = replaceStr.substring(idx + 1, idx + 2);
				Integer.parseInt(nr);
			} catch (NumberFormatException e) {
				++idx;
				continue;
			}

			String entry = replaceStr.substring(0, idx);
			if (entry.length() > 0)
				buffers.add(entry);

			entry = replaceStr.substring(idx, idx + 2);
			if (entry.length() > 0)
				buffers.add(entry);

			// Scanning restarts from the start of the text left after the back-reference.
			replaceStr = replaceStr.substring(idx + 2);
			idx = 0;
		}

		if (replaceStr.length() > 0) // add rest of the string if it hasn't been added
			buffers.add(replaceStr);

		return buffers;
	}

	private void replaceOccurences(Vector<Region> occurences) {
		for (int i = 0; i < occurences.size(); ++i)
			replaceOccurence(occurences, i);
	}

	/**
	 * Shifts the recorded offset by the adjustment from earlier replacements. For example, matches
	 * at 0 and 10 of length 3 replaced by 5 characters: the first is replaced at 0, the adjustment
	 * becomes 2, and the second is replaced at 12.
	 */
	private void replaceOccurence(Vector<Region> occurences, int index) {
		Region selection = occurences.get(index);
		String replace = getCurrentReplaceString(selection);

		document.replace(selection.getOffset() + adjustment, selection.getLength(), replace);

		adjustment += replace.length() - selection.getLength();
	}

	/**
	 * Concatenates the pieces. For a back-reference it searches that group's sub-pattern inside
	 * the matched region and copies the text of the first hit.
	 */
	private String getCurrentReplaceString(Region selection) {
		String replaceString = "";

		for (int i = 0; i < replaceBuffers.size(); ++i) {
			String buffer = replaceBuffers.get(i);
			if (buffer.charAt(0) == '\\' && buffer.length() > 1 && Character.isDigit(buffer.charAt(1))) // \1, \2,
																										// etc.
			{
				int nr = Integer.parseInt(buffer.substring(1)); // 1, 2, 3, ...
				String match = matchBuffers.get(nr - 1);

				Vector<Region> occurence = GetOccurences.getInSelection(document.get(), match, selection, global,
						caseSensitive);
				Region matchingRegion = occurence.get(0);

				replaceString += document.getText(matchingRegion.getOffset(), matchingRegion.getLength());
			} else {
				replaceString += buffer;
			}
		}

		return replaceString;
	}

	public boolean isFinished() {
		return finished;
	}

	/** Ends the compound change begun in execute, so the command's replacements undo as one step. */
	private void finish() {
		viLayer.getUndoManager().endCompoundChange();
		finished = true;
	}

	/**
	 * "y" replaces the current match. "a" replaces it and every later one, then finishes. "q"
	 * finishes. Any other answer skips the match. After y or a skip, the caret moves to the next
	 * match, shifted by the adjustment.
	 */
	public void next(String command) {
		if (command.equalsIgnoreCase("y")) {
			replaceOccurence(occurences, index);
			++replacedOccurences;
		} else if (command.equalsIgnoreCase("a")) {
			while (index < occurences.size()) {
				replaceOccurence(occurences, index);
				++replacedOccurences;
				++index;
			}
			finish();
			return;
		} else if (command.equalsIgnoreCase("q")) {
			finish();
			return;
		}

		++index;
		if (index >= occurences.size()) {
			finish();
			return;
		} else {
			Region selection = occurences.get(index);
			int start = selection.getOffset() + adjustment;
			editor.setCaretPosition(start);
			viLayer.setCommandBufferStatusMessage("Replaced " + replacedOccurences + " occurences");
		}
	}
}
