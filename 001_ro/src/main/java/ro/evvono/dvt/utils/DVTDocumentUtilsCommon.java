/*
 * Static helpers that read an Eclipse text document for code editing. They scan characters
 * forwards or backwards with a DVTCharacterScanner and skip anything outside the default
 * partition, so text in strings and comments is passed over. From that they report offsets,
 * characters, comment text, word occurrences, bracket balance and include names. The partitioning
 * name passed in chooses which partitioning is queried and, through getCommentMarkers, which
 * comment content types count as comments. Comment reading starts in getLineCommentAtOffset or
 * getPrecedingLineComment and hands the caller's scanner to collectCommentText. Fold matching
 * reads DVTFoldingPosition objects stored under FOLDING_POSITION_CATEGORY and pairs START and END
 * folds by counting nesting.
 */
package ro.evvono.dvt.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.SubType;
import ro.evvono.dvt.ui.editor.DVTWordFinder;

public class DVTDocumentUtilsCommon {
	/**
	 * Position category that holds the folding positions; findMatchingFoldingWithBegin reads its
	 * positions in array order and casts each one to DVTFoldingPosition.
	 */
	public static final String FOLDING_POSITION_CATEGORY = "__dvt_folding_position";

	/**
	 * Window size given to the scanners of the whitespace and comment searches; scanForChar passes
	 * its own maxDistance and the word search uses 20.
	 */
	private static final int SCANNER_WINDOW_SIZE = 100;

	/**
	 * Shared by the single-character checks, the balance count and findBracketPairs; the three
	 * kinds count alike, so a '(' is cancelled by any closing bracket, not only by ')'.
	 */
	protected static Set<Character> OPENING_BRACKETS = new HashSet<>(Arrays.asList(new Character[] { '(', '[', '{' }));
	protected static Set<Character> CLOSING_BRACKETS = new HashSet<>(Arrays.asList(new Character[] { '}', ']', ')' }));

	/**
	 * Null-safe membership test: a null Character gives false without reaching the set.
	 */
	public static boolean isOpeningBracket(Character c) {
		if(c == null)
			return false;

		if (OPENING_BRACKETS.contains(c))
			return true;

		return false;
	}

	public static boolean isClosingBracket(Character c) {
		if(c == null)
			return false;

		if (CLOSING_BRACKETS.contains(c))
			return true;

		return false;
	}

	/**
	 * Returns the leading whitespace of the line that holds offset, for example a tab and two
	 * spaces for a line that starts that way; a null document or an offset outside the document
	 * gives an empty string.
	 */
	public static String getLineIndent(int offset, IDocument document) {
		String indent = "";
		try {
			if (document == null)
				return indent;

			IRegion li = document.getLineInformationOfOffset(offset);
			String line = document.get(li.getOffset(), li.getLength());

			StringBuilder sb = new StringBuilder();

			int i = 0;
			// Stops at the first non-whitespace character, so a line made only of blanks returns
			// all of them.
			while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
				sb.append(line.charAt(i));
				i++;
			}

			indent = sb.toString();

		} catch (BadLocationException e) {
			indent = "";
		}

