package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes
 {    private RfProject project=null;

    private boolean enabled=false;
    
    static final int MODE_NONE=0;
    static final int KIND_VALUE=1;
    
    private static final String currentItemDescription2=
        "Variable referring to the current item.";

	public final  void sln_action_block(AST _t) throws RecognitionException {
		
				Runnable cleanup=null;
				// A one-element array because the anonymous Runnable can only capture effectively
				// final locals, yet the flag must change after the Runnable is built.
				final boolean[] execute = new boolean[1];
				
				// the action block is closed only if it was opened while walking
				if(inputState.guessing()==0) {
					// The cleanup exists only outside guessing mode, so a trial walk never closes
					// an action block.
					cleanup=new Runnable() {
						public void run() {
							if(execute[0]) project.endActionBlock();
						}
					};
				}
				
		
		try {      // for error handling
			AST __t438 = _t;
			// n is null when the node is ASTNULL, which skips all registration below.
			AST n = _t==ASTNULL ? null : (AST)_t;
			match(_t,440);
			_t = _t.getFirstChild();
			
			if (inputState.guessing()==0) {
				try {
					if(n!=null) {
						LineInfo startLineInfo=lineInfoOf(n);
						// The end position comes from the node's "endLineInfo" meta entry, while
						// the start comes from the node itself.
						LineInfo endLineInfo=adjustLineInfo(parseLineInfo(((EAST)n).getMeta("endLineInfo")));
						RfActionBlockLayer l=project.startActionBlock(new WrapperActionBlock(startLineInfo, endLineInfo, RfActionBlockLayer.ActionKind.SLN_ACTION), false);
						// The flag is set only after startActionBlock returns, so if it throws
						// (and userExceptionHandler absorbs it) the finally block will not call
						// endActionBlock for a block that was never opened.
						execute[0] = true;
						((EAST)n).transientScope=l;
					}
				}catch(Exception ex){ userExceptionHandler(ex); };
			}
			sln_scd_list(_t);
			_t = _retTree;
			
			// Restoring the saved root and then stepping to its sibling makes the caller resume
			// after the whole subtree, however much of the children was consumed.
			_t = __t438;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Recovery skips past the node that failed so the walk can continue with its next
				// sibling; a null _t is left as is.
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  // In guessing mode the exception is rethrown so the enclosing trial walk fails
			  // instead of recovering silently.
			  throw ex;
			}
		} finally {
		
					// This runs in finally, so an opened action block is closed even when
					// sln_scd_list reports or rethrows a RecognitionException.
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
	}
		
	/**
	 * Returns null when the 257 branch is not taken, or when walking in guessing mode, because the
	 * type is created only outside guessing.
	 */
	public final WrapperType  new_expr(AST _t) throws RecognitionException {
		WrapperType type=null;
		
				Runnable cleanup=null;
		
		
		try {      // for error handling
			AST __t122 = _t;
			match(_t,256);
			_t = _t.getFirstChild();
			
			// A missing child becomes ASTNULL so getType() can be called; token type 3 is then the
			// path where the optional part is absent.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 257:
			{
				
				if (inputState.guessing()==0) {
					try {
						type=new WrapperType();
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				// new_type_1 is called even while guessing, with a null type, so it must tolerate
				// a null argument.
				new_type_1(_t,type);
				_t = _retTree;
				break;
			}
			case 3:
			case 100:
			case 258:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 258:
			{
				new_name(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 100:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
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
			_t = __t122;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
		return type;
	}
	
	public final  void expect_struct_member(AST _t) throws RecognitionException {
		
				Runnable cleanup=null;
				AST n=null,ps=null;
				// This default is passed to startExpect only by the 75 branch; the 77 branch
				// overwrites it from expect_body, and the 76 branch passes 378 directly.
				int ek=372;
				boolean defaultAction=true;
				String errorAction=null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 75:
			{
				AST __t192 = _t;
				ps = _t==ASTNULL ? null : (AST)_t;
				match(_t,75);
				_t = _t.getFirstChild();
				
				n = _t==ASTNULL ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				_t = __t192;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						// n or ps is null when the matched node was ASTNULL; then no expect is
						// registered and no transient fields are set.
						if(n!=null && ps!=null) {
							LineInfo startLineInfo=lineInfoOf(ps);
							LineInfo endLineInfo=adjustLineInfo(parseLineInfo(((EAST)ps).getMeta("endLineInfo")));
							CommentBlock c=getCommentAtLine(startLineInfo, 0, true, startLineInfo , true);
							// startExpect may return null, so every transient field below falls
							// back to null rather than failing.
							RfProject.ElementContainer e=
								project.startExpect(true, n.getText(), null,
								    defaultAction, null, ek,
								    startLineInfo, endLineInfo, c, ((EAST)ps).getReparseStack());
							((EAST)ps).transientScope=e==null?null:e.def;
							((EAST)n).transientResult=e==null?null:e.element;
							((EAST)n).transientScope=e==null?null:e.def;
						}
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			case 76:
			{
				AST __t194 = _t;
				ps = _t==ASTNULL ? null : (AST)_t;
				match(_t,76);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 134:
				case 135:
				{
					errorAction=dut_error_action(_t);
					_t = _retTree;
					
					if (inputState.guessing()==0) {
						try {
							// Any dut error action clears the default-action flag, and the action
							// text is passed on as errorAction.
							defaultAction=false;
						}catch(Exception ex){ userExceptionHandler(ex); };
					}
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
				_t = __t194;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						if(ps!=null) {
							LineInfo startLineInfo=lineInfoOf(ps);
							LineInfo endLineInfo=adjustLineInfo(parseLineInfo(((EAST)ps).getMeta("endLineInfo")));
							CommentBlock c=getCommentAtLine(startLineInfo, 0, true, startLineInfo , true);
							// This branch has no name, so nothing is stored back on the nodes and
							// the returned container is ignored.
							project.startExpect(true, null, ((EAST)ps).getMeta("texp"),
							    defaultAction, errorAction, 378,
							    startLineInfo, endLineInfo, c, ((EAST)ps).getReparseStack());
						}
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			case 77:
			{
				AST __t196 = _t;
				ps = _t==ASTNULL ? null : (AST)_t;
				match(_t,77);
				_t = _t.getFirstChild();
				
				n = _t==ASTNULL ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				ek=expect_body(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 134:
				case 135:
				{
					errorAction=dut_error_action(_t);
					_t = _retTree;
					
					if (inputState.guessing()==0) {
						try {
							defaultAction=false;
						}catch(Exception ex){ userExceptionHandler(ex); };
					}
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
				_t = __t196;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						if(n!=null && ps!=null) {
							LineInfo startLineInfo=lineInfoOf(ps);
							LineInfo endLineInfo=adjustLineInfo(parseLineInfo(((EAST)ps).getMeta("endLineInfo")));
							CommentBlock c=getCommentAtLine(startLineInfo, 0, true, startLineInfo , true);
							RfProject.ElementContainer e=
								project.startExpect(true, n.getText(), ((EAST)ps).getMeta("texp"),
								    defaultAction, errorAction, ek,
								    startLineInfo, endLineInfo, c, ((EAST)ps).getReparseStack());
							((EAST)ps).transientScope=e==null?null:e.def;
							((EAST)n).transientResult=e==null?null:e.element;
							((EAST)n).transientScope=e==null?null:e.def;
						}
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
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
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
	}
	
	public final  void temporal_expr(AST _t) throws RecognitionException {
		
				Runnable cleanup=null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 341:
			{
				match(_t,341);
				_t = _t.getNextSibling();
				break;
			}
			case 342:
			{
				AST __t222 = _t;
				match(_t,342);
				_t = _t.getFirstChild();
				event(_t);
				_t = _retTree;
				_t = __t222;
				_t = _t.getNextSibling();
				break;
			}
			case 343:
			{
				AST __t223 = _t;
				match(_t,343);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t223;
				_t = _t.getNextSibling();
				break;
			}
			case 344:
			{
				AST __t224 = _t;
				match(_t,344);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t224;
				_t = _t.getNextSibling();
				break;
			}
			case 345:
			{
				AST __t225 = _t;
				match(_t,345);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t225;
				_t = _t.getNextSibling();
				break;
			}
			case 346:
			{
				AST __t226 = _t;
				match(_t,346);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t226;
				_t = _t.getNextSibling();
				break;
			}
			case 347:
			{
				AST __t227 = _t;
				match(_t,347);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				event(_t);
				_t = _retTree;
				_t = __t227;
				_t = _t.getNextSibling();
				break;
			}
			case 348:
			{
				AST __t228 = _t;
				match(_t,348);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				temporal_expr(_t);
				_t = _retTree;
				_t = __t228;
				_t = _t.getNextSibling();
				break;
			}
			case 349:
			{
				AST __t229 = _t;
				match(_t,349);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				temporal_expr(_t);
				_t = _retTree;
				_t = __t229;
				_t = _t.getNextSibling();
				break;
			}
			case 350:
			{
				AST __t230 = _t;
				match(_t,350);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				temporal_expr(_t);
				_t = _retTree;
				_t = __t230;
				_t = _t.getNextSibling();
				break;
			}
			case 351:
			{
				AST __t231 = _t;
				match(_t,351);
				_t = _t.getFirstChild();
				
				range_element(_t);
				_t = _retTree;
				// The second child is optional; a type outside this list other than 3 is a
				// recognition error.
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
				case 3:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = __t231;
				_t = _t.getNextSibling();
				break;
			}
			case 352:
			{
				AST __t233 = _t;
				match(_t,352);
				_t = _t.getFirstChild();
				
				range_element(_t);
				_t = _retTree;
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
				case 3:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = __t233;
				_t = _t.getNextSibling();
				break;
			}
			case 353:
			{
				AST __t235 = _t;
				match(_t,353);
				_t = _t.getFirstChild();
				
				// The loop demands at least one temporal_expr child; with none, the first failed
				// test throws instead of breaking.
				int _cnt237=0;
				_loop237:
				do {
					if (_t==null) _t=ASTNULL;
					// Membership in _tokenSet_10 decides whether another child temporal_expr
					// follows; any other type ends the loop once one has been read.
					if ((_tokenSet_10.member(_t.getType()))) {
						temporal_expr(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt237>=1 ) { break _loop237; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt237++;
				} while (true);
				_t = __t235;
				_t = _t.getNextSibling();
				break;
			}
			case 354:
			{
				AST __t238 = _t;
				match(_t,354);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t238;
				_t = _t.getNextSibling();
				break;
			}
			case 355:
			{
				AST __t239 = _t;
				match(_t,355);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t239;
				_t = _t.getNextSibling();
				break;
			}
			case 356:
			{
				AST __t240 = _t;
				match(_t,356);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t240;
				_t = _t.getNextSibling();
				break;
			}
			case 357:
			{
				AST __t241 = _t;
				match(_t,357);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t241;
				_t = _t.getNextSibling();
				break;
			}
			case 358:
			{
				AST __t242 = _t;
				match(_t,358);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				action_block(_t);
				_t = _retTree;
				_t = __t242;
				_t = _t.getNextSibling();
				break;
			}
			case 359:
			{
				AST __t243 = _t;
				match(_t,359);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t243;
				_t = _t.getNextSibling();
				break;
			}
			case 360:
			{
				AST __t244 = _t;
				match(_t,360);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t244;
				_t = _t.getNextSibling();
				break;
			}
			case 421:
			{
				preproc_ifdef_temporal_expr(_t);
				_t = _retTree;
				break;
			}
			case 422:
			{
				preproc_ifndef_temporal_expr(_t);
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
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Returns the text from expr_list_ext_1, or null if recognition failed and was recovered.
	 */
	public final  String dut_error_action(AST _t) throws RecognitionException {
		String a=null;
		
				Runnable cleanup=null;
				AST t=null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 134:
			{
				AST __t245 = _t;
				t = _t==ASTNULL ? null : (AST)_t;
				match(_t,134);
				_t = _t.getFirstChild();
				
				if (inputState.guessing()==0) {
					try {
						// The keyword node itself is recorded as an identifier before its argument
						// list is walked, and only outside guessing.
						project.addIdentifier(t);
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				a=expr_list_ext_1(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 100:
				{
					action_block(_t);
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
				_t = __t245;
				_t = _t.getNextSibling();
				break;
			}
			case 135:
			{
				AST __t247 = _t;
				t = _t==ASTNULL ? null : (AST)_t;
				match(_t,135);
				_t = _t.getFirstChild();
				
				if (inputState.guessing()==0) {
					try {
						project.addIdentifier(t);
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				a=expr_list_ext_1(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 100:
				{
					action_block(_t);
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
				_t = __t247;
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
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
		return a;
	}
	
	public final  int  expect_body(AST _t) throws RecognitionException {
		// 378 is kept when the 378 branch matches, because only the 376 and 377 branches assign
		// ek. After a recovered error the default is also returned.
		int ek=378;
		
				Runnable cleanup=null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 376:
			{
				match(_t,376);
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						ek=376;
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			case 377:
			{
				AST __t248 = _t;
				match(_t,377);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t248;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						ek=377;
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			case 378:
			{
				AST __t249 = _t;
				match(_t,378);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t249;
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
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
		return ek;
	}
	
	/**
	 * The token set consulted by the repetition loop in temporal_expr.
	 */
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
	
	}
