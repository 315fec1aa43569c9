package ro.evvono.vlogdt.ui.editor.edit.strategy;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Holds per-call state in fFODCallCounter, so one shared instance must not serve two searches at
 * the same time.
 */
public class VlogAutoEditOldEngineRefLineFinder implements VlogAutoEditOldEngineKeywordSets {


	/*
	 * Used to avoid extended system-lock to the old auto-indentation engine.
	 * In special cases, the auto-indentation may try to process large
	 * chunks of code before indentation which may not reach the end.
	 */
	protected int fFODCallCounter;
	protected int fLinesLookback;
	private static VlogAutoEditOldEngineRefLineFinder INSTANCE;
	private static final Object LOCK = new Object();


	/**
	 * The null check sits outside the lock and is not repeated inside, so two threads racing here
	 * can each create an instance.
	 */
	public static VlogAutoEditOldEngineRefLineFinder getInstance() {
		if (INSTANCE == null) {
			synchronized(LOCK) {
				INSTANCE = new VlogAutoEditOldEngineRefLineFinder();
			}
		}
		return INSTANCE;
	}

	/**
	 * Sets the number of lines to lookback in order to find a matching pair
	 * for auto-indentation.
	 * @param linesLookback the number of lines to search through
	 */
	public void setLinesLookback (int linesLookback) {
		this.fLinesLookback = linesLookback;
	}

	protected void checkFODCallLimit () throws VlogCodeAutoEditOldEngineStrategy.FODCallLimitExceeded {
		// Post-increment: with fLinesLookback 100, the exception comes on the 102nd call of one
		// search, counting recursive calls.
		if (fFODCallCounter++ > fLinesLookback) {
			throw new VlogCodeAutoEditOldEngineStrategy.FODCallLimitExceeded();
		}
	}

	public IndentBundle endDelimiterIndent (IDocument document, int line, VlogCodeTokenProcessor.Token delimiter,  ICharacterPairMatcher pairMatcher) {

		try {
			// Type 4 marks bracket tokens; they are matched by the pair matcher rather than by
			// keyword search.
			if (delimiter.getType()==4) {
				IRegion region = pairMatcher.match(document, delimiter.getOffset());
				if(region == null)
					return new IndentBundle(line);

				return new IndentBundle(document.getLineOfOffset(region.getOffset()), bracketIndentCondition(delimiter));
			}

			// go to previous line
			int startLine = line - 1;

			// set offset to the last character of the previous line
			IRegion startLineInfo = document.getLineInformation(startLine);

			// The backward scan starts at the end of the line before the delimiter, so the
			// delimiter itself is never reconsidered.
			int startOffset = startLineInfo.getOffset() +  startLineInfo.getLength();

			int indLine = -1;

			try {
				// Reset before and after each search so the call limit applies to each search
				// separately.
				fFODCallCounter = 0;
				indLine = findMatchingOpenDelimiter(document, new DocumentLineAccessor(document, startOffset, fLinesLookback), delimiter, true, pairMatcher);
			} catch (VlogCodeAutoEditOldEngineStrategy.FODCallLimitExceeded e) {
				DVTLogger.INSTANCE.logError("Location 1: Auto-identation FOD call " + fLinesLookback + " limit reached.");
			} finally {
				fFODCallCounter = 0;
			}
			// If no match is found or the limit is hit, the delimiter's own line is used as
			// reference.
			if(indLine == -1)
				indLine =line;

			return new IndentBundle(indLine);
		} catch (BadLocationException e1) {
			// simply do not set any mark
			return new IndentBundle(line);
		}
	}

	private boolean bracketIndentCondition (VlogCodeTokenProcessor.Token delimiter) {
		return ")".equals(delimiter.getText());//single class indent condition
	}

