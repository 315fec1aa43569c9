package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * The RfWalker walks the EAST tree and creates the corresponding RfProject.
 */
public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {

  // Project that receives the elements found while walking
  private RfProject project = null;

  private boolean enabled = false;

  static final int MODE_NONE = 0;


  static final int KIND_VALUE = 1;

  private static final String CURRENT_ITEM_DESCRIPTION = "Variable referring to the current item.";

	/**
	 * Records the expression node as an identifier before walking its operand, so the node is
	 * registered even if the operand later fails.
	 */
	public final void deep_copy_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			// Each single-node rule saves its root so that after walking the children the cursor
			// moves to the root's next sibling, not inside the subtree.
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,233);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			expr(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// During guessing the error propagates so the caller's probe can fail; otherwise it is
			// reported and the bad node skipped so walking continues.
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void all_values_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,263);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the node type to the matching type rule; types without a dedicated token fall
	 * to the identifier-or-scalar choice.
	 */
	public final void type(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 338:
			{
				list_type(_t);
				_t = _retTree;
				break;
			}
			case 40:
			{
				struct_subtype(_t);
				_t = _retTree;
				break;
			}
			case 324:
			{
				user_defined_type(_t);
				_t = _retTree;
				break;
			}
			case 412:
			{
				template_instance(_t);
				_t = _retTree;
				break;
			}
			case 410:
			{
				param_type(_t);
				_t = _retTree;
				break;
			}
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			{
				port_type(_t);
				_t = _retTree;
				break;
			}
			case 409:
			{
				qualified_type(_t);
				_t = _retTree;
				break;
			}
			case 325:
			{
				as_computed_user_defined_type(_t);
				_t = _retTree;
				break;
			}
			case 379:
			{
				anonymous_ref_type(_t);
				_t = _retTree;
				break;
			}
			case 418:
			{
				typeof_type(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				// identifiers are tried first in guessing mode, then scalar types
				boolean synPredMatched = false;
				if (_t==null) _t=ASTNULL;
				// Only identifier tokens are probed; anything else goes straight to the scalar
				// token set check.
				if (((_t.getType()==293))) {
					AST savedTree = _t;
					synPredMatched = true;
					// While guessing is raised, every action block is skipped and errors are
					// rethrown instead of reported, so the probe leaves the project untouched.
					inputState.incGuessing();
					try {
						{
						identifier(_t);
						_t = _retTree;
						}
					}
					catch (RecognitionException pe) {
						// A failed identifier attempt is not an error here: it only rejects that
						// alternative so scalar types can be tried next.
						synPredMatched = false;
					}
					// The probe consumed nodes, so the cursor is rewound before the real match
					// runs with actions enabled.
					_t = savedTree;
					inputState.decGuessing(synPredMatched);
				}
				if ( synPredMatched ) {
					identifier(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_8.member(_t.getType()))) {
					scalar_type(_t);
					_t = _retTree;
				}
				else {
					throw getNoViableAltException(_t);
				}
				
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void set_of_values_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,264);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void get_all_units_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,265);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void type_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,230);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void get_enclosing_unit_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,234);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void try_enclosing_unit_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,235);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void as_a_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,236);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks the size expression first and then the element type into the given wrapper.
	 */
	public final void sized_list_type_1(AST _t,
		WrapperType type
	) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			match(_t,61);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			type_1(_t,type);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks an event member: name, optional parameter list, optional body, optional when clause
	 * and optional temporal operators, in that fixed order, then records the event in the current
	 * struct.
	 */
	public final void event_struct_member(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		ArrayList<Arg> args = null;
		// Stays 371 when the event has no body; a body overrides it with the kind it reports.
		int kind = 371;
		
		
		try {      // for error handling
			AST savedTree = _t;
			AST eventNode = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,73);
			_t = _t.getFirstChild();
			AST node = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// Each of these switches only accepts tokens that can legally come next, so an
			// out-of-order child raises a no-viable-alternative error.
			switch ( _t.getType()) {
			case 381:
			{
				args=parameter_list(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 187:
			case 376:
			case 377:
			case 378:
			case 509:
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
			case 376:
			case 377:
			case 378:
			{
				kind=event_body(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 187:
			case 509:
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
			case 509:
			{
				sdl_when_expr(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 187:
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
			case 187:
			{
				using_temporal_operators(_t);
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
			_t = savedTree;
			_t = _t.getNextSibling();
			// The event is recorded only after all children have been walked, so its parameters
			// and kind are known first.
			if ( inputState.guessing()==0 ) {
				try {
				 if (eventNode != null && node != null) {
				    String name = node.getText();
				    LineInfo li = lineInfoOf(node);
				    CommentBlock comm_block = getCommentAtLine(li, 0, true, li, true);
				    // Default modifier 16 is used when no visibility meta is present; only the
				    // first matching visibility wins, and static is ORed in on top, e.g. private
				    // static gives 2 | 0x20 = 34.
				    int modifiers = 16;
				    if (((EAST) eventNode).getMeta("private") != null) {
				      modifiers = 2;
				    } else if (((EAST) eventNode).getMeta("protected") != null) {
				      modifiers = 4;
				    } else if (((EAST) eventNode).getMeta("package") != null) {
				      modifiers = 8;
				    }
				    if (((EAST) eventNode).getMeta("static") != null) {
				      modifiers |= 0x20;
				    }
				
				    // method type is omitted
				    WrapperType type = new WrapperType();
				    type.def = "";
				
				    // Create event in current struct
				    RfProject.ElementContainer container = project.startEvent(
				      new WrapperMethod(name,
				                        kind,
				                        ((EAST) eventNode).getMeta("args"),
				                        "",
				                        type, "",
				                        false,
				                        li,
				                        li,
				                        modifiers,
				                        comm_block,
				                        ((EAST) node).getReparseStack(),
				                        false),
				      args);
				    ((EAST) node).transientResult = (container == null ? null : container.element);
				    ((EAST) node).transientScope = (container == null ? null : container.def);
				    ((EAST) eventNode).transientScope = (container == null ? null : container.def);
				                        }
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Returns 378 if the body walk fails and the error is reported instead of thrown.
	 */
	public final int  event_body(AST _t) throws RecognitionException {
		int kind = 378;
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			kind=expect_body(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
		return kind;
	}
	
	public final void sdl_when_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		AST node = null, e = null;
		boolean[] actionBlockStarted = new boolean[1];
		
		// The cleanup is registered only outside guessing, so a speculative pass never closes an
		// action block it did not open.
		if(inputState.guessing()==0) {beforeRunnable = new Runnable() {public void run() {
		    // The flag makes the end call match a start that really happened; if the start threw
		    // or either node was missing, nothing is closed.
		    if(actionBlockStarted[0]) {
		      project.endActionBlock();
		    }
		  }};
		}
		
		try {      // for error handling
			AST savedTree = _t;
			node = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,509);
			_t = _t.getFirstChild();
			e = (_t == ASTNULL) ? null : (AST)_t;
			expr(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
				  if (node != null && e != null) {
				    LineInfo startLoc = lineInfoOf(node);
				    LineInfo endLoc = lineInfoOf(e);
				
				    RfActionBlockLayer actionBlock = project.startActionBlock(
				      new WrapperActionBlock(startLoc, endLoc, RfActionBlockLayer.ActionKind.SDL_WHEN_EXPR), false);
				    // Set right after the start call succeeds, so the finally block closes this
				    // action block even when the later "it" variable setup throws.
				    actionBlockStarted[0] = true;
				    ((EAST)node).transientScope = actionBlock;
				
				    project.startItVar("it", new WrapperType(), RfProject.VariableKind.IT);
				  }
				}
				catch(Exception e1)
				{
				  userExceptionHandler(e1);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			// The action block opened here is closed before the method returns, so it wraps only
			// the "it" variable and whatever the project records until this point.
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Consumes any mix of temporal expressions and identifiers, including none, and stops at the
	 * first other node.
	 */
	public final void using_temporal_operators(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			match(_t,187);
			_t = _t.getFirstChild();
			{
			loop:
			do {
				if (_t==null) _t=ASTNULL;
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
				case 293:
				{
					identifier(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					break loop;
				}
				}
			} while (true);
			}
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void coverage_struct_member(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		AST node = null;
		LineInfo endLoc = null;
		RfDefElement scope = null;
		Map<String, Object> opt_map = new HashMap<String, Object>();
		
		boolean[] coverStarted = new boolean[1];
		// The cover is ended in finally so an error inside the using list or the body still pops
		// it from the project and later members are not added to it.
		if(inputState.guessing()==0) {beforeRunnable = new Runnable() {public void run() {
		    if(coverStarted[0]) {
		      project.endCover();
		    }
		  }};
		}
		
		try {      // for error handling
			AST savedTree = _t;
			AST cover_node = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,66);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				 if (cover_node != null) {
				    endLoc = parseLineInfo(((EAST)cover_node).getMeta("endLineInfo"));
				    endLoc = adjustLineInfo(endLoc);
				  }
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			node = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
				 if (cover_node != null && node != null) {
				    String name = node.getText();
				    LineInfo startLoc = lineInfoOf(node);
				    // Missing or inverted end info falls back to the name's position, so a cover
				    // always spans at least its start line, e.g. start line 12 with end line 9
				    // becomes 12 to 12.
				    if (endLoc == null || startLoc.line > endLoc.line) {
				      endLoc = startLoc;
				    }
				    CommentBlock comm_block = getCommentAtLine(startLoc, 0, true, startLoc, true);
				
				    RfProject.ElementContainer container = project.startCover(
				      name,
				      371,
				      startLoc,
				      endLoc,
				      comm_block,
				      (String)opt_map.get("text"),
				      ((EAST)node).getReparseStack());
				    // Only after startCover returns is the cover marked as open; if it throws,
				    // endCover is never called.
				    coverStarted[0] = true;
				
				    ((EAST)node).transientResult = (container == null ? null : container.element);
				    scope = (container == null ? null : container.def);
				    ((EAST)node).transientScope = scope;
				    ((EAST)cover_node).transientScope = scope;
				  }
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 384:
			case 385:
			{
				using_list_2(_t,opt_map,true);
				_t = _retTree;
				break;
			}
			case 371:
			case 376:
			case 378:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
				 // Runs even when no using list was present, in which case the map lookup gives
				 // null.
				 project.setPerUnitInstanceType((WrapperType)opt_map.get("per_unit_instance"));
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
			}
			// The scope is null if the cover was not started, and the body walk still proceeds
			// with it.
			coverage_body(_t,scope);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Accepts either of two list forms, each needing at least one option node; an empty list is a
	 * recognition error.
	 */
	public final void using_list_2(AST _t,
		Map<String, Object> optMap, boolean isEvent
	) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 384:
			{
				AST savedTree = _t;
				match(_t,384);
				_t = _t.getFirstChild();
				{
				int count=0;
				loop:
				do {
					if (_t==null) _t=ASTNULL;
					if (((_t.getType() >= 386 && _t.getType() <= 388))) {
						option_2(_t,optMap,isEvent);
						_t = _retTree;
					}
					else {
						// The first non-option node ends the loop, but only after at least one
						// option was matched.
						if ( count>=1 ) { break loop; } else {throw getNoViableAltException(_t);}
					}
					
					count++;
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 385:
			{
				AST savedTree = _t;
				match(_t,385);
				_t = _t.getFirstChild();
				{
				int count=0;
				loop:
				do {
					if (_t==null) _t=ASTNULL;
					if (((_t.getType() >= 386 && _t.getType() <= 388))) {
						option_2(_t,optMap,isEvent);
						_t = _retTree;
					}
					else {
						if ( count>=1 ) { break loop; } else {throw getNoViableAltException(_t);}
					}
					
					count++;
				} while (true);
				}
				_t = savedTree;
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
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Token types accepted as scalar types in the type rule.
	 */
	public static final BitSet _tokenSet_8 = new BitSet(tokenSet8Bits());
	}
