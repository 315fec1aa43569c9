/*
 * Rewrites a pending DocumentCommand so that a begin, else or end keyword token is placed where
 * the indentation preferences read through VlogCodeAutoEditAdvancedUtils put it. The public entry
 * points moveKeyword and addNewLine pick a helper by token kind. Each helper appends the
 * replacement text to the caller's StringBuilder and returns a DocumentCommandWrapper whose range
 * runs from some line start up to command.offset. The entry point then calls noCodeLoss, which
 * checks that the formatter's transform of the replaced original text equals that of the new text.
 * Only then are offset, length and text copied into the command. On any false result the command
 * is left as it was, but the buffer may already hold appended text.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogCodeTokenProcessor.Token;

/**
 * An enum that constructs a {@link DocumentCommand} for operations used for editing code:
 * <ul>
 *   <li>move begin keyword</li>
 *   <li>move else keyword</li>
 *   <li>add new line after begin</li>
 *   <li>add new line after begin and before end</li>
 *   <li>add new line after end</li>
 * </ul> 
 */
public enum VlogCodeAutoEditCommandBuilder {

	/**
	 * Single shared instance; the enum holds no fields, so calls from different editors share no
	 * state.
	 */
	INSTANCE;

	/**
	 * Updates the {@link DocumentCommand#offset}, {@link DocumentCommand#length} and {@link DocumentCommand#text}
	 * in order to build <code>command</code>
	 * that will move 'else' or 'begin' keywords according to formatter preferences or for the new indent.
	 * 
	 * @param document
	 *            the document to update
	 * @param delimiter
	 *            is the end delimiter of any statement
	 * @param command
	 *            the initial command to update
	 * @param buffer
	 *            the buffer in which the new text is built
	 * @param indent
	 *            the new indent should be applied
	 * @param sourceViewer
	 *            the source viewer of the edited document
	 * @return <code>true</code> if there was no problem in updating the command, otherwise <code>false</code>
	 */
	public boolean moveKeyword(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, String indent, ISourceViewer sourceViewer) {
		// Tokens that are neither begin nor else fall through to false, leaving the command
		// unchanged.
		if (VlogCodeAutoEditAdvancedUtils.getInstance().isBeginKeyword(delimiter)) {
			return moveBeginKeyword(document, delimiter, command, buffer, indent, sourceViewer);
		}
		else if (VlogCodeAutoEditAdvancedUtils.getInstance().isElseKeyword(delimiter)) {
			return moveElseKeyword(document, delimiter, command, buffer, indent, sourceViewer);
		}
		
		return false;
	}

	private boolean moveBeginKeyword(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, String indent, ISourceViewer sourceViewer) {
		DocumentCommandWrapper documentCommand = null;

		// Preference values 2 and 4 both take the new-line path and 3 the same-line path. Any
		// other value leaves documentCommand null, so the method returns false.
		int beginPref = VlogCodeAutoEditAdvancedUtils.getInstance().getBeginIndentationPref(sourceViewer, document, delimiter.getOffset());
		switch (beginPref) {
		case 2:
		case 4:
			documentCommand = moveKeywordOnNewLine(document, buffer, delimiter, command, indent, sourceViewer);
			break;
			
		case 3:
			documentCommand = moveKeywordOnSameLine(document, delimiter, command, buffer, sourceViewer);
			break;
		}
		
		if (documentCommand == null) {
			return false;
		}

		// The check runs before the command is touched, so a rejected rewrite never reaches the
		// document.
		if (!noCodeLoss(document, command, buffer, sourceViewer, documentCommand.getOffset())) {
			return false;
		}

		command.offset = documentCommand.getOffset();
		command.length = documentCommand.getLength();
		command.text = documentCommand.getText();

		return true;
	}
	
