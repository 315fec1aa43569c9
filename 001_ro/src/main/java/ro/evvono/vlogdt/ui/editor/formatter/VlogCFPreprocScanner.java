package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayDeque;
import java.util.Deque;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFPreprocScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

/**
 * Base scanner that tracks preprocessor directives and their indentation.
 */
public class VlogCFPreprocScanner extends CFTokenScanner implements ICFPreprocScannerImpl {

	private CFTokenScanner delegate;

	/**
	 * Stack of open conditional directives; the newest is on top, and the first type-1 token from
	 * the top is the innermost opening.
	 */
	protected Deque<CFToken> pendingTokens = new ArrayDeque<CFToken>();

	/**
	 * Token attributes: the line indent and the next-line adjustment are stored on the directive
	 * token and read back when the block closes.
	 */
	protected final static String INSIDE_SHORT_SCOPE_ATTR = "preprocInsideShortScope";
	protected final static String INCREASES_INDENT_ATTR = "preprocIncreasesIndent";
	protected final static String LINE_INDENT_ATTR = "preprocLineIndent";
	protected final static String NEXT_LINE_INDENT_ADJUSTMENT_ATTR = "preprocNextLineIndentAdjustment";

	public VlogCFPreprocScanner(CFModel model) {
		super(model);
	}

	public void setDelegate(CFTokenScanner scanner) {
		delegate = scanner;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy) {
		super.setStrategy(strategy);
		// setDelegate must be called before the strategy is set, or the delegate is null here.
		delegate.setStrategy(strategy);
	}

	@Override
	public void processChunk(CFChunk chunk) {
		super.processChunk(chunk);
		delegate.processChunk(chunk);
	}

	@Override
	public void chunkAdded(CFChunk chunk) {
		super.chunkAdded(chunk);
		delegate.chunkAdded(chunk);
	}

	@Override
	public void onKeyword(CFToken token) {
		super.onKeyword(token);
		delegate.onKeyword(token);
	}

	@Override
	public void processToken(CFToken token) {
		super.processToken(token);
		delegate.processToken(token);
	}

	@Override
	public void tokenAdded(CFToken token) {
		super.tokenAdded(token);
		delegate.tokenAdded(token);

		// Runs after the delegate, so delegates see the directive state as it was before this
		// token.
		processPreprocToken(token);
	}

	private boolean inPreproc = false;
	private boolean includeDirective;

	private void processPreprocToken(CFToken token) {

		CFLineInfo lineInfo = model.getLineInfo(token.getLine());

		// ignore any chunks on the wrapped lines
		if (inPreproc && lineInfo != null) {
			// While a directive is open, every line it covers is ignored and joined, so wrapped
			// directive lines keep their text.
			lineInfo.setIgnored();
			lineInfo.setJoined();
		}

		if (token.getType() == 2) {
			String text = token.getText();
			int tokenType = strategy.getPreprocType(text);

			// Token type 5 starts a directive that runs until a line break not preceded by a
			// backslash.
			if (tokenType == 5) {
				inPreproc = true;
				
				if ("`include".equals(text))
					includeDirective = true;

				if (lineInfo != null)
					lineInfo.setJoined();
			}

			// Any preprocessor keyword's line is ignored by the layout passes.
			if (tokenType != 0) {
				if (lineInfo != null)
					lineInfo.setIgnored();
			}
		}

		else if (token.getType() == 3 && inPreproc) {
			// a token spanning a line break ends the directive unless the line continues with a backslash
			String text = token.getText();
			// Only tokens that contain a newline can end a directive.
			if (!text.contains("\n"))
				return;

			// Chunks at position 4 never end a directive here.
			if (token.getChunk().getPosition() != 4) {
				// A trailing backslash continues the directive onto the next line.
				if (!token.getChunk().getText().trim().endsWith("\\")) {
					inPreproc = false;
					includeDirective = false;
				}
			}
		}
	}

	@Override
	public boolean isActive() {
		return inPreproc;
	}

	public void setInPreproc(boolean inPreproc) {
		this.inPreproc = inPreproc;
	}
	
	public void setIncludeDirective(boolean includeDirective) {
		this.includeDirective = includeDirective;
	}
	
	public boolean isIncludeDirective() {
		return includeDirective;
	}

