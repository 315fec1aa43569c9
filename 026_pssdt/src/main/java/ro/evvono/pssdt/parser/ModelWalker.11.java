package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;

/**
 * ANTLR walker returning the tree of elements for the PSS object model
 */
public class ModelWalker extends TreeParser       implements ModelWalkerTokenTypes
 {

/*======================================MEMBERS AND INITIALIZATION=======================================================*/
/**
 * The parser path for the file being analyzed; it is passed to every expression built by the walker
 */
private ParserPath parserPath = null;
/**
 * When set, the walker builds the expression model; otherwise the expressions are only walked
 */
private boolean isCompile = false;

/*=============================MODEL GENERATION===========================================================*/
	public final Expression  expression_cd(AST _t) throws RecognitionException {
		// Walks one expression subtree rooted at _t and returns its model. Whatever happens,
		// _retTree is left on the sibling after the subtree, and every caller reads it right after
		// the call. The model is built only when isCompile is set and no syntactic predicate is
		// being guessed. Otherwise the value returned is whatever the operand rules returned, or
		// the placeholder below.
		Expression expr = null;
		Runnable __ruleCancellationHandler = null;
		
	    // Every node built in this call takes the line of the root node, not the line of its own
	    // operands.
	    LineInfo li = getLineInfo(_t);
	    // The result starts as a placeholder rather than null, so a branch that assigns nothing,
	    // such as token type 60, still returns a NullExpression.
	    expr = new Expression.NullExpression(li.line, parserPath);
	    // Operand placeholders; third_expr is only overwritten by the three-child form under token
	    // type 250.
	    Expression rigth_expr = new Expression.NullExpression(li.line, parserPath);
	    Expression third_expr = new Expression.NullExpression(li.line, parserPath);
	    
	
		try {      // for error handling
			// An absent node is swapped for ASTNULL so the switch can read a type; it then falls
			// to the default branch and raises NoViableAltException.
			if (_t==null) _t=ASTNULL;
			// Leaf forms delegate to other rules, and each of those rules sets _retTree itself.
			switch ( _t.getType()) {
			case 130:
			case 131:
			case 132:
			case 133:
			{
				expr=aggregate_literal_cd(_t);
				_t = _retTree;
				break;
			}
			case 276:
			case 277:
			case 25:
			case 43:
			case 69:
			case 13:
			case 68:
			case 50:
			case 51:
			case 52:
			case 112:
			case 200:
			case 67:
			case 80:
			case 81:
			case 109:
			case 110:
			case 93:
			case 111:
			case 204:
			{
				expr=ref_path_cd(_t);
				_t = _retTree;
				break;
			}
			case 202:
			case 281:
			case 282:
			{
				expr=string(_t);
				_t = _retTree;
				break;
			}
			case 207:
			case 208:
			case 209:
			{
				expr=number(_t);
				_t = _retTree;
				break;
			}
			case 49:
			{
				// The tree-walking pattern: keep the root, descend into its children, then restore
				// the root and step to its sibling. This consumes the whole subtree however many
				// children were read.
				AST __t535 = _t;
				match(_t,49);
				_t = _t.getFirstChild();
				// The first child is the left operand. What follows it decides the form: a single
				// expression gives a binary IN node, and one or more 211 children give an InRange
				// node.
				expr=expression_cd(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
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
					rigth_expr=expression_cd(_t);
					_t = _retTree;
					// Actions run only when no syntactic predicate is being guessed; while
					// guessing, the tree is only matched.
					if(inputState.guessing()==0){
						try {
							if (this.isCompile) {
								expr = new Expression.Logic(Expression.Logic.Operator.IN, expr, rigth_expr,
								                                     li.line, parserPath);
							}
						} catch (Exception ex) {
							// A failure while building the model is passed to userExceptionHandler
							// and the walk goes on. expr then keeps its previous value, here the
							// left operand.
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 211:
				{
					if(inputState.guessing()==0){
						try {
							if (this.isCompile) {
								expr = new Expression.InRange(expr, li.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					// at least one range is required after "in"
					int rangeCount = 0;
					// Consumes consecutive 211 children. Each one is added to the same InRange
					// node by range_expr_cd.
					_loopRange:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==211)) {
							range_expr_cd(_t, (Expression.InRange) expr);
							_t = _retTree;
						}
						else {
							break _loopRange;
						}
						rangeCount++;
					} while (true);
					// Zero ranges is rejected as a syntax error. The check runs after the loop, so
					// it also covers the case where no 211 child follows.
					if ( rangeCount<1 ) {
						throw getNoViableAltException(_t);
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				// Returns to the root so that the sibling step below skips the whole subtree, not
				// just the last child visited.
				_t = __t535;
				_t = _t.getNextSibling();
				break;
			}
			case 60:
			{
				AST __t536 = _t;
				match(_t,60);
				// Any children of a 60 node are skipped unread, and the result stays the
				// NullExpression placeholder.
				_t = _t.getFirstChild();
				_t = __t536;
				_t = _t.getNextSibling();
				break;
			}
			case 192:
			{
				AST __t537 = _t;
				match(_t,192);
				_t = _t.getFirstChild();
				// The single child is returned as is, with no wrapper node.
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t537;
				_t = _t.getNextSibling();
				break;
			}
			case 193:
			{
				AST __t538 = _t;
				match(_t,193);
				_t = _t.getFirstChild();
				// Unary forms read one child and wrap it with a null right operand.
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t538;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.NEG, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 194:
			{
				AST __t539 = _t;
				match(_t,194);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t539;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.NOT, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 195:
			{
				AST __t540 = _t;
				match(_t,195);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t540;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.U_NOT, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 196:
			{
				AST __t541 = _t;
				match(_t,196);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t541;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.U_AND, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 197:
			{
				AST __t542 = _t;
				match(_t,197);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t542;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.U_OR, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 198:
			{
				AST __t543 = _t;
				match(_t,198);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t543;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.U_XOR, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 36:
			{
				AST __t544 = _t;
				match(_t,36);
				_t = _t.getFirstChild();
				_t = __t544;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    // The literal is stored as its text, "false" or "true",
									    // and not as a Java boolean.
									    expr = new Expression.BoolExpression("false", li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 96:
			{
				AST __t545 = _t;
				match(_t,96);
				_t = _t.getFirstChild();
				_t = __t545;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.BoolExpression("true", li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 128:
			{
				expr=compile_has_expr_cd(_t);
				_t = _retTree;
				break;
			}
			case 118:
			{
				AST __t546 = _t;
				match(_t,118);
				_t = _t.getFirstChild();
				// The cast type is walked for validation only. Its result is dropped, and the
				// value returned is the inner expression.
				casting_type(_t);
				_t = _retTree;
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t546;
				_t = _t.getNextSibling();
				break;
			}
			case 239:
			{
				AST __t547 = _t;
				match(_t,239);
				_t = _t.getFirstChild();
				// Binary forms read exactly two children in order: the first becomes the left
				// operand and the second the right. Swapping them would reverse non-commutative
				// operators such as MINUS, DIV and the shifts.
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t547;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.SL, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 240:
			{
				AST __t548 = _t;
				match(_t,240);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t548;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.PLUS, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 241:
			{
				AST __t549 = _t;
				match(_t,241);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t549;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.MINUS, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 242:
			{
				AST __t550 = _t;
				match(_t,242);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t550;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.AND, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 243:
			{
				AST __t551 = _t;
				match(_t,243);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t551;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.OR, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 244:
			{
				AST __t552 = _t;
				match(_t,244);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t552;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.XOR, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 247:
			{
				AST __t553 = _t;
				match(_t,247);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t553;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.AND, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 248:
			{
				AST __t554 = _t;
				match(_t,248);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t554;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.OR, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 250:
			{
				AST __t555 = _t;
				match(_t,250);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				// The three children go to Conditional in tree order: condition, then the value
				// for true, then the value for false.
				third_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t555;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Conditional(expr, rigth_expr, third_expr,
									                                              li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 251:
			{
				AST __t556 = _t;
				match(_t,251);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t556;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.LT, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 253:
			{
				AST __t557 = _t;
				match(_t,253);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t557;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.GT, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 254:
			{
				AST __t558 = _t;
				match(_t,254);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t558;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.LTE, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 255:
			{
				AST __t559 = _t;
				match(_t,255);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t559;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.GTE, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 256:
			{
				AST __t560 = _t;
				match(_t,256);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t560;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.MUL, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 257:
			{
				AST __t561 = _t;
				match(_t,257);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t561;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.DIV, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 258:
			{
				AST __t562 = _t;
				match(_t,258);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t562;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.MOD, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 259:
			{
				AST __t563 = _t;
				match(_t,259);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t563;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.EQ, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 260:
			{
				AST __t564 = _t;
				match(_t,260);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t564;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.NOT_EQ, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 264:
			{
				AST __t565 = _t;
				match(_t,264);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t565;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.POW, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 191:
			{
				AST __t566 = _t;
				match(_t,191);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t566;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
								        expr = new Expression.Arith(Expression.Arith.Operator.SR, expr, rigth_expr,
							                                         li.line, parserPath);	
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				// A root type outside every case above is a syntax error and is handled by the
				// catch below.
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walk resumes at the next sibling, so
			// one bad expression does not stop the file. The partly built expr, possibly the
			// placeholder, is still returned. During guessing, the exception is rethrown so that
			// the predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally{if (__ruleCancellationHandler != null) __ruleCancellationHandler.run();}
		// Publishes the resume position for the caller; this also happens after an error has been
		// reported.
		_retTree = _t;
		return expr;
	}
	}
