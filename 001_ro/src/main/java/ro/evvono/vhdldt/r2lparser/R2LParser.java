/*
 * Builds the antlr AST that R2LWalker uses to interpret the cursor position, reading R2LTokenizer
 * tokens backwards from the cursor. parse first reads the access path that ends at the cursor. For
 * a tooltip it wraps the whole path as a FINISH node; otherwise buildContext looks at the token
 * before the path to choose the root type, and it may read further back for a callee, an attribute
 * prefix or an assignment target. Tokens are pulled lazily into a list and addressed relative to
 * pos, so looking ahead never loses a token and addTarget can rewind by resetting pos.
 */
package ro.evvono.vhdldt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import antlr.ASTFactory;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.AST;

/**
 * Right-to-left parser of the VHDL text before the cursor. It reads the tokens of an
 * {@link R2LTokenizer} (last token first) and builds a small antlr AST for {@link R2LWalker}.<br/>
 * The root tells the context the cursor is in (node types of {@link R2LWalkerTokenTypes}):
 * <ul>
 * <li>USE_CLAUSE: after "use" or "context" (library.package.item)</li>
 * <li>DECLARATION_TYPE: after ":" (a type mark is expected)</li>
 * <li>ARGUMENT_VALUE: inside the parentheses of a call, an index or an association list</li>
 * <li>COMPONENT_ASSIGNMENT: inside the association list of a port or generic map, as ARGUMENT_VALUE
 * with the instantiated unit as the callee</li>
 * <li>SIGNAL_ASSIGNMENT / VARIABLE_ASSIGNMENT: the right side of "&lt;=" / ":=" (or of a comparison),
 * with a TYPE_SOURCE child holding the path of the left side</li>
 * <li>WHEN: a choice of a case, with a TYPE_SOURCE child holding the path of the case expression</li>
 * <li>ENTITY_UNIT: after "entity" (library.entity)</li>
 * <li>TICK: an attribute after "'"</li>
 * <li>PROCEDURAL_PRIMARY: any other expression or statement start</li>
 * <li>FINISH: tooltip, the whole path is to be resolved</li>
 * </ul>
 * The children of the root are the access path, left to right: IDENTIFIER nodes holding their
 * parenthesized selects (PAREN_CLOSE) as children, separated by DOT nodes. The last identifier is
 * the text being typed (maybe empty). An ARGUMENT_VALUE root has an ARGUMENT_DEFINITION child
 * holding the path of the callee and an ARGUMENT_VALUE child per argument already written; a TICK
 * root has a TYPE_SOURCE child holding the path of the prefix of the attribute.
 */
public class R2LParser implements R2LParserTokenTypes {

	/**
	 * Token types used while reading. IDENTIFIER, PAREN_CLOSE and DOT are also reused by
	 * Path.addTo as the node types of path elements, selects and separators.
	 */
	private static final int T_DOT = R2LTokenizerTokenTypes.DOT;
	private static final int T_ID = R2LTokenizerTokenTypes.IDENTIFIER;
	private static final int T_EXT_ID = R2LTokenizerTokenTypes.EXTENDED_IDENTIFIER;
	private static final int T_PAREN_CLOSE = R2LTokenizerTokenTypes.PAREN_CLOSE;
	private static final int T_PAREN_OPEN = R2LTokenizerTokenTypes.PAREN_OPEN;
	private static final int T_COMMA = R2LTokenizerTokenTypes.COMMA;
	private static final int T_TICK = R2LTokenizerTokenTypes.TICK;
	private static final int T_OTHER = R2LTokenizerTokenTypes.OTHER;

	private final R2LTokenizer tokenizer;
	private final boolean tooltip;
	private final ASTFactory factory = new ASTFactory();

	// tokens read so far, in reading order (right to left); pos is the next one
	private final List<Token> tokens = new ArrayList<Token>();
	private int pos;

	private AST ast;

	/**
	 * @param tokenizer the tokens before the cursor, last token first
	 * @param tooltip true when the path before the cursor is to be resolved whole (tooltip,
	 *        hyperlink), false for completion
	 */
	public R2LParser(R2LTokenizer tokenizer, boolean tooltip) {
		this.tokenizer = tokenizer;
		this.tooltip = tooltip;
	}

