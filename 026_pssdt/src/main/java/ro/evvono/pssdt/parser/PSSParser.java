package ro.evvono.pssdt.parser;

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
 * DATA_DECLARATION, ...), the expressions as operator trees. The first syntax error stops the parse
 * with a RecognitionException carrying the file and line of the token in error.
 */
public class PSSParser extends LLkParser implements PSSParserTokenTypes {

	/**
	 * The parser and the tree walkers share one vocabulary, so the names are the walkers' names.
	 */
	public static final String[] _tokenNames = TypesWalker._tokenNames;

	public PSSUtil util;
	public RfProject rfp;

	public PSSParser(TokenStream lexer) {
		super(lexer, 2);
		tokenNames = _tokenNames;
	}

	// ------------------------------------------------------------------------------------------
	// tree building
	// ------------------------------------------------------------------------------------------

	/** A node for the token, of the token's own type */
	private AST node(Token t) {
		return astFactory.create(t);
	}

	/** A node of the given kind placed at the token, keeping the token's text */
	private AST node(int type, Token t) {
		AST n = astFactory.create(t);
		n.setType(type);
		return n;
	}

	/** Consumes the next token, which must be of the given type, and gives its node */
	private AST take(int type) throws RecognitionException, TokenStreamException {
		Token t = LT(1);
		match(type);
		return node(t);
	}

	private static AST add(AST root, AST child) {
		if (child != null) {
			root.addChild(child);
		}
		return root;
	}

	private RecognitionException error(String expected) throws TokenStreamException {
		Token t = LT(1);
		RecognitionException e = new RecognitionException("unexpected token '" + t.getText() + "', " + expected
				+ " expected", getFilename(), t.getLine(), t.getColumn(), t.getOffset(), t.getLength());
		return e;
	}

	/** Token types that may stand as an identifier: ID, escaped ids and the soft keywords */
	static boolean isIdentifier(int type) {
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
		AST root = node(MODEL, LT(1));
		root.setText("MODEL");
		while (LA(1) != EOF) {
			add(root, packageBodyItem());
		}
		returnAST = root;
	}

	/**
	 * Parses one expression; the compiler uses it for the text of a single expression.
	 */
	public void expression() throws RecognitionException, TokenStreamException {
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
			if (LA(2) == LITERAL_function) {
				return functionDeclaration(take(LITERAL_pure));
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
			return functionDeclaration(null);
		default:
			throw error("package body item");
		}
	}

