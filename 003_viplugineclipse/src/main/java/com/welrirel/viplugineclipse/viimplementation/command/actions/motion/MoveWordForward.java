/*
 * Moves the caret forward by counter words, applying the helper's next-WORD or next-Word lookup
 * once per step from the previous result, then records the caret's in-line position.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

public class MoveWordForward extends MotionCommand {

	private final boolean _fullWord;
	private final WordSeparatorUtils _wordSeparatorUtils;

	public MoveWordForward(final int counter, final boolean fullWord) {
		super(counter);
		this._fullWord = fullWord;
		// viLayer is read in the constructor, so it must already be set once super(counter) has
		// run.
		this._wordSeparatorUtils = this.viLayer.getWordSeparatorUtils();
	}

	@Override
	public void execute() {
		final String text = document.get();
		int newCursor = editor.getCaretPosition();

		for (int i = 0; i < _counter; i++) {
			if (_fullWord) {
				newCursor = _wordSeparatorUtils.getNextWORD(text, newCursor);
			} else {
				newCursor = _wordSeparatorUtils.getNextWord(text, newCursor);

			}
		}

		this.editor.setCaretPosition(newCursor);
		this.viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
