package ro.evvono.msdldt.parser;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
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

public class MSDLParser extends LLkParser implements MSDLParserTokenTypes {

	protected StringBuilder textBuffer;
	
	private boolean collectingText;
	private int tokensSinceReset;

	protected MSDLCompiler compiler;
	protected MSDLUtil util;
	protected RfProject project;
	protected boolean hasErrors;

	protected boolean importsAllowed = true;

	/**
	 * True only for a token of type 144 whose exact text is in keywordSet; the lookup is
	 * case-sensitive, and a null token gives false.
	 */
	private boolean isUnitToken(Token token) {
		if ((token != null) && (token.getType() == 144)
				&& (keywordSet.contains(token.getText()))) {
			return true;
		}
		return false;
	}

	protected MSDLParser(TokenBuffer tokenBuf, int k) {
		super(tokenBuf, k);
		tokenNames = _tokenNames;
		buildTokenTypeASTClassMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	public MSDLParser(TokenBuffer tokenBuf) {
		this(tokenBuf, 2);
	}

	protected MSDLParser(TokenStream lexer, int k) {
		super(lexer, k);
		tokenNames = _tokenNames;
		buildTokenTypeASTClassMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	public MSDLParser(TokenStream lexer) {
		this(lexer, 2);
	}

	public MSDLParser(ParserSharedInputState state) {
		super(state, 2);
		tokenNames = _tokenNames;
		buildTokenTypeASTClassMap();
		astFactory = new ASTFactory(getTokenTypeToASTClassMap());
	}

	public final void separator() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST separator_AST = null;
		UserMark sepMark = null;
		Runnable afterSep = null;

		try { // for error handling
			switch (LA(1)) {
				case 71: {
					Token st = null;
					AST st_AST = null;
					st = LT(1);
					st_AST = (AST) astFactory.create(st);
					astFactory.addASTChild(currentAST, st_AST);
					match(71);
					separator_AST = (AST) currentAST.root;
					break;
				}
				case 114: {
					Token sc = null;
					AST sc_AST = null;
					sc = LT(1);
					sc_AST = (AST) astFactory.create(sc);
					astFactory.addASTChild(currentAST, sc_AST);
					match(114);
					separator_AST = (AST) currentAST.root;
					break;
				}
				default: {
					throw getNoViableAltException(LT(1), getFilename());
				}
			}
		} catch (RecognitionException ex) {
			// Errors are reported only outside guessing; during a predicate they are rethrown so
			// that the predicate just fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
				recover(ex, eofSet);
			} else {
				throw ex;
			}
		} finally {
			userRelease(sepMark);
			if (afterSep != null) {
				afterSep.run();
			}
		}
		returnAST = separator_AST;
	}

	public final void terminator() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST terminator_AST = null;
		UserMark termMark = null;
		Runnable afterTerm = null;

