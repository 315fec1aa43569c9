package ro.evvono.msdldt.parser;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.Parser;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import ro.evvono.dvt.model.reflection.LineInfo;

public class MSDLParser extends LLkParser implements MSDLParserTokenTypes {
	protected MSDLUtil util;
	protected StringBuilder textBuffer; // accumulates source text of lexical tokens
	private boolean collectingText;     // only accumulate when inside textualExpr
	protected boolean hasErrors;

	public static final BitSet annotatedExprLookahead = new BitSet(annotatedExprLookaheadBits());

	public static final BitSet statementFollowSet = new BitSet(statementFollowSetBits());

	public static final BitSet rangeExprFollowSet = new BitSet(rangeExprFollowSetBits());

	public static final BitSet listFollowSet = new BitSet(listFollowSetBits());

	public static final BitSet hierarchicalExprFirstSet = new BitSet(hierarchicalExprFirstSetBits());

	public static final BitSet typeFollowSet = new BitSet(typeFollowSetBits());

	public static final BitSet unaryExprFollowSet = new BitSet(unaryExprFollowSetBits());

	public static final BitSet tupleFollowSet = new BitSet(tupleFollowSetBits());

	public static final BitSet termFollowSet = new BitSet(termFollowSetBits());

	public static final BitSet literalFollowSet = new BitSet(literalFollowSetBits());

	public static final BitSet rangeExprFirstSet = new BitSet(rangeExprFirstSetBits());

	public static final BitSet rangeBoundLookahead = new BitSet(rangeBoundLookaheadBits());

	public static final BitSet rangeTextLookahead = new BitSet(rangeTextLookaheadBits());

	public static final BitSet rangeLeftExprFollowSet = new BitSet(rangeLeftExprFollowSetBits());

	public static final BitSet textualExprFollowSet = new BitSet(textualExprFollowSetBits());

	public static final BitSet unaryOperatorFollowSet = new BitSet(unaryOperatorFollowSetBits());

	public static final BitSet hierarchicalExprLookahead = new BitSet(hierarchicalExprLookaheadBits());

	public static final BitSet callExprFollowSet = new BitSet(callExprFollowSetBits());

