/*
 * Helpers that autofixes use to turn edit parameter objects into Eclipse text edits and to find
 * where those edits belong in a source document. Most offset helpers scan the IDocument one
 * character at a time. They can skip any character whose "__vlog_partitioning" content type is not
 * the default one, and they signal failure with -1 or null after logging any BadLocationException.
 * Higher-level methods combine these scans with the reflection model (scopes, action and generate
 * blocks, fields) to find statement boundaries, block labels and indentation. They then build the
 * Insert and Delete edit parameters that getTextEdit later converts. The enum holds no state of
 * its own; the only state kept between calls is the caller's counter map in
 * getNewVariableNameInScope.
 */
package ro.evvono.vlogdt.linter.autofixes.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.RenameAutofix;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * Single-constant enum used as a singleton; methods reach each other through this and through
 * INSTANCE, which are the same object.
 */
public enum VerissimoAutofixEditsUtils {
	INSTANCE;

	/**
	 * Builds the edit from the parameter subtype: a delete needs only offset and length, while
	 * inserts and replaces may first take their final text from the autofix. That text is stored
	 * back into the parameters object, so it stays there after the call.
	 */
	public TextEdit getTextEdit(EditParameters editParams) {

		if (editParams instanceof DeleteEditParameters) {
			return new DeleteEdit(editParams.getOffset(), ((DeleteEditParameters) editParams).getLength());
		}
		// The autofix is read only after the delete case, since a delete carries no text to
		// resolve.
		VerissimoAutofix autofix = editParams.getAutofix();

		if (editParams instanceof InsertEditParameters) {
			InsertEditParameters params = (InsertEditParameters) editParams;

			if (autofix instanceof UserInputAutofix) {
				params.setText(((UserInputAutofix) autofix).getInsertText(params));
			}

			// Example: prefix " ", text "begin" and suffix " " insert " begin " at the offset.
			String s = params.getPrefix() + params.getText() + params.getSuffix();
			return new InsertEdit(params.getOffset(), s);
		} else if (editParams instanceof ReplaceEditParameters) {
			ReplaceEditParameters params = (ReplaceEditParameters) editParams;

			// Only a UserInputAutofix or RenameAutofix supplies new replacement text; any other
			// autofix keeps the text already held by the parameters.
			if (autofix instanceof UserInputAutofix) {
				params.setReplacementText(((UserInputAutofix) autofix).getReplacementText(params));
			} else if (autofix instanceof RenameAutofix) {
				params.setReplacementText(((RenameAutofix) autofix).getReplacementText(params));
			}

			return new ReplaceEdit(params.getOffset(), params.getLength(), params.getText());
		}

		// Any other EditParameters subtype yields null, so callers must allow for it.
		return null;
	}

	/**
	 * Two edits count as identical when they share runtime class, offset and length; only for
	 * ReplaceEdit is the replacement text compared too, so for other classes those three checks
	 * decide.
	 */
	public boolean checkIfidenticalEdits(TextEdit newEdit, TextEdit existedEdit) {
		if (!newEdit.getClass().equals(existedEdit.getClass())) {
			return false; // edits of different types so they are not identical
		}

		if (newEdit.getOffset() != existedEdit.getOffset()) {
			return false; // edits with different offsets
		}

		if (newEdit.getLength() != existedEdit.getLength()) {
			return false; // edits different lengths
		}

		if (newEdit instanceof ReplaceEdit) {
			ReplaceEdit existedRE = (ReplaceEdit) existedEdit;
			ReplaceEdit newRE = (ReplaceEdit) newEdit;

			// edits of replace type and with different replacement text
			if (!newRE.getText().equals(existedRE.getText())) {
				return false;
			}
		}

		return true;
	}

	/** Check for conflicting edits; returns the first conflicting edit, or null */
	public TextEdit getConflictingTextEdit(TextEdit newEdit, List<TextEdit> editsRoot) {
		if (newEdit instanceof InsertEdit) {
			// an insert will never conflict, no need to check more conditions
			return null;
		}
		if (editsRoot == null || editsRoot.isEmpty()) {
			return null;
		}

		for (TextEdit edit : editsRoot) {
			int start1, end1, start2, end2;

			start1 = newEdit.getOffset();
			end1 = newEdit.getOffset() + newEdit.getLength();

			start2 = edit.getOffset();
			end2 = edit.getOffset() + edit.getLength();

			// Ranges are half-open, [offset, offset + length). Example: a new edit over 5..10
			// conflicts with an existing one over 8..12, since 5 < 12 and 8 < 10, but not with one
			// starting at 10. An existing zero-length edit at 7 still conflicts, because 5 < 7 and
			// 7 < 10. The first overlapping edit in list order is returned.
			if (start1 < end2 && start2 < end1) {
				return edit;
			}
		}

		return null;
	}

