package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker that reads a parsed tree and feeds declarations, constraints and conditional regions
 * into the project model; every model call is skipped while inputState.guessing() is nonzero, so
 * trial matches leave the project unchanged.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
	/**
	 * Shared with RfMethod; the same set is used without copying.
	 */
	private static Set<String>	pseudoListMethodsDeclaringIt	= RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;

	private RfProject	project	= null;
	private boolean		enabled	= false;

	final static int	MODE_NONE	= 0;
	final static int	KIND_VALUE	= 1;

	private int	inactiveDepth	= 0;

	/**
	 * Token sets used to test which alternative can start at the current node; they must stay in
	 * step with the token types of the grammar.
	 */
	public static final BitSet _tokenSet_5 = new BitSet(tokenSet5_());

	public static final BitSet _tokenSet_12 = new BitSet(tokenSet12_());

	public final void preproc_expr_block(AST _t, boolean is_used) throws RecognitionException {
		try { // for error handling
			// ASTNULL stands in for a missing node, so the switch falls to the default and reports
			// no viable alternative instead of a null dereference.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			{
				expr_list(_t, is_used);
				_t = _retTree;
				break;
			}
			// Token 366 is matched alone and yields no content.
			case 366:
			{
				match(_t, 366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			// Errors are reported and one sibling skipped only outside guessing; while guessing
			// they are rethrown so the caller can try another alternative.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		// Subrules pass their stopping position back through _retTree, which callers read right
		// after each call.
		_retTree = _t;
	}

	public final String preproc_ifdef_expr_ext_1(AST _t) throws RecognitionException {
		String content = null;

		AST ifdef = null;

		try { // for error handling
			{
			{
			AST __t1377 = _t;
			ifdef = _t == ASTNULL ? null : _t;
			match(_t, 185);
			_t = _t.getFirstChild();
			preproc_id(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			case 366:
			{
				content = preproc_expr_block_ext_1(_t);
				_t = _retTree;
				break;
			}
			// Token 3 marks the end of the directive's children, so a directive with no body is
			// accepted and returns null content.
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
			// Return to the directive node and move to its sibling, so the caller continues after
			// the whole subtree whatever was matched inside.
			_t = __t1377;
			_t = _t.getNextSibling();
			}
			if (inputState.guessing() == 0) {
					try {
						// register the conditional block
						if (inactiveDepth == 0 && ifdef != null) {
							// Line data comes from metadata attached to the directive node by an
							// earlier stage; any failure while reading it goes to
							// userExceptionHandler and parsing continues.
							project.addInactiveCode(((EAST) ifdef).getMeta("ifLine"),
												parseLineInfo(((EAST) ifdef).getMeta("elseLineInfo")),
												parseLineInfo(((EAST) ifdef).getMeta("endLineInfo")),
												((EAST) ifdef).getMeta("active"));
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return content;
	}

	public final String preproc_ifndef_expr_ext_1(AST _t) throws RecognitionException {
		String content = null;

		AST ifndef = null;

		try { // for error handling
			{
			{
			AST __t1382 = _t;
			ifndef = _t == ASTNULL ? null : _t;
			match(_t, 186);
			_t = _t.getFirstChild();
			preproc_id(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			case 366:
			{
				content = preproc_expr_block_ext_1(_t);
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
			_t = __t1382;
			_t = _t.getNextSibling();
			}
			if (inputState.guessing() == 0) {
					try {
						// register the conditional block
						if (inactiveDepth == 0 && ifndef != null) {
							project.addInactiveCode(((EAST) ifndef).getMeta("ifLine"),
												parseLineInfo(((EAST) ifndef).getMeta("elseLineInfo")),
												parseLineInfo(((EAST) ifndef).getMeta("endLineInfo")),
												((EAST) ifndef).getMeta("active"));
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return content;
	}

	public final String preproc_expr_block_ext_1(AST _t) throws RecognitionException {
		String content = null;

		try { // for error handling
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			{
				content = expr_list_ext_1(_t);
				_t = _retTree;
				break;
			}
			// Token 366 gives null content rather than an empty string.
			case 366:
			{
				match(_t, 366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return content;
	}

	public final List<AST> expr_list_ext_2(AST _t) throws RecognitionException {
		List<AST> contentNodes = new ArrayList<AST>();

		AST scope = null;
		// One-element array so the post action sees the depth taken before each element of the
		// list, not only the depth on entry.
		final int[] _sp = new int[1];
		_sp[0] = project.getActionLayerStackSize();

		final AST fscope = _t;
		Runnable postAction = null;
		if (inputState.guessing() == 0) {
			postAction = new Runnable() {
					@Override
					public void run() {
						// Closes what the last element may still hold open, using the list's end
						// line; runs from finally so recognition errors do not leave a layer on
						// the stack.
						if (fscope != null && _sp[0] < project.getActionLayerStackSize()) {
							LineInfo endLi = adjustLineInfo(parseLineInfo(((EAST)fscope).getMeta("endLineInfo")));
							project.endActionBlockIsA(endLi);
						}
					}
				};
		}

		try { // for error handling
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			{
				contentNodes = preproc_ifdef_expr_ext_2(_t);
				_t = _retTree;
				break;
			}
			case 186:
			{
				contentNodes = preproc_ifndef_expr_ext_2(_t);
				_t = _retTree;
				break;
			}
			case 187:
			{
				{
				AST __t506 = _t;
				match(_t, 187);
				_t = _t.getFirstChild();
				{
				_loop508:
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_5.member(_t.getType()))){
						if (inputState.guessing() == 0) {
							try {
								// Depth taken before each expression, so the check below closes
								// only layers opened by that expression.
								_sp[0] = project.getActionLayerStackSize();
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						scope = (_t == ASTNULL) ? null : _t;
						expr(_t);
						_t = _retTree;
						if (inputState.guessing() == 0) {
							try {
								if (scope != null) {
									// The result keeps the expression nodes in source order; an
									// empty list comes back for token 366 or an empty conditional.
									contentNodes.add(scope);
								}
								// An expression that left a layer open, such as an is_a_expr with
								// a variable, has it closed at that expression's own line rather
								// than at the end of the list.
								if (scope != null && _sp[0] < project.getActionLayerStackSize()) {
									LineInfo endLi1 = lineInfoOf(scope);
									project.endActionBlockIsA(endLi1);
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					}
					else {
						break _loop508;
					}
				}
				}
				_t = __t506;
				_t = _t.getNextSibling();
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (postAction != null) postAction.run();
		}
		_retTree = _t;
		return contentNodes;
	}

	public final List<AST> preproc_ifdef_expr_ext_2(AST _t) throws RecognitionException {
		List<AST> contentNodes = new ArrayList<AST>();

		AST ifdef = null;

		try { // for error handling
			{
			{
			AST __t512 = _t;
			ifdef = _t == ASTNULL ? null : _t;
			match(_t, 185);
			_t = _t.getFirstChild();
			preproc_id(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			case 366:
			{
				contentNodes = preproc_expr_block_ext_2(_t);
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
			_t = __t512;
			_t = _t.getNextSibling();
			}
			if (inputState.guessing() == 0) {
					try {
						// register the conditional block
						if (inactiveDepth == 0 && ifdef != null) {
							project.addInactiveCode(((EAST) ifdef).getMeta("ifLine"),
												parseLineInfo(((EAST) ifdef).getMeta("elseLineInfo")),
												parseLineInfo(((EAST) ifdef).getMeta("endLineInfo")),
												((EAST) ifdef).getMeta("active"));
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return contentNodes;
	}

	public final List<AST> preproc_ifndef_expr_ext_2(AST _t) throws RecognitionException {
		List<AST> contentNodes = new ArrayList<AST>();

		AST ifndef = null;

		try { // for error handling
			{
			{
			AST __t520 = _t;
			ifndef = _t == ASTNULL ? null : _t;
			match(_t, 186);
			_t = _t.getFirstChild();
			preproc_id(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			case 366:
			{
				contentNodes = preproc_expr_block_ext_2(_t);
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
			_t = __t520;
			_t = _t.getNextSibling();
			}
			if (inputState.guessing() == 0) {
					try {
						// register the conditional block
						if (inactiveDepth == 0 && ifndef != null) {
							project.addInactiveCode(((EAST) ifndef).getMeta("ifLine"),
												parseLineInfo(((EAST) ifndef).getMeta("elseLineInfo")),
												parseLineInfo(((EAST) ifndef).getMeta("endLineInfo")),
												((EAST) ifndef).getMeta("active"));
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return contentNodes;
	}

	public final List<AST> preproc_expr_block_ext_2(AST _t) throws RecognitionException {
		List<AST> contentNodes = new ArrayList<AST>();

		try { // for error handling
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			{
				contentNodes = expr_list_ext_2(_t);
				_t = _retTree;
				break;
			}
			// Token 366 returns an empty list.
			case 366:
			{
				match(_t, 366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return contentNodes;
	}

	public final void is_a_expr(AST _t) throws RecognitionException {
		AST scope = null;
		AST varName = null;

		WrapperType typeInfo = new WrapperType();

		try { // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 261:
			{
				AST __t2033 = _t;
				match(_t, 261);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				type(_t);
				_t = _retTree;
				_t = __t2033;
				_t = _t.getNextSibling();
				break;
			}
			case 262:
			{
				AST __t2034 = _t;
				scope = _t==ASTNULL ? null : _t;
				match(_t, 262);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				type_1(_t,typeInfo);
				_t = _retTree;
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 293:
				{
					varName = _t==ASTNULL ? null : _t;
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
				_t = __t2034;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// add the "is a" action and start the variable
						if (scope != null && varName != null) {
							typeInfo.line = lineInfoOf(varName);
							typeInfo.comment = getCommentAtLine(typeInfo.line, 0, true, typeInfo.line, false);
							// Start and end are the same line, since the block is closed later by
							// whoever tracks the stack depth around this expression.
							LineInfo endLi = typeInfo.line;

							RfActionBlockLayer layer1;
							// Inside a constraint body enabled is true, so the layer is a keep
							// block matching the endKeepActionBlock done by the constraint's post
							// action.
							if (enabled) {
								layer1 = project.startKeepActionBlock(new WrapperActionBlock(typeInfo.line, endLi, RfActionBlockLayer.ActionKind.OTHER), true);
							} else {
								layer1 = project.startActionBlock(new WrapperActionBlock(typeInfo.line, endLi, RfActionBlockLayer.ActionKind.OTHER), true);
							}
							((EAST) scope).transientScope = layer1;

							RfProject.ElementContainer rv = project.startVar(varName.getText(), typeInfo);
							((EAST) varName).transientResult = rv == null ? null : rv.element;
							((EAST) varName).transientScope = rv == null ? null : rv.def;
						}
					} catch (Exception ex) {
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
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
	}

	public final void constraint_struct_member(AST _t) throws RecognitionException {
		AST top = null;
		AST identifier = null;
		// Defaults to 378 when neither 377 nor 378 precedes the body, so an unmarked constraint is
		// treated like one marked 378.
		int tokenType = 378;
		String constName = null;

		// Action-layer stack depth on entry; the post action only closes layers when the depth has
		// grown past it, so a block that never opened is not closed.
		final int _sp = this.project.getActionLayerStackSize();
		// Array so the anonymous post action can see a flag set later in the try body.
		final boolean[] wasNotEnded = new boolean[1];

		final AST fscope = _t;
		Runnable postAction = null;
		// The post action is created only outside guessing and runs from finally, so the opened
		// layer and constraint are closed even when recognition fails part way.
		if (inputState.guessing() == 0) {
			postAction = new Runnable() {
					@Override
					public void run() {
						if (fscope != null && _sp < project.getActionLayerStackSize()) {
							LineInfo endLi = adjustLineInfo(parseLineInfo(((EAST)fscope).getMeta("endLineInfo")));
							project.endActionBlockIsA(endLi);
							project.endKeepActionBlock();
						}

						// endConstraint is paired with startConstraint only when startConstraint
						// was reached, so a constraint without a name is never ended.
						if (wasNotEnded[0]) {
							project.endConstraint();
						}
					}
				};
		}

		try { // for error handling
			{
			AST __t1666 = _t;
			top = _t==ASTNULL ? null : _t;
			match(_t, 65);
			_t = _t.getFirstChild();
			if (_t == null) _t = ASTNULL;
			// A leading 377 or 378 means a named form with an identifier; otherwise the body must
			// start directly with a token from _tokenSet_12 and no identifier is read.
			if (_t.getType() != 377 && _t.getType() != 378) {
				if (!_tokenSet_12.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
			} else {
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 377:
				{
					match(_t, 377);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						tokenType = 377;
					}
					break;
				}
				case 378:
				{
					match(_t, 378);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						tokenType = 378;
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				identifier = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
				    try {
							// set up the constraint
					    	if (top != null && identifier != null) {
					    		constName = identifier.getText();
					    		LineInfo topLi = lineInfoOf(top);
					    		LineInfo endLi = adjustLineInfo(parseLineInfo(((EAST) top).getMeta("endLineInfo")));

					    		CommentBlock comment = getCommentAtLine(topLi, 0, true, topLi, false);
					    		RfProject.ElementContainer rv = this.project.startConstraint(identifier.getText(),
					    												tokenType, topLi, endLi, comment,
					    												((EAST) top).getReparseStack());
					    		wasNotEnded[0] = true;
					    		((EAST) identifier).transientResult = rv == null ? null : rv.element;
					    		((EAST) identifier).transientScope = rv == null ? null : rv.def;
					    	}
				    	} catch (Exception ex) {
				    		userExceptionHandler(ex);
				    }
				}
			}
			// Runs even for the unnamed form, in which case constName stays null and no constraint
			// is started, only the action block.
			if (inputState.guessing() == 0 && top != null) {
			    try {
			    	// start the constraint's action block
					LineInfo topLi = lineInfoOf(top);
					LineInfo endLi = adjustLineInfo(parseLineInfo(((EAST) top).getMeta("endLineInfo")));

					// Set before the layer starts so that is_a_expr calls inside the body open
					// keep action blocks instead of plain ones; nothing shown resets it.
					enabled = true;
					RfActionBlockLayer layer = this.project.startKeepActionBlock(new WrapperActionBlock(constName, tokenType, topLi, endLi,
						RfActionBlockLayer.ActionKind.OTHER), false);
					((EAST) top).transientScope = layer;
			    } catch (Exception ex) {
			    	userExceptionHandler(ex);
			    }
			}
			{
			if (_t == null) _t = ASTNULL;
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
			case 396:
			{
				user_defined_constraint(_t);
				_t = _retTree;
				break;
			}
			case 397:
			{
				as_computed_user_defined_constraint(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t1666;
			_t = _t.getNextSibling();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (postAction != null) postAction.run();
		}
		_retTree = _t;
	}

}
