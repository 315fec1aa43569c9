package ro.evvono.vhdldt.parser;

import antlr.LLkParser;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vhdldt.model.reflection.ArgInfo;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.ImportInfo;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidExpressionBuilder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * VHDL parser: recursive descent over the tokens of a {@link VhdlLexerStack}. It reads the design
 * units of a design file (entities, architectures, packages and package bodies, configurations and
 * contexts) with their context clauses, the generic and port clauses of entities, the declarations
 * of the declarative parts (signals, constants, variables, types, subprograms, components) and
 * the concurrent statements of architecture bodies (processes, blocks, generate statements,
 * component instances and the simple statements). Expressions and the simple statements are read
 * token by token up to the ';' that ends them, save for the expressions the model is given as trees.
 * <p>
 * The parser builds the reflection model through the start and end calls of {@link RfProject}:
 * entities with their generics and ports, architectures, packages and package bodies with the
 * library, use and context clauses before them, signals, constants and variables, enumeration,
 * numeric, array and record types and subtypes, components,
 * functions and procedures with their parameters, component and entity instances, and processes.
 * The names read in statements, conditions and port and generic maps are given to the current
 * scope as identifiers for the model's checks to resolve. Concurrent signal assignments and port
 * and generic maps whose expressions are made of names, literals, operators and parentheses are
 * given to it as assignments and associations over expression trees, whose types its checks
 * compare; the range of a scalar type made of two literals is given to the type. Without a project
 * it only checks the syntax. Syntax
 * errors are reported through {@link VhdlUtil} with their file and line; the parser goes on after
 * the next ';'.
 */
public class VhdlParser extends LLkParser implements VhdlParserTokenTypes {

	/**
	 * Thrown at a token that does not fit the construct being read; caught by the enclosing list
	 * of declarations or statements, which reports it and recovers.
	 */
	private static final class SyntaxError extends RuntimeException {
		private static final long serialVersionUID = 1L;

		private final transient Token token;

		SyntaxError(Token token, String message) {
			super(message, null, false, false);
			this.token = token;
		}
	}

	public VhdlUtil util;

	/** The project whose model is built; null to check the syntax only */
	public RfProject project;

	/** Library the design units of the file are compiled into */
	public String libraryName;

	public VhdlParser(TokenStream lexer) {
		super(lexer, 2);
	}

	/**
	 * design_file ::= design_unit { design_unit }
	 */
	public void parseDesignFile() throws RecognitionException, TokenStreamException {
		if (project != null) {
			project.startModule(getFilename(), libraryName, util.getLanguageSyntax(), util.isVendorLibrary());
		}
		while (LA(1) != EOF) {
			try {
				designUnit();
			} catch (SyntaxError e) {
				recover(e);
			}
		}
	}

	private void designUnit() throws TokenStreamException {
		if (LA(1) == LIBRARY) {
			contextItem(ImportInfo.ImportInfoKind.LIBRARY_CLAUSE);
		} else if (LA(1) == USE) {
			contextItem(ImportInfo.ImportInfoKind.USE_CLAUSE);
		} else if (is("context") && isAt(3, "is")) {
			skipUnit("context");
			useContextClauses();
		} else if (is("context")) {
			contextItem(ImportInfo.ImportInfoKind.CONTEXT_CLAUSE);
		} else if (is("entity")) {
			entity();
		} else if (is("architecture")) {
			architecture();
		} else if (is("package")) {
			packageUnit();
		} else if (is("configuration")) {
			skipUnit("configuration");
			useContextClauses();
		} else {
			throw error(LT(1), "design unit expected");
		}
	}

	/**
	 * library_clause ::= library logical_name_list ;<br>
	 * use_clause ::= use selected_name { , selected_name } ;<br>
	 * context_reference ::= context selected_name { , selected_name } ;<br>
	 * The names are kept until the design unit they stand before is started in the model.
	 */
	private void contextItem(ImportInfo.ImportInfoKind kind) throws TokenStreamException {
		consume();
		for (;;) {
			contextClauseLines.add(LT(1).getLine());
			contextClauses.add(name());
			contextClauseKinds.add(kind);
			if (!is(",")) {
				break;
			}
			consume();
		}
		expectSemi();
	}

	/** The context clause read before the design unit being started, with the kind of each of its names */
	private final List<DataType> contextClauses = new ArrayList<DataType>();

	private final List<ImportInfo.ImportInfoKind> contextClauseKinds = new ArrayList<ImportInfo.ImportInfoKind>();

	private final List<Integer> contextClauseLines = new ArrayList<Integer>();

	/**
	 * Every design unit implicitly uses std.standard (the library keeps that use clause); the model
	 * adds it to the unit just started, except in the predefined files themselves.
	 */
	private void useStdStandard() {
		RfLibrary library = project.getCurrentLibrary();
		if (library != null && !RfProject.isPredefined(getFilename())) {
			project.startStdUse(library.getStdPackageImport(), null);
		}
	}

	/** Gives the model the context clause read so far, for the scope just started, and clears it */
	private void useContextClauses() {
		if (project != null) {
			for (int i = 0; i < contextClauses.size(); i++) {
				DataType name = contextClauses.get(i);
				project.startUse(new ArrayList<DataTypeChunk>(name.getTypeName()), compileInfo(),
						contextClauseKinds.get(i), contextClauseLines.get(i), name.getOffset(), null);
			}
		}
		contextClauses.clear();
		contextClauseKinds.clear();
		contextClauseLines.clear();
	}

	/**
	 * entity_declaration ::= entity identifier is entity_header entity_declarative_part
	 * [ begin entity_statement_part ] end [ entity ] [ simple_name ] ;
	 */
	private void entity() throws TokenStreamException {
		Token start = LT(1);
		consume();
		Token name = identifier();
		expect("is");
		RfDefElement def = null;
		if (project != null) {
			def = project.startEntity(name.getText(), compileInfo(), lineInfo(name), comment(start));
			useStdStandard();
		}
		useContextClauses();
		if (is("generic")) {
			consume();
			interfaceList(IRfFieldElement.VHDL_INTERFACE_GENERIC);
			expectSemi();
		}
		if (is("port")) {
			consume();
			interfaceList(IRfFieldElement.VHDL_INTERFACE_PORT);
			expectSemi();
		}
		declarations();
		if (is("begin")) {
			consume();
			concurrentStatements();
		}
		Token end = endOf("entity");
		if (def != null) {
			project.endEntity(def, lineInfo(end));
		}
	}