	/**
	 * The AST of the last parse, or null when the text could not be parsed.
	 */
	public AST getAST() {
		return ast;
	}

	/**
	 * Works out the context of the cursor. Text that does not parse (a dot with nothing before it,
	 * an unclosed argument list) leaves the AST null.
	 */
	public void parse() throws RecognitionException, TokenStreamException {
		// The AST is reset first so that a failed parse never exposes the result of an earlier
		// one. A TokenStreamException from the tokenizer is not caught and propagates to the
		// caller.
		ast = null;
		try {
			Path path = readPath();
			ast = tooltip ? path.toAST(R2LWalkerTokenTypes.FINISH, factory) : buildContext(path);
		} catch (RecognitionException e) {
			ast = null;
		}
	}

	/**
	 * Indexes from 0: LT(0) is the token at pos, the next one not yet consumed. Tokens up to pos+i
	 * are fetched on demand and kept, so both looking further ahead and rewinding pos work.
	 */
	private Token LT(int i) throws TokenStreamException {
		while (tokens.size() <= pos + i) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens.get(pos + i);
	}

	private int LA(int i) throws TokenStreamException {
		return LT(i).getType();
	}

	private void consume() {
		pos++;
	}

	/**
	 * The start of the text: the tokenizer gives EOF, or OTHER '\uffff' at the document start.
	 */
	private boolean atEnd() throws TokenStreamException {
		int la = LA(0);
		return la == Token.EOF_TYPE || (la == T_OTHER && "\uffff".equals(LT(0).getText()));
	}

	/**
	 * Reads the access path that ends at the cursor: the text being typed (empty after an operator
	 * or a blank) and its "x." qualifiers.
	 */
	private Path readPath() throws RecognitionException, TokenStreamException {
		Path path = new Path();
		// Only a plain IDENTIFIER counts as text being typed; anything else at the cursor gives an
		// empty element. Example: "a.b." read backwards is '.', b, '.', a, so the path becomes a,
		// b, "" and its text is "a.b.".
		if (LA(0) == T_ID) {
			path.elements.add(readElement());
		} else {
			path.elements.add(new Element(""));
		}
		readQualifiers(path);
		return path;
	}

	/**
	 * Reads "x." qualifiers (with their selects) in front of the first element of path.
	 */
	private void readQualifiers(Path path) throws RecognitionException, TokenStreamException {
		while (LA(0) == T_DOT) {
			int la = LA(1);
			// The token past the dot is checked before the dot is consumed, and a dot not preceded
			// by a name or select fails the whole parse.
			if (la != T_ID && la != T_EXT_ID && la != T_PAREN_CLOSE) {
				throw new NoViableAltException(LT(1), null);
			}
			consume();
			path.elements.add(0, readElement());
		}
	}

	/**
	 * Reads one name with its selects, written as name(...)(...) (right to left: selects, name).
	 */
	private Element readElement() throws RecognitionException, TokenStreamException {
		List<String> selects = new ArrayList<String>();
		// Selects arrive right to left and each one is inserted at the front, so they end up in
		// written order: for x(1)(2), the (2) select is read first and then shifted behind (1).
		while (LA(0) == T_PAREN_CLOSE) {
			selects.add(0, LT(0).getText());
			consume();
		}
		Token t = LT(0);
		if (t.getType() != T_ID && t.getType() != T_EXT_ID) {
			throw new NoViableAltException(t, null);
		}
		consume();
		Element e = new Element(t.getText());
		e.selects = selects;
		return e;
	}