		try { // for error handling
			switch (LA(1)) {
				case 73: {
					match(73);
					terminator_AST = (AST) currentAST.root;
					break;
				}
				// Token 1 also counts as a terminator, so a block may end at end of input.
				case 1: {
					match(1);
					terminator_AST = (AST) currentAST.root;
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

	public final void statements() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statements_AST = null;
		UserMark stmtsMark = null;
		Runnable afterStmts = null;

		try { // for error handling
			{
				// An optional leading 71; any other first token must be in annotationFollowSet or
				// the rule fails.
				if (LA(1) == 71) {
					match(71);
				} else if (!annotationFollowSet.member(LA(1))) {
					throw getNoViableAltException(LT(1), getFilename());
				}
			}
			{
				// Each statement must be closed by a 71; the loop stops at the first token that
				// cannot start a statement, and 1 must follow it.
				_loop20: do {
					if ((exprFollowStrictSet.member(LA(1)))) {
						statement();
						astFactory.addASTChild(currentAST, returnAST);
						match(71);
					} else {
						break _loop20;
					}

				} while (true);
			}
			match(1);
			if (inputState.guessing() == 0) {
				try {
					statements_AST = (AST) currentAST.root;
					statements_AST = (AST) astFactory
							.make((new ASTArray(2)).add(
									(AST) astFactory.create(76,
											"STATEMENTS")).add(statements_AST));
					currentAST.root = statements_AST;
					currentAST.child = statements_AST != null
							&& statements_AST.getFirstChild() != null ? statements_AST
							.getFirstChild()
							: statements_AST;
					currentAST.advanceChildToEnd();
				} catch (Exception err) {
					userExceptionHandler(err);
				}
			}
			statements_AST = (AST) currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);

				// On error the partial children are still wrapped in a STATEMENTS node, so the
				// caller always gets a root node.
				AST tmp = currentAST.root;
				statements_AST = (AST) astFactory
						.make((new ASTArray(2)).add(
								(AST) astFactory.create(76,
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

	public final void statement() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST statement_AST = null;
		UserMark stmtMark = null;
		Runnable afterStmt = null;

		try { // for error handling
			switch (LA(1)) {
				case 4:
				case 18:
				case 34:
				case 50:
				case 54:
				case 58: {
					switch (LA(1)) {
						case 4: {
							sourceDeclaration();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case 34: {
							parseOptionalDecl();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case 50: {
							parseModifiedItem();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case 54: {
							parseScopedItem();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case 58: {
							namedBlock();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						default: {
							// Two predicates try, in order, 18 literal 140 for an assignment and
							// then 18 literal 129 117 for a block; if neither matches, a plain
							// element is parsed. Each predicate rewinds the input, so the chosen
							// rule reads from the start again.
							boolean synPredMatched28 = false;
							if (((LA(1) == 18) && (exprStartSet
									.member(LA(2))))) {
								int _m28 = mark();
								synPredMatched28 = true;
								inputState.incGuessing();
								try {
									{
										match(18);
										parseLiteral();
										match(140);
									}
								} catch (RecognitionException pe) {
									synPredMatched28 = false;
								}
								rewind(_m28);
								inputState.decGuessing(synPredMatched28);
							}
							if (synPredMatched28) {
								parseAssignmentNode();
								astFactory.addASTChild(currentAST, returnAST);
								break;
							}

							boolean synPredMatched30 = false;
							if (((LA(1) == 18) && (exprStartSet
									.member(LA(2))))) {
								int _m30 = mark();
								synPredMatched30 = true;
								inputState.incGuessing();
								try {
									{
										match(18);
										parseLiteral();
										match(129);
										match(117);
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

							if (((LA(1) == 18) && (exprStartSet
									.member(LA(2))))) {
								parseElement();
								astFactory.addASTChild(currentAST, returnAST);
								break;
							}

							throw getNoViableAltException(LT(1), getFilename());
						}
					}
					// Once any declaration of these kinds is parsed, later imports are reported as
					// misplaced instead of being loaded.
					if (inputState.guessing() == 0) {
						try {
							importsAllowed = false;
						} catch (Exception err) {
							userExceptionHandler(err);
						}
					}
					statement_AST = (AST) currentAST.root;
					break;
				}
				case 70: {
					{
						AST tmp52_AST = null;
						tmp52_AST = (AST) astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp52_AST);
						match(70);
					}
					statement_AST = (AST) currentAST.root;
					break;
				}
				case 153: {
					importStatement();
					astFactory.addASTChild(currentAST, returnAST);
					statement_AST = (AST) currentAST.root;
					break;
				}
				default:
					if ((declarationStartSet.member(LA(1)))) {
						parseSkipTokens();
						astFactory.addASTChild(currentAST, returnAST);
						statement_AST = (AST) currentAST.root;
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
			tmp53_AST = (AST) astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp53_AST);
			Token m1 = LT(1);
			match(153);
			f = LT(1);
			AST f_AST_in = (AST) astFactory.create(f);
			astFactory.addASTChild(currentAST, f_AST_in);
			match(154);
			if (inputState.guessing() == 0) {
				try {
					// A file is imported only while imports are still allowed, no errors have been
					// recorded, and the name is not the "[file not found]" text.
					if (importsAllowed) {
						if ((f != null) && (!hasErrors)
								&& (!"[file not found]".equals(f.getText()))) {
							compiler.importFile(project, f.getText());
						}
					} else {
						if (m1 != null) {
							// Here the import came after other statements, so it is reported at
							// the import keyword's position and its length.
							HashMap tok = new HashMap();
							util.reportProblem(
									"*** Error: ",
									getFilename(),
									((DVTCustomToken) m1).getResource(),
									m1.getLine(),
									m1.getOffset(),
									((Token) m1).getText().length(),
									"Import statement should be placed before other statements kind",
									util.getActiveSource().getIndex(), tok);
						}
					}
				} catch (Exception err) {
					userExceptionHandler(err);
				}

			}
			importStatement_AST = (AST) currentAST.root;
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

	public final void sourceDeclaration() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST sourceDeclaration_AST = null;
		UserMark srcMark = null;
		Runnable afterSrc = null;

		try { // for error handling
			AST tmp55_AST = null;
			tmp55_AST = (AST) astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp55_AST);
			match(4);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			boolean synPredMatched44 = false;
			// The predicate checks that 129 is followed by a literal before taking the name
			// branch; otherwise 129 is left to start structMembers.
			if (((LA(1) == 129) && (exprStartSet.member(LA(2))))) {
				int _m44 = mark();
				synPredMatched44 = true;
				inputState.incGuessing();
				try {
					{
						match(129);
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
				tmp57_AST = (AST) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp57_AST);
				match(129);
				parseLiteral();
				astFactory.addASTChild(currentAST, returnAST);
				{
					switch (LA(1)) {
						case 115: {
							parseItemList();
							astFactory.addASTChild(currentAST, returnAST);
							break;
						}
						case 129:
						case 71: {
							break;
						}
						default: {
							throw getNoViableAltException(LT(1), getFilename());
						}
					}
				}
			} else {
				// Without the optional part, the next token must be 71 or 129, and the token after
				// it must be in endSet2.
				if ((LA(1) != 71 && LA(1) != 129)
						|| !endSet2.member(LA(2))) {
					throw getNoViableAltException(LT(1), getFilename());
				}

			}
			{
				switch (LA(1)) {
					case 71: {
						break;
					}
					case 129: {
						structMembers();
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
					sourceDeclaration_AST = (AST) currentAST.root;
					// The end position is taken from the last consumed token, which is the final
					// token of the declaration.
					if (sourceDeclaration_AST != null) {
						((EAST) sourceDeclaration_AST).addMeta("endLineInfo",
								positionOf(LT(0)));
					}
				} catch (Exception err) {
					userExceptionHandler(err);
				}

			}
			sourceDeclaration_AST = (AST) currentAST.root;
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

	public final void namedBlock() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST namedBlock_AST = null;
		UserMark namedBlockMark = null;
		Runnable afterNamedBlock = null;

		try { // for error handling
			AST tmp68_AST = null;
			tmp68_AST = (AST) astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp68_AST);
			match(58);
			parseLiteral();
			astFactory.addASTChild(currentAST, returnAST);
			match(129);
			match(117);
			{
				// The body may be empty, in which case 118 follows at once; items are separated by
				// 113.
				switch (LA(1)) {
					case 4:
					case 6:
					case 8:
					case 11:
					case 15:
					case 20:
					case 22:
					case 24:
					case 25:
					case 28:
					case 32:
					case 33:
					case 35:
					case 36:
					case 41:
					case 43:
					case 44:
					case 46:
					case 47:
					case 48:
					case 51:
					case 52:
					case 55:
					case 56:
					case 59:
					case 61:
					case 63:
					case 64:
					case 65:
					case 66:
					case 144: {
						parseEnumItem();
						astFactory.addASTChild(currentAST, returnAST);
						{
							_loop50: do {
								if ((LA(1) == 113)) {
									match(113);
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
					case 118: {
						break;
					}
					default: {
						throw getNoViableAltException(LT(1), getFilename());
					}
				}
			}
			match(118);
			if (inputState.guessing() == 0) {
				try {
					namedBlock_AST = (AST) currentAST.root;
					if (namedBlock_AST != null) {
						((EAST) namedBlock_AST).addMeta("endLineInfo",
								positionOf(LT(0)));
					}
				} catch (Exception err) {
					userExceptionHandler(err);
				}

			}
			namedBlock_AST = (AST) currentAST.root;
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

	public static final BitSet eofSet = new BitSet(eofSetWords());

	public static final BitSet blockRecoverySet2 = new BitSet(
			literalStartWords());

	public static final BitSet annotationFollowSet = new BitSet(
			exprFollowWords());

	public static final BitSet exprFollowStrictSet = new BitSet(
			exprFollowStrictWords());

	public static final BitSet exprStartSet = new BitSet(buildExprStartSet());

	public static final BitSet declarationStartSet = new BitSet(
			primaryStartWords());

	public static final BitSet dotSet = new BitSet(buildListRecoverSet());

	public static final BitSet endSet2 = new BitSet(relationFollowWords());

	public static final BitSet blockEndSet = new BitSet(listFollowWords());

	public static final BitSet chainRecoveryTokens = new BitSet(
			buildCloseParenSet());

	/**
	 * Text is gathered only outside guessing, so tokens consumed during a syntactic predicate and
	 * then rewound are never appended twice.
	 */
	public final void consume() throws TokenStreamException {
		super.consume();
		if (inputState.guessing() == 0) {
			// Any real consumption clears this counter, so it counts tokens only since the last
			// consume outside guessing.
			tokensSinceReset = 0;
			if (collectingText) {
				String tokText = ((DVTCustomToken) LT(0)).getText();
				// A token with null text adds nothing and leaves the buffer untouched.
				if (tokText == null) {
					return;
				}
				if (textBuffer == null) {
					textBuffer = new StringBuilder();
				} else if (textBuffer.length() > 0
						&& Character.isJavaIdentifierPart(textBuffer
								.charAt(textBuffer.length() - 1))
						&& tokText.length() > 0
						&& Character.isJavaIdentifierPart(tokText.charAt(0))) {
					textBuffer.append(' ');
				}
				textBuffer.append(tokText);
			}
		}
	}

	/**
	 * The given follow set is ignored; recovery always skips up to token 71 and leaves it
	 * unconsumed, so every caller resumes at the same token whatever set it passes.
	 */
	public void recover(RecognitionException ex, BitSet tokenSet)
			throws TokenStreamException {

		consumeUntil(71);
	}

	/**
	 * Problems are reported only when a project is set; otherwise errors are silently dropped.
	 */
	public final void reportError(RecognitionException ex) {

		try {
			if (project == null)
				return;

			String mess = ex.getMessage();

			
			DVTCustomToken t = (DVTCustomToken) LT(0);
			
			// The offending token held by the exception is preferred over the last consumed token,
			// falling back to LT(1) only when neither is available.
			if (ex instanceof MismatchedTokenException) {
				t = (DVTCustomToken) ((MismatchedTokenException) ex).token;
			} else if (ex instanceof NoViableAltException) {
				t = (DVTCustomToken) ((NoViableAltException) ex).token;
			}
			
			if (t == null)
				t = (DVTCustomToken) LT(1);

			if (t == null) {
				return;
			}

			// A type 72 token is reported one line and one column further on, and its message is
			// replaced; this changes the token object itself, not a copy.
			if (t.getType() == 72) {
				t.setLine(t.getLine() + 1);
				t.setOffset(t.getOffset() + 1);
				mess = "Unexpected indent";
			}

			// The library's message for a null token at end of input is reworded only when the
			// next token really is EOF.
			if (LA(1) == Token.EOF_TYPE && "Unexpected token 'null'".equals(mess)) {
				mess = "Unexpected end of file";
			}
			
			util.reportProblem("*** Error: ", t.getFilename(), t.getResource(),
					t.getLine(), t.getOffset(), t.getLength(), mess, t.getSourceIndex(),
					null);
		} catch (TokenStreamException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns everything collected from index m onwards, or "" if nothing has been collected yet;
	 * m must not exceed the buffer length.
	 */
	private final String textFrom(int m) {
		if (textBuffer == null) {
			return "";
		}
		return textBuffer.substring(m);
	}

	/**
	 * Recognition and token stream errors are rethrown so that the normal ANTLR recovery runs; any
	 * other exception from an action is only logged and parsing continues.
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
		DVTLogger.INSTANCE.logError(e);
	}

	/**
	 * Gives "line:col"; for an EOF token (type 1) the column is moved back by one, so EOF at 12:5
	 * gives "12:4".
	 */
	private String positionOf(Token tok) {
		int l = tok.getLine();
		int c = tok.getOffset();
		if (tok.getType() == 1) {
			c -= 1;
		}
		return Integer.toString(l) + ':' + Integer.toString(c);
	}

	/**
	 * Builds a LineInfo from the node's line and offset, with -1 for the third argument; the node
	 * must be an EAST.
	 */
	private LineInfo lineInfoOf(AST a) {
		int l = ((EAST) a).getLine();
		int c = ((EAST) a).getOffset();
		return new LineInfo(l, c, -1);
	}

	/**
	 * Uses li.realOffset as the node's offset; the node must be an EAST.
	 */
	private void applyLineInfo(AST a, LineInfo li) {
		((EAST) a).setLine(li.line);
		((EAST) a).setOffset(li.realOffset);
	}

	/**
	 * Every entry is copied into keywordSet, which isUnitToken tests against, so adding or
	 * removing a name here changes which tokens of type 144 count as unit tokens.
	 */
	public static final String[] unitNames = new String[] { 
		"nm_per_ms_cubed", "mpspsps", "meter_per_sec_cubed", "mile_per_sec_cubed", "kphps",
		"mpsps", "meter_per_sec_sqr", "mile_per_hour_per_sec", "deg", "degree", "rad", "radian",
		"degree_per_second", "radian_per_second", "mm", "millimeter", "cm", "centimeter", "in", "inch",
		"feet", "m", "meter", "km", "kilometer", "mile", "kph", "kilometer_per_hour", "mph",
		"mile_per_hour", "meter_per_second", "mps", "c", "celsius", "f", "fahrenheit", "ms",
		"millisecond", "s", "sec", "second", "min", "minute", "hr", "hour", "kg", "kilogram", "ton" };
	
	public static final Set<String> keywordSet = new HashSet<String>(Arrays.asList(unitNames));

}
