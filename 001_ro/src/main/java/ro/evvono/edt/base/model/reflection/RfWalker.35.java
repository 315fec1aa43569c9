package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes
{
	private boolean enabled = false;
	public final void bit_slice_expr(AST _t) throws RecognitionException {
		
		AST bit_slice_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,246);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			slice(_t);
			_t = _retTree;
			// The cursor goes back to the root before stepping to its sibling, so any children
			// left unread after the slice are skipped instead of being read by the caller.
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// With guessing at zero the error is reported and the walk steps past the bad node to
			// keep going. Under a syntactic-predicate guess the exception is rethrown so the guess
			// fails rather than being recovered.
			if(inputState.guessing() == 0) {
				reportError(ex);
				// _t may already be null after running off the end of a child list. The null check
				// stops recovery from dereferencing it, and _retTree then ends up null.
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void slice(AST _t) throws RecognitionException {
		
		AST slice_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,247);
			_t = _t.getFirstChild();
			{
			// A missing child is mapped to ASTNULL so getType() can be called. Its type, 3, falls
			// in the "no bound" branch below.
			if (_t == null) {_t = ASTNULL;}
			// The three optional parts must appear in the order left bound (248), right bound
			// (249), slice type (250). Each switch also accepts the types of the parts after it
			// and end-of-children (3), so any subset can be absent. For example, [x..] has
			// children 248 and 3.
			switch ( _t.getType()) {
			case 248:
			{
				slice_left_bound(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 249:
			case 250:
			{
				break;
			}
			default:
			{
				// Any other child type here, such as a second left bound or an unrelated node, has
				// no viable alternative and goes to the recovery in the catch below.
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) {_t = ASTNULL;}
			// After a left bound only 249, 250 or end-of-children are legal, so a left bound that
			// follows a right bound is rejected here.
			switch ( _t.getType()) {
			case 249:
			{
				slice_right_bound(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 250:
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
			if (_t == null) {_t = ASTNULL;}
			switch ( _t.getType()) {
			case 250:
			{
				slice_type(_t);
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
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void final_state(AST _t) throws RecognitionException {
		
		AST final_state_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,177);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void state_transition_list(AST _t) throws RecognitionException {
		
		AST state_transition_list_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,178);
			_t = _t.getFirstChild();
			{
			// Transitions (179) and actions (180) may be interleaved in any order and any number,
			// including none. The loop stops at the first child of any other type. Leftover
			// children are then skipped silently through the reset to root, and no error is
			// raised.
			childLoop:
			do {
				if (_t == null) {_t = ASTNULL;}
				switch ( _t.getType()) {
				case 179:
				{
					state_transition(_t);
					_t = _retTree;
					break;
				}
				case 180:
				{
					state_action(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					break childLoop;
				}
				}
			} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void state_transition(AST _t) throws RecognitionException {
		
		AST state_transition_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,179);
			_t = _t.getFirstChild();
			{
			if (_t == null) {_t = ASTNULL;}
			switch ( _t.getType()) {
			case 213:
			{
				match(_t,213);
				_t = _t.getNextSibling();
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
			// The destination identifier and the action block are both required and must come in
			// this order.
			identifier(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void state_action(AST _t) throws RecognitionException {
		
		AST state_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,180);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void conditional_op_expr(AST _t) throws RecognitionException {
		
		AST conditional_op_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,188);
			_t = _t.getFirstChild();
			// These are the condition and the two branches, in that order. All three children are
			// required.
			expr(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void binary_expr(AST _t) throws RecognitionException {
		
		AST binary_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			// Every case has the same shape: a root of one operator type with exactly two expr
			// children, left then right. Type 464 sits outside the contiguous 191..215 range, but
			// it is walked the same way. A node whose type is not listed throws, and the catch
			// recovers from it.
			if (_t == null) {_t = ASTNULL;}
			switch ( _t.getType()) {
			case 191:
			{
				// The root is saved in each case so the walk can return to it. It is then used to
				// step to the next sibling once both operands have been read.
				AST root = _t;
				match(_t,191);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 192:
			{
				AST root = _t;
				match(_t,192);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 193:
			{
				AST root = _t;
				match(_t,193);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 194:
			{
				AST root = _t;
				match(_t,194);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 195:
			{
				AST root = _t;
				match(_t,195);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 196:
			{
				AST root = _t;
				match(_t,196);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 197:
			{
				AST root = _t;
				match(_t,197);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 198:
			{
				AST root = _t;
				match(_t,198);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 199:
			{
				AST root = _t;
				match(_t,199);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 200:
			{
				AST root = _t;
				match(_t,200);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 201:
			{
				AST root = _t;
				match(_t,201);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 202:
			{
				AST root = _t;
				match(_t,202);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 203:
			{
				AST root = _t;
				match(_t,203);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 204:
			{
				AST root = _t;
				match(_t,204);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 205:
			{
				AST root = _t;
				match(_t,205);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 206:
			{
				AST root = _t;
				match(_t,206);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 207:
			{
				AST root = _t;
				match(_t,207);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 208:
			{
				AST root = _t;
				match(_t,208);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 209:
			{
				AST root = _t;
				match(_t,209);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 210:
			{
				AST root = _t;
				match(_t,210);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 211:
			{
				AST root = _t;
				match(_t,211);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 212:
			{
				AST root = _t;
				match(_t,212);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 213:
			{
				AST root = _t;
				match(_t,213);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 214:
			{
				AST root = _t;
				match(_t,214);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 215:
			{
				AST root = _t;
				match(_t,215);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 464:
			{
				AST root = _t;
				match(_t,464);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void unary_expr(AST _t) throws RecognitionException {
		
		AST unary_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			// Each of the unary operator types 216..221 takes exactly one expr child.
			if (_t == null) {_t = ASTNULL;}
			switch ( _t.getType()) {
			case 216:
			{
				AST root = _t;
				match(_t,216);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 217:
			{
				AST root = _t;
				match(_t,217);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 218:
			{
				AST root = _t;
				match(_t,218);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 219:
			{
				AST root = _t;
				match(_t,219);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 220:
			{
				AST root = _t;
				match(_t,220);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 221:
			{
				AST root = _t;
				match(_t,221);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void primitive_expr(AST _t) throws RecognitionException {
		
		AST primitive_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t == null) {_t = ASTNULL;}
			// This is only a dispatcher. It matches no node itself and passes _t unchanged to the
			// sub-rule chosen by the root type. That sub-rule sets _retTree, and this method
			// copies it back out.
			switch ( _t.getType()) {
			case 189:
			{
				in_table_expr(_t);
				_t = _retTree;
				break;
			}
			case 222:
			{
				paren_expr(_t);
				_t = _retTree;
				break;
			}
			// Several token types share one sub-rule, which must itself accept each of them at the
			// root.
			case 223:
			case 224:
			case 225:
			{
				field_access_expr(_t);
				_t = _retTree;
				break;
			}
			case 226:
			{
				port_access_expr(_t);
				_t = _retTree;
				break;
			}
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
			// Types 266 and 507 lie outside the 227..242 block, but they are also walked as method
			// invocations.
			case 266:
			case 507:
			{
				method_invocation(_t);
				_t = _retTree;
				break;
			}
			case 243:
			{
				list_index_expr(_t);
				_t = _retTree;
				break;
			}
			case 244:
			{
				list_range_expr(_t);
				_t = _retTree;
				break;
			}
			case 245:
			{
				list_concat_expr(_t);
				_t = _retTree;
				break;
			}
			case 246:
			{
				bit_slice_expr(_t);
				_t = _retTree;
				break;
			}
			case 251:
			{
				bit_concat_expr(_t);
				_t = _retTree;
				break;
			}
			case 252:
			{
				range_expr(_t);
				_t = _retTree;
				break;
			}
			case 256:
			{
				new_expr(_t);
				_t = _retTree;
				break;
			}
			case 259:
			{
				now_expr(_t);
				_t = _retTree;
				break;
			}
			case 260:
			{
				evaluate_expr(_t);
				_t = _retTree;
				break;
			}
			case 261:
			case 262:
			{
				is_a_expr(_t);
				_t = _retTree;
				break;
			}
			case 263:
			{
				all_values_expr(_t);
				_t = _retTree;
				break;
			}
			case 264:
			{
				set_of_values_expr(_t);
				_t = _retTree;
				break;
			}
			case 265:
			{
				get_all_units_expr(_t);
				_t = _retTree;
				break;
			}
			case 267:
			{
				for_each_expr(_t);
				_t = _retTree;
				break;
			}
			case 268:
			{
				gen_before_expr(_t);
				_t = _retTree;
				break;
			}
			case 269:
			{
				select_expr(_t);
				_t = _retTree;
				break;
			}
			case 277:
			{
				soft_expr(_t);
				_t = _retTree;
				break;
			}
			case 278:
			{
				all_of_expr(_t);
				_t = _retTree;
				break;
			}
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			{
				time_unit_expr(_t);
				_t = _retTree;
				break;
			}
			case 287:
			{
				match_term_expr(_t);
				_t = _retTree;
				break;
			}
			case 288:
			{
				from_expr(_t);
				_t = _retTree;
				break;
			}
			case 319:
			{
				first_then_expr(_t);
				_t = _retTree;
				break;
			}
			case 320:
			{
				each_starting_from_expr(_t);
				_t = _retTree;
				break;
			}
			case 321:
			{
				type_is_expr(_t);
				_t = _retTree;
				break;
			}
			case 322:
			{
				type_list_dim_expr(_t);
				_t = _retTree;
				break;
			}
			case 323:
			{
				type_bit_size_expr(_t);
				_t = _retTree;
				break;
			}
			case 416:
			{
				field_type_constraint_expr(_t);
				_t = _retTree;
				break;
			}
			case 417:
			{
				property_type_constraint_expr(_t);
				_t = _retTree;
				break;
			}
			case 497:
			{
				sdl_default_expr(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void each_line_in_file_expr(AST _t) throws RecognitionException {
		
		AST each_line_in_file_expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,292);
			// The single expr child is required. The loop body that the name suggests does not
			// appear under this node.
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}
}