	/**
	 * architecture_body ::= architecture identifier of entity_name is architecture_declarative_part
	 * begin architecture_statement_part end [ architecture ] [ simple_name ] ;
	 */
	private void architecture() throws TokenStreamException {
		Token start = LT(1);
		consume();
		Token name = identifier();
		expect("of");
		DataType entityName = name();
		expect("is");
		RfDefElement def = null;
		if (project != null) {
			def = project.startArchitecture(name.getText(), compileInfo(), entityName, lineInfo(name), comment(start),
					util.getLanguageSyntax());
			useStdStandard();
		}
		useContextClauses();
		declarations();
		expect("begin");
		concurrentStatements();
		Token end = endOf("architecture");
		if (def != null) {
			project.endArchitecture(def, lineInfo(end));
		}
	}

	/**
	 * package_declaration ::= package identifier is package_declarative_part end [ package ]
	 * [ simple_name ] ;<br>
	 * package_body ::= package body identifier is package_body_declarative_part end
	 * [ package body ] [ simple_name ] ;
	 */
	private void packageUnit() throws TokenStreamException {
		Token start = LT(1);
		consume();
		boolean body = is("body");
		if (body) {
			consume();
		}
		Token name = identifier();
		expect("is");
		if (is("new")) {
			// package instantiation: package p is new lib.generic_pkg generic map (...);
			skipToSemi();
			useContextClauses();
			return;
		}
		RfDefElement def = null;
		boolean generic = false;
		if (project != null) {
			def = body ? project.startPackageBody(name.getText(), compileInfo(), lineInfo(name), comment(start))
					: project.startPackage(name.getText(), compileInfo(), lineInfo(name), comment(start));
			useStdStandard();
		}
		useContextClauses();
		if (is("generic")) {
			generic = true;
			consume();
			interfaceList(IRfFieldElement.VHDL_INTERFACE_GENERIC);
			expectSemi();
			if (is("generic") && isAt(2, "map")) {
				skipToSemi();
			}
		}
		declarations();
		Token end = endOf("package", "body");
		if (def != null) {
			if (body) {
				project.endPackageBody(def, lineInfo(end));
			} else {
				project.endPackage(def, lineInfo(end), generic ? RfPackage.UNINSTANTIATED_PACKAGE
						: RfPackage.SIMPLE_PACKAGE);
			}
		}
	}

	/**
	 * interface_list ::= ( interface_element { ; interface_element } ), with
	 * interface_element ::= [ signal | constant | variable | file ] identifier_list : [ mode ]
	 * subtype_indication [ bus ] [ := static_expression ]; generic lists may also hold types,
	 * subprograms and packages, which are read to their end.
	 */
	private void interfaceList(int interfaceKind) throws TokenStreamException {
		expect("(");
		for (;;) {
			if (isAny("type", "function", "procedure", "impure", "pure", "package")) {
				// a generic type, subprogram or package, up to the ';' or ')' after it
				skipUntil(";", ")");
			} else {
				interfaceElement(interfaceKind);
			}
			if (is(";")) {
				consume();
				continue;
			}
			expect(")");
			return;
		}
	}

	private void interfaceElement(int interfaceKind) throws TokenStreamException {
		Token start = LT(1);
		int kind = interfaceKind == IRfFieldElement.VHDL_INTERFACE_GENERIC ? IRfFieldElement.VHDL_CONSTANT
				: IRfFieldElement.VHDL_SIGNAL;
		if (is("signal")) {
			consume();
			kind = IRfFieldElement.VHDL_SIGNAL;
		} else if (is("constant")) {
			consume();
			kind = IRfFieldElement.VHDL_CONSTANT;
		} else if (is("variable")) {
			consume();
			kind = IRfFieldElement.VHDL_VARIABLE;
		} else if (is("file")) {
			consume();
			kind = IRfFieldElement.VHDL_FILE;
		}
		List<Token> names = identifierList();
		expect(":");
		String mode = null;
		if (isAny("in", "out", "inout", "buffer", "linkage")) {
			mode = LT(1).getText();
			consume();
		}
		DataType dataType = subtypeIndication();
		if (is("bus")) {
			consume();
		}
		String initialValue = null;
		if (is(":=")) {
			consume();
			initialValue = expressionText(true);
		}
		if (project == null) {
			return;
		}
		LineInfo end = lineInfo(LT(1));
		for (Token name : names) {
			if (interfaceKind == IRfFieldElement.VHDL_INTERFACE_PORT) {
				project.startPort(name.getText(), compileInfo(), mode == null ? "in" : mode, dataType, initialValue,
						lineInfo(name), end, comment(start));
			} else {
				project.startVariable(name.getText(), compileInfo(), interfaceKind, kind, mode, dataType,
						initialValue, lineInfo(name), end, comment(start));
			}
		}
	}

	/**
	 * The declarations of a declarative part, up to the begin or end that closes it.
	 */
	private void declarations() throws TokenStreamException {
		while (LA(1) != EOF && !is("begin") && !is("end")) {
			try {
				declaration();
			} catch (SyntaxError e) {
				recover(e);
			}
		}
	}

	private void declaration() throws TokenStreamException {
		if (is("signal")) {
			objectDeclaration(IRfFieldElement.VHDL_SIGNAL);
		} else if (is("constant")) {
			objectDeclaration(IRfFieldElement.VHDL_CONSTANT);
		} else if (is("variable")) {
			objectDeclaration(IRfFieldElement.VHDL_VARIABLE);
		} else if (is("shared") && isAt(2, "variable")) {
			consume();
			objectDeclaration(IRfFieldElement.VHDL_SHARED);
		} else if (isAny("function", "procedure", "impure", "pure")) {
			subprogram();
		} else if (is("type")) {
			typeDeclaration();
		} else if (is("subtype")) {
			subtypeDeclaration();
		} else if (is("component")) {
			component();
		} else if (is("package")) {
			packageUnit();
		} else if (LA(1) == USE) {
			contextItem(ImportInfo.ImportInfoKind.USE_CLAUSE);
			useContextClauses();
		} else if (is("for")) {
			// configuration specification: for u : comp use entity work.e; [end for;]
			skipToSemi();
			if (is("end") && isAt(2, "for")) {
				skipToSemi();
			}
		} else {
			// subtype, alias, attribute, file, use, disconnect, group and the like
			skipToSemi();
		}
	}

	/**
	 * signal_declaration ::= signal identifier_list : subtype_indication [ signal_kind ]
	 * [ := expression ] ; and the same for constants, variables and shared variables.
	 */
	private void objectDeclaration(int kind) throws TokenStreamException {
		Token start = LT(1);
		consume();
		List<Token> names = identifierList();
		expect(":");
		DataType dataType = subtypeIndication();
		if (is("register") || is("bus")) {
			consume();
		}
		String initialValue = null;
		if (is(":=")) {
			consume();
			initialValue = expressionText(false);
		}
		Token end = LT(1);
		expectSemi();
		if (project != null) {
			for (Token name : names) {
				project.startVariable(name.getText(), compileInfo(), IRfFieldElement.VHDL_INTERFACE_NONE, kind, null,
						dataType, initialValue, lineInfo(name), lineInfo(end), comment(start));
			}
		}
	}

