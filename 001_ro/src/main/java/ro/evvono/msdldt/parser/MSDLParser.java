/*
 * Recognizes MSDL source as an ANTLR 2 parser with two tokens of lookahead and builds a tree of
 * EAST nodes, filing syntax problems through util instead of throwing them. statements() is the
 * entry point. Top-level declarations go through statement(), member blocks through
 * parseStructMembers and statement2, scenario step blocks through parseScenarioInvocationBlock and
 * unaryExpression, and values descend from parseText through a chain of precedence rules down to
 * parseLiteral. Each rule leaves its subtree in the shared returnAST field, so a caller must read
 * it right after the call, before any other rule runs. Syntactic predicates mark, guess and
 * rewind, and all actions and error reports run only when guessing is zero. While a text rule is
 * active, consume() appends each token's text to textBuffer so the rule can store its own source
 * text as metadata.
 */
package ro.evvono.msdldt.parser;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.SemanticException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.msdldt.model.reflection.RfProject;
import antlr.Parser;

/**
 * Extends ANTLR's LLkParser, so LA(i) and LT(i) peek at upcoming tokens and match() consumes them.
 * The numbers passed to astFactory.create and setType are positions in _tokenNames: for example 76
 * is STATEMENTS and 90 is HIERARCHICAL_EXPR. This is how the imaginary node types built by the
 * rules get their names.
 */
public class MSDLParser extends LLkParser implements MSDLParserTokenTypes {

	/**
	 * Source text of the tokens consumed while collectingText is true. consume() creates it on the
	 * first collected token, and the exit Runnable of the outermost text-collecting rule sets it
	 * back to null. Nested rules therefore share one buffer and each remembers only its own start
	 * index into it.
	 */
	protected StringBuilder textBuffer;
	
	/**
	 * True while some text-collecting rule is active: parseText, parseHierarchicalExpr2, the
	 * dotted-name/expression chain or textualExpr. Each of these saves the old value on entry and
	 * restores it on exit through a Runnable in its finally block, so the flag nests like a stack.
	 */
	private boolean collectingText;
	private int tokensSinceReset;

	/**
	 * Used only by importStatement, to compile an imported file as soon as its path has been
	 * parsed.
	 */
	protected MSDLCompiler compiler;
	/**
	 * Problem sink. reportError, importStatement and parseArgument file their messages through
	 * addProblemWithAttributes with the prefix "*** Error: " and the token's file, line, offset
	 * and length.
	 */
	protected MSDLUtil util;
	/**
	 * Passed to compiler.compileSingle for imports. While it is null, reportError returns without
	 * filing anything, although the direct problem reports in importStatement and parseArgument
	 * still go to util.
	 */
	protected RfProject project;
	/**
	 * Read only by importStatement: while it is true, imported files are not compiled, but the
	 * import is still parsed into the tree.
	 */
	protected boolean hasErrors;

	/**
	 * Starts true. statement() clears it after the first actor, extend, modifier, scenario, struct
	 * or type declaration. An import seen after that point is reported as misplaced instead of
	 * compiled.
	 */
	protected boolean importsAllowed = true;

	/** Set by the compiler for a parse of the whole project. */
	protected boolean fullMode;


	/**
	 * True only for an ID token whose text is one of unitNames. parseLiteralAlternative uses it to
	 * tell a trailing unit, such as km in 5 km, from an ordinary following name. A keyword-typed
	 * token, an ID outside the list, or null all give false.
	 */
	private boolean isUnitToken(Token token) {
		if ((token != null) && (token.getType() == ID)
				&& (keywordSet.contains(token.getText()))) {
			return true;
		}
		return false;
	}

	/**
	 * Buffer-based constructor with a caller-chosen lookahead depth k. Every constructor installs
	 * the token name table and then builds a fresh ASTFactory after clearing the type-to-class
	 * map.
	 */
	protected MSDLParser(TokenBuffer tokenBuf, int k) {
		super(tokenBuf, k);
		tokenNames = _tokenNames;
		// Order matters: the map is cleared first, so the factory built on the next line receives
		// the cleared map.
		resetTokenTypeMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	/**
	 * The public constructors fix lookahead at two tokens, which is what the LA(1)/LA(2) tests
	 * throughout the rules assume.
	 */
	public MSDLParser(TokenBuffer tokenBuf) {
		this(tokenBuf, 2);
	}

	protected MSDLParser(TokenStream lexer, int k) {
		super(lexer, k);
		tokenNames = _tokenNames;
		resetTokenTypeMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	public MSDLParser(TokenStream lexer) {
		this(lexer, 2);
	}

	/**
	 * Builds a parser over existing shared input state, again with two tokens of lookahead and the
	 * same factory setup.
	 */
	public MSDLParser(ParserSharedInputState state) {
		super(state, 2);
		tokenNames = _tokenNames;
		resetTokenTypeMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	/**
	 * Matches one statement separator, EOL or SEMI, and returns it as a single leaf. Any other
	 * token raises a no-viable-alternative error, which is handled by the pattern below.
	 */
	public final void separator() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST separator_AST = null;
		UserMark sepMark = null;
		Runnable afterSep = null;

		try { // for error handling
			switch (LA(1)) {
				case EOL: {
					Token st = null;
					AST st_AST = null;
					st = LT(1);
					st_AST = astFactory.create(st);
					astFactory.addASTChild(currentAST, st_AST);
					match(EOL);
					separator_AST = currentAST.root;
					break;
				}
				case SEMI: {
					Token sc = null;
					AST sc_AST = null;
					sc = LT(1);
					sc_AST = astFactory.create(sc);
					astFactory.addASTChild(currentAST, sc_AST);
					match(SEMI);
					separator_AST = currentAST.root;
					break;
				}
				default: {
					throw getNoViableAltException(LT(1), getFilename());
				}
			}
		} catch (RecognitionException ex) {
			// Outside a syntactic predicate the error is reported and the input resynchronised, so
			// parsing goes on with the next construct. Inside a predicate (guessing above zero) it
			// is rethrown instead, so the predicate simply fails and its rewind restores the
			// input. Every rule in this class uses this same pattern.
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex, eofSet);
			} else {
				throw ex;
			}
		} finally {
			// sepMark and afterSep stay null in this rule. The same finally shape in the
			// text-collecting rules runs a Runnable that restores collectingText, even when an
			// exception leaves the rule.
			userRelease(sepMark);
			if (afterSep != null) {
				afterSep.run();
			}
		}
		returnAST = separator_AST;
	}

	/**
	 * Closes an indented block by matching DEDENT, or EOF when the file ends inside the block. It
	 * builds no node, so returnAST ends up null and the callers' following addASTChild calls add
	 * nothing to their trees.
	 */
	public final void terminator() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST terminator_AST = null;
		UserMark termMark = null;
		Runnable afterTerm = null;