	/**
	 * Looks at what precedes the path to pick the context.
	 */
	private AST buildContext(Path path) throws RecognitionException, TokenStreamException {
		int la = LA(0);
		// A tick is taken as an attribute only when the path is a single element. If the prefix
		// before the tick is not a name, the exception empties the whole AST.
		if (la == T_TICK && path.elements.size() == 1) {
			consume();
			Path prefix = new Path();
			prefix.elements.add(readElement());
			readQualifiers(prefix);
			AST root = path.toAST(R2LWalkerTokenTypes.TICK, factory);
			AST source = factory.create(R2LWalkerTokenTypes.TYPE_SOURCE, prefix.text());
			prefix.addTo(source, factory);
			root.addChild(source);
			return root;
		}
		// Both '(' and ',' mean the cursor is inside a list; readArguments walks back to the
		// opening parenthesis from here.
		if (la == T_PAREN_OPEN || la == T_COMMA) {
			AST root = path.toAST(R2LWalkerTokenTypes.ARGUMENT_VALUE, factory);
			readArguments(root);
			return root;
		}
		switch (la) {
		case R2LTokenizerTokenTypes.USE:
			return path.toAST(R2LWalkerTokenTypes.USE_CLAUSE, factory);
		case R2LTokenizerTokenTypes.COLON:
			return path.toAST(R2LWalkerTokenTypes.DECLARATION_TYPE, factory);
		case R2LTokenizerTokenTypes.DECLARATION_KIND:
			// "entity lib.name" of an instantiation or a binding names an entity
			return path.toAST("entity".equalsIgnoreCase(LT(0).getText()) ? R2LWalkerTokenTypes.ENTITY_UNIT
					: R2LWalkerTokenTypes.PROCEDURAL_PRIMARY, factory);
		case R2LTokenizerTokenTypes.WHEN_CHOICES:
			// a choice of a case (the tokenizer goes on before its "is"): the case expression gives
			// the expected type; a "when" of no case is an expression start
			AST choice = path.toAST(R2LWalkerTokenTypes.WHEN, factory);
			addTarget(choice);
			// After a successful addTarget, pos is past the choice token and the expression before
			// it, so LA(0) is the token that precedes that expression. Only a CASE keyword there
			// keeps the WHEN root; a failed addTarget leaves pos on the choice token, which gives
			// PROCEDURAL_PRIMARY.
			return LA(0) == R2LTokenizerTokenTypes.CASE ? choice
					: path.toAST(R2LWalkerTokenTypes.PROCEDURAL_PRIMARY, factory);
		case R2LTokenizerTokenTypes.ASSIGN_OP:
			AST assignment = path.toAST(":=".equals(LT(0).getText()) ? R2LWalkerTokenTypes.VARIABLE_ASSIGNMENT
					: R2LWalkerTokenTypes.SIGNAL_ASSIGNMENT, factory);
			// "=>" has the ASSIGN_OP type, but the name on its left is a formal, so no TYPE_SOURCE
			// is added; the root stays SIGNAL_ASSIGNMENT.
			if (!"=>".equals(LT(0).getText())) {
				addTarget(assignment);
			}
			return assignment;
		default:
			return path.toAST(R2LWalkerTokenTypes.PROCEDURAL_PRIMARY, factory);
		}
	}

	/**
	 * Adds the target (left side) of the assignment or comparison operator at the cursor's left (the
	 * expression of the case of a choice) to root as a TYPE_SOURCE child: it gives the expected type.
	 * Nothing is added when no name is there.
	 */
	private void addTarget(AST root) throws TokenStreamException {
		// On failure pos is restored, so the caller sees the operator token again and root gets no
		// partial child. On success pos stays in front of the target.
		int mark = pos;
		try {
			consume();
			Path target = new Path();
			target.elements.add(readElement());
			readQualifiers(target);
			AST source = factory.create(R2LWalkerTokenTypes.TYPE_SOURCE, target.text());
			target.addTo(source, factory);
			root.addChild(source);
		} catch (RecognitionException e) {
			pos = mark;
		}
	}