	/**
	 * subprogram_declaration ::= subprogram_specification ; and subprogram_body ::=
	 * subprogram_specification is subprogram_declarative_part begin subprogram_statement_part end
	 * [ subprogram_kind ] [ designator ] ;
	 */
	private void subprogram() throws TokenStreamException {
		Token start = LT(1);
		if (isAny("impure", "pure")) {
			consume();
		}
		boolean procedure = is("procedure");
		consume();
		Token name = LT(1);
		if (LA(1) != VhdlLexer.IDENTIFIER && LA(1) != VhdlLexer.STRING_LITERAL) {
			throw error(name, "subprogram designator expected");
		}
		consume();
		if (is("generic")) {
			// generic subprogram: its generic list is read and left out of the model
			consume();
			skipParens();
		}
		if (is("parameter")) {
			consume();
		}
		List<ArgInfo> args = new ArrayList<ArgInfo>();
		if (is("(")) {
			parameterList(args);
		}
		DataType result = null;
		if (is("return")) {
			consume();
			result = name();
		}
		skipUntil(";", "is");
		boolean body = is("is") && !isAt(2, "new");
		RfDefElement def = null;
		if (project != null && (body || is(";"))) {
			def = project.startFunction(name.getText(), compileInfo(), procedure, RfFunction.SIMPLE_SUBPROGRAM, result,
					args, null, body, lineInfo(name), lineInfo(LT(1)), null, comment(start), false);
		}
		if (is(";")) {
			Token end = LT(1);
			consume();
			if (def != null) {
				project.endFunction(def, lineInfo(end));
			}
			return;
		}
		consume();
		if (is("new")) {
			// subprogram instantiation
			skipToSemi();
			return;
		}
		declarations();
		expect("begin");
		sequentialStatements();
		Token end = endOf("function", "procedure");
		if (def != null) {
			project.endFunction(def, lineInfo(end));
		}
	}

	/**
	 * formal_parameter_list ::= ( interface_element { ; interface_element } ): each parameter of a
	 * subprogram as an argument for the model.
	 */
	private void parameterList(List<ArgInfo> args) throws TokenStreamException {
		expect("(");
		for (;;) {
			Token start = LT(1);
			int kind = 0;
			if (isAny("signal", "constant", "variable", "file")) {
				String text = LT(1).getText();
				kind = "signal".equals(text) ? IRfFieldElement.VHDL_SIGNAL
						: "constant".equals(text) ? IRfFieldElement.VHDL_CONSTANT
						: "variable".equals(text) ? IRfFieldElement.VHDL_VARIABLE : IRfFieldElement.VHDL_FILE;
				consume();
			}
			List<Token> names = identifierList();
			expect(":");
			String mode = null;
			if (isAny("in", "out", "inout", "buffer", "linkage")) {
				mode = LT(1).getText();
				consume();
			}
			DataType dataType = subtypeIndication();
			if (is("bus")) {
				consume();
			}
			String initialValue = null;
			if (is(":=")) {
				consume();
				initialValue = expressionText(true);
			}
			for (Token name : project == null ? new ArrayList<Token>() : names) {
				args.add(new ArgInfo(name.getText(), kind, mode == null ? "in" : mode, dataType, initialValue,
						lineInfo(name), comment(start)));
			}
			if (is(";")) {
				consume();
				continue;
			}
			expect(")");
			return;
		}
	}

	/**
	 * component_declaration ::= component identifier [ is ] [ generic_clause ] [ port_clause ]
	 * end component [ simple_name ] ;
	 */
	private void component() throws TokenStreamException {
		Token start = LT(1);
		consume();
		Token name = identifier();
		if (is("is")) {
			consume();
		}
		RfDefElement def = null;
		if (project != null) {
			def = project.startComponent(name.getText(), compileInfo(), lineInfo(name), comment(start));
		}
		if (is("generic")) {
			consume();
			interfaceList(IRfFieldElement.VHDL_INTERFACE_GENERIC);
			expectSemi();
		}
		if (is("port")) {
			consume();
			interfaceList(IRfFieldElement.VHDL_INTERFACE_PORT);
			expectSemi();
		}
		Token end = endOf("component");
		if (def != null) {
			project.endComponent(def, lineInfo(end));
		}
	}

	/**
	 * type_declaration ::= type identifier [ is type_definition ] ; where records, protected types
	 * and their bodies end with end record / end protected [ body ].
	 */
	private void typeDeclaration() throws TokenStreamException {
		Token start = LT(1);
		consume();
		Token name = identifier();
		if (!is("is")) {
			expectSemi();
			return;
		}
		consume();
		if (is("record")) {
			// record_type_definition ::= record element_declaration { element_declaration } end
			// record [ simple_name ], with element_declaration ::= identifier_list : subtype_indication ;
			RfDefElement def = startType(name, start, RfType.TypeKind.IS_RECORD);
			consume();
			while (LA(1) != EOF && !is("end")) {
				try {
					recordElement();
				} catch (SyntaxError e) {
					recover(e);
				}
			}
			Token end = endOf("record");
			if (def != null) {
				project.endType(def, lineInfo(end), RfType.TypeKind.IS_RECORD, null);
			}
		} else if (is("protected")) {
			consume();
			if (is("body")) {
				consume();
			}
			declarations();
			endOf("protected", "body");
		} else if (is("(")) {
			// enumeration_type_definition ::= ( enumeration_literal { , enumeration_literal } )
			RfDefElement def = startType(name, start, RfType.TypeKind.IS_ENUM_SCALAR);
			consume();
			int position = 0;
			while (LA(1) != EOF && !is(")")) {
				Token literal = LT(1);
				consume();
				if (def != null) {
					project.startEnum(literal.getText(), compileInfo(), position, IRfFieldElement.VHDL_ENUM_ELEMENT,
							lineInfo(literal), null);
				}
				position++;
				if (is(",")) {
					consume();
				}
			}
			expect(")");
			endType(def, RfType.TypeKind.IS_ENUM_SCALAR);
		} else if (is("array")) {
			// array_type_definition ::= array ( index_subtype_definition { , ... } ) of
			// element_subtype_indication, unbounded (range <>), or array index_constraint of ...
			consume();
			boolean unbounded = false;
			for (int i = 1; !unbounded && !isAt(i, "of") && LT(i).getType() != EOF; i++) {
				unbounded = isAt(i, "<>");
			}
			skipParens();
			expect("of");
			DataType element = subtypeIndication();
			RfType.TypeKind kind = unbounded ? RfType.TypeKind.IS_UNBOUND_ARRAY : RfType.TypeKind.IS_ARRAY;
			endType(startType(name, start, kind, element), kind);
		} else if (is("range")) {
			// integer, floating and physical types: range constraint [ units ... end units ]
			RfDefElement def = startType(name, start, RfType.TypeKind.IS_NUMERIC_SCALAR);
			if (def != null && isRangeOfLiterals()) {
				new ExpressionReader().range(def);
			}
			skipUntil(";", "units");
			if (is("units")) {
				while (LA(1) != EOF && !is("end")) {
					skipToSemi();
				}
				expect("end");
				expect("units");
				if (LA(1) == VhdlLexer.IDENTIFIER) {
					consume();
				}
			}
			endType(def, RfType.TypeKind.IS_NUMERIC_SCALAR);
		} else {
			skipToSemi();
		}
	}

