package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Tree parser rule methods for expressions, selections, types and scalar types.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
 {

private boolean enabled = false;

private static final String currentItemDescription2 = "Variable referring to the current item.";

	public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());

	/**
	 * Matches a node of type 323 whose only child is a type; on success the cursor moves to the
	 * sibling after that whole subtree.
	 */
	public final void type_bit_size_expr(AST _t) throws RecognitionException {
		
		AST type_bit_size_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			// The subtree root is saved so that, after the children are walked, the cursor can
			// step over the whole subtree instead of staying inside it.
			AST __t323 = _t;
			match(_t,323);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			_t = __t323;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			// While guessing (syntactic predicate), errors must reach the caller so it can try
			// another alternative; reporting here would end the guess.
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			// Recovery skips the offending node so the caller keeps walking its siblings; a null
			// cursor has nothing left to skip.
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			// exEntry is never assigned in these methods, so this hook never runs here.
			if (exEntry != null) {
				exEntry.run();
			}
		}
		// Callers read the advanced position from _retTree, not from a return value.
		_retTree = _t;
	}
	
	public final void sdl_default_expr(AST _t) throws RecognitionException {
		
		AST sdl_default_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t497 = _t;
			match(_t,497);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = __t497;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks row entries in any order and number, including none; the loop stops at the first child
	 * that is neither an expression list (185 to 187) nor a user-defined row (510).
	 */
	public final void in_table_rows(AST _t) throws RecognitionException {
		
		AST in_table_rows_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t190 = _t;
			match(_t,190);
			_t = _t.getFirstChild();
			{
				_loop191:
				do {
					// Null means no more children; turning it into ASTNULL lets getType() fall
					// through to the exit branch instead of throwing a NullPointerException.
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 185:
					case 186:
					case 187:
					{
						expr_list(_t);
						_t = _retTree;
						break;
					}
					case 510:
					{
						user_defined_table_rows(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						break _loop191;
					}
					}
				} while (true);
			}
			_t = __t190;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Three call shapes: 238 has a receiver expression, 239 has a type as receiver, and 240 has no
	 * receiver. Any other node type is an error.
	 */
	public final void method_access_expr(AST _t) throws RecognitionException {
		
		AST method_access_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 238:
			{
				AST __t238 = _t;
				match(_t,238);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				method_invocation_expr(_t);
				_t = _retTree;
				_t = __t238;
				_t = _t.getNextSibling();
				break;
			}
			case 239:
			{
				AST __t239 = _t;
				match(_t,239);
				_t = _t.getFirstChild();
				type(_t);
				_t = _retTree;
				method_invocation_expr(_t);
				_t = _retTree;
				_t = __t239;
				_t = _t.getNextSibling();
				break;
			}
			case 240:
			{
				AST __t240 = _t;
				match(_t,240);
				_t = _t.getFirstChild();
				method_invocation_expr(_t);
				_t = _retTree;
				_t = __t240;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	public final void method_port_invocation_expr(AST _t) throws RecognitionException {
		
		AST method_port_invocation_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t241 = _t;
			match(_t,241);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			expr_list(_t);
			_t = _retTree;
			_t = __t241;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Node 242 must hold a single 297 node followed by an argument list; the 297 node is only
	 * matched, not walked into.
	 */
	public final void hdl_method_invocation_expr(AST _t) throws RecognitionException {
		
		AST hdl_method_invocation_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t242 = _t;
			match(_t,242);
			_t = _t.getFirstChild();
			match(_t,297);
			_t = _t.getNextSibling();
			expr_list(_t);
			_t = _retTree;
			_t = __t242;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the node type to the rule that owns it; each case consumes exactly one
	 * subtree, and an unknown type raises NoViableAlt.
	 */
	public final void special_method_invocation_expr(AST _t) throws RecognitionException {
		
		AST special_method_invocation_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 230:
			{
				type_expr(_t);
				_t = _retTree;
				break;
			}
			case 228:
			{
				in_sequence_expr(_t);
				_t = _retTree;
				break;
			}
			case 229:
			{
				in_unit_expr(_t);
				_t = _retTree;
				break;
			}
			case 231:
			{
				read_only_expr(_t);
				_t = _retTree;
				break;
			}
			case 234:
			{
				get_enclosing_unit_expr(_t);
				_t = _retTree;
				break;
			}
			case 232:
			{
				value_expr(_t);
				_t = _retTree;
				break;
			}
			case 233:
			{
				deep_copy_expr(_t);
				_t = _retTree;
				break;
			}
			case 235:
			{
				try_enclosing_unit_expr(_t);
				_t = _retTree;
				break;
			}
			case 236:
			{
				as_a_expr(_t);
				_t = _retTree;
				break;
			}
			case 237:
			{
				is_attr_set_expr(_t);
				_t = _retTree;
				break;
			}
			case 266:
			{
				bind_expr(_t);
				_t = _retTree;
				break;
			}
			case 507:
			{
				sdl_get_sub_scenarios_of_type(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	public final void is_attr_set_expr(AST _t) throws RecognitionException {
		
		AST is_attr_set_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t237 = _t;
			match(_t,237);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = __t237;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Shares its shape with type_bit_size_expr: one type child under its own root, 507.
	 */
	public final void sdl_get_sub_scenarios_of_type(AST _t) throws RecognitionException {
		
		AST sdl_get_sub_scenarios_of_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t507 = _t;
			match(_t,507);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			_t = __t507;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	public final void slice_left_bound(AST _t) throws RecognitionException {
		
		AST slice_left_bound_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t248 = _t;
			match(_t,248);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = __t248;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	public final void slice_right_bound(AST _t) throws RecognitionException {
		
		AST slice_right_bound_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t249 = _t;
			match(_t,249);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = __t249;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	public final void slice_type(AST _t) throws RecognitionException {
		
		AST slice_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t250 = _t;
			match(_t,250);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = __t250;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	public final void sdl_range_units(AST _t) throws RecognitionException {
		
		AST sdl_range_units_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t496 = _t;
			match(_t,496);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = __t496;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	public final void new_type(AST _t) throws RecognitionException {
		
		AST new_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			{
				AST __t257 = _t;
				match(_t,257);
				_t = _t.getFirstChild();
				type(_t);
				_t = _retTree;
				_t = __t257;
				_t = _t.getNextSibling();
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * The list may be empty; only 271 children are taken as selections, and the first other node
	 * ends the walk.
	 */
	public final void selection_list(AST _t) throws RecognitionException {
		
		AST selection_list_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t270 = _t;
			match(_t,270);
			_t = _t.getFirstChild();
			{
				_loop272:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==271)) {
						selection(_t);
						_t = _retTree;
					}
					else {
						break _loop272;
					}
					
				} while (true);
			}
			_t = __t270;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * A selection is an expression followed by exactly one more element, which is either another
	 * expression or one of the single-node markers 272 to 276.
	 */
	public final void selection(AST _t) throws RecognitionException {
		
		AST selection_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t271 = _t;
			match(_t,271);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// These are the node types that can start an expression; this list must match the
				// cases accepted by expr, or valid selections will fail with NoViableAlt.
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
				// The markers 272 to 276 are leaf nodes, so matching them is enough; no child is
				// walked.
				case 272:
				{
					match(_t,272);
					_t = _t.getNextSibling();
					break;
				}
				case 273:
				{
					match(_t,273);
					_t = _t.getNextSibling();
					break;
				}
				case 274:
				{
					match(_t,274);
					_t = _t.getNextSibling();
					break;
				}
				case 275:
				{
					match(_t,275);
					_t = _t.getNextSibling();
					break;
				}
				case 276:
				{
					match(_t,276);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t271;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Has a name and a replacement term list, then an optional type.
	 */
	public final void user_defined_type(AST _t) throws RecognitionException {
		
		AST user_defined_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t324 = _t;
			match(_t,324);
			_t = _t.getFirstChild();
			define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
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
				// Type 3 is the end-of-tree token; it shows up as ASTNULL when the children run
				// out, so here the optional type is simply missing.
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
			_t = __t324;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * A scalar type is either a bare identifier (293), an enum item list (35), a sized form (326)
	 * or a ranged form (327); 326 and 327 recurse on their base type.
	 */
	public final void scalar_type(AST _t) throws RecognitionException {
		
		AST scalar_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 293:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 35:
			{
				enum_item_list(_t);
				_t = _retTree;
				break;
			}
			case 326:
			{
				AST __t326 = _t;
				match(_t,326);
				_t = _t.getFirstChild();
				{
					// The base of a sized or ranged type may itself be sized or ranged, so nesting
					// such as a sized ranged type is walked through recursion.
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 35:
					case 293:
					case 326:
					case 327:
					{
						scalar_type(_t);
						_t = _retTree;
						break;
					}
					case 409:
					{
						qualified_type(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				// For 326, the width unit must come before the width size; a swapped order is
				// rejected by these sub-rules.
				width_unit(_t);
				_t = _retTree;
				width_size(_t);
				_t = _retTree;
				_t = __t326;
				_t = _t.getNextSibling();
				break;
			}
			case 327:
			{
				AST __t327 = _t;
				match(_t,327);
				_t = _t.getFirstChild();
				{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 35:
					case 293:
					case 326:
					case 327:
					{
						scalar_type(_t);
						_t = _retTree;
						break;
					}
					case 409:
					{
						qualified_type(_t);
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
					// At least one range element is required; _cnt330 counts them so that an empty
					// range list raises NoViableAlt rather than being accepted.
					int _cnt330=0;
					_loop330:
					do {
						if (_t == null) _t = ASTNULL;
						// _tokenSet_11 holds the node types that can start a range element; it is
						// built once, statically.
						if ((_tokenSet_11.member(_t.getType()))) {
							range_element(_t);
							_t = _retTree;
						}
						else {
							if ( _cnt330>=1 ) { break _loop330; } else {throw getNoViableAltException(_t);}
						}
						
						_cnt330++;
					} while (true);
				}
				_t = __t327;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * One or more 40 qualifiers come first, followed by the base struct: an identifier, a
	 * qualified type, a template instance, or the bare 410 node.
	 */
	public final void struct_subtype(AST _t) throws RecognitionException {
		
		AST struct_subtype_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		Runnable exEntry = null;
		try {      // for error handling
			{
				int _cnt336=0;
				_loop336:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==40)) {
						struct_qualifier(_t);
						_t = _retTree;
					}
					else {
						// A subtype with zero qualifiers is rejected; after at least one
						// qualifier, any other node ends the loop.
						if ( _cnt336>=1 ) { break _loop336; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt336++;
				} while (true);
			}
			// The loop leaves the cursor on the first non-qualifier, which may be null once the
			// children are used up, so the cursor is normalised again before the switch.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 293:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 409:
			{
				qualified_type(_t);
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
				match(_t,410);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}
	
}
