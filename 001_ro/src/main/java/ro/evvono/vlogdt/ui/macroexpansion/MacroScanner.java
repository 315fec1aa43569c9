package ro.evvono.vlogdt.ui.macroexpansion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * A simple scanner to isolate Verilog macro usages
 */
public class MacroScanner {
	
	/**
	 * A class to hold an usage of a macro
	 */
	public static class Match {
		/*
		 * Start at the tick, end right after the last character.
		 */
		private int start, end;
		private String name, params;
		private boolean atLineStart;
		private VlogMacroInfo info;
		private int lineIndex;

		public Match(int start, int end, String name, boolean atLineStart, VlogMacroInfo info, int lineIndex) {
			this.start = start;
			this.end = end;
			this.name = name;
			this.atLineStart = atLineStart;
			this.info = info;
			this.lineIndex = lineIndex;
		}

		/**
		 * @return the macro's name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @return the start index in the string
		 */
		public int getStart() {
			return start;
		}
		/**
		 * @return the end index in the string
		 */
		public int getEnd() {
			return end;
		}
		
		/**
		 * @return the string of parameters (unparsed)
		 * May be null if information isn't present.
		 */
		public String getParams() {
			return params;
		}
		/**
		 * @return
		 * Macro info for this usage (if exists).
		 */
		public VlogMacroInfo getInfo() {
			return info;
		}

		/**
		 * @return
		 * True if the macro usage follows a line continuation
		 * (an escaped line end) before it
		 */
		public boolean getAtLineStart() {
			return atLineStart;
		}
		
		/**
		 * @return the line index in the string where this macro usage is located
		 */
		public int getLineIndex() {
			return lineIndex;
		}
	}
	
	/*
	 * Internal members to maintain state (the scanner is stateful)
	 */
	private enum SCANNER_STATE {
		ML_COMMENT, SL_COMMENT, LITERAL, CODE, CODE_SLASH, ML_COMMENT_STAR, MACRO_TICK, MACRO_NAME, MACRO_WS, MACRO_PARAM, LITERAL_PARAM, ESCAPED_ID, ESCAPED_ID_PARAM 
	};
	
	private SCANNER_STATE state = SCANNER_STATE.CODE;
	private SCANNER_STATE returnState = SCANNER_STATE.CODE;
	private int cachedLine = -1;
	private ParserPath cachedFile = null;
	private Map<String, VlogMacroInfo> cachedMacros = null;
	
	/**
	 * Helper method to set the initial state for the scanner.
	 * If token is present, it is assumed this is the token the scanner starts
	 * at (i.e. a new code segment is scanned).
	 * 
	 * Call this before scanMacros().
	 * 
	 * @param token
	 * The token that represents the scanner's state. Use "__vlog_ml_comment",
	 * "__vlog_sl_comment", "__vlog_literal" or "__vlog_escaped_id" to set the
	 * mode to the respective Verilog element. Everything else is code (null
	 * should be used to indicate no previously tokenized segment for stateful
	 * tokenization)
	 */
	public void setStateForToken(String token) {
		// Comments opened from a saved state always return to CODE, since the state that enclosed
		// them is not known.
		returnState = SCANNER_STATE.CODE;
		if (token == null)
			state = SCANNER_STATE.CODE;
		else
		if (token.equals("__vlog_ml_comment")) {
			state = SCANNER_STATE.ML_COMMENT;
		} else
		if (token.equals("__vlog_sl_comment")) {
			state = SCANNER_STATE.SL_COMMENT;
		} else
		if (token.equals("__vlog_literal")) {
			state = SCANNER_STATE.LITERAL;
		} else
		if (token.equals("__vlog_escaped_id")) {
			state = SCANNER_STATE.ESCAPED_ID;
		} else {
			state = SCANNER_STATE.CODE;
		}
	}
	
