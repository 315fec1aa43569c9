package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker over the parsed tree: each preproc_ifdef_* / preproc_ifndef_* rule matches one
 * directive node, walks its optional guarded block, then reports the directive's line span to the
 * project as inactive-code information.
 */
public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {

private RfProject project = null;

private boolean enabled = false;

static final int INITIAL_VALUE = 1;

/**
* Non-zero while walking code nested in an inactive preprocessor branch
*/
private int inactiveDepth = 0;

	/**
	 * Handles an ifndef directive guarding struct members; the body is either a struct member
	 * block or the alternative handled by preproc_struct_member_block.
	 */
	public final void preproc_ifndef_struct_member(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,54);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			// ASTNULL replaces null so getType() can be called safely at the end of a child list.
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			// Token type 3 ends the child list, so a directive with only an identifier and no
			// guarded body is accepted as empty.
			case 3:
			{
				break;
			}
			case 51:
			case 366:
			{
				preproc_struct_member_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Restore the directive node before stepping to its sibling, so the walk resumes after
			// the whole directive subtree no matter how far the child walk advanced; dropping this
			// would make the caller resume inside the directive's children.
			_t = savedTree;
			_t = _t.getNextSibling();
			// Side effects run only when not guessing; during syntactic-predicate lookahead the
			// rule may be replayed, and recording here would add the same inactive range more than
			// once.
			if (inputState.guessing() == 0) {
				try {
					// Nested directives inside an already inactive branch are not recorded
					// separately, because the outer range already covers them; a null directive
					// means the input was ASTNULL and carries no metadata to read.
					if(inactiveDepth == 0 && directive != null) {
						// Line data is read from metadata attached to the directive node rather
						// than from the tree shape, so any change to the metadata key names must
						// be matched where the nodes are built.
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					// Any failure while reading metadata or recording the range is handed to the
					// user handler, so a malformed directive never aborts the walk of the rest of
					// the tree.
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			// Outside guessing mode the error is reported and the walker skips one sibling to
			// resynchronise; in guessing mode it is rethrown so the predicate fails and another
			// alternative can be tried.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
// Runs any cleanup action registered during the rule, even when recognition failed; in the rules
// shown it stays null.
if(runnable != null) runnable.run();
}

		// The caller continues from _retTree, so it must point past everything this rule consumed.
		_retTree = _t;
	}
	
	/**
	 * Handles an ifdef directive guarding an action block; same recording steps as the other
	 * directive rules.
	 */
	public final void preproc_ifdef_action(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_action_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,101);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 100:
			case 366:
			{
				preproc_action_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Body of a guarded action: either a real action block or the single alternative node 366
	 * consumed on its own.
	 */
	public final void preproc_action_block(AST _t) throws RecognitionException {
		
		AST preproc_action_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * ifndef counterpart of preproc_ifdef_action; only the directive token type differs.
	 */
	public final void preproc_ifndef_action(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_action_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,102);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 100:
			case 366:
			{
				preproc_action_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Handles an ifdef directive guarding cover items.
	 */
	public final void preproc_ifdef_cover_item(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_cover_item_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,419);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 67:
			case 366:
			{
				preproc_cover_item_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Body of a guarded cover item list, or the single node 366.
	 */
	public final void preproc_cover_item_block(AST _t) throws RecognitionException {
		
		AST preproc_cover_item_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				cover_item_list(_t);
				_t = _retTree;
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * ifndef counterpart of preproc_ifdef_cover_item.
	 */
	public final void preproc_ifndef_cover_item(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_cover_item_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,420);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 67:
			case 366:
			{
				preproc_cover_item_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Matches the same directive token as preproc_ifdef_cover_item, so the caller's context
	 * decides which of the two rules applies.
	 */
	public final void preproc_ifdef_cover_item_range(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_cover_item_range_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,419);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			// The body is chosen by set membership rather than a switch because the range block's
			// start set includes type 3, which must be tried as a possibly empty block first.
			if ((_tokenSet_0.member(_t.getType()))) {
				preproc_cover_item_range_block(_t);
				_t = _retTree;
			}
			else if ((_t.getType()==3)) {
			}
			else {
				throw getNoViableAltException(_t);
			}
			
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Body of guarded option ranges; it may be empty, since the loop accepts zero ranges when the
	 * list ends straight away.
	 */
	public final void preproc_cover_item_range_block(AST _t) throws RecognitionException {
		
		AST preproc_cover_item_range_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			// Type 3 is grouped with the range starters so an empty list is a valid body.
			case 3:
			case 389:
			case 419:
			case 420:
			{
				{   // zero or more option ranges
				_loop:
				do {
					if (_t==null) _t=ASTNULL;
					// Nested ifdef and ifndef directives are walked as option ranges, so
					// directives can nest inside a range list.
					if ((_t.getType()==389||_t.getType()==419||_t.getType()==420)) {
						option_range(_t);
						_t = _retTree;
					}
					else {
						break _loop;
					}
					
				} while (true);
				}
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * ifndef counterpart of preproc_ifdef_cover_item_range.
	 */
	public final void preproc_ifndef_cover_item_range(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_cover_item_range_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,420);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				preproc_cover_item_range_block(_t);
				_t = _retTree;
			}
			else if ((_t.getType()==3)) {
			}
			else {
				throw getNoViableAltException(_t);
			}
			
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Handles an ifdef directive guarding a temporal expression; the accepted body tokens must
	 * stay in step with the cases in preproc_temporal_expr_block.
	 */
	public final void preproc_ifdef_temporal_expr(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_temporal_expr_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,421);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 356:
			case 357:
			case 358:
			case 359:
			case 360:
			case 366:
			// Nested ifdef and ifndef directives start a temporal expression, so guarded
			// expressions can nest.
			case 421:
			case 422:
			{
				preproc_temporal_expr_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Body of a guarded temporal expression, or the single node 366.
	 */
	public final void preproc_temporal_expr_block(AST _t) throws RecognitionException {
		
		AST preproc_temporal_expr_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 356:
			case 357:
			case 358:
			case 359:
			case 360:
			case 421:
			case 422:
			{
				temporal_expr(_t);
				_t = _retTree;
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * ifndef counterpart of preproc_ifdef_temporal_expr.
	 */
	public final void preproc_ifndef_temporal_expr(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_temporal_expr_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,422);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 356:
			case 357:
			case 358:
			case 359:
			case 360:
			case 366:
			case 421:
			case 422:
			{
				preproc_temporal_expr_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Handles an ifdef directive guarding case branches.
	 */
	public final void preproc_ifdef_case_branch(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_case_branch_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,423);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 145:
			case 366:
			{
				preproc_case_branch_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Body of guarded case branches, or the single node 366.
	 */
	public final void preproc_case_branch_block(AST _t) throws RecognitionException {
		
		AST preproc_case_branch_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 145:
			{
				case_branch_list(_t);
				_t = _retTree;
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * ifndef counterpart of preproc_ifdef_case_branch.
	 */
	public final void preproc_ifndef_case_branch(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_case_branch_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,424);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 145:
			case 366:
			{
				preproc_case_branch_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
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
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}
	
	/**
	 * Start set for preproc_cover_item_range_block, used by the range directive rules to decide
	 * whether a body is present.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
	}
