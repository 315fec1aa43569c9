/*
 * Finds the anchor line that auto-indentation measures from by reading tokens back from an offset
 * until it meets the construct that encloses or opens the current one. The three public
 * getAnchorFor methods and getAnchorLine set up a DocumentLineAccessor and call two mutually
 * recursive private searches. findEnclosingDelimiterOffset looks for the surrounding scope, and
 * findMatchingOpenDelimiterOffset looks for the opener of a given closer. The searches share the
 * unmatchedClosingTokens field and the inherited fFODCallCounter, and the public methods zero
 * these before each query. A search result is an offset, or -1 when no anchor can be found or the
 * monitor is canceled; the public methods turn a found offset into a line number.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;

/**
 * Uses the keyword and bracket tests in VlogCodeAutoEditAdvancedUtils, while the pairing table
 * (pairedKeywords), the lookback depth (fLinesLookback) and the call limit come from the
 * superclass.
 */
public class VlogAutoEditAdvancedRefLineFinder extends VlogAutoEditOldEngineRefLineFinder {
	/**
	 * Created lazily by getInstance and then shared by every caller, so the per-query fields below
	 * are shared too.
	 */
	private static VlogAutoEditAdvancedRefLineFinder INSTANCE = null;
	private static final Object LOCK = new Object();
	/**
	 * Counts closers of the isClosedKeywordSemi kind whose opener is still being searched for; the
	 * enclosing search returns at an isClosedKeywordNoSemi closer only while this count is zero.
	 */
	private int unmatchedClosingTokens;

	/**
	 * The first call builds the instance under LOCK; after that the stored instance is returned
	 * without locking.
	 */
	public static VlogAutoEditAdvancedRefLineFinder getInstance() {
		if (INSTANCE == null) {
			synchronized (LOCK) {
				INSTANCE = new VlogAutoEditAdvancedRefLineFinder();
			}
		}

		return INSTANCE;
	}

	/**
	 * Lets callers clear the pending-closer count outside the getAnchorFor methods, which clear it
	 * themselves.
	 */
	public void resetUnmatchedClosingTokens() {
		unmatchedClosingTokens = 0;
	}

	@Override
	public int getAnchorForOpenDelimiter(IDocument document, int line,
			VlogCodeTokenProcessor.Token delimiter, ICharacterPairMatcher pairMatcher, AutoEditProgressMonitor monitor) {
		// on the first line there is no enclosing anchor
		if (line <= 0) {
			return -1;
		}

		// Each query starts with a fresh call budget and no pending closers, so state left by an
		// earlier query cannot change this result.
		fFODCallCounter = 0;
		unmatchedClosingTokens = 0;

		// A null peekScope means no block kind is being tested, and the scan starts at the
		// delimiter's own offset.
		final int delimiterOffset = findEnclosingDelimiterOffset(document, new DocumentLineAccessor(document, delimiter.getOffset(), fLinesLookback), null, pairMatcher, monitor);
		return delimiterOffset == -1 ? -1 : VlogAutoEditUtils.getInstance().getLineOfOffset(document, delimiterOffset);
	}

