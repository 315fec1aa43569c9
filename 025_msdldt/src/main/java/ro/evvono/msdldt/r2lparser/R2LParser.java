package ro.evvono.msdldt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import antlr.ASTFactory;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;

/**
 * Right-to-left parser of the M-SDL text before the cursor. It reads the tokens of an
 * {@link R2LTokenizer} (last token first) and builds a small antlr AST for {@link R2LWalker}.<br/>
 * The root is a rule node of {@link R2LWalkerTokenTypes} telling the context of the cursor; its text
 * is the kind keyword of type rules ("action", "input", ...). Its EXP child holds the access path that
 * ends at the cursor, left to right: ID nodes separated by DOT or COLON_COLON nodes, each ID holding its
 * selects (BRACKET_GROUP, PAREN_GROUP for a call) as children; the last ID is the text being typed
 * (maybe empty). EQUALS_EXP_RULE and ENUM_IN_RANGE_RULE also have a LEFT child (the path of the
 * compared element) and ENUM_IN_RANGE_RULE an ENUMS child (the items already listed).
 * <ul>
 * <li>TYPE_EXTEND_RULE: "extend action|component|struct|enum ..."</li>
 * <li>STRUCT_PARENT_RULE: "action A : ..."</li>
 * <li>DO_TYPE_RULE: "do ..."</li>
 * <li>FIELD_TYPE_RULE: after a field qualifier (rand, pool, ...), when field declarations are allowed</li>
 * <li>IO_LOCK_SHARE_RULE: "input|output|lock|share ..."</li>
 * <li>IMPORT_EXP_RULE: "import ..."</li>
 * <li>TYPE_DECLARATION_RULE: "typedef ..."</li>
 * <li>EQUALS_EXP_RULE: "x == ...", "x = ..."</li>
 * <li>ENUM_IN_RANGE_RULE: "x in [a, ..."</li>
 * <li>DOT_EXP_RULE / SIMPLE_EXP_RULE: any other qualified / plain name</li>
 * </ul>
 */
public class R2LParser implements R2LParserTokenTypes {

	private final TokenStream tokenizer;
	private final boolean fieldDeclAllowed;
	private final ASTFactory factory = new ASTFactory();

	// tokens read so far, in reading order (right to left); pos is the next one
	private final List<Token> tokens = new ArrayList<Token>();
	private int pos;

	private AST ast;

	/**
	 * @param tokenizer the tokens before the cursor, last token first
	 * @param fieldDeclAllowed false inside a constraint block, where no field is declared
	 * @param tooltip true when the name at the cursor is to be resolved whole (the tokenizer then
	 *        starts past it); the contexts are the same
	 */
	public R2LParser(R2LTokenizer tokenizer, boolean fieldDeclAllowed, boolean tooltip) {
		this.tokenizer = tokenizer;
		this.fieldDeclAllowed = fieldDeclAllowed;
	}

	/**
	 * The AST of the last parse, or null when the text could not be parsed.
	 */
	public AST getAST() {
		return ast;
	}

	/**
	 * Works out the context of the cursor. Text that does not parse (a dot with nothing before it)
	 * leaves the AST null.
	 */
	public void rules() throws RecognitionException, TokenStreamException {
		// Cleared first, so a failed parse never leaves the AST of an earlier one.
		ast = null;
		try {
			AST exp = readPath(true);
			ast = buildContext(exp);
		} catch (RecognitionException e) {
			ast = null;
		}
	}

	/**
	 * Tokens are pulled from the tokenizer only as far as asked: LT(i) is the i-th token from pos.
	 * Tokens already read are kept, so pos can be moved back (see readEnumRange) without reading
	 * them again.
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
	 * Reads a path ending here: [selects] name, then "x." or "x::" qualifiers in front of it. At the
	 * cursor (typed true) the name may be missing (empty text typed).
	 */
	private AST readPath(boolean typed) throws RecognitionException, TokenStreamException {
		List<AST> nodes = new ArrayList<AST>();
		// When the token next to the cursor is not an ID (e.g. right after "a."), an empty ID
		// stands for the text typed, so the walker's prefix is "".
		if (typed && LA(0) != ID) {
			nodes.add(factory.create(ID, ""));
		} else {
			nodes.add(readElement());
		}
		// Each separator and the name before it are put at the front, so EXP reads left to right.
		// "a.b::c" is read as c, ::, b, ., a and becomes the children a . b :: c.
		while (LA(0) == DOT || LA(0) == COLON_COLON) {
			AST separator = factory.create(LA(0), LT(0).getText());
			consume();
			nodes.add(0, separator);
			nodes.add(0, readElement());
		}
		AST exp = factory.create(EXP, "");
		for (AST node : nodes) {
			exp.addChild(node);
		}
		return exp;
	}