		return indent;
	}

	/**
	 * Puts prefix in front of each line of code, splitting and rejoining on the platform line
	 * separator: for lines "a" and "b" with a two-space prefix the result is "  a" and "  b", or
	 * "a" and "  b" when omitFirstPrefix is set. Null code gives an empty string and an empty
	 * prefix returns code unchanged. String.split drops trailing empty strings, so a trailing
	 * separator in code does not appear in the result.
	 */
	@NotNull
	public static String indentLines(String code, String prefix, boolean omitFirstPrefix) {
		if (code == null) {
			return "";
		}
		if (prefix == null || prefix.isEmpty()) {
			return code;
		}

		String[] lines = code.split(System.lineSeparator());
		// A single line that should not get the first prefix needs no change, so it is returned as
		// it is.
		if (lines.length < 2 && omitFirstPrefix) {
			return code;
		}

		StringBuilder sb = new StringBuilder();

		if (!omitFirstPrefix) {
			sb.append(prefix);
		}
		sb.append(lines[0]);

		for (int i = 1; i < lines.length; ++i) {
			sb.append(System.lineSeparator()).append(prefix).append(lines[i]);
		}

		return sb.toString();
	}

	/**
	 * Both ends are inclusive: a region at offset 10 with length 5 contains offsets 10 through 15,
	 * so the offset just after its last character also counts.
	 */
	public static boolean regionContains(IRegion r, int offset) {
		if (r.getOffset() <= offset && r.getOffset() + r.getLength() >= offset) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks for character c within maxDistance of offset in the chosen direction and returns its
	 * offset, or -1. Whitespace and characters outside the default partition of vlog_partitioning
	 * are skipped, and other non-matching characters do not stop the search, so the first c in
	 * code within range is taken. Before returning, unread steps the scanner back over the matched
	 * character and its offset is reported.
	 */
	public static int scanForChar(char c, int offset, boolean forwards, int maxDistance, IDocument document, String vlog_partitioning) throws BadLocationException, BadPartitioningException {
		DVTCharacterScanner scan = new DVTCharacterScanner(maxDistance, document, offset, forwards);
		int c2;
		while ((c2 = scan.read()) != -1) {
			// Range check on the scanner offset: going forwards from 100 with maxDistance 20, any
			// offset past 120 ends the search with -1; going backwards, any offset below 80 does.
			if (forwards && scan.getOffset() > offset + maxDistance) {
				// if we're going forwards, we needed to hit that char before
				// this
				return -1;
			} else if (!forwards && scan.getOffset() < offset - maxDistance) {
				return -1;
			} else if (scan.getOffset() - (forwards ? 1 : 0) >= 0) {
				if (!"__dftl_partition_content_type".equals(((IDocumentExtension3) document).getContentType(vlog_partitioning, scan.getOffset() - (forwards ? 1 : 0), false))) {
					continue;
				}
			}
			if (Character.isWhitespace((char) c2)) {
				continue;
			} else {
				if (c2 == c) {
					scan.unread();
					return scan.getOffset();
				}
				// it isn't the right char, keep scanning
			}

		}
		// got to EOF
		return -1;
	}

	/**
	 * Both match helpers ask the editor's character pair matcher for the pair at start;
	 * getMatchEnd returns the offset just past the matched region and getMatchStart its first
	 * offset, and either gives -1 when the matcher finds nothing.
	 */
	public static int getMatchEnd(int start, DVTEditor editor, IDocument doc) {
		IRegion r = editor.getCharacterPairMatcher().match(doc, start);
		if (r == null) {
			return -1;
		}
		return r.getOffset() + r.getLength();
	}

	public static int getMatchStart(int start, DVTEditor editor, IDocument doc) {
		IRegion r = editor.getCharacterPairMatcher().match(doc, start);
		if (r == null) {
			return -1;
		}
		return r.getOffset();
	}

	/**
	 * Counts opening minus closing brackets between startOffset inclusive and endOffset exclusive
	 * and is true only for a net count of zero, so ")(" passes while "(" fails. Partition or
	 * location errors are logged and give false.
	 */
	public static boolean isBalancedBrackets(IDocument document, int startOffset, int endOffset, String vlog_partitioning) {
		int numBrackets = 0;

		try {
			for (int i = startOffset; i < endOffset; i++) {
				// The partition is read for every character, so brackets inside strings and
				// comments are not counted.
				if (((IDocumentExtension3) document).getContentType(vlog_partitioning, i, false).equals("__dftl_partition_content_type")) {
					if (OPENING_BRACKETS.contains(document.getChar(i))) {
						numBrackets++;
					} else if (CLOSING_BRACKETS.contains(document.getChar(i))) {
						numBrackets--;
					}
				}
			}
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return (numBrackets == 0) ? (true) : (false);
	}

	public static char findNextNonWhitespaceChar(IDocument doc, int offset, String vlog_partitioning, boolean goingForwards) {
		int prev = -1;
		try {
			if (doc == null)
				return (char) prev;

			DVTCharacterScanner scan = new DVTCharacterScanner(SCANNER_WINDOW_SIZE, doc, offset, goingForwards);
			int max = doc.getLength();

			while ((prev = scan.read()) != -1) {
				char curChar = (char) prev;
				// Going forwards loc - 1 is the index of the character just read; going backwards
				// loc + 1 must also be below the document length, so in a 50-character document
				// the loop ends once loc reaches 49.
				int loc = scan.getOffset();

				// stop when leaving the document
				if (loc - 1 < 0 || loc - 1 >= max
						|| (!goingForwards &&
								(loc + 1 < 0 || loc + 1 >= max))) {
					break;
				}
				// make sure its the default partition - not a string, not a comment
				if ("__dftl_partition_content_type".equals(
						((IDocumentExtension3) doc).getContentType(
								vlog_partitioning, loc - (goingForwards ? 1 : 0), false))
						&& (scan.getOffset() - (goingForwards ? 1 : 0) < 0 || "__dftl_partition_content_type".equals(
								((IDocumentExtension3) doc).getContentType(
										vlog_partitioning, loc - (goingForwards ? 1 : 0), false)))) {
					// treat comments inline as whitespace
					if (curChar != '\n' && curChar != '\r' && !Character.isWhitespace(curChar)) {
						// Breaking here leaves prev holding the character found, which is what the
						// method returns.
						break;
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return (char) prev;
	}

	/**
	 * Relaxed form of the strict search: comments, strings and line breaks are all skipped instead
	 * of ending the search.
	 */
	public static int findNonWhitespaceOffset(IDocument doc, int offset, boolean goingForwards, String vlog_partitioning) {
		return findNonWhitespaceOffsetStrict(doc, offset, goingForwards, vlog_partitioning, false, false);
	}

	/**
	 * Returns the scanner offset reached when the first code character that is not whitespace is
	 * read, or -1 at a document edge, on an exception, or when a stop option applies. failOnCode
	 * makes any character outside the default partition, such as one in a comment or string, end
	 * the search with -1; failOnNewline does the same for a line break in code. By the same rule
	 * as the partition lookup, going forwards the result is one past that character.
	 */
	public static int findNonWhitespaceOffsetStrict(IDocument doc, int offset, boolean goingForwards, String vlog_partitioning, boolean failOnCode, boolean failOnNewline) {
		int prev = -1;
		try {
			if (doc == null)
				return prev;

			DVTCharacterScanner scan = new DVTCharacterScanner(SCANNER_WINDOW_SIZE, doc, offset, goingForwards);
			int max = doc.getLength();

			char curChar;
			while ((prev = scan.read()) != -1) {
				curChar = (char) prev;
				int loc = scan.getOffset();

				// Reaching either end of the document means not found; going backwards the search
				// also gives up once loc + 1 is at or past the end.
				if (loc - 1 < 0 || loc - 1 >= max) {
					return -1;
				}
				if (!goingForwards &&
						(loc + 1 < 0 || loc + 1 >= max)) {
					return -1;
				}
				// make sure its the default partition - not a string, not a comment
				if (!"__dftl_partition_content_type".equals(((IDocumentExtension3) doc).getContentType(vlog_partitioning, loc - (goingForwards ? 1 : 0), false))) {
					if (failOnCode) {
						return -1;
					} else {
						continue;
					}
				} else {
					if (scan.getOffset() - (goingForwards ? 1 : 0) < 0
							|| "__dftl_partition_content_type".equals(((IDocumentExtension3) doc).getContentType(vlog_partitioning, loc - (goingForwards ? 1 : 0), false))) {
						// treat comments inline as whitespace
						if (curChar == '\n' || curChar == '\r') {
							// Line breaks in code are skipped unless failOnNewline is set, which
							// keeps the search on the current line.
							if (failOnNewline) {
								return -1;
							}
						} else if (!Character.isWhitespace(curChar)) {
							break;
						}
					} else {
						if (failOnCode) {
							return -1;
						} else {
							continue;
						}
					}
				}
			}
			// Reached on a break or when the scanner runs out; in the latter case the result is
			// where the scanner stopped, not -1.
			return scan.getOffset();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	/**
	 * Works like findNextNonWhitespaceChar but returns two elements: the character found, as a
	 * Character, at index 0 and the scanner offset after unread at index 1. Null is returned for a
	 * null document, at a document edge, or on an exception.
	 */
	public static Object[] findNonWhitespaceCharAndOffset(IDocument doc, int offset, boolean goingForwards, String vlog_partitioning) {
		int prev = -1;
		try {
			if (doc == null)
				return null;

			Object[] ret = new Object[2];
			DVTCharacterScanner scan = new DVTCharacterScanner(SCANNER_WINDOW_SIZE, doc, offset, goingForwards);
			int max = doc.getLength();

			char curChar;
			while ((prev = scan.read()) != -1) {
				curChar = (char) prev;
				int loc = scan.getOffset();

				if ((loc - 1 < 0 ||
						loc - 1 >= max) ||
						(!goingForwards &&
								(loc + 1 < 0 || loc + 1 >= max))) {
					return null;
				}
				// make sure its the default partition - not a string, not a comment
				if ("__dftl_partition_content_type".equals(((IDocumentExtension3) doc).getContentType(vlog_partitioning, loc - (goingForwards ? 1 : 0), false)) &&
						(scan.getOffset() - (goingForwards ? 1 : 0) < 0 ||
								"__dftl_partition_content_type".equals(((IDocumentExtension3) doc).getContentType(vlog_partitioning, loc - (goingForwards ? 1 : 0), false)))) {
					// treat comments inline as whitespace
					if (!Character.isWhitespace(curChar) &&
							curChar != '\n' && curChar != '\r') {
						break;
					}
				}
			}
			// Steps back over the character just read before its offset is stored.
			scan.unread();

			ret[0] = (char) prev;
			ret[1] = scan.getOffset();
			return ret;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * True when the nearest result of the backward search from offset - 1 lies at or before the
	 * start of offset's line; a result of -1, nothing found, also passes because a line start is
	 * never negative.
	 */
	public static boolean isFirstOnLine(int offset, IDocument doc, String vlog_partitioning) throws BadLocationException {
		int lineNo = doc.getLineOfOffset(offset);
		int startOfLine = doc.getLineOffset(lineNo);
		int firstNonWhitespaceOffset = DVTDocumentUtils.findNonWhitespaceOffset(doc, offset - 1, false, vlog_partitioning);

		if (firstNonWhitespaceOffset <= startOfLine) {
			return true;
		}

		return false;
	}

	/**
	 * Two offsets are on the same line exactly when their line start offsets are equal; an offset
	 * outside the document raises BadLocationException.
	 */
	public static boolean isSameLine(IDocument doc, int offset1, int offset2) throws BadLocationException {
		int lineNo1 = doc.getLineOfOffset(offset1);
		int startOfLine1 = doc.getLineOffset(lineNo1);

		int lineNo2 = doc.getLineOfOffset(offset2);
		int startOfLine2 = doc.getLineOffset(lineNo2);

		if (startOfLine1 == startOfLine2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The document comes in as Object and is cast, so an argument that is not an IDocument fails
	 * with ClassCastException; addPositionOf casts both of its arguments the same way.
	 */
	public static int getLineOffsetOf(Object o, int lineStartIndex) throws Exception {
		IDocument doc = (IDocument) o;

		return doc.getLineOffset(lineStartIndex);
	}

	public static void addPositionOf(Object o, String category, Object o2) throws Exception {
		IDocument doc = (IDocument) o;
		Position p = (Position) o2;
		doc.addPosition(category, p);
	}

	/**
	 * Adds positions under category, in one addPositions call on a DVTSynchronizableDocument or
	 * with one addPosition call per position otherwise. A null document or an empty collection
	 * does nothing; when doc is not null, positions must not be null.
	 */
	public static void addPositions(IDocument doc, String category, Collection<Position> positions) throws Exception {
		// check parameters
		if (doc == null || positions.isEmpty())
			return;

		if (!(doc instanceof DVTSynchronizableDocument)) {
			// not a DVTSynchronizableDocument: add the positions one by one
			for (Position pos : positions) {
				doc.addPosition(category, pos);
			}
		} else {
			DVTSynchronizableDocument document = (DVTSynchronizableDocument) doc;

			// actually do the operation
			document.addPositions(category, positions);
		}
	}

	/**
	 * Number of lines above the requested line that getPrecedingLineComment still searches.
	 */
	private static final int MAX_LINE_LOOKBACK = 3;

	/**
	 * Returns the text of a comment that starts after offset on the same line, or an empty string.
	 * Scanning forwards skips whitespace; a line break, code in the default partition or the
	 * document start ends the search with an empty string, and the first comment character hands
	 * the scanner to collectCommentText going forwards. An unknown partitioning or a negative
	 * offset also gives an empty string.
	 */
	public static String getLineCommentAtOffset(IDocument doc, int offset, String vlog_partitioning) {
		try {
			char curChar;
			String curPartition;
			if (offset < 0) {
				return "";
			}

			String[] comment_types = getCommentMarkers(vlog_partitioning);
			if (comment_types == null)
				return "";

			DVTCharacterScanner scan = new DVTCharacterScanner(SCANNER_WINDOW_SIZE, doc, offset, true);

			int prev;
			while ((prev = scan.read()) != -1) {
				curChar = (char) prev;

				if (scan.getOffset() - 1 < 0) {
					return "";
				}
				if (curChar == '\n' || curChar == '\r') {
					return "";
				}
				if (Character.isWhitespace(curChar)) {
					continue;
				}

				// Going forwards the character just read is at scanner offset minus one, which is
				// why that index is looked up.
				curPartition = ((IDocumentExtension3) doc).getContentType(vlog_partitioning, scan.getOffset() - 1, false);
				if (curPartition.equals("__dftl_partition_content_type")) {
					return "";
				}
				if (curPartition.equals(comment_types[0]) ||
						curPartition.equals(comment_types[1])) {
					return collectCommentText(scan, doc, vlog_partitioning, curPartition, comment_types, true);
				}
			}
			return "";
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	public static String getPrecedingLineComment(IDocument doc, int lineNumber, String vlog_partitioning) {
		String curPartition;
		try {
			String[] comment_types = getCommentMarkers(vlog_partitioning);
			if (comment_types == null)
				return "";

			int lineStartOffset = doc.getLineOffset(lineNumber) - 1;

			if (lineStartOffset <= 0) {
				return "";
			}

			int prev;
			char curChar;

			int minLine = Math.max(0, lineNumber -
					MAX_LINE_LOOKBACK);

			DVTCharacterScanner scan = new DVTCharacterScanner(SCANNER_WINDOW_SIZE, doc, lineStartOffset, false);
			while ((prev = scan.read()) != -1) {
				int loc = scan.getOffset();
				if (scan.getOffset() < 0) {
					return "";
				}
				if (doc.getLineOfOffset(scan.getOffset() - 1) < minLine) {
					return "";
				}
				curChar = (char) prev;

				if (Character.isWhitespace(curChar)) {
					continue;
				}

				// Going backwards the scanner offset itself is used for the partition lookup, with
				// no minus one.
				curPartition = ((IDocumentExtension3) doc).getContentType(vlog_partitioning, loc, false);
				if (curPartition.equals("__dftl_partition_content_type")) {
					return "";
				}

				if (curPartition.equals(comment_types[0]) ||
						curPartition.equals(comment_types[1])) {
					return collectCommentText(scan, doc, vlog_partitioning, curPartition, comment_types, false);
				}
			}
			return "";
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	/**
	 * Collects the characters of one comment partition of the given type with the caller's
	 * scanner, in its direction, and returns the cleaned text. Going forwards characters are
	 * appended and, going backwards, prepended, so the text always reads in document order. A
	 * visible character or a line break in another partition ends the comment. Going backwards, a
	 * character on the same line as the nearest code before the comment stops the search: a
	 * single-line comment returns what has been gathered so far and any other type returns an
	 * empty string.
	 */
	private static String collectCommentText(DVTCharacterScanner scan, IDocument doc, String vlog_partitioning, String type, String[] comment_types, boolean goingForwards) {
		String comment = "";
		char curChar;
		int prev;

		try {
			// Going backwards the scanner offset is moved forward one position before reading
			// resumes; going forwards it stays where it is.
			int myoffset = goingForwards ? 0 : 1;
			scan.setOffset(scan.getOffset() + myoffset);

			int firstPostCommentCharLine = -1;

			if (!goingForwards) {
				// Records the line of the nearest code before the comment for isOnLineOf; when
				// none is found the line stays -1, which turns that check off.
				int first = findNonWhitespaceOffset(doc, scan.getOffset(), false, vlog_partitioning);
				if (first != -1) {
					firstPostCommentCharLine = doc.getLineOfOffset(first);
				}
			}

			while ((prev = scan.read()) != -1) {
				int loc = scan.getOffset();
				if (scan.getOffset() - (goingForwards ? 1 : 0) < 0) {
					return "";
				}

				curChar = (char) prev;
				String curPartition = ((IDocumentExtension3) doc).getContentType(vlog_partitioning, scan.getOffset() - (goingForwards ? 1 : 0), false);

				// Spaces and tabs inside the comment are added without a partition check; only
				// visible characters and line breaks can end the comment.
				if (!Character.isWhitespace(curChar) || (curChar == '\n' || curChar == '\r')) {
					if (!curPartition.equals(type)) {
						return BaseUtils.cleanCommentText(comment);
					}

					if (curChar == '\n' || curChar == '\r') {
						// A single-line comment read forwards ends at its line break and is
						// returned without cleanCommentText; multi-line comments and backward
						// reads keep the break in the text.
						if (goingForwards && comment_types[0].equals(curPartition)) {
							return comment;
						} else {
							comment = appendChar(comment, curChar, goingForwards);
						}
					} else {
						if (!curPartition.equals(type)) {
							break;
						}
						if (!goingForwards && isOnLineOf(doc, loc, firstPostCommentCharLine)) {
							// code follows on this line: keep a single-line
							// comment, drop any other
							if ("__vlog_sl_comment".equals(type)) {
								return BaseUtils.cleanCommentText(comment);
							} else {
								return "";
							}
						}
						comment = appendChar(comment, curChar, goingForwards);
					}
				} else {
					comment = appendChar(comment, curChar, goingForwards);
				}
			}

			// Reached when the scanner runs out; the same offset shift is applied again before the
			// collected text is cleaned and returned.
			scan.setOffset(scan.getOffset() + myoffset);

			return BaseUtils.cleanCommentText(comment);
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	/**
	 * true appends and false prepends: appendChar("ab", 'c', false) gives "cab".
	 */
	public static String appendChar(String orig, Character c, boolean appendToEnd) {
		if (appendToEnd) {
			return orig + Character.toString(c);
		} else {
			return Character.toString(c) + orig;
		}
	}

	/**
	 * False when no code line was recorded (-1); otherwise true only if offset lies on that line.
	 */
	private static boolean isOnLineOf(IDocument doc, int offset, int firstPostCommentLine) throws BadLocationException {
		if (firstPostCommentLine == -1) {
			return false;
		}
		if (firstPostCommentLine == doc.getLineOfOffset(offset)) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces each CR LF pair and then each lone LF with a single space, so a CR LF pair becomes
	 * one space rather than two; a lone CR stays as it is.
	 */
	public static String flattenNewlines(String str) {
		if (str == null)
			return "";

		return str.replace("\r\n", " ").replace("\n", " ");
	}
	
	/**
	 * Maps a partitioning name to its single-line and multi-line comment content types, at indexes
	 * 0 and 1; an unknown name returns null, which the comment readers treat as no comment. A null
	 * name throws NullPointerException, as a switch on a null String does.
	 */
	public static String[] getCommentMarkers(String vlog_partitioning) {
		// comment markers
		String slComment;
		String mlComment;
	
		switch (vlog_partitioning) {
		case "__vlog_partitioning":
			slComment = "__vlog_sl_comment";
			mlComment = "__vlog_ml_comment";
			break;
		case "__vhdl_partitioning":
			slComment = "__vhdl_sl_comment";
			mlComment = "__vhdl_ml_comment";
			break;
		case "__e_partitioning":
			slComment = "__e_sl_comment";
			mlComment = "__e_ml_comment";
			break;
		case "__pss_partitioning":
			slComment = "__pss_sl_comment";
			mlComment = "__pss_ml_comment";
			break;
		default:
			return null;
		}

		String[] retval = new String[2];
		retval[0] = slComment;
		retval[1] = mlComment;

		return retval;
	}

	/**
	 * Scans backwards from offset down to minOffset and records where each word of words occurs in
	 * code, keyed by word, with offsets in the order found, nearest first. Identifier characters
	 * are collected right to left into curword, and the word is checked when a non-identifier
	 * character in code ends it. With isInCode, the scan stops at the first code character that is
	 * not an identifier character, whitespace or a backtick; with isSignalDeclaration, a word
	 * counts only after a backtick. Partitions are always read from "__vlog_partitioning". Any
	 * exception is logged and gives an empty map.
	 */
	public final static Map<String, List<Integer>> findWordOccurrences(IDocument doc, Set<String> words, int minOffset,
			int offset, boolean isSignalDeclaration, boolean isInCode) {
		Map<String, List<Integer>> results;
		try {
			results = new HashMap<String, List<Integer>>();

			int prev;
			char curChar;
			String curword;
			String curPartition;

			// scan to the left until either we run out or we encounter a word
			DVTCharacterScanner scan = new DVTCharacterScanner(20, doc, Math.max(0, offset), false);
			curword = "";
			outer:
				while (scan.getOffset() >= minOffset) {
					if ((prev = scan.read()) == -1) {
						// reached the start of the document
						scan.unread();
						break;
					}
					curChar = (char) prev;

					// Characters outside the default partition are skipped without clearing
					// curword, so identifier parts on both sides of a comment join into one word.
					curPartition = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning", scan.getOffset(), false);
					if (!curPartition.equals("__dftl_partition_content_type")) {
						continue;
					}

					if (Character.isJavaIdentifierPart(prev)) {
						curword = curChar + curword;
					} else if (isInCode && !Character.isWhitespace(prev) && curChar != '`') {
						// exit early if we're searching in code and we've left a non-whitespace
						// character boundary
						break outer;
					} else {
						// we were scanning the previous word
						if (words.contains(curword)) {
							// okay, we found a string that ends with one of our
							// words, but is it exactly that word, or is it just
							// an ending substring?
							if (isSignalDeclaration && !isPrecededByBacktick(doc, scan.getOffset(), minOffset)) {
								// A word with no backtick before it is dropped and scanning goes
								// on with a fresh word.
								curword = "";
								continue;
							}

							if (!results.containsKey(curword)) {
								results.put(curword, new ArrayList<Integer>());
							}
							// The stored offset is one less than the scanner offset at the
							// delimiter that ended the word.
							results.get(curword).add(scan.getOffset() - 1);
						}
						curword = "";
					}
				}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			results = Collections.emptyMap();
		}

		return results;
	}

	/**
	 * Reads backwards from start, skipping whitespace, and tells whether the first other character
	 * is a backtick; it gives up with false after start - minOffset characters.
	 */
	private static boolean isPrecededByBacktick(IDocument doc, int start, int minOffset) {
		DVTCharacterScanner scan =
				new DVTCharacterScanner(20, doc, start, false);
		char curChar;
		for (int i = start; i > minOffset; i--) {
			// ignore whitespace
			curChar = (char) scan.read();
			if (Character.isWhitespace(curChar)) {
				continue;
			}

			if (curChar == '`') {
				return true;
			}

			return false;
		}
		return false;
	}

	/**
	 * Turns the zero-based line of offset into a one-based number, so an offset on the first line
	 * gives 1; a null document, an offset past the end or a bad location gives -1.
	 */
	public static int getOneBasedLineNumber(IDocument doc, int offset) {
		int ret;
		try {
			if (doc == null || doc.getLength() < offset)
				return -1;

			ret = doc.getLineOfOffset(offset) + 1;
		} catch (BadLocationException e) {
			ret = -1;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			ret = -1;
		}
		return ret;
	}

	/**
	 * Returns the start offset of the line before lineNumber, or -1 for a null document or when
	 * that line does not exist, as for lineNumber 0.
	 */
	public static int getPreviousLineOffset(IDocument doc, int lineNumber) {
		try {
			if (doc == null)
				return -1;

			return doc.getLineOffset(lineNumber - 1);
		} catch (BadLocationException e) {
			return -1;
		}
	}

	/**
	 * Largest number of characters before start that findIncludeRegion searches for the include
	 * directive.
	 */
	public static final int MAX_LOOKUP_DISTANCE = 500;

	/**
	 * Same search with isSigBegin false, so a "begin" word gets no special handling.
	 */
	public static MatchBeginEndPositionInfo findMatchingFolding(int offset, IDocument document, DVTWordFinder wordFinder) {
		return findMatchingFoldingWithBegin(offset, document, wordFinder, false);
	}

	/**
	 * Finds the word at offset and, from the stored folding positions, the construct it opens or
	 * closes. It returns the widened region and whether the word was a START or END fold, or the
	 * word region with a null subtype when no fold matches. With isSigBegin and the word "begin"
	 * in any case, the first END fold after it at depth zero is taken and the region is stretched
	 * to the semicolon after that END. Otherwise the first fold that is not PAREN and overlaps the
	 * word is used, and adjustFoldingRegion finds its partner. Category or location errors return
	 * null.
	 */
	public static MatchBeginEndPositionInfo findMatchingFoldingWithBegin(int offset, IDocument document, DVTWordFinder wordFinder, boolean isSigBegin) {
		IRegion res = null;
		DVTFoldingPosition match = null;
		int match_idx = -1;

		try {
			res = wordFinder.findWord(document, offset, true);
			// An empty region at offset 0 from the word finder is read as no word, and an empty
			// region at offset is used instead.
			if (res.getLength() == 0 && res.getOffset() == 0) {
				res = new Region(offset, 0);
			}

			// Without the folding category there is nothing to match, so the bare word region is
			// returned with a null subtype.
			if (!document.containsPositionCategory(FOLDING_POSITION_CATEGORY)) {
				return new MatchBeginEndPositionInfo(res, null);
			}

			Position[] categoryPositions = document.getPositions(FOLDING_POSITION_CATEGORY);

			if (categoryPositions == null) {
				return new MatchBeginEndPositionInfo(res, null);
			}

			String linePart = document.get(res.getOffset(), res.getLength());

			if (isSigBegin && linePart.equalsIgnoreCase("begin")) {
				// Depth counter: each later START adds one and each END subtracts one, so for
				// begin, begin, end, end the second END is the match.
				int endsToFind = 1;

				for (int i = 0; i < categoryPositions.length; i++) {
					DVTFoldingPosition fold = (DVTFoldingPosition) categoryPositions[i];

					// match folds only after this position
					if (res.getOffset() < fold.getOffset()) {
						if (fold.getSubType() == DVTFoldingPosition.SubType.END) {
							endsToFind--;

							if (endsToFind == 0) {
								// found the matching fold
								match = fold;

								// find the length of the signal declaration
								int parenLen = countCharsToSemicolon(document, fold.getOffset());

								// Length runs from the word to the END fold plus the characters up
								// to its semicolon: a word at 100, an END at 180 and a ';' at 185
								// give a parenLen of 5 and a length of 85.
								int offsetLen = match.getOffset() - res.getOffset() +
										parenLen;

								res = new Region(res.getOffset(), offsetLen);
								break;
							}

						} else if (fold.getSubType() == DVTFoldingPosition.SubType.START) {
							endsToFind++;
						}
					}
				}

				if (match != null) {
					return new MatchBeginEndPositionInfo(res, DVTFoldingPosition.SubType.START);
				}
			}

			// this must be an END or BEGIN
			for (int i = 0; i < categoryPositions.length; i++) {
				DVTFoldingPosition fold = (DVTFoldingPosition) categoryPositions[i];

				// don't match on PAREN because the PAREN fold class matches on
				// {} as well as ()
				// this can really mess things up
				if (fold.getType() == DVTFoldingPosition.Type.PAREN) {
					continue;
				}

				if (isSigBegin &&
						fold.getSubType() == DVTFoldingPosition.SubType.END &&
						fold.overlapsWith(res.getOffset() - 2, res.getLength())) {
					// -2 for declarations BEGIN:ID
					match = fold;
					match_idx = i;
					break;
				}

				// The next-fold test keeps the innermost fold: when the following fold also
				// contains the word and is not empty, this one is skipped in favour of a later
				// one.
				if ((fold.overlapsWith(res.getOffset(), res.getLength())) && ((i + 1 >= categoryPositions.length) ||
						(!((DVTFoldingPosition) categoryPositions[i + 1]).contains(res.getOffset(), res.getLength())) ||
						(((DVTFoldingPosition) categoryPositions[i + 1]).length == 0))) {
					// a normal fold
					match = fold;
					match_idx = i;
					break;
				}
			}

			// if we've found something correctly
			if (match != null && match_idx >= 0 && match_idx < categoryPositions.length) {
				return adjustFoldingRegion(document, res, categoryPositions, match_idx, match, isSigBegin);
			}
		} catch (BadPositionCategoryException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		return new MatchBeginEndPositionInfo(res, null);
	}

	/**
	 * Widens res from the matched fold to its partner of the same type by counting nesting among
	 * folds of that type only. A START searches forward, where each START adds one and each END
	 * subtracts one, and the fold that brings the count to zero ends the region at that END, or at
	 * its semicolon with isSigBegin. An END searches backward the same way and moves the region
	 * start to the partner START, skipping a partner whose data is ELSEIF. If no partner is found,
	 * res is returned unchanged with the matched subtype.
	 */
	private static MatchBeginEndPositionInfo adjustFoldingRegion(IDocument document, IRegion res, Position[] categoryPositions, int idx, DVTFoldingPosition pos, boolean isSigBegin) {
		int numOpenToFind = 1;
		int numCloseToFind = 1;

		SubType subType = pos.getSubType();

		if (subType == SubType.START) {
			// SEARCH FORWARD since this is a BEGIN
			for (int i = idx + 1; i < categoryPositions.length; i++) {
				DVTFoldingPosition fold = (DVTFoldingPosition) categoryPositions[i];

				if (fold.getType() == pos.getType()) {
					SubType foldType = fold.getSubType();

					if (foldType == SubType.START) {
						numCloseToFind++;
					} else if (foldType == SubType.END) {
						numCloseToFind--;
					}

					if (numCloseToFind <= 0) {
						int offsetLen;

						if (isSigBegin) {
							// find the length of the signal declaration
							int parenLen = countCharsToSemicolon(document, fold.getOffset());
							// skip OFFSET positions ahead
							offsetLen = fold.getOffset() - res.getOffset() +
									parenLen;

							res = new Region(res.getOffset(), offsetLen);
						} else {
							// Example: a word at 40 and an END fold at 120 give a length of 81, so
							// the region spans 40 through 120.
							offsetLen = fold.getOffset() - res.getOffset() +
									1;
							res = new Region(res.getOffset(), offsetLen);
						}
						break;
					}
				}
			}
		} else if (subType == SubType.END) {
			// SEARCH BACKWARD since this is an END
			for (int i = idx - 1; i >= 0; i--) {
				DVTFoldingPosition fold = (DVTFoldingPosition) categoryPositions[i];

				// match tasks with tasks, functions with functions, etc..
				if (fold.getType() == pos.getType()) {
					if (fold.getSubType() == SubType.START) {
						numOpenToFind--;
					} else if (fold.getSubType() == SubType.END) {
						numOpenToFind++;
					}

					// else/elif branch folds are skipped
					if (numOpenToFind <= 0 && fold.getData() != DVTFoldingPosition.ELSEIF) {
						int offsetLen;

						if (isSigBegin) {
							// find the length of the signal declaration
							int parenLen = countCharsToSemicolon(document, res.getOffset());
							// skip OFFSET positions ahead
							offsetLen = res.getOffset() - fold.getOffset() +
									parenLen;

							res = new Region(fold.getOffset(), offsetLen);
						} else {
							// Example: a START fold at 40 and an END word at 120 of length 9 give
							// a region from 40 with length 89, ending where the word ended.
							offsetLen = res.getOffset() - fold.getOffset() +
									res.getLength();
							res = new Region(fold.getOffset(), offsetLen);
						}
						break;
					}
				}
			}
		}

		return new MatchBeginEndPositionInfo(res, subType);
	}

	/**
	 * Counts characters from positionStart + 1 up to and including the next ';': a ';' at
	 * positionStart + 1 gives 0, and one at positionStart + 4 gives 4. If the document ends first,
	 * the error is logged and 0 is returned.
	 */
	private static int countCharsToSemicolon(IDocument document, int positionStart) {
		int parenLen = 0;
		int offsetLen = 0;
		try {

			// find the length of the signal declaration
			int searchIndex = positionStart + 1;
			char curChar = document.getChar(searchIndex);
			if (curChar == ';') {
				parenLen = 0;
			} else {
				while (curChar != ';') {
					searchIndex++;
					offsetLen++;
					curChar = document.getChar(searchIndex);
				}
				// add one for the ';'
				parenLen = offsetLen + 1;
			}

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return parenLen;
	}

	/**
	 * Finds the file name of an `include directive around start and returns its region, or null
	 * when no directive lies within MAX_LOOKUP_DISTANCE characters before the name on the same
	 * line. The name is bounded by whitespace, ';', ',', quotes or angle brackets. The part before
	 * start is prepended to outIncludeName and the part after it appended, with the character at
	 * start added once. For `include "a.svh" with start on the dot, the region covers a.svh.
	 */
	public static IRegion findIncludeRegion(IDocument doc, int start, DVTStringBuilder outIncludeName) {
		try {

			int match_start;
			int offset;
			// first scan back to the start of the name
			offset = start;
			while (offset >= 0 && offset < doc.getLength()) {
				char ch = doc.getChar(offset);

				if (Character.isWhitespace(ch) || ch == ';' ||
						ch == ',' || ch == '"' ||
						ch == '<' || ch == '>') {
					break;
				} else if (outIncludeName != null) {
					outIncludeName.prepend(ch);
				}

				offset--;
			}

			match_start = offset;

			// now look further back for the `include directive
			boolean include_found = false;
			offset--;
			DVTStringBuilder sb = new DVTStringBuilder();

			while (offset >= 0) {
				char ch = doc.getChar(offset);
				// A quote, angle bracket or line break before the directive, or going more than
				// MAX_LOOKUP_DISTANCE back, ends the search with no match.
				if (ch == '<' || ch == '>' || ch == '"' ||
						ch == '\n' ||
						(start - offset) > MAX_LOOKUP_DISTANCE) {
					break;
				} else {
					sb.prepend(ch);
					// Keeps at most eight characters, the length of the directive text they are
					// compared with.
					if (sb.getCharCount() > 8) {
						sb.removeLastChar();
					}

					if (sb.toString().equals("`include")) {
						include_found = true;
						break;
					}
				}

				offset--;
			}

			if (!include_found) {
				return null;
			}

			// now scan forward to the end of the name
			offset = start;
			int docLength = doc.getLength();
			while (offset < docLength) {
				char ch = doc.getChar(offset);

				if (Character.isWhitespace(ch) ||
						ch == ';' ||
						ch == ',' ||
						ch == '"' ||
						ch == '<' ||
						ch == '>' || ch == '\n') {
					break;
				} else if (offset != start && outIncludeName != null) {
					outIncludeName.append(ch);
				}

				offset++;
			}

			int match_end = offset;

			IRegion match;
			// The ends are equal only when start itself is a delimiter, and an empty region at
			// start is returned then.
			if (match_start == match_end) {
				match = new Region(match_start, 0);
			} else {
				match = new Region(match_start + 1,
						match_end - match_start - 1);
			}

			return match;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Returns the include name at offset, or null when no directive is found, the name is empty,
	 * or the name starts with a backtick.
	 */
	public static String getIncludePath(IDocument document, int offset) {
		if (document == null) {
			return null;
		}

		DVTStringBuilder sb = new DVTStringBuilder();
		if (findIncludeRegion(document, offset, sb) == null) {
			return null;
		}

		String ret = sb.toString();
		if (ret.isEmpty() || ret.charAt(0) == '`') {
			return null;
		}

		return ret;
	}

	/**
	 * Null for a null document or region, and also, after logging, for a region outside the
	 * document.
	 */
	public static String getTextOfRegion(IDocument document, IRegion region) {
		try {
			if (document == null || region == null)
				return null;

			return document.get(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Pairs each closing bracket with the latest unmatched opening bracket of any kind and returns
	 * [open, close] index pairs in the order the closings appear: for "(a[b])" the result is [2,4]
	 * then [0,5]. Opening brackets still on the stack at the end are not reported.
	 */
	public static List<int[]> findBracketPairs(String text) {
		List<int[]> pairs = new ArrayList<>();
	    Deque<Integer> stackBrackets = new ArrayDeque<>();
    	
    	for (int i = 0 ; i < text.length() ; i++) {
    		char curChar = text.charAt(i);
    		
    		if (OPENING_BRACKETS.contains(curChar)) {
    			stackBrackets.push(i);
    		} else if (CLOSING_BRACKETS.contains(curChar)) {
			    if(!stackBrackets.isEmpty()) {
			    	// match
				    int matchOffset = stackBrackets.pop();
				    pairs.add(new int[] {matchOffset, i});

				    // unmatched closing brackets are ignored
			    }
		    }
	    }
		
		return pairs;
	}

}
