// Stands in for the served antlr 2.7.7 class antlr.TreeParser, with the member the code calls that
// the served build lacks: getNoViableAltException(AST). The syntax errors it makes also carry the
// character range of the node in error. It shadows the jar's class, so it keeps every member that
// the jar's own classes (NoViableAltException, the tool's walkers) use of it.
package antlr;

import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Base of the tree walkers: node matching, error reporting and the AST factory.
 */
public class TreeParser {
	/** Stands for a missing node, so that a walker can test the type of what it has */
	public static ASTNULLType ASTNULL = new ASTNULLType();

	/** Where the last rule stopped in the tree */
	protected AST _retTree;

	protected TreeParserSharedInputState inputState;

	/** Names of the token types, indexed by type */
	protected String[] tokenNames;

	/** The AST made by the last rule */
	protected AST returnAST;

	/** Makes the AST nodes */
	protected ASTFactory astFactory = new ASTFactory();

	/** Nesting of rules while tracing */
	protected int traceDepth = 0;

	public TreeParser() {
		inputState = new TreeParserSharedInputState();
	}

	public AST getAST() {
		return returnAST;
	}

	public ASTFactory getASTFactory() {
		return astFactory;
	}

	public String getTokenName(int num) {
		return tokenNames[num];
	}

	public String[] getTokenNames() {
		return tokenNames;
	}

	private static boolean missing(AST t) {
		return t == null || t == ASTNULL;
	}

	/** Throws unless the node has the given type */
	protected void match(AST t, int ttype) throws MismatchedTokenException {
		if (missing(t) || t.getType() != ttype) {
			throw withRange(new MismatchedTokenException(getTokenNames(), t, ttype, false), t);
		}
	}

	/** Throws unless the node's type is in the set */
	public void match(AST t, BitSet b) throws MismatchedTokenException {
		if (missing(t) || !b.member(t.getType())) {
			throw withRange(new MismatchedTokenException(getTokenNames(), t, b, false), t);
		}
	}

	/** Throws if the node is missing or has the given type */
	protected void matchNot(AST t, int ttype) throws MismatchedTokenException {
		if (missing(t) || t.getType() == ttype) {
			throw withRange(new MismatchedTokenException(getTokenNames(), t, ttype, true), t);
		}
	}

	/**
	 * The error for a node that starts none of the alternatives of a rule, with the node's
	 * character range.
	 */
	public NoViableAltException getNoViableAltException(AST t) {
		return ExceptionsUtil.noViableAlt(t, inputState.guessing > 0);
	}

	private static <E extends RecognitionException> E withRange(E e, AST t) {
		// antlr 2.7.7 throws these errors without a range. A missing node (null or ASTNULL) leaves
		// the offset at -1 and the length at 0.
		if (!missing(t)) {
			String text = t.getText();
			e.setRange(t.getOffset(), text == null ? 0 : text.length());
		}
		return e;
	}

	/** As in the served build: prints and exits */
	public static void panic() {
		System.err.println("TreeWalker: panic");
		System.exit(1);
	}

	public void reportError(RecognitionException ex) {
		System.err.println(ex.toString());
	}

	public void reportError(String s) {
		System.err.println("error: " + s);
	}

	public void reportWarning(String s) {
		System.err.println("warning: " + s);
	}

	public void setASTFactory(ASTFactory f) {
		astFactory = f;
	}

	/** The older name of setASTNodeClass */
	public void setASTNodeType(String nodeType) {
		setASTNodeClass(nodeType);
	}

	public void setASTNodeClass(String nodeType) {
		astFactory.setASTNodeType(nodeType);
	}

	public void traceIndent() {
		for (int i = 0; i < traceDepth; i++) {
			System.out.print(" ");
		}
	}

	public void traceIn(String rname, AST t) {
		traceDepth++;
		traceIndent();
		System.out.println("> " + rname + "(" + (t != null ? t.toString() : "null") + ")"
				+ (inputState.guessing > 0 ? " [guessing]" : ""));
	}

	public void traceOut(String rname, AST t) {
		traceIndent();
		System.out.println("< " + rname + "(" + (t != null ? t.toString() : "null") + ")"
				+ (inputState.guessing > 0 ? " [guessing]" : ""));
		traceDepth--;
	}
}
