// Stands in for the served antlr 2.7.7 class antlr.Parser, with the members the code calls that the
// served build lacks: the nested type UserMark with userRelease(UserMark), and
// getNoViableAltException(Token, String). The syntax errors it makes also carry the character range
// of the token in error. It shadows the jar's class, so it keeps every member that the jar's own
// classes (LLkParser, the debugging parsers, the tool's parsers) use of it.
package antlr;

import java.util.Hashtable;

import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import antlr.debug.MessageListener;
import antlr.debug.ParserListener;
import antlr.debug.ParserMatchListener;
import antlr.debug.ParserTokenListener;
import antlr.debug.SemanticPredicateListener;
import antlr.debug.SyntacticPredicateListener;
import antlr.debug.TraceListener;

/**
 * Base of the recursive-descent parsers: token look-ahead and matching, marks for syntactic
 * predicates, error reporting and recovery, and the AST factory.
 */
public abstract class Parser {
	/**
	 * A mark that a rule may hold on its input while it runs; the rules declare one and hand it
	 * to userRelease in their finally blocks.
	 */
	public static class UserMark {
	}

	protected ParserSharedInputState inputState;

	/** Names of the token types, indexed by type */
	protected String[] tokenNames;

	/** The AST made by the last rule */
	protected AST returnAST;

	/** Makes the AST nodes */
	protected ASTFactory astFactory = new ASTFactory();

	/** Token type to AST node class, for grammars that name node classes per token */
	protected Hashtable tokenTypeToASTClassMap = null;

	private boolean ignoreInvalidDebugCalls = false;

	/** Nesting of rules while tracing */
	protected int traceDepth = 0;

	public Parser() {
		this(new ParserSharedInputState());
	}

	public Parser(ParserSharedInputState state) {
		inputState = state;
	}

	public Hashtable getTokenTypeToASTClassMap() {
		return tokenTypeToASTClassMap;
	}

	private void debugOnly(String what, boolean illegalArgument) {
		if (!ignoreInvalidDebugCalls) {
			String message = what + " is only valid if parser built for debugging";
			if (illegalArgument) {
				throw new IllegalArgumentException(message);
			}
			throw new RuntimeException(message);
		}
	}

	public void addMessageListener(MessageListener l) {
		debugOnly("addMessageListener()", true);
	}

	public void addParserListener(ParserListener l) {
		debugOnly("addParserListener()", true);
	}

	public void addParserMatchListener(ParserMatchListener l) {
		debugOnly("addParserMatchListener()", true);
	}

	public void addParserTokenListener(ParserTokenListener l) {
		debugOnly("addParserTokenListener()", true);
	}

	public void addSemanticPredicateListener(SemanticPredicateListener l) {
		debugOnly("addSemanticPredicateListener()", true);
	}

	public void addSyntacticPredicateListener(SyntacticPredicateListener l) {
		debugOnly("addSyntacticPredicateListener()", true);
	}

	public void addTraceListener(TraceListener l) {
		debugOnly("addTraceListener()", true);
	}

	/** Moves on by one token */
	public abstract void consume() throws TokenStreamException;

	/** Consumes tokens until one of the given type or the end of input */
	public void consumeUntil(int tokenType) throws TokenStreamException {
		while (LA(1) != Token.EOF_TYPE && LA(1) != tokenType) {
			consume();
		}
	}

	/** Consumes tokens until one of the set or the end of input */
	public void consumeUntil(BitSet set) throws TokenStreamException {
		while (LA(1) != Token.EOF_TYPE && !set.member(LA(1))) {
			consume();
		}
	}

	protected void defaultDebuggingSetup(TokenStream lexer, TokenBuffer tokBuf) {
	}

	public AST getAST() {
		return returnAST;
	}

	public ASTFactory getASTFactory() {
		return astFactory;
	}

	public String getFilename() {
		return inputState.filename;
	}

	public ParserSharedInputState getInputState() {
		return inputState;
	}

	public void setInputState(ParserSharedInputState state) {
		inputState = state;
	}

	public String getTokenName(int num) {
		return tokenNames[num];
	}

	public String[] getTokenNames() {
		return tokenNames;
	}

	public boolean isDebugMode() {
		return false;
	}

	/** Type of the i-th token of look-ahead */
	public abstract int LA(int i) throws TokenStreamException;

	/** The i-th token of look-ahead */
	public abstract Token LT(int i) throws TokenStreamException;

	/** Marks the input position, to come back to it with rewind */
	public int mark() {
		return inputState.input.mark();
	}

	/** Consumes the next token if it has the given type, else throws */
	public void match(int t) throws MismatchedTokenException, TokenStreamException {
		if (LA(1) != t) {
			Token found = LT(1);
			throw withRange(new MismatchedTokenException(tokenNames, found, t, false, getFilename()), found);
		}
		consume();
	}

