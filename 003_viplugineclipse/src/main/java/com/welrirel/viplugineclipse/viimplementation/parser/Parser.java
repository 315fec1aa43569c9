package com.welrirel.viplugineclipse.viimplementation.parser;

import java.util.LinkedList;
import java.util.List;

/** 
 * The task of the parser is to split a command into it's parts. An example of a valid command is:
 * "5daw" where 5 is the count, d is the operation and aw is a word modifier over which the operation is used
 * another example are the 'begin of line' commands like ^ or 0 which are not context dependent.  
 */
public class Parser {
	/**
	 * Char 10, matching the ENTER that Mappings and Abbreviations produce from "<ENTER>" and
	 * "<CR>".
	 */
	private static final String ENTER = String.valueOf((char)10);

	/**
	 * To be able to check for the begin of a command we need a list of all commands 
	 * which can start with only parts of them.
	 * Example: t, f and 5ta
	 */
	private static final String[] specialCommands = {
			"r", "d'", "d`", "dt", "dT", "df", "dF", "d/", "y'", "y`", "yt", "yT", "yf", "yF", "y/", "c'", "c`", "ct", "cT", "cf", "cF", "c/", ">'", ">`", "<'", "<`", "t", "f", "T", "F", "m", "'", "`", "q", "@"
	};

	private static final String[] commands = {
			"!", "\ufffd", "d", "D", "dd", "c", "S", "cc", "C", "=", "==", "y", "Y", "yy", "i", "I", 
			"a", "A", "o", "O", "s", "v", "V", 
			"<CD>", "<CU>", "<CL>", "<CR>", "<PageUp>", "<PageDown>", "h", "j", "k", "l", "H", "L", "M", "0", "|", "^", "$", "w", "b", "e", "W", "B", "E", 
			"gg", "G", "*", "#", "{", "}", "J", "+", "-", "_", "<", ">", "<<", ">>", "~", "gd", "gu", "gU", "g~", "guu", "gUU", "gI", "gt", "gT",
			"x", "X", "p", "P", "n", "N", ";", ",", ".", "u", "U", "R", "ZZ", "ZQ", "zz", "zt", "zb", "z.", "z-", "z+", "z" + ENTER, "%",
			" ", "za", "zo", "zc", "zO", ENTER, "gq", "gv", "ip", "ap"
	};
	
