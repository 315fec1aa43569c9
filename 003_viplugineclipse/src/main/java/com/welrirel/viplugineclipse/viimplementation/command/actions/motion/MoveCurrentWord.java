/*
 * Jumps the caret to the next or previous whole-word occurrence of the word at or after the caret.
 * execute reads the document text, extracts the word through skipToken, getWordStart and
 * getWordEnd, and wraps it in \b boundaries. It then stores that pattern as the last search and
 * runs a regex search in the chosen direction from the caret. Only when a match is found is the
 * pattern highlighted and the caret moved to the start of the match.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.HighlightWord;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

/**
 * Action for moving to another instance of the word under the cursor
 */
public class MoveCurrentWord extends MotionCommand {
	private final boolean _forward;

	/**
	 * @param counter Counter
	 * @param forward Whether or not we search forward
	 */
	public MoveCurrentWord(final int counter, final boolean forward) {
		super(counter);
		this._forward = forward;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		final Search search = SearchFactory.getRegExpSearch();
		final String text = this.document.get();
		final String word = this.getWord(text, this.editor.getCaretPosition());
		Region result;
		// The pattern is stored before searching, so it becomes the last search even when no match
		// is found.
		search.setLastSearch("\\b" + word + "\\b");
		if (this._forward) {
			result = search.search(text, "\\b" + word + "\\b", Search.Direction.FORWARD, Search.Mode.NEXT,
					this.editor.getCaretPosition(), 0L);
		} else {
			result = search.search(text, "\\b" + word + "\\b", Search.Direction.BACKWARD, Search.Mode.NEXT,
					this.editor.getCaretPosition(), 0L);
		}
		if (result != null) {
			new HighlightWord("\\b" + word + "\\b", true).execute();
			this.editor.setCaretPosition(result.getOffset());
		}
	}

	/**
	 * Example: in "foo bar" with the caret on the space (3), skipToken gives 4, getWordStart stops
	 * at the space and returns 4, and getWordEnd runs to the text end and returns 7, giving "bar".
	 */
	private String getWord(final String text, final int cursorPos) {
		final int pos = this.skipToken(text, cursorPos);
		final int start = this.getWordStart(text, pos);
		final int end = this.getWordEnd(text, pos);
		return text.substring(start, end);
	}

	/**
	 * Returns the index just after the nearest non-word character to the left of cursorPos, or 0
	 * when the word reaches the start of the text.
	 */
	private int getWordStart(final String text, final int cursorPos) {
		for (int i = cursorPos - 1; i >= 0; i--) {
			if (!WordSeparatorUtils.isWordCharacter(text.charAt(i))) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Scans from cursorPos + 1, because after skipToken pos already holds a word character, and
	 * returns an exclusive end.
	 */
	private int getWordEnd(final String text, final int cursorPos) {
		for (int i = cursorPos + 1; i < text.length(); i++) {
			if (!WordSeparatorUtils.isWordCharacter(text.charAt(i))) {
				return i;
			}
		}
		return text.length();
	}

	/**
	 * Returns the first index at or after cursorPos that holds a word character, or cursorPos
	 * unchanged if none follows.
	 */
	private int skipToken(final String text, final int cursorPos) {
		int pos = cursorPos;
		for (int i = cursorPos; i < text.length(); i++) {
			if (WordSeparatorUtils.isWordCharacter(text.charAt(i))) {
				pos = i;
				break;
			}
		}
		return pos;
	}
}
