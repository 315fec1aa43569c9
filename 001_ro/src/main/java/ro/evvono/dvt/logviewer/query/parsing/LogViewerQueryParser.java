/*
 * Turns filter text into a LogViewerQueryWrapper by recursive descent, looking ahead up to two
 * tokens from a LogViewerQueryLexer. expression calls logicalOr, logicalOr calls logicalAnd, and
 * logicalAnd calls clause, so AND binds tighter than OR; clause picks a command, a bracketed
 * logicalOr or a comparison from the next token. Comparisons become Lucene queries through
 * LogViewerQueryParserUtils. SORTBY and HIDE commands add no query; they only fill the shared
 * sortAttributes and hideAttributes sets. expression turns those sets into the Sort and the hidden
 * set after the whole input has matched, and any syntax error ends the parse with
 * LogViewerInvalidQuerySyntaxException.
 */
package ro.evvono.dvt.logviewer.query.parsing;

import antlr.LLkParser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.query.LogViewerQueryWrapper;

public class LogViewerQueryParser extends LLkParser       implements LogViewerQueryParserTokenTypes
 {

	// Context
	private String filterText;
	/**
	 * Maps attribute names to their types; it is used to build comparisons, the sort and the
	 * filtered hide set.
	 */
	private Map<String, LogViewerAttributeType> validAttributes;
	private List<LogViewerEntryStructure> entryStructures;
	/**
	 * When false, sort requests are dropped and a note goes into statusMessage instead of failing
	 * the parse.
	 */
	private boolean canSort;
	/**
	 * When false, any SORTBY or HIDE clause throws LogViewerInvalidQueryException.
	 */
	private boolean allowCommands;
	/**
	 * Shared with the caller, which reads the notes; it must be non-null whenever canSort is false
	 * or a sort is built.
	 */
	private StringBuilder statusMessage;
	// Auxiliary
	private Set<String> sortAttributes = new LinkedHashSet<String>();
	/**
	 * Order does not matter here; repeated names collapse.
	 */
	private Set<String> hideAttributes = new HashSet<String>();

	public LogViewerQueryParser(LogViewerQueryLexer lex,
								String filterText,
								Map<String, LogViewerAttributeType> validAttributes,
								List<LogViewerEntryStructure> entryStructures,
								boolean canSort, boolean allowCommands,
								StringBuilder sbSearchStatus) {
		// Sets lookahead to 2 and installs the token names before the context fields are filled.
		this(lex);
		this.filterText = filterText;
		this.validAttributes = validAttributes;
		this.entryStructures = entryStructures;
		this.canSort = canSort;

		this.allowCommands = allowCommands;

		this.statusMessage = sbSearchStatus;
	}

	/**
	 * Used to prevent automatic error recovery and throw a proper exception instead.
	 */
	@Override
	public void reportError(RecognitionException ex) {
		// reportError always throws, so the recover call after it in every rule never runs, and no
		// partial query is returned.
		throw new LogViewerInvalidQuerySyntaxException();
	}

protected LogViewerQueryParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  // tokenNames lets the base parser name tokens by type in error text.
  tokenNames = _tokenNames;
}

public LogViewerQueryParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected LogViewerQueryParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public LogViewerQueryParser(TokenStream lexer) {
  this(lexer,2);
}

public LogViewerQueryParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

