package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker over an already-built AST: each rule method consumes one subtree starting at _t and
 * leaves the next unconsumed sibling in _retTree, which the caller must read right after the call.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

	private RfProject project = null;

	private boolean enabled = false;

	static final int MODE_NONE = 0;

	private static final String currentItemDescription2 = "Variable referring to the current item.";

	/**
	 * Maps the encapsulation token to an int code: 361 gives 8, 362 gives 2, 363 gives 4; any
	 * other token is a recognition error and the result stays MODE_NONE (0).
	 */
	public final int struct_member_encap_ext(AST _t) throws RecognitionException {
		int encapsulation = MODE_NONE;

		AST struct_member_encap_ext_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			// A null cursor is swapped for ASTNULL so getType() can be called and the default
			// branch raises a no-viable-alternative error instead of a NullPointerException.
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 361: {
				match(_t, 361);
				_t = _t.getNextSibling();
				// Actions run only when not guessing; during syntactic predicates the walk must
				// have no side effects, so the assignment is skipped and 0 is returned.
				if (inputState.guessing() == 0) {
					try {
						encapsulation = 8;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 362: {
				match(_t, 362);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						encapsulation = 2;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 363: {
				match(_t, 363);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						encapsulation = 4;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walk resumes at the next sibling;
			// inside guessing it is rethrown so the predicate fails and another alternative is
			// tried.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (encapsulation != 0)
			{ }
		}
		// Set even after a reported error, so callers always continue from the skipped-to sibling.
		_retTree = _t;
		return encapsulation;
	}

	/**
	 * Walks a 257 node and fills arg through type_1; arg is filled in place, nothing is returned.
	 */
	public final void new_type_1(AST _t, WrapperType arg) throws RecognitionException {

		AST type_1_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 257);
			_t = _t.getFirstChild();
			type_1(_t, arg);
			_t = _retTree;
			// Returning to root before stepping to its sibling makes the whole subtree count as
			// consumed, however many children type_1 read.
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (arg != null)
			{ }
		}
		_retTree = _t;
	}

	public final void new_name(AST _t) throws RecognitionException {

		AST new_name_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 258);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Walks a 266 node whose children are an expression list, then reports a bind method call
	 * named by the 266 node's text with the collected expressions.
	 */
	public final void bind_expr(AST _t) throws RecognitionException {

		AST bind_expr_AST_in = (_t == ASTNULL) ? null : _t;
		AST i = null;
		AST i_AST = null;
		AST i_AST_in = null;
		List expr_list_ret_val = null;

		try { // for error handling
			AST root = _t;
			// Captured before match so the node's text and position are still available for the
			// action after the cursor has moved on.
			i = (_t == ASTNULL) ? null : _t;
			match(_t, 266);
			_t = _t.getFirstChild();
			expr_list_ret_val = expr_list_ext_2(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// i is null only when the cursor was ASTNULL, which match would already have
					// rejected, so the call is skipped rather than failing on getText().
					if (i != null) {
						LineInfo li2 = lineInfoOf(i);
						project.startBindMethodCall(i.getText(), expr_list_ret_val, li2);
					}
					// Unlike startBindMethodCall this runs even when i is null.
					project.addIdentifier(i);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (expr_list_ret_val != null)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Walks a 228 node: a type, then an optional identifier (token 293); token 3 marks the end of
	 * the child list, so the name may be absent.
	 */
	public final void in_sequence_expr(AST _t) throws RecognitionException {

		AST in_sequence_expr_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		// Created up front so type_1 can fill it and the action can later adjust and register it.
		WrapperType t = new WrapperType();

		try { // for error handling
			AST root = _t;
			match(_t, 228);
			_t = _t.getFirstChild();
			type_1(_t, t);
			_t = _retTree;
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 293: {
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// A variable is declared only when a name was given; without one the type is
					// walked and discarded.
					if (id != null) {
						// baseType is forced to 2 after type_1 has filled t, overriding whatever
						// type_1 set.
						t.baseType = 2;
						t.comment = new CommentBlock("<i>PREDEFINED: </i>" + "Returns TRUE if argument is an item or a sequence that was created using " +
								"do inside a sequence of type sequence_type (at any depth). If 'name' is specified, it assigns the found sequence to 'name'.",
								null, false);

						// startVar may return null; the transient fields on the identifier node
						// are then cleared to null rather than left with stale values.
						RfProject.ElementContainer ec = project.startVar(id.getText(), t);
						((EAST)id).transientResult = (ec == null ? null : ec.element);
						((EAST)id).transientScope  = (ec == null ? null : ec.def);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (t != null)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Same shape as in_sequence_expr for a 229 node, differing only in the attached description.
	 */
	public final void in_unit_expr(AST _t) throws RecognitionException {

		AST in_unit_expr_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		WrapperType t = new WrapperType();

		try { // for error handling
			AST root = _t;
			match(_t, 229);
			_t = _t.getFirstChild();
			type_1(_t, t);
			_t = _retTree;
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 293: {
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if (id != null) {
						t.baseType = 2;
						t.comment = new CommentBlock("<i>PREDEFINED: </i>" + "Returns TRUE if argument is inside such a unit (at any depth). If 'name' is specified, it assigns the found 'unit' to 'name'.",
								null, false);

						RfProject.ElementContainer ec = project.startVar(id.getText(), t);
						((EAST)id).transientResult = (ec == null ? null : ec.element);
						((EAST)id).transientScope  = (ec == null ? null : ec.def);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (t != null)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Root rule: a 4 node with one or more load units (token 5) as children.
	 */
	public final void program(AST _t) throws RecognitionException {

		AST program_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 4);
			_t = _t.getFirstChild();
			{ // ( ... )+
			// Counts matched children so an empty list is an error while any later non-matching
			// child just ends the loop.
			int count = 0;
			do {
				if (_t == null) { _t = ASTNULL; }
				if (_t.getType() == 5) {
					load_unit(_t);
					_t = _retTree;
				} else {
					if (count >= 1) break; else throw getNoViableAltException(_t);
				}
				count++;
			} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * A 5 node holding one or more modules, each either token 6 or 7.
	 */
	public final void load_unit(AST _t) throws RecognitionException {

		AST load_unit_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 5);
			_t = _t.getFirstChild();
			{ // ( ... )+
			int count = 0;
			do {
				if (_t == null) { _t = ASTNULL; }
				if (_t.getType() == 6 || _t.getType() == 7) {
					module(_t);
					_t = _retTree;
				} else {
					if (count >= 1) break; else throw getNoViableAltException(_t);
				}
				count++;
			} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Dispatches on token type only; no node is consumed here, the chosen sub-rule consumes it.
	 */
	public final void module(AST _t) throws RecognitionException {

		AST module_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 6: {
				regular_module(_t);
				_t = _retTree;
				break;
			}
			case 7: {
				encrypted_module(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	public final void verilog_import_statement(AST _t) throws RecognitionException {

		AST verilog_import_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 23);
			_t = _t.getFirstChild();
			match(_t, 25);
			_t = _t.getNextSibling();
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Optional encapsulation prefix: a 361 child is walked first, while an immediate 293 means no
	 * prefix; the identifier is then required either way.
	 */
	public final void numeric_type_template_statement(AST _t) throws RecognitionException {

		AST numeric_type_template_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 49);
			_t = _t.getFirstChild();
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 293: {
				break;
			}
			case 361: {
				statement_encap(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			identifier(_t);
			_t = _retTree;
			template_parameters(_t);
			_t = _retTree;
			like(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	public final void c_export_statement(AST _t) throws RecognitionException {

		AST c_export_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 44);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 293: {
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	public final void verilog_time_statement(AST _t) throws RecognitionException {

		AST verilog_time_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 46);
			_t = _t.getFirstChild();
			// Two expressions are walked in order; a missing second one is a recognition error.
			expr(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	public final void vhdl_time_statement(AST _t) throws RecognitionException {

		AST vhdl_time_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 47);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * One-node dispatch over the simulator member kinds; any token outside the listed cases is an
	 * error.
	 */
	public final void simulator_member(AST _t) throws RecognitionException {

		AST simulator_member_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 82: {
				simulator_specifier(_t);
				_t = _retTree;
				break;
			}
			case 96: {
				vhdl_code(_t);
				_t = _retTree;
				break;
			}
			case 85: {
				verilog_code(_t);
				_t = _retTree;
				break;
			}
			case 97: {
				vhdl_function(_t);
				_t = _retTree;
				break;
			}
			case 86: {
				verilog_function(_t);
				_t = _retTree;
				break;
			}
			case 98: {
				vhdl_driver(_t);
				_t = _retTree;
				break;
			}
			case 99: {
				vhdl_procedure(_t);
				_t = _retTree;
				break;
			}
			case 89: {
				verilog_task(_t);
				_t = _retTree;
				break;
			}
			case 95: {
				verilog_variable(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	public final void vhdl_object(AST _t) throws RecognitionException {

		AST vhdl_object_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 48);
			_t = _t.getFirstChild();
			match(_t, 297);
			_t = _t.getNextSibling();
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	public final void method_export_statement(AST _t) throws RecognitionException {

		AST method_export_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 50);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			method_invocation_expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Leaf rule: matches a single 427 node with no children and moves to its sibling.
	 */
	public final void sln_preproc_trace_table_statement(AST _t) throws RecognitionException {

		AST sln_preproc_trace_table_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			match(_t, 427);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * After the name, a parameter list (381) and a result type (380) are each optional, but in
	 * that order; 3 or 380 after the name means the parameters were left out.
	 */
	public final void sln_function_statement(AST _t) throws RecognitionException {

		AST sln_function_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 492);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 381: {
				parameter_list(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 380: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 380: {
				result_type(_t);
				_t = _retTree;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Expects exactly the children 370 then 364 under a 368 node; any other sequence is an error.
	 */
	public final void replacement_term(AST _t) throws RecognitionException {

		AST replacement_term_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 368);
			_t = _t.getFirstChild();
			match(_t, 370);
			_t = _t.getNextSibling();
			match(_t, 364);
			_t = _t.getNextSibling();
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * Zero or more template parameters in any mix of 410 and 411; the first other token ends the
	 * list without error.
	 */
	public final void template_parameters(AST _t) throws RecognitionException {

		AST template_parameters_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			{ // ( ... )*
			while (true) {
				if (_t == null) { _t = ASTNULL; }
				if (_t.getType() == 410) {
					template_param_type(_t);
					_t = _retTree;
				} else if (_t.getType() == 411) {
					template_param_exp(_t);
					_t = _retTree;
				} else {
					break;
				}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	/**
	 * 227 is an ordinary call; 228 to 237, 266 and 507 all go to the special form, which includes
	 * the in-sequence, in-unit and bind rules above.
	 */
	public final void method_invocation_expr(AST _t) throws RecognitionException {

		AST method_invocation_expr_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 227: {
				regular_method_invocation_expr(_t);
				_t = _retTree;
				break;
			}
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
			case 266:
			case 507: {
				special_method_invocation_expr(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	public final void result_type(AST _t) throws RecognitionException {

		AST result_type_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 380);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

	public final void enum_item_list(AST _t) throws RecognitionException {

		AST enum_item_list_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 35);
			_t = _t.getFirstChild();
			{ // ( ... )*
			// Zero or more 36 items; an empty enum list is accepted.
			do {
				if (_t == null) { _t = ASTNULL; }
				if (_t.getType() == 36) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break;
				}

			} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}

}
