package com.welrirel.viplugineclipse.viimplementation.parser;

/** 
 * This class is used to associate properties with commands.
 
 * For example each command can be marked as destructive or as a simple 
 * insert mode command.
 */
public class CommandProperties {
	
	/**
	 * The following commands are deleting commands.
	 */
	private static final String[] DELETECOMMANDS = {
		"c", "C", "d", "D", "S", "x", "X"
	};
	

	/**
	 * Commands that enter insert mode without deleting text first.
	 */
	private static final String[] SIMPLEINSERTMODECOMMANDS = {
		"i", "I", "a", "A", "o", "O"
	};

	
	/**
	 * All commands that end in insert mode, including the change and substitute commands that also
	 * delete.
	 */
	private static final String[] INSERTMODECOMMANDS = {
		"i", "I", "a", "A", "c", "C", "o", "O", "s", "S"
	};
	
	private static final String[] SHIFTCOMMANDS = {
		"<", ">"
	};

	
	private static final String[] INDENTCOMMANDS = {
		"="
	};
	
	private static final String[] YANKCOMMANDS = {
		"y", "Y"
	};
	
	private static final String[] CHANGECASECOMMANDS = {
		"~", "gu", "gU", "g~"
	};
	
	
	/**
	 * Prefix match, so "dd" or "dw" count as "d" and "gUU" counts as "gU"; an empty command
	 * matches nothing.
	 */
	private static boolean isCommandOfType(String command, String[] type) {
		for (int i=0; i<type.length; i++) {
			if (command.startsWith(type[i])) {
				return true;  
			}
		}
		return false;
	}

	
	/**
	 * Analyze the parsed command and set the properties for deleting a block of text,
	 * switching into insert mode and so on.
	 */
	public static void setCommandProperties(ParsedCommand pc) {
		// mark delete commands
		pc.setIsDeleteCommand(isCommandOfType(pc.getOperation(), DELETECOMMANDS));
		
		// marks commands which switches into insert mode
		pc.setIsSimpleInsertModeCommand(isCommandOfType(pc.getOperation(), SIMPLEINSERTMODECOMMANDS));
		// Both flags are computed independently, so "i" is marked simple and general insert while
		// "c" is only general insert and delete.
		pc.setIsInsertModeCommand(isCommandOfType(pc.getOperation(), INSERTMODECOMMANDS));

		// mark indent commands
		pc.setIsIndentCommand(isCommandOfType(pc.getOperation(), INDENTCOMMANDS));

		// mark commands which change the indentation
		pc.setIsShiftCommand(isCommandOfType(pc.getOperation(), SHIFTCOMMANDS));
		
		// mark commands which copies to a register
		pc.setIsYankCommand(isCommandOfType(pc.getOperation(), YANKCOMMANDS));
		
		// mark change case commands
		pc.setIsChangeCaseCommand(isCommandOfType(pc.getOperation(), CHANGECASECOMMANDS));
	}
}
