package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * Tree walker over an already built tree: each rule matches its root token, descends into the
 * children, then leaves the following sibling in _retTree for the caller to continue from.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
	private boolean enabled = false;

	public final void port_type(AST r) throws RecognitionException {
		// ASTNULL stands in for a missing node so getType() can be called without a null check;
		// the input copy maps it back to null.
		AST port_type_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			if (r==null) r=ASTNULL;
			{
				// Each alternative is a subtree rooted at one of 331 to 337; any other root type
				// is rejected as no viable alternative.
				switch ( r.getType()) {
				case 331:
				{
					AST __t2 = r;
					match(r,331);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						// The direction child is optional: 92 to 94 consume it, while a token that
						// can start a type leaves r in place for type(r).
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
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
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					// type(r) must come after the optional direction, since the direction is
					// consumed first and type starts at the next sibling.
					type(r);
					AST tmp3_AST_in = (AST)_retTree;
					// Restoring the saved root and stepping to its sibling skips the whole subtree
					// whatever type() consumed.
					r = __t2;
					r = r.getNextSibling();
					break;
				}
				case 332:
				{
					AST __t3 = r;
					match(r,332);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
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
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					type(r);
					AST tmp5_AST_in = (AST)_retTree;
					r = __t3;
					r = r.getNextSibling();
					break;
				}
				case 333:
				{
					AST __t4 = r;
					match(r,333);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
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
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					type(r);
					AST tmp7_AST_in = (AST)_retTree;
					r = __t4;
					r = r.getNextSibling();
					break;
				}
				case 334:
				{
					AST __t5 = r;
					match(r,334);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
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
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					type(r);
					AST tmp9_AST_in = (AST)_retTree;
					r = __t5;
					r = r.getNextSibling();
					break;
				}
				case 335:
				{
					AST __t9 = r;
					match(r,335);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
						// Under 335 the only allowed child is an optional direction; an empty
						// child list arrives as ASTNULL and is accepted.
						case NULL_TREE_LOOKAHEAD:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					// Any children after the direction are not checked; the walk resumes at the
					// root's sibling.
					r = __t9;
					r = r.getNextSibling();
					break;
				}
				case 336:
				{
					AST __t8 = r;
					match(r,336);
					r = r.getFirstChild();
					// Under 336 there is no direction: an identifier and then a type are both
					// required.
					identifier(r);
					r = _retTree;
					type(r);
					AST tmp15_AST_in = (AST)_retTree;
					r = __t8;
					r = r.getNextSibling();
					break;
				}
				case 337:
				{
					AST __t10 = r;
					match(r,337);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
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
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					type(r);
					AST tmp18_AST_in = (AST)_retTree;
					r = __t10;
					r = r.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(r);
				}
				}
			}
		}
		catch (RecognitionException ex) {
			// Only when not guessing is the error reported and the walk moved past the bad node;
			// during a syntactic predicate the exception must propagate so the guess fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
				// r is null only when the caller passed null, so the skip is guarded.
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			// i is never assigned, so this hook does nothing as the code stands.
			if (i != null) { i.run (); }
		}
		// Callers read _retTree right after the call; it must hold the position after this
		// subtree, or after the skipped node on error.
		_retTree = r;
	}

	public final void list_type(AST r) throws RecognitionException {
		AST list_type_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			AST __t12 = r;
			// The root must be token 338; a mismatch is reported through the catch below.
			match(r,338);
			r = r.getFirstChild();
			if (r==null) r=ASTNULL;
			{
				// An optional 339 key subtree may come before the element type; any other token
				// that can start a type skips the key.
				switch ( r.getType()) {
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
				case 339:
				{
					list_key(r);
					r = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(r);
				}
				}
			}
			// The element type is required and follows the key when one is present.
			type(r);
			AST tmp20_AST_in = (AST)_retTree;
			r = __t12;
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}

	public final void qualified_type(AST r) throws RecognitionException {
		AST qualified_type_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			AST __t18 = r;
			// The root must be 409 with exactly two identifier children in order; only the first
			// result is used to advance.
			match(r,409);
			r = r.getFirstChild();
			identifier(r);
			r = _retTree;
			identifier(r);
			AST tmp22_AST_in = (AST)_retTree;
			r = __t18;
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}

	public final void param_type(AST r) throws RecognitionException {
		AST param_type_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			// A 410 node is a leaf here: it is matched and its children, if any, are not visited.
			match(r,410);
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}

	public final void template_instance(AST r) throws RecognitionException {
		AST template_instance_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			AST __t21 = r;
			// The root must be 412; its first child is a plain identifier (293) or a qualified
			// type (409), followed by the template parameters.
			match(r,412);
			r = r.getFirstChild();
			if (r==null) r=ASTNULL;
			{
				switch ( r.getType()) {
				case 293:
				{
					identifier(r);
					r = _retTree;
					break;
				}
				case 409:
				{
					qualified_type(r);
					r = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(r);
				}
				}
			}
			template_parameters(r);
			AST tmp25_AST_in = (AST)_retTree;
			r = __t21;
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}

	public final void list_key(AST r) throws RecognitionException {
		AST list_key_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			AST __t31 = r;
			// A 339 root holds one identifier child; anything after it is ignored when moving to
			// the sibling.
			match(r,339);
			r = r.getFirstChild();
			identifier(r);
			AST tmp27_AST_in = (AST)_retTree;
			r = __t31;
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}

	public final void option(AST r) throws RecognitionException {
		AST option_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			if (r==null) r=ASTNULL;
			{
				// An option is one of three subtrees: 386 takes a name and optional expression,
				// 387 a name and optional type, and 388 a run of ranges.
				switch ( r.getType()) {
				case 386:
				{
					AST __t96 = r;
					match(r,386);
					r = r.getFirstChild();
					identifier(r);
					r = _retTree;
					// An identifier with no following sibling becomes ASTNULL, which the
					// NULL_TREE_LOOKAHEAD case accepts as the value being left out.
					if (r==null) r=ASTNULL;
					{
						// These are the token types that can start an expression; any other token
						// after the name is rejected.
						switch ( r.getType()) {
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
							expr(r);
							r = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					r = __t96;
					r = r.getNextSibling();
					break;
				}
				case 387:
				{
					AST __t97 = r;
					match(r,387);
					r = r.getFirstChild();
					identifier(r);
					r = _retTree;
					// The same optional-value pattern as 386, but the value must be a type.
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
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
							type(r);
							r = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					r = __t97;
					r = r.getNextSibling();
					break;
				}
				case 388:
				{
					AST __t98 = r;
					match(r,388);
					r = r.getFirstChild();
					{
						// Zero or more range children are accepted; the loop stops at the first
						// node that is not 389, 419 or 420, including the end of the children.
						_loop99:
						for (;;) {
							if (r==null) r=ASTNULL;
							switch ( r.getType()) {
							case 389:
							case 419:
							case 420:
							{
								option_range(r);
								r = _retTree;
								break;
							}
							default:
							{
								break _loop99;
							}
							}
						}
					}
					// Children left after the ranges are skipped, not reported, since the walk
					// moves straight to the root's sibling.
					r = __t98;
					r = r.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(r);
				}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}
}