		try { // for error handling
			switch (LA(1)) {
				case DEDENT: {
					match(DEDENT);
					terminator_AST = currentAST.root;
					break;
				}
				case EOF: {
					match(EOF);
					terminator_AST = currentAST.root;
					break;
				}
				default: {
					throw getNoViableAltException(LT(1), getFilename());
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex, blockRecoverySet2);
			} else {
				throw ex;
			}
		} finally {
			userRelease(termMark);
			if (afterTerm != null) {
				afterTerm.run();
			}
		}
		returnAST = terminator_AST;
	}

	/**
	 * Entry rule for a whole file: an optional leading EOL, then statements each ended by EOL,
	 * then EOF. The result is always wrapped under a STATEMENTS (76) root, even after an error, so
	 * callers get a tree for partly valid input.
	 */
	public final void statements() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statements_AST = null;
		UserMark stmtsMark = null;
		Runnable afterStmts = null;

		try { // for error handling
			{
				// A file may open with an EOL. Otherwise its first token must be in
				// annotationFollowSet, or parsing fails at once at that token.
				if (LA(1) == EOL) {
					match(EOL);
				} else if (!annotationFollowSet.member(LA(1))) {
					throw getNoViableAltException(LT(1), getFilename());
				}
			}
			{
				_loop20: do {
					// Statements continue while the next token is in exprFollowStrictSet. Each
					// must be followed by EOL, so a statement with trailing junk fails at
					// match(EOL) and recovery resumes after the next line end.
					if ((exprFollowStrictSet.member(LA(1)))) {
						statement();
						astFactory.addASTChild(currentAST, returnAST);
						// The EOL that ends a statement builds no node; statements become siblings
						// under the wrapper added below.
						match(EOL);
					} else {
						break _loop20;
					}

				} while (true);
			}
			// EOF must follow the last statement. A token that is outside exprFollowStrictSet and
			// is not EOF fails here.
			match(EOF);
			if (inputState.guessing() == 0) {
				try {
					statements_AST = currentAST.root;
					// Wraps all collected statements as children of a new STATEMENTS node. With no
					// statements, the wrapper has no children but is still returned.
					statements_AST = astFactory
							.make((new ASTArray(2)).add(
									astFactory.create(76,
											"STATEMENTS")).add(statements_AST));
					currentAST.root = statements_AST;
					// Point child at the wrapper's first child and advance it to the last sibling,
					// so a later addASTChild on this pair appends after the existing children
					// instead of replacing them. Every wrapping action below repeats these three
					// lines.
					currentAST.child = statements_AST != null
							&& statements_AST.getFirstChild() != null ? statements_AST
							.getFirstChild()
							: statements_AST;
					currentAST.advanceChildToEnd();
				} catch (Exception err) {
					userExceptionHandler(err);
				}
			}
			statements_AST = currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);

				// Error path: the statements parsed before the failure still end up under a
				// STATEMENTS node, so callers do not receive null for a file that has content.
				AST tmp = currentAST.root;
				statements_AST = astFactory
						.make((new ASTArray(2)).add(
								astFactory.create(76,
										"STATEMENTS")).add(tmp));

			} else {
				throw ex;
			}
		} finally {
			userRelease(stmtsMark);
			if (afterStmts != null) {
				afterStmts.run();
			}
		}
		returnAST = statements_AST;
	}

	/**
	 * Dispatches one top-level statement by its first token. The choices are a declaration
	 * keyword, embedded E_CODE, an import, or a run of tokens that parseSkipTokens reports and
	 * skips.
	 */
	public final void statement() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statement_AST = null;
		UserMark stmtMark = null;
		Runnable afterStmt = null;

		try { // for error handling
			switch (LA(1)) {
				case LITERAL_actor:
				case LITERAL_extend:
				case LITERAL_modifier:
				case LITERAL_scenario:
				case LITERAL_struct:
				case LITERAL_type: {
					// Each declaration keyword has its own rule: actor goes to sourceDeclaration,
					// modifier to parseOptionalDecl, scenario to parseModifiedItem, struct to
					// parseScopedItem and type to namedBlock. extend falls to the default branch,
					// which needs trial parses to pick its form.
					switch (LA(1)) {
						case LITERAL_actor: {
							sourceDeclaration();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case LITERAL_modifier: {
							parseOptionalDecl();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case LITERAL_scenario: {
							parseModifiedItem();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case LITERAL_struct: {
							parseScopedItem();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case LITERAL_type: {
							namedBlock();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						default: {
							// extend has three forms that all start with extend and a name, told
							// apart by trial parses in this order: a dot after the name selects
							// parseAssignmentNode; a colon and [ select parseBlock; anything else
							// goes to parseElement. Reordering the trials changes which form wins.
							boolean synPredMatched28 = false;
							if (((LA(1) == LITERAL_extend) && (exprStartSet
									.member(LA(2))))) {
								int _m28 = mark();
								synPredMatched28 = true;
								inputState.incGuessing();
								try {
									{
										match(LITERAL_extend);
										parseLiteral();
										match(DOT);
									}
								} catch (RecognitionException pe) {
									synPredMatched28 = false;
								}
								rewind(_m28);
								inputState.decGuessing(synPredMatched28);
							}
							// A dot after the first name selects the qualified form, for example
							// extend my.drive followed by an indented member block. Its root node
							// is retyped to 81 (EXTEND_SCENARIO).
							if (synPredMatched28) {
								parseAssignmentNode();
								astFactory.addASTChild(currentAST, returnAST);
								break;
							}

							// Second trial: extend color: [ selects the bracketed value list,
							// whose root is retyped to 79 (EXTEND_ENUM).
							boolean synPredMatched30 = false;
							if (((LA(1) == LITERAL_extend) && (exprStartSet
									.member(LA(2))))) {
								int _m30 = mark();
								synPredMatched30 = true;
								inputState.incGuessing();
								try {
									{
										match(LITERAL_extend);
										parseLiteral();
										match(COLON);
										match(LBRACK);
									}
								} catch (RecognitionException pe) {
									synPredMatched30 = false;
								}
								rewind(_m30);
								inputState.decGuessing(synPredMatched30);
							}
							if (synPredMatched30) {
								parseBlock();
								astFactory.addASTChild(currentAST, returnAST);
								break;
							}

							// The last form needs no trial. Whenever the first two trials failed,
							// extend name with an indented member block is taken, and its root
							// becomes 80 (EXTEND_STRUCT).
							if (((LA(1) == LITERAL_extend) && (exprStartSet
									.member(LA(2))))) {
								parseElement();
								astFactory.addASTChild(currentAST, returnAST);
								break;
							}

							throw getNoViableAltException(LT(1), getFilename());
						}
					}
					// Any declaration ends the import section. importStatement reports every
					// import that comes after this point.
					if (inputState.guessing() == 0) {
						try {
							importsAllowed = false;
						} catch (Exception err) {
							userExceptionHandler(err);
						}
					}
					statement_AST = currentAST.root;
					break;
				}
				// An embedded E_CODE token is kept as a single leaf and, unlike declarations,
				// leaves importsAllowed unchanged.
				case E_CODE: {
					{
						AST tmp52_AST = null;
						tmp52_AST = astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp52_AST);
						match(E_CODE);
					}
					statement_AST = currentAST.root;
					break;
				}
				// Imports do not clear importsAllowed, so several imports in a row are all
				// accepted and compiled.
				case IMPORT: {
					importStatement();
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = currentAST.root;
					break;
				}
				default:
					// Tokens that start no known statement but lie in declarationStartSet are
					// swallowed by parseSkipTokens. It reports one error for the whole run and
					// returns no node.
					if ((declarationStartSet.member(LA(1)))) {
						parseSkipTokens();
						astFactory.addASTChild(currentAST, returnAST);
						statement_AST = currentAST.root;
					} else {
						throw getNoViableAltException(LT(1), getFilename());
					}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex, dotSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(stmtMark);
			if (afterStmt != null) {
				afterStmt.run();
			}
		}
		returnAST = statement_AST;
	}

	/**
	 * Parses IMPORT FILE_PATH into an IMPORT root with the path as its child. Outside guessing, it
	 * either compiles the imported file at once or reports that the import is misplaced.
	 */
	public final void importStatement() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST importStatement_AST = null;
		UserMark impMark = null;
		Runnable afterImp = null;
		Token f = null;

		try { // for error handling
			AST tmp53_AST = null;
			tmp53_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp53_AST);
			// The IMPORT token is kept so that a misplaced-import problem points at the keyword
			// itself rather than at the path.
			Token m1 = LT(1);
			match(IMPORT);
			f = LT(1);
			AST f_AST_in = astFactory.create(f);
			astFactory.addASTChild(currentAST, f_AST_in);
			match(FILE_PATH);
			if (inputState.guessing() == 0) {
				try {
					// The file is compiled only while importsAllowed is true, hasErrors is false
					// and the path text is not "[file not found]". Compilation happens as soon as
					// the import is parsed, before the rest of this file is read.
					if (importsAllowed) {
						if ((f != null) && (!hasErrors)
								&& (!"[file not found]".equals(f.getText()))) {
							compiler.compileSingle(project, f.getText());
						}
					} else {
						if (m1 != null) {
							// An empty attribute map goes with the problem. The cast to
							// DVTCustomToken requires that kind of token from the stream;
							// otherwise a ClassCastException is thrown, which userExceptionHandler
							// logs.
							HashMap tok = new HashMap();
							// Problem span: the line and offset of the IMPORT keyword and the
							// length of its text, with util's current index.
							util.addProblemWithAttributes(
									"*** Error: ",
									getFilename(),
									((DVTCustomToken) m1).getLanguageSyntax(),
									m1.getLine(),
									m1.getOffset(),
									m1.getText().length(),
									"Import statement should be placed before other statements kind",
									util.getCurrentIndex(), tok);
						}
					}
				} catch (Exception err) {
					userExceptionHandler(err);
				}

			}
			importStatement_AST = currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex, dotSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(impMark);
			if (afterImp != null) {
				afterImp.run();
			}
		}
		returnAST = importStatement_AST;
	}

	/**
	 * Parses an actor declaration: actor Name, optionally : Base with a parenthesised item list,
	 * then either EOL (no body) or a colon with an indented member block. The actor token is the
	 * root, and endLineInfo records where the declaration ended.
	 */
	public final void sourceDeclaration() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST sourceDeclaration_AST = null;
		UserMark srcMark = null;
		Runnable afterSrc = null;

		try { // for error handling
			AST tmp55_AST = null;
			tmp55_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp55_AST);
			match(LITERAL_actor);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			boolean synPredMatched44 = false;
			// A colon followed by a name could start either a base clause or the member block,
			// which is colon, EOL, INDENT. A trial of COLON plus a literal separates the two:
			// actor car: vehicle passes it, while actor car: followed by EOL fails it and goes on
			// to the body.
			if (((LA(1) == COLON) && (exprStartSet.member(LA(2))))) {
				int _m44 = mark();
				synPredMatched44 = true;
				inputState.incGuessing();
				try {
					{
						match(COLON);
						parseLiteral();
					}
				} catch (RecognitionException pe) {
					synPredMatched44 = false;
				}
				rewind(_m44);
				inputState.decGuessing(synPredMatched44);
			}
			if (synPredMatched44) {
				AST tmp57_AST = null;
				tmp57_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp57_AST);
				match(COLON);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				{
					// After the base, an item list in parentheses is optional. COLON or EOL leaves
					// the decision to the body switch below.
					switch (LA(1)) {
						case LPAREN: {
							parseItemList();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case COLON:
						case EOL: {
							break;
						}
						default: {
							throw getNoViableAltException(LT(1), getFilename());
						}
					}
				}
			} else {
				// Without a base, the next token must be EOL or COLON and the one after it must be
				// in endSet2. Anything else fails here, before any body is tried.
				if ((LA(1) != EOL && LA(1) != COLON)
						|| !endSet2.member(LA(2))) {
					throw getNoViableAltException(LT(1), getFilename());
				}

			}
			{
				// EOL means a declaration with no members. COLON hands over to parseStructMembers,
				// which itself requires COLON, EOL and INDENT.
				switch (LA(1)) {
					case EOL: {
						break;
					}
					case COLON: {
						parseStructMembers();
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					default: {
						throw getNoViableAltException(LT(1), getFilename());
					}
				}
			}
			// endLineInfo is taken from LT(0), the last token consumed, so it marks where this
			// declaration stopped, in the line:offset form built by positionOf.
			if (inputState.guessing() == 0) {
				try {
					sourceDeclaration_AST = currentAST.root;
					if (sourceDeclaration_AST != null) {
						((EAST) sourceDeclaration_AST).addMeta("endLineInfo",
								positionOf(LT(0)));
					}
				} catch (Exception err) {
					userExceptionHandler(err);
				}

			}
			sourceDeclaration_AST = currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex, dotSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(srcMark);
			if (afterSrc != null) {
				afterSrc.run();
			}
		}
		returnAST = sourceDeclaration_AST;
	}

	/**
	 * Parses type Name: [ items ], where items are parseEnumItem entries separated by commas;
	 * empty brackets are allowed. The type token is the root, and endLineInfo marks the closing
	 * bracket.
	 */
	public final void namedBlock() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST namedBlock_AST = null;
		UserMark namedBlockMark = null;
		Runnable afterNamedBlock = null;

		try { // for error handling
			AST tmp68_AST = null;
			tmp68_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp68_AST);
			match(LITERAL_type);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			match(COLON);
			match(LBRACK);
			{
				// The first item may be any token that parseLiteral accepts. RBRACK directly gives
				// an empty list.
				switch (LA(1)) {
					case LITERAL_actor:
					case LITERAL_buckets:
					case LITERAL_cover:
					case LITERAL_disable:
					case LITERAL_exp:
					case LITERAL_every:
					case LITERAL_first_of:
					case LITERAL_if:
					case LITERAL_ignore:
					case LITERAL_items:
					case LITERAL_match:
					case LITERAL_mix:
					case LITERAL_multi_match:
					case LITERAL_name:
					case LITERAL_one_of:
					case LITERAL_override:
					case LITERAL_parallel:
					case LITERAL_range:
					case LITERAL_repeat:
					case LITERAL_record:
					case LITERAL_serial:
					case LITERAL_set:
					case LITERAL_text:
					case LITERAL_title:
					case LITERAL_trace:
					case LITERAL_try:
					case LITERAL_unit:
					case LITERAL_until:
					case LITERAL_wait:
					case LITERAL_weighted:
					case ID: {
						parseEnumItem();
						astFactory.addASTChild(currentAST, returnAST);
						{
							// Each comma must be followed by another item, so a trailing comma as
							// in [a, b,] fails inside parseEnumItem at the bracket.
							_loop50: do {
								if ((LA(1) == COMMA)) {
									match(COMMA);
									parseEnumItem();
									astFactory.addASTChild(currentAST,
											returnAST);
								} else {
									break _loop50;
								}

							} while (true);
						}
						break;
					}
					case RBRACK: {
						break;
					}
					default: {
						throw getNoViableAltException(LT(1), getFilename());
					}
				}
			}
			match(RBRACK);
			if (inputState.guessing() == 0) {
				try {
					namedBlock_AST = currentAST.root;
					if (namedBlock_AST != null) {
						((EAST) namedBlock_AST).addMeta("endLineInfo",
								positionOf(LT(0)));
					}
				} catch (Exception err) {
					userExceptionHandler(err);
				}

			}
			namedBlock_AST = currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex, dotSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(namedBlockMark);
			if (afterNamedBlock != null) {
				afterNamedBlock.run();
			}
		}
		returnAST = namedBlock_AST;
	}

	/**
	 * Lookahead and recovery sets. Each BitSet is built from an array of longs in which bit j of
	 * word i stands for token type 64*i + j, which is how ANTLR's BitSet lays out its members.
	 */
	public static final BitSet eofSet = new BitSet(eofSetWords());

	public static final BitSet blockRecoverySet2 = new BitSet(
			literalStartWords());

	public static final BitSet annotationFollowSet = new BitSet(
			exprFollowWords());

	public static final BitSet exprFollowStrictSet = new BitSet(
			exprFollowStrictWords());

	/**
	 * Many rules test this set as the tokens that may start a name at LA(1) or LA(2). Changing it
	 * shifts many predictions at once.
	 */
	public static final BitSet exprStartSet = new BitSet(buildExprStartSet());

	public static final BitSet declarationStartSet = new BitSet(
			primaryStartWords());

	/**
	 * Most rules pass dotSet to recover; see recover for how that argument is treated.
	 */
	public static final BitSet dotSet = new BitSet(buildListRecoverSet());

	public static final BitSet endSet2 = new BitSet(relationFollowWords());

	public static final BitSet blockEndSet = new BitSet(listFollowWords());


	/**
	 * Overrides consume so that, outside guessing, each consumed token's text is appended to
	 * textBuffer while collectingText is on. Tokens consumed during a syntactic predicate are not
	 * collected; after the rewind they are consumed again for real and collected then.
	 */
	public final void consume() throws TokenStreamException {
		super.consume();
		if (inputState.guessing() == 0) {
			tokensSinceReset = 0;
			if (collectingText) {
				// After super.consume(), the code reads LT(0) as the token just consumed. The cast
				// requires DVTCustomToken tokens.
				String tokText = ((DVTCustomToken) LT(0)).getText();
				// A token without text adds nothing and does not affect the spacing decision for
				// the next token.
				if (tokText == null) {
					return;
				}
				// The first collected token creates the buffer and skips the spacing check.
				if (textBuffer == null) {
					textBuffer = new StringBuilder();
				} else if (textBuffer.length() > 0
						&& Character.isJavaIdentifierPart(textBuffer
								.charAt(textBuffer.length() - 1))
						&& tokText.length() > 0
						&& Character.isJavaIdentifierPart(tokText.charAt(0))) {
					// A space goes in only when the buffer's last character and the new text's
					// first character are both Java identifier parts. So tokens a, dot, b collect
					// as a.b, while not then x collect as not x, and 5 then km as 5 km.
					textBuffer.append(' ');
				}
				textBuffer.append(tokText);
			}
		}
	}

	/**
	 * Error recovery for every rule: it discards tokens until the next one has type 71, whose
	 * entry in _tokenNames is EOL. The tokenSet argument is not consulted, so every rule
	 * resynchronises at the next line end, whatever set it passes.
	 */
	public void recover(RecognitionException ex, BitSet tokenSet)
			throws TokenStreamException {

		// If no such token comes, consumeUntil stops at end of input.
		consumeUntil(71);
	}

	/**
	 * Files a syntax error as a problem through util, at the token most related to the failure.
	 * Nothing is filed while project is null.
	 */
	public final void reportError(RecognitionException ex) {

		try {
			if (project == null)
				return;

			String mess = ex.getMessage();

			
			// The default position is the last consumed token. Mismatched-token and
			// no-viable-alternative errors carry their own offending token, which takes precedence
			// over it.
			DVTCustomToken t = (DVTCustomToken) LT(0);
			
			if (ex instanceof MismatchedTokenException) {
				t = (DVTCustomToken) ((MismatchedTokenException) ex).token;
			} else if (ex instanceof NoViableAltException) {
				t = (DVTCustomToken) ((NoViableAltException) ex).token;
			}
			
			// If that still gives no token, the upcoming one is used; if there is none at all,
			// nothing is reported.
			if (t == null)
				t = (DVTCustomToken) LT(1);

			if (t == null) {
				return;
			}

			// An unexpected INDENT is reported one line and one column further on, with its own
			// message. The token object itself is modified, so a second report on the same token
			// shifts it again.
			if (t.getType() == INDENT) {
				t.setLine(t.getLine() + 1);
				t.setOffset(t.getOffset() + 1);
				mess = "Unexpected indent";
			}

			// At end of input, a message naming a null token is reworded as an end-of-file error.
			if (LA(1) == Token.EOF_TYPE && "Unexpected token 'null'".equals(mess)) {
				mess = "Unexpected end of file";
			}
			
			// The span comes from the token's own filename, line, offset and length, so problems
			// from imported files stay tied to those files.
			util.addProblemWithAttributes("*** Error: ", t.getFilename(), t.getLanguageSyntax(),
					t.getLine(), t.getOffset(), t.getLength(), mess, t.getIndex(),
					null);
		} catch (TokenStreamException e) {
			// Only token-stream failures while peeking reach here. They are logged, not reported
			// as syntax problems.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the collected source text from index m to the end, or an empty string when nothing
	 * has been collected. m must not exceed the buffer length; callers take it from the buffer
	 * length at rule entry.
	 */
	private final String textFrom(int m) {
		if (textBuffer == null) {
			return "";
		}
		return textBuffer.substring(m);
	}

	/**
	 * Called from every rule action's catch block. Parser exceptions are rethrown, so the
	 * enclosing rule's own catch reports them and recovers. Anything else, such as a
	 * ClassCastException from an EAST cast, is only logged, and parsing continues.
	 */
	public void userExceptionHandler(Exception e)
			throws RecognitionException, TokenStreamException {
		if (e instanceof RecognitionException) {
			// legitimate ANTLR parser error: use built-in recovery
			throw (RecognitionException) e;
		}
		if (e instanceof TokenStreamException) {
			// lexer error during buffering: use default recovery
			throw (TokenStreamException) e;
		}
		// Non-parser exceptions end here. The action that threw is abandoned partway, but the rule
		// still returns whatever tree it had built.
		DVTLogger.INSTANCE.logError(e);
	}

	/**
	 * The error of a failed semantic predicate, at the next token.
	 */
	private SemanticException getSemanticException(String predicate) throws TokenStreamException {
		Token t = LT(1);
		return new SemanticException(predicate, getFilename(), t.getLine(), t.getColumn());
	}

	private String positionOf(Token tok) {
		int l = tok.getLine();
		int c = tok.getOffset();
		if (tok.getType() == EOF) {
			c -= 1;
		}
		return Integer.toString(l) + ':' + Integer.toString(c);
	}

	/**
	 * Captures a node's line and offset in a LineInfo with -1 as its third argument. This lets a
	 * wrapper created afterwards be given the position of the child it wraps, through
	 * applyLineInfo.
	 */
	private LineInfo lineInfoOf(AST a) {
		int l = ((EAST) a).getLine();
		int c = ((EAST) a).getOffset();
		return new LineInfo(l, c, -1);
	}

	/**
	 * Writes the LineInfo's line and realOffset onto another node. Both nodes must be EAST
	 * instances, or the casts throw.
	 */
	private void applyLineInfo(AST a, LineInfo li) {
		((EAST) a).setLine(li.line);
		((EAST) a).setOffset(li.realOffset);
	}

	/**
	 * Unit names that may follow a number or a bracket list. A token whose text appears here
	 * becomes a UNIT node in parseLiteralAlternative.
	 */
	public static final String[] unitNames = new String[] { 
		"nm_per_ms_cubed", "mpspsps", "meter_per_sec_cubed", "mile_per_sec_cubed", "kphps",
		"mpsps", "meter_per_sec_sqr", "mile_per_hour_per_sec", "deg", "degree", "rad", "radian",
		"degree_per_second", "radian_per_second", "mm", "millimeter", "cm", "centimeter", "in", "inch",
		"feet", "m", "meter", "km", "kilometer", "mile", "kph", "kilometer_per_hour", "mph",
		"mile_per_hour", "meter_per_second", "mps", "c", "celsius", "f", "fahrenheit", "ms",
		"millisecond", "s", "sec", "second", "min", "minute", "hr", "hour", "kg", "kilogram", "ton" };
	
	/**
	 * Lookup set over unitNames used by isUnitToken. Matching is exact and case-sensitive, so km
	 * is a unit and KM is not. It must stay declared after unitNames, because static fields
	 * initialise in text order.
	 */
	public static final Set<String> keywordSet = new HashSet<String>(Arrays.asList(unitNames));



// -- Lookahead sets ---------------------------------------------------------



public static final BitSet errorSkipSet = new BitSet(allButEolWords());






/**
 * errorSkipSet and skippableTokenSet are built from the same words and hold the same tokens.
 * parseErrorTail and parseSkipTokens use them to swallow the rest of a line.
 */
public static final BitSet skippableTokenSet = new BitSet(allButEolWords());



	/**
	 * Matches one name token: ID or any of the keywords listed below, so words such as cover, wait
	 * or set can serve as names. Outside guessing, the single node is retyped to 144, whose entry
	 * in _tokenNames is ID, so every name in the tree carries that type whatever keyword it was.
	 */
	public final void parseLiteral() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST literal_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			// Each case creates a leaf from the current token and then matches it; the cases
			// differ only in the expected type. A keyword that should be usable as a name needs a
			// case here.
			switch ( LA(1)) {
			case LITERAL_actor:
			{
				AST tmp16_AST = null;
				tmp16_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp16_AST);
				match(LITERAL_actor);
				break;
			}
			case LITERAL_buckets:
			{
				AST tmp17_AST = null;
				tmp17_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp17_AST);
				match(LITERAL_buckets);
				break;
			}
			case LITERAL_cover:
			{
				AST tmp18_AST = null;
				tmp18_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp18_AST);
				match(LITERAL_cover);
				break;
			}
			case LITERAL_disable:
			{
				AST tmp19_AST = null;
				tmp19_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp19_AST);
				match(LITERAL_disable);
				break;
			}
			case LITERAL_exp:
			{
				AST tmp20_AST = null;
				tmp20_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp20_AST);
				match(LITERAL_exp);
				break;
			}
			case LITERAL_every:
			{
				AST tmp21_AST = null;
				tmp21_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp21_AST);
				match(LITERAL_every);
				break;
			}
			case LITERAL_first_of:
			{
				AST tmp22_AST = null;
				tmp22_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp22_AST);
				match(LITERAL_first_of);
				break;
			}
			case LITERAL_if:
			{
				AST tmp23_AST = null;
				tmp23_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp23_AST);
				match(LITERAL_if);
				break;
			}
			case LITERAL_ignore:
			{
				AST tmp24_AST = null;
				tmp24_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp24_AST);
				match(LITERAL_ignore);
				break;
			}
			case LITERAL_items:
			{
				AST tmp25_AST = null;
				tmp25_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp25_AST);
				match(LITERAL_items);
				break;
			}
			case LITERAL_match:
			{
				AST tmp26_AST = null;
				tmp26_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp26_AST);
				match(LITERAL_match);
				break;
			}
			case LITERAL_mix:
			{
				AST tmp27_AST = null;
				tmp27_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp27_AST);
				match(LITERAL_mix);
				break;
			}
			case LITERAL_multi_match:
			{
				AST tmp28_AST = null;
				tmp28_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp28_AST);
				match(LITERAL_multi_match);
				break;
			}
			case LITERAL_name:
			{
				AST tmp29_AST = null;
				tmp29_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp29_AST);
				match(LITERAL_name);
				break;
			}
			case LITERAL_one_of:
			{
				AST tmp30_AST = null;
				tmp30_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp30_AST);
				match(LITERAL_one_of);
				break;
			}
			case LITERAL_override:
			{
				AST tmp31_AST = null;
				tmp31_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp31_AST);
				match(LITERAL_override);
				break;
			}
			case LITERAL_parallel:
			{
				AST tmp32_AST = null;
				tmp32_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp32_AST);
				match(LITERAL_parallel);
				break;
			}
			case LITERAL_range:
			{
				AST tmp33_AST = null;
				tmp33_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp33_AST);
				match(LITERAL_range);
				break;
			}
			case LITERAL_repeat:
			{
				AST tmp34_AST = null;
				tmp34_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp34_AST);
				match(LITERAL_repeat);
				break;
			}
			case LITERAL_record:
			{
				AST tmp35_AST = null;
				tmp35_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp35_AST);
				match(LITERAL_record);
				break;
			}
			case LITERAL_serial:
			{
				AST tmp36_AST = null;
				tmp36_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp36_AST);
				match(LITERAL_serial);
				break;
			}
			case LITERAL_set:
			{
				AST tmp37_AST = null;
				tmp37_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp37_AST);
				match(LITERAL_set);
				break;
			}
			case LITERAL_text:
			{
				AST tmp38_AST = null;
				tmp38_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp38_AST);
				match(LITERAL_text);
				break;
			}
			case LITERAL_title:
			{
				AST tmp39_AST = null;
				tmp39_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp39_AST);
				match(LITERAL_title);
				break;
			}
			case LITERAL_trace:
			{
				AST tmp40_AST = null;
				tmp40_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp40_AST);
				match(LITERAL_trace);
				break;
			}
			case LITERAL_try:
			{
				AST tmp41_AST = null;
				tmp41_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp41_AST);
				match(LITERAL_try);
				break;
			}
			case LITERAL_unit:
			{
				AST tmp42_AST = null;
				tmp42_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp42_AST);
				match(LITERAL_unit);
				break;
			}
			case LITERAL_until:
			{
				AST tmp43_AST = null;
				tmp43_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp43_AST);
				match(LITERAL_until);
				break;
			}
			case LITERAL_wait:
			{
				AST tmp44_AST = null;
				tmp44_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp44_AST);
				match(LITERAL_wait);
				break;
			}
			case LITERAL_weighted:
			{
				AST tmp45_AST = null;
				tmp45_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp45_AST);
				match(LITERAL_weighted);
				break;
			}
			case ID:
			{
				AST tmp46_AST = null;
				tmp46_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp46_AST);
				match(ID);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			// The action runs only outside guessing; trees built while guessing are thrown away
			// after the rewind.
			if ( inputState.guessing() == 0 ) {
				try {
				literal_AST = currentAST.root;
				
				      if (literal_AST != null) {
				    	  // The root is the single leaf, so the retype changes the whole result
				    	  // while keeping its text and position.
				    	  literal_AST.setType(144);
				      }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			literal_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				// As in every rule, the set passed here does not change where recovery stops.
				recover(ex,blockEndSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = literal_AST;
	}
	
	/**
	 * Parses extend a.b followed by an indented member block, with extend as the root. Outside
	 * guessing, the root is retyped to 81 (EXTEND_SCENARIO) and endLineInfo is added.
	 */
	public final void parseAssignmentNode() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST assignmentNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp69_AST = null;
			tmp69_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp69_AST);
			match(LITERAL_extend);
			// Unlike parseElement and parseBlock, the target here is a two-part qualified name.
			// statement() comes here only when a dot follows the first name.
			parseQualifiedName();
			astFactory.addASTChild(currentAST, returnAST);
			parseStructMembers();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing() == 0 ) {
				try {
				assignmentNode_AST = currentAST.root;
				
				        if (assignmentNode_AST != null) {
				        	// The retype replaces the extend keyword's type while keeping its text
				        	// and position.
				        	assignmentNode_AST.setType(81);
				        	((EAST)assignmentNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			assignmentNode_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = assignmentNode_AST;
	}
	
	/**
	 * Parses extend Name: [ items ] and retypes the extend root to 79 (EXTEND_ENUM). The items
	 * follow the same rules as in namedBlock, including an empty list.
	 */
	public final void parseBlock() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST blockNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp72_AST = null;
			tmp72_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp72_AST);
			match(LITERAL_extend);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			match(COLON);
			match(LBRACK);
			{
			switch ( LA(1)) {
			case LITERAL_actor:
			case LITERAL_buckets:
			case LITERAL_cover:
			case LITERAL_disable:
			case LITERAL_exp:
			case LITERAL_every:
			case LITERAL_first_of:
			case LITERAL_if:
			case LITERAL_ignore:
			case LITERAL_items:
			case LITERAL_match:
			case LITERAL_mix:
			case LITERAL_multi_match:
			case LITERAL_name:
			case LITERAL_one_of:
			case LITERAL_override:
			case LITERAL_parallel:
			case LITERAL_range:
			case LITERAL_repeat:
			case LITERAL_record:
			case LITERAL_serial:
			case LITERAL_set:
			case LITERAL_text:
			case LITERAL_title:
			case LITERAL_trace:
			case LITERAL_try:
			case LITERAL_unit:
			case LITERAL_until:
			case LITERAL_wait:
			case LITERAL_weighted:
			case ID:
			{
				parseEnumItem();
				astFactory.addASTChild(currentAST, returnAST);
				{
				_loop29:
				do {
					if ((LA(1)==COMMA)) {
						match(COMMA);
						parseEnumItem();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop29;
					}
					
				} while (true);
				}
				break;
			}
			case RBRACK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
			match(RBRACK);
			if ( inputState.guessing() == 0 ) {
				try {
				blockNode_AST = currentAST.root;
				
				        if (blockNode_AST != null) {
				        	blockNode_AST.setType(79);
				        	((EAST)blockNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			blockNode_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = blockNode_AST;
	}
	
	/**
	 * Parses extend Name with an indented member block and retypes the extend root to 80
	 * (EXTEND_STRUCT).
	 */
	public final void parseElement() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST elementNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp78_AST = null;
			tmp78_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp78_AST);
			match(LITERAL_extend);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			parseStructMembers();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing() == 0 ) {
				try {
				elementNode_AST = currentAST.root;
				
				        if (elementNode_AST != null) {
				        	elementNode_AST.setType(80);
				        	((EAST)elementNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			elementNode_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = elementNode_AST;
	}
	
	/**
	 * Parses a top-level modifier: modifier a.b, optionally : Base (items), optionally of Name,
	 * then EOL or an indented member block. The modifier token is the root.
	 */
	public final void parseOptionalDecl() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST oItemNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp82_AST = null;
			tmp82_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp82_AST);
			match(LITERAL_modifier);
			parseQualifiedName();
			astFactory.addASTChild(currentAST, returnAST);
			// syntactic predicate: token 129 followed by a literal
			boolean synPredMatched64 = false;
			if (((LA(1)==COLON) && exprStartSet.member(LA(2)))) {
				int _m64 = mark();
				synPredMatched64 = true;
				inputState.incGuessing();
				try {
					{
					match(COLON);
					parseLiteral();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched64 = false;
				}
				rewind(_m64);
inputState.decGuessing(synPredMatched64);
			}
			// With a base clause, the parenthesised item list is mandatory here, unlike in
			// sourceDeclaration and parseScopedItem.
			if ( synPredMatched64 ) {
				AST tmp84_AST = null;
				tmp84_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp84_AST);
				match(COLON);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				parseItemList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==LITERAL_of||LA(1)==EOL||LA(1)==COLON) && bracketStartA.member(LA(2))) {
			}
			else {
				// Without a base, the next token must be of, EOL or COLON, and the token after it
				// must be in bracketStartA.
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			// of Name adds both the of token and the name as children.
			switch ( LA(1)) {
			case LITERAL_of:
			{
				AST tmp85_AST = null;
				tmp85_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp85_AST);
				match(LITERAL_of);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case EOL:
			case COLON:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			// EOL ends the declaration; COLON begins the member block.
			switch ( LA(1)) {
			case EOL:
			{
				break;
			}
			case COLON:
			{
				parseStructMembers();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			if ( inputState.guessing() == 0 ) {
				try {
				oItemNode_AST = currentAST.root;
				
				        if (oItemNode_AST != null) {
				        	((EAST)oItemNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			oItemNode_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = oItemNode_AST;
	}
	
	/**
	 * Parses a top-level scenario: scenario a.b, an optional : Base (items) with mandatory items,
	 * then EOL or an indented member block. There is no of clause here.
	 */
	public final void parseModifiedItem() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST mItemNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp88_AST = null;
			tmp88_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp88_AST);
			match(LITERAL_scenario);
			parseQualifiedName();
			astFactory.addASTChild(currentAST, returnAST);
			// syntactic predicate: token 129 followed by a literal
			boolean synPredMatched68 = false;
			if (((LA(1)==COLON) && exprStartSet.member(LA(2)))) {
				int _m68 = mark();
				synPredMatched68 = true;
				inputState.incGuessing();
				try {
					{
					match(COLON);
					parseLiteral();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched68 = false;
				}
				rewind(_m68);
inputState.decGuessing(synPredMatched68);
			}
			if ( synPredMatched68 ) {
				AST tmp90_AST = null;
				tmp90_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp90_AST);
				match(COLON);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				parseItemList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL||LA(1)==COLON) && bracketStartA.member(LA(2))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			switch ( LA(1)) {
			case EOL:
			{
				break;
			}
			case COLON:
			{
				parseStructMembers();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			if ( inputState.guessing() == 0 ) {
				try {
				mItemNode_AST = currentAST.root;
				
				        if (mItemNode_AST != null) {
				        	((EAST)mItemNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			mItemNode_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = mItemNode_AST;
	}
	
	/**
	 * Parses struct Name with an optional : Base and an optional item list, then EOL or an
	 * indented member block. The name is a single literal, not a qualified name.
	 */
	public final void parseScopedItem() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST scopedItemNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		try {      // for error handling
			AST tmp92_AST = null;
			tmp92_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp92_AST);
			match(LITERAL_struct);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			// syntactic predicate: token 129 followed by a literal
			boolean synPredMatched73 = false;
			if (((LA(1)==COLON) && exprStartSet.member(LA(2)))) {
				int _m73 = mark();
				synPredMatched73 = true;
				inputState.incGuessing();
				try {
					{
					match(COLON);
					parseLiteral();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched73 = false;
				}
				rewind(_m73);
inputState.decGuessing(synPredMatched73);
			}
			if ( synPredMatched73 ) {
				AST tmp94_AST = null;
				tmp94_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp94_AST);
				match(COLON);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				// After the base, COLON or EOL means no item list; LPAREN starts one.
				switch ( LA(1)) {
				case EOL:
				case COLON:
				{
					break;
				}
				case LPAREN:
				{
					parseItemList();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
			}
			else if ((LA(1)==EOL||LA(1)==COLON) && bracketStartA.member(LA(2))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			switch ( LA(1)) {
			case EOL:
			{
				break;
			}
			case COLON:
			{
				parseStructMembers();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			if ( inputState.guessing() == 0 ) {
				try {
				scopedItemNode_AST = currentAST.root;
				
				        if (scopedItemNode_AST != null) {
				        	((EAST)scopedItemNode_AST).addMeta("endLineInfo", positionOf(LT(0)));
				        }
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
			scopedItemNode_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = scopedItemNode_AST;
	}
	
	/**
	 * Swallows a line that starts no known statement. An INDENT hands over to parseErrorTail.
	 * Otherwise, one or more tokens up to but not including the EOL or EOF are consumed, and a
	 * single error is reported at the first of them. No node is returned.
	 */
	public final void parseSkipTokens() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST errorNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		Token t = LT(1); // remember the offending token for the error report
		
		try {      // for error handling
			// An indented line at this point is handled as a whole, together with its closing
			// DEDENT.
			if (LA(1) == INDENT) {
				parseErrorTail();
			}
			else {
				// The first token must itself be skippable; otherwise the error is immediate.
				if (!skippableTokenSet.member(LA(1))) {
					throw getNoViableAltException(LT(1), getFilename());
				}
				{
				int _cnt176=0;
				_loop176:
				do {
					// EOL and EOF are tested explicitly so that the caller can still match the
					// line end afterwards.
					if ((skippableTokenSet.member(LA(1))) && (LA(1) != EOL) && (LA(1) != EOF)) {
						match(skippableTokenSet);
					}
					else {
						// Zero tokens consumed means an error; once at least one token is
						// consumed, the run ends.
						if ( _cnt176>=1 ) { break _loop176; } else {throw getNoViableAltException(LT(1), getFilename());}
					}
					
					_cnt176++;
				} while (true);
				}
				if ( inputState.guessing() == 0 ) {
					try {
					// One report covers the whole run, placed at the first skipped token t saved
					// on entry. A line such as @@ foo gets one report at the first @ rather than
					// three.
					reportError(getNoViableAltException(t, getFilename()));
					
					} catch(Exception ex) {
					userExceptionHandler(ex);}
					
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = errorNode_AST;
	}
	
	/**
	 * Reports and skips an unexpected indented line: INDENT, every token up to EOL, the EOL, then
	 * the closing DEDENT or EOF. The report targets the INDENT token, which reportError turns into
	 * an Unexpected indent message one line further down.
	 */
	public final void parseErrorTail() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST errorNode_AST = null;
		Parser.UserMark _userMark = null; Runnable run = null;
		
		Token t = LT(1); // remember the offending token for the error report
		
		try {      // for error handling
			AST tmp100_AST = null;
			tmp100_AST = astFactory.create(LT(1));
			match(INDENT);
			{
			_loop180:
			do {
				// Everything but EOL is skipped, so only one indented line is consumed.
				if ((errorSkipSet.member(LA(1)))) {
					match(errorSkipSet);
				}
				else {
					break _loop180;
				}
				
			} while (true);
			}
			AST tmp101_AST = null;
			tmp101_AST = astFactory.create(LT(1));
			match(EOL);
			// A second line in the same indented block makes terminator fail, and that failure is
			// reported and recovered separately.
			terminator();
			if ( inputState.guessing() == 0 ) {
				try {
				// Reporting happens after the skip, so a failure while skipping is reported first
				// by the catch below.
				reportError(getNoViableAltException(t, getFilename()));
				
				} catch(Exception ex) {
				userExceptionHandler(ex);}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
			  throw ex;
			}
		} finally { userRelease(_userMark); if (run != null) run.run();}
		returnAST = errorNode_AST;
	}
	









  /**
   * relationFollowSet and listFollowSet are built from the same words as endSet2 and blockEndSet
   * respectively.
   */
  public static final BitSet relationFollowSet = new BitSet(relationFollowWords());

  public static final BitSet listFollowSet = new BitSet(listFollowWords());










  /**
   * Parses ( qualifier, qualifier ... ) with the LPAREN token as root and each parseQualifier
   * result as a child. () is allowed and gives a root with no children.
   */
  public final void parseItemList() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST item_list_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(LPAREN);
      {
      switch ( LA(1)) {
      case LITERAL_actor:  case LITERAL_buckets:  case LITERAL_cover:  case LITERAL_disable:
      case LITERAL_exp:  case LITERAL_every:  case LITERAL_first_of:  case LITERAL_if:
      case LITERAL_ignore:  case LITERAL_items:  case LITERAL_match:  case LITERAL_mix:
      case LITERAL_multi_match:  case LITERAL_name:  case LITERAL_one_of:  case LITERAL_override:
      case LITERAL_parallel:  case LITERAL_range:  case LITERAL_repeat:  case LITERAL_record:
      case LITERAL_serial:  case LITERAL_set:  case LITERAL_text:  case LITERAL_title:
      case LITERAL_trace:  case LITERAL_try:  case LITERAL_unit:  case LITERAL_until:
      case LITERAL_wait:  case LITERAL_weighted:  case ID:
      {
        parseQualifier();
        astFactory.addASTChild(currentAST, returnAST);
        {
        itemLoop:
        do {
          if ((LA(1)==COMMA)) {
            match(COMMA);
            parseQualifier();
            astFactory.addASTChild(currentAST, returnAST);
          }
          else {
            break itemLoop;
          }
          
        } while (true);
        }
        break;
      }
      case RPAREN:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      // RPAREN builds no node; only the opening parenthesis appears in the tree.
      match(RPAREN);
      item_list_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,operatorStart);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = item_list_AST;
  }
  
  /**
   * Parses the indented member block after a declaration: COLON EOL INDENT, then one or more
   * members from statement2 each ended by EOL, then DEDENT or EOF. The COLON token becomes the
   * root and is retyped to 96 (STRUCT_MEMBERS_BLOCK).
   */
  public final void parseStructMembers() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST struct_members_block_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(COLON);
      match(EOL);
      match(INDENT);
      int memberCount=0;
      memberLoop:
      do {
        // Members continue while the next token is in literalStart. The first token outside it
        // ends the block and must then be DEDENT or EOF.
        if ((literalStart.member(LA(1)))) {
          statement2();
          astFactory.addASTChild(currentAST, returnAST);
          match(EOL);
        }
        else {
          // An empty block, where INDENT is followed straight by a token outside literalStart, is
          // an error.
          if ( memberCount>=1 ) { break memberLoop; } else {throw getNoViableAltException(LT(1), getFilename());}
        }
        
        memberCount++;
      } while (true);
      // terminator adds no node, so the block's children are only its members.
      terminator();
      astFactory.addASTChild(currentAST, returnAST);
      if ( inputState.guessing()==0 ) {
        try {
        	        struct_members_block_AST = currentAST.root;
        	        // setType and setText turn the colon node into the block node, which keeps the
        	        // colon's position. The root cannot be null here, because the colon was made
        	        // root on entry.
        	        struct_members_block_AST.setType(96);
        	        struct_members_block_AST.setText("STRUCT_MEMBERS_BLOCK");
        	        ((EAST) struct_members_block_AST).addMeta("endLineInfo", positionOf(LT(0)));
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      struct_members_block_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,dotSet);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = struct_members_block_AST;
  }
  
  /**
   * Parses one enum value, Name or Name = expression, and wraps it in an ENUM_ITEM (78) node
   * placed at the name's position.
   */
  public final void parseEnumItem() throws RecognitionException, TokenStreamException {
    
    this.returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST enum_item_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      parseLiteral();
      AST literalAST = null;
      literalAST = this.returnAST;
      astFactory.addASTChild(currentAST, this.returnAST);
      {
      // After the name, only = with a value, a comma, or the closing bracket may follow. The comma
      // and the bracket are left for the caller.
      switch ( LA(1)) {
      case EQUAL:
      {
        AST valueAST = null;
        valueAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, valueAST);
        match(EQUAL);
        parseText();
        astFactory.addASTChild(currentAST, this.returnAST);
        break;
      }
      case COMMA:
      case RBRACK:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      if ( inputState.guessing()==0 ) {
        try {
        	        enum_item_AST = currentAST.root;
        	        // The wrapper is created without a position of its own; copying the literal's
        	        // line and offset places the item at its name.
        	        enum_item_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(78,"ENUM_ITEM")).add(enum_item_AST));
        	        if (literalAST != null) {
        	          applyLineInfo(enum_item_AST, lineInfoOf(literalAST));
        	        }
        	        currentAST.root = enum_item_AST;
        	        currentAST.child = enum_item_AST!=null &&enum_item_AST.getFirstChild()!=null ?
        	        enum_item_AST.getFirstChild() : enum_item_AST;
        	        currentAST.advanceChildToEnd();
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      enum_item_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,enumRecoverySet);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    this.returnAST = enum_item_AST;
  }

  /**
   * Entry to the expression chain, used wherever a value or condition is expected. It parses a
   * parseDottedName expression and stores the exact collected source text of that expression as
   * text metadata on the result.
   */
  public final void parseText() throws RecognitionException, TokenStreamException {
	    
    returnAST = null;
	    ASTPair currentAST = new ASTPair();
	    AST text_AST = null;
  		Parser.UserMark mark = null;
  		Runnable runnable = null;
  		// The previous flag is captured before it changes, so the exit Runnable can put it back.
  		final boolean previousCollecting = this.collectingText;
  		int startIndex = 0;
  		// Collection is set up only outside guessing. During a predicate no Runnable is created
  		// and the flag is left alone.
  		if (inputState.guessing() == 0) {
  			// restores the text collection state when the rule is left
  			runnable = new Runnable() {
  				@Override
  				public void run() {
  					MSDLParser.this.collectingText = previousCollecting;
  					if (!MSDLParser.this.collectingText) {
  						MSDLParser.this.textBuffer = null;
  					}
  				}
  			};
  			// When an enclosing rule is already collecting, this rule records where its own text
  			// starts. Example: the buffer holds foo( (length 4) when parseText begins; x, + and 1
  			// are appended to give foo(x+1; textFrom(4) returns x+1.
  			if (collectingText && textBuffer != null) {
  				startIndex = textBuffer.length();
  			}
  			collectingText = true;
  		}
	    
	    try {      // for error handling
	      parseDottedName();
	      astFactory.addASTChild(currentAST, returnAST);
	      if ( inputState.guessing()==0 ) {
	        try {
	        	        // The text is stored under the key text on the root. The buffer may be
	        	        // dropped in the finally block, so the text has to be read here.
	        	        text_AST = currentAST.root;
	        	        if (text_AST != null) {
	        	        	((EAST) text_AST).addMeta("text",
	   								this.textFrom(startIndex));
						}
	        	    } catch (Exception actionEx) {
	        	      userExceptionHandler(actionEx);
	        	    }
	      }
	      text_AST = currentAST.root;
	    }
	    catch (RecognitionException ex) {
	      if (inputState.guessing()==0) {
	        reportError(ex);
	        recover(ex,assignmentFollowSet);
	      } else {
		  throw ex;
	      }
	    } finally {
	  		userRelease(mark);
	  		if (runnable != null) {
				// Restores the caller's flag. If no outer rule is collecting, the buffer is
				// dropped so the next collection starts empty.
				runnable.run();
			}
	    }
	    returnAST = text_AST;
  }

  /**
   * Parses exactly Name . Name, making the DOT node the root over both names, then retypes it to
   * 92 (QUALIFIED_NAME). A third part, as in a.b.c, is not consumed.
   */
  public final void parseQualifiedName() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST qualified_name_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      // makeASTRoot lifts the DOT above the first name, so after the retype a.b reads
      // QUALIFIED_NAME(a, b).
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(DOT);
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      if ( inputState.guessing()==0 ) {
        try {
        	        qualified_name_AST = currentAST.root;
        	        // The root cannot be null here, because the DOT node was made root just
        	        // before.
        	        qualified_name_AST.setType(92);
        	        qualified_name_AST.setText("QUALIFIED_NAME");
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      qualified_name_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,chainRecoveryTokens);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = qualified_name_AST;
  }

  /**
   * A data type: "list of" a data type, a qualified name or a name, under a DATA_TYPE (93) root.
   * The "of" leaves no node, so a list type is the 31 node followed by the nested DATA_TYPE.
   */
  public final void parseDataType() throws RecognitionException, TokenStreamException {

    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST data_type_AST = null;

    try {      // for error handling
      // list of is checked first, using two tokens of lookahead, then a name followed by a dot,
      // then a plain name. Example: list of list of int recurses twice and gives DATA_TYPE(list,
      // DATA_TYPE(list, DATA_TYPE(int))).
      if ((LA(1)==LITERAL_list) && (LA(2)==LITERAL_of)) {
        AST listAST = null;
        listAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, listAST);
        match(LITERAL_list);
        match(LITERAL_of);
        parseDataType();
        astFactory.addASTChild(currentAST, returnAST);
      }
      else if ((exprStartSet.member(LA(1))) && (LA(2)==DOT)) {
        // A dot after the first name selects the two-part qualified name.
        parseQualifiedName();
        astFactory.addASTChild(currentAST, returnAST);
      }
      else if ((exprStartSet.member(LA(1)))) {
        parseLiteral();
        astFactory.addASTChild(currentAST, returnAST);
      }
      else {
        throw getNoViableAltException(LT(1), getFilename());
      }
      if ( inputState.guessing()==0 ) {
        data_type_AST = currentAST.root;
        // The wrapper replaces the root only outside guessing; during a guess the bare children
        // are returned.
        data_type_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(93,"DATA_TYPE")).add(data_type_AST));
        currentAST.root = data_type_AST;
        currentAST.child = data_type_AST!=null &&data_type_AST.getFirstChild()!=null ?
          data_type_AST.getFirstChild() : data_type_AST;
        currentAST.advanceChildToEnd();
      }
      data_type_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,dataTypeFollowSet);
      } else {
	  throw ex;
      }
    }
    returnAST = data_type_AST;
  }

  /**
   * The arguments between the parentheses of cover, record and trace, separated by 113; each
   * argument tells the next whether a positional one may still follow. The list may be empty.
   */
  public final void parseUnitList() throws RecognitionException, TokenStreamException {

    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST unit_list_AST = null;

    try {      // for error handling
      // An immediate RPAREN gives an empty list and a null tree.
      if (LA(1)!=RPAREN) {
        boolean result = parseArgument(true);
        astFactory.addASTChild(currentAST, returnAST);
        while (LA(1)==COMMA) {
          match(COMMA);
          // Example: cover(a, b: 1, c). a is positional and returns true; b: 1 is named and
          // returns false; c, parsed with false, is reported as a not allowed positional argument.
          result = parseArgument(result);
          astFactory.addASTChild(currentAST, returnAST);
        }
      }
      unit_list_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,followSetS);
      } else {
	  throw ex;
      }
    }
    returnAST = unit_list_AST;
  }

  /**
   * An event: an optional '@' (142) and the event's path, then an optional condition, under a
   * QUALIFIED_EVENT (91) root.
   */
  public final void parseQualifiedEvent() throws RecognitionException, TokenStreamException {

    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST qualified_event_AST = null;

    try {      // for error handling
      // A leading @ is followed by the event's path. The condition is parsed only when the next
      // token can start an argument. With neither part present, the QUALIFIED_EVENT wrapper has no
      // children.
      if (LA(1)==AT) {
        AST atAST = null;
        atAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, atAST);
        match(AT);
        parseHierarchicalExpr2();
        astFactory.addASTChild(currentAST, returnAST);
      }
      // parseText stores the condition's own source text on the condition node.
      if ((argumentSet.member(LA(1)))) {
        parseText();
        astFactory.addASTChild(currentAST, returnAST);
      }
      if ( inputState.guessing()==0 ) {
        qualified_event_AST = currentAST.root;
        qualified_event_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(91,"QUALIFIED_EVENT")).add(qualified_event_AST));
        currentAST.root = qualified_event_AST;
        currentAST.child = qualified_event_AST!=null &&qualified_event_AST.getFirstChild()!=null ?
          qualified_event_AST.getFirstChild() : qualified_event_AST;
        currentAST.advanceChildToEnd();
      }
      qualified_event_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,chainRecoveryTokens);
      } else {
	  throw ex;
      }
    }
    returnAST = qualified_event_AST;
  }

  /**
   * A constraint over the items of a list: 23 as root, the item name, 27 (no node), the list's
   * path, then after 129 one constraint or an indented block of them (23 or 30 each).
   */
  public final void parsePrefixedClause() throws RecognitionException, TokenStreamException {

    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST prefixed_clause_AST = null;

    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      // The for token becomes the root. in and the colon leave no nodes.
      match(LITERAL_for);
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      match(LITERAL_in);
      parseHierarchicalExpr2();
      astFactory.addASTChild(currentAST, returnAST);
      match(COLON);
      // EOL after the colon starts an indented block of for/keep constraints; otherwise a single
      // constraint follows on the same line.
      if (LA(1)==EOL) {
        match(EOL);
        match(INDENT);
        int count = 0;
        while ((LA(1)==LITERAL_for) || (LA(1)==LITERAL_keep)) {
          parseKeywordParenExpression();
          astFactory.addASTChild(currentAST, returnAST);
          // Within the block, SEMI and EOL both end a constraint.
          if (LA(1)==SEMI) {
            match(SEMI);
          } else {
            match(EOL);
          }
          count++;
        }
        // The indented block must hold at least one constraint.
        if (count==0) {
          throw getNoViableAltException(LT(1), getFilename());
        }
        terminator();
        astFactory.addASTChild(currentAST, returnAST);
      }
      else {
        parseKeywordParenExpression();
        astFactory.addASTChild(currentAST, returnAST);
      }
      prefixed_clause_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,dotSet);
      } else {
	  throw ex;
      }
    }
    returnAST = prefixed_clause_AST;
  }

  /**
   * Member-level modifier declaration used inside member blocks. It has the same shape as
   * parseOptionalDecl, but the name is a single literal rather than a qualified name.
   */
  public final void parseDeclaration2() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST declaration_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(LITERAL_modifier);
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      boolean itemListPredicted = false;
      // As at top level, COLON followed by a name is tried as a base clause before it is taken as
      // the start of the member block. With a base, the item list is mandatory.
      if (((LA(1)==COLON) && (exprStartSet.member(LA(2))))) {
        int guessMark = mark();
        itemListPredicted = true;
        inputState.incGuessing();
        try {
          {
          match(COLON);
          parseLiteral();
          }
        }
        catch (RecognitionException pe) {
          itemListPredicted = false;
        }
        rewind(guessMark);
inputState.decGuessing(itemListPredicted);
      }
      if ( itemListPredicted ) {
        AST separatorAST = null;
        separatorAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, separatorAST);
        match(COLON);
        parseLiteral();
        astFactory.addASTChild(currentAST, returnAST);
        parseItemList();
        astFactory.addASTChild(currentAST, returnAST);
      }
      else if (((LA(1)==LITERAL_of||LA(1)==EOL||LA(1)==COLON) && (bracketStartA.member(LA(2))))) {
      }
      else {
        throw getNoViableAltException(LT(1), getFilename());
      }
      
      {
      // of Name is optional, and then EOL or the member block follows.
      switch ( LA(1)) {
      case LITERAL_of:
      {
        AST keywordAST = null;
        keywordAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, keywordAST);
        match(LITERAL_of);
        parseLiteral();
        astFactory.addASTChild(currentAST, returnAST);
        break;
      }
      case EOL:
      case COLON:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      {
      switch ( LA(1)) {
      case COLON:
      {
        parseStructMembers();
        astFactory.addASTChild(currentAST, returnAST);
        break;
      }
      case EOL:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      if ( inputState.guessing()==0 ) {
        try {
        	        declaration_AST = currentAST.root;
        	        if (declaration_AST != null) {
        	         ((EAST) declaration_AST).addMeta("endLineInfo", positionOf(LT(0)));
        	        }
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      declaration_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,dotSet);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = declaration_AST;
  }
  
  /**
   * Member-level scenario declaration inside member blocks: like parseModifiedItem, but named by a
   * single literal.
   */
  public final void parseNamedDeclaration() throws RecognitionException, TokenStreamException {
    
    returnAST = null;
    ASTPair currentAST = new ASTPair();
    AST named_declaration_AST = null;
    Parser.UserMark mark = null;
    Runnable runnable = null;
    
    try {      // for error handling
      AST rootAST = null;
      rootAST = astFactory.create(LT(1));
      astFactory.makeASTRoot(currentAST, rootAST);
      match(LITERAL_scenario);
      parseLiteral();
      astFactory.addASTChild(currentAST, returnAST);
      boolean itemListPredicted = false;
      if (((LA(1)==COLON) && (exprStartSet.member(LA(2))))) {
        int guessMark = mark();
        itemListPredicted = true;
        inputState.incGuessing();
        try {
          {
          match(COLON);
          parseLiteral();
          }
        }
        catch (RecognitionException pe) {
          itemListPredicted = false;
        }
        rewind(guessMark);
inputState.decGuessing(itemListPredicted);
      }
      if ( itemListPredicted ) {
        AST separatorAST = null;
        separatorAST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, separatorAST);
        match(COLON);
        parseLiteral();
        astFactory.addASTChild(currentAST, returnAST);
        parseItemList();
        astFactory.addASTChild(currentAST, returnAST);
      }
      else if (((LA(1)==EOL||LA(1)==COLON) && (bracketStartA.member(LA(2))))) {
      }
      else {
        throw getNoViableAltException(LT(1), getFilename());
      }
      
      {
      switch ( LA(1)) {
      case COLON:
      {
        parseStructMembers();
        astFactory.addASTChild(currentAST, returnAST);
        break;
      }
      case EOL:
      {
        break;
      }
      default:
      {
        throw getNoViableAltException(LT(1), getFilename());
      }
      }
      }
      if ( inputState.guessing()==0 ) {
        try {
        	        named_declaration_AST = currentAST.root;
        	        if (named_declaration_AST != null) {
        	          ((EAST) named_declaration_AST).addMeta("endLineInfo", positionOf(LT(0)));
        	        }
        	    } catch (Exception actionEx) {
        	      userExceptionHandler(actionEx);
        	    }
      }
      named_declaration_AST = currentAST.root;
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        recover(ex,dotSet);
      } else {
	  throw ex;
      }
    } finally {
      userRelease(mark);
      if (runnable != null) {
        runnable.run();
      }
    }
    returnAST = named_declaration_AST;
  }
  




/**
 * Parses one member of a member block or of a with-clause body. Fixed keywords dispatch through
 * the switch. The remaining forms start with a name or a label and are told apart by a cascade of
 * trial parses, whose order decides which rule wins.
 */
public final void statement2() throws RecognitionException, TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statement2_AST = null;
		antlr.Parser.UserMark _m_statement2 = null;
		Runnable _r_statement2 = null;
		try {      // for error handling
			switch ( LA(1)) {
			// def starts a method signature, do a step, extend a nested extension, event an event
			// declaration, and for/keep a constraint. modifier and scenario use the member-level
			// declaration rules.
			case LITERAL_def:
			{
				parseSignatureDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = currentAST.root;
				break;
			}
			case LITERAL_do:
			{
				parseKeywordClause();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = currentAST.root;
				break;
			}
			case LITERAL_extend:
			{
				parseElement();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = currentAST.root;
				break;
			}
			case LITERAL_event:
			{
				parseEventDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = currentAST.root;
				break;
			}
			case LITERAL_for:
			case LITERAL_keep:
			{
				parseKeywordParenExpression();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = currentAST.root;
				break;
			}
			case LITERAL_modifier:
			{
				parseDeclaration2();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = currentAST.root;
				break;
			}
			case LITERAL_scenario:
			{
				parseNamedDeclaration();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = currentAST.root;
				break;
			}
			// pass and E_CODE are kept as single leaves.
			case LITERAL_pass:
			{
				AST tmp2_AST = null;
				tmp2_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp2_AST);
				match(LITERAL_pass);
				statement2_AST = currentAST.root;
				break;
			}
			case E_CODE:
			{
				AST tmp3_AST = null;
				tmp3_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp3_AST);
				match(E_CODE);
				statement2_AST = currentAST.root;
				break;
			}
			// An unexpected indented line is reported and skipped by parseErrorTail, which builds
			// no node.
			case INDENT:
			{
				parseErrorTail();
				astFactory.addASTChild(currentAST, returnAST);
				statement2_AST = currentAST.root;
				break;
			}
			default:
				// The trials come in pairs: the first checks label: keyword and the second the
				// bare keyword. For x: in items the first trial can pass, because label() consumes
				// x : and in follows. For in items the first trial fails, because in cannot be a
				// name, and the second trial decides.
				boolean synPredMatched16 = false;
				if (((indexStartB.member(LA(1)) && classBodySet.member(LA(2))))) {
					int _m16 = mark();
					synPredMatched16 = true;
					inputState.incGuessing();
					try {
						{
							label();
							match(LITERAL_in);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched16 = false;
					}
					rewind(_m16);
					inputState.decGuessing(synPredMatched16);
				}
				// in selects assignment(): an optional label, in as root, a path, and a mandatory
				// with clause.
				if ( synPredMatched16 ) {
					assignment();
					astFactory.addASTChild(currentAST, returnAST);
					statement2_AST = currentAST.root;
				}
				else {
					boolean synPredMatched18 = false;
					if (((indexStartB.member(LA(1)) && classBodySet.member(LA(2))))) {
						int _m18 = mark();
						synPredMatched18 = true;
						inputState.incGuessing();
						try {
							{
								match(LITERAL_in);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched18 = false;
						}
						rewind(_m18);
						inputState.decGuessing(synPredMatched18);
					}
					if ( synPredMatched18 ) {
						assignment();
						astFactory.addASTChild(currentAST, returnAST);
						statement2_AST = currentAST.root;
					}
					else {
						boolean synPredMatched20 = false;
						// on selects declarator(), again with and without a leading label.
						if (((methodBodySet.member(LA(1)) && callFollowSet.member(LA(2))))) {
							int _m20 = mark();
							synPredMatched20 = true;
							inputState.incGuessing();
							try {
								{
									label();
									match(LITERAL_on);
								}
							}
							catch (RecognitionException pe) {
								synPredMatched20 = false;
							}
							rewind(_m20);
							inputState.decGuessing(synPredMatched20);
						}
						if ( synPredMatched20 ) {
							declarator();
							astFactory.addASTChild(currentAST, returnAST);
							statement2_AST = currentAST.root;
						}
						else {
							boolean synPredMatched22 = false;
							if (((methodBodySet.member(LA(1)) && callFollowSet.member(LA(2))))) {
								int _m22 = mark();
								synPredMatched22 = true;
								inputState.incGuessing();
								try {
									{
										match(LITERAL_on);
									}
								}
								catch (RecognitionException pe) {
									synPredMatched22 = false;
								}
								rewind(_m22);
								inputState.decGuessing(synPredMatched22);
							}
							if ( synPredMatched22 ) {
								declarator();
								astFactory.addASTChild(currentAST, returnAST);
								statement2_AST = currentAST.root;
							}
							else {
								boolean synPredMatched24 = false;
								// until selects arrayAccess(). Here the second token is checked
								// against LPAREN or COLON, because a bare until is followed by its
								// parenthesis.
								if (((exprStartSet.member(LA(1))) && (LA(2)==LPAREN || LA(2)==COLON))) {
									int _m24 = mark();
									synPredMatched24 = true;
									inputState.incGuessing();
									try {
										{
											label();
											match(LITERAL_until);
										}
									}
									catch (RecognitionException pe) {
										synPredMatched24 = false;
									}
									rewind(_m24);
									inputState.decGuessing(synPredMatched24);
								}
								if ( synPredMatched24 ) {
									arrayAccess();
									astFactory.addASTChild(currentAST, returnAST);
									statement2_AST = currentAST.root;
								}
								else {
									boolean synPredMatched26 = false;
									if (((exprStartSet.member(LA(1))) && (LA(2)==LPAREN || LA(2)==COLON))) {
										int _m26 = mark();
										synPredMatched26 = true;
										inputState.incGuessing();
										try {
											{
												match(LITERAL_until);
											}
										}
										catch (RecognitionException pe) {
											synPredMatched26 = false;
										}
										rewind(_m26);
										inputState.decGuessing(synPredMatched26);
									}
									if ( synPredMatched26 ) {
										arrayAccess();
										astFactory.addASTChild(currentAST, returnAST);
										statement2_AST = currentAST.root;
									}
									else {
										boolean synPredMatched28 = false;
										// cover(, record( and trace( each go to their own rule,
										// which holds a unit list in parentheses.
										if (((LA(1)==LITERAL_cover) && (LA(2)==LPAREN))) {
											int _m28 = mark();
											synPredMatched28 = true;
											inputState.incGuessing();
											try {
												{
													match(LITERAL_cover);
													match(LPAREN);
												}
											}
											catch (RecognitionException pe) {
												synPredMatched28 = false;
											}
											rewind(_m28);
											inputState.decGuessing(synPredMatched28);
										}
										if ( synPredMatched28 ) {
											bracketIndex();
											astFactory.addASTChild(currentAST, returnAST);
											statement2_AST = currentAST.root;
										}
										else {
											boolean synPredMatched30 = false;
											if (((LA(1)==LITERAL_record) && (LA(2)==LPAREN))) {
												int _m30 = mark();
												synPredMatched30 = true;
												inputState.incGuessing();
												try {
													{
														match(LITERAL_record);
														match(LPAREN);
													}
												}
												catch (RecognitionException pe) {
													synPredMatched30 = false;
												}
												rewind(_m30);
												inputState.decGuessing(synPredMatched30);
											}
											if ( synPredMatched30 ) {
												squareIndex();
												astFactory.addASTChild(currentAST, returnAST);
												statement2_AST = currentAST.root;
											}
											else {
												boolean synPredMatched32 = false;
												if (((LA(1)==LITERAL_trace) && (LA(2)==LPAREN))) {
													int _m32 = mark();
													synPredMatched32 = true;
													inputState.incGuessing();
													try {
														{
															match(LITERAL_trace);
															match(LPAREN);
														}
													}
													catch (RecognitionException pe) {
														synPredMatched32 = false;
													}
													rewind(_m32);
													inputState.decGuessing(synPredMatched32);
												}
												if ( synPredMatched32 ) {
													braceIndex();
													astFactory.addASTChild(currentAST, returnAST);
													statement2_AST = currentAST.root;
												}
												else {
													boolean synPredMatched34 = false;
													// A name, optionally labelled, followed by LPAREN is
													// taken as a modifier invocation through
													// postfixExpression. The inner block decides from
													// LA(2) alone whether a label is present.
													if (((memberStartSet.member(LA(1))) && (callStartG.member(LA(2))))) {
														int _m34 = mark();
														synPredMatched34 = true;
														inputState.incGuessing();
														try {
															{
																{
																	if (((exprStartSet.member(LA(1))) && (LA(2)==COLON))) {
																		label();
																	}
																	else if (((exprStartSet.member(LA(1))) && (LA(2)==LPAREN))) {
																	}
																	else {
																		throw getNoViableAltException(LT(1), getFilename());
																	}
																	
																}
																parseLiteral();
																match(LPAREN);
															}
														}
														catch (RecognitionException pe) {
															synPredMatched34 = false;
														}
														rewind(_m34);
														inputState.decGuessing(synPredMatched34);
													}
													if ( synPredMatched34 ) {
														postfixExpression();
														astFactory.addASTChild(currentAST, returnAST);
														statement2_AST = currentAST.root;
													}
													else {
														boolean synPredMatched36 = false;
														// set Name = starts a named assignment. Any other
														// name in followSetH with a second token in
														// expressionSet is a field declaration, and anything
														// else is an error.
														if (((LA(1)==LITERAL_set) && (exprStartSet.member(LA(2))))) {
															int _m36 = mark();
															synPredMatched36 = true;
															inputState.incGuessing();
															try {
																{
																	match(LITERAL_set);
																	parseLiteral();
																	match(EQUAL);
																}
															}
															catch (RecognitionException pe) {
																synPredMatched36 = false;
															}
															rewind(_m36);
															inputState.decGuessing(synPredMatched36);
														}
														if ( synPredMatched36 ) {
															parseNamedAssignment();
															astFactory.addASTChild(currentAST, returnAST);
															statement2_AST = currentAST.root;
														}
														else if ((followSetH.member(LA(1))) && (expressionSet.member(LA(2)))) {
															// Field declarations come last, so a name followed
															// by a colon is a field only when none of the
															// keyword trials above matched.
															fieldDeclaration();
															astFactory.addASTChild(currentAST, returnAST);
															statement2_AST = currentAST.root;
														}
														else {
															throw getNoViableAltException(LT(1), getFilename());
														}
														}}}}}}}}}}}
														}
														catch (RecognitionException ex) {
															if (inputState.guessing()==0) {
																reportError(ex);
																recover(ex,dotSet);
															} else {
																throw ex;
															}
														}
														finally {
															userRelease(_m_statement2);
															if ( _r_statement2 != null ) {
																_r_statement2.run();
															}
														}
														returnAST = statement2_AST;
													}
	
	/** Parses a literal followed by token 129; outside guessing the node is retyped to 94. */
	public final void label() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST label_AST = null;
		antlr.Parser.UserMark _m_label = null;
		Runnable _r_label = null;
		try {      // for error handling
			parseLiteral();
			AST tmp4_AST = returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			match(COLON);
			{
				if ( inputState.guessing()==0 ) {
					try {
						label_AST = currentAST.root;
						// 94 is the LABEL entry in _tokenNames, so a label node differs from the
						// ID-typed name that parseLiteral returned. The colon leaves no node.
						label_AST.setType(94);
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			label_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,followSetJ);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_label);
			if ( _r_label != null ) {
				_r_label.run();
			}
		}
		this.returnAST = label_AST;
	}
	
	/**
	 * Parses [label:] in path with-clause. The in token becomes the root, so the label ends up as
	 * its first child.
	 */
	public final void assignment() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST assignment_AST = null;
		antlr.Parser.UserMark _m_assignment = null;
		Runnable _r_assignment = null;
		try {      // for error handling
			switch ( LA(1)) {
			case LITERAL_actor:
			case LITERAL_buckets:
			case LITERAL_cover:
			case LITERAL_disable:
			case LITERAL_exp:
			case LITERAL_every:
			case LITERAL_first_of:
			case LITERAL_if:
			case LITERAL_ignore:
			case LITERAL_items:
			case LITERAL_match:
			case LITERAL_mix:
			case LITERAL_multi_match:
			case LITERAL_name:
			case LITERAL_one_of:
			case LITERAL_override:
			case LITERAL_parallel:
			case LITERAL_range:
			case LITERAL_repeat:
			case LITERAL_record:
			case LITERAL_serial:
			case LITERAL_set:
			case LITERAL_text:
			case LITERAL_title:
			case LITERAL_trace:
			case LITERAL_try:
			case LITERAL_unit:
			case LITERAL_until:
			case LITERAL_wait:
			case LITERAL_weighted:
			case ID:
			{
				label();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case LITERAL_in:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			AST tmp5_AST = null;
			tmp5_AST = astFactory.create(LT(1));
			// makeASTRoot puts in above the label, giving in(label, path, with) or in(path, with).
			astFactory.makeASTRoot(currentAST, tmp5_AST);
			match(LITERAL_in);
			parseHierarchicalExpr2();
			astFactory.addASTChild(currentAST, returnAST);
			// The with clause is mandatory; parseMemberClause fails on anything else.
			parseMemberClause();
			astFactory.addASTChild(currentAST, returnAST);
			assignment_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_assignment);
			if ( _r_assignment != null ) {
				_r_assignment.run();
			}
		}
		returnAST = assignment_AST;
	}
	
	/** Optional label, then token 40 as root, followed by a qualified event
	 *  and a scenario invocation block.
	 */
	public final void declarator() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST declarator_AST = null;
		antlr.Parser.UserMark _m_declarator = null;
		Runnable _r_declarator = null;
		try {      // for error handling
			switch ( LA(1)) {
			case LITERAL_actor:
			case LITERAL_buckets:
			case LITERAL_cover:
			case LITERAL_disable:
			case LITERAL_exp:
			case LITERAL_every:
			case LITERAL_first_of:
			case LITERAL_if:
			case LITERAL_ignore:
			case LITERAL_items:
			case LITERAL_match:
			case LITERAL_mix:
			case LITERAL_multi_match:
			case LITERAL_name:
			case LITERAL_one_of:
			case LITERAL_override:
			case LITERAL_parallel:
			case LITERAL_range:
			case LITERAL_repeat:
			case LITERAL_record:
			case LITERAL_serial:
			case LITERAL_set:
			case LITERAL_text:
			case LITERAL_title:
			case LITERAL_trace:
			case LITERAL_try:
			case LITERAL_unit:
			case LITERAL_until:
			case LITERAL_wait:
			case LITERAL_weighted:
			case ID:
			{
				label();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case LITERAL_on:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			AST tmp6_AST = null;
			tmp6_AST = astFactory.create(LT(1));
			// Making on the root after the optional label puts the label under it, ahead of the
			// event and the block.
			astFactory.makeASTRoot(currentAST, tmp6_AST);
			match(LITERAL_on);
			parseQualifiedEvent();
			astFactory.addASTChild(currentAST, returnAST);
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			declarator_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_declarator);
			if ( _r_declarator != null ) {
				_r_declarator.run();
			}
		}
		returnAST = declarator_AST;
	}
	
	/** Optional label, then token 64 as root, followed by a qualified event
	 *  enclosed by tokens 115 and 116.
	 */
	public final void arrayAccess() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST arrayAccess_AST = null;
		antlr.Parser.UserMark _m_arrayAccess = null;
		Runnable _r_arrayAccess = null;
		try {      // for error handling
			if ((exprStartSet.member(LA(1))) && (LA(2)==COLON)) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if (LA(1)!=LITERAL_until || LA(2)!=LPAREN) {
				// Without a label, the input must be until followed by LPAREN.
				throw getNoViableAltException(LT(1), getFilename());
			}
			AST tmp7_AST = null;
			tmp7_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp7_AST);
			match(LITERAL_until);
			match(LPAREN);
			parseQualifiedEvent();
			astFactory.addASTChild(currentAST, returnAST);
			match(RPAREN);
			arrayAccess_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_arrayAccess);
			if ( _r_arrayAccess != null ) {
				_r_arrayAccess.run();
			}
		}
		returnAST = arrayAccess_AST;
	}
	
	/** Token 8 as root, then a unit list enclosed by tokens 115 and 116. */
	public final void bracketIndex() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST bracketIndex_AST = null;
		antlr.Parser.UserMark _m_bracketIndex = null;
		Runnable _r_bracketIndex = null;
		try {      // for error handling
			AST tmp8_AST = null;
			tmp8_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp8_AST);
			match(LITERAL_cover);
			match(LPAREN);
			// The same argument rules as in parseUnitList apply: positional arguments must come
			// before named ones.
			parseUnitList();
			astFactory.addASTChild(currentAST, returnAST);
			match(RPAREN);
			bracketIndex_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_bracketIndex);
			if ( _r_bracketIndex != null ) {
				_r_bracketIndex.run();
			}
		}
		returnAST = bracketIndex_AST;
	}
	
	/** Token 48 as root, then a unit list enclosed by tokens 115 and 116. */
	public final void squareIndex() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST squareIndex_AST = null;
		antlr.Parser.UserMark _m_squareIndex = null;
		Runnable _r_squareIndex = null;
		try {      // for error handling
			AST tmp9_AST = null;
			tmp9_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp9_AST);
			match(LITERAL_record);
			match(LPAREN);
			parseUnitList();
			astFactory.addASTChild(currentAST, returnAST);
			match(RPAREN);
			squareIndex_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_squareIndex);
			if ( _r_squareIndex != null ) {
				_r_squareIndex.run();
			}
		}
		returnAST = squareIndex_AST;
	}
	
	/** Token 59 as root, then a unit list enclosed by tokens 115 and 116. */
	public final void braceIndex() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST braceIndex_AST = null;
		antlr.Parser.UserMark _m_braceIndex = null;
		Runnable _r_braceIndex = null;
		try {      // for error handling
			AST tmp10_AST = null;
			tmp10_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp10_AST);
			match(LITERAL_trace);
			match(LPAREN);
			parseUnitList();
			astFactory.addASTChild(currentAST, returnAST);
			match(RPAREN);
			braceIndex_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,blockFollowSet);
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(_m_braceIndex);
			if ( _r_braceIndex != null ) {
				_r_braceIndex.run();
			}
		}
		returnAST = braceIndex_AST;
	}
	
	/**
	 * Runs the same ordered trials as the name-led part of statement2 (in, on, until). It falls
	 * back to a user modifier invocation when the first token can start an atom and the second is
	 * in castFollowL.
	 */
	public final void postfixExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST postfixExpression_AST = null;
		antlr.Parser.UserMark _m_postfixExpression = null;
		Runnable _r_postfixExpression = null;
		try {      // for error handling
			boolean synPredMatched91 = false;
			if (((indexStartB.member(LA(1)) && classBodySet.member(LA(2))))) {
				int _m91 = mark();
				synPredMatched91 = true;
				inputState.incGuessing();
				try {
					{
						label();
						match(LITERAL_in);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched91 = false;
				}
				rewind(_m91);
				inputState.decGuessing(synPredMatched91);
			}
			if ( synPredMatched91 ) {
				assignment();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpression_AST = currentAST.root;
			}
			else {
				boolean synPredMatched93 = false;
				if (((indexStartB.member(LA(1)) && classBodySet.member(LA(2))))) {
					int _m93 = mark();
					synPredMatched93 = true;
					inputState.incGuessing();
					try {
						{
							match(LITERAL_in);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched93 = false;
					}
					rewind(_m93);
					inputState.decGuessing(synPredMatched93);
				}
				if ( synPredMatched93 ) {
					assignment();
					astFactory.addASTChild(currentAST, returnAST);
					postfixExpression_AST = currentAST.root;
				}
				else {
					boolean synPredMatched95 = false;
					if (((methodBodySet.member(LA(1)) && callFollowSet.member(LA(2))))) {
						int _m95 = mark();
						synPredMatched95 = true;
						inputState.incGuessing();
						try {
							{
								label();
								match(LITERAL_on);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched95 = false;
						}
						rewind(_m95);
						inputState.decGuessing(synPredMatched95);
					}
					if ( synPredMatched95 ) {
						declarator();
						astFactory.addASTChild(currentAST, returnAST);
						postfixExpression_AST = currentAST.root;
					}
					else {
						boolean synPredMatched97 = false;
						if (((methodBodySet.member(LA(1)) && callFollowSet.member(LA(2))))) {
							int _m97 = mark();
							synPredMatched97 = true;
							inputState.incGuessing();
							try {
								{
									match(LITERAL_on);
								}
							}
							catch (RecognitionException pe) {
								synPredMatched97 = false;
							}
							rewind(_m97);
							inputState.decGuessing(synPredMatched97);
						}
						if ( synPredMatched97 ) {
							declarator();
							astFactory.addASTChild(currentAST, returnAST);
							postfixExpression_AST = currentAST.root;
						}
						else {
							boolean synPredMatched99 = false;
							if (((exprStartSet.member(LA(1))) && (LA(2)==LPAREN || LA(2)==COLON))) {
								int _m99 = mark();
								synPredMatched99 = true;
								inputState.incGuessing();
								try {
									{
										label();
										match(LITERAL_until);
									}
								}
								catch (RecognitionException pe) {
									synPredMatched99 = false;
								}
								rewind(_m99);
								inputState.decGuessing(synPredMatched99);
							}
							if ( synPredMatched99 ) {
								arrayAccess();
								astFactory.addASTChild(currentAST, returnAST);
								postfixExpression_AST = currentAST.root;
							}
							else {
								boolean synPredMatched101 = false;
								if (((exprStartSet.member(LA(1))) && (LA(2)==LPAREN || LA(2)==COLON))) {
									int _m101 = mark();
									synPredMatched101 = true;
									inputState.incGuessing();
									try {
										{
											match(LITERAL_until);
										}
									}
									catch (RecognitionException pe) {
										synPredMatched101 = false;
									}
									rewind(_m101);
									inputState.decGuessing(synPredMatched101);
								}
								if ( synPredMatched101 ) {
									arrayAccess();
									astFactory.addASTChild(currentAST, returnAST);
									postfixExpression_AST = currentAST.root;
								}
								else if ((atomStartSet.member(LA(1))) && (castFollowL.member(LA(2)))) {
									// Fallback: the invocation rule takes an optional label, a
									// path and an optional with clause.
									parseUserModifierInvocation();
									astFactory.addASTChild(currentAST, returnAST);
									postfixExpression_AST = currentAST.root;
								}
								else {
									throw getNoViableAltException(LT(1), getFilename());
								}
								}}}}}
								}
								catch (RecognitionException ex) {
									if (inputState.guessing()==0) {
										reportError(ex);
										recover(ex,blockFollowSet);
									} else {
										throw ex;
									}
								}
								finally {
									userRelease(_m_postfixExpression);
									if ( _r_postfixExpression != null ) {
										_r_postfixExpression.run();
									}
								}
								returnAST = postfixExpression_AST;
							}
	
	




























    protected boolean enabled;

    // Initialize the keywords set so that it contains all the keywords from the unitNames array























    public final void parseNamedAssignment() throws RecognitionException, TokenStreamException {
        // Parses set Name = expression, with set as the root and the name and the expression as
        // children; = leaves no node.
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(LITERAL_set);
            parseLiteral();
            astFactory.addASTChild(pair, returnAST);
            match(EQUAL);
            parseText();
            astFactory.addASTChild(pair, returnAST);
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Parses a field: an optional ! prefix, a name, a colon, then a type with an optional = value,
     * or just = value, then an optional with clause. It must end at EOL, which is left for the
     * caller. The children are wrapped under FIELD_DECLARATION (98) at the name's position.
     */
    public final void fieldDeclaration() throws RecognitionException, TokenStreamException {
        this.returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        Object tokenLabel = null;
        try {
            switch (LA(1)) {
                case LITERAL_actor:
                case LITERAL_buckets:
                case LITERAL_cover:
                case LITERAL_disable:
                case LITERAL_exp:
                case LITERAL_every:
                case LITERAL_first_of:
                case LITERAL_if:
                case LITERAL_ignore:
                case LITERAL_items:
                case LITERAL_match:
                case LITERAL_mix:
                case LITERAL_multi_match:
                case LITERAL_name:
                case LITERAL_one_of:
                case LITERAL_override:
                case LITERAL_parallel:
                case LITERAL_range:
                case LITERAL_repeat:
                case LITERAL_record:
                case LITERAL_serial:
                case LITERAL_set:
                case LITERAL_text:
                case LITERAL_title:
                case LITERAL_trace:
                case LITERAL_try:
                case LITERAL_unit:
                case LITERAL_until:
                case LITERAL_wait:
                case LITERAL_weighted:
                case ID:
                    break;
                // The ! prefix becomes the first child, ahead of the name.
                case LNOT:
                    {
                        Object prefixLabel = null;
                        AST tokenAST = astFactory.create(LT(1));
                        astFactory.addASTChild(pair, tokenAST);
                        match(LNOT);
                        break;
                    }
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            parseLiteral();
            AST nameAST = this.returnAST;
            astFactory.addASTChild(pair, this.returnAST);
            match(COLON);
            // After the colon, a type is required unless = follows directly. Example: speed: int =
            // 5 gives the name, a DATA_TYPE and the value; speed: = 5 gives only the name and the
            // value.
            switch (LA(1)) {
                case LITERAL_actor:
                case LITERAL_buckets:
                case LITERAL_cover:
                case LITERAL_disable:
                case LITERAL_exp:
                case LITERAL_every:
                case LITERAL_first_of:
                case LITERAL_if:
                case LITERAL_ignore:
                case LITERAL_items:
                // list is accepted here, beyond the name tokens, so that list of T types can
                // start.
                case LITERAL_list:
                case LITERAL_match:
                case LITERAL_mix:
                case LITERAL_multi_match:
                case LITERAL_name:
                case LITERAL_one_of:
                case LITERAL_override:
                case LITERAL_parallel:
                case LITERAL_range:
                case LITERAL_repeat:
                case LITERAL_record:
                case LITERAL_serial:
                case LITERAL_set:
                case LITERAL_text:
                case LITERAL_title:
                case LITERAL_trace:
                case LITERAL_try:
                case LITERAL_unit:
                case LITERAL_until:
                case LITERAL_wait:
                case LITERAL_weighted:
                case ID:
                    parseDataType();
                    astFactory.addASTChild(pair, this.returnAST);
                    // After a type, only with, EOL or = may follow.
                    switch (LA(1)) {
                        case LITERAL_with:
                        case EOL:
                            break;
                        case EQUAL:
                            match(EQUAL);
                            parseText();
                            astFactory.addASTChild(pair, this.returnAST);
                            break;
                        default:
                            throw getNoViableAltException(LT(1), getFilename());
                    }
                    break;
                case EQUAL:
                    match(EQUAL);
                    parseText();
                    astFactory.addASTChild(pair, this.returnAST);
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            // Only with or EOL may close the field, so a second = or stray text is an error.
            switch (LA(1)) {
                case LITERAL_with:
                    parseMemberClause();
                    astFactory.addASTChild(pair, this.returnAST);
                    break;
                case EOL:
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            if (inputState.guessing() == 0) {
                try {
                    // wrap the collected children into a FIELD_DECLARATION node placed at the name's position
                    ast = pair.root;
                    // The name's position is copied to the wrapper, so the field is placed where
                    // its name stands.
                    ast = astFactory.make(new ASTArray(2).add(astFactory.create(98, "FIELD_DECLARATION")).add(ast));
                    if (nameAST != null) {
                        applyLineInfo(ast, lineInfoOf(nameAST));
                    }
                    pair.root = ast;
                    pair.child = ast != null && ast.getFirstChild() != null ? ast.getFirstChild() : ast;
                    pair.advanceChildToEnd();
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        this.returnAST = ast;
    }

    /**
     * Parses a constraint. for delegates to parsePrefixedClause; keep ( [default|soft] expression
     * ) builds a keep root with the optional qualifier and the expression as children.
     */
    public final void parseKeywordParenExpression() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            switch (LA(1)) {
                case LITERAL_for:
                    parsePrefixedClause();
                    astFactory.addASTChild(pair, returnAST);
                    ast = pair.root;
                    break;
                case LITERAL_keep:
                    {
                        Object tokenLabel = null;
                        AST tokenAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(pair, tokenAST);
                        match(LITERAL_keep);
                        match(LPAREN);
                        // The cases list the tokens that can start an expression directly. default
                        // and soft are first consumed as extra children.
                        switch (LA(1)) {
                            case LITERAL_actor:
                            case LITERAL_buckets:
                            case LITERAL_cover:
                            case LITERAL_disable:
                            case LITERAL_exp:
                            case LITERAL_every:
                            case LITERAL_false:
                            case LITERAL_first_of:
                            case LITERAL_if:
                            case LITERAL_ignore:
                            case LITERAL_items:
                            case LITERAL_match:
                            case LITERAL_mix:
                            case LITERAL_multi_match:
                            case LITERAL_name:
                            case LITERAL_not:
                            case LITERAL_null:
                            case LITERAL_one_of:
                            case LITERAL_override:
                            case LITERAL_parallel:
                            case LITERAL_range:
                            case LITERAL_repeat:
                            case LITERAL_record:
                            case LITERAL_serial:
                            case LITERAL_set:
                            case LITERAL_text:
                            case LITERAL_title:
                            case LITERAL_trace:
                            case LITERAL_true:
                            case LITERAL_try:
                            case LITERAL_unit:
                            case LITERAL_until:
                            case LITERAL_wait:
                            case LITERAL_weighted:
                            case STRING_PART:
                            case STRING_END:
                            case LPAREN:
                            case LBRACK:
                            case PLUS:
                            case MINUS:
                            case LNOT:
                            case DOT:
                            case ID:
                            case NUMBER:
                                break;
                            // default and soft each add their own leaf before the expression.
                            case LITERAL_default:
                                {
                                    Object qualifierLabel = null;
                                    AST qualifierAST = astFactory.create(LT(1));
                                    astFactory.addASTChild(pair, qualifierAST);
                                    match(LITERAL_default);
                                    break;
                                }
                            case LITERAL_soft:
                                {
                                    Object qualifierLabel = null;
                                    AST qualifierAST = astFactory.create(LT(1));
                                    astFactory.addASTChild(pair, qualifierAST);
                                    match(LITERAL_soft);
                                    break;
                                }
                            default:
                                throw getNoViableAltException(LT(1), getFilename());
                        }
                        parseText();
                        astFactory.addASTChild(pair, returnAST);
                        match(RPAREN);
                        ast = pair.root;
                        break;
                    }
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, blockFollowSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Parses do followed by one scenario step from unaryExpression, with do as the root.
     */
    public final void parseKeywordClause() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(LITERAL_do);
            unaryExpression();
            astFactory.addASTChild(pair, returnAST);
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Parses event Name [ (parameters) ] [ is qualified-event ], with event as the root; is leaves
     * no node.
     */
    public final void parseEventDeclaration() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(LITERAL_event);
            parseLiteral();
            astFactory.addASTChild(pair, returnAST);
            // The parameter list is optional here, unlike in parseSignatureDeclaration.
            switch (LA(1)) {
                case LITERAL_is:
                case EOL:
                    break;
                case LPAREN:
                    parseBracedList();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            switch (LA(1)) {
                case LITERAL_is:
                    match(LITERAL_is);
                    parseQualifiedEvent();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                case EOL:
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Parses def Name (parameters) [: return type] [is code section], with def as the root, and
     * records endLineInfo. The parameter list is mandatory, though it may be empty.
     */
    public final void parseSignatureDeclaration() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(LITERAL_def);
            parseLiteral();
            astFactory.addASTChild(pair, returnAST);
            parseBracedList();
            astFactory.addASTChild(pair, returnAST);
            // After the parameters, a colon introduces a return type; is or EOL means there is
            // none.
            switch (LA(1)) {
                case LITERAL_is:
                case EOL:
                    break;
                case COLON:
                    match(COLON);
                    parseDataType();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            switch (LA(1)) {
                case LITERAL_is:
                    match(LITERAL_is);
                    parseCodeSection();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                case EOL:
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            if (inputState.guessing() == 0) {
                try {
                    // remember where the declaration ends
                    ast = pair.root;
                    if (ast != null) {
                        ((EAST) ast).addMeta("endLineInfo", positionOf(LT(0)));
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Parses with [ (arguments) ] and an optional body: a colon followed by members on the same
     * line (commaList) or by EOL and an indented block (listBody). The with token is the root, and
     * endLineInfo marks the end.
     */
    public final void parseMemberClause() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(LITERAL_with);
            // The argument list is optional. After it, or directly after with, only EOL or COLON
            // may follow.
            switch (LA(1)) {
                case EOL:
                case COLON:
                    break;
                case LPAREN:
                    argumentList();
                    astFactory.addASTChild(pair, returnAST);
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            switch (LA(1)) {
                case EOL:
                    break;
                case COLON:
                    match(COLON);
                    // A token that can start a member continues on the same line. EOL after the
                    // colon switches to the indented form, whose own rule matches that EOL again.
                    switch (LA(1)) {
                        case LITERAL_actor:
                        case LITERAL_buckets:
                        case LITERAL_cover:
                        case LITERAL_disable:
                        case LITERAL_exp:
                        case LITERAL_every:
                        case LITERAL_first_of:
                        case LITERAL_for:
                        case LITERAL_if:
                        case LITERAL_ignore:
                        case LITERAL_in:
                        case LITERAL_items:
                        case LITERAL_keep:
                        case LITERAL_match:
                        case LITERAL_mix:
                        case LITERAL_multi_match:
                        case LITERAL_name:
                        case LITERAL_on:
                        case LITERAL_one_of:
                        case LITERAL_override:
                        case LITERAL_parallel:
                        case LITERAL_pass:
                        case LITERAL_range:
                        case LITERAL_repeat:
                        case LITERAL_record:
                        case LITERAL_serial:
                        case LITERAL_set:
                        case LITERAL_text:
                        case LITERAL_title:
                        case LITERAL_trace:
                        case LITERAL_try:
                        case LITERAL_unit:
                        case LITERAL_until:
                        case LITERAL_wait:
                        case LITERAL_weighted:
                        case E_CODE:
                        case INDENT:
                        case DOT:
                        case ID:
                            commaList();
                            astFactory.addASTChild(pair, returnAST);
                            break;
                        case EOL:
                            listBody();
                            astFactory.addASTChild(pair, returnAST);
                            break;
                        default:
                            throw getNoViableAltException(LT(1), getFilename());
                    }
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            if (inputState.guessing() == 0) {
                try {
                    // remember where the clause ends
                    ast = pair.root;
                    if (ast != null) {
                        ((EAST) ast).addMeta("endLineInfo", positionOf(LT(0)));
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, dotSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Parses ( arguments ) with the LPAREN node as root and ARGUMENT children; empty parentheses
     * give a root with no children. A named argument makes every later positional argument a
     * problem, as traced in parseUnitList.
     */
    public final void argumentList() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        boolean first = true;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(LPAREN);
            switch (LA(1)) {
                case LITERAL_actor:
                case LITERAL_buckets:
                case LITERAL_cover:
                case LITERAL_disable:
                case LITERAL_exp:
                case LITERAL_every:
                case LITERAL_false:
                case LITERAL_first_of:
                case LITERAL_if:
                case LITERAL_ignore:
                case LITERAL_items:
                case LITERAL_match:
                case LITERAL_mix:
                case LITERAL_multi_match:
                case LITERAL_name:
                case LITERAL_not:
                case LITERAL_null:
                case LITERAL_one_of:
                case LITERAL_override:
                case LITERAL_parallel:
                case LITERAL_range:
                case LITERAL_repeat:
                case LITERAL_record:
                case LITERAL_serial:
                case LITERAL_set:
                case LITERAL_text:
                case LITERAL_title:
                case LITERAL_trace:
                case LITERAL_true:
                case LITERAL_try:
                case LITERAL_unit:
                case LITERAL_until:
                case LITERAL_wait:
                case LITERAL_weighted:
                case STRING_PART:
                case STRING_END:
                case LPAREN:
                case LBRACK:
                case PLUS:
                case MINUS:
                case LNOT:
                case DOT:
                case ID:
                case NUMBER:
                    {
                        // each argument passes its result on to the check of the next one
                        boolean result = parseArgument(first);
                        astFactory.addASTChild(pair, returnAST);
                        // Each comma must be followed by another argument, so a trailing comma
                        // fails inside parseArgument.
                        while (LA(1) == COMMA) {
                            match(COMMA);
                            result = parseArgument(result);
                            astFactory.addASTChild(pair, returnAST);
                        }
                        break;
                    }
                // An immediate RPAREN gives an empty list.
                case RPAREN:
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            match(RPAREN);
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, blockRecoverSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Parses EOL INDENT, one or more members each ended by EOL or SEMI, then DEDENT or EOF. The
     * members become siblings without a wrapper node.
     */
    public final void listBody() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            match(EOL);
            match(INDENT);
            int count = 0;
            // at least one item is required
            while (followSetN.member(LA(1))) {
                statement2();
                astFactory.addASTChild(pair, returnAST);
                // Either separator may end a member, so a; b on separate lines and one per line
                // are both accepted.
                switch (LA(1)) {
                    case EOL:
                        match(EOL);
                        break;
                    case SEMI:
                        match(SEMI);
                        break;
                    default:
                        throw getNoViableAltException(LT(1), getFilename());
                }
                count++;
            }
            // An indented block with no member, or one starting with a token outside followSetN,
            // is an error.
            if (count < 1) {
                throw getNoViableAltException(LT(1), getFilename());
            }
            terminator();
            astFactory.addASTChild(pair, returnAST);
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, blockFollowSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Parses members on one line separated by SEMI. A SEMI continues the list only when the token
     * after it can start a member, so a trailing SEMI is left for the caller.
     */
    public final void commaList() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            statement2();
            astFactory.addASTChild(pair, returnAST);
            // The two-token check keeps a final separator such as in a; b; from starting a member
            // that is not there.
            while (LA(1) == SEMI && followSetN.member(LA(2))) {
                match(SEMI);
                statement2();
                astFactory.addASTChild(pair, returnAST);
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, blockFollowSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }

    /**
     * Variant of parseMemberClause without an argument list: with, then nothing (EOL or SEMI
     * next), or a colon and members on the same line or in an indented block.
     */
    public final void parseBareMemberClause() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair pair = new ASTPair();
        AST ast = null;
        Parser.UserMark mark = null;
        Runnable cleanup = null;
        try {
            Object tokenLabel = null;
            AST tokenAST = astFactory.create(LT(1));
            astFactory.makeASTRoot(pair, tokenAST);
            match(LITERAL_with);
            switch (LA(1)) {
                case EOL:
                case SEMI:
                    break;
                case COLON:
                    match(COLON);
                    switch (LA(1)) {
                        case LITERAL_actor:
                        case LITERAL_buckets:
                        case LITERAL_cover:
                        case LITERAL_disable:
                        case LITERAL_exp:
                        case LITERAL_every:
                        case LITERAL_first_of:
                        case LITERAL_for:
                        case LITERAL_if:
                        case LITERAL_ignore:
                        case LITERAL_in:
                        case LITERAL_items:
                        case LITERAL_keep:
                        case LITERAL_match:
                        case LITERAL_mix:
                        case LITERAL_multi_match:
                        case LITERAL_name:
                        case LITERAL_on:
                        case LITERAL_one_of:
                        case LITERAL_override:
                        case LITERAL_parallel:
                        case LITERAL_pass:
                        case LITERAL_range:
                        case LITERAL_repeat:
                        case LITERAL_record:
                        case LITERAL_serial:
                        case LITERAL_set:
                        case LITERAL_text:
                        case LITERAL_title:
                        case LITERAL_trace:
                        case LITERAL_try:
                        case LITERAL_unit:
                        case LITERAL_until:
                        case LITERAL_wait:
                        case LITERAL_weighted:
                        case E_CODE:
                        case INDENT:
                        case DOT:
                        case ID:
                            commaList();
                            astFactory.addASTChild(pair, returnAST);
                            break;
                        case EOL:
                            listBody();
                            astFactory.addASTChild(pair, returnAST);
                            break;
                        default:
                            throw getNoViableAltException(LT(1), getFilename());
                    }
                    break;
                default:
                    throw getNoViableAltException(LT(1), getFilename());
            }
            if (inputState.guessing() == 0) {
                try {
                    // remember where the clause ends
                    ast = pair.root;
                    if (ast != null) {
                        ((EAST) ast).addMeta("endLineInfo", positionOf(LT(0)));
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            ast = pair.root;
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            recover(e, blockFollowSet);
        } finally {
            userRelease(mark);
            if (cleanup != null) {
                cleanup.run();
            }
        }
        returnAST = ast;
    }


	
	/**
	 * Further lookahead sets for the expression rules. Several are built from the same word arrays
	 * and hold identical members.
	 */
	public static final BitSet argListSet = new BitSet(mk_castSet());
	public static final BitSet indexListSet = new BitSet(allTokenWords());
	public static final BitSet dottedFirstTokens = new BitSet(allTokenWords());
	public static final BitSet keywordStepSet = new BitSet(mk_castSet());
	public static final BitSet assignmentSet2 = new BitSet(mk_castSet());
	public static final BitSet returnStepSet = new BitSet(relationalOperatorWords());
	public static final BitSet additiveRecoveryTokens = new BitSet(allTokenWords());

	/**
	 * Parses [ values ] and an optional unit after the bracket. The result is wrapped in LIST_EXPR
	 * (88) when isMultiValued returned true.
	 */
	public final void parenList() throws RecognitionException, TokenStreamException
{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parenList_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		boolean isMulti = false;
		
		try {      // for error handling
			match(LBRACK);
			// isMultiValued returns true when its first element was plain text rather than a
			// range, or when a comma followed. So [5] and [1..5, 7] are wrapped, while [1..5] is
			// not.
			isMulti=isMultiValued();
			astFactory.addASTChild(currentAST, returnAST);
			match(RBRACK);
			// An optional unit such as km may follow the closing bracket. parseLiteralAlternative
			// adds nothing when the next token ends the expression.
			parseLiteralAlternative();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing()==0 ) {
				try {
					parenList_AST = currentAST.root;
					
										// several values are wrapped in a LIST_EXPR node
										if (isMulti) {
											// The wrapper holds the elements and any unit node as
											// its children.
											parenList_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(88, "LIST_EXPR")).add(parenList_AST));
										}
								
					
					currentAST.root = parenList_AST;
					currentAST.child = parenList_AST!=null &&parenList_AST.getFirstChild()!=null ?
						parenList_AST.getFirstChild() : parenList_AST;
					currentAST.advanceChildToEnd();
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			parenList_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				recover(ex,blockRecoverSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = parenList_AST;
	}
	
	/**
	 * Parses a string as zero or more STRING_PART tokens, each followed by an embedded expression,
	 * and a final STRING_END. All parts and expressions are siblings, with no wrapper.
	 */
	public final void tupleBody() throws RecognitionException, TokenStreamException
{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST tupleBody_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		
		try {      // for error handling
			{
			_loop64:
			do {
				if ((LA(1)==STRING_PART)) {
					AST tmp52_AST = null;
					AST tmp52_AST_in = null;
					tmp52_AST = astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp52_AST);
					match(STRING_PART);
					parseText();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop64;
				}
				
			} while (true);
			}
			AST tmp54_AST = null;
			AST tmp54_AST_in = null;
			tmp54_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp54_AST);
			// STRING_END is required, so a string with parts always closes with its end piece.
			match(STRING_END);
			tupleBody_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				recover(ex,argListSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = tupleBody_AST;
	}
	
	/**
	 * Matches the literal true or false as a single leaf.
	 */
	public final void unaryOperator2() throws RecognitionException, TokenStreamException
{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST unaryOperator2_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case LITERAL_false:
			{
				AST tmp56_AST = null;
				AST tmp56_AST_in = null;
				tmp56_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp56_AST);
				match(LITERAL_false);
				unaryOperator2_AST = currentAST.root;
				break;
			}
			case LITERAL_true:
			{
				AST tmp57_AST = null;
				AST tmp57_AST_in = null;
				tmp57_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp57_AST);
				match(LITERAL_true);
				unaryOperator2_AST = currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				recover(ex,argListSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = unaryOperator2_AST;
	}
	
	/**
	 * Parses comma-separated range or value elements inside brackets and returns whether parenList
	 * should wrap them in LIST_EXPR. The flag starts from the first element's result and becomes
	 * true on any comma.
	 */
	public final boolean  isMultiValued() throws RecognitionException, TokenStreamException
{
		boolean isMulti = false;
		
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST isMultiValued_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		
		try {      // for error handling
			isMulti=rangeExpr();
			astFactory.addASTChild(currentAST, returnAST);
			{
			_loop254:
			do {
				// Any second element sets the flag, whatever form it has.
				if ((LA(1)==COMMA)) {
					match(COMMA);
					rangeExpr();
					astFactory.addASTChild(currentAST, returnAST);
					if ( inputState.guessing()==0 ) {
						try {
							isMulti=true;
						}
						catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else {
					break _loop254;
				}
				
			} while (true);
			}
			isMultiValued_AST = currentAST.root;
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				recover(ex,assignmentSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = isMultiValued_AST;
		return isMulti;
	}
	
	/**
	 * Parses one scenario step. pass and E_CODE are leaves. Every other step starts with an
	 * optional label and a keyword, or is a user scenario invocation.
	 */
	public final void unaryExpression() throws RecognitionException, TokenStreamException
{
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST unaryExpression_AST = null;
		Parser.UserMark __umark = null;
		Runnable __doCleanUp = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case LITERAL_pass:
			{
				AST tmp60_AST = null;
				AST tmp60_AST_in = null;
				tmp60_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp60_AST);
				match(LITERAL_pass);
				unaryExpression_AST = currentAST.root;
				break;
			}
			case E_CODE:
			{
				AST tmp61_AST = null;
				AST tmp61_AST_in = null;
				tmp61_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp61_AST);
				match(E_CODE);
				unaryExpression_AST = currentAST.root;
				break;
			}
			default:
			{
				// each alternative is tried by a syntactic predicate, first with a leading label and then without
				boolean synPredMatched217 = false;
				// Example: s1: first_of: can pass this trial, because label() consumes s1 : and
				// then first_of matches. A bare first_of: fails it, since label() takes first_of
				// as the name and then finds no second first_of, so the bare-keyword trial
				// decides.
				if ((exprStartSet.member(LA(1))) && (LA(2)==COLON)) {
					int _m217 = mark();
					synPredMatched217 = true;
					inputState.incGuessing();
					try {
						{
						label();
						match(LITERAL_first_of);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched217 = false;
					}
					rewind(_m217);
					inputState.decGuessing(synPredMatched217);
				}
				if ( synPredMatched217 ) {
					parseBinding();
					astFactory.addASTChild(currentAST, returnAST);
					unaryExpression_AST = currentAST.root;
				}
				else {
					boolean synPredMatched219 = false;
					if ((exprStartSet.member(LA(1))) && (LA(2)==COLON)) {
						int _m219 = mark();
						synPredMatched219 = true;
						inputState.incGuessing();
						try {
							{
							match(LITERAL_first_of);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched219 = false;
						}
						rewind(_m219);
						inputState.decGuessing(synPredMatched219);
					}
					if ( synPredMatched219 ) {
						parseBinding();
						astFactory.addASTChild(currentAST, returnAST);
						unaryExpression_AST = currentAST.root;
					}
					else {
						boolean synPredMatched221 = false;
						// The if pair tests LA(2) against indexListSet, which is built from
						// allTokenWords and so admits any token; the trial parse alone decides.
						if ((exprStartSet.member(LA(1))) && (indexListSet.member(LA(2)))) {
							int _m221 = mark();
							synPredMatched221 = true;
							inputState.incGuessing();
							try {
								{
								label();
								match(LITERAL_if);
								}
							}
							catch (RecognitionException pe) {
								synPredMatched221 = false;
							}
							rewind(_m221);
							inputState.decGuessing(synPredMatched221);
						}
						if ( synPredMatched221 ) {
							parseSequence();
							astFactory.addASTChild(currentAST, returnAST);
							unaryExpression_AST = currentAST.root;
						}
						else {
							boolean synPredMatched223 = false;
							if ((exprStartSet.member(LA(1))) && (indexListSet.member(LA(2)))) {
								int _m223 = mark();
								synPredMatched223 = true;
								inputState.incGuessing();
								try {
									{
									match(LITERAL_if);
									}
								}
								catch (RecognitionException pe) {
									synPredMatched223 = false;
								}
								rewind(_m223);
								inputState.decGuessing(synPredMatched223);
							}
							if ( synPredMatched223 ) {
								parseSequence();
								astFactory.addASTChild(currentAST, returnAST);
								unaryExpression_AST = currentAST.root;
							}
							else {
								boolean synPredMatched225 = false;
								// The pattern repeats for each keyword: match goes to
								// parseDeclaration, multi_match to parseDefinition, mix to
								// parseInvocation, one_of to parseNamedBlock, parallel to
								// parseCallStep, repeat to parseAssertStep, serial to
								// parseWaitStep, try to parseAssignment and wait to
								// parseReturnStep. Each pair is tried labelled first, then bare.
								if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
									int _m225 = mark();
									synPredMatched225 = true;
									inputState.incGuessing();
									try {
										{
										label();
										match(LITERAL_match);
										}
									}
									catch (RecognitionException pe) {
										synPredMatched225 = false;
									}
									rewind(_m225);
									inputState.decGuessing(synPredMatched225);
								}
								if ( synPredMatched225 ) {
									parseDeclaration();
									astFactory.addASTChild(currentAST, returnAST);
									unaryExpression_AST = currentAST.root;
								}
								else {
									boolean synPredMatched227 = false;
									if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
										int _m227 = mark();
										synPredMatched227 = true;
										inputState.incGuessing();
										try {
											{
											match(LITERAL_match);
											}
										}
										catch (RecognitionException pe) {
											synPredMatched227 = false;
										}
										rewind(_m227);
										inputState.decGuessing(synPredMatched227);
									}
									if ( synPredMatched227 ) {
										parseDeclaration();
										astFactory.addASTChild(currentAST, returnAST);
										unaryExpression_AST = currentAST.root;
									}
									else {
										boolean synPredMatched229 = false;
										if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
											int _m229 = mark();
											synPredMatched229 = true;
											inputState.incGuessing();
											try {
												{
												label();
												match(LITERAL_multi_match);
												}
											}
											catch (RecognitionException pe) {
												synPredMatched229 = false;
											}
											rewind(_m229);
											inputState.decGuessing(synPredMatched229);
										}
										if ( synPredMatched229 ) {
											parseDefinition();
											astFactory.addASTChild(currentAST, returnAST);
											unaryExpression_AST = currentAST.root;
										}
										else {
											boolean synPredMatched231 = false;
											if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
												int _m231 = mark();
												synPredMatched231 = true;
												inputState.incGuessing();
												try {
													{
													match(LITERAL_multi_match);
													}
												}
												catch (RecognitionException pe) {
													synPredMatched231 = false;
												}
												rewind(_m231);
												inputState.decGuessing(synPredMatched231);
											}
											if ( synPredMatched231 ) {
												parseDefinition();
												astFactory.addASTChild(currentAST, returnAST);
												unaryExpression_AST = currentAST.root;
											}
											else {
												boolean synPredMatched233 = false;
												if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
													int _m233 = mark();
													synPredMatched233 = true;
													inputState.incGuessing();
													try {
														{
														label();
														match(LITERAL_mix);
														}
													}
													catch (RecognitionException pe) {
														synPredMatched233 = false;
													}
													rewind(_m233);
													inputState.decGuessing(synPredMatched233);
												}
												if ( synPredMatched233 ) {
													parseInvocation();
													astFactory.addASTChild(currentAST, returnAST);
													unaryExpression_AST = currentAST.root;
												}
												else {
													boolean synPredMatched235 = false;
													if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
														int _m235 = mark();
														synPredMatched235 = true;
														inputState.incGuessing();
														try {
															{
															match(LITERAL_mix);
															}
														}
														catch (RecognitionException pe) {
															synPredMatched235 = false;
														}
														rewind(_m235);
														inputState.decGuessing(synPredMatched235);
													}
													if ( synPredMatched235 ) {
														parseInvocation();
														astFactory.addASTChild(currentAST, returnAST);
														unaryExpression_AST = currentAST.root;
													}
													else {
														boolean synPredMatched237 = false;
														if ((exprStartSet.member(LA(1))) && (LA(2)==COLON)) {
															int _m237 = mark();
															synPredMatched237 = true;
															inputState.incGuessing();
															try {
																{
																label();
																match(LITERAL_one_of);
																}
															}
															catch (RecognitionException pe) {
																synPredMatched237 = false;
															}
															rewind(_m237);
															inputState.decGuessing(synPredMatched237);
														}
														if ( synPredMatched237 ) {
															parseNamedBlock();
															astFactory.addASTChild(currentAST, returnAST);
															unaryExpression_AST = currentAST.root;
														}
														else {
															boolean synPredMatched239 = false;
															if ((exprStartSet.member(LA(1))) && (LA(2)==COLON)) {
																int _m239 = mark();
																synPredMatched239 = true;
																inputState.incGuessing();
																try {
																	{
																	match(LITERAL_one_of);
																	}
																}
																catch (RecognitionException pe) {
																	synPredMatched239 = false;
																}
																rewind(_m239);
																inputState.decGuessing(synPredMatched239);
															}
															if ( synPredMatched239 ) {
																parseNamedBlock();
																astFactory.addASTChild(currentAST, returnAST);
																unaryExpression_AST = currentAST.root;
															}
															else {
																boolean synPredMatched241 = false;
																if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
																	int _m241 = mark();
																	synPredMatched241 = true;
																	inputState.incGuessing();
																	try {
																		{
																		label();
																		match(LITERAL_parallel);
																		}
																	}
																	catch (RecognitionException pe) {
																		synPredMatched241 = false;
																	}
																	rewind(_m241);
																	inputState.decGuessing(synPredMatched241);
																}
																if ( synPredMatched241 ) {
																	parseCallStep();
																	astFactory.addASTChild(currentAST, returnAST);
																	unaryExpression_AST = currentAST.root;
																}
																else {
																	boolean synPredMatched243 = false;
																	if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
																		int _m243 = mark();
																		synPredMatched243 = true;
																		inputState.incGuessing();
																		try {
																			{
																			match(LITERAL_parallel);
																			}
																		}
																		catch (RecognitionException pe) {
																			synPredMatched243 = false;
																		}
																		rewind(_m243);
																		inputState.decGuessing(synPredMatched243);
																	}
																	if ( synPredMatched243 ) {
																		parseCallStep();
																		astFactory.addASTChild(currentAST, returnAST);
																		unaryExpression_AST = currentAST.root;
																	}
																	else {
																		boolean synPredMatched245 = false;
																		if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
																			int _m245 = mark();
																			synPredMatched245 = true;
																			inputState.incGuessing();
																			try {
																				{
																				label();
																				match(LITERAL_repeat);
																				}
																			}
																			catch (RecognitionException pe) {
																				synPredMatched245 = false;
																			}
																			rewind(_m245);
																			inputState.decGuessing(synPredMatched245);
																		}
																		if ( synPredMatched245 ) {
																			parseAssertStep();
																			astFactory.addASTChild(currentAST, returnAST);
																			unaryExpression_AST = currentAST.root;
																		}
																		else {
																			boolean synPredMatched247 = false;
																			if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
																				int _m247 = mark();
																				synPredMatched247 = true;
																				inputState.incGuessing();
																				try {
																					{
																					match(LITERAL_repeat);
																					}
																				}
																				catch (RecognitionException pe) {
																					synPredMatched247 = false;
																				}
																				rewind(_m247);
																				inputState.decGuessing(synPredMatched247);
																			}
																			if ( synPredMatched247 ) {
																				parseAssertStep();
																				astFactory.addASTChild(currentAST, returnAST);
																				unaryExpression_AST = currentAST.root;
																			}
																			else {
																				boolean synPredMatched249 = false;
																				if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
																					int _m249 = mark();
																					synPredMatched249 = true;
																					inputState.incGuessing();
																					try {
																						{
																						label();
																						match(LITERAL_serial);
																						}
																					}
																					catch (RecognitionException pe) {
																						synPredMatched249 = false;
																					}
																					rewind(_m249);
																					inputState.decGuessing(synPredMatched249);
																				}
																				if ( synPredMatched249 ) {
																					parseWaitStep();
																					astFactory.addASTChild(currentAST, returnAST);
																					unaryExpression_AST = currentAST.root;
																				}
																				else {
																					boolean synPredMatched251 = false;
																					if ((exprStartSet.member(LA(1))) && ((LA(2)==LPAREN || LA(2)==COLON))) {
																						int _m251 = mark();
																						synPredMatched251 = true;
																						inputState.incGuessing();
																						try {
																							{
																							match(LITERAL_serial);
																							}
																						}
																						catch (RecognitionException pe) {
																							synPredMatched251 = false;
																						}
																						rewind(_m251);
																						inputState.decGuessing(synPredMatched251);
																					}
																					if ( synPredMatched251 ) {
																						parseWaitStep();
																						astFactory.addASTChild(currentAST, returnAST);
																						unaryExpression_AST = currentAST.root;
																					}
																					else {
																						boolean synPredMatched253 = false;
																						if ((exprStartSet.member(LA(1))) && (LA(2)==COLON)) {
																							int _m253 = mark();
																							synPredMatched253 = true;
																							inputState.incGuessing();
																							try {
																								{
																								label();
																								match(LITERAL_try);
																								}
																							}
																							catch (RecognitionException pe) {
																								synPredMatched253 = false;
																							}
																							rewind(_m253);
																							inputState.decGuessing(synPredMatched253);
																						}
																						if ( synPredMatched253 ) {
																							parseAssignment();
																							astFactory.addASTChild(currentAST, returnAST);
																							unaryExpression_AST = currentAST.root;
																						}
																						else {
																							boolean synPredMatched255 = false;
																							if ((exprStartSet.member(LA(1))) && (LA(2)==COLON)) {
																								int _m255 = mark();
																								synPredMatched255 = true;
																								inputState.incGuessing();
																								try {
																									{
																									match(LITERAL_try);
																									}
																								}
																								catch (RecognitionException pe) {
																									synPredMatched255 = false;
																								}
																								rewind(_m255);
																								inputState.decGuessing(synPredMatched255);
																							}
																							if ( synPredMatched255 ) {
																								parseAssignment();
																								astFactory.addASTChild(currentAST, returnAST);
																								unaryExpression_AST = currentAST.root;
																							}
																							else {
																								boolean synPredMatched257 = false;
																								if ((exprStartSet.member(LA(1))) && (callFollowSet.member(LA(2)))) {
																									int _m257 = mark();
																									synPredMatched257 = true;
																									inputState.incGuessing();
																									try {
																										{
																										label();
																										match(LITERAL_wait);
																										}
																									}
																									catch (RecognitionException pe) {
																										synPredMatched257 = false;
																									}
																									rewind(_m257);
																									inputState.decGuessing(synPredMatched257);
																								}
																								if ( synPredMatched257 ) {
																									parseReturnStep();
																									astFactory.addASTChild(currentAST, returnAST);
																									unaryExpression_AST = currentAST.root;
																								}
																								else {
																									boolean synPredMatched259 = false;
																									if ((exprStartSet.member(LA(1))) && (callFollowSet.member(LA(2)))) {
																										int _m259 = mark();
																										synPredMatched259 = true;
																										inputState.incGuessing();
																										try {
																											{
																											match(LITERAL_wait);
																											}
																										}
																										catch (RecognitionException pe) {
																											synPredMatched259 = false;
																										}
																										rewind(_m259);
																										inputState.decGuessing(synPredMatched259);
																									}
																									if ( synPredMatched259 ) {
																										parseReturnStep();
																										astFactory.addASTChild(currentAST, returnAST);
																										unaryExpression_AST = currentAST.root;
																									}
																									else {
																										boolean synPredMatched261 = false;
																										// The emit and call pairs test LA(1) against
																										// primaryStartSet and postfixFollowSet instead of
																										// exprStartSet.
																										if ((primaryStartSet.member(LA(1))) && (classBodySet.member(LA(2)))) {
																											int _m261 = mark();
																											synPredMatched261 = true;
																											inputState.incGuessing();
																											try {
																												{
																												label();
																												match(LITERAL_emit);
																												}
																											}
																											catch (RecognitionException pe) {
																												synPredMatched261 = false;
																											}
																											rewind(_m261);
																											inputState.decGuessing(synPredMatched261);
																										}
																										if ( synPredMatched261 ) {
																											parseTerminatedExpr();
																											astFactory.addASTChild(currentAST, returnAST);
																											unaryExpression_AST = currentAST.root;
																										}
																										else {
																											boolean synPredMatched263 = false;
																											if ((primaryStartSet.member(LA(1))) && (classBodySet.member(LA(2)))) {
																												int _m263 = mark();
																												synPredMatched263 = true;
																												inputState.incGuessing();
																												try {
																													{
																													match(LITERAL_emit);
																													}
																												}
																												catch (RecognitionException pe) {
																													synPredMatched263 = false;
																												}
																												rewind(_m263);
																												inputState.decGuessing(synPredMatched263);
																											}
																											if ( synPredMatched263 ) {
																												parseTerminatedExpr();
																												astFactory.addASTChild(currentAST, returnAST);
																												unaryExpression_AST = currentAST.root;
																											}
																											else {
																												boolean synPredMatched265 = false;
																												if ((postfixFollowSet.member(LA(1))) && (classBodySet.member(LA(2)))) {
																													int _m265 = mark();
																													synPredMatched265 = true;
																													inputState.incGuessing();
																													try {
																														{
																														label();
																														match(LITERAL_call);
																														}
																													}
																													catch (RecognitionException pe) {
																														synPredMatched265 = false;
																													}
																													rewind(_m265);
																													inputState.decGuessing(synPredMatched265);
																												}
																												if ( synPredMatched265 ) {
																													parseSemicolonExpr();
																													astFactory.addASTChild(currentAST, returnAST);
																													unaryExpression_AST = currentAST.root;
																												}
																												else {
																													boolean synPredMatched267 = false;
																													if ((postfixFollowSet.member(LA(1))) && (classBodySet.member(LA(2)))) {
																														int _m267 = mark();
																														synPredMatched267 = true;
																														inputState.incGuessing();
																														try {
																															{
																															match(LITERAL_call);
																															}
																														}
																														catch (RecognitionException pe) {
																															synPredMatched267 = false;
																														}
																														rewind(_m267);
																														inputState.decGuessing(synPredMatched267);
																													}
																													if ( synPredMatched267 ) {
																														parseSemicolonExpr();
																														astFactory.addASTChild(currentAST, returnAST);
																														unaryExpression_AST = currentAST.root;
																													}
																													else if ((atomStartSet.member(LA(1))) && (literalStartSet.member(LA(2)))) {
																														// Fallback when no keyword trial matched: an atom
																														// followed by a token in literalStartSet is a call
																														// to a user scenario.
																														parseUserScenarioInvocation();
																														astFactory.addASTChild(currentAST, returnAST);
																														unaryExpression_AST = currentAST.root;
																													}
																													else {
																														throw getNoViableAltException(LT(1), getFilename());
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing()==0 ) {
				reportError(ex);
				recover(ex,dotSet);
			} else {
				throw ex;
			}
		} finally {
			// ensure that the user cleanup code runs
			userRelease(__umark);
			if (__doCleanUp != null) {
				__doCleanUp.run();
			}
		}
		returnAST = unaryExpression_AST;
	}
	
	

	
	









	/**
	 * Lookahead sets for parseCodeSection and the step rules. textSecondTokenSet,
	 * separatorFollowSet and sequenceFollowSet are built from allTokenWords, so they admit every
	 * token.
	 */
	public static final BitSet textStartSet = new BitSet(mk_argumentSet());

	public static final BitSet textSecondTokenSet = new BitSet(allTokenWords());

	public static final BitSet separatorFollowSet = new BitSet(allTokenWords());

	public static final BitSet sequenceFollowSet = new BitSet(allTokenWords());






	
	/**
	 * Parses ( parameter, parameter ... ) for def and event, without a node for the parentheses.
	 * The parameters become siblings in the caller's tree, and () gives a null tree.
	 */
	public final void parseBracedList() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST braced_list_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			match(LPAREN);
			{
			switch ( LA(1)) {
			case LITERAL_actor:
			case LITERAL_buckets:
			case LITERAL_cover:
			case LITERAL_disable:
			case LITERAL_exp:
			case LITERAL_every:
			case LITERAL_first_of:
			case LITERAL_if:
			case LITERAL_ignore:
			case LITERAL_items:
			case LITERAL_match:
			case LITERAL_mix:
			case LITERAL_multi_match:
			case LITERAL_name:
			case LITERAL_one_of:
			case LITERAL_override:
			case LITERAL_parallel:
			case LITERAL_range:
			case LITERAL_repeat:
			case LITERAL_record:
			case LITERAL_serial:
			case LITERAL_set:
			case LITERAL_text:
			case LITERAL_title:
			case LITERAL_trace:
			case LITERAL_try:
			case LITERAL_unit:
			case LITERAL_until:
			case LITERAL_wait:
			case LITERAL_weighted:
			case ID: {
				parseParameter();
				astFactory.addASTChild(currentAST, returnAST);
				{
				_loop179:
				do {
					if ((LA(1)==COMMA)) {
						match(COMMA);
						parseParameter();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop179;
					}
					
				} while (true);
				}
				break;
			}
			case RPAREN: {
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}}
			// The closing parenthesis builds no node.
			match(RPAREN);
			braced_list_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, blockRecoverySet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = braced_list_AST;
	}
	
	/**
	 * Parses the body after is: empty, undefined, or an external call [qualifier]
	 * external.language(arguments). Outside guessing, the qualifier must read first, only or also,
	 * and the language must be e, python, cpp or shell. A wrong word is reported as a
	 * no-viable-alternative error at that token.
	 */
	public final void parseCodeSection() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST code_section_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;
		
		// tok is captured before anything is consumed, so the qualifier check below looks at the
		// optional leading word.
		Token tok = LT(1);

		try {      // for error handling
			switch ( LA(1)) {
			case LITERAL_actor:
			case LITERAL_buckets:
			case LITERAL_cover:
			case LITERAL_disable:
			case LITERAL_exp:
			case LITERAL_external:
			case LITERAL_every:
			case LITERAL_first_of:
			case LITERAL_if:
			case LITERAL_ignore:
			case LITERAL_items:
			case LITERAL_match:
			case LITERAL_mix:
			case LITERAL_multi_match:
			case LITERAL_name:
			case LITERAL_one_of:
			case LITERAL_override:
			case LITERAL_parallel:
			case LITERAL_range:
			case LITERAL_repeat:
			case LITERAL_record:
			case LITERAL_serial:
			case LITERAL_set:
			case LITERAL_text:
			case LITERAL_title:
			case LITERAL_trace:
			case LITERAL_try:
			case LITERAL_unit:
			case LITERAL_until:
			case LITERAL_wait:
			case LITERAL_weighted:
			case ID: {
				switch ( LA(1)) {
				case LITERAL_actor:
				case LITERAL_buckets:
				case LITERAL_cover:
				case LITERAL_disable:
				case LITERAL_exp:
				case LITERAL_every:
				case LITERAL_first_of:
				case LITERAL_if:
				case LITERAL_ignore:
				case LITERAL_items:
				case LITERAL_match:
				case LITERAL_mix:
				case LITERAL_multi_match:
				case LITERAL_name:
				case LITERAL_one_of:
				case LITERAL_override:
				case LITERAL_parallel:
				case LITERAL_range:
				case LITERAL_repeat:
				case LITERAL_record:
				case LITERAL_serial:
				case LITERAL_set:
				case LITERAL_text:
				case LITERAL_title:
				case LITERAL_trace:
				case LITERAL_try:
				case LITERAL_unit:
				case LITERAL_until:
				case LITERAL_wait:
				case LITERAL_weighted:
				case ID: {
					parseLiteral();
					astFactory.addASTChild(currentAST, returnAST);
					// the optional leading qualifier must be a known one
					if( inputState.guessing() == 0 && tok != null) {
						try {      // for error handling
						// The throw inside this try reaches userExceptionHandler, which rethrows
						// it. The rule's outer catch then reports it at tok and recovers to the
						// line end, so the rest of the section is skipped. Example: later
						// external.e() fails at later.
						if( !"first".equals(tok.getText()) &&
						    !"only".equals(tok.getText()) && 
						    !"also".equals(tok.getText())) {
						    throw getNoViableAltException(tok, getFilename());
						}
						}
						catch (Exception __e)
						{
						userExceptionHandler(__e);
						}
					}
					break;
				}
				// Without a qualifier, the section starts directly at external.
				case LITERAL_external: {
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				AST tmp6_AST = null;
				tmp6_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp6_AST);
				// The external token is the only node besides the qualifier. The language, its
				// arguments and the parentheses are matched but not added to the tree.
				match(LITERAL_external);
				match(DOT);
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
					// tok moves to the language name, which is checked after the closing
					// parenthesis.
					tok = LT(1);
					}
					catch (Exception __e)
					{
					userExceptionHandler(__e);
					}
				}
				parseLiteral();
				match(LPAREN);
				{
				switch ( LA(1)) {
				case LITERAL_actor:
				case LITERAL_buckets:
				case LITERAL_cover:
				case LITERAL_disable:
				case LITERAL_exp:
				case LITERAL_every:
				case LITERAL_false:
				case LITERAL_first_of:
				case LITERAL_if:
				case LITERAL_ignore:
				case LITERAL_items:
				case LITERAL_match:
				case LITERAL_mix:
				case LITERAL_multi_match:
				case LITERAL_name:
				case LITERAL_not:
				case LITERAL_null:
				case LITERAL_one_of:
				case LITERAL_override:
				case LITERAL_parallel:
				case LITERAL_range:
				case LITERAL_repeat:
				case LITERAL_record:
				case LITERAL_serial:
				case LITERAL_set:
				case LITERAL_text:
				case LITERAL_title:
				case LITERAL_trace:
				case LITERAL_true:
				case LITERAL_try:
				case LITERAL_unit:
				case LITERAL_until:
				case LITERAL_wait:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case LPAREN:
				case LBRACK:
				case PLUS:
				case MINUS:
				case LNOT:
				case DOT:
				case ID:
				case NUMBER: {
					{
					// Each argument may be prefixed by name:, detected by a colon as the second
					// token; otherwise the argument is an expression alone.
					if ((literalStartSet.member(LA(1))) && (LA(2)== COLON )) {
						parseLiteral();
						match(COLON);
					}
					else if ((textStartSet.member(LA(1))) && (textSecondTokenSet.member(LA(2)))){
					}
					
					else {
						throw getNoViableAltException(LT(1), getFilename());
					}
					
					}
					parseText();
					{
					_loop341:
					do {
						// Arguments are separated by commas, and each gets the same optional name
						// check.
						if ((LA(1)==COMMA)) {
							match(COMMA);
							{
							if ((literalStartSet.member(LA(1))) && (LA(2)== COLON )) {
								parseLiteral();
								match(COLON);
							}
							else if ((textStartSet.member(LA(1))) && (textSecondTokenSet.member(LA(2)))){
							}
							
							else {
								throw getNoViableAltException(LT(1), getFilename());
							}
							
							}
							parseText();
						}
						else {
							break _loop341;
						}
						
					} while (true);
					}
					break;
				}
				case RPAREN: {
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				}
				match(RPAREN);
				// the language of the code section must be a supported one
				if( inputState.guessing() == 0 && tok != null) {
					try {      // for error handling
					// The language check runs after the arguments are parsed, so a bad language is
					// reported only once the call is complete, at the language token.
					if( !"e".equals(tok.getText()) && 
					    !"python".equals(tok.getText()) && 
					    !"cpp".equals(tok.getText()) && 
					    !"shell".equals(tok.getText())) {
					    throw getNoViableAltException(tok, getFilename());
					}
					}
					catch (Exception __e)
					{
					userExceptionHandler(__e);
					}
				}
				code_section_AST = currentAST.root;
				break;
			}
			// empty and undefined are kept as single leaves.
			case LITERAL_empty: {
				AST tmp12_AST = null;
				tmp12_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp12_AST);
				match(LITERAL_empty);
				code_section_AST = currentAST.root;
				break;
			}
			case LITERAL_undefined: {
				AST tmp13_AST = null;
				tmp13_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp13_AST);
				match(LITERAL_undefined);
				code_section_AST = currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = code_section_AST;
	}
	
	/**
	 * Parses [label:] first_of block, then optionally EOL with-clause. first_of is the root; the
	 * label, the block and the clause are its children.
	 */
	public final void parseBinding() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST binding_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched15 = false;
			// The label trial repeats the one unaryExpression already made. A labelled first_of
			// takes the label; otherwise first_of must be followed by a colon.
			if (((literalStartSet.member(LA(1))) && (LA(2)== COLON ))) {
				int _m15 = mark();
				synPredMatched15 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(LITERAL_first_of);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched15 = false;
				}
				rewind(_m15);
				inputState.decGuessing(synPredMatched15);
			}
			if ( synPredMatched15 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==LITERAL_first_of) && (LA(2)== COLON )) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp14_AST = null;
			tmp14_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp14_AST);
			// Making first_of the root after the label puts the label under it as the first child.
			match(LITERAL_first_of);
			// The block needs COLON EOL INDENT and at least one step.
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// The rule always expects an EOL next. It consumes that EOL only when with follows;
			// otherwise it leaves the EOL for the enclosing block, which matches it after each
			// step.
			if ((LA(1)==EOL) && (LA(2)==LITERAL_with)) {
				match(EOL);
				parseMemberClause();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL) && (separatorFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			binding_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = binding_AST;
	}
	
	/**
	 * Parses [label:] if condition block, any number of else-if branches, and an optional final
	 * else block. if is the root, and branches and else tokens become children in source order.
	 */
	public final void parseSequence() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST sequence_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched18 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== COLON ))) {
				int _m18 = mark();
				synPredMatched18 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(LITERAL_if);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched18 = false;
				}
				rewind(_m18);
				inputState.decGuessing(synPredMatched18);
			}
			if ( synPredMatched18 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==LITERAL_if) && (textStartSet.member(LA(2)))) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp17_AST = null;
			tmp17_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp17_AST);
			match(LITERAL_if);
			// The condition's text is collected by parseText and stored on its node.
			parseText();
			astFactory.addASTChild(currentAST, returnAST);
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			boolean synPredMatched21 = false;
			// An EOL is consumed only when else follows it, so a chain that ends after its block
			// leaves the EOL for the enclosing step loop.
			if (((LA(1)==EOL) && (LA(2)==LITERAL_else||LA(2)==EOL))) {
				int _m21 = mark();
				synPredMatched21 = true;
				inputState.incGuessing();
				try {
					{
					match(EOL);
					match(LITERAL_else);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched21 = false;
				}
				rewind(_m21);
				inputState.decGuessing(synPredMatched21);
			}
			if ( synPredMatched21 ) {
				match(EOL);
			}
			else if ((LA(1)==LITERAL_else||LA(1)==EOL) && (sequenceFollowSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop23:
			do {
				// else followed by a name start is an else-if. The else token is added, and a
				// recursive call parses the nested chain as one child; that call gets the first
				// chance at any later else branches, so those attach to the innermost if.
				if ((LA(1)==LITERAL_else) && (literalStartSet.member(LA(2)))) {
					AST tmp20_AST = null;
					tmp20_AST = astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp20_AST);
					match(LITERAL_else);
					parseSequence();
					astFactory.addASTChild(currentAST, returnAST);
					{
					boolean synPredMatched22 = false;
					if (((LA(1)==EOL) && (LA(2)==LITERAL_else||LA(2)==EOL))) {
						int _m22 = mark();
						synPredMatched22 = true;
						inputState.incGuessing();
						try {
							{
							match(EOL);
							match(LITERAL_else);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched22 = false;
						}
						rewind(_m22);
						inputState.decGuessing(synPredMatched22);
					}
					if ( synPredMatched22 ) {
						match(EOL);
					}
					else if ((LA(1)==LITERAL_else||LA(1)==EOL) && (sequenceFollowSet.member(LA(2)))) {
					}
					else {
						throw getNoViableAltException(LT(1), getFilename());
					}
					
					}
				}
				else {
					break _loop23;
				}
				
			} while (true);
			}
			{
			// A final else needs a colon right after it. Otherwise the next token must be else or
			// EOL; anything else is an error.
			if ((LA(1)==LITERAL_else) && (LA(2)==COLON)) {
				AST tmp22_AST = null;
				tmp22_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp22_AST);
				match(LITERAL_else);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==LITERAL_else||LA(1)==EOL) && (sequenceFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			sequence_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, bindingRecoverySet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = sequence_AST;
	}
	
	/**
	 * Parses [label:] match [(arguments)] block, then an optional EOL then block and an optional
	 * EOL else block, with match as the root.
	 */
	public final void parseDeclaration() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST declaration_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched27 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== COLON ))) {
				int _m27 = mark();
				synPredMatched27 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(LITERAL_match);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched27 = false;
				}
				rewind(_m27);
				inputState.decGuessing(synPredMatched27);
			}
			if ( synPredMatched27 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==LITERAL_match) && (LA(2)==LPAREN||LA(2)== COLON )) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp25_AST = null;
			tmp25_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp25_AST);
			match(LITERAL_match);
			{
			// The argument list is optional; a colon starts the block directly.
			switch ( LA(1)) {
			case LPAREN: {
				argumentList();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case COLON: {
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			boolean synPredMatched32 = false;
			// The then and else parts are each taken, with their leading EOL, only when the trial
			// EOL then or EOL else succeeds; otherwise the EOL stays for the enclosing block.
			if (((LA(1)==EOL) && (LA(2)==LITERAL_then))) {
				int _m32 = mark();
				synPredMatched32 = true;
				inputState.incGuessing();
				try {
					{
					match(EOL);
					match(LITERAL_then);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched32 = false;
				}
				rewind(_m32);
				inputState.decGuessing(synPredMatched32);
			}
			if ( synPredMatched32 ) {
				match(EOL);
				AST tmp28_AST = null;
				tmp28_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp28_AST);
				match(LITERAL_then);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL) && (assignFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			boolean synPredMatched34 = false;
			// else can follow then or come alone, because the two trials are independent.
			if (((LA(1)==EOL) && (LA(2)==LITERAL_else))) {
				int _m34 = mark();
				synPredMatched34 = true;
				inputState.incGuessing();
				try {
					{
					match(EOL);
					match(LITERAL_else);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched34 = false;
				}
				rewind(_m34);
				inputState.decGuessing(synPredMatched34);
			}
			if ( synPredMatched34 ) {
				match(EOL);
				AST tmp30_AST = null;
				tmp30_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp30_AST);
				match(LITERAL_else);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL) && (separatorFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			declaration_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = declaration_AST;
	}
	
	/**
	 * Same structure as parseDeclaration, for multi_match: optional label and arguments, a block,
	 * and optional then and else parts.
	 */
	public final void parseDefinition() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST definition_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched37 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== COLON ))) {
				int _m37 = mark();
				synPredMatched37 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(LITERAL_multi_match);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched37 = false;
				}
				rewind(_m37);
				inputState.decGuessing(synPredMatched37);
			}
			if ( synPredMatched37 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==LITERAL_multi_match) && (LA(2)==LPAREN||LA(2)== COLON )) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp33_AST = null;
			tmp33_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp33_AST);
			match(LITERAL_multi_match);
			{
			switch ( LA(1)) {
			case LPAREN: {
				argumentList();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case COLON: {
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			boolean synPredMatched42 = false;
			if (((LA(1)==EOL) && (LA(2)==LITERAL_then))) {
				int _m42 = mark();
				synPredMatched42 = true;
				inputState.incGuessing();
				try {
					{
					match(EOL);
					match(LITERAL_then);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched42 = false;
				}
				rewind(_m42);
				inputState.decGuessing(synPredMatched42);
			}
			if ( synPredMatched42 ) {
				match(EOL);
				AST tmp36_AST = null;
				tmp36_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp36_AST);
				match(LITERAL_then);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL) && (assignFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			boolean synPredMatched44 = false;
			if (((LA(1)==EOL) && (LA(2)==LITERAL_else))) {
				int _m44 = mark();
				synPredMatched44 = true;
				inputState.incGuessing();
				try {
					{
					match(EOL);
					match(LITERAL_else);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched44 = false;
				}
				rewind(_m44);
				inputState.decGuessing(synPredMatched44);
			}
			if ( synPredMatched44 ) {
				match(EOL);
				AST tmp38_AST = null;
				tmp38_AST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp38_AST);
				match(LITERAL_else);
				parseScenarioInvocationBlock();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL) && (separatorFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			definition_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = definition_AST;
	}
	
	/**
	 * Parses [label:] mix [(arguments)] block and an optional with-clause on the next line, with
	 * mix as the root.
	 */
	public final void parseInvocation() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST invocation_AST = null;
		
		Parser.UserMark userMark = null;
		Runnable userReleaseable = null;

		try {      // for error handling
			{
			boolean synPredMatched47 = false;
			if (((literalStartSet.member(LA(1))) && (LA(2)== COLON ))) {
				int _m47 = mark();
				synPredMatched47 = true;
				inputState.incGuessing();
				try {
					{
					label();
					match(LITERAL_mix);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched47 = false;
				}
				rewind(_m47);
				inputState.decGuessing(synPredMatched47);
			}
			if ( synPredMatched47 ) {
				label();
				astFactory.addASTChild(currentAST, returnAST);
				{
				}
			}
			else if ((LA(1)==LITERAL_mix) && (LA(2)==LPAREN||LA(2)== COLON )) {
			}
			
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			AST tmp41_AST = null;
			tmp41_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp41_AST);
			match(LITERAL_mix);
			{
			switch ( LA(1)) {
			case LPAREN: {
				argumentList();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case COLON: {
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
			parseScenarioInvocationBlock();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// The with clause on the next line is consumed together with its EOL; otherwise the
			// EOL is left for the enclosing block.
			if ((LA(1)==EOL) && (LA(2)==LITERAL_with)) {
				match(EOL);
				parseMemberClause();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else if ((LA(1)==EOL) && (separatorFollowSet.member(LA(2)))){
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
			invocation_AST = currentAST.root;
		}
		    catch (RecognitionException e)
		    {
		        if (inputState.guessing() != 0)
		        {
		            throw e;
		        }
		        reportError(e);
		        recover(e, dotSet);
		        
		    }
		    finally {
		        // remove user mark
		        userRelease(userMark);
		        if (userReleaseable != null)
		            userReleaseable.run();
		    }
		returnAST = invocation_AST;
	}

/**
 * ANTLR-based parser for MSDL sources that builds a tree of {@link EAST} nodes.
 */
















    public static final BitSet stepFollowSet = new BitSet(allTokenWords());















    /**
     * Parses [label:] one_of block and an optional with-clause on the next line, with one_of as
     * the root. It takes no argument list.
     */
    public final void parseNamedBlock() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseNamedBlock_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            // optional leading label, decided by a syntactic predicate
            boolean predicateMatched = false;
            if (exprStartSet.member(LA(1)) && (LA(2) == COLON)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(LITERAL_one_of);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == LITERAL_one_of) && (LA(2) == COLON)) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(LITERAL_one_of);
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            {
                // with on the next line is consumed together with that EOL. Otherwise the EOL must
                // be followed by a token in stepFollowSet, which is built from allTokenWords and
                // so admits any token, and the EOL is left for the caller.
                if ((LA(1) == EOL) && (LA(2) == LITERAL_with)) {
                    match(EOL);
                    parseMemberClause();
                    astFactory.addASTChild(currentAST, returnAST);
                } else if ((LA(1) == EOL) && (stepFollowSet.member(LA(2)))) {
                } else {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseNamedBlock_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseNamedBlock_AST;
    }

    /**
     * Parses [label:] parallel [(arguments)] block and an optional next-line with-clause, with
     * parallel as the root.
     */
    public final void parseCallStep() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseCallStep_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            if (exprStartSet.member(LA(1)) && (LA(2) == COLON)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(LITERAL_parallel);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == LITERAL_parallel) && ((LA(2) == LPAREN) || (LA(2) == COLON))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(LITERAL_parallel);
            {
                switch (LA(1)) {
                    case LPAREN: {
                        argumentList();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case COLON: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            {
                if ((LA(1) == EOL) && (LA(2) == LITERAL_with)) {
                    match(EOL);
                    parseMemberClause();
                    astFactory.addASTChild(currentAST, returnAST);
                } else if ((LA(1) == EOL) && (stepFollowSet.member(LA(2)))) {
                } else {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseCallStep_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseCallStep_AST;
    }

    /**
     * Parses [label:] repeat [(arguments)] block and an optional next-line with-clause, with
     * repeat as the root.
     */
    public final void parseAssertStep() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseAssertStep_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            if (exprStartSet.member(LA(1)) && (LA(2) == COLON)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(LITERAL_repeat);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == LITERAL_repeat) && ((LA(2) == LPAREN) || (LA(2) == COLON))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(LITERAL_repeat);
            {
                switch (LA(1)) {
                    case LPAREN: {
                        argumentList();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case COLON: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            {
                if ((LA(1) == EOL) && (LA(2) == LITERAL_with)) {
                    match(EOL);
                    parseMemberClause();
                    astFactory.addASTChild(currentAST, returnAST);
                } else if ((LA(1) == EOL) && (stepFollowSet.member(LA(2)))) {
                } else {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseAssertStep_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseAssertStep_AST;
    }

    /**
     * Parses [label:] serial [(arguments)] block and an optional next-line with-clause, with
     * serial as the root.
     */
    public final void parseWaitStep() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseWaitStep_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            if (exprStartSet.member(LA(1)) && (LA(2) == COLON)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(LITERAL_serial);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == LITERAL_serial) && ((LA(2) == LPAREN) || (LA(2) == COLON))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(LITERAL_serial);
            {
                switch (LA(1)) {
                    case LPAREN: {
                        argumentList();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case COLON: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            {
                if ((LA(1) == EOL) && (LA(2) == LITERAL_with)) {
                    match(EOL);
                    parseMemberClause();
                    astFactory.addASTChild(currentAST, returnAST);
                } else if ((LA(1) == EOL) && (stepFollowSet.member(LA(2)))) {
                } else {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseWaitStep_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseWaitStep_AST;
    }

    /**
     * Parses [label:] try block EOL else block. The else part is mandatory, so a try without it
     * fails at match(EOL) or at match(else).
     */
    public final void parseAssignment() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseAssignment_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            if (exprStartSet.member(LA(1)) && (LA(2) == COLON)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(LITERAL_try);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == LITERAL_try) && (LA(2) == COLON)) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(LITERAL_try);
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
            match(EOL);
            AST tokenAst = null;
            tokenAst = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tokenAst);
            // The else token becomes a child between the two blocks, so the tree reads try(label,
            // block, else, block) when labelled.
            match(LITERAL_else);
            parseScenarioInvocationBlock();
            astFactory.addASTChild(currentAST, returnAST);
			parseAssignment_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseAssignment_AST;
    }

    /**
     * Parses [label:] wait qualified-event, with wait as the root.
     */
    public final void parseReturnStep() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseReturnStep_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            boolean predicateMatched = false;
            if (exprStartSet.member(LA(1)) && (LA(2) == COLON)) {
                int markIndex = mark();
                predicateMatched = true;
                inputState.incGuessing();
                try {
                    {
                        label();
                        match(LITERAL_wait);
                    }
                } catch (RecognitionException pe) {
                    predicateMatched = false;
                }
                rewind(markIndex);
                inputState.decGuessing(predicateMatched);
            }
            if (predicateMatched) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if ((LA(1) == LITERAL_wait) && (declarationRecoverySet.member(LA(2)))) {
            } else {
                // A bare wait needs a second token from declarationRecoverySet.
                throw getNoViableAltException(LT(1), getFilename());
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(LITERAL_wait);
            parseQualifiedEvent();
            astFactory.addASTChild(currentAST, returnAST);
			parseReturnStep_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseReturnStep_AST;
    }

    /**
     * Parses [label:] emit path, with emit as the root. The switch can decide on the label
     * directly, because emit is not among the names parseLiteral accepts.
     */
    public final void parseTerminatedExpr() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseTerminatedExpr_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            {
                switch (LA(1)) {
                    case LITERAL_actor:
                    case LITERAL_buckets:
                    case LITERAL_cover:
                    case LITERAL_disable:
                    case LITERAL_exp:
                    case LITERAL_every:
                    case LITERAL_first_of:
                    case LITERAL_if:
                    case LITERAL_ignore:
                    case LITERAL_items:
                    case LITERAL_match:
                    case LITERAL_mix:
                    case LITERAL_multi_match:
                    case LITERAL_name:
                    case LITERAL_one_of:
                    case LITERAL_override:
                    case LITERAL_parallel:
                    case LITERAL_range:
                    case LITERAL_repeat:
                    case LITERAL_record:
                    case LITERAL_serial:
                    case LITERAL_set:
                    case LITERAL_text:
                    case LITERAL_title:
                    case LITERAL_trace:
                    case LITERAL_try:
                    case LITERAL_unit:
                    case LITERAL_until:
                    case LITERAL_wait:
                    case LITERAL_weighted:
                    case ID: {
                        label();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case LITERAL_emit: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(LITERAL_emit);
            parseHierarchicalExpr2();
            astFactory.addASTChild(currentAST, returnAST);
			parseTerminatedExpr_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseTerminatedExpr_AST;
    }

    /**
     * Parses [label:] call path, with call as the root, in the same way as parseTerminatedExpr.
     */
    public final void parseSemicolonExpr() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseSemicolonExpr_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            {
                switch (LA(1)) {
                    case LITERAL_actor:
                    case LITERAL_buckets:
                    case LITERAL_cover:
                    case LITERAL_disable:
                    case LITERAL_exp:
                    case LITERAL_every:
                    case LITERAL_first_of:
                    case LITERAL_if:
                    case LITERAL_ignore:
                    case LITERAL_items:
                    case LITERAL_match:
                    case LITERAL_mix:
                    case LITERAL_multi_match:
                    case LITERAL_name:
                    case LITERAL_one_of:
                    case LITERAL_override:
                    case LITERAL_parallel:
                    case LITERAL_range:
                    case LITERAL_repeat:
                    case LITERAL_record:
                    case LITERAL_serial:
                    case LITERAL_set:
                    case LITERAL_text:
                    case LITERAL_title:
                    case LITERAL_trace:
                    case LITERAL_try:
                    case LITERAL_unit:
                    case LITERAL_until:
                    case LITERAL_wait:
                    case LITERAL_weighted:
                    case ID: {
                        label();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case LITERAL_call: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(LITERAL_call);
            parseHierarchicalExpr2();
            astFactory.addASTChild(currentAST, returnAST);
			parseSemicolonExpr_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseSemicolonExpr_AST;
    }

    /**
     * Parses [label:] path [with-clause] as a call to a user-defined scenario, wrapped in
     * USER_SCENARIO_INVOCATION (99) with endLineInfo.
     */
    public final void parseUserScenarioInvocation() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseUserScenarioInvocation_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            // A colon as the second token marks a label. Otherwise the first token must start an
            // atom and the second must be in callArgSet.
            if (exprStartSet.member(LA(1)) && (LA(2) == COLON)) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if (atomStartSet.member(LA(1)) && (callArgSet.member(LA(2)))) {
            } else {
                throw getNoViableAltException(LT(1), getFilename());
            }
            parseHierarchicalExpr2();
            astFactory.addASTChild(currentAST, returnAST);
            {
                // The invocation must end at EOL unless a with clause follows on the same line.
                switch (LA(1)) {
                    case LITERAL_with: {
                        parseMemberClause();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    case EOL: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            if (inputState.guessing() == 0) {
                try {
                    parseUserScenarioInvocation_AST = currentAST.root;
                    // The wrapper is created outside guessing only, and endLineInfo is added to
                    // the wrapper, not to the path.
                    parseUserScenarioInvocation_AST = astFactory.make((new ASTArray(2)).add(astFactory.create(99, "USER_SCENARIO_INVOCATION")).add(parseUserScenarioInvocation_AST));
                    {
                        EAST east = (EAST) parseUserScenarioInvocation_AST;
                        east.addMeta("endLineInfo", positionOf(LT(0)));
                    }
                    currentAST.root = parseUserScenarioInvocation_AST;
                    currentAST.child = parseUserScenarioInvocation_AST != null && parseUserScenarioInvocation_AST.getFirstChild() != null
                            ? parseUserScenarioInvocation_AST.getFirstChild() : parseUserScenarioInvocation_AST;
                    currentAST.advanceChildToEnd();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            parseUserScenarioInvocation_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, dotSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseUserScenarioInvocation_AST;
    }

    /**
     * Parses the indented block of steps after a step keyword: COLON EOL INDENT, one or more
     * unaryExpression steps each ended by EOL, then DEDENT or EOF. The COLON node becomes the
     * root, retyped to 97 (SCENARIO_INVOCATION_BLOCK) with endLineInfo.
     */
    public final void parseScenarioInvocationBlock() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseScenarioInvocationBlock_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        try {
            AST rootAst = null;
            rootAst = astFactory.create(LT(1));
            astFactory.makeASTRoot(currentAST, rootAst);
            match(COLON);
            match(EOL);
            match(INDENT);
            int count = 0;
            for (;;) {
                // Steps continue while the next token is in invocationArgSet. A block with no step
                // is an error.
                if ((invocationArgSet.member(LA(1)))) {
                    unaryExpression();
                    astFactory.addASTChild(currentAST, returnAST);
                    // Every step ends with EOL here. Step rules that peek at an EOL for else, then
                    // or with leave it in place for this match.
                    match(EOL);
                } else {
                    break;
                }
                count++;
            }
            if (count < 1) {
                throw getNoViableAltException(LT(1), getFilename());
            }
            terminator();
            astFactory.addASTChild(currentAST, returnAST);
            {
                if (inputState.guessing() == 0) {
                    try {
                        parseScenarioInvocationBlock_AST = currentAST.root;
                        // The root is the colon node made on entry, so it is not null here.
                        parseScenarioInvocationBlock_AST.setType(97);
                        parseScenarioInvocationBlock_AST.setText("SCENARIO_INVOCATION_BLOCK");
                        {
                            EAST east = (EAST) parseScenarioInvocationBlock_AST;
                            east.addMeta("endLineInfo", positionOf(LT(0)));
                        }
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
			parseScenarioInvocationBlock_AST = currentAST.root;
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, blockRecoverySet2);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseScenarioInvocationBlock_AST;
    }

    /**
     * Parses a dotted path such as a.b(1).c or .x.y, wraps it in HIERARCHICAL_EXPR (90), stores
     * its source text, and marks it isID when it is a single plain name.
     */
    public final void parseHierarchicalExpr2() throws RecognitionException, TokenStreamException {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST parseHierarchicalExpr2_AST = null;
        Parser.UserMark um = null;
        Runnable fin = null;
        int firstPass = 1;
        // Text collection is set up as in parseText. textStart is where this path's text begins in
        // a shared buffer.
        final boolean wasCollecting = collectingText;
        int textStart = 0;
        if (inputState.guessing() == 0) {
            // restore the text-collecting state when the rule is left
            fin = () -> {
                collectingText = wasCollecting;
                if (!collectingText) {
                    textBuffer = null;
                }
            };
            if (collectingText && textBuffer != null) {
                textStart = textBuffer.length();
            }
            collectingText = true;
        }
        try {
            switch (LA(1)) {
                case LITERAL_actor:
                case LITERAL_buckets:
                case LITERAL_cover:
                case LITERAL_disable:
                case LITERAL_exp:
                case LITERAL_every:
                case LITERAL_first_of:
                case LITERAL_if:
                case LITERAL_ignore:
                case LITERAL_items:
                case LITERAL_match:
                case LITERAL_mix:
                case LITERAL_multi_match:
                case LITERAL_name:
                case LITERAL_one_of:
                case LITERAL_override:
                case LITERAL_parallel:
                case LITERAL_range:
                case LITERAL_repeat:
                case LITERAL_record:
                case LITERAL_serial:
                case LITERAL_set:
                case LITERAL_text:
                case LITERAL_title:
                case LITERAL_trace:
                case LITERAL_try:
                case LITERAL_unit:
                case LITERAL_until:
                case LITERAL_wait:
                case LITERAL_weighted:
                case ID: {
                    // parseAnnotatedExpr reports whether the first element is a plain name: a
                    // gives true, while a(1), a[2], label(...) and as(...) give false.
                    boolean isPlainId = parseAnnotatedExpr();
                    astFactory.addASTChild(currentAST, returnAST);
                    {
                        callLoop:
                        do {
                            if (LA(1) == DOT) {
                                callExpr();
                                astFactory.addASTChild(currentAST, returnAST);
                                if (inputState.guessing() == 0) {
                                    try {
                                        // Any .member step also turns the path into more than a
                                        // plain identifier, so a.b is not marked.
                                        isPlainId = false;
                                    } catch (Exception e) {
                                        userExceptionHandler(e);
                                    }
                                }
                            } else {
                                break callLoop;
                            }
                        } while (true);
                    }
                    if (inputState.guessing() == 0) {
                        try {
                            parseHierarchicalExpr2_AST = currentAST.root;
                            parseHierarchicalExpr2_AST = astFactory.make((new ASTArray(2)).add(astFactory.create(90, "HIERARCHICAL_EXPR")).add(parseHierarchicalExpr2_AST));
                            //mark a plain identifier as such
                            if (isPlainId) {
                                {
                                    EAST east = (EAST) parseHierarchicalExpr2_AST;
                                    // isID metadata is present only for plain names; its value
                                    // repeats the key.
                                    east.addMeta("isID", "isID");
                                }
                            }
                            //save text
                            {
                                EAST east = (EAST) parseHierarchicalExpr2_AST;
                                // The text is as typed, with consume()'s spacing rules, so a.b(1)
                                // is stored as a.b(1).
                                east.addMeta("text", textFrom(textStart));
                            }
                            currentAST.root = parseHierarchicalExpr2_AST;
                            currentAST.child = parseHierarchicalExpr2_AST != null && parseHierarchicalExpr2_AST.getFirstChild() != null
                                    ? parseHierarchicalExpr2_AST.getFirstChild() : parseHierarchicalExpr2_AST;
                            currentAST.advanceChildToEnd();
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    parseHierarchicalExpr2_AST = currentAST.root;
                    break;
                }
                // A path may start with a dot, as in .speed. At least one .member is then
                // required, and no isID mark is set.
                case DOT: {
                    int count = 0;
                    for (;;) {
                        if ((LA(1) == DOT)) {
                            callExpr();
                            astFactory.addASTChild(currentAST, returnAST);
                        } else {
                            break;
                        }
                        count++;
                    }
                    if (count < 1) {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                    {
                        if (inputState.guessing() == 0) {
                            try {
                                parseHierarchicalExpr2_AST = currentAST.root;
                                parseHierarchicalExpr2_AST = astFactory.make((new ASTArray(2)).add(astFactory.create(90, "HIERARCHICAL_EXPR")).add(parseHierarchicalExpr2_AST));
                                {
                                    //save text
                                    EAST east = (EAST) parseHierarchicalExpr2_AST;
                                    east.addMeta("text", textFrom(textStart));
                                }
                                currentAST.root = parseHierarchicalExpr2_AST;
                                currentAST.child = parseHierarchicalExpr2_AST != null && parseHierarchicalExpr2_AST.getFirstChild() != null
                                        ? parseHierarchicalExpr2_AST.getFirstChild() : parseHierarchicalExpr2_AST;
                                currentAST.advanceChildToEnd();
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                        parseHierarchicalExpr2_AST = currentAST.root;
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }
			parseHierarchicalExpr2_AST = currentAST.root;

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                recover(ex, castSet);
            } else {
                throw ex;
            }
        } finally {
            userRelease(um);
            if (fin != null) {
                fin.run();
            }
        }
        returnAST = parseHierarchicalExpr2_AST;
    }


/** Parser for MSDL sources that builds an AST of EAST nodes. */
    /** Collects the source text of the rules that are currently being parsed. */
    /** Whether an enclosing rule is already collecting text. */

























































/** Parses an optional label, an expression and an optional annotation list and emits a USER_MODIFIER_INVOCATION. */
    public final void parseUserModifierInvocation() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST userModifierCall_AST = null;
        Parser.UserMark marker = null;
        Runnable unwindGuessing = null;

        try {

            // A colon as the second token means a label. Otherwise the first token must start an
            // atom and the second must be in dottedFirstTokens, which is built from allTokenWords
            // and so admits any token.
            if ((exprStartSet.member(LA(1)) && (LA(2) == COLON))) {
                label();
                astFactory.addASTChild(currentAST, returnAST);
            } else if (!(atomStartSet.member(LA(1)) && dottedFirstTokens.member(LA(2)))) {
                throw getNoViableAltException(LT(1), getFilename());
            }

            parseHierarchicalExpr2();
            astFactory.addASTChild(currentAST, returnAST);

            // After the path, with starts a clause. EOL or SEMI ends the invocation and is left
            // for the caller.
            switch (LA(1)) {
                case LITERAL_with: {
                    parseMemberClause();
                    astFactory.addASTChild(currentAST, returnAST);
                    break;
                }
                case EOL:
                case SEMI: {
                    break;
                }
                default: {
                    throw getNoViableAltException(LT(1), getFilename());
                }
            }

            if (inputState.guessing() == 0) {
                try {
                    userModifierCall_AST = currentAST.root;

                    // The wrapper has no position of its own. endLineInfo gives the position of
                    // the last consumed token.
                    userModifierCall_AST = astFactory.make(new ASTArray(2).add(astFactory.create(100, "USER_MODIFIER_INVOCATION")).add(userModifierCall_AST));
                    ((EAST) userModifierCall_AST).addMeta("endLineInfo", positionOf(LT(0)));
                    currentAST.root = userModifierCall_AST;
                    currentAST.child = userModifierCall_AST != null && userModifierCall_AST.getFirstChild() != null ? userModifierCall_AST.getFirstChild() : userModifierCall_AST;
                    currentAST.advanceChildToEnd();
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }

            userModifierCall_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, blockFollowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = userModifierCall_AST;
    }

    /**
     * Parses an indented block of for/keep constraints: EOL INDENT, one or more constraints each
     * ended by EOL or SEMI, then DEDENT or EOF. The constraints become siblings without a wrapper.
     */
    public final void parseUserModifiers() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST userModifiers_AST = null;
        Parser.UserMark marker = null;
        Runnable unwindGuessing = null;

        try {

            match(EOL);
            match(INDENT);
            int _cnt5 = 0;
            for (; ; ) {
                if (((LA(1) == LITERAL_for) || (LA(1) == LITERAL_keep))) {
                    parseKeywordParenExpression();
                    astFactory.addASTChild(currentAST, returnAST);
                    switch (LA(1)) {
                        case EOL: {
                            match(EOL);
                            break;
                        }
                        case SEMI: {
                            match(SEMI);
                            break;
                        }
                        default: {
                            throw getNoViableAltException(LT(1), getFilename());
                        }
                    }
                } else {
                    // An indented block must hold at least one constraint.
                    if (_cnt5 >= 1) {
                        break;
                    } else {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
                _cnt5++;
            }
            terminator();
            astFactory.addASTChild(currentAST, returnAST);
            userModifiers_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, blockFollowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = userModifiers_AST;
    }

/** Parses name lists joined by a two-part operator and records their source text. */
    public final void parseDottedName() throws RecognitionException, TokenStreamException {

        // From loosest to tightest, the chain runs: ? : here, => in parseNameList, or, and, == and
        // !=, in [..] and < > <= >=, + and -, then * / %, and finally the unary operators in
        // unaryExpr. Each level calls the next tighter one for its operands.
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST dottedName_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        // Each rule in this chain sets up its own text collection, so every level of the
        // expression carries its own text metadata taken from the shared buffer.
        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {

            parseNameList();
            astFactory.addASTChild(currentAST, returnAST);
            // Each ? takes what was parsed so far as its first child and adds the two branches, so
            // a ? b : c becomes QUESTION(a, b, c). In a ? b : c ? d : e, the first QUESTION
            // becomes the first child of the second.
            while ((LA(1) == QUESTION)) {
                AST tmpAST = null;
                tmpAST = astFactory.create(LT(1));
                astFactory.makeASTRoot(currentAST, tmpAST);
                match(QUESTION);
                parseNameList();
                astFactory.addASTChild(currentAST, returnAST);
                match(COLON);
                parseNameList();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    dottedName_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (dottedName_AST != null) {
                        ((EAST) dottedName_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            dottedName_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, assignmentFollowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = dottedName_AST;
    }

/** Parses expression lists joined by a binary operator and records their source text. */
    public final void parseNameList() throws RecognitionException, TokenStreamException {

        // Parses => chains over parseExpressionList operands, stores each level's text, and
        // restores the collecting flag on exit.
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST nameList_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseExpressionList();
            astFactory.addASTChild(currentAST, returnAST);
            // => continues only when the token after it can start an argument; otherwise the => is
            // left for the caller.
            while (((LA(1) == IMPLY) && argumentSet.member(LA(2)))) {
                AST tmpAST = null;
                tmpAST = astFactory.create(LT(1));
                // Left-associative: a => b => c gives IMPLY(IMPLY(a, b), c), since each operator
                // becomes root over the tree built so far.
                astFactory.makeASTRoot(currentAST, tmpAST);
                match(IMPLY);
                parseExpressionList();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    nameList_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (nameList_AST != null) {
                        ((EAST) nameList_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            nameList_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, arrowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = nameList_AST;
    }

/** Parses sum expressions joined by a binary operator and records their source text. */
    public final void parseExpressionList() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST expressionList_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseSumExpression();
            astFactory.addASTChild(currentAST, returnAST);
            // or chains fold to the left in the same way: a or b or c becomes or(or(a, b), c).
            while ((LA(1) == LITERAL_or)) {
                AST tmpAST = null;
                tmpAST = astFactory.create(LT(1));
                astFactory.makeASTRoot(currentAST, tmpAST);
                match(LITERAL_or);
                parseSumExpression();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    expressionList_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (expressionList_AST != null) {
                        ((EAST) expressionList_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            expressionList_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, arrowSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = expressionList_AST;
    }

/** Parses shift expressions joined by a binary operator and records their source text. */
    public final void parseSumExpression() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST sumExpression_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseShiftExpression();
            astFactory.addASTChild(currentAST, returnAST);
            // and binds tighter than or, because parseExpressionList calls this rule for each
            // operand: a or b and c gives or(a, and(b, c)).
            while ((LA(1) == LITERAL_and)) {
                AST tmpAST = null;
                tmpAST = astFactory.create(LT(1));
                astFactory.makeASTRoot(currentAST, tmpAST);
                match(LITERAL_and);
                parseShiftExpression();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    sumExpression_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (sumExpression_AST != null) {
                        ((EAST) sumExpression_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            sumExpression_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, keywordStepSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = sumExpression_AST;
    }

/** Parses multiplicative expressions joined by one of two operators and records their source text. */
    public final void parseShiftExpression() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST shiftExpression_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseMultiplicativeExpression();
            astFactory.addASTChild(currentAST, returnAST);
            // == and != fold left over their operands, so a == b != c compares the tree for a == b
            // with c.
            while (((LA(1) == EQUAL_EQUAL) || (LA(1) == NOT_EQUAL))) {
                switch (LA(1)) {
                    case EQUAL_EQUAL: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(EQUAL_EQUAL);
                        break;
                    }
                    case NOT_EQUAL: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(NOT_EQUAL);
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
                parseMultiplicativeExpression();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    shiftExpression_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (shiftExpression_AST != null) {
                        ((EAST) shiftExpression_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            shiftExpression_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, assignmentSet2);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = shiftExpression_AST;
    }

/** Parses additive expressions joined by binary operators, including a bracketed form with an optional literal alternative. */
    public final void parseMultiplicativeExpression() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST multiplicativeExpression_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            parseAdditiveExpression();
            astFactory.addASTChild(currentAST, returnAST);
            // The loop runs while the next token is in returnStepSet, which is built from
            // relationalOperatorWords. Each pass handles either in [values] [unit] or a comparison
            // operator with its right operand.
            while (returnStepSet.member(LA(1))) {
                switch (LA(1)) {
                    // in takes a bracketed element list as its right side. The brackets build no
                    // nodes, and the elements are added after in.
                    case LITERAL_in: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(LITERAL_in);
                            match(LBRACK);
                            isMultiValued();
                            astFactory.addASTChild(currentAST, returnAST);
                            match(RBRACK);
                            {
                                // try the literal alternative by a syntactic predicate
                                boolean alt20 = false;
                                // After ], a unit is taken only if a trial parse of
                                // parseLiteralAlternative succeeds. Otherwise the next two tokens
                                // must fit additiveRecoveryTokens and pathSet, and no unit is
                                // added.
                                if (pairSet.member(LA(1)) && pathSet.member(LA(2))) {


                                    int marker1 = mark();
                                    alt20 = true;
                                    inputState.incGuessing();
                                    try {
                                        parseLiteralAlternative();
                                    } catch (RecognitionException ignored) {
                                        alt20 = false;
                                    }
                                    rewind(marker1);
                                    inputState.decGuessing(alt20);
                                }

                                if (alt20) {
                                    parseLiteralAlternative();
                                    astFactory.addASTChild(currentAST, returnAST);
                                } else if (additiveRecoveryTokens.member(LA(1)) && pathSet.member(LA(2))) {
                                } else {
                                    throw getNoViableAltException(LT(1), getFilename());
                                }
                            }
                        break;
                    }
                    // Comparisons fold left like the other levels: a < b < c gives <(<(a, b), c).
                    case LT:
                    case GT:
                    case LE:
                    case GE: {
                        switch (LA(1)) {
                            case LT: {
                                AST tmpAST = null;
                                tmpAST = astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmpAST);
                                match(LT);
                                break;
                            }
                            case GT: {
                                AST tmpAST = null;
                                tmpAST = astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmpAST);
                                match(GT);
                                break;
                            }
                            case LE: {
                                AST tmpAST = null;
                                tmpAST = astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmpAST);
                                match(LE);
                                break;
                            }
                            case GE: {
                                AST tmpAST = null;
                                tmpAST = astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmpAST);
                                match(GE);
                                break;
                            }
                            default: {
                                throw getNoViableAltException(LT(1), getFilename());
                            }
                        }
                        parseAdditiveExpression();
                        astFactory.addASTChild(currentAST, returnAST);
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
            }
            if (inputState.guessing() == 0) {
                try {
                    multiplicativeExpression_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (multiplicativeExpression_AST != null) {
                        ((EAST) multiplicativeExpression_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            multiplicativeExpression_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, closeAt);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = multiplicativeExpression_AST;
    }

/** Parses textual expressions joined by one of two operators and records their source text. */
    public final void parseAdditiveExpression() throws RecognitionException, TokenStreamException {

        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST additiveExpression_AST = null;
        Parser.UserMark marker = null;
        final boolean wasCollecting = collectingText;
        int start = 0;
        Runnable unwindGuessing = null;

        if (inputState.guessing() == 0) {
            unwindGuessing = new Runnable() {
                @Override
                public void run() {
                    collectingText = wasCollecting;
                    if (!collectingText) {
                        textBuffer = null;
                    }
                }
            };
            if (collectingText && textBuffer != null) {
                start = textBuffer.length(); //save start position
            }
            collectingText = true;
        }

        try {
            textualExpr();
            astFactory.addASTChild(currentAST, returnAST);
            // + and - fold left, so a - b + c becomes +(-(a, b), c), and the tree groups a - b
            // first.
            while (((LA(1) == PLUS) || (LA(1) == MINUS))) {
                switch (LA(1)) {
                    case PLUS: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(PLUS);
                        break;
                    }
                    case MINUS: {
                        AST tmpAST = null;
                        tmpAST = astFactory.create(LT(1));
                        astFactory.makeASTRoot(currentAST, tmpAST);
                        match(MINUS);
                        break;
                    }
                    default: {
                        throw getNoViableAltException(LT(1), getFilename());
                    }
                }
                textualExpr();
                astFactory.addASTChild(currentAST, returnAST);
            }
            if (inputState.guessing() == 0) {
                try {
                    additiveExpression_AST = currentAST.root;
                    //if != null then fill the text field with the folded text
                    if (additiveExpression_AST != null) {
                        ((EAST) additiveExpression_AST).addMeta("text", textFrom(start));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            additiveExpression_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, additiveRecoveryTokens);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = additiveExpression_AST;
    }

/** Parses an optional literal alternative and retypes its node. */
    public final void parseLiteralAlternative() throws RecognitionException, TokenStreamException {

        // Takes a trailing unit name, retyped to 77 (UNIT), or nothing. Only ID tokens whose text
        // is in unitNames qualify, through isUnitToken. When no unit follows, the next token must
        // be in blockRecoverSet.
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST literalAlternative_AST = null;
        Parser.UserMark marker = null;
        Runnable unwindGuessing = null;

        try {

            // The unit test looks at the token's text as well as its type, so a name that is not a
            // unit never qualifies, even when the lookahead sets would admit it.
            if (exprStartSet.member(LA(1)) && isUnitToken(LT(1))) {
                parseLiteral();
                astFactory.addASTChild(currentAST, returnAST);
                if (inputState.guessing() == 0) {
                    try {
                        literalAlternative_AST = currentAST.root;
                        // The retype marks the name as a unit, distinct from the ID-typed names
                        // that parseLiteral produces.
                        literalAlternative_AST.setType(77);
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
                literalAlternative_AST = currentAST.root;
            } else if (!blockRecoverSet.member(LA(1))) {
                // Without a unit nothing is consumed, and the rule returns a null tree.
                throw getNoViableAltException(LT(1), getFilename());
            }

            literalAlternative_AST = currentAST.root;
        }
        catch (RecognitionException ex) {
            if (inputState.guessing() != 0) throw ex;
            reportError(ex);
            recover(ex, blockRecoverSet);
        }
        finally {
            userRelease(marker);
            if (unwindGuessing != null) unwindGuessing.run();
        }
        returnAST = literalAlternative_AST;
    }



	/**
	 * Sets for the range, unary and call rules. Several are built from the same word arrays as
	 * sets above and so share their members.
	 */
	public static final BitSet annotatedExprLookahead = new BitSet(buildExprStartSet());


	public static final BitSet rangeExprFollowSet = new BitSet(mk_castSet());


	public static final BitSet hierarchicalExprFirstSet = new BitSet(buildExprStartSet());


	public static final BitSet unaryExprFollowSet = new BitSet(mk_castSet());




	public static final BitSet rangeExprFirstSet = new BitSet(mk_argumentSet());

	public static final BitSet rangeBoundLookahead = new BitSet(allTokenWords());

	public static final BitSet rangeTextLookahead = new BitSet(allTokenWords());

	public static final BitSet rangeLeftExprFollowSet = new BitSet(mk_castSet());

	public static final BitSet textualExprFollowSet = new BitSet(mk_castSet());

	public static final BitSet unaryOperatorFollowSet = new BitSet(mk_argumentSet());

	public static final BitSet hierarchicalExprLookahead = new BitSet(allTokenWords());

	public static final BitSet callExprFollowSet = new BitSet(mk_castSet());

	/**
	 * Parses one bracket element: lo..hi, lo.., ..hi, or plain text. It returns true only for
	 * plain text, which isMultiValued uses. Every form is wrapped in RANGE_EXPR (85) at its first
	 * child's position.
	 */
	public final boolean rangeExpr() throws RecognitionException, TokenStreamException {
		boolean value = false;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST rangeExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			boolean predicateMatched = false;
			// The trial parse text then .. decides the range form. It runs while guessing, so the
			// trial's tokens are not collected as text.
			if (((rangeExprFirstSet.member(LA(1))) && (rangeBoundLookahead.member(LA(2))))) {
				int rewindMark = mark();
				predicateMatched = true;
				inputState.incGuessing();
				try {
					{
						parseText();
						match(DOT_DOT);
					}
				} catch (RecognitionException pe) {
					predicateMatched = false;
				}
				rewind(rewindMark);
				inputState.decGuessing(predicateMatched);
			}
			if ( predicateMatched ) {
				
				// The left bound becomes RANGE_LEXPR. After .., a right bound is optional when ,
				// or ] follows, so [3..] is accepted.
				rangeLeftExpr();
				astFactory.addASTChild(currentAST, returnAST);
				match(DOT_DOT);
				{
					switch ( LA(1)) {
					case LITERAL_actor:
					case LITERAL_buckets:
					case LITERAL_cover:
					case LITERAL_disable:
					case LITERAL_exp:
					case LITERAL_every:
					case LITERAL_false:
					case LITERAL_first_of:
					case LITERAL_if:
					case LITERAL_ignore:
					case LITERAL_items:
					case LITERAL_match:
					case LITERAL_mix:
					case LITERAL_multi_match:
					case LITERAL_name:
					case LITERAL_not:
					case LITERAL_null:
					case LITERAL_one_of:
					case LITERAL_override:
					case LITERAL_parallel:
					case LITERAL_range:
					case LITERAL_repeat:
					case LITERAL_record:
					case LITERAL_serial:
					case LITERAL_set:
					case LITERAL_text:
					case LITERAL_title:
					case LITERAL_trace:
					case LITERAL_true:
					case LITERAL_try:
					case LITERAL_unit:
					case LITERAL_until:
					case LITERAL_wait:
					case LITERAL_weighted:
					case STRING_PART:
					case STRING_END:
					case LPAREN:
					case LBRACK:
					case PLUS:
					case MINUS:
					case LNOT:
					case DOT:
					case ID:
					case NUMBER:
					{
						rangeRightExpr();
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					// A comma or closing bracket right after .. leaves the range open-ended.
					case COMMA:
					case RBRACK:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(LT(1), getFilename());
					}
					}
				}
			}
			else if ((rangeExprFirstSet.member(LA(1))) && (rangeTextLookahead.member(LA(2)))) {
				{
					// A plain value returns true, so a single value in brackets still makes
					// parenList wrap the list.
					parseText();
					astFactory.addASTChild(currentAST, returnAST);
					if ( inputState.guessing()==0 ) {
						try {
							value = true;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				}
			}
			else {
				// The remaining form, ..hi, has no left bound; the RANGE_EXPR then holds only
				// RANGE_REXPR.
				if (LA(1) != DOT_DOT) {
					throw getNoViableAltException(LT(1), getFilename());
				}
				match(DOT_DOT);
				rangeRightExpr();
				astFactory.addASTChild(currentAST, returnAST);
			}
			
			if ( inputState.guessing()==0 ) {
				try {
					rangeExpr_AST = currentAST.root;
					if (rangeExpr_AST != null) {
						LineInfo li = lineInfoOf(rangeExpr_AST);
						// The first child's position is saved before wrapping and put on the new
						// RANGE_EXPR node, so [2..5] is placed at 2.
						rangeExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(85,"RANGE_EXPR")).add(rangeExpr_AST));
						applyLineInfo (rangeExpr_AST, li);
					}
					currentAST.root = rangeExpr_AST;
					currentAST.child = rangeExpr_AST!=null &&rangeExpr_AST.getFirstChild()!=null ?
						rangeExpr_AST.getFirstChild() : rangeExpr_AST;
					currentAST.advanceChildToEnd();
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			rangeExpr_AST = currentAST.root;
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,rangeExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = rangeExpr_AST;
		return value;
	}
	
	/**
	 * Wraps one parseText result in RANGE_LEXPR (86) and gives the wrapper the text's position.
	 */
	public final void rangeLeftExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST rangeLeftExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			parseText();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing()==0 ) {
				try {
					rangeLeftExpr_AST = currentAST.root;
					if (rangeLeftExpr_AST != null) {
						LineInfo li = lineInfoOf(rangeLeftExpr_AST);
						rangeLeftExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(86,"RANGE_LEXPR")).add(rangeLeftExpr_AST));
						applyLineInfo (rangeLeftExpr_AST, li);
					}
					currentAST.root = rangeLeftExpr_AST;
					currentAST.child = rangeLeftExpr_AST!=null &&rangeLeftExpr_AST.getFirstChild()!=null ?
						rangeLeftExpr_AST.getFirstChild() : rangeLeftExpr_AST;
					currentAST.advanceChildToEnd();
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			rangeLeftExpr_AST = currentAST.root;
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,rangeLeftExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = rangeLeftExpr_AST;
	}
	
	/**
	 * Same as rangeLeftExpr, for the upper bound, with RANGE_REXPR (87).
	 */
	public final void rangeRightExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST rangeRightExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			parseText();
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing()==0 ) {
				try {
					rangeRightExpr_AST = currentAST.root;
					if (rangeRightExpr_AST != null) {
						LineInfo li = lineInfoOf(rangeRightExpr_AST);
						rangeRightExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(87,"RANGE_REXPR")).add(rangeRightExpr_AST));
						applyLineInfo (rangeRightExpr_AST, li);
					}
					currentAST.root = rangeRightExpr_AST;
					currentAST.child = rangeRightExpr_AST!=null &&rangeRightExpr_AST.getFirstChild()!=null ?
						rangeRightExpr_AST.getFirstChild() : rangeRightExpr_AST;
					currentAST.advanceChildToEnd();
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			rangeRightExpr_AST = currentAST.root;
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,rangeExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = rangeRightExpr_AST;
	}
	
	/**
	 * Parses unary operands joined by *, / or %, folding left, and stores the collected text.
	 */
	public final void textualExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST textualExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		final boolean wasCollecting = collectingText;
		int start = 0;
		if (inputState.guessing() == 0) {
			// restore the previous collecting state when leaving the rule
			onExit = new Runnable() {
				@Override
				public void run() {
					collectingText = wasCollecting;
					if (!collectingText) {
						textBuffer = null;
					}
				}
			};
			// start is 0 when this rule begins the collection itself, or the current buffer length
			// when an enclosing rule is already collecting.
			start = (collectingText && textBuffer != null) ? textBuffer.length() : 0;
			collectingText = true;
		}
		
		
		try {      // for error handling
			unaryExpr();
			astFactory.addASTChild(currentAST, returnAST);
			// 135 to 137 are the positions of *, / and % in _tokenNames, matching the three cases
			// of the switch below. Any other token ends the loop.
			while (LA(1) >= 135 && LA(1) <= 137) {
				switch ( LA(1)) {
				case STAR:
				{
					AST operatorAST = null;
					operatorAST = astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, operatorAST);
					match(STAR);
					break;
				}
				case DIV:
				{
					AST operatorAST = null;
					operatorAST = astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, operatorAST);
					match(DIV);
					break;
				}
				case MOD:
				{
					AST operatorAST = null;
					operatorAST = astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, operatorAST);
					match(MOD);
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				unaryExpr();
				astFactory.addASTChild(currentAST, returnAST);
			}
			if ( inputState.guessing()==0 ) {
				try {
					textualExpr_AST = currentAST.root;
					if (textualExpr_AST != null) {
						((EAST)(textualExpr_AST)).addMeta("text", textFrom(start));
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
				
			}
			textualExpr_AST = currentAST.root;
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,textualExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = textualExpr_AST;
	}
	
	/**
	 * Parses an optional unary operator and a postfix expression. With an operator, the result is
	 * a UNARY_PLUS (82), UNARY_MINUS (83) or UNARY_LNOT (84) node whose only child is the operand.
	 */
	public final void unaryExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST unaryExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		AST unOp = null;
		
		
		try {      // for error handling
			{
				switch ( LA(1)) {
				case LITERAL_actor:
				case LITERAL_buckets:
				case LITERAL_cover:
				case LITERAL_disable:
				case LITERAL_exp:
				case LITERAL_every:
				case LITERAL_false:
				case LITERAL_first_of:
				case LITERAL_if:
				case LITERAL_ignore:
				case LITERAL_items:
				case LITERAL_match:
				case LITERAL_mix:
				case LITERAL_multi_match:
				case LITERAL_name:
				case LITERAL_null:
				case LITERAL_one_of:
				case LITERAL_override:
				case LITERAL_parallel:
				case LITERAL_range:
				case LITERAL_repeat:
				case LITERAL_record:
				case LITERAL_serial:
				case LITERAL_set:
				case LITERAL_text:
				case LITERAL_title:
				case LITERAL_trace:
				case LITERAL_true:
				case LITERAL_try:
				case LITERAL_unit:
				case LITERAL_until:
				case LITERAL_wait:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case LPAREN:
				case LBRACK:
				case DOT:
				case ID:
				case NUMBER:
				{
					break;
				}
				case LITERAL_not:
				case PLUS:
				case MINUS:
				case LNOT:
				{
					// unOp remembers the operator node, so the action can choose the wrapper from
					// its type.
					unaryOperator();
					unOp = returnAST;
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
			}
			postfixExpr();
			final AST expr = returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing()==0 ) {
				try {
					unaryExpr_AST = currentAST.root;
					// Apply any 'not' or unary plus or minus
					if (unOp != null) {
						// The wrapper is built from expr alone, so the operator node itself does
						// not appear in the result. not and ! both give UNARY_LNOT. Example: -x
						// gives UNARY_MINUS(x).
						switch (unOp.getType()) {
						case LITERAL_not:
						unaryExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(84,"UNARY_LNOT")).add(expr));
						break;
						case PLUS:
						unaryExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(82,"UNARY_PLUS")).add(expr));
						break;
						case MINUS:
						unaryExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(83,"UNARY_MINUS")).add(expr));
						break;
						case LNOT:
						unaryExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(84,"UNARY_LNOT")).add(expr));
						break;
						default:
						break;
						}
					}
					
					currentAST.root = unaryExpr_AST;
					currentAST.child = unaryExpr_AST!=null &&unaryExpr_AST.getFirstChild()!=null ?
						unaryExpr_AST.getFirstChild() : unaryExpr_AST;
					currentAST.advanceChildToEnd();
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			unaryExpr_AST = currentAST.root;
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,unaryExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = unaryExpr_AST;
	}
	
	/**
	 * Matches not, +, - or ! as one leaf node.
	 */
	public final void unaryOperator() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST unaryOperator_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case LITERAL_not:
			{
				AST operatorAST = null;
				operatorAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorAST);
				match(LITERAL_not);
				unaryOperator_AST = currentAST.root;
				break;
			}
			case PLUS:
			{
				AST operatorAST = null;
				operatorAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorAST);
				match(PLUS);
				unaryOperator_AST = currentAST.root;
				break;
			}
			case MINUS:
			{
				AST operatorAST = null;
				operatorAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorAST);
				match(MINUS);
				unaryOperator_AST = currentAST.root;
				break;
			}
			case LNOT:
			{
				AST operatorAST = null;
				operatorAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorAST);
				match(LNOT);
				unaryOperator_AST = currentAST.root;
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,unaryOperatorFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = unaryOperator_AST;
	}
	
	/**
	 * Parses an operand: true/false, null, a string, a parenthesised expression, a bracket list, a
	 * number with an optional unit, a weighted(...) list, or a name.
	 */
	public final void postfixExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST postfixExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case LITERAL_false:
			case LITERAL_true:
			{
				unaryOperator2();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case LITERAL_null:
			{
				AST tokenAST = null;
				tokenAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tokenAST);
				match(LITERAL_null);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case STRING_PART:
			case STRING_END:
			{
				tupleBody();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case LPAREN:
			{
				parenExpr();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case LBRACK:
			{
				parenList();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case NUMBER:
			{
				variableRef();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			default:
				boolean predicateMatched = false;
				// weighted followed by LPAREN is checked by a trial parse of weighted ( number :
				// before it is taken. Otherwise weighted is treated as an ordinary name.
				if (((LA(1) == LITERAL_weighted) && (LA(2) == LPAREN))) {
					int rewindMark = mark();
					predicateMatched = true;
					inputState.incGuessing();
					try {
						{
							match(LITERAL_weighted);
							match(LPAREN);
							variableRef();
							match(COLON);
						}
					} catch (RecognitionException pe) {
						predicateMatched = false;
					}
					rewind(rewindMark);
					inputState.decGuessing(predicateMatched);
				}
				if ( predicateMatched ) {
					{
						AST tokenAST = null;
						tokenAST = astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, tokenAST);
						match(LITERAL_weighted);
						match(LPAREN);
						variableRef();
						astFactory.addASTChild(currentAST, returnAST);
						match(COLON);
						parseText();
						astFactory.addASTChild(currentAST, returnAST);
						// weighted(1: a, 2: b) gives weighted as the root, with number and
						// expression children alternating. The colons, commas and parentheses
						// leave no nodes.
						while (LA(1) == COMMA) {
							match(COMMA);
							variableRef();
							astFactory.addASTChild(currentAST, returnAST);
							match(COLON);
							parseText();
							astFactory.addASTChild(currentAST, returnAST);
						}
						match(RPAREN);
						postfixExpr_AST = currentAST.root;
						break;
					}
				}
				else if ((hierarchicalExprFirstSet.member(LA(1))) && (hierarchicalExprLookahead.member(LA(2)))) {
					// Anything else that starts a name goes through parseHierarchicalExpr, which
					// takes a single name.
					parseHierarchicalExpr();
					astFactory.addASTChild(currentAST, returnAST);
					postfixExpr_AST = currentAST.root;
					break;
				}
				else {
					throw getNoViableAltException(LT(1), getFilename());
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,unaryExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = postfixExpr_AST;
	}
	
	/**
	 * Parses NUMBER followed by an optional unit: 5 km gives the NUMBER leaf and a UNIT sibling; 5
	 * alone gives only the NUMBER.
	 */
	public final void variableRef() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST variableRef_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			AST tokenAST = null;
			tokenAST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tokenAST);
			match(NUMBER);
			parseLiteralAlternative();
			astFactory.addASTChild(currentAST, returnAST);
			variableRef_AST = currentAST.root;
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,unaryExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = variableRef_AST;
	}
	
	/**
	 * Parses ( expression ). The parentheses leave no nodes, so grouping shows only through the
	 * tree's shape.
	 */
	public final void parenExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parenExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			match(LPAREN);
			parseText();
			astFactory.addASTChild(currentAST, returnAST);
			match(RPAREN);
			parenExpr_AST = currentAST.root;
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,unaryExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = parenExpr_AST;
	}
	
	/**
	 * Parses one path step: .name with optional arguments or brackets, or .is(type). The dot is
	 * kept as a node ahead of the step.
	 */
	public final void callExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST callExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			if ((LA(1) == DOT) && (annotatedExprLookahead.member(LA(2)))) {
				AST markerAST = null;
				markerAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, markerAST);
				match(DOT);
				parseAnnotatedExpr();
				astFactory.addASTChild(currentAST, returnAST);
				callExpr_AST = currentAST.root;
			}
			else {
				// When the dot is not followed by a name start, it must be followed by is, giving
				// DOT, is and the DATA_TYPE as siblings.
				if ((LA(1) != DOT) || (LA(2) != LITERAL_is)) {
					throw getNoViableAltException(LT(1), getFilename());
				}
				AST markerAST = null;
				markerAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, markerAST);
				match(DOT);
				AST kindAST = null;
				kindAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, kindAST);
				match(LITERAL_is);
				match(LPAREN);
				parseDataType();
				astFactory.addASTChild(currentAST, returnAST);
				match(RPAREN);
				callExpr_AST = currentAST.root;
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,callExprFollowSet);
				
			} else {
				throw ex;
			}
		}
		finally {
			userRelease(userMark);
			if (onExit != null) onExit.run();
		}
		returnAST = callExpr_AST;
	}
	





	/**
	 * A second set over unitNames, with the same contents as keywordSet.
	 */
	public static final Set<String> nameSet = new HashSet<>(Arrays.asList(MSDLParser.unitNames));



	public static final BitSet labelPathFollowSet = new BitSet(mk_castSet());

	public static final BitSet parameterFollowSet = new BitSet(mk_followSetTRule());







	/**
	 * Parses the first element of a path and returns true only when it is a plain name. The
	 * label(path) and as(type) forms, arguments, and bracket suffixes all return false.
	 */
	public final boolean parseAnnotatedExpr() throws RecognitionException, TokenStreamException {
		boolean z = true;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parseAnnotatedExpr_AST = null;
		Parser.UserMark startpoint_0_ = null;
		Runnable fut_1_ = null;
		try {
			// syntactic predicate: try the "label" form without consuming input
			boolean synPredMatched3 = false;
			// label(...) and as(...) are recognised by a semantic check on the token text inside a
			// trial parse. A failed check throws a SemanticException, which the trial treats like
			// any other parse failure.
			if (((exprStartSet.member(LA(1))) && (LA(2) == LPAREN))) {
				int _m3 = mark();
				synPredMatched3 = true;
				inputState.incGuessing();
				try {
					{
						if (!("label".equals(LT(1).getText()))) {
							throw getSemanticException(" \"label\".equals(LT(1).getText()) ");
						}
						parseLiteral();
						match(LPAREN);
						parseLabelPath();
						match(RPAREN);
					}
				} catch (RecognitionException pe) {
					synPredMatched3 = false;
				}
				rewind(_m3);
				inputState.decGuessing( synPredMatched3);
			}
			if (synPredMatched3) {
				// In the label form only the LABEL_PATH_EXPR node is added; label and the
				// parentheses are matched without nodes.
				parseLiteral();
				match(LPAREN);
				parseLabelPath();
				astFactory.addASTChild(currentAST, returnAST);
				match(RPAREN);
				try {
					if (inputState.guessing() == 0) {
						z = false;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
				parseAnnotatedExpr_AST = currentAST.root;
			} else {
				// syntactic predicate: try the "as" cast form without consuming input
				boolean synPredMatched62 = false;
				if (((exprStartSet.member(LA(1))) && (LA(2) == LPAREN))) {
					int _m62 = mark();
					synPredMatched62 = true;
					inputState.incGuessing();
					try {
						{
							if (!("as".equals(LT(1).getText()))) {
								throw getSemanticException(" \"as\".equals(LT(1).getText()) ");
							}
							parseLiteral();
							match(LPAREN);
							parseDataType();
							match(RPAREN);
						}
					} catch (RecognitionException pe) {
						synPredMatched62 = false;
					}
					rewind(_m62);
					inputState.decGuessing( synPredMatched62);
				}
				if (synPredMatched62) {
					// In the as form only the DATA_TYPE is kept and then wrapped: as(int) gives
					// CAST_OPERATOR(DATA_TYPE(int)).
					parseLiteral();
					match(LPAREN);
					parseDataType();
					astFactory.addASTChild(currentAST, returnAST);
					match(RPAREN);
					try {
						if (inputState.guessing() == 0) {
							z = false;
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
					try {
						if (inputState.guessing() == 0) {
							parseAnnotatedExpr_AST = currentAST.root;
							// 89 is CAST_OPERATOR in _tokenNames. The wrapper is built only
							// outside guessing.
							parseAnnotatedExpr_AST = astFactory.make((new ASTArray( 2)).add(astFactory.create(89,"CAST_OPERATOR")).add(parseAnnotatedExpr_AST));
							currentAST.root = parseAnnotatedExpr_AST;
							currentAST.child = (((parseAnnotatedExpr_AST != null) && (parseAnnotatedExpr_AST.getFirstChild() != null)) ? parseAnnotatedExpr_AST
									.getFirstChild()
									: parseAnnotatedExpr_AST);
							currentAST.advanceChildToEnd();
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
					parseAnnotatedExpr_AST = currentAST.root;
				} else if ( ((exprStartSet.member(LA(1)))
						&& ((labelStartSet.member(LA(2)))))) {
					// Plain element: a name, then optional arguments and any number of [ ]
					// suffixes, all as siblings of the name.
					parseLiteral();
					astFactory.addASTChild(currentAST, returnAST);
					switch (LA(1)) {
					case LPAREN: {
						argumentList();
						astFactory.addASTChild(currentAST, returnAST);
						try {
							if (inputState.guessing() == 0) {
								z = false;
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
						break;
					}
					// These tokens may follow a plain name without arguments; any other token is
					// an error here.
					case LITERAL_in:
					case EOL:
					case STRING_PART:
					case STRING_END:
					case COMMA:
					case SEMI:
					case RPAREN:
					case LBRACK:
					case RBRACK:
					case PLUS:
					case MINUS:
					case COLON:
					case QUESTION:
					case LT:
					case GT:
					case LE:
					case GE:
					case STAR:
					case DIV:
					case MOD:
					case EQUAL_EQUAL:
					case NOT_EQUAL:
					case DOT:
					case DOT_DOT:
					case AT:
					case IMPLY: {
						break;
					}
					case LITERAL_and:
					case LITERAL_or:
					case LITERAL_with: {
						break;
					}
					default: {
						throw getNoViableAltException(LT(1), getFilename());
					}
					}
					// Each bracket suffix goes through parenList and makes the element non-plain,
					// so a[1][2] adds two bracket trees.
					while ((LA(1) == LBRACK)) {
						parenList();
						astFactory.addASTChild(currentAST, returnAST);
						try {
							if (inputState.guessing() == 0) {
								z = false;
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					parseAnnotatedExpr_AST = currentAST.root;
				} else {
					throw getNoViableAltException(LT(1), getFilename());
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,callRecoverySet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(startpoint_0_);
			if (fut_1_ != null) {
				fut_1_.run();
			}
		}
		returnAST = parseAnnotatedExpr_AST;
		return z;
	}

	/**
	 * Parses name[(NUMBER)] { . name[(NUMBER)] } inside label(...), keeping the names, dots and
	 * numbers as nodes under LABEL_PATH_EXPR (95); the parentheses leave no nodes. Example: a(2).b
	 * gives a, 2, ., b.
	 */
	public final void parseLabelPath() throws RecognitionException, TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parseLabelPath_AST = null;
		Parser.UserMark startpoint_2_ = null;
		Runnable fut_3_ = null;
		try {
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			{
				{
					switch (LA(1)) {
					case DOT: {
						break;
					}
					case LPAREN: {
						{
							AST tmp3_AST = null;
							{
								match(LPAREN);
								tmp3_AST = astFactory.create(LT(1));
								astFactory.addASTChild(currentAST, tmp3_AST);
								match(NUMBER);
								match(RPAREN);
							}
							break;
						}
					}
					case RPAREN: {
						break;
					}
					default: {
						throw getNoViableAltException(LT(1), getFilename());
					}
					}
				}
				{
					while ((LA(1)==DOT)) {
						AST tmp6_AST = null;
						tmp6_AST = astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp6_AST);
						match(DOT);
						parseLiteral();
						astFactory.addASTChild(currentAST, returnAST);
						{
							switch (LA(1)) {
							case LPAREN: {
								{
									AST tmp7_AST = null;
									{
										match(LPAREN);
										tmp7_AST = astFactory.create(LT(1));
										astFactory.addASTChild(currentAST, tmp7_AST);
										match(NUMBER);
										match(RPAREN);
									}
									break;
								}
							}
							case RPAREN: {
								break;
							}
							case DOT: {
								break;
							}
							default: {
								throw getNoViableAltException(LT(1), getFilename());
							}
							}
						}
					}
				}
			}
			{
				try {
					if (inputState.guessing() == 0) {
						parseLabelPath_AST = currentAST.root;
						parseLabelPath_AST = astFactory.make((new ASTArray( 2)).add(astFactory.create(95,"LABEL_PATH_EXPR")).add(parseLabelPath_AST));
						currentAST.root = parseLabelPath_AST;
						currentAST.child = (((parseLabelPath_AST != null) && (parseLabelPath_AST.getFirstChild() != null)) ? parseLabelPath_AST
								.getFirstChild()
								: parseLabelPath_AST);
						currentAST.advanceChildToEnd();
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
				parseLabelPath_AST = currentAST.root;
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,labelPathFollowSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(startpoint_2_);
			if (fut_3_ != null) {
				fut_3_.run();
			}
		}
		returnAST = parseLabelPath_AST;
	}

	/**
	 * Parses name : type [= default] and wraps it in PARAMETER (101). The colon and = leave no
	 * nodes.
	 */
	public final void parseParameter() throws RecognitionException, TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parseParameter_AST = null;
		Parser.UserMark startpoint_4_ = null;
		Runnable fut_5_ = null;
		try {
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			match(COLON);
			parseDataType();
			astFactory.addASTChild(currentAST, returnAST);
			{
				switch (LA(1)) {
				case COMMA: {
					break;
				}
				case RPAREN: {
					break;
				}
				case EQUAL: {
					{
						match(EQUAL);
						parseText();
						astFactory.addASTChild(currentAST, returnAST);
					}
					break;
				}
				default: {
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
			}
			{
				try {
					if (inputState.guessing() == 0) {
						parseParameter_AST = currentAST.root;
						parseParameter_AST = astFactory.make((new ASTArray( 2)).add(astFactory.create(101,"PARAMETER")).add(parseParameter_AST));
						currentAST.root = parseParameter_AST;
						currentAST.child = (((parseParameter_AST != null) && (parseParameter_AST.getFirstChild() != null)) ? parseParameter_AST
								.getFirstChild()
								: parseParameter_AST);
						currentAST.advanceChildToEnd();
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
				parseParameter_AST = currentAST.root;
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,parameterFollowSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(startpoint_4_);
			if (fut_5_ != null) {
				fut_5_.run();
			}
		}
		returnAST = parseParameter_AST;
	}

	/**
	 * Parses one call argument and returns whether a positional argument may still follow. A
	 * positional argument is an expression alone; a named one is name : [default|soft] expression.
	 * Named arguments always return false, and positional ones return the value passed in.
	 */
	public final boolean parseArgument(   boolean isPositional) throws RecognitionException, TokenStreamException {
		boolean ret = isPositional;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parseArgument_AST = null;
		Parser.UserMark startpoint_6_ = null;
		Runnable fut_7_ = null;
		// The first token is saved, so a positional argument after a named one is reported at its
		// start.
		DVTCustomToken t = (DVTCustomToken) LT(  1);
		try {
			if (((argumentSet.member(LA(1))) && (argumentEndSet.member(LA(2))))) {
				parseText();
				astFactory.addASTChild(currentAST, returnAST);
				try {
					if (inputState.guessing() == 0) {
						parseArgument_AST = currentAST.root;
						// This is only a problem report: the argument is still parsed and added to
						// the tree.
						if (!isPositional && t != null) {
							util.addProblemWithAttributes("*** Error: ", t.getFilename(), t.getLanguageSyntax(), t.getLine(),
									t.getOffset(), t.getLength(),
									"Not allowed positional argument", t.getIndex(),
									null);
						}
						parseArgument_AST = astFactory.make((new ASTArray( 2)).add(astFactory.create(102,"ARGUMENT")).add(parseArgument_AST));
						currentAST.root = parseArgument_AST;
						currentAST.child = (((parseArgument_AST != null) && (parseArgument_AST.getFirstChild() != null)) ? parseArgument_AST
								.getFirstChild()
								: parseArgument_AST);
						currentAST.advanceChildToEnd();
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
				parseArgument_AST = currentAST.root;
			} else if ( ((exprStartSet.member(LA(1)))
					&& ((LA(2) == COLON)))) {
				// The name is parsed as a single-name HIERARCHICAL_EXPR and the colon is kept as a
				// node, so a named argument reads HIERARCHICAL_EXPR, :, optional qualifier, value
				// under ARGUMENT.
				parseHierarchicalExpr();
				astFactory.addASTChild(currentAST, returnAST);
				{
					AST tmp10_AST = null;
					tmp10_AST = astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp10_AST);
					match(COLON);
				}
				{
					switch (LA(1)) {
					case LITERAL_actor:
					case LITERAL_buckets:
					case LITERAL_cover:
					case LITERAL_disable:
					case LITERAL_exp:
					case LITERAL_every:
					case LITERAL_false:
					case LITERAL_first_of:
					case LITERAL_if:
					case LITERAL_ignore:
					case LITERAL_items:
					case LITERAL_match:
					case LITERAL_mix:
					case LITERAL_multi_match:
					case LITERAL_name:
					case LITERAL_not:
					case LITERAL_null:
					case LITERAL_one_of:
					case LITERAL_override:
					case LITERAL_parallel:
					case LITERAL_range:
					case LITERAL_repeat:
					case LITERAL_record:
					case LITERAL_serial:
					case LITERAL_set:
					case LITERAL_text:
					case LITERAL_title:
					case LITERAL_trace:
					case LITERAL_true:
					case LITERAL_try:
					case LITERAL_unit:
					case LITERAL_until:
					case LITERAL_wait:
					case LITERAL_weighted:
					case STRING_PART:
					case STRING_END:
					case LPAREN:
					case LBRACK:
					case PLUS:
					case MINUS:
					case LNOT:
					case DOT:
					case ID:
					case NUMBER: {
						{
							break;
						}
					}
					// default and soft each add a leaf between the colon and the value.
					case LITERAL_default: {
						{
							AST tmp11_AST = null;
							tmp11_AST = astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp11_AST);
							match(LITERAL_default);
						}
						break;
					}
					case LITERAL_soft: {
						{
							AST tmp12_AST = null;
							tmp12_AST = astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp12_AST);
							match(LITERAL_soft);
						}
						break;
					}
					default: {
						throw getNoViableAltException(LT(1), getFilename());
					}
					}
				}
				parseText();
				astFactory.addASTChild(currentAST, returnAST);
				try {
					if (inputState.guessing() == 0) {
						parseArgument_AST = currentAST.root;
						// From here on, positional arguments are reported.
						ret = false;
						parseArgument_AST = astFactory.make((new ASTArray( 2)).add(astFactory.create(102,"ARGUMENT")).add(parseArgument_AST));
						currentAST.root = parseArgument_AST;
						currentAST.child = (((parseArgument_AST != null) && (parseArgument_AST.getFirstChild() != null)) ? parseArgument_AST
								.getFirstChild()
								: parseArgument_AST);
						currentAST.advanceChildToEnd();
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
				parseArgument_AST = currentAST.root;
			} else {
				throw getNoViableAltException(LT(1), getFilename());
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,parameterFollowSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(startpoint_6_);
			if (fut_7_ != null) {
				fut_7_.run();
			}
		}
		returnAST = parseArgument_AST;
		return ret;
	}

	/**
	 * Parses a single name and wraps it in HIERARCHICAL_EXPR with isID set and text taken straight
	 * from the name token, without the text buffer.
	 */
	public final void parseHierarchicalExpr() throws RecognitionException, TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parseHierarchicalExpr_AST = null;
		Parser.UserMark startpoint_8_ = null;
		Runnable fut_9_ = null;
		AST _parseHierarchicalExpr_literal =null;
		try {
			parseLiteral();
			_parseHierarchicalExpr_literal = returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			try {
				if (inputState.guessing() == 0) {
					parseHierarchicalExpr_AST = currentAST.root;
					parseHierarchicalExpr_AST = astFactory.make((new ASTArray( 2)).add(astFactory.create(90,"HIERARCHICAL_EXPR")).add(parseHierarchicalExpr_AST));
					((EAST)parseHierarchicalExpr_AST).addMeta("isID", "isID");
					if(_parseHierarchicalExpr_literal!=null) {
						((EAST)parseHierarchicalExpr_AST).addMeta("text", _parseHierarchicalExpr_literal.getText());
					}
					currentAST.root = parseHierarchicalExpr_AST;
					currentAST.child = (((parseHierarchicalExpr_AST != null) && (parseHierarchicalExpr_AST.getFirstChild() != null)) ? parseHierarchicalExpr_AST
							.getFirstChild()
							: parseHierarchicalExpr_AST);
					currentAST.advanceChildToEnd();
				}
			} catch (Exception e) {
				userExceptionHandler(e);
			}
			parseHierarchicalExpr_AST = currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,hierarchyRecoverySet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(startpoint_8_);
			if (fut_9_ != null) {
				fut_9_.run();
			}
		}
		returnAST = parseHierarchicalExpr_AST;
	}


	/**
	 * Parses name : value, where value is a name, true or false, and wraps it in QUALIFIER (104).
	 * parseItemList uses it for each parenthesised item.
	 */
	public final void parseQualifier() throws RecognitionException, TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parseQualifier_AST = null;
		Parser.UserMark startpoint_10_ = null;
		Runnable fut_11_ = null;
		try {
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			match(COLON);
			{
				switch (LA(1)) {
				case LITERAL_actor:
				case LITERAL_buckets:
				case LITERAL_cover:
				case LITERAL_disable:
				case LITERAL_exp:
				case LITERAL_every:
				case LITERAL_first_of:
				case LITERAL_if:
				case LITERAL_ignore:
				case LITERAL_items:
				case LITERAL_match:
				case LITERAL_mix:
				case LITERAL_multi_match:
				case LITERAL_name:
				case LITERAL_one_of:
				case LITERAL_override:
				case LITERAL_parallel:
				case LITERAL_range:
				case LITERAL_repeat:
				case LITERAL_record:
				case LITERAL_serial:
				case LITERAL_set:
				case LITERAL_text:
				case LITERAL_title:
				case LITERAL_trace:
				case LITERAL_try:
				case LITERAL_unit:
				case LITERAL_until:
				case LITERAL_wait:
				case LITERAL_weighted:
				case ID: {
					{
						parseLiteral();
						astFactory.addASTChild(currentAST, returnAST);
					}
					break;
				}
				case LITERAL_false: {
					{
						AST tmp17_AST = null;
						tmp17_AST = astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp17_AST);
						match(LITERAL_false);
					}
					break;
				}
				case LITERAL_true: {
					{
						AST tmp18_AST = null;
						tmp18_AST = astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp18_AST);
						match(LITERAL_true);
					}
					break;
				}
				default: {
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
			}
			{
				try {
					if (inputState.guessing() == 0) {
						parseQualifier_AST = currentAST.root;
						parseQualifier_AST = astFactory.make((new ASTArray( 2)).add(astFactory.create(104,"QUALIFIER")).add(parseQualifier_AST));
						currentAST.root = parseQualifier_AST;
						currentAST.child = (((parseQualifier_AST != null) && (parseQualifier_AST.getFirstChild() != null)) ? parseQualifier_AST
								.getFirstChild()
								: parseQualifier_AST);
						currentAST.advanceChildToEnd();
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
				parseQualifier_AST = currentAST.root;
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				recover(ex,parameterFollowSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(startpoint_10_);
			if (fut_11_ != null) {
				fut_11_.run();
			}
		}
		returnAST = parseQualifier_AST;
	}

	/**
	 * Display names by token type: index n names type n. The numbers passed to create and setType
	 * in this class, such as 76 for STATEMENTS and 144 for ID, match these entries.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"actor\"",
		"\"and\"",
		"\"buckets\"",
		"\"call\"",
		"\"cover\"",
		"\"def\"",
		"\"default\"",
		"\"disable\"",
		"\"do\"",
		"\"else\"",
		"\"emit\"",
		"\"exp\"",
		"\"empty\"",
		"\"external\"",
		"\"extend\"",
		"\"event\"",
		"\"every\"",
		"\"false\"",
		"\"first_of\"",
		"\"for\"",
		"\"if\"",
		"\"ignore\"",
		"\"import\"",
		"\"in\"",
		"\"items\"",
		"\"is\"",
		"\"keep\"",
		"\"list\"",
		"\"match\"",
		"\"mix\"",
		"\"modifier\"",
		"\"multi_match\"",
		"\"name\"",
		"\"not\"",
		"\"null\"",
		"\"of\"",
		"\"on\"",
		"\"one_of\"",
		"\"or\"",
		"\"override\"",
		"\"parallel\"",
		"\"pass\"",
		"\"range\"",
		"\"repeat\"",
		"\"record\"",
		"\"sample\"",
		"\"scenario\"",
		"\"serial\"",
		"\"set\"",
		"\"soft\"",
		"\"struct\"",
		"\"text\"",
		"\"title\"",
		"\"then\"",
		"\"type\"",
		"\"trace\"",
		"\"true\"",
		"\"try\"",
		"\"undefined\"",
		"\"unit\"",
		"\"until\"",
		"\"wait\"",
		"\"weighted\"",
		"\"with\"",
		"\"$e_code\"",
		"\"$end\"",
		"E_CODE",
		"EOL",
		"INDENT",
		"DEDENT",
		"STRING_PART",
		"STRING_END",
		"STATEMENTS",
		"UNIT",
		"ENUM_ITEM",
		"EXTEND_ENUM",
		"EXTEND_STRUCT",
		"EXTEND_SCENARIO",
		"UNARY_PLUS",
		"UNARY_MINUS",
		"UNARY_LNOT",
		"RANGE_EXPR",
		"RANGE_LEXPR",
		"RANGE_REXPR",
		"LIST_EXPR",
		"CAST_OPERATOR",
		"HIERARCHICAL_EXPR",
		"QUALIFIED_EVENT",
		"QUALIFIED_NAME",
		"DATA_TYPE",
		"LABEL",
		"LABEL_PATH_EXPR",
		"STRUCT_MEMBERS_BLOCK",
		"SCENARIO_INVOCATION_BLOCK",
		"FIELD_DECLARATION",
		"USER_SCENARIO_INVOCATION",
		"USER_MODIFIER_INVOCATION",
		"PARAMETER",
		"ARGUMENT",
		"ARGUMENT_NAME",
		"QUALIFIER",
		"INVALID_CHARS",
		"KEYWORD",
		"INVALID_CHAR",
		"VALID_CHAR",
		"WS",
		"WS_NL_START",
		"SL_COMMENT",
		"ML_COMMENT",
		",",
		";",
		"(",
		")",
		"[",
		"]",
		"{",
		"}",
		"=",
		"+",
		"-",
		"&",
		"|",
		"^",
		"~",
		"!",
		":",
		"?",
		"<",
		">",
		"<=",
		">=",
		"*",
		"/",
		"%",
		"==",
		"!=",
		".",
		"..",
		"@",
		"=>",
		"ID",
		"STRING_SPLIT",
		"NEWLINE",
		"END_OF_FILE",
		"RAW_NEWLINE",
		"NUMBER_DEC",
		"NUMBER_HEX",
		"NUMBER_REAL",
		"NUMBER",
		"IMPORT",
		"FILE_PATH",
		"E_CODE_SECTION"
	};

	/**
	 * Clears tokenTypeToASTClassMap. The constructors call this before building their ASTFactory.
	 */
	protected void resetTokenTypeMap() {
		tokenTypeToASTClassMap = null;
	}


	/**
	 * Builders for the BitSets above. Trailing zero words add no members, so arrays longer than
	 * needed change nothing.
	 */
	private static final long[] eofSetWords() {
		long[] ret = new long[3];

		ret[0] = 2L; 
		return ret;
	}


	private static final long[] literalStartWords() {
		long[] ret = new long[4];

		ret[0] = 8192L; 
		ret[1] = 1125899906842752L;
		return ret;
	}

	private static final long[] exprFollowWords() {
		long[] ret = new long[12];

		ret[0] = -14L; 
		ret[1] = -129L; 
		ret[2] = 268435455L;
		return ret;
	}


	/**
	 * Same words as allButEolWords, so exprFollowStrictSet holds the same tokens as errorSkipSet
	 * and skippableTokenSet.
	 */
	private static final long[] exprFollowStrictWords() {
		long[] ret = new long[12];

		ret[0] = -16L; 
		ret[1] = -129L; 
		ret[2] = 268435455L;
		return ret;
	}


	private static final long[] buildExprStartSet() {
		long[] ret = new long[6];

		ret[0] = -6225705200039982768L; 
		ret[1] = 7L; 
		ret[2] = 65536L;
		return ret;
	}



	private static final long[] primaryStartWords() {
		long[] ret = new long[12];

		ret[0] = -307370691748167712L; 
		ret[1] = -193L; 
		ret[2] = 234881023L;
		return ret;
	}

	private static final long[] buildListRecoverSet() {
		long[] ret = new long[4];

		ret[1] = 128L; 
		return ret;
	}


	/**
	 * Every token type, end of input included: a lookahead test that lets any token through, where
	 * the alternative itself decides.
	 */
	private static final long[] allTokenWords() {
		long[] data = new long[3];
		data[0] = -2L;
		data[1] = -1L;
		data[2] = 268435455L;
		return data;
	}

	/**
	 * Every token type but 71 (end of line): what an error tail skips.
	 */
	private static final long[] allButEolWords() {
		long[] data = new long[3];
		data[0] = -16L;
		data[1] = -129L;
		data[2] = 268435455L;
		return data;
	}

	/**
	 * The relational operators: 27 and 131 to 134.
	 */
	private static final long[] relationalOperatorWords() {
		long[] data = new long[3];
		data[0] = 134217728L;
		data[2] = 120L;
		return data;
	}

	private static final long[] relationFollowWords() {
		long[] ret = new long[12];

		ret[0] = -14L; 
		ret[1] = -1L; 
		ret[2] = 268435455L;
		return ret;
	}

	private static final long[] listFollowWords() {
		long[] ret = new long[6];

		ret[0] = 4948473544736L; 
		ret[1] = 1044272163596536968L; 
		ret[2] = 65534L;
		return ret;
	}



    /**
     * The mk_ builders feed the public sets below. Because they are static methods, the sets can
     * be declared after the rules that read them.
     */
    private static final long[] mk_argumentFollowSet() {
	long[] data = new long[12];
	data[0] = -307370691748167712L;
	data[1] = -449L;
	data[2] = 234881023L;
	return data;
}
    public static final BitSet argumentFollowSet = new BitSet(mk_argumentFollowSet());
    private static final long[] mk_blockFollowSet() {
	long[] data = new long[4];
	data[1]=1125899906842752L;
	return data;
}
    /**
     * Passed to recover by many statement and step rules.
     */
    public static final BitSet blockFollowSet = new BitSet(mk_blockFollowSet());
    private static final long[] mk_operatorStart() {
	long[] data = new long[6];
	data[0]=549755813888L;
	data[1]=128L;
	data[2]=2L;
	return data;
}
    public static final BitSet operatorStart = new BitSet(mk_operatorStart());
    private static final long[] mk_literalStart() {
	long[] data = new long[6];
	data[0]=-6224542997852415152L;
	data[1]=327L;
	data[2]=69633L;
	return data;
}
    /**
     * Decides whether parseStructMembers reads another member.
     */
    public static final BitSet literalStart = new BitSet(mk_literalStart());
    private static final long[] mk_enumRecoverySet() {
	long[] data = new long[4];
	data[1]=18577348462903296L;
	return data;
}
    public static final BitSet enumRecoverySet = new BitSet(mk_enumRecoverySet());
    private static final long[] mk_assignmentFollowSet() {
	long[] data = new long[6];
	data[1]=23080948090276992L;
	data[2]=57346L;
	return data;
}
    public static final BitSet assignmentFollowSet = new BitSet(mk_assignmentFollowSet());
    private static final long[] mk_chainRecoveryTokens() {
	long[] data = new long[6];
	data[0]=550292684800L;
	data[1]=149181737656647816L;
	data[2]=2L;
	return data;
}
    public static final BitSet chainRecoveryTokens = new BitSet(mk_chainRecoveryTokens());
    private static final long[] mk_bracketStartA() {
	long[] data = new long[6];
	data[0]=-6224542997852415150L;
	data[1]=967L;
	data[2]=69633L;
	return data;
}
    public static final BitSet bracketStartA = new BitSet(mk_bracketStartA());
    private static final long[] mk_indexStartB() {
	long[] data = new long[6];
	data[0]=-6225705199905765040L;
	data[1]=7L;
	data[2]=65536L;
	return data;
}
    public static final BitSet indexStartB = new BitSet(mk_indexStartB());
    private static final long[] mk_classBodySet() {
	long[] data = new long[6];
	data[0]=-6225705200039982768L;
	data[1]=7L;
	data[2]=69634L;
	return data;
}
    public static final BitSet classBodySet = new BitSet(mk_classBodySet());
    private static final long[] mk_methodBodySet() {
	long[] data = new long[6];
	data[0]=-6225704100528354992L;
	data[1]=7L;
	data[2]=65536L;
	return data;
}
    public static final BitSet methodBodySet = new BitSet(mk_methodBodySet());
    private static final long[] mk_callFollowSet() {
	long[] data = new long[6];
	data[0]=-5072783283114178224L;
	data[1]=875950127523564551L;
	data[2]=16863235L;
	return data;
}
    public static final BitSet callFollowSet = new BitSet(mk_callFollowSet());
    private static final long[] mk_memberStartSet() {
	long[] data = new long[6];
	data[0]=-6225704100394137264L;
	data[1]=7L;
	data[2]=69632L;
	return data;
}
    public static final BitSet memberStartSet = new BitSet(mk_memberStartSet());
    private static final long[] mk_callStartG() {
	long[] data = new long[6];
	data[0]=-5072783282577307312L;
	data[1]=875950127523564687L;
	data[2]=16863235L;
	return data;
}
    public static final BitSet callStartG = new BitSet(mk_callStartG());
    private static final long[] mk_followSetH() {
	long[] data = new long[6];
	data[0]=-6225705200039982768L;
	data[1]=7L;
	data[2]=65537L;
	return data;
}
    public static final BitSet followSetH = new BitSet(mk_followSetH());
    private static final long[] mk_expressionSet() {
	long[] data = new long[6];
	data[0]=-6225705200039982768L;
	data[1]=7L;
	data[2]=65538L;
	return data;
}
    public static final BitSet expressionSet = new BitSet(mk_expressionSet());
    private static final long[] mk_followSetJ() {
	long[] data = new long[6];
	data[0]=-6225704100394120752L;
	data[1]=7L;
	data[2]=69632L;
	return data;
}
    public static final BitSet followSetJ = new BitSet(mk_followSetJ());
    private static final long[] mk_atomStartSet() {
	long[] data = new long[6];
	data[0]=-6225705200039982768L;
	data[1]=7L;
	data[2]=69632L;
	return data;
}
    public static final BitSet atomStartSet = new BitSet(mk_atomStartSet());
    private static final long[] mk_castFollowL() {
	long[] data = new long[6];
	data[0]=-6225705199503111856L;
	data[1]=12384898975269007L;
	data[2]=69634L;
	return data;
}
    public static final BitSet castFollowL = new BitSet(mk_castFollowL());
    private static final long[] mk_blockRecoverSet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=897905175706995848L;
	data[2]=65534L;
	return data;
}
    public static final BitSet blockRecoverSet = new BitSet(mk_blockRecoverSet());
    private static final long[] mk_followSetN() {
	long[] data = new long[6];
	data[0]=-6225668914939918000L;
	data[1]=327L;
	data[2]=69632L;
	return data;
}
    /**
     * Decides whether listBody and commaList read another member.
     */
    public static final BitSet followSetN = new BitSet(mk_followSetN());
    private static final long[] mk_dataTypeFollowSet() {
	long[] data = new long[6];
	data[0]=-5072783282577307312L;
	data[1]=877076027430407311L;
	data[2]=16863235L;
	return data;
}
    public static final BitSet dataTypeFollowSet = new BitSet(mk_dataTypeFollowSet());
    private static final long[] mk_followSetP() {
	long[] data = new long[4];
	data[1]=136L;
	return data;
}
    public static final BitSet followSetP = new BitSet(mk_followSetP());
    private static final long[] mk_callSet() {
	long[] data = new long[4];
	data[0]=536870912L;
	data[1]=149181737656647816L;
	return data;
}
    public static final BitSet callSet = new BitSet(mk_callSet());
    private static final long[] mk_recoverySet() {
	long[] data = new long[6];
	data[1]=4503599627370624L;
	data[2]=2L;
	return data;
}
    public static final BitSet recoverySet = new BitSet(mk_recoverySet());
    private static final long[] mk_followSetS() {
	long[] data = new long[4];
	data[1]=4503599627370496L;
	return data;
}
    public static final BitSet followSetS = new BitSet(mk_followSetS());
    private static final long[] mk_followSetTRule() {
	long[] data = new long[4];
	data[1]=5066549580791808L;
	return data;
}
    public static final BitSet followSetTRule = new BitSet(mk_followSetTRule());
    private static final long[] mk_argListU() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=887772076545412224L;
	data[2]=61438L;
	return data;
}
    public static final BitSet argListU = new BitSet(mk_argListU());
    private static final long[] mk_assignmentSet() {
	long[] data = new long[4];
	data[1]=18014398509481984L;
	return data;
}
    public static final BitSet assignmentSet = new BitSet(mk_assignmentSet());
    private static final long[] mk_indexListW() {
	long[] data = new long[6];
	data[0]=-5072783283114178224L;
	data[1]=875950127523564551L;
	data[2]=16846851L;
	return data;
}
    public static final BitSet indexListW = new BitSet(mk_indexListW());
    private static final long[] mk_primaryStartSet() {
	long[] data = new long[6];
	data[0]=-6225705200039966384L;
	data[1]=7L;
	data[2]=65536L;
	return data;
}
    public static final BitSet primaryStartSet = new BitSet(mk_primaryStartSet());
    private static final long[] mk_postfixFollowSet() {
	long[] data = new long[6];
	data[0]=-6225705200039982640L;
	data[1]=7L;
	data[2]=65536L;
	return data;
}
    public static final BitSet postfixFollowSet = new BitSet(mk_postfixFollowSet());
    private static final long[] mk_literalStartSet() {
	long[] data = new long[6];
	data[0]=-6225705199503111856L;
	data[1]=11258999068426383L;
	data[2]=69634L;
	return data;
}
    public static final BitSet literalStartSet = new BitSet(mk_literalStartSet());
    private static final long[] mk_blockRecoverySet() {
	long[] data = new long[6];
	data[0]=536870912L;
	data[1]=128L;
	data[2]=2L;
	return data;
}
    public static final BitSet blockRecoverySet = new BitSet(mk_blockRecoverySet());
    private static final long[] mk_argumentSet() {
	long[] data = new long[6];
	data[0]=-5072783283114178224L;
	data[1]=875950127523564551L;
	data[2]=16846849L;
	return data;
}
    /**
     * Tested by parseArgument, parseQualifiedEvent and parseNameList to see whether an expression
     * can start.
     */
    public static final BitSet argumentSet = new BitSet(mk_argumentSet());
    private static final long[] mk_argumentEndSet() {
	long[] data = new long[6];
	data[0]=-5072778884396578448L;
	data[1]=881016677104356359L;
	data[2]=16891901L;
	return data;
}
    public static final BitSet argumentEndSet = new BitSet(mk_argumentEndSet());
    private static final long[] mk_followSetAd() {
	long[] data = new long[6];
	data[0]=-6224542997852398638L;
	data[1]=839L;
	data[2]=69633L;
	return data;
}
    public static final BitSet followSetAd = new BitSet(mk_followSetAd());
    private static final long[] mk_followSetAe() {
	long[] data = new long[6];
	data[0]=-6224542997852390446L;
	data[1]=967L;
	data[2]=69635L;
	return data;
}
    public static final BitSet followSetAe = new BitSet(mk_followSetAe());
    private static final long[] mk_bindingRecoverySet() {
	long[] data = new long[4];
	data[0]=8192L;
	data[1]=128L;
	return data;
}
    public static final BitSet bindingRecoverySet = new BitSet(mk_bindingRecoverySet());
    private static final long[] mk_assignFollowSet() {
	long[] data = new long[6];
	data[0]=-6224542997852390446L;
	data[1]=839L;
	data[2]=69633L;
	return data;
}
    public static final BitSet assignFollowSet = new BitSet(mk_assignFollowSet());
    private static final long[] mk_declarationRecoverySet() {
	long[] data = new long[6];
	data[0]=-5072783283114178224L;
	data[1]=875950127523564551L;
	data[2]=16863233L;
	return data;
}
    public static final BitSet declarationRecoverySet = new BitSet(mk_declarationRecoverySet());
    private static final long[] mk_callArgSet() {
	long[] data = new long[6];
	data[0]=-6225705199503111856L;
	data[1]=11258999068426383L;
	data[2]=69632L;
	return data;
}
    public static final BitSet callArgSet = new BitSet(mk_callArgSet());
    private static final long[] mk_invocationArgSet() {
	long[] data = new long[6];
	data[0]=-6225670015667877424L;
	data[1]=71L;
	data[2]=69632L;
	return data;
}
    /**
     * Decides whether parseScenarioInvocationBlock reads another step.
     */
    public static final BitSet invocationArgSet = new BitSet(mk_invocationArgSet());
    private static final long[] mk_castSet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=888897976452254856L;
	data[2]=61438L;
	return data;
}
    public static final BitSet castSet = new BitSet(mk_castSet());
    private static final long[] mk_rangeSet() {
	long[] data = new long[6];
	data[0]=-6225705199503111856L;
	data[1]=12384898975269007L;
	data[2]=69632L;
	return data;
}
    public static final BitSet rangeSet = new BitSet(mk_rangeSet());
    private static final long[] mk_arrowSet() {
	long[] data = new long[6];
	data[1]=23080948090276992L;
	data[2]=57350L;
	return data;
}
    public static final BitSet arrowSet = new BitSet(mk_arrowSet());
    private static final long[] mk_lambdaSet() {
	long[] data = new long[6];
	data[0]=4398046511104L;
	data[1]=23080948090276992L;
	data[2]=57350L;
	return data;
}
    public static final BitSet lambdaSet = new BitSet(mk_lambdaSet());
    private static final long[] mk_dotSet() {
	long[] data = new long[6];
	data[0]=4398046511136L;
	data[1]=23080948090276992L;
	data[2]=57350L;
	return data;
}
    private static final long[] mk_selectorSet() {
	long[] data = new long[6];
	data[0]=134217728L;
	data[2]=120L;
	return data;
}
    public static final BitSet selectorSet = new BitSet(mk_selectorSet());
    private static final long[] mk_pairSet() {
	long[] data = new long[6];
	data[0]=-6225700801859253904L;
	data[1]=23080948090276999L;
	data[2]=126078L;
	return data;
}
    public static final BitSet pairSet = new BitSet(mk_pairSet());
    private static final long[] mk_pathSet() {
	long[] data = new long[6];
	data[0]=-5071616682343212046L;
	data[1]=900156975520681935L;
	data[2]=16908287L;
	return data;
}
    public static final BitSet pathSet = new BitSet(mk_pathSet());
    private static final long[] mk_atomSet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=23080948090276992L;
	data[2]=60542L;
	return data;
}
    public static final BitSet atomSet = new BitSet(mk_atomSet());
    private static final long[] mk_closeAt() {
	long[] data = new long[6];
	data[0]=4398046511136L;
	data[1]=23080948090276992L;
	data[2]=60422L;
	return data;
}
    public static final BitSet closeAt = new BitSet(mk_closeAt());
    private static final long[] mk_attributeSet() {
	long[] data = new long[6];
	data[0]=-5072778884396578448L;
	data[1]=875950127523564551L;
	data[2]=16891901L;
	return data;
}
    public static final BitSet attributeSet = new BitSet(mk_attributeSet());
    private static final long[] mk_primaryLoopTokens() {
	long[] data = new long[6];
	data[0]=-5072778884396578448L;
	data[1]=894527475986467847L;
	data[2]=16891901L;
	return data;
}
    public static final BitSet primaryLoopTokens = new BitSet(mk_primaryLoopTokens());
    private static final long[] mk_endSet() {
	long[] data = new long[6];
	data[2]=8192L;
	return data;
}
    public static final BitSet endSet = new BitSet(mk_endSet());
    private static final long[] mk_dottedNameTokens() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=887772076545412224L;
	data[2]=60542L;
	return data;
}
    public static final BitSet dottedNameTokens = new BitSet(mk_dottedNameTokens());
    private static final long[] mk_nameListTokens() {
	long[] data = new long[6];
	data[0]=-5072783420553131696L;
	data[1]=11258999068429319L;
	data[2]=16846848L;
	return data;
}
    public static final BitSet nameListTokens = new BitSet(mk_nameListTokens());
    private static final long[] mk_expressionListTokens() {
	long[] data = new long[6];
	data[0]=-6225700801322382992L;
	data[1]=899031075613838471L;
	data[2]=131070L;
	return data;
}
    public static final BitSet expressionListTokens = new BitSet(mk_expressionListTokens());
    private static final long[] mk_callRecoverySet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=888897976452254856L;
	data[2]=65534L;
	return data;
}
    public static final BitSet callRecoverySet = new BitSet(mk_callRecoverySet());
    private static final long[] mk_labelStartSet() {
	long[] data = new long[6];
	data[0]=4398180728864L;
	data[1]=900156975520681096L;
	data[2]=65534L;
	return data;
}
    public static final BitSet labelStartSet = new BitSet(mk_labelStartSet());
    private static final long[] mk_hierarchyRecoverySet() {
	long[] data = new long[6];
	data[2]=2L;
	return data;
}
    public static final BitSet hierarchyRecoverySet = new BitSet(mk_hierarchyRecoverySet());
    
}