	/**
	 * Restores the indentation recorded for a preprocessor token that starts a wrapped line.
	 * 
	 * @param scanner
	 *            - scanner used to implement indent scanning (level indentation, etc.).
	 */
	protected void applyIndent(CFToken token, CFIndentScanner scanner) {
		if (token == null)
			return;

		if (!token.isFirstOnLine())
			return; // no need to compute indentation

		CFPreferences prefs = strategy.getPreferences();
		if (prefs == null)
			return;

		if (prefs.isPreprocStyleOne() || prefs.isPreprocStyleFour())
			return;

		CFChunk chunk = token.getChunk();
		if (chunk == null)
			return;

		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null)
			return;

		if (!lineInfo.isWrapped())
			return;

		int indentSize = prefs.getIndentSize();
		int tokenType = strategy.getPreprocType(token.getText());
		int lineIndent;
		int adjustment;
		// Types 1 and 3 always set the level from the stored adjustment; type 2 only does when the
		// adjustment is non-zero.
		switch (tokenType) {
			case 1:
			case 3:
				lineIndent = getLineIndent(token);
				adjustment = getNextIndentAdjustment(token);
				// A missing line indent is MIN_VALUE and is clamped to 0.
				scanner.setForcedIndent(Math.max(lineIndent, 0));
				scanner.setCurrentIndent(Math.max(lineIndent, 0));
				// With the adjustment MIN_VALUE and an indent size of 4, the level becomes a large
				// negative number.
				scanner.setLevel((adjustment) / indentSize);
				break;

			case 2:
				lineIndent = getLineIndent(token);
				adjustment = getNextIndentAdjustment(token);
				scanner.setForcedIndent(Math.max(lineIndent, 0));

				if (adjustment != 0) {
					scanner.setCurrentIndent(Math.max(lineIndent, 0));
					scanner.setLevel((adjustment) / indentSize);
				}
				break;
		}

	}

	/**
	 * Records the indentation of a preprocessor token and indents the lines of the pending
	 * preprocessor tokens it closes.
	 * 
	 * @param token
	 *            - the preprocessor token.
	 * @param peekScope
	 *            - the current top scope.
	 * @param expectedIndent
	 *            - the indentation expected for the token's line.
	 */
	protected void applyIndentAt(CFToken token, CFScope peekScope, int expectedIndent) {
		CFPreferences prefs = strategy.getPreferences();
		if (prefs == null)
			return;

		if (prefs.isPreprocStyleOne() || prefs.isPreprocStyleFour())
			return;

		if (strategy.getSourceViewerConfiguration() == null)
			return;

		int indentSize = prefs.getIndentSize();

		int tokenType = strategy.getPreprocType(token.getText());
		switch (tokenType) {
			case 1:
				// if this token increases indent, push it on a stack, apply indent if it's first on line
				if (token.isFirstOnLine()) {
					int applyIndent = 0;
					// With indentSize 4 and a pending directive and "indent inside" set, the next
					// line is indented 4 more.
					if (prefs.isPreprocStyleThree() || (!pendingTokens.isEmpty() && prefs.isPreprocStyleFive())) {
						// one more level of indentation
						applyIndent = indentSize;
					}

					setPreprocIndent(token, expectedIndent, applyIndent);

					// Marks directives opened inside an unbraced single-statement scope so the
					// closing directive can take back one level.
					if (peekScope != null && peekScope.getIndent() == CFScope.INDENT) {
						token.setAttribute(INSIDE_SHORT_SCOPE_ATTR, peekScope.isBraced());
					}
				}

				pushPending(token);
				break;

			case 2:
				// pop the pending tokens up to the opening one and indent them if neccessary
				CFToken matchingToken = findPendingKeyword();
				if (matchingToken == null)
					break;

				// get indent of beginning token
				int beginIndent = getLineIndent(matchingToken);
				// The opening directive's indent was never recorded, for example when it was not
				// first on its line.
				if (beginIndent == Integer.MIN_VALUE) {
					if (token.isFirstOnLine())
						setPreprocIndent(token, expectedIndent, 0);

					// hasn't been set yet, so just indent to expected indent and pop
					popIndentTo(expectedIndent, true);
					break;
				}

				// A closing directive that is not first on its line pops the stack without
				// re-indenting lines.
				if (!token.isFirstOnLine()) {
					this.popIndentTo(beginIndent, false);
					break;
				}

				// dedent the line when it is below the beginning token's indent
				if (expectedIndent < beginIndent) {
					setPreprocIndent(token, expectedIndent, 0);
					popIndentTo(expectedIndent, true);
					break;
				}

				// if the matching token was inside a short scope, decrease the next line indent by one level
				Object o = matchingToken.getAttribute(INSIDE_SHORT_SCOPE_ATTR);
				if (o != null && (boolean) o) {
					setPreprocIndent(token, beginIndent, -indentSize);
					popIndentTo(beginIndent, true);
					break;
				}

				setPreprocIndent(token, beginIndent, 0);
				popIndentTo(beginIndent, true);

				break;

			case 3:
				matchingToken = findPendingKeyword();
				if (matchingToken == null)
					return;

				beginIndent = getLineIndent(matchingToken);
				if (beginIndent == Integer.MIN_VALUE) {
					// indent token to expectedIndent and push
					if (token.isFirstOnLine())
						this.setPreprocIndent(token, expectedIndent, 0);

					pushPending(token);
					return;
				}

				// Type 3 continues a block, so it copies the opening directive's indent and
				// adjustment.
				int expectedAdjustment = this.getNextIndentAdjustment(matchingToken);
				if (expectedAdjustment == Integer.MIN_VALUE) {
					// hasn't been set yet, so just indent to the beginning token's indent and push
					if (token.isFirstOnLine())
						this.setPreprocIndent(token, beginIndent, 0);

					pushPending(token);
					return;
				}

				if (token.isFirstOnLine())
					this.setPreprocIndent(token, beginIndent, expectedAdjustment);

				pushPending(token);
				break;
		}

	}

	private void setPreprocIndent(CFToken token, int lineIndent, int nextAdjustment) {
		token.setAttribute(LINE_INDENT_ATTR, lineIndent);
		token.setAttribute(NEXT_LINE_INDENT_ADJUSTMENT_ATTR, nextAdjustment);
	}

	private int getLineIndent(CFToken token) {
		// MIN_VALUE marks an indent that was never recorded, not a real indent.
		Object o = token.getAttribute(LINE_INDENT_ATTR);
		if (o == null)
			return Integer.MIN_VALUE;

		return (int) o;
	}

	private int getNextIndentAdjustment(CFToken token) {
		Object o = token.getAttribute(NEXT_LINE_INDENT_ADJUSTMENT_ATTR);
		if (o == null)
			return Integer.MIN_VALUE;

		return (int) o;
	}

	private void popIndentTo(int indent, boolean indentLine) {
		if (pendingTokens == null)
			return;

		// Pops continuation (type 3) entries down to and including the nearest opening (type 1);
		// any other type stops the pop without removing it.
		while (!pendingTokens.isEmpty()) {
			// pop pending tokens up to and including the opening one
			CFToken topToken = pendingTokens.peek();
			if (topToken == null)
				return;

			int topTokenType = strategy.getPreprocType(topToken.getText());
			if (topTokenType != 1 && topTokenType != 3)
				return;

			CFLineInfo indentingLineInfo = model.getLineInfo(topToken.getLine());
			if (indentingLineInfo == null)
				return;

			// Only lines where the directive is first are re-indented.
			if (indentLine && topToken.isFirstOnLine())
				CFUtils.getInstance().indentLine(indentingLineInfo, indent, model.isWrapLongLines(), "indent preproc");

			popPending();

			// Stop after the opening directive so outer blocks stay pending.
			if (topTokenType == 1)
				return;
		}

	}

	private CFToken popPending() {
		CFToken token;
		if (pendingTokens == null || pendingTokens.isEmpty())
			return null;

		token = pendingTokens.pop();

		return token;
	}

	private void pushPending(CFToken token) {
		pendingTokens.push(token);
	}

	protected boolean isTopLineComplete() {
		if (pendingTokens == null || pendingTokens.isEmpty())
			return true;

		CFToken startToken = pendingTokens.peek();
		if (startToken == null)
			return true;

		CFChunk chunk = startToken.getChunk();
		if (chunk == null)
			return true;

		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null)
			return true;

		// A wrapped top line counts as complete.
		if (lineInfo.isWrapped())
			return true;

		return false;
	}

	protected boolean increasesIndent() {
		if (pendingTokens == null || pendingTokens.isEmpty())
			return false;

		CFToken startToken = findPendingKeyword();
		if (startToken == null)
			return false;

		Object o = startToken.getAttribute(INCREASES_INDENT_ATTR);
		if (o == null)
			return false;

		return (boolean) o;
	}

	/**
	 * Returns the most recently pushed pending token of the opening kind.
	 */
	private CFToken findPendingKeyword() {
		if (pendingTokens == null || pendingTokens.isEmpty())
			return null;

		// ArrayDeque iteration goes from the top of the stack to the bottom, so the innermost
		// opening is found first.
		for (CFToken currToken : pendingTokens) {
			if (currToken == null)
				break;

			String text = currToken.getText();
			int tokenType = strategy.getPreprocType(text);

			if (tokenType == 1)
				return currToken;
		}

		return null;
	}

}
