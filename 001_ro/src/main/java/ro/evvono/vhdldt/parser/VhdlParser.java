package ro.evvono.vhdldt.parser;

import antlr.LLkParser;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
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
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVUnit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidExpressionBuilder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * VHDL parser: recursive descent over the tokens of a {@link VhdlLexerStack}. It reads the design
 * units of a design file (entities, architectures, packages and package bodies, configurations,
 * contexts and PSL verification units) with their context clauses, the generic and port clauses of
 * entities, the declarations of the declarative parts (signals, constants, variables, types,
 * subprograms, components, aliases, attributes) and the concurrent statements of architecture
 * bodies (processes with their sequential statements, blocks, generate statements, component
 * instances and the simple statements). Expressions and the simple statements are read
 * token by token up to the ';' that ends them, save for the expressions the model is given as trees.
 * <p>
 * The parser builds the reflection model through the start and end calls of {@link RfProject}:
 * entities with their generics and ports, architectures, packages and package bodies with the
 * library, use and context clauses before them, package instantiations (as aliases of the
 * uninstantiated package), signals, constants, variables and files, enumeration, numeric, array,
 * record, access, file and protected types and subtypes (physical types with their units),
 * protected type bodies, components,
 * functions and procedures with their parameters, component and entity instances, processes with
 * their sensitivity lists and the if, case and loop statements in them as action blocks (a for
 * loop declaring its parameter), aliases, attributes, configurations with their rules, contexts and
 * verification units.
 * The names read in statements, conditions and port and generic maps are given to the current
 * scope as identifiers for the model's checks to resolve. Concurrent and sequential signal
 * assignments (conditional and selected ones too, with their waveforms and delays), variable
 * assignments, wait, assertion and report statements (with their on, until, for, report and
 * severity clauses), the conditions of if and case statements and port and generic maps whose targets
 * and expressions are made of names (with their indexes, slices, record elements, calls and
 * attributes), literals (physical ones too), operators, parentheses and aggregates are given to it
 * as assignments, statements, conditions and associations over expression trees, from which its checks tell the drivers and
 * loads of signals and compare types; the range of a scalar type made of two literals is given to
 * the type. Without a project it only checks the syntax. Syntax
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
		// Lookahead of 2 for LLkParser; the scans below also call LT(i) much further ahead.
		super(lexer, 2);
	}

	/**
	 * design_file ::= design_unit { design_unit }
	 */
	public void parseDesignFile() throws RecognitionException, TokenStreamException {
		if (project != null) {
			// One module per file, started before its first design unit.
			project.startModule(getFilename(), libraryName, util.getLanguageSyntax(), util.isVendorLibrary());
		}
		while (LA(1) != EOF) {
			try {
				designUnit();
			} catch (SyntaxError e) {
				// A syntax error in a unit skips to the next ';'. The loop then goes on with
				// whatever follows.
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
			context();
		} else if (is("context")) {
			contextItem(ImportInfo.ImportInfoKind.CONTEXT_CLAUSE);
		} else if (is("entity")) {
			entity();
		} else if (is("architecture")) {
			architecture();
		} else if (is("package")) {
			packageUnit();
		} else if (is("configuration")) {
			configuration();
		} else if (isAny("vunit", "vprop", "vmode") && LA(2) == VhdlLexer.IDENTIFIER) {
			verificationUnit();
		} else {
			throw error(LT(1), "design unit expected");
		}
	}

	/**
	 * PSL verification_unit ::= vunit | vprop | vmode identifier [ ( hierarchical_hdl_name ) ]
	 * { ... }: the unit in the model, of its kind, bound to the design or instance path it names
	 * and to the architecture in parentheses after it; its body is read to its closing brace and
	 * left out of the model.
	 */
	private void verificationUnit() throws TokenStreamException {
		Token start = LT(1);
		consume();
		int kind = "vprop".equals(start.getText()) ? RfVUnit.VPROP
				: "vmode".equals(start.getText()) ? RfVUnit.VMODE : RfVUnit.VUNIT;
		Token name = identifier();
		DataType design = null;
		String architecture = null;
		if (is("(")) {
			consume();
			design = name();
			// This reads the architecture after the design name, as in vunit v(top(rtl)).
			if (is("(")) {
				consume();
				architecture = identifier().getText();
				expect(")");
			}
			expect(")");
		}
		RfDefElement def = project == null ? null
				: project.startVUnit(name.getText(), compileInfo(), kind, design == null ? null : design.getTypeName(),
						architecture, lineInfo(name), comment(start));
		useContextClauses();
		expect("{");
		// Braces are counted to find the one that closes the body; everything inside is consumed
		// unread.
		for (int depth = 1; depth > 0;) {
			if (LA(1) == EOF) {
				throw error(LT(1), "'}' expected");
			}
			depth += is("{") ? 1 : is("}") ? -1 : 0;
			// When depth reaches 0, the closing '}' is left unconsumed so it can give the end
			// line.
			if (depth > 0) {
				consume();
			}
		}
		Token end = LT(1);
		consume();
		if (def != null) {
			project.endVUnit(def, lineInfo(end));
		}
	}

	/**
	 * context_declaration ::= context identifier is context_clause end [ context ] [ simple_name ] ;
	 * the context in the model, which holds the library, use and context clauses of its clause
	 */
	private void context() throws TokenStreamException {
		Token start = LT(1);
		consume();
		Token name = identifier();
		expect("is");
		RfDefElement def = project == null ? null
				: project.startContext(name.getText(), compileInfo(), lineInfo(name), comment(start));
		// Each clause is given right after it is read, so the context holds them in order.
		useContextClauses();
		while (LA(1) == LIBRARY || LA(1) == USE || is("context")) {
			contextItem(LA(1) == LIBRARY ? ImportInfo.ImportInfoKind.LIBRARY_CLAUSE
					: LA(1) == USE ? ImportInfo.ImportInfoKind.USE_CLAUSE : ImportInfo.ImportInfoKind.CONTEXT_CLAUSE);
			useContextClauses();
		}
		endLabel(def, "context");
		Token end = endOf("context");
		if (def != null) {
			project.endContext(def, lineInfo(end));
		}
	}

	/**
	 * configuration_declaration ::= configuration identifier of entity_name is
	 * configuration_declarative_part block_configuration end [ configuration ] [ simple_name ] ;
	 * the configuration in the model, under its entity, with its use clauses, attribute
	 * specifications and its {@link #configurationRule rules}
	 */
	private void configuration() throws TokenStreamException {
		Token start = LT(1);
		consume();
		Token name = identifier();
		expect("of");
		DataType entityName = name();
		expect("is");
		RfDefElement def = project == null ? null
				: project.startConfiguration(name.getText(), compileInfo(), entityName, lineInfo(name), comment(start),
						util.getLanguageSyntax());
		// std.standard is used only when a model is built.
		if (def != null) {
			useStdStandard();
		}
		useContextClauses();
		// These declarations have no recovery of their own; an error goes to the design unit's
		// recovery.
		while (!is("for") && !is("end") && LA(1) != EOF) {
			declaration();
		}
		if (is("for")) {
			configurationRule();
		}
		endLabel(def, "configuration");
		Token end = endOf("configuration");
		if (def != null) {
			project.endConfiguration(def, lineInfo(end));
		}
	}

	/**
	 * block_configuration ::= for block_specification { use_clause } { configuration_item } end for ;
	 * and component_configuration ::= for component_specification [ binding_indication ; ]
	 * [ block_configuration ] end for ; with component_specification ::= instantiation_list :
	 * component_name and binding_indication ::= use entity_aspect [ generic_map_aspect ]
	 * [ port_map_aspect ], in a configuration declaration. Each is a rule in the model that holds
	 * its specification, as an operator over the block name, or over the instances (or all, or
	 * others) and the component name, and its binding: a block, or the entity or configuration of
	 * the entity aspect (none for use open or no binding), with the maps of the binding indication
	 * as associations.
	 */
	private void configurationRule() throws TokenStreamException {
		Token start = LT(1);
		consume();
		RfDefElement def = project == null ? null : project.startConfigurationRule(compileInfo(), lineInfo(start));
		// The specification starts after the for. For u1, u2 : comp the scan passes names and
		// commas to the ':' at 4; for all : comp it starts at 2, which is the ':'. For blk it
		// stops at 2 with no ':', which makes it a block specification.
		int i = isAny("all", "others") ? 2 : 1;
		while (isSimpleName(i) || isAt(i, ",")) {
			i++;
		}
		boolean component = isAt(i, ":");
		DataType binding = null;
		IRfAssociatedType.AssocTypeKind kind = IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN;
		// Without a model there is no reader. A block name that nameEnd rejects also gets none,
		// and gives its names instead.
		ExpressionReader reader = project == null || !component && nameEnd(1) < 0 ? null : new ExpressionReader();
		if (reader == null || reader.builder == null) {
			namesUntil("use", "for", "end", ";");
		} else {
			reader.ruleSpecification(component);
		}
		if (!component) {
			kind = IRfAssociatedType.AssocTypeKind.ASSOC_BLOCK;
		}
		if (component && is("use")) {
			consume();
			if (is("entity") || is("configuration")) {
				kind = is("entity") ? IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY
						: IRfAssociatedType.AssocTypeKind.ASSOC_CONFIGURATION;
				consume();
				binding = name();
				if (is("(")) {
					// the architecture of the entity aspect
					skipParens();
				}
			} else {
				// use open
				consume();
			}
			if (is("generic") && isAt(2, "map")) {
				consume();
				consume();
				associationList(HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER, HidQualifierCache.GENERIC_MAP_FORMAL_PART, null);
			}
			if (is("port") && isAt(2, "map")) {
				consume();
				consume();
				associationList(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER, HidQualifierCache.PORT_MAP_FORMAL_PART, null);
			}
			expectSemi();
		}
		// The use clauses of a block configuration are given to the rule just started.
		while (LA(1) == USE) {
			contextItem(ImportInfo.ImportInfoKind.USE_CLAUSE);
			useContextClauses();
		}
		while (is("for")) {
			configurationRule();
		}
		Token end = LT(1);
		expect("end");
		expect("for");
		expectSemi();
		if (def != null) {
			project.endConfigurationRule(def, binding, kind, lineInfo(end));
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
			// The line is taken before name() consumes the name.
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
	 * adds it to the unit just started, save package standard itself (see {@link #packageUnit}).
	 */
	private void useStdStandard() {
		RfLibrary library = project.getCurrentLibrary();
		if (library != null) {
			project.startStdUse(library.getStdPackageImport(), null);
		}
	}

	/** Gives the model the context clause read so far, for the scope just started, and clears it */
	private void useContextClauses() {
		if (project != null) {
			for (int i = 0; i < contextClauses.size(); i++) {
				DataType name = contextClauses.get(i);
				// The model is given a new list of the name's chunks.
				project.startUse(new ArrayList<DataTypeChunk>(name.getTypeName()), compileInfo(),
						contextClauseKinds.get(i), contextClauseLines.get(i), name.getOffset(), null);
			}
		}
		// The clauses are cleared even without a model, so they never carry over to a later unit.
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
			// std.standard is given to the entity after it is started and before its own context
			// clauses.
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
		endLabel(def, "entity");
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
		endLabel(def, "architecture");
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
		// A package instantiation reads its uninstantiated package's name and skips its generic
		// map.
		if (is("new")) {
			// package instantiation: package p is new lib.generic_pkg generic map (...); the model
			// keeps it as an alias of the uninstantiated package, through which its names are used
			consume();
			DataType uninstantiated = name();
			skipUntil(";");
			if (project != null) {
				project.startAlias(name.getText(), compileInfo(), null, uninstantiated,
						IRfFieldElement.VHDL_INTERFACE_NONE, RfAlias.PACKAGE_INSTANTIATION, lineInfo(name),
						lineInfo(LT(1)), comment(start));
			}
			expectSemi();
			// The context clauses before an instantiation are given after its alias is started.
			useContextClauses();
			return;
		}
		RfDefElement def = null;
		boolean generic = false;
		if (project != null) {
			def = body ? project.startPackageBody(name.getText(), compileInfo(), lineInfo(name), comment(start))
					: project.startPackage(name.getText(), compileInfo(), lineInfo(name), comment(start));
			// Package standard in a predefined file does not use itself.
			if (!RfProject.isPredefined(getFilename()) || !"standard".equalsIgnoreCase(name.getText())) {
				useStdStandard();
			}
		}
		useContextClauses();
		if (is("generic")) {
			generic = true;
			consume();
			interfaceList(IRfFieldElement.VHDL_INTERFACE_GENERIC);
			expectSemi();
			// A generic map after a package's generic clause is skipped.
			if (is("generic") && isAt(2, "map")) {
				skipToSemi();
			}
		}
		declarations();
		// The end label is taken before endOf consumes the tokens.
		endLabel(def, "package", "body");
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
	 * subprograms and packages, which are read to their end. The default value of a generic, when
	 * {@link #expressionEnd} accepts it, is also given to the model as its declaration expression.
	 */
	private void interfaceList(int interfaceKind) throws TokenStreamException {
		expect("(");
		for (;;) {
			// Generic types, subprograms and packages are skipped, never given to the model.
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
		// Without a class word, a generic is a constant and a port is a signal.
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
			Token assign = LT(1);
			consume();
			boolean generic = project != null && interfaceKind == IRfFieldElement.VHDL_INTERFACE_GENERIC;
			// Generic defaults are tried first as values ending at a ';'. The last one, closed by
			// the list's ')', gives -1 there and is read again as a list element. In generic (w :
			// natural := 8; d : natural := 4), the default of w ends at the ';' and the default of
			// d at the ')'.
			int end = generic ? expressionEnd(1, false) : -1;
			end = generic && end < 0 ? expressionEnd(1, true) : end;
			// The value must end exactly at the ';' or ')' that closes the element, or it is given
			// only as text.
			ExpressionReader reader = end > 0 && isAny(end, ";", ")") ? new ExpressionReader() : null;
			if (reader != null && reader.builder != null) {
				StringBuilder text = new StringBuilder();
				// The text is rebuilt from the tokens before the reader consumes them, joined by
				// single spaces: w-1 becomes "w - 1".
				for (int i = 1; i < end; i++) {
					text.append(i > 1 ? " " : "").append(LT(i).getText());
				}
				initialValue = text.toString();
				reader.defaultValue(names, assign);
			} else {
				initialValue = expressionText(true);
			}
		}
		// Without a model, an interface element is only checked.
		if (project == null) {
			return;
		}
		LineInfo end = lineInfo(LT(1));
		for (Token name : names) {
			if (interfaceKind == IRfFieldElement.VHDL_INTERFACE_PORT) {
				// A port with no mode is given in.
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
		} else if (is("file")) {
			objectDeclaration(IRfFieldElement.VHDL_FILE);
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
		} else if (is("attribute")) {
			attribute();
		} else if (is("alias")) {
			alias();
		} else {
			// disconnect, group and the like
			skipToSemi();
		}
	}

	/**
	 * attribute_declaration ::= attribute identifier : type_mark ; the attribute in the model, of its
	 * type; attribute_specification ::= attribute attribute_designator of entity_specification is
	 * expression ; gives the model the attribute's name and the names of the expression (the named
	 * entities of the specification, which may be labels or design units, are not given).
	 */
	private void attribute() throws TokenStreamException {
		consume();
		Token name = identifier();
		// A ':' after the name makes this a declaration; otherwise it is a specification.
		if (is(":")) {
			consume();
			DataType type = name();
			expectSemi();
			if (project != null) {
				project.startAttribute(name.getText(), compileInfo(), type, lineInfo(name));
			}
			return;
		}
		addIdentifier(name);
		expect("of");
		// The entity specification is skipped without giving names.
		skipTo("is");
		namesUntil(";");
		expectSemi();
	}

	/**
	 * alias_declaration ::= alias alias_designator [ : subtype_indication ] is name [ signature ] ;
	 * the alias in the model, with its subtype and the selected name it stands for, with the
	 * signature that picks a subprogram among those of that name; an index or slice after the name
	 * that {@link #isSimpleIndexList} accepts is given as the aliased data type's constraints, the
	 * names of any other are given to the model; the alias of a simple name (alias xs : t is s;)
	 * holds its {@link ExpressionReader#aliasDeclaration}.
	 */
	private void alias() throws TokenStreamException {
		Token start = LT(1);
		consume();
		// The designator is consumed unchecked: an identifier, a character literal or an operator
		// symbol.
		Token name = LT(1);
		consume();
		DataType type = null;
		if (is(":")) {
			consume();
			type = subtypeIndication();
		}
		expect("is");
		// object is set only for alias a is name; with a single name.
		Token object = LA(1) == VhdlLexer.IDENTIFIER && LA(2) == SEMI ? LT(1) : null;
		// Only a name starting with an identifier is aliased; for any other, no alias is given to
		// the model.
		DataType aliased = LA(1) == VhdlLexer.IDENTIFIER ? name() : null;
		ExpressionReader reader = project != null && aliased != null && isSimpleIndexList() ? new ExpressionReader() : null;
		if (reader != null && reader.builder != null) {
			// an element or slice of the name (v(15), q(7 downto 0)): the aliased data type's
			// constraints, which the model resolves against the object named as an index or slice
			aliased.setElementConstraints(reader.selects(false));
		}
		if (project != null && aliased != null && is("[")) {
			aliased.setSignature(new ExpressionReader().signature());
		}
		// This gives the names of any index or slice not read as constraints.
		namesUntil(";");
		Token end = LT(1);
		expectSemi();
		if (project != null && aliased != null) {
			RfAlias alias = project.startAlias(name.getText(), compileInfo(), type, aliased, IRfFieldElement.VHDL_INTERFACE_NONE,
					RfAlias.ALIAS, lineInfo(name), lineInfo(end), comment(start));
			ExpressionReader declaration = alias != null && object != null ? new ExpressionReader() : null;
			if (declaration != null && declaration.builder != null) {
				declaration.aliasDeclaration(alias, object);
			}
		}
	}

	/**
	 * signal_declaration ::= signal identifier_list : subtype_indication [ signal_kind ]
	 * [ := expression ] ; and the same for constants, variables and shared variables; a file
	 * declaration's file_open_information is read to the ';'. The initial value of the objects
	 * whose type mark is a simple name is given to the model, when {@link #expressionEnd} accepts
	 * it, as a qualified expression of that type mark, which the model checks against it, and for each
	 * constant also as its declaration expression, from which the elaboration takes its value. A ';'
	 * missing before a reserved word (the next declaration or begin) is reported there.
	 */
	private void objectDeclaration(int kind) throws TokenStreamException {
		Token start = LT(1);
		consume();
		List<Token> names = identifierList();
		expect(":");
		// Only a simple type mark followed by one of these tokens gets a qualified initial value.
		// For signal s : bit := '0'; it is bit; a selected type mark such as
		// ieee.std_logic_1164.std_logic gets none.
		Token mark = LA(1) == VhdlLexer.IDENTIFIER && isAny(2, "(", ":=", ";", "range", "bus", "register") ? LT(1) : null;
		DataType dataType = subtypeIndication();
		if (is("register") || is("bus")) {
			consume();
		}
		if (kind == IRfFieldElement.VHDL_FILE) {
			skipUntil(";");
		}
		String initialValue = null;
		if (is(":=")) {
			Token assign = LT(1);
			consume();
			int end = expressionEnd(1, false);
			// the value ends at its ';', or at a reserved word where its ';' is missing (:= '0' begin)
			Token stop = end > 0 && (LA(end) == SEMI || isReservedWord(LT(end).getText())) ? LT(end) : null;
			ExpressionReader reader = stop != null && project != null && mark != null
					? new ExpressionReader() : null;
			if (stop != null) {
				StringBuilder text = new StringBuilder();
				for (int i = 1; i < end; i++) {
					text.append(i > 1 ? " " : "").append(LT(i).getText());
				}
				initialValue = text.toString();
			}
			if (reader != null && reader.builder != null) {
				// Constants and variables also get declaration expressions; signals and files get
				// only the qualified value.
				reader.initialValue(mark, kind == IRfFieldElement.VHDL_CONSTANT || kind == IRfFieldElement.VHDL_VARIABLE ? names : null,
						assign);
			} else if (stop == null) {
				initialValue = expressionText(false);
			}
			// When no reader ran, the value's tokens before the stop are consumed here. After a
			// reader, LT(1) is already the stop.
			while (stop != null && LA(1) != EOF && LT(1) != stop) {
				consume();
			}
		}
		Token end = LT(1);
		// A reserved word here is reported, not consumed, and the declaration's end line is that
		// word.
		if (LA(1) == VhdlLexer.IDENTIFIER && isReservedWord(end.getText())) {
			// the ';' missing before the reserved word after the declaration (signal s : bit begin)
			// is reported there, and the word is left to what it begins or ends
			util.reportError(VhdlUtil.SEVERITY_ERROR, getFilename(), util.getLanguageSyntax(), end.getLine(),
					end.getOffset(), end.getText().length(), error(end, "';' expected").getMessage());
		} else {
			expectSemi();
		}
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
		// taken before the parameters, whose own comments would take the one above the subprogram
		CommentBlock comment = project == null ? null : comment(start);
		if (isAny("impure", "pure")) {
			consume();
		}
		boolean procedure = is("procedure");
		consume();
		Token name = LT(1);
		// A string literal is the designator of an operator function, as in function "+".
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
		// is new is a subprogram instantiation, not a body.
		boolean body = is("is") && !isAt(2, "new");
		RfDefElement def = null;
		// Only declarations and bodies are started in the model; instantiations are not.
		if (project != null && (body || is(";"))) {
			def = project.startFunction(name.getText(), compileInfo(), procedure, RfFunction.SIMPLE_SUBPROGRAM, result,
					args, null, body, lineInfo(name), lineInfo(LT(1)), null, comment, false);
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
		endLabel(def, "function", "procedure");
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
			// 0 when no class word is written.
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
			// Without a model, no arguments are collected.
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
		// An incomplete type declaration (type t;) is only checked.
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
			// Each record element recovers on its own, up to the next ';'.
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
			// protected_type_declaration ::= protected { declarative_item } end protected [ name ] and
			// protected_type_body ::= protected body { declarative_item } end protected body [ name ]:
			// the type, or the body, in the model holds the declarations
			consume();
			boolean body = is("body");
			RfDefElement def = null;
			if (body) {
				consume();
				def = project == null ? null
						: project.startTypeBody(name.getText(), compileInfo(), RfType.TypeKind.IS_PROTECTED, null,
								lineInfo(name), lineInfo(name), comment(start));
			} else {
				def = startType(name, start, RfType.TypeKind.IS_PROTECTED);
			}
			declarations();
			Token end = endOf("protected", "body");
			if (def != null && body) {
				project.endTypeBody(def, lineInfo(end));
			} else if (def != null) {
				project.endType(def, lineInfo(end), RfType.TypeKind.IS_PROTECTED, null);
			}
		} else if (is("(")) {
			// enumeration_type_definition ::= ( enumeration_literal { , enumeration_literal } )
			RfDefElement def = startType(name, start, RfType.TypeKind.IS_ENUM_SCALAR);
			consume();
			// Positions count from 0 in the order written; commas are optional between literals.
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
			// One <> before of is enough to make the array unbounded, as in array (natural range
			// <>) of bit.
			for (int i = 1; !unbounded && !isAt(i, "of") && LT(i).getType() != EOF; i++) {
				unbounded = isAt(i, "<>");
			}
			List<IHidObject> indexes = project != null && isSimpleIndexList() ? new ExpressionReader().selects(false) : null;
			if (indexes == null) {
				// The parentheses are skipped without a model, or when the list was not accepted.
				skipParens();
			}
			expect("of");
			DataType element = subtypeIndication();
			if (indexes != null) {
				// one index constraint per dimension, which indexed names of the type are counted against
				element.setArrayConstraints(indexes);
			}
			RfType.TypeKind kind = unbounded ? RfType.TypeKind.IS_UNBOUND_ARRAY : RfType.TypeKind.IS_ARRAY;
			// The type is started only after the element is read, and closed at its ';'.
			endType(startType(name, start, kind, element), kind);
		} else if (is("access") || (is("file") && isAt(2, "of"))) {
			// access_type_definition ::= access subtype_indication and file_type_definition ::= file
			// of type_mark, with the designated type
			RfType.TypeKind kind = is("access") ? RfType.TypeKind.IS_ACCESS : RfType.TypeKind.IS_FILE;
			consume();
			if (is("of")) {
				consume();
			}
			endType(startType(name, start, kind, subtypeIndication()), kind);
		} else if (is("range")) {
			// integer, floating and physical types: range constraint [ units ... end units ]
			RfDefElement def = startType(name, start, RfType.TypeKind.IS_NUMERIC_SCALAR);
			if (def != null && isRangeOfLiterals()) {
				new ExpressionReader().range(def);
			}
			skipUntil(";", "units");
			if (is("units")) {
				// the primary unit and the secondary units (ns = 1000 ps;) are the physical units of
				// the type, which physical literals (1 ns) and unit names are resolved against
				consume();
				if (def != null && def.getLastNamedElement() instanceof RfScalarType) {
					((RfScalarType) def.getLastNamedElement()).setHasPhysicalUnits(true);
				}
				// Unit positions count from 0, the primary unit first; each unit is read to its
				// ';'.
				for (int position = 0; LA(1) != EOF && !is("end"); position++) {
					if (def != null && LA(1) == VhdlLexer.IDENTIFIER) {
						project.startEnum(LT(1).getText(), compileInfo(), position, IRfFieldElement.VHDL_PHYSICAL_UNIT,
								lineInfo(LT(1)), null);
					}
					skipToSemi();
				}
				expect("end");
				expect("units");
				// An optional simple name after end units.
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
		// i is the index of the first literal, after an optional sign. For range -10 to 10; the
		// first literal is at 3, the second at 5, and the ';' follows at 6.
		int i = isAt(2, "-") || isAt(2, "+") ? 3 : 2;
		if (LT(i).getType() != VhdlLexer.ABSTRACT_LITERAL || !(isAt(i + 1, "to") || isAt(i + 1, "downto"))) {
			return false;
		}
		// The second bound sits two tokens after the first literal, or three when a sign comes
		// before it.
		i += isAt(i + 2, "-") || isAt(i + 2, "+") ? 3 : 2;
		return LT(i).getType() == VhdlLexer.ABSTRACT_LITERAL && (isAt(i + 1, ";") || isAt(i + 1, "units"));
	}

	/**
	 * Whether the next tokens are the ( index_subtype_definition { , ... } ) or the index constraint
	 * of an array type declaration, each of whose elements is a type mark followed by range <>, or
	 * a name or range of expressions {@link #expressionEnd} accepts, which the model is given.
	 */
	private boolean isSimpleIndexList() throws TokenStreamException {
		if (!is("(")) {
			return false;
		}
		// The first element starts after the '('. For (natural range <>) it ends at the ')' at 5;
		// for (7 downto 0) both bounds are read as a range and end at the ')' as well.
		for (int i = 2;; i++) {
			int end = nameEnd(i);
			if (end > 0 && isAt(end, "range") && isAt(end + 1, "<>")) {
				i = end + 2;
			} else {
				i = expressionEnd(i, true);
				if (i > 0 && (isAt(i, "to") || isAt(i, "downto"))) {
					i = expressionEnd(i + 1, true);
				}
			}
			if (i < 0 || isAt(i, ")")) {
				return i > 0;
			}
			if (!isAt(i, ",")) {
				return false;
			}
		}
	}

	/** element_declaration ::= identifier_list : element_subtype_definition ; as members of the record type */
	private void recordElement() throws TokenStreamException {
		Token start = LT(1);
		List<Token> names = identifierList();
		expect(":");
		DataType dataType = subtypeIndication();
		expectSemi();
		if (project != null) {
			for (Token name : names) {
				project.startRecordElement(name.getText(), compileInfo(), dataType, lineInfo(name), comment(start));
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
	private RfDefElement startType(Token name, Token start, RfType.TypeKind kind) throws TokenStreamException {
		return startType(name, start, kind, null);
	}

	/** Opens a type declaration with the type it is made of (element type, base type) in the model */
	private RfDefElement startType(Token name, Token start, RfType.TypeKind kind, DataType dataType) throws TokenStreamException {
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

	/** Whether the next tokens begin a process: process, or a label and process */
	private boolean atProcess() throws TokenStreamException {
		return is("process") || isAt(2, ":") && isAt(3, "process");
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
			// The guard expression, and the generic and port clauses and maps of a block, are
			// skipped.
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
			generate(label);
		} else if (label != null && isInstance()) {
			instance(label);
		} else {
			// signal assignments, assertions, procedure calls
			simpleStatement(false);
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
		// A lone name (u1 : comp;) is an instance only when the model knows it as a component,
		// which needs a model.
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
		// Only a single architecture name in parentheses is given; any other parentheses are
		// skipped.
		if (kind == IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY && project != null && is("(")
				&& LA(2) == VhdlLexer.IDENTIFIER && isAt(3, ")")) {
			// the architecture: entity work.e(rtl), which the model looks up in the entity as the
			// one constraint of its name
			consume();
			unit.setElementConstraints(java.util.Collections.<IHidObject> singletonList(new ExpressionReader().typeMark()));
			consume();
		} else if (kind == IRfAssociatedType.AssocTypeKind.ASSOC_ENTITY && is("(")) {
			skipParens();
		}
		RfDefElement def = null;
		if (project != null) {
			def = project.startInstance(label.getText(), compileInfo(), unit, kind, lineInfo(label), comment(label));
		}
		if (is("generic") && isAt(2, "map")) {
			consume();
			consume();
			associationList(HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER, HidQualifierCache.GENERIC_MAP_FORMAL_PART, label);
		}
		if (is("port") && isAt(2, "map")) {
			consume();
			consume();
			associationList(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER, HidQualifierCache.PORT_MAP_FORMAL_PART, label);
		}
		Token end = LT(1);
		expectSemi();
		if (def != null) {
			project.endInstance(def, lineInfo(end));
		}
	}

	/**
	 * for_generate_statement, if_generate_statement and case_generate_statement, each with its
	 * alternatives, up to end generate [ label ] ; each alternative is a generate block of the
	 * model under the label (for, if, elsif, else, or a case item), the ones after the first
	 * optional branches; a for generate declares its parameter in its block as a for loop does; the
	 * range of a for generate and the condition of an if or elsif alternative are given to its block
	 * as its {@link #condition} (the for or if condition its elaboration evaluates), and the names
	 * of the case expression and choices to the enclosing scope.
	 */
	private void generate(Token label) throws TokenStreamException {
		boolean isCase = is("case");
		Token start = LT(1);
		IRfActionBlockElement.BlockQualifier kind = is("for") ? IRfActionBlockElement.BlockQualifier.FOR
				: isCase ? IRfActionBlockElement.BlockQualifier.CASE_ITEM : IRfActionBlockElement.BlockQualifier.IF;
		consume();
		Token parameter = null;
		DataType type = null;
		if (kind == IRfActionBlockElement.BlockQualifier.FOR) {
			parameter = identifier();
			expect("in");
			// The range is a type mark only when a (selected) name runs straight to generate or
			// range. for i in bit generate types i as bit, while for i in 0 to 3 generate types it
			// as integer.
			int i = 2;
			while (isAt(i, ".")) {
				i += 2;
			}
			type = LA(1) == VhdlLexer.IDENTIFIER && (isAt(i, "generate") || isAt(i, "range")) ? name() : null;
			if (type != null && is("range")) {
				consume();
			}
		} else if (isCase) {
			namesUntil("generate");
			// The generate after the case expression is consumed here; each when alternative then
			// needs none.
			consume();
		}
		Token keyword = start;
		// optional is false only for the first alternative. Every later elsif, else or when
		// alternative is an optional branch under the same label.
		for (boolean optional = false;; optional = true) {
			if (isCase && is("when")) {
				consume();
				// A VHDL-2008 case generate alternative may carry a label before its choices.
				label();
				namesUntil("=>");
				expect("=>");
			}
			RfDefElement def = project == null ? null
					: project.startBlock(label.getText(), compileInfo(), lineInfo(label), kind, null, optional,
							comment(start));
			if (def != null && parameter != null) {
				project.startVariable(parameter.getText(), compileInfo(), IRfFieldElement.VHDL_INTERFACE_NONE,
						IRfFieldElement.VHDL_LOOP_PARAMETER, null, type == null ? new DataType("integer") : type, null,
						lineInfo(parameter), lineInfo(parameter), null);
			}
			try {
				// A for or if alternative reads its range or condition up to generate. An else
				// reads only the generate. A case alternative has already read its =>.
				if (kind != IRfActionBlockElement.BlockQualifier.ELSE && !isCase && !is("generate")) {
					condition(keyword, "generate", kind == IRfActionBlockElement.BlockQualifier.FOR
							? IHidOperatorConstants.OperatorType.FOR_CONDITION.id : IHidOperatorConstants.OperatorType.IF_CONDITION.id);
				} else if (!isCase) {
					expect("generate");
				}
				generateBody();
			} finally {
				// The block is closed in a finally, so that a syntax error escaping the body still
				// closes it. This keeps the model's start and end calls paired.
				if (def != null) {
					project.endBlock(def, lineInfo(LT(1)), null);
				}
			}
			if (is("end") && isAt(2, "generate")) {
				endOf("generate");
				return;
			}
			// A VHDL-2008 alternative may close with end [ label ]; before the next elsif, else or
			// when.
			if (is("end")) {
				// end of an alternative: end [ alternative_label ] ;
				skipToSemi();
			}
			if (is("elsif")) {
				kind = IRfActionBlockElement.BlockQualifier.ELSIF;
				keyword = LT(1);
				consume();
				label();
			} else if (is("else")) {
				kind = IRfActionBlockElement.BlockQualifier.ELSE;
				consume();
				label();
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
		// An unlabelled for cannot begin a generate, which needs a label, so a for here is a
		// configuration specification. A body whose first declaration starts with another word is
		// read as statements.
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
		RfDefElement def = null;
		if (project != null) {
			def = project.startProcess(label == null ? null : label.getText(), compileInfo(), false,
					lineInfo(label == null ? start : label), comment(label == null ? start : label));
		}
		// true only when the list was given to the model as an event control.
		boolean listGiven = is("(") && sensitivityList();
		if (is("is")) {
			consume();
		}
		declarations();
		expect("begin");
		// The flag is reset for each process and set by its statements and conditions.
		readsNotGiven = false;
		sequentialStatements();
		Token end = endOf("postponed", "process");
		if (def != null) {
			// init is called only when no event control was given, or when some reads were given
			// as names only.
			if ((!listGiven || readsNotGiven) && def.getNamedElement() instanceof RfProcess) {
				// the model's process takes whether it has no sensitivity list to check its reads
				// against: one of all, none (a process that waits in wait statements) or one it was
				// not given; it is also not checked when some of its reads were given as names only
				RfProcess process = (RfProcess) def.getNamedElement();
				process.init(true, process.getName());
			}
			project.endProcess(def, lineInfo(end));
		}
	}

	/**
	 * sensitivity_list ::= ( name { , name } ) or ( all ), from its '(': a list of names
	 * {@link #nameEnd} accepts is given to the model as the process's event control, against which
	 * its checks compare the signals the process reads; any other list gives the model the names it
	 * holds. Returns whether the list was given as an event control.
	 */
	private boolean sensitivityList() throws TokenStreamException {
		// The scan starts at the '('. For (clk, rst), nameEnd(2) is 3 at the ',' and nameEnd(4) is
		// 5 at the ')'. For (all) the scan fails, all being reserved, and its names are given
		// instead.
		int i = 1;
		do {
			i = nameEnd(i + 1);
		} while (i > 0 && isAt(i, ","));
		if (project != null && i > 0 && isAt(i, ")")) {
			ExpressionReader reader = new ExpressionReader();
			if (reader.builder != null) {
				reader.sensitivityList();
				return true;
			}
		}
		namesInParens();
		return false;
	}

	/**
	 * The sequential statements of a process or subprogram body, of an if branch, case
	 * alternative or loop, up to the end, elsif, else or when that closes them, or up to a process,
	 * which begins the next concurrent statement where the end of a process is missing.
	 */
	private void sequentialStatements() throws TokenStreamException {
		// A process ends the list, so a missing end process does not swallow the next process.
		while (!atStatementListEnd() && !atProcess()) {
			try {
				sequentialStatement();
			} catch (SyntaxError e) {
				recover(e);
			}
		}
	}

	private void sequentialStatement() throws TokenStreamException {
		Token label = label();
		if (is("if")) {
			ifStatement(label);
		} else if (is("case")) {
			caseStatement(label);
		} else if (is("for") || is("while") || is("loop")) {
			loopStatement(label);
		} else {
			simpleStatement(true);
		}
	}

	/**
	 * if condition then sequence_of_statements { elsif condition then sequence_of_statements }
	 * [ else sequence_of_statements ] end if [ label ] ; each branch is given to the model as an
	 * action block (if, elsif, else) holding its {@link #condition} and its statements.
	 */
	private void ifStatement(Token label) throws TokenStreamException {
		do {
			Token start = LT(1);
			consume();
			IRfActionBlockElement.BlockQualifier kind = "if".equalsIgnoreCase(start.getText())
					? IRfActionBlockElement.BlockQualifier.IF
					: "elsif".equalsIgnoreCase(start.getText()) ? IRfActionBlockElement.BlockQualifier.ELSIF
							: IRfActionBlockElement.BlockQualifier.ELSE;
			// Only the if branch carries the statement's label.
			RfDefElement def = startActionBlock(kind == IRfActionBlockElement.BlockQualifier.IF ? label : null, start,
					kind);
			if (kind != IRfActionBlockElement.BlockQualifier.ELSE) {
				condition(start, "then", IHidOperatorConstants.OperatorType.IF_CONDITION.id);
			}
			sequentialStatements();
			// Each branch ends at the elsif, else or end that follows its statements.
			endActionBlock(def, LT(1));
		} while (isAny("elsif", "else"));
		endOf("if");
	}

	/**
	 * case [ ? ] expression is case_statement_alternative { case_statement_alternative } end case
	 * [ ? ] [ label ] ; with case_statement_alternative ::= when choices => sequence_of_statements: a case
	 * action block holding its expression as its {@link #condition}, with a case item action block
	 * for each alternative. When the expression was given to the model, choices made of others or
	 * of expressions {@link #expressionEnd} accepts, separated by |, are given to the item as a case
	 * item expression over the case expression and the choices, from which the model checks the
	 * coverage of the choices; other choices give the model the names they hold.
	 */
	private void caseStatement(Token label) throws TokenStreamException {
		Token start = LT(1);
		consume();
		if (is("?")) {
			// case? : the matching case statement of VHDL-2008
			consume();
		}
		RfDefElement def = startActionBlock(label, start, IRfActionBlockElement.BlockQualifier.CASE);
		IHidObject selector = condition(start, "is", IHidOperatorConstants.OperatorType.CASE_CONDITION.id);
		while (is("when")) {
			Token when = LT(1);
			consume();
			RfDefElement item = startActionBlock(null, when, IRfActionBlockElement.BlockQualifier.CASE_ITEM);
			// Choices become a tree only when the case expression itself became one.
			if (selector != null && isSimpleChoices()) {
				new ExpressionReader().caseItem(when, selector);
			}
			// After caseItem the next token is already the =>, so nothing is read here. Otherwise
			// the choices give their names.
			namesUntil("=>");
			expect("=>");
			sequentialStatements();
			endActionBlock(item, LT(1));
		}
		// This also accepts end case?.
		Token end = endOf("case", "?");
		endActionBlock(def, end);
	}

	/**
	 * loop_statement ::= [ iteration_scheme ] loop sequence_of_statements end loop [ label ] ; with
	 * iteration_scheme ::= while condition | for identifier in discrete_range: an action block (for,
	 * while, or forever for a loop with no scheme) holding the statements. A for loop declares its
	 * parameter in it, typed by the type mark of the range, or as an integer when the range is given
	 * by bounds or by a range attribute; the range of a for loop and the condition of a while loop
	 * are given to the block as its loop expression (see {@link #condition}), from which the
	 * elaboration runs the loops of a function.
	 */
	private void loopStatement(Token label) throws TokenStreamException {
		Token start = LT(1);
		Token parameter = null;
		DataType type = null;
		IRfActionBlockElement.BlockQualifier kind = IRfActionBlockElement.BlockQualifier.FOREVER;
		if (is("for")) {
			kind = IRfActionBlockElement.BlockQualifier.FOR;
			consume();
			parameter = identifier();
			expect("in");
			int i = 2;
			while (isAt(i, ".")) {
				i += 2;
			}
			type = LA(1) == VhdlLexer.IDENTIFIER && (isAt(i, "loop") || isAt(i, "range")) ? name() : null;
		} else if (is("while")) {
			kind = IRfActionBlockElement.BlockQualifier.WHILE;
			consume();
		}
		// the block takes its loop parameter and its range or condition as its loop expression
		boolean scheme = kind != IRfActionBlockElement.BlockQualifier.FOREVER;
		// A loop with a scheme opens its block before the parameter is declared, so the parameter
		// goes into that block.
		RfDefElement def = scheme ? startActionBlock(label, start, kind) : null;
		if (def != null && parameter != null) {
			project.startVariable(parameter.getText(), compileInfo(), IRfFieldElement.VHDL_INTERFACE_NONE,
					IRfFieldElement.VHDL_LOOP_PARAMETER, null, type == null ? new DataType("integer") : type, null,
					lineInfo(parameter), lineInfo(parameter), null);
		}
		if (def != null) {
			// reads up to and takes the loop keyword
			condition(start, "loop", parameter != null ? IHidOperatorConstants.OperatorType.FOR_CONDITION.id
					: IHidOperatorConstants.OperatorType.WHILE_CONDITION.id);
		} else {
			int names = namesGiven;
			namesUntil("loop");
			// The names of a while condition given as identifiers only make the process's reads
			// incomplete. Those of a for range do not.
			readsNotGiven |= parameter == null && namesGiven > names;
			// A loop without a scheme, or any loop read without a model, opens its block only
			// here.
			def = scheme ? def : startActionBlock(label, start, kind);
			expect("loop");
		}
		sequentialStatements();
		Token end = endOf("loop");
		endActionBlock(def, end);
	}

	/** Opens an action block of the given kind in the model; null when there is no model to build */
	private RfDefElement startActionBlock(Token label, Token start, IRfActionBlockElement.BlockQualifier kind) {
		// A block with no label is placed at its first token.
		return project == null ? null
				: project.startActionBlock(label == null ? null : label.getText(), compileInfo(), kind,
						lineInfo(label == null ? start : label), null);
	}

	private void endActionBlock(RfDefElement def, Token end) {
		if (def != null) {
			project.endActionBlock(def, lineInfo(end));
		}
	}

	/**
	 * The condition of an if or elsif branch, the expression of a case statement or the range of a
	 * for generate (read as in a list, to its to or downto and on), up to and with the given
	 * keyword (a missing one is reported, and the statement read on): an expression {@link #expressionEnd} accepts is given to the action block just
	 * started as its conditional expression, from which the model's checks tell the clock edges
	 * (c'event, rising_edge(c)) of a process from the signals it reads; any other gives the model the
	 * names it holds; returns the expression given to the model, or null.
	 */
	private IHidObject condition(Token start, String keyword, int type) throws TokenStreamException {
		boolean range = type == IHidOperatorConstants.OperatorType.FOR_CONDITION.id;
		int end = project != null ? expressionEnd(1, range) : -1;
		// A for range goes on after its to or downto: for 0 to n - 1 both bounds are read.
		if (range && end > 0 && isAny(end, "to", "downto")) {
			end = expressionEnd(end + 1, true);
		}
		IHidObject expression = null;
		// The tree is built only when the expression ends exactly at the keyword.
		boolean accepted = end > 0 && isAt(end, keyword);
		if (accepted) {
			ExpressionReader reader = new ExpressionReader();
			if (reader.builder != null) {
				expression = reader.condition(start, type);
			}
		}
		// a missing keyword: the condition ends at a ';' or when, or at an operand right after its
		// last one (if rising_edge(clk) q <= d;), where the error is reported and the keyword taken
		Token missing = null;
		if (!accepted) {
			try {
				int next = checkValueSyntax(1);
				// The keyword is taken as missing before a simple name at the place found. For if
				// rising_edge(clk) q <= d; that place is q.
				missing = next > 0 && isSimpleName(next) ? LT(next) : null;
			} catch (SyntaxError e) {
				// Two operands in a row: the second one is where the keyword is missing.
				missing = e.getMessage().startsWith("operator expected") ? e.token : null;
			}
		}
		int names = namesGiven;
		while (LA(1) != EOF && LT(1) != missing && !isAny(keyword, ";", "when")) {
			if (is("(")) {
				namesInParens();
			} else {
				nameToken();
			}
		}
		readsNotGiven |= namesGiven > names;
		if (is(keyword)) {
			consume();
		} else {
			// The error is reported rather than thrown, so the branch's statements are still read.
			util.reportError(VhdlUtil.SEVERITY_ERROR, getFilename(), util.getLanguageSyntax(), LT(1).getLine(),
					LT(1).getOffset(), LA(1) == EOF ? 0 : LT(1).getText().length(),
					error(LT(1), "'" + keyword + "' expected").getMessage());
		}
		return expression;
	}

	/**
	 * Whether the choices of a case alternative, up to its =>, are others or expressions
	 * {@link #expressionEnd} accepts
	 */
	private boolean isSimpleChoices() throws TokenStreamException {
		for (int i = 1;; i++) {
			// For '0' | '1' =>, the first choice ends at the | at 2. The next choice starts at 3
			// and ends at the => at 4.
			i = isAt(i, "others") ? i + 1 : expressionEnd(i, false);
			if (i < 0 || isAt(i, "=>")) {
				return i > 0;
			}
			if (!isAt(i, "|")) {
				return false;
			}
		}
	}

	/**
	 * A concurrent or sequential simple statement up to its ';'. A signal assignment target <=
	 * expression ; (in a process or subprogram also a variable assignment target := expression ;)
	 * whose target is a name {@link #nameEnd} accepts (a plain, indexed, sliced or record element
	 * target) and whose value is an expression {@link #expressionEnd} accepts is given to the model
	 * as a concurrent, sequential signal or variable assignment with the tree of its expression, from
	 * which the model's checks tell the drivers and loads of signals and compare the types of the two
	 * sides; so is a procedure call that is such a name (p.inc, proc(a, b)), and a selected signal
	 * assignment (with s select y <= a when '1', b when others;) whose selector, target, values and
	 * choices are such; so are a wait, assertion or report statement {@link #isWaitOrAssertion}
	 * accepts, as a wait, assert or report operator over its clauses; a name followed by an
	 * operator other than <= (s = a;), or by := out of a process or subprogram, is a syntax error;
	 * any other statement gives the model the names it holds. A ';' missing before the next
	 * statement or alternative ({@link #checkValueSyntax}, {@link #statementEnd}) is reported there,
	 * the statement read up to it.
	 */
	private void simpleStatement(boolean sequential) throws TokenStreamException {
		int target = nameEnd(1);
		// Any binary operator other than <= after a name target is reported at that operator, as
		// is := outside a process or subprogram. := itself is not among the binary operators.
		if (target > 0 && (BINARY_OPERATORS.containsKey(LT(target).getText()) && !isAt(target, "<=")
				|| !sequential && isAt(target, ":="))) {
			// s = a; s =< a; or a variable assignment out of a process or subprogram
			throw error(LT(target), sequential ? "'<=' or ':=' expected" : "'<=' expected");
		}
		int missing;
		if (target > 0 && (isAt(target, "<=") || sequential && isAt(target, ":="))) {
			// The value starts after <= and after any guarded, transport or inertial.
			missing = checkValueSyntax(valueStart(target + 1));
		} else {
			missing = statementEnd();
		}
		Token stop = missing > 0 ? LT(missing) : null;
		if (project != null && isWaitOrAssertion(missing)) {
			// the model's sensitivity check reads the event controls and conditions of a process,
			// not its assertions and reports
			readsNotGiven |= !is("wait");
			ExpressionReader reader = new ExpressionReader();
			if (reader.builder != null) {
				reader.waitOrAssertion(stop);
			}
		}
		// The selector must end at select, the target at <=, and the waveforms (separated by '|'
		// between choices) at the ';' or where it is missing. An example is with s select y <= a
		// when '1', b when others;.
		if (project != null && is("with")) {
			int i = expressionEnd(2, false);
			i = i > 0 && isAt(i, "select") ? nameEnd(i + 1) : -1;
			int end = i > 0 && isAt(i, "<=") ? expressionEnd(valueStart(i + 1), false) : -1;
			while (end > 0 && isAt(end, "|")) {
				end = expressionEnd(end + 1, false);
			}
			ExpressionReader reader = end > 0 && (LA(end) == SEMI || end == missing) ? new ExpressionReader() : null;
			if (reader != null && reader.builder != null) {
				reader.selectedAssignment(sequential);
			}
		}
		if (project != null && sequential && is("return") && LA(2) != SEMI) {
			int end = expressionEnd(2, false);
			ExpressionReader reader = end > 0 && (LA(end) == SEMI || end == missing) ? new ExpressionReader() : null;
			if (reader != null && reader.builder != null) {
				reader.returnStatement();
			}
		}
		if (project != null && sequential && isAny("exit", "next")) {
			// exit when c has its when at 2; exit l when c has it at 3. exit; and next; end at the
			// ';' at 2.
			int when = isAt(2, "when") ? 2 : 3;
			int end = isAt(when, "when") ? expressionEnd(when + 1, false) : LA(2) == SEMI ? 2 : -1;
			ExpressionReader reader = end > 0 && (LA(end) == SEMI || end == missing) ? new ExpressionReader() : null;
			if (reader != null && reader.builder != null) {
				reader.loopControl();
			}
		}
		// The target's end is the <= or := of an assignment, or the ';' of a procedure call made
		// of one name.
		int i = project != null ? target : -1;
		int end = i > 0 && (isAt(i, "<=") || sequential && isAt(i, ":=")) ? expressionEnd(valueStart(i + 1), false) : -1;
		if (end > 0 && (LA(end) == SEMI || end == missing) || i > 0 && (LA(i) == SEMI || i == missing)) {
			ExpressionReader reader = new ExpressionReader();
			if (reader.builder != null && end > 0) {
				reader.assignment(sequential, stop);
			} else if (reader.builder != null) {
				// a procedure call, whose out arguments the model counts as written
				reader.primary();
				// A procedure call has no operator of its own, so the builder is cleared after its
				// name.
				reader.builder.clear();
			}
		}
		int names = namesGiven;
		// After a reader has run, LT(1) is already the ';' or the stop, and this loop gives
		// nothing more.
		while (LA(1) != EOF && LT(1) != stop && !is(";")) {
			if (is("(")) {
				namesInParens();
			} else {
				nameToken();
			}
		}
		readsNotGiven |= namesGiven > names;
		// The reserved word or next statement is left in place for the construct it begins or
		// ends.
		if (missing > 0) {
			// the ';' missing before the reserved word that ends the value (r <= not r end if;) or
			// before the next statement or alternative (y <= a z <= b;) is reported there, and the
			// word is left to the statement it begins or ends
			util.reportError(VhdlUtil.SEVERITY_ERROR, getFilename(), util.getLanguageSyntax(), LT(1).getLine(),
					LT(1).getOffset(), LT(1).getText().length(), error(LT(1), "';' expected").getMessage());
		} else {
			expectSemi();
		}
	}

	/**
	 * Checks the syntax of the value of an assignment, from its i-th token to the ';' that ends it:
	 * an operator with no operand after it (y <= a and;), no value (y <= ;) and two operands with no
	 * operator between them (y <= a b;) are syntax errors; the check stops, leaving the rest
	 * unchecked, at a token it does not know. Returns the index of a reserved word that follows an
	 * operand out of parentheses and cannot go on the value (y <= a end if;), or of the start of the
	 * next statement or alternative after it ({@link #isStatementEnd}), where its ';' is missing; -1
	 * otherwise.
	 */
	private int checkValueSyntax(int i) throws TokenStreamException {
		// what the token before was: 0 the start of a value, 1 an operand, 2 a binary operator,
		// 3 a '.' or tick before a suffix or attribute
		int before = 0;
		boolean conditional = false;
		// depth counts the parentheses opened in the value. A ')' that would take it below 0
		// closes the list the value stands in.
		for (int depth = 0;; i++) {
			Token token = LT(i);
			if (token == null || token.getType() == EOF) {
				return -1;
			}
			String text = token.getText().toLowerCase();
			// Only a complete operand out of parentheses can end a value at a place where its ';'
			// is missing.
			if (before == 1 && depth == 0 && isStatementEnd(i, conditional)) {
				return i;
			}
			// After a when, an else continues the value instead of beginning a new alternative.
			conditional |= "when".equals(text);
			boolean operand = token.getType() == VhdlLexer.IDENTIFIER && !isReservedWord(text)
					|| token.getType() == VhdlLexer.ABSTRACT_LITERAL || token.getType() == VhdlLexer.CHARACTER_LITERAL
					|| token.getType() == VhdlLexer.STRING_LITERAL || isAny(i, "others", "open", "null", "unaffected");
			if (before == 3 && "(".equals(text)) {
				// the expression of a qualified expression
				depth++;
				before = 0;
			} else if (before == 3) {
				// the suffix of a selected name or an attribute (all, range are reserved words)
				if (token.getType() != VhdlLexer.IDENTIFIER) {
					return -1;
				}
				before = 1;
			} else if (operand) {
				// Two operands in a row are allowed only as a number and its unit (10 ns). For y
				// <= a b; the error is reported at b.
				if (before == 1 && !(token.getType() == VhdlLexer.IDENTIFIER && LA(i - 1) == VhdlLexer.ABSTRACT_LITERAL)) {
					throw error(token, "operator expected");
				}
				before = 1;
			} else if ((".".equals(text) || "'".equals(text)) && before == 1) {
				// After c' or r., the next token must be the suffix or the attribute.
				before = 3;
			} else if ("(".equals(text)) {
				depth++;
				before = 0;
			} else if (token.getType() == SEMI || ")".equals(text) || ",".equals(text) || "=>".equals(text)
					|| "|".equals(text) || isAny(i, "when", "else", "after", "to", "downto")) {
				// A separator or closing token with no operand before it is reported, as in y <= ;
				// or f(a, ).
				if (before != 1) {
					throw error(token, "expression expected");
				}
				// The ';' ends the check, and so does a ')' that has no '(' of its own in the
				// value.
				if (token.getType() == SEMI || ")".equals(text) && --depth < 0) {
					return -1;
				}
				// After a ')' the group is a complete operand; after a separator an operand is
				// due.
				before = ")".equals(text) ? 1 : 0;
			} else if ((UNARY_OPERATORS.contains(text) || isAny(i, "and", "or", "nand", "nor", "xor", "xnor"))
					&& before != 1) {
				// a sign, not, abs, or a logical reduction operator (VHDL-2008)
				before = 0;
			} else if (BINARY_OPERATORS.containsKey(text)) {
				if (before != 1) {
					throw error(token, "expression expected");
				}
				before = 2;
			} else {
				// A token the check does not know stops it. Only a reserved word after a complete
				// operand at depth 0 marks a missing ';': for y <= a end if; this returns the
				// index of end.
				return before == 1 && depth == 0 && token.getType() == VhdlLexer.IDENTIFIER && isReservedWord(text) ? i : -1;
			}
		}
	}

	/** Whether the i-th token is one of the reserved words given */
	private boolean isAny(int i, String... texts) throws TokenStreamException {
		for (String text : texts) {
			if (isAt(i, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the i-th token, after a complete operand out of parentheses, begins the next statement
	 * or alternative where the ';' before it is missing: the target of an assignment (y <= a z <= b;),
	 * not a unit on the line of its value (5 ns <= t), the when of the next case alternative
	 * (y <= a when others =>) or an else after a value with no when before it (y <= a else)
	 */
	private boolean isStatementEnd(int i, boolean conditional) throws TokenStreamException {
		if (isAt(i, "when")) {
			// the choices of a case alternative end at their =>, a condition at an else, a ',' or the ';'
			for (int j = i + 1, depth = 0; LA(j) != SEMI && LA(j) != EOF; j++) {
				depth += isAt(j, "(") ? 1 : isAt(j, ")") ? -1 : 0;
				if (depth == 0 && isAny(j, "=>", ",", "when", "else")) {
					return isAt(j, "=>");
				}
			}
			return false;
		}
		// A name right after a number on the same line is that number's unit (5 ns), not the
		// target of a new statement. A number that ends a line does not join a name on the next
		// line.
		int end = LA(i - 1) == VhdlLexer.ABSTRACT_LITERAL && LT(i).getLine() == LT(i - 1).getLine() ? -1 : nameEnd(i);
		// An else begins the next alternative only when the value has no when before it.
		return isAt(i, "else") && !conditional || end > 0 && isAny(end, "<=", ":=");
	}

	/**
	 * Where the simple statement that starts at the next token and is not an assignment (a wait,
	 * assertion or report statement, a procedure call, a selected assignment) ends before its ';'
	 * when that is missing: the index of the first token out of parentheses that follows an operand
	 * and begins the next statement or alternative ({@link #isStatementEnd}) or is an end or elsif;
	 * -1 when there is none before the ';'.
	 */
	private int statementEnd() throws TokenStreamException {
		boolean conditional = false;
		// Scans up to the ';' without consuming. depth keeps parenthesized arguments from being
		// taken as the end.
		for (int i = 1, depth = 0; LA(i) != SEMI && LA(i) != EOF; i++) {
			depth += isAt(i, "(") ? 1 : isAt(i, ")") ? -1 : 0;
			// The token before must complete an operand: a simple name, a ')', others or a
			// literal. After it, an end or elsif (assert c end if;) or the start of the next
			// statement marks the place.
			if (i > 1 && depth == 0 && (isSimpleName(i - 1) || isAny(i - 1, ")", "others") || LA(i - 1) == VhdlLexer.ABSTRACT_LITERAL
					|| LA(i - 1) == VhdlLexer.CHARACTER_LITERAL || LA(i - 1) == VhdlLexer.STRING_LITERAL)
					&& (isStatementEnd(i, conditional) || isAny(i, "end", "elsif"))) {
				return i;
			}
			// A when seen here makes a later else part of this same statement.
			conditional |= isAt(i, "when");
		}
		return -1;
	}

	/**
	 * Whether the next tokens are a wait statement wait [ on name { , name } ] [ until condition ]
	 * [ for time_expression ] ; with at least one clause, an assertion assert condition
	 * [ report expression ] [ severity expression ] ; or a report statement report expression
	 * [ severity expression ] ; whose names {@link #nameEnd} and expressions {@link #expressionEnd}
	 * accept, up to its ';' or to the missing-th token, where its ';' is missing
	 */
	private boolean isWaitOrAssertion(int missing) throws TokenStreamException {
		// The clauses must come in this order, each at most once. A clause out of order, or a
		// token that is none of them, rejects the statement.
		List<String> clauses = java.util.Arrays.asList(is("wait") ? new String[] { "wait", "on", "until", "for" }
				: new String[] { "assert", "report", "severity" });
		int i = 1;
		// A report statement starts its count at the report clause, so an assert after it is out
		// of order.
		for (int clause = is("report") ? 1 : 0; i > 0 && LA(i) != SEMI && i != missing;) {
			int next = clauses.indexOf(LT(i).getText());
			if (next < clause) {
				return false;
			}
			clause = next + 1;
			if ("on".equals(clauses.get(next))) {
				do {
					i = nameEnd(i + 1);
				} while (i > 0 && isAt(i, ","));
			} else {
				// The word wait is followed directly by its clauses, so the scan moves on to the
				// next token. The words assert and report are followed by a condition or message,
				// which is read as an expression.
				i = next == 0 && is("wait") ? 2 : expressionEnd(i + 1, false);
			}
		}
		// An index of 2 means nothing followed wait, so a bare wait; is not taken. For wait until
		// c; the scan reaches its ';' at 4.
		return i > 2;
	}

	/**
	 * Where the name that starts at the i-th token ends, when it is a simple or selected name
	 * (r.f), with or without an attribute (c'event), followed by one parenthesized list of indexes,
	 * arguments (integer'image(n)) or a slice whose expressions {@link #expressionEnd} accepts, or
	 * by none: the index of the token after it; -1 for any other name (reserved words).
	 */
	private int nameEnd(int i) throws TokenStreamException {
		if (!isSimpleName(i)) {
			return -1;
		}
		// Each round steps over a '.' and the simple name after it. For ieee.numeric_std.unsigned
		// at 1, the loop leaves i at 6, the token after unsigned.
		for (i++; isAt(i, ".") && isSimpleName(i + 1); i += 2) {
			// selected name
		}
		// A name takes one attribute at most, and only when an identifier follows the tick
		// (reserved words such as range come from the lexer as identifiers too). For t'(x) the
		// name ends at the tick.
		if (isAt(i, "'") && LT(i + 1).getType() == VhdlLexer.IDENTIFIER) {
			i += 2;
		}
		if (!isAt(i, "(")) {
			return i;
		}
		// Only the first parenthesized group is read, so for a(1)(2) the index of the second '('
		// is returned. For r.f(1) <= at 1 the result is 7, the index of the <=.
		for (i++;; i++) {
			// a named argument: formal => actual
			i += isSimpleName(i) && isAt(i + 1, "=>") ? 2 : 0;
			i = expressionEnd(i, true);
			if (i > 0 && (isAt(i, "to") || isAt(i, "downto"))) {
				i = expressionEnd(i + 1, true);
			}
			if (i < 0 || isAt(i, ")")) {
				// This gives the index after the ')', or -1 when an element was not accepted.
				return i < 0 ? -1 : i + 1;
			}
			// Any other token between elements, such as the | of a choice list, rejects the name.
			if (!isAt(i, ",")) {
				return -1;
			}
		}
	}

	/** Whether the i-th token is an identifier that is not a reserved word */
	private boolean isSimpleName(int i) throws TokenStreamException {
		Token token = LT(i);
		return token != null && token.getType() == VhdlLexer.IDENTIFIER && !isReservedWord(token.getText());
	}

	/**
	 * Where the expression that starts at the i-th token ends, when it is made of names
	 * {@link #nameEnd} accepts (with their indexes, slices and calls), literals (physical ones with
	 * their unit), operators, parentheses and aggregates whose choices are others, expressions,
	 * ranges or record element names, and qualified expressions
	 * (type_mark'( ... )): the index of the ';' that ends the statement, of the then, is,
	 * generate or loop after a condition (or a generate's or loop's range), of the => or | after a case choice, of the select after the expression
	 * of a selected assignment or of the for, report or severity after a condition of a wait or
	 * assertion statement, or, in an association or index list, of the ',' or ')' after the
	 * element or of the to or downto of a slice, or out of lists of another reserved word after it
	 * (the end before which a ';' is missing); -1 for any other expression. Out of lists, the
	 * waveforms (value after time, separated by commas) and conditional values (when, else) of
	 * signal assignments and the choices (others) of selected ones are accepted too.
	 */
	private int expressionEnd(int i, boolean inList) throws TokenStreamException {
		// Scans ahead without consuming. operand is true while an operand is due: at the start,
		// after an operator, and after a ',', after, when or else that continues a value. depth
		// counts the parentheses opened inside the expression, and terminators count only at depth
		// 0. For q <= a and b; called at 3, it returns 6, the index of the ';'.
		boolean operand = true;
		boolean conditional = false;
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
					// A unary operator leaves an operand still due, so not a, -1 and and v (a
					// reduction) each read as one operand.
					continue;
				} else if ("others".equalsIgnoreCase(text) && (depth > 0 || !inList)) {
					operand = false;
				} else if (token.getType() == VhdlLexer.IDENTIFIER) {
					// For t'(x) the index moves onto the tick. The loop's increment then brings it
					// to the '(', which opens a level as the operand.
					if (isSimpleName(i) && isAt(i + 1, "'") && isAt(i + 2, "(")) {
						// a qualified expression: type_mark'( expression ) or type_mark'aggregate
						i++;
						continue;
					}
					// nameEnd gives the index after the name, and one less here lets the loop's
					// increment land on that token. A name nameEnd rejects makes the whole
					// expression rejected.
					i = nameEnd(i) - 1;
					if (i < 0) {
						return -1;
					}
					operand = false;
				} else if (token.getType() == VhdlLexer.ABSTRACT_LITERAL
						|| token.getType() == VhdlLexer.CHARACTER_LITERAL || token.getType() == VhdlLexer.STRING_LITERAL) {
					// The unit of a physical literal (10 ns) is stepped over with its number,
					// unless the name begins the next statement.
					i += isPhysicalLiteral(i) ? 1 : 0;
					operand = false;
				} else {
					return -1;
				}
			} else if (depth == 0 && !inList && isStatementEnd(i, conditional)) {
				return i;
			} else if (")".equals(text) && depth > 0) {
				depth--;
			} else if (depth == 0 && (inList ? ",".equals(text) || ")".equals(text) || "to".equals(text)
					|| "downto".equals(text) || "generate".equals(text) || "loop".equals(text) : token.getType() == SEMI || "then".equals(text)
							|| "is".equals(text) || "generate".equals(text) || "=>".equals(text) || "|".equals(text) || "select".equals(text) || "for".equals(text)
							|| "report".equals(text) || "severity".equals(text) || "loop".equals(text))) {
				return i;
			} else if (BINARY_OPERATORS.containsKey(text)) {
				operand = true;
			} else if (depth > 0 ? ",".equals(text) || "=>".equals(text) || "|".equals(text) || "to".equals(text)
					|| "downto".equals(text)
					: !inList && (",".equals(text) || "after".equals(text) || "when".equals(text) || "else".equals(text))) {
				operand = true;
				// Once a when has been seen, a later else belongs to this conditional value rather
				// than beginning the next alternative.
				conditional |= "when".equals(text);
			} else {
				// out of lists, a reserved word that cannot go on the expression ends it where its
				// ';' is missing (q <= d end if;)
				return depth == 0 && !inList && token.getType() == VhdlLexer.IDENTIFIER && isReservedWord(text) ? i : -1;
			}
		}
	}

	/**
	 * Where the value of a signal assignment starts, from the i-th token after its <=: after the
	 * guarded of a concurrent assignment and the transport or inertial delay mechanism, if any,
	 * which the model is not given
	 */
	private int valueStart(int i) throws TokenStreamException {
		while (isAt(i, "guarded") || isAt(i, "transport") || isAt(i, "inertial")) {
			i++;
		}
		return i;
	}

	/**
	 * Whether the value of the signal assignment that starts at the next token is one waveform
	 * element with a delay: an after, and neither a when nor a ',', out of parentheses before the ';'
	 */
	private boolean isDelayedValue() throws TokenStreamException {
		boolean after = false;
		for (int i = 1, depth = 0; LA(i) != SEMI && LA(i) != EOF; i++) {
			depth += isAt(i, "(") ? 1 : isAt(i, ")") ? -1 : 0;
			if (depth == 0 && (isAt(i, "when") || isAt(i, ","))) {
				return false;
			}
			after |= depth == 0 && isAt(i, "after");
		}
		return after;
	}

	/**
	 * Whether the literal at the i-th token is an abstract literal followed by the name of a unit (1 ns)
	 * that does not begin the next statement ({@link #isStatementEnd})
	 */
	private boolean isPhysicalLiteral(int i) throws TokenStreamException {
		return LT(i).getType() == VhdlLexer.ABSTRACT_LITERAL && isSimpleName(i + 1) && !isStatementEnd(i + 1, true);
	}

	/**
	 * Whether the next tokens are an association list ( [ formal => ] actual { , ... } ) whose
	 * formals are names {@link #nameEnd} accepts (a port, a slice or element of it) and whose actuals are open or expressions {@link #expressionEnd}
	 * accepts.
	 */
	private boolean isSimpleAssociationList() throws TokenStreamException {
		if (!is("(")) {
			return false;
		}
		int i = 2;
		for (;;) {
			int formal = nameEnd(i);
			if (formal > 0 && isAt(formal, "=>")) {
				// A formal name followed by => is stepped over. A name without one is the actual
				// of a positional element.
				i = formal + 1;
			}
			i = isAt(i, "open") ? i + 1 : expressionEnd(i, true);
			if (i < 0 || !(isAt(i, ",") || isAt(i, ")"))) {
				return false;
			}
			// (a trailing ',' before the ')' is reported when the list is read)
			if (isAt(i++, ")") || isAt(i, ")")) {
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
	private void associationList(long association, long formalPart, Token root) throws TokenStreamException {
		if (project != null && isSimpleAssociationList()) {
			ExpressionReader reader = new ExpressionReader();
			if (reader.builder != null) {
				reader.associations(association, formalPart, root);
				return;
			}
		}
		namesInParens();
	}

	/**
	 * + and - are signs here and binary operators too; the logical operators appear here as
	 * reduction operators.
	 */
	private static final java.util.Set<String> UNARY_OPERATORS = new java.util.HashSet<String>(
			java.util.Arrays.asList("not", "abs", "+", "-", "and", "or", "nand", "nor", "xor", "xnor"));

	/**
	 * The binary operators of expressions: for each, its operator type in the model and its
	 * precedence (logical 1, relational 2, shift 3, adding 4, multiplying 5, exponent 6).
	 */
	private static final java.util.Map<String, int[]> BINARY_OPERATORS = new java.util.HashMap<String, int[]>();

	static {
		// The three arrays are read by index and must keep the same length and order. "?<" to
		// "?>=" take the same types as "<" to ">=".
		String[] texts = { "and", "or", "nand", "nor", "xor", "xnor", "=", "/=", "<", "<=", ">", ">=", "?=", "?/=",
				"?<", "?<=", "?>", "?>=", "sll", "srl", "sla", "sra", "rol", "ror", "+", "-", "&", "*", "/", "mod", "rem", "**" };
		int[] types = { 10, 96, 77, 82, 165, 164, 229, 193, 227, 190, 228, 191, 212, 208, 227, 190, 228, 191, 132, 135, 131, 134, 121,
				122, 225, 226, 233, 223, 224, 76, 118, 188 };
		int[] precedences = { 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6 };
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
		/**
		 * The builder may be null; every caller checks it before reading.
		 */
		final RfHidExpressionBuilder builder = RfHidExpressionBuilder.makeBuilder(project, project, project, false);

		final ParserPath path = new ParserPath(getFilename());

		/**
		 * target <= expression or target := expression, up to (not including) the ';': a concurrent
		 * signal assignment, or in a process or subprogram a sequential signal or variable assignment
		 */
		void assignment(boolean sequential, Token stop) throws TokenStreamException {
			// The target is read first and the value after it. The assignment operator then takes
			// both.
			primary();
			Token operator = LT(1);
			consume();
			while (isAny("guarded", "transport", "inertial")) {
				consume();
			}
			// a single waveform element with a delay gives the assignment two values: the value,
			// which the model checks against the target, and the after operator over the delay
			boolean delayed = isDelayedValue();
			if (delayed) {
				expression(1);
				after();
			} else {
				conditionalWaveforms(stop);
			}
			boolean variable = ":=".equals(operator.getText());
			HidOperatorQualifier qualifier = variable ? HidOperatorQualifier.IS_BLOCKING_ASSIGN
					: sequential ? HidOperatorQualifier.IS_NONBLOCKING_ASSIGN : HidOperatorQualifier.IS_CONTINUOUS_ASSIGN;
			operator(operator, operator.getText(), variable ? 194 : 190, qualifier.value(),
					delayed ? IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR
							: IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			// The builder is cleared after each statement, so nothing read here carries into the
			// next one.
			builder.clear();
		}

		/**
		 * The initial value of an object declaration, up to (not including) its ';': the qualified
		 * operator over the value and the type mark of the object, and for the constants given
		 * their {@link #declarations}
		 */
		void initialValue(Token mark, List<Token> constants, Token assign) throws TokenStreamException {
			Token start = LT(1);
			expression(1);
			// The value is kept before the type mark is pushed, for the declarations below.
			IHidObject value = builder.getLastValue();
			// The type mark is given with the type qualifier; the qualifier is reset so later
			// names are plain.
			builder.setQualifiers(HidQualifierCache.TYPE_QUALIFIER);
			name(mark);
			builder.setQualifiers(0L);
			operator(start, "'", 214, 0L, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			builder.clear();
			if (constants != null) {
				declarations(constants, assign, value, start);
			}
		}

		/**
		 * The default value of the generics named, up to (not including) the ';' or ')' after it,
		 * as their {@link #declarations}
		 */
		void defaultValue(List<Token> names, Token assign) throws TokenStreamException {
			Token start = LT(1);
			expression(1);
			IHidObject value = builder.getLastValue();
			builder.clear();
			declarations(names, assign, value, start);
		}

		/**
		 * alias ... is object; : in the alias, the alias declaration operator over the object's
		 * name, from which the function evaluation declares the alias with the object's value
		 */
		void aliasDeclaration(RfAlias alias, Token object) {
			builder.setOperatorsHolder(alias);
			builder.addValue(RfHidImplicit.makeImplicit(object.getText(), IHidImplicitConstants.ImplicitType.ID.id),
					object.getOffset());
			operator(object, object.getText(), IHidOperatorConstants.OperatorType.NO_TYPE.id,
					HidQualifierCache.IS_ALIAS_DECLARATION_QUALIFIER, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR);
			builder.clear();
		}

		/**
		 * For each name, a declaration expression := over the name and the value, from which the
		 * elaboration takes the value of a constant, or of a generic that no generic map gives
		 */
		private void declarations(List<Token> names, Token assign, IHidObject value, Token start) {
			for (Token name : names) {
				builder.addValue(RfHidImplicit.makeImplicit(name.getText(), IHidImplicitConstants.ImplicitType.ID.id),
						name.getOffset());
				// The same value object is given for every name of the list.
				builder.addValue(value, start.getOffset());
				operator(assign, assign.getText(), 194, HidQualifierCache.IS_DECLARATION_EXPRESSION_QUALIFIER,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
				builder.clear();
			}
		}

		/**
		 * exit [ loop_label ] when condition, next [ loop_label ] when condition, exit; or next;, up
		 * to (not including) the ';': an exit or next operator over its label and a when operator
		 * over the condition; a label left out and a condition left out are the model's empty
		 * implicits (the innermost loop, always), a label given stays a placeholder
		 */
		void loopControl() throws TokenStreamException {
			Token start = LT(1);
			consume();
			// The word after exit or next is its label unless it is when or the ';'.
			boolean label = !is("when") && LA(1) != SEMI;
			if (label) {
				consume();
			}
			builder.addValue(RfHidImplicit.makeImplicit(start.getText(), label ? IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id
					: IHidImplicitConstants.ImplicitType.EMPTY.id), start.getOffset());
			Token when = LT(1);
			if (is("when")) {
				consume();
				expression(1);
				// a condition, whose names the model's sensitivity check reads as those of an if's
				operator(when, when.getText(), 160, HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION.value(),
						IHidOperatorConstants.OperatorKind.UNARY_OPERATOR);
			} else {
				builder.addValue(RfHidImplicit.makeImplicit(when.getText(), IHidImplicitConstants.ImplicitType.EMPTY.id),
						when.getOffset());
			}
			operator(start, start.getText(), "exit".equals(start.getText()) ? 44 : 80, 0L,
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			builder.clear();
		}

		/**
		 * return expression, up to (not including) the ';': a return operator over the expression,
		 * whose value the elaboration takes as the function's result
		 */
		void returnStatement() throws TokenStreamException {
			Token start = LT(1);
			consume();
			builder.addValue(RfHidImplicit.makeImplicit(start.getText(), IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
					start.getOffset());
			expression(1);
			operator(start, start.getText(), 120, 0L, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			builder.clear();
		}

		/**
		 * with expression select target <= selected_waveforms, up to (not including) the ';', with
		 * selected_waveforms ::= waveform when choices { , waveform when choices }: a select
		 * assignment over the selector and an operator over the target and the conditional values,
		 * a when operator over each waveform and its choices, against whose type the model checks
		 * the choices
		 */
		void selectedAssignment(boolean sequential) throws TokenStreamException {
			Token with = LT(1);
			consume();
			expression(1);
			expect("select");
			primary();
			Token operator = LT(1);
			consume();
			while (isAny("guarded", "transport", "inertial")) {
				consume();
			}
			// This marks where the list of when operators starts.
			builder.addValue(RfHidImplicit.makeImplicit("when", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
					LT(1).getOffset());
			for (;;) {
				waveform(false);
				Token when = LT(1);
				expect("when");
				choices();
				operator(when, when.getText(), 160, 0L, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
				if (!is(",")) {
					break;
				}
				consume();
			}
			// The variadic when goes over the alternatives, the <= over the target and that list,
			// and the with over the selector and the assignment.
			operator(operator, "when", 160, 0L, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
			operator(operator, operator.getText(), 190, 0L, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			operator(with, with.getText(), 127, (sequential ? HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN
					: HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN).value(),
					IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			builder.clear();
		}

		/**
		 * conditional_waveforms ::= waveform when condition { else waveform when condition }
		 * [ else waveform ], or a waveform alone, up to the ';': a when operator over each waveform
		 * and its condition, with the last waveform, if it has none, after them in a conditional
		 * value; a single waveform or conditional value stands for itself
		 */
		private void conditionalWaveforms(Token stop) throws TokenStreamException {
			Token start = LT(1);
			builder.addValue(RfHidImplicit.makeImplicit("when", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
					start.getOffset());
			for (;;) {
				waveform(true);
				// A when that is the stop begins the next alternative and is not this value's
				// condition.
				if (is("when") && LT(1) != stop) {
					Token when = LT(1);
					consume();
					expression(1);
					operator(when, when.getText(), 160, 0L, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
				}
				if (!is("else") || LT(1) == stop) {
					break;
				}
				consume();
			}
			operator(start, "when", 160, 0L, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
		}

		/**
		 * waveform ::= waveform_element { , waveform_element } (one element in a selected
		 * assignment, whose commas separate its alternatives), with waveform_element ::= value
		 * [ after time ]: the values, each followed by an after operator over its delay, whose names
		 * are time expressions, in a list; a single value stands for itself
		 */
		private void waveform(boolean elements) throws TokenStreamException {
			Token start = LT(1);
			builder.addValue(RfHidImplicit.makeImplicit(",", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
					start.getOffset());
			for (;;) {
				expression(1);
				if (is("after")) {
					after();
				}
				// In a selected assignment a comma separates alternatives, so only one element is
				// read.
				if (!elements || !is(",")) {
					break;
				}
				consume();
			}
			operator(start, ",", 198, 0L, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
		}

		/** after time_expression: an after operator over the delay, whose names are time expressions */
		private void after() throws TokenStreamException {
			Token after = LT(1);
			consume();
			builder.setQualifiers(HidQualifierCache.TIME_EXPR_QUALIFIER);
			expression(1);
			builder.setQualifiers(0L);
			operator(after, after.getText(), 7, 0L, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR);
		}

		/**
		 * choices ::= choice { | choice }, with choice ::= others | expression | range: others as
		 * its implicit value, a range as a to or downto operator over its bounds, several choices
		 * in a | operator
		 */
		private void choices() throws TokenStreamException {
			Token start = LT(1);
			builder.addValue(RfHidImplicit.makeImplicit("|", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
					start.getOffset());
			for (;;) {
				if (is("others")) {
					builder.addValue(RfHidImplicit.makeImplicit(LT(1).getText(), 97), LT(1).getOffset());
					consume();
				} else {
					expression(1);
					if (isAny("to", "downto")) {
						Token direction = LT(1);
						consume();
						expression(1);
						operator(direction, direction.getText(), "to".equals(direction.getText()) ? 145 : 38, 0L,
								IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
					}
				}
				if (!is("|")) {
					break;
				}
				consume();
			}
			operator(start, "|", 230, 0L, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
		}

		/**
		 * ( expression ) or aggregate ::= ( element_association { , element_association } ) with
		 * element_association ::= [ choices => ] expression, after its '(': an aggregate over its
		 * elements, each named one a pattern value association over its choices and its value; a
		 * parenthesized expression stands for itself
		 */
		private void aggregate(Token start) throws TokenStreamException {
			builder.addValue(RfHidImplicit.makeImplicit(start.getText(),
					IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id), start.getOffset());
			for (;;) {
				Token element = LT(1);
				// a simple name before => may be a record element, which the model resolves
				// against the type of the aggregate
				builder.setQualifiers(isSimpleName(1) && isAt(2, "=>") ? HidQualifierCache.PATTERN_KEY_QUALIFIER : 0L);
				choices();
				builder.setQualifiers(0L);
				if (is("=>")) {
					consume();
					expression(1);
					operator(element, "=>", IHidOperatorConstants.OperatorType.ASSOCIATION.id,
							HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
				}
				if (!is(",")) {
					break;
				}
				consume();
			}
			expect(")");
			operator(start, ",", 198, HidQualifierCache.IS_AGGREGATE_QUALIFIER,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
		}

		/**
		 * The specification of a configuration rule, after its for: a block name (with its index) as
		 * a unary operator, or the instantiation list (all, others, or labels) and the component name
		 * as a binary operator
		 */
		void ruleSpecification(boolean component) throws TokenStreamException {
			Token start = LT(1);
			if (component) {
				if (isAny("all", "others")) {
					builder.addValue(RfHidImplicit.makeImplicit(LT(1).getText(), is("all") ? 9 : 97), LT(1).getOffset());
					consume();
				} else {
					// A list operator is built only for two labels or more.
					boolean list = isAt(2, ",");
					if (list) {
						builder.addValue(RfHidImplicit.makeImplicit(",", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
								start.getOffset());
					}
					for (;;) {
						Token label = identifier();
						name(label);
						if (!is(",")) {
							break;
						}
						consume();
					}
					if (list) {
						operator(start, ",", IHidOperatorConstants.OperatorType.SELECT_LIST.id, 0L,
								IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
					}
				}
				expect(":");
			}
			Token name = identifier();
			name(name);
			operator(start, "for", IHidOperatorConstants.OperatorType.CONFIG_RULE_SPECIFICATION.id, 0L,
					component ? IHidOperatorConstants.OperatorKind.BINARY_OPERATOR
							: IHidOperatorConstants.OperatorKind.UNARY_OPERATOR);
			builder.clear();
		}

		/**
		 * A condition or case expression, or the range of a for generate (bound to|downto bound, or
		 * a name such as a'range), as the operand of a conditional expression operator of the given
		 * type, up to (not including) the keyword after it
		 */
		IHidObject condition(Token start, int type) throws TokenStreamException {
			expression(1);
			if (isAny("to", "downto")) {
				Token direction = LT(1);
				consume();
				expression(1);
				operator(direction, direction.getText(), "to".equals(direction.getText()) ? 145 : 38, 0L,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			}
			IHidObject expression = builder.getLastValue();
			// the range or condition of a loop statement (ended by loop) is its loop expression; a
			// while condition is also a conditional expression, whose names the model's sensitivity
			// check reads as those of an if's
			long whileCondition = type == IHidOperatorConstants.OperatorType.WHILE_CONDITION.id
					? HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION.value() : 0L;
			// A range or condition ended by loop is a loop expression. A while condition is also a
			// conditional one; every other condition is only conditional.
			operator(start, start.getText(), type, is("loop") ? HidOperatorQualifier.IS_LOOP_EXPRESSION.value() | whileCondition
					: HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION.value(), IHidOperatorConstants.OperatorKind.UNARY_OPERATOR);
			builder.clear();
			return expression;
		}

		/**
		 * A wait, assertion or report statement {@link #isWaitOrAssertion} accepted, up to (not
		 * including) its ';': a wait operator, an event control from which the model's checks tell
		 * the clock edges of a process that waits, over its on clause (an event control or operator
		 * over its names), its until clause (over the condition) and its for clause (a timeout over
		 * the delay, whose names are time expressions), or an assert or report operator over the
		 * condition or message and its report and severity clauses (each over its expression)
		 */
		void waitOrAssertion(Token stop) throws TokenStreamException {
			Token start = LT(1);
			int operands = 0;
			if (is("wait")) {
				consume();
			}
			// The assert or report word is itself the first clause; wait was consumed above.
			for (; LA(1) != SEMI && LT(1) != stop; operands++) {
				Token clause = LT(1);
				consume();
				if ("on".equals(clause.getText())) {
					builder.addValue(RfHidImplicit.makeImplicit(clause.getText(),
							IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id), clause.getOffset());
					for (;;) {
						Token token = LT(1);
						consume();
						name(token);
						if (!is(",")) {
							break;
						}
						consume();
					}
					operator(clause, clause.getText(), IHidOperatorConstants.OperatorType.EVENT_CONTROL_OR.id, 0L,
							IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
					continue;
				}
				builder.setQualifiers("for".equals(clause.getText()) ? HidQualifierCache.TIME_EXPR_QUALIFIER : 0L);
				expression(1);
				builder.setQualifiers(0L);
				int type = "until".equals(clause.getText()) ? 151 : "for".equals(clause.getText())
						? IHidOperatorConstants.OperatorType.WAIT_TIMEOUT_CLAUSE.id
						: "severity".equals(clause.getText()) ? 128 : clause != start ? 119 : 0;
				if (type != 0) {
					operator(clause, clause.getText(), type, 0L, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR);
				}
			}
			boolean wait = "wait".equals(start.getText());
			// The kind follows the operand count: one unary, two binary, more ternary. assert c
			// report "m" severity error; has three operands.
			operator(start, start.getText(), wait ? 159 : "assert".equals(start.getText()) ? 13 : 119,
					wait ? HidOperatorQualifier.IS_EVENT_CONTROL.value() : 0L,
					operands == 1 ? IHidOperatorConstants.OperatorKind.UNARY_OPERATOR
							: operands == 2 ? IHidOperatorConstants.OperatorKind.BINARY_OPERATOR
									: IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR);
			builder.clear();
		}

		/**
		 * The choices of a case alternative, up to (not including) its =>, as a case item
		 * expression over the case expression and the choice, or the choices joined by |
		 */
		void caseItem(Token when, IHidObject selector) throws TokenStreamException {
			builder.addValue(selector, when.getOffset());
			// The | operator is built only when the first choice does not reach the => alone.
			boolean bar = !isAt(isAt(1, "others") ? 2 : expressionEnd(1, false), "=>");
			if (bar) {
				builder.addValue(RfHidImplicit.makeImplicit("|", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
						LT(1).getOffset());
			}
			for (;;) {
				if (is("others")) {
					builder.addValue(RfHidImplicit.makeImplicit(LT(1).getText(), 97), LT(1).getOffset());
					consume();
				} else {
					expression(1);
				}
				if (!is("|")) {
					break;
				}
				consume();
			}
			if (bar) {
				operator(when, "|", 230, 0L, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
			}
			operator(when, "=>", IHidOperatorConstants.OperatorType.CASE_ITEM_CONDITION.id,
					HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION.value(), IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			builder.clear();
		}

		/**
		 * The sensitivity list of a process, from its '(' to its ')', as an event control operator
		 * over its names
		 */
		void sensitivityList() throws TokenStreamException {
			Token start = LT(1);
			builder.addValue(RfHidImplicit.makeImplicit(start.getText(),
					IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id), start.getOffset());
			do {
				// This consumes the '(' first and each ',' after it, then the name.
				consume();
				Token token = LT(1);
				consume();
				name(token);
			} while (is(","));
			expect(")");
			operator(start, start.getText(), IHidOperatorConstants.OperatorType.EVENT_CONTROL_OR.id,
					HidOperatorQualifier.IS_EVENT_CONTROL.value(), IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
			builder.clear();
		}

		/**
		 * The association list, from its '(' to its ')'. A formal that selects an element of a
		 * generic or port (req.valid) is given under the root the model goes up to from it: the
		 * instance's label, when there is one.
		 */
		void associations(long association, long formalPart, Token root) throws TokenStreamException {
			expect("(");
			for (;;) {
				association(association, formalPart, root);
				builder.clear();
				if (!is(",")) {
					break;
				}
				consume();
				// The error is reported without throwing; the associations read so far stay in the
				// model.
				if (is(")")) {
					// a trailing ',' (port map (a => a, y => y,)): reported, the associations kept
					util.reportError(VhdlUtil.SEVERITY_ERROR, getFilename(), util.getLanguageSyntax(), LT(1).getLine(),
							LT(1).getOffset(), 1, error(LT(1), "association expected").getMessage());
					break;
				}
			}
			expect(")");
		}

		/**
		 * [ formal => ] actual, an element of an association list or a named argument: an association
		 * (of the given qualifier) over the formal, given with the formal part qualifiers (an implicit
		 * connection when there is none), and the actual (open or an expression)
		 */
		private void association(long association, long formalPart, Token root) throws TokenStreamException {
			Token start = LT(1);
			int formal = nameEnd(1);
			if (formal > 0 && isAt(formal, "=>")) {
				builder.setQualifiers(HidQualifierCache.FORMAL_PART_QUALIFIER | formalPart);
				// The instance label is given first, as the root of a selected formal such as
				// req.valid.
				if (root != null && isAt(2, ".")) {
					HidOccurrence occurrence = new HidOccurrence(root.getOffset(), root.getOffset(), root.getLine(), 0L, null);
					builder.addIdentifier(IHidHolderConstants.HidRequest.of(new RfHid(root.getText(), null, occurrence,
							compileInfo()), path, occurrence, -1, false), new RfHidAccess(0, (List<IHidObject>) null));
				}
				primary();
				// This consumes the =>.
				consume();
			} else {
				// A positional element gets an implicit formal, connected by position.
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
		}

		/** The operands and operators of precedence minPrecedence or higher, by precedence climbing */
		private void expression(int minPrecedence) throws TokenStreamException {
			// This is precedence climbing: the right operand is read one level higher, so
			// operators of equal precedence group to the left. For a + b * c the builder gets a,
			// b, c, *, +; for a - b - c it gets a, b, -, c, -.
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
			// A sign takes the operator type of its binary form, and a logical reduction operator
			// takes the type of its binary form too.
			int type = "not".equals(operator.getText()) ? 83 : "abs".equals(operator.getText()) ? 4
					: BINARY_OPERATORS.get(operator.getText())[0];
			operator(operator, operator.getText(), type, 0L, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR);
		}

		/** A name, a literal (a physical one with its unit), a parenthesized expression or an aggregate */
		private void primary() throws TokenStreamException {
			Token token = LT(1);
			// This is taken before the consume, since the check looks at the literal and the token
			// after it.
			boolean physical = isPhysicalLiteral(1);
			consume();
			if ("(".equals(token.getText())) {
				aggregate(token);
			} else if (token.getType() == VhdlLexer.IDENTIFIER && is("'") && isAt(2, "(")) {
				// a qualified expression: the qualified operator over the expression and the type mark
				consume();
				Token open = LT(1);
				consume();
				aggregate(open);
				builder.setQualifiers(HidQualifierCache.TYPE_QUALIFIER);
				name(token);
				builder.setQualifiers(0L);
				operator(token, "'", 214, 0L, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
			} else if (token.getType() == VhdlLexer.IDENTIFIER) {
				name(token);
			} else if (physical) {
				// a physical literal: its value and unit, which the model splits at the space
				builder.addValue(RfHidImplicit.makeImplicit(token.getText() + " " + LT(1).getText(),
						IHidImplicitConstants.ImplicitType.PHYSICAL_UNIT.id), token.getOffset());
				consume();
			} else {
				// string literals ("0101") and bit string literals (x"0f") have types of their own
				builder.addValue(RfHidImplicit.makeImplicit(token.getText(),
						token.getType() == VhdlLexer.CHARACTER_LITERAL ? 181
								: token.getType() != VhdlLexer.STRING_LITERAL ? 180
										: token.getText().startsWith("\"") ? 242 : 184), token.getOffset());
			}
		}

		/**
		 * A name {@link #nameEnd} accepted, from the token after its first identifier: each prefix
		 * of a selected name or of an attribute is given to the model with a selection or attribute
		 * access, which takes the suffix after it, and the last identifier with the access of its
		 * indexes, slice or arguments, if
		 * any; their expressions are read by a reader of their own, which gives their names to the
		 * current scope.
		 */
		private void name(Token token) throws TokenStreamException {
			boolean attribute = false;
			for (;;) {
				boolean selected = is(".") || is("'");
				RfHidAccess access = null;
				if (selected) {
					access = new RfHidAccess(is(".") ? 0 : 5, (List<IHidObject>) null);
				} else if (is("(")) {
					// The indexes are read by a reader of their own, so their values are gathered
					// apart from this builder's operands.
					access = new RfHidAccess(Integer.MIN_VALUE, new ExpressionReader().selects(true));
				}
				HidOccurrence occurrence = new HidOccurrence(token.getOffset(), token.getOffset(), token.getLine(), 0L,
						null);
				RfHid hid = new RfHid(token.getText(), null, occurrence, compileInfo());
				// The suffix after a tick is marked as an attribute; a suffix after a '.' is not.
				if (attribute) {
					hid.addQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER);
				}
				builder.addIdentifier(IHidHolderConstants.HidRequest.of(hid, path, occurrence, -1, false), access);
				if (!selected) {
					return;
				}
				// The access of each prefix tells the model which kind of suffix follows it.
				attribute = is("'");
				consume();
				token = LT(1);
				consume();
			}
		}

		/**
		 * ( expression { , expression } ) or ( range ), or the index list of an array type
		 * declaration, from its '(': the values read, in order (one per dimension of the type), or for
		 * a name (list) its one select, which holds several indexes or arguments as a select list; a
		 * type mark followed by range <> is read as the type mark
		 */
		List<IHidObject> selects(boolean list) throws TokenStreamException {
			Token start = LT(1);
			expect("(");
			if (list) {
				builder.addValue(RfHidImplicit.makeImplicit(start.getText(),
						IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id), start.getOffset());
			}
			for (;;) {
				int end = nameEnd(1);
				// Named arguments are read only in a name's list; an index list of a type has
				// none.
				if (list && isSimpleName(1) && isAt(2, "=>")) {
					// a named argument: an association over the formal, resolved against the
					// subprogram called, and the actual
					association(0L, 0L, null);
				} else if (end > 0 && isAt(end, "range") && isAt(end + 1, "<>")) {
					Token token = LT(1);
					consume();
					name(token);
					Token range = LT(1);
					consume();
					// The <> after range becomes an implicit value under the range operator, over
					// the type mark.
					builder.addValue(RfHidImplicit.makeImplicit(LT(1).getText(), 195), LT(1).getOffset());
					consume();
					operator(range, range.getText(), 113, 0L, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
				} else {
					expression(1);
				}
				if (isAny("to", "downto")) {
					Token direction = LT(1);
					consume();
					expression(1);
					operator(direction, direction.getText(), "to".equals(direction.getText()) ? 145 : 38, 0L,
							IHidOperatorConstants.OperatorKind.BINARY_OPERATOR);
				}
				if (!is(",")) {
					break;
				}
				consume();
			}
			expect(")");
			if (list) {
				// a single value stands for itself
				operator(start, ",", IHidOperatorConstants.OperatorType.SELECT_LIST.id, 0L,
						IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR);
			}
			// The values are copied out before the builder is cleared.
			List<IHidObject> values = new ArrayList<IHidObject>(builder.getGatheredValues());
			builder.clear();
			return values;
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
			// These are the same indexes isRangeOfLiterals checked. For range -10 to 10; the
			// direction is at 4 and the bounds are at 3 and 5.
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
			// The token before a bound is range, to or downto when no sign was written.
			if (!"-".equals(sign.getText()) && !"+".equals(sign.getText())) {
				return value;
			}
			RfHidOperator signed = new RfHidOperator(BINARY_OPERATORS.get(sign.getText())[0],
					IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, sign.getText(), occurrence(sign), compileInfo());
			signed.addLHValue(value);
			return signed;
		}

		/**
		 * signature ::= [ [ type_mark { , type_mark } ] [ return type_mark ] ], from its '[' to its
		 * ']': an operator whose left value is the parameter type, or a list of the parameter types
		 * (last first, as lists are built), or empty, and whose right value is the return type, if
		 * any; the type marks are names for the model to look up, not identifiers of the scope
		 */
		RfHidOperator signature() throws TokenStreamException {
			Token start = LT(1);
			expect("[");
			List<IHidObject> parameters = new ArrayList<IHidObject>();
			while (LA(1) == VhdlLexer.IDENTIFIER && !is("return")) {
				// Inserting at the front keeps the type marks last first.
				parameters.add(0, typeMark());
				if (is(",")) {
					consume();
				}
			}
			RfHidOperator signature = new RfHidOperator(IHidOperatorConstants.OperatorType.SIGNATURE.id,
					is("return") ? IHidOperatorConstants.OperatorKind.BINARY_OPERATOR
							: IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, start.getText(), occurrence(start),
					compileInfo());
			// One parameter type stands alone. Zero or several go in a list, which is empty when
			// the signature has no parameter types.
			if (parameters.size() == 1) {
				signature.addLHValue(parameters.get(0));
			} else {
				RfHidOperator list = new RfHidOperator(IHidOperatorConstants.OperatorType.SIGNATURE_ARGS.id,
						IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, ",", occurrence(start), compileInfo());
				list.addLHValue(RfHidImplicit.makeImplicit(start.getText(), IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id));
				for (IHidObject parameter : parameters) {
					list.addRHValue(parameter);
				}
				signature.addLHValue(list);
			}
			if (is("return")) {
				consume();
				signature.addRHValue(typeMark());
			}
			expect("]");
			return signature;
		}

		/** A type mark of a signature, as a name for the model to look up: the last name of a selected name */
		private RfHid typeMark() throws TokenStreamException {
			Token token = identifier();
			while (is(".")) {
				consume();
				token = identifier();
			}
			return new RfHid(token.getText(), null, new HidOccurrence(token.getOffset(), token.getOffset(),
					token.getLine(), 0L, null), compileInfo());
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
	 * the type mark (with a 'subtype or 'element attribute as its last chunk), given the text of its
	 * constraint as its range, and an index constraint {@link #isSimpleIndexList} accepts as its
	 * element constraints (one per dimension, then those of its elements' index constraint), whose
	 * names are given to the model (the element names of a record constraint as pattern keys); the
	 * names of a range constraint are given to it too; the resolution function is read and skipped.
	 */
	private DataType subtypeIndication() throws TokenStreamException {
		// (resolved) std_ulogic_vector is skipped as a group; resolved std_ulogic, an identifier
		// followed by a simple name, is skipped one word.
		if (is("(")) {
			// element resolution: (resolved) std_ulogic_vector
			skipParens();
		} else if (LA(1) == VhdlLexer.IDENTIFIER && isSimpleName(2)) {
			// resolution function: resolved std_ulogic
			consume();
		}
		DataType dataType = name();
		// The attribute is kept as a chunk such as 'subtype, so the model sees s'subtype as the
		// type.
		if (is("'") && isAny(2, "subtype", "element")) {
			// the type of an object or the element type of an array type, as the last chunk
			consume();
			Token attribute = LT(1);
			consume();
			dataType.getTypeName().add(new DataTypeChunk("'" + attribute.getText(), attribute.getLine(), offset(attribute)));
		}
		// The full name starts as the dotted type mark; each constraint group's text is appended
		// to it.
		StringBuilder constraint = DataType.qualifiedNameAsString(dataType.getTypeName());
		if (is("(")) {
			dataType.setTypeFullName(constraint.append('(').append(parensText()).append(')').toString());
			// a record constraint: ( element_name element_constraint { , ... } )
			int element = isSimpleName(2) && isAt(3, "(") ? nameEnd(2) : -1;
			boolean record = element > 0 && (isAt(element, ",") || isAt(element, ")"));
			ExpressionReader reader = project != null && isSimpleIndexList() ? new ExpressionReader() : null;
			if (reader != null && reader.builder != null) {
				// the element names of a record constraint name its constraints, as pattern keys
				reader.builder.setQualifiers(record ? HidQualifierCache.PATTERN_KEY_QUALIFIER : 0L);
				List<IHidObject> constraints = reader.selects(false);
				// Each further group adds the next level's constraints after those of the first
				// level.
				while (isSimpleIndexList()) {
					// the constraint of the elements of an array of unconstrained elements, as the
					// next level's: (0 to n - 1)(7 downto 0)
					dataType.setTypeFullName(constraint.append('(').append(parensText()).append(')').toString());
					constraints.addAll(new ExpressionReader().selects(false));
				}
				dataType.setElementConstraints(constraints);
			} else {
				namesInParens();
			}
			// Any groups left are added to the text, and their names are given.
			while (is("(")) {
				dataType.setTypeFullName(constraint.append('(').append(parensText()).append(')').toString());
				namesInParens();
			}
		} else if (is("range")) {
			// A range constraint runs to the ';', ')' or := that ends the indication.
			while (LA(1) != EOF && !isAny(";", ")", ":=")) {
				constraint.append(' ').append(is("(") ? "( " + parensText() + " )" : LT(1).getText());
				if (is("(")) {
					namesInParens();
				} else {
					nameToken();
				}
			}
			dataType.setTypeFullName(constraint.toString());
		}
		return dataType;
	}

	/** The text of the parenthesized group at the next token, within its parentheses, as {@link #expressionText} reads it */
	private String parensText() throws TokenStreamException {
		StringBuilder text = new StringBuilder();
		// The scan starts after the '(' at depth 1 and stops at its matching ')'.
		for (int i = 2, depth = 1; LT(i).getType() != EOF; i++) {
			depth += isAt(i, "(") ? 1 : isAt(i, ")") ? -1 : 0;
			if (depth == 0) {
				break;
			}
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(LT(i).getText());
		}
		return text.toString();
	}

	/** The text of an expression up to a ';', or up to a ')' or ';' closing an interface element */
	private String expressionText(boolean inList) throws TokenStreamException {
		StringBuilder text = new StringBuilder();
		int depth = 0;
		while (LA(1) != EOF) {
			// At depth 0 the expression stops at a ';', or also at a ')' inside a list.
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
		// The lexer gives reserved words in lower case, so comparing with lower-case text matches
		// any spelling. Other identifiers are compared as written.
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
	 * construct, such as end package body p; returns the end token. An end followed by a reserved
	 * word of another construct (end process closing an if) is reported and left to the construct
	 * it ends, and so is a missing end before a process (the next concurrent statement).
	 */
	private Token endOf(String... keywords) throws TokenStreamException {
		Token end = LT(1);
		// The next process is reported as a missing end and left to be read.
		if (atProcess()) {
			util.reportError(VhdlUtil.SEVERITY_ERROR, getFilename(), util.getLanguageSyntax(), end.getLine(),
					end.getOffset(), end.getText().length(), error(end, "'end' expected").getMessage());
			return end;
		}
		if (is("end") && LA(2) == VhdlLexer.IDENTIFIER && isReservedWord(LT(2).getText()) && !isAny(2, keywords)) {
			Token found = LT(2);
			// For a process the message names process, not postponed.
			String message = error(found, "'" + keywords["postponed".equals(keywords[0]) ? 1 : 0] + "' expected").getMessage();
			util.reportError(VhdlUtil.SEVERITY_ERROR, getFilename(), util.getLanguageSyntax(), found.getLine(),
					found.getOffset(), found.getText().length(), message);
			return end;
		}
		expect("end");
		for (String keyword : keywords) {
			if (is(keyword)) {
				consume();
			}
		}
		// A string literal closes an operator function (end "+";).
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
		// A tick or '.' before the '(' must not make the group's first name a suffix.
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
		// This is checked after consuming, so is("=>") looks at the token after the name.
		if (token.getType() == VhdlLexer.IDENTIFIER && !isReservedWord(token.getText()) && !is("=>")
				&& !afterSuffixMark) {
			addIdentifier(token);
		}
		afterSuffixMark = ".".equals(token.getText()) || "'".equals(token.getText());
	}

	/** Whether the token read last was a '.' or a tick, so that the next name is a suffix or attribute */
	private boolean afterSuffixMark;

	/** Whether the word is reserved in the language of the file: the VHDL-AMS words only in VHDL-AMS */
	private boolean isReservedWord(String text) {
		// The VHDL-AMS syntaxes use the full reserved word set; every other syntax uses the 2008
		// set.
		boolean ams = util.getLanguageSyntax() == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_1999
				|| util.getLanguageSyntax() == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_1_2007;
		return (ams ? RESERVED_WORDS : RESERVED_WORDS_2008).contains(text.toLowerCase());
	}

	private static final java.util.Set<String> RESERVED_WORDS = new java.util.HashSet<String>(
			java.util.Arrays.asList(PrefConst.DEFAULT_KEYWORDS.split(";")));

	private static final java.util.Set<String> RESERVED_WORDS_2008 = new java.util.HashSet<String>(
			java.util.Arrays.asList(PrefConst.DEFAULT_KEYWORDS_2008.split(";")));

	/** Adds a name read in an expression to the current scope of the model, to be resolved by its checks */
	private void addIdentifier(Token token) {
		if (project != null) {
			Identifiers.add(project, token, compileInfo(), getFilename());
			// Names are counted only when given, which needs a model.
			namesGiven++;
		}
	}

	/** How many names read in expressions were given to the model as identifiers only, not in trees */
	private int namesGiven;

	/**
	 * Whether a statement or condition of the process being read gave the model names that it reads
	 * as identifiers only, or in an assertion or report statement, so that the model does not know
	 * them as reads of the process
	 */
	private boolean readsNotGiven;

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

	/**
	 * Starts at a '('. If the next token is not a '(', only that token is consumed.
	 */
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
		// Throws when the end of the file comes before a ';'.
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

	private static int offset(Token token) {
		return token == null ? -1 : token.getOffset();
	}

	// ------------------------------------------------------------------ model and problems

	private LineInfo lineInfo(Token token) {
		return new LineInfo(token.getLine(), token.getOffset(), token.getOffset());
	}

	/** The simple name after end [ keywords ] of a design unit or subprogram, as its def's end label */
	private void endLabel(RfDefElement def, String... keywords) throws TokenStreamException {
		// The label follows end and any of the keywords, as in end package body p.
		int i = 2;
		while (isAny(i, keywords)) {
			i++;
		}
		if (def != null && is("end") && LA(i) == VhdlLexer.IDENTIFIER) {
			def.setEndLabelOffset(LT(i).getOffset());
		}
	}

	private VhdlCompileInfo compileInfo() {
		return util.getCurrentFileCompileInfo();
	}

	private CommentBlock comment(Token token) throws TokenStreamException {
		// one token more is read first: a comment after the declaration's ';' is then in the table,
		// taken as the declaration's own and not left for the next one
		LT(2);
		return util.getCommentAtLine(new ParserPath(getFilename()), token.getLine(), true, true);
	}

	private SyntaxError error(Token token, String message) {
		// The message names the token found, or the end of the file.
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
		// Consumes at least one token unless at the end of the file, so every list that recovers
		// moves on. Parentheses are not counted here.
		while (LA(1) != EOF && LA(1) != SEMI) {
			consume();
		}
		if (LA(1) == SEMI) {
			consume();
		}
	}
}
