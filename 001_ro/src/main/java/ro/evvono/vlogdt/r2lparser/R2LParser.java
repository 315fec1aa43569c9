package ro.evvono.vlogdt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import antlr.ASTFactory;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.AST;

/**
 * Right-to-left parser of the text before the cursor. It reads the tokens of an
 * {@link R2LTokenizer} (last token first) and builds a small antlr AST for
 * {@link R2LWalker}.<br/>
 * The root tells the context the cursor is in:
 * <ul>
 * <li>{@link #R2LID} (164): a type is expected (after typedef or class)</li>
 * <li>{@link #THNOW} (169): a base class is expected (after extends)</li>
 * <li>{@link #THPRINT} (167): a function or task name is expected (after function/task)</li>
 * <li>{@link #THRUN} (168): an argument of a call or an instance port list</li>
 * <li>{@link #EVENTMODULE} (161): the right side of an assignment or a comparison, the set of an
 * inside</li>
 * <li>{@link #COMMENT} (165): the start of a statement or item</li>
 * <li>{@link #EVENTMODULES} (162): any other expression</li>
 * <li>{@link #THPROPERTY} (166): the identifier under a tooltip</li>
 * </ul>
 * The children of the root are the access path, left to right: identifiers
 * (tokenizer type ID, 103) holding their selects (BRACKET_GROUP, 106) and
 * call marks (LPAREN, 110) as children, separated by DOT (101) or COLON_COLON
 * (117) nodes. The last identifier is the text being typed (maybe empty). A
 * call context has an {@link #ARGS_LIST} child with one {@link #VERILOG_ARG}
 * per argument already written, followed by the path of the callee under an
 * {@link #ALIAS} node; an assignment has the path of its left side under an
 * {@link #ALIAS} node, after a {@link #TYPE_DECLARATION} node holding the type
 * of a declaration "type name =".
 */
public class R2LParser implements R2LParserTokenTypes {

	/**
	 * Tokenizer token types, kept apart from the parser's own node types that this class gets by
	 * implementing R2LParserTokenTypes.
	 */
	private static final int T_DOT = R2LTokenizerTokenTypes.DOT;
	private static final int T_ID = R2LTokenizerTokenTypes.ID;
	private static final int T_WS_ID = R2LTokenizerTokenTypes.WS_ID;
	private static final int T_MACRO = R2LTokenizerTokenTypes.MACRO;
	private static final int T_COLON_COLON = R2LTokenizerTokenTypes.COLON_COLON;
	private static final int T_BRACKET_GROUP = R2LTokenizerTokenTypes.BRACKET_GROUP;
	private static final int T_LPAREN = R2LTokenizerTokenTypes.LPAREN;
	private static final int T_RPAREN = R2LTokenizerTokenTypes.RPAREN;
	private static final int T_COMMA = R2LTokenizerTokenTypes.COMMA;
	private static final int T_POUND = R2LTokenizerTokenTypes.POUND;
	private static final int T_EQUAL = R2LTokenizerTokenTypes.EQUAL;

	private final R2LTokenizer tokenizer;
	private final ASTFactory factory = new ASTFactory();

	// tokens read so far, in reading order (right to left); pos is the next one
	private final List<Token> tokens = new ArrayList<Token>();
	private int pos;

	private AST ast;
	private String prefixText;
	private String hidText;
	private String hidString;

	// the callee read by the last readArguments
	private Path lastCallee;

	/**
	 * @param tokenizer the tokens before the cursor, last token first
	 * @param project the project of the edited file (the grammar reads no project
	 *        setting)
	 * @param tooltip true when the cursor is on a word to explain (a tooltip or a
	 *        hyperlink), false for completion; the entry called tells the same
	 */
	public R2LParser(R2LTokenizer tokenizer, IProject project, boolean tooltip) {
		this.tokenizer = tokenizer;
	}

	/**
	 * The AST of the last parse, or null when the text could not be parsed.
	 */
	public AST getAST() {
		return ast;
	}

	/**
	 * The access path before the cursor as written, left to right (for example
	 * "obj.fi", "a[2].b." or "pkg::"), without call arguments.
	 */
	public String getPrefixText() {
		return prefixText;
	}

