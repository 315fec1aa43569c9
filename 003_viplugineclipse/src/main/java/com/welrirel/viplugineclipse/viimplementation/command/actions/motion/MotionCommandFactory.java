/*
 * Turns one vi motion key string and its counter into a MotionCommand by testing the string
 * against an if-else chain where the first match wins, returning null when nothing matches. The
 * inVisualMode flag is handed to the vertical, word-end, line-end and brace motions, and it
 * changes the variant built for l and G. useCounter matters only for gg, G and |. For | and for G
 * in visual mode without a count, part of the motion runs immediately while the command is built,
 * before the returned command is executed.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.MatchBrace;

/**
 * Factory for producing motion commands out of parsed input
 */
public class MotionCommandFactory {
	/**
	 * Create a motion command out of the given parsed command
	 * 
	 * @param operation              The input to use
	 * @param counter                The number to use
	 * @param useCounter             Whether or not the counter shall be used
	 * @param inVisualMode           True if we are in visual mode
	 * @return Motion command with the given number
	 */
	public static MotionCommand createCommand(final String operation, final int counter, final boolean useCounter,
			final boolean inVisualMode) {
		// o must not be null, because equals is called on it.
		final String o = operation;
		final int c = counter;

		MotionCommand command = null;
		if (o.equals("h")) {
			command = new MoveLeft(c, false);
		} else if (o.equals("<CL>")) {
			command = new MoveLeft(c, true);
		} else if (o.equals("l")) {
			if (inVisualMode) {
				command = new MoveRight(c, 1);
			} else {
				command = new MoveRight(c, 0);
			}
		} else if (o.equals("<CR>") || o.equals(" ")) {
			command = new MoveRight(c, 2);
		} else if (o.equals("j") || o.equals("<CD>")) {
			command = new MoveDown(c, 1, inVisualMode);
		} else if (o.equals(MotionCommandFactory.ENTER)) {
			command = new MoveDown(c, 2, inVisualMode);
		} else if (o.equals("k") || o.equals("<CU>")) {
			command = new MoveUp(c, 1, inVisualMode);
		} else if (o.equals("w")) {
			command = new MoveWordForward(c, false);
		} else if (o.equals("W")) {
			command = new MoveWordForward(c, true);
		} else if (o.equals("b")) {
			command = new MoveWordBack(c, false);
		} else if (o.equals("B")) {
			command = new MoveWordBack(c, true);
		} else if (o.equals("e")) {
			command = new MoveWordEnd(c, false, inVisualMode);
		} else if (o.equals("gg")) {
			if (useCounter) {
				// GotoLine takes a zero-based line index, so 5gg becomes GotoLine(4), the fifth
				// line; without a count gg goes to index 0.
				command = new GotoLine(c - 1, GotoLine.LINEBEGIN, true);
			} else {
				command = new GotoLine(0, GotoLine.LINEBEGIN, true);
			}
		} else if (o.equals("G")) {
			if (useCounter) {
				if (inVisualMode) {
					// In visual mode the count is passed unchanged, so 5G targets index 5 here but
					// index 4 outside visual mode.
					command = new GotoLine(c, GotoLine.LINEBEGIN, true);
				} else {
					command = new GotoLine(c - 1, GotoLine.LINEBEGIN, true);
				}
			} else {
				if (inVisualMode) {
					// The caret moves to the last line right now, at construction time, and the
					// returned MoveToLineEnd moves within that line only when it is executed.
					new GotoLastLine().execute();
					command = new MoveToLineEnd(true);
				} else {
					command = new GotoLastLine();
				}
			}
		} else if (o.equals("0")) {
			command = new MoveToLineBegin();
		} else if (o.equals("|")) {
			// The caret is put at the line begin immediately, and the returned MoveRight counts
			// from there; without a count it moves by 0.
			new MoveToLineBegin().execute();
			if (useCounter) {
				command = new MoveRight(c, 0);
			} else {
				command = new MoveRight(0, 0);
			}
		} else if (o.equals("$")) {
			command = new MoveToLineEnd(inVisualMode);
		} else if (o.equals("^")) {
			command = new MoveToFirstChar();
		} else if (o.equals("<PageUp>")) {
			command = new PageUp(c);
		} else if (o.equals("<PageDown>")) {
			command = new PageDown(c);
		} else if (o.equals("}")) {
			command = new MoveToNextBlankLine(c);
		} else if (o.equals("{")) {
			command = new MoveToPreviousBlankLine(c);
		} else if (o.equals("%")) {
			command = new MatchBrace(inVisualMode);
		} else if (o.equals("E")) {
			command = new MoveWordEnd(c, true, inVisualMode);
		} else if (o.equals("H")) {
			command = new GotoTopLine(c);
		} else if (o.equals("L")) {
			command = new GotoBottomLine(c);
		} else if (o.equals("M")) {
			command = new GotoMiddleLine(c);
		} else if (o.equals("+")) {
			command = new MoveDown(c, 2, inVisualMode);
		} else if (o.equals("-")) {
			command = new MoveUp(c, 2, inVisualMode);
		} else if (o.equals("_")) {
			// _ moves down one line fewer than the count, so a count of 1 moves down 0 lines,
			// using the same mode 2 as + and Enter.
			command = new MoveDown(c - 1, 2, inVisualMode);
		}

		return command;
	}

	/**
	 * Newline as a one-character string, compared against the operation for the Enter key.
	 */
	private static final String ENTER = String.valueOf('\n');
}
