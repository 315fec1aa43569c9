/*
 * Maps the operation of a parsed command to a selection command in visual mode, covering only text
 * objects and the G and gg line jumps; any other operation gives null. It reads the operation
 * rather than the modifier, and builds the same commands with the same arguments as the matching
 * branches of the general selection factory.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.parser.ParsedCommand;

//------------------------------------------------------------------------------------------------
public class VisualModeSelectionCommandFactory
{
	//--------------------------------------------------------------------------------------------
	public static Command createCommand(ParsedCommand pc)
	{
		String o = pc.getOperation();
		int c = pc.getCounter();

		Command command = null;

		// aw and aW set the last SelectWord flag so the start is first moved back to the word's
		// beginning.
		if (o.equals("aw"))
		{
			// select full word (with trailing whitespace)
			command = new SelectWord(c, true, false, true);
		}
		else if (o.equals("aW"))
		{
			// select full WORD (with trailing whitespace)
			command = new SelectWord(c, true, true, true);
		}
		else if (o.equals("iW"))
		{
			command = new SelectFullWord(c, true, true);
		}
		else if (o.equals("iw"))
		{
			command = new SelectFullWord(c, false, true);
		}
		else if (o.equals("ab"))
		{
			command = new SelectBlock(c, false, '(', ')');
		}
		else if (o.equals("ib"))
		{
			command = new SelectBlock(c, true, '(', ')');
		}
		else if (o.equals("a\""))
		{
			command = new SelectBlock(c, false, '"', '"');
		}
		else if (o.equals("i\""))
		{
			command = new SelectBlock(c, true, '"', '"');
		}
		else if (o.equals("a{"))
		{
			command = new SelectBlock(c, false, '{', '}');
		}
		else if (o.equals("i{"))
		{
			command = new SelectBlock(c, true, '{', '}');
		}
		else if (o.equals("a("))
		{
			command = new SelectBlock(c, false, '(', ')');
		}
		else if (o.equals("i("))
		{
			command = new SelectBlock(c, true, '(', ')');
		}
		else if (o.equals("a["))
		{
			command = new SelectBlock(c, false, '[', ']');
		}
		else if (o.equals("i["))
		{
			command = new SelectBlock(c, true, '[', ']');
		}
		else if (o.equals("a\'"))
		{
			command = new SelectBlock(c, false, '\'', '\'');
		}
		else if (o.equals("i\'"))
		{
			command = new SelectBlock(c, true, '\'', '\'');
		}
		else if (o.equals("ap"))
		{
			command = new SelectParagraph(c, false);
		}
		else if (o.equals("ip"))
		{
			command = new SelectParagraph(c, true);
		}
		else if (o.equals("G"))
		{
			// With a counter, SelectToLine gets it; without one, SelectLines gets 1 for G and 0
			// for gg.
			if (pc.isCounterUsed())
			{
				command = new SelectToLine(c);
			}
			else
			{
				command = new SelectLines(1, true);
			}
		}
		else if (o.equals("gg"))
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
		else
		{
			command = null;
		}

		return command;
	}
}
