package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;

/**
 * Tree parser that walks the AST and turns its subtrees into model elements
 * and expressions.
 */
public class ModelWalker extends TreeParser       implements ModelWalkerTokenTypes
 {

	private ParserPath parserPath;
	/**
	 * When false, rules still match and advance through the tree but build no Expression objects.
	 */
	private boolean isCompile;

/**
 * Builds a string expression. A plain string token gives a single string
 * expression; a sequence of string parts with embedded expressions gives a
 * list expression holding the parts in order.
 *
 * @param _t
 *                The current AST
 * @return The string expression
 * @throws RecognitionException
 */
	public final Expression string(AST _t) throws RecognitionException {
		Expression result = null;
		
		AST dqs = null;
		AST tqs = null;
		AST tqe = null;
		
		Runnable fc = null;
		LineInfo lineInfo = getLineInfo(_t);
		// This empty list is also what comes back when isCompile is false, so string() never
		// returns null. The single-token case replaces it with a plain StringExpression.
		result = new Expression.ListExpression(lineInfo.line, parserPath);
		Expression expr = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 202:
			case 282:
			{
				i_containt:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==282)) {
						dqs = (AST)_t;
						match(_t,282);
						_t = _t.getNextSibling();
						expr=expression_cd(_t);
						_t = _retTree;
						// Model objects are built only when no syntactic predicate is guessing.
						// During a guess, the tree is matched but nothing is created.
						if ( inputState.guessing()==0 ) {
							try {
							if(isCompile) {
											((Expression.ListExpression)result).
										addExpression(new Expression.StringExpression(dqs.getText(), 
										        lineInfo.line, parserPath));
											((Expression.ListExpression)result).
												addExpression(expr);
							}
							
							} catch(Exception ex) {userExceptionHandler(ex);}
						}
					}
					else {
						break i_containt;
					}
					
				} while (true);
				// A 202 token closes the sequence and is required. A sequence with no 282 parts is
				// still one list holding just this tail text.
				tqe = (AST)_t;
				match(_t,202);
				_t = _t.getNextSibling();
				{
				if ( inputState.guessing()==0 ) {
					try {
				 	if(isCompile) {
				 					((Expression.ListExpression)result).
						addExpression(new Expression.StringExpression(tqe.getText(), 
								lineInfo.line, parserPath));
				 	}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				}
				break;
			}
			case 281:
			{
				dqs = (AST)_t;
				match(_t,281);
				_t = _t.getNextSibling();
				{
				if ( inputState.guessing()==0 ) {
					try {
					if(isCompile)
						result = new Expression.StringExpression(dqs.getText(), lineInfo.line, parserPath);
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			// Outside a guess, the error is reported and the walk skips one sibling so later input
			// can still be processed. During a guess, the error is rethrown so the predicate can
			// reject this alternative.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){
				fc.run();
			}
		}
		_retTree = _t;
		return result;
	}
	
	/**
 * Function call, parsed as a reference path.
 *
 * @param _t
 *       The current AST
 * @return The expression of the referenced path
 * @throws RecognitionException
 */
	public final Expression  function_call_cd(AST _t) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
        
		try {      // for error handling
			result=ref_path_cd(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			// Same recovery as the other rules: a reported error skips one sibling, and during a
			// guess the error is rethrown.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
/**
 * Reference path: a hierarchical identifier or a static (scoped) path,
 * optionally followed by a bit slice.
 *
 * @param _t
 *          The current AST
 * @return The expression of the referenced path
 * @throws RecognitionException
 */
	public final Expression  ref_path_cd(AST _t) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
        
        List<Expression.Id> ids = new ArrayList<Expression.Id>();
		Expression.Hid temp_hid = null;  
		
		// Outside compile mode, result stays null unless a called rule returns one. The Hid made
		// here is used only by the static-path branch, because the hierarchical-id branch
		// overwrites result.
		if(isCompile) {
			LineInfo lineInfo = getLineInfo(_t);
			result = new Expression.Hid(ids, lineInfo.line, parserPath);
		}
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 13:
			case 25:
			case 43:
			case 50:
			case 51:
			case 52:
			case 67:
			case 68:
			case 69:
			case 80:
			case 81:
			case 93:
			case 109:
			case 110:
			case 111:
			case 112:
			case 200:
			case 276:
			case 277:
			{
				// The returned node is cast to Expression.Hid below, so hierarchical_id_cd must
				// yield a Hid whenever it returns non-null.
				result=hierarchical_id_cd(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile && result != null) 
							result = ((Expression.Hid)result).getFinalExpr();
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				{
				// The bit slice is optional and applies to the final expression. A token in
				// _tokenSet_12 means no slice follows, and any other token is a syntax error.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==205)) {
					result=select_bit_slice_cd(_t, result);
					_t = _retTree;
				}
				else if ((_tokenSet_12.member(_t.getType()))) {
				}
				else {
					throw getNoViableAltException(_t);
				}
				
				}
				break;
			}
			case 204:
			{
				static_ref_path_cd(_t, ids);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==261)) {
					match(_t,261);
					_t = _t.getNextSibling();
					temp_hid=hierarchical_id_cd(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_11.member(_t.getType()))) {
				}
				else {
					throw getNoViableAltException(_t);
				}
				
				}
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							// The static path has already filled ids. The ids of the optional
							// trailing hierarchical id go after them, keeping outer-to-inner
							// order.
							if (ids != null && temp_hid != null) {
								ids.addAll(temp_hid.getIds());
							}
							
							if(result != null)
							{
								result = ((Expression.Hid)result).getFinalExpr();
							}
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				{
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==205)) {
					result=select_bit_slice_cd(_t, result);
					_t = _retTree;
				}
				else if ((_tokenSet_12.member(_t.getType()))) {
				}
				else {
					throw getNoViableAltException(_t);
				}
				
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}

