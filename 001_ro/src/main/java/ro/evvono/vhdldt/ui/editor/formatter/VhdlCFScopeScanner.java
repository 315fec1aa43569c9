/*
 * Tracks VHDL nesting for the scope-based formatter by pushing, renaming and popping named scopes
 * on the delegate CFScopeScanner as keyword and punctuation tokens arrive. processToken sends
 * keyword tokens through processPreprocToken, which picks a handler by keyword category and text,
 * and sends single-character operator tokens to bracket, brace, comma and semicolon handling.
 * Declarative-part scopes are swapped for statement-part scopes at "begin", and header scopes such
 * as instances, types and function declarations are closed at ";" or ")" through popUntil.
 * setDelegate and setStrategy must both run before the first token, since handling reads
 * scopeScanner and strategy.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * This is an helper scope scanner for scope based formatting for VHDL files. <br>
 * It inherits the base scope scanner class and defines the scope marker and
 * types for Vhdl files, taking into account Vhdl specific areas, such as entity
 * or block declarative area.
 * 
 * 
 */
public class VhdlCFScopeScanner extends VhdlCFPreprocScanner {

	/**
	 * Refreshed from the preferences' indent size each time setStrategy runs.
	 */
	protected int indentSize;
	/**
	 * Taken from the strategy in setStrategy.
	 */
	protected CFPreferences preferences;
	/**
	 * The token most recently passed to endOfLine; processPreprocToken compares its text with
	 * "map" to recognise a "port map" or "generic map" aspect.
	 */
	protected CFToken prevToken;
	/**
	 * Most recent entry of a three-token history kept by tokenAdded; processPreprocToken compares
	 * a keyword against it to ignore a keyword that repeats it.
	 */
	protected CFToken lastToken;
	protected CFToken secondLastToken;
	protected CFToken thirdLastToken;
	/**
	 * Set only for type 2 tokens whose text has a non-zero keyword type, after that token has been
	 * dispatched.
	 */
	protected CFToken lastKeyword;
	/**
	 * The delegate seen as a scope stack; every push, pop, peek and containment test here goes
	 * through it.
	 */
	private CFScopeScanner scopeScanner;
	/**
	 * Scope names are matched with equals, so each constant must stay distinct from every other
	 * name pushed on the stack.
	 */
	protected static final String PORT_MAP_SCOPE = "PORT_MAP_ASPECT";
	/**
	 * Equal to the keyword text, so pushScope(token, null) on a "procedure" or "function" keyword
	 * yields a scope with this name, which handleIs, handleNew and handleSemicolon then recognise.
	 */
	protected static final String PROCEDURE_SCOPE = "procedure";
	protected static final String FUNCTION_SCOPE = "function";
	protected static final String ENTITY_DECLARATIVE_SCOPE = "ENTITY DECLARATIVE PART";
	protected static final String ENTITY_STATEMENT_SCOPE = "ENTITY STATEMENT PART";
	protected static final String ENTITY_INSTANCE_SCOPE = "ENTITY INSTANCE";
	protected static final String ARCHITECTURE_DECLARATIVE_SCOPE = "ARCHITECTURE DECLARATIVE PART";
	protected static final String ARCHITECTURE_STATEMENT_SCOPE = "ARCHITECTURE STATEMENT PART";
	protected static final String BLOCK_DECLARATIVE_SCOPE = "BLOCK DECLARATIVE PART";
	protected static final String BLOCK_STATEMENT_SCOPE = "BLOCK STATEMENT PART";
	protected static final String GENERATE_DECLARATIVE_SCOPE = "GENERATE DECLARATIVE PART";
	protected static final String GENERATE_STATEMENT_SCOPE = "GENERATE STATEMENT PART";
	protected static final String COMPONENT_INSTANCE_SCOPE = "COMPONENT INSTANCE";
	protected static final String FOR_CONFIG_SCOPE = "FOR CONFIG SPEC";
	protected static final String FOR_COMPONENT_CONFIG_SCOPE = "FOR COMPONENT CONFIG";
	protected static final String WHEN_CASE_SCOPE = "WHEN CASE ALTERNATIVE";
	protected static final String TYPE_PROTECTED_SCOPE = "TYPE IS PROTECTED";
	protected static final String TYPE_RECORD_SCOPE = "TYPE IS RECORD";
	protected static final String TYPE_UNITS_SCOPE = "TYPE IS UNITS";
	protected static final String FUNCTION_IS_SCOPE = "FUNCTION IS";
	protected static final String PROCEDURE_IS_SCOPE = "PROCEDURE IS";
	protected static final String PACKAGE_IS_NEW_SCOPE = "PACKAGE IS NEW";
	/**
	 * While a scope of this name is on top, processPreprocToken ignores every keyword until
	 * handleSemicolon pops it.
	 */
	protected static final String SKIP_KEYWORD_UNTIL_SEMI_SCOPE = "SKIP_KEYWORD_UNTIL_SEMI";

