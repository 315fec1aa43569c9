package ro.evvono.dvt.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;

/**
 * Document helpers used by editors, quick fixes and content assist, beside the scanning
 * routines of {@link DVTDocumentUtilsCommon}; offsets are document offsets, "partitioning" is
 * the document partitioning, and only the default partition counts as code.
 */
public class DVTDocumentUtils extends DVTDocumentUtilsCommon {

	/**
	 * Equals IDocument.DEFAULT_CONTENT_TYPE, the content type of the default partition.
	 */
	private static final String CODE_PARTITION = "__dftl_partition_content_type";

	// ------------------------------------------------------------ indentation

	/**
	 * @return the text of the line from its start up to the offset
	 */
	public static String getLinePrefix(int offset, IDocument document) {
		try {
			IRegion line = document.getLineInformationOfOffset(offset);
			// Example: for a line "  foo" starting at 10, offset 13 gives "  f". An offset outside
			// the document gives "".
			return document.get(line.getOffset(), offset - line.getOffset());
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * One indentation step of the editor: a tab, or as many spaces as a tab is wide when the editor
	 * inserts spaces.
	 */
	public static String getIndentUnit(DVTEditor editor, Object preferenceStore) {
		// Any other object is passed on as null.
		IPreferenceStore store = preferenceStore instanceof IPreferenceStore ? (IPreferenceStore) preferenceStore : null;
		return TextUtils.makeIndent(editor.applyPreferences(store), editor.getTabSize());
	}

	public static String getLineDelimiter(DVTEditor editor, Object preferenceStore) {
		// A document with no line break yet takes the client's files.eol.
		if (editor.getDocument().getNumberOfLines() == 1 && editor.getLineDelimiter() != null) {
			return editor.getLineDelimiter();
		}
		// Otherwise the delimiter the document already uses is taken.
		return TextUtilities.getDefaultLineDelimiter(editor.getDocument());
	}

	/**
	 * Text put before generated code: a line break, so the code starts on a line of its own.
	 */
	public static String getDocumentPrefix(DVTEditor editor, String lineBreak) {
		return lineBreak;
	}

	/**
	 * Inserts the text at the start of the line holding the offset.
	 */
	public static void insertTextAtLineStart(String text, IDocument document, int offset) {
		try {
			// Zero-length replace at the line start: the text goes before the whole line, whatever
			// the offset within it. On failure the document is unchanged and the error logged.
			document.replace(document.getLineOffset(document.getLineOfOffset(offset)), 0, text);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	// ------------------------------------------------------------ whitespace and code scanning

	// ------------------------------------------------------------ brackets

	/**
	 * @return the offset of the bracket closing the one at openOffset, searching up to endLimit;
	 *         -1 if not found
	 */
	public static int findClosingBracket(int openOffset, int endLimit, IDocument doc) {
		try {
			int depth = 0;
			int end = Math.min(endLimit, doc.getLength());
			// The character at openOffset itself raises the depth to 1, so it must be an opening
			// bracket. All bracket kinds share one depth, and partitions are not checked. Example:
			// "(a[b])" from 0 gives 5. A negative openOffset or the end of the search gives -1.
			for (int i = openOffset; i >= 0 && i < end; i++) {
				char c = doc.getChar(i);
				if (isOpeningBracket(c))
					depth++;
				else if (isClosingBracket(c) && --depth == 0)
					return i;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	/**
	 * @return the offset after the first code character that is not whitespace from the offset on,
	 *         -1 if none
	 */
	public static int adjustOffset(int offset, Object viewer, IDocument doc) {
		try {
			// A negative offset starts at 0. The result is the offset of the character found, and
			// whitespace to the end gives -1.
			for (int i = Math.max(0, offset); i < doc.getLength(); i++) {
				if (!Character.isWhitespace(doc.getChar(i)))
					return i;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	// ------------------------------------------------------------ regions, lines and positions

	/**
	 * @return the offset where the line (0-based) starts, -1 if there is no such line
	 */
	public static int getLineOffset(IDocument doc, int line) {
		try {
			// A line the document does not have gives -1 instead of an exception.
			return doc.getLineOffset(line);
		} catch (BadLocationException e) {
			return -1;
		}
	}

	/**
	 * @return the text of the line (0-based), without its delimiter, or null
	 */
	public static String getLineText(IDocument doc, int line) {
		try {
			IRegion region = doc.getLineInformation(line);
			// The line information excludes the delimiter.
			return doc.get(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * @return the text of the line holding the offset, without its delimiter, or null
	 */
	public static String getLineTextAt(int offset, IDocument doc) {
		try {
			return getLineText(doc, doc.getLineOfOffset(offset));
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * @return the document text before the offset
	 */
	public static String getTextBeforeOffset(int offset, IDocument doc) {
		try {
			// The offset is clamped to the document. Example: with length 10, offset 15 gives all
			// 10 characters and offset -3 gives "".
			return doc.get(0, Math.max(0, Math.min(offset, doc.getLength())));
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * @return the document text from the offset to its end
	 */
	public static String getTextFromOffset(int offset, IDocument doc) {
		try {
			// Same clamp: an offset past the end gives "", a negative one the whole text.
			int start = Math.max(0, Math.min(offset, doc.getLength()));
			return doc.get(start, doc.getLength() - start);
		} catch (BadLocationException e) {
			return "";
		}
	}

	// ------------------------------------------------------------ partitions

	private static ITypedRegion partitionAt(IDocument doc, int offset, boolean preferOpen, String partitioning) {
		try {
			// Bad offsets and unknown partitionings give null, which callers turn into -1 or null.
			return ((IDocumentExtension3) doc).getPartition(partitioning, offset, preferOpen);
		} catch (BadLocationException | BadPartitioningException e) {
			return null;
		}
	}

	public static int getPartitionStart(IDocument doc, int offset, boolean preferOpen, String partitioning) {
		ITypedRegion region = partitionAt(doc, offset, preferOpen, partitioning);
		return region == null ? -1 : region.getOffset();
	}

	/**
	 * @return the offset just after the partition holding the offset, -1 on error
	 */
	public static int getPartitionEnd(IDocument doc, int offset, boolean preferOpen, String partitioning) {
		ITypedRegion region = partitionAt(doc, offset, preferOpen, partitioning);
		// Example: a partition at 10 of length 5 gives 15.
		return region == null ? -1 : region.getOffset() + region.getLength();
	}

	/**
	 * @return {start, end} of the partition holding the offset, or null
	 */
	public static Object[] getPartitionInfo(IDocument doc, int offset, boolean preferOpen, String partitioning) {
		ITypedRegion region = partitionAt(doc, offset, preferOpen, partitioning);
		return region == null ? null : new Object[] { region.getOffset(), region.getOffset() + region.getLength() };
	}

	/**
	 * @return true if both offsets lie in the same partition (the end offset is exclusive)
	 */
	public static boolean areOffsetsInSamePartition(IDocument doc, int start, int end, String partitioning) {
		ITypedRegion region = partitionAt(doc, start, false, partitioning);
		// Only the start's partition is looked up, and the end may reach its end but not pass it.
		// Example: for a partition [10, 15), end 15 is inside and 16 is not.
		return region != null && end <= region.getOffset() + region.getLength();
	}

	/**
	 * @return the partition a line comment of the given partition type leads to (code), or null for
	 *         types without one
	 */
	public static String getNextPartition(String partitionType) {
		// Only partition types whose name ends in "_sl_comment" lead to code; null and every other
		// type give null.
		if (partitionType == null || !partitionType.endsWith("_sl_comment"))
			return null;
		return CODE_PARTITION;
	}

	/**
	 * @return {start, end} of the identifier around the offset, or null outside code
	 */
	public static Object[] getWordAt(IDocument doc, int offset, boolean preferOpen, String partitioning) {
		try {
			ITypedRegion region = partitionAt(doc, offset, preferOpen, partitioning);
			// Words are runs of Java identifier characters. Example: "foo_bar" with the offset at
			// 3 gives {0, 7}. Between two non-identifier characters, start equals end.
			if (region == null || !CODE_PARTITION.equals(region.getType()))
				return null;
			int start = offset;
			while (start > 0 && Character.isJavaIdentifierPart(doc.getChar(start - 1)))
				start--;
			int end = offset;
			while (end < doc.getLength() && Character.isJavaIdentifierPart(doc.getChar(end)))
				end++;
			return new Object[] { start, end };
		} catch (BadLocationException e) {
			return null;
		}
	}

	// ------------------------------------------------------------ comments, words, folding, includes

	/**
	 * @return the comment ending just before the line that follows the offset
	 */
	public static String getCommentBefore(IDocument doc, int offset, String partitioning) {
		try {
			return getPrecedingLineComment(doc, doc.getLineOfOffset(Math.max(0, offset + 1)), partitioning);
		} catch (BadLocationException e) {
			return "";
		}
	}

}