	private boolean moveElseKeyword(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, String indent, ISourceViewer sourceViewer) {
		DocumentCommandWrapper documentCommand  = null;
		
		// Unlike begin, only values 2 and 3 are handled here; 4 or any other value returns false.
		int elsePref = VlogCodeAutoEditAdvancedUtils.getInstance().getElseIndentationPref(sourceViewer, document, delimiter.getOffset());
		switch (elsePref) {
			case 2 :
				documentCommand = moveKeywordOnNewLine(document, buffer, delimiter, command, indent, sourceViewer);
				break;
			case 3 :
				documentCommand = moveKeywordOnSameLine(document, delimiter, command, buffer, sourceViewer);
				break;
		}
		
		if (documentCommand == null) return false;
		
		if (!noCodeLoss(document, command, buffer, sourceViewer, documentCommand.getOffset()))	return false;
		
		command.offset = documentCommand.getOffset();
		command.length = documentCommand.getLength();
		command.text = documentCommand.getText();
		
		return true;
	}

	private DocumentCommandWrapper moveKeywordOnNewLine(IDocument document, StringBuilder buffer, Token delimiter, DocumentCommand command, String indent, ISourceViewer sourceViewer) {
		// The built text is line delimiter, indent, keyword, then either another line delimiter or
		// the originally typed text.
		String lineDelimiter = VlogCodeAutoEditAdvancedUtils.getInstance().getLineDelimiter(sourceViewer);
		buffer.append(lineDelimiter);
		buffer.append(indent);
		buffer.append(delimiter);
		if (VlogCodeAutoEditAdvancedUtils.getInstance().isAddNewLineAfterBeginAndBeforeEnd(sourceViewer, document, delimiter)) {
				buffer.append(lineDelimiter);
		}
		else {
			buffer.append(command.text);
		}
		
		// The replacement starts at the caret line's start and ends at the caret. For example,
		// with the line at offset 100 and the caret at 112, the length is 12, so the text typed
		// before the caret on that line is replaced by the buffer.
		int lineOffset = VlogAutoEditUtils.getInstance().getLineOffsetOfOffset(document, command.offset);
		if (lineOffset == -1)
			return null;
		
		return new DocumentCommandWrapper(lineOffset, command.offset - lineOffset, buffer.toString());	
	}

	private DocumentCommandWrapper moveKeywordOnSameLine(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, ISourceViewer sourceViewer) {
		int currLineNo = VlogCodeAutoEditAdvancedUtils.getInstance().getLineOfOffset(document, command.offset);
		// The keyword is joined onto the line chosen by getPreviousLineForIndent rather than
		// simply the line above, and the helper used depends on whether that line ends in a
		// comment.
		int prevLineNo = VlogCodeAutoEditAdvancedUtils.getInstance().getPreviousLineForIndent(document, currLineNo);

		if (VlogCodeAutoEditAdvancedUtils.getInstance().lineEndsWithComment(document, prevLineNo)) {
			return moveKeywordOnSameLineEndingWithComment(document, delimiter, command, buffer, prevLineNo);
		}
		return moveKeywordOnSameLineNotEndingWithComment(document, delimiter, command, buffer, prevLineNo, sourceViewer);
	}

