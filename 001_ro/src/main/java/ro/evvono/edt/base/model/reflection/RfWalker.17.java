package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
	private static Set<String>		pseudoListMethods	= RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;

	private RfProject				project				= null;

	private boolean					enabled				= false;

	final static int				MODE_NONE			= 0;
	final static int				KIND_VALUE			= 1;

	public final static BitSet		_tokenSet_9			= new BitSet(tokenSet9Bits());

	public final void coverage_body(AST _t, RfDefElement element) throws RecognitionException {
		Runnable runnable = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 371: {
					match(_t, 371);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (element != null) {
								element.setLayerKind(371);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 376: {
					AST layerRoot = _t;
					match(_t, 376);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							if (element != null) {
								element.setLayerKind(376);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					if (_t == null)
						_t = ASTNULL;
					// Both 67 and 405 lead into cover_instance, and since the inner test rejects
					// everything except 67 this branch only falls through for 67; cover_instance
					// itself does nothing for 67.
					if (_t.getType() != 67 && _t.getType() != 405) {
						if (_t.getType() != 67) {
							throw getNoViableAltException(_t);
						}
					} else {
						cover_instance(_t, element);
						_t = _retTree;
					}
					cover_item_list(_t);
					// Restores the layer root so the walk continues with its sibling no matter how
					// far the children were consumed.
					_t = layerRoot;
					_t = _t.getNextSibling();
					break;
				}
				case 378: {
					AST layerRoot = _t;
					match(_t, 378);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							if (element != null) {
								element.setLayerKind(378);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					cover_item_list(_t);
					_t = layerRoot;
					_t = _t.getNextSibling();
					break;
				}
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			// While guessing, the error must propagate so the syntactic predicate can see the
			// failure; otherwise it is reported and the walk resumes at the next sibling.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}

	public final void cover_instance(AST _t, RfDefElement element) throws RecognitionException {
		Runnable runnable = null;
		AST instanceId = null;
		AST instanceExpr = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() != 67) {
				boolean synPredMatched = false;
				if (_t == null)
					_t = ASTNULL;
				// syntactic predicate: check whether the instance is given as a range of two expressions
				if (_t.getType() == 405) {
					AST guessStart = _t;
					synPredMatched = true;
					inputState.incGuessing();
					try {
						AST instanceRoot = _t;
						match(_t, 405);
						_t = _t.getFirstChild();
						AST rangeRoot = _t;
						match(_t, 204);
						_t = _t.getFirstChild();
						expr(_t);
						_t = _retTree;
						expr(_t);
						_t = rangeRoot;
						_t = _t.getNextSibling();
						_t = instanceRoot;
						_t = _t.getNextSibling();
					} catch (RecognitionException pe) {
						synPredMatched = false;
					}
					_t = guessStart;
					inputState.decGuessing(synPredMatched);
				}
				if (synPredMatched) {
					AST instanceRoot = _t;
					match(_t, 405);
					_t = _t.getFirstChild();
					AST rangeRoot = _t;
					match(_t, 204);
					_t = _t.getFirstChild();
					// ASTNULL is mapped to null so that the action below skips a missing bound
					// instead of reading meta from the sentinel node.
					AST fromExpr = _t == ASTNULL ? null : _t;
					expr(_t);
					_t = _retTree;
					AST toExpr = _t == ASTNULL ? null : _t;
					expr(_t);
					_t = rangeRoot;
					_t = _t.getNextSibling();
					_t = instanceRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// Unlike the single-instance branch, this cast is not guarded by
							// instanceof, so a non-RfCoverLayer element throws ClassCastException,
							// which userExceptionHandler receives.
							if (fromExpr != null) {
								((RfCoverLayer) element).addLayerInstanceExpression(((EAST) fromExpr).getMeta("text") != null
										? ((EAST) fromExpr).getMeta("text") : fromExpr.getText());
							}
							if (toExpr != null) {
								((RfCoverLayer) element).addLayerInstanceExpression(((EAST) toExpr).getMeta("text") != null
										? ((EAST) toExpr).getMeta("text") : toExpr.getText());
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				} else {
					if (_t.getType() != 405) {
						throw getNoViableAltException(_t);
					}
					AST instanceRoot = _t;
					match(_t, 405);
					_t = _t.getFirstChild();
					if (_t == null)
						_t = ASTNULL;
					// The identifier is optional: any other token must still be a valid start of
					// an expression per _tokenSet_9.
					if (_t.getType() == 293) {
						instanceId = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
					} else if (!_tokenSet_9.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						// Token 3 ends the child list, so an instance with neither identifier nor
						// expression is accepted and adds nothing.
						case 3:
							break;
						case 183: case 184: case 188: case 189: case 191: case 192: case 193: case 194:
						case 195: case 196: case 197: case 198: case 199: case 200: case 201: case 202:
						case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
						case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218:
						case 219: case 220: case 221: case 222: case 223: case 224: case 225: case 226:
						case 227: case 228: case 229: case 230: case 231: case 232: case 233: case 234:
						case 235: case 236: case 237: case 238: case 239: case 240: case 241: case 242:
						case 243: case 244: case 245: case 246: case 251: case 252: case 256: case 259:
						case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267:
						case 268: case 269: case 277: case 278: case 279: case 280: case 281: case 282:
						case 283: case 284: case 285: case 286: case 287: case 288: case 292: case 293:
						case 294: case 295: case 296: case 297: case 298: case 299: case 300: case 301:
						case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309:
						case 310: case 311: case 312: case 313: case 314: case 315: case 316: case 317:
						case 318: case 319: case 320: case 321: case 322: case 323: case 369: case 411:
						case 416: case 417: case 464: case 497: case 506: case 507:
							instanceExpr = _t == ASTNULL ? null : _t;
							expr(_t);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
					}
					_t = instanceRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (element instanceof RfCoverLayer) {
								if (instanceId != null) {
									((RfCoverLayer) element).addLayerInstanceExpression(instanceId.getText());
								}
								if (instanceExpr != null) {
									((RfCoverLayer) element).addLayerInstanceExpression(((EAST) instanceExpr).getMeta("text") != null
											? ((EAST) instanceExpr).getMeta("text") : instanceExpr.getText());
								}
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}

	public final void cover_item(AST _t) throws RecognitionException {
		Runnable runnable = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 68:
					item_cover_item(_t);
					_t = _retTree;
					break;
				case 69:
					cross_cover_item(_t);
					_t = _retTree;
					break;
				case 70:
					transition_cover_item(_t);
					_t = _retTree;
					break;
				case 403:
					user_defined_cover_item(_t);
					_t = _retTree;
					break;
				case 404:
					as_computed_user_defined_cover_item(_t);
					_t = _retTree;
					break;
				case 419:
					preproc_ifdef_cover_item(_t);
					_t = _retTree;
					break;
				case 420:
					preproc_ifndef_cover_item(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}

	public final void item_cover_item(AST _t) throws RecognitionException {
		Runnable runnable = null;
		// Holds the using-clause results; "text" is appended to the layer comment of the declared
		// field.
		Map<String, Object> objects = new LinkedHashMap<>();
		int layerKind = 378;
		String itemType = null;
		final boolean[] actionBlockStarted = new boolean[1];
		final int[] layerStackSize = new int[1];
		// Baseline taken before anything is pushed; it is raised again once the item's block
		// starts.
		layerStackSize[0] = project.getActionLayerStackSize();
		if (inputState.guessing() == 0) {
			final AST itemStart = _t;
			// closes the action blocks opened for this item, also when parsing fails
			runnable = new Runnable() {
				@Override
				public void run() {
					// Only layers pushed beyond the recorded stack size are closed with
					// endActionBlockIsA; the item's own block is closed separately through
					// actionBlockStarted.
					if (itemStart != null && layerStackSize[0] < project.getActionLayerStackSize()) {
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) itemStart).getMeta("endLineInfo")));
						project.endActionBlockIsA(endInfo);
					}
					if (actionBlockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}

		try { // for error handling
			AST itemRoot = _t;
			AST item = _t == ASTNULL ? null : _t;
			match(_t, 68);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (item != null) {
						itemType = ((EAST) item).getMeta("type");
						// An item carrying the "also" meta is recorded with layer kind 376,
						// otherwise 378, matching the kinds coverage_body sets on elements.
						layerKind = ((EAST) item).getMeta("also") == null ? 378 : 376;
						LineInfo info = lineInfoOf(item);
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) item).getMeta("endLineInfo")));
						RfActionBlockLayer layer = project.startActionBlock(new WrapperActionBlock(info, endInfo,
								RfActionBlockLayer.ActionKind.OTHER), false);
						actionBlockStarted[0] = true;
						((EAST) item).transientScope = layer;
						// Re-recorded after the item's own block is pushed, so the size
						// comparisons below only see layers pushed by var_declaration, not the
						// item block itself.
						layerStackSize[0] = project.getActionLayerStackSize();
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			AST declaration = _t == ASTNULL ? null : _t;
			RfProject.ElementContainer container = var_declaration(_t, true, layerKind, itemType);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// Closes any layer that var_declaration left open, using the declaration's own
					// end position rather than the item's.
					if (declaration != null && layerStackSize[0] < project.getActionLayerStackSize()) {
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) declaration).getMeta("endLineInfo")));
						project.endActionBlockIsA(endInfo);
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 3:
					break;
				case 384:
				case 385:
					using_list_2(_t, objects, false);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			_t = itemRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if (declaration != null && item != null) {
						String usingText = (String) objects.get("text");
						if (usingText != null && container != null && container.def != null) {
							String layerComment = container.def.getLayerCommentBlock() == null ? null
									: container.def.getLayerCommentBlock().toRawString();
							String comment;
							if (layerComment == null) {
								comment = usingText;
							} else {
								// Joins the existing layer comment and the using text with exactly
								// one period, e.g. "Bus size" becomes "Bus size. <text>" while
								// "Bus size." becomes "Bus size. <text>".
								comment = layerComment + (layerComment.endsWith(".") ? " " : ". ") + usingText;
							}
							container.def.setLayerComment(new CommentBlock(null, comment, false));
						}
						AST prevAst = findSpecialAst(objects, true);
						if (prevAst != null) {
							LineInfo info = lineInfoOf(prevAst);
							WrapperType type = new WrapperType();
							type.line = info;
							type.def = "bool";
							type.baseName = type.def;
							type.baseType = 1;
							type.comment = new CommentBlock("<i>PREDEFINED: </i>Special 'prev' variable to represent the previous ignore or illegal conditions.",
									null, false);
							project.startVar("prev", type);
						}
						AST instAst = findSpecialAst(objects, false);
						if (instAst != null) {
							LineInfo info = lineInfoOf(instAst);
							CommentBlock block = new CommentBlock("<i>PREDEFINED: </i>The 'inst' field contains a pointer to the unit defined by the per_unit_instance option.",
									null, false);
							project.startPerUnitInstVar("inst", info, block);
						}
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}

	public final void cross_cover_item(AST _t) throws RecognitionException {
		Runnable runnable = null;
		// Filled by using_list_2; the "name" and "text" entries are read afterwards and may be
		// absent, giving null.
		Map<String, Object> objects = new HashMap<>();
		ArrayList<String> crossItems = new ArrayList<>();
		final boolean[] actionBlockStarted = new boolean[1];
		if (inputState.guessing() == 0) {
			// Closes only the cross's own action block; unlike item_cover_item no nested layers
			// are tracked here.
			runnable = new Runnable() {
				@Override
				public void run() {
					if (actionBlockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}

		try { // for error handling
			AST crossRoot = _t;
			AST cross = _t == ASTNULL ? null : _t;
			match(_t, 69);
			_t = _t.getFirstChild();
			// The block is opened before cross_item_list runs so the crossed items are resolved
			// inside the cross's scope.
			if (inputState.guessing() == 0) {
				try {
					if (cross != null) {
						LineInfo info = lineInfoOf(cross);
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) cross).getMeta("endLineInfo")));
						RfActionBlockLayer layer = project.startActionBlock(new WrapperActionBlock(info, endInfo,
								RfActionBlockLayer.ActionKind.OTHER), false);
						actionBlockStarted[0] = true;
						((EAST) cross).transientScope = layer;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			cross_item_list(_t, crossItems);
			_t = _retTree;
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 3:
					break;
				case 384:
				case 385:
					using_list_2(_t, objects, false);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			_t = crossRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if (cross != null) {
						// The special 'prev' and 'inst' variables are declared only when the using
						// clause refers to them, and before startCoverCross so they belong to the
						// cross's scope.
						AST prevAst = findSpecialAst(objects, true);
						if (prevAst != null) {
							LineInfo info = lineInfoOf(prevAst);
							WrapperType type = new WrapperType();
							type.line = info;
							type.def = "bool";
							type.baseName = type.def;
							type.baseType = 1;
							type.comment = new CommentBlock("<i>PREDEFINED: </i>Special 'prev' variable to represent the previous ignore or illegal conditions.",
									null, false);
							project.startVar("prev", type);
						}
						AST instAst = findSpecialAst(objects, false);
						if (instAst != null) {
							LineInfo info = lineInfoOf(instAst);
							CommentBlock block = new CommentBlock("<i>PREDEFINED: </i>The 'inst' field contains a pointer to the unit defined by the per_unit_instance option.",
									null, false);
							project.startPerUnitInstVar("inst", info, block);
						}
						LineInfo info = lineInfoOf(cross);
						// The comment is looked up at the cross's own start line and passed to
						// startCoverCross together with the name and the using text.
						CommentBlock commentAtLine = getCommentAtLine(info, 0, true, info, true);
						project.startCoverCross((String) objects.get("name"), crossItems, info, commentAtLine, (String) objects.get("text"));
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}
}