	/**
	 * The left side of the assignment whose right side holds the cursor, or null
	 * outside an assignment.
	 */
	public String getHidText() {
		return hidText;
	}

	/**
	 * The hierarchical identifier that ends at the cursor (for example "a[2].b").
	 */
	public String getHidString() {
		return hidString;
	}

	/**
	 * Completion: works out the context the cursor is in. Text that does not
	 * parse (an unbalanced parenthesis, an operator with nothing before it)
	 * leaves the AST null.
	 */
	public void parse() throws RecognitionException, TokenStreamException {
		restart();
		// Only RecognitionException is caught; a TokenStreamException from the tokenizer still
		// reaches the caller.
		try {
			Path path = readPath(true);
			prefixText = path.text();
			hidString = path.text();
			ast = buildContext(path);
		} catch (RecognitionException e) {
			ast = null;
		}
	}

	/**
	 * Second rule, used when {@link #parse()} gave nothing: the word before the
	 * cursor is taken as the start of an item, whatever precedes it.
	 */
	public void parseFallback() throws RecognitionException, TokenStreamException {
		restart();
		Path path = new Path();
		// Checking the type before readElement means nothing here throws a RecognitionException,
		// so the fallback always leaves an AST with a COMMENT root, with an empty name when no
		// word precedes the cursor.
		int la = LA(0);
		path.elements.add(la == T_ID || la == T_MACRO ? readElement() : new Element(""));
		prefixText = path.text();
		hidString = path.text();
		ast = path.toAST(COMMENT, factory);
	}

	/**
	 * Completion entry used by the tooltip manager in completion mode.
	 */
	public void completionEntry() throws RecognitionException, TokenStreamException {
		parse();
		if (ast == null) {
			parseFallback();
		}
	}

	/**
	 * Tooltip entry: the identifier ending at the cursor is the one to resolve.
	 */
	public void tooltipEntry() throws RecognitionException, TokenStreamException {
		// No RecognitionException is caught here: a qualifier such as "(b)." before the name makes
		// readElement throw, and that reaches the caller.
		restart();
		Path path = readPath(false);
		// Unlike completion, nothing is built when no word ends at the cursor; ast stays null from
		// restart.
		if (path == null || path.last().name.isEmpty()) {
			return;
		}
		prefixText = path.text();
		hidString = path.text();
		// "x.y = new" becomes the path x.y.new with DOT operators, so the walker resolves x, then
		// y, then new.
		if (path.elements.size() == 1 && "new".equals(path.last().name) && LA(0) == T_EQUAL && isAssignment(LT(0).getText())) {
			// a constructor call: the constructor of the assigned variable's class
			int mark = pos;
			consume();
			Path lhs = readLeftSide();
			if (lhs != null) {
				lhs.last().operator = T_DOT;
				path.elements.addAll(0, lhs.elements);
			} else {
				// No left side: rewind so the "=" and what precedes it are read as before.
				pos = mark;
			}
		}
		// Only a lone name; after the constructor rewrite the path has more than one element and
		// this is skipped.
		if (LA(0) == T_DOT && path.elements.size() == 1) {
			// a named connection ".port(...)": the port of the instance whose list holds it
			int mark = pos;
			consume();
			if (readArguments() != null) {
				// lastCallee is fresh only when readArguments returns non-null; after a null it
				// may still hold a callee from an earlier call.
				lastCallee.last().operator = T_DOT;
				path.elements.addAll(0, lastCallee.elements);
			} else {
				pos = mark;
			}
		}
		ast = path.toAST(THPROPERTY, factory);
	}

	private void restart() {
		if (!tokens.isEmpty()) {
			// back to the cursor (an empty stream has nothing to rewind)
			if (tokens.get(0).getType() != EOF) {
				tokenizer.restorePosition(new int[] { -1, -1 });
			}
			tokens.clear();
		}
		pos = 0;
		ast = null;
		prefixText = null;
		hidText = null;
		hidString = null;
	}

