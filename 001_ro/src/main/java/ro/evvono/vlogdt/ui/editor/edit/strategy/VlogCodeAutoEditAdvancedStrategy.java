package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.Deque;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogCodeAutoEditStrategy.DelimiterType;
import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogCodeTokenProcessor.Token;

/**
 * Auto-edit strategy that indents by looking for an anchor line (the line holding the matching
 * open or close delimiter) and falls back to the inherited engine whenever no anchor is found.
 */
public class VlogCodeAutoEditAdvancedStrategy extends VlogCodeAutoEditOldEngineStrategy {

	private static final int DUMMY_TOKEN_FOR_NEW_LINE_INDENTATION = "[DUMMY_TOKEN_FOR_NEW_LINE]".hashCode();

	/**
	 * Number of lines the reference-line finder may scan backwards; it is also passed to
	 * shouldMoveKeyword so both searches use the same range.
	 */
	private static final int ADVANCED_LINES_LOOKBACK = 5000;

	private AutoEditProgressMonitor monitor = new AutoEditProgressMonitor();

	public VlogCodeAutoEditAdvancedStrategy(ISourceViewer sourceViewer, VlogSourceViewerConfiguration configuration,
	        ICharacterPairMatcher fPairMatcher) {
		super(sourceViewer, configuration, fPairMatcher);
		// The finder is a shared singleton, so leftover unmatched closing tokens from an earlier
		// search are cleared before this instance uses it.
		VlogAutoEditAdvancedRefLineFinder.getInstance().resetUnmatchedClosingTokens();
	}

	@Override
	protected void setLinesLookback() {
		// Applies this strategy's larger lookback to the shared finder, which affects every user
		// of that singleton.
		VlogAutoEditAdvancedRefLineFinder.getInstance().setLinesLookback(ADVANCED_LINES_LOOKBACK);
	}

	/** 
	 * overriden method that is called by the framework.
	 */
	@Override
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
		// Text transformation runs first because it may change the command's offset and length,
		// and the indent below must see the final values.
		autoInsertBracketsStrategy.handleTyping(document, command);

		// only after transformText / paste command offset (and length) may change
		monitor.resetTimeout();
		// The timeout is reset for each command so a slow anchor search on one keystroke does not
		// use up the budget of the next.
		DocumentCommand initialCommand = autoIndent(document, command, monitor);

