package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker over the parsed AST that records expects, imports and actions into the project
 * model. Every rule method takes the subtree root in _t and leaves the next node to visit in
 * _retTree, so callers must read _retTree after each call.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

	private RfProject project = null;

	private boolean enabled = false;

	static final int MODE_OFF = 0;

	static final int MODE_ON = 1;

	private static final String currentItemDescription2 = "Variable referring to the current item.";

	/**
	 * Handles the three expect forms: a named member reference (78), an anonymous temporal expect
	 * (79), and a named expect with body (80).
	 */
	public final void assume_struct_member(AST _t) throws RecognitionException {

		Runnable cleanup = null;
		AST f = null;

		String dutErrDef = null;
		// This is the default passed to startExpect when no expect_body is present. Only the
		// named-expect branch overwrites it with the value parsed from the body.
		int expDef = 372;
		// Starts true and is switched to false only when a dut_error action follows. That flag is
		// what startExpect receives as verify.
		boolean verify = true;
		LineInfo endLineInfo = null;
		CommentBlock comment = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			// A named reference holding only an identifier. It has no temporal expression or
			// dut_error, so verify stays true and dutErrDef stays null.
			case 78: {
				// The subtree root is saved so the walk can resume at its sibling after the
				// children have been consumed.
				AST __t37 = _t;
				f = _t == ASTNULL ? null : (AST) _t;
				match(_t, 78);
				_t = _t.getFirstChild();
				AST tmp24_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;

				_t = __t37;
				_t = _t.getNextSibling();
				// Model updates run only when not guessing, so a speculative pass over the tree
				// never registers elements in the project.
				if (this.inputState.guessing() == 0) {

					{
						try {
							// tmp24_AST_in is null when the identifier child was the ASTNULL
							// placeholder. No named element is registered in that case.
							if (f != null && tmp24_AST_in != null) {
								LineInfo startLineInfo = lineInfoOf(f);
								endLineInfo = adjustLineInfo(parseLineInfo(((EAST) f).getMeta("endLineInfo")));
								comment = getCommentAtLine(startLineInfo, 0, true, startLineInfo, true);
								// The container returned here ties the tree nodes back to the
								// model. The definition goes on the expect node and the identifier
								// node, and the element goes on the identifier. When the container
								// is null, all three are cleared to null.
								RfProject.ElementContainer cont = project.startExpect(false, tmp24_AST_in.getText(),
										null, verify, dutErrDef, expDef, startLineInfo, endLineInfo,
										comment, ((EAST) f).getReparseStack());
								((EAST) f).transientScope = (cont == null ? null : cont.def);
								((EAST) tmp24_AST_in).transientResult = (cont == null ? null : cont.element);
								((EAST) tmp24_AST_in).transientScope = (cont == null ? null : cont.def);
							}

						} catch (Exception wEx) {
							// A failure while building the model is passed to the user handler and
							// never aborts the walk. The tree cursor has already moved on at this
							// point.
							userExceptionHandler(wEx);
						}
					}

				}
				break;
			}
			// An anonymous expect has no identifier. It is registered with a null name and the
			// temporal expression text stored in the node's "texp" meta.
			case 79: {
				AST __t39 = _t;
				f = _t == ASTNULL ? null : (AST) _t;
				match(_t, 79);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					// Types 134 and 135 start the optional dut_error clause. Types 3 and 187 mean
					// the clause is absent, so the walk falls through to the next optional part.
					case 134:
					case 135: {
						dutErrDef = dut_error_action(_t);
						_t = _retTree;
						if (this.inputState.guessing() == 0) {

							{
								try {
									verify = false;
								} catch (Exception wEx) {
									userExceptionHandler(wEx);
								}
							}

						}
						break;
					}
					case 3:
					case 187: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					// Type 3 marks the end of the children. Type 187 introduces the optional using
					// clause for temporal operators.
					case 3: {
						break;
					}
					case 187: {
						using_temporal_operators(_t);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}

				_t = __t39;
				_t = _t.getNextSibling();
				if (this.inputState.guessing() == 0) {

					{
						try {
							if (f != null) {
								LineInfo startLineInfo = lineInfoOf(f);
								endLineInfo = adjustLineInfo(parseLineInfo(((EAST) f).getMeta("endLineInfo")));
								comment = getCommentAtLine(startLineInfo, 0, true, startLineInfo, true);
								// The anonymous form always passes the fixed 378 in place of
								// expDef. Its returned container is not kept, so no transient
								// fields are set on the tree.
								project.startExpect(false, null, ((EAST) f).getMeta("texp"), verify, dutErrDef,
										378, startLineInfo, endLineInfo, comment,
										((EAST) f).getReparseStack());
							}

						} catch (Exception wEx) {
							userExceptionHandler(wEx);
						}
					}

				}
				break;
			}
			case 80: {
				AST __t41 = _t;
				f = _t == ASTNULL ? null : (AST) _t;
				match(_t, 80);
				_t = _t.getFirstChild();
				AST tmp25_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				// The body's return value replaces the default 372. It is handed to startExpect
				// for this form.
				expDef = expect_body(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case 134:
					case 135: {
						dutErrDef = dut_error_action(_t);
						_t = _retTree;
						if (this.inputState.guessing() == 0) {

							{
								try {
									verify = false;
								} catch (Exception wEx) {
									userExceptionHandler(wEx);
								}
							}

						}
						break;
					}
					case 3:
					case 187: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case 3: {
						break;
					}
					case 187: {
						using_temporal_operators(_t);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}

				_t = __t41;
				_t = _t.getNextSibling();
				if (this.inputState.guessing() == 0) {

					{
						try {
							// The same model update as the member-reference case, except that the
							// temporal expression from "texp" is also passed along.
							if (f != null && tmp25_AST_in != null) {
								LineInfo startLineInfo = lineInfoOf(f);
								endLineInfo = adjustLineInfo(parseLineInfo(((EAST) f).getMeta("endLineInfo")));
								comment = getCommentAtLine(startLineInfo, 0, true, startLineInfo, true);
								RfProject.ElementContainer cont = project.startExpect(false, tmp25_AST_in.getText(),
										((EAST) f).getMeta("texp"), verify, dutErrDef, expDef, startLineInfo,
										endLineInfo, comment, ((EAST) f).getReparseStack());
								((EAST) f).transientScope = (cont == null ? null : cont.def);
								((EAST) tmp25_AST_in).transientResult = (cont == null ? null : cont.element);
								((EAST) tmp25_AST_in).transientScope = (cont == null ? null : cont.def);
							}

						} catch (Exception wEx) {
							userExceptionHandler(wEx);
						}
					}

				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			// Errors are only reported and skipped while not guessing. During a syntactic
			// predicate the exception is rethrown so the enclosing guess can fail and try another
			// alternative.
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					// Recovery moves past the node that failed. The walk then goes on with its
					// sibling instead of stopping the whole file.
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks an import node (21) with one or more file-name children (24). Each name is registered
	 * with the line of the import statement, not the line of the name itself.
	 */
	public final void regular_import_statement(AST _t) throws RecognitionException {

		Runnable cleanup = null;
		AST f = null;

		try { // for error handling
			AST __t264 = _t;
			f = _t == ASTNULL ? null : (AST) _t;
			match(_t, 21);
			_t = _t.getFirstChild();
			{
				int _cnt266 = 0;
				_loop266: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == 24)) {
						AST tmp126_AST_in = _t;
						match(_t, 24);
						_t = _t.getNextSibling();
						if (this.inputState.guessing() == 0) {

							{
								try {
									if (f != null && tmp126_AST_in != null) {
										LineInfo startLineInfo = lineInfoOf(f);
										project.startImport(tmp126_AST_in.getText(), startLineInfo);
									}

								} catch (Exception wEx) {
									userExceptionHandler(wEx);
								}
							}

						}
					} else {
						// The loop must match at least one name. An import with no names is a
						// parse error, while a non-name after one or more names ends the loop
						// normally.
						if (_cnt266 >= 1) {
							break _loop266;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt266++;
				} while (true);
			}
			_t = __t264;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Same as a regular import, but rooted at node type 22. Names are registered through the same
	 * startImport call, so the model does not tell the two kinds apart here.
	 */
	public final void cyclic_import_statement(AST _t) throws RecognitionException {

		Runnable cleanup = null;
		AST f = null;

		try { // for error handling
			AST __t268 = _t;
			f = _t == ASTNULL ? null : (AST) _t;
			match(_t, 22);
			_t = _t.getFirstChild();
			{
				int _cnt270 = 0;
				_loop270: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == 24)) {
						AST tmp127_AST_in = _t;
						match(_t, 24);
						_t = _t.getNextSibling();
						if (this.inputState.guessing() == 0) {

							{
								try {
									if (f != null && tmp127_AST_in != null) {
										LineInfo startLineInfo = lineInfoOf(f);
										project.startImport(tmp127_AST_in.getText(), startLineInfo);
									}

								} catch (Exception wEx) {
									userExceptionHandler(wEx);
								}
							}

						}
					} else {
						if (_cnt270 >= 1) {
							break _loop270;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt270++;
				} while (true);
			}
			_t = __t268;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a compute action. The single child is either one expression or an expression list
	 * (types 185 to 187).
	 */
	public final void compute_action(AST _t) throws RecognitionException {

		Runnable cleanup = null;
		try { // for error handling
			AST __t396 = _t;
			match(_t, 105);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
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
				case 507: {
					expr(_t);
					_t = _retTree;
					break;
				}
				case 185:
				case 186:
				case 187: {
					expr_list(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}

			_t = __t396;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a return action. The expression is optional, and type 3 means a bare return with no
	 * value.
	 */
	public final void return_action(AST _t) throws RecognitionException {

		Runnable cleanup = null;

		try { // for error handling
			AST __t398 = _t;
			match(_t, 106);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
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
				case 507: {
					expr(_t);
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
			}

			_t = __t398;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Each assignment operator (112 to 125) has exactly two expression children, the target and
	 * then the value. Only the tree structure is checked and nothing is recorded.
	 */
	public final void assign_action(AST _t) throws RecognitionException {

		Runnable cleanup = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 112: {
				AST __t400 = _t;
				match(_t, 112);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				// After the second expression the walk continues from the saved root's sibling,
				// not from _retTree.
				AST lastTree = _retTree;
				_t = __t400;
				_t = _t.getNextSibling();
				break;
			}
			case 113: {
				AST __t401 = _t;
				match(_t, 113);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t401;
				_t = _t.getNextSibling();
				break;
			}
			case 114: {
				AST __t402 = _t;
				match(_t, 114);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t402;
				_t = _t.getNextSibling();
				break;
			}
			case 115: {
				AST __t403 = _t;
				match(_t, 115);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t403;
				_t = _t.getNextSibling();
				break;
			}
			case 116: {
				AST __t404 = _t;
				match(_t, 116);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t404;
				_t = _t.getNextSibling();
				break;
			}
			case 117: {
				AST __t405 = _t;
				match(_t, 117);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t405;
				_t = _t.getNextSibling();
				break;
			}
			case 118: {
				AST __t406 = _t;
				match(_t, 118);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t406;
				_t = _t.getNextSibling();
				break;
			}
			case 119: {
				AST __t407 = _t;
				match(_t, 119);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t407;
				_t = _t.getNextSibling();
				break;
			}
			case 120: {
				AST __t408 = _t;
				match(_t, 120);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t408;
				_t = _t.getNextSibling();
				break;
			}
			case 121: {
				AST __t409 = _t;
				match(_t, 121);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t409;
				_t = _t.getNextSibling();
				break;
			}
			case 122: {
				AST __t410 = _t;
				match(_t, 122);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t410;
				_t = _t.getNextSibling();
				break;
			}
			case 123: {
				AST __t411 = _t;
				match(_t, 123);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t411;
				_t = _t.getNextSibling();
				break;
			}
			case 124: {
				AST __t412 = _t;
				match(_t, 124);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t412;
				_t = _t.getNextSibling();
				break;
			}
			case 125: {
				AST __t413 = _t;
				match(_t, 125);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t413;
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a try action. The first action block is required, and a second block (type 100) is
	 * optional.
	 */
	public final void try_action(AST _t) throws RecognitionException {

		Runnable cleanup = null;

		try { // for error handling
			AST __t419 = _t;
			match(_t, 126);
			_t = _t.getFirstChild();
			action_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 100: {
					action_block(_t);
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
			}

			_t = __t419;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}

}
