package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Tree walker over an ANTLR 2 AST: each rule method consumes one subtree starting at _t and leaves
 * the node after it in _retTree, which the caller must read back into its own cursor.
 */
public class TypesWalker extends TreeParser       implements TypesWalkerTokenTypes
 {

	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	public final  void data_declaration(AST _t) throws RecognitionException {
		
		
		AST data_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t465 = _t;
			AST tmp30_AST_in = (AST)_t;
			match(_t,182);
			_t = _t.getFirstChild();
			{
			int _cnt467=0;
			_loop467:
			do {
				// Null marks the end of a child list; it becomes ASTNULL so getType() can be
				// called and the test fails normally rather than throwing a NullPointerException.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==184)) {
					data_instantiation(_t);
					_t = _retTree;
				}
				else {
					// One-or-more loop: an empty child list under node 182 is an error, while
					// later non-matching children just end the loop.
					if ( _cnt467>=1 ) { break _loop467; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt467++;
			} while (true);
			}
			// Restoring the saved root and stepping to its sibling moves past the whole subtree
			// whatever the children consumed, so a child that stops early cannot leave the cursor
			// inside this node.
			_t = __t465;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside syntactic-predicate guessing the error is reported and the walker skips one
			// sibling so the caller can continue; while guessing the exception is rethrown so the
			// predicate fails instead of being swallowed.
			if (inputState.guessing()==0) {
				reportError(ex);
				// Skipping only the current sibling keeps recovery local: a malformed declaration
				// costs one node, not the rest of the enclosing tree.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The optional 89/20 pair is chosen by peeking at the first child; type 182 means the pair is
	 * absent and the data declaration starts at once.
	 */
	public final  void component_data_declaration(AST _t) throws RecognitionException {
		
		
		AST component_data_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t469 = _t;
			AST tmp31_AST_in = (AST)_t;
			match(_t,185);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 89:
			{
				AST tmp32_AST_in = (AST)_t;
				match(_t,89);
				_t = _t.getNextSibling();
				AST tmp33_AST_in = (AST)_t;
				match(_t,20);
				_t = _t.getNextSibling();
				break;
			}
			case 182:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// data_declaration receives the first child here, not the 185 root, so it must find
			// node 182 at this position.
			data_declaration(_t);
			_t = _retTree;
			_t = __t469;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Needs a hierarchical id followed by at least one component path node (199); zero paths is an
	 * error.
	 */
	public final  void object_bind_stmt(AST _t) throws RecognitionException {
		
		
		AST object_bind_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t421 = _t;
			AST tmp34_AST_in = (AST)_t;
			match(_t,10);
			_t = _t.getFirstChild();
			hierarchical_id(_t);
			_t = _retTree;
			{
			int _cnt423=0;
			_loop423:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==199)) {
					component_path(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt423>=1 ) { break _loop423; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt423++;
			} while (true);
			}
			_t = __t421;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Walks zero or more path elements whose first token is in _tokenSet_3, then an optional
	 * trailing 256 node.
	 */
	public final  void component_path(AST _t) throws RecognitionException {
		
		
		AST component_path_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t425 = _t;
			AST tmp35_AST_in = (AST)_t;
			match(_t,199);
			_t = _t.getFirstChild();
			{
			_loop427:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					component_path_id_elem(_t);
					_t = _retTree;
				}
				else {
					break _loop427;
				}
				
			} while (true);
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 256:
			{
				AST tmp36_AST_in = (AST)_t;
				match(_t,256);
				_t = _t.getNextSibling();
				break;
			}
			// Token type 3 is ANTLR's end-of-children marker, so taking this case means the
			// optional 256 node is absent and the list has ended.
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t425;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Has no root node of its own: an identifier followed by zero or more select items (206) at
	 * the same sibling level, so _retTree points past the last of them.
	 */
	public final  void component_path_id_elem(AST _t) throws RecognitionException {
		
		
		AST component_path_id_elem_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			identifier(_t);
			_t = _retTree;
			{
			_loop432:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==206)) {
					select_list_item(_t);
					_t = _retTree;
				}
				else {
					break _loop432;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The index expression is the single child of node 206.
	 */
	public final  void select_list_item(AST _t) throws RecognitionException {
		
		
		AST select_list_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t676 = _t;
			AST tmp37_AST_in = (AST)_t;
			match(_t,206);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t676;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Dispatches on the root type alone, 97 for a type parameter and 183 for a value parameter,
	 * with no lookahead into children.
	 */
	public final  void template_param_decl(AST _t) throws RecognitionException {
		
		
		AST template_param_decl_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 97:
			{
				type_param_decl(_t);
				_t = _retTree;
				break;
			}
			case 183:
			{
				value_param_decl(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Chooses between an alias (7) and a wildcard (228) qualifier; any other type makes a
	 * no-viable-alternative error.
	 */
	public final  void package_import_qualifier(AST _t) throws RecognitionException {
		
		
		AST package_import_qualifier_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 7:
			{
				package_import_alias(_t);
				_t = _retTree;
				break;
			}
			case 228:
			{
				package_import_wildcard(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The wildcard is a leaf, so only its own node is matched and the cursor moves to the next
	 * sibling.
	 */
	public final  void package_import_wildcard(AST _t) throws RecognitionException {
		
		
		AST package_import_wildcard_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST tmp43_AST_in = (AST)_t;
			match(_t,228);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * At least one type identifier (201) must follow the 249 root.
	 */
	public final  void import_class_extends(AST _t) throws RecognitionException {
		
		
		AST import_class_extends_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t443 = _t;
			AST tmp44_AST_in = (AST)_t;
			match(_t,249);
			_t = _t.getFirstChild();
			{
			int _cnt445=0;
			_loop445:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==201)) {
					type_identifier(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt445>=1 ) { break _loop445; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt445++;
			} while (true);
			}
			_t = __t443;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	public final  void covergroup_portmap(AST _t) throws RecognitionException {
		
		
		AST covergroup_portmap_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t479 = _t;
			AST tmp45_AST_in = (AST)_t;
			match(_t,261);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t479;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Both alternatives have the same shape, an identifier then a constant expression, and differ
	 * only in the root type, 61 or 98.
	 */
	public final  void covergroup_option(AST _t) throws RecognitionException {
		
		
		AST covergroup_option_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 61:
			{
				AST __t481 = _t;
				AST tmp46_AST_in = (AST)_t;
				match(_t,61);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				constant_expression(_t);
				_t = _retTree;
				_t = __t481;
				_t = _t.getNextSibling();
				break;
			}
			case 98:
			{
				AST __t483 = _t;
				AST tmp47_AST_in = (AST)_t;
				match(_t,98);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				constant_expression(_t);
				_t = _retTree;
				_t = __t483;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The whole call is read as a ref_path; any argument children are left to that rule.
	 */
	public final  void function_call(AST _t) throws RecognitionException {
		
		
		AST function_call_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
			ref_path(_t);
			_t = _retTree;
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Each assignment-operator node has one child expression; the cases differ only in the root
	 * type, so a new operator needs its own case with the same pattern.
	 */
	public final  void assign_op_expression(AST _t) throws RecognitionException {
		
		
		AST assign_op_expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 236:
			{
				AST __t536 = _t;
				AST tmp51_AST_in = (AST)_t;
				match(_t,236);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t536;
				_t = _t.getNextSibling();
				break;
			}
			case 265:
			{
				AST __t537 = _t;
				AST tmp52_AST_in = (AST)_t;
				match(_t,265);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t537;
				_t = _t.getNextSibling();
				break;
			}
			case 266:
			{
				AST __t538 = _t;
				AST tmp53_AST_in = (AST)_t;
				match(_t,266);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t538;
				_t = _t.getNextSibling();
				break;
			}
			case 271:
			{
				AST __t539 = _t;
				AST tmp54_AST_in = (AST)_t;
				match(_t,271);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t539;
				_t = _t.getNextSibling();
				break;
			}
			case 270:
			{
				AST __t540 = _t;
				AST tmp55_AST_in = (AST)_t;
				match(_t,270);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t540;
				_t = _t.getNextSibling();
				break;
			}
			case 273:
			{
				AST __t541 = _t;
				AST tmp56_AST_in = (AST)_t;
				match(_t,273);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t541;
				_t = _t.getNextSibling();
				break;
			}
			case 274:
			{
				AST __t542 = _t;
				AST tmp57_AST_in = (AST)_t;
				match(_t,274);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t542;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * The 31 node marks an else branch; without it the child list must end (type 3) right after
	 * the then statement.
	 */
	public final  void procedural_if_stmt(AST _t) throws RecognitionException {
		
		
		AST procedural_if_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t529 = _t;
			AST tmp58_AST_in = (AST)_t;
			match(_t,44);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			procedural_stmt(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 31:
			{
				AST tmp59_AST_in = (AST)_t;
				match(_t,31);
				_t = _t.getNextSibling();
				procedural_stmt(_t);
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
			}
			_t = __t529;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	public final  void procedural_repeat_stmt(AST _t) throws RecognitionException {
		
		
		AST procedural_repeat_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Root 166: a count expression, then the body statement.
			case 166:
			{
				AST __t555 = _t;
				AST tmp60_AST_in = (AST)_t;
				match(_t,166);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				procedural_stmt(_t);
				_t = _retTree;
				_t = __t555;
				_t = _t.getNextSibling();
				break;
			}
			// Root 168: the body comes first, then an optional condition expression; type 3 means
			// no condition follows.
			case 168:
			{
				AST __t556 = _t;
				AST tmp61_AST_in = (AST)_t;
				match(_t,168);
				_t = _t.getFirstChild();
				procedural_stmt(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// This list of first tokens of an expression must match the list in the 167 branch
				// and the grammar's expression rule, or valid conditions fall through to the error
				// default.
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
					expression(_t);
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
				}
				_t = __t556;
				_t = _t.getNextSibling();
				break;
			}
			// Root 167: an optional index variable (249 wrapping an identifier), then a required
			// expression and the body.
			case 167:
			{
				AST __t558 = _t;
				AST tmp62_AST_in = (AST)_t;
				match(_t,167);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// An expression token here means the 249 node is absent; the expression itself is
				// consumed after the switch, so this case only breaks.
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
					break;
				}
				case 249:
				{
					AST __t560 = _t;
					AST tmp63_AST_in = (AST)_t;
					match(_t,249);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t560;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				expression(_t);
				_t = _retTree;
				procedural_stmt(_t);
				_t = _retTree;
				_t = __t558;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Wraps data_declaration under a 165 root so declarations inside procedural code share that
	 * rule.
	 */
	public final  void procedural_data_declaration(AST _t) throws RecognitionException {
		
		
		AST procedural_data_declaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t523 = _t;
			AST tmp64_AST_in = (AST)_t;
			match(_t,165);
			_t = _t.getFirstChild();
			data_declaration(_t);
			_t = _retTree;
			_t = __t523;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}
	
	}
