package ro.evvono.msdldt.parser;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfDummyElement;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfEvent;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPredefinedType;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker over the parsed AST that resolves names and types; each rule method consumes a
 * subtree, leaves the next position in _retTree and skips semantic actions while guessing is
 * nonzero.
 */
public class SemanticWalker extends TreeParser implements SemanticWalkerTokenTypes {

	/**
	 * Shared placeholder stored instead of null, so operand lists never hold null entries and
	 * their sizes still count every operand.
	 */
	public static final RfNamedElement UNRESOLVED_ELEMENT = new RfDummyElement(
			"[unresolved element]");

	/**
	 * Collects the factors of an expression: elements that multiply go in mul, elements that
	 * divide go in div.
	 */
	public class RfExpressionResult {

		public List<RfNamedElement> mul = new ArrayList<RfNamedElement>();

		public List<RfNamedElement> div = new ArrayList<RfNamedElement>();
		
		/**
		 * An expression names an enum scope only when it is a single factor with no divisors;
		 * anything else returns null.
		 */
		public RfNamedElement getEnumScope(){
			return mul.size()==1 && div.isEmpty() ? mul.get(0) : null;
		}

		/**
		 * A null element is stored as UNRESOLVED_ELEMENT so the operand still counts toward the
		 * list size.
		 */
		public void addMultiplier(RfNamedElement elem) {
			if (elem == null)
				elem = UNRESOLVED_ELEMENT;
			mul.add(elem);
		}

		/**
		 * A null element is stored as UNRESOLVED_ELEMENT, as in addMultiplier.
		 */
		public void addDivider(RfNamedElement elem) {
			if (elem == null)
				elem = UNRESOLVED_ELEMENT;
			div.add(elem);
		}
	};

	private RfProject rfp;

	private ParserPath parserPath;

	private int fileIndex;

	private RfDefElement currentScopeLayer;

	private RfFileDef fileDef;

	private Determinant determinant;

	private RfPredefinedType INT_TYPE;

	private RfPredefinedType BOOL_TYPE;

	private RfPredefinedType REAL_TYPE;

