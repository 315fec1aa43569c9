package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.StructKind;

public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

	private RfDefElement currentScopeLayer;
	private Determinant determinant;	// stores the determinant if we are in a component
	private boolean isCompile;

	// base data type are stored here
	private RfPredefinedType CHANDLE_TYPE;
	private RfPredefinedType INT_TYPE;
	private RfPredefinedType BIT_TYPE;
	private RfPredefinedType STRING_TYPE;
	private RfPredefinedType BOOL_TYPE;
	private RfPredefinedType FLOAT32_TYPE;
	private RfPredefinedType FLOAT64_TYPE;

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	public final void action_declaration(AST _t) throws RecognitionException {

		AST declRoot = _t;
		AST declNode = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST ac = null;
		AST id = null;
		RfDefElement prevScopeLayer = currentScopeLayer;
		
		// The restore is armed only outside syntactic-predicate guessing, because scope changes
		// are made only when guessing is zero; a guess must neither set nor undo semantic state.
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					// Restores the scope layer saved on entry, so a nested declaration cannot
					// leave its own layer active for the siblings that follow it.
					currentScopeLayer = prevScopeLayer;
				}
			};
		}
		
		// The scope is captured before setCurrentScopeLayer runs, so super_spec resolves the base
		// type against the enclosing layer rather than the action being declared.
		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer, determinant);
		try { // for error handling
			match(_t, 5);
			_t = _t.getFirstChild();

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 4:
				match(_t, 4);
				_t = _t.getNextSibling();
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
				break;
			default:
				throw getNoViableAltException(_t);
			}

			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			if (inputState.guessing() == 0) {
				try {
					// The layer is switched only after the identifier is matched, so the checks
					// and the body items that follow see this action as the current scope.
					setCurrentScopeLayer(declNode);
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			case 6:
			case 21:
			case 22:
			case 63:
			case 94:
			case 121:
			case 127:
			case 134:
			case 135:
			case 136:
			case 137:
			case 139:
			case 141:
			case 150:
			case 159:
			case 160:
			case 161:
			case 186:
			case 187:
			case 249:
				break;
			case 214:
				template_param_decl_list(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			case 6:
			case 21:
			case 22:
			case 63:
			case 94:
			case 121:
			case 127:
			case 134:
			case 135:
			case 136:
			case 137:
			case 139:
			case 141:
			case 150:
			case 159:
			case 160:
			case 161:
			case 186:
			case 187:
				break;
			case 249:
				// Case 249 is the super specification; it is consumed here, while the previous
				// switch lets 249 pass straight through when no template parameter list precedes
				// it.
				super_spec(_t, id, StructKind.ACTION, currentScope);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			{ // ( ... )*
				loop5: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Body items repeat zero or more times; the loop stops at the first node
					// outside _tokenSet_0, and an empty body is accepted.
					if (_tokenSet_0.member(_t.getType())) {
						action_body_item(_t);
						_t = _retTree;
					} else {
						break loop5;
					}

				} while (true);
			}

			// Resume from the declaration root, not from where the body loop stopped, so the
			// caller always continues after this whole subtree, even when trailing children were
			// not consumed.
			_t = declRoot;
			_t = _t.getNextSibling();

		} catch (RecognitionException ex) {
			// Outside guessing, a syntax error is reported and the walker skips one sibling to
			// recover; inside a guess the exception is rethrown so the predicate fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void component_declaration(AST _t) throws RecognitionException {

		AST declRoot = _t;
		AST declNode = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST cp = null;
		AST id = null;
		// Components also save the determinant, because setCurrentDeterminant replaces it for the
		// component body and it must be restored on every exit path, including after errors.
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;
		
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					currentScopeLayer = prevScopeLayer;
					// Restores both fields in the finally block, so the determinant of an
					// enclosing component is back in place once this one ends.
					determinant = prevDeterminant;
				}
			};
		}
		
		// Built from the outer determinant, which is still unchanged at this point; only the body
		// items see the new one.
		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer, determinant);
		try { // for error handling
			match(_t, 19);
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
			case 73:
				match(_t, 73);
				_t = _t.getNextSibling();
				break;
			default:
				throw getNoViableAltException(_t);
			}

			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					setCurrentScopeLayer(declNode);
					// Must run after setCurrentScopeLayer, since the determinant is set up for the
					// component that has just become the current layer.
					setCurrentDeterminant();
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			case 5:
			case 10:
			case 19:
			case 22:
			case 32:
			case 34:
			case 63:
			case 64:
			case 66:
			case 99:
			case 119:
			case 120:
			case 127:
			case 129:
			case 134:
			case 140:
			case 141:
			case 152:
			case 153:
			case 154:
			case 155:
			case 159:
			case 160:
			case 161:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 185:
			case 249:
				break;
			case 214:
				template_param_decl_list(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			case 5:
			case 10:
			case 19:
			case 22:
			case 32:
			case 34:
			case 63:
			case 64:
			case 66:
			case 99:
			case 119:
			case 120:
			case 127:
			case 129:
			case 134:
			case 140:
			case 141:
			case 152:
			case 153:
			case 154:
			case 155:
			case 159:
			case 160:
			case 161:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 185:
				break;
			case 249:
				super_spec(_t, id, StructKind.COMPONENT, currentScope);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			{ // ( ... )*
				loop69: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Component bodies use their own token set, _tokenSet_2, which is separate
					// from the sets used for action and struct bodies.
					if (_tokenSet_2.member(_t.getType())) {
						component_body_item(_t);
						_t = _retTree;
					} else {
						break loop69;
					}

				} while (true);
			}

			_t = declRoot;
			_t = _t.getNextSibling();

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

	public final void struct_declaration(AST _t) throws RecognitionException {

		AST declRoot = _t;
		AST declNode = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST st = null;
		AST id = null;
		RfDefElement prevScopeLayer = currentScopeLayer;
		
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					currentScopeLayer = prevScopeLayer;
				}
			};
		}

		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer, determinant);
		try { // for error handling
			match(_t, 129);
			_t = _t.getFirstChild();

			// struct_kind is consumed before the identifier, so id refers to the name node rather
			// than the kind keyword.
			struct_kind(_t);
			_t = _retTree;

			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					setCurrentScopeLayer(declNode);
					performAdditionalSemanticChecks(id);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			case 21:
			case 22:
			case 99:
			case 122:
			case 127:
			case 134:
			case 135:
			case 141:
			case 159:
			case 160:
			case 161:
			case 174:
			case 175:
			case 186:
			case 187:
			case 249:
				break;
			case 214:
				template_param_decl_list(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			case 21:
			case 22:
			case 99:
			case 122:
			case 127:
			case 134:
			case 135:
			case 141:
			case 159:
			case 160:
			case 161:
			case 174:
			case 175:
			case 186:
			case 187:
				break;
			case 249:
				super_spec(_t, id, StructKind.STRUCT, currentScope);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}
			{ // ( ... )*
				loop35: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_1.member(_t.getType())) {
						struct_body_item(_t);
						_t = _retTree;
					} else {
						break loop35;
					}

				} while (true);
			}

			_t = declRoot;
			_t = _t.getNextSibling();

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

	public final void enum_declaration(AST _t) throws RecognitionException {

		AST declRoot = _t;
		Runnable finalRunnable = null;
		AST id = null;
		// Stays null when no underlying data type is given (next token 3 or 151), and that null is
		// then passed to setItemAssociatedType.
		RfNamedElement type=null;
		try { // for error handling
			match(_t, 32);
			_t = _t.getFirstChild();

			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			case 151:
				break;
			case 183:
				type=data_type(_t);
				_t = _retTree;
				break;
			default:
				throw getNoViableAltException(_t);
			}

			if (inputState.guessing() == 0) {
				
				try {
					// The associated type is recorded only in compile mode and only when an
					// identifier node exists; otherwise the semantic checks still run.
					if (isCompile() && id!=null) {
						RfEnumType result = getTransientResult(RfEnumType.class, id);
						if (result!=null) {
							result.setItemAssociatedType(type);
						}
					}
					performAdditionalSemanticChecks(id);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}

			{ // ( ... )*
				loop41: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Enum items are all nodes of type 151 that follow; an enum with no items is
					// accepted.
					if ((_t.getType() == 151)) {
						enum_item(_t);
						_t = _retTree;
					} else {
						break loop41;
					}

				} while (true);
			}

			_t = declRoot;
			_t = _t.getNextSibling();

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

	public final RfNamedElement data_type(AST _t) throws RecognitionException {
		// Returns null when the walk is guessing, when resolution fails, or after a recognition
		// error has been reported.
		RfNamedElement result = null;

		AST typeRoot = _t;
		Runnable finalRunnable = null;
		AST rid = null;
		AST tid = null;
		try { // for error handling
			match(_t, 183);
			_t = _t.getFirstChild();

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 12:
				{
					AST bitRoot = _t;
					match(_t, 12);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							// Set before the optional width and domain are walked, so the plain
							// type is still returned when neither is present.
							result = BIT_TYPE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}

					// optional width
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 3:
					case 49:
						break;
					// Width is one expression, or two expressions joined by node 249; for example,
					// a width of 7 and 0 gives two expression calls, and the result stays
					// BIT_TYPE.
					case 232:
						match(_t, 232);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 3:
						case 49:
							break;
						case 249:
							match(_t, 249);
							_t = _t.getNextSibling();
							expression(_t);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
						}
						if (inputState.guessing() == 0) {
							try {
								result = BIT_TYPE;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					default:
						throw getNoViableAltException(_t);
					}

					// optional domain: one or more ranges
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 3:
						break;
					case 49:
						{
							match(_t, 49);
							_t = _t.getNextSibling();
							int rangeCount = 0;
							while (true) {
								if (_t == null) {
									_t = ASTNULL;
								}
								if (_t.getType() != 211) {
									break;
								}
								range_expr(_t);
								_t = _retTree;
								rangeCount++;
							}
							// A domain marker must be followed by at least one range; a marker
							// with zero ranges raises a recognition error.
							if (rangeCount >= 1) {
								break;
							}
							// Reached only when the domain marker has no ranges, because any count
							// of one or more leaves through the break above.
							throw getNoViableAltException(_t);
						}
					default:
						throw getNoViableAltException(_t);
					}
					// Jump back to the bit node and step past it, skipping any children that were
					// not consumed.
					_t = bitRoot;
					_t = _t.getNextSibling();
					break;
				}
			case 14:
				match(_t, 14);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						result = BOOL_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case 16:
				match(_t, 16);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						result = CHANDLE_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case 38:
				match(_t, 38);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						result = FLOAT32_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case 39:
				match(_t, 39);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						result = FLOAT64_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case 56:
				{
					AST intRoot = _t;
					match(_t, 56);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							result = INT_TYPE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}

					// optional width
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 3:
					case 49:
						break;
					case 232:
						match(_t, 232);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 3:
						case 49:
							break;
						case 249:
							match(_t, 249);
							_t = _t.getNextSibling();
							expression(_t);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
						}
						if (inputState.guessing() == 0) {
							try {
								result = INT_TYPE;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					default:
						throw getNoViableAltException(_t);
					}

					// optional domain: one or more ranges
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 3:
						break;
					case 49:
						{
							match(_t, 49);
							_t = _t.getNextSibling();
							int rangeCount = 0;
							while (true) {
								if (_t == null) {
									_t = ASTNULL;
								}
								if (_t.getType() != 211) {
									break;
								}
								range_expr(_t);
								_t = _retTree;
								rangeCount++;
							}
							if (rangeCount >= 1) {
								break;
							}
							throw getNoViableAltException(_t);
						}
					default:
						throw getNoViableAltException(_t);
					}
					_t = intRoot;
					_t = _t.getNextSibling();
					break;
				}
			case 76:
				{
					AST refRoot = _t;
					match(_t, 76);
					_t = _t.getFirstChild();
					rid = (_t == ASTNULL) ? null : _t;
					type_identifier(_t);
					_t = _retTree;
					// The reference is resolved only after the cursor has left the subtree, using
					// rid, which was captured before type_identifier advanced _t.
					_t = refRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = getTransientResult(RfNamedElement.class, rid);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
			case 91:
				match(_t, 91);
				_t = _t.getNextSibling();
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 3:
					break;
				case 49:
					match(_t, 49);
					_t = _t.getNextSibling();
					// Node 49 on a string type may be followed by any number of 281 nodes,
					// including none, unlike the numeric domains, which need at least one range.
					while (true) {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (_t.getType() != 281) {
							break;
						}
						match(_t, 281);
						_t = _t.getNextSibling();
					}
					break;
				default:
					throw getNoViableAltException(_t);
				}
				if (inputState.guessing() == 0) {
					try {
						result = STRING_TYPE;
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			case 109:
			case 110:
			case 111:
			case 112:
				// Container types return their own result, and this is assigned even while
				// guessing, unlike the guarded predefined cases.
				result = container_data_type(_t);
				_t = _retTree;
				break;
			case 201:
				{
					tid = (_t == ASTNULL) ? null : _t;
					type_identifier(_t);
					_t = _retTree;
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 3:
						break;
					case 49:
						{
							match(_t, 49);
							_t = _t.getNextSibling();
							int rangeCount = 0;
							while (true) {
								if (_t == null) {
									_t = ASTNULL;
								}
								if (_t.getType() != 211) {
									break;
								}
								range_expr(_t);
								_t = _retTree;
								rangeCount++;
							}
							if (rangeCount >= 1) {
								break;
							}
							throw getNoViableAltException(_t);
						}
					default:
						throw getNoViableAltException(_t);
					}
					if (inputState.guessing() == 0) {
						try {
							// A named type with a domain still resolves to the named element
							// itself; the ranges are walked but do not change the result.
							result = getTransientResult(RfNamedElement.class, tid);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
			default:
				throw getNoViableAltException(_t);
			}

			// Every branch ends with the cursor placed after the whole data_type subtree,
			// whichever child it stopped on.
			_t = typeRoot;
			_t = _t.getNextSibling();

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
		return result;
	}

}