	private DocumentCommandWrapper moveKeywordOnSameLineEndingWithComment(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, int prevLineNumber) {
		// Without a code token on the previous line there is nothing to attach the keyword to, so
		// the move is abandoned.
		Token lastCodeTokenFromPrevLine = VlogCodeAutoEditAdvancedUtils.getInstance().getLastCodeTokenFromPrevLine(document, prevLineNumber);
		
		if (lastCodeTokenFromPrevLine == null) return null;
		
		int prevLineOffset = VlogAutoEditUtils.getInstance().getLineOffset(document, prevLineNumber);
		if (prevLineOffset == -1)
			return null;
		
		int lastCodeTokenStartOffset = lastCodeTokenFromPrevLine.getOffset();
		String lastCodeTokenFromPrevLineValue = lastCodeTokenFromPrevLine.getText();
		int lastCodeTokenEndOffset = lastCodeTokenStartOffset + lastCodeTokenFromPrevLineValue.length();
		// Copies the previous line from its start through the end of its last code token. The
		// keyword is then inserted after one space, ahead of the trailing comment.
		String prevLineContentUntilComment = document.get().substring(prevLineOffset, lastCodeTokenEndOffset);
		buffer.append(prevLineContentUntilComment + " ");
		buffer.append(delimiter);
		
		int currLineOffset = VlogAutoEditUtils.getInstance().getLineOffsetOfOffset(document, command.offset);
		if (currLineOffset == -1)
			return null;
		
		// Takes everything from the end of the last code token up to the start of the caret line.
		// This includes the comment, its line delimiter and any lines in between, so the comment
		// is appended after the keyword.
		String prevLineComment = document.get().substring(lastCodeTokenEndOffset, currLineOffset);
		int nofLeadingWS = DVTStringUtil.leadingWhitespaceCount(prevLineComment);
		// keep a single whitespace in front of the comment
		prevLineComment = prevLineComment.substring(Math.max(nofLeadingWS - 1, 0));
		buffer.append(prevLineComment);
		
		// The range spans from the previous line's start to the caret, so the old previous line is
		// rewritten together with the caret line's leading text.
		return new DocumentCommandWrapper(prevLineOffset, command.offset - prevLineOffset, buffer.toString());
	}

	private DocumentCommandWrapper moveKeywordOnSameLineNotEndingWithComment(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, int prevLineNumber, ISourceViewer sourceViewer) {
		int prevLineOffset = VlogAutoEditUtils.getInstance().getLineOffset(document, prevLineNumber);
		if (prevLineOffset == -1) return null;
		
		int prevLineLength = VlogAutoEditUtils.getInstance().getLineLength(document, prevLineNumber);
		if (prevLineLength == -1) return null;
		
		String prevLineContent = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, prevLineOffset, prevLineLength);
		if (prevLineContent == null) return null;
		
		// Replaces the first match of DVTStringUtil.trailingWhitespacePattern with a single space
		// before the keyword is appended.
		prevLineContent = DVTStringUtil.replaceFirst2(DVTStringUtil.trailingWhitespacePattern, prevLineContent, " ");
		buffer.append(prevLineContent);
		buffer.append(delimiter);
		
		if (VlogCodeAutoEditAdvancedUtils.getInstance().isAddNewLineAfterBeginAndBeforeEnd(sourceViewer, document, delimiter)) {
				buffer.append(VlogCodeAutoEditAdvancedUtils.getInstance().getLineDelimiter(sourceViewer));
		}
		else {
			buffer.append(command.text);
		}
		
		int currentLine = VlogAutoEditUtils.getInstance().getLineOfOffset(document, command.offset);
		if (currentLine == -1) return null;
		
		if (currentLine - prevLineNumber > 1) {
			int currentLineOffset = VlogAutoEditUtils.getInstance().getLineOffset(document, currentLine);
			if (currentLineOffset == -1) return null;
			int nextLineOffset = VlogAutoEditUtils.getInstance().getLineOffset(document, prevLineNumber + 1);
			if (nextLineOffset == -1) return null;
			
			String linesBetween = document.get().substring(nextLineOffset, currentLineOffset);
			
			buffer.append(linesBetween);
		}
		
