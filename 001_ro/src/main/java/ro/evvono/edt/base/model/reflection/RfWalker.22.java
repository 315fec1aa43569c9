package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
{

	//~ Static Fields............................................................................................................................................................................................... 

	static final int		MODE_NONE		= 0;

	static final int		KIND_VALUE	= 1;

	public static final BitSet	_tokenSet_1	= new BitSet(tokenSet1Bits());

	//~ Instance Fields............................................................................................................................................................................................. 

	/** The project that receives the elements found while walking. */
	private RfProject	project			= null;

	private boolean		enabled			= false;

	private Stack<String>	nameStack		= new java.util.Stack<String>();

	//~ Methods..................................................................................................................................................................................................... 



	//~ Action processing

	public final void gen_action(AST _t) throws RecognitionException {

		AST gen_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		RfProject.ElementContainer it_def;
		AST expr_list_AST_in = null;
		Runnable end = null;
		AST item_name1_AST_ = null;
		AST item_name1_AST_in = null;
		// A one-element array so the anonymous Runnable can see a flag set later; a final local
		// boolean could not be changed after capture.
		boolean[] actionLayerPushed = new boolean[1];
		if (inputState.guessing() == 0) {
			// The cleanup is only built when not guessing, so syntactic predicates never push or
			// pop action blocks on the project.
			end = new Runnable() {
				@Override
				public void run() {
					// Ends the block only if startActionBlock was reached; a failure before it
					// must not pop a layer this method did not push.
					if (actionLayerPushed[0])
						project.endActionBlock();
				}
			};
		}

		try {      // for error handling
			AST __t8 = _t;
			AST tmp2_AST_in = (AST)_t;
			match(_t,127);
			_t = _t.getFirstChild();
			AST subtype_expr1_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			subtype_expr(_t);
			_t = this._retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 157:
				{
					item_name1_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					item_name1_AST_ = item_name(_t);
					_t = _retTree;

					break;
				}
				case 185:
				case 186:
				case 187:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if (inputState.guessing()==0) {
				try {
					if (gen_action_AST_in != null) {
						LineInfo gen_actionLineInfo = lineInfoOf(gen_action_AST_in);
						LineInfo gen_actionEndLineInfo = adjustLineInfo(parseLineInfo(((EAST) gen_action_AST_in).getMeta("endLineInfo")));

						LineInfo it_nameLineInfo = item_name1_AST_ != null ? lineInfoOf(item_name1_AST_) : null;
						// Without an explicit item name the implicit variable is called "it"; for
						// example a gen action with item name x declares x instead.
						String itName = item_name1_AST_ == null ? "it" : item_name1_AST_.getText();

						// The block is pushed before the item variable is declared so the variable
						// lands inside the action's scope.
						RfActionBlockLayer blbDef = project.startActionBlock(new WrapperActionBlock(gen_actionLineInfo, gen_actionEndLineInfo, RfActionBlockLayer.ActionKind.GEN_ACTION), false);
						actionLayerPushed[0] = true;

						// blbDef becomes the transient scope of the gen action node
						((EAST) gen_action_AST_in).transientScope = blbDef;

						// now attempt to populate the "it" var;
						CommentBlock commentItImpl = new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item.", null, false);
						it_def = project.startVar(itName, gen_actionLineInfo, subtype_expr1_AST_in, false, commentItImpl, ro.evvono.edt.base.model.reflection.RfProject.VariableKind.IT);

						// Links the name node to the declared element and its definition; both
						// stay null if startVar returned null.
						if (item_name1_AST_ != null) {
							((EAST) item_name1_AST_).transientResult = (it_def == null ? null : it_def.element);
							((EAST) item_name1_AST_).transientScope = (it_def == null ? null : it_def.def);
						}
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			// The expression list is walked after the block is opened, so names used in it resolve
			// against the item variable.
			expr_list(_t);
			_t = _retTree;

			_t = __t8;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walk skips to the next sibling;
			// while guessing it is rethrown so the predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			// Runs on normal exit and after a reported error alike, keeping startActionBlock and
			// endActionBlock paired.
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}

	public final void do_seq_action(AST _t) throws RecognitionException {

		AST do_seq_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST expr_list_AST_in = null;
		Runnable end = null;
		// Same push flag as in gen_action, closed in the finally block.
		boolean[] actionLayerPushed = new boolean[1];
		if (inputState.guessing() == 0) {
			end = new Runnable() {
				@Override
				public void run() {
					if (actionLayerPushed[0])
						project.endActionBlock();
				}
			};
		}

		try {      // for error handling
			AST __t10 = _t;
			AST tmp3_AST_in = (AST)_t;
			match(_t,128);
			_t = _t.getFirstChild();
			AST subtype_expr2_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			subtype_expr(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					if (do_seq_action_AST_in != null) {
						LineInfo do_seq_actionLineInfo = lineInfoOf(do_seq_action_AST_in);
						LineInfo do_seq_actionEndLineInfo = adjustLineInfo(parseLineInfo(((EAST) do_seq_action_AST_in).getMeta("endLineInfo")));

						// look for a comment on the action's line
						CommentBlock commentItDo = getCommentAtLine(do_seq_actionLineInfo, 0, true, do_seq_actionLineInfo, false);

						RfDefElement doBlbDef = project.startActionBlock(new WrapperActionBlock(do_seq_actionLineInfo, do_seq_actionEndLineInfo, RfActionBlockLayer.ActionKind.DO_ACTION), false);
						doBlbDef.setLayerComment(commentItDo);
						actionLayerPushed[0] = true;

						// doBlbDef becomes the transient scope of the do action node
						((EAST) do_seq_action_AST_in).transientScope = doBlbDef;

						// now attempt to populate the "it" var
						CommentBlock commentItDoImpl = new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item.", null, false);
						// Unlike gen_action, the item variable here is always named "it".
						project.startVar("it", do_seq_actionLineInfo, subtype_expr2_AST_in, false, commentItDoImpl, ro.evvono.edt.base.model.reflection.RfProject.VariableKind.IT);

					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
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
				// These tokens mean the optional expression is absent.
				case 185:
				case 186:
				case 187:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			expr_list(_t);
			_t = _retTree;

			_t = __t10;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}

	public final void print_action(AST _t) throws RecognitionException {

		AST print_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;

		try {      // for error handling
			AST __t22 = _t;
			AST tmp4_AST_in = (AST)_t;
			match(_t,130);
			_t = _t.getFirstChild();
			expr_list(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 384:
				case 385:
				{
					using_list(_t);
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

			_t = __t22;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
	}

	public final void message_action(AST _t) throws RecognitionException {

		AST message_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		AST expr_list_ext_AST_in = null;
		AST expr_list_ext_AST_in2 = null;
		AST expr_list_ext_AST_in3 = null;
		AST message_action_AST_in2 = null;
		// Stays empty when the message text yields nothing.
		String message = "";

		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 131:
			{
				AST __t14 = _t;
				AST tmp5_AST_in = (AST)_t;
				message_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,131);
				_t = _t.getFirstChild();
				message=expr_list_ext_1(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 100:
					{
						action_block(_t);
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

				_t = __t14;
				_t = _t.getNextSibling();
				// Recorded after the whole subtree, including any attached action block, has been
				// walked.
				if (inputState.guessing()==0) {
					try {
						if (message_action_AST_in != null) {
							LineInfo messageLineInfo = lineInfoOf(message_action_AST_in);
							// The first argument tells startMessage which of the two message forms
							// this is.
							project.startMessage(false, message, messageLineInfo);
							project.addIdentifier(message_action_AST_in);
						}
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}

				break;
			}
			case 132:
			{
				AST __t16 = _t;
				AST tmp6_AST_in = (AST)_t;
				message_action_AST_in2 = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,132);
				_t = _t.getFirstChild();
				message=expr_list_ext_1(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 100:
					{
						action_block(_t);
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

				_t = __t16;
				_t = _t.getNextSibling();
				if (inputState.guessing()==0) {
					try {
						if (message_action_AST_in2 != null) {
							LineInfo messageLineInfo = lineInfoOf(message_action_AST_in2); 
							// Second message form, reported with the flag set to true.
							project.startMessage(true, message, messageLineInfo);
							project.addIdentifier(message_action_AST_in2);
						}
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}

				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
	}

	public final String  error_action(AST _t) throws RecognitionException {
		String fail_message = null;


		AST error_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		AST expr_list_ext_AST_in = null;

		try {      // for error handling
			AST __t20 = _t;
			AST tmp7_AST_in = (AST)_t;
			match(_t,133);
			_t = _t.getFirstChild();
			// Registered before the message expression is walked.
			if (inputState.guessing()==0) {
				try {
					project.addIdentifier(error_action_AST_in);
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			fail_message=expr_list_ext_1(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 100:
				{
					action_block(_t);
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

			_t = __t20;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
		// May be null when a recognition error is reported before the message is read.
		return fail_message;
	}

	public final void check_action(AST _t) throws RecognitionException {

		AST check_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		String check_name = null, fail_message = null;
		// Stays true unless a dut error part is present, in which case the action is reported as
		// not a plain check.
		boolean is_check = true;

		try {      // for error handling
			AST __t29 = _t;
			AST tmp8_AST_in = (AST)_t;
			match(_t,136);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 100:
				{
					action_block(_t);
					_t = _retTree;
					break;
				}
				// These tokens mean no action block follows the expression.
				case 3:
				case 134:
				case 135:
				case 187:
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
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 134:
				case 135:
				{
					fail_message=dut_error_action(_t);
					_t = _retTree;
					if (inputState.guessing()==0) {
						try {
							is_check = false;
						}
						catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case 3:
				case 187:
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
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 187:
				{
					using_temporal_operators(_t);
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

			_t = __t29;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					if (check_action_AST_in != null) {
						LineInfo check_actionLineInfo = lineInfoOf(check_action_AST_in);
						LineInfo check_actionEndLineInfo = adjustLineInfo(parseLineInfo(((EAST) check_action_AST_in).getMeta("endLineInfo")));

						CommentBlock check_actionDef_comment = getCommentAtLine(check_actionLineInfo, 0, true, check_actionLineInfo, true);

						// Name and expression text come from metadata on the check node;
						// fail_message is null when no dut error part was given.
						project.startCheckThat(((EAST) check_action_AST_in).getMeta("name"), ((EAST) check_action_AST_in).getMeta("exp"), is_check, fail_message, check_actionLineInfo, check_actionEndLineInfo, check_actionDef_comment);
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
	}

	public final void assert_action(AST _t) throws RecognitionException {

		AST assert_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable runnable = null;
		// Cleared when an error_action or method_call_action follows, whose result becomes the
		// failure message.
		boolean is_assert = true;
		String fail_msg = null;

		try {      // for error handling
			AST __t37 = _t;
			AST tmp9_AST_in = (AST)_t;
			match(_t,138);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				// Any token in _tokenSet_1 starts an optional nested action; tokens 3, 133 and 140
				// mean it is absent.
				if (_tokenSet_1.member(_t.getType())) {
					action(_t);
					_t = _retTree;
				}
				else if (_t.getType() != 3 && _t.getType() != 133 && _t.getType() != 140) {
					throw getNoViableAltException(_t);
				}
			}
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 133:
				case 140:
				{
					{
						if (_t == null) _t = ASTNULL;
						switch ( _t.getType()) {
						case 133:
						{
							fail_msg=error_action(_t);
							_t = _retTree;
							break;
						}
						case 140:
						{
							fail_msg=method_call_action_1(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
					}
					if (inputState.guessing()==0) {
						try {
							is_assert = false;
						}
						catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}

			_t = __t37;
			_t = _t.getNextSibling();
			// Reported only after the whole subtree is walked, so fail_msg and is_assert are
			// final.
			if (inputState.guessing()==0) {
				try {
					if (assert_action_AST_in != null) {
						LineInfo assert_actionLineInfo = lineInfoOf(assert_action_AST_in);
						LineInfo assert_actionEndLineInfo = adjustLineInfo(parseLineInfo(((EAST) assert_action_AST_in).getMeta("endLineInfo")));

						CommentBlock assert_actionDef_comment = getCommentAtLine(assert_actionLineInfo, 0, true, assert_actionLineInfo, false);
						project.startAssert(((EAST) assert_action_AST_in).getMeta("exp"), is_assert, fail_msg, assert_actionLineInfo, assert_actionEndLineInfo, assert_actionDef_comment);
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
	}

	public final void method_call_action(AST _t) throws RecognitionException {

		AST method_call_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;

		try {      // for error handling
			AST __t50 = _t;
			AST tmp10_AST_in = (AST)_t;
			match(_t,140);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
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
				case 266:
				case 507:
				{
					method_invocation(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}

			_t = __t50;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}

	public final void start_action(AST _t) throws RecognitionException {

		AST start_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;

		try {      // for error handling
			AST __t52 = _t;
			AST tmp11_AST_in = (AST)_t;
			match(_t,141);
			_t = _t.getFirstChild();
			AST method_invocation1_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			method_invocation(_t);
			_t = _retTree;

			_t = __t52;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				// Marks the invocation node so later stages can tell it came from a start action;
				// it assumes the node is present.
				try {
					((EAST) method_invocation1_AST_in).addMeta("start_action", "start_action");
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}

	public final void task_call_action(AST _t) throws RecognitionException {

		AST task_call_action_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable end = null;
		AST expr_list_AST_in = null;

		try {      // for error handling
			AST __t54 = _t;
			AST tmp12_AST_in = (AST)_t;
			match(_t,142);
			_t = _t.getFirstChild();
			// The first child must be this fixed token before the argument list.
			match(_t,297);
			_t = _t.getNextSibling();
			expr_list(_t);
			_t = _retTree;

			_t = __t54;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}

	public final void if_action(AST _t) throws RecognitionException {

		AST if_action_AST_in = _t;
		Runnable end = null;
		// Captured before any branch runs, so a larger stack size later means this if statement
		// opened action layers that still need closing.
		final int stackSize = project.getActionLayerStackSize();
		final AST ifActionAst = if_action_AST_in;

		if (inputState.guessing() == 0) {
			// Fallback for a recognition error midway: if layers remain above the entry size, they
			// are closed at the if node's end line so the project's layer stack stays balanced.
			end = new Runnable() {
				@Override
				public void run() {
					// Uses the final copy of the if node because if_action_AST_in is reassigned to
					// the else node during the walk.
					if (ifActionAst != null && stackSize < project.getActionLayerStackSize()) {
						LineInfo ifLineInfo = parseLineInfo(((EAST) ifActionAst).getMeta("endLineInfo"));
						ifLineInfo = adjustLineInfo(ifLineInfo);
						project.endActionBlockIsA(ifLineInfo);
					}
				}
			};
		}

		try {      // for error handling
			AST __t57 = _t;
			AST tmp13_AST_in = (AST)_t;
			match(_t,143);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					// close the action layers opened by the then-branch
					if (if_action_AST_in != null && stackSize < project.getActionLayerStackSize()) {
						LineInfo ifLineInfo = parseLineInfo(((EAST) if_action_AST_in).getMeta("endLineInfo"));
						ifLineInfo = adjustLineInfo(ifLineInfo);
						project.endActionBlockIsA(ifLineInfo);
					}
					// layers opened by the else-branch end at the else node's end line
					if_action_AST_in = _t;
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 100:
				case 143:
				{
					else_action(_t);
					_t = _retTree;
					if (inputState.guessing()==0) {
						try {
							// Here if_action_AST_in points at the else node, so layers opened by
							// the else-branch are closed at that node's end line, not the whole
							// statement's.
							if (if_action_AST_in != null && stackSize < project.getActionLayerStackSize()) {
								LineInfo ifLineInfo = parseLineInfo(((EAST) if_action_AST_in).getMeta("endLineInfo"));
								ifLineInfo = adjustLineInfo(ifLineInfo);
								project.endActionBlockIsA(ifLineInfo);
							}
						}
						catch (Exception e) {
							userExceptionHandler(e);
						}
					}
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

			_t = __t57;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}

}