	/**
	 * range [ sign ] literal to | downto [ sign ] literal of an integer, floating or physical type
	 * declaration, with the next token on range: whether the range is made of two literals, which
	 * the model is given; other ranges are only skipped.
	 */
	private boolean isRangeOfLiterals() throws TokenStreamException {
		int i = isAt(2, "-") || isAt(2, "+") ? 3 : 2;
		if (LT(i).getType() != VhdlLexer.ABSTRACT_LITERAL || !(isAt(i + 1, "to") || isAt(i + 1, "downto"))) {
			return false;
		}
		i += isAt(i + 2, "-") || isAt(i + 2, "+") ? 3 : 2;
		return LT(i).getType() == VhdlLexer.ABSTRACT_LITERAL && (isAt(i + 1, ";") || isAt(i + 1, "units"));
	}

	/** element_declaration ::= identifier_list : element_subtype_definition ; as members of the record type */
	private void recordElement() throws TokenStreamException {
		Token start = LT(1);
		List<Token> names = identifierList();
		expect(":");
		DataType dataType = subtypeIndication();
		Token end = LT(1);
		expectSemi();
		if (project != null) {
			for (Token name : names) {
				project.startVariable(name.getText(), compileInfo(), IRfFieldElement.VHDL_INTERFACE_NONE,
						IRfFieldElement.VHDL_RECORD_ELEMENT, null, dataType, null, lineInfo(name), lineInfo(end),
						comment(start));
			}
		}
	}

	/**
	 * subtype_declaration ::= subtype identifier is subtype_indication ; the subtype in the model
	 * has the type mark of the indication as its base.
	 */
	private void subtypeDeclaration() throws TokenStreamException {
		Token start = LT(1);
		consume();
		Token name = identifier();
		expect("is");
		DataType base = subtypeIndication();
		endType(startType(name, start, RfType.TypeKind.IS_SUBTYPE, base), RfType.TypeKind.IS_SUBTYPE);
	}

	/** Opens a type declaration in the model; null when there is no model to build */
	private RfDefElement startType(Token name, Token start, RfType.TypeKind kind) {
		return startType(name, start, kind, null);
	}

	/** Opens a type declaration with the type it is made of (element type, base type) in the model */
	private RfDefElement startType(Token name, Token start, RfType.TypeKind kind, DataType dataType) {
		return project == null ? null
				: project.startType(name.getText(), compileInfo(), kind, dataType, lineInfo(name), lineInfo(name),
						comment(start));
	}

	/** Reads the ; that ends a type declaration and closes the type in the model */
	private void endType(RfDefElement def, RfType.TypeKind kind) throws TokenStreamException {
		Token end = LT(1);
		expectSemi();
		if (def != null) {
			project.endType(def, lineInfo(end), kind, null);
		}
	}

	/**
	 * The concurrent statements of an architecture, block or generate, up to the end (or the next
	 * alternative of a generate) that closes them.
	 */
	private void concurrentStatements() throws TokenStreamException {
		while (!atStatementListEnd()) {
			try {
				concurrentStatement();
			} catch (SyntaxError e) {
				recover(e);
			}
		}
	}

	/** Whether the next token closes a list of statements: end, elsif, else, when or the end of the file */
	private boolean atStatementListEnd() throws TokenStreamException {
		return LA(1) == EOF || isAny("end", "elsif", "else", "when");
	}

	private void concurrentStatement() throws TokenStreamException {
		Token label = label();
		if (is("postponed") && isAt(2, "process")) {
			consume();
		}
		if (is("process")) {
			process(label);
		} else if (is("block")) {
			consume();
			if (is("(")) {
				skipParens();
			}
			if (is("is")) {
				consume();
			}
			if (is("generic")) {
				skipToSemi();
			}
			if (is("port")) {
				skipToSemi();
			}
			declarations();
			expect("begin");
			concurrentStatements();
			endOf("block");
		} else if (label != null && (is("for") || is("if") || is("case"))) {
			generate();
		} else if (label != null && isInstance()) {
			instance(label);
		} else {
			// signal assignments, assertions, procedure calls
			simpleStatement();
		}
	}

	/**
	 * Whether a labelled statement is a component instantiation: it starts with component, entity
	 * or configuration, or is a name followed by a generic or port map, or is a lone name that
	 * stands for a component.
	 */
	private boolean isInstance() throws TokenStreamException {
		if (isAny("component", "entity", "configuration")) {
			return true;
		}
		if (LA(1) != VhdlLexer.IDENTIFIER) {
			return false;
		}
		int i = 2;
		while (isAt(i, ".") && LT(i + 1) != null && LT(i + 1).getType() == VhdlLexer.IDENTIFIER) {
			i += 2;
		}
		if ((isAt(i, "generic") || isAt(i, "port")) && isAt(i + 1, "map")) {
			return true;
		}
		return isAt(i, ";") && project != null && i == 2 && project.testComponentInstance(new DataType(LT(1).getText()));
	}