		return new DocumentCommandWrapper(prevLineOffset, command.offset - prevLineOffset, buffer.toString());
	}

	/**
	 * Updates the {@link DocumentCommand#offset}, {@link DocumentCommand#length} and {@link DocumentCommand#text}
	 * in order to build <code>command</code>
	 * that will add new lines around 'begin' or 'end' keywords.
	 * The operations are done according to the formatter preferences.
	 * 
	 * @param document
	 *            the document to update
	 * @param delimiter
	 *            is the 'begin' or 'end' keyword
	 * @param command
	 *            the initial command to update
	 * @param buffer
	 *            the buffer in which the new text is built
	 * @param indent
	 *            is current indentation for the code block that contains <code>delimiter</code>
	 * @param sourceViewer
	 *            the source viewer of the edited document
	 * @return <code>true</code> if there was no problem in updating the command, otherwise <code>false</code>
	 */
	public boolean addNewLine(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, String indent, ISourceViewer sourceViewer) {
		// Only begin and end tokens are handled; else and other tokens return false here.
		if (VlogCodeAutoEditAdvancedUtils.getInstance().isBeginKeyword(delimiter)) {
			return addNewLineBegin(document, delimiter, command, buffer, indent, sourceViewer);
		}
		else if (VlogCodeAutoEditAdvancedUtils.getInstance().isEndKeyword(delimiter)) {
			return addNewLineEnd(document, delimiter, command, buffer, indent, sourceViewer);
		}
		
		return false;
	}

	private boolean addNewLineBegin(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, String indent, ISourceViewer sourceViewer) {
		// Builds the replacement for begin; the shared check and command update follow the same
		// order as in moveBeginKeyword.
		DocumentCommandWrapper documentCommand = addNewLineAfterBegin(document, delimiter, command, buffer, indent, sourceViewer);

		if (documentCommand == null) return false;
		
		if (!noCodeLoss(document, command, buffer, sourceViewer, documentCommand.getOffset()))	return false;
		
		command.offset = documentCommand.getOffset();
		command.length = documentCommand.getLength();
		command.text = documentCommand.getText();
		
		return true;
	}

	private DocumentCommandWrapper addNewLineAfterBegin(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, String indent, ISourceViewer sourceViewer) {
		// Indent is added only when the keyword starts its line. Otherwise the keyword text is
		// appended directly, with no leading indent.
		if (TextUtils.isOnlyWhitespaceBefore(document, delimiter.getOffset())) {
				buffer.append(indent);
		}
		buffer.append(delimiter.getText());
		// A line delimiter always follows the begin keyword here, and the text originally typed
		// with the command is not appended.
		buffer.append(VlogCodeAutoEditAdvancedUtils.getInstance().getLineDelimiter(sourceViewer));
		
		int lineOffset = VlogAutoEditUtils.getInstance().getLineOffsetOfOffset(document, command.offset);
		if (lineOffset == -1) return null;
		
		return new DocumentCommandWrapper(lineOffset, command.offset - lineOffset, buffer.toString());
	}

	private boolean addNewLineEnd(IDocument document, Token delimiter, DocumentCommand command, StringBuilder buffer, String indent, ISourceViewer sourceViewer) {
		DocumentCommandWrapper documentCommand = addNewLineBeforeAndAfterEnd(document, indent, delimiter, command, buffer, sourceViewer);

		if (documentCommand == null) return false;
		
		if (!noCodeLoss(document, command, buffer, sourceViewer, documentCommand.getOffset()))	return false;
		
		command.offset = documentCommand.getOffset();
		command.length = documentCommand.getLength();
		command.text = documentCommand.getText();
		
		return true;
	}

	private DocumentCommandWrapper addNewLineBeforeAndAfterEnd(IDocument document, String indent, Token delimiter, DocumentCommand command, StringBuilder buffer, ISourceViewer sourceViewer) {
		// Three cases come from these flags. If only whitespace precedes the keyword, the text is
		// indent plus keyword. If code precedes it and the begin/end new-line preference is on,
		// the text is a line delimiter, indent and keyword. If code precedes it and that
		// preference is off, the keyword is added bare.
		boolean precededByWhitespaces = TextUtils.isOnlyWhitespaceBefore(document, delimiter.getOffset());
		boolean isAddNLAfterEnd = VlogCodeAutoEditAdvancedUtils.getInstance().isAddNewLineAfterEnd(sourceViewer, document, delimiter);
		boolean isAddNLAfterBeginAndBeforeEnd = VlogCodeAutoEditAdvancedUtils.getInstance().isAddNewLineAfterBeginAndBeforeEnd(sourceViewer, document, delimiter);
		String lineDelimiter = VlogCodeAutoEditAdvancedUtils.getInstance().getLineDelimiter(sourceViewer);

		if (isAddNLAfterBeginAndBeforeEnd && !precededByWhitespaces) {
			buffer.append(lineDelimiter);
		}
		
		if (precededByWhitespaces || (isAddNLAfterBeginAndBeforeEnd && !precededByWhitespaces)) {
			buffer.append(indent);
		}
		
		buffer.append(delimiter.getText());
		// The isAddNewLineAfterEnd preference decides whether the keyword is followed by a line
		// delimiter or by the text originally typed with the command.
		buffer.append(isAddNLAfterEnd ? lineDelimiter : command.text);

		int lineOffset = VlogAutoEditUtils.getInstance().getLineOffsetOfOffset(document, command.offset);
		if (lineOffset == -1) return null;
		
		return new DocumentCommandWrapper(lineOffset, command.offset - lineOffset, buffer.toString());
	}

	/**
	 * The check passes only when the viewer is a DVTProjectionViewer whose editor has a
	 * DVTSourceViewerConfiguration with a content formatter. In every other case it returns false
	 * and blocks the rewrite.
	 */
	private boolean noCodeLoss(IDocument document, DocumentCommand command, StringBuilder buffer, ISourceViewer sourceViewer, int startOffset) {
		if (!(sourceViewer instanceof DVTProjectionViewer))
			return false;

		DVTEditor editor = ((DVTProjectionViewer) sourceViewer).getEditor();
		if (editor == null)
			return false;

		SourceViewerConfiguration svc = editor.getSourceViewerConfiguration();
		if (!(svc instanceof DVTSourceViewerConfiguration)) return false;

		DVTSourceViewerConfiguration dvtSVC = (DVTSourceViewerConfiguration)svc;
		
		DVTContentFormatter formatter = (DVTContentFormatter) dvtSVC.getContentFormatter(null);
		if (formatter == null)
			return false;

		// The begin preference is read at command.offset, and whether it equals 3 is passed to
		// both transform calls, so the old and new text are compared under the same setting.
		boolean isBeginSameLine = VlogCodeAutoEditAdvancedUtils.getInstance().getBeginIndentationPref(sourceViewer, document, command.offset) == 3;
		
		// The original text is the document range the wrapper would replace, from startOffset up
		// to the caret.
		String originalContent = VlogAutoEditUtils.getInstance().getDocumentSubstring(document, startOffset, command.offset - startOffset);
		if (originalContent == null) return false;

		String originalTransf=DVTContentFormatter.transform(DVTContentFormatter.TRANSFORM_STATE.CODE, originalContent, true, false, true, isBeginSameLine, LanguageKind.VLOG);
		
		String actualContent = buffer.toString();
		String actualTransf=DVTContentFormatter.transform(DVTContentFormatter.TRANSFORM_STATE.CODE, actualContent, true, false, true, isBeginSameLine, LanguageKind.VLOG);
		
		// Only an exact string match of the two transformed texts allows the rewrite to go ahead.
		if (originalTransf.equals(actualTransf)) return true;
		
		return false;
	}
	
	/**
	 * Holds a candidate offset, length and text without changing the DocumentCommand, so a rewrite
	 * can be checked first and discarded if it fails. It is an inner class, so each instance is
	 * tied to the enclosing INSTANCE.
	 */
	public class DocumentCommandWrapper {
		
		private int offset;
		private int length;
		private String text;

		public DocumentCommandWrapper(int offset, int length, String text) {
			this.offset = offset;
			this.length = length;
			this.text = text;
		}
		
		public int getOffset() {
			return offset;
		}
		
		public int getLength() {
			return length;
		}
		
		public String getText() {
			return text;
		}

	}
}