	/** Consumes the next token if its type is in the set, else throws */
	public void match(BitSet b) throws MismatchedTokenException, TokenStreamException {
		if (!b.member(LA(1))) {
			Token found = LT(1);
			throw withRange(new MismatchedTokenException(tokenNames, found, b, false, getFilename()), found);
		}
		consume();
	}

	/** Consumes the next token if it has not the given type, else throws */
	public void matchNot(int t) throws MismatchedTokenException, TokenStreamException {
		if (LA(1) == t) {
			Token found = LT(1);
			throw withRange(new MismatchedTokenException(tokenNames, found, t, true, getFilename()), found);
		}
		consume();
	}

	/**
	 * The error for a token that starts none of the alternatives of a rule, with the token's
	 * character range.
	 */
	public NoViableAltException getNoViableAltException(Token t, String fileName) {
		return ExceptionsUtil.noViableAlt(t, fileName, inputState.guessing > 0);
	}

	private static <E extends RecognitionException> E withRange(E e, Token t) {
		// antlr 2.7.7 throws mismatch errors without a range. Here the range is the found token's
		// offset and text length. With no token, the offset stays -1 and the length 0.
		if (t != null) {
			e.setRange(t.getOffset(), t.getLength());
		}
		return e;
	}

	/**
	 * Gives back a mark a rule held; a rule that took none passes null. The served token buffer
	 * keeps no marks for the rules, so there is nothing else to give back.
	 */
	public void userRelease(UserMark mark) {
	}

	/** As in the served build: prints and exits */
	public static void panic() {
		System.err.println("Parser: panic");
		System.exit(1);
	}

	public void removeMessageListener(MessageListener l) {
		debugOnly("removeMessageListener()", false);
	}

	public void removeParserListener(ParserListener l) {
		debugOnly("removeParserListener()", false);
	}

	public void removeParserMatchListener(ParserMatchListener l) {
		debugOnly("removeParserMatchListener()", false);
	}

	public void removeParserTokenListener(ParserTokenListener l) {
		debugOnly("removeParserTokenListener()", false);
	}

	public void removeSemanticPredicateListener(SemanticPredicateListener l) {
		debugOnly("removeSemanticPredicateListener()", true);
	}

	public void removeSyntacticPredicateListener(SyntacticPredicateListener l) {
		debugOnly("removeSyntacticPredicateListener()", true);
	}

	public void removeTraceListener(TraceListener l) {
		debugOnly("removeTraceListener()", false);
	}

	public void reportError(RecognitionException ex) {
		System.err.println(ex);
	}

	public void reportError(String s) {
		System.err.println(getFilename() == null ? "error: " + s : getFilename() + ": error: " + s);
	}

	public void reportWarning(String s) {
		System.err.println(getFilename() == null ? "warning: " + s : getFilename() + ": warning: " + s);
	}

	/** Skips the token in error and then up to one that may follow the rule */
	public void recover(RecognitionException ex, BitSet tokenSet) throws TokenStreamException {
		consume();
		consumeUntil(tokenSet);
	}

	/** Goes back to a position taken with mark */
	public void rewind(int pos) {
		inputState.input.rewind(pos);
	}

	public void setASTFactory(ASTFactory f) {
		astFactory = f;
	}

	public void setASTNodeClass(String cl) {
		astFactory.setASTNodeType(cl);
	}

	/** The older name of setASTNodeClass */
	public void setASTNodeType(String nodeType) {
		setASTNodeClass(nodeType);
	}

	public void setDebugMode(boolean debugMode) {
		if (!ignoreInvalidDebugCalls) {
			throw new RuntimeException("setDebugMode() only valid if parser built for debugging");
		}
	}

	public void setFilename(String f) {
		inputState.filename = f;
	}

	public void setIgnoreInvalidDebugCalls(boolean value) {
		ignoreInvalidDebugCalls = value;
	}

	public void setTokenBuffer(TokenBuffer t) {
		inputState.input = t;
	}

	public void traceIndent() {
		for (int i = 0; i < traceDepth; i++) {
			System.out.print(" ");
		}
	}

	public void traceIn(String rname) throws TokenStreamException {
		traceDepth++;
		traceIndent();
		System.out.println("> " + rname + "; LA(1)==" + LT(1).getText() + (inputState.guessing > 0 ? " [guessing]" : ""));
	}

	public void traceOut(String rname) throws TokenStreamException {
		traceIndent();
		System.out.println("< " + rname + "; LA(1)==" + LT(1).getText() + (inputState.guessing > 0 ? " [guessing]" : ""));
		traceDepth--;
	}
}
