/*
 * Keeps the indentation scope stack of a CFScopeScanner delegate in step with a Verilog-family
 * token stream during formatting. tokenAdded records the latest keyword-like word and the current
 * label keyword. processToken routes keywords and single-character punctuation to handlers that
 * push, close, fix, mark or pop scopes. onKeyword pops scopes that an earlier ';' marked, unless
 * the token sits inside parentheses or brackets. Every entry point does nothing while the
 * inherited isActive() is true, and setDelegate and setStrategy must both run before tokens
 * arrive, since handlers use the delegate, the strategy and its preferences.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class VlogCFScopeScanner extends VlogCFPreprocScanner {

	/**
	 * The delegate cast to CFScopeScanner; it owns the scope stack that every handler reads and
	 * changes, and stays null until setDelegate runs.
	 */
	private CFScopeScanner scopeScanner;

	/**
	 * Indent size taken from the strategy's preferences in setStrategy.
	 */
	protected int baseIndent;

	/**
	 * Text of the latest type-2 token; types 3, 30 and 40 leave it unchanged and any other type
	 * clears it to null. It feeds the strategy's fork-wait check and the constraint-keyword test
	 * made when "(" arrives.
	 */
	private String lastToken;

	/**
	 * Holds only "do"; it is the set handed to closeStatement, popAndMarkScopes and markOpenScopes
	 * on the delegate.
	 */
	private Set<String> scopeEnders = new HashSet<String>();

	/**
	 * Stop set for countScopesUntil, holding only "constraint". Throughout the class a nonzero
	 * count for "(" or "[" is read as being inside parentheses or brackets, as the isInParen flag
	 * in handleOpenBrace shows.
	 */
	private static Set<String> constraintKeywords = new HashSet<String>(
			Arrays.asList(new String[] { "constraint" }));

	protected CFPreferences preferences;

	/**
	 * Label keyword of the current declaration or statement, set in tokenAdded and cleared by a
	 * ';' outside parentheses; findOpeningToken and getName both return it.
	 */
	private String currentKeyword;

	public VlogCFScopeScanner(CFModel model) {
		super(model);
		scopeEnders.add("do");
	}

	@Override
	public void setDelegate(CFTokenScanner scanner) {
		super.setDelegate(scanner);
		scopeScanner = (CFScopeScanner) scanner;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy) {
		super.setStrategy(strategy);
		preferences = strategy.getPreferences();
		DVTSourceViewerConfiguration configuration = this.strategy
				.getSourceViewerConfiguration();
		baseIndent = preferences.getIndentSize();
	}

	@Override
	public void onKeyword(CFToken token) {
		super.onKeyword(token);
		if (isActive()) {
			return;
		}

		switch (token.getType()) {
		case 1:
			// Inside brackets or parentheses the statement is still open, so marked scopes stay.
			if (scopeScanner.countScopesUntil(constraintKeywords, "[") != 0
					|| scopeScanner.countScopesUntil(constraintKeywords, "(") != 0)
				return;
			scopeScanner.popMarkedScopes(token.isFirstOnLine());
			break;
		case 2:
			String keyword = token.getText();
			if ("else".equals(keyword)) {

				// Marked scopes are left for handlesToken, which looks for a marked "if" or
				// "assert" to replace with the "else" scope.
				return;
			}
			// Check if we are inside a do-while statement
			if ("while".equals(keyword) && scopeScanner.containsScope("do")) {

				// handleWhile needs the marked "do" scope still on the stack so it can close the
				// do-while.
				return;
			}
			if (scopeScanner.countScopesUntil(constraintKeywords, "(") != 0)
				return;
			scopeScanner.popMarkedScopes(token.isFirstOnLine());
			break;
		case 3:
			break;
		case 4:
			if (token.getText().length() != 1)
				break;

			char op = token.getText().charAt(0);
			// Parentheses, '}', ']', ';', '.' and ',' keep marked scopes; any other single
			// character, such as '=' or '{', pops them unless inside brackets or parentheses.
			if ('(' == op || ')' == op || // avoid indentation code
					'}' == op || ']' == op || ';' == op || '.' == op
					|| ',' == op)
				return;
			if (scopeScanner.countScopesUntil(constraintKeywords, "[") != 0
					|| scopeScanner.countScopesUntil(constraintKeywords, "(") != 0)
				return;
			scopeScanner.popMarkedScopes(token.isFirstOnLine());
			break;
		case 10:
			if (scopeScanner.countScopesUntil(constraintKeywords, "(") != 0)
				return;
			scopeScanner.popMarkedScopes(token.isFirstOnLine());
			break;
		case 20:
			if (scopeScanner.countScopesUntil(constraintKeywords, "(") != 0)
				return;
			scopeScanner.popMarkedScopes(token.isFirstOnLine());
			break;
		case 30:
			break;
		case 40:
			break;
		default:
			break;
		}
	}

	@Override
	public void processToken(CFToken token) {
		// Routes a token to the handler for its type and text after the superclass has seen it;
		// token types other than 1, 2 and 4 are ignored here.
		super.processToken(token);

		if (isActive()) {
			return;
		}

		// The null check follows super.processToken, so the superclass receives null tokens too.
		if (token == null) {
			return;
		}

		String text = token.getText();

		switch (token.getType()) {

		case 1:
			// A type-1 token opens a statement scope when the token itself satisfies
			// isInsideToken, or when it starts an operand directly inside a constraint's braces.
			if (isInsideToken(token)) {
				openStatementScope(token);
			} else if (isConstraintExpression(token, scopeScanner.peekScope())) {
				openStatementScope(token);
			}
			break;
		case 2:
			// Order matters: a word the strategy types as preprocessor goes to handlePreprocessor
			// even if it is also a keyword; then keywords; then, with implicit semicolons for
			// macros enabled, any backtick macro ends the statement like ';'; otherwise end
			// keywords do.
			if (strategy.getPreprocType(text) != 0) {
				handlePreprocessor(token);
			} else if (strategy.getKeywordType(text) != 0) {
				processPreprocToken(token);
			} else if (preferences.isImplicitSemiMacrosAssumed() && text.startsWith("`")) {
				handleSemicolon(token);
			} else if (strategy.isEndKeyword(text)) {
				handleSemicolon(token);
			}
			break;

		case 4:
			// Only single-character type-4 tokens are dispatched; longer operator texts are
			// ignored.
			if (text.length() == 1) {
				int single = text.charAt(0);
				switch (single) {
				case '[':
					scopeScanner.openBracket(token);
					break;
				case ']':
					scopeScanner.closeBracket(token);
					break;
				case '(':
					isSameLineElseRule(token);
					break;
				case ')':
					adjustForToken(token);
					break;
				case '{':
					handleOpenBrace(token);
					break;
				case '}':
					handleCloseBrace(token);
					break;
				case ':':
					handleColon(token);
					break;
				case '@':
					handleAt(token);
					break;
				case ';':
					handleSemicolon(token);
					break;
				case ',':
					// A comma is passed to the delegate as a statement end rather than through
					// handleSemicolon.
					scopeScanner.onStatementEnd(token);
					break;
				default:
					break;
				}
			}
			break;

		default:
			break;
		}
	}

	protected String findOpeningToken() {
		return currentKeyword;
	}

	@Override
	public void tokenAdded(CFToken token) {
		super.tokenAdded(token);
		if (isActive()) {
			if (isIncludeDirective()) {
				if (token.getType() == 10) {
					setInPreproc(false);
					setIncludeDirective(false);
				}
			}
			return;
		}

		String text = token.getText();

		switch (token.getType()) {
		case 3:
		case 30:
		case 40:
			break;
		case 2:
			lastToken = text;

			// record likely labels
			if (strategy.getKeywordType(text) != 0
					|| strategy.getPreprocType(text) != 0) {
				// after extern or pure, a following virtual doesn't override the label
				if (("extern".equals(currentKeyword) || "pure"
						.equals(currentKeyword))) {
					// Example: for "extern virtual function", currentKeyword becomes "extern",
					// stays "extern" on "virtual", then becomes "function"; the break skips the
					// plain assignment below.
					if (!"virtual".equals(text)) {
						currentKeyword = text;
					}
					break;
				}
				currentKeyword = text;
			}
			break;
		default:
			lastToken = null;
			break;
		}
		// reset label after ';' outside parentheses
		if (scopeScanner.countScopesUntil(constraintKeywords, "(") == 0
				&& ";".equals(text)) {
			// This check runs after the switch for every token type; a ';' inside parentheses,
			// such as in a for header, keeps the label.
			currentKeyword = null;
		}
	}

	/**
	 * Handles a word the strategy types as a keyword, switching on its keyword type. Inside
	 * parentheses or brackets only "with" gets through. The strategy's fork-wait test, given
	 * lastToken and currentKeyword, can drop the word entirely, and an immediate keyword forces
	 * its scope's indent.
	 */
	private void processPreprocToken(CFToken token) {
		if (token == null) {
			return;
		}
		if (scopeScanner.countScopesUntil(constraintKeywords, "(") != 0
				|| scopeScanner.countScopesUntil(constraintKeywords, "[") != 0)
			if (!"with".equals(token.getText()))
				return;
		String text = token.getText();
		int keywordType = strategy.getKeywordType(text);
		if (((VlogCodeFormattingStrategy) strategy).isForkWait(lastToken,
				currentKeyword, text)) {
			return;
		}
		boolean forced = strategy.isImmediateKeyword(text);
		switch (keywordType) {
		// Type 1 opens a scope, type 2 closes scopes through hasLineBreakRule, type 4 pushes a
		// "begin" block through getLineIndent, and type 5 words are handled one by one below.
		case 1:
			openKeywordScope(token, forced);
			break;
		case 2:
			hasLineBreakRule(token);
			break;
		case 4:
			getLineIndent(token);
			break;
		case 5:
			if ("end".equals(text)) {
				// For "end" only closeStatement runs, since none of the later branches match that
				// word.
				isIndentable(token);
			}
			if ("if".equals(text)) {
				getParamStart(token);
			} else if ("else".equals(text)) {
				handlesToken(token);
			} else if ("while".equals(text)) {
				handleWhile(token, forced);
			} else if ("default".equals(text)) {
				// "default:" inside a case is a label, not a statement
				CFToken first = peekNextToken();
				if (first != null && ":".equals(first.getText()))
					break;
				// handleColon pushes a ":" scope only when the nearest non-inside scope is a case,
				// covergroup or randsequence.
				handleColon(token);
			}

			else if ("constraint".equals(text)) {
				// "constraint" and "with" both push a "constraint" block, so a with clause gets
				// the same brace handling as a constraint.
				handleConstraint(token, forced);
			}
			else if ("with".equals(text)) {
				handleConstraint(token, forced);
			}
			else if ("inside".equals(text)) {
				// "inside" opens a statement scope the same way type-1 tokens do.
				openStatementScope(token);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pushes a "begin" block. When the top scope is not yet closed, it is closed first and the
	 * begin is pushed aligned, or normally under begin style four; otherwise it gets a normal
	 * indent.
	 */
	private void getLineIndent(CFToken token) {
		CFScope top = scopeScanner.peekScope();
		if (top != null && !top.isClosed()) {// if it's continued
			top.close();
			if (preferences.isBeginStyleFour())
				scopeScanner.pushScope(token, "begin", CFScope.TYPE_BLOCK, CFScope.INDENT_NORMAL);
			else
				scopeScanner.pushScope(token, "begin", CFScope.TYPE_BLOCK, CFScope.INDENT_ALIGNED);
		}
		// not continued
		else {
			scopeScanner.pushScope(token, "begin", CFScope.TYPE_BLOCK, CFScope.INDENT_NORMAL);
		}
	}

	/**
	 * Closes the current statement on the delegate, passing scopeEnders, when an "end" keyword
	 * arrives.
	 */
	private void isIndentable(CFToken token) {
		scopeScanner.closeStatement(token, scopeEnders);
	}

	/**
	 * Pushes a scope for an opening keyword under a shared name that other handlers match on:
	 * every always* word and initial share "always", for and foreach share "for", assert, assume,
	 * expect and wait_order share "assert", and the case variants share "case". Example:
	 * "always_ff" starts with "always", so its scope is named "always", which handleAt checks. A
	 * nested "config" pushes nothing while a config scope exists, and unlisted words are pushed as
	 * blocks under their own text.
	 */
	private void openKeywordScope(CFToken token, boolean forced) {
		if (token == null) {
			return;
		}

		String text = token.getText();

		if (text == null || text.isEmpty()) {
			return;
		}

		// Indent defaults to normal, is forced for an immediate keyword, and is aligned when the
		// top scope's token is an inside token that indents and sits on this keyword's line.
		int indent = CFScope.INDENT_NORMAL;
		if (forced) {
			indent = CFScope.INDENT_FORCED;
		} else {
			CFScope top = scopeScanner.peekScope();
			if (top != null) {
				if (isInsideToken(top.getToken())) {
					if (top.isIndenting() && top.getLine() == token.getLine())
						indent = CFScope.INDENT_ALIGNED;
				}
			}
		}
		if (text.startsWith("always") || "initial".equals(text)) {
			scopeScanner.pushScope(token, "always", CFScope.TYPE_STATEMENT, indent);
		} else if ("for".equals(text) || "foreach".equals(text)) {
			scopeScanner.pushScope(token, "for", CFScope.TYPE_STATEMENT, indent);
		} else if ("forever".equals(text)) {
			scopeScanner.pushScope(token, "forever", CFScope.TYPE_STATEMENT, indent);
		} else if ("do".equals(text)) {
			scopeScanner.pushScope(token, "do", CFScope.TYPE_STATEMENT, indent);
		} else if ("repeat".equals(text)) {
			scopeScanner.pushScope(token, "repeat", CFScope.TYPE_STATEMENT, indent);
		} else if ("assert".equals(text) || "assume".equals(text)
				|| "expect".equals(text) || "wait_order".equals(text)) {
			scopeScanner.pushScope(token, "assert", CFScope.TYPE_STATEMENT, indent);
		} else if ("cover".equals(text)) {
			scopeScanner.pushScope(token, "cover", CFScope.TYPE_STATEMENT, indent);
		} else if ("case".equals(text) || "casex".equals(text)
				|| "casez".equals(text) || "randcase".equals(text)) {
			scopeScanner.pushScope(token, "case", CFScope.TYPE_BLOCK, indent);
		} else if ("config".equals(text)
				&& scopeScanner.containsScope("config")) {
			// do noting
		} else if ("assign".equals(text)) {
			scopeScanner.pushScope(token, "assign", CFScope.TYPE_STATEMENT, indent);
		} else if ("module".equals(text) || "macromodule".equals(text)
				|| "connectmodule".equals(text)) {
			scopeScanner.pushScope(token, "module", CFScope.TYPE_BLOCK, indent);
		} else {
			scopeScanner.pushScope(token, text, CFScope.TYPE_BLOCK, indent);
		}
	}

	/**
	 * Closes scopes for closing keywords. Each branch pops the scopes above the matching opener
	 * plainly, then pops the opener through popAndMarkScopes; when no opener exists the loops
	 * empty the stack.
	 */
	private void hasLineBreakRule(CFToken token) {
		if (token == null) {
			return;
		}

		String text = token.getText();
		boolean isFirstInLine = token.isFirstOnLine();
		if (text == null || text.isEmpty()) {
			return;
		}
		if ("endcase".equals(text)) {
			while (scopeScanner.hasScopes()
					&& !"case".equals(scopeScanner.peekScope().getName()))
				scopeScanner.popScope(isFirstInLine);
			scopeScanner.popAndMarkScopes(isFirstInLine, scopeEnders);
			return;
		}
		/*
		 * A join statement should always terminate the last fork block, even if the
		 * joins statements are not aligned with the fork
		 */
		if ("join".equals(text) || "join_any".equals(text)
				|| "join_none".equals(text)) {
			CFScope top = scopeScanner.peekScope();
			if (top == null) {
				return;
			}
			String name = top.getName();
			if (name == null)
				return;
			// With a randsequence or ":" scope on top, the join pops nothing.
			if (scopeScanner.hasScopes()
					&& ("randsequence".equals(name) || ":".equals(name))) {
			}
			// handle nested fork puzzle
			else {
				// Pops everything above the nearest fork scope, then closes that fork; with no fork
				// scope the stack ends up empty.
				while (scopeScanner.hasScopes()
						&& !"fork".equals(scopeScanner.peekScope().getName())) {
					scopeScanner.popScope(isFirstInLine);
				}
				scopeScanner.popAndMarkScopes(isFirstInLine, scopeEnders);
			}
			return;
		}

		// A generic end word closes the nearest scope whose name contains the text after "end":
		// "endmodule" finds "module" and "endfunction" finds "function", while endclass also
		// accepts an "interface" scope.
		if (text.startsWith("end")) {
			while (scopeScanner.hasScopes()) {
				CFScope scope = scopeScanner.peekScope();

				// Close correct block starting with this type.
				if (scope.getName().contains(text.substring(3))
						|| ("endclass".equals(text) && "interface".equals(scope
								.getName()))) {
					scopeScanner.popAndMarkScopes(isFirstInLine, scopeEnders);
					return;
				} else {
					scopeScanner.popScope(isFirstInLine);
				}
			}
			return;
		}
		// A backtick macro whose name ends in "end" closes the nearest scope whose name ends in
		// "begin"; any other backtick macro closes the nearest scope whose name starts with a
		// backtick.
		if (text.startsWith("`")) {
			if (text.endsWith("end")) {
				while (scopeScanner.hasScopes()) {
					CFScope scope = scopeScanner.peekScope();

					// Close correct block starting with this type.
					if (scope.getName().endsWith("begin")) {
						scopeScanner.popAndMarkScopes(isFirstInLine, scopeEnders);
						return;
					} else {
						scopeScanner.popScope(isFirstInLine);
					}
				}
				return;
			}
			while (scopeScanner.hasScopes()) {
				CFScope scope = scopeScanner.peekScope();

				// Close correct block starting with this type.
				if (scope.getName().startsWith("`")) {
					scopeScanner.popAndMarkScopes(isFirstInLine, scopeEnders);
					return;
				} else {
					scopeScanner.popScope(isFirstInLine);
				}
			}
			return;
		}
	}

	/**
	 * Handles "if". Right after an "else" on the same line, the else scope is renamed "if" instead
	 * of pushing, so "else if" stays one level deep; otherwise a new "if" statement scope is
	 * pushed.
	 */
	private void getParamStart(CFToken token) {
		if (token == null) {
			return;
		}
		CFScope peekScope = scopeScanner.peekScope();
		if (peekScope != null && "else".equals(peekScope.getName())) {
			// check if we are on the same line
			if (scopeScanner.isOnScopeLine(token)) {
				peekScope.setName("if");
				return;
			}

		}
		scopeScanner.pushScope(token, "if", CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
	}

	/**
	 * Handles "else": pops marked or inside-token scopes until an "if" or "assert" surfaces, then
	 * replaces that scope with an "else" statement scope, since every if/assert branch below does
	 * the same pop and push. Under any other top scope the else scope is pushed on top, and an
	 * empty stack gets nothing.
	 */
	private void handlesToken(CFToken token) {
		if (token == null) {
			return;
		}
		boolean isFirstInLine = token.isFirstOnLine();
		while (scopeScanner.hasScopes()
				&& (scopeScanner.peekScope().isMarked() || isInsideToken(scopeScanner
						.peekScope().getToken()))) {
			CFScope scope = scopeScanner.peekScope();
			if ("if".equals(scope.getName()) || "assert".equals(scope.getName()))
				break;
			scopeScanner.popScope(isFirstInLine);
		}
		CFScope top = scopeScanner.peekScope();
		if (top == null) {
			return;
		}
		if (!"if".equals(top.getName()) && !"assert".equals(top.getName())) {
			scopeScanner.pushScope(token, "else", CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
		} else if (top.isMarked()) {
			scopeScanner.popScope(isFirstInLine);
			scopeScanner.pushScope(token, "else", CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
		} else if ("assert".equals(top.getName())) {
			scopeScanner.popScope(isFirstInLine);
			scopeScanner.pushScope(token, "else", CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
		}
		// matching if
		else {
			scopeScanner.popScope(isFirstInLine);
			scopeScanner.pushScope(token, "else", CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
		}
	}

	/**
	 * A closed, unmarked "do" counts as no do at all (&& binds before ||), so the while becomes
	 * its own statement scope; otherwise everything above the do is popped and the do itself is
	 * popped and marked, ending the do-while.
	 */
	private void handleWhile(CFToken token, boolean forced) {
		if (token == null) {
			return;
		}
		boolean isFirstOnLine = token.isFirstOnLine();

		// If there is a do scope, search and close it
		CFScope scope = scopeScanner.findScope("do");
		if (scope == null || scope.isClosed() && !scope.isMarked()) {
			scopeScanner.pushScope(token, "while", CFScope.TYPE_STATEMENT,
					forced ? CFScope.INDENT_FORCED : CFScope.INDENT_NORMAL);
		} else {
			while (scopeScanner.hasScopes()
					&& !"do".equals(scopeScanner.peekScope().getName())) {
				scopeScanner.popScope(isFirstOnLine);
			}
			scopeScanner.popAndMarkScopes(isFirstOnLine, scopeEnders);
		}
	}

	/**
	 * Pushes a "constraint" block, aligned when the top scope holds an inside token, otherwise
	 * forced for immediate keywords or normal.
	 */
	private void handleConstraint(CFToken token, boolean forced) {
		if (token == null) {
			return;
		}
		int indent;
		CFScope top = scopeScanner.peekScope();
		if (top != null && isInsideToken(top.getToken())) {
			indent = CFScope.INDENT_ALIGNED;
			scopeScanner.pushScope(token, "constraint", CFScope.TYPE_BLOCK, indent);
		} else {
			indent = forced ? CFScope.INDENT_FORCED : CFScope.INDENT_NORMAL;
			scopeScanner.pushScope(token, "constraint", CFScope.TYPE_BLOCK, indent);
		}
	}

	/**
	 * Handles "(": opens a paren on the delegate, then marks the top scope fixed when lastToken is
	 * a constraint keyword. adjustForToken later treats a fixed scope's ')' like a ';', and
	 * handleOpenBrace turns a '{' under a fixed top into a constraint block.
	 */
	private void isSameLineElseRule(CFToken token) {
		scopeScanner.openBrace(token);
		CFScope top = scopeScanner.peekScope();
		if (top != null && strategy.isConstraintKeyword(lastToken)) {
			top.fix();
		}
	}

	/**
	 * Handles ")". An inside-token scope on top is popped first, and an empty stack then ends the
	 * method before the delegate closes the paren. top is the scope seen before closeBrace: if it
	 * is fixed the ')' ends the statement through handleSemicolon; otherwise a "constraint" scope
	 * now on top is popped, and an aligned top with ')' first on its line also pops an
	 * inside-token scope left below.
	 */
	private void adjustForToken(CFToken token) {
		CFScope top = scopeScanner.peekScope();
		if (top != null && isInsideToken(top.getToken())) {
			scopeScanner.popScope(token.isFirstOnLine());
			top = scopeScanner.peekScope();
			if (top == null) {
				return;
			}
		}
		scopeScanner.closeBrace(token);
		if (top != null &&

		top.isFixed()) {
			handleSemicolon(token);
		} else {
			if (scopeScanner.peekScope() != null) {
				if ("constraint".equals(scopeScanner.peekScope().getName())) {
					scopeScanner.popScope(token.isFirstOnLine());

				}
			}
			if (scopeScanner.peekScope() != null) {
				if (token.isFirstOnLine()) {
					if (top != null && top.getIndent() == CFScope.INDENT_ALIGNED) {
						if (isInsideToken(scopeScanner.peekScope().getToken())) {
							scopeScanner.popScope(token.isFirstOnLine());
						}
					}
				}
			}
		}
	}

	/**
	 * Handles "{". Checks run in order: empty stack, an expression context on the delegate, any
	 * constraint scope, a ":" item under a covergroup, then a fixed top. A fixed top gets two
	 * scopes, a forced "constraint" and a normal "{", so handleCloseBrace, after popping the "{",
	 * finds "constraint" on top and pops it too.
	 */
	private void handleOpenBrace(CFToken token) {
		if (token == null) {
			return;
		}
		boolean isInParen = scopeScanner.countScopesUntil(constraintKeywords,
				"(") != 0;
		CFScope top = scopeScanner.peekScope();
		if (top == null) {
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_NORMAL);
			return;
		}
		if (scopeScanner.isInsideContext()) {
			openBraceInExpression(token, top, isInParen);
		} else if (scopeScanner.containsScope("constraint")) {
			openConstraintBrace(token, top, isInParen);
		} else if (scopeScanner.containsScope("covergroup")
				&& ":".equals(top.getName())) {
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_ALIGNED);
		} else if (top.isFixed()) {
			scopeScanner.pushScope(token, "constraint", CFScope.TYPE_BLOCK, CFScope.INDENT_FORCED);
			// add now the inner brace
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_NORMAL);
		} else {
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_NORMAL);
		}
	}

	/**
	 * When the top's token is an inside token or a constraint expression, the brace is aligned if
	 * that scope indents and shares its line, else normal. With line wrapping on, a wrapped line
	 * or a block offset before the brace gives normal, and missing line info means nothing is
	 * pushed. Otherwise a constraint top aligns the brace, and an open top outside parentheses is
	 * closed and the brace aligned to it.
	 */
	private void openBraceInExpression(CFToken token, CFScope top,
			boolean isInParen) {
		int indent;
		if (isInsideToken(top.getToken())
				|| isConstraintExpression(top.getToken(),
						scopeScanner.peekSecondScope())) {
			indent = CFScope.INDENT_FORCED;
			if (top.isIndenting() && top.getLine() == token.getLine()) {
				indent = CFScope.INDENT_ALIGNED;
			} else {
				indent = CFScope.INDENT_NORMAL;
			}
			int line = token.getLine();

			CFLineInfo lineInfo = model.getLineInfo(line);
			if (lineInfo == null)
				return;
			if (preferences.isLineWrapEnabled()) {
				boolean isContinued = scopeScanner.isWrappedAt(
						token.getLineEnd(), lineInfo);
				int blockOffset = lineInfo.getBlockOffset();

				if (isContinued)
					indent = CFScope.INDENT_NORMAL;
				// Example: block offset 12 with the brace at document offset 20 gives a normal
				// indent; an offset of 0 is ignored.
				if (blockOffset != 0 && blockOffset < token.getDocStart()) {
					indent = CFScope.INDENT_NORMAL;
				}
			}
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, indent);
		} else if ("constraint".equals(top.getName())) {
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_ALIGNED);
		} else if (!isInParen && !top.isClosed()) {// if it is not inside
			top.close();
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_ALIGNED);
		} else {
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_NORMAL);
		}
	}

	/**
	 * Makes the same choice as the tail of openBraceInExpression, used when a constraint scope is
	 * anywhere on the stack.
	 */
	private void openConstraintBrace(CFToken token, CFScope top,
			boolean isInParen) {
		if ("constraint".equals(top.getName()))
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_ALIGNED);
		else if (!isInParen && !top.isClosed()) {// if it is not inside
			top.close();
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_ALIGNED);
		}
		else {
			scopeScanner.pushScope(token, "{", CFScope.TYPE_BLOCK, CFScope.INDENT_NORMAL);
		}
	}

	/**
	 * Handles "}": pops everything above the nearest "{" and then the brace itself; with no "{"
	 * the stack is just emptied. Next, under a constraint a "constraint", "for", "if" or "else"
	 * scope now on top is popped, and under a covergroup a ":" item is popped. When the '}' starts
	 * its line and its brace scope was aligned, an inside or constraint-expression scope is popped
	 * too.
	 */
	private void handleCloseBrace(CFToken token) {
		if (token == null) {
			return;
		}
		boolean isFirstInLine = token.isFirstOnLine();
		while (scopeScanner.hasScopes()
				&& !scopeScanner.peekScope().getName().equals("{"))
			scopeScanner.popScope(isFirstInLine);
		// top is the "{" scope or null; its indent is what the final check reads after it has been
		// popped.
		CFScope top = scopeScanner.peekScope();
		if (scopeScanner.hasScopes()) {
			if (top.getName().equals("{")) {
				scopeScanner.popScope(isFirstInLine);
				if (scopeScanner.hasScopes()
						&& scopeScanner.containsScope("constraint")) {
					if (scopeScanner.hasScopes()
							&& ("constraint".equals(scopeScanner.peekScope()
									.getName())
									|| "for".equals(scopeScanner.peekScope()
											.getName())
									|| "if".equals(scopeScanner.peekScope()
											.getName()) || "else"
										.equals(scopeScanner.peekScope()
												.getName())))
						scopeScanner.popScope(isFirstInLine);
				}
				if (scopeScanner.hasScopes()
						&& scopeScanner.containsScope("covergroup")) {
					if (":".equals(scopeScanner.peekScope().getName()))
						scopeScanner.popScope(isFirstInLine);
				}
				CFToken peekToken = scopeScanner.peekScope() == null ? null
						: scopeScanner.peekScope().getToken();
				boolean inConstraint = peekToken != null
						&& (isInsideToken(peekToken) || isConstraintExpression(
								peekToken, scopeScanner.peekSecondScope()));
				if (scopeScanner.hasScopes()) {
					if (token.isFirstOnLine()) {
						if (top != null && top.getIndent() == CFScope.INDENT_ALIGNED) {
							if (inConstraint) {
								scopeScanner.popScope(isFirstInLine);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Pushes a ":" item scope only when the nearest non-inside scope is a case, covergroup or
	 * randsequence, for example a case item label "2'b01:" under a "case" scope.
	 */
	private void handleColon(CFToken token) {
		if (token == null) {
			return;
		}
		CFScope top = scopeScanner.peekNonInsideScope();
		if (top == null)
			return;
		String scopeName = top.getName();
		if ("case".equals(scopeName) || "covergroup".equals(scopeName)
				|| "randsequence".equals(scopeName)) {
			scopeScanner.pushScope(token, ":", CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
		}
	}

	/**
	 * This method is interested on building block statement scopes inside
	 * expressions like the way the indentation is handled inside braces
	 */
	private void openStatementScope(CFToken token) {
		// No statement scope is ever opened inside brackets.
		if (scopeScanner.countScopesUntil(constraintKeywords, "[") != 0)
			return;
		if (token == null) {
			return;
		}
		String tokenText = token.getText();
		if (tokenText == null)
			return;
		CFScope currentScope = scopeScanner.peekScope();
		if (currentScope == null) {
			scopeScanner.pushScope(token, tokenText, CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
			return;
		}
		String currentScopeName = currentScope.getName();
		if (currentScopeName == null) {
			return;
		}

		int tokenLine = token.getLine();
		int currentScopeLine = currentScope.getLine();
		int currentScopeIndent = currentScope.getIndent();

		// Under a "(" scope: stop if the parent is closed and not an inside token; push normal
		// when the line's block offset lies between the paren and the token, e.g. paren at 10,
		// offset 15, token at 22; else align when the paren is normal or aligned and on the same
		// line.
		if ("(".equals(currentScopeName)) {
			CFScope parentScope = scopeScanner.peekSecondScope();
			if (parentScope != null) {
				if (parentScope.isClosed() && !isInsideToken(parentScope.getToken()))
					return;
			}
			CFLineInfo lineInfo = model.getLineInfo(tokenLine);
			if (lineInfo == null)
				return;
			CFToken scopeToken = currentScope.getToken();
			if (scopeToken == null) {
				return;
			}
			int scopeTokenDocStart = scopeToken.getDocStart();
			int blockOffset = lineInfo.getBlockOffset();
			if (lineInfo.isInBlock() && blockOffset > scopeTokenDocStart
					&& blockOffset < token.getDocStart()) {
				// we have to indent the block statement inside the expression
				scopeScanner.pushScope(token, tokenText, CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
				return;
			}
			if ((currentScopeIndent == CFScope.INDENT_NORMAL || currentScopeIndent == CFScope.INDENT_ALIGNED)
					&& currentScopeLine == tokenLine) {
				scopeScanner.pushScope(token, tokenText, CFScope.TYPE_STATEMENT, CFScope.INDENT_ALIGNED);
			} else {
				scopeScanner.pushScope(token, tokenText, CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
			}
		} else {
			// Elsewhere a token that starts its line indents normally, a forced parent passes
			// forcing on, and a same-line normal or aligned parent gives alignment.
			if (token.isFirstOnLine()) {
				scopeScanner.pushScope(token, tokenText, CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
			} else if (currentScopeIndent == CFScope.INDENT_FORCED) {
				scopeScanner.pushScope(token, tokenText, CFScope.TYPE_STATEMENT, CFScope.INDENT_FORCED);
			} else if ((currentScopeIndent == CFScope.INDENT_NORMAL || currentScopeIndent == CFScope.INDENT_ALIGNED)
					&& currentScopeLine == tokenLine) {
				scopeScanner.pushScope(token, tokenText, CFScope.TYPE_STATEMENT, CFScope.INDENT_ALIGNED);
			} else {
				scopeScanner.pushScope(token, tokenText, CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
			}
		}
	}

	/**
	 * Pushes an "@" statement scope unless inside brackets or parentheses or directly under an
	 * "always" scope, so "always @(posedge clk)" adds no second scope; handleSemicolon pops an
	 * unclosed "@" when its statement ends.
	 */
	private void handleAt(CFToken token) {
		if (scopeScanner.countScopesUntil(constraintKeywords, "[") != 0
				|| scopeScanner.countScopesUntil(constraintKeywords, "(") != 0) {
			return;
		}
		if (token == null) {
			return;
		}
		if (!scopeScanner.hasScopes()
				|| !"always".equals(scopeScanner.peekScope().getName())) {
			scopeScanner.pushScope(token, "@", CFScope.TYPE_STATEMENT, CFScope.INDENT_NORMAL);
		}
	}

	/**
	 * True only when a constraint scope is on the stack, the parent scope's token is "{", the
	 * token text starts or is an operand per the strategy, and nothing is open in parentheses or
	 * brackets; any null along the way gives false.
	 */
	private boolean isConstraintExpression(CFToken token, CFScope paranetScope) {
		if (token == null || paranetScope == null)
			return false;
		if (!scopeScanner.containsScope("constraint"))
			return false;
		CFToken peekToken = paranetScope.getToken();
		if (peekToken == null)
			return false;
		String text = peekToken.getText();
		if (text == null)
			return false;
		if (!"{".equals(text))
			return false;
		String tokenText = token.getText();

		if (tokenText == null)
			return false;
		if (!strategy.isOperandStart(tokenText) && !strategy.isOperand(tokenText))
			return false;
		if (scopeScanner.countScopesUntil(constraintKeywords, "(") != 0
				|| scopeScanner.countScopesUntil(constraintKeywords, "[") != 0)
			return false;
		return true;
	}

	/**
	 * Ends a statement. A constraint-expression top is popped and nothing else happens, and an
	 * inside-token top is popped. Outside parentheses and brackets it then pops an unclosed "@",
	 * stops after popping a "constraint" scope, leaves closed tops and "do" tops alone, and
	 * otherwise marks the open scopes.
	 */
	private void handleSemicolon(CFToken token) {
		if (token == null) {
			return;
		}
		if (!scopeScanner.hasScopes())
			return;
		CFScope top = scopeScanner.peekScope();
		if (top == null) {
			return;
		}
		if (isConstraintExpression(top.getToken(), scopeScanner.peekSecondScope())) {
			scopeScanner.popScope(token.isFirstOnLine());
			return;
		}
		CFToken topToken = top.getToken();
		if (topToken == null) {
			return;
		}
		if (isInsideToken(topToken))
			scopeScanner.popScope(token.isFirstOnLine());
		if (scopeScanner.countScopesUntil(constraintKeywords, "(") == 0
				&& scopeScanner.countScopesUntil(constraintKeywords, "[") == 0) {
			if (top != null) {
				if ("@".equals(top.getName()) && !top.isClosed()) {

					scopeScanner.popScope(false);
				}
			}
			// An ending constraint block
			CFScope peek = scopeScanner.peekScope();
			if (peek != null && "constraint".equals(peek.getName())) {
				scopeScanner.popScope(token.isFirstOnLine());
				return;
			}
			// Its a closed block like else or if
			CFScope peekScope = scopeScanner.peekScope();
			if (peekScope != null && peekScope.isClosed())
				return;
			// A do while scope was before this one
			if (peekScope != null && "do".equals(peekScope.getName()))
				return;
			// Marking defers the pop: onKeyword pops the marked scopes when a later token arrives,
			// which lets a following "else" or do-while "while" still find its if or do.
			scopeScanner.markOpenScopes(scopeEnders);

		}

	}

	/**
	 * Adjusts pending depth for preprocessor words, only under preprocessor style three or five.
	 * For preproc type 1, style three always raises the depth and style five raises it only while
	 * pendingTokens is not empty; "preprocIncreasesIndent" records whether it was raised. Type 2
	 * lowers the depth only when increasesIndent() says so, and type 3 lowers the nesting depth.
	 */
	protected void handlePreprocessor(CFToken token) {
		if (token == null) {
			return;
		}
		if (!preferences.isPreprocStyleThree()
				&& !preferences.isPreprocStyleFive())
			return;
		switch (strategy.getPreprocType(token.getText())) {
		case 1:
			if (preferences.isPreprocStyleThree()) {
				scopeScanner.incrementPendingDepth();
				token.setAttribute("preprocIncreasesIndent",
						Boolean.valueOf(true));
				/*
				 * Avoid increasing indentation level if we are directly under a
				 * preprocessor
				 */
			} else if (!pendingTokens.isEmpty()) {
				scopeScanner.incrementPendingDepth();
				token.setAttribute("preprocIncreasesIndent",
						Boolean.valueOf(true));
			} else {
				token.setAttribute("preprocIncreasesIndent",
						Boolean.valueOf(false));
			}
			break;
		case 2:
			if (increasesIndent()) {
				scopeScanner.decrementPendingDepth(token.isFirstOnLine());
			}
			break;
		case 3:
			scopeScanner.decrementNestingDepth(token.isFirstOnLine());
			break;
		default:
			break;
		}
	}

	@Override
	public String getName() {
		return currentKeyword;
	}
}
