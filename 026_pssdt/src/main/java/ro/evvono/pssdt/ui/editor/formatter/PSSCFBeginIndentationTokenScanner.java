package ro.evvono.pssdt.ui.editor.formatter;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFBeginIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFBeginIndentScannerImpl;

/**
 * Class implemented to manage begin preferences
 */
public class PSSCFBeginIndentationTokenScanner extends PSSCFIndentScanner implements ICFBeginIndentScannerImpl {

	private Set<Character> fNoCurlyOnSameLineChars;

	private CFBeginIndentScanner fCFBeginIndentScanner;

	public PSSCFBeginIndentationTokenScanner(CFModel model) {
		super(model);
	}

	@Override
	public void setCFTokenScanner(CFTokenScanner cfTokenScanner) {
		super.setCFTokenScanner(cfTokenScanner);
		// The cast assumes the wrapped scanner is a CFBeginIndentScanner; any other type fails
		// here with a ClassCastException.
		fCFBeginIndentScanner = (CFBeginIndentScanner) cfTokenScanner;
	}

	@Override
	public void processToken(CFToken token) {
		super.processToken(token);

		if (!isActive()) {

			String tokenValue = token.getText();
			if (tokenValue == null) {
				return;
			}

			// A token whose value is null never reaches the begin-brace rules.
			processPreprocToken(token);
		}
	}

	@Override
	public boolean usesAlternateLayout() {
		// Returning true makes the inherited processToken skip the normal per-token indent, so
		// this scanner only moves opening braces.
		return true;
	}

	/**
	 * Checks out if the begin prefs should take place
	 *
	 * @param token
	 *            Current token
	 * @return true if the changes have been made
	 */
	public boolean processPreprocToken(CFToken token) {

		// The new-line rule applies only to a "{" that is not the first non-whitespace token on
		// its line, so a brace that already starts a line is left alone.
		if (fFormatPreferences.isBeginStyleTwo() && !token.isFirstOnLine() && token.getType() == 4
				&& "{".equals(token.getText())) {

			CFChunk chunk = token.getChunk();
			if (chunk == null) {
				return false;
			}

			CFLineInfo lineInfo = chunk.getLineInfo();
			if (lineInfo == null) {
				return false;
			}

			boolean tryNewLine = false;

			// The search starts one past the brace. A result of -1 means the block is not closed
			// on this line; otherwise the result is where the closing brace sits.
			int closingCurlyOffsetInLineAfterWS = lineInfo.findClosingBrace(token.getOffset() + 1, chunk);

			// A block left open on this line is always moved. A block closed on the same line is
			// moved only when wrapping is enabled and the closing brace would pass the wrap limit.
			if (closingCurlyOffsetInLineAfterWS == -1) {
				tryNewLine = true;
			} else if (fFormatPreferences.isLineWrapEnabled()
					&& fCFBeginIndentScanner.isWrappedAt(closingCurlyOffsetInLineAfterWS, lineInfo)) {
				tryNewLine = true;
			}

			if (tryNewLine) {
				return fCFBeginIndentScanner.tryScopeHook(token);
			}
		} else if (fFormatPreferences.isBeginStyleThree() && token.isFirstOnLine() && token.getType() == 4
				&& "{".equals(token.getText())) {

			CFChunk chunk = token.getChunk();
			if (chunk == null) {
				return false;
			}

			CFLineInfo lineInfo = chunk.getLineInfo();
			if (lineInfo == null) {
				return false;
			}

			int closingCurlyOffsetInLineAfterWS = lineInfo.findClosingBrace(token.getOffset() + 1, chunk);

			if (closingCurlyOffsetInLineAfterWS == -1) {
				return fCFBeginIndentScanner.hasLineBreakRule(token);
			}
		}

		// Also reached when neither rule matches, or when the new-line rule found nothing to
		// change.
		return false;
	}

	/**
	 * Checks out if the begin curly could be moved to the previous line
	 *
	 * @param token
	 *            Current token
	 * @return true if the move is allowed
	 */
	public boolean getLineIndent(CFToken token) {

		// The set is built lazily, on first use, and then kept for later calls.
		if (fNoCurlyOnSameLineChars == null) {
			fNoCurlyOnSameLineChars = new HashSet<Character>();
			fNoCurlyOnSameLineChars.add('{');
			fNoCurlyOnSameLineChars.add(';');
		}

		CFLineInfo prevLineInfo = model.findPreviousNonBlankLineBefore(token.getLine());
		if (prevLineInfo != null) {
			// A previous line ending in "{" or ";" means the brace would join a finished statement
			// or an open block, so it stays on its own line.
			if (prevLineInfo.endsWithAny(fNoCurlyOnSameLineChars)) {
				return false;
			}

			String prevLineContent = prevLineInfo.getText();
			// A previous line holding only "<'" also keeps the brace on its own line.
			if (prevLineContent != null && "<'".equals(prevLineContent.trim())) {
				return false;
			}
		}

		return true;
	}
}
