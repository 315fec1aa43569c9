/*
 * Maps a parsed delete or change input to the selection command that marks the text the operation
 * covers. The operation string, modifier string and counter are read once from the ParsedCommand
 * and then tested against an if-else chain in which the first matching branch wins, so the order
 * of the tests decides overlapping cases such as cW. The three boolean arguments are either passed
 * through to line and bookmark selections or used to pick between word selections. Null comes back
 * for any input that no branch recognises.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.delete;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectBlock;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectCharacters;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectCharactersBackwards;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectFullWord;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectLines;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectParagraph;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToBookmark;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToBottomLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToCharacter;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToCharacterBackward;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToLineBegin;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToLineBeginNonBlank;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToLineEnd;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToMatchBrace;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToMiddleLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToNextBlankLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToPreviousBlankLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToTopLine;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToWordEnd;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectWord;
import com.welrirel.viplugineclipse.viimplementation.parser.ParsedCommand;

/**
 * Factory for producing selection commands out of parsed input according to the
 * deletion operations
 */
public class DeleteCommandFactory {
	/**
	 * The enter character
	 */
	private static final String ENTER = String.valueOf('\n');

	/**
	 * Create a selection command out of the given parsed command for the deletion
	 * operations
	 * 
	 * @param pc                  Parsed input
	 * @param includeLastDelimiter Whether or not the last delimiter should be
	 *                             included into the selection
	 * @param cursorOnWhiteSpace  If cursor is on a white space
	 * @param cursorOnWordEnd     If cursor is already at the end of the word
	 * @return The corresponding selection command according to the parsed input
	 */
	public static Command createCommand(final ParsedCommand pc, final boolean includeLastDelimiter,
			final boolean cursorOnWhiteSpace, final boolean cursorOnWordEnd) {
		// Both strings are dereferenced with equals and startsWith below, so getOperation and
		// getModifier must not return null.
		final String o = pc.getOperation();
		final String m = pc.getModifier();
		// The G and gg branches consult isCounterUsed rather than c to choose between a target
		// line and a whole-range selection; every other branch passes c as it is.
		final int c = pc.getCounter();

		Command command;
		// dd, cc and S select c whole lines. setFlag(true) is called on each SelectLines and
		// SelectToBookmark built in this method, except the two G/gg SelectLines made with the
		// two-argument constructor.
		if (m.equals("d") || o.equals("cc") || o.equals("S")) {
			command = new SelectLines(c, 1, includeLastDelimiter);
			((SelectLines) command).setFlag(true);
		} else if (m.equals("<CD>") || m.equals("j") || m.equals(DeleteCommandFactory.ENTER)) {
			// Downward motions pass one more than the counter, so 2j (c = 2) asks SelectLines for
			// 3. The second argument is 1 here, as for dd, and 0 for the upward motions.
			command = new SelectLines(c + 1, 1, includeLastDelimiter);
			((SelectLines) command).setFlag(true);
		} else if (m.equals("<CU>") || m.equals("k")) {
			command = new SelectLines(c, 0, includeLastDelimiter);
			((SelectLines) command).setFlag(true);
		} else if (o.equals("dw")) {
			command = new SelectWord(c, true, false, false);
		} else if (o.equals("dW") || (o.equals("cW") && (cursorOnWhiteSpace))) {
			command = new SelectWord(c, true, true, false);
		} else if (m.equals("b")) {
			command = new SelectWord(c, false, false, false);
		} else if (m.equals("B")) {
			command = new SelectWord(c, false, true, false);
		} else if (m.equals("e")) {
			command = new SelectToWordEnd(c, false, !cursorOnWordEnd);
		} else if (m.equals("E") || (o.equals("cW"))) {
			command = new SelectToWordEnd(c, true, false);
		} else if (o.equals("cw")) {
			// cw matches dw only when the cursor sits on white space. On a word it selects to the
			// word end like e, with the same inversion of cursorOnWordEnd as the e branch.
			if (cursorOnWhiteSpace) {
				command = new SelectWord(c, true, false, false);
			} else {
				command = new SelectToWordEnd(c, false, !cursorOnWordEnd);
			}
		} else if (m.equals("$") || o.equals("D") || o.equals("C")) {
			// $, D and C all select from the cursor to the line end and take the counter.
			command = new SelectToLineEnd(c);
		} else if (m.equals("0")) {
			command = new SelectToLineBegin();
		} else if (m.equals("^")) {
			command = new SelectToLineBeginNonBlank();
		} else if (m.equals("H")) {
			command = new SelectToTopLine();
		} else if (m.equals("M")) {
			command = new SelectToMiddleLine();
		} else if (m.equals("L")) {
			command = new SelectToBottomLine();
		} else if (m.equals("<CR>") || m.equals("l") || m.equals(" ")) {
			command = new SelectCharacters(c);
		} else if (m.equals("<CL>") || m.equals("h")) {
			command = new SelectCharactersBackwards(c);
		} else if (m.startsWith("'") && m.length() > 1) {
			command = new SelectToBookmark(m.charAt(1), 0, includeLastDelimiter); //$NON-NLS-1$
			((SelectToBookmark) command).setFlag(true);
		} else if (m.startsWith("`") && m.length() > 1) {
			command = new SelectToBookmark(m.charAt(1), 1, includeLastDelimiter);
			((SelectToBookmark) command).setFlag(true);
		} else if (m.equals("}")) {
			command = new SelectToNextBlankLine(c);
		} else if (m.equals("{")) {
			command = new SelectToPreviousBlankLine(c);
		} else if (m.startsWith("t") && m.length() > 1) {
			command = new SelectToCharacter(c, m.charAt(1), false);
		} else if (m.startsWith("f") && m.length() > 1) {
			command = new SelectToCharacter(c, m.charAt(1), true);
		} else if (m.startsWith("T") && m.length() > 1) {
			command = new SelectToCharacterBackward(c, m.charAt(1), false);
		} else if (m.startsWith("F") && m.length() > 1) {
			command = new SelectToCharacterBackward(c, m.charAt(1), true);
		} else if (m.startsWith("%")) {
			command = new SelectToMatchBrace();
		} else if (o.equals("x")) {
			command = new SelectCharacters(c);
		} else if (o.equals("X")) {
			command = new SelectCharactersBackwards(c);
		} else if (m.equals("G")) {
			// With a typed count, G selects to line c; without one it builds SelectLines(1, true),
			// where gg uses 0.
			if (pc.isCounterUsed()) {
				command = new SelectToLine(c);
			} else {
				command = new SelectLines(1, true);
			}
		} else if (m.equals("gg")) {
			if (pc.isCounterUsed()) {
				command = new SelectToLine(c);
			} else {
				command = new SelectLines(0, true);
			}
		} else if (m.equals("aw")) {
			command = new SelectWord(c, true, false, true);
		} else if (m.equals("iw")) {
			command = new SelectFullWord(c, false, true);
		} else if (m.equals("aW")) {
			command = new SelectWord(c, true, true, true);
		} else if (m.equals("iW")) {
			command = new SelectFullWord(c, true, true);
		} else if (m.equals("ab")) {
			command = new SelectBlock(c, false, '(', ')');
		} else if (m.equals("ib")) {
			command = new SelectBlock(c, true, '(', ')');
		} else if (m.equals("a\"")) {
			command = new SelectBlock(c, false, '"', '"');
		} else if (m.equals("i\"")) {
			command = new SelectBlock(c, true, '"', '"');
		} else if (m.equals("a{") || m.equals("a}")) {
			command = new SelectBlock(c, false, '{', '}');
		} else if (m.equals("i{") || m.equals("i}")) {
			command = new SelectBlock(c, true, '{', '}');
		} else if (m.equals("a(") || m.equals("a)")) {
			command = new SelectBlock(c, false, '(', ')');
		} else if (m.equals("i(") || m.equals("i)")) {
			command = new SelectBlock(c, true, '(', ')');
		} else if (m.equals("a[") || m.equals("a]")) {
			command = new SelectBlock(c, false, '[', ']');
		} else if (m.equals("i[") || m.equals("i]")) {
			command = new SelectBlock(c, true, '[', ']');
		} else if (m.equals("a'")) {
			command = new SelectBlock(c, false, '\'', '\'');
		} else if (m.equals("i'")) {
			command = new SelectBlock(c, true, '\'', '\'');
		} else if ("ap".equals(m)) {
			command = new SelectParagraph(c, false);
		} else if ("ip".equals(m)) {
			command = new SelectParagraph(c, true);
		} else {
			// Unrecognised input yields null, so the result must be checked before it is used.
			command = null;
		}

		return command;
	}
}