	private Token LT(int i) throws TokenStreamException {
		// On EOF every slot up to pos + i is filled with that EOF, so a lookahead past the end
		// returns EOF; a later lookahead further out asks the tokenizer again.
		while (tokens.size() <= pos + i) {
			Token t = tokenizer.nextToken();
			tokens.add(t);
			if (t.getType() == EOF) {
				// the stream stays at its end
				while (tokens.size() <= pos + i) {
					tokens.add(t);
				}
			}
		}
		return tokens.get(pos + i);
	}

	private int LA(int i) throws TokenStreamException {
		return LT(i).getType();
	}

	private void consume() {
		// Nothing is read here; pos may run past the buffer, and the next LT fills the gap.
		pos++;
	}

	/**
	 * Reads the access path that ends at the cursor. With allowEmpty the text
	 * being typed may be empty (the cursor follows an operator or a blank).
	 */
	private Path readPath(boolean allowEmpty) throws RecognitionException, TokenStreamException {
		Path path = new Path();
		Element last;
		int la = LA(0);
		if (la == T_ID || la == T_MACRO) {
			last = readElement();
		} else if (allowEmpty) {
			last = new Element("");
		} else {
			return null;
		}
		// Elements are prepended because tokens arrive last first.
		path.elements.add(0, last);
		readQualifiers(path);
		return path;
	}

	/**
	 * Reads "x." and "x::" qualifiers (with their selects and calls) in front of
	 * the first element of path.
	 */
	private void readQualifiers(Path path) throws RecognitionException, TokenStreamException {
		// The operator is stored on the element read next, the one written to its left: "a::b"
		// gives a with COLON_COLON, then b with 0.
		while (LA(0) == T_DOT || LA(0) == T_COLON_COLON) {
			int op = LA(0);
			int la = LA(1);
			// A qualifier may end in a name, a macro, a select or the ")" of a call; anything else
			// means the operator has no name in front of it.
			if (la != T_ID && la != T_WS_ID && la != T_MACRO && la != T_BRACKET_GROUP && la != T_RPAREN) {
				// a leading operator, as in the named connection ".port"
				break;
			}
			consume();
			Element e = readElement();
			e.operator = op;
			path.elements.add(0, e);
		}
	}

	/**
	 * Reads one element written as: name, selects, call arguments (right to
	 * left: arguments, selects, name).
	 */
	private Element readElement() throws RecognitionException, TokenStreamException {
		List<String> selects = new ArrayList<String>();
		boolean call = false;
		while (true) {
			// Selects and one call mark may come in either order, so "f(x)[0]" is one element; a
			// second ")" ends the loop and then fails the name check, so "f()()" throws.
			if (LA(0) == T_BRACKET_GROUP) {
				// Prepending keeps the selects in written order: "a[1][2]" gives "[1]", "[2]".
				selects.add(0, LT(0).getText());
				consume();
			} else if (LA(0) == T_RPAREN && !call) {
				skipParens();
				call = true;
			} else {
				break;
			}
		}
		Token t = LT(0);
		if (t.getType() != T_ID && t.getType() != T_WS_ID && t.getType() != T_MACRO) {
			throw new NoViableAltException(t, null);
		}
		consume();
		// Macro names get a leading backtick in the path text and the AST.
		Element e = new Element(t.getType() == T_MACRO ? "`" + t.getText() : t.getText());
		e.selects = selects;
		e.call = call;
		return e;
	}

	/**
	 * Skips from ")" back to its "(".
	 */
	private void skipParens() throws RecognitionException, TokenStreamException {
		// Starts on the ")", so depth is 1 after the first token and the loop ends on the matching
		// "("; reaching EOF first throws, which parse() turns into a null AST.
		int depth = 0;
		do {
			Token t = LT(0);
			if (t.getType() == EOF) {
				throw new NoViableAltException(t, null);
			}
			if (t.getType() == T_RPAREN) {
				depth++;
			} else if (t.getType() == T_LPAREN) {
				depth--;
			}
			consume();
		} while (depth > 0);
	}

