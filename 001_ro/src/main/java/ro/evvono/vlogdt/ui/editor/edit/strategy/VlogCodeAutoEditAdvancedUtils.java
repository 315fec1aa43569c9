package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.Deque;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.IDVTFormattingStrategy;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogCodeTokenProcessor.Token;

public class VlogCodeAutoEditAdvancedUtils extends VlogCodeAutoEditUtils
					implements VlogAutoEditAdvancedKeywordSets {
	
	private static VlogCodeAutoEditAdvancedUtils INSTANCE;
	private final static Object LOCK = new Object();

	public static VlogCodeAutoEditAdvancedUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (LOCK) {
				INSTANCE = new VlogCodeAutoEditAdvancedUtils();
			}
		}
		return INSTANCE;
	}

	/**
	 * Builds the tokens of the current line as it will look after the command, from the line start
	 * up to the cursor. Returns null if any line lookup fails.
	 */
	private Deque<Token> getTokensFromLine(IDocument document, DocumentCommand command) {
		
		int line = getLineOfOffset(document, command.offset);
		if (line == -1) return null;
		
		int start = getLineOffset(document, line);
		if (start == -1) return null;
		
		int lineLength = getLineLength(document, line);
		if (lineLength == -1) return null;
		
		// The end is clamped to the command offset, so text after the cursor is ignored and the
		// typed text is appended where it will land. For example, with the line at 10, length 20
		// and the cursor at 15, the prefix is 5 characters plus command.text.
		int end = Math.min(start + lineLength, command.offset);
		
		// The tokenizer is given the line start, so token offsets stay document-absolute even
		// though the string includes text not yet inserted.
		String strLine = getDocumentSubstring(document, start, end - start) 
				+ command.text;
		
		return VlogCodeTokenProcessor.tokenize(document, start, strLine);
	}
	
	/**
	 * Returns the token before cursor in the same line
	 */
	public Token getTokenAtCursor(IDocument document, DocumentCommand command) {
		Deque<Token> delimiters = getTokensFromLine(document, command);
		if (delimiters == null) return null;
		
		Iterator<Token> it = delimiters.descendingIterator();
		Token token = null;
		while (it.hasNext()) {
			token = it.next();
			int tokenType = token.getType();
			// Type 3 tokens that start at or after the command offset are skipped, since they come
			// from the typed text. The first type 3 token that starts before the offset is still
			// returned.
			if (tokenType != 3
				|| (tokenType == 3 && token.getOffset() < command.offset)) { 
				break;
			}
		}
		// If every token is skipped, the last one visited (the first in the line) is returned, not
		// null. An empty deque gives null.
		return token;
	}
	
	/**
	 * Returns the first token from the same line
	 */
	public Token getFirstTokenInLine(IDocument document, DocumentCommand command) {
		Deque<Token> delimiters = getTokensFromLine(document, command);
		if (delimiters == null) return null;

		Iterator<Token> it = delimiters.iterator();
		Token token = null;
		while (it.hasNext()) {
			token = it.next();
			if(token.getType() != 3) {
				break;
			}
		}
		// Returns the last token if all are type 3, and null only for an empty deque.
		return token;
	}

	/**
	 * Returns the token that starts at this offset
	 */
	public Token getTokenAtOffset(IDocument document, int offset) {					
		int line = getLineOfOffset(document, offset);
		if (line == -1) return null;
		
		int start = getLineOffset(document, line);
		if (start == -1) return null;
		
		// The line length includes the delimiter, so the tokenized string covers the whole line.
		int end = start + getLineLength(document, line);
		String strLine = getDocumentSubstring(document, start, end - start);
		if (strLine == null) return null;
		
		Deque<Token> delimiters = VlogCodeTokenProcessor.tokenize(document, start, strLine);	
		if (delimiters == null) return null;
		
		Iterator<Token> it = delimiters.iterator();
		Token token = null;
		while (it.hasNext()) {
			token = it.next();
			if (token == null) continue;
			
			int tokenStartOffset = token.getOffset();
			if (tokenStartOffset == offset) {
				return token;
			}
		}
		return null;
		
	}
	
	/**
	 * Consumes tokens from the accessor until the first non-type-3 token. The accessor is left
	 * positioned past it. Returns null when tokens run out.
	 */
	public Token getPrevNWSToken(DocumentLineAccessor acc) {
		Token token;
		while ((token = acc.nextToken()) != null) {
			if (token.getType() != 3) {
				break;
			}
		}
		
		return token;
		
	}
	
	/**
	 * Returns the last not whitespace token from previous line
	 */
	public Token getLastCodeTokenFromPrevLine(IDocument document, int prevLineNo) {
		int prevLineOffset = getLineOffset(document, prevLineNo);
		if (prevLineOffset == -1) return null;
		
		int prevLineLength = getLineLength(document, prevLineNo);
		if (prevLineLength == -1) return null;
		
		String prevLineContent = getDocumentSubstring(document, prevLineOffset, prevLineLength);
		Deque<Token> prevLineDelimiters = VlogCodeTokenProcessor.tokenize(document, 
				prevLineOffset, prevLineContent);					
		Iterator<Token> it = prevLineDelimiters.descendingIterator();
		Token token = null;
		while (it.hasNext()) {
			token = it.next();
			if (token.getType() != 3) {
				break;
			}
		}
		return token;
	}
	
	public boolean isGoodDelimiter(Token token) {
		if (!isOpenDelimiter(token) && !isEndDelimiter(token)) {
			return false;
		}
		
		return true;
	}
	
	public boolean isOpenDelimiter(Token token) {
		if (isOpenBracket(token)) {
			return true;
		}
		
		if (isOpenKeyword(token)) {
			return true;
		}
		
		if (isOneLineIndentKeyword(token)) {
			return true;
		}
		
		if (isOpenPreproc(token)) {
			return true;
		}
		
		return false;
	}
	
	public boolean isOpenKeyword(Token token) {
		if (!isOpenKeywordWithSemi(token) && !isOpenKeywordWithoutSemi(token)) {
			return false;
		}
		
		return true;
	}
	
	public boolean isOpenKeywordWithSemi(Token token) {
		if (token == null) return false;
		if (token.getType() != 2) return false;			
		return OPEN_KEYWORDS_WITH_SEMI.contains(token.getText());
	}
	
	public boolean isOpenKeywordWithoutSemi(Token token) {
		if (token == null) return false;
		if (token.getType() != 2) return false;			
		return OPEN_KEYWORDS_WITHOUT_SEMI.contains(token.getText());
	}
	
	public boolean isOneLineIndentKeyword(Token token) {
		if (token == null) return false;
		if (token.getType() != 2) return false;			
		return ONE_LINE_INDENT_KEYWORDS.contains(token.getText());
	}
	
	public boolean isOpenPreproc(Token token) {
		if (token == null) return false;
		if (token.getType() != 2) return false;
		return OPEN_PREPROCS.contains(token.getText());
	}
	
	public boolean isEndDelimiter(Token token) {
		if (isClosedBracket(token)) {
			return true;
		}
		if (isClosedKeywordSemi(token)) {
			return true;
		}
		// The true argument also lets keywords from CLOSED_KEYWORDS_SEMI count as end delimiters.
		if (isClosedKeywordNoSemi(token, true)) {
			return true;
		}
		
		if (isClosedPreproc(token)) {
			return true;
		}
		
		return false;
	}
	
	public boolean isClosedKeywordSemi(Token token) {		
		if (token == null) return false;
		if (token.getType() != 2) return false;
		return CLOSED_KEYWORDS_OF_SEMI.contains(token.getText());
	}
	
	public boolean isClosedKeywordNoSemi(Token token, boolean hasSemicolon) {
		if (token == null) return false;
		if (token.getType() != 2) return false;
		
		String value = token.getText();
		
		// CLOSED_KEYWORDS_OF_NO_SEMI always matches. CLOSED_KEYWORDS_SEMI matches only when
		// hasSemicolon is set.
		if ((hasSemicolon && CLOSED_KEYWORDS_OF_SEMI.contains(value)) || CLOSED_KEYWORDS_OF_NO_SEMI.contains(token.getText())) {
			return true;
		}
		
		return false;
	}
	
	public boolean isClosedPreproc(Token token) {		
		if (token == null) return false;
		if (token.getType() != 2) return false;
		return CLOSE_PREPROCS.contains(token.getText());
	}
	
	public boolean isMiddlePreproc(Token token) {
		if (token == null) return false;
		if (token.getType() != 2) return false;
		return MIDDLE_PREPROCS.contains(token.getText());
	}
	
	public boolean isDefine(Token token) {
		if (token == null) return false;
		if (token.getType() != 2) return false;
		return "`define".equals(token.getText());
	}
	
	public boolean isPreproc(Token token) {
		if (!isOpenPreproc(token) && !isMiddlePreproc(token) 
				&& !isClosedPreproc(token) && !isDefine(token)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Unlike the keyword-set checks, these value checks ignore the token type, so a token of any
	 * type with the same text matches.
	 */
	public boolean isConstraintKeyword(Token token) {
		if (token != null && "constraint".equals(token.getText())) {
			return true;
		}
		return false;
	}
	
	public boolean isStructKeyword(Token token) {
		if (token != null && "struct".equals(token.getText())) {
			return true;
		}
		return false;
	}
	
	public boolean isSemicolon(Token token) {
		if (token != null && ";".equals(token.getText())) {
			return true;
		}
		return false;
	}
	
	public boolean isColon(Token token) {
		if (token != null && ":".equals(token.getText())) {
			return true;
		}
		return false;
	}
	
	private boolean isRandomQulifier(Token token) {
		if (token != null && RANDOM_QULIFIERS.contains(token.getText())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resolves the formatter preferences for the partition at the offset through editor,
	 * configuration, formatter and strategy. Any step of an unexpected type yields null, so
	 * callers treat null as "feature off".
	 */
	public CFPreferences getFormatPreferences(ISourceViewer sourceViewer, 
										IDocument document, int offset) 
	{
		try {
			// get source viewer configuration
			if (!(sourceViewer instanceof DVTProjectionViewer)) return null;
			DVTEditor editor = ((DVTProjectionViewer) sourceViewer).getEditor();
			if (editor == null) return null;		
			SourceViewerConfiguration svc = editor.getSourceViewerConfiguration();			
			if (!(svc instanceof DVTSourceViewerConfiguration)) return null;
			DVTSourceViewerConfiguration dvtSVC = (DVTSourceViewerConfiguration) svc;
			
			// get formatting strategy
			IContentFormatter formatter = dvtSVC.getContentFormatter(null);
			if (!(formatter instanceof DVTContentFormatter)) return null;
			if (!(document instanceof IDocumentExtension3)) return null;
			// The partitioning name is fixed here, while lineEndsWithComment asks DVTFileUtils for
			// it.
			String currentContentType = ((IDocumentExtension3) document).getContentType(
					"__vlog_partitioning", offset, false);
			if (currentContentType == null) return null;
			IFormattingStrategy formattingStrategy = formatter.getFormattingStrategy(currentContentType);
			if (!(formattingStrategy instanceof IDVTFormattingStrategy)) return null;
			
			return ((IDVTFormattingStrategy) formattingStrategy).getPreferences();
		}
		catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
				
		return null;
	}
	
	/**
	 * Ignore lines like the ones starting with those specified in this preference, 
	 * if they exist.
	 */
	public boolean shouldIgnoreLine(IDocument document, int line, CFPreferences formatPreferences) {
		if (formatPreferences == null) return false;
				
		IRegion lineInfo = getLineInformation(document, line);
		if (lineInfo == null) return false;
		
		String lineContent = getDocumentSubstring(document, lineInfo.getOffset(), lineInfo.getLength());
		if (lineContent == null) return false;		
		
		String ignoreLinesStartingWith = formatPreferences.getIgnoreLines();
		if (ignoreLinesStartingWith == null || ignoreLinesStartingWith.isEmpty()) return false;		
		
		// The preference holds space-separated prefixes, matched against the trimmed line.
		// Consecutive spaces yield empty keywords, and an empty keyword matches every line.
		for(String keyword : ignoreLinesStartingWith.split(" ")) {
			if (keyword != null && lineContent.trim().startsWith(keyword)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Add new line after {@code begin} and before {@code end} if this 
	 * preference is checked.
	 */
	public boolean isAddNewLineAfterBeginAndBeforeEnd(ISourceViewer sourceViewer, 
													  IDocument document, Token delimiter) 
	{
		if (!isBeginKeyword(delimiter) && !isEndKeyword(delimiter)) {
			return false;
		}
		
		CFPreferences formatPreferences =
				getFormatPreferences(sourceViewer, document, delimiter.getOffset());
		if (formatPreferences == null) return false;

		return formatPreferences.getBooleanPref(
				"format.indent.add_new_line_after_begin_and_before_end");
	}

	/**
	 * Add new line after {@code end} if this preference is checked.
	 */
	public boolean isAddNewLineAfterEnd(ISourceViewer sourceViewer, 
									    IDocument document, Token delimiter) {
		
		if (!isEndKeyword(delimiter)) {
			return false;
		}
		
		CFPreferences formatPreferences =
				getFormatPreferences(sourceViewer, document, delimiter.getOffset());
		if (formatPreferences == null) return false;

		return formatPreferences.getBooleanPref("format.indent.add_new_line_after_end");
	}
	
	public boolean shouldMoveKeyword(Token token, ISourceViewer sourceViewer, 
									 IDocument document, ICharacterPairMatcher pairMatcher, 
									 int linesLookback, AutoEditProgressMonitor monitor) {
		
		if (isBeginKeyword(token)) {
			return shouldMoveBeginKeyword(sourceViewer, document, token, pairMatcher, linesLookback, monitor);
		}
		else if (isElseKeyword(token)) {
			return shouldMoveElseKeyword(sourceViewer, document, token, pairMatcher, linesLookback, monitor);
		}
		
		return false;
	}
	
	public boolean shouldAddNewLine(Token token, ISourceViewer sourceViewer, 
									IDocument document, int commandOffset) {
		
		if (isBeginKeyword(token)){
			// The preference is honoured only when no newline already follows the cursor, so a
			// second newline is not inserted.
			if (isAddNewLineAfterBeginAndBeforeEnd(sourceViewer, document, token)
					 && !isFollowedByNL(document, commandOffset)) { 
				// don't go further if there is already a NL after begin
				return true;
			}
			
			return false;
		}
		else if (isEndKeyword(token)){
			return shouldAddNewLineForEndKeyword(sourceViewer, document, token, commandOffset);
		}
		
		return false;
	}
	
	public boolean isMoveKeywordOnSameLinePref(Token token, ISourceViewer sourceViewer, 
											   IDocument document) {
		
		// preference value 3 puts the keyword on the same line
		if (isBeginKeyword(token)) {
			if (getBeginIndentationPref(sourceViewer, document, token.getOffset()) 
						== 3) {
				return true;
			}
			
			return false;
		}
		else if (isElseKeyword(token)) {
			if (getElseIndentationPref(sourceViewer, document, token.getOffset()) 
						== 3) {
				return true;
			}
			
			return false;
		}
		
		return false;
	}
	
	public boolean isBeginKeyword(Token token) {
		if (token != null && "begin".equals(token.getText())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the "format.indent.begin" preference, or -1 if it is not available.
	 */
	public int getBeginIndentationPref(ISourceViewer sourceViewer, 
																		 IDocument document, int offset) {
		
		CFPreferences formatPreferences =	getFormatPreferences(sourceViewer, document, offset);
		if (formatPreferences == null) return -1;
		
		return formatPreferences.getIntPref("format.indent.begin");
	}
	
	public boolean shouldMoveBeginKeyword(ISourceViewer sourceViewer, 
										  IDocument document, Token token,
										  ICharacterPairMatcher pairMatcher,
										  int linesLookback, AutoEditProgressMonitor monitor) {
		/*
		 * The "begin" should be moved if (in the same block):
		 * a) there is a requirement that "begin" should always be on a new line and it is 
		 * not alone on its line; 
		 * b) there is a requirement that "begin" should be on the same line as the previous keyword,
		 * it is alone on its line and the previous line is a valid one (see appendBeginToValidLine).
		 */
		if (token == null) return false;
		
		int tokenStartOffset = token.getOffset();
		boolean isPrecededByWhitespaces = TextUtils.isOnlyWhitespaceBefore(document, tokenStartOffset);
		
		// check format preferences
		int beginPref = getBeginIndentationPref(sourceViewer, document, tokenStartOffset);
		// Preference values 2 and 4 both require begin to start its own line, so begin moves when
		// code precedes it. Value 3 pulls a lone begin up onto a suitable previous line. Other
		// values, including -1, never move it.
		switch (beginPref) {
			case 2:
			case 4: {
				// move "begin" if it is not alone on the line (first non whitespace char)
				if (isPrecededByWhitespaces) {
					return false;
				}
				else {
					return true;
				}
			}

			case 3:
				// The target is the line the indenter considers previous, not simply line - 1.
				int prevLineNo = getPreviousLineForIndent(document, 
										getLineOfOffset(document, tokenStartOffset));
				// append begin to a valid line if it is alone on the line (first non whitespace char) 
				if (isPrecededByWhitespaces) {
					if (appendBeginToValidLine(document, prevLineNo,
											   pairMatcher, linesLookback, monitor)) {
						return true;
					}
					else {
						return false;
					}
				}
				else {
					return false;
				}
				
			default:
		}
		
		return false;
	}
	
	public boolean appendBeginToValidLine(IDocument document, int lineNo,
									ICharacterPairMatcher pairMatcher, 
									int linesLookback,
									AutoEditProgressMonitor monitor) 
	{
		/* 
		 * This method returns true if the line does not end with a semicolon and 
		 * the last code token is a keyword from OPEN_KEYWORDS_WITHOUT_SEMI list 
		 * (except "fork" keyword), a one line indent keyword or a colon
		 */
		int lineOffset = getLineOffset(document, lineNo);
		if (lineOffset == -1) return false;
		
		int lineLength = getLineLength(document, lineNo);
		if (lineLength == -1) return false;

		// access the tokens of this line
		DocumentLineAccessor acc = new DocumentLineAccessor(document, lineOffset + lineLength, linesLookback);
		Token token; 
		while ((token = acc.nextToken()) != null) {
			// The monitor bounds the scan. A cancel is logged and treated as "do not move".
			if (monitor.isCanceled()) {
				DVTLogger.INSTANCE.logError("Auto-indent timed out while "
										+ "validating the line to append keyword to!");
				return false;
			}
			
			// skip the blocks between brackets
			if (isClosedBracket(token)) {
				// A closing bracket jumps to its opening match, so the contents of bracketed
				// expressions such as if (...) are not inspected. An unmatched bracket is simply
				// skipped.
				IRegion region = pairMatcher.match(document, token.getOffset());
				if (region == null) continue;
				
				// consume the entire block region
				acc.reset(document, region.getOffset());
				continue;
			}
			
			// Scanning backwards, the first deciding token wins. A semicolon, begin or
			// preprocessor token means the line already ends a statement or block, so begin stays.
			if (isSemicolon(token)) {
				return false;
			}
			
			if (isBeginKeyword(token)) {
				return false;
			}
			
			if (isPreproc(token)) {
				return false;
			}
					
			if (isOpenKeywordWithoutSemi(token)) {
				// fork is excluded, so begin never joins a fork line.
				if ("fork".equals(token.getText())) {
					return false;					
				}
				else {
					return true;
				}
			}
			
			if (isColon(token)) {
				return true;
			}
			
			if (isOneLineIndentKeyword(token)) {
				return true;
			}
		}

		return false;
	}
	
	public boolean isElseKeyword(Token token) {
		if (token != null && "else".equals(token.getText())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the "format.indent.else" preference, or -1 if it is not available.
	 */
	public int getElseIndentationPref(ISourceViewer sourceViewer, 
																		IDocument document, int offset) {
		
		CFPreferences formatPreferences =	getFormatPreferences(sourceViewer, document, offset);
		if (formatPreferences == null) return -1;
		
		return formatPreferences.getIntPref("format.indent.else");
	}
	
	public boolean shouldMoveElseKeyword(ISourceViewer sourceViewer, 
				IDocument document, Token token,
				ICharacterPairMatcher pairMatcher,
				int linesLookback, AutoEditProgressMonitor monitor) {
		/*
		 * The "else" should be moved if (in the same block):
		 * a) there is a requirement that "else" should always be on a new line and it is 
		 * not alone on its line; 
		 * b) there is a requirement that "else" should be on the same line as the previous keyword,
		 * it is alone on its line and the previous line ends with the "end" keyword.
		 */
		if (token == null) return false;
		
		int tokenStartOffset = token.getOffset();
		boolean isPrecededByWhitespaces = TextUtils.isOnlyWhitespaceBefore(document, tokenStartOffset);
		
		// check format preferences
		int elsePref = getElseIndentationPref(sourceViewer, document, tokenStartOffset);
		
		// For else only value 2 forces a new line. Value 4 is not handled here, unlike begin.
		switch (elsePref) {
			case 2:
				// move "else" if it is not alone on the line (first non whitespace char)
				if (isPrecededByWhitespaces) {
					return false;
				}
				else {
					return true;
				}

			case 3:
				int prevLineNo = 
						getPreviousLineForIndent(document, getLineOfOffset(document, 
								tokenStartOffset));
				// append else to a valid line if it is alone on the line (first non whitespace char) 
				if (isPrecededByWhitespaces) {
					if (appendElseToValidLine(document, prevLineNo, 
							pairMatcher, linesLookback, monitor)) {
						return true;
					}
					else {
						return false;
					}
				}
				else {
					return false;
				}
			default:
		}
		
		return false;
	}
	
	public boolean appendElseToValidLine(IDocument document, int lineNo,
			ICharacterPairMatcher pairMatcher, int linesLookback, AutoEditProgressMonitor monitor) 
	{
		/* 
		 * This method returns true if the line does not end with a comment and 
		 * the last code token (skipping the blocks between brackets) is the keyword "end"
		 */
		if (lineEndsWithComment(document, lineNo)) return false;
		
		int lineOffset = getLineOffset(document, lineNo);
		if (lineOffset == -1) return false;
		
		int lineLength = getLineLength(document, lineNo);
		if (lineLength == -1) return false;

		// access the tokens of this line
		DocumentLineAccessor acc = new DocumentLineAccessor(document, lineOffset + lineLength, linesLookback);
		Token token;
		while ((token = acc.nextToken()) != null) {
			if (monitor.isCanceled()) {
				DVTLogger.INSTANCE.logError("Auto-indent timed out while "
											+ "validating the line to append keyword to!");
				return false;
			}
			
			// skip the blocks between brackets
			if (isClosedBracket(token)) {
				IRegion region = pairMatcher.match(document, token.getOffset());
				if (region == null) continue;
				
				// consume the entire block region
				acc.reset(document, region.getOffset());
				continue;
			}
									
			// Only the first token after skipping brackets decides: it must be end.
			if (isEndKeyword(token)) {					
				return true;
			} else {
				return false;
			}
		}

		return false;
	}
	
	public boolean isEndKeyword(Token token) {
		if (token != null && "end".equals(token.getText())) {
			return true;
		}
		return false;
	}
	
	public boolean shouldAddNewLineForEndKeyword(ISourceViewer sourceViewer, IDocument document, 
			Token token, int commandOffset) {
		/*
		 * the new line should be added after end if one of the end related preferences is true,
		 * unless the token is alone on its line and already followed by a new line
		 */
		boolean isAddNLAfterEnd = isAddNewLineAfterEnd(sourceViewer, document, token);
		boolean isAddNLAfterBeginAndBeforeEnd = isAddNewLineAfterBeginAndBeforeEnd(sourceViewer, 
																				document, token);
		if (!isAddNLAfterEnd && !isAddNLAfterBeginAndBeforeEnd) {
			return false;
		}
		
		boolean isFollowedByNL = isFollowedByNL(document, commandOffset);
		boolean isPrecededByWhitespaces = TextUtils.isOnlyWhitespaceBefore(document, 
				token.getOffset());
		// Nothing is added only when end is alone at the start of its line and a newline already
		// follows the cursor.
		if (isPrecededByWhitespaces && isFollowedByNL) {
			return false;
		}
		
		return true;
	}

	/**
	 * Return the additional text, typed by user, used to be formatted
	 * in case one or two characters are seen as keyword by the 
	 * document partitioner.  
	 */
	public String getAdditionalTextForFormatting(DocumentCommand command, Token token) {
		if (command == null || token == null) return "";

		String tokenValue = token.getText();
		int tokenOffset = token.getOffset();
		/*
		 * TODO: the Vlog partitioning doesn't contain a partition for one character string
		 * that is not inserted through typing because the partition is empty and is not 
		 * added to the partitions list (?)
		 * the additional text is relevant only if the cursor is in front of this char
		 * and the char is different then "begin" and "end"
		 */
		if (command.offset >= tokenOffset && command.offset <= tokenOffset + tokenValue.length()) {
			return command.text.trim().isEmpty() ? "" : command.text;
		}
				
		return "";
	}
	
	public int getEndOffsetForFormatting(DocumentCommand command, Token token) {
		if (command == null || token == null) return -1;

		String tokenValue = token.getText();
		int tokenOffset = token.getOffset();
		/*
		 * TODO: the Vlog partitioning doesn't contain a partition for one character string
		 * that is not inserted through typing (maybe copy-paste) because the partition is empty 
		 * and is not added to the partitions list (?)
		 * the additional text is relevant if the cursor is in front of this char
		 * and the char is different then "begin" and "end"
		 * if yes - we don't need to add the offset because otherwise its outside of region
		 */			
		if (command.offset >= tokenOffset && command.offset <= tokenOffset + tokenValue.length()) {
			return command.offset;
		}
		
		// Example: a token "end" at 40 gives an end offset of 43.
		return tokenOffset + tokenValue.length();
	}

	public String getLineDelimiter(ISourceViewer sourceViewer) {
		if (!(sourceViewer instanceof DVTProjectionViewer)) return "";
		
		DVTEditor editor = ((DVTProjectionViewer) sourceViewer).getEditor();
		if (editor == null) return "";		
		
		SourceViewerConfiguration svc = editor.getSourceViewerConfiguration();
		if (!(svc instanceof DVTSourceViewerConfiguration)) return "";
			
		return ((DVTSourceViewerConfiguration) svc).getLineSeparator();
	}
	
	/**
	 * Checks if this open keyword and close keyword are from the same block, 
	 * i.e. the close keyword ends a block that can be opened by the open keyword.
	 */	
	public boolean isValidBlock(Token openToken, Token closeToken) {
		if (openToken == null || closeToken == null) return false;
		
		String openKeyword = openToken.getText();
		String closeKeyword = closeToken.getText();
				
		// pairedKeywords maps a closing keyword to the keywords that can open it. A pair is valid only if
		// some entry lists the open value under that exact closing key.
		for (Map.Entry<String, String[]> block : pairedKeywords.entrySet()) {
			String[] openKeywords = block.getValue();
			if (openKeywords.length == 0) continue; 
			for (String keyword : openKeywords) {
				if (keyword.equals(openKeyword)) {
					String endKeyword = block.getKey();
					if (endKeyword.equals(closeKeyword)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Ignore the comment if any and return true if the line ends with semicolon
	 */
	public boolean lineEndsWithSemicolon(IDocument document, int lineNo) {
		// line content
		int lineOffset = getLineOffset(document, lineNo);
		// These lookups are not checked for -1 here. A failed line lookup relies on
		// getDocumentSubstring returning null.
		int lineLength = getLineLength(document, lineNo);
		String strLine = getDocumentSubstring(document, lineOffset, lineLength);
		if (strLine == null) return false;
		// line tokens		
		Deque<Token> delimiters = VlogCodeTokenProcessor.tokenize(document,
				lineOffset, strLine);	
		if (delimiters == null) return false;
		// get the first token from the end of line that is not a comment
		Iterator<Token> it = delimiters.descendingIterator();
		Token token = null;
		while (it.hasNext()) {
			token = it.next();
			// Only the last non-type-3 token is compared, so a semicolon followed by a comment
			// still counts.
			if (token.getType() != 3) {
				return ";".equals(token.getText());
			}
		}
		
		return false;
	}	
	
	/**
	 * Returns true if the last non whitespace character of the line 
	 * is inside a comment
	 */
	public boolean lineEndsWithComment(IDocument document, int lineNo) {
		try {
			int lineOffset = VlogAutoEditUtils.getInstance().getLineOffset(document, lineNo);
			if(lineOffset == -1) return false;
			int lineLength = VlogAutoEditUtils.getInstance().getLineLength(document, lineNo);
			if(lineLength == -1) return false;
			String lineContent = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, 
					lineOffset, lineLength);
			// Trailing whitespace is stripped so the checked offset is the last visible character.
			// For example, "x; // c  " at 100 checks offset 108.
			lineContent = DVTStringUtil.replaceFirst2(DVTStringUtil.trailingWhitespacePattern, lineContent, "");
			
			String partitioning = DVTFileUtils.getInstance().getPartitioningId(
					(IDocumentExtension3) document);
			// A blank line gives an offset before the line start, which is the previous line's
			// delimiter.
			String contentType=((IDocumentExtension3) document).getContentType(partitioning, 
					lineOffset + lineContent.length() - 1, false);
			if (contentType.equals("__vlog_ml_comment")
					|| contentType.equals("__vlog_sl_comment")) {
				return true;
			}
		}
		catch (BadPartitioningException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}					
		
		return false;
	}
	
	public boolean isPrecededByRandomQulifier(DocumentLineAccessor acc) {
		Token prevNWSToken = getPrevNWSToken(acc);
		if (isRandomQulifier(prevNWSToken)) {					
			return true;
		}
		return false;
	}
	
	public boolean isPrecededByOneLineIndentKeyword(DocumentLineAccessor acc) {
		Token prevNWSToken = getPrevNWSToken(acc);
		if (isOneLineIndentKeyword(prevNWSToken)) {					
			return true;
		}
		return false;
	}
	
	/**
	 * Ignores whitespaces.
	 */
	public boolean isFollowedByNL(IDocument document, int offset) {
		// An offset equal to the length is allowed and means end of document, which returns false.
		if(document == null || offset < 0 || offset > document.getLength()) return false;
		
		try {
			int line = document.getLineOfOffset(offset);
			int start = document.getLineOffset(line);
			// The loop runs from the offset to the end of that line. It returns true at the first
			// CR or LF, and false at the first other non-whitespace character.
			int end = Math.max(start + document.getLineLength(line), offset);
			for(int i = offset; i < end; i++) {
				char c = document.getChar(i);
				if(c == '\n' || c == '\r') return true;
				if(!Character.isWhitespace(c)) return false;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}

	/**
	 * Return true if the text that the user wants to add ends with new line and if this text
	 * is not starting an identifier (if the text is part of the first token on that line). <br/> 
	 * The purpose is to detect the moment when the user wants to start a new line and what 
	 * characters do we allow the be typed next in order to allow the auto-indenting in front of 
	 * the new position in the document. 
	 */
	public boolean checkCommandText(IDocument document, DocumentCommand command, Token firstToken) {
		// A newline in the typed text always accepts, before the first character is read. That
		// read assumes the command text is non-empty.
		if(endsWithNewLine(document, command.text)) return true;
		
		char commandChar = command.text.charAt(0);
		// accept the auto-indent if the text to completed is not starting an identifier 
		// (is not part of the fist token on that line).
		boolean checkCommandChar = Character.isWhitespace(commandChar) 
				|| !Character.isJavaIdentifierPart(commandChar); // covers the case "<text>//";
		if(!checkCommandChar) return false;
		
		if(firstToken == null) return false;
		
		int firstTokenOffset = firstToken.getOffset();
		String fromFirstTokenToCursor = getDocumentSubstring(
				document, firstTokenOffset, command.offset - firstTokenOffset);
		if(fromFirstTokenToCursor == null) return false;
		
		// Accepts only when the text from the first token to the cursor, once trimmed, is exactly
		// that token, so "module m1;" has more than the keyword and is rejected.
		return fromFirstTokenToCursor.trim().equals(firstToken.getText()); // other case "module m1;";
	}
	
	public boolean onlyOneTokenInLine(Token firstToken, Token tokenAtCursor) {
		if(firstToken == null || tokenAtCursor == null) return false;
		
		// Both offset and value must match. This checks the tokens are the same one, not just
		// equal text.
		if(firstToken.getOffset() != tokenAtCursor.getOffset()
				|| !firstToken.getText().equals(tokenAtCursor.getText())) {
			return false;
		}
		
		return true;
	}
	
}
