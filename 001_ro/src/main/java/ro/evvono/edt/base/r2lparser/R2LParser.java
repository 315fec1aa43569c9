package ro.evvono.edt.base.r2lparser;

import java.util.ArrayList;
import java.util.List;

import antlr.ASTFactory;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.AST;

/**
 * Right-to-left parser of the e text before the cursor. It reads the tokens of an
 * {@link R2LTokenizer} (last token first) and builds a small antlr AST for {@link R2LWalker}; the
 * nodes are made by the class given to {@link #setASTNodeClass(Class)} (R2LTreeNode keeps the
 * offsets of the tokens).<br/>
 * The root is a rule node of {@link R2LWalkerTokenTypes} that tells the context:
 * <ul>
 * <li>IMPORT_RULE: a file name after "import"</li>
 * <li>STRUCT_LIKE_RULE: a base type after "like"</li>
 * <li>EXTEND_TYPE_RULE: a type after "extend"</li>
 * <li>IS_SUBTYPE_RULE / AS_A_INSIDE_RULE: a type after "is a" / "as_a"</li>
 * <li>FIELD_DECL_RULE: a type after "name :"</li>
 * <li>VAR_NEW_RULE: a type after "new"</li>
 * <li>EQUALS_EXP_RULE: the right side of a comparison or assignment</li>
 * <li>SDL_SCENARIO_INVOCATION_RULE: an argument of a scenario invocation</li>
 * <li>SLN_TOKEN_RULE: a name after "token" (SLN mode)</li>
 * <li>SIMPLE_EXP_RULE: any other expression</li>
 * </ul>
 * The children of the root are the access path, left to right: ID nodes holding their selects
 * (BRACKET_GROUP) and call arguments (PAREN_GROUP) as children, separated by DOT nodes (or COLON
 * nodes for "pkg::name"). The last ID is the text being typed (maybe empty). A scenario invocation
 * has a NAME child holding the path of the scenario and an ARGS child with the arguments written.
 */
public class R2LParser implements R2LParserTokenTypes {

	/**
	 * Aliases for the tokenizer's token types: the parser reads R2LTokenizer tokens, not tokens of
	 * its own R2LParserTokenTypes.
	 */
	private static final int T_DOT = R2LTokenizerTokenTypes.TOKEN_DOT;
	private static final int T_COLON = R2LTokenizerTokenTypes.TOKEN_COLON_OP;
	private static final int T_NAME = R2LTokenizerTokenTypes.TOKEN_NAME;
	private static final int T_BRACKET = R2LTokenizerTokenTypes.TOKEN_BRACKET_BODY;
	private static final int T_PAREN = R2LTokenizerTokenTypes.TOKEN_PAREN_BODY;
	private static final int T_LPAREN = R2LTokenizerTokenTypes.TOKEN_LPAREN;
	private static final int T_COMMA = R2LTokenizerTokenTypes.TOKEN_COMMA;
	private static final int T_SEMI = R2LTokenizerTokenTypes.TOKEN_SEMICOLON;
	private static final int T_LBRACE = R2LTokenizerTokenTypes.TOKEN_LBRACE;

	private final R2LTokenizer tokenizer;
	private final ASTFactory factory = new ASTFactory();

	// tokens read so far, in reading order (right to left); pos is the next one
	private final List<Token> tokens = new ArrayList<Token>();
	/**
	 * LT(i) and LA(i) are relative to pos, so LT(0) is the next unread token, i.e. the one just
	 * left of what was consumed.
	 */
	private int pos;

	private AST ast;

	/**
	 * @param tokenizer the tokens before the cursor, last token first
	 * @param tooltip true for a tooltip or hyperlink, false for completion (the grammar is the same;
	 *        the tokenizer already stops at the end of the word under a tooltip)
	 */
	public R2LParser(R2LTokenizer tokenizer, boolean tooltip) {
		this.tokenizer = tokenizer;
	}

	/**
	 * The class of the nodes built (an antlr AST class with a public no-argument constructor).
	 */
	public void setASTNodeClass(Class<?> nodeClass) {
		factory.setASTNodeClass(nodeClass);
	}

	/**
	 * The AST of the last parse, or null when the text could not be parsed.
	 */
	public AST getAST() {
		return ast;
	}

	/**
	 * e code: works out the context of the cursor.
	 * 
	 * @param macroName the macro whose replacement holds the cursor, or null; a path in a
	 *        replacement may start with one of the macro's arguments, so it is kept as the text of
	 *        the root
	 */
	public void parseExpression(String macroName) throws RecognitionException, TokenStreamException {
		parse(macroName, false);
	}

	/**
	 * SLN code: as e code, with "token" names.
	 */
	public void parseSln() throws RecognitionException, TokenStreamException {
		parse(null, true);
	}

