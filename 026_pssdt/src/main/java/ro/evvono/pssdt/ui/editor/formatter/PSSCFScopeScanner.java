/*
 * Tracks PSS block structure by driving the shared CFScopeScanner. Parentheses, brackets and
 * braces open and close scopes, and 'if', 'else', 'case' and a following ':' push short scopes. A
 * ';' marks short scopes for closing, and most keywords pop the marked scopes. tokenAdded sets two
 * flags that carry context to the next counted token: fPotentialAction after ';' or '{' lets a
 * 'case' open a scope, and fPotentialElse after a '}' with an 'if' scope on top stops a following
 * 'else' from popping marked scopes. setStrategy loads the preferences and wrap threshold that
 * subclasses read.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * The class used to scan the scope entries of the tokens
 *
 */
public class PSSCFScopeScanner extends PSSCFPreprocScanner {

	/**
	 * Static and shared by all instances; updateOnSemi passes it to countScopesUntil for both '('
	 * and '['.
	 */
	private static Set<String> EXCEPTION_SCOPES = new HashSet<String>(Arrays.asList("constraint"));

	private CFScopeScanner fCFScopeScanner;

	/**
	 * Given as the exceptions when updateOnSemi marks short scopes to close; the constructor adds
	 * only "do".
	 */
	private Set<String> fShortScopeExceptions = new HashSet<String>();

	/**
	 * Both are set in setStrategy, so they are null and zero until it runs; the threshold depends
	 * on whether folding is enabled.
	 */
	protected CFPreferences fFormatPreferences;

	protected int fWrapThreshold;

	/**
	 * True only when the last counted token was ';' or '{'.
	 */
	private boolean fPotentialAction;

	/**
	 * True only when the last counted token was '}' and the top scope was named "if".
	 */
	private boolean fPotentialElse;

	public PSSCFScopeScanner(CFModel model) {
		super(model);
		fShortScopeExceptions.add("do");
	}

	@Override
	public void setCFTokenScanner(CFTokenScanner cfTokenScanner) {
		super.setCFTokenScanner(cfTokenScanner);
		fCFScopeScanner = (CFScopeScanner) (Object) cfTokenScanner;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy) {
		super.setStrategy(strategy);
		fFormatPreferences = strategy.getPreferences();
		DVTSourceViewerConfiguration sourceViewerConfiguration = strategy.getSourceViewerConfiguration();
		fWrapThreshold = fFormatPreferences.getLineWrapThreshold(sourceViewerConfiguration.isFoldingEnabled());
	}

	@Override
	public void onKeyword(CFToken token) {
		super.onKeyword(token);

		if (isActive()) {
			return;
		}

		if (token == null) {
			return;
		}

		// Token types 3, 30 and 40 don't close scopes
		if (token.getType() == 3 || token.getType() == 30
				|| token.getType() == 40) {
			return;
		}

		// Don't treat else as scope close if it is somehow possible it is an if
		// else
		if (token.getType() == 2 && fPotentialElse && "else".equals(token.getText())) {
			return;
		}

		// Every other keyword pops the marked scopes, passing whether it starts its line, as each
		// popScope call here does.
		fCFScopeScanner.popMarkedScopes(token.isFirstOnLine());
	}

	@Override
	public void processToken(CFToken token) {
		super.processToken(token);

		if (isActive()) {
			return;
		}

		if (token == null) {
			return;
		}

		// Only type-2 keywords and one-character type-4 tokens change scopes; longer type-4 text
		// and other types are ignored.
		switch (token.getType()) {

		case 2:

			if ("if".equals(token.getText())) {
				updateOnIfKeyword(token);
			} else if ("else".equals(token.getText())) {
				updateOnElseKeyword(token);
			} else if ("case".equals(token.getText())) {
				updateOnCase(token);
			}
			break;

		case 4:
		     String tokenValue = token.getText();
			
		     if (tokenValue.length() == 1) {
			char tokenChar = tokenValue.charAt(0);

			switch (tokenChar) {

			case '(':
				fCFScopeScanner.openBrace(token);
				break;

			case ')':
				fCFScopeScanner.closeBrace(token);
				break;

			case '[':
				fCFScopeScanner.openBracket(token);
				break;

			case ']':
				fCFScopeScanner.closeBracket(token);
				break;

			case '{':
				updateOnCurlyOpen(token);
				break;

			case '}':
				updateOnCurlyClose(token);
				break;

			case ';':
				updateOnSemi(token);
				break;

			case ':':
				updateOnColon(token);
			}
                      }
		    break;

		default:
			break;
		}
	}

	@Override
	public void tokenAdded(CFToken token) {
		super.tokenAdded(token);

		if (isActive()) {
			return;
		}

		// Types 3, 30 and 40 leave both flags unchanged, so such tokens between a ';' and a 'case'
		// do not stop the case scope.
		if (token.getType() == 3 || token.getType() == 30
				|| token.getType() == 40) {
			return;
		}

		// Every other token clears both flags before possibly setting one, so each flag lasts only
		// until the next counted token.
		fPotentialAction = false;
		fPotentialElse = false;

		if (token.getType() == 4) {
			String tokenValue = token.getText();

			if (tokenValue == null || tokenValue.isEmpty()) {
				return;
			}

			char tokenChar = tokenValue.charAt(0);

			switch (tokenChar) {

			case ';':
				fPotentialAction = true;
				break;

			case '{':
				fPotentialAction = true;
				break;

			case '}':
				CFScope peekScope = fCFScopeScanner.peekScope();
				if (peekScope != null && "if".equals(peekScope.getName())) {
					fPotentialElse = true;
				}
				break;
			}
		}
	}

