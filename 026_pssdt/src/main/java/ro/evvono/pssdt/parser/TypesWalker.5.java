package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfPropTypeOverride;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Walks the AST resolving type definitions.
 * <P>
 * It assumes that the references nodes were already made.
 */
public class TypesWalker extends TreeParser implements
		TypesWalkerTokenTypes {

	private int fileIndex;
	private ParserPath parserPath;
	private RfProject rfp;
	private RfFileDef fileDef;
	
	/**
	 * Scope layer used for resolving names.
	 */
	private RfDefElement currentScopeLayer;
	
	private boolean isCompile;
	
	private RfPredefinedType VOID_TYPE;

	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

	public final void component_pool_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST tid = null;
		AST dim = null;
		AST id = null;
		try {
			AST poolNode = _t;
			match(_t, 66);
			_t = _t.getFirstChild();
			tid = _t == ASTNULL ? null : _t;
			type_identifier(_t);
			_t = _retTree;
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
			case 232:
				dim = _t == ASTNULL ? null : _t;
				array_dim(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Walking resumes from the sibling of the pool node, not from where the child walk
			// stopped, so the subtree is always skipped as a whole.
			_t = poolNode;
			_t = _t.getNextSibling();
			// Semantic actions run only outside syntactic predicates; during guessing the walk
			// must have no side effects on the model.
			if (inputState.guessing() == 0) {
				try {
					// The associated type is attached only when both the type and the pool name
					// nodes exist, so a partly parsed pool leaves the field untouched.
					if (isCompile() && id != null && tid != null) {
						RfNamedElement type = getTransientResult(RfNamedElement.class, tid);
						RfField result = getTransientResult(RfField.class, id);
						if (result != null) {
							result.setAssociatedType(type);
						}
						// The dimension node may be null when the pool is not an array; the check
						// receives it as is.
						SemanticUtils.checkAllowedPoolArray(rfp, currentScopeLayer, dim, tid, type,
								id.getText(), parserPath);
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			// While guessing, errors must propagate so the enclosing predicate can reject the
			// alternative.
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

	public final void array_dim(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST dimNode = _t;
			match(_t, 232);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
				break;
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
				constant_expression(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			_t = dimNode;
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

	public final void typedef_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST tpd = null;
		AST id = null;
		// The enclosing scope is captured before the typedef switches scopes, so names in the
		// aliased type resolve inside the typedef and later siblings see the outer scope again.
		final RfDefElement prevScopeLayer = currentScopeLayer;
		if (inputState.guessing() == 0) {
			// restore the enclosing scope layer when leaving the typedef
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.currentScopeLayer = prevScopeLayer;
				}
			};
		}
		RfNamedElement type = null;
		try {
			AST typedefNode = _t;
			tpd = _t == ASTNULL ? null : _t;
			match(_t, 99);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					// The scope must be switched before walking the data type, since type names
					// inside it are resolved against the current scope layer.
					setCurrentScopeLayer(tpd);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			type = data_type(_t);
			_t = _retTree;
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			_t = typedefNode;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// A typedef whose data type did not resolve is left without an associated type
					// but still gets the additional checks.
					if (isCompile() && id != null && type != null) {
						RfTypeAlias result = getTransientResult(RfTypeAlias.class, id);
						SemanticUtils.setTypedefAssociatedType(rfp, id, result, type, fileIndex, parserPath, fileDef);
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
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

	public final void override_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST tp = null;
		AST tid1 = null;
		AST tid2 = null;
		AST in = null;
		AST tid3 = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 55:
			{
				AST overrideNode = _t;
				in = _t == ASTNULL ? null : _t;
				match(_t, 55);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				tid1 = _t == ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				_t = overrideNode;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// Only the node of the instance override is checked for null; the resolved
						// type may be null and is passed to the override as is.
						if (isCompile() && in != null) {
							RfPropTypeOverride override = getTransientResult(RfPropTypeOverride.class, in);
							RfNamedElement type = getTransientResult(RfNamedElement.class, tid1);
							override.setTypeTo(type);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 97:
			{
				AST overrideNode = _t;
				tp = _t == ASTNULL ? null : _t;
				match(_t, 97);
				_t = _t.getFirstChild();
				tid2 = _t == ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				tid3 = _t == ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				_t = overrideNode;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						if (isCompile() && tp != null) {
							RfPropTypeOverride override = getTransientResult(RfPropTypeOverride.class, tp);
							RfNamedElement type1 = getTransientResult(RfNamedElement.class, tid2);
							RfNamedElement type2 = getTransientResult(RfNamedElement.class, tid3);
							// For a type override the first identifier is the type being replaced
							// and the second the type that replaces it.
							override.setTypeFrom(type1);
							override.setTypeTo(type2);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 126:
				override_body_compile_if(_t);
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

	public final void hierarchical_id(AST _t) throws RecognitionException {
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
			case 93:
			case 109:
			case 110:
			case 111:
			case 112:
			case 276:
			case 277:
				member_path_elem(_t);
				_t = _retTree;
				break;
			case 200:
			{
				AST pathNode = _t;
				match(_t, 200);
				_t = _t.getFirstChild();
				// at least one path element is required
				int count = 0;
				while (true) {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (!_tokenSet_5.member(_t.getType())) {
						break;
					}
					member_path_elem(_t);
					_t = _retTree;
					count++;
				}
				// The loop stops at the first child outside the member element token set, which is
				// then checked against the minimum count.
				if (count >= 1) {
					_t = pathNode;
					_t = _t.getNextSibling();
					break;
				}
				throw getNoViableAltException(_t);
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

	public final void override_body_compile_if(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST i = null;
		RfNamedElement branchActive = null;
		// The compile flag is saved before the condition is read so the else branch is judged
		// against the enclosing flag and the flag is put back on every exit, including after an
		// error.
		final boolean prevIsCompile = isCompile();
		if (inputState.guessing() == 0) {
			// restore the compile flag when leaving the compile-if block
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.isCompile = prevIsCompile;
				}
			};
		}
		try {
			AST compileIfNode = _t;
			i = _t == ASTNULL ? null : _t;
			match(_t, 126);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (isCompile() && i != null) {
						branchActive = getTransientResult(RfNamedElement.class, i);
						// Statements in the then branch are compiled only when the condition
						// result marks the if branch active; otherwise they are still walked but
						// their semantic actions are skipped.
						isCompile = branchActive == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			expression(_t);
			_t = _retTree;
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Only override statements and nested compile-if blocks are accepted in a branch,
				// so nesting recurses through override_stmt.
				if (_t.getType() != 55 && _t.getType() != 97 && _t.getType() != 126) {
					break;
				}
				override_stmt(_t);
				_t = _retTree;
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
				break;
			case 31:
				match(_t, 31);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// The else branch can only become active if the enclosing block was
						// compiling; inside an inactive block it stays off regardless of the
						// condition result.
						if (prevIsCompile) {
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
					if (_t.getType() != 55 && _t.getType() != 97 && _t.getType() != 126) {
						break;
					}
					override_stmt(_t);
					_t = _retTree;
				}
				break;
			default:
				throw getNoViableAltException(_t);
			}
			_t = compileIfNode;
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

	public final void function_signature(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST id = null;
		RfNamedElement type = null;
		try {
			AST signatureNode = _t;
			match(_t, 176);
			_t = _t.getFirstChild();
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 101:
				match(_t, 101);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// A void return uses the shared predefined void type instead of walking a
						// data type node.
						type = VOID_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case 183:
				type = data_type(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			// The return type is attached before the parameter list is walked, so parameter
			// processing can already see the method type.
			if (inputState.guessing() == 0) {
				try {
					// An unresolved return type leaves the method without an associated type; the
					// additional checks still run on its name.
					if (isCompile() && id != null && type != null) {
						RfMethod result = getTransientResult(RfMethod.class, id);
						if (result != null) {
							result.setAssociatedType(type);
						}
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			function_parameter_list_prototype(_t);
			_t = _retTree;
			_t = signatureNode;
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

	public final void function_parameter_list_prototype(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			AST listNode = _t;
			match(_t, 177);
			_t = _t.getFirstChild();
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Parameters are consumed until the first child that is not a parameter, and an
				// empty list is accepted.
				if (_t.getType() != 178) {
					_t = listNode;
					_t = _t.getNextSibling();
					break;
				}
				function_parameter_prototype(_t);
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

	public final void exec_block_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST ex1 = null;
		AST ek1 = null;
		AST ex2 = null;
		AST ek2 = null;
		AST ex3 = null;
		AST ek3 = null;
		// Each exec variant replaces the scope layer, and the finally block restores the saved one
		// even if the walk fails.
		final RfDefElement prevScopeLayer = currentScopeLayer;
		if (inputState.guessing() == 0) {
			// restore the enclosing scope layer when leaving the exec block
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.currentScopeLayer = prevScopeLayer;
				}
			};
		}
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 159:
			{
				AST execNode = _t;
				ex1 = _t == ASTNULL ? null : _t;
				match(_t, 159);
				_t = _t.getFirstChild();
				ek1 = _t == ASTNULL ? null : _t;
				exec_kind_identifier(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						// The scope layer is switched after the kind identifier is read but before
						// the body is walked, so the body resolves names inside the exec block.
						setCurrentScopeLayer(ex1);
						performAdditionalSemanticChecks(ek1);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				procedural_sequence_block_stmt(_t);
				_t = _retTree;
				_t = execNode;
				_t = _t.getNextSibling();
				break;
			}
			case 160:
			{
				AST execNode = _t;
				ex2 = _t == ASTNULL ? null : _t;
				match(_t, 160);
				_t = _t.getFirstChild();
				ek2 = _t == ASTNULL ? null : _t;
				exec_kind_identifier(_t);
				_t = _retTree;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						setCurrentScopeLayer(ex2);
						performAdditionalSemanticChecks(ek2);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				string(_t);
				_t = _retTree;
				_t = execNode;
				_t = _t.getNextSibling();
				break;
			}
			case 161:
			{
				AST execNode = _t;
				ex3 = _t == ASTNULL ? null : _t;
				match(_t, 161);
				_t = _t.getFirstChild();
				// This variant takes its kind from a single token matched directly instead of
				// through the exec kind rule.
				ek3 = _t;
				match(_t, 281);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						setCurrentScopeLayer(ex3);
						performAdditionalSemanticChecks(ek3);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				string(_t);
				_t = _retTree;
				_t = execNode;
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

	public final void exec_kind_identifier(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 13:
				match(_t, 13);
				_t = _t.getNextSibling();
				break;
			case 25:
				match(_t, 25);
				_t = _t.getNextSibling();
				break;
			case 43:
				match(_t, 43);
				_t = _t.getNextSibling();
				break;
			case 50:
				match(_t, 50);
				_t = _t.getNextSibling();
				break;
			case 51:
				match(_t, 51);
				_t = _t.getNextSibling();
				break;
			case 52:
				match(_t, 52);
				_t = _t.getNextSibling();
				break;
			case 67:
				match(_t, 67);
				_t = _t.getNextSibling();
				break;
			case 68:
				match(_t, 68);
				_t = _t.getNextSibling();
				break;
			case 69:
				match(_t, 69);
				_t = _t.getNextSibling();
				break;
			case 80:
				match(_t, 80);
				_t = _t.getNextSibling();
				break;
			case 81:
				match(_t, 81);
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