	private void parse(String macroName, boolean sln) throws TokenStreamException {
		// Cleared first so that a failed parse never leaves the AST of an earlier one.
		ast = null;
		try {
			Path path = readPath();
			ast = buildContext(path, sln);
			if (macroName != null) {
				// The root keeps its rule type; only its text is replaced by the macro name.
				ast.setText(macroName);
			}
		} catch (RecognitionException e) {
			ast = null;
		}
	}

	/**
	 * The argument list of a scenario invocation ("name(a: x, b: |"); the AST stays null when the
	 * cursor is not inside one.
	 */
	public void parseSdlScenarioInvocation() throws RecognitionException, TokenStreamException {
		ast = null;
		try {
			Path path = readPath();
			String argName = null;
			// Read right to left, "b: x" arrives as x, ':', b.
			if (LA(0) == T_COLON && LA(1) == T_NAME) {
				// "arg: value": the name of the argument given
				consume();
				argName = LT(0).getText();
				consume();
			}
			// The cursor is inside the argument list only if "(" or "," comes right before the
			// argument.
			if (LA(0) != T_LPAREN && LA(0) != T_COMMA) {
				return;
			}
			AST root = path.toAST(R2LWalkerTokenTypes.SDL_SCENARIO_INVOCATION_RULE, factory);
			readArguments(root);
			if (argName != null) {
				root.addChild(factory.create(R2LWalkerTokenTypes.SDL_ARG_NAME, argName));
			}
			ast = root;
		} catch (RecognitionException e) {
			ast = null;
		}
	}

