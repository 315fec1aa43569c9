/*
 * Reads PSS tokens by hand-written recursive descent, on top of ANTLR's LLkParser. Each production
 * method either returns the tree it built or adds its nodes to a parent passed in, and all of them
 * build trees through node, take and add. model and expression store their result in returnAST for
 * the caller. Decisions are taken on the next few token types from LA. Two flags bend the reading
 * of expressions inside a foreach header and inside parameter value lists, and they are saved and
 * restored around nested reads. rfp, when set by the caller, receives the static const override
 * tree.
 */
package ro.evvono.pssdt.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import antlr.LLkParser;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * Parser of PSS source into an AST of EAST nodes, reading tokens from the lexer stack.
 * <p>
 * A recursive descent over the tokens that builds the trees the walkers (RfWalker, TypesWalker,
 * SemanticWalker, ModelWalker) read: a MODEL root over the package body items, each declaration a
 * tree rooted at its keyword or at its synthetic node kind (STRUCT_DECLARATION, ATTR_FIELD,
 * DATA_DECLARATION, ...), the expressions as operator trees. Besides types, fields, constraints,
 * activities, functions and exec blocks it reads covergroups, const fields, overrides, template
 * parameters and values, compile if/assert/has, imported functions and classes, target templates
 * and the build's __DVT__STATIC__CONST__OVERRIDE__ block. Not read: symbols, export actions and
 * the collection types (array, list, map, set). The first syntax error stops the parse with a
 * RecognitionException carrying the file and line of the token in error.
 */
public class PSSParser extends LLkParser implements PSSParserTokenTypes {

	/**
	 * The parser and the tree walkers share one vocabulary, so the names are the walkers' names.
	 */
	public static final String[] _tokenNames = TypesWalker._tokenNames;

	/** float32 and float64 have no LITERAL_ name: their types are the indexes of their quoted names */
	static final int FLOAT32 = Arrays.asList(_tokenNames).indexOf("\"float32\"");
	/**
	 * Looked up once, when the class loads, in the vocabulary shared with the walkers.
	 */
	static final int FLOAT64 = Arrays.asList(_tokenNames).indexOf("\"float64\"");

	public PSSUtil util;
	/**
	 * When set, receives the static const override node; when null, that node is only returned.
	 */
	public RfProject rfp;

	/** Set while the collection of a foreach is read: its [ id ] ) is the index, not a select */
	private boolean inForeachHeader;

	/** Set while a parameter value is read: its > > closes the lists, not a shift */
	private boolean inParameterValues;

	public PSSParser(TokenStream lexer) {
		// Two tokens of lookahead are the base, but several decisions below also look at LA(3) and
		// LA(4).
		super(lexer, 2);
		// Error messages and ANTLR's token-name lookups then use the walkers' vocabulary.
		tokenNames = _tokenNames;
	}

	// ------------------------------------------------------------------------------------------
	// tree building
	// ------------------------------------------------------------------------------------------

	/** A node for the token, of the token's own type */
	private AST node(Token t) {
		// The node takes its type and text from the token.
		return astFactory.create(t);
	}

	/** A node of the given kind placed at the token, keeping the token's text */
	private AST node(int type, Token t) {
		AST n = astFactory.create(t);
		// Retyping after creation keeps the token's text and position, while the walkers read the
		// node as the synthetic kind. For example, node(MODEL, LT(1)) sits on the first token of
		// the file.
		n.setType(type);
		return n;
	}

	/** Consumes the next token, which must be of the given type, and gives its node */
	private AST take(int type) throws RecognitionException, TokenStreamException {
		// The token is captured first, because match consumes it.
		Token t = LT(1);
		match(type);
		return node(t);
	}

	/** Parses one item of a body and adds its node (or nodes) to the given parent */
	private interface BodyItem {
		void addTo(AST parent) throws RecognitionException, TokenStreamException;
	}

	private static AST add(AST root, AST child) {
		// Lets optional parts come back as null and be added without checks. Returning the root
		// allows nesting such as add(take(EQUAL), expr()).
		if (child != null) {
			root.addChild(child);
		}
		return root;
	}

	private RecognitionException error(String expected) throws TokenStreamException {
		// The exception is returned rather than thrown, so call sites write throw error(...). A
		// message reads like "unexpected token '}', identifier expected" and carries the position
		// of the offending token.
		Token t = LT(1);
		RecognitionException e = new RecognitionException("unexpected token '" + t.getText() + "', " + expected
				+ " expected", getFilename(), t.getLine(), t.getColumn(), t.getOffset(), t.getLength());
		return e;
	}

	/** Token types that may stand as an identifier: ID, escaped ids and the soft keywords */
	static boolean isIdentifier(int type) {
		// The soft keywords introduce syntax only in some places, so elsewhere a variable may be
		// named list or init. Each caller decides by context; execBlock, for example, accepts only
		// the keywords.
		switch (type) {
		case ID:
		case ESCAPED_ID:
		case LITERAL_body:
		case LITERAL_declaration:
		case LITERAL_header:
		case LITERAL_init:
		case LITERAL_init_up:
		case LITERAL_init_down:
		case LITERAL_post_activity:
		case LITERAL_post_solve:
		case LITERAL_pre_solve:
		case LITERAL_run_end:
		case LITERAL_run_start:
		case LITERAL_array:
		case LITERAL_list:
		case LITERAL_map:
		case LITERAL_set:
			return true;
		default:
			return false;
		}
	}

	private AST identifier() throws RecognitionException, TokenStreamException {
		if (!isIdentifier(LA(1))) {
			throw error("identifier");
		}
		// The node is made before consume, while LT(1) is still the identifier.
		AST id = node(LT(1));
		consume();
		return id;
	}

	// ------------------------------------------------------------------------------------------
	// model
	// ------------------------------------------------------------------------------------------

	/**
	 * model ::= { portable_stimulus_description } EOF
	 */
	public void model() throws RecognitionException, TokenStreamException {
		// For an empty source, the MODEL node sits on the EOF token.
		AST root = node(MODEL, LT(1));
		root.setText("MODEL");
		// packageBodyItem throws on any token it does not recognize, so the first error ends the
		// loop rather than skipping input.
		while (LA(1) != EOF) {
			add(root, packageBodyItem());
		}
		returnAST = root;
	}

	/**
	 * Parses one expression; the compiler uses it for the text of a single expression.
	 */
	public void expression() throws RecognitionException, TokenStreamException {
		// ANTLR's getAST hands returnAST to the caller.
		returnAST = expr();
	}

