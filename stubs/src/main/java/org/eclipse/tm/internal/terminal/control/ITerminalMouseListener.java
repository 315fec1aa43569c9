package org.eclipse.tm.internal.terminal.control;

import org.eclipse.tm.terminal.model.ITerminalTextDataReadOnly;

/**
 * Stand-in for the TM terminal control's mouse listener (org.eclipse.tm.terminal.control, not on
 * Maven Central): the text canvas hands each click to it with the terminal text, the line and
 * column of the click and the SWT state mask of the modifier keys.
 */
public interface ITerminalMouseListener
	{
	void mouseDoubleClick(ITerminalTextDataReadOnly terminalText, int line, int column, int stateMask);

	void mouseDown(ITerminalTextDataReadOnly terminalText, int line, int column, int stateMask);

	void mouseUp(ITerminalTextDataReadOnly terminalText, int line, int column, int stateMask);
	}
