package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

	private RfProject project = null;

	private boolean enabled = false;

	static final int MODE_NONE  = 0;

	static final int KIND_VALUE = 1;

	private Stack<String> nameStack = new Stack<String>();
	
	private AST currentAst = null;

	public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());

	public final void sln_scd_constraint(AST _t) throws RecognitionException {

		final AST startNode = _t;

		Runnable endActionLayerRunnable = null;
		Object cache = null;
		AST nameNode = null;
		WrapperType newType = new WrapperType();
		int type = 378;
		String name = null;
		int layerStackSize = project.getActionLayerStackSize();
		// Single-element array so the anonymous Runnable can read a value set after it is created;
		// captured locals must be effectively final.
		final boolean[] constraintStarted = new boolean[1];

		// Actions run only when not guessing; during syntactic predicates no project state may
		// change, so no cleanup is installed either.
		if (inputState.guessing() == 0) {
			// closes the action block and the constraint opened by this rule
			endActionLayerRunnable = new Runnable() {
				public void run() {
					// The block is closed only if this rule actually pushed a layer, judged by
					// comparing against the stack size saved at entry; a failed or skipped
					// startActionBlock leaves the size unchanged and nothing is popped.
					if (startNode != null && layerStackSize < project.getActionLayerStackSize()) {
						EAST ast = (EAST) startNode;
						LineInfo ln = adjustLineInfo(parseLineInfo(ast.getMeta("endLineInfo")));
						project.endActionBlockIsA(ln);
						project.endActionBlock();
					}
					// A flag is used instead of checking the name node, because startConstraint
					// may be skipped or throw; endConstraint must pair exactly with a successful
					// start.
					if (constraintStarted[0])
						project.endConstraint();
				}
			};
		}

		try { // for error handling
			// Tree parsers see a null child as end of input; ASTNULL lets getType() be switched on
			// without a null check.
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 450: {
				AST treeRoot = _t;
				match(_t, 450);
				_t = _t.getFirstChild();
				expr(_t);
				// Restore the root and step to its sibling: the subtree has been consumed, and the
				// caller reads the next position from _retTree.
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 451: {
				AST treeRoot = _t;
				// Captured before match so the action below can attach the scope to the constraint
				// node itself rather than its children.
				AST constraintNode = (_t == ASTNULL) ? null : _t;
				match(_t, 451);
				_t = _t.getFirstChild();
				if (_t == null) _t = ASTNULL;
				switch (_t.getType()) {
				case 110: {
					sln_scd_any_type(_t, newType);
					_t = _retTree;
					break;
				}
				case 293: {
					nameNode = (_t == ASTNULL) ? null : _t;
					identifier(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
				if (inputState.guessing() == 0 && constraintNode != null) {
					try { // for error handling
						LineInfo ln = lineInfoOf(constraintNode);
						LineInfo ill = adjustLineInfo(parseLineInfo(((EAST) constraintNode).getMeta("endLineInfo")));
						
						if (nameNode != null) {
							name = nameNode.getText();
							// The constraint's documentation comment is looked up at the line
							// where the constraint starts.
							CommentBlock comment = getCommentAtLine(ln, 0, true, ln, false);
							RfProject.ElementContainer ec = project.startConstraint(nameNode.getText(), type, ln,
									ill, comment, ((EAST) constraintNode).getReparseStack());
							constraintStarted[0] = true;

							((EAST) nameNode).transientResult = (ec == null ? null : ec.element);
							((EAST) nameNode).transientScope = (ec == null ? null : ec.def);
						}
						// The action block is opened even without a name, so the expression list
						// below is always walked inside a layer of its own.
						RfActionBlockLayer newLayer = project.startActionBlock(new WrapperActionBlock(name, type, ln, ill,
								RfActionBlockLayer.ActionKind.OTHER), false);

						// A type-form constraint has no name, so the current item is exposed
						// through an implicit "it" variable bearing the parsed type.
						if (nameNode == null) {
							newType.line = ln;
							newType.comment = new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item in the list.", null, false);
							project.startItVar("it", newType, RfProject.VariableKind.IT);
						}

						((EAST) constraintNode).transientScope = newLayer;
					} catch (Exception e2) {
						userExceptionHandler(e2);
					}
				}
				// Walked after the layer and variables exist, so names inside the list resolve
				// against them.
				expr_list(_t);
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				// After reporting, skip the offending node so the walk resumes at its next sibling
				// instead of failing the whole tree.
				if (_t != null) _t = _t.getNextSibling();
			} else {
				// While guessing, the exception must propagate so the enclosing predicate can
				// reject this alternative.
				throw ex;
			}
		} finally {
			// Runs on success, on reported errors and on rethrown ones, so the project's layer and
			// constraint stacks stay balanced whatever happens in the subtree.
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Matches the any-type wrapper and fills the given WrapperType with the parsed type.
	 */
	public final void sln_scd_any_type(AST _t, WrapperType __comment) throws RecognitionException {

		Runnable endActionLayerRunnable = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 110);
			_t = _t.getFirstChild();
			type_1(_t, __comment);
			_t = treeRoot;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same scheme as sln_scd_constraint, but the name is required, so no implicit "it" variable is
	 * created.
	 */
	public final void sln_named_constraint_struct_member(AST _t) throws RecognitionException {

		Runnable endActionLayerRunnable = null;
		Object cache = null;
		int type = 378;
		String name = null;
		int layerStackSize = project.getActionLayerStackSize();
		final boolean[] constraintStarted = new boolean[1];

		if (inputState.guessing() == 0) {
			final AST startNode = _t;
			// closes the action block and the constraint opened by this rule
			endActionLayerRunnable = new Runnable() {
				public void run() {
					if (startNode != null && layerStackSize < project.getActionLayerStackSize()) {
						EAST ast = (EAST) startNode;
						LineInfo ln = adjustLineInfo(parseLineInfo(ast.getMeta("endLineInfo")));
						project.endActionBlockIsA(ln);
						project.endActionBlock();
					}
					if (constraintStarted[0])
						project.endConstraint();
				}
			};
		}

		try { // for error handling
			AST treeRoot = _t;
			AST constraintNode = (_t == ASTNULL) ? null : _t;
			match(_t, 461);
			_t = _t.getFirstChild();
			AST nameNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					if (constraintNode != null) {
						LineInfo ln = lineInfoOf(constraintNode);
						LineInfo ill = adjustLineInfo(parseLineInfo(((EAST) constraintNode).getMeta("endLineInfo")));
						if (nameNode != null) {
							name = nameNode.getText();
							CommentBlock comment = getCommentAtLine(ln, 0, true, ln, false);
							RfProject.ElementContainer ec = project.startConstraint(nameNode.getText(),
									type, ln, ill, comment, ((EAST) constraintNode).getReparseStack());
							constraintStarted[0] = true;

							((EAST) nameNode).transientResult = (ec == null ? null : ec.element);
							((EAST) nameNode).transientScope = (ec == null ? null : ec.def);
						}
						RfActionBlockLayer newLayer = project.startActionBlock(new WrapperActionBlock(name, type, ln, ill, RfActionBlockLayer.ActionKind.OTHER), false);
						((EAST) constraintNode).transientScope = newLayer;

					}
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			expr_list(_t);
			_t = treeRoot;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Opens a block for the loop body and declares the index, item and previous-item variables,
	 * using the user's names or the defaults "index", "it" and "prev".
	 */
	public final void for_each_expr(AST _t) throws RecognitionException {

		Runnable endActionLayerRunnable = null;
		Object cache = null;
		WrapperType newType = new WrapperType();

		AST it = null, pr = null, index = null;

		final boolean[] blockStarted = new boolean[1];
		if (inputState.guessing() == 0) {
			// The matching end call depends on enabled, which must not change between the start
			// and end of the block.
			endActionLayerRunnable = new Runnable() {
				public void run() {
					if (blockStarted[0]) {
						if (enabled)
							project.endKeepActionBlock();
						else
							project.endActionBlock();
					}
					// Cleared so the list expression used while declaring variables does not leak
					// past this loop.
					currentAst = null;
				}
			};
		}

		try { // for error handling
			AST treeRoot = _t;
			AST for_each_expr_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t, 267);
			_t = _t.getFirstChild();
			if (_t == null) _t = ASTNULL;
			if (_t.getType() == 157) {
				it = item_name(_t);
				_t = _retTree;
			} else if (!_tokenSet_13.member(_t.getType())) {
				throw getNoViableAltException(_t);
			}
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 159: {
				index = index_name(_t);
				_t = _retTree;
				break;
			}
			// No index name: these tokens begin the optional prev name or the list expression, so
			// the branch consumes nothing.
			case 160: case 183: case 184: case 188: case 189: case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
			case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210: case 211: case 212: case 213: case 214: case 215:
			case 216: case 217: case 218: case 219: case 220: case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
			case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240: case 241: case 242: case 243: case 244: case 245:
			case 246: case 251: case 252: case 256: case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
			case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288: case 292: case 293: case 294:
			case 295: case 296: case 297: case 298: case 299: case 300: case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309:
			case 310: case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320: case 321: case 322: case 323: case 369:
			case 411: case 416: case 417: case 464: case 497: case 506: case 507: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 160: {
				pr = prev_name(_t);
				_t = _retTree;
				break;
			}
			case 183: case 184: case 188: case 189: case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
			case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210: case 211: case 212: case 213: case 214: case 215:
			case 216: case 217: case 218: case 219: case 220: case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
			case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240: case 241: case 242: case 243: case 244: case 245:
			case 246: case 251: case 252: case 256: case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
			case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288: case 292: case 293: case 294:
			case 295: case 296: case 297: case 298: case 299: case 300: case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309:
			case 310: case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320: case 321: case 322: case 323: case 369:
			case 411: case 416: case 417: case 464: case 497: case 506: case 507: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			AST exprNode = (_t == ASTNULL) ? null : _t;
			expr(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					if (for_each_expr_AST_in != null) {
						LineInfo ln = lineInfoOf(for_each_expr_AST_in);
						LineInfo ill = adjustLineInfo(parseLineInfo(((EAST) for_each_expr_AST_in).getMeta("endLineInfo")));
						// Missing optional names fall back to the loop's own line, so implicit
						// variables still get a position.
						LineInfo itLn = (it == null ? ln : lineInfoOf(it));
						LineInfo indexLn = (index == null ? ln : lineInfoOf(index));
						LineInfo prevLn = (pr == null ? ln : lineInfoOf(pr));
						String itName = (it == null ? "it" : it.getText());
						String indexName = (index == null ? "index" : index.getText());
						String prName = (pr == null ? "prev" : pr.getText());
						RfActionBlockLayer newLayer;
						if (enabled)
							newLayer = project.startKeepActionBlock(new WrapperActionBlock(ln, ill, RfActionBlockLayer.ActionKind.OTHER), false);
						else
							newLayer = project.startActionBlock(new WrapperActionBlock(ln, ill, RfActionBlockLayer.ActionKind.OTHER), false);
						((EAST) for_each_expr_AST_in).transientScope = newLayer;
						// Only a non-null layer is closed again in the finally block.
						blockStarted[0] = newLayer != null;

						// The index variable is declared as an unsigned integer type in "main".
						newType.baseName = "uint";
						newType.line = indexLn;
						newType.def = "uint";
						newType.packageName = "main";
						newType.comment = new CommentBlock(index == null
								? "<i>PREDEFINED: </i>Variable referring to index of the current item in the list."
								: "Variable referring to index of the current item in the list.", null, false);
						newType.baseType = 1;
						// Set before the variables are declared, since they take their type from
						// the item type of this list expression.
						currentAst = exprNode;
						RfProject.ElementContainer ec = null;
						if (enabled)
							ec = project.startKeepVar(indexName, newType, RfProject.VariableKind.INDEX);
						else
							ec = project.startItVar(indexName, newType, RfProject.VariableKind.INDEX);
						if (index != null) {
							((EAST) index).transientResult = (ec == null ? null : ec.element);
							((EAST) index).transientScope = (ec == null ? null : ec.def);
						}

						// The same WrapperType is reused; every field set for the index must be
						// reset here, or the item variable would inherit them.
						newType.baseName = null;
						newType.line = itLn;
						newType.def = null;
						newType.comment = new CommentBlock(it == null
								? "<i>PREDEFINED: </i>Variable referring to the current item in the list."
								: "Variable referring to the current item in the list.", null, false);
						newType.baseType = 0;
						newType.getItem = true;

						if (enabled)
							ec = project.startKeepVar(itName, itLn, exprNode, true, newType.comment);
						else
							ec = project.startVar(itName, itLn, exprNode, true, newType.comment, RfProject.VariableKind.IT);
						if (it != null) {
							((EAST) it).transientResult = (ec == null ? null : ec.element);
							((EAST) it).transientScope = (ec == null ? null : ec.def);
						}

						// Reset again for prev, which also gets its type from the list items.
						newType.baseName = null;
						newType.line = prevLn;
						newType.def = null;
						newType.comment = new CommentBlock(pr == null
								? "<i>PREDEFINED: </i>Variable referring to the previous item in the list. Referencing \"prev\" while in the first item of the list causes an error."
								: "Variable referring to the previous item in the list. Referencing \"prev\" while in the first item of the list causes an error.", null, false);
						newType.baseType = 0;
						newType.getItem = true;

						if (enabled)
							ec = project.startKeepVar(prName, prevLn, exprNode, true, newType.comment);
						else
							ec = project.startVar(prName, prevLn, exprNode, true, newType.comment, RfProject.VariableKind.DEFAULT);
						if (pr != null) {
							((EAST) pr).transientResult = (ec == null ? null : ec.element);
							((EAST) pr).transientScope = (ec == null ? null : ec.def);
						}
					}
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			expr_list(_t);
			_t = treeRoot;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Returns the identifier node of an explicit item name, or null when there is none or while
	 * guessing.
	 */
	public final AST item_name(AST _t) throws RecognitionException {
		AST result = null;

		Runnable endActionLayerRunnable = null;
		Object cache = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 157);
			_t = _t.getFirstChild();
			AST item_name_AST_in = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					result = item_name_AST_in;
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}

	/**
	 * Returns the identifier node of an explicit prev name, or null when there is none or while
	 * guessing.
	 */
	public final AST prev_name(AST _t) throws RecognitionException {
		AST result = null;

		Runnable endActionLayerRunnable = null;
		Object cache = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 160);
			_t = _t.getFirstChild();
			AST prev_name_AST_in = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					result = prev_name_AST_in;
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}

	public final void item_type_1(AST _t, WrapperType _const) throws RecognitionException {

		Runnable endActionLayerRunnable = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 158);
			_t = _t.getFirstChild();
			type_1(_t, _const);
			_t = treeRoot;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * One of two bounded forms, each with one expression, or a bare token with no children.
	 */
	public final void for_each_interval(AST _t) throws RecognitionException {

		Runnable endActionLayerRunnable = null;

		try { // for error handling
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 161: {
				AST treeRoot = _t;
				match(_t, 161);
				_t = _t.getFirstChild();
				expr(_t);
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 162: {
				AST treeRoot = _t;
				match(_t, 162);
				_t = _t.getFirstChild();
				expr(_t);
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 469: {
				match(_t, 469);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Returns the identifier node of the file name, or null when it is missing or while guessing.
	 */
	public final AST for_each_file_name(AST _t) throws RecognitionException {
		AST result = null;

		Runnable endActionLayerRunnable = null;
		Object cache = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 164);
			_t = _t.getFirstChild();
			AST for_each_file_name_AST_in = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					result = for_each_file_name_AST_in;
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}
}