	/**
	 * Searches backwards, token by token, for the line of the open delimiter matching the given end delimiter.
	 * @return the line of the matching open delimiter, or -1 if none was found
	 */
	private int findMatchingOpenDelimiter (IDocument document, DocumentLineAccessor acc, VlogCodeTokenProcessor.Token endDelimiter, boolean fastMode, ICharacterPairMatcher pairMatcher) throws VlogCodeAutoEditOldEngineStrategy.FODCallLimitExceeded {

		// avoid extended system-lock on the old auto-engine and force return if a limit of iterations is detected
		checkFODCallLimit();

		// check if the end delimiter is supported by our code
		if (!pairedKeywords.containsKey(endDelimiter.getText()))
			return -1;


		boolean hasSemicolon = false;

		VlogCodeTokenProcessor.Token token;
		while ((token = acc.nextToken()) != null) {

			if (!VlogCodeAutoEditOldEngineUtils.getInstance().isWordOrBracket(token)) {

				// Type 3 tokens (comments) leave the semicolon flag untouched, so "; // x" still
				// counts as ending with a semicolon.
				if (token.getType()!= 3)
					hasSemicolon = ";".equals(token.getText());

				continue;
			}

			// Fast mode only treats the same closer or "end" as nested; otherwise any closed
			// keyword counts.
			boolean isEndDelimiter = fastMode ? fastModeEndDelimiter(endDelimiter, token, hasSemicolon) :
				VlogCodeAutoEditOldEngineUtils.getInstance().isClosedKeyword(token, hasSemicolon);

			// special case: check if we have a closed bracket, in order to skip the entire block
			if (VlogCodeAutoEditOldEngineUtils.getInstance().isClosedBracket(token)) {
				// A closed bracket jumps the scan to its match so keywords inside the bracket are
				// not counted; if no match is found, the scan goes on token by token.
				IRegion region = pairMatcher.match(document, token.getOffset());
				if(region == null){
					hasSemicolon = false;
					continue;
				}
				// consume the line based on the found match
				acc.reset(document, region.getOffset());
				continue;
			}

			// check if we find an end-delimiter
			else if (isEndDelimiter && !VlogCodeAutoEditOldEngineUtils.getInstance().isException(acc.clone(), token)) {

				// The nested search works on a clone; only a successful match moves acc past the
				// inner block, and a failed one leaves it unchanged.
				DocumentLineAccessor accClone = acc.clone();

				// try to find the matching opening delimiter for the new delimiter
				if (findMatchingOpenDelimiter(document, accClone, token, fastMode, pairMatcher) == -1) { // if an appropriate open keyword has not been found
					hasSemicolon = false;
					continue;
				} else {
					// get back to the position where you were before this call
					acc.copyFrom(accClone);
				}

			} // if open-delimiter found
			else if (VlogCodeAutoEditOldEngineUtils.getInstance().isOpenBracket(token) || (VlogCodeAutoEditOldEngineUtils.getInstance().isOpenKeyword(token) && !VlogCodeAutoEditOldEngineUtils.getInstance().isException(acc.clone(), token))) {

				String[] blockKeywords = pairedKeywords.get(endDelimiter.getText());
				for (String blockKeyword  : blockKeywords)
					if (blockKeyword.equals(token.getText()))
						return acc.getLineNumber(); //we have found the matching word (needed_word)
			}


			// Any word token clears the flag, so it reflects only what comes directly after the
			// current token in source order.
			hasSemicolon = false;

		} // while has tokens

		// no match has been identified
		return -1;
	}


	private boolean fastModeEndDelimiter (VlogCodeTokenProcessor.Token endDelimiter, VlogCodeTokenProcessor.Token token, boolean hasSemicolon) {
		if (endDelimiter == null || token == null)
			return false;

		boolean fastEndDelimiter = false;

		// use some additional checks on keywords and rules on how to treat their combinations with semicolons
		if (endDelimiter.getType() == 2 && token.getType() == 2) {
			String value = token.getText();
			fastEndDelimiter = endDelimiter.getText().equals(value) || "end".equals(value);

			if (fastEndDelimiter && !hasSemicolon) { //has no semicolon

				// A while with no semicolon after it is not treated as closing a do block here.
				if (whileKeywords.contains(value))
					return false;
			}

		}

		return fastEndDelimiter;
	}