	/**
	 * Scans for a macro usage in the provided text
	 * 
	 * @param text
	 * The text to scan
	 * @param proj
	 * The RF to get the macro information from
	 * @param curFileLine
	 * Line in the current file, to get information
	 * (so we don't need to relocate the macro immediately)
	 * @param curFile
	 * Current file; if this is different from the
	 * cached one, the list of macros will be reloaded,
	 * otherwise the cached list will be used.
	 * @param optionalExclusions
	 * Macro names that are not reported as usages.
	 * Names following `define or `undef are added to it.
	 * Optional, can be null.
	 * @param dontTrackLinesInsideMacro
	 * If true, every match gets line index 0.
	 * @return
	 * A list, in order, of macro usages present in the text.
	 */
	public List<Match> scanMacros(CharSequence text, RfProject proj, int curFileLine, ParserPath curFile, Set<String> optionalExclusions, boolean dontTrackLinesInsideMacro) {
		int charContinuation = 0, charPreviousLineEnded = 0;
		SCANNER_STATE prevState;
		boolean isMacroAtLineStart = false, isMacroPossibleComment = false;
		StringBuilder matchBuffer = new StringBuilder();
		int macroTickIndex = 0, macroEndIndex = 0, parenLevel = 0, lineIndex = 0;
		
		List<Match> ret = new ArrayList<Match>();
		/*
		 * Store the previous state so we'll know what to do
		 * after the current state ends.
		 */
		prevState = state;
		// Scanner state persists after the loop, so a following call continues inside an
		// unfinished comment, string or parameter list; the match buffer, paren depth and line
		// index do not persist.
		for (int charIndex = 0; charIndex < text.length(); charIndex++) {
			char c = text.charAt(charIndex);
			switch (state) {
				case LITERAL:
					/*
					 * Inside a string, clear all macro alerts
					 */
					isMacroPossibleComment = false;
					if (charContinuation == 0) {
						// A CR right after another CR, or an LF right after a non-CR, ends the
						// string; an LF after a CR does not, since the CR already ended it.
						if (c == '\r' || (charPreviousLineEnded == 0 && c == '\n'))
							/*
							 * An unescaped line end also ends the string
							 */
							state = SCANNER_STATE.CODE;
						else
						if (c == '"')
							state = SCANNER_STATE.CODE;
					}
				
				break;
				case SL_COMMENT:
					if (c == '\r' || c == '\n')
						/*
						 * Single-line comments end at line returns
						 */
						state = returnState;
				
				break;
				case ML_COMMENT:
					if (c == '*')
						/*
						 * Multi-line comments may end with '*', we should check the
						 * next character to be '/'
						 */
						state = SCANNER_STATE.ML_COMMENT_STAR;
				
				break;
				case ML_COMMENT_STAR:
					if (c == '*')
						/*
						 * Multiple asterisks, we'll keep waiting for the slash
						 */
						state = SCANNER_STATE.ML_COMMENT_STAR;
					else
					if (c == '/')
						/*
						 * It's confirmed; we are at the end of the comment
						 */
						state = returnState;
					else
						/*
						 * Back to square one, continue scanning until
						 * we see another star
						 */
						state = SCANNER_STATE.ML_COMMENT;
				
				break;
				case CODE_SLASH:
					if (c == '*') {
						/*
						 * This is the start of a multi-line comment
						 */
						returnState = SCANNER_STATE.CODE;
						state = SCANNER_STATE.ML_COMMENT;
					} else
					if (c == '/') {
						/*
						 * This is the start of a single-line comment
						 */
						returnState = SCANNER_STATE.CODE;
						state = SCANNER_STATE.SL_COMMENT;
					} else {
						if (c == '"')
							/*
							 * Literal may follow
							 */
							state = SCANNER_STATE.LITERAL;
						else
						if (c == '`') {
							/*
							 * This just starts a new macro
							 */
							state = SCANNER_STATE.MACRO_TICK;
							/*
							 * Macro can be anywhere in the line, no need
							 * to alert.
							 */
							isMacroPossibleComment = false;
						} else {
							/*
							 * Any other character goes directly to code
							 */
							if (c == '(')
								parenLevel++;
							else
							if (c == ')')
								parenLevel--;
							
							state = SCANNER_STATE.CODE;
							/*
							 * Any other character clears the macro alert
							 */
							isMacroPossibleComment = false;
						}
					}
					
				break;
				case CODE:
					// A character other than a line end right after a backslash in code starts an
					// escaped identifier, which lasts until the next whitespace.
					if (charContinuation != 0 && c != '\r' && c != '\n') {
						/*
						 * Escaped identifier - keep scanning until we find a space
						 */
						state = SCANNER_STATE.ESCAPED_ID;
						isMacroPossibleComment = false;
					} else
					if (c == '/')
						/*
						 * A comment may follow
						 */
						state = SCANNER_STATE.CODE_SLASH;
					else
					if (c == '"') {
						/*
						 * Literal may follow
						 */
						state = SCANNER_STATE.LITERAL;
						isMacroPossibleComment = false;
					} else
					if (c == '`') {
						/*
						 * Macro may follow
						 */
						state = SCANNER_STATE.MACRO_TICK;
						/*
						 * Macro can be anywhere in the line, no need
						 * to alert.
						 */
						isMacroPossibleComment = false;
					} else
					if (isMacroPossibleComment && c == '(') {
						/*
						 * A macro with parameters was just seen;
						 * its parameters start here.
						 */
						parenLevel = 0;
						state = SCANNER_STATE.MACRO_PARAM;
					} else {
						if (isMacroPossibleComment && Character.isJavaIdentifierPart(c))
							/*
							 * An identifier follows instead of parameters
							 */
							isMacroPossibleComment = false;
					}
				
				break;
				case MACRO_TICK:
					if (c == '`')
						/*
						 * Two ticks in a row, not a macro name
						 */
						state = SCANNER_STATE.CODE;
					else
					if (Character.isJavaIdentifierStart(c)) {
						/*
						 * Yes, we're parsing the macro's name
						 */
						macroTickIndex = charIndex - 1;
						macroEndIndex = charIndex;
						/*
						 * Save the character in the match's name
						 */
						matchBuffer.append(c);
						state = SCANNER_STATE.MACRO_NAME;
					} else
					if (c == '/')
						/*
						 * We might have just seen a comment
						 */
						state = SCANNER_STATE.CODE_SLASH;
					else
						/*
						 * Any other character leads to null state
						 */
						state = SCANNER_STATE.CODE;
				
				break;
				case MACRO_NAME:
					if (c == '`')
						/*
						 * Another tick starts a new macro name
						 */
						state = SCANNER_STATE.MACRO_TICK;
					else
					if (charContinuation == 0) {
						if (Character.isJavaIdentifierPart(c)) {
							macroEndIndex = charIndex;
							matchBuffer.append(c);
						} else
						if (prevState == SCANNER_STATE.MACRO_TICK && Character.isWhitespace(c) && c != '\r' && c != '\n') {
							state = SCANNER_STATE.CODE;
						} else
						if (Character.isWhitespace(c) && c != '\r' && c != '\n') {
							state = SCANNER_STATE.MACRO_WS;
						} else
						if (c == '\r' || c == '\n')
							state = SCANNER_STATE.CODE;
						else
						if (c == '/')
							/*
							 * We might have just seen a comment
							 */
							state = SCANNER_STATE.CODE_SLASH;
						else
						if (c == '"')
							/*
							 * Did we just see a literal?
							 */
							state = SCANNER_STATE.LITERAL;
						else
						if (c == '(') {
							/*
							 * Let's parse those parameters!
							 */
							parenLevel = 0;
							state = SCANNER_STATE.MACRO_PARAM;
						} else
							/*
							 * Any other character leads to null state
							 */
							state = SCANNER_STATE.CODE;
					}
					
				break;
				case MACRO_PARAM:
					if (charContinuation != 0) {
						/*
						 * Escaped identifier inside a param - keep
						 * scanning until we find a space
						 */
						matchBuffer.append(c);
						state = SCANNER_STATE.ESCAPED_ID_PARAM;
					} else
					if (c == '\"') {
						/*
						 * Beginning of string - take it as valid characters
						 */
						matchBuffer.append(c);
						state = SCANNER_STATE.LITERAL_PARAM;
					} else						
					if (c == '(') {
						macroEndIndex = charIndex;
						matchBuffer.append(c);
						parenLevel++;
					} else
					if (c == ')') {
						macroEndIndex = charIndex;
						parenLevel--;
						// parenLevel counts only nested parentheses inside the list, so it starts
						// at 0 and the macro's own closing parenthesis takes it to -1. The closing
						// parenthesis itself is not added to params.
						if (parenLevel < 0) {
							/*
							 * This closes the macro params
							 */
							state = SCANNER_STATE.CODE;
							isMacroPossibleComment = false;
						} else
							matchBuffer.append(c);
					} else
					if (c == '/' && (charIndex + 1) < text.length() && text.charAt(charIndex + 1) == '/') {
						returnState = SCANNER_STATE.MACRO_PARAM;
						state = SCANNER_STATE.SL_COMMENT;
					} else
					if (c == '/' && (charIndex + 1) < text.length() && text.charAt(charIndex + 1) == '*') {
						returnState = SCANNER_STATE.MACRO_PARAM;
						state = SCANNER_STATE.ML_COMMENT;
					} else {
						macroEndIndex = charIndex;
						matchBuffer.append(c);
					}
				break;				
				case MACRO_WS:
					if (c == '`')
						/*
						 * Another tick starts a new macro name
						 */
						state = SCANNER_STATE.MACRO_TICK;
					else
					if (charContinuation == 0) {
						if (Character.isJavaIdentifierPart(c))
							state = SCANNER_STATE.CODE;
						else
						if (c == '/')
							/*
							 * We might have just seen a comment
							 */
							state = SCANNER_STATE.CODE_SLASH;
						else
						if (c == '"')
							/*
							 * Did we just see a literal?
							 */
							state = SCANNER_STATE.LITERAL;
						else
						if (c == '(') {
							/*
							 * Let's parse those parameters!
							 */
							parenLevel = 0;
							state = SCANNER_STATE.MACRO_PARAM;
						}
					}
				break;
				case LITERAL_PARAM:
					if (!(charContinuation == 0 && c == '\"')) {
						matchBuffer.append(c);
					} else {
						state = SCANNER_STATE.MACRO_PARAM;
						matchBuffer.append(c);
					}
				break;
				case ESCAPED_ID:
					if (Character.isWhitespace(c))
						state = SCANNER_STATE.CODE;
				break;
				case ESCAPED_ID_PARAM:
					if (Character.isWhitespace(c)) {
						state = SCANNER_STATE.MACRO_PARAM;
						// The whitespace ending an escaped identifier is replaced by the marker
						// character U+FFF0, so the end of the identifier stays visible in the
						// unparsed params string.
						matchBuffer.append('\uFFF0');
					} else
						matchBuffer.append(c);
				break;
			}
			// prevState still holds the state before this character, so this fires exactly once,
			// on the first character after a macro name. The lookup uses matchBuffer, which holds
			// only identifier characters, so "`foo(" reports name "foo".
			if (prevState == SCANNER_STATE.MACRO_NAME && state != SCANNER_STATE.MACRO_NAME && matchBuffer.length() > 0) {	
				Match match;

				/*
				 * The macro name has just ended
				 */
				if (cachedMacros == null || curFileLine != cachedLine ||
					curFile == null || !curFile.equals(cachedFile)) {
					/*
					 * Update the cache. First we grab the macros.
					 */
					cachedMacros = proj.getMacrosBeforeLineInFile(curFile, curFileLine);
					cachedFile = curFile;
					cachedLine = curFileLine;
				}
				
				// A `define or `undef name is added to optionalExclusions so later usages of that
				// name in the same text are not reported; this works only when a set is passed in.
				if (optionalExclusions != null && ("define".equals(matchBuffer.toString()) || "undef".equals(matchBuffer.toString()))) {
					CharSequence curDefMacro = readIdentifierAt(text, charIndex);
					/*
					 * find the macro's name which has to follow
					 */
					if (curDefMacro != null)
						optionalExclusions.add(curDefMacro.toString());
					
					// Conditional-compilation directives and excluded names are never reported,
					// even if the project knows a macro with that name.
					state = SCANNER_STATE.CODE;
				} else
				if (optionalExclusions != null && optionalExclusions.contains(matchBuffer.toString()))
					state = SCANNER_STATE.CODE;
				else
				if ("else".equals(matchBuffer.toString()) || "ifdef".equals(matchBuffer.toString()) || "ifndef".equals(matchBuffer.toString()) || "endif".equals(matchBuffer.toString()))
					state = SCANNER_STATE.CODE;
				else {
					/*
					 * See if this a macro (or a keyword).
					 */
					VlogMacroInfo info = cachedMacros.get(matchBuffer.toString());
					if (info != null) {
						/*
						 * Yes, save it
						 */
						if (info.hasParams())
							/*
							 * Macro params may follow
							 */
							isMacroPossibleComment = true;
						else
						if (state == SCANNER_STATE.MACRO_WS || state == SCANNER_STATE.MACRO_PARAM)
							state = SCANNER_STATE.CODE;
						
						// End is exclusive: for "`foo" at index 0, start is 0 and end is 4. If
						// parameters follow, end is moved later to just past the closing
						// parenthesis.
						match = new Match(macroTickIndex, macroEndIndex + 1, matchBuffer.toString(), isMacroAtLineStart, info, dontTrackLinesInsideMacro ? 0 : lineIndex);
						ret.add(match);
					} else
					if (state == SCANNER_STATE.MACRO_WS || state == SCANNER_STATE.MACRO_PARAM)
						state = SCANNER_STATE.CODE;
				}
				/*
				 * Prepare for the next match
				 */
				matchBuffer = new StringBuilder();
				isMacroAtLineStart = false;
			} else
			if (prevState == SCANNER_STATE.MACRO_PARAM && state != SCANNER_STATE.MACRO_PARAM && state != SCANNER_STATE.ESCAPED_ID_PARAM && state != SCANNER_STATE.LITERAL_PARAM && state != SCANNER_STATE.SL_COMMENT && state != SCANNER_STATE.ML_COMMENT) {
				/*
				 * Parameters processing has just completed
				 */
				if (ret.isEmpty())
					matchBuffer = new StringBuilder();
				else {
					Match match = ret.get(ret.size() - 1);
					// Parameters attach only to the latest match and only once; a parenthesised
					// list after a macro without parameters is collected but not stored, and the
					// buffer is not cleared in that case.
					if (match != null && match.params == null && match.getInfo() != null && match.getInfo().hasParams()) {
						match.params = matchBuffer.toString();
						match.end = macroEndIndex + 1;
						ret.set(ret.size() - 1, match);
						matchBuffer = new StringBuilder();
					}
				}
			}
			
			// A line end preceded by a backslash marks the next macro as following a line
			// continuation; any other line end clears the mark.
			if (((state == SCANNER_STATE.CODE || state == SCANNER_STATE.MACRO_NAME || state == SCANNER_STATE.MACRO_WS) && charContinuation != 0) && (c == '\r' || c == '\n'))
				/*
				 * If we have a line continuation character, set
				 * the flag even if we have a newline so we keep
				 * our state.
				 */
				isMacroAtLineStart = true;
			else
				/*
				 * A plain line end clears the flag.
				 */
				if (c == '\r' || c == '\n')
					isMacroAtLineStart = false;
			// A backslash sets the flag for the next character only; a second backslash consumes
			// it, so "\\\\" leaves the flag clear and the following character is not escaped.
			charContinuation = charContinuation == 0 && c == '\\' ? 1 : 0;
			charPreviousLineEnded = c == '\r' ? 1 : 0;
			// A CRLF pair is counted once, on the LF; a lone CR (including one that ends the text)
			// counts as its own line end.
			if ((c == '\r' && ((charIndex + 1) == text.length() || text.charAt(charIndex + 1) != '\n')) || c == '\n') {
				/*
				 * Let's try to track macros inside of macros across multiple lines
				 */
				lineIndex++;
			}
			
			/*
			 * We're done with this character
			 */
			prevState = state;
		}
		
		return ret;
	}

	/**
	 * An utility method to read an identifier at position, skipping
	 * whitespace at beginning. 
	 * 
	 * @param text
	 * The text to look into
	 * @param index
	 * Where in the text to start looking
	 * 
	 * @return
	 * A CharSequence with the identifier's name (empty if a non-identifier
	 * character follows the whitespace), or null if the text ends before
	 * a non-identifier character is found
	 */
	private CharSequence readIdentifierAt(CharSequence text, int index) {
		int begin, end, originBegin;
		
		// Whitespace after the directive name is skipped first, so "`define  FOO" yields "FOO".
		for (begin = index; begin < text.length() && Character.isWhitespace(text.charAt(begin)); begin++)
			;
		originBegin = begin;

		for (end = begin; end < text.length(); end++) {
			if (!Character.isJavaIdentifierPart(text.charAt(end)))
				return text.subSequence(originBegin, end);
		}

		// Returns null when the identifier runs to the end of the text, so a name ending the text
		// is not excluded.
		return null;
	}

}