	/**
	 * A '{' after an unbraced scope, such as a short 'if', gets GLUE_INDENT; otherwise, or on an
	 * empty stack, it gets plain INDENT.
	 */
	public void updateOnCurlyOpen(CFToken token) {

		CFScope peekScope = fCFScopeScanner.peekScope();
		if (peekScope != null && !peekScope.isBraced()) {
			// create a glue scope using the current token as start token.
			fCFScopeScanner.pushScope(token, "{", CFScope.BLOCK_SCOPE, CFScope.GLUE_INDENT);
		} else {
			fCFScopeScanner.pushScope(token, "{", CFScope.BLOCK_SCOPE, CFScope.INDENT);
		}
	}

	public void updateOnCurlyClose(CFToken token) {
		fCFScopeScanner.closeStatement(token, null);
	}

	/**
	 * An 'if' on the scope line of an open 'else' scope renames that scope to "if", so "else if"
	 * keeps one scope instead of nesting two.
	 */
	private void updateOnIfKeyword(CFToken token) {

		if (token == null) {
			return;
		}

		CFScope peekScope = fCFScopeScanner.peekScope();
		if (peekScope != null && "else".equals(peekScope.getName()) &&
				fCFScopeScanner.isOnScopeLine(token)) {
			peekScope.setName("if");
			return;
		}

		fCFScopeScanner.pushScope(token, "if", CFScope.SHORT_SCOPE, CFScope.INDENT);
	}

	/**
	 * Pops marked scopes until an 'if' or 'assert' is on top, then replaces it with an 'else'
	 * scope; e.g. [if, marked '{'] pops the '{', stops at 'if', pops it and pushes 'else'. With
	 * neither on top, 'else' is pushed above the current scope.
	 */
	private void updateOnElseKeyword(CFToken token) {

		if (token == null) {
			return;
		}

		boolean isFirstOnLine = token.isFirstOnLine();
		while (fCFScopeScanner.hasScopes() && fCFScopeScanner.peekScope().isMarked()) {
			CFScope peekScope = fCFScopeScanner.peekScope();
			if ("if".equals(peekScope.getName()) || "assert".equals(peekScope.getName())) {
				break;
			}
			fCFScopeScanner.popScope(isFirstOnLine);
		}

		CFScope peekScope = fCFScopeScanner.peekScope();
		if (peekScope == null) {
			// An empty stack after the loop leaves 'else' without a scope.
			return;
		}

		if (!"if".equals(peekScope.getName()) && !"assert".equals(peekScope.getName())) {
			fCFScopeScanner.pushScope(token, "else", CFScope.SHORT_SCOPE, CFScope.INDENT);
		} else if (peekScope.isMarked()) {
			/*
			 * The else if top scope is an if that should be closed So we close
			 * it, and push an else scope.
			 */
			fCFScopeScanner.popScope(isFirstOnLine);
			fCFScopeScanner.pushScope(token, "else", CFScope.SHORT_SCOPE, CFScope.INDENT);
		} else if ("assert".equals(peekScope.getName())) {
			/*
			 * The else if top scope is an assert. So we close it, and push an
			 * else scope.
			 */
			fCFScopeScanner.popScope(isFirstOnLine);
			fCFScopeScanner.pushScope(token, "else", CFScope.SHORT_SCOPE, CFScope.INDENT);
		} else {
			fCFScopeScanner.popScope(isFirstOnLine);
			fCFScopeScanner.pushScope(token, "else", CFScope.SHORT_SCOPE, CFScope.INDENT);
		}
	}

	private void updateOnSemi(CFToken token) {

		/*
		 * When looking for semis, we don't count the ones that are between any
		 * parentheses (and, implicitly, are arguments or in the for construct)
		 * unless they are inside a scope of an exception type.
		 */
		if (fCFScopeScanner.countScopesUntil(EXCEPTION_SCOPES, "(") != 0 ||
				fCFScopeScanner.countScopesUntil(EXCEPTION_SCOPES, "[") != 0) {
			return;
		}

		if (token == null) {
			return;
		}

		// Beyond parentheses and brackets, a ';' is also ignored on an empty stack, under a braced
		// top scope or under a 'do' scope.
		if (!fCFScopeScanner.hasScopes()) {
			return;
		}

		CFScope peekScope = fCFScopeScanner.peekScope();

		if (!fCFScopeScanner.hasScopes()) {
			return;
		}

		// A 'constraint' scope on top is popped at its ';' rather than only marked.
		if ("constraint".equals(fCFScopeScanner.peekScope().getName())) {
			fCFScopeScanner.popScope(token.isFirstOnLine());
			return;
		}

		if (fCFScopeScanner.peekScope().isBraced()) {
			return;
		}

		if ("do".equals(peekScope.getName())) {
			return;
		}

		// Any other short scope on top is marked for closing, with fShortScopeExceptions passed
		// along.
		fCFScopeScanner.
		setShouldCloseShortScopeAndRecurseUntilMultiConstructOrExceptions(fShortScopeExceptions);
	}

	/**
	 * A 'case' pushes a scope only right after ';' or '{', not counting types 3, 30 and 40; in any
	 * other position it pushes nothing.
	 */
	private void updateOnCase(CFToken token) {
		if (fPotentialAction) {
			fCFScopeScanner.pushScope(token, "case", CFScope.SHORT_SCOPE, CFScope.INDENT);
		}
	}

	private void updateOnColon(CFToken token) {
		CFScope prePeekScope = fCFScopeScanner.peekScope();
		if (prePeekScope == null) {
			return;
		}

		// The colon opens a body scope only when the top scope is a case scope.
		if ("case".equals(prePeekScope.getName())) {
			fCFScopeScanner.pushScope(token, ":", CFScope.SHORT_SCOPE, CFScope.INDENT);
		}
	}
}
