package ro.evvono.pssdt.ui.editor.edit.strategy;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.ui.editor.PSSEditor;

/**
 * Completes the comment with an asterisk when a new line is being inserted inside a multi-line comment, and closes the comment if
 * it is not being closed.
 * 
 */
public class PSSCommentAutoEditStrategy extends DefaultIndentLineAutoEditStrategy {

	/**
	 * Used only to get the editor's line separator for the closing line of a new comment.
	 */
	private PSSEditor fEditor;

	/**
	 * Constructor containing the editor
	 * 
	 * @param editor
	 */
	public PSSCommentAutoEditStrategy(PSSEditor editor) {
		this.fEditor = editor;
	}

	/**
	 * When the "typing.comments_case" preference is off, only the default indentation is applied
	 * and comment lines are never completed.
	 */
	@Override
	public void customizeDocumentCommand(IDocument d, DocumentCommand c) {
		// custom autocommenting in case of enabled
		if (!PSSPlugin.getDefault().getPreferenceStore().getBoolean("typing.comments_case"))
			super.customizeDocumentCommand(d, c);
		else
			autoInsertInComments(d, c);
	}

	/**
	 * Main method in this class, just completes the new line entered by the user in case of a comment
	 * 
	 * @param d
	 * @param command
	 */
	private void autoInsertInComments(IDocument d, DocumentCommand command) {
		// With no document or command, the typed text is left unchanged, without even default
		// indentation.
		if (d == null || command == null) {
			return;
		}

		// Only commands that insert a line delimiter are changed; all other typing is left exactly
		// as given.
		if (!DVTDocumentCommon.isLineDelimiter(d, command.text)) {
			// we are only interested in taken actions upon auto-inserting in new line
			return;
		}

		try {
			// get the partition type of the actual offset
			String currentContentType = ((IDocumentExtension3) d).getContentType("__pss_partitioning",
					command.offset, false);
			// Only the multi-line comment partition at the caret is handled; single-line comments
			// and code return here and keep the typed delimiter as it is.
			if (!"__pss_ml_comment".equals(currentContentType)) {
				// we intercept new lines only if we are in a comment
				return;
			}

			// get the computed indent
			int offset = command.offset;
			// The indent is taken from the caret's line up to the caret, so new comment lines line
			// up under the opening line.
			String indent = computeIndent(d, command);

			// the line from caret
			int line = d.getLineOfOffset(offset);
			// its offset
			int start = d.getLineOffset(line);

			// slash character in line
			int sOffset = DVTDocumentCommon.isNextCharacter(d, start, '/');
			// star character in line
			int stOffset = DVTDocumentCommon.isNextCharacter(d, start, '*');

			// if the current line starts with a slash or has no star
			if (sOffset != -1 || stOffset == -1) {
				// search if the line is a comment opening
				int asOffset = DVTDocumentCommon.isNextCharacter(d, sOffset + 1, '*');

				// line opening the comment in case of form '/*'
				if (sOffset != -1 && asOffset != -1) {
					// The closing line is added only when no closing tag follows the caret ahead
					// of a new opening tag, which avoids a second close for the same comment.
					if (validToCloseComment(d, offset)) {
						// insert the indent followed by the aligned asterisk and close the comment
						int newLineTextLength = command.text.length();
						// The closing line is separated by the editor's separator, while the first
						// break is the delimiter the user typed.
						String lineDelimiter = DVTDocumentCommon.getLineSeparator(fEditor);
						command.text += indent + " * " //$NON-NLS-1$
								+ lineDelimiter + indent + " */"; //$NON-NLS-1$
						// The caret is placed explicitly after " * " on the new middle line rather
						// than at the end of the inserted closing line.
						command.shiftsCaret = false;
						// Example: offset 100, a 1-character delimiter and a 4-space indent give
						// caret 100 + 1 + 4 + 3 = 108.
						command.caretOffset = command.offset + newLineTextLength + indent.length() + " * ".length(); //$NON-NLS-1$

						return;
					}
					// insert the indent followed by the aligned asterisk
					command.text = command.text + indent + " * "; //$NON-NLS-1$
					return;
				}

				super.customizeDocumentCommand(d, command);
				return;
			}

			// if the line starts with a star as a middle of a comment line
			if (stOffset < offset) {
				// add the indentation and the start
				command.text += indent + "* "; //$NON-NLS-1$
			} else {
				// A caret at or before the line's first star gets no "* ", so breaking in front of
				// the star does not duplicate it.
				super.customizeDocumentCommand(d, command);
			}
		} catch (Exception x) {
			// Includes the exceptions thrown by validToCloseComment for a bad offset or a
			// non-comment partition.
			DVTLogger.INSTANCE.logError(x);
			// Any failure falls back to default indentation, so the newline is still inserted.
			super.customizeDocumentCommand(d, command);
		}
	}

	/**
	 * Computes the indentation based on the actual offset specified within the document command
	 * 
	 * @param document
	 * @param command
	 * @return the indentation
	 */
	private String computeIndent(IDocument document, DocumentCommand command) {

		// An empty indent is returned on null input or failure, so comment lines still get their
		// star, just without leading whitespace.
		if (document == null || command == null)
			return ""; //$NON-NLS-1$

		String result = ""; //$NON-NLS-1$
		try {
			int line = document.getLineOfOffset(command.offset);
			result = DVTDocumentCommon.getIndentOfLine(document, line, command.offset);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return result;
	}

	/**
	 * Checks whether the end of the comment should be added: it should not be added if a closing tag follows the offset before
	 * any opening tag.
	 * 
	 * @param d
	 * @param offset
	 */
	public boolean validToCloseComment(IDocument d, int offset) throws BadLocationException, BadPartitioningException {
		// verify params, if they are not set then throw
		if (d == null || offset < 0 || offset > d.getLength())
			throw new BadLocationException();

		// get the actual partition at the caret position
		ITypedRegion region = ((IDocumentExtension3) d).getPartition("__pss_partitioning", offset, false);

		// verify if the partition is multiline comment type
		if (!"__pss_ml_comment".equals(region.getType()))
			throw new BadPartitioningException();

		// get the contents of the actual partition from the offset until the end
		int regionEnd = region.getOffset() + region.getLength();

		// Joins neighbouring comment partitions so that regionEnd reaches the end of the whole run
		// of comment text.
		for (; regionEnd < d.getLength(); regionEnd = region.getOffset() + region.getLength()) {
			// Partitions are chained while each next one is still a multi-line comment, so
			// regionEnd stops at the first non-comment partition or the document end.
			region = ((IDocumentExtension3) d).getPartition("__pss_partitioning", regionEnd + 1, false);
			if (!"__pss_ml_comment".equals(region.getType()))
				break;
		}

		// get the contents in the given range
		String mlCommentRegion = d.get(offset, Math.max(regionEnd - offset, 0));
		// get the indices of the opening and closing tags
		int sindex = mlCommentRegion.indexOf("/*"); //$NON-NLS-1$
		// Only the first opening and closing tags after the caret are compared.
		int eindex = mlCommentRegion.indexOf("*/"); //$NON-NLS-1$

		// 1. if no opening tag
		if (sindex == -1) {
			if (eindex == -1)
				// no closing tag either, need to add end so return true
				return true;
			else
				return false;
		} else {
			// 2.if opening tag but no closing tag
			if (eindex == -1)
				// need to add end so return true
				return true;
			else if (eindex > sindex)
				// eventually, check if the 'eindex' begins after the 'sindex'
				return true;
			else
				return false;
		}

	}

}
