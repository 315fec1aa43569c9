package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Tree walker that checks the shape of a model tree. Every rule takes the node to start at and
 * leaves the node after what it consumed in _retTree, which the caller must read right after the
 * call.
 */
public class ModelWalker extends TreeParser       implements ModelWalkerTokenTypes
 {

	/**
	 * Walks an activity statement subtree whose root is one of the activity statement tokens.
	 */
	public final void activity_label_stmt_cd(AST _t) throws RecognitionException {
		
		AST activity_label_stmt_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			// A missing child is replaced by the ASTNULL sentinel so that getType() can be called.
			// Its type then selects either the no-children alternative or the error.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 29:
			{
				AST __t330 = _t;
				match(_t,29);
				_t = _t.getFirstChild();
				type_identifier(_t);
				_t = _retTree;
				constraint_item_block(_t);
				_t = _retTree;
				// Restoring the saved root and stepping to its sibling consumes the whole subtree,
				// however far the child walk went. Children after the last one matched are not
				// checked.
				_t = __t330;
				_t = _t.getNextSibling();
				break;
			}
			case 40:
			{
				AST __t331 = _t;
				match(_t,40);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 249:
				{
					AST __t332 = _t;
					match(_t,249);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t332;
					_t = _t.getNextSibling();
					break;
				}
				// These are the tokens that can start the expression below, so seeing one means
				// the optional 249 subtree is absent. Any other token fails before the expression
				// is tried.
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
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 232:
				{
					AST __t333 = _t;
					match(_t,232);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t333;
					_t = _t.getNextSibling();
					break;
				}
				// These are the tokens that can start the following activity_stmt, so the optional
				// 232 subtree is absent.
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt(_t);
				_t = _retTree;
				_t = __t331;
				_t = _t.getNextSibling();
				break;
			}
			case 44:
			{
				AST __t334 = _t;
				match(_t,44);
				// The children are an expression and an activity_stmt, optionally followed by a 31
				// node and a second activity_stmt.
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 31:
				{
					match(_t,31);
					_t = _t.getNextSibling();
					activity_stmt(_t);
					_t = _retTree;
					break;
				}
				// Token 3 is the lookahead type of ASTNULL, reached when the children are used up,
				// so it means the optional 31 part is absent.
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
				_t = __t334;
				_t = _t.getNextSibling();
				break;
			}
			case 58:
			{
				AST __t336 = _t;
				match(_t,58);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				{
				_loop340:
				do {
					if (_t==null) _t=ASTNULL;
					// Zero or more branches are allowed, each a 26 node or a run of range subtrees
					// followed by one activity_stmt. The first other child ends the list.
					if ((_t.getType()==26||_t.getType()==211)) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 26:
						{
							match(_t,26);
							_t = _t.getNextSibling();
							break;
						}
						case 211:
						{
							{
							int _cnt339=0;
							_loop339:
							do {
								if (_t==null) _t=ASTNULL;
								if ((_t.getType()==211)) {
									range_expr(_t);
									_t = _retTree;
								}
								else {
									// The counter makes the range list one-or-more. This branch is
									// entered only on 211, so the first pass always matches, and
									// the first non-211 child ends the list.
									if ( _cnt339>=1 ) { break _loop339; } else {throw getNoViableAltException(_t);}
								}
								
								_cnt339++;
							} while (true);
							}
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
						}
						activity_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop340;
					}
					
				} while (true);
				}
				_t = __t336;
				_t = _t.getNextSibling();
				break;
			}
			case 65:
			{
				AST __t341 = _t;
				match(_t,65);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// The join spec is optional. The fallback list includes 3, so a 65 node with no
				// children is accepted and activity_stmt_block is still called.
				case 113:
				case 114:
				case 115:
				case 116:
				{
					activity_join_spec(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t341;
				_t = _t.getNextSibling();
				break;
			}
			case 82:
			{
				AST __t343 = _t;
				match(_t,82);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// This is the same optional join spec as in the 65 branch, including acceptance of
				// a node with no children.
				case 113:
				case 114:
				case 115:
				case 116:
				{
					activity_join_spec(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t343;
				_t = _t.getNextSibling();
				break;
			}
			case 83:
			{
				AST __t345 = _t;
				match(_t,83);
				_t = _t.getFirstChild();
				{
				_loop347:
				do {
					if (_t==null) _t=ASTNULL;
					// Branches repeat while the child is in _tokenSet_16. Each may start with a
					// 230 subtree, then a 232 subtree, both optional and in that order, followed
					// by one activity_stmt.
					if ((_tokenSet_16.member(_t.getType()))) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 230:
						{
							AST __t348 = _t;
							match(_t,230);
							_t = _t.getFirstChild();
							expression(_t);
							_t = _retTree;
							_t = __t348;
							_t = _t.getNextSibling();
							break;
						}
						case 10:
						case 21:
						case 29:
						case 40:
						case 44:
						case 58:
						case 65:
						case 82:
						case 83:
						case 84:
						case 93:
						case 138:
						case 139:
						case 142:
						case 144:
						case 145:
						case 146:
						case 147:
						case 148:
						case 149:
						case 150:
						case 181:
						// 232 is accepted here as well because the 230 subtree may be absent while
						// the 232 subtree is present.
						case 232:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
						}
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case 232:
						{
							AST __t350 = _t;
							match(_t,232);
							_t = _t.getFirstChild();
							expression(_t);
							_t = _retTree;
							_t = __t350;
							_t = _t.getNextSibling();
							break;
						}
						case 10:
						case 21:
						case 29:
						case 40:
						case 44:
						case 58:
						case 65:
						case 82:
						case 83:
						case 84:
						case 93:
						case 138:
						case 139:
						case 142:
						case 144:
						case 145:
						case 146:
						case 147:
						case 148:
						case 149:
						case 150:
						case 181:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
						}
						activity_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop347;
					}
					
				} while (true);
				}
				_t = __t345;
				_t = _t.getNextSibling();
				break;
			}
			case 84:
			{
				AST __t352 = _t;
				match(_t,84);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t352;
				_t = _t.getNextSibling();
				break;
			}
			case 93:
			{
				// 93 is a leaf: it is matched and skipped with no child walk.
				match(_t,93);
				_t = _t.getNextSibling();
				break;
			}
			case 144:
			{
				AST __t353 = _t;
				match(_t,144);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t353;
				_t = _t.getNextSibling();
				break;
			}
			case 145:
			{
				AST __t354 = _t;
				match(_t,145);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				_t = __t354;
				_t = _t.getNextSibling();
				break;
			}
			case 146:
			{
				AST __t355 = _t;
				match(_t,146);
				_t = _t.getFirstChild();
				activity_stmt(_t);
				_t = _retTree;
				// After the activity_stmt, a trailing expression is optional. Token 3 means the
				// children end right after the activity_stmt.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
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
				_t = __t355;
				_t = _t.getNextSibling();
				break;
			}
			case 147:
			{
				AST __t357 = _t;
				match(_t,147);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 249:
				{
					AST __t358 = _t;
					match(_t,249);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t358;
					_t = _t.getNextSibling();
					break;
				}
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
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				_t = __t357;
				_t = _t.getNextSibling();
				break;
			}
			case 148:
			{
				AST __t360 = _t;
				match(_t,148);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 249:
				{
					AST __t361 = _t;
					match(_t,249);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t361;
					_t = _t.getNextSibling();
					break;
				}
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
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 143:
				{
					activity_stmt_label(_t);
					_t = _retTree;
					break;
				}
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt(_t);
				_t = _retTree;
				_t = __t360;
				_t = _t.getNextSibling();
				break;
			}
			case 149:
			{
				AST __t363 = _t;
				match(_t,149);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				constraint_item_block(_t);
				_t = _retTree;
				_t = __t363;
				_t = _t.getNextSibling();
				break;
			}
			// The node is not matched here because symbol_call matches the 181 root itself, so it
			// is handed over unconsumed.
			case 181:
			{
				symbol_call(_t);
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
			// In normal walking, a malformed node is reported and skipped by one sibling so the
			// walk can go on. While a syntactic predicate is guessing, the exception is rethrown
			// instead, so the guess fails without reporting anything.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// This is set even after a recovered error, so the caller always resumes at the node after
		// what this rule consumed or skipped.
		_retTree = _t;
	}
	
	/**
	 * Walks a 143 subtree whose first child is an identifier.
	 */
	public final void activity_stmt_label(AST _t) throws RecognitionException {
		
		AST activity_stmt_label_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t377 = _t;
			AST tmp104_AST_in = _t;
			match(_t,143);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = __t377;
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
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a 181 subtree made of an identifier followed by a parameter list.
	 */
	public final void symbol_call(AST _t) throws RecognitionException {
		
		AST symbol_call_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t438 = _t;
			AST tmp105_AST_in = _t;
			match(_t,181);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			function_parameter_list(_t);
			_t = _retTree;
			_t = __t438;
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
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a sibling list of constraint items. Unlike the other rules it matches no root, so the
	 * caller passes the first item rather than a parent.
	 */
	public final void constraint_item_block(AST _t) throws RecognitionException {
		
		AST constraint_item_block_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			_loop320:
			do {
				if (_t==null) _t=ASTNULL;
				// Items repeat while the child is in _tokenSet_19, each optionally preceded by an
				// 87 node. Zero items is valid, and the first other child ends the block without
				// error.
				if ((_tokenSet_19.member(_t.getType()))) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 87:
					{
						AST tmp106_AST_in = _t;
						match(_t,87);
						_t = _t.getNextSibling();
						break;
					}
					case 9:
					case 26:
					case 27:
					case 40:
					case 44:
					case 100:
					case 105:
					case 124:
					case 156:
					case 157:
					case 158:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					constraint_item(_t);
					_t = _retTree;
				}
				else {
					break _loop320;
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
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	
	/**
	 * These sets are built once at class load. The loops test membership in them instead of
	 * listing every case.
	 */
	public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());
	public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());
	}
