package ro.evvono.msdldt.parser;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.Parser;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MSDLParser extends LLkParser implements MSDLParserTokenTypes {
	protected MSDLUtil util;

	protected StringBuilder textBuffer;

	protected MSDLCompiler compiler;

	protected boolean hasErrors;

	public static final Set<String> nameSet = new HashSet<>(Arrays.asList(MSDLParser.nameList));

	public static final BitSet argumentFollowSet = new BitSet(argumentFollowSetWords());

	public static final BitSet argumentListFollowSet = new BitSet(argumentListFollowSetWords());

	public static final BitSet labelPathFollowSet = new BitSet(labelPathFollowSetWords());

	public static final BitSet parameterFollowSet = new BitSet(parameterFollowSetWords());

	public static final BitSet postfixFollowSet = new BitSet(postfixFollowSetWords());

	public static final BitSet argumentSet = new BitSet(argumentSetWords());

	public static final BitSet argumentEndSet = new BitSet(argumentEndSetWords());

	public static final BitSet callRecoverySet = new BitSet(callRecoverySetWords());

	public static final BitSet labelStartSet = new BitSet(labelStartSetWords());

	public static final BitSet hierarchyRecoverySet = new BitSet(hierarchyRecoverySetWords());

	/**
	 * Returns true only when the bare literal is parsed with nothing after it. The label form, the
	 * cast form, an argument list or any paren list sets the result to false. Callers can use this
	 * to tell a plain name from an annotated one.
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
			if (((exprStartSet.member(LA(1))) && (LA(2) == 115))) {
				// mark() and rewind() make the trial parse consume nothing. While guessing is
				// above zero, actions are skipped and errors are rethrown instead of being
				// reported, so a failed trial leaves no AST and no diagnostics.
				int _m3 = mark();
				synPredMatched3 = true;
				inputState.incGuessing();
				try {
					{
						if (!("label".equals(LT(1).getText()))) {
							throw getSemanticException(" \"label\".equals(LT(1).getText()) ");
						}
						parseLiteral();
						match(115);
						parseLabelPath();
						match(116);
					}
				} catch (RecognitionException pe) {
					// A failed trial only clears the flag. The real parse below then takes another
					// alternative or reports a no-viable-alternative error.
					synPredMatched3 = false;
				}
				rewind(_m3);
				inputState.decGuessing( synPredMatched3);
			}
			if (synPredMatched3) {
				// Same token sequence as the predicate, parsed again for real so that AST children
				// are built. Only the label path's tree is added, so the leading literal and the
				// brackets leave no node.
				parseLiteral();
				match(115);
				parseLabelPath();
				astFactory.addASTChild(currentAST, returnAST);
				match(116);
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
				if (((exprStartSet.member(LA(1))) && (LA(2) == 115))) {
					int _m62 = mark();
					synPredMatched62 = true;
					inputState.incGuessing();
					try {
						{
							if (!("as".equals(LT(1).getText()))) {
								throw getSemanticException(" \"as\".equals(LT(1).getText()) ");
							}
							parseLiteral();
							match(115);
							parseDataType();
							match(116);
						}
					} catch (RecognitionException pe) {
						synPredMatched62 = false;
					}
					rewind(_m62);
					inputState.decGuessing( synPredMatched62);
				}
				if (synPredMatched62) {
					parseLiteral();
					match(115);
					parseDataType();
					astFactory.addASTChild(currentAST, returnAST);
					match(116);
					try {
						if (inputState.guessing() == 0) {
							z = false;
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
					// Wraps everything collected so far under a new CAST_OPERATOR root. child is
					// then moved to the last child so any later addASTChild appends after it
					// rather than replacing it.
					try {
						if (inputState.guessing() == 0) {
							parseAnnotatedExpr_AST = currentAST.root;
							parseAnnotatedExpr_AST = (AST) astFactory.make((new ASTArray( 2)).add(astFactory.create(89,"CAST_OPERATOR")).add(parseAnnotatedExpr_AST));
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
					parseLiteral();
					astFactory.addASTChild(currentAST, returnAST);
					// Anything in the listed token sets is accepted as the end of a bare literal.
					// Only token 115 opens an argument list, and any other token is a syntax error
					// here.
					switch (LA(1)) {
					case 115: {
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
					case 27:
					case 71:
					case 74:
					case 75:
					case 113:
					case 114:
					case 116:
					case 117:
					case 118:
					case 122:
					case 123:
					case 129:
					case 130:
					case 131:
					case 132:
					case 133:
					case 134:
					case 135:
					case 136:
					case 137:
					case 138:
					case 139:
					case 140:
					case 141:
					case 142:
					case 143: {
						break;
					}
					case 5:
					case 42:
					case 67: {
						break;
					}
					default: {
						throw getNoViableAltException(LT(1), getFilename());
					}
					}
					// Zero or more paren lists may follow. Each one is appended as a sibling under
					// the same root.
					while ((LA(1) == 117)) {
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
			// Errors are reported and recovered from only in a real parse. Inside an outer
			// predicate the exception must propagate so that the predicate fails.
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
	 * Builds LABEL_PATH_EXPR: a literal, optionally followed by one bracketed token of type 152.
	 * This is followed by zero or more repetitions of token 140 plus another literal, each with
	 * the same optional bracketed part. Only the type-152 token is kept from a bracketed part; the
	 * brackets themselves are matched without nodes.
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
					// A path may end right after its first literal (token 116) or continue with
					// token 140. Any other token is rejected.
					switch (LA(1)) {
					case 140: {
						break;
					}
					case 115: {
						{
							AST tmp3_AST = null;
							{
								match(115);
								tmp3_AST = (AST) astFactory.create(LT(1));
								astFactory.addASTChild(currentAST, tmp3_AST);
								match(152);
								match(116);
							}
							break;
						}
					}
					case 116: {
						break;
					}
					default: {
						throw getNoViableAltException(LT(1), getFilename());
					}
					}
				}
				{
					// Each separator token is kept as a node, so consumers see the segment
					// boundaries in the tree.
					while ((LA(1)==140)) {
						AST tmp6_AST = null;
						tmp6_AST = (AST) astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp6_AST);
						match(140);
						parseLiteral();
						astFactory.addASTChild(currentAST, returnAST);
						{
							switch (LA(1)) {
							case 115: {
								{
									AST tmp7_AST = null;
									{
										match(115);
										tmp7_AST = (AST) astFactory.create(LT(1));
										astFactory.addASTChild(currentAST, tmp7_AST);
										match(152);
										match(116);
									}
									break;
								}
							}
							case 116: {
								break;
							}
							case 140: {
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
						parseLabelPath_AST = (AST) astFactory.make((new ASTArray( 2)).add(astFactory.create(95,"LABEL_PATH_EXPR")).add(parseLabelPath_AST));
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
	 * Builds PARAMETER from name, token 129 and data type. Token 121 adds an optional default
	 * text. The parameter ends cleanly at token 113 or 116.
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
			match(129);
			parseDataType();
			astFactory.addASTChild(currentAST, returnAST);
			{
				switch (LA(1)) {
				case 113: {
					break;
				}
				case 116: {
					break;
				}
				case 121: {
					{
						match(121);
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
						parseParameter_AST = (AST) astFactory.make((new ASTArray( 2)).add(astFactory.create(101,"PARAMETER")).add(parseParameter_AST));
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
	 * isPositional says whether positional arguments are still allowed at this point. The returned
	 * value is passed into the next call, so once a named argument has been seen, every later
	 * positional one is reported.
	 */
	public final boolean parseArgument(   boolean isPositional) throws RecognitionException, TokenStreamException {
		boolean ret = isPositional;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parseArgument_AST = null;
		Parser.UserMark startpoint_6_ = null;
		Runnable fut_7_ = null;
		// The first token is captured before parsing so that the error location points at the
		// start of the argument. The cast assumes the lexer produces DVTCustomToken instances.
		DVTCustomToken t = (DVTCustomToken) LT(  1);
		try {
			// Two tokens of lookahead decide the form. A text followed by an argument-end token is
			// positional. A name followed by token 129 is named.
			if (((argumentSet.member(LA(1))) && (argumentEndSet.member(LA(2))))) {
				parseText();
				astFactory.addASTChild(currentAST, returnAST);
				try {
					if (inputState.guessing() == 0) {
						parseArgument_AST = currentAST.root;
						// A positional argument after a named one is reported but still built as
						// an ARGUMENT node, so parsing continues without a syntax error.
						if (!isPositional && t != null) {
							util.reportProblem("*** Error: ", t.getFilename(), t.getSourceFile(), t.getLine(),
									t.getOffset(), t.getLength(),
									"Not allowed positional argument", t.getSourceContext(),
									null);
						}
						parseArgument_AST = (AST) astFactory.make((new ASTArray( 2)).add(astFactory.create(102,"ARGUMENT")).add(parseArgument_AST));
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
					&& ((LA(2) == 129)))) {
				parseHierarchicalExpr();
				astFactory.addASTChild(currentAST, returnAST);
				{
					AST tmp10_AST = null;
					tmp10_AST = (AST) astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp10_AST);
					match(129);
				}
				{
					// Between token 129 and the value, a single token 10 or 53 may appear and is
					// kept as a node. The other listed tokens start the value directly.
					switch (LA(1)) {
					case 4:
					case 6:
					case 8:
					case 11:
					case 15:
					case 20:
					case 21:
					case 22:
					case 24:
					case 25:
					case 28:
					case 32:
					case 33:
					case 35:
					case 36:
					case 37:
					case 38:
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
					case 60:
					case 61:
					case 63:
					case 64:
					case 65:
					case 66:
					case 74:
					case 75:
					case 115:
					case 117:
					case 122:
					case 123:
					case 128:
					case 140:
					case 144:
					case 152: {
						{
							break;
						}
					}
					case 10: {
						{
							AST tmp11_AST = null;
							tmp11_AST = (AST) astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp11_AST);
							match(10);
						}
						break;
					}
					case 53: {
						{
							AST tmp12_AST = null;
							tmp12_AST = (AST) astFactory.create(LT(1));
							astFactory.addASTChild(currentAST, tmp12_AST);
							match(53);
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
						// A named argument turns off positional arguments for the rest of the
						// list.
						ret = false;
						parseArgument_AST = (AST) astFactory.make((new ASTArray( 2)).add(astFactory.create(102,"ARGUMENT")).add(parseArgument_AST));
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
				// Recovery uses the parameter follow set, shared with parameters and qualifiers.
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
	 * Wraps a single literal in HIERARCHICAL_EXPR and tags it with "isID" metadata. The cast to
	 * EAST assumes the AST factory creates EAST nodes.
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
					parseHierarchicalExpr_AST = (AST) astFactory.make((new ASTArray( 2)).add(astFactory.create(90,"HIERARCHICAL_EXPR")).add(parseHierarchicalExpr_AST));
					((EAST)parseHierarchicalExpr_AST).addMeta("isID", "isID");
					// The literal can be null after error recovery inside parseLiteral. In that
					// case the "text" metadata is simply omitted.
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
	 * Builds QUALIFIER from name, token 129 and a value. The value is either a literal from the
	 * listed token types or the single token 21 or 60, which is kept as its own node.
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
			match(129);
			{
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
					{
						parseLiteral();
						astFactory.addASTChild(currentAST, returnAST);
					}
					break;
				}
				case 21: {
					{
						AST tmp17_AST = null;
						tmp17_AST = (AST) astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp17_AST);
						match(21);
					}
					break;
				}
				case 60: {
					{
						AST tmp18_AST = null;
						tmp18_AST = (AST) astFactory.create(LT(1));
						astFactory.addASTChild(currentAST, tmp18_AST);
						match(60);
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
						parseQualifier_AST = (AST) astFactory.make((new ASTArray( 2)).add(astFactory.create(104,"QUALIFIER")).add(parseQualifier_AST));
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
	 * Indexed by token type. The order must match the numbering in MSDLParserTokenTypes, or error
	 * messages will name the wrong token.
	 */
	public static final String[] tokenNames = {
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
	 * A null map means no per-token-type AST classes are used, so every node comes from the
	 * factory's default.
	 */
	protected void resetTokenTypeMap() {
		tokenTypeToASTClassMap = null;
	}


	/**
	 * Each long holds 64 token types: word i bit b stands for type 64*i+b. The value 2L sets only
	 * bit 1, and all other words stay zero.
	 */
	private static final long[] eofSetWords() {
		long[] ret = new long[3];

		ret[0] = 2L; 
		return ret;
	}
	public static final BitSet eofSet = new BitSet(eofSetWords());


	private static final long[] literalStartWords() {
		long[] ret = new long[4];

		ret[0] = 8192L; 
		ret[1] = 1125899906842752L;
		return ret;
	}
	public static final BitSet blockRecoverySet2 = new BitSet(literalStartWords());

	/**
	 * Word 0 clears bits 0, 2 and 3, word 1 clears bit 7 (type 71), and word 2 keeps its low 28
	 * bits. Trailing words are zero, so types from 156 on are never members.
	 */
	private static final long[] exprFollowWords() {
		long[] ret = new long[12];

		ret[0] = -14L; 
		ret[1] = -129L; 
		ret[2] = 268435455L;
		return ret;
	}
	public static final BitSet annotationFollowSet = new BitSet(exprFollowWords());


	/**
	 * Differs from exprFollowWords only in word 0: -16 also clears bit 1, so the strict set
	 * excludes type 1.
	 */
	private static final long[] exprFollowStrictWords() {
		long[] ret = new long[12];

		ret[0] = -16L; 
		ret[1] = -129L; 
		ret[2] = 268435455L;
		return ret;
	}
	public static final BitSet exprFollowStrictSet = new BitSet(exprFollowStrictWords());


	private static final long[] buildExprStartSet() {
		long[] ret = new long[6];

		ret[0] = -6225705200039982768L; 
		ret[1] = 7L; 
		ret[2] = 65536L;
		return ret;
	}
	public static final BitSet exprStartSet = new BitSet(buildExprStartSet());



	private static final long[] primaryStartWords() {
		long[] ret = new long[12];

		ret[0] = -307370691748167712L; 
		ret[1] = -193L; 
		ret[2] = 234881023L;
		return ret;
	}
	public static final BitSet declarationStartSet = new BitSet(primaryStartWords());

	/**
	 * Only word 1 bit 7 is set, so the set holds token type 71 alone.
	 */
	private static final long[] buildListRecoverSet() {
		long[] ret = new long[4];

		ret[1] = 128L; 
		return ret;
	}
	public static final BitSet dotSet = new BitSet(buildListRecoverSet());


	/**
	 * Same as exprFollowWords except that word 1 is all ones, so type 71 is also a member here.
	 */
	private static final long[] relationFollowWords() {
		long[] ret = new long[12];

		ret[0] = -14L; 
		ret[1] = -1L; 
		ret[2] = 268435455L;
		return ret;
	}
	public static final BitSet endSet2 = new BitSet(relationFollowWords());

	private static final long[] listFollowWords() {
		long[] ret = new long[6];

		ret[0] = 4948473544736L; 
		ret[1] = 1044272163596536968L; 
		ret[2] = 65534L;
		return ret;
	}
	public static final BitSet blockEndSet = new BitSet(listFollowWords());

}
