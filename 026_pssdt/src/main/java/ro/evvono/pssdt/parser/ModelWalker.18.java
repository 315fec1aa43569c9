package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import java.math.BigInteger;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker over the model AST. When isCompile is set, it turns constraint and literal subtrees
 * into solver Expression objects.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {

	private RfProject rfp;

	/**
	 * Hold information about the path to the file currently being parsed
	 */
	private ParserPath parserPath;

	/**
	 * Keeps track of the current scope in scenario being parsed
	 */
	private RfDefElement currentScopeLayer;

	// When set, walked constraints are turned into solver expressions
	private boolean isCompile;
	private Solver solver;

	/**
	 * Walks one constraint item rooted at _t and returns a ListExpression holding the expression
	 * built for it. isConditional and isDynamic describe the context the item sits in. After the
	 * call, _retTree points at the next sibling.
	 */
	public final Expression constraint_item_cd(AST _t, ActionInstance actionInstance, boolean isConditional, boolean isDynamic) throws RecognitionException {
		Expression result = null;

		Runnable finalRunnable = null;

		// Used for foreach constraint
		AST iteratorDeclSubtree = null;
		AST iteratorIdentifierSubtree = null;
		AST indexIdentifierSubtree = null;

		Expression tempResult = null;
		Expression elseExpr = null;
		Expression expr = null;
		LineInfo lineInfo = getLineInfo(_t);

		// List with children constraint expressions
		result = new Expression.ListExpression(lineInfo.line, parserPath);

		RfNamedElement rfType = null;
		RfStruct enclosingScope = getEnclosingScope(currentScopeLayer, RfStruct.class);
		Expression pathExpr = null;
		try { // for error handling
			// ASTNULL stands in for a missing node so getType() can be called without a null
			// check.
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 9: {
					AST beforeRoot = _t;
					match(_t, 9);
					_t = _t.getFirstChild();
					expr = hierarchical_id_cd(_t);
					_t = _retTree;
					tempResult = hierarchical_id_cd(_t);
					_t = _retTree;
					// Return to the root and step to its sibling, so the caller continues after
					// the whole subtree.
					_t = beforeRoot;
					_t = _t.getNextSibling();
					// Tree actions run only outside syntactic-predicate guessing, so a speculative
					// walk builds no expressions.
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								expr = new Expression.Before((Expression.Hid) expr, (Expression.Hid) tempResult, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 26: {
					AST defaultRoot = _t;
					match(_t, 26);
					_t = _t.getFirstChild();
					pathExpr = hierarchical_id_cd(_t);
					_t = _retTree;
					expr = expression_cd(_t);
					_t = _retTree;
					_t = defaultRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// Report an unsupported expression if conditioned
							// or under a dynamic constraint
							if (isCompile) {
								// The conditional check runs first, so when both flags are set
								// only the conditional message is reported.
								if (isConditional) {
									solver.throwUnsupportedOpertation("Default-value constraint cannot be conditioned on non-constant expression", lineInfo.line, parserPath);
								} else if (isDynamic) {
									solver.throwUnsupportedOpertation("Default-value constraint cannot be used under dynamic constraint", lineInfo.line, parserPath);
								}
								expr = new Expression.Default((Expression.Hid) pathExpr, expr, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 27: {
					AST disableRoot = _t;
					match(_t, 27);
					_t = _t.getFirstChild();
					pathExpr = hierarchical_id_cd(_t);
					_t = _retTree;
					_t = disableRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Report an unsupported expression if conditioned
								// or under a dynamic constraint
								if (isConditional) {
									solver.throwUnsupportedOpertation("Default-disable constraint cannot be conditioned on non-constant expression", lineInfo.line, parserPath);
								} else if (isDynamic) {
									solver.throwUnsupportedOpertation("Default-disable constraint cannot be used under dynamic constraint", lineInfo.line, parserPath);
								}

								expr = new Expression.Disable((Expression.Hid) pathExpr, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 40: {
					AST foreachRoot = _t;
					match(_t, 40);
					_t = _t.getFirstChild();
					if (_t == null) {
						_t = ASTNULL;
					}
					// Any of these tokens starts the collection expression directly, so no
					// iterator declaration is present.
					switch (_t.getType()) {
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
							break;
						case 249: {
							// Optional iterator declaration
							AST iteratorDeclRoot = _t;
							// The iterator identifier node is kept so its field can be looked up
							// once the whole foreach has been walked.
							iteratorDeclSubtree = _t == ASTNULL ? null : _t;
							match(_t, 249);
							_t = _t.getFirstChild();
							iteratorIdentifierSubtree = _t == ASTNULL ? null : _t;
							identifier(_t);
							_t = _retTree;
							_t = iteratorDeclRoot;
							_t = _t.getNextSibling();
							break;
						}
						default:
							throw getNoViableAltException(_t);
					}
					expr = expression_cd(_t);
					_t = _retTree;
					if (_t == null) {
						_t = ASTNULL;
					}
					// Any of these tokens begins the body directly, so no index declaration is
					// present.
					switch (_t.getType()) {
						case 3:
						case 9:
						case 26:
						case 27:
						case 40:
						case 44:
						case 87:
						case 100:
						case 105:
						case 156:
						case 157:
						case 158:
							break;
						case 232: {
							// Optional index declaration
							AST indexDeclRoot = _t;
							match(_t, 232);
							_t = _t.getFirstChild();
							indexIdentifierSubtree = _t == ASTNULL ? null : _t;
							identifier(_t);
							_t = _retTree;
							_t = indexDeclRoot;
							_t = _t.getNextSibling();
							break;
						}
						default:
							throw getNoViableAltException(_t);
					}
					// Unlike if and implies, the foreach body keeps the caller's isConditional and
					// isDynamic flags.
					tempResult = constraint_item_block_cd(_t, actionInstance, isConditional, isDynamic);
					_t = _retTree;
					_t = foreachRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Finally report the foreach expression to
								// solver
								RfField.RfIteratorField rfIteratorField = getTransientResult(RfField.RfIteratorField.class, iteratorIdentifierSubtree);
								// When no separate index is declared, the index field is looked up
								// on the iterator declaration node instead. If neither was
								// declared, both lookups receive null.
								RfField.RfIndexField rfIndexField = indexIdentifierSubtree == null
										? getTransientResult(RfField.RfIndexField.class, iteratorDeclSubtree)
										: getTransientResult(RfField.RfIndexField.class, indexIdentifierSubtree);

								tempResult = new Expression.Foreach(rfIndexField, rfIteratorField, expr, tempResult, lineInfo.line, parserPath);
								((Expression.ListExpression) result).addExpression(tempResult);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 44: {
					AST ifRoot = _t;
					match(_t, 44);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					// Both branches of an if are walked with isConditional forced to true.
					// Default-value and default-disable constraints nested inside them are then
					// reported as unsupported.
					tempResult = constraint_item_block_cd(_t, actionInstance, true, isDynamic);
					_t = _retTree;
					if (_t == null) {
						_t = ASTNULL;
					}
					// Without token 31 there is no else branch and elseExpr stays null.
					switch (_t.getType()) {
						case 3:
							break;
						case 31:
							match(_t, 31);
							_t = _t.getNextSibling();
							elseExpr = constraint_item_block_cd(_t, actionInstance, true, isDynamic);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
					}
					_t = ifRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Finally report the expression to solver
								if (elseExpr != null) {
									tempResult = new Expression.IfThenElse(expr, tempResult, elseExpr, lineInfo.line, parserPath);
								} else {
									// An if without an else is encoded as the implication
									// "condition implies then-block".
									tempResult = new Expression.Logic(Expression.Logic.Operator.IMPLY, expr, tempResult, lineInfo.line, parserPath);
								}

								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(tempResult);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 100: {
					AST uniqueRoot = _t;
					match(_t, 100);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							// The Unique node is created even when not compiling, because
							// range_expr_cd below adds each range item to it.
							expr = new Expression.Unique(lineInfo.line, parserPath);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					// One or more range items
					int rangeCount = 0;
					while (true) {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (_t.getType() != 211) {
							break;
						}
						range_expr_cd(_t, (Expression.Unique) expr);
						_t = _retTree;
						rangeCount++;
					}
					// A unique constraint needs at least one range item (token 211). With none,
					// the walk fails here.
					if (rangeCount < 1) {
						throw getNoViableAltException(_t);
					}
					_t = uniqueRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Report the unique constraint to solver
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 105: {
					AST forallRoot = _t;
					match(_t, 105);
					_t = _t.getFirstChild();
					AST iteratorDeclRoot = _t;
					match(_t, 249);
					_t = _t.getFirstChild();
					AST forallIteratorSubtree = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					_t = iteratorDeclRoot;
					_t = _t.getNextSibling();
					rfType = type_identifier(_t);
					_t = _retTree;
					if (_t == null) {
						_t = ASTNULL;
					}
					// The reference path is optional. When it is absent, pathExpr stays null and
					// Forall receives a null path.
					switch (_t.getType()) {
						case 3:
						case 9:
						case 26:
						case 27:
						case 40:
						case 44:
						case 87:
						case 100:
						case 105:
						case 156:
						case 157:
						case 158:
							break;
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
						case 204:
						case 276:
						case 277:
							pathExpr = ref_path_cd(_t);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
					}
					// The forall body keeps the caller's isConditional and isDynamic flags.
					tempResult = constraint_item_block_cd(_t, actionInstance, isConditional, isDynamic);
					_t = _retTree;
					_t = forallRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Finally report the forall expression to
								// solver
								RfField.RfIteratorField rfIteratorField = getTransientResult(RfField.RfIteratorField.class, forallIteratorSubtree);
								tempResult = new Expression.Forall(rfIteratorField, rfType, (Expression.Hid) pathExpr, tempResult, lineInfo.line, parserPath);
								((Expression.ListExpression) result).addExpression(tempResult);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 156: {
					AST distRoot = _t;
					match(_t, 156);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Report the dist constraint
								expr = new Expression.DistRange(expr, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					constraint_dist_list_cd(_t, (Expression.DistRange) expr);
					_t = _retTree;
					_t = distRoot;
					_t = _t.getNextSibling();
					break;
				}
				case 157: {
					AST impliesRoot = _t;
					match(_t, 157);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					// The implied block is walked as conditional, matching the if branches.
					tempResult = constraint_item_block_cd(_t, actionInstance, true, isDynamic);
					_t = _retTree;
					_t = impliesRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Report the logic implication constraint
								tempResult = new Expression.Logic(Expression.Logic.Operator.IMPLY, expr, tempResult, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(tempResult);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 158: {
					AST expressionRoot = _t;
					match(_t, 158);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					_t = expressionRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the predicate fails. Otherwise it is
			// reported, and one sibling is skipped so walking can resume.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}

	/**
	 * Walks one or more weighted items of a dist constraint and adds them to
	 * the given dist expression.
	 * 
	 * @param _t
	 * @param distExpr
	 */
	public final void constraint_dist_list_cd(AST _t, Expression.DistRange distExpr) throws RecognitionException {

		Runnable finalRunnable = null;
		try { // for error handling
			int itemCount = 0;
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Items are consumed while the next node is 211, 237 or 238. The first
				// non-matching node ends the list, but only after at least one item. An empty list
				// is a recognition error.
				if (_t.getType() != 211 && _t.getType() != 237 && _t.getType() != 238) {
					if (itemCount >= 1) {
						break;
					}
					throw getNoViableAltException(_t);
				}
				constraint_dist_item_cd(_t, distExpr);
				_t = _retTree;
				itemCount++;
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a number literal in one of three forms, keyed by token 207, 208 or 209. Only the first
	 * form carries a bit width. When compiling, the result is an IntExpression built from the
	 * node's "text" metadata; otherwise null is returned.
	 */
	public final Expression number(AST _t) throws RecognitionException {
		Expression expr = null;

		Runnable finalRunnable = null;

		// Source line and original text of the number literal
		LineInfo numberLine = getLineInfo(_t);
		String numberText = ((EAST) _t).getMeta("text");

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 207: {
					AST sizedRoot = _t;
					match(_t, 207);
					_t = _t.getFirstChild();
					AST widthSubtree = _t;
					match(_t, 286);
					_t = _t.getNextSibling();
					AST valueSubtree = _t;
					match(_t, 279);
					_t = _t.getNextSibling();
					_t = sizedRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								String base = widthSubtree.getText();
								// The first child holds the width in bits; the second holds the
								// value text.
								int nofBits = Integer.parseInt(base);
								String signOrInt = valueSubtree.getText();
								// Signedness is taken from the value text.
								boolean isSigned = SemanticUtils.isSigned(signOrInt);
								// The value is reduced modulo Utils.getPowerOfTwo(nofBits).
								// BigInteger.mod never returns a negative result, so a negative
								// literal wraps to a non-negative value. A zero or negative
								// modulus, or a non-numeric width at Integer.parseInt, throws and
								// is handled by userExceptionHandler, leaving expr null.
								BigInteger netValue = SemanticUtils.parseInt(rfp, widthSubtree, signOrInt, parserPath).mod(Utils.getPowerOfTwo(nofBits));
								expr = new Expression.IntExpression(numberText, netValue, nofBits, isSigned, numberLine.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 208: {
					AST decimalRoot = _t;
					match(_t, 208);
					_t = _t.getFirstChild();
					AST valueSubtree = _t;
					match(_t, 286);
					_t = _t.getNextSibling();
					_t = decimalRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								String base = valueSubtree.getText();
								BigInteger netValue = SemanticUtils.parseInt(rfp, valueSubtree, base, parserPath);
								// This form has only a value child and no width.
								expr = new Expression.IntExpression(numberText, netValue, true, numberLine.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 209: {
					AST formattedRoot = _t;
					match(_t, 209);
					_t = _t.getFirstChild();
					AST valueSubtree = _t;
					match(_t, 279);
					_t = _t.getNextSibling();
					_t = formattedRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								String signOrInt = valueSubtree.getText();
								boolean isSigned = SemanticUtils.isSigned(signOrInt);
								BigInteger netValue = SemanticUtils.parseInt(rfp, valueSubtree, signOrInt, parserPath);
								expr = new Expression.IntExpression(numberText, netValue, isSigned, numberLine.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return expr;
	}

	/**
	 * Walks a compile-has node (token 128). When compiling, it maps the node's "compile_has"
	 * metadata to a constant boolean or an Unsupported expression.
	 */
	public final Expression compile_has_expr_cd(AST _t) throws RecognitionException {
		Expression expr = null;

		Runnable finalRunnable = null;
		AST path_val = null;

		LineInfo addressLine = getLineInfo(_t);

		try { // for error handling
			AST compileHasRoot = _t;
			// path_val is null when the node is ASTNULL. In that case match throws and no
			// expression is built.
			path_val = _t == ASTNULL ? null : _t;
			match(_t, 128);
			_t = _t.getFirstChild();
			ref_path(_t);
			_t = _retTree;
			_t = compileHasRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// Use the compile-time result stored on the node
					if (isCompile && path_val != null) {
						// Only the exact metadata strings "true" and "false" give a boolean. Any
						// other value, including absent metadata, yields an Unsupported
						// expression.
						String meta = ((EAST) path_val).getMeta("compile_has");
						if ("true".equals(meta))
							// This resolves to TRUE
							expr = new Expression.BoolExpression("true", addressLine.line, parserPath);
						else if ("false".equals(meta))
							// This resolved to FALSE
							expr = new Expression.BoolExpression("false", addressLine.line, parserPath);
						else
							// This cannot be resolved with current semantic
							// information
							expr = new Expression.Unsupported("Unsupported compile has expression", addressLine.line, parserPath);
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}

		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return expr;
	}
}
