package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

//------------------------------------------------------------------------------------------------
public class SelectToTopLine extends Command
{
	@Override
	public void execute()
	{
		int cursorPos = editor.getCaretPosition();

		// get current line-number
		int startLinePos = document.getLinePosOfOffset(cursorPos);

		// get the line-number of the top-line
		int endLinePos = editor.getTopIndex();

		// select the lines from the top-line up to the current line
		new SelectLines(startLinePos - endLinePos + 1, 0, true).execute();
	}
}
