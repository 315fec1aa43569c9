package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes
{
	private RfProject project = null;
	private boolean enabled = false;
	static final int MODE_NONE   = 0;
	static final int KIND_VALUE  = 1;

	private int inactiveDepth = 0;

	class MacroName
	{
		String name;
		String argList;
	}

	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

	/**
	 * Walks the children of a node of type 52 as interface members, stopping at the first child
	 * whose type is outside _tokenSet_4; _retTree is then left on the sibling after the whole
	 * block, not after the last member.
	 */
	public final void interface_member_block(AST _t) throws RecognitionException
	{
		try { // for error handling
			AST root = _t;
			match(_t, 52);
			_t = _t.getFirstChild();
			for (; ; )
			{
				// An exhausted child list is replaced by ASTNULL so getType() can be called
				// without a null check; ASTNULL's type is expected to fall outside _tokenSet_4 and
				// end the loop.
				if (_t == null)
				{
					_t = ASTNULL;
				}
				if (!_tokenSet_4.member(_t.getType()))
				{
					// The cursor is reset to the block root before stepping to its sibling, so
					// callers resume after the whole subtree whatever the loop consumed.
					_t = root;
					_t = _t.getNextSibling();
					break;
				}
				interface_member(_t);
				_t = _retTree;
			}
		}
		catch (RecognitionException ex)
		{
			// While guessing (syntactic predicate lookahead) errors must propagate so the
			// predicate fails; only a real pass reports the error and skips one sibling to keep
			// walking.
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		// Every rule leaves its resume position in _retTree; callers read it right after the call,
		// so this assignment must be the last step.
		_retTree = _t;
	}

	/**
	 * Handles a node of type 56 whose macro has already been expanded. Unlike the user_defined_*
	 * rules, the expansion subtree is not walked; only the name and replacement terms are matched
	 * and a wrapper element is recorded.
	 */
	public final void as_computed_user_defined_struct_member(AST _t) throws RecognitionException
	{
		// ASTNULL is mapped to null here so the semantic action below is skipped when the rule is
		// entered past the end of a child list.
		AST as_computed_user_defined_struct_member_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		MacroName  macro = null;
		AST  macroTerms = null;

		try { // for error handling
			AST root = _t;
			match(_t, 56);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			macroTerms = _retTree;
			// The cursor is moved past the node before the semantic action runs; the action uses
			// only the saved input node, so the order does not affect what is recorded.
			_t = root;
			_t = _t.getNextSibling();
			// Model building happens only on a real pass; during guessing the same subtree may be
			// visited again and must not register elements twice.
			if (inputState.guessing() == 0)
			{
				try
				{
					// Guards the EAST casts and meta lookups below; on a null input node nothing
					// is recorded and transientScope/transientResult keep their earlier values.
					if ( as_computed_user_defined_struct_member_AST_in != null )
					{
						LineInfo start = lineInfoOf(as_computed_user_defined_struct_member_AST_in);
						LineInfo end = adjustLineInfo( parseLineInfo( ((EAST)as_computed_user_defined_struct_member_AST_in).getMeta( "endLineInfo" ) ) );
						// The comment is looked up at the macro's start line, so a comment
						// directly above the macro use is attached to the wrapper.
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						// The fourth boolean is true only when inactiveDepth is 0, so a macro met
						// inside a region counted by inactiveDepth is recorded as inactive. The
						// trailing null means no expansion text is passed for an as-computed use.
						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            as_computed_user_defined_struct_member_AST_in.getText(), start, end, comment,
						                            false, true, false, inactiveDepth == 0, null );

						// startMacro and endMacro are called back to back because this wrapper has
						// no nested content; every startMacro must be paired with endMacro( false
						// ) so the project's element nesting stays balanced.
						RfProject.ElementContainer mc = project.startMacro( c, as_computed_user_defined_struct_member_AST_in, false );
						project.endMacro( false );

						((EAST)as_computed_user_defined_struct_member_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)as_computed_user_defined_struct_member_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					// Failures in model building are handed to userExceptionHandler and do not
					// abort the walk; the recognition error path is kept for tree-shape errors
					// only.
					userExceptionHandler( ex );
				}
			}


		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Handles a node of type 103: a macro use whose expansion is an action block (100) or a
	 * variable action (108). Start and end lines are taken before the expansion is walked, and the
	 * wrapper is created after it.
	 */
	public final void user_defined_action(AST _t) throws RecognitionException
	{
		AST user_defined_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		MacroName  macro = null;
		LineInfo start = null;
		LineInfo end = null;

		try { // for error handling
			AST root = _t;
			match(_t, 103);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_action_AST_in != null )
					{
						start = lineInfoOf( user_defined_action_AST_in );
						end = adjustLineInfo( parseLineInfo( ((EAST)user_defined_action_AST_in).getMeta( "endLineInfo" ) ) );
						// inMacro must come before the expansion is walked and outMacro after it,
						// so elements created inside the expansion know they come from this macro.
						// If the expansion throws a RecognitionException, outMacro is skipped.
						inMacro( user_defined_action_AST_in );
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			{
				if (_t == null)
				{
					_t = ASTNULL;
				}
				// Any other child type, including ASTNULL when the expansion is missing, is a
				// no-viable-alternative error that is reported and skipped on a real pass.
				switch (_t.getType())
				{
				case 100:
				{
					action_block(_t);
					_t = _retTree;
					break;
				}
				case 108:
				{
					var_action(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_action_AST_in != null )
					{
						outMacro( user_defined_action_AST_in );
						// start may still be null here if the first action threw; getCommentAtLine
						// and WrapperMacro then get a null start line.
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						// The third boolean is false for walked expansions and true for
						// as-computed ones. The expand.text meta is passed so the wrapper carries
						// the expanded source.
						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            user_defined_action_AST_in.getText(), start, end, comment,
						                            false, false, false, inactiveDepth == 0, ((EAST)user_defined_action_AST_in).getMeta("expand.text") );
						RfProject.ElementContainer mc = project.startMacro( c, user_defined_action_AST_in, false );
						project.endMacro( false );

						((EAST)user_defined_action_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)user_defined_action_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Reads the type meta of a node of type 108 before walking its declaration, so the declared
	 * variables take that type. When guessing, vt stays null.
	 */
	public final void var_action(AST _t) throws RecognitionException
	{
		AST var_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		String vt = null;

		try {      // for error handling
			AST root = _t;
			match(_t, 108);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( var_action_AST_in != null )
					{
						vt = ((EAST)var_action_AST_in).getMeta( "type" );
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			// The arguments false and -1 are passed unchanged to var_declaration; vt may be null
			// if the meta is absent or the node is ASTNULL.
			var_declaration(_t, false, -1, vt);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same as as_computed_user_defined_struct_member but for type 104, the already-expanded form
	 * of user_defined_action.
	 */
	public final void as_computed_user_defined_action(AST _t) throws RecognitionException
	{
		AST as_computed_user_defined_action_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		MacroName  macro = null;
		AST  macroTerms = null;

		try { // for error handling
			AST root = _t;
			match(_t, 104);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			macroTerms = _retTree;
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( as_computed_user_defined_action_AST_in != null )
					{
						LineInfo start = lineInfoOf(as_computed_user_defined_action_AST_in);
						LineInfo end = adjustLineInfo( parseLineInfo( ((EAST)as_computed_user_defined_action_AST_in).getMeta( "endLineInfo" ) ) );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            as_computed_user_defined_action_AST_in.getText(), start, end, comment,
						                            false, true, false, inactiveDepth == 0, null );

						RfProject.ElementContainer mc = project.startMacro( c, as_computed_user_defined_action_AST_in, false );
						project.endMacro( false );

						((EAST)as_computed_user_defined_action_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)as_computed_user_defined_action_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}


		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same pattern as user_defined_action for type 403, where the expansion is a cover item list
	 * walked between inMacro and outMacro.
	 */
	public final void user_defined_cover_item(AST _t) throws RecognitionException
	{
		AST user_defined_cover_item_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		MacroName  macro = null;
		LineInfo start = null;
		LineInfo end = null;

		try { // for error handling
			AST root = _t;
			match(_t, 403);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_cover_item_AST_in != null )
					{
						start = lineInfoOf( user_defined_cover_item_AST_in );
						end = adjustLineInfo( parseLineInfo( ((EAST)user_defined_cover_item_AST_in).getMeta( "endLineInfo" ) ) );
						inMacro( user_defined_cover_item_AST_in );
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			cover_item_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_cover_item_AST_in != null )
					{
						outMacro( user_defined_cover_item_AST_in );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            user_defined_cover_item_AST_in.getText(), start, end, comment,
						                            false, false, false, inactiveDepth == 0, ((EAST)user_defined_cover_item_AST_in).getMeta("expand.text") );
						RfProject.ElementContainer mc = project.startMacro( c, user_defined_cover_item_AST_in, false );
						project.endMacro( false );

						((EAST)user_defined_cover_item_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)user_defined_cover_item_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a node of type 67; a nested list (67) recurses and each item type goes to cover_item.
	 * Any other type, including ASTNULL at the end of the children, ends the loop.
	 */
	public final void cover_item_list(AST _t) throws RecognitionException
	{
		try { // for error handling
			AST root = _t;
			match(_t, 67);
			_t = _t.getFirstChild();
			for (; ; )
			{
				if (_t == null)
				{
					_t = ASTNULL;
				}
				switch (_t.getType())
				{
				case 67:
				{
					cover_item_list(_t);
					_t = _retTree;
					// continue keeps walking the siblings; only the default branch reaches the
					// break after the switch.
					continue;
				}
				case 68:
				case 69:
				case 70:
				// 403 and 404 are listed here and also handled by their own rules, so
				// macro-produced cover items nest through cover_item.
				case 403:
				case 404:
				case 419:
				case 420:
				{
					cover_item(_t);
					_t = _retTree;
					continue;
				}
				default:
				{
					_t = root;
					_t = _t.getNextSibling();
					break;
				}
				}
				break;
			}
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same as as_computed_user_defined_struct_member for type 404, the already-expanded form of
	 * user_defined_cover_item.
	 */
	public final void as_computed_user_defined_cover_item(AST _t) throws RecognitionException
	{
		AST as_computed_user_defined_cover_item_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		MacroName  macro = null;
		AST  macroTerms = null;

		try { // for error handling
			AST root = _t;
			match(_t, 404);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			macroTerms = _retTree;
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( as_computed_user_defined_cover_item_AST_in != null )
					{
						LineInfo start = lineInfoOf(as_computed_user_defined_cover_item_AST_in);
						LineInfo end = adjustLineInfo( parseLineInfo( ((EAST)as_computed_user_defined_cover_item_AST_in).getMeta( "endLineInfo" ) ) );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            as_computed_user_defined_cover_item_AST_in.getText(), start, end, comment,
						                            false, true, false, inactiveDepth == 0, null );

						RfProject.ElementContainer mc = project.startMacro( c, as_computed_user_defined_cover_item_AST_in, false );
						project.endMacro( false );

						((EAST)as_computed_user_defined_cover_item_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)as_computed_user_defined_cover_item_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}


		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same pattern as user_defined_action for type 183, with an expression expansion. This rule
	 * calls expr, and expr dispatches 183 back here, so nested macro uses in an expression
	 * recurse.
	 */
	public final void user_defined_expression(AST _t) throws RecognitionException
	{
		AST user_defined_expression_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		MacroName  macro = null;
		LineInfo start = null;
		LineInfo end = null;

		try { // for error handling
			AST root = _t;
			match(_t, 183);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_expression_AST_in != null )
					{
						start = lineInfoOf( user_defined_expression_AST_in );
						end = adjustLineInfo( parseLineInfo( ((EAST)user_defined_expression_AST_in).getMeta( "endLineInfo" ) ) );
						inMacro( user_defined_expression_AST_in );
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			{
				if (_t == null)
				{
					_t = ASTNULL;
				}
				switch (_t.getType())
				{
				// Type 3 allows an empty expansion: nothing is walked and the wrapper is still
				// recorded with the current cursor.
				case 3:
				{
					break;
				}
				// This case list must match the types dispatched in expr below; a type added there
				// but not here is rejected as no-viable-alternative inside a macro expansion.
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
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_expression_AST_in != null )
					{
						outMacro( user_defined_expression_AST_in );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            user_defined_expression_AST_in.getText(), start, end, comment,
						                            false, false, false, inactiveDepth == 0, ((EAST)user_defined_expression_AST_in).getMeta("expand.text") );
						RfProject.ElementContainer mc = project.startMacro( c, user_defined_expression_AST_in, false );
						project.endMacro( false );

						((EAST)user_defined_expression_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)user_defined_expression_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches an expression node by type to its rule. Types 411 and 506 are matched and skipped
	 * without building anything.
	 */
	public final void expr(AST _t) throws RecognitionException
	{
		try { // for error handling
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
			case 183:
			{
				user_defined_expression(_t);
				_t = _retTree;
				break;
			}
			case 184:
			{
				as_computed_user_defined_expression(_t);
				_t = _retTree;
				break;
			}
			case 188:
			{
				conditional_op_expr(_t);
				_t = _retTree;
				break;
			}
			case 189:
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
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 416:
			case 417:
			case 497:
			case 507:
			{
				primitive_expr(_t);
				_t = _retTree;
				break;
			}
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
			case 464:
			{
				binary_expr(_t);
				_t = _retTree;
				break;
			}
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			{
				unary_expr(_t);
				_t = _retTree;
				break;
			}
			case 292:
			{
				each_line_in_file_expr(_t);
				_t = _retTree;
				break;
			}
			case 293:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 294:
			case 295:
			case 296:
			case 297:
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
			{
				literal_expr(_t);
				_t = _retTree;
				break;
			}
			case 298:
			{
				expansion_literal_expr(_t);
				_t = _retTree;
				break;
			}
			case 318:
			{
				deprecated_tick_id(_t);
				_t = _retTree;
				break;
			}
			case 369:
			{
				as_computed_replacement_term(_t);
				_t = _retTree;
				break;
			}
			case 411:
			{
				match(_t, 411);
				_t = _t.getNextSibling();
				break;
			}
			case 506:
			{
				match(_t, 506);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same as as_computed_user_defined_struct_member for type 184, the already-expanded form of
	 * user_defined_expression.
	 */
	public final void as_computed_user_defined_expression(AST _t) throws RecognitionException
	{
		AST as_computed_user_defined_expression_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		MacroName  macro = null;
		AST  macroTerms = null;

		try { // for error handling
			AST root = _t;
			match(_t, 184);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			macroTerms = _retTree;
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( as_computed_user_defined_expression_AST_in != null )
					{
						LineInfo start = lineInfoOf(as_computed_user_defined_expression_AST_in);
						LineInfo end = adjustLineInfo( parseLineInfo( ((EAST)as_computed_user_defined_expression_AST_in).getMeta( "endLineInfo" ) ) );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            as_computed_user_defined_expression_AST_in.getText(), start, end, comment,
						                            false, true, false, inactiveDepth == 0, null );

						RfProject.ElementContainer mc = project.startMacro( c, as_computed_user_defined_expression_AST_in, false );
						project.endMacro( false );

						((EAST)as_computed_user_defined_expression_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)as_computed_user_defined_expression_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}


		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

}