/**
 * Rule for assignment operators: =, +=, -=, &amp;=, |=, &lt;&lt;=, &gt;&gt;=.
 * 
 * @param containedExpr
 *            First expression of the assignment
 * @return the assignment expression
 * @throws RecognitionException
 */
	public final Expression  assign_op_expression(AST _t, Expression containedExpr) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
		
		LineInfo lineInfo = getLineInfo(_t);
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 236:
			{
				AST opRoot = _t;
				match(_t,236);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				// The right-hand side is read from the operator node's children. The walk then
				// goes back to the operator node and moves to its sibling, so the caller resumes
				// after the whole assignment.
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) 
							result = new Expression.Assign(containedExpr, result, lineInfo.line, parserPath);
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case 265:
			{
				AST opRoot = _t;
				match(_t,265);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// A compound operator expands to a plain assignment of lhs op rhs. For
						// example, x += 3 becomes Assign(x, Arith(PLUS, x, 3)). The same
						// containedExpr object is both the target and the left operand.
						if(isCompile)
							result = new Expression.Assign(containedExpr, new Expression.Arith(Expression.Arith.Operator.PLUS, containedExpr, 
                     result, lineInfo.line, parserPath), lineInfo.line, parserPath);
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case 266:
			{
				AST opRoot = _t;
				match(_t,266);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Arith(Expression.Arith.Operator.MINUS, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case 270:
			{
				AST opRoot = _t;
				match(_t,270);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Binary(Expression.Binary.Operator.AND, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case 271:
			{
				AST opRoot = _t;
				match(_t,271);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Binary(Expression.Binary.Operator.OR, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case 273:
			{
				AST opRoot = _t;
				match(_t,273);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Arith(Expression.Arith.Operator.SL, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case 274:
			{
				AST opRoot = _t;
				match(_t,274);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Arith(Expression.Arith.Operator.SR, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
/**
 * The Rule for procedural if rule.
 *
 * @param _t
 *          The current AST
 * @param rfStructType
 *          RfStruct where the rule is placed
 * @param execKind
 *          ExecBlockKind to indicate in which block type the rule is placed
 * @return  IfAssign expression
 * @throws RecognitionException
 */
	public final Expression  procedural_if_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
		
		Expression cond_expr = null,then_expr = null,else_expr = null;
		
		LineInfo lineInfo = getLineInfo(_t);
		
		try {      // for error handling
			AST ifRoot = _t;
			match(_t,44);
			_t = _t.getFirstChild();
			cond_expr=expression_cd(_t);
			_t = _retTree;
			then_expr=procedural_stmt(_t, rfStructType, execKind);
			_t = _retTree;
			{
			// With no else branch, the child list is exhausted, and ASTNULL's type 3 selects the
			// empty alternative. else_expr then stays null.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 31:
			{
				match(_t,31);
				_t = _t.getNextSibling();
				else_expr=procedural_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The if node's children have been consumed, so the walk returns to the if node and
			// continues with its next sibling.
			_t = ifRoot;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if(isCompile) {
						result = new Expression.IfAssign(cond_expr, then_expr, 
								else_expr, lineInfo.line, parserPath);
					}
				} catch(Exception ex) {userExceptionHandler(ex);}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
	/**
 * The rule for the procedural foreach statement.
 *
 * @param _t
 *          The current AST
 * @param rfStructType
 *          RfStruct where the statement is placed
 * @param execKind
 *          ExecBlockKind to indicate in which block type the statement is placed
 * @return  ForeachAssign object
 * @throws RecognitionException
 */
	public final Expression  procedural_foreach_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
		
		AST iterator_var_AST = null, index_var_AST = null, cumIndex_var_AST = null;
		Expression vector_expr = null;
		RfField.RfIndexField index = null;
		
		LineInfo lineInfo = getLineInfo(_t);
		
		try {      // for error handling
			AST foreachRoot = _t;
			match(_t,40);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 249:
			{
				AST iteratorRoot = _t;
				// the declaration node is the fallback for the index, its child names the iterator
				cumIndex_var_AST = _t==ASTNULL ? null : (AST)_t;
				match(_t,249);
				_t = _t.getFirstChild();
				iterator_var_AST = _t==ASTNULL ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				_t = iteratorRoot;
				_t = _t.getNextSibling();
				break;
			}
			// With no iterator declaration, nothing is consumed here. iterator_var_AST and
			// cumIndex_var_AST stay null, and the same node is parsed as the collection
			// expression.
			case 13:
			case 25:
			case 36:
			case 43:
			case 49:
			case 50:
			case 51:
			case 52:
			case 60:
			case 67:
			case 68:
			case 69:
			case 80:
			case 81:
			case 93:
			case 96:
			case 109:
			case 110:
			case 111:
			case 112:
			case 118:
			case 128:
			case 130:
			case 131:
			case 132:
			case 133:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 200:
			case 202:
			case 204:
			case 207:
			case 208:
			case 209:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 247:
			case 248:
			case 250:
			case 251:
			case 253:
			case 254:
			case 255:
			case 256:
			case 257:
			case 258:
			case 259:
			case 260:
			case 264:
			case 276:
			case 277:
			case 281:
			case 282:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			vector_expr=expression_cd(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// The index clause is optional. The listed tokens are the starts of the body
			// statement, which means no index was given.
			switch ( _t.getType() ) {
			case 232:
			{
				AST indexRoot = _t;
				match(_t,232);
				_t = _t.getFirstChild();
				index_var_AST = _t==ASTNULL ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				_t = indexRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 40:
			case 44:
			case 58:
			case 75:
			case 106:
			case 107:
			case 108:
			case 123:
			case 162:
			case 163:
			case 164:
			case 165:
			case 166:
			case 167:
			case 168:
			case 169:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Outside compile mode, the method returns whatever the body rule returned, not a
			// ForeachAssign.
			result=procedural_stmt(_t, rfStructType, execKind);
			_t = _retTree;
			_t = foreachRoot;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if(isCompile) {
						RfField.RfIteratorField iterator = getTransientResult(RfField.RfIteratorField.class, iterator_var_AST);
		       			
						// Without an explicit index clause, the index field is looked up from the
						// iterator declaration node instead of the index identifier.
						if(index_var_AST == null) {
							index = getTransientResult(RfField.RfIndexField.class, cumIndex_var_AST);
						}
						else{
							index = getTransientResult(RfField.RfIndexField.class, index_var_AST);
						}
						
						result = new Expression.ForeachAssign(rfStructType, vector_expr, index, iterator,
                                result, lineInfo.line, parserPath);
					}
				} catch(Exception ex) {userExceptionHandler(ex);}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
/**
 * Sets of tokens that may legally come next when an optional part is absent. _tokenSet_11 follows
 * a static path with no trailing hierarchical id, and _tokenSet_12 follows a reference with no bit
 * slice.
 */
public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());
}
