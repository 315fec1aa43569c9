/*
 * Moves the caret to the end of the counter-th word or WORD, calling the helper's end lookup once
 * per step. In visual mode the start is shifted one left before the search and the result one
 * right after it, so the caret lands just after the found end.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

public class MoveWordEnd extends MotionCommand {

	private final boolean fullWord;
	private final WordSeparatorUtils wordSeparatorUtils;
	private final boolean inVisualMode;

	public MoveWordEnd(final int counter, final boolean fullWord,
			final boolean inVisualMode) {
		super(counter);
		this.fullWord = fullWord;
		this.inVisualMode = inVisualMode;
		this.wordSeparatorUtils = this.viLayer.getWordSeparatorUtils();
	}

	@Override
	public void execute() {
		final String text = document.get();
		int newCursor = editor.getCaretPosition();

		if (inVisualMode) {
			// The clamp at 0 keeps a caret at offset 0 from giving a negative start. For example,
			// caret 8 becomes 7, the search runs from 7, and a found end of 11 is stored as 12.
			newCursor = Math.max(0, newCursor - 1);
		}

		if (fullWord) {
			newCursor = getEndOfCurrentWORD(_counter, newCursor, text);
		} else {
			newCursor = getEndOfCurrentWord(_counter, newCursor, text);
		}

		if (inVisualMode) {
			newCursor++;
		}

		this.editor.setCaretPosition(newCursor);
		this.viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}

	/**
	 * Each step begins at the previous step's result, so counter 2 finds the end after the first
	 * end.
	 */
	private int getEndOfCurrentWord(final int counter, int startPos,
			final String text) {
		int newPos = startPos;
		for (int i = 0; i < counter; i++) {
			newPos = wordSeparatorUtils.getEndOfCurrentWord(text, newPos, true,
					true);
		}
		return newPos;
	}

	private int getEndOfCurrentWORD(final int counter, int startPos,
			final String text) {
		int newPos = startPos;
		for (int i = 0; i < counter; i++) {
			newPos = wordSeparatorUtils.getEndOfCurrentWORD(text, newPos);
		}
		return newPos;
	}
}