	/*
	 * @return the element associated to the data_type
	 */
	public final RfNamedElement data_type(AST _t)
			throws RecognitionException {

		Runnable finalRunner = null;

		RfNamedElement result = null;

		try { // for error handling
			AST __t93 = _t;
			// ASTNULL stands for a missing node; it is mapped to null so the lookup below gets no
			// sentinel.
			AST data_type_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t, 93);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 144: {
					identifier(_t);
					_t = _retTree;
					break;
				}
				case 31: {
					match(_t, 31);
					_t = _t.getNextSibling();
					data_type(_t);
					_t = _retTree;
					break;
				}
				case 92: {
					qualified_name(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			// Returns to the root of the subtree so the walk resumes after it rather than inside
			// its children.
			_t = __t93;
			_t = _t.getNextSibling();
			// Semantic actions run only outside speculative matching, so a guess that fails leaves
			// no lookups or side effects behind.
			if (inputState.guessing() == 0) {
				try {

					// The result is read back from the input node, so it is computed by whatever
					// processed that node, not by the branches above.
					result = getTransientResult(RfNamedElement.class,
							data_type_AST_in);

				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				// Skips the node that failed so the walk can go on after a reported error; while
				// guessing the exception is rethrown so the predicate fails.
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
		return result;
	}

	/*
	 * @param scopeArg - the initial scope @return result - a HierarchicalScope
	 * of the last part of the label path
	 */
	public final HierarchicalScope label_path_expr(AST _t,
			HierarchicalScope scopeArg) throws RecognitionException {

		Runnable finalRunner = null;

		// Starts with all fields null, so a path that fails to resolve returns empty fields rather
		// than null.
		HierarchicalScope result = new HierarchicalScope(null, null, null);
		AST ids1 = null;
		AST names1 = null;

		AST ids2 = null;
		AST names2 = null;

		// Builds the implied label name; for "a(1).b" it ends up as "label(a(1).b)" once the
		// closing parenthesis is added at each lookup.
		StringBuilder impliedName = new StringBuilder("label(");

		try { // for error handling
			{
				names1 = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case 152: {
						ids1 = (_t == ASTNULL) ? null : _t;
						number(_t);
						_t = _retTree;
						break;
					}
					case 3:
					case 140: {
						break;
					}
					default: {
						throw new NoViableAltException(_t);
					}
					}
				}

				if (inputState.guessing() == 0 && names1 != null) {
					try {

						impliedName.append(names1.getText());
						if (ids1 != null) {
							impliedName.append("(").append(ids1.getText()).append(")");
						}

						// The first part is resolved with true and every later part with false,
						// both from scopeArg.
						result.element = SemanticUtils.resolveLabelId(rfp,
								scopeArg.determinant, scopeArg.scope, names1, ids1,
								impliedName.toString() + ")", true, fileIndex,
								parserPath, fileDef);

						// The scope and determinant come from the resolved element so the caller
						// can resolve the next expression inside it.
						result.scope = getAssociatedType(result.element);
						result.determinant = getAssociatedTypeDeterminant(result.element);
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}

			}
			{
				_loop513: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == 140)) {
						match(_t, 140);
						_t = _t.getNextSibling();
						names2 = (_t == ASTNULL) ? null : _t;
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null)
								_t = ASTNULL;
							switch (_t.getType()) {
							case 152: {
								ids2 = (_t == ASTNULL) ? null : _t;
								number(_t);
								_t = _retTree;
								break;
							}
							case 3:
							case 140: {
								break;
							}
							default: {
								throw new NoViableAltException(_t);
							}
							}
						}

						if (inputState.guessing() == 0 && names2 != null) {
							try {

								// Each further part is appended with a dot, so the name always
								// holds the whole path from the first identifier.
								impliedName.append(".").append(names2.getText());
								if (ids2 != null) {
									impliedName.append("(").append(ids2.getText()).append(")");
								}

								// the implied name holds the whole path, so it is resolved from the initial scope
								result.element = SemanticUtils.resolveLabelId(rfp,
										scopeArg.determinant, scopeArg.scope, names2,
										ids2, impliedName.toString() + ")", false,
										fileIndex, parserPath, fileDef);

								result.scope = getAssociatedType(result.element);
								result.determinant = getAssociatedTypeDeterminant(result.element);
	                            // Cleared so an index from this part does not carry over to a
	                            // later part that has none.
	                            ids2 = null;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					} else {
						break _loop513;
					}

				} while (true);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
		return result;
	}

	public final RfNamedElement number(AST _t)
			throws RecognitionException {

		Runnable finalRunner = null;

		RfNamedElement result = null;
		AST d = null;
		AST units = null;

		try { // for error handling
			d = _t;
			match(_t, 152);
			_t = _t.getNextSibling();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 3:
				case 5:
				case 21:
				case 27:
				case 38:
				case 42:
				case 60:
				case 66:
				case 74:
				case 75:
				case 82:
				case 83:
				case 84:
				case 85:
				case 86:
				case 87:
				case 88:
				case 90:
				case 91:
				case 97:
				case 122:
				case 123:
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
				case 143:
				case 152: {
					break;
				}
				case 77: {
					units = _t;
					match(_t, 77);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}

			if (inputState.guessing() == 0) {
				try {

					// Type rule: a unit suffix gives a unit type, otherwise a dot in the literal
					// text gives REAL_TYPE ("2.5"), and anything else gives INT_TYPE ("25").
					if (units != null) {
						result = SemanticUtils.getUnitType(rfp,
								units, parserPath);
					} else if (d != null
							&& d.getText().indexOf('.') >= 0) {
						result = REAL_TYPE;
					} else {
						result = INT_TYPE;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
		return result;
	}

	/**
	 * Always returns an empty string; its output is the text appended to impliedName, as "name:
	 * value", where the value is an identifier, true or false.
	 */
	public final String qualifier(AST _t,
			HierarchicalScope scope, StringBuilder impliedName)
			throws RecognitionException {

		Runnable finalRunner = null;

		String result = "";
		AST ids = null;
		AST names = null;

		try { // for error handling
			AST __t110 = _t;

			match(_t, 104);
			_t = _t.getFirstChild();
			names = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// Appends "name: " first so that the value appended below completes the
					// qualifier.
					if (names != null)
						impliedName.append(names.getText()).append(": ");
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 144: {
					ids = (_t == ASTNULL) ? null : _t;
					identifier(_t);
					_t = _retTree;
					if (inputState.guessing() == 0) {
						try {
							if (ids != null) {
								impliedName.append(ids.getText());
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case 60: {
					match(_t, 60);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							impliedName.append("true");
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case 21: {
					match(_t, 21);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							impliedName.append("false");
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t110;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {

					// Checked after the whole subtree is walked, so names and ids are both set
					// when a value identifier is present.
					SemanticUtils
							.checkWhenQualifier(rfp, scope,
									currentScopeLayer, names, ids, parserPath);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
		return result;
	}

	/*
	 * @param scopeArg - the current scope, in which the left-hand side of the
	 * argument is resolved
	 * 
	 * @param assoc - the element associated to the argument, when known
	 */
	public final void argument(AST _t,
			HierarchicalScope scopeArg, RfNamedElement assoc)
			throws RecognitionException {

		Runnable finalRunner = null;

		AST argument_AST_in = (_t == ASTNULL) ? null : _t;
		AST leftBranch = null;
		AST rightBranch = null;

		// Works on a copy so the caller's scope object is never changed.
		HierarchicalScope assocScope = (scopeArg == null) ? null
				: new HierarchicalScope(scopeArg.element, scopeArg.scope,
						scopeArg.determinant);

		// For an event or method the element itself becomes the scope, so argument names are
		// looked up in its parameters.
		if (assocScope != null && assocScope.element instanceof RfEvent) {
			assocScope.scope = assocScope.element;
		}

		if (assocScope != null && assocScope.element instanceof RfMethod) {
			assocScope.scope = assocScope.element;
		}

		String buff = "";
		RfExpressionResult lOperand = new RfExpressionResult();
		RfExpressionResult rOperand = null;

		try { // for error handling
			AST __t107 = _t;

			match(_t, 102);
			_t = _t.getFirstChild();
			{
				boolean synPredMatched116 = false;
				if (_t == null)
					_t = ASTNULL;
				// Speculative match: tests whether the input is a hierarchical expression followed
				// by token 129, then rewinds to the saved node whatever the outcome.
				if ((_t.getType() == 90)) {
					// speculative match, the input is rewound afterwards
					AST __t115 = _t;
					synPredMatched116 = true;
					inputState.incGuessing();
					try {
						{
							hierarchical_expr(_t);
							_t = _retTree;
							match(_t, 129);
							_t = _t.getNextSibling();
						}
					} catch (RecognitionException pe) {
						synPredMatched116 = false;
					}
					_t = __t115;
					inputState.decGuessing(synPredMatched116);
				}
				// Explicit left-hand side: its resolved element replaces the passed-in assoc.
				if (synPredMatched116) {
					leftBranch = (_t == ASTNULL) ? null : _t;
					assoc = identifier_expr(_t, assocScope, true);
					_t = _retTree;
					match(_t, 129);
					_t = _t.getNextSibling();
					{
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
						case 10: {
							match(_t, 10);
							_t = _t.getNextSibling();
							break;
						}
						case 53: {
							match(_t, 53);
							_t = _t.getNextSibling();
							break;
						}
						case 5:
						case 21:
						case 27:
						case 38:
						case 42:
						case 60:
						case 66:
						case 74:
						case 75:
						case 82:
						case 83:
						case 84:
						case 85:
						case 88:
						case 90:
						case 122:
						case 123:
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
						case 143:
						case 152: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					if (inputState.guessing() == 0) {
						try {
							lOperand.addMultiplier(getAssociatedType(assoc));
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				} else if ((_tokenSet_2.member(_t.getType()))) {
					// No left-hand side in the source: the assoc from the caller, if any, stands
					// in for the left operand.
					if (inputState.guessing() == 0 && assoc != null) {
						try {
							lOperand.addMultiplier(getAssociatedType(assoc));
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				} else {
					throw new NoViableAltException(_t);
				}
			}

			rightBranch = (_t == ASTNULL) ? null : _t;
			// The left operand is passed in so the right-hand side can be resolved against it.
			rOperand = enum_item_or_expression(_t, lOperand);
			_t = _retTree;
			_t = __t107;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if (leftBranch != null) {
						SemanticUtils.checkIllegalAssignment(rfp,
								argument_AST_in, leftBranch, lOperand,
								rightBranch, rOperand, parserPath);
					} else if (assoc != null
							&& !(assoc.getEnclosingScope() instanceof RfStruct)) {
						EAST virtualLeft = new EAST();
						virtualLeft
								.addMeta(
										"text",
										assoc == null ? UNRESOLVED_ELEMENT
												.getName() : assoc.getName());
						SemanticUtils.checkIllegalAssignment(rfp,
								argument_AST_in, virtualLeft, lOperand,
								rightBranch, rOperand, parserPath);
						leftBranch = virtualLeft;
					}

					// Only identifier-to-identifier pairs whose right side is an enum or bool type
					// add to the determinant, as "left: right".
					if (leftBranch != null && rightBranch != null
							&& isIdentifier(leftBranch)
							&& isIdentifier(rightBranch) && !rOperand.mul.isEmpty()) {
						RfNamedElement rightRes = rOperand.mul.get(0);
						if (rightRes instanceof RfEnumType
								|| rightRes == BOOL_TYPE) {
							buff = leftBranch.getFirstChild().getText()
									+ ": "
									+ rightBranch.getFirstChild().getText();
							// The determinant builds up across the arguments walked, because the
							// field is reassigned, not reset.
							determinant = Determinant.concat(determinant, buff);
						}
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
	}

	/**
	 * Walks one expression and nothing else.
	 */
	public final void enum_item_or_expression(AST _t)
			throws RecognitionException {

		Runnable finalRunner = null;

		try { // for error handling
			expression(_t);
			_t = _retTree;
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
	}

	/**
	 * Accepts either a modifier invocation or a constraint subtree, whose optional leading token
	 * 10 or 53 is consumed before the expression.
	 */
	public final void constraint_declaration(AST _t)
			throws RecognitionException {

		Runnable finalRunner = null;

		try { // for error handling
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 23: {
					for_modifier_invocation(_t);
					_t = _retTree;
					break;
				}
				case 30: {
					AST __t105 = _t;

					match(_t, 30);
					_t = _t.getFirstChild();
					{
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
						case 10: {
							match(_t, 10);
							_t = _t.getNextSibling();
							break;
						}
						case 53: {
							match(_t, 53);
							_t = _t.getNextSibling();
							break;
						}
						case 5:
						case 21:
						case 27:
						case 38:
						case 42:
						case 60:
						case 66:
						case 74:
						case 75:
						case 82:
						case 83:
						case 84:
						case 85:
						case 88:
						case 90:
						case 122:
						case 123:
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
						case 143:
						case 152: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					expression(_t);
					_t = _retTree;
					_t = __t105;
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunner != null) {
				finalRunner.run();
			}		}
		_retTree = _t;
	}

	/**
	 * Tokens that may begin an argument with no left-hand side; used as the alternative test in
	 * argument.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

}