	/**
	 * component_instantiation_statement ::= instantiation_label : instantiated_unit
	 * [ generic_map_aspect ] [ port_map_aspect ] ; with instantiated_unit ::= [ component ]
	 * component_name | entity entity_name [ ( architecture_identifier ) ] | configuration
	 * configuration_name
	 */
	private void instance(Token label) throws TokenStreamException {
		IRfAssociatedType.AssocTypeKind kind = IRfAssociatedType.AssocTypeKind.ASSOC_COMPONENT;
		if (is("entity")) {
			kind = IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY;
			consume();
		} else if (is("configuration")) {
			kind = IRfAssociatedType.AssocTypeKind.ASSOC_CONFIGURATION;
			consume();
		} else if (is("component")) {
			consume();
		}
		DataType unit = name();
		if (kind == IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY && is("(")) {
			// the architecture: entity work.e(rtl)
			skipParens();
		}
		RfDefElement def = null;
		if (project != null) {
			def = project.startInstance(label.getText(), compileInfo(), unit, kind, lineInfo(label), comment(label));
		}
		if (is("generic") && isAt(2, "map")) {
			consume();
			consume();
			associationList(HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER, HidQualifierCache.GENERIC_MAP_FORMAL_PART);
		}
		if (is("port") && isAt(2, "map")) {
			consume();
			consume();
			associationList(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER, HidQualifierCache.PORT_MAP_FORMAL_PART);
		}
		Token end = LT(1);
		expectSemi();
		if (def != null) {
			project.endInstance(def, lineInfo(end));
		}
	}

	/**
	 * for_generate_statement, if_generate_statement and case_generate_statement, each with its
	 * alternatives, up to end generate [ label ] ;
	 */
	private void generate() throws TokenStreamException {
		int parameters = loopParameters.size();
		if (is("for")) {
			loopParameters.add(LT(2).getText().toLowerCase());
		}
		try {
			generateAlternatives();
		} finally {
			loopParameters.subList(parameters, loopParameters.size()).clear();
		}
	}

	private void generateAlternatives() throws TokenStreamException {
		boolean isCase = is("case");
		skipTo("generate");
		for (;;) {
			if (isCase && is("when")) {
				consume();
				skipTo("=>");
			}
			generateBody();
			if (is("end") && isAt(2, "generate")) {
				endOf("generate");
				return;
			}
			if (is("end")) {
				// end of an alternative: end [ alternative_label ] ;
				skipToSemi();
			}
			if (is("elsif")) {
				skipTo("generate");
			} else if (is("else")) {
				consume();
				label();
				expect("generate");
			} else if (!(isCase && is("when"))) {
				throw error(LT(1), "'end generate' expected");
			}
		}
	}

	/** generate_statement_body ::= [ block_declarative_part begin ] { concurrent_statement } */
	private void generateBody() throws TokenStreamException {
		if (hasDeclarativePart()) {
			declarations();
			expect("begin");
		}
		concurrentStatements();
	}

	/**
	 * Whether a generate body starts with declarations: it does when a begin comes before the
	 * first statement, at the start of the body or after its declarations.
	 */
	private boolean hasDeclarativePart() throws TokenStreamException {
		return isAny("begin", "signal", "constant", "type", "subtype", "component", "function", "procedure",
				"attribute", "alias", "shared", "file", "for");
	}

	/**
	 * process_statement ::= [ postponed ] process [ ( sensitivity_list ) ] [ is ]
	 * process_declarative_part begin process_statement_part end [ postponed ] process
	 * [ process_label ] ;
	 */
	private void process(Token label) throws TokenStreamException {
		Token start = LT(1);
		consume();
		if (is("(")) {
			skipParens();
		}
		if (is("is")) {
			consume();
		}
		RfDefElement def = null;
		if (project != null) {
			def = project.startProcess(label == null ? null : label.getText(), compileInfo(), false,
					lineInfo(label == null ? start : label), comment(label == null ? start : label));
		}
		declarations();
		expect("begin");
		sequentialStatements();
		Token end = endOf("postponed", "process");
		if (def != null) {
			project.endProcess(def, lineInfo(end));
		}
	}

	/**
	 * The sequential statements of a process or subprogram body, of an if branch, case
	 * alternative or loop, up to the end, elsif, else or when that closes them.
	 */
	private void sequentialStatements() throws TokenStreamException {
		while (!atStatementListEnd()) {
			try {
				sequentialStatement();
			} catch (SyntaxError e) {
				recover(e);
			}
		}
	}

	private void sequentialStatement() throws TokenStreamException {
		label();
		if (is("if")) {
			consume();
			namesUntil("then");
			expect("then");
			sequentialStatements();
			while (is("elsif")) {
				consume();
				namesUntil("then");
				expect("then");
				sequentialStatements();
			}
			if (is("else")) {
				consume();
				sequentialStatements();
			}
			endOf("if");
		} else if (is("case")) {
			consume();
			namesUntil("is");
			expect("is");
			while (is("when")) {
				consume();
				namesUntil("=>");
				expect("=>");
				sequentialStatements();
			}
			endOf("case");
		} else if (is("for") || is("while") || is("loop")) {
			int parameters = loopParameters.size();
			if (is("for")) {
				loopParameters.add(LT(2).getText().toLowerCase());
			}
			try {
				skipTo("loop");
				sequentialStatements();
				endOf("loop");
			} finally {
				loopParameters.subList(parameters, loopParameters.size()).clear();
			}
		} else {
			namesUntil(";");
			expectSemi();
		}
	}

	/**
	 * A concurrent simple statement up to its ';'. A signal assignment target <= expression ; whose
	 * target is a name and whose value is made of names, literals, operators and parentheses is
	 * given to the model as an assignment with the tree of its expression, for the model's checks to
	 * compare the types of the two sides; any other statement gives the model the names it holds.
	 */
	private void simpleStatement() throws TokenStreamException {
		if (project != null && LA(1) == VhdlLexer.IDENTIFIER && !isReservedWord(LT(1).getText()) && isAt(2, "<=")
				&& expressionEnd(3, false) > 0) {
			ExpressionReader reader = new ExpressionReader();
			if (reader.builder != null) {
				reader.assignment();
			}
		}
		namesUntil(";");
		expectSemi();
	}