	private int findEnclosingDelimiterOffset(IDocument document, DocumentLineAccessor acc,
			VlogCodeTokenProcessor.Token peekScope, ICharacterPairMatcher pairMatcher, AutoEditProgressMonitor monitor) {
		try {
			// Throws FODCallLimitExceeded once the superclass call limit is passed; the catch
			// below logs it and -1 is returned.
			checkFODCallLimit();

			boolean hasSemicolon = false;
			VlogCodeTokenProcessor.Token token = null;

			while ((token = acc.nextToken()) != null) {
				if (monitor.isCanceled()) {
					DVTLogger.INSTANCE.logError("Auto-indent timed out while searching for an enclosing delimiter!");
					return -1;
				}

				// Only words and brackets can change the scope; other tokens only update
				// hasSemicolon.
				if (!VlogCodeAutoEditAdvancedUtils.getInstance().isWordOrBracket(token)) {
					// Type-3 tokens leave the flag alone. Any other token overwrites it, so the
					// flag tells whether the last such token was a ";".
					if (token.getType() != 3) {
						hasSemicolon = ";".equals(token.getText());
					}

					continue;
				}

				// A closing bracket makes the scan jump to its partner, so everything inside the
				// brackets is skipped; a bracket with no partner is passed over.
				if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedBracket(token)) {
					IRegion region = pairMatcher.match(document, token.getOffset());
					if (region == null) continue;

					acc.reset(document, region.getOffset());
					continue;
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isConstraintKeyword(token) ||
						VlogCodeAutoEditAdvancedUtils.getInstance().isStructKeyword(token)) {
					/*
					 * Return the offset of the keyword.
					 */
					return token.getOffset();
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isElseKeyword(token) || VlogCodeAutoEditAdvancedUtils.getInstance().isOneLineIndentKeyword(token)) {
					// For else and one-line-indent keywords, the anchor is the scope around the
					// keyword. A clone is searched so that acc moves only once a result is known.
					DocumentLineAccessor accClone = acc.clone();
					int enclosingDelimiterOffset = findEnclosingDelimiterOffset(document, accClone, peekScope, pairMatcher, monitor);
					if (enclosingDelimiterOffset == -1) {
						return -1;
					}

					acc.reset(document, enclosingDelimiterOffset);

					return enclosingDelimiterOffset;
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedKeywordSemi(token)) {
					// Marks this closer as pending while its opener is searched for; the count
					// drops again once the opener is found.
					unmatchedClosingTokens++;
					int openDelimiterOffset = findMatchingOpenDelimiterOffset(document, acc.clone(), token, pairMatcher, monitor);
					if (openDelimiterOffset == -1) {
						return -1;
					}

					acc.reset(document, openDelimiterOffset);

					if (unmatchedClosingTokens > 0) {
						unmatchedClosingTokens--;
					}

					VlogCodeTokenProcessor.Token tokenAtOffset = VlogCodeAutoEditAdvancedUtils.getInstance().getTokenAtOffset(document, openDelimiterOffset);
					// If opener and closer form a valid block, the block is complete and the scan
					// goes on past it to look for the real enclosing scope. Otherwise the opener
					// itself is returned.
					if (VlogCodeAutoEditAdvancedUtils.getInstance().isValidBlock(tokenAtOffset, token)) {
						continue;
					}

					return openDelimiterOffset;
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedKeywordNoSemi(token, hasSemicolon) ||
						VlogCodeAutoEditAdvancedUtils.getInstance().isClosedPreproc(token)) {
					// A closer right after a one-line-indent keyword or a random qualifier is not
					// treated as ending a block here, so the scan moves on.
					if (VlogCodeAutoEditAdvancedUtils.getInstance().isPrecededByOneLineIndentKeyword(acc.clone()) ||
							VlogCodeAutoEditAdvancedUtils.getInstance().isPrecededByRandomQulifier(acc.clone())) {
						continue;
					}

					int openDelimiterOffset = findMatchingOpenDelimiterOffset(document, acc.clone(), token, pairMatcher, monitor);
					if (openDelimiterOffset == -1) {
						return -1;
					}

					acc.reset(document, openDelimiterOffset);
					// When closers are still pending, the opener found here belongs to a nested
					// level, so the scan continues from it.
					if (unmatchedClosingTokens == 0) {
						return openDelimiterOffset;
					}
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenKeywordWithSemi(token)) {
					// An open keyword right after a one-line-indent keyword is part of that
					// one-line construct and does not anchor.
					VlogCodeTokenProcessor.Token prevNWSToken = VlogCodeAutoEditAdvancedUtils.getInstance().getPrevNWSToken(acc.clone());
					if (VlogCodeAutoEditAdvancedUtils.getInstance().isOneLineIndentKeyword(prevNWSToken)) {
						continue;
					}

					/*
					 *  If the keyword opens a valid block for the peeked scope, return the offset right after the keyword.
					 *  Otherwise, return the start offset of the keyword.
					 */
					if (VlogCodeAutoEditAdvancedUtils.getInstance().isValidBlock(token, peekScope)) {
						// A valid block for peekScope returns the offset just after the keyword: a
						// 5-character keyword at offset 40 gives 45.
						return token.getOffset() + token.getText().length();
					}


					return token.getOffset();
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenKeywordWithoutSemi(token) ||
						VlogCodeAutoEditAdvancedUtils.getInstance().isOpenPreproc(token)) {
					DocumentLineAccessor accClone = acc.clone();
					int enclosingDelimiterOffset = findEnclosingDelimiterOffset(document, accClone, peekScope, pairMatcher, monitor);
					if (enclosingDelimiterOffset == -1) {
						return -1;
					}

					acc.reset(document, enclosingDelimiterOffset);
					return enclosingDelimiterOffset;
				} else {
					// Any other word or bracket breaks the "; before keyword" pattern, so the flag
					// is cleared.
					hasSemicolon = false;
				}
			}

			/*
			 * if we reached line 0 and did not find any enclosing delimiter, then this means we are at module level, so return offset at the start of line 0. If line > 0, and no delimiter is found, the file might be missing tokens
			 * in the path to the enclosing delimiter, so the anchor can't be found.
			 */
			return acc.getLineNumber() == 0 ? 0 : -1;
		} catch (VlogCodeAutoEditOldEngineStrategy.FODCallLimitExceeded e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Zeroes the call counter whenever any call to this method exits, nested calls
			// included.
			fFODCallCounter = 0;
		}