		// Bracket insertion is given both the indented command and the command as it was before
		// indentation, so it can relate the two.
		autoInsertBracketsStrategy.autoInsertAndEncloseBrackets(document, command, initialCommand);
	}

	@Override
	protected boolean autoIndentToken(IDocument document, DocumentCommand command, boolean entireLine,
	        AutoEditProgressMonitor monitor) {
		// ignore commands which modify the document outside its boundaries
		if (command.offset < 0 || command.offset > document.getLength()) {
			// An offset outside the document would make the line lookups below throw, so such
			// commands are left untouched.
			return false;
		}

		// if command is valid, then search for first token in this line and if the searched token is a delimiter (and something else), then adjust
		return indentTokensInLine(document, command, monitor);
	}

	/**
	 * Overriden method to process the new line after a good delimiter.
	 * Also call {@code preserveCommentIndentation}
	 * @param document the document
	 * @param command the document command, as processed so far
	 * @param commandModified true if {@code command.text} was already modified
	 * @param offset the offset where the text of the command inserted
	 * @param length the lenght of the text that was selected to be replaced by this command 
	 */
	@Override
	protected void smartIndentAfterNewLine(IDocument document, DocumentCommand command, boolean commandModified,
	        int offset, int length, AutoEditProgressMonitor monitor) throws BadLocationException {
		// The line is taken before the command text changes, so it refers to the line where the
		// newline is typed.
		int line = document.getLineOfOffset(offset);

		// Inside a comment the comment's own indentation wins and no delimiter-based indent is
		// added.
		if (preserveCommentIndentation(document, offset, length)) {
			return;
		}

		// The computed indent is appended after the command text, which normally holds the line
		// delimiter.
		StringBuilder buffer = new StringBuilder(command.text);

		/*
		 * call computeIndentForNewLine to compute the text modification to add after new line
		 */
		buffer.append(computeIndentForNewLine(document, command, commandModified, offset, length, line, monitor));

		command.text = buffer.toString();

		/*
		 * add the end of the current code line to the replace command
		 */
		IRegion lineInfo = document.getLineInformation(line);
		// lineInfo is checked before use even though getLineInformation is expected to throw
		// rather than return null.
		if (lineInfo == null) {
			return;
		}

		int cmdLen = 0;
		// A length of exactly 1 means one character is being replaced, so whitespace is skipped
		// from just after that character rather than from the insertion point.
		if (length == 1) {
			// skip the whitespace that follows the replaced selection
			int posStartCmd = offset + length;

			// posStartCmd may sit on a later line than offset when the replaced character is a
			// line break, so its own line is looked up again.
			int lineNr = document.getLineOfOffset(posStartCmd); // text could be imported in the middle of the line
			int lineNrOffset = document.getLineOffset(lineNr);
			int lineNrLength = document.getLineLength(lineNr);
			cmdLen = DVTDocumentCommon.findEndOfWhiteSpace(document, posStartCmd, lineNrOffset + lineNrLength)
			        - posStartCmd;
		} else {
			cmdLen = DVTDocumentCommon.findEndOfWhiteSpace(document, offset, lineInfo.getOffset() + lineInfo.getLength())
			        - offset;
		}
		// The command grows to swallow the whitespace after the cursor, so the moved remainder of
		// the line starts at the new indent with no leftover blanks; a negative width is clamped
		// to 0.
		command.length += Math.max(0, cmdLen);
	}

	/**
	 * Main method for processing a token.
	 * Must search for the first token in this line and the token at cursor and delegate
	 * the corresponding possible processing.
	 * @param document
	 * @param command
	 * @param monitor
	 * @return
	 */
	private boolean indentTokensInLine(IDocument document, DocumentCommand command, AutoEditProgressMonitor monitor) {
		//get first token in line
		Token firstToken = VlogCodeAutoEditAdvancedUtils.getInstance().getFirstTokenInLine(document, command);
		// Without a token on the line there is nothing to align, so the command is left to other
		// handling.
		if (firstToken == null) {
			return false;
		}

		//get the token where the cursor is
		Token tokenAtCursor = VlogCodeAutoEditAdvancedUtils.getInstance().getTokenAtCursor(document, command);
		if (tokenAtCursor == null) {
			return false;
		}

		boolean hasGoodDelimiterBeforeCursor = hasGoodDelimiterBeforeCursor(document, command);
		boolean shouldMoveKeyword = VlogCodeAutoEditAdvancedUtils.getInstance().shouldMoveKeyword(tokenAtCursor,
		        fSourceViewer, document, fPairMatcher, ADVANCED_LINES_LOOKBACK, monitor);
		boolean shouldAddNewline = VlogCodeAutoEditAdvancedUtils.getInstance().shouldAddNewLine(tokenAtCursor,
		        fSourceViewer, document, command.offset);
		// Keyword moving or new-line insertion applies only when a delimiter already precedes the
		// cursor; otherwise the plain indentation paths are used.
		if (hasGoodDelimiterBeforeCursor && (shouldMoveKeyword || shouldAddNewline)) {
			return processKeywordPreferences(document, command, monitor, firstToken, tokenAtCursor, shouldMoveKeyword);
		} else if (VlogCodeAutoEditAdvancedUtils.getInstance().onlyOneTokenInLine(firstToken, tokenAtCursor)) {
			return autoIndentTokenAtCursor(document, command, tokenAtCursor, monitor, hasGoodDelimiterBeforeCursor);
		}
		return autoIndentFirstTokenInLine(document, command, firstToken, monitor);
	}

	/**
	 * Changes {@code command} to replace the line from its start up to the cursor with {@code buffer}
	 * @param document
	 * @param command
	 * @param buffer the text that should be added for indentation
	 * @return
	 */
	private boolean applyAutoIndentEdit(IDocument document, DocumentCommand command, StringBuilder buffer) {
		// The edit is widened to start at the beginning of the line so the new indent replaces
		// whatever leading text was there.
		int lineNumber = VlogAutoEditUtils.getInstance().getLineOfOffset(document, command.offset);
		if (lineNumber == -1) {
			return false;
		}
		int lineOffset = VlogAutoEditUtils.getInstance().getLineOffset(document, lineNumber);
		if (lineOffset == -1) {
			return false;
		}
		int length = command.offset - lineOffset;
		// Any selection already covered by the command is kept by adding its length to the stretch
		// from line start to cursor; for example, an offset 12 chars into the line with length 3
		// becomes length 15 at the line offset.
		command.length = command.length != 0 ? length + command.length : length;
		command.offset = lineOffset;
		command.text = buffer.toString();
		return true;
	}

	/**
	 * Applies appropriate processing on {@code command} based on
	 * the cursor position (pressed key) and the next keyword after cursor and
	 * the preference and corresponding style.
	 * @param document
	 * @param command
	 * @param monitor
	 * @param firstToken the first Token in the line
	 * @param tokenAtCursor
	 * @param shouldMoveKeyword
	 * @return returns true after processing, false otherwise
	 */
	private boolean processKeywordPreferences(IDocument document, DocumentCommand command,
	        AutoEditProgressMonitor monitor, Token firstToken, Token tokenAtCursor, boolean shouldMoveKeyword) {
		//command is not a new line
		if (command.text.trim().length() != 0) {
			// Only whitespace-only text, such as a newline, triggers keyword handling; typed
			// characters go through the normal path.
			return false;
		}

		StringBuilder buffer = new StringBuilder();
		// The text before the moved keyword is rebuilt first, so buffer already holds the
		// re-indented head of the line when the builder appends to it.
		autoIndentLineBeforeMovingKeyword(document, command, firstToken, tokenAtCursor, buffer, monitor);
		String indent = computeIndentForTokenAtCursor(document, command, tokenAtCursor, monitor, shouldMoveKeyword);

		// When the keyword is moved onto the same line, computeIndentForTokenAtCursor returns an
		// empty indent.
		if (shouldMoveKeyword) {
			if (VlogCodeAutoEditCommandBuilder.INSTANCE.moveKeyword(document, tokenAtCursor, command, buffer, indent,
			        fSourceViewer)) {
				return applyAutoIndentEdit(document, command, buffer);
			}
		} else {
			if (VlogCodeAutoEditCommandBuilder.INSTANCE.addNewLine(document, tokenAtCursor, command, buffer, indent,
			        fSourceViewer)) {
				return applyAutoIndentEdit(document, command, buffer);
			}
		}
		return false;
	}

	/**
	 * Appends to {@code buffer} the indented line until the token that was moved
	 * @param document
	 * @param command
	 * @param firstToken first token in line
	 * @param tokenAtCursor
	 * @param buffer
	 * @param monitor
	 */
	private void autoIndentLineBeforeMovingKeyword(IDocument document, DocumentCommand command, Token firstToken,
	        Token tokenAtCursor, StringBuilder buffer, AutoEditProgressMonitor monitor) {
		// Null tokens leave buffer unchanged, so callers then append to an empty head.
		if (firstToken == null || tokenAtCursor == null) {
			return;
		}
		int firstTokenOffset = firstToken.getOffset();
		int tokenAtCursorOffset = tokenAtCursor.getOffset();

		boolean isGoodDelimiter = VlogCodeAutoEditAdvancedUtils.getInstance().isGoodDelimiter(firstToken);
		// The head is re-indented only when the first token is a delimiter with only whitespace
		// before it; otherwise the original head is copied verbatim.
		if (isGoodDelimiter && TextUtils.isOnlyWhitespaceBefore(document, firstTokenOffset)) {
			// When the first token is the cursor token there is no head text to re-indent, and
			// moveKeyword/addNewLine handle the whole line.
			if (VlogCodeAutoEditAdvancedUtils.getInstance().onlyOneTokenInLine(firstToken, tokenAtCursor)) {
				return;
			}
			String indent = computeIndentForFirstTokenInLine(document, command, firstToken, monitor);
			if (indent == null) {
				return;
			}
			buffer.append(indent);

			String restOfLine = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, firstTokenOffset,
			        tokenAtCursorOffset - firstTokenOffset);
			if (restOfLine == null) {
				return;
			} else {
				buffer.append(restOfLine);
			}
		} else {
			//just keep the rest of the line as it is
			int lineNumber = VlogAutoEditUtils.getInstance().getLineOfOffset(document, command.offset);
			if (lineNumber == -1) {
				return;
			}
			int lineOffset = VlogAutoEditUtils.getInstance().getLineOffset(document, lineNumber);
			if (lineOffset == -1) {
				return;
			} else {
				String restOfLine = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, lineOffset,
				        tokenAtCursorOffset - lineOffset);
				if (restOfLine == null) {
					return;
				} else {
					buffer.append(restOfLine);
				}
			}
		}
	}

	/**
	 * Older way of processing when moving the cursor in other line than the one that is tab-ed
	 * @param document
	 * @param command
	 * @param monitor
	 * @param firstToken
	 * @return
	 */
	private boolean autoIndentFirstTokenInLine(IDocument document, DocumentCommand command, Token firstToken,
	        AutoEditProgressMonitor monitor) {
		//first token in line is not a good delimiter
		if (firstToken == null) {
			return false;
		}
		boolean isGoodDelimiter = VlogCodeAutoEditAdvancedUtils.getInstance().isGoodDelimiter(firstToken);
		if (!isGoodDelimiter) {
			return false;
		}

		// may be usefull only if there is something else in the line before first token
		if (!TextUtils.isOnlyWhitespaceBefore(document, firstToken.getOffset())) {
			return false;
		}

		// The typed text must be consistent with the first token before the line is rewritten.
		if (!VlogCodeAutoEditAdvancedUtils.getInstance().checkCommandText(document, command, firstToken)) {
			return false;
		}

		String indent = computeIndentForFirstTokenInLine(document, command, firstToken, monitor);
		if (indent == null) {
			return false;
		}

		StringBuilder buffer = new StringBuilder();
		buffer.append(indent);

		// Add the text until the current token and the text from the document(white spaces & comments until actual token).
		int firstTokenOffset = firstToken.getOffset();
		String restOfLine = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, firstTokenOffset,
		        command.offset - firstTokenOffset);
		if (restOfLine == null) {
			return false;
		}
		buffer.append(restOfLine);

		// Add text after the cursor
		buffer.append(command.text);
		// The buffer holds the indent, then the line from the token to the cursor, then the typed
		// text; applyAutoIndentEdit replaces the line start up to the cursor with it.
		return applyAutoIndentEdit(document, command, buffer);
	}

	private String computeIndentForFirstTokenInLine(IDocument document, DocumentCommand command, Token firstToken,
	        AutoEditProgressMonitor monitor) {
		if (firstToken == null) {
			return null;
		}
		int line = VlogAutoEditUtils.getInstance().getLineOfOffset(document, command.offset);
		if (line == -1) {
			return null;
		}
		boolean isGoodDelimiter = VlogCodeAutoEditAdvancedUtils.getInstance().isGoodDelimiter(firstToken);
		// A non-delimiter simply follows the current line's existing indentation.
		if (!isGoodDelimiter) {
			// compute indent according to previous line
			return DVTDocumentCommon.getIndentOfLine(document, line, command.offset);
		}
		return computeIndentForToken(document, command, firstToken, line, monitor);
	}

	/**
	 * fallback to older technique of just processing something else than the first token in a line
	 * @param document
	 * @param command
	 * @param tokenAtCursor
	 * @param monitor
	 * @param hasGoodDelimiterBeforeCursor
	 * @return
	 */
	private boolean autoIndentTokenAtCursor(IDocument document, DocumentCommand command, Token tokenAtCursor,
	        AutoEditProgressMonitor monitor, boolean hasGoodDelimiterBeforeCursor) {
		if (tokenAtCursor == null) {
			return false;
		}
		//check if only white spaces until start of token
		if (!TextUtils.isOnlyWhitespaceBefore(document, tokenAtCursor.getOffset())) {
			return false;
		}
		// This is checked after the whitespace test, so a token that is not the first on its line
		// is rejected regardless of the delimiter.
		if (!hasGoodDelimiterBeforeCursor) {
			return false;
		}
		String indent = computeIndentForFirstTokenInLine(document, command, tokenAtCursor, monitor);
		if (indent == null) {
			return false;
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append(indent);
		// Add the text until the current token and the text from the document
		//(white spaces & comments until actual token).
		int tokenAtCursorOffset = tokenAtCursor.getOffset();
		String restOfLine = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, tokenAtCursorOffset,
		        command.offset - tokenAtCursorOffset);
		if (restOfLine == null) {
			return false;
		}
		buffer.append(restOfLine);
		// Add text after the cursor
		buffer.append(command.text);
		return applyAutoIndentEdit(document, command, buffer);
	}

	/**
	 * returns the indent that must be applied for {@code tokenAtCursor} considering
	 * preference of cursor movement for keywords (step into etc)
	 * @param document
	 * @param command
	 * @param tokenAtCursor
	 * @param monitor
	 * @param shouldMoveKeyword the preference flag 
	 * @return
	 */
	private String computeIndentForTokenAtCursor(IDocument document, DocumentCommand command, Token tokenAtCursor,
	        AutoEditProgressMonitor monitor, boolean shouldMoveKeyword) {
		if (shouldMoveKeyword) {
			// When the preference keeps the keyword on the same line, no extra indent is inserted
			// before it.
			if (VlogCodeAutoEditAdvancedUtils.getInstance().isMoveKeywordOnSameLinePref(tokenAtCursor, fSourceViewer,
			        document)) {
				return "";
			}
		}
		int lineNumber = VlogAutoEditUtils.getInstance().getLineOfOffset(document, command.offset);
		if (lineNumber == -1) {
			return "";
		}
		return computeIndentForToken(document, command, tokenAtCursor, lineNumber, monitor);
	}

	@Override
	protected String computeIndentForToken(IDocument document, DocumentCommand command, Token delimiter,
	        int line, AutoEditProgressMonitor monitor) {
		int anchorLine;
		// Open delimiters anchor to the line that starts their construct, while closing ones
		// anchor to the line of their matching opener.
		if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenDelimiter(delimiter)) {
			anchorLine = VlogAutoEditAdvancedRefLineFinder.getInstance().getAnchorForOpenDelimiter(document, line,
			        delimiter, fPairMatcher, monitor);
		} else {
			anchorLine = VlogAutoEditAdvancedRefLineFinder.getInstance().getAnchorForCloseDelimiter(document, line,
			        delimiter, fPairMatcher, monitor);
		}
		if (anchorLine == -1) {
			// With no anchor found, the older engine's indentation is used.
			return super.computeIndentForToken(document, command, delimiter, line, monitor);
		}
		IRegion lineInformation = VlogAutoEditUtils.getInstance().getLineInformation(document, anchorLine);
		// The end offset and extra text mimic the line as it will look after the command, so
		// computeIndent sees the delimiter in its final place.
		int endOffset = VlogCodeAutoEditAdvancedUtils.getInstance().getEndOffsetForFormatting(command, delimiter);
		String additionalText = VlogCodeAutoEditAdvancedUtils.getInstance().getAdditionalTextForFormatting(command,
		        delimiter);

		// TODO for proper "add new line"/step into indentation an indent is needed
		// without any surrounding regions, just the new line is correctly indented

		return VlogCodeAutoEditAdvancedUtils.getInstance().computeIndent(lineInformation, endOffset, additionalText,
		        fSourceViewer);
	}

	@Override
	protected String computeIndentForNewLine(IDocument document, DocumentCommand command,
	        boolean commandModified, int offset, int length, int line, AutoEditProgressMonitor monitor)
	        throws BadLocationException {
		// A previous search may have left unmatched closers behind; they would skew the anchor for
		// this newline.
		VlogAutoEditAdvancedRefLineFinder.getInstance().resetUnmatchedClosingTokens();
		int anchorLine = VlogAutoEditAdvancedRefLineFinder.getInstance().getAnchorForNewLine(document, line,
		        offset, fSourceViewer, fPairMatcher, monitor);
		if (anchorLine == -1) {
			return super.computeIndentForNewLine(document, command, commandModified, offset, length, line,
			        monitor);
		}

		IRegion lineInfo = document.getLineInformation(anchorLine);

		//TODO end offset is the command offset
		int endOffset = command.offset;

		// The dummy token makes the new line count as containing code, so its indent is computed
		// as for a statement.
		String additionalText = command.text + DUMMY_TOKEN_FOR_NEW_LINE_INDENTATION;

		// A closing keyword right after the cursor moves to the new line, so it is appended after
		// a line break and the indent accounts for it being dedented.
		String endTokenAfterCursor = getEndTokenAfterCursor(document, length == 1 ? offset + length : offset);
		if (endTokenAfterCursor != null) {
			additionalText += endTokenAfterCursor;
		}

		return VlogCodeAutoEditAdvancedUtils.getInstance().computeIndent(lineInfo, endOffset, additionalText,
		        fSourceViewer);
	}

	@Override
	protected String computeIndentForTab(IDocument document, DocumentCommand command, int line,
	        AutoEditProgressMonitor monitor) {
		// Stale unmatched closers from an earlier search would otherwise affect this Tab's anchor.
		VlogAutoEditAdvancedRefLineFinder.getInstance().resetUnmatchedClosingTokens();
		int anchorLine = -1;
		String dummyToken = "";

		IRegion lineInfo = VlogAutoEditUtils.getInstance().getLineInformationOfOffset(document, command.offset);
		if (lineInfo == null) {
			return "";
		}
		int lineOffset = lineInfo.getOffset();
		int lineLength = lineInfo.getLength();
		// try to extract information from line text
		Token openDelimiter = hasGoodOpenDelimiter(document, command, true, false);
		Token endDelimiter = hasGoodEndDelimiter(document, command, true, false);
		// Without a delimiter on this line, the anchor is searched for as if a newline had been
		// typed at the end of the previous code line.
		if (openDelimiter == null && endDelimiter == null) {
			// can be the case when the previous line has open delimiter somewhere inside eg: begin designator at the end of the line
			int prevLine = VlogCodeAutoEditAdvancedUtils.getInstance().getPreviousLineForIndent(document, line);
			// getPreviousLineForIndent returns the same line when there is no earlier line to use,
			// and the anchor then stays at -1.
			if (prevLine != line) {
				IRegion prevLineInfo = VlogAutoEditUtils.getInstance().getLineInformation(document, prevLine);
				int prevLineOffset = prevLineInfo.getOffset() + prevLineInfo.getLength(); // end of line
				anchorLine = VlogAutoEditAdvancedRefLineFinder.getInstance().getAnchorForNewLine(document, prevLine,
				        prevLineOffset, fSourceViewer, fPairMatcher, monitor);
				String currentLineContent = VlogAutoEditUtils.getInstance().getDocumentSubstring(document,
				        lineOffset, lineLength);
				if (currentLineContent == null) {
					return "";
				}
				// An empty current line gets the dummy token so it indents like new code; a
				// non-empty line is measured by its own text.
				dummyToken += currentLineContent.trim().isEmpty() ? DUMMY_TOKEN_FOR_NEW_LINE_INDENTATION : "";
			}
		} else if (openDelimiter != null) {
			anchorLine = VlogAutoEditAdvancedRefLineFinder.getInstance().getAnchorForOpenDelimiter(document, line,
			        openDelimiter, fPairMatcher, monitor);
		} else {
			anchorLine = VlogAutoEditAdvancedRefLineFinder.getInstance().getAnchorForCloseDelimiter(document, line,
			        endDelimiter, fPairMatcher, monitor);
		}
		if (anchorLine == -1) {
			return super.computeIndentForTab(document, command, line, monitor);
		}
		IRegion anchorLineInfo = VlogAutoEditUtils.getInstance().getLineInformation(document, anchorLine);
		if (anchorLineInfo == null) {
			return "";
		}
		// Measured to the end of the current line so the whole line's content contributes to the
		// indent.
		return VlogCodeAutoEditAdvancedUtils.getInstance().computeIndent(anchorLineInfo, lineOffset + lineLength,
		        dummyToken, fSourceViewer);
	}

	/*
	 * Check if in the substring [start of line -> command.offset] 
	 * there is a valid open or end delimiter.
	 */
	private boolean hasGoodDelimiterBeforeCursor(IDocument document, DocumentCommand command) {
		// rightToLeft is true here, so the delimiter nearest the cursor is the one tested.
		if (hasGoodOpenDelimiter(document, command, false, true) == null
		        && hasGoodEndDelimiter(document, command, false, true) == null) {
			return false;
		}
		return true;
	}

	private Token hasGoodOpenDelimiter(IDocument document, DocumentCommand command, boolean entireLine,
	        boolean rightToLeft) {
		// get line
		int line = VlogAutoEditUtils.getInstance().getLineOfOffset(document, command.offset);
		if (line == -1) {
			return null;
		}

		int start = VlogAutoEditUtils.getInstance().getLineOffset(document, line);
		if (start == -1) {
			return null;
		}

		int lineLength = VlogAutoEditUtils.getInstance().getLineLength(document, line);
		if (lineLength == -1) {
			return null;
		}
		// Without entireLine the scan stops at the cursor, clamped so it never goes past the line
		// end.
		int end = entireLine ? start + lineLength : Math.min(start + lineLength, command.offset);
		// read previous chars
		// TODO: read the end of file?
		String strLine = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, start, end - start);
		if (strLine == null) {
			return null;
		}
		return getDelimiter(document, start, strLine, DelimiterType.OPEN_DELIMITER, rightToLeft);
	}

	@Override
	protected Token hasGoodEndDelimiter(IDocument document, DocumentCommand command, boolean entireLine,
	        boolean rightToLeft) {
		// get line
		int line = VlogAutoEditUtils.getInstance().getLineOfOffset(document, command.offset);
		if (line == -1) {
			return null;
		}

		int start = VlogAutoEditUtils.getInstance().getLineOffset(document, line);
		if (start == -1) {
			return null;
		}

		int lineLength = VlogAutoEditUtils.getInstance().getLineLength(document, line);
		if (lineLength == -1) {
			return null;
		}
		int end = entireLine ? start + lineLength : Math.min(start + lineLength, command.offset);

		// read previous chars
		// TODO: read the end of file?
		String strLine = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, start, end - start);
		if (strLine == null) {
			return null;
		}
		// The command text is appended so a closing keyword being typed, such as the final letter
		// of "end", is recognised before it reaches the document.
		return getDelimiter(document, start, strLine + command.text, DelimiterType.END_DELIMITER, rightToLeft);
	}

	@Override
	protected Token getDelimiter(IDocument document, int startOffset, String strLine,
	        DelimiterType type, boolean rightToLeft) {
		// TODO: lastIndexOf or indexOf?
		if (strLine == null || type == null) {
			return null;
		}

		Deque<Token> delimiters = VlogCodeTokenProcessor.tokenize(document, startOffset, strLine);
		if (delimiters == null) {
			return null;
		}
		// The scan direction decides whether the first or the last non-comment token of the line
		// is examined.
		Iterator<Token> it = rightToLeft ? delimiters.descendingIterator() : delimiters.iterator();
		Token token = null;

		// find first non comment token (type 3)
		while (it.hasNext()) {
			token = it.next();
			// Tokens of type 3 are treated as comments and skipped; if every token is a comment,
			// token ends up as the last one visited and is tested anyway.
			if (token.getType() != 3) {
				break;
			}
		}
		if (token == null) {
			return null;
		}
		switch (type) {
			case OPEN_DELIMITER:
				if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenDelimiter(token)) {
					return token;
				}
				break;
			case END_DELIMITER:
				boolean isEndDelimiter = VlogCodeAutoEditAdvancedUtils.getInstance().isEndDelimiter(token);
				if (isEndDelimiter) {
					if (!VlogCodeAutoEditAdvancedUtils.getInstance().isEndKeyword(token)) {
						return token;
					}
					// "end" or something that begins with "end" (ex: endcase, endcheckers, etc)
					int indexOfToken = strLine.lastIndexOf(token.getText());
					int followingCharIndex = indexOfToken + token.getText().length();
					// A keyword at the very end of the string has nothing after it yet, so it is
					// not treated as complete.
					if (strLine.length() <= followingCharIndex) {
						return null;
					}
					char followingChar = strLine.charAt(followingCharIndex);
					if (Character.isWhitespace(followingChar)) {
						return token;
					}
				}
				break;
			default:
				break;
		}
		return null;
	}

	/*
	 * Attempt to indent the text that has been pasted to the editor
	 */
	@Override
	protected DocumentCommand formatOnPaste(IDocument document, DocumentCommand command) {
		try {
			if (!isAutoEditOnPasteEnabled()) {
				return command;
			}

			boolean cursorPrecededByWS = TextUtils.isOnlyWhitespaceBefore(document, command.offset);
			// Pasting after code on one line with no newline in the text changes no line starts,
			// so there is nothing to indent.
			if (!cursorPrecededByWS
			        && !VlogCodeAutoEditAdvancedUtils.getInstance().containsNewLine(document, command.text)) {
				// nothing to indent in the text and there will be no indentation in the surrounding lines
				return command;
			}

			// find the anchor line
			int anchorLine = VlogAutoEditAdvancedRefLineFinder.getInstance().getAnchorLine(document, command,
			        fSourceViewer, fPairMatcher, monitor);
			// Without an anchor the paste is inserted exactly as given.
			if (anchorLine == -1) {
				// if an anchor line is not found no modification will be made
				return command;
			}
			int anchorLineOffset = document.getLineOffset(anchorLine);

			// text between the start of the anchor line and the offset of the command!

			String contentBetweenAnchorAndCursor = document.get(anchorLineOffset,
			        command.offset - anchorLineOffset);
			String endTokenAfterCursor = null;
			if (VlogCodeAutoEditAdvancedUtils.getInstance().endsWithNewLine(document, command.text)) {
				// A replacing paste looks for a closer after the replaced range, since the text
				// before it is going away.
				int commandEndOffset = (command.length > 0) ? (command.offset + command.length) : (command.offset);
				endTokenAfterCursor = getEndTokenAfterCursor(document, commandEndOffset);
			}

			String formattedText = computeFormattedText(document, command, contentBetweenAnchorAndCursor,
			        endTokenAfterCursor, cursorPrecededByWS, isIndentOnPasteEnabled());
			if (formattedText == null) {
				// the text won't be modified
				return command;
			}

			// modify the command
			command.length = computeNewCommandLength(document, command.text, command.offset, command.length);
			// When only whitespace precedes the cursor the offset can move back to the line start,
			// so the pasted text carries its own indent.
			command.offset = computeNewCommandOffset(document, command, cursorPrecededByWS);
			command.text = formattedText;
			return command;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return command;
		}
	}

	private String getEndTokenAfterCursor(IDocument document, int offset) throws BadLocationException {
		String endTokenAfterCursor = null;
		int currentLine = document.getLineOfOffset(offset);
		int currentLineOffset = document.getLineOffset(currentLine);
		int currentLineLength = document.getLineLength(currentLine);
		int endOfWhiteSpace = findEndOfWhiteSpace(document, offset, (currentLineOffset + currentLineLength));
		Token tokenAtOffset = VlogCodeAutoEditAdvancedUtils.getInstance().getTokenAtOffset(document, endOfWhiteSpace);
		if (VlogCodeAutoEditAdvancedUtils.getInstance().isEndDelimiter(tokenAtOffset)) {
			// The closer is returned with a leading line separator to mirror its position on the
			// line after the inserted text.
			endTokenAfterCursor = (System.lineSeparator() + tokenAtOffset.getText());
		}
		return endTokenAfterCursor;
	}

	@Override
	protected String getIndent(IDocument initDocument, IDocument docToFormat, DocumentCommand command) {
		// The pasted document is indented from its first line; -1 serves as the offset argument.
		return DVTDocumentCommon.getIndentOfLine(docToFormat, 0, -1);
	}

	@Override
	protected boolean isValidCommandLength(DocumentCommand command) {
		//don't act on key sequences
		return command.length <= 1 && command.text != null
		        && (command.text.length() != 0);

	}

	@Override
	protected void setIndentationValues() {
		boolean detectIndentationEnabled = PrefConst.isFormatIndentAutoDetect();
		// With indentation detection on, the configuration's detected values are used; otherwise
		// the editor's settings for this viewer apply.
		fTabSize = detectIndentationEnabled ? fConfiguration.getTabSize() : fConfiguration.getTabWidth(fSourceViewer);
		fUseSpacesNotTabs = detectIndentationEnabled ? fConfiguration.getInsertSpaces()
		        : TextUtils.isSpacesForTabs(VlogPlugin.getInstance().getPreferenceStore());
	}
}
