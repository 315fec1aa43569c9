/*
 * Builds indentation decisions on top of the inherited scope tracking. Unless usesAlternateLayout
 * returns true, each token is passed to the CFIndentScanner given through setCFTokenScanner.
 * processChunk forces indent zero on a line whose first chunk of a partition starts with "<'", or
 * whose last chunk starts with "'>". tokenAdded remembers the latest token, and isIndentable uses
 * it to decide whether a break may come before the current token; setStrategy clears it so every
 * run starts empty. hasLineBreakRule finds the next possible break point after a token in its
 * chunk and asks the indent scanner whether the line wraps there.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * The scanner used to scan tokens and perform indentation
 */
public class PSSCFIndentScanner extends PSSCFScopeScanner implements ICFIndentScannerImpl {

	/**
	 * This is the object given to setCFTokenScanner, cast to the indent type; it is set only
	 * there, so that call must come before any chunk or token is processed.
	 */
	private CFIndentScanner fCFIndentScanner;

	/**
	 * Null until the first token of a run is recorded, and isIndentable allows a break while it is
	 * null.
	 */
	private CFToken fPrevToken;

	public PSSCFIndentScanner(CFModel model) {
		super(model);
	}

	@Override
	public void setCFTokenScanner(CFTokenScanner cfTokenScanner) {
		super.setCFTokenScanner(cfTokenScanner);
		// The cast throws ClassCastException if the scanner is not a CFIndentScanner.
		fCFIndentScanner = (CFIndentScanner) cfTokenScanner;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy) {
		super.setStrategy(strategy);
		// Clears the token kept from an earlier run so it cannot affect the first token of this
		// one.
		fPrevToken = null;
	}

	@Override
	public void processChunk(CFChunk chunk) {
		super.processChunk(chunk);

		// The superclass call runs first, so inherited handling still sees a null chunk.
		if (chunk == null) {
			return;
		}

		String chunkValue = chunk.getText();

		CFPartition partition = chunk.getPartition();
		if (partition == null) {
			return;
		}

		// Both forced-indent cases require the chunk to begin its line; text starting elsewhere on
		// a line keeps its computed indent.
		if (partition.isFirstChunk(chunk) && chunk.isFirstInLine()) {
			if (chunkValue.startsWith("<'")) {
				fCFIndentScanner.setForcedIndent(0);
			}
		}

		if (partition.isLastChunk(chunk) && chunk.isFirstInLine()) {
			if (chunkValue.startsWith("'>")) {
				fCFIndentScanner.setForcedIndent(0);
			}
		}
	}

	@Override
	public void processToken(CFToken token) {
		super.processToken(token);

		// A subclass returning true from usesAlternateLayout skips the default per-token indent
		// entirely.
		if (usesAlternateLayout()) {
			return;
		}

		// isActive is inherited from PSSCFPreprocScanner, where it returns false, so unless
		// overridden every token is indented.
		if (!isActive()) {
			fCFIndentScanner.indentToken(token);
		}
	}

	@Override
	public void tokenAdded(CFToken token) {
		super.tokenAdded(token);

		if (!isActive()) {
			// isIndentable compares the token it is given against this stored one.
			fPrevToken = token;
		}
	}

	public CFToken getParamStart(CFToken token) {
		return token;
	}

	/**
	 * Check if a line break should be added before the passed token
	 *
	 * @param token
	 *            Passed token
	 * @return true if a line break should be added
	 */
	public boolean isIndentable(CFToken token) {

		// No token, or one inside an expansion, never gets a break.
		if (token == null) {
			return false;
		}

		if (token.isInExpansion()) {
			return false;
		}

		// A type-4 token starting with ';' or ',' never gets a break before it, even right after
		// '{'; only the first character of the text is checked.
		if (token.getType() == 4) {
			char c = token.getText().charAt(0);
			if (';' == c || ',' == c) {
				return false;
			}
		}

		if (fPrevToken == null) {
			return true;
		}

		// A break is allowed after a type-3 token, after { } ; , (, or before whitespace, {, } or
		// ); e.g. previous "(" and current "x" passes the after-check.
		if (fPrevToken.getType() == 3) {
			return true;
		}

		if (allowLineBreakAfterSingleCharToken(fPrevToken)) {
			return true;
		}

		if (allowLineBreakBeforeSingleCharToken(token)) {
			return true;
		}

		return false;
	}

	public boolean hasLineBreakRule(CFToken token) {

		if (token == null) {
			return false;
		}
		// A token that already allows a break after it (one of { } ; , () gives false here.
		if (allowLineBreakAfterSingleCharToken(token)) {
			return false;
		}

		CFChunk chunk = token.getChunk();
		if (chunk == null) {
			return false;
		}

		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return false;
		}

		// token.getOffset() + 1 is used as an index into the chunk text; e.g. token "x" in chunk
		// "x+y)" at position 100 skips '+' and 'y' and stops at ')', index 3, giving 103.
		int nextWSOffsetInLineAfterWS = getNextPotentialLineBreakOffsetInLineAfterWS(chunk,
				token.getOffset() + 1);

		if (fCFIndentScanner.isWrappedAt(nextWSOffsetInLineAfterWS, lineInfo)) {
			return true;
		}

		return false;

	}

	private boolean allowLineBreakBeforeSingleCharToken(CFToken token) {

		if (token == null) {
			return false;
		}

		if (token.getType() == 4) {
			char c = token.getText().charAt(0);
			return allowLineBreakBeforeChar(c);
		}

		return false;
	}

	/**
	 * Characters before which a line break may be inserted.
	 */
	private boolean allowLineBreakBeforeChar(char c) {
		if (Character.isWhitespace(c)) {
			return true;
		}
		if ('{' == c || '}' == c || ')' == c) {
			return true;
		}

		return false;
	}

	private boolean allowLineBreakAfterSingleCharToken(CFToken token) {

		if (token == null) {
			return false;
		}

		if (token.getType() == 4) {
			char c = token.getText().charAt(0);
			return allowLineBreakAfterChar(c);
		}

		return false;
	}

	/**
	 * Characters after which a line break may be inserted.
	 */
	private boolean allowLineBreakAfterChar(char c) {
		if ('{' == c || '}' == c || ';' == c || ',' == c || '(' == c) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a model position, chunk position plus index: at a before-char, one past an
	 * after-char, or the chunk end if neither occurs; '{' and '}' are in both sets and the before
	 * test runs first, so they give their own index.
	 */
	private int getNextPotentialLineBreakOffsetInLineAfterWS(CFChunk chunk, int startOffsetInChunk) {
		String chunkValue = chunk.getText();

		for (int i = startOffsetInChunk; i < chunkValue.length(); i++) {
			char c = chunkValue.charAt(i);
			if (allowLineBreakBeforeChar(c)) {
				return chunk.getPosition() + i;
			}
			if (allowLineBreakAfterChar(c)) {
				return chunk.getPosition() + i + 1;
			}
		}

		return chunk.getPosition() + chunkValue.length();
	}

	/**
	 * These hooks add no PSS behaviour: three report false and adjustForToken does nothing.
	 */
	public boolean handlesToken(CFToken token) {
		return false;
	}

	public boolean isSameLineElseRule(CFToken token) {
		return false;
	}

	public boolean isParamScanEnabled() {
		return false;
	}

	public void adjustForToken(CFToken token) {
	}
}
