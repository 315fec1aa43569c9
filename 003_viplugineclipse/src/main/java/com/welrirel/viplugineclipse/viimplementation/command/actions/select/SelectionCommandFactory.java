/*
 * Turns the modifier of a parsed command into the selection command for the matching vi motion or
 * text object, passing the parsed counter to those that take one. Branches are tested in order and
 * the first match wins; single-character targets such as those of t, f, ' and ` are taken from the
 * modifier's second character. A modifier with no match yields null.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.parser.ParsedCommand;

//------------------------------------------------------------------------------------------------
public class SelectionCommandFactory
{
	/**
	 * A lone newline, so Enter acts like j.
	 */
	private static final String ENTER = String.valueOf('\n');

	//--------------------------------------------------------------------------------------------
	public static Command createCommand(ParsedCommand pc)
	{
		String m = pc.getModifier();
		int c = pc.getCounter();

		Command command = null;

		// Down motions pass one line more than the counter and 1 as second argument, while the up
		// motions in the next branch pass the counter itself and 0.
		if (m.equals("<CD>") || m.equals("j") || m.equals(ENTER))
		{
			command = new SelectLines(c + 1, 1, true);
		}
		else if (m.equals("<CU>") || m.equals("k"))
		{
			command = new SelectLines(c, 0, true);
		}
		else if (m.equals("w"))
		{
			// Arguments are counter, forward, WORD instead of word, and start from word begin; w,
			// W, b and B only vary the second and third.
			command = new SelectWord(c, true, false, false);
		}
		else if (m.equals("W"))
		{
			command = new SelectWord(c, true, true, false);
		}
		else if (m.equals("b"))
		{
			command = new SelectWord(c, false, false, false);
		}
		else if (m.equals("B"))
		{
			command = new SelectWord(c, false, true, false);
		}
		else if (m.equals("e"))
		{
			// The final false is passed on to the word-separator helper for both e and E.
			command = new SelectToWordEnd(c, false, false);
		}
		else if (m.equals("E"))
		{
			command = new SelectToWordEnd(c, true, false);
		}
		else if (m.equals("H"))
		{
			// H, M, L, 0 and ^ ignore the counter; $ passes it on.
			command = new SelectToTopLine();
		}
		else if (m.equals("M"))
		{
			command = new SelectToMiddleLine();
		}
		else if (m.equals("L"))
		{
			command = new SelectToBottomLine();
		}
		else if (m.equals("$"))
		{
			command = new SelectToLineEnd(c);
		}
		else if (m.equals("0"))
		{
			command = new SelectToLineBegin();
		}
		else if (m.equals("^"))
		{
			command = new SelectToLineBeginNonBlank();
		}
		else if (m.equals("<CL>") || m.equals("l") || m.equals(" "))
		{
			command = new SelectCharacters(c);
		}
		else if (m.equals("<CR>") || m.equals("h"))
		{
			command = new SelectCharactersBackwards(c);
		}
		else if (m.startsWith("\'") && m.length() > 1)
		{
			// The length check ensures a target character exists, so charAt(1) cannot fail; '
			// passes 0 and ` passes 1.
			command = new SelectToBookmark(m.charAt(1), 0, true);
		}
		else if (m.startsWith("`") && m.length() > 1)
		{
			command = new SelectToBookmark(m.charAt(1), 1, true);
		}
		else if (m.startsWith("t") && m.length() > 1)
		{
			// t and f, like T and F below, differ only in the boolean after the target character.
			command = new SelectToCharacter(c, m.charAt(1), false);
		}
		else if (m.startsWith("f") && m.length() > 1)
		{
			command = new SelectToCharacter(c, m.charAt(1), true);
		}
		else if (m.startsWith("T") && m.length() > 1)
		{
			command = new SelectToCharacterBackward(c, m.charAt(1), false);
		}
		else if (m.startsWith("F") && m.length() > 1)
		{
			command = new SelectToCharacterBackward(c, m.charAt(1), true);
		}
		else if (m.equals("}"))
		{
			command = new SelectToNextBlankLine(c);
		}
		else if (m.equals("{"))
		{
			command = new SelectToPreviousBlankLine(c);
		}
		else if (m.equals("%"))
		{
			command = new SelectToMatchBrace();
		}
		else if (m.equals("G"))
		{
			// An explicit counter is handed to SelectToLine; without one, G and gg fall back to
			// SelectLines with 1 and 0.
			if (pc.isCounterUsed())
			{
				command = new SelectToLine(c);
			}
			else
			{
				command = new SelectLines(1, true);
			}
		}
		else if (m.equals("gg"))
		{
			if (pc.isCounterUsed())
			{
				command = new SelectToLine(c);
			}
			else
			{
				command = new SelectLines(0, true);
			}
		}
		else if (m.equals("aw"))
		{
			// select full word (with trailing whitespace)
			command = new SelectWord(c, true, false, true);
		}
		else if (m.equals("aW"))
		{
			// select full WORD (with trailing whitespace)
			command = new SelectWord(c, true, true, true);
		}
		else if (m.equals("iW"))
		{
			// iW and iw differ only in their second argument; likewise each a and i block or
			// paragraph pair below passes false and true, and ab and ib use the same parentheses
			// as a( and i(.
			command = new SelectFullWord(c, true, true);
		}
		else if (m.equals("iw"))
		{
			command = new SelectFullWord(c, false, true);
		}
		else if (m.equals("ab"))
		{
			command = new SelectBlock(c, false, '(', ')');
		}
		else if (m.equals("ib"))
		{
			command = new SelectBlock(c, true, '(', ')');
		}
		else if (m.equals("a\""))
		{
			command = new SelectBlock(c, false, '"', '"');
		}
		else if (m.equals("i\""))
		{
			command = new SelectBlock(c, true, '"', '"');
		}
		else if (m.equals("a{"))
		{
			command = new SelectBlock(c, false, '{', '}');
		}
		else if (m.equals("i{"))
		{
			command = new SelectBlock(c, true, '{', '}');
		}
		else if (m.equals("a("))
		{
			command = new SelectBlock(c, false, '(', ')');
		}
		else if (m.equals("i("))
		{
			command = new SelectBlock(c, true, '(', ')');
		}
		else if (m.equals("a["))
		{
			command = new SelectBlock(c, false, '[', ']');
		}
		else if (m.equals("i["))
		{
			command = new SelectBlock(c, true, '[', ']');
		}
		else if (m.equals("a\'") || m.equals("a\'"))
		{
			command = new SelectBlock(c, false, '\'', '\'');
		}
		else if (m.equals("i\'") || m.equals("i\'"))
		{
			command = new SelectBlock(c, true, '\'', '\'');
		}
		else if ("ap".equals(m))
		{
			command = new SelectParagraph(c, false);
		}
		else if ("ip".equals(m))
		{
			command = new SelectParagraph(c, true);
		}

		// Still null when no branch matched.
		return command;
	}

}
