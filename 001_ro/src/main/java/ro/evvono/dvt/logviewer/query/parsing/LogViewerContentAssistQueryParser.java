/*
 * Recursive-descent parser with two tokens of lookahead that records how far a log query got, so
 * that a caller can offer completions where the input stops. parseQuery drives parseOr, parseAnd
 * and parseTerm; a term is a parenthesised sub-query, a comparison (attribute, operator, value) or
 * a sort_by/hide command with comma-separated attributes. Each element method sets pendingStatus
 * before matching its token, clears it on success and then records lastStatus and lastText. Sort
 * and hide names build up in their lists. Every recognition error goes to reportError, which
 * throws one of two unchecked exceptions, and the status fields keep describing the failure point
 * for the getters.
 */
package ro.evvono.dvt.logviewer.query.parsing;

import antlr.LLkParser;
import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.Parser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import java.util.LinkedList;

import ro.evvono.dvt.logviewer.LogViewerConst;

/**
 * Parser for DVTLOG query for the purpose of content assist
 * 
 */
public class LogViewerContentAssistQueryParser extends LLkParser
		implements LogViewerContentAssistQueryParserTokenTypes {

	/**
	 * The attribute parsed
	 */
	private String attributeName;

	/**
	 * The last known parsing status
	 */
	private LogViewerQueryParsingStatus lastStatus;

	/**
	 * The status of the element currently being matched
	 */
	private LogViewerQueryParsingStatus pendingStatus;

	/**
	 * The last text parsed, containing the last attribute name, operator, or
	 * last sort/hide attribute name
	 */
	private String lastText;

	/**
	 * The list of sort attribute names parsed so far
	 */
	private LinkedList<String> sortAttributes = new LinkedList<String>();

	/**
	 * The list of columns (attribute names) to hide
	 */
	private LinkedList<String> hideAttributes = new LinkedList<String>();

	/**
	 * Rethrows the exception only to branch on its type, and always ends by throwing one of two
	 * unchecked exceptions. A failing token that is null or EOF means the input stopped early,
	 * which is the content-assist case. For example, an attribute and operator followed by end of
	 * input reach parseValue's default branch with an EOF token, leaving pendingStatus VALUE and
	 * lastStatus OPERATOR. Any other token means the query is wrong at that point.
	 */
	@Override
	public void reportError(RecognitionException ex) {
		try {
			throw ex;
		} catch (NoViableAltException e) {
			// The token may be null.
			// This is an unexpected token - content assist is not the answer
			Token token = e.token;
			// Only a real token other than EOF marks the query as invalid; a null token is treated
			// like end of input.
			if (token != null && token.getType() != EOF) {
				throw new LogViewerInvalidQuerySyntaxException();
			}

			// we reached the EOF, so the content assist on the parsed
			// attribute/operator/value is possible
			throw new LogViewerContentAssistAvailableException();
		} catch (MismatchedTokenException e) {
			// The token may be null.
			Token token = e.token;
			if (token != null && token.getType() != EOF) {
				throw new LogViewerInvalidQuerySyntaxException();
			}

			// we reached the EOF, so the content assist on the parsed
			// attribute/operator/value is possible
			throw new LogViewerContentAssistAvailableException();

		} catch (Exception e) {
			// Any other RecognitionException subtype has no token check and is always reported as
			// invalid syntax.
			throw new LogViewerInvalidQuerySyntaxException();
		}
	}

	/**
	 * Returns the parsed attribute name
	 * 
	 * @return attribute name
	 */
	protected String getAttributeName() {
		return attributeName;
	}

	/**
	 * Returns the pending clause status
	 */
	protected LogViewerQueryParsingStatus getPendingStatus() {
		return pendingStatus;
	}

	/**
	 * Returns the lastly parsed clause status
	 */
	protected LogViewerQueryParsingStatus getLastStatus() {
		return lastStatus;
	}

	/**
	 * Returns the lastly parsed token text
	 * 
	 * @return lastly parsed text
	 */
	protected String getLastText() {
		return lastText;
	}

	/**
	 * Returns the sorting attributes so far
	 * 
	 * @return {@link LinkedList<String>}
	 */
	protected LinkedList<String> getSortAttributes() {
		return sortAttributes;
	}

	/**
	 * Returns the hide attributes so far
	 * 
	 * @return {@link LinkedList<String>}
	 */
	protected LinkedList<String> getHideAttributes() {
		return hideAttributes;
	}

	/**
	 * k is the lookahead depth. tokenNames points at tokenLabels so that base-class messages can
	 * name tokens by their type number.
	 */
	protected LogViewerContentAssistQueryParser(TokenBuffer tokenBuf, int k) {
		super(tokenBuf, k);
		tokenNames = tokenLabels;
	}

	public LogViewerContentAssistQueryParser(TokenBuffer tokenBuf) {
		// Each public constructor fixes lookahead at two tokens.
		this(tokenBuf, 2);
	}

	protected LogViewerContentAssistQueryParser(TokenStream lexer, int k) {
		super(lexer, k);
		tokenNames = tokenLabels;
	}

	public LogViewerContentAssistQueryParser(TokenStream lexer) {
		this(lexer, 2);
	}

	/**
	 * Shares input state with another parser, also with two-token lookahead.
	 */
	public LogViewerContentAssistQueryParser(ParserSharedInputState state) {
		super(state, 2);
		tokenNames = tokenLabels;
	}

	/**
	 * The whole input must be a single OR-expression followed by EOF. Leftover tokens fail at
	 * match(EOF) with a non-EOF token and are therefore reported as invalid syntax.
	 */
	public final void parseQuery() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		try {
			parseOr();
			match(EOF);

		} catch (RecognitionException ex) {
			reportError(ex);
			recover(ex, eofSet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * One or more AND-expressions separated by OR tokens. Each operand is parsed by parseAnd, so
	 * AND binds tighter than OR.
	 */
	public final void parseOr() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		try {
			parseAnd();
			{
				_loop3: do {

					// One token of lookahead decides whether another operand follows. Any other
					// token ends the loop and is left for the caller: RPAREN for a parenthesised
					// group, or EOF for parseQuery.
					if ((LA(1) == OR)) {
						matchOr();
						parseAnd();

					} else {
						break _loop3;
					}

				} while (true);
			}

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, orRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Same shape as parseOr one level down: terms joined by AND tokens.
	 */
	public final void parseAnd() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		try {
			parseTerm();
			{
				_loop6: do {

					if ((LA(1) == AND)) {
						matchAnd();
						parseTerm();

					} else {
						break _loop6;
					}

				} while (true);
			}

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, andRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Sets pendingStatus to CLAUSE_CHAINING before the match, so that a failure here reports an
	 * expected chaining operator. On success the pending mark is cleared and the operator becomes
	 * the last parsed element, with text "||".
	 */
	public final void matchOr() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.CLAUSE_CHAINING;

		try {
			match(OR);

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.CLAUSE_CHAINING;
			lastText = "||";

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, clauseRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Picks the term form from the first token: SORTBY or HIDE start a command, LPAREN a nested
	 * query, WORD a comparison.
	 */
	public final void parseTerm() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		try {
			switch (LA(1)) {
			case SORTBY:
			case HIDE: {
				parseCommand();
				break;
			}
			// A parenthesised group re-enters parseOr, so groups can nest to any depth the call
			// stack allows.
			case LPAREN: {
				matchLeftParen();
				parseOr();

				matchRightParen();
				break;
			}
			case WORD: {
				parseComparison();
				break;
			}
			// Any other first token, EOF included, raises NoViableAltException. When the input
			// ends right after an AND or OR, this becomes the content-assist case, with lastStatus
			// CLAUSE_CHAINING.
			default: {
				throw getNoViableAltException(LT(1), getFilename());
			}
			}

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, termRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Mirror of matchOr for the AND token, recording "&&" as the last text.
	 */
	public final void matchAnd() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.CLAUSE_CHAINING;

		try {
			match(AND);

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.CLAUSE_CHAINING;
			lastText = "&&";

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, clauseRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Records a left parenthesis as pending, then as the last element once it has matched.
	 */
	public final void matchLeftParen() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.LEFT_PARENTHESIS;
		try {
			match(LPAREN);

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.LEFT_PARENTHESIS;
			lastText = "(";

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, clauseRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Called after the inner parseOr returns. For input like "(a = b" that ends there,
	 * match(RPAREN) fails at EOF while pendingStatus is RIGHT_PARENTHESIS, so the closing
	 * parenthesis can be offered.
	 */
	public final void matchRightParen() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.RIGHT_PARENTHESIS;
		try {
			match(RPAREN);

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.RIGHT_PARENTHESIS;
			lastText = ")";

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, termRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * A comparison is attribute, operator and value, strictly in that order. Each step updates the
	 * shared status fields, so input ending after the attribute leaves lastStatus ATTRIBUTE and
	 * pendingStatus OPERATOR.
	 */
	public final void parseComparison() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		try {
			parseAttribute();

			parseOperator();

			parseValue();

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, termRecoverySet);
		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Dispatches to the sort or hide rule on its keyword token.
	 */
	public final void parseCommand() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		try {
			switch (LA(1)) {
			case SORTBY: {
				parseSortBy();
				break;
			}
			case HIDE: {
				parseHide();
				break;
			}
			default: {
				throw getNoViableAltException(LT(1), getFilename());
			}
			}

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, termRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Matches one WORD and returns its text. The local attributeName shadows the field, so the
	 * field is assigned explicitly and holds the most recent attribute from any clause, including
	 * sort and hide lists.
	 */
	public final String parseAttribute() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		String attributeName = null;
		Token attrib = null;

		pendingStatus = LogViewerQueryParsingStatus.ATTRIBUTE;

		try {
			// LT(1) is read before match consumes the token; afterwards it would return the
			// following token.
			attrib = LT(1);
			match(WORD);
			attributeName = attrib.getText();

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.ATTRIBUTE;
			lastText = attributeName;
			this.attributeName = attributeName;

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, attributeRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
		return attributeName;
	}

	/**
	 * Accepts one of six operator tokens and stores its textual form as lastText. pendingStatus
	 * stays OPERATOR until one of them matches.
	 */
	public final void parseOperator() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.OPERATOR;

		try {
			switch (LA(1)) {
			case EQ: {
				match(EQ);
				pendingStatus = null;

				lastStatus = LogViewerQueryParsingStatus.OPERATOR;
				lastText = "=";

				break;
			}
			case NE: {
				match(NE);
				pendingStatus = null;

				lastStatus = LogViewerQueryParsingStatus.OPERATOR;
				lastText = "!=";

				break;
			}
			case LE: {
				match(LE);
				pendingStatus = null;

				lastStatus = LogViewerQueryParsingStatus.OPERATOR;
				lastText = "<=";

				break;
			}
			case GE: {
				match(GE);
				pendingStatus = null;

				lastStatus = LogViewerQueryParsingStatus.OPERATOR;
				lastText = ">=";

				break;
			}
			case LT: {
				match(LT);
				pendingStatus = null;

				lastStatus = LogViewerQueryParsingStatus.OPERATOR;
				lastText = "<";

				break;
			}
			case GT: {
				match(GT);
				pendingStatus = null;

				lastStatus = LogViewerQueryParsingStatus.OPERATOR;
				lastText = ">";

				break;
			}
			// A missing or wrong operator lands here. At EOF the caller learns that an operator is
			// awaited after the attribute held in lastText.
			default: {
				throw getNoViableAltException(LT(1), getFilename());
			}
			}

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, operatorRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * A value may be a STRING or a WORD token, and either token's text becomes lastText unchanged.
	 */
	public final void parseValue() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		Token string = null;
		Token word = null;

		pendingStatus = LogViewerQueryParsingStatus.VALUE;

		try {
			switch (LA(1)) {
			case STRING: {
				string = LT(1);
				match(STRING);
				pendingStatus = null;

				lastStatus = LogViewerQueryParsingStatus.VALUE;
				lastText = string.getText();

				break;
			}
			case WORD: {
				word = LT(1);
				match(WORD);

				pendingStatus = null;

				lastStatus = LogViewerQueryParsingStatus.VALUE;
				lastText = word.getText();

				break;
			}
			default: {
				throw getNoViableAltException(LT(1), getFilename());
			}
			}

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, termRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Parses the sort keyword and a comma-separated list of attributes, appending each name to
	 * sortAttributes. This class never clears the list, so several sort clauses in one query add
	 * to it in order.
	 */
	public final void parseSortBy() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.SORTBY_COMMAND;

		String attributeName = null;
		String sortAttributeName = null;

		try {
			matchSortBy();

			attributeName = parseAttribute();
			// strip the sort order prefix, if any
			Character firstOrdering = attributeName.charAt(0);
			if (firstOrdering == LogViewerConst.includeOperator
					|| firstOrdering == LogViewerConst.excludeOperator) {
				attributeName = attributeName.substring(1);
			}
			sortAttributes.add(attributeName);

			{
				_loop62: do {

					// A COMMA continues the list. A comma followed by end of input fails inside
					// parseAttribute while lastStatus is SORTBY_ATTRIBUTE_SEPARATOR, so the caller
					// can offer another sort attribute.
					if ((LA(1) == COMMA)) {
						matchSortBySeparator();

						sortAttributeName = parseAttribute();
						firstOrdering = sortAttributeName.charAt(0);
						if (firstOrdering == LogViewerConst.includeOperator
								|| firstOrdering == LogViewerConst.excludeOperator) {
							sortAttributeName = sortAttributeName.substring(1);
						}
						sortAttributes.add(sortAttributeName);

					} else {
						break _loop62;
					}

				} while (true);
			}

			// Reached only when the whole list has matched. lastText becomes the last stored name,
			// already stripped of its prefix.
			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.SORTBY_COMMAND;
			lastText = sortAttributes.getLast();

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, termRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Same structure as parseSortBy, but for the hide keyword. Names are collected into
	 * hideAttributes exactly as written, with no prefix stripping.
	 */
	public final void parseHide() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.HIDE_COMMAND;
		String attributeName = null;

		try {
			matchHide();

			attributeName = parseAttribute();
			hideAttributes.add(attributeName);

			{
				_loop57: do {

					if ((LA(1) == COMMA)) {
						matchHideSeparator();

						attributeName = parseAttribute();
						hideAttributes.add(attributeName);

					} else {
						break _loop57;
					}

				} while (true);
			}

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.HIDE_COMMAND;
			lastText = hideAttributes.getLast();

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, termRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * This keyword matcher and the separator matchers below follow the pending-then-last pattern
	 * of matchOr, each storing a fixed text.
	 */
	public final void matchSortBy() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.SORTBY_TOKEN;
		try {
			match(SORTBY);

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.SORTBY_TOKEN;
			lastText = "sort_by";

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, commandRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Differs from matchHideSeparator only in the status it records, which tells the caller
	 * whether a trailing comma belongs to a sort list or a hide list.
	 */
	public final void matchSortBySeparator() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.SORTBY_ATTRIBUTE_SEPARATOR;
		try {
			match(COMMA);

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.SORTBY_ATTRIBUTE_SEPARATOR;
			lastText = ",";

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, commandRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	public final void matchHide() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.HIDE_TOKEN;
		try {
			match(HIDE);

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.HIDE_TOKEN;
			lastText = "hide";

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, commandRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	public final void matchHideSeparator() throws RecognitionException,
			TokenStreamException {

		Parser.UserMark begin = null;
		Runnable dispose = null;

		pendingStatus = LogViewerQueryParsingStatus.HIDE_ATTRIBUTE_SEPARATOR;
		try {
			match(COMMA);

			pendingStatus = null;

			lastStatus = LogViewerQueryParsingStatus.HIDE_ATTRIBUTE_SEPARATOR;
			lastText = ",";

		} catch (RecognitionException e) {
			reportError(e);
			recover(e, commandRecoverySet);

		} finally {
			this.userRelease(begin);
			if (dispose != null) {
				dispose.run();
			}
		}
	}

	/**
	 * Index i holds the display name of token type i from the token-type interface; for example,
	 * index 18 is "WORD". The order must stay in step with those constants.
	 */
	public static final String[] tokenLabels = { "<0>", "EOF", "<2>",
			"NULL_TREE_LOOKAHEAD", "HIDE", "SORTBY", "LPAREN", "RPAREN",
			"AND", "OR", "EQ", "NE", "LE", "GE", "LT", "GT", "COMMA", "STRING",
			"WORD", "WS" };

	// Token sets used for error recovery

	private static final long[] mk_eofSet() {
		long[] data = { 2L, 0L };
		return data;
	}

	/**
	 * Each recovery set is built from its long array and handed to recover by the rules whose
	 * group it names.
	 */
	public static final BitSet eofSet = new BitSet(mk_eofSet());

	private static final long[] mk_orSet() {
		long[] data = { 130L, 0L };
		return data;
	}

	public static final BitSet orRecoverySet = new BitSet(mk_orSet());

	private static final long[] mk_andSet() {
		long[] data = { 642L, 0L };
		return data;
	}

	public static final BitSet andRecoverySet = new BitSet(mk_andSet());

	private static final long[] mk_clauseSet() {
		long[] data = { 262256L, 0L };
		return data;
	}

	public static final BitSet clauseRecoverySet = new BitSet(mk_clauseSet());

	private static final long[] mk_termSet() {
		long[] data = { 898L, 0L };
		return data;
	}

	public static final BitSet termRecoverySet = new BitSet(mk_termSet());

	private static final long[] mk_attributeSet() {
		long[] data = { 130946L, 0L };
		return data;
	}

	public static final BitSet attributeRecoverySet = new BitSet(
			mk_attributeSet());

	private static final long[] mk_operatorSet() {
		long[] data = { 393216L, 0L };
		return data;
	}

	public static final BitSet operatorRecoverySet = new BitSet(
			mk_operatorSet());

	private static final long[] mk_commandSet() {
		long[] data = { 262144L, 0L };
		return data;
	}

	public static final BitSet commandRecoverySet = new BitSet(mk_commandSet());

}
