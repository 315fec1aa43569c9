package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser       implements RfWalkerTokenTypes   {

private RfProject project = null;
private boolean enabled = false;
static final int NORMAL_TREE = 0;
static final int MACRO_TREE = 1;


    
  class SDLIdASTWrapper {
    AST ast;
    String identifier;
  }
          
	public final void sdl_in_any(AST _t,
		 String declaredScope, String declaredId, String parentLabel
	) throws RecognitionException {
		
		Runnable cleanup = null;
		
		try {      // for error handling
			AST rootTree = _t;
			// The type is walked first and the path expression is optional; only token 473 starts
			// one, every other listed token goes straight on.
			match(_t,483);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 183:
			case 184:
			case 188:
			case 189:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 215:
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			case 222:
			case 223:
			case 224:
			case 225:
			case 226:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
			case 246:
			case 251:
			case 252:
			case 256:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 265:
			case 266:
			case 267:
			case 268:
			case 269:
			case 277:
			case 278:
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			case 287:
			case 288:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 299:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 369:
			case 411:
			case 416:
			case 417:
			case 464:
			case 478:
			case 497:
			case 506:
			case 507:
			{
				break;
			}
			case 473:
			{
				sdl_path_expr(_t);
				_t = _retTree;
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
			case 183:
			case 184:
			case 188:
			case 189:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 215:
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			case 222:
			case 223:
			case 224:
			case 225:
			case 226:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
			case 246:
			case 251:
			case 252:
			case 256:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 265:
			case 266:
			case 267:
			case 268:
			case 269:
			case 277:
			case 278:
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			case 287:
			case 288:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 299:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 369:
			case 411:
			case 416:
			case 417:
			case 464:
			case 497:
			case 506:
			case 507:
			{
				// The second alternative differs from the first only in that 478 here means no
				// expression and the block follows immediately.
				expr(_t);
				_t = _retTree;
				break;
			}
			case 478:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The block gets no element or type and the declared id as its outer label, so it is
			// not tied to an action element of this rule.
			sdl_scenario_invocation_block(_t,null,null,declaredId,parentLabel);
			_t = _retTree;
			// Each rule resets to its root and steps to the next sibling, so the caller resumes
			// after the whole subtree regardless of how many children were consumed.
			_t = rootTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// In a real walk the error is reported and the walk skips one node to recover;
				// while guessing the exception is rethrown so the predicate fails instead.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Returns the label of whichever invocation form was mixed in, or null after a reported error.
	 */
	public final String  sdl_mix(AST _t,
		 String declaredScope, String declaredId, String parentLabel
	) throws RecognitionException {
		String label = null;;
		
		Runnable cleanup = null;
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,484);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 474:
			{
				// declaredScope, declaredId and parentLabel land in outerLabel, callExpr and
				// taskLabel of the callee.
				label=sdl_scenario_invocation(_t,declaredScope,declaredId,parentLabel);
				_t = _retTree;
				break;
			}
			case 479:
			{
				label=sdl_code_scenario_invocation(_t,declaredScope,declaredId,parentLabel);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = rootTree;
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
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return label;
	}
	
	public final String  sdl_scenario_invocation(AST _t,
		 String outerLabel, String callExpr, String taskLabel
	) throws RecognitionException {
		String ret = null;;
		
		AST sdl_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		RfDefElement ee = null;
		WrapperType eeType = new WrapperType();
		LineInfo endLineInfo = null;
		// set once an action block has been opened, so that cleanup closes it
		boolean[] isAction = new boolean[1];
		SDLIdASTWrapper declaredId = new SDLIdASTWrapper();
		
		Runnable cleanup = null;
		if (inputState.guessing() == 0) { 
		  // Created only when not guessing, so a syntactic-predicate trial run never closes a
		  // project action block it did not open.
		  cleanup = new Runnable() {
							    public void run() {
							     // Runs from finally, so an action block opened further down is
							     // closed even when a RecognitionException is reported and the
							     // walk moves on.
							     if (isAction[0]) {
							      project.endActionBlock();
							     }
							    }
							   };
		}
		
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,474);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 35:
			case 40:
			case 293:
			case 324:
			case 325:
			case 326:
			case 327:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			case 338:
			case 379:
			case 409:
			case 410:
			case 412:
			case 418:
			case 473:
			{
				break;
			}
			case 471:
			case 472:
			{
				sdl_label(_t,declaredId);
				_t = _retTree;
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
			case 35:
			case 40:
			case 293:
			case 324:
			case 325:
			case 326:
			case 327:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			case 338:
			case 379:
			case 409:
			case 410:
			case 412:
			case 418:
			{
				break;
			}
			case 473:
			{
				sdl_path_expr(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			type_1(_t,eeType);
			_t = _retTree;
			
			if (inputState.guessing()==0) {
				try {
					if (sdl_scenario_invocation_AST_in != null) {
						lineInfoOf(sdl_scenario_invocation_AST_in);
						endLineInfo = parseLineInfo(
										((EAST) sdl_scenario_invocation_AST_in).getMeta("endLineInfo"));
						endLineInfo = adjustLineInfo(endLineInfo);
						
						String typeMeta = ((EAST) sdl_scenario_invocation_AST_in).getMeta("type");
						// A "type" meta on the node overrides whatever type_1 filled into eeType;
						// absent meta keeps the walked type.
						eeType.def = (typeMeta != null) ? typeMeta : eeType.def;
						eeType.isNotSDLParam = true;
						RfProject.ElementContainer c = null;
						// An explicit label names the field directly; without one the name comes
						// from the label identifier or the type base name, prefixed by the
						// enclosing task label, e.g. taskLabel "t1" and action "drive" give
						// "t1_drive".
						if (declaredId.ast != null) {
						 ret = declaredId.ast.getText();
						 eeType.line = lineInfoOf(declaredId.ast);
						 // A null container from startField leaves transientResult and
						 // transientScope null on both nodes rather than failing.
						 c = project.startField(ret, eeType, false, false, false , 
						              16, false, false,
						              ((EAST)declaredId.ast).getReparseStack());
						 ((EAST)declaredId.ast).transientResult=c==null? null : c.element;
						 ((EAST)declaredId.ast).transientScope=c==null? null : c.def;
						 ((EAST)sdl_scenario_invocation_AST_in).transientResult=c==null? null : c.element;
						}
						else {
						 // Action ee
						 String actionName = eeType.baseName;

						 if (declaredId.identifier != null) {
						  actionName = declaredId.identifier;
						 }

						 if (taskLabel != null) {
						  ret = taskLabel + "_" + actionName;
						 }
						 else {
						  ret = actionName;
						 }

						 // Keeps a line already set on the type and falls back to the invocation
						 // node's own position.
						 eeType.line = eeType.line == null? lineInfoOf(sdl_scenario_invocation_AST_in) : eeType.line;
						 c = project.startField(ret, eeType, false, false, false , 
						               16, false, false, 
						               ((EAST)sdl_scenario_invocation_AST_in).getReparseStack()); 
						 ((EAST)sdl_scenario_invocation_AST_in).transientResult=c==null? null : c.element;
						}
						
						((EAST)sdl_scenario_invocation_AST_in).addMeta("sdl_label", ret);
						((EAST)sdl_scenario_invocation_AST_in).addMeta("parent_sdl_label", taskLabel);
						((EAST)sdl_scenario_invocation_AST_in).addMeta("ref_sdl_label", callExpr);
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// inMacro and outMacro bracket the inline block walk; the two pairs must stay
					// balanced, or macro and inline-block state leaks into the rest of the tree.
					inMacro(sdl_scenario_invocation_AST_in);
					project.startSDLInlineBlockWalk(); 
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			sdl_inline_block(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					outMacro(sdl_scenario_invocation_AST_in);
					project.endSDLInlineBlockWalk(); 
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Arguments are optional; 478 (a following block) or 3 (end of children) mean none
			// were given.
			case 475:
			{
				ee=sdl_scenario_invocation_arguments(_t,endLineInfo,eeType);
				_t = _retTree;
				
				if (inputState.guessing()==0) {
					try {
						isAction[0] = ee != null;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case 478:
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
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 478:
			{
				// The block may hand back a different element than the arguments rule did;
				// isAction is recomputed from the latest value so cleanup matches what is actually
				// open.
				ee=sdl_scenario_invocation_block(_t,ee,eeType,outerLabel, ret);
				_t = _retTree;
				
				if (inputState.guessing()==0) {
					try {
						isAction[0] = ee != null;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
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
			_t = rootTree;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (sdl_scenario_invocation_AST_in != null) {
					// With neither arguments nor a block returning an element, an action block is
					// opened here so the invocation still gets a scope and an "it" variable;
					// isAction makes cleanup close it on exit.
					if (ee == null) {
					    
					  LineInfo startLineInfo = lineInfoOf(sdl_scenario_invocation_AST_in);
					  LineInfo finalLineInfo = adjustLineInfo(parseLineInfo(
					      ((EAST)sdl_scenario_invocation_AST_in).getMeta("endLineInfo")));    
					  
					  WrapperActionBlock wrapperActionBlock = new WrapperActionBlock(
					    startLineInfo, finalLineInfo, RfActionBlockLayer.ActionKind.SDL_SCENARIO_INVOCATION);
					    
					  // Opened after the walk has already moved to the next sibling, and closed
					  // again by cleanup when this method returns.
					  ee = project.startActionBlock(wrapperActionBlock, false);      
					  isAction[0] = true;     
					  project.startItVar("it", eeType, RfProject.VariableKind.IT);
					}
					((EAST)sdl_scenario_invocation_AST_in).transientScope=ee;
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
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
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return ret;
	}
	
	/**
	 * The label defaults to "code", or parentLabel + "_code" when a parent label exists, e.g.
	 * "t1_code"; an explicit label wins over both.
	 */
	public final String  sdl_code_scenario_invocation(AST _t,
		 String outerLabel, String refLabel, String parentLabel
	) throws RecognitionException {
		String ret = null;;
		
		SDLIdASTWrapper declaredId = new SDLIdASTWrapper();
		Runnable cleanup = null;
		
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,479);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 138:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 147:
			case 148:
			case 149:
			case 152:
			case 156:
			case 163:
			case 165:
			case 167:
			case 168:
			case 169:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 182:
			case 440:
			case 470:
			case 504:
			case 505:
			{
				break;
			}
			case 471:
			case 472:
			{
				sdl_label(_t,declaredId);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Computed before the action body is walked, and only outside guessing, so ret stays
			// null during a trial run.
			if ( inputState.guessing()==0 ) {
				try {
					if (declaredId.ast != null) {
					 ret = declaredId.ast.getText();
					}
					else if (parentLabel != null) {
					  ret = parentLabel + "_" + "code";
					}
					else {
					  ret = "code";
					}
					
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			action(_t);
			_t = _retTree;
			_t = rootTree;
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
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return ret;
	}
	
	/**
	 * Member type "serial" is forced on the wrapped type before any invocation or block below is
	 * walked.
	 */
	public final void sdl_do_struct_member(AST _t
	) throws RecognitionException {
		
		AST sdl_do_struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable cleanup = null;
		RfDefElement ee = null;
		WrapperType eeType = new WrapperType();
		// set once an action block has been opened, so that cleanup closes it
		boolean[] isAction = new boolean[1];
		
		if (inputState.guessing() == 0) { 
		  cleanup = new Runnable() {
							    public void run() {							    
							      if (isAction[0]) {
							        project.endActionBlock();
							      }
							    }
							   };
		}
		
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,470);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 375:
			{
				match(_t,375);
				_t = _t.getNextSibling();
				break;
			}
			case 376:
			{
				match(_t,376);
				_t = _t.getNextSibling();
				break;
			}
			case 377:
			{
				match(_t,377);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Skipped when the input node is ASTNULL, since line info needs a real node.
			if ( inputState.guessing()==0 && sdl_do_struct_member_AST_in != null ) {
				try {
					eeType.def = "serial";
					eeType.line = eeType.line == null? lineInfoOf(sdl_do_struct_member_AST_in) : eeType.line;
					eeType.isNotSDLParam = true;
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 474:
			{
				// Nested invocations here get no labels, so their results are not prefixed by any
				// parent.
				sdl_scenario_invocation(_t,null,null,null);
				_t = _retTree;
				break;
			}
			case 479:
			{
				sdl_code_scenario_invocation(_t,null,null,null);
				_t = _retTree;
				break;
			}
			case 478:
			{
				// Only the bare block form yields an element; the two invocation forms manage
				// their own scopes, and transientScope then stays null.
				ee=sdl_scenario_invocation_block(_t,null,eeType,null,null);
				_t = _retTree;
				
				if (inputState.guessing()==0) {
					try {
						isAction[0] = ee != null;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = rootTree;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (sdl_do_struct_member_AST_in != null) {
					((EAST)sdl_do_struct_member_AST_in).transientScope=ee;
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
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
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches one member by token type; sdl_in, sdl_in_any and the markers under 485, 65, 493
	 * and 494 produce no label, so ret stays null for them.
	 */
	public final String  sdl_scenario_invocation_member(AST _t,
		 String outerLabel, String refLabel, String parentLabel
	) throws RecognitionException {
		String ret = null;;
		
		Runnable cleanup = null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 474:
			{
				ret=sdl_scenario_invocation(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 479:
			{
				ret=sdl_code_scenario_invocation(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 480:
			{
				ret=sdl_emit_scenario_invocation(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 481:
			{
				ret=sdl_wait_scenario_invocation(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 482:
			{
				sdl_in(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 483:
			{
				sdl_in_any(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 484:
			{
				ret=sdl_mix(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 485:
			{
				match(_t,485);
				_t = _t.getNextSibling();
				break;
			}
			case 65:
			{
				constraint_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 493:
			{
				sdl_cover_expr(_t);
				_t = _retTree;
				break;
			}
			case 494:
			{
				sdl_cover_cross(_t);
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
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return ret;
	}
	
	/**
	 * The label defaults to "emit", or parentLabel + "_emit", e.g. "t1_emit"; an explicit label
	 * wins.
	 */
	public final String  sdl_emit_scenario_invocation(AST _t,
		 String outerLabel, String refLabel, String parentLabel
	) throws RecognitionException {
		String ret = null;;
		
		SDLIdASTWrapper declaredId = new SDLIdASTWrapper();
		Runnable cleanup = null;
		
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,480);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 183:
			case 184:
			case 223:
			case 224:
			case 225:
			case 226:
			case 293:
			{
				break;
			}
			case 471:
			case 472:
			{
				sdl_label(_t,declaredId);
				_t = _retTree;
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
					if (declaredId.ast != null) {
					 ret = declaredId.ast.getText();
					}
					else if (parentLabel != null) {
					  ret = parentLabel + "_" + "emit";
					}
					else {
					  ret = "emit";
					}
					
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			event(_t);
			_t = _retTree;
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The expression list is optional; token 3 marks the end of the children.
			case 185:
			case 186:
			case 187:
			{
				expr_list(_t);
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
			_t = rootTree;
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
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return ret;
	}
}
