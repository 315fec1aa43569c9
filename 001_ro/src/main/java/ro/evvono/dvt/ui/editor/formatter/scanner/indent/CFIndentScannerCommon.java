/*
 * Computes indentation and line wrapping for the formatter's token stream, recording each decision
 * as edit actions on chunks and as indent and wrap state on the model's line records. For each
 * token, indentToken runs a fixed chain: comment-state cleanup, parameter-list countdowns,
 * optional queuing of parameter tokens, the implementation's own hook, comment or overflow
 * wrapping, merging into a wrapped previous line, and finally plain alignment. Line indents come
 * from currentIndent plus depth times indentSize, or from a one-line forced indent. Wrapped lines
 * use the indent captured at the last keyword plus extraLevels. Parameter state set by onOpenBrace
 * is read by indentToken, onStatementEnd, onCloseBrace and afterCloseBrace, so these calls must
 * arrive in scan order, and setStrategy must run before any indenting.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * The implementation object goes to the scope-scanner base and is also kept as impl for the
 * indent-specific callbacks.
 */
public abstract class CFIndentScannerCommon extends CFScopeScanner {

	/**
	 * Columns per indent level, read from the viewer configuration in setStrategy; it is 0 until
	 * then.
	 */
	protected int indentSize;
	/**
	 * Text inserted before a wrapped token to start a new line; setStrategy loads it from the
	 * configuration's line separator.
	 */
	private String indentString;
	/**
	 * Column limit from preferences; a line whose computed end column passes it becomes a
	 * candidate for wrapping.
	 */
	protected int lineWidth;
	/**
	 * Base column of the current line; it starts at the model's tab size and resetDepths moves it
	 * to the next line's indent.
	 */
	protected int currentIndent;
	/**
	 * Overrides getExpectedIndent while not -1; resetDepths clears it, so a forced indent lasts
	 * for one line.
	 */
	protected int forcedIndent = -1;

	/**
	 * Indent snapshot taken at the last keyword; continuation lines are measured from it.
	 */
	private int startIndent;
	/**
	 * Reset to 0 at each keyword and lowered on each non-cancelled depth decrement, so
	 * continuation indent can drop below startIndent: startIndent 8, indentSize 4, extraLevels -1
	 * gives 4.
	 */
	private int extraLevels;

	/**
	 * True from the opening paren at brace depth 1 until afterCloseBrace sees depth 0 again.
	 */
	private boolean inParams;
	/**
	 * Set on the opening paren so that the next token reaching indentToken skips the
	 * parameter-wrap step; cleared for every token that gets past that step.
	 */
	private boolean skipWrap;
	/**
	 * Set when a parameter list closes, so that the first token after it still goes through the
	 * parameter-wrap step once.
	 */
	private boolean afterParams;
	/**
	 * Set when style two merged the paren or closing paren onto the previous line; the next
	 * indentToken clears it and returns early.
	 */
	private boolean parenWrapped;
	/**
	 * Stays true until a paramCountdown reaches zero in indentToken; afterCloseBrace uses it to
	 * treat an empty list differently.
	 */
	private boolean emptyParams;
	/**
	 * Counts down non-type-3 tokens in indentToken; at 0 the token may be wrapped, and -1 means
	 * the countdown is off.
	 */
	private int paramCountdown = -1;
	/**
	 * Number of parameters started in the current list, raised each time argCountdown reaches 0.
	 */
	private int paramIndex;
	/**
	 * Like paramCountdown, but reaching 0 marks the token as the first word of a parameter and
	 * raises paramIndex.
	 */
	private int argCountdown;
	/**
	 * Whether the latest ',' or ';' in the queue began its line; onCloseBrace then leaves the next
	 * parameter after it.
	 */
	private boolean lastCommaEndsLine;
	/**
	 * Tokens held back in more-per-line mode and laid out by onCloseBrace once the final parameter
	 * count is known.
	 */
	private ArrayList<CFToken> pendingTokens;

	protected ICFIndentScannerImpl impl;

	protected CFIndentScannerCommon(CFModel model, ICFIndentScannerImpl impl) {
		super(model, impl);
		this.currentIndent = model.getTabSize();
		this.forcedIndent = -1;
		inParams = false;
		skipWrap = false;
		afterParams = false;
		paramCountdown = -1;
		this.impl = impl;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy) {
		// The super call has to come first, because this.strategy is read right after it.
		super.setStrategy(strategy);

		final DVTSourceViewerConfiguration config = this.strategy.getSourceViewerConfiguration();

		indentSize = getIndentWidth(config);
		indentString = config.getLineSeparator();
		lineWidth = prefs.getLineWrapThreshold(false);
	}

	@Override
	public void onKeyword(CFToken keyword) {
		super.onKeyword(keyword);
		// Runs after super.onKeyword so that pendingDepth already reflects the keyword.
		startIndent = getNextIndent();
		extraLevels = 0;
	}

	@Override
	public void decrementNestingDepth(boolean cancelled) {
		super.decrementNestingDepth(cancelled);
		// A cancelled decrement leaves extraLevels unchanged.
		if (!cancelled)
			extraLevels--;
	}

	public int getExpectedIndent() {
		if (forcedIndent != -1)
			return forcedIndent;
		// Example: currentIndent 4, nestingDepth 2, indentSize 4 gives 12; a negative sum is
		// clamped to 0.
		return Math.max(currentIndent + nestingDepth * indentSize, 0);
	}

	private int getNextIndent() {
		// Same formula with pendingDepth, the depth the following line will have.
		return Math.max(currentIndent + pendingDepth * indentSize, 0);
	}

	public void setLevel(int level) {
		this.pendingDepth = level;
	}

	private int getContinuationIndent() {
		return startIndent + extraLevels * indentSize;
	}

	public void setForcedIndent(int indent) {
		forcedIndent = indent;
	}

