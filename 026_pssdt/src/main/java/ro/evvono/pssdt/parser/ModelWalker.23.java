package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageExpression;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes
 {

	private ParserPath parserPath;
	private boolean isCompile;

	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	public static final BitSet _tokenSet_23 = new BitSet(mk_tokenSet_23());

	/**
	 * Walks one coverpoint subtree and, when compiling, appends one Coverpoint to result with its
	 * optional label, expression, optional condition and bins.
	 */
	public final void covergroup_coverpoint(AST _t,
			Expression.ListExpression result
	) throws RecognitionException {

		AST covergroup_coverpoint_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST id = null;
		Expression ifExpr = null;
		LineInfo li = getLineInfo(_t);
		Expression.ListExpression cvBinsExpr = new Expression.ListExpression(li.line, parserPath);

		try { // for error handling
			AST __t614 = _t;
			match(_t, 23);
			_t = _t.getFirstChild();
			{
				// A missing child becomes ASTNULL so getType() can be switched on instead of
				// failing on null.
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 249: {
					// labeled coverpoint: optional data type followed by the label
					AST __t615 = _t;
					match(_t, 249);
					_t = _t.getFirstChild();
					{
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
						case 183: {
							data_type(_t);
							_t = _retTree;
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
						case 109:
						case 110:
						case 111:
						case 112:
						case 276:
						case 277: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
					// id stays null for an unlabeled coverpoint, and that null is passed to the
					// Coverpoint.
					id = _t == ASTNULL ? null : (AST) _t;
					identifier(_t);
					// The coverpoint expression is the sibling of the label node, not one of its
					// children, so the walk returns to that node before stepping on.
					_t = __t615;
					_t = _t.getNextSibling();
					break;
				}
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
				case 282: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			Expression coverpointExpr = expression_cd(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				// The condition is optional. Any of the other listed types means none was given,
				// and ifExpr stays null.
				switch (_t.getType()) {
				case 45: {
					match(_t, 45);
					_t = _t.getNextSibling();
					ifExpr = expression_cd(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 11:
				case 46:
				case 47:
				case 61:
				case 98: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				// Zero or more body items follow. Each one appends into cvBinsExpr, not into
				// result.
				_loop617: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_23.member(_t.getType()))) {
						covergroup_coverpoint_body_item(_t, cvBinsExpr);
						_t = _retTree;
					} else {
						break _loop617;
					}

				} while (true);
			}
			// Going back to the root and on to its sibling puts _retTree past the whole
			// coverpoint, wherever the child walk ended.
			_t = __t614;
			_t = _t.getNextSibling();
			// Model objects are built only outside syntactic-predicate guessing, and only when
			// isCompile is set. While guessing, the walk just checks the tree shape.
			if (0 == inputState.guessing()) {
				try {
					if (isCompile) {
						result.addExpression(new CoverageExpression.Coverpoint(
								id, coverpointExpr, ifExpr, cvBinsExpr, li.line,
								parserPath));
					}
				} catch (Exception e) {
					// A failure while building the model goes to userExceptionHandler instead of
					// aborting the walk.
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walker steps past the current node
			// so the enclosing list can go on. While guessing, it is rethrown so the guess fails
			// and another alternative is tried.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		// Callers resume from _retTree, the node after this subtree.
		_retTree = _t;
	}

	/**
	 * Walks one cross subtree: a label, one or more crossed names, an optional condition and body
	 * items. When compiling, it appends any implicit coverpoints and then the Covercross.
	 */
	public final void covergroup_cross(AST _t,
			Expression.ListExpression result
	) throws RecognitionException {

		AST covergroup_cross_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST id = null;
		AST id2 = null;

		Expression ifExpr = null;
		LineInfo li = getLineInfo(_t);
		Expression.ListExpression cvBinsExpr = new Expression.ListExpression(li.line, parserPath);
		List<AST> items = new ArrayList<AST>();

		try { // for error handling
			AST __t626 = _t;
			match(_t, 24);
			_t = _t.getFirstChild();
			id = _t == ASTNULL ? null : (AST) _t;
			identifier(_t);
			_t = _retTree;
			{
				int _cnt628 = 0;
				_loop628: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_3.member(_t.getType()))) {
						id2 = _t == ASTNULL ? null : (AST) _t;
						identifier(_t);
						_t = _retTree;
						if (0 == inputState.guessing()) {
							try {
								if (isCompile) {
									// Names are only collected here. They are resolved after the
									// whole subtree has been walked.
									items.add(id2);
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}

						_cnt628++;
					} else {
						// A cross needs at least one crossed name after its label. With none,
						// _cnt628 is still zero and the walk fails with a no-viable-alternative
						// error.
						if (_cnt628 >= 1) {
							break _loop628;
						} else {
							throw getNoViableAltException(_t);
						}
					}

				} while (true);
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 45: {
					match(_t, 45);
					_t = _t.getNextSibling();
					ifExpr = expression_cd(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 11:
				case 46:
				case 47:
				case 61:
				case 98: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				_loop631: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_23.member(_t.getType()))) {
						covergroup_cross_body_item(_t, cvBinsExpr);
						_t = _retTree;
					} else {
						break _loop631;
					}

				} while (true);
			}
			_t = __t626;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing()) {
				try {
					if (isCompile) {
						// Before the Covercross is added, each crossed name whose resolved field
						// is not already a COVERPOINT gets its own implicit Coverpoint, with no
						// condition and an empty bin list. These go into result ahead of the
						// cross, so anything reading the list in order meets them first.
						for (AST item : items) {
							// add a Coverpoint for each crossed item that is not already a coverpoint
							RfField ref = (RfField) SemanticUtils
									.getTransientResult(RfField.class, item);
							if (ref != null
									&& ref.getFieldModifier() == FieldModifier.COVERPOINT) {
								continue;
							}
							Expression expr = new Expression.Hid(Collections
									.singletonList((Expression) new Expression.Id(ref)), li.line, parserPath);
							result.addExpression(new CoverageExpression.Coverpoint(
									item,
									expr,
									null,
									new Expression.ListExpression(li.line, parserPath),
									li.line, parserPath));

						}
						// The cross keeps every crossed name, including those that got an implicit
						// coverpoint above.
						result.addExpression(new CoverageExpression.Covercross(id,
								items, ifExpr, cvBinsExpr, li.line,
								parserPath));
					}
				} catch (Exception e) {
					userExceptionHandler(e);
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
		}
		_retTree = _t;
	}

	/**
	 * Sends one coverpoint body item to the binspec rule or the option rule. Both append into the
	 * same list.
	 */
	public final void covergroup_coverpoint_body_item(AST _t,
			Expression.ListExpression result
	) throws RecognitionException {

		AST covergroup_coverpoint_body_item_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 11:
			case 46:
			case 47: {
				covergroup_coverpoint_binspec(_t, result);
				_t = _retTree;
				break;
			}
			case 61:
			case 98: {
				covergroup_option(_t, result);
				_t = _retTree;
				break;
			}
			default: {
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
		}
		_retTree = _t;
	}

	/**
	 * Walks one bins declaration and, when compiling, appends one CoverpointBin with its kind,
	 * name, bin count and value condition.
	 */
	public final void covergroup_coverpoint_binspec(AST _t,
			Expression.ListExpression result
	) throws RecognitionException {

		AST covergroup_coverpoint_binspec_AST_in = (_t == ASTNULL) ? null
				: (AST) _t;
		AST id1 = null;
		AST id2 = null;
		AST id3 = null;
		Expression cond = null;
		LineInfo li = getLineInfo(_t);
		// A plain bin name gives one bin, from this literal 1. A bracket with no size gives the
		// domain size. A bracket with a size expression uses that expression. So name[4] yields
		// the expression 4, name[] yields BinDomainSize, and name yields 1.
		Expression nofBins = new Expression.IntExpression("1", BigInteger.ONE, true, li.line, parserPath);
		Expression defaultNofBins = new CoverageExpression.BinDomainSize(li.line, parserPath);

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 11: {
				AST __t634 = _t;
				match(_t, 11);
				_t = _t.getFirstChild();
				id1 = _t == ASTNULL ? null : (AST) _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case 232: {
						// bin array: without an explicit size the whole domain is used
						AST __t638 = _t;
						match(_t, 232);
						_t = _t.getFirstChild();
						if (0 == inputState.guessing()) {
							try {
								// Set before the optional size is read, so an explicit size
								// expression below overrides it.
								nofBins = defaultNofBins;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
						{
							if (_t == null)
								_t = ASTNULL;
							switch (_t.getType()) {
							case 3: {
								break;
							}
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
							case 282: {
								nofBins = expression_cd(_t);
								_t = _retTree;
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
							}
						}
						_t = __t638;
						_t = _t.getNextSibling();
						break;
					}
					case 236: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				// This node must follow the name and optional bracket. If it doesn't, a
				// RecognitionException is raised and recovery skips the whole binspec.
				match(_t, 236);
				_t = _t.getNextSibling();
				{
					Expression expr = coverpoint_bins(_t);
					_t = _retTree;
					cond = expr;
				}
				_t = __t634;
				_t = _t.getNextSibling();
				if (0 == inputState.guessing()) {
					try {
						if (isCompile) {
							result.addExpression(new CoverageExpression.CoverpointBin(
									BinKind.BIN, id1, nofBins, cond,
									li.line, parserPath));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			// Same shape as the branch above. Only the BinKind passed on differs: IGNORE here,
			// ILLEGAL in the next branch.
			case 46: {
				AST __t642 = _t;
				match(_t, 46);
				_t = _t.getFirstChild();
				id2 = _t == ASTNULL ? null : (AST) _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case 232: {
						AST __t646 = _t;
						match(_t, 232);
						_t = _t.getFirstChild();
						if (0 == inputState.guessing()) {
							try {
								nofBins = defaultNofBins;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
						{
							if (_t == null)
								_t = ASTNULL;
							switch (_t.getType()) {
							case 3: {
								break;
							}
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
							case 282: {
								nofBins = expression_cd(_t);
								_t = _retTree;
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
							}
						}
						_t = __t646;
						_t = _t.getNextSibling();
						break;
					}
					case 236: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				match(_t, 236);
				_t = _t.getNextSibling();
				{
					Expression expr = coverpoint_bins(_t);
					_t = _retTree;
					cond = expr;
				}
				_t = __t642;
				_t = _t.getNextSibling();
				if (0 == inputState.guessing()) {
					try {
						if (isCompile) {
							result.addExpression(new CoverageExpression.CoverpointBin(
									BinKind.IGNORE, id2, nofBins, cond,
									li.line, parserPath));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 47: {
				AST __t650 = _t;
				match(_t, 47);
				_t = _t.getFirstChild();
				id3 = _t == ASTNULL ? null : (AST) _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case 232: {
						AST __t654 = _t;
						match(_t, 232);
						_t = _t.getFirstChild();
						if (0 == inputState.guessing()) {
							try {
								nofBins = defaultNofBins;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
						{
							if (_t == null)
								_t = ASTNULL;
							switch (_t.getType()) {
							case 3: {
								break;
							}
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
							case 282: {
								nofBins = expression_cd(_t);
								_t = _retTree;
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
							}
						}
						_t = __t654;
						_t = _t.getNextSibling();
						break;
					}
					case 236: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				match(_t, 236);
				_t = _t.getNextSibling();
				{
					Expression expr = coverpoint_bins(_t);
					_t = _retTree;
					cond = expr;
				}
				_t = __t650;
				_t = _t.getNextSibling();
				if (0 == inputState.guessing()) {
					try {
						if (isCompile) {
							result.addExpression(new CoverageExpression.CoverpointBin(
									BinKind.ILLEGAL, id3, nofBins, cond,
									li.line, parserPath));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default: {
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
		}
		_retTree = _t;
	}

}