	/**
	 * At the point of call, the character at the offset is the character which will be replaced at the '\n'.
	 */
	public IndentBundle newLineIndent (IDocument document, int line, int offset, ICharacterPairMatcher pairMatcher) {
		// we assume the default mark is with no increase
		DocumentLineAccessor acc = new DocumentLineAccessor(document, offset, fLinesLookback);

		// Empty lines are not skipped, and at first only the line before the cursor is scanned.
		acc.setBlankLinesLeft(0); // ignore no empty lines
		acc.setMaxLines(1); // allow only the first keyword to handle the indentation of the next line
		VlogCodeTokenProcessor.Token token;
		// Trailing comments are skipped so the last real token decides the indent.
		while  ((token = acc.nextToken()) != null && token.getType()==3) {
			// skip any comments from the end of the line
		}

		if (token==null)
			return new IndentBundle(line);

		// do not indent on a line ending with ';'
		boolean hasSemicolon = token.getText().endsWith(";");
		if (hasSemicolon) { // if there is a ;
			// After a semicolon the statement may have started on an earlier line, so the scan may
			// reach back up to fLinesLookback lines.
			acc.setMaxLines(fLinesLookback); // we have a changing-line indicator, we can open our recursive call stack
		}

		// get out token by token
		do {

			if (VlogCodeAutoEditOldEngineUtils.getInstance().isWordOrBracket(token)) {

				// check if we encountered the end for a block delimiter between double-quotes or parantheses (e.g. <id>{<expression}<no;>)
				if (VlogCodeAutoEditOldEngineUtils.getInstance().isClosedBracket(token)) {

					// try to find the appropriate open paranthesis/double-quotes
					IRegion region = pairMatcher.match(document, token.getOffset());
					if(region!=null){
						acc.reset(document, region.getOffset()); //consume our current line base don the found region

						// we may get on the same line with a pseudo-closed paranthesis (e.g >> function id (
						if (!hasSemicolon && line > acc.getLineNumber()) {

							return new IndentBundle(acc.getLineNumber(), bracketIndentCondition(token));
						}
					}
				}
				// in case of && "($" or "f(.."
				else if (VlogCodeAutoEditOldEngineUtils.getInstance().isOpenBracket(token)) {
					// return the current line indented if  >> [
					// return the prev line indented if has semicolon >> has[
					return new IndentBundle(hasSemicolon ? acc.getLineNumber() : line, true);
				} else if (VlogCodeAutoEditOldEngineUtils.getInstance().isOpenKeyword(token) && !VlogCodeAutoEditOldEngineUtils.getInstance().isException(acc.clone(), token)
						&& !VlogCodeAutoEditOldEngineUtils.getInstance().isOneLineIndentKeyword(token)) {

					// With a semicolon the reference is the opener's line; without one, the
					// current line, with increased indent.
					return new IndentBundle(hasSemicolon ? acc.getLineNumber() : line, true);
				}
				// check if we have met a closed keyword
				else if (VlogCodeAutoEditOldEngineUtils.getInstance().isClosedKeyword(token, true) && !VlogCodeAutoEditOldEngineUtils.getInstance().isException(acc.clone(), token)) {

					DocumentLineAccessor accClone = acc.clone();

					// try to find the matching opening delimiter for the new delimiter
					try {
						fFODCallCounter = 0;
						if (findMatchingOpenDelimiter(document, accClone, token, true, pairMatcher) == -1) {

							if (VlogCodeAutoEditOldEngineUtils.getInstance().isOneLineIndentKeyword(token))
								return new IndentBundle(hasSemicolon ? acc.getLineNumber() : line, !hasSemicolon);

							// When no opener is found the closer is ignored and the scan goes on;
							// a one-line keyword returns first.
							continue;
						} // if matching open-keyword

					} catch (VlogCodeAutoEditOldEngineStrategy.FODCallLimitExceeded e) {
						DVTLogger.INSTANCE.logError("Location 2: Auto-identation FOD call " + fLinesLookback + " limit reached.");
						// When the limit is hit the indent falls back to the current line,
						// increased only if there is no semicolon.
						return new IndentBundle(line, !hasSemicolon);
					} finally {
						fFODCallCounter = 0;
					}

					// reset the lines mark of the accessor
					acc.copyFrom(accClone);

					// the part of the valid clause starts on the line previous to the line we
					// have pressed enter
					if (line > acc.getLineNumber())
						return new IndentBundle(hasSemicolon ? acc.getLineNumber() : line, false);

				} // if closed keyword
				else if (VlogCodeAutoEditOldEngineUtils.getInstance().isOneLineIndentKeyword(token))
					return new IndentBundle(hasSemicolon ? acc.getLineNumber() : line, !hasSemicolon);
			}

		} while ((token = acc.nextToken()) != null);

		return new IndentBundle(line);
	}
}