	/**
	 * Reads one name with its selects, written as name[..](..) (right to left: selects, name).
	 */
	private AST readElement() throws RecognitionException, TokenStreamException {
		List<Token> selects = new ArrayList<Token>();
		// Inserting each select at the front keeps the written order: for "x[1](2)" the children
		// are [1] then (2).
		while (LA(0) == BRACKET_GROUP || LA(0) == PAREN_GROUP) {
			selects.add(0, LT(0));
			consume();
		}
		Token t = LT(0);
		// WS_ID is also taken as a name. Anything else, such as a dot with nothing before it,
		// fails the parse.
		if (t.getType() != ID && t.getType() != WS_ID) {
			throw new NoViableAltException(t, null);
		}
		consume();
		AST element = factory.create(ID, t.getText());
		for (Token select : selects) {
			element.addChild(factory.create(select.getType(), select.getText()));
		}
		return element;
	}

	/**
	 * Looks at what precedes the path to pick the context.
	 */
	private AST buildContext(AST exp) throws RecognitionException, TokenStreamException {
		int la = LA(0);
		String text = LT(0).getText();
		// LA(0) is the token just left of the path, and LA(1) is the one before it.
		if ((la == ACTION || la == COMPONENT || la == STRUCT || la == ENUM) && LA(1) == EXTEND) {
			return root(TYPE_EXTEND_RULE, text, exp);
		}
		// For "action A : ...", the root text is the kind keyword two tokens back.
		if (la == COLON && (LA(1) == ID || LA(1) == WS_ID)
				&& (LA(2) == ACTION || LA(2) == COMPONENT || LA(2) == STRUCT)) {
			return root(STRUCT_PARENT_RULE, LT(2).getText(), exp);
		}
		switch (la) {
		case DO:
			return root(DO_TYPE_RULE, "action", exp);
		case FIELD_QUALIFIER:
			if (fieldDeclAllowed) {
				return root(FIELD_TYPE_RULE, null, exp);
			}
			break;
		case IO_LOCK_SHARE:
			return root(IO_LOCK_SHARE_RULE, text, exp);
		case IMPORT:
			return root(IMPORT_EXP_RULE, null, exp);
		case TYPEDEF:
			return root(TYPE_DECLARATION_RULE, null, exp);
		case EQUAL:
			// Taken only when the text after the '=' is a single name. The '=' is consumed so that
			// the compared path can be read.
			if (exp.getNumberOfChildren() == 1) {
				consume();
				AST left = readPath(false);
				left.setType(LEFT);
				AST root = root(EQUALS_EXP_RULE, null, exp);
				root.addChild(left);
				return root;
			}
			break;
		case COMMA:
		case LBRACK:
			// A range only fits a single name being typed. readEnumRange rewinds when the text is
			// not a range.
			if (exp.getNumberOfChildren() == 1) {
				AST enumRange = readEnumRange(exp);
				if (enumRange != null) {
					return enumRange;
				}
			}
			break;
		default:
			break;
		}
		// More than one child means there is at least one separator, so the name is qualified.
		return root(exp.getNumberOfChildren() > 1 ? DOT_EXP_RULE : SIMPLE_EXP_RULE, null, exp);
	}

	/**
	 * Reads "x in [a, b, " back from the cursor; null (nothing consumed) when the text is not a
	 * range of names after "in".
	 */
	private AST readEnumRange(AST exp) throws RecognitionException, TokenStreamException {
		int start = pos;
		AST enums = factory.create(ENUMS, "");
		// Reads back one ", name" pair at a time. For "x in [a, b, c" the listed items are b then
		// a (reading order), and the path is c.
		while (LA(0) == COMMA && LA(1) == ID) {
			enums.addChild(factory.create(ID, LT(1).getText()));
			consume();
			consume();
		}
		// Anything other than "in [" before the list means this is not a range. pos goes back so
		// the caller picks another context.
		if (LA(0) != LBRACK || LA(1) != IN) {
			pos = start;
			return null;
		}
		consume();
		consume();
		AST left = readPath(false);
		left.setType(LEFT);
		AST root = root(ENUM_IN_RANGE_RULE, null, exp);
		root.addChild(left);
		root.addChild(enums);
		return root;
	}

	private AST root(int rule, String kind, AST exp) {
		// A null kind becomes empty text, which the walker reads as no kind.
		AST root = factory.create(rule, kind == null ? "" : kind);
		root.addChild(exp);
		return root;
	}
}
