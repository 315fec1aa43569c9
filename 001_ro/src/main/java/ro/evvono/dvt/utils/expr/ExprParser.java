/*
 * Parses and evaluates an integer expression in one pass, with two tokens of lookahead, and each
 * rule method returns the int it computed for the input it consumed. Calls run from parse through
 * ternary, logicalOr, logicalAnd, bitOr, bitXor, bitAnd, equality, relational, shift, additive,
 * multiplicative and power down to unary and atom, so each later level binds tighter than the one
 * that called it. Every binary level parses its right operand by calling itself again, so chains
 * of one operator group from the right. Recognition errors go to the shared ExprUtil, which keeps
 * only the first one. After an error the method skips tokens to a recovery set and returns the
 * value it had so far. In guessing mode, evaluation actions are skipped and errors are rethrown
 * instead.
 */
package ro.evvono.dvt.utils.expr;

import antlr.LLkParser;
import antlr.Parser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Expression parser class.The parser evaluates the expresion at the same time it is parsed and returns an
 * interger.
 */
public class ExprParser extends LLkParser       implements ExprParserTokenTypes
 {

	/**
	 * Receives every reported error. No constructor here assigns it, so it must be set before
	 * parsing, because reportError and userExceptionHandler dereference it directly.
	 */
	protected ExprUtil util;

	/**
	 * Stores the error in util rather than reporting it locally; because util keeps only the first
	 * error, later errors in the same parse are dropped.
	 */
	public void reportError(RecognitionException e) {
	    util.setError(e);
	}
	/**
	 * Runs when an evaluation action throws, such as an ArithmeticException from dividing by zero.
	 * The stack trace is printed, and the exception text is wrapped in a RecognitionException so
	 * that callers see it through util like any parse error.
	 */
	public void userExceptionHandler(Exception e) {
	    e.printStackTrace();
	    util.setError(new RecognitionException(e.toString()));
	}

/**
 * k is the lookahead depth. The public constructors fix it at 2, which the LA(2) checks in every
 * operator level rely on; tokenNames gives error messages readable token names.
 */
protected ExprParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public ExprParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected ExprParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public ExprParser(TokenStream lexer) {
  this(lexer,2);
}

/**
 * Shares input state with another parser, using the same lookahead depth of 2.
 */
public ExprParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

	/**
	 * Reads a NUMBER, a parenthesised expression, or a plus or minus sign followed directly by a
	 * NUMBER. A sign is accepted here only right before a NUMBER token, so this branch does not
	 * take a parenthesised group. Number text is converted by parseIntOrDefault with a default of
	 * 0.
	 */
	public final int  atom() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		// mark and endTask stay null for the whole method, so the finally block passes null to
		// userRelease and skips endTask; every rule method below follows the same pattern.
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		Token tk = null;
		Token number = null;
		
		try {      /* for error handling */
			{
			switch ( LA(1)) {
			case NUMBER:
			{
				number = LT(1);
				match(NUMBER);
				// Actions run only when not guessing, so syntactic predicates can test the input
				// without evaluating it or recording values.
				if ( inputState.guessing()==0 ) {
					try {
						result=DVTStringUtil.parseIntOrDefault(number.getText(),0);
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case LPAREN:
			{
				match(LPAREN);
				// Parentheses restart at ternary, the lowest precedence level, so any full
				// expression may appear inside them.
				result=ternary();
				match(RPAREN);
				break;
			}
			case MINUS:
			case PLUS:
			{
				
						// Set only for MINUS, while PLUS leaves the value as read. For example,
						// the tokens - and 7 give -7.
						boolean neg = false;
					
				{
				switch ( LA(1)) {
				case PLUS:
				{
					match(PLUS);
					break;
				}
				case MINUS:
				{
					tk = LT(1);
					match(MINUS);
					if ( inputState.guessing()==0 ) {
						
						    	neg = true;
						    
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				}
				number = LT(1);
				match(NUMBER);
				if ( inputState.guessing()==0 ) {
					try {
						result= DVTStringUtil.parseIntOrDefault(number.getText(),0);      										 
											 result= neg?-result : result;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing, the error is recorded in util and tokens are skipped up to one in
			// atomFirstSet. result is then returned as it stands, which is 0 unless a number was
			// already converted.
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,atomFirstSet);
			} else {
			  // While guessing, the exception is rethrown so that the enclosing predicate sees
			  // this alternative fail.
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Evaluates a condition at the logicalOr level. When a ? follows it and the next token can
	 * start an operand, the value is handed to ternaryRest, which picks a branch.
	 */
	public final int  ternary() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		try {      /* for error handling */
			result=logicalOr();
			{
			// The second-token test against operatorSet decides whether the operator belongs to
			// this expression. Otherwise the first and second tokens must be in resyncSet and
			// trailingSet, and the level ends with the left value; any other input is rejected.
			// Every binary level below uses this same three-way test.
			if ((LA(1)==QUESTION)&&(operatorSet.member(LA(2)))) {
				match(QUESTION);
				result=ternaryRest(result);
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Handles logical not, prefix ++ and --, and atoms with an optional postfix ++ or --. The
	 * prefix operators take a whole ternary as their operand, so they cover everything that
	 * ternary accepts after them.
	 */
	public final int  unary() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int operation = 1;
			int num = 0;
		
		
		try {      /* for error handling */
			{
			switch ( LA(1)) {
			case LNOT:
			{
				match(LNOT);
				num=ternary();
				if ( inputState.guessing()==0 ) {
					try {
						// A nonzero operand becomes 0 and zero becomes 1, so !5 gives 0 and !0
						// gives 1.
						result =(num != 0) ? 0 : 1;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case INC:
			case DEC:
			{
				// step returns 1 for ++ and -1 for --, and only a positive value increments.
				operation=step();
				num=ternary();
				if ( inputState.guessing()==0 ) {
					try {
						// Only the local copy changes, and the result is the operand plus or minus
						// one; for example, ++4 gives 5.
						result =operation > 0 ? ++num : --num;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case LPAREN:
			case MINUS:
			case PLUS:
			case NUMBER:
			{
				num=atom();
				{
				switch ( LA(1)) {
				case INC:
				case DEC:
				{
					operation=step();
					if ( inputState.guessing()==0 ) {
						try {
							// The postfix form also returns the stepped value, so 4-- gives 3.
							result=operation > 0 ? ++num : --num;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case BOR:
				case PLUS:
				case MINUS:
				case BAND:
				case QUESTION:
				case RPAREN:
				case SHL:
				case SHR:
				case LT:
				case LE:
				case GT:
				case GE:
				case BXNOR:
				case DOUBLE_STAR:
				case STAR:
				case SLASH:
				case PERCENT:
				case LAND:
				case LOR:
				case EQ:
				case NE:
				case BXOR:
				// Token type 1 is listed as EOF in _tokenNames, which lets an expression end right
				// after an atom.
				case 1:
				case COLON:
				{
					if ( inputState.guessing()==0 ) {
						try {
							// With no postfix step, the atom's value passes through unchanged.
							result=num;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Maps ++ to 1 and -- to -1. On an error it records the problem, skips tokens to trailingSet
	 * and returns 0.
	 */
	public final int  step() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		try {      /* for error handling */
			{
			switch ( LA(1)) {
			case INC:
			{
				match(INC);
				if ( inputState.guessing()==0 ) {
					try {
						result =1;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case DEC:
			{
				match(DEC);
				if ( inputState.guessing()==0 ) {
					try {
						result=-1;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,trailingSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Evaluates a unary value, optionally raised to a power. The exponent comes from a recursive
	 * power call, so 2**3**2 is 2**(3**2), which is 512.
	 */
	public final int  power() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
		result=1;
		int right=0;
		
		
		try {      /* for error handling */
			result=unary();
			{
			if ((LA(1)==DOUBLE_STAR)&&(operatorSet.member(LA(2)))) {
				match(DOUBLE_STAR);
				right=power();
				if ( inputState.guessing()==0 ) {
					try {
						// Math.pow works in double, and the int cast truncates toward zero.
						// Results beyond the int range clamp to Integer.MAX_VALUE or
						// Integer.MIN_VALUE under Java's narrowing rules.
						result=(int)Math.pow(result,right);
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * operation is 0 for multiply, 1 for divide and 2 for remainder. The right operand is the rest
	 * of the multiplicative chain, parsed before the left operation is applied.
	 */
	public final int  multiplicative() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int operation = 0;
			result=1;
			int right;
		
		
		try {      /* for error handling */
			result=power();
			{
			// STAR through PERCENT are tested as a numeric range of token types. Any other type
			// inside that range would reach the default branch and be rejected.
			if (((LA(1) >= STAR && LA(1) <= PERCENT))&&(operatorSet.member(LA(2)))) {
				switch ( LA(1)) {
				case STAR:
				{
					match(STAR);
					if ( inputState.guessing()==0 ) {
						operation = 0;
					}
					break;
				}
				case SLASH:
				{
					match(SLASH);
					if ( inputState.guessing()==0 ) {
						try {
							operation = 1;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case PERCENT:
				{
					match(PERCENT);
					if ( inputState.guessing()==0 ) {
						try {
							operation = 2;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				right=multiplicative();
				if ( inputState.guessing()==0 ) {
					try {
						
						   				  		 	// Integer division truncates toward zero, so 7/2 is
						   				  		 	// 3 and -7%2 is -1. A zero right operand throws
						   				  		 	// ArithmeticException, which userExceptionHandler
						   				  		 	// records, and result keeps the left value.
						   				  		 	result = 
						   				 		 	(operation == 0) ? result *  right :
						   				 		 	(operation == 1) ? result / right :
						   				 		 	result % right; 
						   				
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * operation1 is 1 for plus and 2 for minus. The right operand is whatever additive accepts
	 * after the operator, parsed recursively.
	 */
	public final int  additive() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int operation1 = 1;
			int right = 0;
		
		
		try {      /* for error handling */
			result=multiplicative();
			{
			if (((LA(1)==PLUS) || (LA(1)==MINUS))&&(operatorSet.member(LA(2)))) {
				switch ( LA(1)) {
				case PLUS:
				{
					match(PLUS);
					break;
				}
				case MINUS:
				{
					match(MINUS);
					if ( inputState.guessing()==0 ) {
						try {
							operation1 = 2;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				right=additive();
				if ( inputState.guessing()==0 ) {
					try {
						
						result = (operation1 == 1) ? result + right : 
						result - right;
						
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Computes shifts arithmetically: SHL multiplies by 2 to the power right, and SHR divides by
	 * it. For example, 5 SHR 1 is 2.5, which the int cast truncates to 2, and -5 SHR 1 gives -2.
	 */
	public final int  shift() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int operation = 0;
			int right;
		
		
		try {      /* for error handling */
			result=additive();
			{
			if (((LA(1)==SHL) || (LA(1)==SHR))&&(operatorSet.member(LA(2)))) {
				{
				switch ( LA(1)) {
				case SHL:
				{
					match(SHL);
					break;
				}
				case SHR:
				{
					match(SHR);
					if ( inputState.guessing()==0 ) {
						try {
							operation = 1;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				}
				right=shift();
				if ( inputState.guessing()==0 ) {
					try {
						
						result = (int)((operation == 0) ? result * Math.pow(2,right) :
						result / Math.pow(2,right));
						
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * operation is 0 for <, 1 for <=, 2 for > and 3 for >=, and the comparison yields 1 or 0. For
	 * example, 3 <= 3 gives 1 and 4 < 2 gives 0.
	 */
	public final int  relational() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int operation = 0;
			int right = 0;
		
		
		try {      /* for error handling */
			result=shift();
			{
			// LT through GE are tested as a numeric range of token types, and the switch then
			// tells the four apart.
			if (((LA(1) >= LT && LA(1) <= GE))&&(operatorSet.member(LA(2)))) {
				{
				switch ( LA(1)) {
				case GT:
				{
					match(GT);
					if ( inputState.guessing()==0 ) {
						try {
							operation = 2;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case GE:
				{
					match(GE);
					if ( inputState.guessing()==0 ) {
						try {
							operation = 3;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case LT:
				{
					match(LT);
					break;
				}
				case LE:
				{
					match(LE);
					if ( inputState.guessing()==0 ) {
						try {
							operation = 1;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				}
				right=relational();
				if ( inputState.guessing()==0 ) {
					try {
						
						result = ((operation == 0) ? (result < right) :
							   			   (operation == 1) ? (result <= right) : 
							   			   (operation == 2) ? (result > right) :
							   			   (result >= right)) ? 1 : 0;  
						
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Yields 1 or 0, with operation set to 0 for == and 1 for !=.
	 */
	public final int  equality() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int operation = 0;
			int right = 0;
		
		
		try {      /* for error handling */
			result=relational();
			{
			if (((LA(1) >= EQ && LA(1) <= NE))&&(operatorSet.member(LA(2)))) {
				switch ( LA(1)) {
				case EQ:
				{
					match(EQ);
					break;
				}
				case NE:
				{
					match(NE);
					if ( inputState.guessing()==0 ) {
						try {
							operation = 1;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				right=equality();
				if ( inputState.guessing()==0 ) {
					try {
						// When the operands are equal, == gives 1-0 = 1 and != gives 1-1 = 0.
						// Otherwise the result is operation itself, which is 0 for == and 1 for
						// !=.
						result = (result == right) ? (1-operation) : operation;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Bitwise and of equality-level values; for example, 6 & 3 is 2.
	 */
	public final int  bitAnd() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int right=0;
			result=1;
		
		
		try {      /* for error handling */
			result=equality();
			{
			if ((LA(1)==BAND)&&(operatorSet.member(LA(2)))) {
				match(BAND);
				right=bitAnd();
				if ( inputState.guessing()==0 ) {
					try {
						result &= right;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * BXOR is plain xor. BXNOR xors with the complement of the right operand, which equals ~(a ^
	 * b), so 5 BXNOR 3 gives ~6, which is -7.
	 */
	public final int  bitXor() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int right=0;
			int operation = 0;
			result=1;
		
		
		try {      /* for error handling */
			result=bitAnd();
			{
			if (((LA(1)==BXOR) || (LA(1)==BXNOR))&&(operatorSet.member(LA(2)))) {
				switch ( LA(1)) {
				case BXOR:
				{
					match(BXOR);
					break;
				}
				case BXNOR:
				{
					match(BXNOR);
					if ( inputState.guessing()==0 ) {
						try {
							operation = 1;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(LT(1), getFilename());
				}
				}
				right=bitXor();
				if ( inputState.guessing()==0 ) {
					try {
						result = (operation == 0) ? result ^ right :
						result ^ ~right;
						
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Bitwise or of bitXor-level values; for example, 4 | 1 is 5.
	 */
	public final int  bitOr() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int right=0;
			result=1;
		
		
		try {      /* for error handling */
			result=bitXor();
			{
			if ((LA(1)==BOR)&&(operatorSet.member(LA(2)))) {
				match(BOR);
				right=bitOr();
				if ( inputState.guessing()==0 ) {
					try {
						result |= right;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Combines operands with bitwise &. For 0 and 1 operands, such as comparison results, this
	 * matches a logical and, and both sides are always evaluated.
	 */
	public final int  logicalAnd() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int right=0;
			result=1;
		
		
		try {      /* for error handling */
			result=bitOr();
			{
			if ((LA(1)==LAND)&&(operatorSet.member(LA(2)))) {
				match(LAND);
				right=logicalAnd();
				if ( inputState.guessing()==0 ) {
					try {
						result &= right;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Combines operands with bitwise |. For 0 and 1 operands this matches a logical or, and both
	 * sides are always evaluated.
	 */
	public final int  logicalOr() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int right=0;
			result=1;
		
		
		try {      /* for error handling */
			result=logicalAnd();
			{
			if ((LA(1)==LOR)&&(operatorSet.member(LA(2)))) {
				match(LOR);
				right=logicalOr();
				if ( inputState.guessing()==0 ) {
					try {
						result |= right;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else if ((resyncSet.member(LA(1)))&&(trailingSet.member(LA(2)))) {
			}
			else {
				throw getNoViableAltException(LT(1), getFilename());
			}
			
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Parses both branches, separated by a colon, and evaluates both before choosing. An expCheck
	 * greater than 0 selects the first branch, so a zero or negative condition selects the second;
	 * for example, 0 ? 4 : 7 gives 7.
	 */
	public final int  ternaryRest(
		int expCheck
	) throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		/* attributes */
		
			int exp1=0;
			result=1;
		
		
		try {      /* for error handling */
			result=ternary();
			match(COLON);
			exp1=ternary();
			if ( inputState.guessing()==0 ) {
				try {
					result =(expCheck>0) ? result : exp1;
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,resyncSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	/**
	 * Entry point: evaluates one full expression and then requires end of input. On error it skips
	 * tokens to eofSet and returns whatever was computed, so the returned value alone does not
	 * show failure; util.getError() does.
	 */
	public final int  parse() throws RecognitionException, TokenStreamException
{
		int result=0;
		
		Parser.UserMark mark = null;
		Runnable endTask = null;
		
		try {      /* for error handling */
			result=ternary();
			match(EOF);
		}
		catch (RecognitionException ex) {
			if( inputState.guessing() == 0 ) {
				reportError(ex);
				recover(ex,eofSet);
			} else {
			  throw ex;
			}
		} finally{
			userRelease(mark);
			if(endTask != null) endTask.run();
		}
		return result;
	}
	
	
	/**
	 * Indexed by token type and used for readable names in error messages, so its order must
	 * follow the token type values.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"VOCAB",
		"WS",
		":",
		"*",
		"/",
		"%",
		"+",
		"++",
		"-",
		"--",
		">>",
		"<<",
		"&",
		"|",
		"^",
		"~",
		"!",
		"&&",
		"||",
		"==",
		"!=",
		"<",
		">",
		"<=",
		">=",
		"(",
		")",
		"?",
		"ID",
		"INTERNAL_ID",
		"NUMBER",
		"DOUBLE_STAR",
		"BXNOR"
	};
	
	/**
	 * Each bit set is built from packed 64-bit words, one bit per token type. Only the first word
	 * is nonzero, so members are limited to token types below 64.
	 */
	private static final long[] mk_atomFirstSet() {
		long[] data = new long[2];
		data[0]=106835738562L;
		data[1]=0L;
		return data;
	}
	/**
	 * Recovery set used by atom after an error.
	 */
	public static final BitSet atomFirstSet = new BitSet(mk_atomFirstSet());
	private static final long[] mk_operatorSet() {
		long[] data = new long[2];
		data[0]=17717804032L;
		data[1]=0L;
		return data;
	}
	/**
	 * Second-token set that every operator level checks before taking its operator.
	 */
	public static final BitSet operatorSet = new BitSet(mk_operatorSet());
	private static final long[] mk_resyncSet() {
		long[] data = new long[2];
		data[0]=106835728322L;
		data[1]=0L;
		return data;
	}
	/**
	 * First-token set that lets a level end without an operator. It is also the recovery set for
	 * most rule methods.
	 */
	public static final BitSet resyncSet = new BitSet(mk_resyncSet());
	private static final long[] mk_trailingSet() {
		long[] data = new long[2];
		data[0]=124553527234L;
		data[1]=0L;
		return data;
	}
	/**
	 * Second-token set paired with resyncSet in the end-of-level test, and also the recovery set
	 * for step.
	 */
	public static final BitSet trailingSet = new BitSet(mk_trailingSet());
	private static final long[] mk_eofSet() {
		long[] data = new long[2];
		data[0]=2L;
		data[1]=0L;
		return data;
	}
	/**
	 * Recovery set for parse, so an error skips tokens to the end of input.
	 */
	public static final BitSet eofSet = new BitSet(mk_eofSet());
	
	}