	/**
	 * Modifiers are characters which are needed to complete a command.
	 * Examples: t for "find single character to the right" to complete the command "t".
	 */
	private static final String[] modifiers = {
			"0", "^", "$", "w", "b", "e", "d", "n", "H", "L", "M", "E", "W", "B", "h", "j", "k", "l", "G", "gg", ";", ",", "<CL>", "<CR>", "<CU>", "<CD>", "%", "{", "}", " "
			, "ib", "ab", "iw", "aw", "iW", "aW", "i(", "i)", "a(", "a)", "i\"", "a\"", "i'", "a'", "i{", "i}", "a{", "a}", "i[", "i]", "a[", "a]", "ap", "ip", ENTER
	};
	
    
	/**
	 * Checks if the command is valid to avoid an accumulation of unneccessary characters.
	 * Example: 5*dx def could not be expanded to a correct command
	 * 
	 */
	private static boolean checkValidity(String command) {
		// Returns true while the text may still grow into a known command, so the caller keeps
		// collecting keys instead of discarding them.
		int cmdLength = command.length();

		if (cmdLength == 0) return true;
		
		// check special commands that may be left
		for (int i=0; i<specialCommands.length; i++) {
			final String verifyCommand = specialCommands[i];
			if (verifyCommand.length() <= cmdLength) {
				// A command whose opening matches a special command such as "t" or "dt" is
				// accepted whatever follows, since those take an arbitrary argument character.
				if (verifyCommand.startsWith(command.substring(0, verifyCommand.length()))) {
					return true;
				}
			}
		}
		
		// check all remaining combinations of commands and modifiers
		for (int i=0; i<commands.length; i++) {
			for (int j=0; j<modifiers.length; j++) {
				// Every command plus modifier pair is tried, roughly 110 by 55, on each call.
				final String verifyCommand = (commands[i]) + modifiers[j];
				if (verifyCommand.length() >= cmdLength) {
					// Accepts the command when its length-cmdLength prefix of the pair matches,
					// for example "da" against "daw".
					if (command.startsWith(verifyCommand.substring(0, cmdLength))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	

	/**
	 * Splits into alternating digit and non-digit runs: "5d2w" gives ["5", "d", "2", "w"]. The
	 * input must not be empty.
	 */
	private static List<String> splitString(String str) {
		List<String> strList = new LinkedList<String>();
		
		boolean mode = Character.isDigit(str.charAt(0));
		StringBuffer part = new StringBuffer();
		
		for (int i=0; i< str.length(); i++) {
			if ((mode && Character.isDigit(str.charAt(i))) ||
					(!mode && !Character.isDigit(str.charAt(i)))) {
				part.append(str.charAt(i));
			}
			else {
				strList.add(part.toString());
				part = new StringBuffer();
				part.append(str.charAt(i));
				mode = !mode;
			}
		}		
		strList.add(part.toString());
		
		return strList;
	}
	

	private static String extractCounter(String command, ParsedCommand pc) {
		if (command.length() == 0) {
			return "";
		}
		
		String result = "";
		int counter = 1;
		boolean useCounter = false;
		List<String> list = splitString(command);
		
		for (int i=0; i<list.size(); i++) {
			String part = list.get(i);
			
			if (!Character.isDigit(part.charAt(0))) {
				result += part;
			}
			else {
				// A trailing run starting with 0 is the begin-of-line motion, as in "d0", not a
				// count.
				if ((i == (list.size() - 1)) && (part.charAt(0) == '0')) {
					// last 0 belongs to operation
					result += part;
				}
				else {
					// A trailing number is kept only after a special command, as in "d2'";
					// otherwise it is dropped and no count is set.
					if ((list.size() - 1) == i) {
						// the last part of the string is a number
						// check if it's part of a special command like d2'
						for (int j=0; j<specialCommands.length; j++) {
							final String verifyCommand = specialCommands[j];
							if (verifyCommand.length() <= result.length()) {
								if (verifyCommand.startsWith(result.substring(0, verifyCommand.length()))) {
									result += part;
								}
							}
						}
					}
					else {
						// Counts multiply, so "2d3w" gives counter 6; a very long digit run
						// overflows int and throws NumberFormatException.
						counter *= Integer.parseInt(part);
						useCounter = true;
					}
				}
			}
		}
		
		pc.setCounter(counter);
		pc.setExplicitCounter(useCounter);
		return result;
	}

	/**
	 * Extract the target register from the command string if one exists
	 * This is a guarded command means the register is not interpreted
	 * in cases like dt" etc. in combination with a pending command 
	 * like d or c
	 */
	private static String extractRegister(String command, ParsedCommand pc) {
		if (command.startsWith("\"")) {
			if (command.length() == 1) {
				// no register information
				return "";
			}
			// The single character after the quote names the register: "\"ayy" sets register "a"
			// and leaves "yy".
			pc.setRegister(String.valueOf(command.charAt(1)));
			return command.substring(2, command.length());
		}
		return command;
	}

	/**
	 * Extract ranges in the form: 34,5 ...
	 */
	private static String extractRange(String command, ParsedCommand pc) {
		String cmd = command;
		
		// The caller trims first; an empty command carries no range.
		if (cmd.length() > 0 && cmd.charAt(0) == '%') {
			// one special case is the % shortcut range
			pc.setRange("%");
			return cmd.substring(1);
		}
		
		int idx = cmd.indexOf(",");
		if (idx != -1) {
			String start = cmd.substring(0, idx);
			String end = cmd.substring(idx + 1).trim();
			for (int i=0; i<end.length(); i++) {
				char c = end.charAt(i);
				if (c == '\'' && i + 1 < end.length()) {
					// mark
					pc.setRange(start + "," + end.substring(0, i + 2));
					return end.substring(i+2).trim();
				}
				else {
					// Range characters are digits, $, +, - and .; the first other character starts
					// the command. If none is found, the whole input is returned and no range is
					// set.
					if ((!Character.isDigit(c)) && (c != '$') && (c != '+') && (c != '-') && (c !='.')) {
						pc.setRange(start + "," + end.substring(0, i));
						return end.substring(i).trim();
					}
				}
			}
		}
		
		return command;
	}	
	
	
	public static ParsedCommand parse(String command) {
		ParsedCommand pc = new ParsedCommand();
		String c = command;
		
		// Searches are taken verbatim, since their text would otherwise be split into count and
		// operation.
		if (c.equals("0") || c.startsWith("/") || c.startsWith("?")) {
			// the zero stands alone for the begin of line command or
			// the combination is an internal command for searching
			// the search command itself begins with / or ? and ends in Enter
			pc.setOperation(c);
		}
		else {
			// vim extension command ex mode
			if (c.startsWith(":")) {
				// Only a completed ex command, ending in Enter, has its range split off; ":" +
				// "1,5d" + ENTER becomes range "1,5" and operation ":d" + ENTER.
				if (c.endsWith(ENTER) && (c.length() > 2)) {
					// only a post processing step of the range is needed
					c = ":" + extractRange(c.substring(1, c.length() - 1).trim(), pc).trim() + ENTER;
					pc.setOperation(c);
				}
				else {
					// just set the operation
					pc.setOperation(c);
				}
			}
			else {
				// normal parser mode
				c = extractRegister(c, pc);
				// Register comes off first, so "\"a3dd" yields register "a", counter 3 and
				// operation "dd".
				String operation = extractCounter(c, pc);
				if (checkValidity(operation)) {
					pc.setOperation(operation);
				}
				else {
					// extracting an operation is not possible at this state => ignore command
					return null;
				}
			}
		}
		
		// Flags are derived from the operation's prefix, so they run after the operation is fixed.
		CommandProperties.setCommandProperties(pc);
		
		return pc;
	}
}
