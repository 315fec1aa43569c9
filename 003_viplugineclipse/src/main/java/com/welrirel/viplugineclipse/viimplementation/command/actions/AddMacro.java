/*
 * Command holding a prepared macro; the macro is stored in the shared MacroHandler only when
 * execute runs, not at construction.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.util.Macro;
import com.welrirel.viplugineclipse.viimplementation.util.MacroHandler;

public class AddMacro extends Command {

	private final Macro _macro;
	
	public AddMacro(Macro macro) {
		_macro = macro;
	}

	@Override
	public void execute() {
		MacroHandler.getInstance().add(_macro);
	}

}