	/**
	 * Looks at what precedes the path to pick the context.
	 */
	private AST buildContext(Path path) throws RecognitionException, TokenStreamException {
		int la = LA(0);
		// For "Type inst (.a(x), .p" the "." is consumed, readArguments gives the argument ".a(x)"
		// and callee inst, and the ID before it becomes the TYPE_DECLARATION "Type".
		if (la == T_DOT && path.elements.size() == 1) {
			// a named connection ".port" in the list of "type name (": the ports of type
			int mark = pos;
			consume();
			AST args = readArguments();
			if (args != null && LA(0) == T_ID) {
				args.addChild(factory.create(TYPE_DECLARATION, LT(0).getText()));
				AST root = path.toAST(THRUN, factory);
				root.addChild(args);
				return root;
			}
			// Not a named connection: rewind and reload la, so the checks below see the "." again
			// and end in the default EVENTMODULES root.
			pos = mark;
			la = LA(0);
		}
		// the set of "x inside {" holds values of x's type, as an equality's right side
		boolean inside = la == R2LTokenizerTokenTypes.LCURLY && LA(1) == R2LTokenizerTokenTypes.INSIDE;
		// The && binds first: an operator accepted by isAssignment, or the inside form whatever la
		// holds.
		if (la == T_EQUAL && isAssignment(LT(0).getText()) || inside) {
			int mark = pos;
			consume();
			if (inside) {
				consume();
			}
			Path lhs = readLeftSide();
			if (lhs != null) {
				hidText = lhs.text();
				AST root = path.toAST(EVENTMODULE, factory);
				// "T x = fo" adds TYPE_DECLARATION "T" with an ID child; skipped for inside, for a
				// qualified left side, and when no name precedes it.
				if (!inside && lhs.elements.size() == 1 && LA(0) == T_ID) {
					// "type name =": the declared type, for a name not yet in the model
					AST type = factory.create(TYPE_DECLARATION, LT(0).getText());
					type.addChild(factory.create(T_ID, LT(0).getText()));
					root.addChild(type);
				}
				// The ALIAS text is the left side as written; its children are the left side's
				// path.
				AST target = factory.create(ALIAS, hidText);
				lhs.addTo(target, factory);
				root.addChild(target);
				return root;
			}
			pos = mark;
		}
		// readArguments starts on the "(" or "," itself: "foo(a, b" gives the argument "a", the
		// typed name "b" and the callee foo.
		if (la == T_LPAREN || la == T_COMMA) {
			int mark = pos;
			AST args = readArguments();
			if (args != null) {
				AST root = path.toAST(THRUN, factory);
				root.addChild(args);
				return root;
			}
			pos = mark;
		}
		switch (la) {
		case R2LTokenizerTokenTypes.FUNCTION:
			return path.toAST(THPRINT, factory);
		case R2LTokenizerTokenTypes.EXTENDS:
			return path.toAST(THNOW, factory);
		case R2LTokenizerTokenTypes.TYPEDEF:
		case R2LTokenizerTokenTypes.CLASS:
			return path.toAST(R2LID, factory);
		case EOF:
		case R2LTokenizerTokenTypes.SEMI:
		case R2LTokenizerTokenTypes.BEGIN:
		case R2LTokenizerTokenTypes.END:
		case R2LTokenizerTokenTypes.STARTCONSTRUCT:
		case R2LTokenizerTokenTypes.ENDCONSTRUCT:
		case R2LTokenizerTokenTypes.RCURLY:
			return path.toAST(COMMENT, factory);
		default:
			return path.toAST(EVENTMODULES, factory);
		}
	}

	/**
	 * The middle test accepts two-character forms such as "+=" and "%="; "<=" is listed on its
	 * own.
	 */
	private static boolean isAssignment(String op) {
		// an equality's right side has its left side's type too, as an assignment's does
		return "=".equals(op) || "<=".equals(op) || (op != null && op.length() == 2 && op.charAt(1) == '=' && "+-*/&|^%".indexOf(op.charAt(0)) >= 0)
				|| "==".equals(op) || "!=".equals(op) || "===".equals(op) || "!==".equals(op);
	}

	/**
	 * The left side of an assignment: a path of at least one name.
	 */
	private Path readLeftSide() throws RecognitionException, TokenStreamException {
		int la = LA(0);
		// A left side may end in a select, as in "a[i] =", but not in a call's ")", which gives
		// null.
		if (la != T_ID && la != T_WS_ID && la != T_BRACKET_GROUP && la != T_MACRO) {
			return null;
		}
		Path lhs = new Path();
		lhs.elements.add(readElement());
		readQualifiers(lhs);
		return lhs;
	}

