package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker that builds the reflection model from the parsed AST.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

  private RfProject project = null;

  private boolean enabled = false;

  static final int MODE_NONE = 0;
  static final int KIND_VALUE = 1;

  public static final BitSet _tokenSet_1 = new BitSet(tokenSet1Bits());

  public static final BitSet _tokenSet_5 = new BitSet(tokenSet5Bits());

	public final void continue_action(AST _t) throws RecognitionException {

		// The _AST_in and _run locals follow the common rule template; _run stays null here, so
		// the finally block does nothing.
		AST continue_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable continue_action_run = null;
		try { // for error handling
			match(_t, 168);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// While guessing, errors must propagate so the enclosing predicate can fail; only a
			// real walk reports the error and skips one sibling to resync.
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (continue_action_run != null) {
				continue_action_run.run();
			}
		}
		// Callers read the walker position from _retTree, not from a return value, so it must be
		// set on every path, including after an error.
		this._retTree = _t;
	}

/** This rule only recognizes syntax rules of the force action*/
	public final void force_action(AST _t) throws RecognitionException {

		AST force_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable force_action_run = null;
		try { // for error handling
			// Remember the parent node so that, after walking its children, the cursor moves to
			// the parent's next sibling rather than continuing inside the subtree.
			AST __t488 = _t;
			match(_t, 169);
			_t = _t.getFirstChild();
			// A childless node gives null; ASTNULL stands in so getType() can be called and the
			// switch reaches the no-viable-alternative branch.
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 226: {
				port_access_expr(_t);
				_t = this._retTree;

				// check whether a bit slice expression follows
				boolean cond0 = false;
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() == 246) {
					AST tmp98_AST_in = _t;
					cond0 = true;
					// Syntactic predicate: raising the guessing level makes inner rules rethrow
					// instead of reporting, and skips all model-building actions, so the lookahead
					// has no side effects.
					inputState.incGuessing();
					try {
						match(_t, 246);
						_t = _t.getNextSibling();
					} catch (RecognitionException pe) {
						cond0 = false;
					}
					// The predicate only tests whether 246 matches; the cursor is rewound so
					// bit_slice_expr consumes the same node for real.
					_t = tmp98_AST_in;
					inputState.decGuessing(cond0);
				}
				if (cond0) {
					bit_slice_expr(_t);
					_t = this._retTree;
				} else if (_t.getType() == 247) {
					slice(_t);
					_t = this._retTree;
				} else if (!_tokenSet_5.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
				expr(_t);
				// The bit-slice or slice is optional: the branch only falls through to expr when
				// the current type is in _tokenSet_5, otherwise there is no viable alternative.
				_t = this._retTree;

				break;
			}
			case 297: {
				match(_t, 297);
				_t = _t.getNextSibling();
				expr(_t);
				_t = this._retTree;

				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t488;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (force_action_run != null) {
				force_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void release_action(AST _t) throws RecognitionException {

		AST release_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable release_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 170);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 226: {
				port_access_expr(_t);
				_t = this._retTree;
				break;
			}
			case 297: {
				match(_t, 297);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (release_action_run != null) {
				release_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void emit_action(AST _t) throws RecognitionException {

		AST emit_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable emit_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 171);
			_t = _t.getFirstChild();
			event(_t);
			_t = this._retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// Type 3 marks the end of the children here, so an emit with only an event and no
			// argument list is accepted.
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187: {
				expr_list(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (emit_action_run != null) {
				emit_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void all_of_action(AST _t) throws RecognitionException {

		AST all_of_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable all_of_action_run = null;
		// A one-element array lets the anonymous Runnable see a flag that is set later; a plain
		// local would have to be effectively final.
		final boolean[] blockStarted = new boolean[1];
		// The closing Runnable exists only on a real walk, matching the fact that the block is
		// only started when not guessing.
		if (inputState.guessing() == 0) {
			// closes the action block opened by this rule
			all_of_action_run = new Runnable() {
				@Override
				public void run() {
					// endActionBlock is called only if startActionBlock succeeded, keeping start
					// and end calls on the project balanced even when an exception skips the
					// start.
					if (blockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		try { // for error handling
			AST __t = _t;
			match(_t, 172);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					// A null input (ASTNULL at entry) opens no block, so blockStarted stays false
					// and the finally does not close anything.
					if (all_of_action_AST_in != null) {
						LineInfo startInfo = getLineInfo(all_of_action_AST_in);
						// The end position comes from the "endLineInfo" metadata on the node, so
						// the block spans the whole construct rather than only its first token.
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) all_of_action_AST_in).getMeta("endLineInfo")));
						RfDefElement element = project.startActionBlock(new WrapperActionBlock(startInfo, endInfo,
								RfActionBlockLayer.ActionKind.OTHER), false);
						element.setLayerKind(172);
						// Set only after startActionBlock returns; if it throws,
						// userExceptionHandler runs and no matching end is issued.
						blockStarted[0] = true;
						((EAST) all_of_action_AST_in).transientScope = element;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			// Child actions are walked while the current type is in _tokenSet_1; they are all
			// nested inside the block opened above.
			_loop: do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_tokenSet_1.member(_t.getType())) {
					action(_t);
					_t = this._retTree;
				} else {
					break _loop;
				}
			} while (true);
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (all_of_action_run != null) {
				all_of_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void first_of_action(AST _t) throws RecognitionException {

		AST first_of_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable first_of_action_run = null;
		final boolean[] blockStarted = new boolean[1];
		if (inputState.guessing() == 0) {
			// closes the action block opened by this rule
			first_of_action_run = new Runnable() {
				@Override
				public void run() {
					if (blockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		try { // for error handling
			AST __t = _t;
			match(_t, 173);
			_t = _t.getFirstChild();
			// Same pattern as all_of_action, with layer kind 173 instead of 172.
			if (inputState.guessing() == 0) {
				try {
					if (first_of_action_AST_in != null) {
						LineInfo startInfo = getLineInfo(first_of_action_AST_in);
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) first_of_action_AST_in).getMeta("endLineInfo")));
						RfDefElement element = project.startActionBlock(new WrapperActionBlock(startInfo, endInfo,
								RfActionBlockLayer.ActionKind.OTHER), false);
						element.setLayerKind(173);
						blockStarted[0] = true;
						((EAST) first_of_action_AST_in).transientScope = element;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			_loop: do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_tokenSet_1.member(_t.getType())) {
					action(_t);
					_t = this._retTree;
				} else {
					break _loop;
				}
			} while (true);
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (first_of_action_run != null) {
				first_of_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void wait_action(AST _t) throws RecognitionException {

		AST wait_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable wait_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 174);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// Type 3 here allows wait and sync without a temporal expression.
			case 3: {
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
			case 421:
			case 422: {
				temporal_expr(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (wait_action_run != null) {
				wait_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void sync_action(AST _t) throws RecognitionException {

		AST sync_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable sync_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 175);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3: {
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
			case 421:
			case 422: {
				temporal_expr(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (sync_action_run != null) {
				sync_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void state_machine_action(AST _t) throws RecognitionException {

		AST state_machine_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable state_machine_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 176);
			_t = _t.getFirstChild();
			expr(_t);
			_t = this._retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// The final state is optional: 177 takes final_state, 178 skips straight to the
			// transition list.
			case 177: {
				final_state(_t);
				_t = this._retTree;
				break;
			}
			case 178: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			state_transition_list(_t);
			_t = this._retTree;
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (state_machine_action_run != null) {
				state_machine_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void report_action(AST _t) throws RecognitionException {

		AST report_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable report_action_run = null;
		try { // for error handling
			match(_t, 107);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (report_action_run != null) {
				report_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void expansion_literal_action(AST _t) throws RecognitionException {

		AST expansion_literal_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable expansion_literal_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 182);
			_t = _t.getFirstChild();
			_loop: do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_tokenSet_5.member(_t.getType())) {
					expr(_t);
					_t = this._retTree;
				} else {
					break _loop;
				}
			} while (true);
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (expansion_literal_action_run != null) {
				expansion_literal_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void sdl_do_action(AST _t) throws RecognitionException {

		AST sdl_do_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable sdl_do_action_run = null;
		// The type describes the invoked scenario as "serial" with this node's line, and is passed
		// only to the block form of the invocation.
		WrapperType type = new WrapperType();
		RfDefElement element = null;
		final boolean[] blockStarted = new boolean[1];
		if (inputState.guessing() == 0) {
			// closes the action block opened by the invoked scenario block
			sdl_do_action_run = new Runnable() {
				@Override
				public void run() {
					if (blockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		try { // for error handling
			AST __t = _t;
			match(_t, 470);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (sdl_do_action_AST_in != null) {
						type.def = "serial";
						// Keeps an existing line if one was set; on a fresh WrapperType the node's
						// own line is used.
						type.line = type.line == null ? getLineInfo(sdl_do_action_AST_in) : type.line;
						type.isNotSDLParam = true;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 474: {
				sdl_scenario_invocation(_t, null, null, null);
				_t = this._retTree;
				break;
			}
			case 478: {
				element = sdl_scenario_invocation_block(_t, null, type, null, null);
				_t = this._retTree;
				if (inputState.guessing() == 0) {
					try {
						// Only the block form can open an action block; a null element means none
						// was opened, so the finally must not close one.
						blockStarted[0] = element != null;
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
			_t = __t;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// Stored after the walk so the node's transientScope points at the block
					// element, or null for the plain invocation form.
					if (sdl_do_action_AST_in != null) {
						((EAST) sdl_do_action_AST_in).transientScope = element;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (sdl_do_action_run != null) {
				sdl_do_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void else_action(AST _t) throws RecognitionException {

		AST else_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable else_action_run = null;
		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			// An else is either a plain action block (100) or a chained if (143); any other type
			// is a recognition error.
			switch (_t.getType()) {
			case 100: {
				action_block(_t);
				_t = this._retTree;
				break;
			}
			case 143: {
				if_action(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (else_action_run != null) {
				else_action_run.run();
			}
		}
		this._retTree = _t;
	}

	public final void case_branch(AST _t) throws RecognitionException {

		Runnable case_branch_run = null;
		// The action layer stack depth at entry; anything above it when the branch finishes was
		// opened by this branch.
		final int stackSize = project.getActionLayerStackSize();
		final AST caseNode = _t;
		if (inputState.guessing() == 0) {
			// closes an action block left open by this branch
			case_branch_run = new Runnable() {
				@Override
				public void run() {
					// Closes one open block only if the stack grew, using the case node's
					// "endLineInfo" as the end position.
					if (caseNode != null && stackSize < project.getActionLayerStackSize()) {
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) caseNode).getMeta("endLineInfo")));
						project.endActionBlockIsA(endInfo);
					}
				}
			};
		}
		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 146: {
				AST __t = _t;
				match(_t, 146);
				_t = _t.getFirstChild();
				expr(_t);
				_t = this._retTree;
				action_block(_t);
				_t = this._retTree;
				_t = __t;
				_t = _t.getNextSibling();
				// Closes the block as soon as the branch's action block is walked; the finally
				// repeats the check, and the stack-size test keeps it from closing a second block
				// unless the stack is still above the entry depth.
				if (inputState.guessing() == 0) {
					try {
						if (caseNode != null && stackSize < project.getActionLayerStackSize()) {
							LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) caseNode).getMeta("endLineInfo")));
							project.endActionBlockIsA(endInfo);
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 423: {
				// Preprocessor-guarded branches have their own rules and do not take the close
				// step above, though the finally still checks the stack.
				preproc_ifdef_case_branch(_t);
				_t = this._retTree;
				break;
			}
			case 424: {
				preproc_ifndef_case_branch(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (case_branch_run != null) {
				case_branch_run.run();
			}
		}
		this._retTree = _t;
	}

	public final String method_call_action_1(AST _t) throws RecognitionException {
		// Stays null if the walk fails, because the error is reported and the value from the
		// nested rule is never assigned.
		String name = null;

		AST method_call_action_1_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable method_call_action_1_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 140);
			_t = _t.getFirstChild();
			name = regular_method_invocation_expr_1(_t);
			_t = this._retTree;
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (method_call_action_1_run != null) {
				method_call_action_1_run.run();
			}
		}
		this._retTree = _t;
		return name;
	}

	public final String regular_method_invocation_expr_1(AST _t) throws RecognitionException {
		String name = null;

		AST regular_method_invocation_expr_1_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable regular_method_invocation_expr_1_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 227);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = this._retTree;
			// The returned name comes from the argument list walk, not from identifier, whose
			// value is discarded.
			name = expr_list_ext_1(_t);
			_t = this._retTree;
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (regular_method_invocation_expr_1_run != null) {
				regular_method_invocation_expr_1_run.run();
			}
		}
		this._retTree = _t;
		return name;
	}

	public final void method_invocation(AST _t) throws RecognitionException {

		AST method_invocation_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable method_invocation_run = null;
		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			// Dispatch on the invocation node type: plain invocations, access forms (238 to 240),
			// port invocation (241) and HDL invocation (242).
			switch (_t.getType()) {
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
			case 266:
			case 507: {
				method_invocation_expr(_t);
				_t = this._retTree;
				break;
			}
			case 238:
			case 239:
			case 240: {
				method_access_expr(_t);
				_t = this._retTree;
				break;
			}
			case 241: {
				method_port_invocation_expr(_t);
				_t = this._retTree;
				break;
			}
			case 242: {
				hdl_method_invocation_expr(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (method_invocation_run != null) {
				method_invocation_run.run();
			}
		}
		this._retTree = _t;
	}
}