	public void setCurrentIndent(int indent) {
		this.currentIndent = indent;
	}

	public int getCurrentIndent() {
		return this.currentIndent;
	}

	@Override
	protected void resetDepths(int lineNo) {
		// Both values are computed before currentIndent and forcedIndent change below, because
		// those changes would alter them.
		final int expectedIndent = getExpectedIndent();
		final int nextIndent = getNextIndent();

		// Force an initial indent for the new line
		CFLineInfo line = model.getLineInfo(lineNo);
		if (line != null)
			line.setIndent(expectedIndent);

		// Force an initial indent for the next line
		currentIndent = nextIndent;
		line = model.getLineInfo(lineNo + 1);
		if (line != null)
			line.setIndent(nextIndent);

		forcedIndent = -1;
		super.resetDepths(lineNo);
	}

	@Override
	public void onOpenBrace(CFToken paren) {
		// Only the first paren at brace depth 1 opens a parameter list, and only once until
		// afterCloseBrace ends it.
		if (inParams || !impl.isParamScanEnabled() || model.getBraceDepth() != 1)
			return;

		inParams = true;
		skipWrap = true;
		emptyParams = true;
		final CFToken paramStart = impl.getParamStart(paren);

		// In more-per-line mode each list starts with a fresh queue and a zero parameter count.
		if (prefs.isMorePerLineEnabled()) {
			paramIndex = 0;
			pendingTokens = new ArrayList<CFToken>(0);
		}

		if (prefs.isParamsStyleThree()) {
			// Style three: a parameter start that does not begin its line is moved to a new line
			// at continuation indent.
			if (!paramStart.isFirstOnLine())
				wrapToken(paramStart, -1, "wrap param (");
			// With 2, the second non-type-3 token that indentToken later receives reaches 0 and
			// may be wrapped.
			paramCountdown = 2;
			argCountdown = 2;
		} else if (prefs.isParamsStyleTwo()) {
			if (paramStart.isFirstOnLine()) {
				int line = paramStart.getLine();
				if (line == 1)
					return;
				if (tryMergeAt(paramStart, line, true, "param new line open paren same line"))
					parenWrapped = true;
			}
			paramCountdown = 2;
			argCountdown = 2;
		}
	}

	/**
	 * Processes the tokens queued while scanning the parameter list.
	 */
	@Override
	protected void onCloseBrace() {
		// Runs only when a list queued tokens. paramIndex is not changed in the loop, so each
		// queued token meets the final count: with threshold 3, a two-parameter list is compacted
		// and a four-parameter list is wrapped per parameter, even for tokens queued while the
		// count was still below 3.
		if (prefs.isMorePerLineEnabled() && pendingTokens != null) {
			final int parametersPerLine = prefs.getMorePerLineThreshold();

			out: for (CFToken tok : pendingTokens) {
				if (tok == null)
					continue out;

				final CFChunk chunk = tok.getChunk();
				if (chunk == null)
					continue out;

				final CFLineInfo line = chunk.getLineInfo();
				if (line == null)
					continue out;

				final Object propLineIndent = tok.getAttribute("lineIndent");
				// Uses the indent that indentToken recorded when the token was queued, not the
				// indent at close time.
				final int lineIndent = (propLineIndent == null) ? getExpectedIndent() : (Integer) propLineIndent;

				if (paramIndex < parametersPerLine) {
					// Below the threshold a token is first merged into the previous line, then
					// wrapped if it overflows, and only otherwise aligned.
					if (!tryParamWrap(tok, chunk, line)) {
						if (tryCommentWrap(tok))
							continue out;
						alignToken(tok, line, lineIndent);
					}
				}

				if (paramIndex >= parametersPerLine) {
					final String str = tok.getText();
					final boolean tok_lob = tok.isFirstOnLine();
					if (",".equals(str) || ";".equals(str))
						lastCommaEndsLine = tok_lob;

					final Object propFirstWord = tok.getAttribute("isFirstWordOfParam");
					final boolean isFirstWord = (propFirstWord != null) ? (Boolean) propFirstWord : false;

					// The first word of a parameter that shares a line goes to a new line, unless
					// the preceding separator itself began a line, in which case it stays after
					// the separator.
					if (isFirstWord && !tok_lob) {
						// First token of a parameter that does not start a line
						if (lastCommaEndsLine) {
							continue out;
						}

						wrapToken(tok, getContinuationIndent(), "param more per line if less than");
					} else if (tok_lob) {
						alignToken(tok, line, lineIndent);
					} else {
						if (!tryCommentWrap(tok)) {
						}
					}
				}
			}
			// Emptied so that the next list starts clean; the list object is only recreated in
			// onOpenBrace.
			pendingTokens.clear();
		}
	}

	@Override
	protected void afterCloseBrace(CFToken brace) {
		// A closing brace that brings the depth back to 0 ends the list, and afterParams lets the
		// next token pass the parameter-wrap step.
		if (inParams && (model.getBraceDepth() == 0)) {
			inParams = false;
			afterParams = true;
			final boolean tok_lob = brace.isFirstOnLine();

			if (prefs.isMorePerLineEnabled()) {
				final int parametersPerLine = prefs.getMorePerLineThreshold();
				// In more-per-line mode a short list keeps its closing paren on the previous line,
				// merged without a space, while a list at or above the threshold gets it on its
				// own line.
				if (tok_lob && paramIndex < parametersPerLine) {
					int line = brace.getLine();
					if (line == 1)
						return;
					if (tryMergeAt(brace, line, false, "param more per line if less than"))
						parenWrapped = true;
				}
				if (!tok_lob && (paramIndex >= parametersPerLine)) {
					wrapToken(brace, -1, "wrap param )");
				}
				paramCountdown = -1;
			} else if (prefs.isParamsStyleThree()) {
				if (!tok_lob) {
					wrapToken(brace, -1, "wrap param )");
				}
				paramCountdown = -1;
			} else if (prefs.isParamsStyleTwo()) {
				// Style two wraps the closing paren of a non-empty list and pulls the closing
				// paren of an empty list back up.
				if (!tok_lob && !emptyParams) {
					wrapToken(brace, -1, "wrap param )");
				}
				if (tok_lob && emptyParams) {
					int line = brace.getLine();
					if (line == 1)
						return;
					if (tryMergeAt(brace, line, false, "param new line open paren same line empty params list"))
						parenWrapped = true;
				}
				paramCountdown = -1;
			}
		}
	}