	/**
	 * Tokens are pulled from the tokenizer on demand and kept. Once EOF arrives it is repeated up
	 * to the index asked for, so looking past the start of the text reads EOF.
	 */
	private Token LT(int i) throws TokenStreamException {
		while (tokens.size() <= pos + i) {
			Token t = tokenizer.nextToken();
			tokens.add(t);
			if (t.getType() == Token.EOF_TYPE) {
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
		pos++;
	}

	/**
	 * Reads the access path that ends at the cursor: the text being typed (empty after an operator
	 * or a blank) and its "x." / "x::" qualifiers.
	 */
	private Path readPath() throws RecognitionException, TokenStreamException {
		Path path = new Path();
		// After an operator or a blank nothing is being typed; that element has an empty name and
		// no token.
		path.elements.add(LA(0) == T_NAME ? readElement() : new Element(""));
		readQualifiers(path);
		return path;
	}

	private void readQualifiers(Path path) throws RecognitionException, TokenStreamException {
		while (true) {
			if (LA(0) == T_DOT) {
				// A dot must follow a name or a select/call group (e.g. "a.", "l[0].", "f().");
				// anything else ends the parse with an error.
				int la = LA(1);
				if (la != T_NAME && la != T_BRACKET && la != T_PAREN) {
					throw new NoViableAltException(LT(1), null);
				}
				consume();
				Element e = readElement();
				// Inserted at the front because qualifiers are read right to left; this keeps
				// elements in written order.
				path.elements.add(0, e);
			} else if (LA(0) == T_COLON && LA(1) == T_COLON && LA(2) == T_NAME) {
				// "pkg::name"
				consume();
				consume();
				Element e = readElement();
				// Set on the left element, the one "::" follows, as Element.operator expects.
				e.operator = T_COLON;
				path.elements.add(0, e);
			} else {
				return;
			}
		}
	}

	/**
	 * Reads one name with its selects and call arguments (right to left: groups, name).
	 */
	private Element readElement() throws RecognitionException, TokenStreamException {
		List<Token> groups = new ArrayList<Token>();
		// Groups come before their name when reading right to left; inserting at 0 keeps written
		// order, e.g. "a[1](x)" gives "[1]", "(x)".
		while (LA(0) == T_BRACKET || LA(0) == T_PAREN) {
			groups.add(0, LT(0));
			consume();
		}
		Token t = LT(0);
		if (t.getType() != T_NAME) {
			throw new NoViableAltException(t, null);
		}
		consume();
		Element e = new Element(t.getText());
		e.token = t;
		e.groups = groups;
		return e;
	}

	/**
	 * Looks at what precedes the path to pick the context.
	 */
	private AST buildContext(Path path, boolean sln) throws RecognitionException, TokenStreamException {
		// LA(0) is the token just left of the path.
		switch (LA(0)) {
		case R2LTokenizerTokenTypes.TOKEN_IMPORT_KW:
			return path.toAST(R2LWalkerTokenTypes.IMPORT_RULE, factory);
		case R2LTokenizerTokenTypes.TOKEN_LIKE_KW:
			return path.toAST(R2LWalkerTokenTypes.STRUCT_LIKE_RULE, factory);
		case R2LTokenizerTokenTypes.TOKEN_EXTEND_KW:
			return path.toAST(R2LWalkerTokenTypes.EXTEND_TYPE_RULE, factory);
		case R2LTokenizerTokenTypes.TOKEN_IS_KW:
			return path.toAST(R2LWalkerTokenTypes.IS_SUBTYPE_RULE, factory);
		case R2LTokenizerTokenTypes.TOKEN_AS_A_KW:
			return path.toAST(R2LWalkerTokenTypes.AS_A_INSIDE_RULE, factory);
		case R2LTokenizerTokenTypes.TOKEN_NEW_KW:
			return path.toAST(R2LWalkerTokenTypes.VAR_NEW_RULE, factory);
		case R2LTokenizerTokenTypes.TOKEN_COMPARE_OP:
			return path.toAST(R2LWalkerTokenTypes.EQUALS_EXP_RULE, factory);
		case R2LTokenizerTokenTypes.TOKEN_TOKEN_KW:
			if (sln) {
				return path.toAST(R2LWalkerTokenTypes.SLN_TOKEN_RULE, factory);
			}
			break;
		case T_COLON:
			// A lone ':' with a name before it and an unqualified path, as in "f : ty".
			if (LA(1) == T_NAME && path.elements.size() == 1) {
				// "name : type" (a single ':', "::" was read as a qualifier)
				return path.toAST(R2LWalkerTokenTypes.FIELD_DECL_RULE, factory);
			}
			break;
		default:
			break;
		}
		return path.toAST(R2LWalkerTokenTypes.SIMPLE_EXP_RULE, factory);
	}

	/**
	 * Reads back to the "(" that opens the list holding the cursor and the name before it.
	 */
	private void readArguments(AST root) throws RecognitionException, TokenStreamException {
		// Each argument is its tokens' text joined with no blanks, e.g. "a + 1" becomes "a+1".
		// Arguments are kept in written order.
		List<String> args = new ArrayList<String>();
		StringBuilder arg = new StringBuilder();
		while (LA(0) != T_LPAREN) {
			int la = LA(0);
			// A ';', '{' or the start of the text before any "(" means the cursor is not in an
			// argument list.
			if (la == Token.EOF_TYPE || la == T_SEMI || la == T_LBRACE) {
				throw new NoViableAltException(LT(0), null);
			}
			if (la == T_COMMA) {
				// Empty arguments are dropped, e.g. the one just before the cursor in "f(a, |".
				if (arg.length() > 0) {
					args.add(0, arg.toString());
				}
				arg.setLength(0);
			} else if (LT(0).getText() != null) {
				arg.insert(0, LT(0).getText());
			}
			consume();
		}
		// Skips the "(".
		consume();
		if (arg.length() > 0) {
			args.add(0, arg.toString());
		}
		Path callee = new Path();
		// A name must come before "(". Without one, readElement throws, so a bare parenthesis is
		// not an invocation.
		callee.elements.add(readElement());
		readQualifiers(callee);
		// The text is the whole callee path, e.g. "s.run".
		AST name = factory.create(R2LWalkerTokenTypes.NAME, callee.text());
		callee.addTo(name, factory);
		root.addChild(name);
		AST list = factory.create(R2LWalkerTokenTypes.ARGS, "");
		for (String a : args) {
			list.addChild(factory.create(R2LWalkerTokenTypes.EXP, a));
		}
		root.addChild(list);
	}

	/**
	 * One name of an access path.
	 */
	private static class Element {
		final String name;
		Token token;
		List<Token> groups = new ArrayList<Token>();
		// COLON when "::" follows this element, else DOT
		int operator = T_DOT;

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
		 * E.g. elements pkg (COLON) and t give "pkg::t"; elements a with group "[0]" and b give
		 * "a[0].b".
		 */
		String text() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < elements.size(); i++) {
				Element e = elements.get(i);
				sb.append(e.name);
				for (Token g : e.groups) {
					sb.append(g.getText());
				}
				if (i + 1 < elements.size()) {
					sb.append(e.operator == T_COLON ? "::" : ".");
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
				// An element with no token (the empty text being typed) gets a plain node with no
				// offsets.
				AST id = e.token != null ? factory.create(e.token) : factory.create(T_NAME, e.name);
				// Retyped from the tokenizer's name type to the walker's ID; the token's text and
				// offsets are kept.
				id.setType(R2LWalkerTokenTypes.ID);
				for (Token g : e.groups) {
					AST group = factory.create(g);
					group.setType(g.getType() == T_BRACKET ? R2LWalkerTokenTypes.BRACKET_GROUP
							: R2LWalkerTokenTypes.PAREN_GROUP);
					id.addChild(group);
				}
				parent.addChild(id);
				if (i + 1 < elements.size()) {
					parent.addChild(e.operator == T_COLON ? factory.create(R2LWalkerTokenTypes.COLON, "::")
							: factory.create(R2LWalkerTokenTypes.DOT, "."));
				}
			}
		}
	}
}