	/**
	 * Constructs a new <code>VhdlCFScopeScanner</code> for the given
	 * <code>CFModel</code>
	 * 
	 * @param model
	 */
	public VhdlCFScopeScanner(CFModel model) {
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner scanner) {
		super.setDelegate(scanner);
		// The cast fails for a delegate that is not a CFScopeScanner.
		scopeScanner = (CFScopeScanner) scanner;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy) {
		super.setStrategy(strategy);
		preferences = strategy.getPreferences();
		DVTSourceViewerConfiguration configuration = this.strategy
				.getSourceViewerConfiguration();
		// Read here so the value follows the preferences of the current strategy.
		indentSize = preferences.getIndentSize();
	}

	@Override
	public void processToken(CFToken token) {
		// The base scanner sees every token first, including null ones, which are then ignored
		// here.
		super.processToken(token);
		if (token == null)
			return;
		int type = token.getType();
		switch (type) {
		// A type 2 token is handled as a keyword only when the strategy gives its text a non-zero
		// keyword type.
		case 2:
			if (strategy.getKeywordType(token.getText()) != 0) {
				processPreprocToken(token);
				lastKeyword = token;
			}
			break;
		case 4:
			String text = token.getText();
			// Multi-character operators such as ":=" or "=>" leave the scope stack unchanged.
			if (text.length() == 1) {
				switch (text.charAt(0)) {
				case ';':
					handleSemicolon(token);
					break;
				case '(':
					// An open paren goes straight to the delegate, but a close paren goes through
					// handleCloseParen so header scopes above it are closed first.
					scopeScanner.openBrace(token);
					break;
				case ')':
					handleCloseParen(token);
					break;
				case '[':
					scopeScanner.openBracket(token);
					break;
				case ']':
					scopeScanner.closeBracket(token);
					break;
				case '{':
					handleOpenBrace(token);
					break;
				case '}':
					handleCloseBrace(token);
					break;
				case ',':
					// A comma ends a statement for the delegate, so each element of a
					// comma-separated list is laid out as its own statement.
					scopeScanner.onStatementEnd(token);
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	@Override
	public void tokenAdded(CFToken token) {
		super.tokenAdded(token);
		// shift the history of the last three tokens, skipping types 3, 30 and 40
		if (token.getType() != 3
				&& token.getType() != 30
				&& token.getType() != 40) {
			// The shift runs oldest first so each slot takes the previous value before it is
			// overwritten.
			thirdLastToken = secondLastToken;
			secondLastToken = lastToken;
			lastToken = token;
		}
	}

	private void processPreprocToken(CFToken token) {
		if (token == null) {
			return;
		}

		// A keyword is ignored when strategy.isSameKeyword matches it to lastToken's text.
		String text = token.getText();

		// check previous token
		if (lastToken != null && strategy.isSameKeyword(lastToken.getText(), text))
			return;

		// check current scope
		CFScope scope = scopeScanner.peekScope();
		// For example in "wait until c for 10 ns;" the "for" does not open a loop scope, because
		// "wait" pushed the skip scope.
		if (scope != null && SKIP_KEYWORD_UNTIL_SEMI_SCOPE.equals(scope.getName()))
			return;

		// Keyword types 1, 4 and 5 are handled; any other type leaves the stack unchanged.
		switch (strategy.getKeywordType(text)) {
		case 1:
			isIndentable(token);
			return;
		case 4:
			getParamStart(token);
			return;
		case 5:
			if ("entity".equals(text)) {
				handleEntity(token);
			} else if ("architecture".equals(text)) {
				handleArchitecture(token);
			} else if ("component".equals(text)) {
				handleComponent(token);
			} else if ("configuration".equals(text)) {
				handleConfiguration(token);
			} else if ("block".equals(text)) {
				handleBlock(token);
			} else if ("begin".equals(text)) {
				handleBegin(token);
			} else if ("for".equals(text)) {
				handleFor(token);
			} else if ("else".equals(text)) {
				handleElse(token);
			} else if ("elsif".equals(text)) {
				handleElsif(token);
			} else if ("generate".equals(text)) {
				handleGenerate(token);
			} else if ("type".equals(text)) {
				handleType(token);
			} else if ("protected".equals(text)) {
				handleProtected(token);
			} else if ("record".equals(text)) {
				handleRecord(token);
			} else if ("units".equals(text)) {
				handleUnits(token);
			} else if ("is".equals(text)) {
				handleIs(token);
			} else if ("loop".equals(text)) {
				handleLoop(token);
			} else if ("when".equals(text)) {
				handleWhen(token);
			} else if ("end".equals(text)) {
				// "end" closes the construct on the stack, after first closing any case
				// alternative and condition scope left above it.
				hasLineBreakRule(token);
			} else if ("new".equals(text)) {
				handleNew(token);
			} else if ("attribute".equals(text)) {
				// "attribute" and "wait" push the skip scope, so keywords inside them such as "is"
				// or "for" are ignored up to the next semicolon.
				handleSkipUntilSemi(token);
			} else if ("wait".equals(text)) {
				handleSkipUntilSemi(token);
			} else if ("port".equals(text) || "generic".equals(text)) {
				// "port" or "generic" starts a map aspect only when prevToken is "map".
				if (prevToken != null && "map".equals(prevToken.getText())) {
					getLineIndent(token);
				}
			}
			break;
		}
	}

	/**
	 * Pushes a port map aspect scope unless the stack is empty or its top scope is one listed
	 * below; only the top scope is tested, and an open aspect on top blocks a second one.
	 */
	private void getLineIndent(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope == null)
			return;
		String name = scope.getName();
		if (PORT_MAP_SCOPE.equals(name))
			return;
		if (BLOCK_DECLARATIVE_SCOPE.equals(name))
			return;
		if (PROCEDURE_SCOPE.equals(name))
			return;
		if (PACKAGE_IS_NEW_SCOPE.equals(name))
			return;
		if (FUNCTION_SCOPE.equals(name))
			return;
		if (FOR_COMPONENT_CONFIG_SCOPE.equals(name)
				|| FOR_CONFIG_SCOPE.equals(name))
			return;
		if (ENTITY_DECLARATIVE_SCOPE.equals(name))
			return;
		if ("component".equals(name))
			return;
		// ASPECT_MODE scope; handleSemicolon pops it at the next ";" not enclosed by an open
		// paren, bracket or brace.
		scopeScanner.pushScope(token, PORT_MAP_SCOPE,
				CFScope.DEFAULT_MODE, CFScope.ASPECT_MODE);
	}

	/**
	 * Pushes a scope named after the keyword text.
	 */
	private void isIndentable(CFToken token) {
		// push the scope
		pushScope(token, null);
	}

	/**
	 * With a stack ending in "if" and "then", "end" pops "then" and then "if"; with a stack ending
	 * in "case" and a case alternative, it pops the alternative and then "case".
	 */
	private void hasLineBreakRule(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		// check for "when case alternative"
		if (scope != null && WHEN_CASE_SCOPE.equals(scope.getName())) {
			scopeScanner.popScope(token.isFirstOnLine());
		}

		// check for "then/else"
		CFScope scope2 = scopeScanner.peekScope();
		if (scope2 != null && "then".equals(scope2.getName())) {
			scopeScanner.popScope(token.isFirstOnLine());
		}
		// The scope the "end" closes is popped even when neither check above matched.
		scopeScanner.popScope(token.isFirstOnLine());
	}

	/**
	 * Pushes a CONDITION_MODE scope named "then", which else, elsif and end pop.
	 */
	private void getParamStart(CFToken token) {
		scopeScanner.pushScope(token, "then", CFScope.DEFAULT_MODE,
				CFScope.CONDITION_MODE);
	}

	/**
	 * Inside a configuration spec or component configuration, "entity" belongs to a binding
	 * indication and opens no scope.
	 */
	private void handleEntity(CFToken token) {
		if (scopeScanner.containsScope(FOR_CONFIG_SCOPE)) {
			// entity IDENTIFIER ; instance in for_config_spec
			return;
		}
		if (scopeScanner.containsScope(FOR_COMPONENT_CONFIG_SCOPE)) {
			// entity IDENTIFIER ; instance in for_component_config
			return;
		}

		// The whole stack is searched, so an "entity" anywhere under an architecture statement
		// part is taken as a direct instantiation, which the next unenclosed ";" closes.
		if (scopeScanner.containsScope(ARCHITECTURE_STATEMENT_SCOPE)) {
			scopeScanner.pushScope(token, ENTITY_INSTANCE_SCOPE,
					CFScope.DEFAULT_MODE, CFScope.STATEMENT_MODE);
		} else {
			pushScope(token, ENTITY_DECLARATIVE_SCOPE);
		}
	}

	private void handleArchitecture(CFToken token) {
		// push the scope
		pushScope(token, ARCHITECTURE_DECLARATIVE_SCOPE);
	}

	private void handleBlock(CFToken token) {
		// push the scope
		pushScope(token, BLOCK_DECLARATIVE_SCOPE);
	}

	/**
	 * In "for i in 0 to 3 generate" the "for" scope on top is replaced by a generate declarative
	 * scope, which "begin" later turns into a statement part.
	 */
	private void handleGenerate(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope != null && ("if".equals(scope.getName())
				|| "for".equals(scope.getName()) || "else".equals(scope.getName()) || "elsif"
				.equals(scope.getName()))) {
			// generate statement
			scopeScanner.popScope(token.isFirstOnLine());
		}
		pushScope(token, GENERATE_DECLARATIVE_SCOPE);
		return;
	}

	/**
	 * With an empty stack or an unnamed top scope, "component" opens a scope named "component",
	 * which getLineIndent tests for.
	 */
	private void handleComponent(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope == null) {
			pushScope(token, null);
			return;
		}
		String name = scope.getName();
		if (name == null) {
			pushScope(token, null);
			return;
		}

		// component instantiation
		if (!(name.equals(ARCHITECTURE_STATEMENT_SCOPE)
				|| name.equals(BLOCK_STATEMENT_SCOPE) || name.equals(GENERATE_STATEMENT_SCOPE))) {
			pushScope(token, null);
			return;
		}

		// handleSemicolon closes this scope at the next ";" not enclosed by a bracket.
		scopeScanner.pushScope(token, COMPONENT_INSTANCE_SCOPE, CFScope.DEFAULT_MODE, CFScope.STATEMENT_MODE);
	}

	/**
	 * Inside a component configuration, "configuration" is part of a binding and opens no scope.
	 */
	private void handleConfiguration(CFToken token) {
		if (scopeScanner.containsScope(FOR_COMPONENT_CONFIG_SCOPE)) {
			// configuration inside "for component"
			// "for for_component_config" indented below "configuration of entity"
			return;
		}
		pushScope(token, null);
	}

	private void handleFor(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		// A "for" directly in an architecture or block declarative part is a configuration
		// specification, closed by the next unenclosed ";".
		if (scope != null && ARCHITECTURE_DECLARATIVE_SCOPE.equals(scope.getName())) {
			scopeScanner.pushScope(token, FOR_CONFIG_SCOPE,
					CFScope.DEFAULT_MODE, CFScope.BLOCK_MODE);
		} else if (scope != null && BLOCK_DECLARATIVE_SCOPE.equals(scope.getName())) {
			scopeScanner.pushScope(token, FOR_CONFIG_SCOPE,
					CFScope.DEFAULT_MODE, CFScope.BLOCK_MODE);
		} else if (scope != null
				&& (("configuration".equals(scope.getName()) || FOR_COMPONENT_CONFIG_SCOPE
						.equals(scope.getName())))) {
			// Under a configuration or another component configuration, "for" opens a nested
			// component configuration; handleSemicolon never targets this name.
			scopeScanner.pushScope(token, FOR_COMPONENT_CONFIG_SCOPE,
					CFScope.DEFAULT_MODE, CFScope.BLOCK_MODE);
		} else {
			// Any other "for", such as a loop or generate, opens a scope named "for".
			pushScope(token, null);
		}
	}

	/**
	 * A "then" scope is closed first so that the if/elsif/generate scope under it can be swapped
	 * for an "else" scope. Nothing is swapped when the stack is empty after that pop.
	 */
	private void handleElse(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope == null) {
			return;
		}

		if ("then".equals(scope.getName())) {
			scopeScanner.popScope(token.isFirstOnLine());
		}

		scope = scopeScanner.peekScope();
		if (scope == null)
			return;
		String name = scope.getName();
		// For "if c generate ... else generate", the generate declarative scope is replaced by
		// "else"; the following "generate" keyword then finds "else" on top in handleGenerate,
		// pops it and pushes a new generate declarative scope.
		if ("if".equals(name) || "elsif".equals(name) || GENERATE_DECLARATIVE_SCOPE.equals(name)) {
			scopeScanner.popScope(token.isFirstOnLine());
			scopeScanner
					.pushScope(token, "else", CFScope.DEFAULT_MODE, CFScope.BLOCK_MODE);
		}
	}

