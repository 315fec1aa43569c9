package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
	private RfProject project = null;
	private boolean enabled = false;

	static final int MODE_NONE = 0;
	static final int KIND_VALUE = 1;

	private Stack<String> nameStack = new Stack<String>();

	public final void case_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST case_action_AST_in = _t;

		Runnable onExit = null;

		try { // for error handling
			match(_t, 144);
			_t = _t.getFirstChild();
			{
				// A missing first child is mapped to ASTNULL so the switch falls into the default
				// and raises a no-viable-alternative error instead of a null pointer.
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					// With token 145 first, no selector expression is walked and case_branch_list
					// starts at that node.
					case 145: {
						break;
					}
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
						{
							expr(_t);
							_t = _retTree;
						}
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			case_branch_list(_t);
			_t = _retTree;
			// Rewinds to the matched node and steps to its sibling, so the caller resumes after
			// the whole subtree whatever the children consumed.
			_t = case_action_AST_in;
			_t = _t.getNextSibling();
		} catch (antlr.RecognitionException ex) {
			// Outside guessing, errors are reported and walking resumes at the next sibling;
			// during guessing they are rethrown so the predicate fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
			} else {
				throw ex;
			}
			// In the handler _t may already point inside the subtree, so recovery skips only one
			// node from wherever matching stopped.
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (onExit != null) {
				onExit.run();
			}
		}
		_retTree = _t;
	}
	public final void while_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST while_action_AST_in = _t;

		Runnable onExit = null;

		try { // for error handling
			match(_t, 147);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			_t = while_action_AST_in;
			_t = _t.getNextSibling();
		} catch (antlr.RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
			} else {
				throw ex;
			}

			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (onExit != null) {
				onExit.run();
			}
		}
		_retTree = _t;
	}
	public final void repeat_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST repeat_action_AST_in = _t;

		Runnable onExit = null;

		try { // for error handling
			match(_t, 148);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			_t = repeat_action_AST_in;
			_t = _t.getNextSibling();
		} catch (antlr.RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
			} else {
				throw ex;
			}

			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (onExit != null) {
				onExit.run();
			}
		}
		_retTree = _t;
	}
	public final void for_from_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_from_action_AST_in = _t;

		{
			// One-element array so the local runnable class can see the flag set later inside the
			// try; a plain local boolean would have to be effectively final.
			final boolean[] started = new boolean[] { false };
			class for_from_action_finally_runnable implements java.lang.Runnable {
				public void run() {
					if (started[0]) {
						project.endActionBlock();
					}
				}
			}
			Runnable onExit = null;
			if (inputState.guessing() == 0) {
				onExit = new for_from_action_finally_runnable();
			}

			final WrapperType t = new WrapperType();

			antlr.collections.AST index_AST = null;
			antlr.collections.AST for_from_AST = (_t == ASTNULL) ? null : (antlr.collections.AST) _t;

			try { // for error handling
				match(_t, 149);
				_t = _t.getFirstChild();
				index_AST = (_t == ASTNULL) ? null : (antlr.collections.AST) _t;
				identifier(_t);
				_t = _retTree;
				for_from_interval(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						// The scope is opened after the interval is walked, so expressions in the
						// interval resolve in the enclosing scope rather than seeing the loop
						// variable.
						if (index_AST != null && for_from_AST != null) {
							final LineInfo i = lineInfoOf(for_from_AST);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) for_from_AST).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							// Set only after startActionBlock returns, so the finally callback
							// never ends a block that was not started.
							started[0] = true;
							((EAST) for_from_AST).transientScope = block;

							// declare the loop variable as an uint:
							t.line = lineInfoOf(index_AST);
							t.baseName = "uint";
							t.def = "uint";
							t.packageName = "main";
							t.baseType = 1;
							t.comment = new CommentBlock("Variable referring to index of the current item in loop.", null, false);
							// A null container from startVar leaves the identifier node without a
							// result or scope; later lookups must tolerate that.
							RfProject.ElementContainer varItem = project.startVar(index_AST.getText(), t);
							((EAST) index_AST).transientResult = varItem == null ? null : varItem.element;
							((EAST) index_AST).transientScope = varItem == null ? null : varItem.def;
						}
					} catch (final Exception ex) {
						// Semantic failures while building the model are handed to
						// userExceptionHandler and do not stop the walk; action_block below is
						// still visited.
						userExceptionHandler(ex);
					}
				}
				action_block(_t);
				_t = _retTree;

				_t = for_from_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}
	public final void for_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_action_AST_in = _t;

		{
			final boolean[] started = new boolean[] { false };
			class for_action_finally_runnable implements java.lang.Runnable {
				public void run() {
					if (started[0]) {
						project.endActionBlock();
					}
				}
			}
			Runnable onExit = null;
			if (inputState.guessing() == 0) {
				onExit = new for_action_finally_runnable();
			}
			antlr.collections.AST for_AST = (_t == ASTNULL) ? null : (antlr.collections.AST) _t;

			try { // for error handling
				match(_t, 152);
				_t = _t.getFirstChild();
				// The scope opens before the init, test and step clauses, so variables declared in
				// the init are visible in the test, the step and the body.
				if (inputState.guessing() == 0) {
					try {
						if (for_AST != null) {
							final LineInfo i = lineInfoOf(for_AST);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) for_AST).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							started[0] = true;
							((EAST) for_AST).transientScope = block;
						}
					} catch (final Exception ex) {
						userExceptionHandler(ex);
					}
				}
				for_init(_t);
				_t = _retTree;
				for_test(_t);
				_t = _retTree;
				for_step(_t);
				_t = _retTree;
				action_block(_t);
				_t = _retTree;
				_t = for_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}
	public final void for_each_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_each_action_AST_in = _t;

		{

			Runnable onExit = null;
			final WrapperType t = new WrapperType();
			AST itemName = null;
			AST indexName = null;
			boolean passed = false;
			final boolean[] started = new boolean[] { false };
			// The end callback exists only outside guessing mode, so a syntactic-predicate trial
			// never opens or closes a scope in the project.
			if (inputState.guessing() == 0) {
				onExit = new Runnable() {
					@Override
					public void run() {
						// Only closes a block that startActionBlock actually opened; if matching
						// fails before that call, or it throws, started stays false and the
						// enclosing project scope is left untouched.
						if (started[0]) {
							project.endActionBlock();
						}
					}
				};
			}
			try { // for error handling
				antlr.collections.AST for_each_AST = (_t == ASTNULL) ? null : (antlr.collections.AST) _t;
				match(_t, 156);
				_t = _t.getFirstChild();
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 158: {
							{
								item_type_1(_t, t);
								_t = _retTree;
							}
							// Set only outside guessing, so passed stays false during trials and
							// the item type is never taken as explicit there.
							if (inputState.guessing() == 0) {
								try {
									passed = true;
								} catch (final Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case 157:
						case 159:
						case 161:
						case 162:
						case 469: {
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
						case 157: {
							itemName = item_name(_t);
							_t = _retTree;
							break;
						}
						case 159:
						case 161:
						case 162:
						case 469: {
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
						case 159: {
							indexName = index_name(_t);
							_t = _retTree;
							break;
						}
						case 161:
						case 162:
						case 469: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
					}
				}
				for_each_interval(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						// The block's line span comes from the node after the interval, the first
						// node of the loop body, not from the loop node itself; if nothing
						// follows, no scope or loop variables are created.
						if (for_each_AST != null && _t != null) {
							final LineInfo i = lineInfoOf(_t);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) _t).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							started[0] = true;
							((EAST) for_each_AST).transientScope = block;
							// Without an explicit item or index name, the implicit variables "it"
							// and "index" are declared at the position of the loop body.
							final LineInfo il = itemName == null ? i : lineInfoOf(itemName);
							final LineInfo ia = indexName == null ? i : lineInfoOf(indexName);
							final String itemVarName = itemName == null ? "it" : itemName.getText();
							final String indexVarName = indexName == null ? "index" : indexName.getText();
							// initialize "it":
							t.line = il;
							t.comment =
									new CommentBlock(
											itemName == null ? "<i>PREDEFINED: </i>Variable referring to the current item in the list."
													: "Variable referring to the current item in the list.", null, false);
							// When no explicit item type was given, the item type is left blank
							// and getItem is set so the type is derived from the iterated
							// collection instead.
							if (!passed) { // else, we have a type inside the t object
								t.baseName = null;
								t.def = null;
								t.baseType = 0;
								t.getItem = true;
							} else {
								// An empty or null def falls back to the base name read by
								// item_type_1.
								t.def =
										t.def == null || t.def.length() == 0 ? t.baseName : t.def;
							}
							final RfProject.ElementContainer varItem =
									project.startItVar(itemVarName, t, RfProject.VariableKind.IT);
							if (itemName != null) {
								((EAST) itemName).transientResult = varItem == null ? null : varItem.element;
								((EAST) itemName).transientScope = varItem == null ? null : varItem.def;
							}

							// initialize "index" for "it":
							t.baseName = "uint";
							t.line = ia;
							t.def = "uint";
							t.packageName = "main";
							t.comment =
									new CommentBlock(
											indexName == null ? "<i>PREDEFINED: </i>Variable referring to index of the current item in the list."
													: "Variable referring to index of the current item in the list.", null, false);
							t.baseType = 1;
							final RfProject.ElementContainer varIndex =
									project.startItVar(indexVarName, t, RfProject.VariableKind.INDEX);
							if (indexName != null) {
								((EAST) indexName).transientResult = varIndex == null ? null : varIndex.element;
								((EAST) indexName).transientScope = varIndex == null ? null : varIndex.def;
							}
						}
					} catch (final Exception ex) {
						userExceptionHandler(ex);
					}
				}
				action_block(_t);
				_t = _retTree;
				_t = for_each_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				// Runs on success, on a reported recognition error and on a rethrow alike, so
				// every opened action block is closed exactly once.
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}
	public final void for_each_file_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_each_file_action_AST_in = _t;

		{
			AST fileName = null;
			final boolean[] started = new boolean[] { false };
			class for_each_file_action_finally_runnable implements java.lang.Runnable {
				public void run() {
					if (started[0]) {
						project.endActionBlock();
					}
				}
			}
			Runnable onExit = null;
			if (inputState.guessing() == 0) {
				onExit = new for_each_file_action_finally_runnable();
			}
			try { // for error handling
				antlr.collections.AST for_each_file_AST = (_t == ASTNULL) ? null : (antlr.collections.AST) _t;
				match(_t, 163);
				_t = _t.getFirstChild();
				{
					// The optional name is consumed only when present; any token that can start an
					// expression is accepted and left for expr.
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 164: {
							fileName = for_each_file_name(_t);
							_t = _retTree;
							break;
						}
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
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
					}
				}
				expr(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						if (for_each_file_AST != null) {
							final LineInfo i = lineInfoOf(for_each_file_AST);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) for_each_file_AST).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							started[0] = true;
							((EAST) for_each_file_AST).transientScope = block;
							final LineInfo il = fileName == null ? i : lineInfoOf(fileName);
							final String itemVarName = fileName == null ? "it" : fileName.getText();
							// Fresh type objects per variable, so the item and index declarations
							// share no mutable state.
							final WrapperType tt = new WrapperType();
							// initialize "it":
							tt.line = il;
							tt.comment =
									new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item.", null, false);
							tt.baseName = "string";
							tt.def = "string";
							tt.baseType = 2;
							tt.getItem = true;
							project.startItVar(itemVarName, tt, RfProject.VariableKind.IT);
							final WrapperType ttt = new WrapperType();
							// initialize "index" for "it":
							ttt.line = il;
							ttt.comment =
									new CommentBlock(
											"<i>PREDEFINED: </i>Variable referring to index of the current item in the list.", null,
											false);
							ttt.baseName = "uint";
							ttt.def = "uint";
							ttt.baseType = 1;
							// The index name is always "index" here; this loop form accepts no
							// user-chosen index name.
							project.startItVar("index", ttt, RfProject.VariableKind.INDEX);

						}
					} catch (final Exception ex) {
						userExceptionHandler(ex);
					}
				}
				action_block(_t);
				_t = _retTree;
				_t = for_each_file_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}
	public final void for_each_line_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_each_line_action_AST_in = _t;

		{
			AST lineName = null;

			final boolean[] started = new boolean[] { false };

			Runnable onExit = null;
			if (inputState.guessing() == 0) {
				onExit = new Runnable() {
					@Override
					public void run() {
						if (started[0]) {
							project.endActionBlock();
						}
					}
				};
			}

			try { // for error handling
				antlr.collections.AST for_each_line_AST = (_t == ASTNULL) ? null : (antlr.collections.AST) _t;
				match(_t, 165);
				_t = _t.getFirstChild();
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 166: {
							lineName = for_each_line_name(_t);
							_t = _retTree;
							break;
						}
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
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
					}
				}
				expr(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						if (for_each_line_AST != null) {
							final LineInfo i = lineInfoOf(for_each_line_AST);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) for_each_line_AST).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							started[0] = true;
							((EAST) for_each_line_AST).transientScope = block;
							final LineInfo il = lineName == null ? i : lineInfoOf(lineName);
							final String itemVarName = lineName == null ? "it" : lineName.getText();
							final WrapperType tt = new WrapperType();
							// initialize "it":
							tt.line = il;
							tt.comment =
									new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item.", null, false);
							tt.baseName = "string";
							tt.def = "string";
							tt.baseType = 2;
							tt.getItem = true;
							project.startItVar(itemVarName, tt, RfProject.VariableKind.IT);
							final WrapperType ttt = new WrapperType();
							// initialize "index" for "it":
							ttt.line = il;
							ttt.comment =
									new CommentBlock(
											"<i>PREDEFINED: </i>Variable referring to index of the current item in the list.", null,
											false);
							ttt.baseName = "uint";
							ttt.def = "uint";
							ttt.baseType = 1;
							// The index name is always "index" here; this loop form accepts no
							// user-chosen index name.
							project.startItVar("index", ttt, RfProject.VariableKind.INDEX);

						}
					} catch (final Exception ex) {
						userExceptionHandler(ex);
					}
				}
				action_block(_t);
				_t = _retTree;
				_t = for_each_line_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}
	/**
	 * Has no children, so only the node itself is matched and skipped.
	 */
	public final void break_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		Runnable onExit = null;

		try { // for error handling
			match(_t, 167);
			_t = _t.getNextSibling();
		} catch (antlr.RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
			} else {
				throw ex;
			}

			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (onExit != null) {
				onExit.run();
			}
		}
		_retTree = _t;
	}

}