	/**
	 * Parses a range in one of three forms: left bound, 141 and optional right bound; text alone;
	 * or 141 and right bound. Returns true only for the text-alone form.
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
			// The first branch needs more than two tokens of lookahead: a speculative parse checks
			// whether the input is text followed by token 141 before committing, and the input is
			// always rewound to the mark whether or not the guess matched.
			if (((rangeExprFirstSet.member(LA(1))) && (rangeBoundLookahead.member(LA(2))))) {
				int rewindMark = mark();
				predicateMatched = true;
				// While guessing is non-zero, tree-building actions below are skipped and
				// recognition errors are rethrown rather than reported, so a failed guess only
				// clears predicateMatched.
				inputState.incGuessing();
				try {
					{
						parseText();
						match(141);
					}
				} catch (RecognitionException pe) {
					predicateMatched = false;
				}
				// Rewinding must come before decGuessing so the real parse starts again from the
				// same token the guess started on.
				rewind(rewindMark);
				inputState.decGuessing(predicateMatched);
			}
			if ( predicateMatched ) {
				
				rangeLeftExpr();
				astFactory.addASTChild(currentAST, returnAST);
				match(141);
				{
					// After the left bound and token 141 the right bound is optional; when token
					// 113 or 118 follows directly, the range is left open on the right and no
					// right-bound node is added.
					switch ( LA(1)) {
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
					case 152:
					{
						rangeRightExpr();
						astFactory.addASTChild(currentAST, returnAST);
						break;
					}
					case 113:
					case 118:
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
				// The only remaining form is an open-ended range that starts with token 141 and
				// has no left bound.
				if (LA(1) != 141) {
					throw getNoViableAltException(LT(1), getFilename());
				}
				match(141);
				rangeRightExpr();
				astFactory.addASTChild(currentAST, returnAST);
			}
			
			// The children built above are wrapped under a single RANGE_EXPR node. Line info is
			// read from the first child before wrapping, so the new root reports the position of
			// the first bound.
			if ( inputState.guessing()==0 ) {
				try {
					rangeExpr_AST = currentAST.root;
					if (rangeExpr_AST != null) {
						LineInfo li = lineInfoOf(rangeExpr_AST);
						rangeExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(85,"RANGE_EXPR")).add(rangeExpr_AST));
						applyLineInfo (rangeExpr_AST, li);
					}
					currentAST.root = rangeExpr_AST;
					// The child pointer is moved to the last sibling so that later addASTChild
					// calls append after the wrapped subtree rather than replacing it.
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
				// Recovery skips tokens until one in rangeExprFollowSet. rangeRightExpr uses the
				// same set because it ends wherever the whole range ends.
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
	 * Wraps one parsed text operand as RANGE_LEXPR. Recovery stops at rangeLeftExprFollowSet,
	 * where token 141 should be the next token.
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
	 * Wraps one parsed text operand as RANGE_REXPR, keeping the line info of the operand.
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
	 * Parses unary operands joined by left-associative binary operators 135 to 137. It then
	 * attaches to the result the source text consumed since entry, taken from the shared
	 * textBuffer.
	 */
	public final void textualExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST textualExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		// Nested calls share textBuffer. The outer state is saved here and restored on exit, so an
		// inner call does not stop collection for its caller, and the buffer is dropped only when
		// the outermost call returns.
		final boolean wasCollecting = collectingText;
		int start = 0;
		// During a guess no text is collected and no onExit is set, so speculative parses leave
		// the buffer unchanged.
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
			// start is an offset into the shared buffer. For a nested call with 10 characters
			// already collected, this call's text begins at offset 10; for an outermost call it
			// begins at 0.
			start = (collectingText && textBuffer != null) ? textBuffer.length() : 0;
			collectingText = true;
		}
		
		
		try {      // for error handling
			unaryExpr();
			astFactory.addASTChild(currentAST, returnAST);
			while (LA(1) >= 135 && LA(1) <= 137) {
				switch ( LA(1)) {
				case 135:
				{
					AST operatorAST = null;
					operatorAST = astFactory.create(LT(1));
					// Each operator becomes the new root over everything parsed so far. For
					// example, a 135 b 136 c builds (136 (135 a b) c), which makes the operators
					// left-associative.
					astFactory.makeASTRoot(currentAST, operatorAST);
					match(135);
					break;
				}
				case 136:
				{
					AST operatorAST = null;
					operatorAST = astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, operatorAST);
					match(136);
					break;
				}
				case 137:
				{
					AST operatorAST = null;
					operatorAST = astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, operatorAST);
					match(137);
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
			// Runs in finally so that collectingText is restored even when an exception propagates
			// out of a guess.
			if (onExit != null) onExit.run();
		}
		returnAST = textualExpr_AST;
	}
	
	/**
	 * Parses an optional single unary operator followed by a postfix expression. The operator
	 * token is replaced by a synthetic node whose only child is the operand.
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
				case 140:
				case 144:
				case 152:
				{
					break;
				}
				// Tokens 37 and 128 both map to UNARY_LNOT below, so the two spellings give the
				// same tree.
				case 37:
				case 122:
				case 123:
				case 128:
				{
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
					// The tree built so far holds the operator token as a sibling of the operand.
					// Rebuilding from expr alone drops the original operator token from the
					// result.
					unaryExpr_AST = currentAST.root;
					// Apply any 'not' or unary plus or minus
					if (unOp != null) {
						switch (unOp.getType()) {
						case 37:
						unaryExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(84,"UNARY_LNOT")).add(expr));
						break;
						case 122:
						unaryExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(82,"UNARY_PLUS")).add(expr));
						break;
						case 123:
						unaryExpr_AST = astFactory.make( (new ASTArray(2)).add(astFactory.create(83,"UNARY_MINUS")).add(expr));
						break;
						case 128:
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
	
	public final void unaryOperator() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST unaryOperator_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 37:
			{
				AST operatorAST = null;
				operatorAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorAST);
				match(37);
				unaryOperator_AST = currentAST.root;
				break;
			}
			case 122:
			{
				AST operatorAST = null;
				operatorAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorAST);
				match(122);
				unaryOperator_AST = currentAST.root;
				break;
			}
			case 123:
			{
				AST operatorAST = null;
				operatorAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorAST);
				match(123);
				unaryOperator_AST = currentAST.root;
				break;
			}
			case 128:
			{
				AST operatorAST = null;
				operatorAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, operatorAST);
				match(128);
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
	 * Chooses a primary expression from the first token. Tokens with no case of their own fall
	 * through to two lookahead-based alternatives, tried in order.
	 */
	public final void postfixExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST postfixExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 21:
			case 60:
			{
				keywordExpr();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case 38:
			{
				AST tokenAST = null;
				tokenAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tokenAST);
				match(38);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case 74:
			case 75:
			{
				tupleBody();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case 115:
			{
				parenExpr();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case 117:
			{
				parenList();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			case 152:
			{
				variableRef();
				astFactory.addASTChild(currentAST, returnAST);
				postfixExpr_AST = currentAST.root;
				break;
			}
			default:
				boolean predicateMatched = false;
				// Guesses the form 66, 115, variableRef, 129 before committing, because the same
				// first two tokens could also start a hierarchical expression.
				if (((LA(1) == 66) && (LA(2) == 115))) {
					int rewindMark = mark();
					predicateMatched = true;
					inputState.incGuessing();
					try {
						{
							match(66);
							match(115);
							variableRef();
							match(129);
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
						// Token 66 becomes the root. Each following variableRef and parsed text
						// pair is added as children, pairs are separated by token 113, and the
						// group ends with token 116.
						astFactory.makeASTRoot(currentAST, tokenAST);
						match(66);
						match(115);
						variableRef();
						astFactory.addASTChild(currentAST, returnAST);
						match(129);
						parseText();
						astFactory.addASTChild(currentAST, returnAST);
						while (LA(1) == 113) {
							match(113);
							variableRef();
							astFactory.addASTChild(currentAST, returnAST);
							match(129);
							parseText();
							astFactory.addASTChild(currentAST, returnAST);
						}
						match(116);
						postfixExpr_AST = currentAST.root;
						break;
					}
				}
				else if ((hierarchicalExprFirstSet.member(LA(1))) && (hierarchicalExprLookahead.member(LA(2)))) {
					hierarchicalExpr();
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
	 * Builds a variable reference from token 152 and one literal alternative as siblings, with no
	 * wrapper node.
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
			match(152);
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
	 * The parentheses are matched but no node is built for them, so the result is just the inner
	 * text tree.
	 */
	public final void parenExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parenExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			match(115);
			parseText();
			astFactory.addASTChild(currentAST, returnAST);
			match(116);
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
	 * Both alternatives start with token 140. Token 29 in second position selects the type form,
	 * written as 29 ( data type ). Any second token in annotatedExprLookahead is checked first and
	 * selects the annotated form.
	 */
	public final void callExpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST callExpr_AST = null;
		Parser.UserMark userMark = null;
		Runnable onExit = null;
		
		try {      // for error handling
			if ((LA(1) == 140) && (annotatedExprLookahead.member(LA(2)))) {
				AST markerAST = null;
				markerAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, markerAST);
				match(140);
				parseAnnotatedExpr();
				astFactory.addASTChild(currentAST, returnAST);
				callExpr_AST = currentAST.root;
			}
			else {
				if ((LA(1) != 140) || (LA(2) != 29)) {
					throw getNoViableAltException(LT(1), getFilename());
				}
				AST markerAST = null;
				markerAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, markerAST);
				match(140);
				AST kindAST = null;
				kindAST = astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, kindAST);
				match(29);
				match(115);
				parseDataType();
				astFactory.addASTChild(currentAST, returnAST);
				match(116);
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
	
}
