/*
 * Stores the selected text in a register, appending for upper-case names, then saves all
 * registers, clears the selection, and copies the selection to the clipboard for "*", "+", or "1"
 * when copytoclipboard is on.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

public class YankSelection extends Command {
	private final String register;
	private final boolean append;

	/**
	 * 
	 * @param register "_" for the black hole register;
	 *            lower and upper case letters share the same register
	 */
	public YankSelection(String register) {
		// An upper-case name maps to its lower-case register in append mode, so "A" appends to
		// "a". "_" is also put in append mode.
		if("_".equals(register) || Character.isUpperCase(register.charAt(0)))
		{
			this.append = true;
			this.register = register.toLowerCase();
		} else {
			this.append = false;
			this.register = register;
		}
	}

	@Override
	public void execute() {
		// Captured before resetSelection so the clipboard copy at the end still gets the region.
		Region selection = selectionManager.getSelection();
		
		String text = document.getText(selection.getOffset(), selection.getLength());

		TextBuffer textBuffer = YankBufferHandler.getInstance().getBuffer(register);
		// An unknown register name ends the command with no change.
		if (textBuffer == null)
			return;

		if (append)
			textBuffer.append(text);
		else {
			// rotateCutBuffers runs before filling register "1".
			if ("1".equals(register)) {
				YankBufferHandler.getInstance().rotateCutBuffers();
			}
			textBuffer.fill(text, document.get());
		}

		YankBufferHandler.getInstance().saveRegistersToPreferences();
		selectionManager.resetSelection();

		// special registers */+ => clipboard
		boolean copytoclipboard = PreferenceService.getInstance().getBoolean("copytoclipboard");
		if (register.equals("*") || register.equals("+") || (copytoclipboard && register.equals("1")))
		{
			editor.copySelectionToClipboard(selection);
		}
	}
}
