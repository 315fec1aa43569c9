package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * Tree walker over the AST built by the parser. Each rule method takes the node to start at, and
 * leaves in _retTree the node where its caller should resume, normally the next sibling of what it
 * consumed.
 */
public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {
private boolean enabled = false;

	/**
	 * Matches a node of type 36 with an identifier child and an optional expression child. The
	 * expression is walked only when the next child's type is one of the listed expression starts.
	 */
	public final void enum_item(AST _t) throws RecognitionException {
		
		AST enum_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,36);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			// A missing child becomes ASTNULL so that getType() can be called without a null
			// check. ASTNULL also gives the end-of-children token type 3 that the switch tests
			// for.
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
				expr(_t);
				_t = _retTree;
				break;
			}
			// Token type 3 means there are no more children, so the optional expression is absent
			// and nothing is consumed.
			case 3:
			{
				break;
			}
			default:
			{
				// Any other child type cannot start the optional part, so this is a recognition
				// error and goes to the catch block.
				throw getNoViableAltException(_t);
			}
			}
			}
			// Going back to the root before stepping to its sibling makes the caller resume after
			// the whole subtree. Any unmatched trailing children are skipped here without being
			// checked.
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// guessing() is non-zero only while a syntactic predicate is being tried. In that case
			// the error must propagate so the alternative is rejected. Otherwise it is reported
			// and walking goes on from the next sibling, so one bad node does not stop the walk.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		// Must be set on both the success and the recovery path, because every caller reads
		// _retTree right after the call returns.
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the node's own type without consuming it, so each branch's rule does its own
	 * match. Types 53 to 56 are shared with struct_member, and their handlers are reused.
	 */
	public final void interface_member(AST _t) throws RecognitionException {
		
		AST interface_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			// Substituting ASTNULL means a null input reaches the default branch and is reported
			// as an error instead of causing a NullPointerException.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 81:
			{
				method_interface_member(_t);
				_t = _retTree;
				break;
			}
			case 53:
			{
				preproc_ifdef_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 54:
			{
				preproc_ifndef_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				interface_member_block(_t);
				_t = _retTree;
				break;
			}
			case 55:
			{
				user_defined_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 56:
			{
				as_computed_user_defined_struct_member(_t);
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Central dispatch for struct members, also reached through the sln_*_member and sdl_*_member
	 * wrappers. When a new member node type is added, it needs a case here, or it is reported as
	 * having no viable alternative.
	 */
	public final void struct_member(AST _t) throws RecognitionException {
		
		AST struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Several node types share one handler. Each handler must accept all of the types
			// listed above it.
			case 62:
			case 63:
			case 64:
			{
				method_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 59:
			{
				field_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 72:
			{
				attribute_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 65:
			{
				constraint_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 66:
			{
				coverage_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 73:
			{
				event_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 74:
			{
				on_event_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 8:
			{
				statement_block(_t);
				_t = _retTree;
				break;
			}
			case 75:
			case 76:
			case 77:
			{
				expect_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 78:
			case 79:
			case 80:
			{
				assume_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 57:
			{
				when_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 51:
			{
				struct_member_block(_t);
				_t = _retTree;
				break;
			}
			case 82:
			case 85:
			case 86:
			case 89:
			case 95:
			case 96:
			case 97:
			case 98:
			case 99:
			{
				simulator_member(_t);
				_t = _retTree;
				break;
			}
			case 53:
			{
				preproc_ifdef_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 54:
			{
				preproc_ifndef_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 55:
			{
				user_defined_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 56:
			{
				as_computed_user_defined_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 27:
			{
				sln_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 34:
			{
				sln_extend_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 492:
			{
				sln_function_statement(_t);
				_t = _retTree;
				break;
			}
			case 48:
			{
				vhdl_object(_t);
				_t = _retTree;
				break;
			}
			case 455:
			{
				sln_child_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 456:
			{
				sln_token_field_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 457:
			{
				sln_bind_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 458:
			{
				sln_constraint_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 459:
			{
				sln_constraint_default_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 460:
			{
				sln_constraint_default_disable_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 461:
			{
				sln_named_constraint_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 435:
			{
				sln_action(_t);
				_t = _retTree;
				break;
			}
			case 437:
			case 438:
			case 439:
			{
				sln_exec(_t);
				_t = _retTree;
				break;
			}
			case 441:
			{
				sln_compound(_t);
				_t = _retTree;
				break;
			}
			case 469:
			{
				sdl_scenario_struct_member(_t);
				_t = _retTree;
				break;
			}
			// Type 37 is handled as an extend statement through sdl_extend_scenario_struct_member,
			// not as a scenario member of its own.
			case 37:
			{
				sdl_extend_scenario_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 470:
			{
				sdl_do_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 467:
			{
				sdl_role_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 432:
			{
				sln_token_default_value_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 482:
			{
				sdl_in(_t);
				_t = _retTree;
				break;
			}
			case 483:
			{
				sdl_in_any(_t);
				_t = _retTree;
				break;
			}
			case 484:
			{
				sdl_mix(_t);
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
			case 498:
			{
				sdl_inline_struct_member(_t);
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Expects exactly identifier, identifier, expression under node 72, in that order. Swapping
	 * the calls would misread the children.
	 */
	public final void attribute_struct_member(AST _t) throws RecognitionException {
		
		AST attribute_struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,72);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Single-expression wrapper. Types 432 and 457 to 460 all use this same shape, a root with one
	 * expression child.
	 */
	public final void sln_bind_struct_member(AST _t) throws RecognitionException {
		
		AST sln_bind_struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,457);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sln_constraint_struct_member(AST _t) throws RecognitionException {
		
		AST sln_constraint_struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,458);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sln_constraint_default_struct_member(AST _t) throws RecognitionException {
		
		AST sln_constraint_default_struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,459);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sln_constraint_default_disable_struct_member(AST _t) throws RecognitionException {
		
		AST sln_constraint_default_disable_struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,460);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sln_token_default_value_struct_member(AST _t) throws RecognitionException {
		
		AST sln_token_default_value_struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,432);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Adds no node match of its own. extend_struct_statement consumes the node and sets _retTree.
	 */
	public final void sdl_extend_scenario_struct_member(AST _t) throws RecognitionException {
		
		AST sdl_extend_scenario_struct_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			extend_struct_statement(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Thin delegate to struct_member. A failure that struct_member already recovered from does not
	 * reach this catch. This catch only sees errors rethrown while guessing, and it rethrows them
	 * again in that state.
	 */
	public final void sln_token_member(AST _t) throws RecognitionException {
		
		AST sln_token_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sln_component_member(AST _t) throws RecognitionException {
		
		AST sln_component_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sln_action_member(AST _t) throws RecognitionException {
		
		AST sln_action_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sdl_agent_member(AST _t) throws RecognitionException {
		
		AST sdl_agent_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sdl_scenario_member(AST _t) throws RecognitionException {
		
		AST sdl_scenario_member_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * The field type child is either a plain type (any listed type start) or a sized list (61).
	 * Lookahead decides which, without consuming.
	 */
	public final void field_type(AST _t) throws RecognitionException {
		
		AST field_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,60);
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
			{
				type(_t);
				_t = _retTree;
				break;
			}
			case 61:
			{
				sized_list_type(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * The size expression comes before the element type. The call order follows the child order.
	 */
	public final void sized_list_type(AST _t) throws RecognitionException {
		
		AST sized_list_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,61);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			type(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Three optional children, each present at most once, in the fixed order 407, 408, identifier
	 * (293). Each switch accepts the types that may legally follow the optional child as "absent".
	 * For example, if the first child is 408, the first switch consumes nothing and the second
	 * matches it.
	 */
	public final void dynamic_c_routine(AST _t) throws RecognitionException {
		
		AST dynamic_c_routine_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,406);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// 408, 293 or end of children (3) means the optional 407 was left out, so nothing is
			// consumed here.
			case 3:
			case 408:
			case 293:
			{
				break;
			}
			case 407:
			{
				match(_t,407);
				_t = _t.getNextSibling();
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
			// After the first switch, only an identifier or the end of children can mean 408 is
			// absent. A second 407 at this point is an error.
			case 3:
			case 293:
			{
				break;
			}
			case 408:
			{
				match(_t,408);
				_t = _t.getNextSibling();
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
			// The identifier is the last optional child. Anything after it is skipped when the
			// walk returns to the root's sibling.
			case 3:
			{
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
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Children are an HDL kind followed by an identifier. Both are required.
	 */
	public final void simulator_specifier(AST _t) throws RecognitionException {
		
		AST simulator_specifier_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,82);
			_t = _t.getFirstChild();
			hdl_kind(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * The single child is an expression list, walked by expr_list.
	 */
	public final void verilog_code(AST _t) throws RecognitionException {
		
		AST verilog_code_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,85);
			_t = _t.getFirstChild();
			expr_list(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Requires a 297 child before the parameter list, followed by a result expression. The 297
	 * child is matched and skipped without being walked further.
	 */
	public final void verilog_function(AST _t) throws RecognitionException {
		
		AST verilog_function_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,86);
			_t = _t.getFirstChild();
			match(_t,297);
			_t = _t.getNextSibling();
			verilog_function_parameter_list(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Same prefix as verilog_function, but with no trailing expression. Any extra children are
	 * skipped when the walk returns to the root's sibling.
	 */
	public final void verilog_task(AST _t) throws RecognitionException {
		
		AST verilog_task_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,89);
			_t = _t.getFirstChild();
			match(_t,297);
			_t = _t.getNextSibling();
			verilog_task_parameter_list(_t);
			_t = _retTree;
			_t = root;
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
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}
	
}