	/**
	 * Where the expression that starts at the i-th token ends, when it is made of names, literals,
	 * operators and parentheses only (no calls, indexes, attributes, selected names, aggregates,
	 * waveforms or conditions, which are given to the model as names): the index of the ';' that
	 * ends the statement or, in an association list, of the ',' or ')' after the element; -1 for
	 * any other expression.
	 */
	private int expressionEnd(int i, boolean inList) throws TokenStreamException {
		boolean operand = true;
		int depth = 0;
		for (;; i++) {
			Token token = LT(i);
			if (token == null || token.getType() == EOF) {
				return -1;
			}
			String text = token.getText();
			if (operand) {
				if ("(".equals(text)) {
					depth++;
				} else if (UNARY_OPERATORS.contains(text)) {
					continue;
				} else if (token.getType() == VhdlLexer.IDENTIFIER) {
					if (isReservedWord(text) || loopParameters.contains(text.toLowerCase())) {
						return -1;
					}
					operand = false;
				} else if (token.getType() == VhdlLexer.ABSTRACT_LITERAL
						|| token.getType() == VhdlLexer.CHARACTER_LITERAL) {
					operand = false;
				} else {
					return -1;
				}
			} else if (")".equals(text) && depth > 0) {
				depth--;
			} else if (depth == 0 && (inList ? ",".equals(text) || ")".equals(text) : token.getType() == SEMI)) {
				return i;
			} else if (BINARY_OPERATORS.containsKey(text)) {
				operand = true;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Whether the next tokens are an association list ( [ formal => ] actual { , ... } ) whose
	 * formals are simple names and whose actuals are open or expressions {@link #expressionEnd}
	 * accepts.
	 */
	private boolean isSimpleAssociationList() throws TokenStreamException {
		if (!is("(")) {
			return false;
		}
		int i = 2;
		for (;;) {
			if (LT(i).getType() == VhdlLexer.IDENTIFIER && !isReservedWord(LT(i).getText()) && isAt(i + 1, "=>")) {
				i += 2;
			}
			i = isAt(i, "open") ? i + 1 : expressionEnd(i, true);
			if (i < 0 || !(isAt(i, ",") || isAt(i, ")"))) {
				return false;
			}
			if (isAt(i++, ")")) {
				return true;
			}
		}
	}

	/**
	 * generic_map_aspect ::= generic map ( association_list ) and port_map_aspect ::= port map
	 * ( association_list ), from the '(': a list {@link #isSimpleAssociationList} accepts is given to
	 * the model as one association per element (formal => actual, or the actual alone in its
	 * position) with the qualifier of its kind, for the model to connect it and compare the types of
	 * its two sides; any other list gives the model the names it holds.
	 */
	private void associationList(long association, long formalPart) throws TokenStreamException {
		if (project != null && isSimpleAssociationList()) {
			ExpressionReader reader = new ExpressionReader();
			if (reader.builder != null) {
				reader.associations(association, formalPart);
				return;
			}
		}
		namesInParens();
	}

	private static final java.util.Set<String> UNARY_OPERATORS = new java.util.HashSet<String>(
			java.util.Arrays.asList("not", "abs", "+", "-"));

	/**
	 * The binary operators of expressions: for each, its operator type in the model and its
	 * precedence (logical 1, relational 2, shift 3, adding 4, multiplying 5, exponent 6).
	 */
	private static final java.util.Map<String, int[]> BINARY_OPERATORS = new java.util.HashMap<String, int[]>();

	static {
		String[] texts = { "and", "or", "nand", "nor", "xor", "xnor", "=", "/=", "<", "<=", ">", ">=", "?=", "?/=",
				"sll", "srl", "sla", "sra", "rol", "ror", "+", "-", "&", "*", "/", "mod", "rem", "**" };
		int[] types = { 10, 96, 77, 82, 165, 164, 229, 193, 227, 190, 228, 191, 212, 208, 132, 135, 131, 134, 121,
				122, 225, 226, 233, 223, 224, 76, 118, 188 };
		int[] precedences = { 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6 };
		for (int i = 0; i < texts.length; i++) {
			BINARY_OPERATORS.put(texts[i], new int[] { types[i], precedences[i] });
		}
	}

	/**
	 * Reads an assignment or association list whose expressions {@link #expressionEnd} accepted and
	 * gives it to the model as its expression builder expects: the operands first, then each
	 * operator, which takes its operands from the builder and is added to the current scope. The
	 * names are added to the scope as identifiers on the way, as {@link #nameToken} adds them. It
	 * also gives scalar types their ranges. A class of its own, loaded only when a model is built.
	 */
	private final class ExpressionReader {
		final RfHidExpressionBuilder builder = RfHidExpressionBuilder.makeBuilder(project, project, project, false);

		final ParserPath path = new ParserPath(getFilename());

		/** target <= expression, up to (not including) the ';' */
		void assignment() throws TokenStreamException {
			primary();
			Token operator = LT(1);
			consume();
			expression(1);
			operator(operator, operator.getText(), 190, HidOperatorQualifier.IS_CONTINUOUS_ASSIGN.value(),
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			builder.clear();
		}

		/** The association list, from its '(' to its ')' */
		void associations(long association, long formalPart) throws TokenStreamException {
			expect("(");
			for (;;) {
				Token start = LT(1);
				if (isAt(2, "=>")) {
					builder.setQualifiers(HidQualifierCache.FORMAL_PART_QUALIFIER | formalPart);
					primary();
					consume();
				} else {
					builder.addValue(RfHidImplicit.makeImplicit(IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING,
							IHidImplicitConstants.ImplicitType.CONNECTED.id), start.getOffset());
				}
				builder.setQualifiers(HidQualifierCache.ACTUAL_PART_QUALIFIER);
				if (is("open")) {
					builder.addValue(RfHidImplicit.makeImplicit(LT(1).getText(),
							IHidImplicitConstants.ImplicitType.OPEN_UNCONNECTED.id), LT(1).getOffset());
					consume();
				} else {
					expression(1);
				}
				builder.setQualifiers(0L);
				operator(start, "=>", IHidOperatorConstants.OperatorType.ASSOCIATION.id, association,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
				builder.clear();
				if (!is(",")) {
					break;
				}
				consume();
			}
			expect(")");
		}

		/** The operands and operators of precedence minPrecedence or higher, by precedence climbing */
		private void expression(int minPrecedence) throws TokenStreamException {
			unary();
			for (;;) {
				int[] binary = BINARY_OPERATORS.get(LT(1).getText());
				if (binary == null || binary[1] < minPrecedence || LA(1) == SEMI) {
					return;
				}
				Token operator = LT(1);
				consume();
				expression(binary[1] + 1);
				operator(operator, operator.getText(), binary[0], 0L, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			}
		}

		/** [ not | abs | sign ] primary */
		private void unary() throws TokenStreamException {
			Token operator = LT(1);
			if (!UNARY_OPERATORS.contains(operator.getText())) {
				primary();
				return;
			}
			consume();
			unary();
			int type = "not".equals(operator.getText()) ? 83 : "abs".equals(operator.getText()) ? 4
					: BINARY_OPERATORS.get(operator.getText())[0];
			operator(operator, operator.getText(), type, 0L, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR);
		}

		/** A name, a literal or a parenthesized expression */
		private void primary() throws TokenStreamException {
			Token token = LT(1);
			consume();
			if ("(".equals(token.getText())) {
				expression(1);
				expect(")");
			} else if (token.getType() == VhdlLexer.IDENTIFIER) {
				HidOccurrence occurrence = new HidOccurrence(token.getOffset(), token.getOffset(), token.getLine(), 0L,
						null);
				RfHid hid = new RfHid(token.getText(), null, occurrence, compileInfo());
				builder.addIdentifier(IHidHolderConstants.HidRequest.of(hid, path, occurrence, -1, false), null);
			} else {
				builder.addValue(RfHidImplicit.makeImplicit(token.getText(),
						token.getType() == VhdlLexer.CHARACTER_LITERAL ? 181 : 180), token.getOffset());
			}
		}

		/**
		 * Gives the scalar type just started the range {@link #isRangeOfLiterals} accepted, as an
		 * operator over its bounds, from which the type tells floating types from the others; the
		 * tokens are left to be skipped.
		 */
		void range(RfDefElement def) throws TokenStreamException {
			if (!(def.getLastNamedElement() instanceof RfScalarType)) {
				return;
			}
			int i = isAt(2, "-") || isAt(2, "+") ? 3 : 2;
			Token direction = LT(i + 1);
			RfHidOperator range = new RfHidOperator("to".equals(direction.getText()) ? 145 : 38,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, direction.getText(), occurrence(direction),
					compileInfo());
			range.addLHValue(bound(i));
			range.addRHValue(bound(isAt(i + 2, "-") || isAt(i + 2, "+") ? i + 3 : i + 2));
			((RfScalarType) def.getLastNamedElement()).setRange(range);
		}

		/** The literal bound at the i-th token, under a unary operator for the sign before it */
		private IHidObject bound(int i) throws TokenStreamException {
			RfHidImplicit value = RfHidImplicit.makeImplicit(LT(i).getText(), 180);
			Token sign = LT(i - 1);
			if (!"-".equals(sign.getText()) && !"+".equals(sign.getText())) {
				return value;
			}
			RfHidOperator signed = new RfHidOperator(BINARY_OPERATORS.get(sign.getText())[0],
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, sign.getText(), occurrence(sign), compileInfo());
			signed.addLHValue(value);
			return signed;
		}

		private HidOperatorOccurrence occurrence(Token token) {
			return new HidOperatorOccurrence(token.getOffset(), token.getOffset(), token.getLine(), 0L, null);
		}

		/** Gives the model an operator, which takes its operands from those read before it */
		private void operator(Token token, String text, int type, long qualifier,
				IHidOperatorConstants.OperatorKind kind) {
			HidOperatorOccurrence occurrence = occurrence(token);
			occurrence.addQualifier(qualifier);
			RfHidOperator operator = new RfHidOperator(type, kind, text, occurrence, compileInfo());
			builder.addOperator(IHidHolderConstants.OperatorRequest.of(operator, path, occurrence, false));
		}
	}

	// ------------------------------------------------------------------ names and types

	private Token identifier() throws TokenStreamException {
		Token token = LT(1);
		if (token.getType() != VhdlLexer.IDENTIFIER) {
			throw error(token, "identifier expected");
		}
		consume();
		return token;
	}

	/** [ label : ] before a statement: consumes the label and returns it, or returns null */
	private Token label() throws TokenStreamException {
		if (LA(1) != VhdlLexer.IDENTIFIER || !isAt(2, ":")) {
			return null;
		}
		Token label = LT(1);
		consume();
		consume();
		return label;
	}

	private List<Token> identifierList() throws TokenStreamException {
		List<Token> names = new ArrayList<Token>();
		names.add(identifier());
		while (is(",")) {
			consume();
			names.add(identifier());
		}
		return names;
	}

	/** A selected name, such as work.counter or ieee.std_logic_1164.std_logic */
	private DataType name() throws TokenStreamException {
		Token first = LT(1);
		List<DataTypeChunk> chunks = new ArrayList<DataTypeChunk>();
		Token part = identifier();
		chunks.add(new DataTypeChunk(part.getText(), part.getLine(), offset(part)));
		while (is(".") && LA(2) == VhdlLexer.IDENTIFIER) {
			consume();
			part = identifier();
			chunks.add(new DataTypeChunk(part.getText(), part.getLine(), offset(part)));
		}
		return new DataType(chunks, first.getLine(), offset(first));
	}

	/**
	 * subtype_indication ::= [ resolution_indication ] type_mark [ constraint ]: the data type is
	 * the type mark, given the text of its constraint as its range; the resolution function is
	 * read and skipped.
	 */
	private DataType subtypeIndication() throws TokenStreamException {
		if (is("(")) {
			// element resolution: (resolved) std_ulogic_vector
			skipParens();
		} else if (LA(1) == VhdlLexer.IDENTIFIER && LA(2) == VhdlLexer.IDENTIFIER && !isAt(2, "range")
				&& !isAt(2, "is") && !isAt(2, "bus") && !isAt(2, "register") && !isAt(2, "open")) {
			// resolution function: resolved std_ulogic
			consume();
		}
		DataType dataType = name();
		StringBuilder constraint = DataType.qualifiedNameAsString(dataType.getTypeName());
		if (is("(")) {
			consume();
			dataType.setTypeFullName(constraint.append('(').append(expressionText(true)).append(')').toString());
			expect(")");
		} else if (is("range")) {
			while (LA(1) != EOF && !isAny(";", ")", ":=")) {
				constraint.append(' ').append(LT(1).getText());
				skipToken();
			}
			dataType.setTypeFullName(constraint.toString());
		}
		return dataType;
	}

	/** The text of an expression up to a ';', or up to a ')' or ';' closing an interface element */
	private String expressionText(boolean inList) throws TokenStreamException {
		StringBuilder text = new StringBuilder();
		int depth = 0;
		while (LA(1) != EOF) {
			if (depth == 0 && (is(";") || (inList && is(")")))) {
				break;
			}
			if (is("(")) {
				depth++;
			} else if (is(")")) {
				depth--;
			}
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(LT(1).getText());
			consume();
		}
		return text.toString();
	}

	// ------------------------------------------------------------------ token helpers

	/** Whether the next token is the reserved word or delimiter of the given text */
	private boolean is(String text) throws TokenStreamException {
		return isAt(1, text);
	}

	/** Whether the next token is one of the reserved words or delimiters given */
	private boolean isAny(String... texts) throws TokenStreamException {
		for (String text : texts) {
			if (is(text)) {
				return true;
			}
		}
		return false;
	}

	private boolean isAt(int i, String text) throws TokenStreamException {
		Token token = LT(i);
		return token != null && token.getType() != EOF && text.equals(token.getText());
	}

	private void expect(String text) throws TokenStreamException {
		if (!is(text)) {
			throw error(LT(1), "'" + text + "' expected");
		}
		consume();
	}

	private void expectSemi() throws TokenStreamException {
		if (LA(1) != SEMI) {
			throw error(LT(1), "';' expected");
		}
		consume();
	}

	/**
	 * end [ keywords ] [ name ] ; where the keywords are those that may follow end for the
	 * construct, such as end package body p; returns the end token.
	 */
	private Token endOf(String... keywords) throws TokenStreamException {
		Token end = LT(1);
		expect("end");
		for (String keyword : keywords) {
			if (is(keyword)) {
				consume();
			}
		}
		if (LA(1) == VhdlLexer.IDENTIFIER || LA(1) == VhdlLexer.STRING_LITERAL) {
			consume();
		}
		expectSemi();
		return end;
	}

	/**
	 * Reads the tokens of expressions and names up to (not including) the first of the given texts
	 * outside of parentheses, giving the model each name that refers to a declaration.
	 */
	private void namesUntil(String... texts) throws TokenStreamException {
		while (LA(1) != EOF && !isAny(texts)) {
			if (is("(")) {
				namesInParens();
			} else {
				nameToken();
			}
		}
	}

	/** Reads a parenthesized group, giving the model the names in it as {@link #namesUntil} does */
	private void namesInParens() throws TokenStreamException {
		expect("(");
		afterSuffixMark = false;
		while (LA(1) != EOF && !is(")")) {
			if (is("(")) {
				namesInParens();
			} else {
				nameToken();
			}
		}
		expect(")");
	}

	/**
	 * Consumes one token, giving it to the model as an identifier when it names a declaration: an
	 * identifier that is not a reserved word, not the suffix of a selected name or an attribute,
	 * and not the formal before => of an association or aggregate choice.
	 */
	private void nameToken() throws TokenStreamException {
		Token token = LT(1);
		consume();
		if (token.getType() == VhdlLexer.IDENTIFIER && !isReservedWord(token.getText()) && !is("=>")
				&& !afterSuffixMark && !loopParameters.contains(token.getText().toLowerCase())) {
			addIdentifier(token);
		}
		afterSuffixMark = ".".equals(token.getText()) || "'".equals(token.getText());
	}

	/**
	 * The parameters of the loops and for generate statements being read, which the model does
	 * not declare: names that stand for them are not given to it.
	 */
	private final List<String> loopParameters = new ArrayList<String>();

	/** Whether the token read last was a '.' or a tick, so that the next name is a suffix or attribute */
	private boolean afterSuffixMark;

	private static boolean isReservedWord(String text) {
		return RESERVED_WORDS.contains(text.toLowerCase());
	}

	private static final java.util.Set<String> RESERVED_WORDS = new java.util.HashSet<String>(
			java.util.Arrays.asList(PrefConst.DEFAULT_KEYWORDS.split(";")));

	/** Adds a name read in an expression to the current scope of the model, to be resolved by its checks */
	private void addIdentifier(Token token) {
		if (project != null) {
			Identifiers.add(project, token, compileInfo(), getFilename());
		}
	}

	/**
	 * Gives the model the names read in expressions. A class of its own, loaded only when a model
	 * is built, so that checking the syntax alone needs none of the model's identifier classes.
	 */
	private static final class Identifiers {
		static void add(RfProject project, Token token, VhdlCompileInfo compileInfo, String fileName) {
			HidOccurrence occurrence = new HidOccurrence(token.getOffset(), token.getOffset(), token.getLine(), 0L,
					null);
			RfHid hid = new RfHid(token.getText(), null, occurrence, compileInfo);
			project.addIdentifier(IHidHolderConstants.HidRequest.of(hid, new ParserPath(fileName), occurrence, -1,
					false), null);
		}
	}

	/** Consumes one token, or a whole parenthesized group */
	private void skipToken() throws TokenStreamException {
		if (is("(")) {
			skipParens();
		} else {
			consume();
		}
	}

	private void skipParens() throws TokenStreamException {
		int depth = 0;
		do {
			if (LA(1) == EOF) {
				throw error(LT(1), "')' expected");
			}
			if (is("(")) {
				depth++;
			} else if (is(")")) {
				depth--;
			}
			consume();
		} while (depth > 0);
	}

	/** Consumes tokens up to and including the next ';' outside of parentheses */
	private void skipToSemi() throws TokenStreamException {
		while (LA(1) != EOF && LA(1) != SEMI) {
			skipToken();
		}
		expectSemi();
	}

	/** Consumes tokens up to and including the given word outside of parentheses */
	private void skipTo(String text) throws TokenStreamException {
		skipUntil(text);
		expect(text);
	}

	/** Consumes tokens, a parenthesized group at a time, up to (not including) the first of the given texts */
	private void skipUntil(String... texts) throws TokenStreamException {
		while (LA(1) != EOF && !isAny(texts)) {
			skipToken();
		}
	}

	/**
	 * Skips a unit that ends with end [ keyword ] [ name ] ;, such as a configuration, context or
	 * component, with the nested for ... end for; of a configuration.
	 */
	private void skipUnit(String keyword) throws TokenStreamException {
		int depth = 0;
		while (LA(1) != EOF) {
			if (is("end")) {
				if (isAt(2, "for")) {
					depth--;
				} else if (depth <= 0) {
					endOf(keyword);
					return;
				}
				skipToSemi();
			} else if (is("for")) {
				depth++;
				consume();
			} else {
				skipToken();
			}
		}
		throw error(LT(1), "'end " + keyword + "' expected");
	}

	private static int offset(Token token) {
		return token == null ? -1 : token.getOffset();
	}

	// ------------------------------------------------------------------ model and problems

	private LineInfo lineInfo(Token token) {
		return new LineInfo(token.getLine(), token.getOffset(), token.getOffset());
	}

	private VhdlCompileInfo compileInfo() {
		return util.getCurrentFileCompileInfo();
	}

	private CommentBlock comment(Token token) {
		return util.getCommentAtLine(new ParserPath(getFilename()), token.getLine(), true, true);
	}

	private SyntaxError error(Token token, String message) {
		String found = token == null || token.getType() == EOF ? "end of file" : "'" + token.getText() + "'";
		return new SyntaxError(token, message + ", found " + found);
	}

	/**
	 * Reports a syntax error and goes on past the next ';' (or to the end of the file), so that the
	 * enclosing list always makes progress.
	 */
	private void recover(SyntaxError e) throws TokenStreamException {
		Token token = e.token;
		String text = token.getText();
		util.reportError(VhdlUtil.SEVERITY_ERROR, getFilename(), util.getLanguageSyntax(), token.getLine(),
				token.getOffset(), text == null ? 0 : text.length(), e.getMessage());
		while (LA(1) != EOF && LA(1) != SEMI) {
			consume();
		}
		if (LA(1) == SEMI) {
			consume();
		}
	}
}
