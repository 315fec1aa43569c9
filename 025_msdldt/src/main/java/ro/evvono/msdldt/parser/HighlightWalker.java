/*
 * Walks an ANTLR 2 syntax tree of statements, structs, actors, scenarios and modifiers, and
 * records highlight positions for identifiers, labels and construct keywords whose offsets fall
 * inside a window. walkFile stores the caller's position map and enters at the STATEMENTS root.
 * From there each rule method matches one node, descends into its children through other rule
 * methods, restores the cursor to the matched node and hands the next sibling back through the
 * inherited _retTree field. Every highlight goes through DVTHlUtils.addHighlight, and only when no
 * syntactic-predicate guess is running and the node offset lies within startOffset..endOffset
 * inclusive. Recognition errors are silent: reportError is empty and each rule skips ahead one
 * sibling, so a malformed subtree loses its highlights without stopping the walk.
 */
package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.msdldt.ui.editor.highlight.MSDLHlUtils;

/**
 * The walker's state is the target document and the offset window, set by the four-argument
 * constructor, plus the position map set by walkFile. Every highlighting rule reads that state.
 * The no-argument constructor leaves document null and both window ints at their default 0, so
 * with that constructor only a node at offset 0 passes the window test.
 */
public class HighlightWalker extends TreeParser implements HighlightWalkerTokenTypes {
	/**
	 * Passed unchanged as the first argument of every DVTHlUtils.addHighlight call the rules make.
	 */
	private IDocument document;
	private ParserPath parserPath;
	/**
	 * Lower bound of the highlight window, inclusive: a node whose offset equals startOffset is
	 * highlighted.
	 */
	private int startOffset;
	/**
	 * Upper bound of the highlight window, also inclusive. With startOffset 100 and endOffset 200,
	 * nodes at 100 and 200 get highlights and nodes at 99 or 201 do not.
	 */
	private int endOffset;
	/**
	 * Map that receives the highlights. walkFile replaces it on each call with a non-null ast and
	 * map, and every highlighting rule hands it to DVTHlUtils.addHighlight.
	 */
	private Map<Integer, Position> positions;