	private AST packageBodyItem() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_package:
			return packageDeclaration();
		case LITERAL_abstract:
		case LITERAL_action:
			return actionDeclaration();
		case LITERAL_pure:
			// pure followed by function is a pure function; any other pure starts a pure
			// component.
			if (LA(2) == LITERAL_function) {
				return functionDeclaration(null, take(LITERAL_pure));
			}
			return componentDeclaration();
		case LITERAL_component:
			return componentDeclaration();
		case LITERAL_struct:
		case LITERAL_buffer:
		case LITERAL_stream:
		case LITERAL_state:
		case LITERAL_resource:
			return structDeclaration();
		case LITERAL_enum:
			return enumDeclaration();
		case LITERAL_typedef:
			return typedefDeclaration();
		case LITERAL_import:
			return importStmt();
		case LITERAL_extend:
			return extendStmt();
		case LITERAL_function:
			return functionDeclaration(null, null);
		case LITERAL_solve:
		case LITERAL_target:
			// solve or target followed by function or pure is a platform function. Anything else
			// goes to targetTemplateFunction, which accepts only target.
			if (LA(2) == LITERAL_function || LA(2) == LITERAL_pure) {
				AST platform = node(LT(1));
				consume();
				return functionDeclaration(platform, LA(1) == LITERAL_pure ? take(LITERAL_pure) : null);
			}
			return targetTemplateFunction();
		case LITERAL_covergroup:
			return covergroupDeclaration();
		case LITERAL_const:
			return constField(CONST_FIELD_DECLARATION);
		case LITERAL_compile:
			// Each branch item is read as another package body item, so compile ifs can nest.
			return compileItem(COMPILE_IF_PACKAGE, p -> add(p, packageBodyItem()));
		case LITERAL___DVT__STATIC__CONST__OVERRIDE__:
			return staticConstOverride();
		default:
			throw error("package body item");
		}
	}

	/**
	 * The static const overrides of a build, which the PSS builder writes as a file of its own:
	 * __DVT__STATIC__CONST__OVERRIDE__ { { name value ; } } ; as
	 * #(__DVT__STATIC__CONST__OVERRIDE__ { STATIC_REF_PATH value }), the value a number, true,
	 * false, a string, an identifier or a static_ref_path; an entry of another form is a
	 * STATIC_CONST_OVERRIDE_ERROR node. The node is the project's static const override.
	 */
	private AST staticConstOverride() throws RecognitionException, TokenStreamException {
		AST root = take(LITERAL___DVT__STATIC__CONST__OVERRIDE__);
		match(LCURLY);
		// Stopping at EOF lets match(RCURLY) report an unterminated block instead of the loop
		// running on.
		while (LA(1) != RCURLY && LA(1) != EOF) {
			// Kept so that an error node points at the first token of its entry.
			Token start = LT(1);
			if (isIdentifier(LA(1)) || LA(1) == COLON_COLON) {
				AST name = staticRefPath();
				AST value = null;
				// For example, "a::b 5;" pairs the path a::b with a number, and "a::b x::y;" with
				// another static path. A token that can start no value leaves the value null.
				switch (LA(1)) {
				case UNSIGNED_NUMBER:
				case NUMBER_FORMAT:
				case LITERAL_true:
				case LITERAL_false:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
					value = primary();
					break;
				default:
					// && binds tighter than ||: this branch is taken for a leading :: or for an
					// identifier followed by ::.
					if (LA(1) == COLON_COLON || isIdentifier(LA(1)) && LA(2) == COLON_COLON) {
						value = staticRefPath();
					} else if (isIdentifier(LA(1))) {
						value = identifier();
					}
					break;
				}
				// Only a complete "name value ;" is kept. The name and the value become two
				// consecutive children of the root, not one grouped node.
				if (value != null && LA(1) == SEMI) {
					consume();
					add(add(root, name), value);
					continue;
				}
			}
			// A malformed entry becomes a single error node. Tokens are skipped up to and
			// including the next ";", or up to the closing "}", so the rest of the block is still
			// read and nothing is thrown.
			add(root, node(STATIC_CONST_OVERRIDE_ERROR, start));
			while (LA(1) != SEMI && LA(1) != RCURLY && LA(1) != EOF) {
				consume();
			}
			if (LA(1) == SEMI) {
				consume();
			}
		}
		match(RCURLY);
		// The ";" after the block is optional.
		if (LA(1) == SEMI) {
			consume();
		}
		// The node passed to the project is the same node this method returns.
		if (rfp != null) {
			rfp.setStaticConstOverride((EAST) root);
		}
		return root;
	}

	/**
	 * compile if ( expr ) branch [else branch] as #(kind expr items [else items]), a branch being
	 * one item or { items } of the given body; or compile assert ( expr [, string] ) ; as
	 * #(COMPILE_ASSERT expr [string])
	 */
	private AST compileItem(int ifKind, BodyItem item) throws RecognitionException, TokenStreamException {
		// Only the second token is checked: anything other than assert goes to compileIf, whose
		// match on if reports the error.
		if (LA(2) != LITERAL_assert) {
			return compileIf(ifKind, item);
		}
		AST root = node(COMPILE_ASSERT, LT(1));
		match(LITERAL_compile);
		match(LITERAL_assert);
		match(LPAREN);
		add(root, expr());
		if (LA(1) == COMMA) {
			consume();
			// The optional message must be a string literal.
			add(root, stringLiteral());
		}
		match(RPAREN);
		match(SEMI);
		return root;
	}

	/** compile if ( expr ) branch [else branch] as #(kind expr items [else items]) */
	private AST compileIf(int kind, BodyItem item) throws RecognitionException, TokenStreamException {
		AST root = node(kind, LT(1));
		match(LITERAL_compile);
		match(LITERAL_if);
		match(LPAREN);
		add(root, expr());
		match(RPAREN);
		compileIfBranch(root, item);
		if (LA(1) == LITERAL_else) {
			// The else token stays as a child that separates the two lists of items, as in #(kind
			// cond a b else c).
			add(root, take(LITERAL_else));
			compileIfBranch(root, item);
		}
		return root;
	}

	private void compileIfBranch(AST root, BodyItem item) throws RecognitionException, TokenStreamException {
		// Without braces a branch is exactly one item. With braces it may hold any number,
		// including none. All items land flat in the root.
		if (LA(1) != LCURLY) {
			item.addTo(root);
			return;
		}
		consume();
		while (LA(1) != RCURLY) {
			item.addTo(root);
		}
		match(RCURLY);
	}

	/**
	 * [static] const data_type identifier = expr { , identifier = expr } ; as #(kind data_type
	 * #(DATA_INSTANTIATION identifier #(= expr)) ...)
	 */
	private AST constField(int kind) throws RecognitionException, TokenStreamException {
		AST root = node(kind, LT(1));
		if (LA(1) == LITERAL_static) {
			// static is dropped from the tree; the kind that the caller passes records it.
			consume();
		}
		match(LITERAL_const);
		add(root, dataType());
		while (true) {
			// Each DATA_INSTANTIATION sits on its name token, and the initializer is required,
			// because take(EQUAL) throws without one.
			AST inst = node(DATA_INSTANTIATION, LT(1));
			add(inst, identifier());
			add(inst, add(take(EQUAL), expr()));
			add(root, inst);
			if (LA(1) != COMMA) {
				break;
			}
			consume();
		}
		match(SEMI);
		return root;
	}

	/** At an access group: an access modifier followed by : */
	private boolean atAttrGroup() throws TokenStreamException {
		// The ":" on LA(2) tells a group such as "public:" apart from a field such as "public int
		// x;".
		return (LA(1) == LITERAL_private || LA(1) == LITERAL_protected || LA(1) == LITERAL_public) && LA(2) == COLON;
	}

	/** (private|protected|public) : as #(ATTR_GROUP modifier) */
	private AST attrGroup() throws RecognitionException, TokenStreamException {
		AST root = node(ATTR_GROUP, LT(1));
		// The modifier token is kept as the group's only child.
		add(root, node(LT(1)));
		consume();
		match(COLON);
		return root;
	}

	/**
	 * override { override_stmt } with override_stmt ::= type type_identifier with type_identifier ;
	 * | instance hierarchical_id with type_identifier ; | compile if, as #(override #(type tid tid)
	 * #(instance hid tid) ...)
	 */
	private AST overrideDeclaration() throws RecognitionException, TokenStreamException {
		AST root = take(LITERAL_override);
		match(LCURLY);
		while (LA(1) != RCURLY) {
			add(root, overrideStmt());
		}
		match(RCURLY);
		return root;
	}

	private AST overrideStmt() throws RecognitionException, TokenStreamException {
		if (LA(1) == LITERAL_compile) {
			// A compile if among the overrides reads further override statements in its branches.
			return compileIf(COMPILE_IF_OVERRIDE, p -> add(p, overrideStmt()));
		}
		AST root;
		// Any statement not starting with type must start with instance, or take throws.
		if (LA(1) == LITERAL_type) {
			root = take(LITERAL_type);
			add(root, typeIdentifier());
		} else {
			root = take(LITERAL_instance);
			add(root, hierarchicalId());
		}
		match(LITERAL_with);
		add(root, typeIdentifier());
		match(SEMI);
		return root;
	}

	/**
	 * package_declaration ::= package identifier { :: identifier } { package_body_item }
	 */
	private AST packageDeclaration() throws RecognitionException, TokenStreamException {
		// For "package a::b", the children are a and b; the :: tokens are dropped.
		AST root = take(LITERAL_package);
		add(root, identifier());
		while (LA(1) == COLON_COLON) {
			consume();
			add(root, identifier());
		}
		match(LCURLY);
		while (LA(1) != RCURLY) {
			add(root, packageBodyItem());
		}
		match(RCURLY);
		return root;
	}

	/** super_spec ::= : type_identifier */
	private AST superSpec() throws RecognitionException, TokenStreamException {
		if (LA(1) != COLON) {
			return null;
		}
		return add(take(COLON), typeIdentifier());
	}

	/**
	 * action_declaration ::= [abstract] action identifier [super_spec] { action_body_item }
	 */
	private AST actionDeclaration() throws RecognitionException, TokenStreamException {
		// abstract is read first but becomes the first child of the action node, which sits on the
		// action keyword.
		AST abs = LA(1) == LITERAL_abstract ? take(LITERAL_abstract) : null;
		AST root = take(LITERAL_action);
		add(root, abs);
		add(root, identifier());
		// Template parameters are read before the super spec, so the order in the source must
		// match.
		add(root, parameterList());
		add(root, superSpec());
		match(LCURLY);
		while (LA(1) != RCURLY) {
			add(root, actionBodyItem());
		}
		match(RCURLY);
		return root;
	}

	private AST actionBodyItem() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_activity: {
			AST root = take(LITERAL_activity);
			activityBlock(root);
			return root;
		}
		case LITERAL_constraint:
			// constraint followed by parallel or sequence is a scheduling constraint; any other
			// constraint is an ordinary one.
			if (LA(2) == LITERAL_parallel || LA(2) == LITERAL_sequence) {
				return schedulingConstraint();
			}
			return constraintDeclaration();
		case LITERAL_dynamic:
			return constraintDeclaration();
		case LITERAL_input:
		case LITERAL_output:
			return refField(FLOW_REF_FIELD);
		case LITERAL_lock:
		case LITERAL_share:
			return refField(RESOURCE_REF_FIELD);
		case LITERAL_exec:
			return execBlock();
		case LITERAL_covergroup:
			return covergroup();
		case LITERAL_override:
			return overrideDeclaration();
		case LITERAL_static:
			return constField(STATIC_CONST_FIELD_DECLARATION);
		case LITERAL_compile:
			return compileItem(COMPILE_IF_ACTION, p -> add(p, actionBodyItem()));
		case LITERAL_action: {
			// activity_data_field ::= action data_declaration
			AST root = node(ACTIVITY_DATA_FIELD, LT(1));
			// The ACTIVITY_DATA_FIELD node keeps the action token's text and position, and the
			// keyword is not kept as a child.
			consume();
			return add(root, dataDeclaration());
		}
		default:
			// Order matters here. An access group ("public:") is checked first, then a covergroup
			// instantiation. attrField is the fallback, and it throws inside dataType on a token
			// that cannot start a type.
			if (atAttrGroup()) {
				return attrGroup();
			}
			if (atCovergroupInstantiation()) {
				return covergroupInstantiation();
			}
			return attrField();
		}
	}

	/**
	 * constraint (parallel|sequence) { hierarchical_id { , hierarchical_id } } ; as
	 * #(ACTIVITY_SCHEDULING_CONSTRAINT kind hids)
	 */
	private AST schedulingConstraint() throws RecognitionException, TokenStreamException {
		AST root = node(ACTIVITY_SCHEDULING_CONSTRAINT, LT(1));
		match(LITERAL_constraint);
		// The parallel or sequence token becomes the first child; actionBodyItem already checked
		// which one it is.
		add(root, node(LT(1)));
		consume();
		match(LCURLY);
		add(root, hierarchicalId());
		while (LA(1) == COMMA) {
			consume();
			add(root, hierarchicalId());
		}
		match(RCURLY);
		match(SEMI);
		return root;
	}

	/**
	 * flow_ref_field ::= (input|output) type_identifier identifier { , identifier } ;<br>
	 * resource_ref_field ::= (lock|share) type_identifier identifier { , identifier } ;
	 */
	private AST refField(int kind) throws RecognitionException, TokenStreamException {
		AST root = node(kind, LT(1));
		add(root, node(LT(1)));
		consume();
		add(root, typeIdentifier());
		add(root, identifier());
		while (LA(1) == COMMA) {
			consume();
			add(root, identifier());
		}
		match(SEMI);
		return root;
	}

	/**
	 * attr_field ::= [access_modifier] [rand] data_declaration
	 */
	private AST attrField() throws RecognitionException, TokenStreamException {
		AST root = node(ATTR_FIELD, LT(1));
		// The caller has already ruled out a "modifier :" group, so a modifier here belongs to
		// this one field.
		if (LA(1) == LITERAL_private || LA(1) == LITERAL_protected || LA(1) == LITERAL_public) {
			add(root, node(LT(1)));
			consume();
		}
		if (LA(1) == LITERAL_rand) {
			add(root, take(LITERAL_rand));
		}
		add(root, dataDeclaration());
		return root;
	}

	/**
	 * data_declaration ::= data_type data_instantiation { , data_instantiation } ;<br>
	 * Each instantiation holds its own copy of the type:<br>
	 * #(DATA_INSTANTIATION data_type id [array_dim] [#(= expr)])
	 */
	private AST dataDeclaration() throws RecognitionException, TokenStreamException {
		AST root = node(DATA_DECLARATION, LT(1));
		// Every instantiation sits on the type's first token, not on its own name.
		Token typeStart = LT(1);
		AST type = dataType();
		boolean first = true;
		do {
			if (!first) {
				match(COMMA);
				// A node has a single sibling chain, so one type node shared by several
				// instantiations would link them together. For example, "int a, b = 1;" gives two
				// DATA_INSTANTIATION nodes, each holding its own copy of int.
				type = astFactory.dupTree(type);
			}
			first = false;
			AST inst = node(DATA_INSTANTIATION, typeStart);
			add(inst, type);
			add(inst, identifier());
			// Only one array dimension is read.
			if (LA(1) == LBRACK) {
				// array_dim: #([ constant_expression)
				AST dim = take(LBRACK);
				add(inst, add(dim, expr()));
				match(RBRACK);
			}
			if (LA(1) == EQUAL) {
				add(inst, add(take(EQUAL), expr()));
			}
			add(root, inst);
		} while (LA(1) == COMMA);
		match(SEMI);
		return root;
	}

	/**
	 * data_type ::= int [ [ expr [: expr] ] ] [in [ range_list ]] | bit ... | bool | chandle |
	 * string | float32 | float64 | array < data_type , expr > | list < data_type > | map < data_type ,
	 * data_type > | set < data_type > | type_identifier<br>
	 * The node's "data_type" meta holds the type's name.
	 */
	private AST dataType() throws RecognitionException, TokenStreamException {
		AST root = node(DATA_TYPE, LT(1));
		String name;
		// FLOAT32 and FLOAT64 are computed at class load, so they are not constants that Java
		// accepts as case labels; they are tested before the switch instead.
		if (LA(1) == FLOAT32 || LA(1) == FLOAT64) {
			((EAST) root).addMeta("data_type", LT(1).getText());
			add(root, node(LT(1)));
			consume();
			return root;
		}
		switch (LA(1)) {
		case LITERAL_int:
		case LITERAL_bit: {
			// The int or bit node holds the width and the domain, so "bit[7:0] in [1..3]" gives
			// #(bit [ 7 : 0 in range). The closing ] is dropped.
			AST t = node(LT(1));
			name = LT(1).getText();
			consume();
			if (LA(1) == LBRACK) {
				add(t, take(LBRACK));
				add(t, expr());
				if (LA(1) == COLON) {
					add(t, take(COLON));
					add(t, expr());
				}
				match(RBRACK);
			}
			domain(t);
			add(root, t);
			break;
		}
		case LITERAL_bool:
		case LITERAL_chandle:
		case LITERAL_string:
			name = LT(1).getText();
			add(root, node(LT(1)));
			consume();
			break;
		case LITERAL_array:
		case LITERAL_list:
		case LITERAL_map:
		case LITERAL_set:
			// Only when followed by < is this a collection type. Otherwise the case falls through,
			// and the soft keyword is read as the name of a user type.
			if (LA(2) == LT) {
				// #(array data_type expr), #(list data_type), #(map data_type data_type), #(set data_type)
				AST c = node(LT(1));
				name = LT(1).getText();
				consume();
				match(LT);
				AST element = dataType();
				add(c, element);
				// The name is built from the element's own name. For example, "map<int,string>" is
				// named "map<int,string>", while "array<int,4>" is named "array<int>", since the
				// size is not part of the name.
				name += "<" + ((EAST) element).getMeta("data_type");
				if (c.getType() == LITERAL_map || c.getType() == LITERAL_array) {
					match(COMMA);
					// An array's size is read with parameterExpression, so its > closes the list.
					AST second = c.getType() == LITERAL_map ? dataType() : parameterExpression();
					add(c, second);
					name += c.getType() == LITERAL_map ? "," + ((EAST) second).getMeta("data_type") : "";
				}
				match(GT);
				name += ">";
				((EAST) c).addMeta("data_type", name);
				add(root, c);
				break;
			}
		default:
			AST tid = typeIdentifier();
			// The name is the text meta of the type identifier, such as "pkg::t".
			name = ((EAST) tid).getMeta("text");
			add(root, tid);
			// A user type's domain goes under the DATA_TYPE root, while the domain of int or bit
			// goes under the int or bit node.
			domain(root);
			break;
		}
		((EAST) root).addMeta("data_type", name);
		return root;
	}

	/** [in [ range { , range } ]] */
	private void domain(AST t) throws RecognitionException, TokenStreamException {
		if (LA(1) == LITERAL_in) {
			// The in token is kept, and the brackets are dropped.
			add(t, take(LITERAL_in));
			match(LBRACK);
			add(t, rangeExpr());
			while (LA(1) == COMMA) {
				consume();
				add(t, rangeExpr());
			}
			match(RBRACK);
		}
	}

	/**
	 * range ::= expr [.. expr] | expr .. | .. expr as #(RANGE_EXPR expr [#(RANGE_REXPR expr)]),
	 * #(RANGE_EXPR #(RANGE_LEXPR expr)) (no upper bound) or #(RANGE_EXPR #(RANGE_REXPR expr)) (no
	 * lower bound)
	 */
	private AST rangeExpr() throws RecognitionException, TokenStreamException {
		AST root = node(RANGE_EXPR, LT(1));
		// low is null when the range starts with "..", as in "..5".
		AST low = LA(1) == DOT_DOT ? null : expr();
		// Without "..", the range is a single value: #(RANGE_EXPR expr).
		if (LA(1) != DOT_DOT) {
			return add(root, low);
		}
		AST r = node(RANGE_REXPR, LT(1));
		consume();
		// After "..", a closing token means the upper bound is open. "3.." then gives #(RANGE_EXPR
		// #(RANGE_LEXPR 3)), with the node retyped. "3..5" gives #(RANGE_EXPR 3 #(RANGE_REXPR 5)),
		// and "..5" gives #(RANGE_EXPR #(RANGE_REXPR 5)), because add skips the null low.
		switch (LA(1)) {
		case COMMA:
		case RBRACK:
		case RCURLY:
		case RPAREN:
		case COLON_EQUAL:
		case COLON_SLASH:
			r.setType(RANGE_LEXPR);
			return add(root, add(r, low));
		default:
			add(root, low);
			return add(root, add(r, expr()));
		}
	}

	/**
	 * type_identifier ::= [::] identifier { :: identifier }; the last identifier carries the "last"
	 * meta and the node the "text" meta.
	 */
	private AST typeIdentifier() throws RecognitionException, TokenStreamException {
		AST root = node(TYPE_IDENTIFIER, LT(1));
		StringBuilder text = new StringBuilder();
		if (LA(1) == COLON_COLON) {
			add(root, take(COLON_COLON));
			text.append("::");
		}
		AST last = identifier();
		add(root, last);
		// Parameter values may follow any segment, as in a<int>::b, but they stay out of the text
		// meta, which for that example is "a::b".
		add(root, parameterValues());
		text.append(last.getText());
		while (LA(1) == COLON_COLON) {
			add(root, take(COLON_COLON));
			last = identifier();
			add(root, last);
			add(root, parameterValues());
			text.append("::").append(last.getText());
		}
		((EAST) last).addMeta("last", "true");
		((EAST) root).addMeta("text", text.toString());
		return root;
	}

	/**
	 * [< param_value { , param_value } >] after a type name, as #(PARAMETER_VALUES values): a
	 * built-in type or a name standing alone is a data_type, anything else an expression (read
	 * above the comparisons, whose > would end the list)
	 */
	private AST parameterValues() throws RecognitionException, TokenStreamException {
		if (LA(1) != LT) {
			return null;
		}
		AST root = node(PARAMETER_VALUES, LT(1));
		consume();
		while (LA(1) != GT) {
			// A bare name counts as a type when followed by , > :: or <. In "t<my_t, N+1>", my_t
			// is read as a data_type and N+1 as an expression.
			boolean name = isIdentifier(LA(1))
					&& (LA(2) == COMMA || LA(2) == GT || LA(2) == COLON_COLON || LA(2) == LT);
			switch (LA(1)) {
			case LITERAL_int:
			case LITERAL_bit:
			case LITERAL_bool:
			case LITERAL_string:
			case LITERAL_chandle:
				name = true;
				break;
			default:
				// The float types are tested outside the switch, because they cannot be case
				// labels.
				name |= LA(1) == FLOAT32 || LA(1) == FLOAT64;
				break;
			}
			add(root, name ? dataType() : parameterExpression());
			// An empty list "<>" gives an empty PARAMETER_VALUES. A trailing comma, as in "<a,>",
			// is also accepted, because the loop ends at the >.
			if (LA(1) != COMMA) {
				break;
			}
			consume();
		}
		match(GT);
		return root;
	}

	/** An expression inside < >, read above the comparisons: its > > closes the lists, not a shift */
	private AST parameterExpression() throws RecognitionException, TokenStreamException {
		boolean outer = inParameterValues;
		inParameterValues = true;
		try {
			// Level 7 of LEVELS is the shift level, so comparisons and the logical and bitwise
			// operators are not read here. With the flag set, in "a<b<1>>" the two > tokens close
			// the two lists instead of forming a shift. The flag is restored even when the parse
			// throws, so nested lists read correctly.
			return binary(7);
		} finally {
			inParameterValues = outer;
		}
	}

	/**
	 * [< template_param { , template_param } >] after a declared type's name, as
	 * #(PARAMETER_LIST params): type [category] identifier [: type_identifier] [= type] as #(type
	 * [category] identifier [#(: type_identifier)] [data_type]); data_type identifier [= expr] as
	 * data_type identifier [#(= expr)]
	 */
	private AST parameterList() throws RecognitionException, TokenStreamException {
		if (LA(1) != LT) {
			return null;
		}
		AST root = node(PARAMETER_LIST, LT(1));
		consume();
		while (LA(1) != GT) {
			switch (LA(1)) {
			case LITERAL_type:
			case LITERAL_action:
			case LITERAL_component:
			case LITERAL_struct:
			case LITERAL_buffer:
			case LITERAL_stream:
			case LITERAL_state:
			case LITERAL_resource: {
				// Every type parameter is typed LITERAL_type. For "action A", the category token
				// becomes the first child; for "type T", there is no category child.
				AST param = node(LITERAL_type, LT(1));
				if (LA(1) != LITERAL_type) {
					add(param, node(LT(1)));
				}
				consume();
				add(param, identifier());
				add(param, superSpec());
				if (LA(1) == EQUAL) {
					consume();
					add(param, dataType());
				}
				add(root, param);
				break;
			}
			default:
				// A value parameter adds its data_type, its identifier and an optional #(= expr)
				// straight into PARAMETER_LIST as separate siblings, not as one grouped node.
				add(root, dataType());
				add(root, identifier());
				if (LA(1) == EQUAL) {
					// The default is read at shift level, so its > ends the list.
					add(root, add(take(EQUAL), binary(7)));
				}
				break;
			}
			if (LA(1) != COMMA) {
				break;
			}
			consume();
		}
		match(GT);
		return root;
	}

	/**
	 * component_declaration ::= [pure] component identifier [super_spec] { component_body_item }
	 */
	private AST componentDeclaration() throws RecognitionException, TokenStreamException {
		AST pure = LA(1) == LITERAL_pure ? take(LITERAL_pure) : null;
		AST root = take(LITERAL_component);
		add(root, pure);
		add(root, identifier());
		add(root, parameterList());
		add(root, superSpec());
		match(LCURLY);
		while (LA(1) != RCURLY) {
			add(root, componentBodyItem());
		}
		match(RCURLY);
		return root;
	}

	private AST componentBodyItem() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_package:
		case LITERAL_abstract:
		case LITERAL_action:
		case LITERAL_pure:
		case LITERAL_component:
		case LITERAL_struct:
		case LITERAL_buffer:
		case LITERAL_stream:
		case LITERAL_state:
		case LITERAL_resource:
		case LITERAL_enum:
		case LITERAL_typedef:
		case LITERAL_import:
		case LITERAL_extend:
		case LITERAL_function:
		case LITERAL_covergroup:
		case LITERAL_const:
		case LITERAL_solve:
		case LITERAL_target:
			// Component bodies accept these items as package bodies do, nested packages included.
			return packageBodyItem();
		case LITERAL_compile:
			// compile assert is handled as in a package, while compile if takes the component's
			// own kind and items.
			if (LA(2) == LITERAL_assert) {
				return packageBodyItem();
			}
			return compileIf(COMPILE_IF_COMPONENT, p -> add(p, componentBodyItem()));
		case LITERAL_override:
			return overrideDeclaration();
		case LITERAL_exec:
			return execBlock();
		case LITERAL_pool: {
			// pool [ [ expr ] ] type_identifier identifier ;
			AST root = take(LITERAL_pool);
			// The size is read before the type but added after it: #(pool type_identifier [size]
			// identifier).
			AST size = null;
			if (LA(1) == LBRACK) {
				size = take(LBRACK);
				add(size, expr());
				match(RBRACK);
			}
			add(root, typeIdentifier());
			add(root, size);
			add(root, identifier());
			match(SEMI);
			return root;
		}
		case LITERAL_bind: {
			// bind hierarchical_id component_path { , component_path } ;
			AST root = take(LITERAL_bind);
			add(root, hierarchicalId());
			// Braces allow several paths to be bound at once.
			if (LA(1) == LCURLY) {
				consume();
				add(root, componentPath());
				while (LA(1) == COMMA) {
					consume();
					add(root, componentPath());
				}
				match(RCURLY);
			} else {
				add(root, componentPath());
			}
			match(SEMI);
			return root;
		}
		default: {
			if (atAttrGroup()) {
				return attrGroup();
			}
			AST root = node(COMPONENT_DATA_DECLARATION, LT(1));
			// static must be followed by const, or take throws. Unlike constField, both keywords
			// are kept as children.
			if (LA(1) == LITERAL_static) {
				add(root, take(LITERAL_static));
				add(root, take(LITERAL_const));
			}
			add(root, dataDeclaration());
			return root;
		}
		}
	}

	/** component_path ::= identifier { . identifier } [ . * ] */
	private AST componentPath() throws RecognitionException, TokenStreamException {
		AST root = node(COMPONENT_PATH, LT(1));
		// "*" alone gives #(COMPONENT_PATH *). In "a.b.*" the star ends the path, and the dots are
		// dropped.
		if (LA(1) == STAR) {
			add(root, take(STAR));
			return root;
		}
		add(root, identifier());
		while (LA(1) == DOT) {
			consume();
			if (LA(1) == STAR) {
				add(root, take(STAR));
				break;
			}
			add(root, identifier());
		}
		return root;
	}

	/**
	 * struct_declaration ::= struct_kind identifier [super_spec] { struct_body_item }
	 */
	private AST structDeclaration() throws RecognitionException, TokenStreamException {
		AST root = node(STRUCT_DECLARATION, LT(1));
		// The kind token (struct, buffer, stream, state or resource) becomes the first child, so
		// the walkers can tell the kinds apart.
		add(root, node(LT(1)));
		consume();
		add(root, identifier());
		add(root, parameterList());
		add(root, superSpec());
		match(LCURLY);
		while (LA(1) != RCURLY) {
			add(root, structBodyItem());
		}
		match(RCURLY);
		return root;
	}

	private AST structBodyItem() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_constraint:
		case LITERAL_dynamic:
			return constraintDeclaration();
		case LITERAL_exec:
			return execBlock();
		case LITERAL_covergroup:
			return covergroup();
		case LITERAL_static:
			return constField(STATIC_CONST_FIELD_DECLARATION);
		case LITERAL_compile:
			return compileItem(COMPILE_IF_STRUCT, p -> add(p, structBodyItem()));
		case LITERAL_typedef:
			return typedefDeclaration();
		case LITERAL_function:
			return functionDeclaration(null, null);
		case LITERAL_pure:
			return functionDeclaration(null, take(LITERAL_pure));
		default:
			if (atAttrGroup()) {
				return attrGroup();
			}
			if (atCovergroupInstantiation()) {
				return covergroupInstantiation();
			}
			return attrField();
		}
	}

	/**
	 * enum_declaration ::= enum identifier { enum_item { , enum_item } }
	 */
	private AST enumDeclaration() throws RecognitionException, TokenStreamException {
		AST root = take(LITERAL_enum);
		add(root, identifier());
		match(LCURLY);
		// Items are separated by commas. An empty enum and a trailing comma are both accepted,
		// because the loop checks for } first.
		while (LA(1) != RCURLY) {
			add(root, enumItem());
			if (LA(1) != COMMA) {
				break;
			}
			consume();
		}
		match(RCURLY);
		return root;
	}

	/** enum_item ::= identifier [= constant_expression] as #(ENUM_ITEM identifier [#(= expr)]) */
	private AST enumItem() throws RecognitionException, TokenStreamException {
		AST item = node(ENUM_ITEM, LT(1));
		add(item, identifier());
		if (LA(1) == EQUAL) {
			add(item, add(take(EQUAL), expr()));
		}
		return item;
	}

	/** typedef_declaration ::= typedef data_type identifier ; */
	private AST typedefDeclaration() throws RecognitionException, TokenStreamException {
		AST root = take(LITERAL_typedef);
		add(root, dataType());
		add(root, identifier());
		match(SEMI);
		return root;
	}

	/** import_stmt ::= import type_identifier [::*] ; | import_function | import_class_decl */
	private AST importStmt() throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		// The kind of import is decided by lookahead. The import token is consumed here, and
		// importClass and importFunction place their node on it through start. LA(3) catches a
		// language name between import and function.
		if (LA(2) == LITERAL_class) {
			consume();
			return importClass(start);
		}
		if (LA(2) == LITERAL_function || LA(2) == LITERAL_solve || LA(2) == LITERAL_target
				|| LA(3) == LITERAL_function) {
			consume();
			return importFunction(start);
		}
		AST root = node(IMPORT_PACKAGE, LT(1));
		match(LITERAL_import);
		add(root, typeIdentifier());
		// The lexer delivers "::*" as a single token.
		if (LA(1) == COLON_COLON_STAR) {
			add(root, take(COLON_COLON_STAR));
		}
		match(SEMI);
		return root;
	}

	/**
	 * extend_stmt ::= extend (action|component|struct kinds|enum) type_identifier { items }
	 */
	private AST extendStmt() throws RecognitionException, TokenStreamException {
		Token ext = LT(1);
		match(LITERAL_extend);
		AST root;
		switch (LA(1)) {
		case LITERAL_action:
			// The extend node sits on the extend token. The kind keyword is dropped for action,
			// component and enum, but kept as a child for the struct kinds so that they stay
			// distinguishable.
			root = node(EXTEND_ACTION, ext);
			consume();
			add(root, typeIdentifier());
			match(LCURLY);
			while (LA(1) != RCURLY) {
				add(root, actionBodyItem());
			}
			break;
		case LITERAL_component:
			root = node(EXTEND_COMPONENT, ext);
			consume();
			add(root, typeIdentifier());
			match(LCURLY);
			while (LA(1) != RCURLY) {
				add(root, componentBodyItem());
			}
			break;
		case LITERAL_struct:
		case LITERAL_buffer:
		case LITERAL_stream:
		case LITERAL_state:
		case LITERAL_resource:
			root = node(EXTEND_STRUCT, ext);
			add(root, node(LT(1)));
			consume();
			add(root, typeIdentifier());
			match(LCURLY);
			while (LA(1) != RCURLY) {
				add(root, structBodyItem());
			}
			break;
		case LITERAL_enum:
			root = node(EXTEND_ENUM, ext);
			consume();
			add(root, typeIdentifier());
			match(LCURLY);
			while (LA(1) != RCURLY) {
				root.addChild(enumItem());
				if (LA(1) != COMMA) {
					break;
				}
				consume();
			}
			break;
		default:
			throw error("action, component, struct or enum");
		}
		match(RCURLY);
		return root;
	}

	// ------------------------------------------------------------------------------------------
	// constraints
	// ------------------------------------------------------------------------------------------

	/**
	 * constraint_declaration ::= [dynamic] constraint [identifier] { constraint_body_item } | constraint constraint_item
	 */
	private AST constraintDeclaration() throws RecognitionException, TokenStreamException {
		AST dyn = LA(1) == LITERAL_dynamic ? take(LITERAL_dynamic) : null;
		AST root = take(LITERAL_constraint);
		add(root, dyn);
		// A name is taken only when "{" follows it. In "constraint x == 1;", x starts a single
		// constraint written without braces.
		if (isIdentifier(LA(1)) && LA(2) == LCURLY) {
			add(root, identifier());
		} else if (LA(1) != LCURLY) {
			// constraint expr ; -- a single constraint without braces
			constraintItem(root);
			return root;
		}
		constraintBlock(root);
		return root;
	}

	/** { constraint_item } into the given node */
	private void constraintBlock(AST root) throws RecognitionException, TokenStreamException {
		match(LCURLY);
		while (LA(1) != RCURLY) {
			constraintItem(root);
		}
		match(RCURLY);
	}

	/**
	 * constraint_item ::= if ( expr ) constraint_set [else constraint_set] | foreach ( [id :] expr
	 * [ [ id ] ] ) constraint_set | forall ( id : type_identifier [in ref_path] ) constraint_set |
	 * unique { open_range_list } ; | soft constraint_item | default hierarchical_id ==
	 * constant_expression ; | default disable hierarchical_id ; |
	 * solve hierarchical_id_list before hierarchical_id_list ; | expr dist { dist_item_list } ; |
	 * expr -> constraint_set | expr ; | compile if | { constraint_item }<br>
	 * The items are added to the given node; the items of a nested set stand flat in their
	 * parent, as the walkers read them (constraint_item_block), a soft item after its soft node;
	 * solve a, b before c is #(before a c) #(before b c).
	 */
	private void constraintItem(AST parent) throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_if: {
			AST root = take(LITERAL_if);
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
			// The then items, the else token and the else items all stand as siblings under if:
			// #(if cond a b else c).
			constraintSet(root);
			if (LA(1) == LITERAL_else) {
				add(root, take(LITERAL_else));
				constraintSet(root);
			}
			add(parent, root);
			return;
		}
		case LITERAL_foreach: {
			AST root = take(LITERAL_foreach);
			foreachHeader(root);
			constraintSet(root);
			add(parent, root);
			return;
		}
		case LITERAL_unique: {
			// unique { open_range_list } as #(unique ranges)
			AST root = take(LITERAL_unique);
			match(LCURLY);
			add(root, rangeExpr());
			while (LA(1) == COMMA) {
				consume();
				add(root, rangeExpr());
			}
			match(RCURLY);
			match(SEMI);
			add(parent, root);
			return;
		}
		case LITERAL_forall: {
			// #(forall #(: id) type_identifier [ref_path] items)
			AST root = take(LITERAL_forall);
			match(LPAREN);
			AST iterator = identifier();
			add(root, add(take(COLON), iterator));
			add(root, typeIdentifier());
			if (LA(1) == LITERAL_in) {
				consume();
				add(root, hierarchicalId());
			}
			match(RPAREN);
			constraintSet(root);
			add(parent, root);
			return;
		}
		case LITERAL_soft:
			// The soft node is added first, and the item it governs follows it as a sibling in the
			// same parent, not as its child.
			add(parent, take(LITERAL_soft));
			constraintItem(parent);
			return;
		case LITERAL_default: {
			Token start = LT(1);
			// default is consumed before the two forms are told apart; start keeps its token for
			// the default-value form.
			consume();
			AST root;
			if (LA(1) == LITERAL_disable) {
				// default disable hierarchical_id ; as #(disable hid)
				root = take(LITERAL_disable);
				add(root, hierarchicalId());
			} else {
				// default hierarchical_id == constant_expression ; as #(default hid expr)
				root = node(LITERAL_default, start);
				add(root, hierarchicalId());
				match(EQUAL_EQUAL);
				add(root, expr());
			}
			match(SEMI);
			add(parent, root);
			return;
		}
		case LITERAL_solve: {
			// The solve keyword is dropped, and every pair gets a node on the before token. For
			// example, "solve a, b before c, d;" gives #(before a c), #(before a d), #(before b c)
			// and #(before b d).
			consume();
			List<AST> before = new ArrayList<>();
			before.add(hierarchicalId());
			while (LA(1) == COMMA) {
				consume();
				before.add(hierarchicalId());
			}
			Token keyword = LT(1);
			match(LITERAL_before);
			List<AST> after = new ArrayList<>();
			after.add(hierarchicalId());
			while (LA(1) == COMMA) {
				consume();
				after.add(hierarchicalId());
			}
			match(SEMI);
			for (AST a : before) {
				for (AST b : after) {
					AST root = node(keyword);
					// Each id appears in several pairs, so every node gets its own copies.
					add(root, astFactory.dupTree(a));
					add(parent, add(root, astFactory.dupTree(b)));
				}
			}
			return;
		}
		case LITERAL_compile:
			// constraintItem adds its nodes to the branch itself, so the lambda does not add
			// again.
			add(parent, compileIf(COMPILE_IF_CONSTRAINT, p -> constraintItem(p)));
			return;
		case LCURLY:
			// A bare nested block is flattened into the parent.
			constraintBlock(parent);
			return;
		default: {
			Token start = LT(1);
			// Everything else starts with an expression, and the token after it decides between
			// dist, implication and a plain constraint.
			AST e = expr();
			if (LA(1) == LITERAL_dist) {
				// #(CONSTRAINT_DIST expr items)
				AST root = node(CONSTRAINT_DIST, start);
				consume();
				add(root, e);
				match(LCURLY);
				add(root, distItem());
				while (LA(1) == COMMA) {
					consume();
					add(root, distItem());
				}
				match(RCURLY);
				match(SEMI);
				add(parent, root);
				return;
			}
			if (LA(1) == IMPLY) {
				AST root = node(CONSTRAINT_IMPLY, start);
				consume();
				add(root, e);
				constraintSet(root);
				add(parent, root);
				return;
			}
			match(SEMI);
			// The node sits on the first token of the expression.
			add(parent, add(node(CONSTRAINT_EXPRESSION, start), e));
			return;
		}
		}
	}

	/**
	 * dist_item ::= open_range_value [(:= | :/) expr], the range optionally in brackets, as
	 * range or #(:= range expr)
	 */
	private AST distItem() throws RecognitionException, TokenStreamException {
		AST range;
		// The brackets around a range are dropped, so "[1..5]" and "1..5" give the same range
		// node.
		if (LA(1) == LBRACK) {
			consume();
			range = rangeExpr();
			match(RBRACK);
		} else {
			range = rangeExpr();
		}
		if (LA(1) != COLON_EQUAL && LA(1) != COLON_SLASH) {
			return range;
		}
		// The weight operator becomes the root. For example, "1..5 :/ 10" gives #(:/ #(RANGE_EXPR
		// 1 #(RANGE_REXPR 5)) 10).
		AST weight = node(LT(1));
		consume();
		add(weight, range);
		return add(weight, expr());
	}

	/** ( [id :] expr [ [ id ] ] ) as [#(: id)] expr [#([ id)] into the given node */
	private void foreachHeader(AST root) throws RecognitionException, TokenStreamException {
		match(LPAREN);
		// The "id :" iterator is optional.
		if (isIdentifier(LA(1)) && LA(2) == COLON) {
			AST iterator = identifier();
			add(root, add(take(COLON), iterator));
		}
		// The flag covers only the collection expression. In "foreach (arr[i])", the "[i])" is
		// then left for the index instead of being read as a select.
		inForeachHeader = true;
		try {
			add(root, expr());
		} finally {
			inForeachHeader = false;
		}
		// The index is kept as #([ i), and its closing bracket is dropped.
		if (LA(1) == LBRACK) {
			AST index = take(LBRACK);
			add(root, add(index, identifier()));
			match(RBRACK);
		}
		match(RPAREN);
	}

	/** ( [id :] expr ) of a repeat as [#(: id)] expr into the given node */
	private void repeatCount(AST root) throws RecognitionException, TokenStreamException {
		// Consumes the repeat or replicate keyword, on which the caller already placed its node.
		consume();
		match(LPAREN);
		if (isIdentifier(LA(1)) && LA(2) == COLON) {
			AST index = identifier();
			add(root, add(take(COLON), index));
		}
		add(root, expr());
		match(RPAREN);
	}

	/** while ( expr ) ; closing a repeat, its expr added to the given node */
	private void repeatWhile(AST root) throws RecognitionException, TokenStreamException {
		match(LITERAL_while);
		match(LPAREN);
		add(root, expr());
		match(RPAREN);
		match(SEMI);
	}

	/** match ( expr ) { as #(match expr ...) */
	private AST matchHeader() throws RecognitionException, TokenStreamException {
		AST root = take(LITERAL_match);
		match(LPAREN);
		add(root, expr());
		match(RPAREN);
		match(LCURLY);
		return root;
	}

	/** [ open_range_list ] : or default : of a match branch, as its ranges or default */
	private void matchBranch(AST root) throws RecognitionException, TokenStreamException {
		// A branch is either default or a bracketed range list; the ":" is dropped either way.
		if (LA(1) == LITERAL_default) {
			add(root, take(LITERAL_default));
		} else {
			match(LBRACK);
			add(root, rangeExpr());
			while (LA(1) == COMMA) {
				consume();
				add(root, rangeExpr());
			}
			match(RBRACK);
		}
		match(COLON);
	}

	/** constraint_set ::= constraint_item | { constraint_item }, added to the given node */
	private void constraintSet(AST parent) throws RecognitionException, TokenStreamException {
		if (LA(1) == LCURLY) {
			constraintBlock(parent);
		} else {
			constraintItem(parent);
		}
	}

	// ------------------------------------------------------------------------------------------
	// covergroups
	// ------------------------------------------------------------------------------------------

	/**
	 * A covergroup in a type's body: inline_covergroup ::= covergroup { covergroup_body_item }
	 * identifier ; as #(INLINE_COVERGROUP #(COVERGROUP_BODY_ITEMS items) identifier), or a
	 * covergroup declaration
	 */
	private AST covergroup() throws RecognitionException, TokenStreamException {
		// "covergroup {" is an inline covergroup; a name after covergroup starts a declaration.
		if (LA(2) != LCURLY) {
			return covergroupDeclaration();
		}
		AST root = node(INLINE_COVERGROUP, LT(1));
		match(LITERAL_covergroup);
		add(root, covergroupBody());
		add(root, identifier());
		match(SEMI);
		return root;
	}

	/**
	 * covergroup_declaration ::= covergroup identifier [( data_type identifier { , data_type
	 * identifier } )] { covergroup_body_item } as #(covergroup identifier { data_type identifier }
	 * #(COVERGROUP_BODY_ITEMS items))
	 */
	private AST covergroupDeclaration() throws RecognitionException, TokenStreamException {
		AST root = take(LITERAL_covergroup);
		add(root, identifier());
		if (LA(1) == LPAREN) {
			consume();
			while (LA(1) != RPAREN) {
				add(root, dataType());
				add(root, identifier());
				if (LA(1) != COMMA) {
					break;
				}
				consume();
			}
			match(RPAREN);
		}
		add(root, covergroupBody());
		return root;
	}

	/** { covergroup_body_item } as #(COVERGROUP_BODY_ITEMS items) */
	private AST covergroupBody() throws RecognitionException, TokenStreamException {
		AST root = node(COVERGROUP_BODY_ITEMS, LT(1));
		match(LCURLY);
		while (LA(1) != RCURLY) {
			add(root, covergroupBodyItem());
		}
		match(RCURLY);
		return root;
	}

	/**
	 * covergroup_body_item ::= [[data_type] identifier :] coverpoint expr [iff ( expr )] bins |
	 * identifier : cross identifier { , identifier } [iff ( expr )] bins | option | compile if;
	 * as #(coverpoint [#(: [data_type] identifier)] expr [iff expr] items) or #(cross identifier
	 * identifiers [iff expr] items)
	 */
	private AST covergroupBodyItem() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_option:
		case LITERAL_type_option:
			return covergroupOption();
		case LITERAL_compile:
			return compileIf(COMPILE_IF_COVERGROUP, p -> add(p, covergroupBodyItem()));
		case LITERAL_coverpoint:
			return coverpoint(null);
		default:
			break;
		}
		// "x : coverpoint" has no type, while "int x : coverpoint" reads the type first. The label
		// becomes #(: [type] x).
		AST type = LA(2) == COLON ? null : dataType();
		AST id = identifier();
		AST label = take(COLON);
		// A label followed by anything other than cross must be followed by coverpoint, or take
		// throws inside coverpoint.
		if (LA(1) != LITERAL_cross) {
			return coverpoint(add(add(label, type), id));
		}
		AST root = take(LITERAL_cross);
		// The cross's label comes first, followed by the crossed coverpoints.
		add(root, id);
		add(root, identifier());
		while (LA(1) == COMMA) {
			consume();
			add(root, identifier());
		}
		coverIff(root);
		coverBins(root, true);
		return root;
	}

	private AST coverpoint(AST label) throws RecognitionException, TokenStreamException {
		AST root = take(LITERAL_coverpoint);
		add(root, label);
		add(root, expr());
		coverIff(root);
		coverBins(root, false);
		return root;
	}

	/** [iff ( expr )] as the siblings iff expr */
	private void coverIff(AST root) throws RecognitionException, TokenStreamException {
		if (LA(1) == LITERAL_iff) {
			add(root, take(LITERAL_iff));
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
		}
	}

	/**
	 * { bins_item } | ; with bins_item ::= option | (bins|ignore_bins|illegal_bins) identifier,
	 * for a coverpoint [[ [expr] ]] = ([ range_list ] [with ( expr )] | identifier with ( expr ) |
	 * default) ;, as #(bins identifier [#([ [expr])] = (#(RANGE_LIST ranges [with expr]) |
	 * identifier with expr | default)); for a cross = identifier with ( expr ) ;, as #(bins
	 * identifier identifier with expr)
	 */
	private void coverBins(AST parent, boolean cross) throws RecognitionException, TokenStreamException {
		// A ";" in place of a body means there are no bins.
		if (LA(1) == SEMI) {
			consume();
			return;
		}
		match(LCURLY);
		while (LA(1) != RCURLY) {
			if (LA(1) == LITERAL_option || LA(1) == LITERAL_type_option) {
				add(parent, covergroupOption());
				continue;
			}
			if (LA(1) != LITERAL_bins && LA(1) != LITERAL_ignore_bins && LA(1) != LITERAL_illegal_bins) {
				throw error("bins or option");
			}
			AST root = node(LT(1));
			consume();
			add(root, identifier());
			// Only coverpoint bins take a count, either "[]" or "[4]".
			if (!cross && LA(1) == LBRACK) {
				AST count = take(LBRACK);
				if (LA(1) != RBRACK) {
					add(count, expr());
				}
				match(RBRACK);
				add(root, count);
			}
			// Cross bins drop the "=", while coverpoint bins keep it as a child.
			if (cross) {
				match(EQUAL);
			} else {
				add(root, take(EQUAL));
			}
			if (!cross && LA(1) == LITERAL_default) {
				add(root, take(LITERAL_default));
			} else if (!cross && LA(1) == LBRACK) {
				AST ranges = node(RANGE_LIST, LT(1));
				consume();
				// An empty "[]" gives an empty RANGE_LIST, and a trailing comma is accepted.
				while (LA(1) != RBRACK) {
					add(ranges, rangeExpr());
					if (LA(1) != COMMA) {
						break;
					}
					consume();
				}
				match(RBRACK);
				coverWith(ranges);
				add(root, ranges);
			} else {
				add(root, identifier());
				coverWith(root);
			}
			match(SEMI);
			add(parent, root);
		}
		match(RCURLY);
	}

	/** [with ( expr )] as the siblings with expr */
	private void coverWith(AST root) throws RecognitionException, TokenStreamException {
		if (LA(1) == LITERAL_with) {
			add(root, take(LITERAL_with));
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
		}
	}

	/** (option|type_option) . identifier = expr ; as #(option identifier expr) */
	private AST covergroupOption() throws RecognitionException, TokenStreamException {
		AST root = node(LT(1));
		consume();
		match(DOT);
		add(root, identifier());
		match(EQUAL);
		add(root, expr());
		match(SEMI);
		return root;
	}

	/** At type_identifier identifier ( : a covergroup type instantiation */
	private boolean atCovergroupInstantiation() throws TokenStreamException {
		// A leading :: is skipped before the name is walked.
		int i = LA(1) == COLON_COLON ? 2 : 1;
		if (!isIdentifier(LA(i))) {
			return false;
		}
		// For example, with "a::b cg1(x);", i moves from a to b, and the check then finds the name
		// cg1 followed by "(". "int x;" fails at once, because int is not an identifier.
		while (LA(i + 1) == COLON_COLON && isIdentifier(LA(i + 2))) {
			i += 2;
		}
		return isIdentifier(LA(i + 1)) && LA(i + 2) == LPAREN;
	}

	/**
	 * covergroup_type_instantiation ::= type_identifier identifier ( portmap_list ) [with {
	 * option }] ; as #(COVERGROUP_TYPE_INSTANTIATION type_identifier identifier portmap [#(with
	 * options)]), portmap being #(COVERGROUP_PORTMAP_LIST_1 #(. identifier expr) ...) for .name(
	 * expr ) items and #(COVERGROUP_PORTMAP_LIST_2 exprs) for positional ones
	 */
	private AST covergroupInstantiation() throws RecognitionException, TokenStreamException {
		AST root = node(COVERGROUP_TYPE_INSTANTIATION, LT(1));
		add(root, typeIdentifier());
		add(root, identifier());
		// The form is chosen from the first entry alone: "( .a(" makes every entry named, and
		// anything else makes every entry positional.
		boolean named = LA(2) == DOT;
		AST ports = node(named ? COVERGROUP_PORTMAP_LIST_1 : COVERGROUP_PORTMAP_LIST_2, LT(1));
		match(LPAREN);
		while (LA(1) != RPAREN) {
			if (named) {
				AST port = take(DOT);
				add(port, identifier());
				match(LPAREN);
				add(port, expr());
				match(RPAREN);
				add(ports, port);
			} else {
				add(ports, expr());
			}
			if (LA(1) != COMMA) {
				break;
			}
			consume();
		}
		match(RPAREN);
		add(root, ports);
		if (LA(1) == LITERAL_with) {
			AST with = take(LITERAL_with);
			match(LCURLY);
			while (LA(1) != RCURLY) {
				add(with, covergroupOption());
			}
			match(RCURLY);
			add(root, with);
		}
		match(SEMI);
		return root;
	}

	// ------------------------------------------------------------------------------------------
	// functions and exec blocks
	// ------------------------------------------------------------------------------------------

	/**
	 * function_declaration ::= [solve|target] [pure] function (void | data_type) identifier (
	 * [params] ) (; | { procedural_stmt })<br>
	 * #(FUNCTION_DECLARATION_PROTOTYPE [pure] signature) or #(FUNCTION_DECLARATION [platform]
	 * [pure] signature PROCEDURAL_BLOCK)
	 */
	private AST functionDeclaration(AST platform, AST pure) throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		match(LITERAL_function);
		AST signature = functionSignature();
		AST root;
		// A ";" after the signature makes a prototype. The prototype keeps pure but not the
		// platform token.
		if (LA(1) == SEMI) {
			consume();
			root = node(FUNCTION_DECLARATION_PROTOTYPE, start);
			add(root, pure);
			add(root, signature);
		} else {
			root = node(FUNCTION_DECLARATION, start);
			add(root, platform);
			add(root, pure);
			add(root, signature);
			add(root, proceduralBlock());
		}
		return root;
	}

	/**
	 * (void | data_type) identifier ( [params] ), after the function keyword, as
	 * #(FUNCTION_SIGNATURE identifier type #(FUNCTION_PARAMETER_LIST_PROTOTYPE params))
	 */
	private AST functionSignature() throws RecognitionException, TokenStreamException {
		// The return type is read before the name. The signature node sits on the name token, with
		// the name as its first child and the type second.
		AST type = LA(1) == LITERAL_void ? take(LITERAL_void) : dataType();
		AST signature = node(FUNCTION_SIGNATURE, LT(1));
		add(signature, identifier());
		add(signature, type);
		AST params = node(FUNCTION_PARAMETER_LIST_PROTOTYPE, LT(1));
		match(LPAREN);
		while (LA(1) != RPAREN) {
			add(params, functionParameter());
			if (LA(1) != COMMA) {
				break;
			}
			consume();
		}
		match(RPAREN);
		add(signature, params);
		return signature;
	}

	/**
	 * target_template_function ::= target language_identifier function signature = string ; as
	 * #(TARGET_TEMPLATE_FUNCTION target language_identifier signature string)
	 */
	private AST targetTemplateFunction() throws RecognitionException, TokenStreamException {
		AST root = node(TARGET_TEMPLATE_FUNCTION, LT(1));
		add(root, take(LITERAL_target));
		add(root, identifier());
		match(LITERAL_function);
		add(root, functionSignature());
		match(EQUAL);
		add(root, stringLiteral());
		match(SEMI);
		return root;
	}

	/**
	 * import_function ::= import [solve|target] [language_identifier] function (type_identifier |
	 * signature) ; as #(IMPORT_FUNCTION [platform] [language_identifier]
	 * (#(FUNCTION_PROTOTYPE_REF_PATH [::] identifiers) | signature)), after the import keyword
	 */
	private AST importFunction(Token start) throws RecognitionException, TokenStreamException {
		AST root = node(IMPORT_FUNCTION, start);
		// The platform and the language name are both optional; any token other than function is
		// taken as the language.
		if (LA(1) == LITERAL_solve || LA(1) == LITERAL_target) {
			add(root, node(LT(1)));
			consume();
		}
		if (LA(1) != LITERAL_function) {
			add(root, identifier());
		}
		match(LITERAL_function);
		// A path is recognized by "f;" (LA(2) is ;), "::f" or "p::f"; anything else is a full
		// signature.
		if (LA(2) == SEMI || LA(2) == COLON_COLON || LA(1) == COLON_COLON) {
			AST path = node(FUNCTION_PROTOTYPE_REF_PATH, LT(1));
			if (LA(1) == COLON_COLON) {
				add(path, take(COLON_COLON));
			}
			add(path, identifier());
			while (LA(1) == COLON_COLON) {
				add(path, take(COLON_COLON));
				add(path, identifier());
			}
			add(root, path);
		} else {
			add(root, functionSignature());
		}
		match(SEMI);
		return root;
	}

	/**
	 * import_class_decl ::= import class identifier [: type_identifier] { function signature ; }
	 * as #(IMPORT_CLASS_DECLARATION identifier [super_spec] signatures), after the import keyword
	 */
	private AST importClass(Token start) throws RecognitionException, TokenStreamException {
		AST root = node(IMPORT_CLASS_DECLARATION, start);
		match(LITERAL_class);
		add(root, identifier());
		add(root, superSpec());
		match(LCURLY);
		while (LA(1) != RCURLY) {
			match(LITERAL_function);
			add(root, functionSignature());
			match(SEMI);
		}
		match(RCURLY);
		return root;
	}

	/**
	 * function_parameter ::= [input|output|inout] data_type identifier [= expr] as
	 * #(FUNCTION_PARAMETER_PROTOTYPE identifier data_type [dir] [#(= expr)])
	 */
	private AST functionParameter() throws RecognitionException, TokenStreamException {
		AST root = node(FUNCTION_PARAMETER_PROTOTYPE, LT(1));
		// The direction is read before the type but added after the name and the type.
		AST dir = null;
		if (LA(1) == LITERAL_input || LA(1) == LITERAL_output || LA(1) == LITERAL_inout) {
			dir = node(LT(1));
			consume();
		}
		AST type = dataType();
		add(root, identifier());
		add(root, type);
		add(root, dir);
		if (LA(1) == EQUAL) {
			add(root, add(take(EQUAL), expr()));
		}
		return root;
	}

	/**
	 * exec_block ::= exec exec_kind { procedural_stmt } as #(EXEC_BLOCK kind PROCEDURAL_BLOCK) |
	 * exec exec_kind language_identifier = string ; as #(EXEC_BLOCK_TARGET_CODE kind language
	 * string) | exec file "name" = string ; as #(EXEC_BLOCK_TARGET_FILE "name" string)
	 */
	private AST execBlock() throws RecognitionException, TokenStreamException {
		AST root = node(EXEC_BLOCK, LT(1));
		match(LITERAL_exec);
		if (LA(1) == LITERAL_file) {
			root.setType(EXEC_BLOCK_TARGET_FILE);
			consume();
			add(root, take(DOUBLE_QUOTED_STRING));
			return targetCode(root);
		}
		// The exec kind must be one of the soft keywords, such as body or init; ID and ESCAPED_ID
		// are refused even though isIdentifier accepts them.
		if (!isIdentifier(LA(1)) || LA(1) == ID || LA(1) == ESCAPED_ID) {
			throw error("exec kind");
		}
		add(root, identifier());
		// A kind followed by anything other than "{" is target code, as in "exec body C = "...";".
		if (LA(1) != LCURLY) {
			root.setType(EXEC_BLOCK_TARGET_CODE);
			add(root, identifier());
			return targetCode(root);
		}
		add(root, proceduralBlock());
		return root;
	}

	/** = string ; into the given node */
	private AST targetCode(AST root) throws RecognitionException, TokenStreamException {
		match(EQUAL);
		add(root, stringLiteral());
		match(SEMI);
		return root;
	}

	/** { procedural_stmt } as #(PROCEDURAL_BLOCK stmts) */
	private AST proceduralBlock() throws RecognitionException, TokenStreamException {
		AST root = node(PROCEDURAL_BLOCK, LT(1));
		match(LCURLY);
		while (LA(1) != RCURLY) {
			add(root, proceduralStmt());
		}
		match(RCURLY);
		return root;
	}

	/**
	 * procedural_stmt ::= { ... } | if ( expr ) stmt [else stmt] | return [expr] ; | data_declaration
	 * | ref_path assign_op expr ; | function_call ; | while ( expr ) stmt | repeat ( [id :] expr )
	 * stmt | repeat stmt while ( expr ) ; | foreach ( ... ) stmt | match ( expr ) { branches } |
	 * break ; | continue ; | randomize hierarchical_id_list (with constraint_set | ;) | super ; |
	 * compile if<br>
	 * #(PROCEDURAL_WHILE_REPEAT expr stmt), #(PROCEDURAL_REPEAT [#(: id)] expr stmt),
	 * #(PROCEDURAL_REPEAT_WHILE stmt expr), #(EXEC_BODY_SUPER super)
	 */
	private AST proceduralStmt() throws RecognitionException, TokenStreamException {
		// The float types are tested outside the switch, as in dataType.
		if (LA(1) == FLOAT32 || LA(1) == FLOAT64) {
			return add(node(PROCEDURAL_DATA_DECLARATION, LT(1)), dataDeclaration());
		}
		switch (LA(1)) {
		case LCURLY:
			return proceduralBlock();
		case LITERAL_while: {
			AST root = node(PROCEDURAL_WHILE_REPEAT, LT(1));
			consume();
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
			return add(root, proceduralStmt());
		}
		case LITERAL_repeat: {
			// "repeat (" is the counted form. Otherwise the body comes first, and the while clause
			// is read after it.
			if (LA(2) == LPAREN) {
				AST root = node(PROCEDURAL_REPEAT, LT(1));
				repeatCount(root);
				return add(root, proceduralStmt());
			}
			AST root = node(PROCEDURAL_REPEAT_WHILE, LT(1));
			consume();
			add(root, proceduralStmt());
			repeatWhile(root);
			return root;
		}
		case LITERAL_foreach: {
			AST root = take(LITERAL_foreach);
			foreachHeader(root);
			return add(root, proceduralStmt());
		}
		case LITERAL_match: {
			AST root = matchHeader();
			while (LA(1) != RCURLY) {
				// Each branch adds its ranges (or default) and then one statement, all flat under
				// match.
				matchBranch(root);
				add(root, proceduralStmt());
			}
			match(RCURLY);
			return root;
		}
		case LITERAL_break:
		case LITERAL_continue: {
			AST root = node(LT(1));
			consume();
			match(SEMI);
			return root;
		}
		case LITERAL_randomize: {
			AST root = take(LITERAL_randomize);
			add(root, hierarchicalId());
			while (LA(1) == COMMA) {
				consume();
				add(root, hierarchicalId());
			}
			inlineConstraints(root);
			return root;
		}
		case LITERAL_super: {
			AST root = node(EXEC_BODY_SUPER, LT(1));
			add(root, take(LITERAL_super));
			match(SEMI);
			return root;
		}
		case LITERAL_compile:
			return compileIf(COMPILE_IF_PROCEDURAL, p -> add(p, proceduralStmt()));
		case LITERAL_if: {
			AST root = take(LITERAL_if);
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
			add(root, proceduralStmt());
			if (LA(1) == LITERAL_else) {
				add(root, take(LITERAL_else));
				add(root, proceduralStmt());
			}
			return root;
		}
		case LITERAL_return: {
			AST root = take(LITERAL_return);
			if (LA(1) != SEMI) {
				add(root, expr());
			}
			match(SEMI);
			return root;
		}
		case LITERAL_int:
		case LITERAL_bit:
		case LITERAL_bool:
		case LITERAL_string:
		case LITERAL_chandle:
			return add(node(PROCEDURAL_DATA_DECLARATION, LT(1)), dataDeclaration());
		default:
			break;
		}
		// After the keyword cases, lookahead tells a declaration of a user type from a reference.
		if (atQualifiedDeclaration()) {
			// a user type followed by the declared name
			return add(node(PROCEDURAL_DATA_DECLARATION, LT(1)), dataDeclaration());
		}
		Token start = LT(1);
		// "a::b..." is read as a static path; anything else is a hierarchical id, which may
		// include calls and selects.
		AST ref = isIdentifier(LA(1)) && LA(2) == COLON_COLON ? staticRefPath() : hierarchicalId();
		switch (LA(1)) {
		case EQUAL:
		case PLUS_EQUAL:
		case MINUS_EQUAL:
		case AND_EQUAL:
		case OR_EQUAL:
		case SL_EQUAL:
		case SR_EQUAL: {
			// The operator node holds the right side: #(PROCEDURAL_ASSIGN ref #(+= expr)).
			AST root = node(PROCEDURAL_ASSIGN, start);
			add(root, ref);
			AST op = node(LT(1));
			consume();
			add(root, add(op, expr()));
			match(SEMI);
			return root;
		}
		default:
			// A bare reference followed by ";" is a call. For example, "f(1);" gives
			// #(PROCEDURAL_FUNCTION_CALL #(HIERARCHICAL_ID f FUNCTION_PARAMETER_LIST)).
			match(SEMI);
			return add(node(PROCEDURAL_FUNCTION_CALL, start), ref);
		}
	}

	/** At identifier { :: identifier } followed by an identifier or < : a user type declaration */
	private boolean atQualifiedDeclaration() throws TokenStreamException {
		int i = qualifiedNameEnd(1);
		// For example, "pkg::t x;" ends the name at t and then sees the identifier x, so it is a
		// declaration. "t<4> x;" matches through the <, while "a = 1;" fails.
		return isIdentifier(LA(i)) && (isIdentifier(LA(i + 1)) || LA(i + 1) == LT);
	}

	/** The lookahead index past the identifier :: pairs that start at lookahead index i */
	private int qualifiedNameEnd(int i) throws TokenStreamException {
		// For example, starting at 1 on "a :: b :: c x", i goes from 1 to 3 to 5 and stops at c.
		while (isIdentifier(LA(i)) && LA(i + 1) == COLON_COLON) {
			i += 2;
		}
		return i;
	}

	// ------------------------------------------------------------------------------------------
	// activities
	// ------------------------------------------------------------------------------------------

	/** { activity_stmt } into the given node */
	private void activityBlock(AST root) throws RecognitionException, TokenStreamException {
		match(LCURLY);
		while (LA(1) != RCURLY) {
			add(root, activityStmt());
		}
		match(RCURLY);
	}

	/**
	 * activity_stmt ::= [identifier :] ( do type_identifier [with constraint_set] ; |
	 * identifier [with constraint_set] ; | sequence { ... } | parallel [join_spec] { ... } |
	 * schedule [join_spec] { ... } | select { ... } | repeat ( [id :] expr ) stmt | repeat stmt
	 * while ( expr ) ; | while ( expr ) stmt | replicate ( [id :] expr ) [label [ ] :] stmt |
	 * foreach ( ... ) stmt | if ( expr ) stmt [else stmt] | match ( expr ) { branches } | bind ... ;
	 * | constraint constraint_set | super ; | symbol ( args ) ; | type_identifier identifier [ [
	 * expr ] ] { , ... } ; | { ... } )<br>
	 * #(ACTIVITY_WHILE_REPEAT expr stmt), #(ACTIVITY_REPEAT_WHILE stmt expr),
	 * #(ACTIVITY_REPLICATE [#(: id)] expr [#(ACTIVITY_STMT_LABEL label)] stmt), #(SYMBOL_CALL
	 * identifier FUNCTION_PARAMETER_LIST), #(ACTION_HANDLE_DECLARATION type_identifier { identifier
	 * [#([ expr)] })
	 */
	private AST activityStmt() throws RecognitionException, TokenStreamException {
		// Labels nest, so "a: b: do T;" wraps one labeled statement inside another.
		if (isIdentifier(LA(1)) && LA(2) == COLON) {
			AST labeled = node(ACTIVITY_LABELED_STMT, LT(1));
			AST label = node(ACTIVITY_STMT_LABEL, LT(1));
			add(label, identifier());
			match(COLON);
			add(labeled, label);
			add(labeled, activityStmt());
			return labeled;
		}
		switch (LA(1)) {
		case LITERAL_do: {
			AST root = take(LITERAL_do);
			add(root, typeIdentifier());
			inlineConstraints(root);
			return root;
		}
		case LITERAL_sequence:
		case LITERAL_parallel:
		case LITERAL_schedule: {
			AST root = node(LT(1));
			consume();
			add(root, joinSpec());
			activityBlock(root);
			return root;
		}
		case LITERAL_while: {
			AST root = node(ACTIVITY_WHILE_REPEAT, LT(1));
			consume();
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
			return add(root, activityStmt());
		}
		case LITERAL_replicate: {
			AST root = node(ACTIVITY_REPLICATE, LT(1));
			repeatCount(root);
			// The label form "name [] :" needs four tokens of lookahead.
			if (isIdentifier(LA(1)) && LA(2) == LBRACK && LA(3) == RBRACK && LA(4) == COLON) {
				AST label = node(ACTIVITY_STMT_LABEL, LT(1));
				add(root, add(label, identifier()));
				match(LBRACK);
				match(RBRACK);
				match(COLON);
			}
			return add(root, activityStmt());
		}
		case LITERAL_foreach: {
			AST root = take(LITERAL_foreach);
			foreachHeader(root);
			return add(root, activityStmt());
		}
		case LITERAL_if: {
			AST root = take(LITERAL_if);
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
			add(root, activityStmt());
			if (LA(1) == LITERAL_else) {
				add(root, take(LITERAL_else));
				add(root, activityStmt());
			}
			return root;
		}
		case LITERAL_match: {
			AST root = matchHeader();
			while (LA(1) != RCURLY) {
				matchBranch(root);
				add(root, activityStmt());
			}
			match(RCURLY);
			return root;
		}
		case LITERAL_constraint: {
			AST root = take(LITERAL_constraint);
			constraintSet(root);
			return root;
		}
		case LITERAL_super: {
			AST root = take(LITERAL_super);
			match(SEMI);
			return root;
		}
		case LCURLY: {
			AST root = node(ACTIVITY_STMT_BLOCK, LT(1));
			activityBlock(root);
			return root;
		}
		case LITERAL_select: {
			// each branch: [( guard )] [[ weight ]] : activity_stmt, standing flat in the select
			AST root = take(LITERAL_select);
			match(LCURLY);
			while (LA(1) != RCURLY) {
				// The guard and the weight are added flat before the branch's statement, and the
				// ":" is required only when one of them is present.
				boolean guarded = false;
				if (LA(1) == LPAREN) {
					AST guard = take(LPAREN);
					add(root, add(guard, expr()));
					match(RPAREN);
					guarded = true;
				}
				if (LA(1) == LBRACK) {
					AST weight = take(LBRACK);
					add(root, add(weight, expr()));
					match(RBRACK);
					guarded = true;
				}
				if (guarded) {
					match(COLON);
				}
				add(root, activityStmt());
			}
			match(RCURLY);
			return root;
		}
		case LITERAL_bind: {
			// bind hierarchical_id (hierarchical_id | { hierarchical_id { , hierarchical_id } }) ;
			AST root = take(LITERAL_bind);
			add(root, hierarchicalId());
			if (LA(1) == LCURLY) {
				consume();
				add(root, hierarchicalId());
				while (LA(1) == COMMA) {
					consume();
					add(root, hierarchicalId());
				}
				match(RCURLY);
			} else {
				add(root, hierarchicalId());
			}
			match(SEMI);
			return root;
		}
		case LITERAL_repeat: {
			if (LA(2) != LPAREN) {
				AST root = node(ACTIVITY_REPEAT_WHILE, LT(1));
				consume();
				add(root, activityStmt());
				repeatWhile(root);
				return root;
			}
			// the index variable: #(COLON identifier)
			AST root = node(ACTIVITY_REPEAT, LT(1));
			repeatCount(root);
			add(root, activityStmt());
			return root;
		}
		default: {
			if (!isIdentifier(LA(1)) && LA(1) != COLON_COLON) {
				throw error("activity statement");
			}
			// "name(...)" is a symbol call.
			if (LA(2) == LPAREN) {
				AST root = node(SYMBOL_CALL, LT(1));
				add(root, identifier());
				arguments(root);
				match(SEMI);
				return root;
			}
			// "T h;", "::T h;" and "a::T h;" declare action handles.
			if (LA(1) == COLON_COLON || isIdentifier(LA(2)) || LA(2) == COLON_COLON) {
				AST root = node(ACTION_HANDLE_DECLARATION, LT(1));
				add(root, typeIdentifier());
				while (true) {
					add(root, identifier());
					if (LA(1) == LBRACK) {
						AST dim = take(LBRACK);
						add(root, add(dim, expr()));
						match(RBRACK);
					}
					if (LA(1) != COMMA) {
						break;
					}
					consume();
				}
				match(SEMI);
				return root;
			}
			// Anything else traverses a handle, as in "h;" or "h[2] with {...}".
			AST root = node(ACTIVITY_ACTION_TRAVERSAL, LT(1));
			add(root, identifier());
			if (LA(1) == LBRACK) {
				AST index = take(LBRACK);
				add(index, expr());
				match(RBRACK);
				add(root, index);
			}
			inlineConstraints(root);
			return root;
		}
		}
	}

	/**
	 * [join_branch ( label { , label } ) | join_select ( expr ) | join_none | join_first ( expr )]
	 * as #(join_branch labels), #(join_select expr), join_none or #(join_first expr)
	 */
	private AST joinSpec() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_join_none:
			return take(LITERAL_join_none);
		case LITERAL_join_branch: {
			AST root = take(LITERAL_join_branch);
			match(LPAREN);
			add(root, identifier());
			while (LA(1) == COMMA) {
				consume();
				add(root, identifier());
			}
			match(RPAREN);
			return root;
		}
		case LITERAL_join_select:
		case LITERAL_join_first: {
			AST root = node(LT(1));
			consume();
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
			return root;
		}
		default:
			return null;
		}
	}

	/** [with constraint_set] ; -- the constraint items become children of the traversal */
	private void inlineConstraints(AST root) throws RecognitionException, TokenStreamException {
		if (LA(1) == LITERAL_with) {
			consume();
			if (LA(1) == LCURLY) {
				constraintBlock(root);
				// A ";" after the braces is optional.
				if (LA(1) == SEMI) {
					consume();
				}
				return;
			}
			// After a single item, the item's own ";" ends the statement, so no further ";" is
			// matched.
			constraintItem(root);
			return;
		}
		match(SEMI);
	}

	// ------------------------------------------------------------------------------------------
	// expressions
	// ------------------------------------------------------------------------------------------

	/** expression ::= condition_expr [? expression : expression] */
	private AST expr() throws RecognitionException, TokenStreamException {
		boolean outer = inParameterValues;
		// Inside parentheses or call arguments within < >, the flag is cleared, so ">>" is a shift
		// again and comparisons are read. It is restored when the expression ends.
		inParameterValues = false;
		try {
			AST c = binary(0);
			// The conditional is right-nested: "a ? b : c ? d : e" gives #(? a b #(? c d e)).
			if (LA(1) == QUESTION) {
				AST q = take(QUESTION);
				add(q, c);
				add(q, expr());
				match(COLON);
				add(q, expr());
				return q;
			}
			return c;
		} finally {
			inParameterValues = outer;
		}
	}

	/** Binary operator levels, lowest binding first */
	private static final int[][] LEVELS = { { LOR }, { LAND }, { BOR }, { BXOR }, { BAND },
			{ EQUAL_EQUAL, NOT_EQUAL }, { LT, LE, GT, GE, LITERAL_in }, { SL, SR }, { PLUS, MINUS },
			{ STAR, DIV, MOD }, { STAR_STAR } };

	private AST binary(int level) throws RecognitionException, TokenStreamException {
		// One level past the last entry of LEVELS reaches the unary operators.
		if (level == LEVELS.length) {
			return unary();
		}
		// The loop makes every level left-associative. For example, "1-2-3" gives #(- #(- 1 2) 3),
		// and ** is read the same way.
		AST left = binary(level + 1);
		while (true) {
			int op = operatorAt(level);
			if (op < 0) {
				return left;
			}
			// "x in [1..3, 5]" gives #(in x RANGE_EXPR RANGE_EXPR).
			if (op == LITERAL_in) {
				AST in = take(LITERAL_in);
				add(in, left);
				// Without brackets, the right side is an operand of the next level.
				if (LA(1) != LBRACK) {
					// expression in collection_expression
					add(in, binary(level + 1));
					left = in;
					continue;
				}
				match(LBRACK);
				add(in, rangeExpr());
				while (LA(1) == COMMA) {
					consume();
					add(in, rangeExpr());
				}
				match(RBRACK);
				left = in;
				continue;
			}
			AST root = node(op, LT(1));
			consume();
			// operatorAt reports SR only for two adjacent > tokens, so the second one is consumed
			// here as well.
			if (op == SR) {
				// '>>' comes as two '>' tokens
				consume();
				root.setText(">>");
			}
			add(root, left);
			add(root, binary(level + 1));
			left = root;
		}
	}

	/** The operator of the level that stands next, or -1 */
	private int operatorAt(int level) throws TokenStreamException {
		int la = LA(1);
		// Two > tokens count as a shift only when the second starts right after the first, at
		// offsets n and n+1, and only outside parameter values. Elsewhere a single > is still
		// matched at the comparison level.
		if (!inParameterValues && la == GT && LA(2) == GT && LT(2).getOffset() == LT(1).getOffset() + 1) {
			la = SR;
		}
		for (int op : LEVELS[level]) {
			if (op == la) {
				return op;
			}
		}
		return -1;
	}

	private AST unary() throws RecognitionException, TokenStreamException {
		int kind;
		switch (LA(1)) {
		case PLUS:
			kind = UNARY_PLUS;
			break;
		case MINUS:
			kind = UNARY_MINUS;
			break;
		case LNOT:
			kind = UNARY_LNOT;
			break;
		case BNOT:
			kind = UNARY_BNOT;
			break;
		case BAND:
			kind = UNARY_BAND;
			break;
		case BOR:
			kind = UNARY_BOR;
			break;
		case BXOR:
			kind = UNARY_BXOR;
			break;
		default:
			return primary();
		}
		AST root = node(kind, LT(1));
		consume();
		// Prefix operators nest, so "- -x" gives #(UNARY_MINUS #(UNARY_MINUS x)).
		return add(root, unary());
	}

	private AST primary() throws RecognitionException, TokenStreamException {
		Token t = LT(1);
		switch (LA(1)) {
		case UNSIGNED_NUMBER: {
			consume();
			// An unsigned number keeps its text meta and carries a NUMBER_BASE child on the same
			// token.
			AST n = node(NUMBER_2, t);
			((EAST) n).addMeta("text", t.getText());
			return add(n, node(NUMBER_BASE, t));
		}
		case NUMBER_FORMAT: {
			consume();
			// For "8'hFF", the quote is at index 1, so the size is "8" and the value is "'hFF".
			int quote = t.getText().indexOf('\'');
			if (quote > 0) {
				// a sized number: #(NUMBER_1 NUMBER_BASE(size) NUMBER_FORMAT('base digits))
				AST n = node(NUMBER_1, t);
				AST size = node(NUMBER_BASE, t);
				size.setText(t.getText().substring(0, quote));
				AST value = node(t);
				value.setText(t.getText().substring(quote));
				return add(add(n, size), value);
			}
			// A quote at index 0, or no quote at all, gives an unsized NUMBER_3.
			AST n = node(NUMBER_3, t);
			((EAST) n).addMeta("text", t.getText());
			return add(n, node(t));
		}
		case LITERAL_true:
		case LITERAL_false:
		case LITERAL_null:
			consume();
			return node(t);
		case DOUBLE_QUOTED_STRING:
		case TRIPLE_DOUBLE_QUOTED_STRING:
			return stringLiteral();
		case LPAREN: {
			if (atCast()) {
				// ( casting_type ) expr as #(CAST_EXPRESSION data_type expr)
				AST cast = node(CAST_EXPRESSION, t);
				consume();
				add(cast, dataType());
				match(RPAREN);
				// A cast applies to one unary operand, so "(int)a + b" casts only a.
				return add(cast, unary());
			}
			consume();
			AST e = expr();
			// The parentheses themselves leave no node.
			match(RPAREN);
			return e;
		}
		case LCURLY:
			return aggregateLiteral();
		case COLON_COLON:
			return staticRefPath();
		case LITERAL_compile: {
			// compile has ( static_ref_path ) as #(COMPILE_HAS_EXPR expr)
			AST has = node(COMPILE_HAS_EXPR, t);
			consume();
			match(LITERAL_has);
			match(LPAREN);
			add(has, expr());
			match(RPAREN);
			return has;
		}
		default:
			// An identifier followed by :: starts a static path. Any other identifier, or super,
			// starts a hierarchical id.
			if (isIdentifier(LA(1)) && LA(2) == COLON_COLON) {
				return staticRefPath();
			}
			if (isIdentifier(LA(1)) || LA(1) == LITERAL_super) {
				return hierarchicalId();
			}
			throw error("expression");
		}
	}

	/**
	 * A string literal: "..." or """...""" (a TRIPLE_DOUBLE_QUOTED_STRING_END node: the walkers
	 * read a triple-quoted string as its parts before each interpolated expression, then its end;
	 * these nodes hold the text between the quotes and the {{ }} of the expressions)
	 */
	private AST stringLiteral() throws RecognitionException, TokenStreamException {
		if (LA(1) == TRIPLE_DOUBLE_QUOTED_STRING) {
			// A triple-quoted string comes back as a chain of siblings. A piece ending in "{{" is
			// followed by an expression, and then by the next piece, which starts with "}}". The
			// first node of the chain is returned.
			AST first = null;
			AST last = null;
			boolean part;
			do {
				String text = LT(1).getText();
				part = text.endsWith("{{");
				AST n = node(part ? TRIPLE_DOUBLE_QUOTED_STRING : TRIPLE_DOUBLE_QUOTED_STRING_END, LT(1));
				match(TRIPLE_DOUBLE_QUOTED_STRING);
				// Strips the opening: 2 characters for a piece starting with "}}", otherwise 3 for
				// the """.
				text = text.substring(text.startsWith("}}") ? 2 : 3);
				// Strips the end: 2 characters for "{{", 3 for a closing """, and nothing
				// otherwise. For example, """ab{{ becomes ab, and }}cd""" becomes cd.
				n.setText(part || text.endsWith("\"\"\"") ? text.substring(0, text.length() - (part ? 2 : 3)) : text);
				if (first == null) {
					first = n;
				} else {
					last.setNextSibling(n);
				}
				last = n;
				if (part) {
					last.setNextSibling(expr());
					last = last.getNextSibling();
				}
			} while (part);
			return first;
		}
		return take(DOUBLE_QUOTED_STRING);
	}

	/**
	 * At ( casting_type ): a built-in type, or a type name followed by what starts an operand
	 */
	private boolean atCast() throws TokenStreamException {
		// LA(1) is the "(", so the type starts at LA(2).
		switch (LA(2)) {
		case LITERAL_int:
		case LITERAL_bit:
		case LITERAL_bool:
		case LITERAL_string:
		case LITERAL_chandle:
			return true;
		default:
			break;
		}
		if (LA(2) == FLOAT32 || LA(2) == FLOAT64) {
			return true;
		}
		// Given a bare type name, the ")" after it must be followed by something that starts an
		// operand. "(t) x" is then a cast, while "(a) + b" and "(a)-b" are parenthesized
		// expressions.
		int i = qualifiedNameEnd(2);
		if (!isIdentifier(LA(i)) || LA(i + 1) != RPAREN) {
			return false;
		}
		int next = LA(i + 2);
		return isIdentifier(next) || next == UNSIGNED_NUMBER || next == NUMBER_FORMAT || next == LPAREN
				|| next == DOUBLE_QUOTED_STRING || next == LITERAL_true || next == LITERAL_false;
	}

	/**
	 * aggregate_literal ::= { } | { expr { , expr } } | { expr : expr { , expr : expr } } | {
	 * . identifier = expr { , . identifier = expr } } as EMPTY_INIT, #(ARRAY_INIT exprs),
	 * #(MAP_INIT key value ...) or #(STRUCT_INIT #(. identifier expr) ...)
	 */
	private AST aggregateLiteral() throws RecognitionException, TokenStreamException {
		AST root = node(EMPTY_INIT, LT(1));
		match(LCURLY);
		if (LA(1) == RCURLY) {
			consume();
			return root;
		}
		// The first item settles the kind: a "." makes a struct literal, anything else an array
		// literal.
		root.setType(LA(1) == DOT ? STRUCT_INIT : ARRAY_INIT);
		while (true) {
			if (root.getType() == STRUCT_INIT) {
				AST item = take(DOT);
				add(item, identifier());
				match(EQUAL);
				add(root, add(item, expr()));
			} else {
				add(root, expr());
				// A ":" after any key turns the literal into a map, so "{1:2, 3:4}" gives
				// #(MAP_INIT 1 2 3 4).
				if (LA(1) == COLON) {
					root.setType(MAP_INIT);
					consume();
					add(root, expr());
				}
			}
			if (LA(1) != COMMA) {
				break;
			}
			consume();
		}
		match(RCURLY);
		return root;
	}

	/**
	 * static_ref_path ::= [::] identifier { :: identifier } [( args )] [. hierarchical_id] as
	 * #(STATIC_REF_PATH [::] identifier { :: identifier } [FUNCTION_PARAMETER_LIST]) followed by
	 * the siblings . hierarchical_id
	 */
	private AST staticRefPath() throws RecognitionException, TokenStreamException {
		AST root = node(STATIC_REF_PATH, LT(1));
		if (LA(1) == COLON_COLON) {
			add(root, take(COLON_COLON));
		}
		add(root, identifier());
		while (LA(1) == COLON_COLON) {
			add(root, take(COLON_COLON));
			add(root, identifier());
		}
		arguments(root);
		// A ".field" after the path becomes siblings of the root, not children, so the caller
		// receives a chain: #(STATIC_REF_PATH ...) . hierarchical_id.
		if (LA(1) == DOT) {
			AST dot = take(DOT);
			dot.setNextSibling(hierarchicalId());
			root.setNextSibling(dot);
		}
		return root;
	}

	/**
	 * hierarchical_id ::= member_path_elem { . member_path_elem }, member_path_elem ::= identifier
	 * [( args )]; a single identifier stands alone, a path or a call is #(HIERARCHICAL_ID elems)
	 * with its "text" meta.
	 */
	private AST hierarchicalId() throws RecognitionException, TokenStreamException {
		AST first = LA(1) == LITERAL_super ? take(LITERAL_super) : identifier();
		// An identifier followed by no ".", "(" or select is returned alone, without a
		// HIERARCHICAL_ID node.
		if (LA(1) != DOT && LA(1) != LPAREN && !atSelect()) {
			return first;
		}
		// The node is created on the token after the first element, so its line and offset are
		// then moved back to the first identifier.
		AST root = node(HIERARCHICAL_ID, LT(1));
		((EAST) root).setLine(first.getLine());
		((EAST) root).setOffset(first.getOffset());
		StringBuilder text = new StringBuilder(first.getText());
		add(root, first);
		AST slice = elementTail(root);
		// A bit slice ends the path. For example, "a.b[3:0]" gives #(HIERARCHICAL_ID a b) followed
		// by a SELECT_BIT_SLICE sibling, and "a[1].b" gives a, then SELECT_LIST_ITEM, then b. The
		// text meta holds only the names, such as "a.b".
		while (slice == null && LA(1) == DOT) {
			consume();
			AST id = identifier();
			text.append('.').append(id.getText());
			add(root, id);
			slice = elementTail(root);
		}
		((EAST) root).addMeta("text", text.toString());
		root.setNextSibling(slice);
		return root;
	}

	/**
	 * [( args )] { [ expr ] } after a path element, as its FUNCTION_PARAMETER_LIST and
	 * #(SELECT_LIST_ITEM expr) children; a bit slice [ expr : expr ] ends the path and is given
	 * back, as #(SELECT_BIT_SLICE expr expr), to follow the path as its sibling
	 */
	private AST elementTail(AST path) throws RecognitionException, TokenStreamException {
		arguments(path);
		while (atSelect()) {
			Token start = LT(1);
			consume();
			AST e = expr();
			// The first expression of a slice has already been read when the ":" shows that this
			// is a slice and not a list item.
			if (LA(1) == COLON) {
				consume();
				AST slice = add(node(SELECT_BIT_SLICE, start), e);
				add(slice, expr());
				match(RBRACK);
				return slice;
			}
			match(RBRACK);
			add(path, add(node(SELECT_LIST_ITEM, start), e));
		}
		return null;
	}

	/** At [ selecting an element, not at the [ index ] of a foreach */
	private boolean atSelect() throws TokenStreamException {
		// Only "[ id ] )" inside a foreach header counts as the index. "arr[i+1])" is still a
		// select, because LA(3) is not ].
		return LA(1) == LBRACK
				&& !(inForeachHeader && isIdentifier(LA(2)) && LA(3) == RBRACK && LA(4) == RPAREN);
	}

	/** [( [expr { , expr }] )] as #(FUNCTION_PARAMETER_LIST exprs), after the called name */
	private void arguments(AST path) throws RecognitionException, TokenStreamException {
		if (LA(1) != LPAREN) {
			return;
		}
		AST args = node(FUNCTION_PARAMETER_LIST, LT(1));
		consume();
		// An empty argument list "()" still gives a FUNCTION_PARAMETER_LIST node.
		while (LA(1) != RPAREN) {
			add(args, expr());
			if (LA(1) != COMMA) {
				break;
			}
			consume();
		}
		match(RPAREN);
		add(path, args);
	}
}
