package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Generated tree walker over the parsed AST.
 * Compile-if branches are walked directly on the tree; isCompile tells whether the current branch is active.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

	private boolean isCompile;

	public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());

	public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());

	public final void covergroup_body_compile_if(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST conditionNode = null;
		RfNamedElement branchActive = null;
		// Saved before the condition is evaluated, so the else branch can be judged against the
		// enclosing scope and the finally block can restore it.
		final boolean prevIsCompile = isCompile();
		// Only outside syntactic-predicate guessing is the restore hook installed, so a guessing
		// pass never changes isCompile.
		if (inputState.guessing() == 0) {
			// restore the compile state of the enclosing scope when leaving this rule
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.isCompile = prevIsCompile;
				}
			};
		}
		try {
			AST rootNode = _t;
			conditionNode = _t == ASTNULL ? null : _t;
			match(_t, 125);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					// A missing condition node (ASTNULL) leaves isCompile unchanged for the
					// then-branch.
					if (isCompile() && conditionNode != null) {
						branchActive = getTransientResult(RfNamedElement.class, conditionNode);
						// An inner compile-if under an inactive branch keeps isCompile false,
						// because the condition is only consulted when the enclosing scope is
						// compiling.
						isCompile = branchActive == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			expression(_t);
			_t = _retTree;
			// Consumes body items until a token outside _tokenSet_14 appears; an empty then-branch
			// is accepted.
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (!_tokenSet_14.member(_t.getType())) {
					break;
				}
				covergroup_body_item(_t);
				_t = _retTree;
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			// Type 3 ends the child list with no else part; type 31 starts the else items;
			// anything else is a recognition error.
			switch (_t.getType()) {
				case 3:
					break;
				case 31:
					match(_t, 31);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// The else branch is tested against prevIsCompile, not the then-branch
							// result, so an else inside an inactive outer branch stays inactive.
							if (prevIsCompile) {
								// branchActive stays null when the condition was never evaluated,
								// so the else branch is inactive in that case too.
								isCompile = branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE;
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					while (true) {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (!_tokenSet_14.member(_t.getType())) {
							break;
						}
						covergroup_body_item(_t);
						_t = _retTree;
					}
					break;
				default:
					throw getNoViableAltException(_t);
			}
			// Returns to the compile-if node itself so the caller continues with its next sibling,
			// however far into the children the walk got.
			_t = rootNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// While guessing, errors are rethrown so the predicate fails instead of being
			// reported.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			// After a reported error, recovery skips one sibling from wherever the walk stopped,
			// which may be inside the children.
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			// Runs on success, error and guessing-rethrow alike; it is null only while guessing,
			// when isCompile was never changed.
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// Callers read the position after this rule from _retTree, not from a return value.
		_retTree = _t;
	}

	/**
	 * Dispatches one covergroup body item by node type; the handled types must stay in step with
	 * _tokenSet_14 used by the loops above.
	 */
	public final void covergroup_body_item(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 23:
					covergroup_coverpoint(_t);
					_t = _retTree;
					break;
				case 24:
					covergroup_cross(_t);
					_t = _retTree;
					break;
				case 61:
				case 98:
					covergroup_option(_t);
					_t = _retTree;
					break;
				// Nested compile-if blocks recurse here, and each level restores its own saved
				// compile state on exit.
				case 125:
					covergroup_body_compile_if(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the root node of type 117; every child in _tokenSet_19 is a top-level description, and
	 * the first child outside it ends the walk, including an empty model.
	 */
	public final void model(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, 117);
			_t = _t.getFirstChild();
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (!_tokenSet_19.member(_t.getType())) {
					// The walk resumes at the root's sibling whatever trailing children were left
					// unvisited.
					_t = rootNode;
					_t = _t.getNextSibling();
					break;
				}
				portable_stimulus_description(_t);
				_t = _retTree;
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Splits top-level entries into package body items and type 104; the listed types should match
	 * _tokenSet_19 or the loop in model stops early or hits a no-viable-alt error.
	 */
	public final void portable_stimulus_description(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 5:
				case 19:
				case 22:
				case 32:
				case 34:
				case 64:
				case 99:
				case 119:
				case 127:
				case 129:
				case 140:
				case 141:
				case 152:
				case 153:
				case 154:
				case 155:
				case 170:
				case 171:
				case 172:
				case 173:
				case 174:
				case 175:
					package_body_item(_t);
					_t = _retTree;
					break;
				case 104:
					dvt_static_const_override(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * A const override value is an identifier, one of two single-token literals, a string, a
	 * static reference path or a number.
	 */
	public final void const_override_expression(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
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
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277:
					identifier(_t);
					_t = _retTree;
					break;
				case 36:
					match(_t, 36);
					_t = _t.getNextSibling();
					break;
				case 96:
					match(_t, 96);
					_t = _t.getNextSibling();
					break;
				case 202:
				case 281:
				case 282:
					string(_t);
					_t = _retTree;
					break;
				case 204:
					static_ref_path(_t);
					_t = _retTree;
					break;
				case 207:
				case 208:
				case 209:
					number(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The three number forms differ only in their children: 207 expects 286 then 279, 208 only
	 * 286, and 209 only 279.
	 */
	public final void number(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 207:
					{
						AST rootNode = _t;
						match(_t, 207);
						_t = _t.getFirstChild();
						match(_t, 286);
						_t = _t.getNextSibling();
						match(_t, 279);
						_t = _t.getNextSibling();
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				case 208:
					{
						AST rootNode = _t;
						match(_t, 208);
						_t = _t.getFirstChild();
						match(_t, 286);
						_t = _t.getNextSibling();
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				case 209:
					{
						AST rootNode = _t;
						match(_t, 209);
						_t = _t.getFirstChild();
						match(_t, 279);
						_t = _t.getNextSibling();
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The message string is optional; type 3 after the expression means it is absent.
	 */
	public final void compile_assert_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, 127);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 3:
					break;
				case 202:
				case 281:
				case 282:
					string(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			_t = rootNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The platform qualifier is optional; when type 201 comes first there is none and the walk
	 * goes straight to the type identifier.
	 */
	public final void export_action(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, 34);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 86:
				case 95:
					platform_qualifier(_t);
					_t = _retTree;
					break;
				case 201:
					break;
				default:
					throw getNoViableAltException(_t);
			}
			type_identifier(_t);
			_t = _retTree;
			function_parameter_list_prototype(_t);
			_t = _retTree;
			_t = rootNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Type 174 is a prototype with just a signature; 175 also takes an optional platform qualifier
	 * and a procedural body after the signature.
	 */
	public final void function_decl(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 174:
					{
						AST rootNode = _t;
						match(_t, 174);
						_t = _t.getFirstChild();
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
							case 73:
								match(_t, 73);
								_t = _t.getNextSibling();
								break;
							case 176:
								break;
							default:
								throw getNoViableAltException(_t);
						}
						function_signature(_t);
						_t = _retTree;
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				case 175:
					{
						AST rootNode = _t;
						match(_t, 175);
						_t = _t.getFirstChild();
						if (_t == null) {
							_t = ASTNULL;
						}
						// Types 73 and 176 are only peeked at here, so the following switch can
						// consume the optional 73 token.
						switch (_t.getType()) {
							case 73:
							case 176:
								break;
							case 86:
							case 95:
								platform_qualifier(_t);
								_t = _retTree;
								break;
							default:
								throw getNoViableAltException(_t);
						}
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
							case 73:
								match(_t, 73);
								_t = _t.getNextSibling();
								break;
							case 176:
								break;
							default:
								throw getNoViableAltException(_t);
						}
						function_signature(_t);
						_t = _retTree;
						procedural_stmt(_t);
						_t = _retTree;
						_t = rootNode;
						_t = _t.getNextSibling();
						break;
					}
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The identifier-start types are only checked to skip the optional platform qualifier;
	 * identifier then consumes the same node.
	 */
	public final void target_template_function(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, 173);
			_t = _t.getFirstChild();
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
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277:
					break;
				case 86:
				case 95:
					platform_qualifier(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			identifier(_t);
			_t = _retTree;
			function_signature(_t);
			_t = _retTree;
			string(_t);
			_t = _retTree;
			_t = rootNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Both an optional access modifier and an optional 74 token may come before the data
	 * declaration, which must begin with type 182 once those are skipped.
	 */
	public final void attr_field(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, 135);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 70:
				case 71:
				case 72:
					access_modifier(_t);
					_t = _retTree;
					break;
				case 74:
				case 182:
					break;
				default:
					throw getNoViableAltException(_t);
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 74:
					match(_t, 74);
					_t = _t.getNextSibling();
					break;
				case 182:
					break;
				default:
					throw getNoViableAltException(_t);
			}
			data_declaration(_t);
			_t = _retTree;
			_t = rootNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void attr_group(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, 134);
			_t = _t.getFirstChild();
			access_modifier(_t);
			_t = _retTree;
			_t = rootNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The optional 30 token and the optional identifier are each detected by lookahead; all other
	 * listed types mean the part is absent and the constraint block starts directly.
	 */
	public final void constraint_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, 21);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 3:
				case 9:
				case 13:
				case 25:
				case 26:
				case 27:
				case 40:
				case 43:
				case 44:
				case 50:
				case 51:
				case 52:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 87:
				case 100:
				case 105:
				case 109:
				case 110:
				case 111:
				case 112:
				case 156:
				case 157:
				case 158:
				case 276:
				case 277:
					break;
				case 30:
					match(_t, 30);
					_t = _t.getNextSibling();
					break;
				default:
					throw getNoViableAltException(_t);
			}
			if (_t == null) {
				_t = ASTNULL;
			}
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
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277:
					identifier(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			constraint_item_block(_t);
			_t = _retTree;
			_t = rootNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void covergroup_instantiation(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 186:
					covergroup_type_instantiation(_t);
					_t = _retTree;
					break;
				case 187:
					inline_covergroup(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Reads override statements while the child type is 55, 97 or 126; any other child ends the
	 * list, which may be empty.
	 */
	public final void overrides_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST rootNode = _t;
			match(_t, 63);
			_t = _t.getFirstChild();
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() != 55 && _t.getType() != 97 && _t.getType() != 126) {
					_t = rootNode;
					_t = _t.getNextSibling();
					break;
				}
				override_stmt(_t);
				_t = _retTree;
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Accepts exactly one of the three modifier tokens 70, 71 or 72 and rejects any other type.
	 */
	public final void access_modifier(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 70:
					match(_t, 70);
					_t = _t.getNextSibling();
					break;
				case 71:
					match(_t, 71);
					_t = _t.getNextSibling();
					break;
				case 72:
					match(_t, 72);
					_t = _t.getNextSibling();
					break;
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
}