	/**
	 * package_declaration ::= package identifier { :: identifier } { package_body_item }
	 */
	private AST packageDeclaration() throws RecognitionException, TokenStreamException {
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
		AST abs = LA(1) == LITERAL_abstract ? take(LITERAL_abstract) : null;
		AST root = take(LITERAL_action);
		add(root, abs);
		add(root, identifier());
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
		default:
			return attrField();
		}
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
		Token typeStart = LT(1);
		AST type = dataType();
		boolean first = true;
		do {
			if (!first) {
				match(COMMA);
				type = astFactory.dupTree(type);
			}
			first = false;
			AST inst = node(DATA_INSTANTIATION, typeStart);
			add(inst, type);
			add(inst, identifier());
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
	 * string | type_identifier<br>
	 * The node's "data_type" meta holds the type's name.
	 */
	private AST dataType() throws RecognitionException, TokenStreamException {
		AST root = node(DATA_TYPE, LT(1));
		String name;
		switch (LA(1)) {
		case LITERAL_int:
		case LITERAL_bit: {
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
		default:
			AST tid = typeIdentifier();
			name = ((EAST) tid).getMeta("text");
			add(root, tid);
			domain(root);
			break;
		}
		((EAST) root).addMeta("data_type", name);
		return root;
	}

	/** [in [ range { , range } ]] */
	private void domain(AST t) throws RecognitionException, TokenStreamException {
		if (LA(1) == LITERAL_in) {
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

	/** range ::= expr [.. expr] as #(RANGE_EXPR expr [#(RANGE_REXPR expr)]) */
	private AST rangeExpr() throws RecognitionException, TokenStreamException {
		AST root = node(RANGE_EXPR, LT(1));
		add(root, expr());
		if (LA(1) == DOT_DOT) {
			AST r = node(RANGE_REXPR, LT(1));
			consume();
			add(root, add(r, expr()));
		}
		return root;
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
		text.append(last.getText());
		while (LA(1) == COLON_COLON) {
			add(root, take(COLON_COLON));
			last = identifier();
			add(root, last);
			text.append("::").append(last.getText());
		}
		((EAST) last).addMeta("last", "true");
		((EAST) root).addMeta("text", text.toString());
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
			return packageBodyItem();
		case LITERAL_exec:
			return execBlock();
		case LITERAL_pool: {
			// pool [ [ expr ] ] type_identifier identifier ;
			AST root = take(LITERAL_pool);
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
			AST root = node(COMPONENT_DATA_DECLARATION, LT(1));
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
		add(root, node(LT(1)));
		consume();
		add(root, identifier());
		add(root, superSpec());
		match(LCURLY);
		while (LA(1) != RCURLY) {
			if (LA(1) == LITERAL_constraint || LA(1) == LITERAL_dynamic) {
				add(root, constraintDeclaration());
			} else if (LA(1) == LITERAL_exec) {
				add(root, execBlock());
			} else {
				add(root, attrField());
			}
		}
		match(RCURLY);
		return root;
	}

	/**
	 * enum_declaration ::= enum identifier { enum_item { , enum_item } }
	 */
	private AST enumDeclaration() throws RecognitionException, TokenStreamException {
		AST root = take(LITERAL_enum);
		add(root, identifier());
		match(LCURLY);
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

	/** import_stmt ::= import type_identifier [::*] ; */
	private AST importStmt() throws RecognitionException, TokenStreamException {
		AST root = node(IMPORT_PACKAGE, LT(1));
		match(LITERAL_import);
		add(root, typeIdentifier());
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
				add(root, attrField());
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
	 * constraint_declaration ::= [dynamic] constraint [identifier] { constraint_body_item }
	 */
	private AST constraintDeclaration() throws RecognitionException, TokenStreamException {
		AST dyn = LA(1) == LITERAL_dynamic ? take(LITERAL_dynamic) : null;
		AST root = take(LITERAL_constraint);
		add(root, dyn);
		if (isIdentifier(LA(1))) {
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
	 * [ [ id ] ] ) constraint_set | unique { hierarchical_id_list } ; | expr -> constraint_set |
	 * expr ; | { constraint_item }<br>
	 * The items are added to the given node; the items of a nested set stand flat in their
	 * parent, as the walkers read them (constraint_item_block).
	 */
	private void constraintItem(AST parent) throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LITERAL_if: {
			AST root = take(LITERAL_if);
			match(LPAREN);
			add(root, expr());
			match(RPAREN);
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
			match(LPAREN);
			if (isIdentifier(LA(1)) && LA(2) == COLON) {
				AST iterator = identifier();
				add(root, add(take(COLON), iterator));
			}
			add(root, expr());
			if (LA(1) == LBRACK) {
				AST index = take(LBRACK);
				add(root, add(index, identifier()));
				match(RBRACK);
			}
			match(RPAREN);
			constraintSet(root);
			add(parent, root);
			return;
		}
		case LITERAL_unique: {
			AST root = take(LITERAL_unique);
			match(LCURLY);
			add(root, hierarchicalId());
			while (LA(1) == COMMA) {
				consume();
				add(root, hierarchicalId());
			}
			match(RCURLY);
			match(SEMI);
			add(parent, root);
			return;
		}
		case LCURLY:
			constraintBlock(parent);
			return;
		default: {
			Token start = LT(1);
			AST e = expr();
			if (LA(1) == IMPLY) {
				AST root = node(CONSTRAINT_IMPLY, start);
				consume();
				add(root, e);
				constraintSet(root);
				add(parent, root);
				return;
			}
			match(SEMI);
			add(parent, add(node(CONSTRAINT_EXPRESSION, start), e));
			return;
		}
		}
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
	// functions and exec blocks
	// ------------------------------------------------------------------------------------------

	/**
	 * function_declaration ::= [pure] function (void | data_type) identifier ( [params] ) (; | {
	 * procedural_stmt })<br>
	 * #(FUNCTION_DECLARATION_PROTOTYPE [pure] signature) or #(FUNCTION_DECLARATION [pure] signature
	 * PROCEDURAL_BLOCK); signature: #(FUNCTION_SIGNATURE identifier type
	 * #(FUNCTION_PARAMETER_LIST_PROTOTYPE params))
	 */
	private AST functionDeclaration(AST pure) throws RecognitionException, TokenStreamException {
		Token start = LT(1);
		match(LITERAL_function);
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
		AST root;
		if (LA(1) == SEMI) {
			consume();
			root = node(FUNCTION_DECLARATION_PROTOTYPE, start);
			add(root, pure);
			add(root, signature);
		} else {
			root = node(FUNCTION_DECLARATION, start);
			add(root, pure);
			add(root, signature);
			add(root, proceduralBlock());
		}
		return root;
	}

	/**
	 * function_parameter ::= [input|output|inout] data_type identifier [= expr] as
	 * #(FUNCTION_PARAMETER_PROTOTYPE identifier data_type [dir] [#(= expr)])
	 */
	private AST functionParameter() throws RecognitionException, TokenStreamException {
		AST root = node(FUNCTION_PARAMETER_PROTOTYPE, LT(1));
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
	 * exec_block ::= exec exec_kind { procedural_stmt } as #(EXEC_BLOCK kind PROCEDURAL_BLOCK)
	 */
	private AST execBlock() throws RecognitionException, TokenStreamException {
		AST root = node(EXEC_BLOCK, LT(1));
		match(LITERAL_exec);
		if (!isIdentifier(LA(1)) || LA(1) == ID || LA(1) == ESCAPED_ID) {
			throw error("exec kind");
		}
		add(root, identifier());
		add(root, proceduralBlock());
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
	 * | ref_path assign_op expr ; | function_call ;
	 */
	private AST proceduralStmt() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case LCURLY:
			return proceduralBlock();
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
		if (isIdentifier(LA(1)) && (isIdentifier(LA(2)) || LA(2) == COLON_COLON)) {
			// a user type followed by the declared name
			return add(node(PROCEDURAL_DATA_DECLARATION, LT(1)), dataDeclaration());
		}
		Token start = LT(1);
		AST ref = hierarchicalId();
		switch (LA(1)) {
		case EQUAL:
		case PLUS_EQUAL:
		case MINUS_EQUAL:
		case AND_EQUAL:
		case OR_EQUAL:
		case SL_EQUAL:
		case SR_EQUAL: {
			AST root = node(PROCEDURAL_ASSIGN, start);
			add(root, ref);
			AST op = node(LT(1));
			consume();
			add(root, add(op, expr()));
			match(SEMI);
			return root;
		}
		default:
			match(SEMI);
			return add(node(PROCEDURAL_FUNCTION_CALL, start), ref);
		}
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
	 * identifier [with constraint_set] ; | sequence { ... } | parallel { ... } | schedule { ... } |
	 * select { ... } | repeat ( [id :] expr ) stmt | bind ... ; | { ... } )
	 */
	private AST activityStmt() throws RecognitionException, TokenStreamException {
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
			activityBlock(root);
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
			AST root = node(ACTIVITY_REPEAT, LT(1));
			consume();
			match(LPAREN);
			if (isIdentifier(LA(1)) && LA(2) == COLON) {
				// the index variable: #(COLON identifier)
				AST index = identifier();
				add(root, add(take(COLON), index));
			}
			add(root, expr());
			match(RPAREN);
			add(root, activityStmt());
			return root;
		}
		default: {
			if (!isIdentifier(LA(1))) {
				throw error("activity statement");
			}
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

	/** [with constraint_set] ; -- the constraint items become children of the traversal */
	private void inlineConstraints(AST root) throws RecognitionException, TokenStreamException {
		if (LA(1) == LITERAL_with) {
			consume();
			if (LA(1) == LCURLY) {
				constraintBlock(root);
				if (LA(1) == SEMI) {
					consume();
				}
				return;
			}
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
		AST c = binary(0);
		if (LA(1) == QUESTION) {
			AST q = take(QUESTION);
			add(q, c);
			add(q, expr());
			match(COLON);
			add(q, expr());
			return q;
		}
		return c;
	}

	/** Binary operator levels, lowest binding first */
	private static final int[][] LEVELS = { { LOR }, { LAND }, { BOR }, { BXOR }, { BAND },
			{ EQUAL_EQUAL, NOT_EQUAL }, { LT, LE, GT, GE, LITERAL_in }, { SL, SR }, { PLUS, MINUS },
			{ STAR, DIV, MOD }, { STAR_STAR } };

	private AST binary(int level) throws RecognitionException, TokenStreamException {
		if (level == LEVELS.length) {
			return unary();
		}
		AST left = binary(level + 1);
		while (true) {
			int op = operatorAt(level);
			if (op < 0) {
				return left;
			}
			if (op == LITERAL_in) {
				AST in = take(LITERAL_in);
				add(in, left);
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
		if (la == GT && LA(2) == GT && LT(2).getOffset() == LT(1).getOffset() + 1) {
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
		return add(root, unary());
	}

	private AST primary() throws RecognitionException, TokenStreamException {
		Token t = LT(1);
		switch (LA(1)) {
		case UNSIGNED_NUMBER: {
			consume();
			AST n = node(NUMBER_2, t);
			((EAST) n).addMeta("text", t.getText());
			return add(n, node(NUMBER_BASE, t));
		}
		case NUMBER_FORMAT: {
			consume();
			AST n = node(NUMBER_3, t);
			((EAST) n).addMeta("text", t.getText());
			return add(n, node(t));
		}
		case LITERAL_true:
		case LITERAL_false:
		case LITERAL_null:
		case DOUBLE_QUOTED_STRING:
		case TRIPLE_DOUBLE_QUOTED_STRING:
			consume();
			return node(t);
		case LPAREN: {
			consume();
			AST e = expr();
			match(RPAREN);
			return e;
		}
		default:
			if (isIdentifier(LA(1)) || LA(1) == LITERAL_super) {
				return hierarchicalId();
			}
			throw error("expression");
		}
	}

	/**
	 * hierarchical_id ::= member_path_elem { . member_path_elem }, member_path_elem ::= identifier
	 * [( args )]; a single identifier stands alone, a path or a call is #(HIERARCHICAL_ID elems)
	 * with its "text" meta.
	 */
	private AST hierarchicalId() throws RecognitionException, TokenStreamException {
		AST first = LA(1) == LITERAL_super ? take(LITERAL_super) : identifier();
		if (LA(1) != DOT && LA(1) != LPAREN) {
			return first;
		}
		AST root = node(HIERARCHICAL_ID, LT(1));
		((EAST) root).setLine(first.getLine());
		((EAST) root).setOffset(first.getOffset());
		StringBuilder text = new StringBuilder(first.getText());
		add(root, first);
		arguments(root);
		while (LA(1) == DOT) {
			consume();
			AST id = identifier();
			text.append('.').append(id.getText());
			add(root, id);
			arguments(root);
		}
		((EAST) root).addMeta("text", text.toString());
		return root;
	}

	/** [( [expr { , expr }] )] as #(FUNCTION_PARAMETER_LIST exprs), after the called name */
	private void arguments(AST path) throws RecognitionException, TokenStreamException {
		if (LA(1) != LPAREN) {
			return;
		}
		AST args = node(FUNCTION_PARAMETER_LIST, LT(1));
		consume();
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
