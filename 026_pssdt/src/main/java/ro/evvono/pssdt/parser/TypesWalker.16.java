package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Tree walker over an ANTLR 2 AST; every rule method reads the subtree at _t and leaves the next
 * unconsumed node in _retTree, so each caller must copy _retTree back into _t after a call.
 */
public class TypesWalker extends TreeParser       implements TypesWalkerTokenTypes
 {

	/**
	 * Walks a match node: its first child is the selector expression, followed by zero or more
	 * arms, each a token-26 node or one or more range_expr nodes, then one procedural_stmt.
	 */
	public final void procedural_match_stmt(AST _t) throws RecognitionException {
		
		AST procedural_match_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t735 = _t;
			match(_t,58);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			_loop744:
			do {
				// A null cursor is replaced by ASTNULL so getType() can be read at the end of a
				// child list without a null check.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==26 || _t.getType()==211)) {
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
						int _cnt740=0;
						_loop740:
						do {
							if (_t==null) _t=ASTNULL;
							if ((_t.getType()==211)) {
								range_expr(_t);
								_t = _retTree;
							}
							else {
								// At least one range_expr is required once this arm is chosen; an
								// arm with none reaches the no-viable-alternative error.
								if ( _cnt740>=1 ) { break _loop740; } else {throw getNoViableAltException(_t);}
							}
							
							_cnt740++;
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
					procedural_stmt(_t);
					_t = _retTree;
				}
				else {
					break _loop744;
				}
				
			} while (true);
			}
			// Restores the saved root and steps to its sibling, so the caller resumes after the
			// whole match subtree regardless of how far the children were consumed.
			_t = __t735;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside syntactic-predicate guessing the error is reported and the walk skips one
			// sibling so later rules can continue; while guessing the exception must propagate so
			// the predicate sees the failure.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	public final void procedural_return_stmt(AST _t) throws RecognitionException {
		
		AST procedural_return_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t755 = _t;
			match(_t,108);
			_t = _t.getFirstChild();
			// Token 3 in this position ends the child list, so a return node with no children is
			// accepted as a return without a value.
			if (_t==null) _t=ASTNULL;
			// The listed token types are those that may begin an expression; any other first child
			// is a recognition error.
			switch ( _t.getType()) {
			case 3:
			{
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
				expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t755;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * A break node carries no children, so only the node itself is matched and the cursor moves to
	 * its sibling.
	 */
	public final void procedural_break_stmt(AST _t) throws RecognitionException {
		
		AST procedural_break_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST tmp169_AST_in = (AST)_t;
			match(_t,106);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Same shape as the break rule, for token 107.
	 */
	public final void procedural_continue_stmt(AST _t) throws RecognitionException {
		
		AST procedural_continue_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST tmp170_AST_in = (AST)_t;
			match(_t,107);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Expects one or more hierarchical_id children, then a single constraint_item_block as the
	 * last required child.
	 */
	public final void procedural_randomization_stmt(AST _t) throws RecognitionException {
		
		AST procedural_randomization_stmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t757 = _t;
			match(_t,75);
			_t = _t.getFirstChild();
			{
			int _cnt759=0;
			_loop759:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_8.member(_t.getType()))) {
					hierarchical_id(_t);
					_t = _retTree;
				}
				else {
					// Zero identifiers before the constraint block is an error, not an empty list.
					if ( _cnt759>=1 ) { break _loop759; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt759++;
			} while (true);
			}
			constraint_item_block(_t);
			_t = _retTree;
			_t = __t757;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * A dist item is either a bare range_expr, or a node of type 237 or 238 whose children are a
	 * range_expr followed by a weight expression.
	 */
	public final void constraint_dist_item(AST _t) throws RecognitionException {
		
		AST constraint_dist_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 211:
			{
				range_expr(_t);
				_t = _retTree;
				break;
			}
			case 237:
			{
				AST __t855 = _t;
				AST tmp199_AST_in = (AST)_t;
				match(_t,237);
				_t = _t.getFirstChild();
				range_expr(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t855;
				_t = _t.getNextSibling();
				break;
			}
			case 238:
			{
				AST __t856 = _t;
				AST tmp200_AST_in = (AST)_t;
				match(_t,238);
				_t = _t.getFirstChild();
				range_expr(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t856;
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
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * The optional body-items child appears before the identifier; when absent, the first child
	 * must already be an identifier token, which is why the identifier start tokens are accepted
	 * with no action.
	 */
	public final void inline_covergroup(AST _t) throws RecognitionException {
		
		AST inline_covergroup_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t740 = _t;
			match(_t,187);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 188:
			{
				nbnf_covergroup_body_items(_t);
				_t = _retTree;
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
			_t = __t740;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Takes a name, then at least one crossed identifier, an optional token-45 clause with an
	 * expression, then any number of body items.
	 */
	public final void covergroup_cross(AST _t) throws RecognitionException {
		
		AST covergroup_cross_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t748 = _t;
			match(_t,24);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			int _cnt750=0;
			_loop750:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					identifier(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt750>=1 ) { break _loop750; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt750++;
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 45:
			{
				AST tmp189_AST_in = (AST)_t;
				match(_t,45);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
				break;
			}
			// These tokens may follow the identifiers directly, so the optional token-45 clause is
			// skipped for them.
			case 3:
			case 11:
			case 46:
			case 47:
			case 61:
			case 98:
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
			// Zero body items is allowed, unlike the identifier list above.
			_loop753:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_15.member(_t.getType()))) {
					covergroup_cross_body_item(_t);
					_t = _retTree;
				}
				else {
					break _loop753;
				}
				
			} while (true);
			}
			_t = __t748;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * The three branches for token types 46, 47 and 11 share one layout: identifier, an optional
	 * token-232 node holding an optional expression, then a token-236 child and coverpoint_bins.
	 */
	public final void covergroup_coverpoint_binspec(AST _t) throws RecognitionException {
		
		AST covergroup_coverpoint_binspec_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 46:
			{
				AST __t765 = _t;
				AST tmp205_AST_in = (AST)_t;
				match(_t,46);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 232:
				{
					AST __t767 = _t;
					AST tmp206_AST_in = (AST)_t;
					match(_t,232);
					_t = _t.getFirstChild();
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					{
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
						expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					_t = __t767;
					_t = _t.getNextSibling();
					break;
				}
				// When the optional 232 node is absent the next node must be 236; it is left
				// unconsumed here because the match after this switch consumes it in both cases.
				case 236:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				// Reached in both alternatives above, so token 236 is required whether or not the
				// 232 node was present.
				match(_t,236);
				_t = _t.getNextSibling();
				coverpoint_bins(_t);
				_t = _retTree;
				_t = __t765;
				_t = _t.getNextSibling();
				break;
			}
			case 47:
			{
				AST __t769 = _t;
				AST tmp207_AST_in = (AST)_t;
				match(_t,47);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 232:
				{
					AST __t771 = _t;
					AST tmp208_AST_in = (AST)_t;
					match(_t,232);
					_t = _t.getFirstChild();
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					{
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
						expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					_t = __t771;
					_t = _t.getNextSibling();
					break;
				}
				case 236:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				match(_t,236);
				_t = _t.getNextSibling();
				coverpoint_bins(_t);
				_t = _retTree;
				_t = __t769;
				_t = _t.getNextSibling();
				break;
			}
			case 11:
			{
				AST __t773 = _t;
				AST tmp209_AST_in = (AST)_t;
				match(_t,11);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 232:
				{
					AST __t775 = _t;
					AST tmp210_AST_in = (AST)_t;
					match(_t,232);
					_t = _t.getFirstChild();
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					{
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
						expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					_t = __t775;
					_t = _t.getNextSibling();
					break;
				}
				case 236:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				match(_t,236);
				_t = _t.getNextSibling();
				coverpoint_bins(_t);
				_t = _retTree;
				_t = __t773;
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
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Bins are either identifier, token 103 and expression; a token-210 node with any number of
	 * range_expr children and an optional token-103 expression; or a bare token 26.
	 */
	public final void coverpoint_bins(AST _t) throws RecognitionException {
		
		AST coverpoint_bins_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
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
				match(_t,103);
				_t = _t.getNextSibling();
				expression(_t);
				_t = _retTree;
				break;
			}
			case 210:
			{
				AST __t796 = _t;
				AST tmp211_AST_in = (AST)_t;
				match(_t,210);
				_t = _t.getFirstChild();
				{
				// The range list inside a 210 node may be empty.
				_loop799:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==211)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						break _loop799;
					}
					
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 103:
				{
					match(_t,103);
					_t = _t.getNextSibling();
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
				_t = __t796;
				_t = _t.getNextSibling();
				break;
			}
			case 26:
			{
				match(_t,26);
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
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the first token: 61 or 98 select an option, while 46, 47 or 11 select a
	 * binspec.
	 */
	public final void covergroup_cross_body_item(AST _t) throws RecognitionException {
		
		AST covergroup_cross_body_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 61:
			case 98:
			{
				covergroup_option(_t);
				_t = _retTree;
				break;
			}
			case 46:
			case 47:
			case 11:
			{
				covergroup_cross_binspec(_t);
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
		} finally {
			if (finalRunnable != null) {finalRunnable.run();}
		}
		_retTree = _t;
	}
	
	/**
	 * Lookahead sets built once at class load; the rules above test membership of the current node
	 * type in them to decide whether a loop continues.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
	
	}