		return -1;
	}

	/**
	 * Reads tokens back from a closer and returns the offset of its opener, the enclosing scope's
	 * offset when that decides the answer, 0 at module level, or -1.
	 */
	private int findMatchingOpenDelimiterOffset(IDocument document, DocumentLineAccessor acc,
			VlogCodeTokenProcessor.Token endDelimiter, ICharacterPairMatcher pairMatcher, AutoEditProgressMonitor monitor) {
		try {
			checkFODCallLimit();

			// A closer with no entry in pairedKeywords has no opener to search for and is treated as its
			// own anchor.
			if (!pairedKeywords.containsKey(endDelimiter.getText())) {
				return endDelimiter.getOffset();
			}

			boolean hasSemicolon = false;
			VlogCodeTokenProcessor.Token token = null;

			while ((token = acc.nextToken()) != null) {
				if (monitor.isCanceled()) {
					DVTLogger.INSTANCE.logError("Auto-indent timed out while searching for a matching open delimiter!");
					return -1;
				}

				if (!VlogCodeAutoEditAdvancedUtils.getInstance().isWordOrBracket(token)) {
					// Unlike in the enclosing search, the flag stays true once any ";" has been
					// seen in this scan, until a word or bracket clears it.
					if (token.getType() != 3 && !hasSemicolon) {
						hasSemicolon = ";".equals(token.getText());
					}

					continue;
				}

				if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedBracket(token)) {
					IRegion region = pairMatcher.match(document, token.getOffset());
					if (region == null) {
						// A bracket with no partner also clears the flag and is otherwise passed
						// over.
						hasSemicolon = false;
						continue;
					}

					acc.reset(document, region.getOffset());
					continue;
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedPreproc(token)) {
					// While looking for a preprocessor opener, a middle directive is passed over
					// rather than treated as a nested closer.
					if (VlogCodeAutoEditAdvancedUtils.getInstance().isMiddlePreproc(token) && VlogCodeAutoEditAdvancedUtils.getInstance().isClosedPreproc(endDelimiter)) {
						continue;
					}

					DocumentLineAccessor accClone = acc.clone();
					// A nested preprocessor closer is matched first, and the scan resumes from its
					// opener, so inner directive pairs are skipped.
					int openDelimiterOffset = findMatchingOpenDelimiterOffset(document, accClone, token, pairMatcher, monitor);
					if (openDelimiterOffset == -1) {
						hasSemicolon = false;
						return -1;
					}

					acc.reset(document, openDelimiterOffset);
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isElseKeyword(token)) {
					DocumentLineAccessor accClone = acc.clone();
					// endDelimiter becomes the peekScope of the enclosing search started at the
					// else.
					int enclosingDelimiterOffset = findEnclosingDelimiterOffset(document, accClone, endDelimiter, pairMatcher, monitor);
					if (enclosingDelimiterOffset == -1) {
						return -1;
					}

					acc.reset(document, enclosingDelimiterOffset);

					return enclosingDelimiterOffset;
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedKeywordSemi(token)) {
					DocumentLineAccessor accClone = acc.clone();
					// This count is decremented only in the open-keyword branch below, so it can
					// stay raised after this nested match returns.
					unmatchedClosingTokens++;
					int openDelimiterOffset = findMatchingOpenDelimiterOffset(document, accClone, token, pairMatcher, monitor);
					if (openDelimiterOffset == -1) {
						hasSemicolon = false;
						return -1;
					}

					acc.reset(document, openDelimiterOffset);
					// Reaching offset 0 means the nested search hit module level, so the scan
					// stops there as well.
					if (openDelimiterOffset == 0) {
						return openDelimiterOffset;
					}
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedKeywordNoSemi(token, hasSemicolon)) {
					// The false flag check is skipped when the closer follows a one-line-indent
					// keyword, because then it does not end a block.
					VlogCodeTokenProcessor.Token prevNWSToken = VlogCodeAutoEditAdvancedUtils.getInstance().getPrevNWSToken(acc.clone());
					if (VlogCodeAutoEditAdvancedUtils.getInstance().isOneLineIndentKeyword(prevNWSToken)) {
						continue;
					}

					DocumentLineAccessor accClone = acc.clone();
					int enclosingDelimiterOffset = findEnclosingDelimiterOffset(document, accClone, endDelimiter, pairMatcher, monitor);
					if (enclosingDelimiterOffset == -1) {
						hasSemicolon = false;
						return -1;
					}

					acc.reset(document, enclosingDelimiterOffset);
					if (enclosingDelimiterOffset == 0) {
						return enclosingDelimiterOffset;
					}
				} else {
					// Checked once against the closer being matched; each candidate opener below
					// needs it to be true, except an open keyword without semicolon, which is
					// passed over when it is false.
					boolean isValidBlock = VlogCodeAutoEditAdvancedUtils.getInstance().isValidBlock(token, endDelimiter);
					if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenBracket(token) && isValidBlock) {
						// An open bracket that forms a valid block with the closer is the opener.
						return token.getOffset();
					} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenPreproc(token) && isValidBlock) {
						DocumentLineAccessor accClone = acc.clone();
						int enclosingDelimiterOffset = findEnclosingDelimiterOffset(document, accClone, endDelimiter, pairMatcher, monitor);
						if (enclosingDelimiterOffset == -1) {
							return -1;
						}

						acc.reset(document, enclosingDelimiterOffset);

						return enclosingDelimiterOffset;
					} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenKeywordWithSemi(token) && !VlogCodeAutoEditAdvancedUtils.getInstance().isException(acc.clone(), token) && isValidBlock) {
						VlogCodeTokenProcessor.Token prevNWSToken = VlogCodeAutoEditAdvancedUtils.getInstance().getPrevNWSToken(acc.clone());
						if (VlogCodeAutoEditAdvancedUtils.getInstance().isOneLineIndentKeyword(prevNWSToken)) {
							continue;
						}

						// The matched opener settles one pending closer.
						if (unmatchedClosingTokens > 0 && isValidBlock) {
							unmatchedClosingTokens--;
						}

						return token.getOffset();
					} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenKeywordWithoutSemi(token)) {
						if (!isValidBlock) {
							continue;
						}

						DocumentLineAccessor accClone = acc.clone();
						int enclosingDelimiterOffset = findEnclosingDelimiterOffset(document, accClone, endDelimiter, pairMatcher, monitor);
						if (enclosingDelimiterOffset == -1) {
							return -1;
						}

						acc.reset(document, enclosingDelimiterOffset);
						return enclosingDelimiterOffset;
					} else {
						// Like the enclosing search, any other word or bracket clears the flag.
						hasSemicolon = false;
					}
				}
			}

			/*
			 * if we reached line 0 and did not find matching delimiter, then this means we are at module level, so return offset at the start of line 0. If line > 0, and no delimiter is found, the file might be missing
			 * tokens in the path to the matching delimiter, so the anchor can't be found.
			 */
			return acc.getLineNumber() == 0 ? 0 : -1;
		} catch (VlogCodeAutoEditOldEngineStrategy.FODCallLimitExceeded e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			fFODCallCounter = 0;
		}

		return -1;
	}

	@Override
	public int getAnchorForCloseDelimiter(IDocument document, int line,
			VlogCodeTokenProcessor.Token delimiter, ICharacterPairMatcher pairMatcher, AutoEditProgressMonitor monitor) {
		fFODCallCounter = 0;
		unmatchedClosingTokens = 0;

		// on first line, so the current line is the anchor
		if (line <= 0) {
			return line;
		}

		final DocumentLineAccessor acc = new DocumentLineAccessor(document, delimiter.getOffset(), fLinesLookback);

		// For type-4 delimiters, a closer whose partner cannot be found anchors to its own line.
		if (delimiter.getType() == 4) {
			IRegion region = pairMatcher.match(document, delimiter.getOffset());
			if (region == null) {
				return line;
			}

			if ("}".equals(delimiter.getText())) {
				/*
				 * if the closed delimiters is } try to find its enclosing scope (which could be on a previous line)
				 */
				int delimiterOffset = findEnclosingDelimiterOffset(document, acc, null, pairMatcher, monitor);
				if (delimiterOffset == -1) {
					return -1;
				}

				return VlogAutoEditUtils.getInstance().getLineOfOffset(document, delimiterOffset);
			}
		}

		/*
		 * If the delimiter is closed keyword look for the matching open
		 */
		int delimiterOffset;
		// A closer of this kind is searched as one pending level, starting at the closer's own
		// offset.
		if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedKeywordSemi(delimiter)) {
			unmatchedClosingTokens++;
			delimiterOffset = findMatchingOpenDelimiterOffset(document, acc, delimiter, pairMatcher, monitor);
		}
		/*
		 * For the rest of cases just find enclosing delimiter.
		 */
		else {
			delimiterOffset = findEnclosingDelimiterOffset(document, acc, null, pairMatcher, monitor);
		}

		return delimiterOffset == -1 ? -1 : VlogAutoEditUtils.getInstance().getLineOfOffset(document, delimiterOffset);
	}

	@Override
	public int getAnchorForNewLine(IDocument document, int line, int lineOffset, ISourceViewer fSourceViewer, ICharacterPairMatcher pairMatcher, AutoEditProgressMonitor monitor) {
		// Zeroes only the call counter before the line-start scan.
		fFODCallCounter = 0;

		final DocumentLineAccessor acc = new DocumentLineAccessor(document, lineOffset, fLinesLookback);

		// first, search for the first non whitespace token
		VlogCodeTokenProcessor.Token token = null;
		// Skips type-3 tokens so that the loop below starts at the first other token, if any.
		while ((token = acc.nextToken()) != null) {
			if (token.getType() != 3) {
				break;
			}
		}

		if (token == null) {
			return line; // nothing found
		}

		// Formatting preferences are read once, at that first token, for the shouldIgnoreLine
		// checks below.
		CFPreferences formatPreferences = VlogCodeAutoEditAdvancedUtils.getInstance().getFormatPreferences(fSourceViewer, document, token.getOffset());

		// A do-while, so the token already read is handled before the next is fetched; continue
		// also fetches the next token.
		do {
			if (monitor.isCanceled()) {
				DVTLogger.INSTANCE.logError("Auto-indent timed out while searching for an anchor for new line!");
				return -1;
			}

			/*
			 * only words and brackets are relevant
			 */
			if (VlogCodeAutoEditAdvancedUtils.getInstance().isWordOrBracket(token)) {
				/*
				 * Closed brackets should be consumed but shouldn't break the scan.
				 */
				if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedBracket(token)) {
					IRegion region = pairMatcher.match(document, token.getOffset());
					if (region != null) {
						acc.reset(document, region.getOffset());
					}
				}
				/*
				 * Lines that should be ignored are skipped entirely.
				 */
				else if (VlogCodeAutoEditAdvancedUtils.getInstance().shouldIgnoreLine(document, acc.getLineNumber(), formatPreferences)) {
					// Resetting to the start of the line drops the rest of that line from the
					// scan.
					acc.reset(document, VlogAutoEditUtils.getInstance().getLineOffset(document, acc.getLineNumber()));
				}
				/*
				 * Constraint and struct keywords anchor the current line.
				 */
				else if (VlogCodeAutoEditAdvancedUtils.getInstance().isConstraintKeyword(token) || VlogCodeAutoEditAdvancedUtils.getInstance().isStructKeyword(token)) {
					// Returns a line number, not an offset, unlike the private searches.
					return acc.getLineNumber();
				}
				/*
				 * Open keywords that need a semicolon anchor the current line, unless preceded by a one-line indent keyword.
				 */
				else if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenKeywordWithSemi(token)) {
					VlogCodeTokenProcessor.Token prevNWSToken = VlogCodeAutoEditAdvancedUtils.getInstance().getPrevNWSToken(acc.clone());
					if (VlogCodeAutoEditAdvancedUtils.getInstance().isOneLineIndentKeyword(prevNWSToken)) {
						continue;
					}

					return acc.getLineNumber();
				}
				/*
				 * Other open keywords, one-line indent keywords and open preprocessor directives are anchored by their enclosing delimiter.
				 */
				else if (VlogCodeAutoEditAdvancedUtils.getInstance().isOpenKeywordWithoutSemi(token) ||
						VlogCodeAutoEditAdvancedUtils.getInstance().isOneLineIndentKeyword(token) ||
						VlogCodeAutoEditAdvancedUtils.getInstance().isOpenPreproc(token)) {
					// The enclosing scope's line is used, found from a clone so acc is not moved.
					int anchorOffset = findEnclosingDelimiterOffset(document, acc.clone(), null, pairMatcher, monitor);
					return anchorOffset == -1 ? -1 : VlogAutoEditUtils.getInstance().getLineOfOffset(document, anchorOffset);
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isElseKeyword(token) || VlogCodeAutoEditAdvancedUtils.getInstance().isClosedKeywordNoSemi(token, true) ||
						VlogCodeAutoEditAdvancedUtils.getInstance().isClosedPreproc(token)) {
					// Passing true for hasSemicolon here puts these closers through the same
					// enclosing search as else and closing directives.
					int anchorOffset = findEnclosingDelimiterOffset(document, acc.clone(), null, pairMatcher, monitor);
					return anchorOffset == -1 ? -1 : VlogAutoEditUtils.getInstance().getLineOfOffset(document, anchorOffset);
				} else if (VlogCodeAutoEditAdvancedUtils.getInstance().isClosedKeywordSemi(token)) {
					// Raised while the opener is searched and lowered once it is found, so the
					// count keeps its value from before this closer.
					unmatchedClosingTokens++;
					int openDelimiterOffset = findMatchingOpenDelimiterOffset(document, acc.clone(), token, pairMatcher, monitor);
					if (openDelimiterOffset == -1) {
						return -1;
					}

					acc.reset(document, openDelimiterOffset);

					if (unmatchedClosingTokens > 0) {
						unmatchedClosingTokens--;
					}

					VlogCodeTokenProcessor.Token tokenAtOffset = VlogCodeAutoEditAdvancedUtils.getInstance().getTokenAtOffset(document, openDelimiterOffset);
					// An opener that does not form a valid block anchors its own line; a valid
					// block is complete, so the scan goes on before it.
					if (!VlogCodeAutoEditAdvancedUtils.getInstance().isValidBlock(tokenAtOffset, token)) {
						return VlogAutoEditUtils.getInstance().getLineOfOffset(document, openDelimiterOffset);
					}
				}
			}
		} while ((token = acc.nextToken()) != null);

		/*
		 * if we reached line 0 and did not find any enclosing delimiter, then this means we are at module level, so return offset at the start of line 0. If line > 0, and no delimiter is found, the file might be missing tokens
		 * in the path to the enclosing delimiter, so the anchor can't be found.
		 */
		return acc.getLineNumber() == 0 ? 0 : -1;
	}

	@Override
	public int getAnchorLine(IDocument document, DocumentCommand command, ISourceViewer fSourceViewer, ICharacterPairMatcher pairMatcher, AutoEditProgressMonitor monitor) {
		try {
			int line = document.getLineOfOffset(command.offset);

			if (line == 0) {
				return line;
			}

			// The scan starts at the beginning of the command's line, not at the command offset
			// itself.
			int anchorForNewLine = getAnchorForNewLine(document, line, document.getLineOffset(line), fSourceViewer, pairMatcher, monitor);
			if (anchorForNewLine != -1) {
				return anchorForNewLine;
			}

			return 0;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return 0;
	}
}
