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
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfExecBlock;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;

/**
 * Walks the parsed tree and, when isCompile is set, registers exec blocks, bindings and claim
 * constraints with the solver. Each rule leaves the position after the subtree it consumed in
 * _retTree.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {
	private ParserPath parserPath;
	private RfDefElement currentScopeLayer;
	private boolean isCompile;
	private Solver solver;
	/**
	 * When non-empty, these ids are put in front of every path built by hierarchical_id_cd.
	 */
	private List<Expression.Id> variablePrefix;

	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

	public final void exec_block_stmt(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;
		AST ek = null;
		AST id = null;
		AST fn = null;
		ExecBlockKind execFlavor = ExecBlockKind.INIT_UP;
		// The cast assumes the current scope names a struct; a different element fails here,
		// before the try block, so it is not turned into a reported error.
		RfStruct rfStruct = (RfStruct) getNamedElement(currentScopeLayer);
		// Every statement of the block is registered with this line, the line of the whole exec
		// node, not its own.
		LineInfo lineInfo = getLineInfo((AST) _t);
		Expression statement = null;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 159: {
					AST __t440 = _t;
					match(_t, 159);
					_t = _t.getFirstChild();
					// Captured before exec_kind_identifier moves past it, because the transient
					// exec block is looked up by this node. An absent node is kept as null.
					ek = _t == ASTNULL ? null : _t;
					execFlavor = exec_kind_identifier(_t);
					_t = _retTree;
					{
						_loop443:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							// Zero or more statements. Each one gets its own descriptor, so a
							// block of three statements adds three entries to the solver.
							if (_tokenSet_5.member(_t.getType())) {
								statement = procedural_stmt(_t, rfStruct, execFlavor);
								_t = _retTree;
								/* build model transient object */
								if (inputState.guessing() == 0) {
									try {
										if (isCompile) {
											RfExecBlock execBlock = getTransientResult(RfExecBlock.class, ek);
											solver.addExecDescriptor(rfStruct, execFlavor, null, new Expression.ExecBlockCall(execBlock, execFlavor, statement, lineInfo.line, parserPath), false);
										}
									} catch (Exception ex) {
										// Semantic failures are reported here instead of
										// propagating, so one bad statement does not stop the walk
										// of the others.
										userExceptionHandler(ex);
									}
								}
							} else {
								break _loop443;
							}

						} while (true);
					}
					// Go back to the parent node and step to its sibling, so the caller continues
					// after the whole subtree and not inside its children.
					_t = __t440;
					_t = _t.getNextSibling();
					break;
				}
				case 160: {
					AST __t446 = _t;
					match(_t, 160);
					_t = _t.getFirstChild();
					execFlavor = exec_kind_identifier(_t);
					_t = _retTree;
					id = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					statement = string(_t);
					_t = _retTree;
					_t = __t446;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// Both the name and the text must be present. When recovery skipped
							// either one, nothing is registered.
							if (isCompile && id != null && statement != null)
								solver.addExecDescriptor(rfStruct, execFlavor, id.getText(), statement, true);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 161: {
					AST __t448 = _t;
					match(_t, 161);
					_t = _t.getFirstChild();
					fn = _t;
					match(_t, 281);
					_t = _t.getNextSibling();
					statement = string(_t);
					_t = _retTree;
					_t = __t448;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// The kind is always FILE for this form, whatever flavor was set
							// earlier.
							if (isCompile && fn != null && statement != null)
								solver.addExecDescriptor(rfStruct, ExecBlockKind.FILE, fn.getText(), statement, true);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			// While guessing, the exception must reach the predicate so it can reject this
			// alternative. Otherwise the error is reported and the node skipped, so the walk goes
			// on.
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void flow_ref_field(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;
		AST id = null;

		try {      // for error handling
			AST __t489 = _t;
			match(_t, 136);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// Exactly one of two leading tokens is accepted. Anything else is a recognition
				// error.
				switch (_t.getType()) {
					case 54: {
						match(_t, 54);
						_t = _t.getNextSibling();
						break;
					}
					case 62: {
						match(_t, 62);
						_t = _t.getNextSibling();
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			type_identifier(_t);
			_t = _retTree;
			{
				// Counts the identifiers seen. Running out before the first one is an error, so at
				// least one name is required.
				int _cnt492 = 0;
				_loop492:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_3.member(_t.getType())) {
						// id is reassigned on every pass, so each declared name is registered on
						// its own.
						id = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null) {
								_t = ASTNULL;
							}
							// An optional array dimension follows the name. The listed token types
							// mean no dimension was given and leave the position unchanged; any
							// other token is an error.
							switch (_t.getType()) {
								case 232: {
									array_dim(_t);
									_t = _retTree;
									break;
								}
								case 3:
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
								case 109:
								case 110:
								case 111:
								case 112:
								case 276:
								case 277: {
									break;
								}
								default: {
									throw getNoViableAltException(_t);
								}
							}
						}
						/* build model transient object */
						if (inputState.guessing() == 0) {
							try {
								if (isCompile && id != null) {
									RfField rfVar = getTransientResult(RfField.class, id);
									Expression.AttrDeclaration attr = new Expression.AttrDeclaration(rfVar, id.getLine(), parserPath);
									//store constraint claim
									if (attr.isClaimExpr() == true) {
										RfStruct rfStruct = getEnclosingScope(currentScopeLayer, RfStruct.class);
										solver.addConstraintDescriptor(rfStruct, null, attr, false);
									}
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						if (_cnt492 >= 1) {
							break _loop492;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt492++;
				} while (true);
			}
			_t = __t489;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void covergroup_instantiation(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 186: {
					covergroup_type_instantiation(_t);
					_t = _retTree;
					break;
				}
				case 187: {
					inline_covergroup(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void overrides_declaration(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;

		try {      // for error handling
			AST __t599 = _t;
			match(_t, 63);
			_t = _t.getFirstChild();
			{
				_loop601:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Zero or more override statements. Any other token ends the list, and no
					// error is raised.
					if (_t.getType() == 55 || _t.getType() == 97 || _t.getType() == 126) {
						override_stmt(_t);
						_t = _retTree;
					} else {
						break _loop601;
					}

				} while (true);
			}
			_t = __t599;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void resource_ref_field(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;
		AST id = null;

		try {      // for error handling
			AST __t501 = _t;
			match(_t, 137);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case 57: {
						match(_t, 57);
						_t = _t.getNextSibling();
						break;
					}
					case 85: {
						match(_t, 85);
						_t = _t.getNextSibling();
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			type_identifier(_t);
			_t = _retTree;
			{
				int _cnt504 = 0;
				_loop504:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_3.member(_t.getType())) {
						id = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null) {
								_t = ASTNULL;
							}
							switch (_t.getType()) {
								case 232: {
									array_dim(_t);
									_t = _retTree;
									break;
								}
								case 3:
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
								case 109:
								case 110:
								case 111:
								case 112:
								case 276:
								case 277: {
									break;
								}
								default: {
									throw getNoViableAltException(_t);
								}
							}
						}
						/* build model transient object */
						if (inputState.guessing() == 0) {
							try {
								if (isCompile && id != null) {
									RfField rfVar = getTransientResult(RfField.class, id);
									Expression.AttrDeclaration attr = new Expression.AttrDeclaration(rfVar, id.getLine(), parserPath);
									//store constraint claim
									if (attr.isClaimExpr() == true) {
										// Same rule as flow_ref_field: claims become constraints
										// of the nearest enclosing struct.
										RfStruct rfStruct = getEnclosingScope(currentScopeLayer, RfStruct.class);
										solver.addConstraintDescriptor(rfStruct, null, attr, false);
									}
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						if (_cnt504 >= 1) {
							break _loop504;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt504++;
				} while (true);
			}
			_t = __t501;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void static_const_field_declaration(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;

		try {      // for error handling
			AST __t557 = _t;
			match(_t, 141);
			_t = _t.getFirstChild();
			data_type(_t);
			_t = _retTree;
			{
				int _cnt559 = 0;
				_loop559:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// At least one instantiation must follow the data type.
					if (_t.getType() == 184) {
						const_data_instantiation(_t);
						_t = _retTree;
					} else {
						if (_cnt559 >= 1) {
							break _loop559;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt559++;
				} while (true);
			}
			_t = __t557;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void symbol_declaration(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;

		try {      // for error handling
			AST __t507 = _t;
			match(_t, 94);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				_loop509:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Parameters are optional and come before the activity block.
					if (_t.getType() == 183) {
						symbol_param(_t);
						_t = _retTree;
					} else {
						break _loop509;
					}

				} while (true);
			}
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t507;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void object_bind_stmt(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;
		Expression.Hid idPath = null;
		Expression.Hid boundObjectPath = null;
		// Taken from the bind node itself, so every descriptor of this statement has the same
		// line.
		LineInfo lineInfo = getLineInfo((AST) _t);

		try {      // for error handling
			AST __t471 = _t;
			match(_t, 10);
			_t = _t.getFirstChild();
			idPath = hierarchical_id_cd(_t);
			_t = _retTree;
			{
				int _cnt473 = 0;
				_loop473:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// One or more bound paths. Each one is paired with the same idPath and
					// registered separately.
					if (_t.getType() == 199) {
						boundObjectPath = component_path(_t);
						_t = _retTree;
						/* build model transient object */
						if (inputState.guessing() == 0) {
							try {
								if (isCompile) {
									RfStruct rfStruct = getEnclosingScope(currentScopeLayer, RfStruct.class);
									solver.addBindDescriptor(rfStruct, idPath, boundObjectPath, lineInfo.line, parserPath);
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						if (_cnt473 >= 1) {
							break _loop473;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt473++;
				} while (true);
			}
			_t = __t471;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final Expression.Hid hierarchical_id_cd(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		// Stays null when not compiling, so callers get no path object in that mode.
		Expression.Hid hid = null;

		Runnable _interruptedProcessor = null;
		// The list is given to hid before any element is added. Prefix and path elements are then
		// appended in that order.
		List<Expression.Id> result = new ArrayList<Expression.Id>();
		if (isCompile) {
			LineInfo lineInfo = getLineInfo((AST) _t);
			hid = new Expression.Hid(result, lineInfo.line, parserPath);
			//if variablePrefix is populated insert it as the first hierarchical element
			if (variablePrefix != null && !variablePrefix.isEmpty())
				result.addAll(variablePrefix);
		}
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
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
				case 276:
				case 277: {
					member_path_elem_cd(_t, result);
					_t = _retTree;
					break;
				}
				// A compound path holds one or more elements as children. An empty one is an
				// error.
				case 200: {
					AST __t474 = _t;
					match(_t, 200);
					_t = _t.getFirstChild();
					{
						int _cnt476 = 0;
						_loop476:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if (_tokenSet_10.member(_t.getType())) {
								member_path_elem_cd(_t, result);
								_t = _retTree;
							} else {
								if (_cnt476 >= 1) {
									break _loop476;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt476++;
						} while (true);
					}
					_t = __t474;
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
		return hid;
	}

	public final ExecBlockKind exec_kind_identifier(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		// This default is returned unchanged when recognition fails or while guessing, so callers
		// get INIT_UP in those cases.
		ExecBlockKind execFlavor = ExecBlockKind.INIT_UP;

		Runnable _interruptedProcessor = null;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 13: {
					match(_t, 13);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.BODY;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 25: {
					match(_t, 25);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.DECLARATION;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 43: {
					match(_t, 43);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.HEADER;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 50: {
					match(_t, 50);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.INIT_UP;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 51: {
					match(_t, 51);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// This token type gives the same flavor as the previous one.
							execFlavor = ExecBlockKind.INIT_UP;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 52: {
					match(_t, 52);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.INIT_DOWN;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 69: {
					match(_t, 69);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.PRE_SOLVE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 68: {
					match(_t, 68);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.POST_SOLVE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 67: {
					match(_t, 67);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.POST_ACTIVITY;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 81: {
					match(_t, 81);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.RUN_START;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 80: {
					match(_t, 80);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.RUN_END;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
		return execFlavor;
	}

}