/**
 * Parses the whole filter text into a query wrapper holding the query, the sort and the hidden attributes.
 */
	public final LogViewerQueryWrapper  expression() throws RecognitionException, TokenStreamException {
		LogViewerQueryWrapper r ;
		
		UserMark _m = null;
		Runnable _fin = null;
		Query q = null;
		r = null;
		
		try {      // for error handling
			q=logicalOr();
			// Requiring end of input rejects leftover tokens, such as an extra closing bracket
			// after a complete clause.
			match(Token.EOF_TYPE);
			
			// create sort field
			Sort sort = LogViewerQueryParserUtils.buildSort(sortAttributes, validAttributes, statusMessage);
			
			q = LogViewerQueryParserUtils.addSortRangeFilters(q, sort, validAttributes);
			
			hideAttributes = LogViewerQueryParserUtils.filterKnownAttributes(hideAttributes, validAttributes, statusMessage);
			
			// The wrapper receives the hide set after filterKnownAttributes has replaced it.
			r = new LogViewerQueryWrapper(filterText, false, q, sort, hideAttributes);
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_0);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return r;
	}
	
	/**
	 * Folds OR chains from the left: "A OR B OR C" becomes a SHOULD query of (A SHOULD B) and C.
	 */
	public final Query  logicalOr() throws RecognitionException, TokenStreamException {
		Query q ;
		
		UserMark _m = null;
		Runnable _fin = null;
		Query q1;
		q = q1 = null;
		
		try {      // for error handling
			q=logicalAnd();
			q1 = q;
			{
			_loop27:
			do {
				if ((LA(1)==OR)) {
					match(OR);
					q1=logicalAnd();
					
					BooleanQuery.Builder bld = new BooleanQuery.Builder();
					// Command clauses yield null. In "hide x OR a = 1", q is null and q1 is a, so
					// q becomes a builder holding a single SHOULD clause of a. If q1 is null, q
					// stays as it was and the builder is discarded.
					if(q != null) bld.add(q, BooleanClause.Occur.SHOULD);
					if(q1 != null) {
						bld.add(q1, BooleanClause.Occur.SHOULD);
						q = bld.build();
					}
				}
				else {
					break _loop27;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_1);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return q;
	}
	
	/**
	 * Same left fold as logicalOr but with MUST clauses, so every joined comparison must match;
	 * null operands from commands are skipped in the same way.
	 */
	public final Query  logicalAnd() throws RecognitionException, TokenStreamException {
		Query q ;
		
		UserMark _m = null;
		Runnable _fin = null;
		Query q1;
		q = q1 = null;
		
		try {      // for error handling
			q=clause();
			q1 = q;
			{
			_loop32:
			do {
				if ((LA(1)==AND)) {
					match(AND);
					q1=clause();
					
					BooleanQuery.Builder bld = new BooleanQuery.Builder();
					if(q != null) bld.add(q, BooleanClause.Occur.MUST);
					if(q1 != null) {
						bld.add(q1, BooleanClause.Occur.MUST);
						q = bld.build();
					}
				}
				else {
					break _loop32;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_2);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return q;
	}
	
	/**
	 * Chooses the branch from one token of lookahead: a command keyword, an opening bracket or a
	 * WORD; any other token raises a syntax error.
	 */
	public final Query  clause() throws RecognitionException, TokenStreamException {
		Query q ;
		
		UserMark _m = null;
		Runnable _fin = null;
		Query r1;
		q = r1 = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case SORTBY:
			case HIDE:
			{
				r1=command();
				q = r1;
				break;
			}
			case LPAREN:
			{
				match(LPAREN);
				r1=logicalOr();
				match(RPAREN);
				q = r1;
				break;
			}
			case WORD:
			{
				r1=comparison();
				q = r1;
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_3);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return q;
	}
	
/**
 * Builds the query for a single "attribute operator value" comparison.
 */
	public final Query  comparison() throws RecognitionException, TokenStreamException {
		Query q ;
		
		UserMark _m = null;
		Runnable _fin = null;
		String attr;
		String op;
		String val;
		attr = op = val = null;
		q = null;
		
		try {      // for error handling
			attr=attribute();
			op=operator();
			val=value();
			// The utility gets the operator as text ("=", "!=", etc.), along with the attribute
			// types and entry structures.
			q = LogViewerQueryParserUtils.buildAttributeQuery(attr, op, val, validAttributes, entryStructures);
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_3);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return q;
	}
	
	/**
	 * Always returns null and only records attributes in the parser's shared sets.
	 */
	public final Query  command() throws RecognitionException, TokenStreamException {
		Query q ;
		
		UserMark _m = null;
		Runnable _fin = null;
		Set<String> attrs = null;
		q = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case SORTBY:
			{
				match(SORTBY);
				attrs=attrList();
				// The check runs after attrList, so the whole list is consumed before the
				// exception is raised.
				if(!allowCommands) throw new LogViewerInvalidQueryException(LogViewerConst.sortByDuringSearchMessage());
				
				if(canSort){   // sort then
					// Names are kept as given; unknown ones are dealt with later in buildSort.
					sortAttributes.addAll(attrs);
				}
				else{   //sort isn't supported
					statusMessage.append("The 'sort_by' clause is not supported until the indexing is completed!\n");
				}
				break;
			}
			case HIDE:
			{
				match(HIDE);
				attrs=attrList();
				if(!allowCommands) throw new LogViewerInvalidQueryException(LogViewerConst.hideDuringSearchMessage());
				
				// Unknown names are kept here and removed later by filterKnownAttributes in
				// expression.
				hideAttributes.addAll(attrs);
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_3);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return q;
	}
	
	/**
	 * Reads a single WORD token and returns its text unchanged.
	 */
	public final String  attribute() throws RecognitionException, TokenStreamException {
		String str ;
		
		UserMark _m = null;
		Runnable _fin = null;
		Token  w = null;
		str = null;
		
		try {      // for error handling
			w = LT(1);
			match(WORD);
			str = w.getText();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_4);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return str;
	}
	
	/**
	 * Maps the operator token to the textual form buildAttributeQuery receives, for example LE
	 * gives "<=".
	 */
	public final String  operator() throws RecognitionException, TokenStreamException {
		String str ;
		
		UserMark _m = null;
		Runnable _fin = null;
		str = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case EQ:
			{
				match(EQ);
				str = "=";
				break;
			}
			case NE:
			{
				match(NE);
				str = "!=";
				break;
			}
			case LE:
			{
				match(LE);
				str = "<=";
				break;
			}
			case GE:
			{
				match(GE);
				str = ">=";
				break;
			}
			case LT:
			{
				match(LT);
				str = "<";
				break;
			}
			case GT:
			{
				match(GT);
				str = ">";
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_5);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return str;
	}
	
	/**
	 * Accepts either a STRING or a bare WORD and returns the token text exactly as the lexer
	 * produced it.
	 */
	public final String  value() throws RecognitionException, TokenStreamException {
		String str ;
		
		UserMark _m = null;
		Runnable _fin = null;
		Token  s = null;
		Token  w = null;
		str = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case STRING:
			{
				s = LT(1);
				match(STRING);
				str = s.getText();
				break;
			}
			case WORD:
			{
				w = LT(1);
				match(WORD);
				str = w.getText();
				break;
			}
			default:
			{
				throw getNoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_3);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return str;
	}
	
/**
* Returns the set of attribute names separated by commas.
*/
	public final Set<String>  attrList() throws RecognitionException, TokenStreamException {
		Set<String> result ;
		
		UserMark _m = null;
		Runnable _fin = null;
		// A LinkedHashSet drops repeats but keeps first order: "a, b, a" yields [a, b].
		result = new LinkedHashSet<String>();
		String attr = null;
		
		try {      // for error handling
			attr=attribute();
			result.add(attr);
			{
			_loop22:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					attr=attribute();
					result.add(attr);
				}
				else {
					break _loop22;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			recover(ex,_tokenSet_3);
		}
		finally {
			userRelease(_m);
			if ( _fin != null) {
				 _fin.run();
			}
		}
		return result;
	}
	
	
	/**
	 * Indexed by token type, so index 18 is "WORD", matching WORD = 18 in the token types.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"HIDE",
		"SORTBY",
		"LPAREN",
		"RPAREN",
		"AND",
		"OR",
		"EQ",
		"NE",
		"LE",
		"GE",
		"LT",
		"GT",
		"COMMA",
		"STRING",
		"WORD",
		"WS"
	};
	
	/**
	 * Token sets passed to recover for each rule; because reportError throws first, they never
	 * take part in a parse.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 130L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 642L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 898L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 130946L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 393216L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	
	}
