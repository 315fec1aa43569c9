package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * ANTLR walker used to detect declaration context for identifiers
 * 
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

	private RfProject rfp;

	private boolean isCompile;

	public final void activity_declaration(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST act = null;

		try { // for error handling
			AST __t112 = _t;
			act = _t == ASTNULL ? null : _t;
			match(_t, 6);
			_t = _t.getFirstChild();
			activity_stmt_block(_t);
			_t = _retTree;
			// The walker goes back to the saved root before stepping to its sibling, because the
			// child walk leaves _t somewhere inside the subtree.
			_t = __t112;
			_t = _t.getNextSibling();
			// Semantic actions run only when not guessing, so a syntactic predicate that
			// backtracks over this subtree leaves the model unchanged.
			if (inputState.guessing() == 0) {
				try {
					performAdditionalSemanticChecks(act);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			// During guessing the error is rethrown so the enclosing predicate can try another
			// alternative. Outside guessing it is reported, and the walk skips to the next sibling
			// so one bad subtree does not stop the whole walk.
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
		// Callers read _retTree to learn where to resume, so it must always be set, on both the
		// success and the error path.
		_retTree = _t;
	}

	public final void activity_stmt_block(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			{
				_loop386: do {
					// A null child is replaced by ASTNULL so getType() can be called. An empty
					// block therefore ends the loop at once instead of throwing.
					if (_t == null) {
						_t = ASTNULL;
					}
					if (!_tokenSet_7.member(_t.getType())) {
						break _loop386;
					}
					activity_stmt(_t);
					_t = _retTree;
				} while (true);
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

	public final void activity_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;
		AST tid = null;
		AST id = null;

		boolean isArray = false;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 10: {
				AST __t115 = _t;
				match(_t, 10);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				{
					// At least one hierarchical_id must follow the first one. A count of zero is
					// reported as a no-viable-alternative error.
					int _cnt117 = 0;
					_loop117: do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (!_tokenSet_8.member(_t.getType())) {
							break _loop117;
						}

						hierarchical_id(_t);
						_t = _retTree;
						_cnt117++;
					} while (true);
					if (_cnt117 < 1) {
						throw getNoViableAltException(_t);
					}
				}
				_t = __t115;
				_t = _t.getNextSibling();
				break;
			}
			case 21: {
				AST __t118 = _t;
				match(_t, 21);
				_t = _t.getFirstChild();
				constraint_item_block(_t);
				_t = _retTree;
				_t = __t118;
				_t = _t.getNextSibling();
				break;
			}
			case 29:
			case 40:
			case 44:
			case 58:
			case 65:
			case 82:
			case 83:
			case 84:
			case 93:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 181: {
				activity_label_stmt(_t);
				_t = _retTree;
				break;
			}
			case 150: {
				activity_scheduling_constraint(_t);
				_t = _retTree;
				break;
			}
			case 138: {
				AST __t140 = _t;
				match(_t, 138);
				_t = _t.getFirstChild();
				tid = _t == ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				int _cnt142 = 0;
				{
					_loop142: do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (!_tokenSet_3.member(_t.getType())) {
							break _loop142;
						}

						id = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						{
							// The listed tokens may follow an identifier, and that identifier then
							// has no array dimension. Any other token that is not array_dim is an
							// error.
							if (_t == null) {
								_t = ASTNULL;
							}
							switch (_t.getType()) {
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
							case 232: {
								array_dim(_t);
								_t = _retTree;
								if (inputState.guessing() == 0) {
									try {
										isArray = true;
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
						}
						if (inputState.guessing() == 0) {
							try {
								// Types are linked to fields only in compile mode, and only when
								// both the type token and the field name were matched as real
								// nodes rather than ASTNULL. A field that has no transient result
								// is left untouched.
								if (isCompile() && id != null && tid != null) {
									RfNamedElement type = getTransientResult(RfNamedElement.class, tid);
									RfField result = getTransientResult(RfField.class, id);
									if (result != null) {
										// isArray is never reset inside this loop, so once one
										// declarator has an array_dim, every later identifier in
										// the same statement is also wrapped as an array.
										if (isArray) {
											// The array wraps the declared element type and the
											// field's current data type, and is scoped to the
											// field itself. The field then takes the array as its
											// associated type in place of the plain type.
											RfCollectionType array = RfCollectionType.createArray(rfp, type, result
													.getDataType());
											array.setEnclosingScope(result);
											type = array;
										}
										result.setAssociatedType(type);
									}
								}
								performAdditionalSemanticChecks(id);
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						_cnt142++;
					} while (true);
				}
				// A type with no declared identifier is rejected, so each declaration names at
				// least one field.
				if (_cnt142 < 1) {
					throw getNoViableAltException(_t);
				}

				_t = __t140;
				_t = _t.getNextSibling();
				break;
			}
			case 142: {
				AST __t146 = _t;
				match(_t, 142);
				_t = _t.getFirstChild();
				activity_stmt_label(_t);
				_t = _retTree;
				activity_label_stmt(_t);
				_t = _retTree;
				_t = __t146;
				_t = _t.getNextSibling();
				break;
			}
			case 139: {
				activity_data_field(_t);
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
	 * There is an optional leading token, then exactly one of the two keyword tokens, then one or
	 * more hierarchical ids.
	 */
	public final void activity_scheduling_constraint(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			AST __t404 = _t;
			match(_t, 150);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 87: {
					match(_t, 87);
					_t = _t.getNextSibling();
					break;
				}
				case 65:
				case 84: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 65: {
					match(_t, 65);
					_t = _t.getNextSibling();
					break;
				}
				case 84: {
					match(_t, 84);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				int _cnt406 = 0;
				_loop406: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (!_tokenSet_8.member(_t.getType())) {
						break _loop406;
					}

					hierarchical_id(_t);
					_t = _retTree;
					_cnt406++;
				} while (true);
				if (_cnt406 < 1) {
					throw getNoViableAltException(_t);
				}

			}
			_t = __t404;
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

	public final void activity_data_field(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			AST __t413 = _t;
			match(_t, 139);
			_t = _t.getFirstChild();
			data_declaration(_t);
			_t = _retTree;
			_t = __t413;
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
	 * Token-set lookaheads are built once, at class load, and shared by all instances.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

	public final void procedural_sequence_block_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			AST __t364 = _t;
			match(_t, 164);
			_t = _t.getFirstChild();
			{
				_loop366: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (!_tokenSet_6.member(_t.getType())) {
						break _loop366;
					}

					procedural_stmt(_t);
					_t = _retTree;
				} while (true);
			}
			_t = __t364;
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

	public final void string(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 202:
			case 282: {
				{
					_loop193: do {
						if (_t == null) {
							_t = ASTNULL;
						}
						// The loop takes any number of 282-token and expression pairs, then
						// requires a closing 202 token. A lone 202 is accepted as a string with no
						// embedded expressions.
						if (!(_t.getType() == 282)) {
							break _loop193;
						}

						match(_t, 282);
						_t = _t.getNextSibling();

						expression(_t);
						_t = _retTree;
					} while (true);
				}
				match(_t, 202);
				_t = _t.getNextSibling();
				break;
			}
			case 281: {
				match(_t, 281);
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