	/**
	 * Walks the text after startOffset in pairs of previous and current character, tracking
	 * whether the scan is inside a block comment, a backslash escape, a string or a line comment.
	 * At the first pair seen outside all of these that algorithm.accepts, visitHit gets the offset
	 * of the second character and true is returned. The character at startOffset is only ever the
	 * first of a pair, and the last one examined is at endOffset - 1.
	 */
	public boolean parseCodeAndAddEdits(VerissimoAutofix algorithm, OVMComplianceCheckHit hit, IFile file,
			IDocument document, int startOffset, int endOffset) {
		boolean inString = false;
		boolean inComment = false;
		boolean inEscape = false;
		boolean inSlComment = false;
		boolean script = false;
		char prev = ' ', curr;
		boolean res = false;

		try {
			curr = document.getChar(startOffset);
			while (startOffset + 1 < endOffset) {
				prev = curr;
				curr = document.getChar(++startOffset);

				// The state flags are read before this pair updates them, so the pair that opens a
				// comment, escape or string is itself still offered to accepts.
				if (!inSlComment && !inComment && !inEscape && !inString) {
					script = true;
				} else {
					script = false;
				}

				if (script && algorithm.accepts(prev, curr)) {
					algorithm.visitHit(hit, file, startOffset);
					return true;
				}

				if (script && prev == '/' && curr == '*') {
					inComment = true;
					continue;
				}

				if (inComment && prev == '*' && curr == '/') {
					inComment = false;
					continue;
				}

				// A backslash outside strings and comments starts an escape that lasts until the
				// next space character; no other whitespace ends it.
				if (script && curr == '\\') {
					inEscape = true;
					continue;
				}

				if (inEscape && curr == ' ') {
					inEscape = false;
					continue;
				}

				if (script && curr == '"') {
					inString = true;
					continue;
				}

				// A quote right after a backslash does not close the string, so "a\"b" stays one
				// string.
				if (inString && prev != '\\' && curr == '"') {
					inString = false;
					continue;
				}

				if (script && prev == '/' && curr == '/') {
					inSlComment = true;
					continue;
				}

				// The newline that ends a line comment is not offered to accepts, but it becomes
				// the first character of the next pair.
				if (inSlComment && curr == '\n') {
					inSlComment = false;
					continue;
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// res is never set in the loop, so this returns false both when nothing was accepted and
		// after a logged BadLocationException.
		return res;
	}

	// BEGIN INDEXES MANIPULATION METHODS
	public int getOffsetOfPreviousWhitespace(IDocument document, int searchOffset) {
		// The overloads without a partition flag pass false, so every character is tested whatever
		// its partition.
		return getOffsetOfPreviousWhitespace(document, searchOffset, false);
	}

	public int getOffsetOfPreviousWhitespace(IDocument document, int searchOffset, boolean onlyCheckVlogDsPartitions) {
		return scanForWhitespaceBoundary(document, searchOffset, false, true, onlyCheckVlogDsPartitions);
	}

	public int getOffsetOfPreviousNonWhitespaceCharacter(IDocument document, int searchOffset) {
		return getOffsetOfPreviousNonWhitespaceCharacter(document, searchOffset, false);
	}

	public int getOffsetOfPreviousNonWhitespaceCharacter(IDocument document, int searchOffset,
			boolean onlyCheckVlogDsPartitions) {
		return scanForWhitespaceBoundary(document, searchOffset, false, false, onlyCheckVlogDsPartitions);
	}

	/**
	 * Same backward search for non-whitespace, but it stops at min instead of 0 and never skips
	 * partitions; when nothing is found down to min, min is returned.
	 */
	public int getOffsetOfPreviousNonWhitespaceCharacter(IDocument document, int searchOffset, int min) {
		return scanForWhitespaceBoundary(document, searchOffset, false, false, false, min, document.getLength());
	}

	/**
	 * Returns {Integer start, String text} for the whitespace-delimited token that ends before
	 * searchOffset, or null when no non-whitespace character precedes it. Example: in "a foo  b"
	 * with searchOffset 7, the last non-whitespace before 7 is 'o' at 4 and the whitespace before
	 * that is at 1, giving {2, "foo"}. After a logged BadLocationException the array is returned
	 * with slots that may still be null.
	 */
	public Object[] getPreviousTextToken(IDocument document, int searchOffset, boolean onlyCheckVlogDsPartitions) {
		int endOffset, startOffset;
		Object[] returnVal = new Object[2];

		try {
			endOffset = this.getOffsetOfPreviousNonWhitespaceCharacter(document, searchOffset - 1,
					onlyCheckVlogDsPartitions);
			if (endOffset == -1) {
				return null;
			}

			startOffset = this.getOffsetOfPreviousWhitespace(document, endOffset - 1, onlyCheckVlogDsPartitions) + 1;
			if (startOffset == -1) {
				return null;
			}

			returnVal[0] = Integer.valueOf(startOffset);
			returnVal[1] = document.get(startOffset, endOffset - startOffset + 1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return returnVal;
	}

	/**
	 * All three overloads hand the backward search to VlogQuickFixUtil and differ only in which of
	 * its methods and flags they use.
	 */
	public final int getBackwardOffsetFor(IDocument doc, String token, int limitOffSet, int startOffset,
			boolean useWordDelimiters) {
		return VlogQuickFixUtil.getInstance().indexOfTokenSimple(doc, token, limitOffSet, startOffset, useWordDelimiters);
	}

	public final int getBackwardOffsetFor(IDocument doc, String token, int limitOffSet, int startOffset,
			boolean useWordDelimiters, boolean caseInsensitive) {
		return VlogQuickFixUtil.getInstance().indexOfToken(doc, token, limitOffSet, startOffset, useWordDelimiters,
				caseInsensitive);
	}

	public final int getBackwardOffsetFor(IDocument doc, String token, int limitOffSet, int startOffset,
			boolean useWordDelimiters, boolean caseInsensitive, boolean onlyCheckVlogDsPartitions) {
		return VlogQuickFixUtil.getInstance().indexOfTokenInPartition(doc, token, limitOffSet, startOffset,
				useWordDelimiters, caseInsensitive, onlyCheckVlogDsPartitions);
	}

	public int getOffsetOfNextWhitespace(IDocument document, int searchOffset) {
		return getOffsetOfNextWhitespace(document, searchOffset, false);
	}

	public int getOffsetOfNextWhitespace(IDocument document, int searchOffset, boolean onlyCheckVlogDsPartitions) {
		return scanForWhitespaceBoundary(document, searchOffset, true, true, onlyCheckVlogDsPartitions);
	}

	public int getOffsetOfNextNonWhitespaceCharacter(IDocument document, int searchOffset) {
		return getOffsetOfNextNonWhitespaceCharacter(document, searchOffset, false);
	}

	public int getOffsetOfNextNonWhitespaceCharacter(IDocument document, int searchOffset,
			boolean onlyCheckVlogDsPartitions) {
		return scanForWhitespaceBoundary(document, searchOffset, true, false, onlyCheckVlogDsPartitions);
	}

	/**
	 * Whole-document form of the scan, bounded by 0 and the document length.
	 */
	private int scanForWhitespaceBoundary(IDocument document, int searchOffset, boolean scanForward,
			boolean lookForWhitespaces, boolean onlyCheckVlogDsPartition) {
		return scanForWhitespaceBoundary(document, searchOffset, scanForward, lookForWhitespaces,
				onlyCheckVlogDsPartition, 0, document.getLength());
	}

	/**
	 * Moves from searchOffset one character at a time and stops at the first character whose
	 * whitespace status equals lookForWhitespaces, returning that offset; a searchOffset outside
	 * [0, length) gives -1. Example: in "ab  cd", a forward search for whitespace from 0 stops at
	 * 2, and a forward search for non-whitespace from 2 stops at 4.
	 */
	private int scanForWhitespaceBoundary(IDocument document, int searchOffset, boolean scanForward,
			boolean lookForWhitespaces, boolean onlyCheckVlogDsPartition, int minOffset, int maxOffset) {
		int offset;

		if (searchOffset < 0 || searchOffset >= document.getLength()) {
			return -1;
		}
		try {
			offset = searchOffset;
			int increment = scanForward ? 1 : -1;
			// A forward scan never tests the character at maxOffset - 1: it stops there and
			// returns that offset whatever it holds, so in "ab  cd" a forward search for
			// whitespace from 4 returns 5. A backward scan tests down to minOffset and then ends
			// at minOffset - 1, which the final clamp turns into minOffset, so a result of 0 can
			// mean a match at 0 or no match.
			while (offset >= minOffset && ((offset + 1 < maxOffset) || (offset + 1 == maxOffset && increment == -1))) {
				if (onlyCheckVlogDsPartition) {
					String partition = ((IDocumentExtension3) document).getContentType("__vlog_partitioning",
							offset, false);
					if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partition)) {
						// Characters outside the default partition are passed over without being
						// tested.
						offset += increment; // skip char
						continue;
					}
				}

				char ch = document.getChar(offset);
				// Breaks exactly when Character.isWhitespace(ch) equals lookForWhitespaces.
				if (Character.isWhitespace(ch) != !lookForWhitespaces) {
					break;
				}
				offset += increment;
			}
			// keep the result in bounds!
			return Math.max(minOffset, Math.min(offset, maxOffset));
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return -1;
	}

	/**
	 * Returns {Integer start, String text} for the first whitespace-delimited token at or after
	 * searchOffset. Example: in "a foo b" from 1, the token starts at 2, the next whitespace is at
	 * 5, the end is stepped back to 4, and the result is {2, "foo"}. A token whose first character
	 * is the last in the document gives null, because the whitespace scan from start + 1 is then
	 * out of range.
	 */
	public Object[] getNextTextToken(IDocument document, int searchOffset, boolean onlyCheckVlogDsPartitions) {
		int endOffset, startOffset;
		Object[] returnVal = new Object[2];

		try {
			startOffset = this.getOffsetOfNextNonWhitespaceCharacter(document, searchOffset,
					onlyCheckVlogDsPartitions);
			if (startOffset == -1) {
				return null;
			}

			endOffset = this.getOffsetOfNextWhitespace(document, startOffset + 1, onlyCheckVlogDsPartitions);
			if (endOffset == -1) {
				return null;
			}

			if (startOffset < 0 || startOffset >= document.getLength()) {
				return null;
			}
			if (endOffset < 0 || endOffset >= document.getLength()) {
				return null;
			}
			// When the token runs to the document end, the forward scan stops on its last
			// character, which is not whitespace, so no step back happens.
			if (endOffset < document.getLength() && Character.isWhitespace(document.getChar(endOffset))) {
				// keep endOffset as pointing on the last char belonging to the token
				--endOffset;
			}

			returnVal[0] = Integer.valueOf(startOffset);
			returnVal[1] = document.get(startOffset, endOffset - startOffset + 1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return returnVal;
	}

	public int getForwardOffsetFor(IDocument doc, String token, int startOffset, int limitOffset,
			boolean useWordDelimiters) {
		return VlogQuickFixUtil.getInstance().findTokenEnd(doc, token, startOffset, limitOffset, useWordDelimiters);
	}

	/**
	 * @param doc
	 *            The docuument in which we want to match the parentheses
	 * @param startOffset
	 *            The offset of the opening parenthesis
	 * @param maxBound
	 *            The maximum bound at which we stop the search
	 * @return The matching offset for closing parenthesis or -1
	 */
	public int getMatchingRightParenthesesOffset(IDocument doc, int startOffset, int maxBound) {
		// Reads the text after the '(' up to maxBound and counts nesting from 1, ignoring
		// characters outside the default partition. Example: in "f(a(b))" with startOffset 1 and
		// maxBound 7 the text is "a(b))"; nesting goes to 2 at '(', then to 1 and 0 at the two
		// ')', leaving idx at 5, so 6 is returned, the offset of the last ')'.
		int nesting = 1;
		int idx = 0;

		try {
			String partialContent = doc.get(startOffset + 1, maxBound - startOffset - 1);

			while (nesting > 0 && idx < partialContent.length()) {
				String partition = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning",
						startOffset + idx + 1, false);
				if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partition)) {
					++idx;
					continue;
				}

				char ch = partialContent.charAt(idx++);
				if (ch == '(') {
					++nesting;
				} else if (ch == ')') {
					--nesting;
				}
			}
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// idx has already moved past the closing ')', so startOffset + idx is that ')' itself.
		return nesting == 0 ? startOffset + idx : -1;
	}

	/**
	 * 
	 * @param document
	 *            The docuument in which we want to match the parentheses
	 * @param startOffset
	 *            The offset of the closing parenthesis
	 * @param minBound
	 *            The minimum bound at which we stop the search
	 * @return The matching offset for the opening parenthesis or -1
	 */
	public int getMatchingLeftParenthesesOffset(IDocument document, int startOffset, int minBound) {
		// Nesting starts at 1 for the ')' at startOffset. The text walked backward is the
		// startOffset characters that begin at minBound, since the second argument of
		// IDocument.get is a length. Example with minBound 0: in "f(a(b))" with startOffset 6 the
		// text is "f(a(b)"; nesting rises to 2 at index 5, falls to 1 at 3 and to 0 at 1, so 1 is
		// returned. If the loop runs out, idx is -1 with nesting above 0, giving -1.
		int nesting = 1;
		int idx = -1;

		try {
			String partialContent = document.get(minBound, startOffset);

			for (idx = partialContent.length() - 1; idx >= 0; --idx) {
				String partition = ((IDocumentExtension3) document)
						.getContentType("__vlog_partitioning", minBound + idx, false);
				if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partition)) {
					continue;
				}

				char ch = partialContent.charAt(idx);
				if (ch == ')') {
					++nesting;
				} else if (ch == '(') {
					--nesting;
				}

				if (nesting == 0) {
					// the algorithm will stop exactly when we are on '(' position
					break;
				}
			}

		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return nesting == 0 ? minBound + idx : -1;
	}

	/**
	 * Gives the offset where a scope's declaration starts, after unwrapping an RfDefElement to its
	 * named element. Null scopes, unnamed scopes and missing declarations give -1. Functions use
	 * their implementation rather than their declaration.
	 */
	public int getStartOffset(IRfScopeElement scope, IDocument document) {
		if (scope == null) {
			return -1;
		}

		if (scope instanceof RfDefElement) {
			scope = ((RfDefElement) scope).getNamedElement();
		}

		if (scope instanceof RfNamedElement) {
			if (scope instanceof RfActionBlock) {
				RfDefElement declaration = ((RfActionBlock) scope).getDeclaration();
				if (declaration == null) {
					return -1;
				}
				int startOffset = declaration.getStartOffset();

				if (((RfActionBlock) scope).isFor() || ((RfActionBlock) scope).isForEach()) {
					// start after the closing parenthesis of the loop header

					startOffset = getForwardOffsetFor(document, "(", startOffset, document.getLength(), false);
					// The match starts at the forward search result minus one, so that result is
					// taken as the offset just past the '('. Adding 1 to the matching ')' moves
					// past the loop header; when no match is found, -1 + 1 makes the result 0.
					startOffset = getMatchingRightParenthesesOffset(document, startOffset - 1, document.getLength()) + 1;
				}
				return startOffset;
			}

			IRfDefElement declaration = ((RfNamedElement) scope).getDeclaration();
			if (scope instanceof RfFunction) {
				declaration = ((RfFunction) scope).getImplementation();
			}

			if (declaration == null) {
				return -1;
			}

			return declaration.getStartOffset();
		}

		return -1;
	}

	/**
	 * Whole-document form: the forward search for 'begin' may run to the end of the document.
	 */
	public int getContentStartOffsetInsideScope(IRfScopeElement scope, IDocument document) {
		return getContentStartOffsetInsideScope(scope, document.getLength(), document);
	}

	/**
	 * Finds where statements inside a scope may start. An action block with begin/end moves to the
	 * forward 'begin' search result unless the token just before its start is already 'begin'. An
	 * action block without begin/end keeps its start offset. Other named scopes move to the ';'
	 * search result after their declaration start. Scopes that getStartOffset cannot place give
	 * -1.
	 */
	public int getContentStartOffsetInsideScope(IRfScopeElement scope, int endOffset, IDocument document) {

		// Unwrapped here as well, so the instanceof checks below see the named element.
		if (scope instanceof RfDefElement) {
			scope = ((RfDefElement) scope).getNamedElement();
		}

		int startOffset = getStartOffset(scope, document);

		if (startOffset < 0) {
			return -1;
		}

		if (scope instanceof RfNamedElement) {
			if (scope instanceof RfActionBlock) {
				if (((RfActionBlock) scope).hasBeginEnd()) {

					Object[] tokenData = getPreviousTextToken(document, startOffset, true);

					if (tokenData == null || tokenData.length < 2) {
						// invalid situation
						return -1;
					}

					String token = null;
					if (tokenData != null) {
						token = (String) tokenData[1];
					}

					if (tokenData == null || !token.equals("begin")) {
						// start searching after begin keyword

						int nextOffset = getForwardOffsetFor(document, "begin", startOffset, endOffset, false);
						// A result at or past endOffset is taken as no 'begin' in range, and the
						// start stays where it was.
						if (nextOffset < endOffset) {
							// the begin exists
							startOffset = nextOffset;
						}
					}
				}
			} else {
				// FIXME: it could also be lang name, or `translate_on, or other macro-imbricated after declaration before
				// ';'
				startOffset = getForwardOffsetFor(document, ";", startOffset, document.getLength(), false);
			}
		}

		return startOffset;
	}

	/**
	 * @param doc
	 *            the document
	 * @param startOffset
	 *            the start offset after which we look for the next statement
	 * @return the index of the start of the next statement after <code>startOffset</code>; -1 if an error occured
	 */
	public int getStartOffsetOfNextStatement(IDocument doc, int startOffset) {
		int end = doc.getLength();

		if (doc != null && startOffset < end) {
			// let's get the first ';'
			int idx = startOffset;
			try {
				// Scans forward over default-partition characters. A ';' returns the next offset,
				// capped at length - 1. If the token at or after the current position is exactly
				// "begin", the offset just after it is returned. Example: in "int a; b" from 0 the
				// ';' at 5 gives 6. A failed token lookup gives -1, and reaching the end gives the
				// document length.
				while (idx < end) {
					String partition = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning", idx,
							false);
					if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partition)) {
						++idx;
						continue;
					}

					if (doc.getChar(idx) == ';') {
						// we need only the next statement therefore we can finish
						return Math.min(idx + 1, end - 1);
					}

					// The lookup starts at the current position on every step, so whitespace
					// before the next token is skipped. A token glued to other characters, such as
					// "begin;", does not match.
					Object[] tokenData = getNextTextToken(doc, idx, true);

					if (tokenData == null || tokenData.length < 2) {
						// invalid situation
						return -1;
					}

					String token = (String) tokenData[1];
					int offset = ((Integer) tokenData[0]).intValue();
					if ("begin".equals(token)) {
						return offset + token.length();
					}

					++idx;
				}
				return idx;

			} catch (BadLocationException | BadPartitioningException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return idx;
		}

		return -1;
	}

	/**
	 * Finds the keyword or expression that introduces a block by searching backward from the block
	 * start; action blocks are handed to getActionBlockLabelStartOffset before the null check.
	 */
	public int getAbstractBlockLabelStartOffset(RfAbstractBlock block, IDocument doc) {
		if (block instanceof RfActionBlock) {
			return getActionBlockLabelStartOffset((RfActionBlock) block, doc);
		}

		if (block == null) {
			return -1;
		}

		int startOffset = block.getStartOffset();

		if (block.isCase()) {
			return INSTANCE.getBackwardOffsetFor(doc, "case", 0, startOffset, false);
		} else if (block.isRandCase()) {
			return INSTANCE.getBackwardOffsetFor(doc, "randcase", 0, startOffset, false);
		} else if (block.isCaseItem() && !block.getExpression().contains("default")) {
			// something like this: expr == param | expr == param2: begin
			// so the expressions are the string between '==' and ':'

			String expr = block.getExpression();
			// Only what follows the first "==" is kept, trimmed; for example "sel == 2" becomes
			// "2", which is then searched backward from the block start.
			expr = expr.substring(expr.indexOf("==") + 2).trim();

			return INSTANCE.getBackwardOffsetFor(doc, expr, 0, startOffset, false);
		}

		return startOffset;
	}

	/**
	 * The checks run in this order and the first matching kind wins; for example an else-if block
	 * matches the isElse/isElsIf test and is searched for by "else". A block of none of these
	 * kinds returns its own start offset.
	 */
	public int getActionBlockLabelStartOffset(RfActionBlock block, IDocument doc) {
		if (block == null) {
			return -1;
		}

		int startOffset = block.getStartOffset();

		if (block.isIf()) {
			return INSTANCE.getBackwardOffsetFor(doc, "if", 0, startOffset, false);
		} else if (block.isElse() || block.isElsIf()) {
			return INSTANCE.getBackwardOffsetFor(doc, "else", 0, startOffset, false);
		} else if (block.isWhile()) {
			return INSTANCE.getBackwardOffsetFor(doc, "while", 0, startOffset, false);
		} else if (block.isForever()) {
			return INSTANCE.getBackwardOffsetFor(doc, "forever", 0, startOffset, false);
		} else if (block.isRepeat()) {
			return INSTANCE.getBackwardOffsetFor(doc, "repeat", 0, startOffset, false);
		} else if (block.isDoWhile()) {
			return INSTANCE.getBackwardOffsetFor(doc, "do", 0, startOffset, false);
		} else if (block.hasForkJoin()) {
			return INSTANCE.getBackwardOffsetFor(doc, "fork", 0, startOffset, false);
		}
		// FIXME: actually we need to get back the actual case expression for case item...
		else if (block.isCase()) {
			return INSTANCE.getBackwardOffsetFor(doc, "case", 0, startOffset, false);
		} else if (block.isRandCase()) {
			return INSTANCE.getBackwardOffsetFor(doc, "randcase", 0, startOffset, false);
		} else if (block.isCaseItem()) {
			return INSTANCE.getBackwardOffsetFor(doc, block.getExpression(), 0, startOffset, false);
		}

		return startOffset;
	}

	/**
	 * Returns the start of the line containing <code>startOffset</code> if only whitespace precedes it on that line;
	 * otherwise returns the startOffset.
	 */
	public int getStartOffsetWithIndentationIfAloneOnLine(int startOffset, IDocument doc) {
		// The backward scan returns 0 both for a match at 0 and when nothing is found, so 0 is
		// kept as is; any other result is moved just past the previous non-whitespace character.
		int prevLineStartOffset = INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(doc, (startOffset - 1));
		prevLineStartOffset = (prevLineStartOffset == 0) ? 0 : prevLineStartOffset + 1;
		int currLineStartOffset = INSTANCE.getBackwardOffsetFor(doc, "\n", 0, startOffset, false);
		currLineStartOffset = (currLineStartOffset == 0) ? 0 : currLineStartOffset + 1;

		// A line start before that position means the non-whitespace character sits on the same
		// line. For example, previous position 10 with line start 3 keeps startOffset, while
		// previous position 2 with line start 3 gives 3.
		if (currLineStartOffset < prevLineStartOffset) {
			// not alone on the line => no whitespace or new line must be considered
			return startOffset;
		} else {
			return (currLineStartOffset);
		}
	}

	/**
	 * Returns the first offset (after <code>startOffset</code>) different from whitespace and \n characters. Some exceptions may occur
	 */
	public int grabWhitespacesUntilNonWhitespaceOrEndLine(int startOffset, IDocument doc) {
		// At the document end the non-whitespace scan gives -1, which is read as the document
		// length.
		int nextNonWhitespace = INSTANCE.getOffsetOfNextNonWhitespaceCharacter(doc, startOffset);
		nextNonWhitespace = (nextNonWhitespace == -1) ? doc.getLength() : nextNonWhitespace;

		// The result is the nearer of the next non-whitespace character and the newline search
		// result, so the grab never crosses into the next line's content.
		int nextNewLine = (startOffset == doc.getLength()) ? startOffset
				: INSTANCE.getForwardOffsetFor(doc, "\n", startOffset, doc.getLength(), false);
		nextNewLine = (nextNewLine == doc.getLength()) ? doc.getLength() : nextNewLine;

		return Math.min(nextNonWhitespace, nextNewLine);
	}

	/**
	 * Returns the start and end offsets extended over the surrounding whitespace. A trailing \n is left out when the
	 * start offset is not moved.
	 */
	public DVTPair<Integer, Integer> getStartAndEndOffsetGrabbingWhitespacesWithoutOverlap(int startOffset,
			int endOffset, IDocument document) {
		// Widens the range to its line start when only whitespace precedes it, and to the nearer
		// of the next non-whitespace character or newline search result after it. When the left
		// edge did not move and the right edge directly follows a '\n', the right edge is pulled
		// back by one so that newline is kept.
		int leftEdge = getStartOffsetWithIndentationIfAloneOnLine(startOffset, document);
		int rightEdge = grabWhitespacesUntilNonWhitespaceOrEndLine(endOffset, document);

		try {
			// everything is done line by line ... don't grab the newline character! or else it will make a shift
			if (leftEdge == startOffset && document.getChar(rightEdge - 1) == '\n') {
				rightEdge--; // the \n is included in the deleted text => don't eat it!
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return new DVTPair<>(Integer.valueOf(leftEdge), Integer.valueOf(rightEdge));
	}

	public int getEndOffsetOfPreviousStatement(RfProject project, IFile file, IDocument doc, int startOffset,
			boolean returnBeforeEnd) {

		// Without scope data the result is -1; otherwise the backward walk stops at the scope's
		// content start, searched no further than startOffset.
		RfWNamedElementAndScope scopeData = RfUtils.getNamedElementAndScope(project, file, doc, startOffset, null);
		if (scopeData == null) {
			return -1;
		}

		int min = getContentStartOffsetInsideScope(scopeData.getScope(), startOffset, doc);
		int end = doc.getLength();

		if (doc != null && startOffset >= 0) {
			try {
				// Walks backward over default-partition characters until one marks the end of the
				// previous statement. That can be a ';', the ')' of a call whose name starts with
				// a backtick, or a backtick word together with its argument list if it has one.
				// When returnBeforeEnd is set, a token ending in one of the block keywords listed
				// below also counts. If none is met before min, the offset reached is returned.
				while (startOffset > min) {
					String partition = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning",
							startOffset, false);
					if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partition)) {
						--startOffset;
						continue;
					}

					char ch = doc.getChar(startOffset);

					if (ch == ';') {
						// we need only the previous statement therefore we can ignore all the previous offsets
						return Math.min(startOffset + 1, end - 1);
					} else if (ch == ')') {
						// When no matching '(' is found, the -1 passed on makes the token lookup
						// return null, and the scan falls through to the token check below.
						Object[] tokenData = getPreviousTextToken(doc,
								getMatchingLeftParenthesesOffset(doc, startOffset, 0), true);

						if (tokenData != null) {
							String token = (String) tokenData[1];
							// has macro
							if (token.startsWith("`")) {
								return Math.min(startOffset + 1, end - 1);
							}
						}

					} else if (ch == '`') {
						// The word after the backtick is looked up from the next offset; a missing
						// or empty word gives -1.
						IRegion region = VlogWordFinder.getInstance().findWordRegion(doc, startOffset + 1, false, "");
						if (region == null || region.getLength() == 0) {
							return -1;
						}

						int nextNonWhitespaceOffset = INSTANCE.getOffsetOfNextNonWhitespaceCharacter(doc,
								region.getOffset() + region.getLength(), true);

						if (nextNonWhitespaceOffset == -1) {
							// we have only '\`foo' in the entire document
							return Math.min(region.getOffset() + region.getLength() + 1, end - 1);
						}

						if (doc.getChar(nextNonWhitespaceOffset) == '(') {
							// we have something like '\`foo(args)...'
							return Math.min(
									getMatchingRightParenthesesOffset(doc, nextNonWhitespaceOffset, end) + 1, end - 1);
						} else {
							// not a macro-call, just a macro
							return Math.min(region.getOffset() + region.getLength() + 1, end - 1);
						}
					}

					// checking token
					Object[] tokenData = getPreviousTextToken(doc, startOffset, true);

					if (tokenData == null || tokenData.length < 2) {
						// invalid situation
						--startOffset;
						continue;
					}

					String token = (String) tokenData[1];
					int tmpOffset = ((Integer) tokenData[0]).intValue();

					// Example: with returnBeforeEnd set and the previous token "end" starting at
					// 40, the result is 43, just after it.
					if (token != null && returnBeforeEnd
							&& (token.endsWith("end") || token.endsWith("begin") || token.endsWith("endif")
									|| token.endsWith("endcase") || token.endsWith("join")
									|| token.endsWith("join_none"))) {
						// we need to return the first offset after previous 'end'
						return tmpOffset + token.length(); // include the last char of the 'end'
					}

					--startOffset;
				}
				return startOffset;

			} catch (BadLocationException | BadPartitioningException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return startOffset;
		}
		return -1;
	}

	public int getEndOffsetOfLastVariableDeclarationInScope(RfNamedElement scope, IDocument doc) {
		Collection<RfNamedElement> members = scope.getMembers();

		if (members == null) {
			// we will return just the content start offset inside scope in this case
			return getContentStartOffsetInsideScope(scope, doc);
		}

		// Only variable fields count: implicit result variables and for-loop parameters are left
		// out.
		List<RfField> fields = new ArrayList<RfField>(members.size());
		for (RfNamedElement member : members) {
			if (!(member instanceof RfField) || member instanceof RfResultImplicitVariable) {
				continue;
			}
			RfField f = (RfField) member;
			if (f.isVariable() && !f.isForLoopParameter()) {
				fields.add(f);
			}
		}

		// sort in reversed order the variable declaration according their end offset
		Collections.sort(fields, new Comparator<RfField>() {
			@Override
			public int compare(RfField o1, RfField o2) {
				return o2.getEndOffset() - o1.getEndOffset();
			}
		});

		// After the descending sort, index 0 is the declaration that ends last, and the
		// next-statement search starts from its end offset.
		if (fields.isEmpty()) {
			// we will return just the content start offset inside scope in this case
			return getContentStartOffsetInsideScope(scope, doc);
		} else {
			// return the first offset of the next statement
			return getStartOffsetOfNextStatement(doc, fields.get(0).getEndOffset());
		}
	}

	/**
	 * Reads forward from endLocationLineStart while staying on line endLineStart and outside the
	 * "__vlog_ml_comment" and "__vlog_sl_comment" partitions. If a comment is reached, reading
	 * goes on through the comment and then up to a '\n', and the scanner offset there is returned.
	 * Otherwise endLocationLineStart is returned unchanged. Every read loop stops at the document
	 * length, and any exception is logged and also gives endLocationLineStart.
	 */
	public int getEndOffsetIfInlineComment(IDocument doc, int endLocationLineStart, int endLineStart) {
		try {
			// A negative start is clamped to 0 for the scanner, while the fallback return keeps
			// the given value.
			DVTCharacterScanner scanner = new DVTCharacterScanner(20, doc, Math.max(0, endLocationLineStart), true);
			int c = 0;
			int maxLineIdx = doc.getLength();

			String partition = ((IDocumentExtension3) doc)
					.getContentType("__vlog_partitioning", scanner.getOffset(), false);

			while (doc.getLineOfOffset(scanner.getOffset()) == endLineStart
					&& !partition.equals("__vlog_ml_comment")
					&& !partition.equals("__vlog_sl_comment")) {
				c = scanner.read();

				if (scanner.getOffset() == maxLineIdx) {
					// end of file
					break;
				}

				partition = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning",
						scanner.getOffset(), true);
			}

			// Now continue until comment ends.
			if (partition.equals("__vlog_ml_comment")
					|| partition.equals("__vlog_sl_comment")) {

				while (partition.equals("__vlog_ml_comment")
						|| partition.equals("__vlog_sl_comment")) {
					c = scanner.read();

					if (scanner.getOffset() == maxLineIdx) {
						// end of file
						break;
					}

					partition = ((IDocumentExtension3) doc).getContentType("__vlog_partitioning",
							scanner.getOffset(), true);
				}

				// Now continue until the end of the line.
				while (c != '\n') {
					c = scanner.read();

					if (scanner.getOffset() == maxLineIdx) {
						// end of file
						break;
					}
				}

				return scanner.getOffset();
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return endLocationLineStart;
	}

	// END INDEXES MANIPULATION METHODS

	// BEGIN INDENT MANIPULATION AND UTILITIES METHODS

	public String getIndent(int offset, IDocument doc) {
		return DVTDocumentUtils.getLineIndent(offset, doc);
	}

	public String getIndentOfLine(int line, IDocument doc) {
		try {
			// line is a zero-based IDocument line number. The width runs to the next
			// non-whitespace default-partition character, so for a blank line it can reach into
			// following lines.
			int lineStartOffset = doc.getLineOffset(line);
			int fullIndentSize = INSTANCE.getOffsetOfNextNonWhitespaceCharacter(doc, lineStartOffset, true)
					- lineStartOffset;
			String tabAndSpaces = doc.get(lineStartOffset, fullIndentSize);

			if (tabAndSpaces.trim().isEmpty()) {
				// it is just whitespace => return as it is
				return tabAndSpaces;
			}

			// Characters that fall in the range only because they lie outside the default
			// partition become spaces, and tabs stay tabs, so the result has one character for
			// each character of the range.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tabAndSpaces.length(); ++i) {
				char c = tabAndSpaces.charAt(i);
				if (c == '\t') {
					sb.append("\t");
				} else {
					sb.append(" ");
				}
			}

			return sb.toString();

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Returned after a logged BadLocationException.
		return "";
	}

	public String getBlockIndentation(IDocument doc, RfNamedElement def) {
		// The - 1 maps the declaration's start line onto the zero-based lines that getIndentOfLine
		// takes.
		String fallbackIndent = getIndentOfLine(def.getDeclaration().getStartLine() - 1, doc);

		RfNamedElement enclosingScope = def.getEnclosingScope();
		// Walks outward through enclosing scopes and keeps the indent of the last one whose indent
		// is not empty. Example: a definition at 8 spaces, inside a scope at 4 spaces, inside one
		// at column 0, gives 4 spaces. With no enclosing scope the definition's own indent is
		// returned.
		while (enclosingScope != null) {
			if (enclosingScope.getDeclaration() == null) {
				// return the default one
				return fallbackIndent;
			}

			// stop at the first enclosing scope declared without indentation
			String indentFromDoc = getIndentOfLine(enclosingScope.getDeclaration().getStartLine() - 1, doc);
			if (indentFromDoc.isEmpty()) {
				return fallbackIndent;
			}
			fallbackIndent = indentFromDoc;
			enclosingScope = enclosingScope.getEnclosingScope();
		}

		// nothing was found till this moment; return the default value
		return fallbackIndent;
	}

	// END INDENT MANIPULATION AND UTILITIES METHODS

	public List<EditParameters> insertBeginEndForActionBlock(RfNamedElement def, IDocument doc,
			VerissimoAutofix autofix) {
		// Null means no edits: not an action block, or one that already has begin/end. Otherwise
		// two inserts are returned, 'begin' at the block start and 'end' at the declaration end,
		// with priorities that tell them apart.
		if (!(def instanceof RfActionBlock)) {
			return null;
		}
		RfActionBlock actionBlock = (RfActionBlock) def;
		if (actionBlock.isSimpleBeginEnd() || actionBlock.hasBeginEnd()) {
			return null;
		}
		InsertEditParameters beginParams;
		InsertEditParameters endParams;

		// begin
		int startOffset = getStartOffset(def, doc);
		// For for/foreach loops getStartOffset is just past the header ')', so 'begin' follows the
		// loop header, padded by a space on each side.
		beginParams = new InsertEditParameters(autofix, startOffset, "begin", " ", " ");
		beginParams.setPriority(EditParameters.PRIORITY.BEGIN_ACTION_BLOCK);

		// end
		int endOffset = actionBlock.getDeclaration().getEndOffset();

		// 'end' goes on a new line with the indent of the line that holds the block start.
		String indent = DVTDocumentUtils.getLineIndent(startOffset, doc);
		String prefix = "\n" + indent;
		String suffix = ""; // necessary for doWhile

		// exception for doWhile; 'end' is placed before 'while'
		if (actionBlock.isDoWhile()) {
			// For do-while, 'end' goes at the backward "while" search result, and the suffix
			// pushes 'while' onto a new line.
			endOffset = getBackwardOffsetFor(doc, "while", 0, endOffset, false);
			prefix = ""; // already placed on newline
			suffix = "\n" + indent; // put 'while' on newline
		}

		endParams = new InsertEditParameters(autofix, endOffset, "end", prefix, suffix);
		endParams.setPriority(EditParameters.PRIORITY.END_ACTION_BLOCK);

		return Stream.of(beginParams, endParams).collect(Collectors.toList());
	}

	public List<EditParameters> insertBeginEndForGenerateBlock(RfNamedElement def, IDocument doc,
			VerissimoAutofix autofix) {
		// Returns null for a non-generate block, one that already has begin/end, or one without
		// members; otherwise 'begin' and 'end' inserts around the members.
		if (!(def instanceof RfGenerateBlock)) {
			return null;
		}
		RfGenerateBlock generateBlock = (RfGenerateBlock) def;
		if (generateBlock.isSimpleBeginEnd() || generateBlock.hasBeginEnd()) {
			return null;
		}

		Collection<RfNamedElement> members = generateBlock.getMembers();
		if (members == null || members.isEmpty()) {
			return null;
		}

		InsertEditParameters beginParams;
		InsertEditParameters endParams;

		int declarationStartOffset = generateBlock.getDeclaration().getStartOffset();
		int firstMemberSOffset = members.iterator().next().getStartOffset();
		int declarationEndOffset = generateBlock.getDeclaration().getEndOffset();

		int beginOffset = firstMemberSOffset;

		if (generateBlock.isIf()) {
			// the content member border is the last ')' met before the first member
			int tmpIdx = INSTANCE.getBackwardOffsetFor(doc, ")", declarationStartOffset, beginOffset, false);

			// A result equal to the declaration start, the lower limit of the search, is taken as
			// no ')' found, and the first member's start is kept.
			if (tmpIdx != declarationStartOffset) {
				// found a ')' matching the '(' from 'if'
				beginOffset = tmpIdx + 1;
			}
		} else if (generateBlock.isElse()) {
			// the content member border is the first 'else' which is met after 'else' keyword
			beginOffset = INSTANCE.getForwardOffsetFor(doc, "else", declarationStartOffset, declarationEndOffset,
					false);
		} else {
			// use the character right next to the declaration start
			beginOffset = declarationStartOffset + 1;
		}

		beginParams = new InsertEditParameters(autofix, beginOffset, "begin", " ", " ");
		beginParams.setPriority(EditParameters.PRIORITY.BEGIN_ACTION_BLOCK);

		String indent = DVTDocumentUtils.getLineIndent(beginOffset, doc);
		String prefix = "\n" + indent;
		String suffix = " ";

		// 'end' goes one character past the declaration end, on a new line indented like the line
		// that holds 'begin'.
		endParams = new InsertEditParameters(autofix, declarationEndOffset + 1, "end", prefix, suffix);
		endParams.setPriority(EditParameters.PRIORITY.END_ACTION_BLOCK);

		return Stream.of(beginParams, endParams).collect(Collectors.toList());
	}

	public List<EditParameters> placeBeginConsistently(VerissimoAutofix autofix, RfProject project,
			OVMComplianceCheckHit hit, IDocument doc, int endLocationLineStart, int indentLine,
			boolean jumbledCode) {
		DeleteEditParameters matchedDelEditPar = null;
		InsertEditParameters matchedInsEditPar = null;

		// For jumbled code the 'begin' at endLocationLineStart is deleted and " begin" is inserted
		// right after the last default-partition non-whitespace character before it. Otherwise
		// only a newline plus the indent of indentLine is inserted at endLocationLineStart.
		if (jumbledCode) {
			int insOffset = INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(doc, endLocationLineStart - 1, true)
					+ 1;
			RfDefElement scopeElement = project.getFileDefUsingParserPath(hit.getPath()).getScope(endLocationLineStart,
					true);

			// insert 'begin' at the end of the start statement
			try {
				int startLine = doc.getLineOfOffset(insOffset) + 1;

				CodePreprocFileInfo codeInfo = project.getPreprocessingTable().getCodePreprocFileInfos()
						.get(hit.getPath());
				// startLine adds 1 to the zero-based document line before comparing it with the
				// scope and hit lines. If any line from startLine up to the hit line has
				// preprocessing info, null is returned and nothing is edited. The check is skipped
				// when the file has no preprocessing info or the statement starts on the scope's
				// own start line.
				if (codeInfo != null && startLine != scopeElement.getStartLine()) {
					boolean codePreprocessed = false;
					// check if any code is preprocessed from startLine to hitLine
					for (int ln = startLine; ln < hit.getLine(); ++ln) {
						codePreprocessed |= codeInfo.getInfo(ln) != null;
						if (codePreprocessed) {
							break;
						}
					}
					if (codePreprocessed) {
						return null;
					}
				}
			} catch (BadLocationException e) {
				// After a logged BadLocationException the edits are still built.
				DVTLogger.INSTANCE.logError(e);
			}

			// 5 should be the length of the following 'begin'
			matchedDelEditPar = new DeleteEditParameters(autofix, endLocationLineStart, 5);
			matchedInsEditPar = new InsertEditParameters(autofix, insOffset, " begin");

			return Stream.of(matchedDelEditPar, matchedInsEditPar).collect(Collectors.toList());
		} else {
			String indent = INSTANCE.getIndentOfLine(indentLine, doc);
			matchedInsEditPar = new InsertEditParameters(autofix, endLocationLineStart, "\n" + indent);

			return Stream.of(matchedInsEditPar).collect(Collectors.toList());
		}
	}

	/**
	 * Hands out a new name on each call for the same def and baseName; the caller's map is the
	 * counter and must be shared across calls. The first name is baseName and later ones append
	 * the count, which also rises while the candidate equals a member name of def. Example: if
	 * "tmp" is already a member, the first call gives "tmp2" and the next call "tmp3".
	 */
	public String getNewVariableNameInScope(String baseName, RfNamedElement def,
			Map<RfNamedElement, Map<String, Integer>> defToLeftToProcess) {
		defToLeftToProcess.putIfAbsent(def, new HashMap<String, Integer>());
		defToLeftToProcess.get(def).putIfAbsent(baseName, 0);

		int bonusCoef = defToLeftToProcess.get(def).get(baseName) + 1;
		defToLeftToProcess.get(def).put(baseName, bonusCoef);

		String newVarName = bonusCoef == 1 ? baseName : baseName + bonusCoef;
		Collection<RfNamedElement> scopeMembers = def.getMembers();
		// Only the direct members of def are checked; names handed out earlier are kept apart by
		// the counter alone.
		Set<String> occupiedNames = new HashSet<String>();

		if (scopeMembers != null) {
			for (RfNamedElement member : scopeMembers) {
				occupiedNames.add(member.getName());
			}
		}

		while (occupiedNames.contains(newVarName)) {
			bonusCoef = defToLeftToProcess.get(def).get(baseName) + 1;
			defToLeftToProcess.get(def).put(baseName, bonusCoef);

			newVarName = baseName + bonusCoef;
		}

		return newVarName;
	}

}