	/**
	 * Reads back to the "(" that opens the argument list holding the cursor and
	 * the callee before it. Gives null when the cursor is not inside a list.
	 */
	private AST readArguments() throws RecognitionException, TokenStreamException {
		List<String> args = new ArrayList<String>();
		StringBuilder arg = new StringBuilder();
		int depth = 0;
		while (true) {
			Token t = LT(0);
			int la = t.getType();
			// A statement boundary or EOF before an unmatched "(" means the cursor is not in a
			// list; the tokens consumed so far are left for the caller to rewind.
			if (la == EOF || la == R2LTokenizerTokenTypes.SEMI || la == R2LTokenizerTokenTypes.BEGIN
					|| la == R2LTokenizerTokenTypes.END) {
				return null;
			}
			consume();
			if (la == T_RPAREN) {
				depth++;
			} else if (la == T_LPAREN) {
				// The unmatched "(" is consumed before the loop ends.
				if (depth == 0) {
					break;
				}
				depth--;
			} else if (la == T_COMMA && depth == 0) {
				// Empty arguments are dropped, so "f(a,," lists only "a".
				if (arg.length() > 0) {
					args.add(0, arg.toString());
				}
				arg.setLength(0);
				continue;
			}
			// Token texts are joined without blanks, so "a + b" is kept as "a+b".
			arg.insert(0, la == T_MACRO ? "`" + t.getText() : t.getText());
		}
		if (arg.length() > 0) {
			args.add(0, arg.toString());
		}
		AST list = factory.create(ARGS_LIST, "");
		for (String a : args) {
			list.addChild(factory.create(VERILOG_ARG, a));
		}
		// "#(" opens a parameter list; the instance name follows the type
		if (LA(0) == T_POUND) {
			consume();
		}
		int la = LA(0);
		// The callee may end in a select or a call's ")"; otherwise there is no callee, null is
		// returned and lastCallee is left as it was.
		if (la != T_ID && la != T_WS_ID && la != T_MACRO && la != T_BRACKET_GROUP && la != T_RPAREN) {
			return null;
		}
		Path callee = new Path();
		callee.elements.add(readElement());
		readQualifiers(callee);
		lastCallee = callee;
		AST calleeNode = factory.create(ALIAS, callee.text());
		callee.addTo(calleeNode, factory);
		list.addChild(calleeNode);
		return list;
	}

	/**
	 * One name of an access path.
	 */
	private static class Element {
		final String name;
		List<String> selects = new ArrayList<String>();
		boolean call;
		// the operator written after this element, 0 for the last one
		int operator;

		Element(String name) {
			this.name = name;
		}
	}

	/**
	 * An access path, left to right.
	 */
	private static class Path {
		final List<Element> elements = new ArrayList<Element>();

		Element last() {
			return elements.get(elements.size() - 1);
		}

		/**
		 * Call marks are not written: elements a (select "[2]", call, DOT) and b give "a[2].b".
		 */
		String text() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < elements.size(); i++) {
				Element e = elements.get(i);
				sb.append(e.name);
				for (String s : e.selects) {
					sb.append(s);
				}
				if (i + 1 < elements.size()) {
					sb.append(opText(e.operator));
				}
			}
			return sb.toString();
		}

		AST toAST(int rootType, ASTFactory factory) {
			AST root = factory.create(rootType, text());
			addTo(root, factory);
			return root;
		}

		void addTo(AST parent, ASTFactory factory) {
			for (int i = 0; i < elements.size(); i++) {
				Element e = elements.get(i);
				AST id = factory.create(T_ID, e.name);
				for (String s : e.selects) {
					id.addChild(factory.create(T_BRACKET_GROUP, s));
				}
				if (e.call) {
					id.addChild(factory.create(T_LPAREN, "("));
				}
				parent.addChild(id);
				if (i + 1 < elements.size()) {
					int op = e.operator;
					parent.addChild(factory.create(op, opText(op)));
				}
			}
		}

		/**
		 * Any operator other than COLON_COLON, including 0, is written as ".".
		 */
		private static String opText(int op) {
			return op == T_COLON_COLON ? "::" : ".";
		}
	}
}