	private void handleElsif(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope == null)
			return;
		if ("then".equals(scope.getName())) {
			scopeScanner.popScope(token.isFirstOnLine());
		}
		scope = scopeScanner.peekScope();
		if (scope == null)
			return;
		String name = scope.getName();
		// As in handleElse, an if, previous elsif or generate declarative scope is swapped for one
		// named "elsif", so successive branches stay at the same depth.
		if ("if".equals(name) || "elsif".equals(name) || GENERATE_DECLARATIVE_SCOPE.equals(name)) {
			scopeScanner.popScope(token.isFirstOnLine());
			scopeScanner.pushScope(token, "elsif", CFScope.DEFAULT_MODE,
					CFScope.BLOCK_MODE);
		}
	}

	private void handleLoop(CFToken token) {
		// this is for the case when the loop keyword is used without a while/for prefix
		CFScope scope = scopeScanner.peekScope();
		// A "loop" that follows "for" or "while" belongs to that scope and opens none of its own.
		if (scope != null
				&& ("for".equals(scope.getName()) || "while".equals(scope
						.getName()))) {
			return;
		}
		// push the scope
		pushScope(token, null);
	}

	private void handleWhen(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		// A "when" whose top scope is neither "case" nor a case alternative, as in "exit when c;",
		// is ignored; with an empty stack it still opens an alternative.
		if (scope != null && !"case".equals(scope.getName())
				&& !WHEN_CASE_SCOPE.equals(scope.getName())) {
			return;
		}

		// The previous alternative is closed first, so consecutive alternatives stay one level
		// below "case".
		if (scope != null && WHEN_CASE_SCOPE.equals(scope.getName())) {
			scopeScanner.popScope(token.isFirstOnLine());
		}

		pushScope(token, WHEN_CASE_SCOPE);
	}

	private void handleType(CFToken token) {
		// handleSemicolon closes this at ";", or protected, record or units replaces it.
		scopeScanner.pushScope(token, "type", CFScope.DEFAULT_MODE,
				CFScope.STATEMENT_MODE);
		return;
	}

	private void handleProtected(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope == null)
			return;

		// Only a "type" scope on top is replaced; "is" between them does not change it, because
		// handleIs renames only function and procedure scopes.
		if ("type".equals(scope.getName())) {
			scopeScanner.popScope(token.isFirstOnLine());
			pushScope(token, TYPE_PROTECTED_SCOPE);
		}
	}

	private void handleRecord(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope == null)
			return;

		// As with "protected", a "type" scope on top becomes a record scope; handleSemicolon does
		// not target the new name.
		if ("type".equals(scope.getName())) {
			scopeScanner.popScope(token.isFirstOnLine());
			pushScope(token, TYPE_RECORD_SCOPE);
		}
	}

	private void handleUnits(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope == null)
			return;

		// As with "protected", a "type" scope on top becomes a units scope; handleSemicolon does
		// not target the new name.
		if ("type".equals(scope.getName())) {
			scopeScanner.popScope(token.isFirstOnLine());
			pushScope(token, TYPE_UNITS_SCOPE);
		}
	}

	/**
	 * Renaming a function or procedure scope at "is" marks a body, so later semicolons no longer
	 * match it and "begin" re-anchors it; a plain declaration "function f return t;" keeps its
	 * name and closes at ";".
	 */
	private void handleIs(CFToken token) {
		if (token == null)
			return;

		CFScope scope = scopeScanner.peekScope();
		if (scope == null)
			return;

		if (FUNCTION_SCOPE.equals(scope.getName())) {
			scope.setName(FUNCTION_IS_SCOPE);
		} else if (PROCEDURE_SCOPE.equals(scope.getName())) {
			scope.setName(PROCEDURE_IS_SCOPE);
		}
		return;
	}

	/**
	 * For "function f is new g ..." the body name is undone, so the instantiation closes at ";"; a
	 * "package" scope becomes a package instantiation closed by ";" or ")".
	 */
	private void handleNew(CFToken token) {
		if (token == null)
			return;

		CFScope scope = scopeScanner.peekScope();
		if (scope == null)
			return;

		if (FUNCTION_IS_SCOPE.equals(scope.getName())) {
			scope.setName(FUNCTION_SCOPE);
		} else if (PROCEDURE_IS_SCOPE.equals(scope.getName())) {
			scope.setName(PROCEDURE_SCOPE);
		} else if ("package".equals(scope.getName())) {
			scope.setName(PACKAGE_IS_NEW_SCOPE);
		}
		return;
	}

	/**
	 * The isIndenting flag of the popped scope sets the mode of its replacement: BLOCK_MODE when
	 * it indented, STATEMENT_MODE otherwise.
	 */
	private void handleBegin(CFToken token) {
		CFScope scope = scopeScanner.peekScope();
		if (scope == null)
			return;

		String name = scope.getName();
		if (name == null)
			return;

		if (ENTITY_DECLARATIVE_SCOPE.equals(name)) {
			scopeScanner.popScope(token.isFirstOnLine());
			scopeScanner.pushScope(token, ENTITY_STATEMENT_SCOPE,
					CFScope.DEFAULT_MODE, scope.isIndenting() ? CFScope.BLOCK_MODE
							: CFScope.STATEMENT_MODE);
		} else if (ARCHITECTURE_DECLARATIVE_SCOPE.equals(name)) {
			scopeScanner.popScope(token.isFirstOnLine());
			scopeScanner.pushScope(token, ARCHITECTURE_STATEMENT_SCOPE,
					CFScope.DEFAULT_MODE, scope.isIndenting() ? CFScope.BLOCK_MODE
							: CFScope.STATEMENT_MODE);
		} else if (BLOCK_DECLARATIVE_SCOPE.equals(name)) {
			scopeScanner.popScope(token.isFirstOnLine());
			scopeScanner.pushScope(token, BLOCK_STATEMENT_SCOPE,
					CFScope.DEFAULT_MODE, scope.isIndenting() ? CFScope.BLOCK_MODE
							: CFScope.STATEMENT_MODE);
		} else if (GENERATE_DECLARATIVE_SCOPE.equals(name)) {
			scopeScanner.popScope(token.isFirstOnLine());
			scopeScanner.pushScope(token, GENERATE_STATEMENT_SCOPE, CFScope.DEFAULT_MODE,
					scope.isIndenting() ? CFScope.BLOCK_MODE : CFScope.STATEMENT_MODE);
		}

		// name was read before any pop, and none of these names matches the branches above, so at
		// most one swap happens; the scope is re-pushed under its own name, anchored on the
		// "begin" token.
		if ("process".equals(name) || FUNCTION_IS_SCOPE.equals(name)
				|| PROCEDURE_IS_SCOPE.equals(name)
				|| TYPE_PROTECTED_SCOPE.equals(name)) {
			scopeScanner.popScope(token.isFirstOnLine());
			scopeScanner.pushScope(token, scope.getName(), CFScope.DEFAULT_MODE,
					scope.isIndenting() ? CFScope.BLOCK_MODE
							: CFScope.STATEMENT_MODE);
		}
	}

	/**
	 * Each popUntil does nothing when its name is absent and stops at an open bracket, so in
	 * "procedure p (a : in bit; b : out bit);" the first ";" leaves the procedure scope open and
	 * the last one closes it.
	 */
	protected void handleSemicolon(CFToken token) {
		popUntil(token, FOR_CONFIG_SCOPE);
		popUntil(token, ENTITY_INSTANCE_SCOPE);
		popUntil(token, COMPONENT_INSTANCE_SCOPE);
		popUntil(token, FUNCTION_SCOPE);
		popUntil(token, PROCEDURE_SCOPE);
		popUntil(token, "type");
		popUntil(token, PACKAGE_IS_NEW_SCOPE);
		popUntil(token, PORT_MAP_SCOPE);
		popUntil(token, SKIP_KEYWORD_UNTIL_SEMI_SCOPE);
	}

	/**
	 * Any open "type" scope is closed first, then a function, procedure or package-new header
	 * scope left on top, and finally the paren scope itself goes through the token-based closeBrace,
	 * which also lowers the paren depth.
	 */
	protected void handleCloseParen(CFToken token) {
		// Any "type" scope above the paren is closed first, so closeBrace finds the paren scope on
		// top.
		popUntil(token, "type");

		CFScope scope = scopeScanner.peekScope();
		if (scope != null) {
			String name = scope.getName();
			if (PACKAGE_IS_NEW_SCOPE.equals(name) || FUNCTION_SCOPE.equals(name)
					|| PROCEDURE_SCOPE.equals(name)) {
				scopeScanner.popScope(token.isFirstOnLine());
			}
		}

		scopeScanner.closeBrace(token);
	}

	/**
	 * Braces push and pop a BLOCK_MODE "{" scope, which also stops popUntil.
	 */
	public void handleOpenBrace(CFToken token) {
		scopeScanner.pushScope(token, "{", CFScope.DEFAULT_MODE,
				CFScope.BLOCK_MODE);
	}

	public void handleCloseBrace(CFToken token) {
		scopeScanner.popScope(token.isFirstOnLine());
	}

	/**
	 * Null tokens or texts push nothing; indent keywords get STATEMENT_MODE and all others
	 * BLOCK_MODE.
	 */
	private void pushScope(CFToken token, String scopeName) {
		if (token == null)
			return;
		String name = token.getText();
		if (name == null)
			return;

		boolean indenting = strategy.isIndentKeyword(name);
		scopeScanner.pushScope(token, scopeName != null ? scopeName : name,
				CFScope.DEFAULT_MODE,
				indenting ? CFScope.STATEMENT_MODE : CFScope.BLOCK_MODE);
	}

	/**
	 * Pushes the skip scope in STATEMENT_MODE; handleSemicolon pops it at the next unenclosed ";".
	 */
	private void handleSkipUntilSemi(CFToken token) {
		scopeScanner.pushScope(token, SKIP_KEYWORD_UNTIL_SEMI_SCOPE, CFScope.DEFAULT_MODE,
				CFScope.STATEMENT_MODE);
	}

	/**
	 * Pops down to and including the nearest scope named scopeName; with a stack of statement
	 * part, component instance and port map aspect, popUntil for the instance pops the aspect and
	 * then the instance.
	 */
	private void popUntil(CFToken token, String scopeName) {
		if (scopeName == null)
			return;

		if (!scopeScanner.containsScope(scopeName))
			return;

		// pop scopes until the scope is found
		while (true) {
			// Also stops on an empty stack.
			if (!scopeScanner.hasScopes())
				return;
			CFScope scope = scopeScanner.peekScope();
			// Scopes opened by "(", "[" or "{" are never popped here; popping stops below the
			// named scope if one of them is on top.
			if ("(".equals(scope.getName()) || "[".equals(scope.getName())
					|| "{".equals(scope.getName())) {
				return;
			}

			scopeScanner.popScope(token.isFirstOnLine());
			if (scopeName.equals(scope.getName())) {
				return;
			}
		}
	}

	/**
	 * Records the token passed at each line end for the "map" check in processPreprocToken.
	 */
	@Override
	public void endOfLine(CFToken token) {
		prevToken = token;
	}
}