	/**
	 * Copies the static token-name table into the inherited tokenNames field so the library can
	 * turn token types into readable names.
	 */
	public HighlightWalker(IDocument document, ParserPath parserPath,
			int startOffset, int endOffset) {
		this.document = document;
		this.parserPath = parserPath;
		this.tokenNames = _tokenNames;

		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	/**
	 * Any RecognitionException is rethrown unchanged, so the caller's usual recovery or predicate
	 * logic still sees it. Any other exception is logged through DVTLogger and then swallowed, and
	 * the method returns normally.
	 */
	public final void userExceptionHandler(Exception ex)
			throws RecognitionException {
		if (ex instanceof RecognitionException) {
			throw (RecognitionException) ex;
		} else {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	@Override
	public void reportError(RecognitionException ex) {
		// Recognition errors are not reported while highlighting
	}
	
	/**
	 * Builds a LineInfo from the node's line and offset, with -1 as the third value. The walk
	 * itself never calls it.
	 */
	protected LineInfo getLineInfo(AST node) {
		return new LineInfo(node.getLine(), node.getOffset(), -1);
	}

	
	/**
	 * Walks the given AST and collects the highlight positions.
	 * 
	 * @param ast
	 *            the AST to walk
	 * @param positions
	 *            the map receiving the highlight positions
	 */
	public void walkFile(AST ast, Map<Integer, Position> positions) {
		// A null tree or a null map makes the call a no-op, and the positions field keeps whatever
		// map an earlier call left there.
		if (ast != null && positions != null) {
			// The map has to be in the field before statements runs, because every highlight step
			// deep in the recursion writes into this field rather than into a parameter.
			this.positions = positions;
			try {
				// statements recovers from its own recognition errors when not guessing, so this
				// catch is reached only by exceptions that escape that handler.
				statements(ast);
			} catch (RecognitionException e) {
				// ignore
			}
		}
	}
	/**
	 * Convenience form that passes isArgument false and isDeclaration false, so the highlight kind
	 * comes entirely from the node's resolved result.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		identifier(_t, false, false);
	}
	/**
	 * Convenience form for expressions that are not argument-name prefixes: its first element is
	 * not forced to the ARGUMENT kind.
	 */
	public final void hierarchical_expr(AST _t) throws RecognitionException {
		hierarchical_expr(_t, false);
	}
	/**
	 * Convenience form that passes isDeclaration false for the second identifier of the qualified
	 * name.
	 */
	public final void qualified_name(AST _t) throws RecognitionException {
		qualified_name(_t, false);
	}
	
	/**
	 * Leaves document, parserPath, window and positions unset. Only tokenNames is filled, so
	 * walkFile highlights can reach only offset 0 unless the fields are set some other way.
	 */
	public HighlightWalker() {
		tokenNames = _tokenNames;
	}

	/**
	 * Walks one ARGUMENT subtree. Its children are an optional name prefix followed by the value
	 * expression. The prefix is a hierarchical expression, a COLON and an optional default or soft
	 * keyword. A HIERARCHICAL_EXPR child is ambiguous, since it may be the prefix or the value
	 * itself, so a trial walk in guessing mode decides before the real walk runs.
	 */
	public final void argument(AST _t) throws RecognitionException {

		AST argument_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t103 = _t;
			match(_t, ARGUMENT);
			_t = _t.getFirstChild();

			{
				// guess whether the argument starts with a "name:" prefix
				boolean synPredMatched106 = false;
				// ASTNULL replaces a missing child so getType can be called. Its type,
				// NULL_TREE_LOOKAHEAD, never satisfies the predicate test below.
				if (_t == null) {
					_t = ASTNULL;
				}

				// A name prefix can only start with a HIERARCHICAL_EXPR, so the trial walk is
				// attempted only for that node type.
				if (((_t.getType() == HIERARCHICAL_EXPR))) {
					// Saves the cursor so the trial walk can be undone whether it succeeds or
					// fails.
					AST __t105 = _t;
					synPredMatched106 = true;
					// While the guessing depth is above zero, identifier and the other rules add
					// no highlights and rethrow recognition errors instead of recovering. A failed
					// match therefore lands in the catch just below.
					inputState.incGuessing();
					try {
						// In guessing mode the isArgument flag has no effect, because identifier
						// skips its highlight block entirely.
						hierarchical_expr(_t, true);
						_t = _retTree;
						// The prefix is confirmed only if a COLON follows the expression. For
						// children [HIERARCHICAL_EXPR speed, COLON, NUMBER] the guess succeeds.
						// For [HIERARCHICAL_EXPR speed] alone, match meets ASTNULL and the guess
						// fails.
						match(_t, COLON);
						_t = _t.getNextSibling();
					}
					catch (RecognitionException pe) {
						// A failed trial means the HIERARCHICAL_EXPR is the value, not a name, and
						// it is walked by expression below.
						synPredMatched106 = false;
					}
					// Rewinds to the saved node in both outcomes so the real walk starts at the
					// same child the trial did.
					_t = __t105;
					inputState.decGuessing(synPredMatched106);
				}
				if (synPredMatched106) {
					// Real walk of the confirmed prefix. With isArgument true, the first
					// identifier of the name is highlighted as ARGUMENT instead of the kind
					// derived from its resolved result.
					hierarchical_expr(_t, true);
					_t = _retTree;
					match(_t, COLON);
					_t = _t.getNextSibling();
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						// An optional default or soft keyword after the colon is consumed without
						// a highlight. The long case list holds the node types that may start the
						// value expression directly; they are left in place for expression.
						switch (_t.getType()) {
						case LITERAL_default: {
							match(_t, LITERAL_default);
							_t = _t.getNextSibling();
							break;
						}
						case LITERAL_soft: {
							match(_t, LITERAL_soft);
							_t = _t.getNextSibling();
							break;
						}
						case LITERAL_and:
						case LITERAL_false:
						case LITERAL_in:
						case LITERAL_null:
						case LITERAL_or:
						case LITERAL_true:
						case LITERAL_weighted:
						case STRING_PART:
						case STRING_END:
						case UNARY_PLUS:
						case UNARY_MINUS:
						case UNARY_LNOT:
						case RANGE_EXPR:
						case LIST_EXPR:
						case HIERARCHICAL_EXPR:
						case PLUS:
						case MINUS:
						case QUESTION:
						case LT:
						case GT:
						case LE:
						case GE:
						case STAR:
						case DIV:
						case MOD:
						case EQUAL_EQUAL:
						case NOT_EQUAL:
						case IMPLY:
						case NUMBER: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
				}
				else if (!_tokenSet_0.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
			}
			// The value expression is walked in both branches, after any prefix has been consumed.
			expression(_t);
			_t = _retTree;
			// Returns to the ARGUMENT node and moves past it, so extra children after the value
			// are not examined.
			_t = __t103;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Shared recovery pattern. When not guessing, the empty reportError runs and _t
			// advances one sibling. Because the error can fire after _t has moved into the
			// subtree, the position handed back may be a sibling of an inner child rather than of
			// the ARGUMENT node. While guessing, the exception is rethrown so the enclosing trial
			// fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		// Every rule reports where it stopped through _retTree, and callers copy it into their own
		// cursor right after the call.
		_retTree = _t;
	}

	/**
	 * Walks a HIERARCHICAL_EXPR subtree: an optional first element followed by any number of
	 * DOT/element pairs. isArgument reaches only the first element; elements after a dot always
	 * get false. In a prefix a.b.c, only a can become ARGUMENT, while b and c take kinds from
	 * their resolved results.
	 */
	public final void hierarchical_expr(AST _t, boolean isArgument) throws RecognitionException {

		AST hierarchical_expr_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t164 = _t;
			match(_t, HIERARCHICAL_EXPR);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// The first child picks the element form. An empty subtree (NULL_TREE_LOOKAHEAD)
				// or a leading DOT means there is no first element and the loop below starts at
				// once.
				switch (_t.getType()) {
				case LITERAL_is:
				case CAST_OPERATOR:
				case LABEL_PATH_EXPR:
				case ID: {
					hierarchical_expr_element(_t, isArgument);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case DOT: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				// Each DOT leaf must be followed by an element sibling. The first non-DOT child,
				// including the ASTNULL end marker, stops the loop.
				_loop168:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == DOT)) {
						match(_t, DOT);
						_t = _t.getNextSibling();
						hierarchical_expr_element(_t, false);
						_t = _retTree;
					}
					else {
						break _loop168;
					}

				} while (true);
			}
			// Jumps back to the HIERARCHICAL_EXPR node so the next sibling is taken at the level
			// where the expression started.
			_t = __t164;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one expression node, chosen by its type. Operators are subtree roots with their
	 * operands as children: binary operators walk two, QUESTION walks three, unary operators one.
	 * Literals are matched as leaves. The method adds no highlight itself; identifier highlights
	 * arrive through hierarchical_expr, string interpolation and ranges.
	 */
	public final void expression(AST _t) throws RecognitionException {

		AST expression_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_and: {
				// Operands are the first two children. Restoring to the saved root and taking its
				// next sibling steps over the whole subtree, so children past the second operand
				// are not examined.
				AST __t153 = _t;
				match(_t, LITERAL_and);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t153;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_false: {
				match(_t, LITERAL_false);
				_t = _t.getNextSibling();
				break;
			}
			// The in form has a left operand, then one or more range or list children, then an
			// optional UNIT child.
			case LITERAL_in: {
				AST __t154 = _t;
				match(_t, LITERAL_in);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;

				// Counts the ranges walked. A child that is neither RANGE_EXPR nor LIST_EXPR ends
				// the loop only if at least one range was seen; otherwise it throws. For x in
				// [1..5], expression walks x, one RANGE_EXPR follows, the count becomes 1 and
				// ASTNULL ends the loop.
				int _cnt273 = 0;
				_loop273:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if (_cnt273 >= 1) {
							break _loop273;
						}
						else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt273++;
				} while (true);
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					// After the ranges only the end of the children or a UNIT may follow. Any
					// other leftover child throws.
					switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD: {
						break;
					}
					case UNIT: {
						match(_t, UNIT);
						_t = _t.getNextSibling();
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				_t = __t154;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_null: {
				match(_t, LITERAL_null);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_or: {
				AST __t155 = _t;
				match(_t, LITERAL_or);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t155;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_true: {
				match(_t, LITERAL_true);
				_t = _t.getNextSibling();
				break;
			}
			// Children come as zero or more NUMBER/expression pairs. For [NUMBER 1, expr a, NUMBER
			// 3, expr b] the loop runs twice, and a first child that is not NUMBER ends it with no
			// pairs. number may also swallow a UNIT that follows a weight.
			case LITERAL_weighted: {
				AST __t156 = _t;
				match(_t, LITERAL_weighted);
				_t = _t.getFirstChild();
				{
					_loop157:
					do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == NUMBER)) {
							number(_t);
							_t = _retTree;
							expression(_t);
							_t = _retTree;
						}
						else {
							break _loop157;
						}

					} while (true);
				}
				_t = __t156;
				_t = _t.getNextSibling();
				break;
			}
			// string consumes a run of siblings rather than a subtree, so _retTree points past the
			// STRING_END that closes the run.
			case STRING_PART:
			case STRING_END: {
				string(_t);
				_t = _retTree;
				break;
			}
			case UNARY_PLUS: {
				AST __t158 = _t;
				match(_t, UNARY_PLUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t158;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_MINUS: {
				AST __t159 = _t;
				match(_t, UNARY_MINUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t159;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_LNOT: {
				AST __t160 = _t;
				match(_t, UNARY_LNOT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t160;
				_t = _t.getNextSibling();
				break;
			}
			// A range or list used as an expression may carry a trailing UNIT sibling. The listed
			// types are those accepted as the next sibling without a unit; they stay for the
			// caller to walk.
			case RANGE_EXPR:
			case LIST_EXPR: {
				range_expr(_t);
				_t = _retTree;
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_and:
					case LITERAL_false:
					case LITERAL_in:
					case LITERAL_null:
					case LITERAL_or:
					case LITERAL_true:
					case LITERAL_weighted:
					case STRING_PART:
					case STRING_END:
					case UNARY_PLUS:
					case UNARY_MINUS:
					case UNARY_LNOT:
					case RANGE_EXPR:
					case RANGE_LEXPR:
					case RANGE_REXPR:
					case LIST_EXPR:
					case HIERARCHICAL_EXPR:
					case QUALIFIED_EVENT:
					case SCENARIO_INVOCATION_BLOCK:
					case PLUS:
					case MINUS:
					case QUESTION:
					case LT:
					case GT:
					case LE:
					case GE:
					case STAR:
					case DIV:
					case MOD:
					case EQUAL_EQUAL:
					case NOT_EQUAL:
					case IMPLY:
					case NUMBER: {
						break;
					}
					case UNIT: {
						match(_t, UNIT);
						_t = _t.getNextSibling();
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				break;
			}
			// Walked with isArgument false, so no element is forced to the ARGUMENT kind.
			case HIERARCHICAL_EXPR: {
				hierarchical_expr(_t);
				_t = _retTree;
				break;
			}
			case PLUS: {
				AST __t161 = _t;
				match(_t, PLUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t161;
				_t = _t.getNextSibling();
				break;
			}
			case MINUS: {
				AST __t162 = _t;
				match(_t, MINUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t162;
				_t = _t.getNextSibling();
				break;
			}
			// The only three-operand form: its three children are walked in order as full
			// expressions.
			case QUESTION: {
				AST __t163 = _t;
				match(_t, QUESTION);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t163;
				_t = _t.getNextSibling();
				break;
			}
			case LT: {
				AST __t164 = _t;
				match(_t, LT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t164;
				_t = _t.getNextSibling();
				break;
			}
			case GT: {
				AST __t165 = _t;
				match(_t, GT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t165;
				_t = _t.getNextSibling();
				break;
			}
			case LE: {
				AST __t166 = _t;
				match(_t, LE);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t166;
				_t = _t.getNextSibling();
				break;
			}
			case GE: {
				AST __t167 = _t;
				match(_t, GE);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t167;
				_t = _t.getNextSibling();
				break;
			}
			case STAR: {
				AST __t168 = _t;
				match(_t, STAR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t168;
				_t = _t.getNextSibling();
				break;
			}
			case DIV: {
				AST __t169 = _t;
				match(_t, DIV);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t169;
				_t = _t.getNextSibling();
				break;
			}
			case MOD: {
				AST __t170 = _t;
				match(_t, MOD);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t170;
				_t = _t.getNextSibling();
				break;
			}
			case EQUAL_EQUAL: {
				AST __t171 = _t;
				match(_t, EQUAL_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t171;
				_t = _t.getNextSibling();
				break;
			}
			case NOT_EQUAL: {
				AST __t172 = _t;
				match(_t, NOT_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t172;
				_t = _t.getNextSibling();
				break;
			}
			case IMPLY: {
				AST __t173 = _t;
				match(_t, IMPLY);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = __t173;
				_t = _t.getNextSibling();
				break;
			}
			// A number may consume a UNIT sibling right after it, so _retTree can be one node
			// further on.
			case NUMBER: {
				number(_t);
				_t = _retTree;
				break;
			}
			// A node type outside the forms above is a recognition error and enters the shared
			// recovery path.
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one element of a hierarchical expression. Four forms exist: an is test, a cast, a
	 * label path, or an identifier with optional call arguments and trailing ranges.
	 */
	public final void hierarchical_expr_element(AST _t,
			boolean isArgument) throws RecognitionException {

		AST hierarchical_expr_element_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// LITERAL_is is a leaf whose type is the next DATA_TYPE sibling, whereas CAST_OPERATOR
			// below holds its type as a child.
			case LITERAL_is: {
				match(_t, LITERAL_is);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
				break;
			}
			case CAST_OPERATOR: {
				AST __t170 = _t;
				match(_t, CAST_OPERATOR);
				_t = _t.getFirstChild();
				data_type(_t);
				_t = _retTree;

				_t = __t170;
				_t = _t.getNextSibling();
				break;
			}
			// The label path is walked by label_path_expr starting at the first child, and the
			// cursor then comes back out to the LABEL_PATH_EXPR node.
			case LABEL_PATH_EXPR: {
				AST __t172 = _t;
				match(_t, LABEL_PATH_EXPR);
				_t = _t.getFirstChild();
				label_path_expr(_t);
				_t = _retTree;

				_t = __t172;
				_t = _t.getNextSibling();
				break;
			}
			// The identifier gets isArgument from the caller and isDeclaration false.
			case ID: {
				identifier(_t, isArgument, false);
				_t = _retTree;
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					// An LPAREN sibling after the identifier is an argument list. End of children,
					// a range, a list or a DOT may follow directly; anything else throws.
					switch (_t.getType()) {
					case LPAREN: {
						arguments(_t);
						_t = _retTree;
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					case RANGE_EXPR:
					case LIST_EXPR:
					case DOT: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					// Any number of range or list expressions may follow, including none. The
					// first other sibling ends the loop and is left for hierarchical_expr.
					_loop188:
					do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
							range_expr(_t);
							_t = _retTree;
						}
						else {
							break _loop188;
						}

					} while (true);
				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Matches one ID leaf and, outside guessing, highlights it. isArgument forces
	 * HighlightKind.ARGUMENT. Otherwise MSDLHlUtils.getHighlightKind maps the node's
	 * transientResult, read after a cast to EAST, together with isDeclaration, to a kind. A null
	 * kind adds nothing.
	 */
	public final void identifier(AST _t, boolean isArgument, boolean isDeclaration) throws RecognitionException {

		AST identifier_AST_in = (_t == ASTNULL) ? null : _t;

		AST identifier = null;
		try {      // for error handling
			// The node is captured before match moves _t, so the highlight refers to the ID itself
			// and not its sibling.
			identifier = _t;
			match(_t, ID);
			_t = _t.getNextSibling();
			// Highlights are skipped during a guess. Without this check, the trial walk in
			// argument would add entries for nodes that are walked again for real afterwards.
			if (inputState.guessing() == 0) {

				// An exception raised while computing or adding the highlight, such as a failed
				// cast to EAST, is dropped by the empty catch. The ID still counts as matched and
				// the walk continues with its sibling.
				try { // for error handling

					if (identifier != null) {
						// Inclusive window test on the node offset: with startOffset 100 and
						// endOffset 200, offset 200 passes and 201 does not.
						if (identifier.getOffset() >= startOffset
								&& identifier.getOffset() <= endOffset) {	
							HighlightKind alt = isArgument ? HighlightKind.ARGUMENT
									: MSDLHlUtils.getHighlightKind(
											((EAST) identifier).transientResult, isDeclaration);
							// null from getHighlightKind means this identifier gets no highlight
							// at all.
							if (alt != null) {
								DVTHlUtils.addHighlight(document,
										identifier.getOffset(), alt, positions);
							}
						}
					}

				}
				catch (Exception ex) {
				}

			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an LPAREN subtree holding zero or more ARGUMENT children, so empty parentheses are
	 * accepted. The first child of another type ends the loop, and any children after it are not
	 * examined.
	 */
	public final void arguments(AST _t) throws RecognitionException {

		AST arguments_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t193 = _t;
			match(_t, LPAREN);
			_t = _t.getFirstChild();
			{
				_loop195:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == ARGUMENT)) {
						argument(_t);
						_t = _retTree;
					}
					else {
						break _loop195;
					}

				} while (true);
			}
			_t = __t193;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks either form. RANGE_EXPR holds up to three optional children in fixed order: a plain
	 * expression, a RANGE_LEXPR subtree and a RANGE_REXPR subtree. LIST_EXPR holds one or more
	 * nested range or list expressions.
	 */
	public final void range_expr(AST _t) throws RecognitionException {

		AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case RANGE_EXPR: {
				AST __t174 = _t;
				match(_t, RANGE_EXPR);
				_t = _t.getFirstChild();
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					// When the first child is RANGE_LEXPR, RANGE_REXPR or missing, there is no
					// plain leading expression and the next switch takes over.
					switch (_t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case RANGE_LEXPR:
					case RANGE_REXPR: {
						break;
					}
					case LITERAL_and:
					case LITERAL_false:
					case LITERAL_in:
					case LITERAL_null:
					case LITERAL_or:
					case LITERAL_true:
					case LITERAL_weighted:
					case STRING_PART:
					case STRING_END:
					case UNARY_PLUS:
					case UNARY_MINUS:
					case UNARY_LNOT:
					case RANGE_EXPR:
					case LIST_EXPR:
					case HIERARCHICAL_EXPR:
					case PLUS:
					case MINUS:
					case QUESTION:
					case LT:
					case GT:
					case LE:
					case GE:
					case STAR:
					case DIV:
					case MOD:
					case EQUAL_EQUAL:
					case NOT_EQUAL:
					case IMPLY:
					case NUMBER: {
						expression(_t);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					// Optional RANGE_LEXPR with a single expression child. For children [NUMBER 1,
					// RANGE_REXPR(NUMBER 5)], the number is the plain expression, this step is
					// skipped and the RANGE_REXPR step walks 5.
					switch (_t.getType()) {
					case RANGE_LEXPR: {
						AST __t178 = _t;
						match(_t, RANGE_LEXPR);
						_t = _t.getFirstChild();
						expression(_t);
						_t = _retTree;

						_t = __t178;
						_t = _t.getNextSibling();
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					case RANGE_REXPR: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					// Optional RANGE_REXPR with its own single expression child. Only the end of
					// the children may follow it, so any extra child throws.
					switch (_t.getType()) {
					case RANGE_REXPR: {
						AST __t180 = _t;
						match(_t, RANGE_REXPR);
						_t = _t.getFirstChild();
						expression(_t);
						_t = _retTree;

						_t = __t180;
						_t = _t.getNextSibling();
						break;
					}
					case NULL_TREE_LOOKAHEAD: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				_t = __t174;
				_t = _t.getNextSibling();
				break;
			}
			case LIST_EXPR: {
				AST __t182 = _t;
				match(_t, LIST_EXPR);
				_t = _t.getFirstChild();

				// A LIST_EXPR with no range or list children throws, because the count is still 0
				// when the first non-matching child appears.
				int _cnt184 = 0;
				_loop184:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if (_cnt184 >= 1) {
							break _loop184;
						}
						else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt184++;
				} while (true);
				_t = __t182;
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a DATA_TYPE subtree whose first child is list, a QUALIFIED_NAME or an ID. A list
	 * keyword is followed by a nested DATA_TYPE sibling and the rule recurses into it. Children
	 * [list, DATA_TYPE[ID]] go one level deep, and each further list adds a level.
	 */
	public final void data_type(AST _t) throws RecognitionException {

		AST data_type_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t199 = _t;
			match(_t, DATA_TYPE);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_list: {
				match(_t, LITERAL_list);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
				break;
			}
			case QUALIFIED_NAME: {
				qualified_name(_t);
				_t = _retTree;
				break;
			}
			case ID: {
				identifier(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t199;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Unlike most rules this one has no root node to match. The caller passes the first child of a
	 * LABEL_PATH_EXPR, and the path is an ID with an optional NUMBER, then repeated DOT, ID and
	 * optional NUMBER groups.
	 */
	public final void label_path_expr(AST _t) throws RecognitionException {

		AST label_path_expr_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// After an identifier, a NUMBER is optional. End of children or a DOT may follow
				// directly; any other type throws.
				switch (_t.getType()) {
				case NUMBER: {
					number(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case DOT: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				_loop205:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Each DOT leaf must be followed by an identifier. The loop stops at the first
					// non-DOT sibling or the end.
					if ((_t.getType() == DOT)) {
						match(_t, DOT);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null) {
								_t = ASTNULL;
							}
							switch (_t.getType()) {
							case NUMBER: {
								number(_t);
								_t = _retTree;
								break;
							}
							case NULL_TREE_LOOKAHEAD:
							case DOT: {
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
							}
						}
					}
					else {
						break _loop205;
					}

				} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Matches a LABEL leaf and highlights it as HighlightKind.LABEL when its offset is in the
	 * window. The node has no children to walk.
	 */
	public final void label(AST _t) throws RecognitionException {

		AST label_AST_in = (_t == ASTNULL) ? null : _t;

		AST label = null;
		try {      // for error handling
			label = _t;
			match(_t, LABEL);
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling

					if (label != null) {
						if (label.getOffset() >= startOffset
								&& label.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, label.getOffset(),
									HighlightKind.LABEL, positions);
						}
					}

				}
				catch (Exception ex) {
				}

			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one constraint declaration. A for form binds an identifier over a hierarchical
	 * expression and nests further for or keep children. A keep form carries an optional default
	 * or soft keyword and a constraint expression.
	 */
	public final void constraint_declaration(AST _t) throws RecognitionException {

		AST constraint_declaration_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// Nested for and keep children recurse into this same rule, so constraints can nest to
			// any depth. The first other child stops the loop.
			case LITERAL_for: {
				AST __t365 = _t;
				match(_t, LITERAL_for);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				hierarchical_expr(_t);
				_t = _retTree;

				{
					_loop367:
					do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == LITERAL_for || _t.getType() == LITERAL_keep)) {
							constraint_declaration(_t);
							_t = _retTree;
						}
						else {
							break _loop367;
						}
					} while (true);
				}
				_t = __t365;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_keep: {
				AST __t366 = _t;
				// The local soft holds the keep node, captured before match, so the offset
				// highlighted below is that of the keep node and not of a soft or default child.
				AST soft = (_t == ASTNULL) ? null : _t;
				match(_t, LITERAL_keep);
				_t = _t.getFirstChild();
				if (_t == null) {
					_t = ASTNULL;
				}
				// An optional default or soft leaf is consumed without its own highlight. The long
				// case list holds the types that may start the constraint expression directly.
				switch (_t.getType()) {
				case LITERAL_default: {
					match(_t, LITERAL_default);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_soft: {
					match(_t, LITERAL_soft);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
				expression(_t);
				_t = _retTree;
				_t = __t366;
				_t = _t.getNextSibling();

				// The keyword is highlighted only after its whole subtree is walked, so identifier
				// highlights inside the expression are added first.
				if (inputState.guessing() == 0) {

					try { // for error handling
						if (soft != null) {
							if (soft.getOffset() >= startOffset
									&& soft.getOffset() <= endOffset) {
								DVTHlUtils.addHighlight(document, soft.getOffset(),
										HighlightKind.MSDL_MODIFIER, positions);
							}
						}

					}
					catch (Exception ex) {
					}
				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a cover subtree whose children are cover arguments, accepted while their type belongs
	 * to _tokenSet_1. After the children, the cover node itself is highlighted as MSDL_MODIFIER
	 * when it lies in the window.
	 */
	public final void cover_declaration(AST _t) throws RecognitionException {

		AST cover_declaration_AST_in = (_t == ASTNULL) ? null : _t;

		AST cover = null;
		try {      // for error handling
			AST __t49 = _t;
			// An ASTNULL input becomes null here, so the null check below skips the highlight if
			// the match ever passes on it.
			cover = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_cover);
			_t = _t.getFirstChild();
			{
				_loop51:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// The first child outside _tokenSet_1 ends the loop, and later children are
					// not examined.
					if ((_tokenSet_1.member(_t.getType()))) {
						cover_argument(_t);
						_t = _retTree;
					}
					else {
						break _loop51;
					}

				} while (true);
			}
			_t = __t49;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (cover != null) {
						if (cover.getOffset() >= startOffset
								&& cover.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, cover.getOffset(),
									HighlightKind.MSDL_MODIFIER, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one cover, record or trace argument. Each case matches one keyword subtree, walks its
	 * children and stores the keyword node in node. One shared step at the end then highlights
	 * that keyword as ARGUMENT. node is set only outside guessing, so under a guess it stays null
	 * and nothing is added.
	 */
	public final void cover_argument(AST _t) throws RecognitionException {

		AST cover_argument_AST_in = (_t == ASTNULL) ? null : _t;

		AST node = null;
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_buckets: {
				AST __t116 = _t;
				AST buckets = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_buckets);
				_t = _t.getFirstChild();

				// buckets needs at least one range or list child. An empty buckets subtree throws
				// because the count is still 0 at its first non-matching child.
				int _cnt54 = 0;
				_loop54:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if (_cnt54 >= 1) {
							break _loop54;
						}
						else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt54++;
				} while (true);
				_t = __t116;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = buckets;
				}
				break;
			}
			case LITERAL_disable: {
				AST __t117 = _t;
				AST disable = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_disable);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t117;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = disable;
				}
				break;
			}
			case LITERAL_exp: {
				AST __t118 = _t;
				AST exp = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_exp);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t118;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = exp;
				}
				break;
			}
			case LITERAL_event: {
				AST __t119 = _t;
				AST event = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_event);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t119;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = event;
				}
				break;
			}
			case LITERAL_every: {
				AST __t120 = _t;
				AST every = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_every);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t120;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = every;
				}
				break;
			}
			case LITERAL_ignore: {
				AST __t121 = _t;
				AST ignore = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_ignore);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t121;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = ignore;
				}
				break;
			}
			// items accepts zero or more ID children, each highlighted by identifier through its
			// resolved kind.
			case LITERAL_items: {
				AST __t122 = _t;
				AST items = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_items);
				_t = _t.getFirstChild();
				{
					_loop123:
					do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == ID)) {
							identifier(_t);
							_t = _retTree;
						}
						else {
							break _loop123;
						}

					} while (true);
				}
				_t = __t122;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = items;
				}
				break;
			}
			case LITERAL_name: {
				AST __t124 = _t;
				AST name = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_name);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t124;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = name;
				}
				break;
			}
			case LITERAL_override: {
				AST __t125 = _t;
				AST override = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_override);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t125;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = override;
				}
				break;
			}
			case LITERAL_range: {
				AST __t126 = _t;
				AST range = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_range);
				_t = _t.getFirstChild();

				// range needs at least one range or list child, and each may be followed by a
				// UNIT. Children [RANGE_EXPR, UNIT, LIST_EXPR] run two iterations: the first
				// consumes the unit, the second finds ASTNULL after the list.
				int _cnt45 = 0;
				_loop45:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;

						{
							if (_t == null) {
								_t = ASTNULL;
							}
							// After each range, a UNIT is optional. End of children, another range
							// or a list may follow directly; anything else throws.
							switch (_t.getType()) {
							case UNIT: {
								match(_t, UNIT);
								_t = _t.getNextSibling();
								break;
							}
							case NULL_TREE_LOOKAHEAD:
							case RANGE_EXPR:
							case LIST_EXPR: {
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
							}
						}
					}
					else {
						if (_cnt45 >= 1) {
							break _loop45;
						}
						else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt45++;
				} while (true);
				_t = __t126;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = range;
				}
				break;
			}
			case LITERAL_text: {
				AST __t127 = _t;
				AST text = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_text);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t127;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = text;
				}
				break;
			}
			case LITERAL_title: {
				AST __t128 = _t;
				AST title = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_title);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t128;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = title;
				}
				break;
			}
			case LITERAL_unit: {
				AST __t129 = _t;
				AST unit = _t == ASTNULL ? null : _t;
				match(_t, LITERAL_unit);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t129;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					node = unit;
				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			// A single highlight step serves all thirteen forms, using whichever keyword node the
			// chosen case stored.
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (node != null) {
						if (node.getOffset() >= startOffset
								&& node.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, node.getOffset(),
									HighlightKind.ARGUMENT, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same shape as cover_declaration, but rooted at a record node: arguments accepted while in
	 * _tokenSet_1, then the record keyword highlighted as MSDL_MODIFIER.
	 */
	public final void record_declaration(AST _t) throws RecognitionException {

		AST record_declaration_AST_in = (_t == ASTNULL) ? null : _t;

		AST record = null;
		try {      // for error handling
			AST __t191 = _t;
			record = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_record);
			_t = _t.getFirstChild();
			{
				_loop193:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_tokenSet_1.member(_t.getType()))) {
						cover_argument(_t);
						_t = _retTree;
					}
					else {
						break _loop193;
					}

				} while (true);
			}
			_t = __t191;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (record != null) {
						if (record.getOffset() >= startOffset
								&& record.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, record.getOffset(),
									HighlightKind.MSDL_MODIFIER, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same shape again for a trace node, sharing cover_argument and the MSDL_MODIFIER kind with
	 * cover and record.
	 */
	public final void trace_declaration(AST _t) throws RecognitionException {

		AST trace_declaration_AST_in = (_t == ASTNULL) ? null : _t;

		AST trace = null;
		try {      // for error handling
			AST __t195 = _t;
			trace = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_trace);
			_t = _t.getFirstChild();
			{
				_loop197:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_tokenSet_1.member(_t.getType()))) {
						cover_argument(_t);
						_t = _retTree;
					}
					else {
						break _loop197;
					}

				} while (true);
			}
			_t = __t195;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (trace != null) {
						if (trace.getOffset() >= startOffset
								&& trace.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, trace.getOffset(),
									HighlightKind.MSDL_MODIFIER, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a run of sibling nodes rather than a subtree: zero or more STRING_PART leaves, each
	 * followed by an interpolated expression, then a mandatory STRING_END. [STRING_PART,
	 * HIERARCHICAL_EXPR, STRING_PART, NUMBER, STRING_END] makes two passes. A missing STRING_END
	 * fails the final match and enters recovery.
	 */
	public final void string(AST _t) throws RecognitionException {

		AST string_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			{
				_loop116:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == STRING_PART)) {
						match(_t, STRING_PART);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
					}
					else {
						break _loop116;
					}

				} while (true);
			}
			match(_t, STRING_END);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * The scenario name is walked with isDeclaration true, which reaches only the second
	 * identifier of the qualified name. A STRUCT_MEMBERS_BLOCK must follow.
	 */
	public final void extend_scenario_statement(AST _t) throws RecognitionException {

		AST extend_scenario_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t62 = _t;
			match(_t, EXTEND_SCENARIO);
			_t = _t.getFirstChild();
			qualified_name(_t, true);
			_t = _retTree;
			struct_members_block(_t);
			_t = _retTree;
			_t = __t62;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * A QUALIFIED_NAME holds exactly two ID children. The first is always walked as a
	 * non-declaration; the second receives the caller's isDeclaration, which feeds
	 * MSDLHlUtils.getHighlightKind. Children after the second are not examined.
	 */
	public final void qualified_name(AST _t, boolean isDeclaration) throws RecognitionException {

		AST qualified_name_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t64 = _t;
			match(_t, QUALIFIED_NAME);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			identifier(_t, false, isDeclaration);
			_t = _retTree;
			_t = __t64;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * A members block needs at least one member whose type is in _tokenSet_2. An empty block
	 * throws at its first child, or at ASTNULL, while the count is 0.
	 */
	public final void struct_members_block(AST _t) throws RecognitionException {

		AST struct_members_block_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t186 = _t;
			match(_t, STRUCT_MEMBERS_BLOCK);
			_t = _t.getFirstChild();

			int _cnt188 = 0;
			_loop188:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if ((_tokenSet_2.member(_t.getType()))) {
					struct_member(_t);
					_t = _retTree;
					_cnt188++;
				}
				else {
					if (_cnt188 >= 1) {
						break _loop188;
					}
					else {
						throw getNoViableAltException(_t);
					}
				}

			} while (true);
			_t = __t186;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks first_of: an optional label, a mandatory invocation block and an optional with block.
	 * The first_of keyword is highlighted as MSDL_SCENARIO after the subtree.
	 */
	public final void first_of_scenario_invocation(AST _t) throws RecognitionException {

		AST first_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST first_of = null;
		try {      // for error handling
			AST __t227 = _t;
			first_of = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_first_of);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// When no label is present, only the invocation block may come first. Anything
				// else, arguments included, throws.
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t227;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (first_of != null) {
						if (first_of.getOffset() >= startOffset
								&& first_of.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, first_of.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * An invocation block needs at least one invocation whose type is in _tokenSet_3. An empty
	 * block throws.
	 */
	public final void scenario_invocation_block(AST _t) throws RecognitionException {

		AST scenario_invocation_block_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t230 = _t;
			match(_t, SCENARIO_INVOCATION_BLOCK);
			_t = _t.getFirstChild();

			int _cnt232 = 0;
			_loop232:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if ((_tokenSet_3.member(_t.getType()))) {
					scenario_invocation(_t);
					_t = _retTree;
					_cnt232++;
				}
				else {
					if (_cnt232 >= 1) {
						break _loop232;
					}
					else {
						throw getNoViableAltException(_t);
					}
				}

			} while (true);
			_t = __t230;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a with subtree: optional argument parentheses, then zero or more members accepted
	 * while in _tokenSet_4. The listed types are those that may start a member directly when there
	 * are no parentheses.
	 */
	public final void with_block(AST _t) throws RecognitionException {

		AST with_block_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t72 = _t;
			match(_t, LITERAL_with);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LPAREN: {
					arguments(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_cover:
				case LITERAL_for:
				case LITERAL_in:
				case LITERAL_keep:
				case LITERAL_on:
				case LITERAL_record:
				case LITERAL_trace:
				case LITERAL_until:
				case E_CODE:
				case USER_MODIFIER_INVOCATION: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				_loop74:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_tokenSet_4.member(_t.getType()))) {
						with_member(_t);
						_t = _retTree;
					}
					else {
						break _loop74;
					}

				} while (true);
			}
			_t = __t72;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an if invocation: an optional label, a condition expression, a block, then an else
	 * chain. Unlike its sibling rules, it highlights the if keyword before the else chain is
	 * walked, so later branches add their highlights after it.
	 */
	public final void if_scenario_invocation(AST _t) throws RecognitionException {

		AST if_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST if_ = null;
		try {      // for error handling
			AST __t70 = _t;
			if_ = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_if);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			expression(_t);
			_t = _retTree;
			scenario_invocation_block(_t);
			_t = _retTree;

			if (inputState.guessing() == 0) {

				try { // for error handling
					if (if_ != null) {
						if (if_.getOffset() >= startOffset
								&& if_.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, if_.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
			// Each else leaf must be followed by one or more if subtrees or blocks. For [expr,
			// block, else, if(...), else, block], the first inner pass walks the nested if and
			// stops at the second else; the outer loop then consumes that else and its block.
			_loop77:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if ((_t.getType() == LITERAL_else)) {

					match(_t, LITERAL_else);
					_t = _t.getNextSibling();
					{
						int _cnt76 = 0;
						_loop76:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							switch (_t.getType()) {
							case LITERAL_if: {
								if_scenario_invocation(_t);
								_t = _retTree;
								break;
							}
							case SCENARIO_INVOCATION_BLOCK: {
								scenario_invocation_block(_t);
								_t = _retTree;
								break;
							}
							default: {
								// A sibling that is neither if nor a block ends the inner loop
								// once at least one branch has been walked. An else with nothing
								// usable after it throws.
								if (_cnt76 >= 1) {
									break _loop76;
								}
								else {
									throw getNoViableAltException(_t);
								}
							}
							}
							_cnt76++;
						} while (true);
					}
				}
				else {
					break _loop77;
				}

			} while (true);
			_t = __t70;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a match invocation in fixed order: optional label, optional argument parentheses,
	 * mandatory block, optional then block, optional else block. The keyword is highlighted as
	 * MSDL_SCENARIO right after the main block.
	 */
	public final void match_scenario_invocation(AST _t) throws RecognitionException {

		AST match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST match = null;
		try {      // for error handling
			AST __t206 = _t;
			match = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_match);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
				case LPAREN: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LPAREN: {
					arguments(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (match != null) {
						if (match.getOffset() >= startOffset
								&& match.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, match.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// After the main block only end of children, else or then may appear. then takes
				// its own block, and an else then goes to the next switch.
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_else: {
					break;
				}
				case LITERAL_then: {
					match(_t, LITERAL_then);
					_t = _t.getNextSibling();
					scenario_invocation_block(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// After any then branch, only an optional else with its block or the end of
				// children is accepted. An extra child throws.
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				case LITERAL_else: {
					match(_t, LITERAL_else);
					_t = _t.getNextSibling();
					scenario_invocation_block(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t206;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same sequence as match_scenario_invocation, rooted at a multi_match node and highlighted
	 * with the same MSDL_SCENARIO kind.
	 */
	public final void multi_match_scenario_invocation(AST _t) throws RecognitionException {

		AST multi_match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST multi_match = null;
		try {      // for error handling
			AST __t212 = _t;
			multi_match = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_multi_match);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
				case LPAREN: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LPAREN: {
					arguments(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (multi_match != null) {
						if (multi_match.getOffset() >= startOffset
								&& multi_match.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, multi_match.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_else: {
					break;
				}
				case LITERAL_then: {
					match(_t, LITERAL_then);
					_t = _t.getNextSibling();
					scenario_invocation_block(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				case LITERAL_else: {
					match(_t, LITERAL_else);
					_t = _t.getNextSibling();
					scenario_invocation_block(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t212;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks mix: optional label, optional argument parentheses, mandatory block and optional with
	 * block. The keyword is highlighted after the whole subtree.
	 */
	public final void mix_scenario_invocation(AST _t) throws RecognitionException {

		AST mix_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST mix = null;
		try {      // for error handling
			AST __t218 = _t;
			mix = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_mix);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
				case LPAREN: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LPAREN: {
					arguments(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t218;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (mix != null) {
						if (mix.getOffset() >= startOffset
								&& mix.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, mix.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Like mix but without argument parentheses: after an optional label, only the invocation
	 * block may follow.
	 */
	public final void one_of_scenario_invocation(AST _t) throws RecognitionException {

		AST one_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST one_of = null;
		try {      // for error handling
			AST __t224 = _t;
			one_of = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_one_of);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t224;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (one_of != null) {
						if (one_of.getOffset() >= startOffset
								&& one_of.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, one_of.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same sequence as mix for a parallel node: label, arguments, block, with, then the
	 * MSDL_SCENARIO highlight.
	 */
	public final void parallel_scenario_invocation(AST _t) throws RecognitionException {

		AST parallel_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST parallel = null;
		try {      // for error handling
			AST __t240 = _t;
			parallel = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_parallel);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
				case LPAREN: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LPAREN: {
					arguments(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t240;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (parallel != null) {
						if (parallel.getOffset() >= startOffset
								&& parallel.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, parallel.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same sequence as mix for a repeat node.
	 */
	public final void repeat_scenario_invocation(AST _t) throws RecognitionException {

		AST repeat_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST repeat = null;
		try {      // for error handling
			AST __t245 = _t;
			repeat = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_repeat);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
				case LPAREN: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LPAREN: {
					arguments(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t245;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (repeat != null) {
						if (repeat.getOffset() >= startOffset
								&& repeat.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, repeat.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same sequence as mix for a serial node.
	 */
	public final void serial_scenario_invocation(AST _t) throws RecognitionException {

		AST serial_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST serial = null;
		try {      // for error handling
			AST __t251 = _t;
			serial = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_serial);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
				case LPAREN: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LPAREN: {
					arguments(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t251;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (serial != null) {
						if (serial.getOffset() >= startOffset
								&& serial.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, serial.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks try: optional label, mandatory block, optional else with a second block. No argument
	 * parentheses or with block are accepted.
	 */
	public final void try_scenario_invocation(AST _t) throws RecognitionException {

		AST try_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST try_ = null;
		try {      // for error handling
			AST __t258 = _t;
			try_ = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_try);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				case LITERAL_else: {
					match(_t, LITERAL_else);
					_t = _t.getNextSibling();
					scenario_invocation_block(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t258;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (try_ != null) {
						if (try_.getOffset() >= startOffset
								&& try_.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, try_.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks emit: an optional label, then a mandatory hierarchical expression naming what is
	 * emitted. The keyword is highlighted as MSDL_SCENARIO.
	 */
	public final void emit_scenario_invocation(AST _t) throws RecognitionException {

		AST emit_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST emit = null;
		try {      // for error handling
			AST __t250 = _t;
			emit = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_emit);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case HIERARCHICAL_EXPR: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t250;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (emit != null) {
						if (emit.getOffset() >= startOffset
								&& emit.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, emit.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks wait: an optional label, then a mandatory QUALIFIED_EVENT subtree. The keyword is
	 * highlighted as MSDL_SCENARIO.
	 */
	public final void wait_scenario_invocation(AST _t) throws RecognitionException {

		AST wait_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST wait = null;
		try {      // for error handling
			AST __t261 = _t;
			wait = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_wait);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case QUALIFIED_EVENT: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			qualified_event(_t);
			_t = _retTree;
			_t = __t261;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (wait != null) {
						if (wait.getOffset() >= startOffset
								&& wait.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, wait.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a QUALIFIED_EVENT subtree with three optional parts in fixed order: a
	 * FIELD_DECLARATION holding one identifier, an AT leaf followed by a hierarchical expression,
	 * and a trailing expression. Any of them, or all, may be absent.
	 */
	public final void qualified_event(AST _t) throws RecognitionException {

		AST qualified_event_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t313 = _t;
			match(_t, QUALIFIED_EVENT);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// The FIELD_DECLARATION here holds only an identifier, unlike the full form walked
				// by field_declaration. The long list holds the types that may follow when it is
				// absent, AT among them.
				switch (_t.getType()) {
				case FIELD_DECLARATION: {
					AST __t315 = _t;
					match(_t, FIELD_DECLARATION);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t315;
					_t = _t.getNextSibling();
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case AT:
				case IMPLY:
				case NUMBER: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// AT is a leaf, and the expression after it is its next sibling, not its child.
				switch (_t.getType()) {
				case AT: {
					match(_t, AT);
					_t = _t.getNextSibling();
					hierarchical_expr(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// An optional trailing expression ends the subtree. Only end of children may take
				// its place.
				switch (_t.getType()) {
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER: {
					expression(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t313;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks call: an optional label, then a mandatory hierarchical expression. The call keyword is
	 * highlighted as MSDL_SCENARIO.
	 */
	public final void call_scenario_invocation(AST _t) throws RecognitionException {

		AST call_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST call = null;
		try {      // for error handling
			AST __t244 = _t;
			call = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_call);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case HIERARCHICAL_EXPR: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t244;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (call != null) {
						if (call.getOffset() >= startOffset
								&& call.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, call.getOffset(),
									HighlightKind.MSDL_SCENARIO, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the in modifier: an optional label, a hierarchical expression and a mandatory with
	 * block, all as children. The in keyword is highlighted as MSDL_MODIFIER.
	 */
	public final void in_modifier_invocation(AST _t) throws RecognitionException {

		AST in_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST in = null;
		try {      // for error handling
			AST __t109 = _t;
			in = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_in);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case HIERARCHICAL_EXPR: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			with_block(_t);
			_t = _retTree;
			_t = __t109;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (in != null) {
						if (in.getOffset() >= startOffset
								&& in.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, in.getOffset(),
									HighlightKind.MSDL_MODIFIER, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the on modifier: an optional label, a qualified event and a mandatory invocation
	 * block. The keyword is highlighted as MSDL_MODIFIER.
	 */
	public final void on_modifier_invocation(AST _t) throws RecognitionException {

		AST on_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST on = null;
		try {      // for error handling
			AST __t112 = _t;
			on = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_on);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case QUALIFIED_EVENT: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			qualified_event(_t);
			_t = _retTree;
			scenario_invocation_block(_t);
			_t = _retTree;
			_t = __t112;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (on != null) {
						if (on.getOffset() >= startOffset
								&& on.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, on.getOffset(),
									HighlightKind.MSDL_MODIFIER, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the until modifier: an optional label and a qualified event. The keyword is
	 * highlighted as MSDL_MODIFIER.
	 */
	public final void until_modifier_invocation(AST _t) throws RecognitionException {

		AST until_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		AST until = null;
		try {      // for error handling
			AST __t114 = _t;
			until = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_until);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case QUALIFIED_EVENT: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			qualified_event(_t);
			_t = _retTree;
			_t = __t114;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {

				try { // for error handling
					if (until != null) {
						if (until.getOffset() >= startOffset
								&& until.getOffset() <= endOffset) {
							DVTHlUtils.addHighlight(document, until.getOffset(),
									HighlightKind.MSDL_MODIFIER, positions);
						}
					}

				}
				catch (Exception ex) {
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Entry rule under walkFile. The root must be STATEMENTS, and its children are walked as
	 * statements while their type is in _tokenSet_5. The first child outside the set ends the
	 * loop, and the children after it get no highlights.
	 */
	public final void statements(AST _t) throws RecognitionException {

		AST statements_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t24 = _t;
			match(_t, STATEMENTS);
			_t = _t.getFirstChild();
			{
				_loop26:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_tokenSet_5.member(_t.getType()))) {
						statement(_t);
						_t = _retTree;
					}
					else {
						break _loop26;
					}

				} while (true);
			}
			_t = __t24;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one top-level statement by node type. E_CODE leaves are stepped over with no
	 * highlight. Any other type not listed throws and is skipped by recovery.
	 */
	public final void statement(AST _t) throws RecognitionException {

		AST statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case IMPORT: {
				import_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_type: {
				enum_type_statement(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_ENUM: {
				extend_enum_statement(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_STRUCT: {
				extend_struct_statement(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_SCENARIO: {
				extend_scenario_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_actor: {
				actor_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_scenario: {
				scenario_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_struct: {
				struct_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_modifier: {
				modifier_statement(_t);
				_t = _retTree;
				break;
			}
			case E_CODE: {
				match(_t, E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an actor: identifier, then an optional COLON with a base identifier and optional
	 * qualifiers, then an optional members block.
	 */
	public final void actor_statement(AST _t) throws RecognitionException {

		AST actor_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t29 = _t;
			match(_t, LITERAL_actor);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// Without a colon the next child may only be the members block or the end. With
				// one, the base identifier must follow it, and qualifiers may come after that.
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK: {
					break;
				}
				case COLON: {
					match(_t, COLON);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case LPAREN: {
							qualifiers(_t);
							_t = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						case STRUCT_MEMBERS_BLOCK: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case STRUCT_MEMBERS_BLOCK: {
					struct_members_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t29;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a type declaration: one identifier followed by zero or more ENUM_ITEM children. The
	 * first other child ends the loop.
	 */
	public final void enum_type_statement(AST _t) throws RecognitionException {

		AST enum_type_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t31 = _t;
			match(_t, LITERAL_type);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				_loop33:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == ENUM_ITEM)) {
						enum_item(_t);
						_t = _retTree;
					}
					else {
						break _loop33;
					}

				} while (true);
			}
			_t = __t31;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same shape as enum_type_statement, rooted at EXTEND_ENUM.
	 */
	public final void extend_enum_statement(AST _t) throws RecognitionException {

		AST extend_enum_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t155 = _t;
			match(_t, EXTEND_ENUM);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				_loop157:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == ENUM_ITEM)) {
						enum_item(_t);
						_t = _retTree;
					}
					else {
						break _loop157;
					}

				} while (true);
			}
			_t = __t155;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an extended struct: identifier followed by a mandatory members block, which must
	 * itself hold at least one member.
	 */
	public final void extend_struct_statement(AST _t) throws RecognitionException {

		AST extend_struct_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t159 = _t;
			match(_t, EXTEND_STRUCT);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			struct_members_block(_t);
			_t = _retTree;
			_t = __t159;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Matches IMPORT with a FILE_PATH child and adds no highlight. Children after the path are not
	 * examined.
	 */
	public final void import_statement(AST _t) throws RecognitionException {

		AST import_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t141 = _t;
			match(_t, IMPORT);
			_t = _t.getFirstChild();
			match(_t, FILE_PATH);
			_t = _t.getNextSibling();
			_t = __t141;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a modifier statement in fixed order: qualified name, optional colon/base/qualifiers,
	 * optional of followed by an identifier, optional members block. An of that appears before the
	 * colon throws, because the colon switch accepts of only as a marker to move on.
	 */
	public final void modifier_statement(AST _t) throws RecognitionException {

		AST modifier_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t45 = _t;
			match(_t, LITERAL_modifier);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_of:
				case STRUCT_MEMBERS_BLOCK: {
					break;
				}
				case COLON: {
					match(_t, COLON);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case LPAREN: {
							qualifiers(_t);
							_t = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						case LITERAL_of:
						case STRUCT_MEMBERS_BLOCK: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK: {
					break;
				}
				case LITERAL_of: {
					match(_t, LITERAL_of);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case STRUCT_MEMBERS_BLOCK: {
					struct_members_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t45;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same shape as actor_statement, but the name is a qualified name walked with isDeclaration
	 * false.
	 */
	public final void scenario_statement(AST _t) throws RecognitionException {

		AST scenario_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t37 = _t;
			match(_t, LITERAL_scenario);
			_t = _t.getFirstChild();
			qualified_name(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK: {
					break;
				}
				case COLON: {
					match(_t, COLON);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case LPAREN: {
							qualifiers(_t);
							_t = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						case STRUCT_MEMBERS_BLOCK: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case STRUCT_MEMBERS_BLOCK: {
					struct_members_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t37;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same shape as actor_statement for a struct node: identifier name, optional
	 * colon/base/qualifiers, optional members block.
	 */
	public final void struct_statement(AST _t) throws RecognitionException {

		AST struct_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t148 = _t;
			match(_t, LITERAL_struct);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK: {
					break;
				}
				case COLON: {
					match(_t, COLON);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case LPAREN: {
							qualifiers(_t);
							_t = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						case STRUCT_MEMBERS_BLOCK: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case STRUCT_MEMBERS_BLOCK: {
					struct_members_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t148;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an LPAREN subtree with zero or more QUALIFIER children. Empty parentheses are
	 * accepted.
	 */
	public final void qualifiers(AST _t) throws RecognitionException {

		AST qualifiers_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t53 = _t;
			match(_t, LPAREN);
			_t = _t.getFirstChild();
			{
				_loop55:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == QUALIFIER)) {
						qualifier(_t);
						_t = _retTree;
					}
					else {
						break _loop55;
					}

				} while (true);
			}
			_t = __t53;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one enum item: an identifier, optionally followed by an EQUAL leaf and a value
	 * expression as further children.
	 */
	public final void enum_item(AST _t) throws RecognitionException {

		AST enum_item_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t35 = _t;
			match(_t, ENUM_ITEM);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				case EQUAL: {
					match(_t, EQUAL);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t35;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same sequence as modifier_statement, but inside a members block, so the name is a single
	 * identifier rather than a qualified name.
	 */
	public final void modifier_struct_member(AST _t) throws RecognitionException {

		AST modifier_struct_member_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t40 = _t;
			match(_t, LITERAL_modifier);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_of:
				case STRUCT_MEMBERS_BLOCK: {
					break;
				}
				case COLON: {
					match(_t, COLON);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case LPAREN: {
							qualifiers(_t);
							_t = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						case LITERAL_of:
						case STRUCT_MEMBERS_BLOCK: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK: {
					break;
				}
				case LITERAL_of: {
					match(_t, LITERAL_of);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case STRUCT_MEMBERS_BLOCK: {
					struct_members_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t40;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same sequence as scenario_statement inside a members block, with a single identifier as the
	 * name.
	 */
	public final void scenario_struct_member(AST _t) throws RecognitionException {

		AST scenario_struct_member_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t43 = _t;
			match(_t, LITERAL_scenario);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK: {
					break;
				}
				case COLON: {
					match(_t, COLON);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case LPAREN: {
							qualifiers(_t);
							_t = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						case STRUCT_MEMBERS_BLOCK: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case STRUCT_MEMBERS_BLOCK: {
					struct_members_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t43;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one member of a members block by node type. pass and E_CODE leaves are stepped
	 * over. The cases match the kinds of member that struct, actor, scenario and modifier bodies
	 * accept here.
	 */
	public final void struct_member(AST _t) throws RecognitionException {

		AST struct_member_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_cover: {
				cover_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_def: {
				external_method_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_do: {
				do_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_event: {
				event_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_for:
			case LITERAL_keep: {
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_in:
			case LITERAL_on:
			case LITERAL_until:
			case USER_MODIFIER_INVOCATION: {
				modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_modifier: {
				modifier_struct_member(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_pass: {
				match(_t, LITERAL_pass);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_record: {
				record_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_scenario: {
				scenario_struct_member(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_set: {
				set_struct_statement(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_trace: {
				trace_declaration(_t);
				_t = _retTree;
				break;
			}
			case E_CODE: {
				match(_t, E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			case EXTEND_STRUCT: {
				extend_struct_statement(_t);
				_t = _retTree;
				break;
			}
			case FIELD_DECLARATION: {
				field_declaration(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks set: an identifier child followed by a value expression child.
	 */
	public final void set_struct_statement(AST _t) throws RecognitionException {

		AST set_struct_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t197 = _t;
			match(_t, LITERAL_set);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t197;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks do: exactly one scenario invocation child. Extra children are not examined.
	 */
	public final void do_declaration(AST _t) throws RecognitionException {

		AST do_declaration_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t203 = _t;
			match(_t, LITERAL_do);
			_t = _t.getFirstChild();
			scenario_invocation(_t);
			_t = _retTree;
			_t = __t203;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an event declaration: identifier, zero or more PARAMETER children, then an optional
	 * QUALIFIED_EVENT.
	 */
	public final void event_declaration(AST _t) throws RecognitionException {

		AST event_declaration_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t175 = _t;
			match(_t, LITERAL_event);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				_loop177:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == PARAMETER)) {
						parameter(_t);
						_t = _retTree;
					}
					else {
						break _loop177;
					}

				} while (true);
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				case QUALIFIED_EVENT: {
					qualified_event(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t175;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks def: identifier, zero or more parameters, an optional DATA_TYPE, then the method spec.
	 * The listed types are those that may start the spec when no data type is present.
	 */
	public final void external_method_declaration(AST _t) throws RecognitionException {

		AST external_method_declaration_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t171 = _t;
			match(_t, LITERAL_def);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				_loop173:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == PARAMETER)) {
						parameter(_t);
						_t = _retTree;
					}
					else {
						break _loop173;
					}

				} while (true);
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case DATA_TYPE: {
					data_type(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_empty:
				case LITERAL_external:
				case LITERAL_undefined:
				case ID: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			external_method_spec(_t);
			_t = _retTree;
			_t = __t171;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a field declaration in fixed order: optional LNOT leaf, identifier, optional data
	 * type, optional sample subtree, optional with block. A part out of that order throws.
	 */
	public final void field_declaration(AST _t) throws RecognitionException {

		AST field_declaration_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t181 = _t;
			match(_t, FIELD_DECLARATION);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LNOT: {
					match(_t, LNOT);
					_t = _t.getNextSibling();
					break;
				}
				case ID: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_sample:
				case LITERAL_with: {
					break;
				}
				case DATA_TYPE: {
					data_type(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_with: {
					break;
				}
				case LITERAL_sample: {
					sample(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t181;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches the three built-in modifier forms and user modifier invocations to their rules.
	 * Any other type throws.
	 */
	public final void modifier_invocation(AST _t) throws RecognitionException {

		AST modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_in: {
				in_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_on: {
				on_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_until: {
				until_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case USER_MODIFIER_INVOCATION: {
				user_modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one member of a with block. These cases make up the accepted members; E_CODE
	 * leaves are stepped over.
	 */
	public final void with_member(AST _t) throws RecognitionException {

		AST with_member_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_trace: {
				trace_declaration(_t);
				_t = _retTree;
				break;
			}
			case E_CODE: {
				match(_t, E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_cover: {
				cover_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_record: {
				record_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_in:
			case LITERAL_on:
			case LITERAL_until:
			case USER_MODIFIER_INVOCATION: {
				modifier_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_for:
			case LITERAL_keep: {
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Same sequence as the for branch of constraint_declaration: identifier, hierarchical
	 * expression, then nested for or keep constraints.
	 */
	public final void for_modifier_invocation(AST _t) throws RecognitionException {

		AST for_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t369 = _t;
			match(_t, LITERAL_for);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			hierarchical_expr(_t);
			_t = _retTree;

			{
				_loop371:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == LITERAL_for || _t.getType() == LITERAL_keep)) {
						constraint_declaration(_t);
						_t = _retTree;
					}
					else {
						break _loop371;
					}

				} while (true);
			}
			_t = __t369;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one scenario invocation by node type. pass and E_CODE are leaves matched without
	 * a highlight. Each other form has its own rule, and most of those rules highlight the
	 * keyword.
	 */
	public final void scenario_invocation(AST _t) throws RecognitionException {

		AST scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_emit: {
				emit_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_call: {
				call_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_first_of: {
				first_of_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_parallel: {
				parallel_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_serial: {
				serial_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_multi_match: {
				multi_match_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_match: {
				match_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_repeat: {
				repeat_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_if: {
				if_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_mix: {
				mix_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_one_of: {
				one_of_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_pass: {
				match(_t, LITERAL_pass);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_wait: {
				wait_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case USER_SCENARIO_INVOCATION: {
				user_scenario_invocation(_t);
				_t = _retTree;
				break;
			}
			case E_CODE: {
				match(_t, E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a PARAMETER: identifier and data type, both required, then an optional default value
	 * expression.
	 */
	public final void parameter(AST _t) throws RecognitionException {

		AST parameter_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t183 = _t;
			match(_t, PARAMETER);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			data_type(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER: {
					expression(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the spec after a def signature: empty or undefined as single leaves, or an optional ID
	 * followed by an external leaf. [ID, external] walks the identifier and then matches external;
	 * [external] alone matches directly.
	 */
	public final void external_method_spec(AST _t) throws RecognitionException {

		AST external_method_spec_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_empty: {
				match(_t, LITERAL_empty);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_external:
			case ID: {
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case ID: {
						identifier(_t);
						_t = _retTree;
						break;
					}
					case LITERAL_external: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				match(_t, LITERAL_external);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_undefined: {
				match(_t, LITERAL_undefined);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks sample: an expression child followed by a mandatory QUALIFIED_EVENT child.
	 */
	public final void sample(AST _t) throws RecognitionException {

		AST sample_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t226 = _t;
			match(_t, LITERAL_sample);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			qualified_event(_t);
			_t = _retTree;
			_t = __t226;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a user scenario invocation: optional label, a hierarchical expression and an optional
	 * with block, all inside the subtree. No keyword highlight is added here; the name's
	 * identifiers are highlighted through hierarchical_expr.
	 */
	public final void user_scenario_invocation(AST _t) throws RecognitionException {

		AST user_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t230 = _t;
			match(_t, USER_SCENARIO_INVOCATION);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case HIERARCHICAL_EXPR: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t230;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a user modifier invocation: optional label and a hierarchical expression inside the
	 * subtree. An optional with block may follow outside it as the next sibling.
	 */
	public final void user_modifier_invocation(AST _t) throws RecognitionException {

		AST user_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t389 = _t;
			match(_t, USER_MODIFIER_INVOCATION);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LABEL: {
					label(_t);
					_t = _retTree;
					break;
				}
				case HIERARCHICAL_EXPR: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t389;
			_t = _t.getNextSibling();
			// the with block follows the invocation as a sibling
			{
				// When no with block follows, the next sibling must be one of the listed types,
				// which can start the next member of a members or with block. _retTree then points
				// at it unconsumed.
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_with: {
					with_block(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_cover:
				case LITERAL_def:
				case LITERAL_do:
				case LITERAL_event:
				case LITERAL_for:
				case LITERAL_in:
				case LITERAL_keep:
				case LITERAL_modifier:
				case LITERAL_on:
				case LITERAL_pass:
				case LITERAL_record:
				case LITERAL_scenario:
				case LITERAL_set:
				case LITERAL_trace:
				case LITERAL_until:
				case E_CODE:
				case EXTEND_STRUCT:
				case FIELD_DECLARATION:
				case USER_MODIFIER_INVOCATION: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Matches a NUMBER leaf and an optional UNIT right after it. The listed types are those
	 * accepted as the next sibling without a unit; they are left for the caller.
	 */
	public final void number(AST _t) throws RecognitionException {

		AST number_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			match(_t, NUMBER);
			_t = _t.getNextSibling();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case RANGE_LEXPR:
				case RANGE_REXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case QUALIFIED_EVENT:
				case SCENARIO_INVOCATION_BLOCK:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case DOT:
				case IMPLY:
				case NUMBER: {
					break;
				}
				case UNIT: {
					match(_t, UNIT);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a QUALIFIER: an identifier child followed by an identifier, true or false as its
	 * value.
	 */
	public final void qualifier(AST _t) throws RecognitionException {

		AST qualifier_AST_in = (_t == ASTNULL) ? null : _t;

		try {      // for error handling
			AST __t57 = _t;
			match(_t, QUALIFIER);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case ID: {
					identifier(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_false: {
					match(_t, LITERAL_false);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_true: {
					match(_t, LITERAL_true);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t57;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
			else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Readable names indexed by token type. The library looks names up by type number, so the
	 * order must line up with the constants in HighlightWalkerTokenTypes.
	 */
	private static final String[] mk_tokenNames() {
		String[] data = { "<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "\"actor\"", "\"and\"", "\"buckets\"", "\"call\"", "\"cover\"",
				"\"def\"", "\"default\"", "\"disable\"", "\"do\"", "\"else\"", "\"emit\"", "\"exp\"", "\"empty\"", "\"external\"",
				"\"extend\"", "\"event\"", "\"every\"", "\"false\"", "\"first_of\"", "\"for\"", "\"if\"", "\"ignore\"", "\"import\"",
				"\"in\"", "\"items\"", "\"is\"", "\"keep\"", "\"list\"", "\"match\"", "\"mix\"", "\"modifier\"", "\"multi_match\"",
				"\"name\"", "\"not\"", "\"null\"", "\"of\"", "\"on\"", "\"one_of\"", "\"or\"", "\"override\"", "\"parallel\"",
				"\"pass\"", "\"range\"", "\"repeat\"", "\"record\"", "\"sample\"", "\"scenario\"", "\"serial\"", "\"set\"",
				"\"soft\"", "\"struct\"", "\"text\"", "\"title\"", "\"then\"", "\"type\"", "\"trace\"", "\"true\"", "\"try\"",
				"\"undefined\"", "\"unit\"", "\"until\"", "\"wait\"", "\"weighted\"", "\"with\"", "\"$e_code\"", "\"$end\"",
				"E_CODE", "EOL", "INDENT", "DEDENT", "STRING_PART", "STRING_END", "STATEMENTS", "UNIT", "ENUM_ITEM", "EXTEND_ENUM",
				"EXTEND_STRUCT", "EXTEND_SCENARIO", "UNARY_PLUS", "UNARY_MINUS", "UNARY_LNOT", "RANGE_EXPR", "RANGE_LEXPR",
				"RANGE_REXPR", "LIST_EXPR", "CAST_OPERATOR", "HIERARCHICAL_EXPR", "QUALIFIED_EVENT", "QUALIFIED_NAME", "DATA_TYPE",
				"LABEL", "LABEL_PATH_EXPR", "STRUCT_MEMBERS_BLOCK", "SCENARIO_INVOCATION_BLOCK", "FIELD_DECLARATION",
				"USER_SCENARIO_INVOCATION", "USER_MODIFIER_INVOCATION", "PARAMETER", "ARGUMENT", "ARGUMENT_NAME", "QUALIFIER",
				"INVALID_CHARS", "KEYWORD", "INVALID_CHAR", "VALID_CHAR", "WS", "WS_NL_START", "SL_COMMENT", "ML_COMMENT", ",", ";",
				"(", ")", "[", "]", "{", "}", "=", "+", "-", "&", "|", "^", "~", "!", ":", "?", "<", ">", "<=", ">=", "*", "/", "%",
				"==", "!=", ".", "..", "@", "=>", "ID", "STRING_SPLIT", "NEWLINE", "END_OF_FILE", "RAW_NEWLINE", "NUMBER_DEC",
				"NUMBER_HEX", "NUMBER_REAL", "NUMBER", "IMPORT", "FILE_PATH", "E_CODE_SECTION" };
		return data;
	}
	public static final String[] _tokenNames = mk_tokenNames();
	/**
	 * Each token-set table is a set of 64-bit words given to the ANTLR BitSet, where a set bit
	 * marks a token type as a member. _tokenSet_0 is used by argument, _1 by cover, record and
	 * trace, _2 by struct_members_block, _3 by scenario_invocation_block, _4 by with_block and _5
	 * by statements.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 1152926177667579936L, 864691128542956548L, 16814076L, 0L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { -9115206411937609664L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 582408029094810368L, 85899411521L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 2447560149057664L, 34359738434L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 576743328008110336L, 68719476801L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 307370691747905552L, 229440L, 33554432L, 0L, 0L, 0L };
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

}
