package org.eclipse.tm.internal.terminal.textcanvas;

import org.eclipse.tm.internal.terminal.control.ITerminalMouseListener;

/**
 * Stand-in for the TM terminal's text canvas (org.eclipse.tm.terminal.control, not on Maven
 * Central) as patched for the program: the patched canvas holds one class-wide mouse listener, set
 * from outside, to which it hands the terminal's clicks.
 */
public class TextCanvas
	{
	public static ITerminalMouseListener dvtTerminalMouseListener;
	}