	@Override
	public void onStatementEnd(CFToken token) {
		CFScope firstOuterScope = peekScope();
		if ((firstOuterScope == null))
			return;
		// A separator directly inside the parameter paren re-arms the counts for the next
		// parameter. paramCountdown is re-armed only when the separator does not begin a line,
		// while argCountdown is always re-armed so that every parameter is counted.
		if (inParams && (model.getBraceDepth() == 1)
				&& "(".equals(firstOuterScope.getName())) {
			if (prefs.isParamsStyleThree() || prefs.isParamsStyleTwo()) {
				if (!token.isFirstOnLine())
					paramCountdown = 2;

				argCountdown = 2;
			}
		}
	}

	/**
	 * Entry point for each token. Later steps return as soon as one rule applies, so the order of
	 * steps decides which rule wins.
	 */
	public void indentToken(CFToken token) {

		final int line = token.getLine();
		final CFChunk chunk = token.getChunk();
		if (chunk == null)
			return;
		final CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null)
			return;

		final int lineIndent = getExpectedIndent();
		// Stored on the token so that queued processing and tryLineBreak use the indent as it was
		// at this point.
		token.setAttribute("lineIndent", lineIndent);

		{
			StringBuilder sb = new StringBuilder();
			sb.append("CFIndentScanner.indent() line:").append(token.getLine()).append(" token:[").append(token.getText())
					.append("]");
			CFSyso.logBuilder("INDENT", sb);
		}

		// A token in an expandable chunk on a blank line gets no changes.
		if (chunk.isExpandable()) {
			String lineStart = lineInfo.getText().trim();
			if (lineStart.isEmpty()) {
				return;
			}
		}

		// On a line still in comment state, type 30 marks the line dirty and ends the comment,
		// types 3 and 40 leave it open, and any other type ends it and starts a new line.
		if (lineInfo.isInComment()) {
			switch (token.getType()) {
			case 30:
				lineInfo.markDirty();
				lineInfo.endComment();
				break;
			case 3:
			case 40:
				break;
			default:
				lineInfo.endComment();
				this.wrapToken(token, -1, "post ml comment wrap");
				break;
			}
		}

		boolean wrapParam = false;
		final int parametersPerLine = prefs.getMorePerLineThreshold();

		if (!prefs.isParamsStyleOne()) {
			// The countdowns skip type 3 tokens, and the parameter count and wrap decision below
			// also skip types 30 and 40.
			switch (token.getType()) {
			case 3:
				break;
			default:
				if (paramCountdown > 0)
					paramCountdown--;
				if (argCountdown > 0)
					argCountdown--;
			}
			switch (token.getType()) {
			case 3:
			case 30:
			case 40:
				break;
			default:
				if (argCountdown == 0) {
					paramIndex++;
					// -1 stops further counting until onStatementEnd re-arms argCountdown for the
					// next parameter.
					argCountdown = -1;
					token.setAttribute("isFirstWordOfParam", true);

				}
				if (paramCountdown == 0) {
					emptyParams = false;
					paramCountdown = -1;
					// A parameter is wrapped unless more-per-line keeps the list under the
					// threshold. If the token already begins a line, wrapParam stops tryMergeLine
					// from pulling it back up.
					if (!prefs.isMorePerLineEnabled() || paramIndex >= parametersPerLine) {
						if (!token.isFirstOnLine()) {
							wrapToken(token, -1, "wrap param ,");
						} else {
							wrapParam = true;
						}
					}
				}
			}

			// After style two merged the paren, this token needs no further layout.
			if (prefs.isParamsStyleTwo() && parenWrapped) {
				parenWrapped = false;
				skipWrap = false;
				return;
			}
		}
		// The parameter-wrap step applies inside the list after its first token, and to the first
		// token after the list.
		if ((prefs.isParamsStyleFour() || prefs.isMorePerLineEnabled())
				&& ((inParams && !skipWrap) || afterParams)) {

			if (prefs.isMorePerLineEnabled() && paramIndex < parametersPerLine && inParams && !skipWrap) {
				// Processed later by onBeforeCloseBrace()
				pendingTokens.add(token);
				return;
			}
			// Style four pulls parameter tokens back onto the previous line where they fit.
			if (prefs.isParamsStyleFour() && tryParamWrap(token, chunk, lineInfo))
				return;
		}

		skipWrap = false;
		afterParams = false;

		if (tryScopeHook(token))
			return;

		if (tryCommentWrap(token))
			return;

		if (tryMergeLine(token, line, lineInfo, wrapParam)) {
			return;
		}

