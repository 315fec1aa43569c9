package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

	/**
	 * The project where elements are added
	 */
	private RfProject project = null;

	private boolean enabled = false;

	static final int MODE_NONE = 0;

	static final int KIND_VALUE = 1;

	/**
	 * Nesting depth of inactive preprocessor regions; only regions at depth 0 are reported to the
	 * project.
	 */
	private int inactiveDepth = 0;

	public static final BitSet _tokenSet_5 = new BitSet(tokenSet5Bits());

	public final void list_type_1(AST _t, WrapperType type) throws RecognitionException {

		Runnable runnable = null;

		try { // for error handling

			AST __t510 = _t;

			match(_t, 338);
			_t = _t.getFirstChild();

			// Actions run only when not guessing, so a predicate pass never changes the type; each
			// list level raises listDepth by one, for example two nested list nodes give listDepth
			// 2.
			if (inputState.guessing() == 0) {

				try {
					type.listDepth++;
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}

			if (_t == null) {
				_t = ASTNULL;
			}
			// These tokens start the element type directly; only token 339 adds an optional key
			// before the element type.
			switch (_t.getType()) {
			case 35:
			case 40:
			case 293:
			case 324:
			case 325:
			case 326:
			case 327:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			case 338:
			case 379:
			case 409:
			case 410:
			case 412:
			case 418:
				break;
			case 339: {
				list_key_1(_t, type);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			type_1(_t, type);
			_t = _retTree;
			// Return to the saved list node and move to its sibling, so the caller continues after
			// the whole subtree whatever the children consumed.
			_t = __t510;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	public final void param_type_1(AST _t, WrapperType type) throws RecognitionException {

		AST key2 = null;
		Runnable runnable = null;

		try { // for error handling

			key2 = (AST) _t;

			match(_t, 410);
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {

				try {
					// A parameter type records its own node, base type code 10, its text as the
					// name and its line information.
					type.typeAST = key2;
					type.baseType = 10;
					type.baseName = key2.getText();
					type.line = lineInfoOf(key2);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	public final AST typeof_type(AST _t) throws RecognitionException {
		AST type = null;

		AST expr0 = null;
		Runnable runnable = null;

		try { // for error handling

			AST __t565 = _t;

			match(_t, 418);
			_t = _t.getFirstChild();

			// ASTNULL stands for a missing child, so the captured expression is stored as null in
			// that case; the returned AST is the expression itself, not the typeof node.
			expr0 = _t == ASTNULL ? null : (AST) _t;
			expr(_t);
			_t = _retTree;

			if (inputState.guessing() == 0) {

				try {
					type = expr0;
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}

			_t = __t565;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return type;
	}

	public final void anonymous_ref_type(AST _t) throws RecognitionException {

		AST root = null;
		Runnable runnable = null;

		try { // for error handling

			root = (AST) _t;

			match(_t, 379);
			_t = _t.getFirstChild();

			identifier(_t);
			_t = _retTree;

			identifier(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	public final void param_exp_type(AST _t) throws RecognitionException {

		AST root = null;
		Runnable runnable = null;

		try { // for error handling

			root = (AST) _t;

			match(_t, 110);
			_t = _t.getFirstChild();

			type(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	public final int direction_ext(AST _t) throws RecognitionException {
		// Direction defaults to 1, which is also the value chosen for token 92; tokens 93 and 94
		// give 2 and 3. On a reported error the default 1 is returned.
		int direction = 1;

		Runnable runnable = null;

		try { // for error handling

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 92: {

				match(_t, 92);
				_t = _t.getNextSibling();

				if (inputState.guessing() == 0) {

					try {
						direction = 1;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

				break;
			}
			case 93: {

				match(_t, 93);
				_t = _t.getNextSibling();

				if (inputState.guessing() == 0) {

					try {
						direction = 2;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

				break;
			}
			case 94: {

				match(_t, 94);
				_t = _t.getNextSibling();

				if (inputState.guessing() == 0) {

					try {
						direction = 3;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return direction;
	}

	public final void width_unit(AST _t) throws RecognitionException {

		Runnable runnable = null;

		try { // for error handling

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 328: {

				match(_t, 328);
				_t = _t.getNextSibling();

				break;
			}
			case 329: {

				match(_t, 329);
				_t = _t.getNextSibling();

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	public final void width_size(AST _t) throws RecognitionException {

		Runnable runnable = null;

		try { // for error handling

			if (_t == null) {
				_t = ASTNULL;
			}
			// The width is an expression, a range (253) or the single token 330; any other token
			// is an error.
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
			case 253: {
				range(_t);
				_t = _retTree;

				break;
			}
			case 330: {

				match(_t, 330);
				_t = _t.getNextSibling();

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	public final Range range_element(AST _t) throws RecognitionException {
		Range range = null;

		Runnable runnable = null;

		AST el = null;
		try { // for error handling

			if (_t == null) {
				_t = ASTNULL;
			}
			if (_t.getType() == 253) {

				range = range(_t);
				_t = _retTree;

			}
			else {

				// Guess first whether the element is a plain identifier; a single name becomes a
				// one-point Range whose low and high are both that name, for example name a gives
				// Range(a, a).
				boolean synPredMatched129 = false;
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() == 293) {
					AST __t129 = _t;
					synPredMatched129 = true;
					inputState.incGuessing();
					try {
						identifier(_t);
						_t = _retTree;
					}
					 catch (RecognitionException pe) {
						synPredMatched129 = false;
					}
					_t = __t129;
					inputState.decGuessing(synPredMatched129);
				}
				if (synPredMatched129) {

					el = _t == ASTNULL ? null : (AST) _t;
					identifier(_t);
					_t = _retTree;

					if (inputState.guessing() == 0) {

						try {
							if (el != null) {
								range = new Range(
									el.getText(), el.getText());
							}
						}
						catch (Exception ex) {
							userExceptionHandler(ex);
						}

					}

				}
				else {
					// Anything that is not an identifier must start an expression from
					// _tokenSet_5; such an element is walked but yields no Range, so the method
					// returns null for it.
					if (!_tokenSet_5.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}

					expr(_t);
					_t = _retTree;
				}
			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return range;
	}

	public final Range range(AST _t) throws RecognitionException {
		Range r = null;

		Runnable runnable = null;

		String low = null;
		String high = null;
		try { // for error handling

			AST __t117 = _t;

			match(_t, 253);
			_t = _t.getFirstChild();

			if (_t == null) {
				_t = ASTNULL;
			}
			// The left bound is optional: token 3 (no children) or 255 (right bound already) skip
			// it, leaving low null.
			switch (_t.getType()) {
			case 3:
			case 255:
				break;
			case 254: {

				low = range_left_bound(_t);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			// The right bound is optional as well, so a range can have either or both bounds null.
			switch (_t.getType()) {
			case 3:
				break;
			case 255: {

				high = range_right_bound(_t);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			_t = __t117;
			_t = _t.getNextSibling();

			// The Range is built only outside guessing, so predicate attempts never create
			// objects; expression bounds give null strings because only identifier bounds produce
			// text.
			if (inputState.guessing() == 0) {

				try {
					r = new Range(low, high);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return r;
	}

	public final String range_left_bound(AST _t) throws RecognitionException {
		String bound = null;

		Runnable runnable = null;

		AST nm = null;
		try { // for error handling

			AST __t121 = _t;

			match(_t, 254);
			_t = _t.getFirstChild();

			// An identifier bound returns its text; an expression bound is walked but returns
			// null.
			boolean synPredMatched127 = false;
			if (_t == null) {
				_t = ASTNULL;
			}
			if (_t.getType() == 293) {
				AST __t127 = _t;
				synPredMatched127 = true;
				inputState.incGuessing();
				try {
					identifier(_t);
					_t = _retTree;
				}
				 catch (RecognitionException pe) {
					synPredMatched127 = false;
				}
				_t = __t127;
				inputState.decGuessing(synPredMatched127);
			}
			if (synPredMatched127) {

				nm = _t == ASTNULL ? null : (AST) _t;
				identifier(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {

					try {
						bound = nm == null ? null : nm.getText();
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

			}
			else {
				if (!_tokenSet_5.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}

				expr(_t);
				_t = _retTree;
			}

			_t = __t121;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return bound;
	}

	public final String range_right_bound(AST _t) throws RecognitionException {
		String bound = null;

		Runnable runnable = null;

		AST e = null;
		try { // for error handling

			AST __t124 = _t;

			match(_t, 255);
			_t = _t.getFirstChild();

			// Same rule as the left bound: only identifier bounds produce a string.
			boolean synPredMatched130 = false;
			if (_t == null) {
				_t = ASTNULL;
			}
			if (_t.getType() == 293) {
				AST __t130 = _t;
				synPredMatched130 = true;
				inputState.incGuessing();
				try {
					identifier(_t);
					_t = _retTree;
				}
				 catch (RecognitionException pe) {
					synPredMatched130 = false;
				}
				_t = __t130;
				inputState.decGuessing(synPredMatched130);
			}
			if (synPredMatched130) {

				e = _t == ASTNULL ? null : (AST) _t;
				identifier(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {

					try {
						bound = e == null ? null : e.getText();
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

			}
			else {
				if (!_tokenSet_5.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}

				expr(_t);
				_t = _retTree;
			}

			_t = __t124;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return bound;
	}

	public final void list_key_1(AST _t, WrapperType type) throws RecognitionException {

		AST n = null;
		Runnable runnable = null;

		AST f = null;
		try { // for error handling

			n = (AST) _t;

			match(_t, 339);
			_t = _t.getFirstChild();

			// The key's identifier text is stored as keyName only when a child exists; f is null
			// when the list_key node has no children.
			f = _t == ASTNULL ? null : (AST) _t;
			identifier(_t);
			_t = _retTree;
			_t = n;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {

				try {
					if (f != null) {
						String arrayTypeName = f.getText();
						type.keyName = arrayTypeName;
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	public final AST enum_item_1(AST _t) throws RecognitionException {
		AST ast = null;

		AST item = null;
		Runnable runnable = null;

		AST lit = null;
		AST expr1 = null;
		AST Identifier2 = null;

		try { // for error handling

			item = (AST) _t;

			match(_t, 36);
			_t = _t.getFirstChild();

			// The identifier node is returned as the item's AST even if the initializer that
			// follows fails to match.
			Identifier2 = _t == ASTNULL ? null : (AST) _t;
			identifier(_t);
			_t = _retTree;

			if (inputState.guessing() == 0) {

				try {
					ast = Identifier2;
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}

			// Syntactic predicate: under incGuessing the walker tries to match token 295 without
			// running actions, then rewinds _t, so the real match below only runs when the guess
			// succeeded.
			boolean synPredMatched251 = false;
			if (_t == null) {
				_t = ASTNULL;
			}
			if (_t.getType() == 295) {
				AST __t251 = _t;
				synPredMatched251 = true;
				inputState.incGuessing();
				try {
					match(_t, 295);
					_t = _t.getNextSibling();
				}
				 catch (RecognitionException pe) {
					synPredMatched251 = false;
				}
				_t = __t251;
				inputState.decGuessing(synPredMatched251);
			}
			if (synPredMatched251) {
				lit = (AST) _t;

				match(_t, 295);
				_t = _t.getNextSibling();

				if (inputState.guessing() == 0) {

					try {
						// The literal text is attached as "value" metadata on the identifier node,
						// so the identifier must be an EAST; the cast would throw otherwise and
						// the exception goes to userExceptionHandler.
						if (Identifier2 != null && lit != null) {
							((EAST) Identifier2).addMeta("value", lit.getText());
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

			}
			else if (_tokenSet_5.member(_t.getType())) {

				expr1 = _t == ASTNULL ? null : (AST) _t;
				expr(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {

					try {
						// For an expression initializer the "text" metadata of the expression node
						// is copied onto the identifier as "expr"; both nodes are cast to EAST.
						if (Identifier2 != null && expr1 != null) {
							((EAST) Identifier2).addMeta("expr", ((EAST) expr1).getMeta("text"));
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

			}
			else if (_t.getType() != 3) {
				throw getNoViableAltException(_t);
			}

			_t = item;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return ast;
	}

	public final void preproc_ifdef_expr(AST _t, boolean active) throws RecognitionException {

		AST in = null;
		Runnable runnable = null;

		try { // for error handling

			// The root is saved before descending so the walker can return to it and step to its
			// sibling once the children are consumed; in is null when the input was ASTNULL.
			AST __t180 = _t;
			in = (_t == ASTNULL) ? null : (AST) _t;

			match(_t, 185);
			_t = _t.getFirstChild();

			preproc_id(_t);
			_t = _retTree;

			if (_t == null) {
				_t = ASTNULL;
			}
			// Token 3 ends the child list, so an ifdef with no nested block is accepted; a nested
			// preprocessor block receives the same active flag as its parent.
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187:
			case 366: {

				preproc_expr_block(_t, active);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			_t = __t180;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {

				try {
					if (inactiveDepth == 0 && in != null) {
						// Inactive-code regions are recorded only when inactiveDepth is 0, so a
						// region nested inside one already being skipped is not reported again;
						// the else and end positions pass through parseLineInfo while ifLine and
						// active go through as stored metadata strings.
						project.addInactiveCode(((EAST) in).getMeta("ifLine"), parseLineInfo(((EAST) in).getMeta("elseLineInfo")), parseLineInfo(((EAST) in).getMeta("endLineInfo")), ((EAST) in).getMeta("active"));
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	public final void preproc_ifndef_expr(AST _t, boolean active) throws RecognitionException {

		AST ndf = null;
		Runnable runnable = null;

		try { // for error handling

			AST __t183 = _t;
			ndf = (_t == ASTNULL) ? null : (AST) _t;

			match(_t, 186);
			_t = _t.getFirstChild();

			preproc_id(_t);
			_t = _retTree;

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187:
			case 366: {

				preproc_expr_block(_t, active);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			_t = __t183;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {

				try {
					// Same rule as the ifdef walker: only an outermost region (inactiveDepth 0)
					// with a real root node is added to the project, and this happens after the
					// whole subtree has been walked.
					if (inactiveDepth == 0 && ndf != null) {
						project.addInactiveCode(((EAST) ndf).getMeta("ifLine"), parseLineInfo(((EAST) ndf).getMeta("elseLineInfo")), parseLineInfo(((EAST) ndf).getMeta("endLineInfo")), ((EAST) ndf).getMeta("active"));
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}
}
