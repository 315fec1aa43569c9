package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActivityDescriptor;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;

/**
 * Walks the tree node by node. Each rule method takes the root of its subtree and leaves the node
 * that follows that subtree in _retTree, so a caller must read _retTree right after every call
 * before it walks on.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {

	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());

	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

	public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

	/**
	 * Walks zero or more constraint items from _t. It stops at the first node whose type is not in
	 * _tokenSet_8, so an empty block leaves _t unchanged.
	 */
	public final void constraint_item_block_ad(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			{ // ( ... )*
				_loop39:
				do {
					// ASTNULL stands in for a missing node so that getType() can be called at the
					// end of a child list.
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_8.member(_t.getType()))) {
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
							// These types go straight to constraint_item_ad. Type 87 is matched
							// and skipped first. Any other member of _tokenSet_8 is a recognition
							// error.
							case 9:
							case 26:
							case 27:
							case 40:
							case 44:
							case 100:
							case 105:
							case 156:
							case 157:
							case 158: {
								break;
							}
							case 87: {
								match(_t, 87);
								_t = _t.getNextSibling();
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
						}
						constraint_item_ad(_t);
						_t = _retTree;
					} else {
						break _loop39;
					}
				} while (true);
			}
		} catch (RecognitionException ex) {
			// While guessing, the exception is rethrown so that the enclosing trial walk fails.
			// Otherwise it is reported and the walk resumes at the next sibling, so one bad node
			// does not stop the rest of the walk.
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
	 * Returns one expression per child of the 180 node, in tree order. If there are no children
	 * the list is empty. After an error, the list holds only the expressions collected before the
	 * error.
	 */
	public final List<Expression> method_parameter_list_ad(AST _t) throws RecognitionException {
		List<Expression> parameters = new ArrayList<Expression>();
		Runnable finalRunnable = null;

		Expression cd = null;

		try { // for error handling
			// The root is kept so that the walk can resume at its next sibling, wherever the child
			// loop stopped.
			AST __t182 = _t;
			match(_t, 180);
			_t = _t.getFirstChild();
			{ // ( ... )*
				_loop184:
				do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_17.member(_t.getType()))) {
						cd = expression_cd(_t);
						_t = _retTree;
						// Actions run only when not guessing, so a trial walk adds nothing to the
						// list.
						if (inputState.guessing() == 0) {
							try {
								parameters.add(cd);
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						break _loop184;
					}

				} while (true);
			}
			_t = __t182;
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
		return parameters;
	}


	/**
	 * Walks one activity statement, chosen by the type of its root node. It builds nothing.
	 */
	public final void activity_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 10: {
					AST __t10 = _t;
					match(_t, 10);
					_t = _t.getFirstChild();
					hierarchical_id(_t);
					_t = _retTree;
					{ // ( ... )+
						// The loop runs one or more times. If the first node after the
						// hierarchical id does not match, an error is thrown instead of leaving
						// the loop.
						int _cnt802 = 0;
						_loop802:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_9.member(_t.getType()))) {
								hierarchical_id(_t);
								_t = _retTree;
							} else {
								if (_cnt802 >= 1) {
									break _loop802;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt802++;
						} while (true);
					}
					_t = __t10;
					_t = _t.getNextSibling();
					break;
				}
				case 21: {
					AST __t21 = _t;
					match(_t, 21);
					_t = _t.getFirstChild();
					constraint_item_block(_t);
					_t = _retTree;
					_t = __t21;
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
				case 138: {
					AST __t138 = _t;
					match(_t, 138);
					_t = _t.getFirstChild();
					type_identifier(_t);
					_t = _retTree;
					{ // ( ... )+
						int _cnt807 = 0;
						_loop807:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_3.member(_t.getType()))) {
								identifier(_t);
								_t = _retTree;
								{
								if (_t == null)
									_t = ASTNULL;
								// Only 232 brings an array_dim. The other listed types leave the
								// identifier without a dimension.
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
										break;
									}
									default: {
										throw getNoViableAltException(_t);
									}
								}
								}
							} else {
								if (_cnt807 >= 1) {
									break _loop807;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt807++;
						} while (true);
					}
					_t = __t138;
					_t = _t.getNextSibling();
					break;
				}
				case 139: {
					activity_data_field(_t);
					_t = _retTree;
					break;
				}
				// A labelled statement: the label is walked first, then the statement it names.
				case 142: {
					AST __t142 = _t;
					match(_t, 142);
					_t = _t.getFirstChild();
					activity_stmt_label(_t);
					_t = _retTree;
					activity_label_stmt(_t);
					_t = _retTree;
					_t = __t142;
					_t = _t.getNextSibling();
					break;
				}
				case 150: {
					activity_scheduling_constraint(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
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
	}


	/**
	 * Returns the join specification that matches the node type. It returns null while guessing,
	 * and also when an error is reported before the specification is built.
	 */
	public final ActivityDescriptor.JoinSpecification activity_join_spec_ad(AST _t) throws RecognitionException {
		ActivityDescriptor.JoinSpecification result = null;
		Runnable finalRunnable = null;
		AST id = null;
		Set<String> labels = null;
		Expression expr = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 113: {
					AST __t113 = _t;
					match(_t, 113);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							// A set, so a branch label named twice counts once.
							labels = new HashSet<String>();
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{ // ( ... )+
						int _cnt264 = 0;
						_loop264:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_3.member(_t.getType()))) {
								// The node is captured before identifier() moves _t on. ASTNULL
								// becomes null, so no text is read from the placeholder.
								id = (_t == ASTNULL) ? null : _t;
								identifier(_t);
								_t = _retTree;
								if (inputState.guessing() == 0) {
									try {
										if (labels != null && id != null) {
											labels.add(id.getText());
										}
									} catch (Exception ex) {
										userExceptionHandler(ex);
									}
								}
							} else {
								if (_cnt264 >= 1) {
									break _loop264;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt264++;
						} while (true);
					}
					// The specification is built only after the whole label list is walked, so it
					// receives every label.
					_t = __t113;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = new ActivityDescriptor.JoinSpecification.JoinBranchSpecification(labels);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 114: {
					AST __t114 = _t;
					match(_t, 114);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					_t = __t114;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = new ActivityDescriptor.JoinSpecification.JoinSelectSpecification(expr);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 115: {
					match(_t, 115);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = new ActivityDescriptor.JoinSpecification.JoinNoneSpecification();
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 116: {
					AST __t116 = _t;
					match(_t, 116);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					_t = __t116;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = new ActivityDescriptor.JoinSpecification.JoinFirstSpecification(expr);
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
	 * Walks zero or more statements while their types are in _tokenSet_18. An empty block leaves
	 * _t unchanged.
	 */
	public final void activity_stmt_block(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			{ // ( ... )*
				_loop_block:
				do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_18.member(_t.getType()))) {
						activity_stmt(_t);
						_t = _retTree;
					} else {
						break _loop_block;
					}
				} while (true);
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
	 * Has the same branches as activity_stmt. Only the label statements receive actionInstance and
	 * removeTraversed; every other branch walks without them.
	 */
	public final void activity_stmt_un(AST _t, ActionInstance actionInstance, boolean removeTraversed)
			throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 10: {
					AST __t10 = _t;
					match(_t, 10);
					_t = _t.getFirstChild();
					hierarchical_id(_t);
					_t = _retTree;
					{ // ( ... )+
						int _cnt511 = 0;
						_loop511:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_9.member(_t.getType()))) {
								hierarchical_id(_t);
								_t = _retTree;
							} else {
								if (_cnt511 >= 1) {
									break _loop511;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt511++;
						} while (true);
					}
					_t = __t10;
					_t = _t.getNextSibling();
					break;
				}
				case 21: {
					AST __t21 = _t;
					match(_t, 21);
					_t = _t.getFirstChild();
					constraint_item_block(_t);
					_t = _retTree;
					_t = __t21;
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
					activity_label_stmt_un(_t, actionInstance, removeTraversed);
					_t = _retTree;
					break;
				}
				case 138: {
					AST __t138 = _t;
					match(_t, 138);
					_t = _t.getFirstChild();
					type_identifier(_t);
					_t = _retTree;
					{ // ( ... )+
						int _cnt516 = 0;
						_loop516:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_3.member(_t.getType()))) {
								identifier(_t);
								_t = _retTree;
								{
								if (_t == null)
									_t = ASTNULL;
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
										break;
									}
									default: {
										throw getNoViableAltException(_t);
									}
								}
								}
							} else {
								if (_cnt516 >= 1) {
									break _loop516;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt516++;
						} while (true);
					}
					_t = __t138;
					_t = _t.getNextSibling();
					break;
				}
				case 139: {
					activity_data_field(_t);
					_t = _retTree;
					break;
				}
				case 142: {
					AST __t142 = _t;
					match(_t, 142);
					_t = _t.getFirstChild();
					activity_stmt_label(_t);
					_t = _retTree;
					activity_label_stmt_un(_t, actionInstance, removeTraversed);
					_t = _retTree;
					_t = __t142;
					_t = _t.getNextSibling();
					break;
				}
				case 150: {
					activity_scheduling_constraint(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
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
	}
}