		// No other rule was applied
		alignToken(token, lineInfo, lineIndent);
	}

	/**
	 * Needs a non-blank previous line. Type 3 has its whitespace compacted, type 30 makes the line
	 * unstable when isLineWrapSlCommentsEnabled is false, and other types are merged; only a merge
	 * returns true.
	 */
	private boolean tryParamWrap(CFToken token, CFChunk chunk,
			CFLineInfo lineInfo) {
		final int line = lineInfo.getLineNumber();
		final CFLineInfo previousLine = model.findPreviousNonBlankLineBefore(line);
		if (previousLine != null) {
			switch (token.getType()) {
			case 3:
				compactWhitespace(token, chunk, lineInfo);
				break;
			case 30:
				if (!prefs.isLineWrapSlCommentsEnabled())
					lineInfo.setStable(false);
				break;
			default:
				if (tryMergeWithPrevious(previousLine, token, true,
						"wrap param merge"))
					return true;
			}
		}
		return false;
	}

	private void compactWhitespace(CFToken token, CFChunk chunk, CFLineInfo lineInfo) {
		// Skips a token at the very start of the first chunk, and applies only when the line's
		// block offset lies outside the token's span.
		if ((!chunk.isFirstInLine() || (token.getOffset() != 0))
				&& ((lineInfo.getBlockOffset() < token.getLineStart())
						|| (lineInfo.getBlockOffset() > token.getLineEnd()))) {
			// Keeps one character: a token five characters long loses four, and the line's length
			// accounting drops by the same amount.
			final int ws_dist = token.getText().length() - 1;
			if (prefs.isParamsStyleFour()) {
				if (ws_dist != 0)
					chunk.addAction(new CFAction(token.getOffset(), ws_dist, "",
							"param same line compact whitespace"));
				lineInfo.removeChars(token.getText().length() - 1);
			}
		}
	}

	/**
	 * Apply the computed indent to the context line.
	 *
	 * @param person
	 *          The token to be indented. If it is not the first on its line,
	 *          nothing is applied.
	 * @param lineInfo
	 *          The state of the context line. Operated upon, in case of
	 *          successful indentation.
	 * @param indent
	 *          The computed indent, to apply to the context line. The real
	 *          applied indent also depends on the preferences.
	 */
	private void alignToken(final CFToken person,
			final CFLineInfo lineInfo, final int indent) {
		// Only a token that begins its line sets that line's indent, and type 30 never does.
		if (!person.isFirstOnLine())
			return;

		if (person.getType() == 30)
			return;
		// With both statement indent and block align off, lines starting with keyword types 1 or 3
		// keep their indent.
		if (!prefs.isStatementIndentEnabled() && !prefs.isBlockAlignEnabled()) {
			final int wordType = strategy.getKeywordType(person.getText());
			if (wordType == 1 || wordType == 3) {
				return;
			}
		}

		final int existingIndent = lineInfo.getEffectiveIndent();
		// A type 40 line keeps its existing indent unless multiline comments are set to be
		// indented.
		final int alignment = (person.getType() != 40)
				|| prefs.isMultilineCommentsIndented() ? indent : existingIndent;

		CFUtils.getInstance().indentLine(lineInfo, alignment, model.isWrapLongLines(), "indent");
	}

	private boolean tryMergeLine(CFToken person, int lineNo,
			CFLineInfo lineInfo, boolean wrapParam) {
		// Merges only a line-leading token at brace depth above 0 whose previous line this scanner
		// wrapped. At depth 1 a line containing '(' is left alone.
		if (wrapParam)
			return false;
		if (!prefs.isLineWrapEnabled()) {
			return false;
		}

		if (!person.isFirstOnLine())
			return false;
		if (model.getBraceDepth() == 0)
			return false;

		final CFLineInfo previousLine = model.getLineInfo(lineNo - 1);
		if (previousLine != null) {
			if (previousLine.isWrapped()) {
				if ((model.getBraceDepth() != 1) || !lineInfo.containsChar('('))
					if (tryMergeWithPrevious(previousLine, person, true,
							"wrap merge line"))
						return true;
			}
		}
		return false;
	}

	private boolean tryCommentWrap(CFToken tok) {
		if (!prefs.isLineWrapEnabled()) {
			return false;
		}
		// Nothing to wrap when the token already starts a line
		if (tok.isFirstOnLine()) {
			return false;
		}
		boolean rv;
		// Types 30 and 40 have their own comment strategies when enabled; everything else, and
		// both when disabled, falls back to the overflow check in tryLineBreak.
		switch (tok.getType()) {
		case 30:
			if (prefs.isLineWrapSlCommentsEnabled())
				rv = this.tryCommentAbove(tok);
			else
				rv = this.tryLineBreak(tok);
			break;
		case 40:
			if (prefs.isLineWrapMlCommentsEnabled())
				rv = this.tryBlockCommentWrap(tok);
			else
				rv = this.tryLineBreak(tok);
			break;
		default:
			rv = this.tryLineBreak(tok);
			break;
		}
		return rv;
	}

	private boolean tryScopeHook(CFToken tok) {
		return impl.handlesToken(tok);
	}

	/**
	 * If the token is an 'else' keyword, tries to move it to a new line or onto
	 * the previous line, depending on the preferences.
	 * 
	 * @param nextWord
	 *          The current word
	 * @return true if the token was moved
	 */
	public boolean tryElse(CFToken nextWord) {

		// Only keyword type 5 with text "else" is affected: style two moves one that shares a line
		// onto its own line, and style three pulls one that begins a line back up. Style two is
		// checked first.
		if (prefs.isElseStyleTwo()) {
			if (!nextWord.isFirstOnLine()
					&& nextWord.getType() == 2
					&& strategy.getKeywordType(nextWord.getText()) == 5) {
				if ("else".equals(nextWord.getText()))
					return tryElseOnNewLine(nextWord);
			}
		}

		if (prefs.isElseStyleThree()) {
			if (nextWord.isFirstOnLine()
					&& nextWord.getType() == 2
					&& strategy.getKeywordType(nextWord.getText()) == 5) {
				if ("else".equals(nextWord.getText())) {
					return this.tryElseOnSameLine(nextWord);
				}
			}
		}
		return false;
	}

	public boolean tryElseOnNewLine(CFToken nextWord) {
		if (nextWord == null) {
			return false;
		}
		if (!this.isIndentable(nextWord)) {
			return false;
		}
		// Already at the start of a line
		if (nextWord.isFirstOnLine()) {
			return false;
		}

		CFSyso.logMessage("INDENT",
				"CFIndentScanner.tryElseOnNewLine(): " + nextWord.getLine());
		CFChunk chunk = nextWord.getChunk();
		if (chunk == null) {
			return false;
		}

		// One level shallower than the pending depth: currentIndent 0, pendingDepth 2 and
		// indentSize 4 give 4, clamped at 0.
		int indent = Math.max(currentIndent + (pendingDepth - 1) * indentSize, 0);
		this.wrapToken(nextWord, indent, "else new line");
		return true;
	}

	/**
	 * The method calls the scanner implementation to check if the token is
	 * indentable or not.
	 * 
	 * @param token
	 *          Parser token
	 * @return if the token is indentable or not
	 */
	protected boolean isIndentable(CFToken token) {
		return this.impl.isIndentable(token);
	}

	/**
	 * The method calls the scanner implementation to check if the token can be
	 * wrapped or not.
	 * 
	 * @param token
	 * @return if the token can be wrapped or not
	 */
	private boolean hasLineBreakRule(CFToken token) {
		return this.impl.hasLineBreakRule(token);
	}

	/**
	 * Word should be alone on a new line if it does not fit after a previous
	 * word. It checks if the word exceeds the max line size if is placed on the
	 * same line as the previous word.
	 * 
	 * @param nextWord
	 *          Current token.
	 * @return if the word has been wrapped on the next line or not.
	 */
	private boolean tryLineBreak(CFToken nextWord) {
		if (nextWord == null) {
			return false;
		}
		if (!isIndentable(nextWord)) {
			return false;
		}
		if (nextWord.isFirstOnLine()) {
			return false;
		}
		if (nextWord.getType() == 3) {
			return false;
		}
		int no = nextWord.getLine();
		CFLineInfo lineInfo = model.getLineInfo(no);
		if (lineInfo == null) {
			return false;
		}
		final CFChunk chunk = nextWord.getChunk();
		if (chunk == null) {
			return false;
		}
		// Tokens in chunks at positions 3 or 4 are never broken.
		if (chunk.getPosition() == 3) {
			return false;
		}
		if (chunk.getPosition() == 4) {
			return false;
		}
		CFSyso.logMessage("INDENT",
				new StringBuilder("CFUIndentScanner.tryLineBreak():").append(
						nextWord.getText()).toString());

		int lengthAfter = nextWord.getLineEnd();
		if (!isIndentable(nextWord)) {
			return false;
		}

		Object propIndent = nextWord.getAttribute("lineIndent");
		int indent = (propIndent == null) ? getExpectedIndent() : ((Integer) propIndent).intValue();

		// A token with an implementation line-break rule always wraps. Others wrap only when the
		// line passes the width and the token starts beyond the continuation indent, so a break
		// actually gains room.
		if (!hasLineBreakRule(nextWord)) {
			if (!exceedsLimitAt(lengthAfter, lineInfo, indent)
					|| !wouldOverflow(nextWord, lineInfo)) {
				return false;
			}
		}

		this.wrapToken(nextWord, getContinuationIndent(), "wrap line");
		return true;
	}

	/**
	 * Simply add a new line before the token
	 * 
	 * @param nextWord
	 */
	protected void wrapToken(CFToken nextWord, final int indent, String from) {
		if (!isIndentable(nextWord)) {
			return;
		}
		int no = nextWord.getLine();
		CFLineInfo lineInfo = model.getLineInfo(no);
		if (lineInfo == null) {
			return;
		}
		// -1 asks for the continuation indent.
		int targetIndent = indent == -1 ? getContinuationIndent() : indent;
		final CFChunk chunk = nextWord.getChunk();
		if (chunk == null)
			return;

		// For a token inside a scope token, the implementation adjusts its state first, so the
		// continuation indent is recomputed after the adjustment.
		if (this.isInsideToken(nextWord)) {
			impl.adjustForToken(nextWord);
			targetIndent = getContinuationIndent();
		}

		// An existing line break in the chunk is updated in place; otherwise indent text (action
		// type 2) and the separator (action type 1) are inserted at the token's offset, with the
		// indent skipped when it is 0.
		if (!CFUtils.getInstance().updateLineBreak(chunk, indentString, targetIndent, from)) {
			if (targetIndent != 0)
				chunk.addAction(new CFAction(2, nextWord.getOffset(),
						0, CFUtils.getInstance().getIndentString(targetIndent), from));
			chunk.addAction(new CFAction(1, nextWord.getOffset(), 0,
					indentString, from));
		}
		// Records the wrap on the line; tryMergeLine relies on isWrapped and the column math uses
		// the padding.
		lineInfo.addWrap(nextWord.getLineStart(), targetIndent);
	}

	/**
	 * If token is an 'else' word then it is moved on the same line as the
	 * previous line and the method returns true.
	 * 
	 * @param nextWord
	 * @return
	 */
	public boolean tryElseOnSameLine(CFToken nextWord) {
		if (nextWord == null) {
			return false;
		}
		if (nextWord.isInExpansion()) {
			return false;
		}

		CFSyso.logMessage("INDENT",
				"CFIndentScanner.tryElseOnSameLine(): " + nextWord.getLine());
		int no = nextWord.getLine();
		if (no == 1) {
			return false;
		}
		CFChunk chunk = nextWord.getChunk();
		if (chunk == null) {
			return false;
		}
		if (chunk.getLineInfo() == null) {
			return false;
		}
		CFLineInfo lineInfo = model.findPreviousNonBlankLineBefore(no);
		if (lineInfo == null) {
			return false;
		}

		if (!isSameLineElse(nextWord)){
			return false;
		}

		CFChunk lastChunk = lineInfo.getLastChunk();
		if (lastChunk == null) {
			return false;
		}

		if (lastChunk.getPosition() == 4) {
			return false;
		}

		// A whitespace-only last chunk is skipped, and the chunk before it must not be at position
		// 4 either.
		if (lastChunk.getText().trim().isEmpty()) {
			lastChunk = lineInfo.getPreviousChunk(lastChunk);
			if (lastChunk == null) {
				return false;
			}
			if (lastChunk.getPosition() == 4) {
				return false;
			}
		}

		return tryMergeWithPrevious(lineInfo, nextWord, true, "else same line");
	}

	/**
	 * The method calls the scanner implementation to check if the else word is
	 * ok on the same line with the previous word.
	 * 
	 * @param token
	 *          parser token
	 * @return if the implementation allows the word or not
	 */
	private boolean isSameLineElse(CFToken token) {
		return this.impl.isSameLineElseRule(token);
	}

	private boolean tryMergeAt(CFToken paramStart, int line,
			boolean allowGlue, String from) {
		CFLineInfo lineInfo = model.findPreviousNonBlankLineBefore(line);
		if (lineInfo == null) {
			return false;
		}
		return tryMergeWithPrevious(lineInfo, paramStart, allowGlue, from);
	}

	private boolean tryMergeWithPrevious(CFLineInfo previousLine,
			CFToken token, boolean allowGlue, String from) {
		// Chain of guards: both lines need content, the token must begin a non-first line, must
		// not be type 3 or a keyword, and neither its chunk nor the end of the line directly above
		// may block joining.
		if (previousLine == null) {
			return false;
		}
		if (!previousLine.hasContent()) {
			return false;
		}
		if (token == null) {
			return false;
		}
		if (token.isInExpansion()) {
			return false;
		}

		final CFChunk chunk = token.getChunk();
		if (chunk == null) {
			return false;
		}
		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return false;
		}
		if (!lineInfo.hasContent()) {
			return false;
		}
		if (!token.isFirstOnLine()) {
			return false;
		}
		if (token.getType() == 3) {
			return false;
		}
		final int line = token.getLine();
		if (line == 1)
			return false;
		if (chunk.getPosition() == 3
				|| chunk.getPosition() == 4)
			return false;

		if (lineInfo.isInBlock()) {
			return false;
		}

		// The line directly above may be blank, whereas previousLine is the nearest non-blank one;
		// both are checked.
		final CFLineInfo tempLineInfo = model.getLineInfo(line - 1);
		if (tempLineInfo == null) {
			return false;
		}
		CFChunk lastChunk = tempLineInfo.getLastChunk();
		if (lastChunk != null) {
			if (lastChunk.getPosition() == 3) {
				return false;
			}
		}

		if (previousLine.getLastChunk().getPosition() == 4) {
			return false;
		}

		if (previousLine.isFrozen()) {
			return false;
		}

		if (token.getType() == 2
				&& strategy.getKeywordType(token.getText()) != 0) {
			return false;
		}

		CFSyso.logMessage("INDENT",
				new StringBuilder("CFUIndentScanner.tryLineMerge():").append(
						token.getText()).toString());

		final int lengthAfter = token.getLineEnd();

		// glueWidth is the previous line's width after its padding and removals; cresThreshold is
		// the one space still needed unless trailing spaces exist. Example: length 30, padding 2,
		// removed 4 gives 28; with indent 8, no trailing space and token end 40, the sum is
		// 40+28+8+1=77, which fits a width of 80.
		int glueWidth = previousLine.getLength() + previousLine.getTotalPadding()
				- previousLine.getRemovedLength();
		int prevLineIndent = previousLine.getEffectiveIndent();
		int cresThreshold = 1 - previousLine.getTrailingSpaceCount();
		if (!prefs.isLineWrapEnabled() || (lengthAfter + glueWidth + prevLineIndent
				+ cresThreshold <= lineWidth)) {
			if (previousLine.isMergeable()) {
				boolean applyMerge = true;
				CFChunk lastCol = lineInfo.getLastChunk();
				final boolean wantWrap = prefs.isLineWrapEnabled();

				// If the token's line ends with a position-3 chunk, the fit is checked at the end
				// of that chunk. When even the line alone would not fit, it is marked dirty and
				// stable.
				if (wantWrap && lastCol != null) {
					if (lastCol.getPosition() == 3) {
						final String lastColStr = lastCol.getText();
						String trimmedText = lastColStr.substring(0,
								lastColStr.trim().length());
						final int begin = lastCol.getEnd() + trimmedText.length();
						if (begin + glueWidth + prevLineIndent + cresThreshold > lineWidth) {
							applyMerge = false;
							if (begin + getExpectedIndent() + cresThreshold > lineWidth) {
								lineInfo.markDirty();
								lineInfo.setStable(true);
							}
						}
					}

				}
				if (applyMerge) {
					applyMerge(token, previousLine, allowGlue, from);
					// Records glue width and indent on the joined line for later column
					// computations.
					lineInfo.startBlock(glueWidth + cresThreshold, prevLineIndent);
					return true;
				}
			}
		}

		// A refused merge marks the previous line unstable. If the line directly above is blank,
		// those blank lines are still removed, but false is returned.
		previousLine.setStable(false);

		if (tempLineInfo.getText().trim().isEmpty()) {
			applyMerge(token, previousLine, allowGlue, from);
		}

		return false;
	}

	/**
	 * Joins the token's line with the previous line.
	 */
	private void applyMerge(final CFToken token, CFLineInfo previousLine, boolean allowGlue, String from) {
		if (token == null) {
			return;
		}
		final CFChunk chunk = token.getChunk();
		if (chunk == null) {
			return;
		}
		final CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return;
		}

		// Line ends above are cleared first; the leading space is replaced only if the previous
		// line accepts merging.
		clearTrailingSpace(token, from);

		if (!previousLine.isMergeable()) {
			return;
		}

		adjustLeadingSpace(lineInfo, allowGlue, from);
	}

	/**
	 * Removes the line ends of the lines above the token, up to the first line
	 * that has code.
	 * @param token
	 */
	private void clearTrailingSpace(final CFToken token, String from) {
		if (token == null) {
			return;
		}

		CFAction actionRemoveEol = null;
		for (int it = token.getLine() - 1; it > 0; --it) {
			final CFLineInfo line = model.getLineInfo(it);
			if (line != null) {
				final boolean hasNoCode = line.getText().trim().isEmpty();
				CFChunk chunk = line.getLastChunk();
				if (chunk != null) {
					if (chunk.isExpandable()
							&& line.isMergeable()
							&& chunk.getPosition() != 3) {
						CFAction myLabel = new CFAction(chunk.getContentLength(),
								chunk.getMarkerLength(), "", from);
						chunk.addAction(myLabel);
						if (!hasNoCode) {
							line.setJoined();
						}
						else {
							CFAction myEol = new CFAction(0,
									chunk.getContentLength(), "", from);
							chunk.addAction(myEol);
						}
					}
				}
				if (!hasNoCode) {
					// Reached the previous line which has code.
					break;
				}
			}
		}
	}


	private void adjustLeadingSpace(CFLineInfo lineInfo, boolean allowGlue, String from) {
		if (lineInfo != null) {
			final CFChunk chunk = lineInfo.getFirstChunk();
			final int begin = lineInfo.getEffectiveIndent();
			// Replaces the line's effective indent with one space, or with nothing when glue is
			// off; an indent of 8 becomes " ". An effective indent of exactly 1 is left as is.
			if (begin != 1) {
				CFAction actionIndentLeading = new CFAction(
						0, begin, allowGlue ? " " : "", from);
				chunk.addAction(actionIndentLeading);
			}
		}
	}

	private boolean tryCommentAbove(CFToken token) {
		if (token == null) {
			return false;
		}
		if (token.isInExpansion()) {
			return false;
		}

		CFSyso.logMessage("INDENT",
				new StringBuilder("CFUIndentScanner.trySLCommentAbove():").append(
						token.getText()).toString());

		CFChunk chunk = token.getChunk();
		if (chunk == null) {
			return false;
		}
		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return false;
		}

		String originalCommentStr = token.getText();
		String commentStr = originalCommentStr.substring(0,
				originalCommentStr.trim().length());

		// Unless the line is forced, the comment moves only when its end column passes the width.
		if (!lineInfo.isForced()) {
			final int endComment = token.getLineStart() + commentStr.length();
			if (!this.isWrappedAt(endComment, lineInfo)) {
				return false;
			}
		}

		final int lineIndent = this.getExpectedIndent();

		CFChunk belongingChunk = token.getChunk();
		if (belongingChunk == null)
			return false;
		CFChunk commentChunk = lineInfo.getFirstChunk();
		if (commentChunk == null)
			return false;

		// A chunk must precede the comment on its line, and the comment needs at least its
		// two-character preamble.
		if (lineInfo.getPreviousChunk(token.getChunk()) == null)
			return false;

		if (commentStr.length() < 2) {
			return false;
		}
		String	commentSyntaxPreamble = commentStr.substring(0, 2);
		// Splits the comment at the expected indent for first and following lines within
		// lineWidth; the first chunk's partition writes the lines out.
		List commentLines = CFUtils.getInstance().splitComment(commentStr, true, lineIndent,
				lineIndent, this.lineWidth);

		CFPartition commentPartition = commentChunk.getPartition();
		if (commentPartition != null) {
			commentPartition.wrapComment(commentLines, commentSyntaxPreamble, lineIndent,
					commentChunk);
		}

		// Remove the comment from its original place
		final CFAction deleteComment = new CFAction(0,
				belongingChunk.getLength() - belongingChunk.getMarkerLength(), "", "sl comment wrap above");
		belongingChunk.addAction(deleteComment);
		belongingChunk.setPosition(1);

		CFLineInfo previousLine = belongingChunk.getLineInfo();
		if (previousLine != null)
			previousLine.setAnchorChunk(belongingChunk);

		return true;
	}

	private boolean tryBlockCommentWrap(CFToken token) {
		if (token == null) {
			return false;
		}
		if (token.isInExpansion()) {
			return false;
		}

		CFSyso.logMessage("INDENT",
				new StringBuilder("CFUIndentScanner.tryMLCommentWrap():").append(
						token.getText()).toString());

		CFChunk chunk = token.getChunk();
		if (chunk == null) {
			return false;
		}
		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return false;
		}

		String originalCommentStr = token.getText();
		String commentStr = originalCommentStr.substring(0,
				originalCommentStr.trim().length());

		final int endComment = token.getLineStart() + commentStr.length();

		// An overflowing comment moves to a new line at continuation indent. If another chunk
		// follows it, the line is marked comment-wrapped. The result is true even when wrapToken
		// did nothing.
		if (this.isWrappedAt(endComment, lineInfo)) {
			wrapToken(token, -1, "pre ml comment wrap");
			final CFChunk secondChunk = lineInfo
					.getNextChunk(chunk);
			if (secondChunk != null) {
				lineInfo.markCommentWrapped();
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean isOnScopeLine(CFToken nextWord) {
		// True keeps the token on its scope's line. Only a line-leading token, a disabled wrap, or
		// an indentable token that neither has a line-break rule nor overflows past the
		// continuation indent stays.
		final CFScope scope = peekScope();
		if (scope == null)
			return false;
		if (nextWord == null)
			return false;
		if (scope.getLine() != nextWord.getLine()) {
			return false;
		}

		if (prefs.isLineWrapEnabled() && !nextWord.isFirstOnLine()) {
			if (!this.isIndentable(nextWord)) {
				// The token cannot be indented itself.
				// Keep it together with the starting token.
				return true;
			}
			
			int rightLength = nextWord.getLineEnd();
			CFLineInfo lineInfo = nextWord.getChunk().getLineInfo();
			if (this.hasLineBreakRule(nextWord)) {
				return false;
			}

			if (this.isWrappedAt(rightLength, lineInfo)
					&& this.wouldOverflow(nextWord, lineInfo)) {
				return false;
			}

		}
		return true;
	}

	@Override
	public boolean isWrappedAt(int tokenEndCol, CFLineInfo lineInfo) {
		// End column measured with the expected indent, strictly greater than lineWidth.
		int fartest = computeEndColumn(tokenEndCol, lineInfo, getExpectedIndent());

		if (fartest > lineWidth) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the line would exceed the line width.
	 * 
	 * @param tokenEndCol
	 *          The end column of the token.
	 * @param lineInfo
	 *          Line information.
	 * @param computedLineIndent
	 *          Indent spaces to apply for this line.
	 * @return true if the line width is exceeded
	 */
	public boolean exceedsLimitAt(int tokenEndCol, CFLineInfo lineInfo,
			int computedLineIndent) {

		final int fartest = computeEndColumn(tokenEndCol, lineInfo, computedLineIndent);
		if (fartest > lineWidth) {
			return true;
		}
		return false;
	}

	/**
	 * Compare the continuation indentation column with the token position.
	 * 
	 * @param nextWord
	 *          Token to be placed on a new line.
	 * @param lineInfo
	 *          Statistics gathered about the line.
	 * @return true if the token lies beyond the continuation indent, so that
	 *         a new line before it gains room.
	 */
	private boolean wouldOverflow(CFToken nextWord, CFLineInfo lineInfo) {

		if (nextWord == null)
			return false;
		// Uses the token's start column, so it tests whether a break before the token frees room
		// beyond the continuation indent.
		int tokenEndCol = nextWord.getLineStart();
		final int fartest = computeEndColumn(tokenEndCol, lineInfo, this.getExpectedIndent());

		if (this.getContinuationIndent() < fartest) {
			return true;
		}
		return false;
	}

	private int computeEndColumn(int startColumn, CFLineInfo lineInfo,
			int computedLineIndent) {
		// Example: start 70, padding 3, removed 2 and indent delta 4 give 75.
		return startColumn + lineInfo.getTotalPadding() - lineInfo.getRemovedLength()
				+ lineInfo.getIndentDelta(computedLineIndent);
	}

	public int getIndentWidth(DVTSourceViewerConfiguration dsvc) {
		// Passes null to the configuration; subclasses may override this to supply another width.
		return dsvc.getIndentSize(null);
	}

	/**
	 * Check if a whitespace has to be added before the current token. This is
	 * done by checking the word list of the formatting strategy.
	 */
	public boolean tryAddSpaceBefore(CFToken nextWord) {
		if (nextWord == null) {
			return false;
		}

		CFChunk belongingChunk = nextWord.getChunk();
		if (belongingChunk == null) {
			return false;
		}

		final String str = nextWord.getText();
		Set beforeKeywords = prefs.getAddBeforeTokens();
		if (beforeKeywords == null) {
			return false;
		}
		// Returns true once the token is listed and allowed, even when no space is added because
		// one already precedes it.
		if (beforeKeywords.contains(str)) {
			// Check for conditions if a whitespace should be added
			if (strategy.allowWhitespaceBeforeToken(nextWord)) {
				// Get leading whitespace from the chunk
				final int idx = nextWord.getOffset();
				String blockText = belongingChunk.getText();
				if (blockText == null)
					return false;
				// At chunk start idx is 0, both characters become 0, and a space is inserted.
				// Otherwise a space goes in only when the preceding character is neither
				// whitespace nor '$'; with "=" listed, "a=b" becomes "a =b".
				final char leadingWhitespace = idx - 1 >= 0 ? blockText.charAt(idx - 1) : 0;
				final char leadingNonWhitespace = idx - 1 >= 0 ? this.lastNonSpaceChar(belongingChunk, idx - 1) : 0;
				if (!Character.isWhitespace(leadingWhitespace) && leadingNonWhitespace != '$') {
					final CFAction action = new CFAction(idx, 0,
							" ", "add whitespace before");
					belongingChunk.addAction(action);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the previous character which is not whitespace.
	 * 
	 * @param belongingChunk
	 *          context chunk
	 * @param startPos
	 *          where to start from
	 * @return '\0' if nothing found
	 */
	private char lastNonSpaceChar(CFChunk belongingChunk, int startPos) {
		if (belongingChunk == null)
			return '\0';
		String text = belongingChunk.getText();
		if (text == null)
			return '\0';
		// Scans backward from startPos inclusive.
		for (int i = startPos; i >= 0; i--) {
			char ch = text.charAt(i);
			if (!Character.isWhitespace(ch)) {
				return ch;
			}
		}
		return '\0';
	}

	/**
	 * Check if a whitespace should be added after the current token.
	 */
	public boolean tryAddSpaceAfter(CFToken nextWord) {
		if (nextWord == null) {
			return false;
		}

		CFChunk belongingChunk = nextWord.getChunk();
		if (belongingChunk == null) {
			return false;
		}

		final String str = nextWord.getText();
		Set afterKeywords = prefs.getAddAfterTokens();
		if (afterKeywords == null) {
			return false;
		}
		if (afterKeywords.contains(str)) {
			// Check for conditions if a whitespace should be added
			if (strategy.allowWhitespaceAfterToken(nextWord)) {
				// Get next whitespace from chunk
				final int idx = nextWord.getEnd();
				String blockText = belongingChunk.getText();
				if (blockText == null)
					return false;
				// At the end of the chunk c becomes 0, which is not whitespace, so a space is
				// appended.
				final char c = idx < blockText.length() ? blockText.charAt(idx) : 0;
				if (!Character.isWhitespace(c)) {
					final CFAction action = new CFAction(idx, 0,
							" ", "add whitespace after");
					belongingChunk.addAction(action);
				}
				return true;
			}
		}
		return false;
	}

}
