package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * 
 * The Class ModelWalker - Walks through the model AST.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {

	/**
	 * These sets are tested with member() on a node's type to choose between alternatives. Each is
	 * built once when the class loads and shared by all instances.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

	public static final BitSet _tokenSet_25 = new BitSet(mk_tokenSet_25());

	/**
	 * Function parameter prototype.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void function_parameter_prototype(
		antlr.collections.AST _t) throws RecognitionException {

		// Child order is fixed: optional token 263, identifier, type, optional array dimension,
		// optional direction, optional value. The empty case lists name every type that may follow
		// each optional part, so a new child kind must be added to every later list too.
		AST function_parameter_prototype_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable end = null;
		try {
			AST __t178 = _t;
			match(_t,178);
			_t = _t.getFirstChild();
			// An absent child becomes ASTNULL so getType() can be called without a null check.
			// ASTNULL carries the library's null-lookahead type 3, so a case 3 in these switches
			// means no children remain.
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 263:
				{
					match(_t,263);
					_t = _t.getNextSibling();
					break;
				}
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
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			identifier(_t);
			_t = _retTree;
			function_parameter_type(_t);
			_t = _retTree;
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 232:
				{
					array_dim(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 53:
				case 54:
				case 62:
				case 236:
				case 265:
				case 266:
				case 270:
				case 271:
				case 273:
				case 274:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 53:
				case 54:
				case 62:
				{
					function_parameter_dir(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 236:
				case 265:
				case 266:
				case 270:
				case 271:
				case 273:
				case 274:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 236:
				case 265:
				case 266:
				case 270:
				case 271:
				case 273:
				case 274:
				{
					data_instantiation_value(_t);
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
			// Restoring the saved root and stepping to its sibling leaves the cursor just past
			// this subtree. Any children not consumed above are skipped without being visited.
			_t = __t178;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			// While a syntactic predicate is guessing, the exception must propagate so the
			// predicate fails. Otherwise the error is reported and one sibling is skipped from
			// wherever the cursor stopped, which may be a child of this node rather than the node
			// itself.
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}

		// Callers read the new cursor position from _retTree after each call, never from the
		// argument they passed.
		_retTree = _t;
	}

	/**
	 * Function parameter type.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void function_parameter_type(
		antlr.collections.AST _t) throws RecognitionException {

		AST function_parameter_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable end = null;
		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 5:
				case 15:
				case 19:
				case 76:
				case 79:
				case 88:
				case 90:
				case 92:
				{
					if ( _t==null ) {
						_t = ASTNULL;
					}
					switch ( _t.getType()) {
						case 5:
						case 15:
						case 19:
						case 79:
						case 88:
						case 90:
						case 92:
						{
							break;
						}
						// Only within this group may token 76 come before the type category. It is
						// consumed here, and type_category then parses the next sibling.
						case 76:
						{
							match(_t,76);
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
					}
					type_category(_t);
					_t = _retTree;
					break;
				}
				case 183:
				{
					data_type(_t);
					_t = _retTree;
					break;
				}
				case 97:
				{
					match(_t,97);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Function parameter direction.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void function_parameter_dir(
		antlr.collections.AST _t) throws RecognitionException {

		AST function_parameter_dir_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable end = null;
		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 53:
				{
					match(_t,53);
					_t = _t.getNextSibling();
					break;
				}
				case 54:
				{
					match(_t,54);
					_t = _t.getNextSibling();
					break;
				}
				case 62:
				{
					match(_t,62);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Constant data instantiation.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void const_data_instantiation(
		antlr.collections.AST _t) throws RecognitionException {

		// Both children are required, an identifier and then its value. A missing value makes
		// data_instantiation_value fail, and the error path below runs.
		AST const_data_instantiation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable end = null;
		try {
			AST __t184 = _t;
			match(_t,184);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			data_instantiation_value(_t);
			_t = _retTree;
			_t = __t184;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Each container kind has a fixed child count: 109 holds a type and a constant expression, 110
	 * and 112 hold one type, and 111 holds two types.
	 */
	public final void container_data_type(
		antlr.collections.AST _t) throws RecognitionException {

		AST container_data_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable end = null;

		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 109:
				{
					AST __t790 = _t;
					match(_t,109);
					_t = _t.getFirstChild();
					data_type(_t);
					_t = _retTree;
					constant_expression(_t);
					_t = _retTree;
					_t = __t790;
					_t = _t.getNextSibling();
					break;
				}
				case 110:
				{
					AST __t791 = _t;
					match(_t,110);
					_t = _t.getFirstChild();
					data_type(_t);
					_t = _retTree;
					_t = __t791;
					_t = _t.getNextSibling();
					break;
				}
				case 111:
				{
					AST __t792 = _t;
					match(_t,111);
					_t = _t.getFirstChild();
					data_type(_t);
					_t = _retTree;
					data_type(_t);
					_t = _retTree;
					_t = __t792;
					_t = _t.getNextSibling();
					break;
				}
				case 112:
				{
					AST __t793 = _t;
					match(_t,112);
					_t = _t.getFirstChild();
					data_type(_t);
					_t = _retTree;
					_t = __t793;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * 55 pairs a hierarchical id with a type identifier, 97 holds two type identifiers, and 126 is
	 * a nested conditional block.
	 */
	public final void override_stmt(
		antlr.collections.AST _t) throws RecognitionException {

		AST override_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable end = null;
		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 55:
				{
					AST __t841 = _t;
					match(_t,55);
					_t = _t.getFirstChild();
					hierarchical_id(_t);
					_t = _retTree;
					type_identifier(_t);
					_t = _retTree;
					_t = __t841;
					_t = _t.getNextSibling();
					break;
				}
				case 97:
				{
					AST __t842 = _t;
					match(_t,97);
					_t = _t.getFirstChild();
					type_identifier(_t);
					_t = _retTree;
					type_identifier(_t);
					_t = _retTree;
					_t = __t842;
					_t = _t.getNextSibling();
					break;
				}
				case 126:
				{
					override_body_compile_if(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The node holds a condition expression, zero or more statements, then an optional token 31
	 * followed by more statements. A nested 126 statement is handled by recursion through
	 * override_stmt.
	 */
	public final void override_body_compile_if(
		antlr.collections.AST _t) throws RecognitionException {

		AST override_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable end = null;
		try {
			AST __t847 = _t;
			match(_t,126);

			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
				_loop849:
				do {
					if ( _t==null ) {
						_t = ASTNULL;
					}
					// These three types are exactly the alternatives override_stmt accepts; keep
					// both lists in step.
					if (_t.getType() == 55 || _t.getType() == 97 || _t.getType() == 126) {
						override_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop849;
					}
				} while (true);
			}
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 31:
				{
					// else branch: a plain token followed by its override statements
					match(_t,31);
					_t = _t.getNextSibling();
					{
						_loop852:
						do {
							if ( _t==null ) {
								_t = ASTNULL;
							}
							if (_t.getType() == 55 || _t.getType() == 97 || _t.getType() == 126) {
								override_stmt(_t);
								_t = _retTree;
							}
							else {
								break _loop852;
							}
						} while (true);
					}
					break;
				}
				// No else part is present.
				case 3:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			_t = __t847;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * 211 is a bare range, while 237 and 238 each pair a range with an expression.
	 */
	public final void constraint_dist_item(
		antlr.collections.AST _t) throws RecognitionException {

		AST constraint_dist_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable end = null;
		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case 211:
				{
					range_expr(_t);
					_t = _retTree;
					break;
				}
				case 237:
				{
					AST __t883 = _t;
					match(_t,237);
					_t = _t.getFirstChild();
					range_expr(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
					_t = __t883;
					_t = _t.getNextSibling();
					break;
				}
				case 238:
				{
					AST __t884 = _t;
					match(_t,238);
					_t = _t.getFirstChild();
					range_expr(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
					_t = __t884;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	public final void compile_has_expr(
		antlr.collections.AST _t) throws RecognitionException {

		AST compile_has_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable end = null;
		try {
			AST __t965 = _t;
			match(_t,128);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			// Any children after the single expression are skipped, because the cursor jumps to
			// the root's sibling.
			_t = __t965;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * 130 is a leaf; 131 holds zero or more expressions; 132 holds key and value expressions in
	 * pairs; 133 holds zero or more 261 items.
	 */
	public final void aggregate_literal(
		antlr.collections.AST _t) throws RecognitionException {

		AST aggregate_literal_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;

		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}

			switch ( _t.getType()) {
				case 130:
				{
					match(_t,130);
					_t = _t.getNextSibling();
					break;
				}
				case 131:
				{
					AST __t980 = _t;
					match(_t,131);
					_t = _t.getFirstChild();
					{
						if ( _t==null ) {
							_t = ASTNULL;
						}

						while (((_tokenSet_17.member(_t.getType())))) {
							expression(_t);
							_t = _retTree;
							if ( _t==null ) {
								_t = ASTNULL;
							}
						}
					}
					_t = __t980;
					_t = _t.getNextSibling();
					break;
				}
				case 132:
				{
					AST __t981 = _t;
					match(_t,132);
					_t = _t.getFirstChild();
					{
						if ( _t==null ) {
							_t = ASTNULL;
						}

						// key and value expressions come in pairs
						while (((_tokenSet_17.member(_t.getType())))) {
							expression(_t);
							_t = _retTree;
							// Keys and values are read in pairs, so with an odd count the last key
							// has no partner and this call fails on ASTNULL.
							expression(_t);
							_t = _retTree;
							if ( _t==null ) {
								_t = ASTNULL;
							}
						}
					}
					_t = __t981;
					_t = _t.getNextSibling();
					break;
				}
				case 133:
				{
					AST __t984 = _t;
					match(_t,133);
					_t = _t.getFirstChild();
					{
						if ( _t==null ) {
							_t = ASTNULL;
						}

						while (_t.getType() == 261) {
							struct_literal_item(_t);
							_t = _retTree;
							if ( _t==null ) {
								_t = ASTNULL;
							}
						}
					}
					_t = __t984;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}

		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}

		_retTree = _t;
	}

	public final void struct_literal_item(
		antlr.collections.AST _t) throws RecognitionException {

		AST struct_literal_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;

		try {
			AST __t963 = _t;
			match(_t,261);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t963;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Function parameter list.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void function_parameter_list(
		antlr.collections.AST _t) throws RecognitionException {

		AST function_parameter_list_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable end = null;
		try {
			AST __t180 = _t;
			match(_t,180);
			_t = _t.getFirstChild();
			{
				if ( _t==null ) {
					_t = ASTNULL;
				}
				while (((_tokenSet_17.member(_t.getType())))) {
					expression(_t);
					_t = _retTree;
					if ( _t==null ) {
						_t = ASTNULL;
					}
				}
			}

			_t = __t180;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The 205 node must hold exactly two expressions.
	 */
	public final void select_bit_slice(
		antlr.collections.AST _t) throws RecognitionException {

		AST select_bit_slice_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;

		try {
			AST __t986 = _t;
			match(_t,205);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t986;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Static reference path element.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void static_ref_path_elem(
		antlr.collections.AST _t) throws RecognitionException {

		AST static_ref_path_elem_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable end = null;
		try {
			boolean synPredMatched981 = false;
			if ( _t==null ) {
				_t = ASTNULL;
			}
			// syntactic predicate: a type element followed by token 229
			if (((_tokenSet_3.member(_t.getType())))) {
				AST __t981 = _t;
				synPredMatched981 = true;
				// Raising the guessing level makes any mismatch inside the trial throw instead of
				// being reported, and decGuessing lowers it again whether or not the trial
				// matched.
				inputState.incGuessing();
				try {
					{
						type_identifier_elem(_t);
						_t = _retTree;
						match(_t,229);
						_t = _t.getNextSibling();
					}
				} catch (RecognitionException pe) {
					synPredMatched981 = false;
				}
				// The cursor goes back to the saved node, so the alternative chosen next starts
				// from the same place the trial did.
				_t = __t981;
				inputState.decGuessing(synPredMatched981);
			}
			// The type alternative wins whenever the trial matches, even if the node type is also
			// in _tokenSet_10, so a member path is tried only after the trial fails.
			if ( synPredMatched981 ) {
				type_identifier_elem(_t);
				_t = _retTree;
			}
			else if ((_tokenSet_10.member(_t.getType()))) {
				member_path_elem(_t);
				_t = _retTree;
			}
			else {
				throw getNoViableAltException(_t);
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * An identifier may be followed by a 180 parameter list, then by any number of 206 select
	 * items. A 93 node is a single leaf with no followers.
	 */
	public final void member_path_elem(
		antlr.collections.AST _t) throws RecognitionException {

		AST member_path_elem_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;

		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}

			switch ( _t.getType()) {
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
				{
					identifier(_t);
					_t = _retTree;
					if ( _t==null ) {
						_t = ASTNULL;
					}

					if (_t.getType() == 180) {
						function_parameter_list(_t);
						_t = _retTree;
					}
					else if (!_tokenSet_25.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}

					{
						if ( _t==null ) {
							_t = ASTNULL;
						}

						while (_t.getType() == 206) {
							select_list_item(_t);
							_t = _retTree;
							if ( _t==null ) {
								_t = ASTNULL;
							}
						}
					}
					break;
				}
				case 93:
				{
					match(_t,93);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}

		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}

		_retTree = _t;
	}

	/**
	 * A call is walked exactly as a reference path; any parameter list is picked up by
	 * member_path_elem.
	 */
	public final void function_call(
		antlr.collections.AST _t) throws RecognitionException {

		AST function_call_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;

		try {
			ref_path(_t);
			_t = _retTree;
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}

		_retTree = _t;
	}

	/**
	 * The 206 node must hold exactly one expression.
	 */
	public final void select_list_item(
		antlr.collections.AST _t) throws RecognitionException {

		AST select_list_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;

		try {
			AST __t998 = _t;
			match(_t,206);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t998;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}
	
}
