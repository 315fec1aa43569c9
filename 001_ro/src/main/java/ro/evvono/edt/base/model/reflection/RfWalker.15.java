package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * Tree walker that builds the reflection model of a project.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
 {
	/**
	 * Shared static reference to the set in RfMethod; it is not copied.
	 */
	private static Set<String> pseudoListMethods = RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;

	private RfProject project = null;

	private boolean enabled = false;

	static final int MODE_NONE = 0;

	static final int KIND_VALUE = 1;

	private Stack<String> nameStack = new Stack<String>();
	private AST currentAst = null;

	/** In inactive code, the depth of inactivity */
	private int inactiveDepth = 0;

	/**
	 * Walks an expression list that is either an ifdef, an ifndef or an action block (187). For an
	 * action block it opens a model layer, declares "it" of the given type, and walks the
	 * contained statements.
	 */
	public final void expr_list_ext_3(AST _t,
			WrapperType it) throws RecognitionException {

		AST expr_list_ext_3_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable finallyStuff = null;
		Object statement = null;
		Object parenthesized_expression = null;
		// Single-element arrays let the anonymous finally Runnable read and update these flags
		// after they are set later in the method.
		final boolean[] hasActionBlock = new boolean[1]; // to detect needed pop
															// for finally
		final int[] initialSize = new int[1]; // to detect needed pop
												// for finally
		
		initialSize[0] = project.getActionLayerStackSize();
		// The cleanup Runnable is only built when not guessing, so syntactic predicates never
		// touch the project's action layer stack.
		if (0 == inputState.guessing()) {
			final AST listAst = _t;
			finallyStuff = new Runnable() {
				@Override
				public void run() {
					// If the block body pushed layers that no statement closed, the extra layer is
					// ended at the list's end line rather than at a statement line.
					if (listAst != null && 
	                     initialSize[0] < project.getActionLayerStackSize()) {
						LineInfo endLineInfo = parseLineInfo(((EAST) listAst)
								.getMeta("endLineInfo"));
						endLineInfo = adjustLineInfo(endLineInfo);

						project.endActionBlockIsA(endLineInfo);
					}
					// The action block opened in case 187 is ended here, in finally, so it is
					// popped even when a RecognitionException is reported and recovered from.
					if (hasActionBlock[0])
						project.endActionBlock();
				}
			};
		}
		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 185: {
				preproc_ifdef_expr_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			case 186: {
				preproc_ifndef_expr_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			case 187: {
				// note the start of action block in the model
				AST blockAst = _t;
				parenthesized_expression = _t == ASTNULL ? null : _t;
				match(_t, 187);
				_t = _t.getFirstChild();
				
				if (0 == inputState.guessing())
					try {
						if (parenthesized_expression != null) {
							LineInfo beginLineInfo = lineInfoOf((AST) parenthesized_expression);
							LineInfo endLineInfo = parseLineInfo(((EAST) parenthesized_expression)
									.getMeta("endLineInfo"));
							endLineInfo = adjustLineInfo(endLineInfo);

							RfActionBlockLayer layer = project.startActionBlock(
									new WrapperActionBlock(beginLineInfo,
											endLineInfo, RfActionBlockLayer.ActionKind.OTHER),
									false);
							hasActionBlock[0] = true;
							((EAST) parenthesized_expression).transientScope = layer;
							// The baseline is reset after the block layer is pushed, so that layer
							// is not counted as an unclosed statement layer in the finally check.
							initialSize[0] = project.getActionLayerStackSize();
							// add iterator variable
							project.startItVar("it", it,
									RfProject.VariableKind.IT);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				{ // ( ... )*
					// Consumes statements and nested preprocessor or action lists until a token
					// outside these sets ends the loop; zero statements is allowed.
					statements: for (;;) {
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
						case 183: case 184: case 188: case 189:
						case 191: case 192: case 193: case 194: case 195:
						case 196: case 197: case 198: case 199: case 200:
						case 201: case 202: case 203: case 204: case 205:
						case 206: case 207: case 208: case 209: case 210:
						case 211: case 212: case 213: case 214: case 215:
						case 216: case 217: case 218: case 219: case 220:
						case 221: case 222: case 223: case 224: case 225:
						case 226: case 227: case 228: case 229: case 230:
						case 231: case 232: case 233: case 234: case 235:
						case 236: case 237: case 238: case 239: case 240:
						case 241: case 242: case 243: case 244: case 245:
						case 246: case 251: case 252: case 256:
						case 259: case 260: case 261: case 262: case 263:
						case 264: case 265: case 266: case 267: case 268:
						case 269:
						case 277: case 278: case 279: case 280: case 281:
						case 282: case 283: case 284: case 285: case 286:
						case 287: case 288:
						case 292: case 293: case 294: case 295: case 296:
						case 297: case 298: case 299: case 300: case 301:
						case 302: case 303: case 304: case 305: case 306:
						case 307: case 308: case 309: case 310: case 311:
						case 312: case 313: case 314: case 315: case 316:
						case 317: case 318: case 319: case 320: case 321:
						case 322: case 323:
						case 369: case 411: case 416: case 417: case 464:
						case 497: case 506: case 507: {
							// The stack size is recorded before each statement, so a statement
							// that pushes a layer can be told apart from one that does not.
							if (0 == inputState.guessing()) {
								try {
									// remember the layer stack size before
									// the statement
									initialSize[0] = project
											.getActionLayerStackSize();
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							statement = _t == ASTNULL ? null : _t;
							expr(_t);
							_t = _retTree;
							if (0 == inputState.guessing()) {
								try {
									// check if it is necessary to pop a
									// layer
									if (statement != null && 
                                            initialSize[0] < project.getActionLayerStackSize()) {
										LineInfo endLineInfo = lineInfoOf((AST) statement);
										project.endActionBlockIsA(endLineInfo);
									}
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case 185:
						case 186:
						case 187: {
							// Nested lists recurse with the same iterator type, so every level
							// declares its own "it" variable.
							expr_list_ext_3(_t, it);
							_t = _retTree;
							break;
						}
						default: {
							break statements;
						}
						}

					} // ( ... )*
				}
				// After the children are walked, the cursor returns to the block node and moves to
				// its sibling, so the whole subtree counts as consumed.
				_t = blockAst;
				_t = _t.getNextSibling();
				break;
			}
			default: {
				// Only types 185, 186 and 187 can start an expression list; any other type is
				// reported as a syntax error.
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			// When guessing, the exception is rethrown so the predicate fails; otherwise it is
			// reported and the walker skips one sibling to resume.
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;
	}

	/**
	 * Dispatches a field member to the constraint (487), cover expression (493) or cover cross
	 * (494) rule.
	 */
	public final void sdl_field_member(
			AST _t) throws RecognitionException {

		AST sdl_field_member_AST_in = (_t == ASTNULL) ? null : (AST) _t;

		Runnable finallyStuff = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 487: {
				sdl_field_member_constraint(_t);
				_t = _retTree;
				break;
			}
			case 493: {
				sdl_cover_expr(_t);
				_t = _retTree;
				break;
			}
			case 494: {
				sdl_cover_cross(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks an ifdef directive whose body is an expression list, and registers its region with the
	 * project using the node's "ifLine", "elseLineInfo", "endLineInfo" and "active" metadata.
	 */
	public final void preproc_ifdef_expr_ext_3(
			AST _t, WrapperType it) throws RecognitionException {

		AST preproc_ifdef_expr_ext_3_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable finallyStuff = null;
		Object defined_statement = null;

		try { // for error handling
			AST ifdefAst = _t;
			Object parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 185);
			_t = _t.getFirstChild();
			defined_statement = _t == ASTNULL ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			// Type 3 is the end of the child list, meaning the directive has no body.
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187:
			case 366: {
				preproc_expr_block_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			// The project is updated after the subtree walk and after the cursor moves past the
			// directive.
			_t = ifdefAst;
			_t = _t.getNextSibling();

			if (0 == inputState.guessing())
				try {
					// Inactive regions are recorded only at the outermost level (inactiveDepth 0),
					// so nested directives inside inactive code are not added twice.
					if (inactiveDepth == 0 && parenthesized_expression != null) {
						project.addInactiveCode(((EAST) parenthesized_expression)
								.getMeta("ifLine"), parseLineInfo(((EAST) parenthesized_expression)
								.getMeta("elseLineInfo")), parseLineInfo(((EAST) parenthesized_expression)
										.getMeta("endLineInfo")), ((EAST) parenthesized_expression)
								.getMeta("active"));
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}

		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * Same as the ifdef variant for ifndef (186); the region is registered with the same metadata
	 * keys.
	 */
	public final void preproc_ifndef_expr_ext_3(
			AST _t, WrapperType it) throws RecognitionException {

		AST preproc_ifndef_expr_ext_3_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
		Runnable finallyStuff = null;
		Object defined_statement = null;
		try { // for error handling
			AST ifndefAst = _t;
			Object parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 186);
			_t = _t.getFirstChild();
			defined_statement = _t == ASTNULL ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187:
			case 366: {
				preproc_expr_block_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = ifndefAst;
			_t = _t.getNextSibling();

			if (0 == inputState.guessing())
				try {
					if (inactiveDepth == 0 && parenthesized_expression != null) {
						project.addInactiveCode(((EAST) parenthesized_expression)
								.getMeta("ifLine"), parseLineInfo(((EAST) parenthesized_expression)
								.getMeta("elseLineInfo")), parseLineInfo(((EAST) parenthesized_expression)
										.getMeta("endLineInfo")), ((EAST) parenthesized_expression)
								.getMeta("active"));
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}

		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * The body of a preprocessor directive: either an expression list, or a 366 node that is
	 * matched and skipped without walking it.
	 */
	public final void preproc_expr_block_ext_3(
			AST _t, WrapperType it) throws RecognitionException {

		AST preproc_expr_block_ext_3_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
		Runnable finallyStuff = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 185:
			case 186:
			case 187: {
				expr_list_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			case 366: {
				match(_t, 366);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * Walks a type constraint on a field: an identifier followed by a type. It then starts a field
	 * type constraint in the project and stores the resulting element and scope on the identifier
	 * node.
	 */
	public final void field_type_constraint_expr(
			AST _t) throws RecognitionException {

		AST field_type_constraint_expr_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
		Runnable finallyStuff = null;
		Object statement = null;
		Object identifier = null;
		final WrapperType type = new WrapperType();

		try { // for error handling
			AST constraintAst = _t;
			statement = _t == ASTNULL ? null : _t;
			match(_t, 416);
			_t = _t.getFirstChild();
			identifier = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			type_1(_t, type);
			_t = _retTree;
			_t = constraintAst;
			_t = _t.getNextSibling();

			if (0 == inputState.guessing())
				try {
					if (identifier != null && statement != null) {
						type.line = lineInfoOf((AST) identifier);
						type.comment = getCommentAtLine(type.line, 0, true,
								type.line, false);
						type.def = ((EAST) statement).getMeta("type");

						type.listDepth = 0;
						String name = ((AST) identifier).getText();

						// Inside a 293 context the constraint applies to list items, so the outer
						// node's name is used and listDepth becomes 1.
						if (currentAst != null
								&& currentAst.getType() == 293) {
							name = currentAst.getText();
							type.listDepth = 1;
							((EAST) identifier).addMeta("for_each", "for_each");
						}

						RfProject.ElementContainer ec = project
								.startFieldTypeConstraint(name, type,
										null);
						((EAST) identifier).transientResult = ec == null ? null
								: ec.element;
						((EAST) identifier).transientScope = ec == null ? null
								: ec.def;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}

		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * Walks a property constraint with two field access paths and derives field, property and
	 * constraint names from their lengths.
	 */
	public final void property_type_constraint_expr(
			AST _t) throws RecognitionException {

		AST property_type_constraint_expr_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
		Runnable finallyStuff = null;
		Object statement = null;
		final List<AST> list1 = new ArrayList<AST>();
		final List<AST> list2 = new ArrayList<AST>();

		try { // for error handling
			AST constraintAst = _t;
			statement = _t == ASTNULL ? null : _t;
			match(_t, 417);
			_t = _t.getFirstChild();
			field_access_expr_2(_t, list1);
			_t = _retTree;
			field_access_expr_2(_t, list2);
			_t = _retTree;
			_t = constraintAst;
			_t = _t.getNextSibling();

			if (0 == inputState.guessing())
				try {

					if (statement != null && list1 != null && list2 != null
							&& !list1.isEmpty() && !list2.isEmpty()) {

						String fName = null;
						String pName = null;
						String cName = null;
						LineInfo line = lineInfoOf((AST) statement);
						CommentBlock comment = getCommentAtLine(line, 0, true,
								line, false);
						int s1 = list1.size();
						int s2 = list2.size();

						// find field (access by me possible)
						if (s1 == 2 && "me".equals(list1.get(0).getText())) {
							fName = list1.get(1).getText();
						} else if (s1 == 1) {
							fName = list1.get(0).getText();
						} else if (s2 == 2
								&& "me".equals(list2.get(0).getText())) {
							fName = list2.get(1).getText();
						} else if (s2 == 1) {
							fName = list2.get(0).getText();
						}

						// find property and constraint name (access by me
						// possible)
						if (s1 == 3 && "me".equals(list1.get(0).getText())) {
							pName = list1.get(1).getText();
							cName = list1.get(2).getText();
						} else if (s1 == 2) {
							pName = list1.get(0).getText();
							cName = list1.get(1).getText();
						} else if (s2 == 3
								&& "me".equals(list2.get(0).getText())) {
							pName = list2.get(1).getText();
							cName = list2.get(2).getText();
						} else if (s2 == 2) {
							pName = list2.get(0).getText();
							cName = list2.get(1).getText();
						}

						// Inside a 293 context the outer node's text replaces the property name
						// found in the paths.
						if (currentAst != null
								&& currentAst.getType() == 293) {
							pName = currentAst.getText();
						}
						// Names that match no path length stay null and are passed to the project
						// as null.
						RfProject.ElementContainer ec = project
								.startFieldPropConstraint(fName, pName, cName,
										comment, line, null);
						((EAST) statement).transientResult = ec == null ? null
								: ec.element;
						((EAST) statement).transientScope = ec == null ? null
								: ec.def;
					}

				} catch (Exception ex) {
					userExceptionHandler(ex);
				}

		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * Collects the identifiers of a dotted access path into l, leftmost first. For example a.b.c
	 * yields [a, b, c], because the left side of each 223 node is walked before its identifier is
	 * added.
	 */
	public final void field_access_expr_2(
			AST _t, List<AST> l) throws RecognitionException {

		AST field_access_expr_2_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable finallyStuff = null;
		Object statement = null;
		Object identifier = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 183: {
				user_defined_expression_2(_t, l);
				_t = _retTree;
				break;
			}
			case 231: {
				read_only_expr_2(_t, l);
				_t = _retTree;
				break;
			}
			case 232: {
				value_expr_2(_t, l);
				_t = _retTree;
				break;
			}
			case 223: {
				AST dotAst = _t;
				match(_t, 223);
				_t = _t.getFirstChild();
				field_access_expr_2(_t, l);
				_t = _retTree;
				identifier = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;

				if (0 == inputState.guessing())
					try {
						// A null list is allowed; the walk then only checks the tree shape.
						if (l != null) {
							l.add((AST) identifier);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}

				_t = dotAst;
				_t = _t.getNextSibling();
				break;
			}
			case 293: {
				identifier = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;

				if (0 == inputState.guessing())
					try {
						if (l != null) {
							l.add((AST) identifier);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}

				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * A macro use: the define name and its replacement terms are walked, then the access path that
	 * follows feeds the same list.
	 */
	public final void user_defined_expression_2(
			AST _t, List<AST> l) throws RecognitionException {

		AST user_defined_expression_2_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
		Runnable finallyStuff = null;

		try { // for error handling
			AST userExprAst = _t;
			match(_t, 183);
			_t = _t.getFirstChild();
			define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			field_access_expr_2(_t, l);
			_t = _retTree;
			_t = userExprAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * Registers the read-only node as an identifier before walking the inner access path, so the
	 * registration happens even if the inner walk fails.
	 */
	public final void read_only_expr_2(
			AST _t, List<AST> l) throws RecognitionException {

		AST read_only_expr_2_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable finallyStuff = null;
		Object parenthesized_expression = null;

		try { // for error handling
			AST readOnlyAst = _t;
			parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 231);
			_t = _t.getFirstChild();
			if (0 == inputState.guessing())
				try {
					project.addIdentifier((AST) parenthesized_expression);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			field_access_expr_2(_t, l);
			_t = _retTree;
			_t = readOnlyAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * Like read_only_expr_2 but for 232 value nodes.
	 */
	public final void value_expr_2(
			AST _t, List<AST> l) throws RecognitionException {

		AST value_expr_2_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable finallyStuff = null;
		Object parenthesized_expression = null;

		try { // for error handling
			AST valueAst = _t;
			parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 232);
			_t = _t.getFirstChild();
			if (0 == inputState.guessing())
				try {
					project.addIdentifier((AST) parenthesized_expression);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			field_access_expr_2(_t, l);
			_t = _retTree;
			_t = valueAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * Registers the read-only node with the project, then walks its operand as a general
	 * expression, without collecting a path.
	 */
	public final void read_only_expr(
			AST _t) throws RecognitionException {

		AST read_only_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable finallyStuff = null;
		Object parenthesized_expression = null;

		try { // for error handling
			AST readOnlyAst = _t;
			parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 231);
			_t = _t.getFirstChild();
			if (0 == inputState.guessing())
				try {
					project.addIdentifier((AST) parenthesized_expression);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			expr(_t);
			_t = _retTree;
			_t = readOnlyAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}

	/**
	 * Registers the value node with the project, then walks its operand as a general expression.
	 */
	public final void value_expr(
			AST _t) throws RecognitionException {

		AST value_expr_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		Runnable finallyStuff = null;
		Object parenthesized_expression = null;

		try { // for error handling
			AST valueAst = _t;
			parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 232);
			_t = _t.getFirstChild();
			if (0 == inputState.guessing())
				try {
					project.addIdentifier((AST) parenthesized_expression);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			expr(_t);
			_t = _retTree;
			_t = valueAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}
}
