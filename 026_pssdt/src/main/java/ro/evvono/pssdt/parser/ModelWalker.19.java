package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;

/** this is a syntax tree parser used for building the PSS model objects from the AST tree */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {

	/** Parser path which is required by some of the model objects constructors */
	private ParserPath parserPath;

	/** determines if the parser is used for compile (expressions produce JavaModel expr) */
	private boolean isCompile;

	/**
	 * Sets of node types used to choose between alternatives and to check what may follow a rule.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

	public static final BitSet _tokenSet_20 = new BitSet(mk_tokenSet_20());

	public static final BitSet _tokenSet_21 = new BitSet(mk_tokenSet_21());

	/**
	 * a casting type
	 */
	public final void casting_type(AST _t) throws RecognitionException {

		AST casting_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable actionOnRecoverRunnable_ = null;

		try {      // for error handling
			data_type(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			// While a trial match is running, errors must reach the trial's catch so it can fail;
			// only outside a trial is the error reported and one sibling skipped to resume the
			// walk.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		// Callers read _retTree as the node just past this rule's input.
		_retTree = _t;
	}

	/**
	 * an aggregate literal
	 */
	public final Expression.InlineInit aggregate_literal_cd(AST _t) throws RecognitionException {
		Expression.InlineInit aggregate = null;

		AST aggregate_literal_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Expression.InlineInit.Kind kind;
		Runnable actionOnRecoverRunnable_ = null;
		LineInfo lineInfo = getLineInfo(_t);

		// The kind is taken from the same node type the switch below matches; any other type,
		// including a null node, is treated as a struct initializer.
		kind = _t != null && _t.getType() == 131 ?
				Expression.InlineInit.Kind.ARRAY_INIT :
				_t != null && _t.getType() == 132 ? Expression.InlineInit.Kind.MAP_INIT :
				_t != null && _t.getType() == 130 ? Expression.InlineInit.Kind.EMPTY_INIT :
				Expression.InlineInit.Kind.STRUCT_INIT;

		RfField on_field = getTransientResult(RfField.class, _t);
		Expression key = new Expression.NullExpression(lineInfo.line, parserPath);
		Expression value = new Expression.NullExpression(lineInfo.line, parserPath);
		// The result is created before the walk, so a non-null initializer is returned even when
		// an error stops the walk part way, possibly with fewer items.
		aggregate = new Expression.InlineInit(on_field, kind, lineInfo.line, parserPath);

		try {      // for error handling
			// Substitute ASTNULL so getType can be read at the end of a child list without a null
			// check.
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 130:
			{
				match(_t, 130);
				_t = _t.getNextSibling();
				break;
			}
			case 131:
			{
				// Keep the parent node so the walk can return to it after its children and step to
				// its sibling.
				AST __t133 = _t;
				AST tmp2_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t, 131);
				_t = _t.getFirstChild();
				{
					_loop135:
					do {
						if (_t == null) _t = ASTNULL;
						if ((_tokenSet_17.member(_t.getType()))) {
							key = expression_cd(_t);
							_t = _retTree;

							// Items are added only outside trial matching and only when compiling;
							// otherwise the children are still consumed so the walk position stays
							// correct.
							if (inputState.guessing() == 0) {
								try {
									if (isCompile)
										aggregate.addItem(key);
								}
								catch (Exception e) {
									// Model building failures are passed on here so they do not
									// abort the tree walk.
									userExceptionHandler(e);
								}
							}
						}
						else {
							break _loop135;
						}

					} while (true);
				}
				_t = __t133;
				_t = _t.getNextSibling();
				break;
			}
			case 132:
			{
				AST __t136 = _t;
				AST tmp3_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t, 132);
				_t = _t.getFirstChild();
				{
					_loop138:
					do {
						if (_t == null) _t = ASTNULL;
						if ((_tokenSet_17.member(_t.getType()))) {
							key = expression_cd(_t);
							_t = _retTree;
							// Children are read in pairs, the first as key and the second as
							// value.
							value = expression_cd(_t);
							_t = _retTree;

							if (inputState.guessing() == 0) {
								try {
									if (isCompile)
										aggregate.addItem(key, value);
								}
								catch (Exception e) {
									userExceptionHandler(e);
								}
							}
						}
						else {
							break _loop138;
						}

					} while (true);
				}
				_t = __t136;
				_t = _t.getNextSibling();
				break;
			}
			case 133:
			{
				AST __t139 = _t;
				AST tmp4_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t, 133);
				_t = _t.getFirstChild();
				{
					_loop141:
					do {
						if (_t == null) _t = ASTNULL;
						if ((_t.getType() == 261)) {
							// Each item adds itself to aggregate, so this loop does not call
							// addItem.
							struct_literal_item_cd(_t, aggregate);
							_t = _retTree;
						}
						else {
							break _loop141;
						}

					} while (true);
				}
				_t = __t139;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			// On error the result still holds whatever items were added before the failing child.
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
		return aggregate;
	}

	public final void constraint_dist_item_cd(AST _t,
		Expression.DistRange distRange) throws RecognitionException {

		AST constraint_dist_item_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable actionOnRecoverRunnable_ = null;
		LineInfo lineInfo = getLineInfo(_t);

		Expression weightValue = null;
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 237:
			{
				AST __t279 = _t;
				match(_t, 237);
				_t = _t.getFirstChild();
				// The range is added to distRange before its weight, so the weight follows the
				// range it belongs to.
				range_expr_cd(_t, distRange);
				_t = _retTree;
				weightValue = expression_cd(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {
					try {
						if (isCompile) {
							distRange.addDistWeight(Expression.DistRange.DistKind.EQUAL, weightValue);
						}
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}

				_t = __t279;
				_t = _t.getNextSibling();
				break;
			}
			case 238:
			{
				AST __t280 = _t;
				match(_t, 238);
				_t = _t.getFirstChild();
				range_expr_cd(_t, distRange);
				_t = _retTree;
				weightValue = expression_cd(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {
					try {
						if (isCompile) {
							distRange.addDistWeight(Expression.DistRange.DistKind.SLASH, weightValue);
						}
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}

				_t = __t280;
				_t = _t.getNextSibling();
				break;
			}
			// This node is the range itself and is not descended into; a range with no weight gets
			// a default weight of 1, 32 bits wide, of EQUAL kind.
			case 211:
			{
				range_expr_cd(_t, distRange);
				_t = _retTree;

				if (inputState.guessing() == 0) {
					try {
						if (isCompile) {
							distRange.addDistWeight(Expression.DistRange.DistKind.EQUAL,
									new Expression.IntExpression("1", BigInteger.ONE, 32, true, lineInfo.line, parserPath));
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
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public final void ref_path(AST _t) throws RecognitionException {

		AST ref_path_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable actionOnRecoverRunnable_ = null;

		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 13:
			case 25:
			case 43:
			case 50:
			case 51:
			case 52:
			case 67:
			case 68:
			case 69:
			case 80:
			case 81:
			case 93:
			case 109:
			case 110:
			case 111:
			case 112:
			case 200:
			case 276:
			case 277:
			{
				hierarchical_id(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					// After the id, an optional bit slice; otherwise the next node must be one
					// that may follow a reference, or the path is rejected.
					if (_t.getType() == 205) {
						select_bit_slice(_t);
						_t = _retTree;
					}
					else if (!_tokenSet_21.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}
				}
				break;
			}
			case 204:
			{
				static_ref_path(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					// An optional separator followed by a further hierarchical id may come after
					// the static part.
					if (_t.getType() == 261) {
						match(_t, 261);
						_t = _t.getNextSibling();
						hierarchical_id(_t);
						_t = _retTree;
					}
					else if (!_tokenSet_20.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}
				}
				{
					if (_t == null) _t = ASTNULL;
					if (_t.getType() == 205) {
						select_bit_slice(_t);
						_t = _retTree;
					}
					else if (!_tokenSet_21.member(_t.getType())) {
						throw getNoViableAltException(_t);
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
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public final void struct_literal_item_cd(AST _t,
		Expression.InlineInit aggregate) throws RecognitionException {

		AST struct_literal_item_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable actionOnRecoverRunnable_ = null;

		AST id = null;
		LineInfo lineInfo = getLineInfo(_t);
		Expression value = null;

		try {      // for error handling
			AST __t234 = _t;
			match(_t, 261);
			_t = _t.getFirstChild();
			// Capture the identifier node before it is consumed; it is null when the child list is
			// empty.
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			value = expression_cd(_t);
			_t = _retTree;
			_t = __t234;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {
				try {
					// The key is a one-element hierarchical id holding the field attached to the
					// identifier node.
					if (isCompile && id != null) {
						RfField on_field = getTransientResult(RfField.class, id);
						Expression.Hid key = new Expression.Hid(Collections.singletonList(new Expression.Id(on_field)), lineInfo.line, parserPath);
						aggregate.addItem(key, value);
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public final void static_ref_path_cd(AST _t,
		List<Expression.Id> elems) throws RecognitionException {

		AST static_ref_path_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable actionOnRecoverRunnable_ = null;
		try {      // for error handling
			AST __t229 = _t;
			match(_t, 204);
			_t = _t.getFirstChild();
			{
				// A leading separator is allowed and skipped; the listed types start an element
				// directly, and anything else is rejected.
				if (_t == null) _t = ASTNULL;
				switch (_t.getType()) {
				case 229:
				{
					match(_t, 229);
					_t = _t.getNextSibling();
					break;
				}
				case 13:
				case 25:
				case 43:
				case 50:
				case 51:
				case 52:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 93:
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			static_ref_path_elem_cd(_t, elems);
			_t = _retTree;
			{
				// Further elements follow as long as each is preceded by a separator.
				_loop232:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType() == 229)) {
						match(_t, 229);
						_t = _t.getNextSibling();
						static_ref_path_elem_cd(_t, elems);
						_t = _retTree;
					}
					else {
						break _loop232;
					}

				} while (true);
			}
			_t = __t229;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Returns null when not compiling, when expr is null or when a model error occurs; line and
	 * parser path are taken from expr rather than from the slice node.
	 */
	public final Expression.BitSlice select_bit_slice_cd(AST _t, Expression expr) throws RecognitionException {
		Expression.BitSlice bitSlice = null;

		AST select_bit_slice_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable actionOnRecoverRunnable_ = null;
		Expression from = null;
		Expression to = null;

		try {      // for error handling
			AST __t240 = _t;
			match(_t, 205);
			_t = _t.getFirstChild();
			from = expression_cd(_t);
			_t = _retTree;
			to = expression_cd(_t);
			_t = _retTree;
			_t = __t240;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {
				try {
					if (isCompile && expr != null) {
						bitSlice = new Expression.BitSlice(expr, from, to, expr.getLine(),
								expr.getParserPath());
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}

		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
		return bitSlice;
	}

	public final void static_ref_path_elem_cd(AST _t,
		List<Expression.Id> elems) throws RecognitionException {

		AST static_ref_path_elem_cd_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable actionOnRecoverRunnable_ = null;
		try {      // for error handling
			boolean synPredMatched239 = false;
			if (_t == null) _t = ASTNULL;
			if (((_tokenSet_3.member(_t.getType())))) {
				AST __t238 = _t;
				synPredMatched239 = true;
				// Enter guessing mode so that identifier, the optional parameter list and the
				// trailing separator are only tried; any mismatch is thrown and caught below
				// instead of being reported.
				inputState.incGuessing();
				try {
					{
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null) _t = ASTNULL;
							switch (_t.getType()) {
							case 215:
							{
								template_param_value_list(_t);
								_t = _retTree;
								break;
							}
							case 229:
							{
								break;
							}
							default:
							{
								throw getNoViableAltException(_t);
							}
							}
						}
						match(_t, 229);
						_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched239 = false;
				}
				// Rewind to the saved node whatever the trial outcome, so the chosen branch walks
				// the same children again for real.
				_t = __t238;
				inputState.decGuessing(synPredMatched239);
			}
			// Only the member path branch appends to elems; this branch consumes the identifier
			// and its parameters without touching the list.
			if (synPredMatched239) {
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					switch (_t.getType()) {
					case 215:
					{
						template_param_value_list(_t);
						_t = _retTree;
						break;
					}
					case 3:
					case 229:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
			}
			else if ((_tokenSet_10.member(_t.getType()))) {
				member_path_elem_cd(_t, elems);
				_t = _retTree;
			}
			else {
				throw getNoViableAltException(_t);
			}

		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public final void template_param_value_list(AST _t) throws RecognitionException {

		AST template_param_value_list_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable actionOnRecoverRunnable_ = null;
		try {      // for error handling
			AST __t370 = _t;
			match(_t, 215);
			_t = _t.getFirstChild();
			{
				// Children are read as constant expressions or data types; the first child of any
				// other type, or the end of the list, ends the loop without error.
				_loop373:
				do {
					if (_t == null) _t = ASTNULL;
					switch (_t.getType()) {
					case 13:
					case 25:
					case 36:
					case 43:
					case 49:
					case 50:
					case 51:
					case 52:
					case 60:
					case 67:
					case 68:
					case 69:
					case 80:
					case 81:
					case 93:
					case 96:
					case 109:
					case 110:
					case 111:
					case 112:
					case 118:
					case 128:
					case 130:
					case 131:
					case 132:
					case 133:
					case 191:
					case 192:
					case 193:
					case 194:
					case 195:
					case 196:
					case 197:
					case 198:
					case 200:
					case 202:
					case 204:
					case 207:
					case 208:
					case 209:
					case 239:
					case 240:
					case 241:
					case 242:
					case 243:
					case 244:
					case 247:
					case 248:
					case 250:
					case 251:
					case 253:
					case 254:
					case 255:
					case 256:
					case 257:
					case 258:
					case 259:
					case 260:
					case 264:
					case 276:
					case 277:
					case 281:
					case 282:
					{
						constant_expression(_t);
						_t = _retTree;
						break;
					}
					case 183:
					{
						data_type(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						break _loop373;
					}
					}
				} while (true);
			}
			_t = __t370;
			_t = _t.getNextSibling();

		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}
}