	/**
	 * Reads back to the "(" that opens the list holding the cursor and the callee before it; the
	 * arguments and the callee path are added to root. Before "port map (" or "generic map (" the
	 * callee is the unit instantiated and root becomes a COMPONENT_ASSIGNMENT.
	 */
	private void readArguments(AST root) throws RecognitionException, TokenStreamException {
		List<String> args = new ArrayList<String>();
		StringBuilder arg = new StringBuilder();
		// Each argument is rebuilt by prepending token texts, because tokens arrive right to left,
		// and a comma closes the argument. Example: f(a, b+c, with the cursor last reads ',' c '+'
		// b ',' a '(' and gives args [a, b+c]. The text after the last comma is the path being
		// typed, so it is not added.
		while (LA(0) != T_PAREN_OPEN) {
			int la = LA(0);
			// Reaching the text start, "is", "end" or ";" before any '(' means the cursor is not
			// in a list, which ends the parse with a null AST.
			if (atEnd() || la == R2LTokenizerTokenTypes.IS || la == R2LTokenizerTokenTypes.END
					|| (la == T_OTHER && ";".equals(LT(0).getText()))) {
				throw new NoViableAltException(LT(0), null);
			}
			if (la == T_COMMA) {
				if (arg.length() > 0) {
					args.add(0, arg.toString());
				}
				arg.setLength(0);
			} else if (LT(0).getText() != null) {
				arg.insert(0, LT(0).getText());
			}
			consume();
		}
		// This consumes the '(' itself, so the callee is read from the token before it.
		consume();
		if (arg.length() > 0) {
			args.add(0, arg.toString());
		}
		// Read backwards, "port map (" shows MAP and then PORT_KIND. The second check skips a
		// preceding generic map by consuming a single PAREN_CLOSE token for its list, then its MAP
		// and PORT_KIND tokens.
		if (LA(0) == R2LTokenizerTokenTypes.MAP && LA(1) == R2LTokenizerTokenTypes.PORT_KIND) {
			// the association list of a port or generic map: the callee is the unit instantiated
			consume();
			consume();
			if (LA(0) == T_PAREN_CLOSE && LA(1) == R2LTokenizerTokenTypes.MAP
					&& LA(2) == R2LTokenizerTokenTypes.PORT_KIND) {
				// a generic map before the port map: the unit comes before it
				consume();
				consume();
				consume();
			}
			root.setType(R2LWalkerTokenTypes.COMPONENT_ASSIGNMENT);
		}
		// When the '(' follows no name or select, the callee stays empty, and ARGUMENT_DEFINITION
		// gets empty text and no children.
		Path callee = new Path();
		int la = LA(0);
		if (la == T_ID || la == T_EXT_ID || la == T_PAREN_CLOSE) {
			callee.elements.add(readElement());
			readQualifiers(callee);
		}
		AST calleeNode = factory.create(R2LWalkerTokenTypes.ARGUMENT_DEFINITION, callee.text());
		callee.addTo(calleeNode, factory);
		root.addChild(calleeNode);
		// The arguments come after the callee node and keep their written order, because they were
		// inserted at the front while reading.
		for (String a : args) {
			root.addChild(factory.create(R2LWalkerTokenTypes.ARGUMENT_VALUE, a));
		}
	}

	/**
	 * One name of an access path.
	 */
	private static class Element {
		final String name;
		List<String> selects = new ArrayList<String>();

		Element(String name) {
			this.name = name;
		}
	}

	/**
	 * An access path, left to right.
	 */
	private static class Path {
		final List<Element> elements = new ArrayList<Element>();

		/**
		 * Joins the names with dots and appends each element's select texts right after its name:
		 * elements a (with select text s) and b give a, s, '.', b concatenated.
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
					sb.append('.');
				}
			}
			return sb.toString();
		}

		AST toAST(int rootType, ASTFactory factory) {
			AST root = factory.create(rootType, text());
			addTo(root, factory);
			return root;
		}

		/**
		 * Each element becomes an IDENTIFIER node with one PAREN_CLOSE child per select, with DOT
		 * siblings between elements. An empty last element still yields an IDENTIFIER node with
		 * empty text.
		 */
		void addTo(AST parent, ASTFactory factory) {
			for (int i = 0; i < elements.size(); i++) {
				Element e = elements.get(i);
				AST id = factory.create(T_ID, e.name);
				for (String s : e.selects) {
					id.addChild(factory.create(T_PAREN_CLOSE, s));
				}
				parent.addChild(id);
				if (i + 1 < elements.size()) {
					parent.addChild(factory.create(T_DOT, "."));
				}
			}
		}
	}
}
