package ro.evvono.vlogdt.parser;

import antlr.LLkParser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.DefNamedElementPair;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfElement;
import ro.evvono.vlogdt.model.reflection.RfField.ParameterKind;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.WrapperInfo;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidExpressionBuilder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * SystemVerilog parser: recursive descent over the tokens of a {@link VlogLexersStack}. It covers
 * the design units (packages, modules, interfaces, programs, classes), their headers with
 * parameter and port lists, and the declarations inside them: ports, parameters, nets, variables,
 * typedefs, imports, instances, functions and tasks, and the generate if and for constructs with
 * their blocks. Parameter values and generate conditions and loops made of names, literals,
 * operators, parentheses, calls and selects are given to the model as the expression trees its
 * elaboration evaluates; so are the port connections of instances, enum literals, and in always,
 * initial and final blocks the if and case statements and the assignments (see
 * {@link #statement}). Other behavioural code (other statements, assertions, covergroups, specify
 * blocks...) is read only for its structure and skipped.
 * <p>
 * The parser builds the reflection model of the project through the start and end calls of
 * {@link RfProject}; without a project it only checks the syntax. Syntax errors are reported
 * through {@link VlogUtil} with their file and line, and the parser goes on at the next ';' or
 * at the end keyword of the construct that encloses the error.
 * <p>
 * The token types are those of {@link VlogLexerTokenTypes}; {@link VlogParserTokenTypes} holds
 * the same values.
 */
public class VlogParser extends LLkParser implements VlogLexerTokenTypes
{
	/**
	 * Shared input state that also adds up the time spent in speculative look-ahead: the scans
	 * that decide between two alternatives, split by whether the scanned alternative was taken.
	 */
	public static class InputState extends ParserSharedInputState
	{
		public long successfullGuessingTime;

		public long unSuccessfullGuessingTime;
	}

	/**
	 * Thrown at a token that does not fit the construct being read; caught at the enclosing item,
	 * which reports it and recovers.
	 */
	private static final class SyntaxError extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		private final transient Token token;

		SyntaxError(Token token, String message)
		{
			super(message, null, false, false);
			this.token = token;
		}
	}

	/** Kinds of design units, with the keyword that ends each. */
	private static final int UNIT_MODULE = 0;

	private static final int UNIT_INTERFACE = 1;

	private static final int UNIT_PROGRAM = 2;

	private static final int UNIT_PACKAGE = 3;

	private static final int UNIT_CLASS = 4;

	/** Field kinds of the model: class property or module signal, argument, variable, parameters. */
	private static final int FIELD = 1;

	private static final int ARGUMENT = 2;

	private static final int VARIABLE = 4;

	private static final int ENUM_LITERAL = 8;

	private static final int GENVAR = 512;

	private static final int PARAMETER = 128;

	private static final int TYPE_PARAMETER = 256;

	/** Port directions as the model's data types keep them. */
	private static final int DIR_INPUT = 1;

	private static final int DIR_INOUT = 2;

	private static final int DIR_OUTPUT = 3;

	private static final int DIR_REF = 4;

	/** Maximal number of tokens a look-ahead scan reads. */
	private static final int MAX_SCAN = 4096;

	public VlogLexersStack lexersStack;

	public VlogUtil util;

	private RfProject project;

	/** Names looked for by {@link #scanUndeclared}; null for a normal parse. */
	private Set<String> wantedNames;

	/** Where the units skipped by {@link #scanUndeclared} start and end, by unit name. */
	private Map<String, Map<Token, Token>> skippedUnits;

	/** Builder that receives the expression of a temporary parse. */
	private RfHidExpressionBuilder tempBuilder;

	/** Function or task whose body is being read; its arguments attach to this definition. */
	private RfDefElement currentFunctionDef;

	private int syntaxErrors;

	/** Tokens consumed so far; an item that fails before consuming any is skipped by one token. */
	private int consumed;

	public VlogParser(TokenStream lexer)
	{
		super(new InputState(), 2);
		setTokenBuffer(new TokenBuffer(lexer));
	}

	@Override
	public InputState getInputState()
	{
		return (InputState) super.getInputState();
	}

	public void setProject(RfProject project)
	{
		this.project = project;
	}

	public RfProject getProject()
	{
		return project;
	}

	/**
	 * @return the number of syntax errors found by this parser
	 */
	public int getSyntaxErrorCount()
	{
		return syntaxErrors;
	}

	/* ======================= entry points ======================= */

	/** Reads a whole file: the design units and the declarations of the compilation unit. */
	public void parseSourceText() throws RecognitionException, TokenStreamException
	{
		while (LA(1) != Token.EOF_TYPE) {
			description();
		}
	}

	/**
	 * Scans a library file for the design units named in names. Those units are read into the
	 * model; the others are skipped and where they stand is recorded in skipped, by unit name.
	 */
	public void scanUndeclared(Set<String> names, Map<String, Map<Token, Token>> skipped)
			throws RecognitionException, TokenStreamException
	{
		this.wantedNames = names;
		this.skippedUnits = skipped;
		try {
			parseSourceText();
		} finally {
			this.wantedNames = null;
			this.skippedUnits = null;
		}
	}

	/** Reads the items of a class, for a reparse of a fragment inside a class. */
	public void parseClassItems() throws RecognitionException, TokenStreamException
	{
		while (LA(1) != Token.EOF_TYPE) {
			classItem();
		}
	}

	/** Reads the items of an interface, for a reparse of a fragment inside an interface. */
	public void parseInterfaceItems() throws RecognitionException, TokenStreamException
	{
		while (LA(1) != Token.EOF_TYPE) {
			moduleItem(UNIT_INTERFACE);
		}
	}

	/** Reads the items of a module, for a reparse of a fragment inside a module. */
	public void parseModuleItems() throws RecognitionException, TokenStreamException
	{
		while (LA(1) != Token.EOF_TYPE) {
			moduleItem(UNIT_MODULE);
		}
	}

	/** Reads the items of a program, for a reparse of a fragment inside a program. */
	public void parseProgramItems() throws RecognitionException, TokenStreamException
	{
		while (LA(1) != Token.EOF_TYPE) {
			moduleItem(UNIT_PROGRAM);
		}
	}

	/**
	 * Reads the declarations and statements of a function or task body, for a reparse of a
	 * fragment inside it; the local declarations attach to the given definition.
	 */
	public void parseFunctionItems(RfDefElement functionDef) throws RecognitionException, TokenStreamException
	{
		RfDefElement outer = currentFunctionDef;
		currentFunctionDef = functionDef;
		try {
			while (LA(1) != Token.EOF_TYPE) {
				functionBodyItem();
			}
		} finally {
			currentFunctionDef = outer;
		}
	}

	/** Reads the items of a covergroup; they are checked for structure only. */
	public void parseCovergroupItems() throws RecognitionException, TokenStreamException
	{
		while (LA(1) != Token.EOF_TYPE) {
			int start = consumed;
			try {
				skipStatement();
			} catch (SyntaxError e) {
				syntaxError(e);
				recover(start);
			}
		}
	}

	/** Reads the items of a generate block, which are module items. */
	public void parseGenerateBlockItems() throws RecognitionException, TokenStreamException
	{
		while (LA(1) != Token.EOF_TYPE) {
			moduleItem(UNIT_MODULE);
		}
	}

	/**
	 * Reads the expression of a temporary parse (a class context) and hands its operands to the
	 * builder.
	 */
	public void parseTempClass(RfHidExpressionBuilder builder) throws RecognitionException, TokenStreamException
	{
		parseTempExpression(builder);
	}

	/**
	 * Reads the expression of a temporary parse (a rule check) and hands its operands to the
	 * builder.
	 */
	public void parseTempRule(RfHidExpressionBuilder builder) throws RecognitionException, TokenStreamException
	{
		parseTempExpression(builder);
	}

	private void parseTempExpression(RfHidExpressionBuilder builder) throws TokenStreamException
	{
		tempBuilder = builder;
		try {
			while (LA(1) != Token.EOF_TYPE) {
				int start = consumed;
				try {
					valueExpression(null, null, 0);
					if (LA(1) == SEMI || LA(1) == COMMA) {
						consume();
					} else if (LA(1) != Token.EOF_TYPE) {
						throw unexpected("end of expression");
					}
				} catch (SyntaxError e) {
					syntaxError(e);
					recover(start);
				}
			}
		} finally {
			tempBuilder = null;
		}
	}

	/* ======================= tokens ======================= */

	@Override
	public void consume() throws TokenStreamException
	{
		Token t = LT(1);
		if (lexersStack != null && project != null && t != null) {
			lexersStack.applyIncludeScopes(project, t);
		}
		super.consume();
		consumed++;
	}

	private Token match(int type, String what) throws TokenStreamException
	{
		Token t = LT(1);
		if (t.getType() != type) {
			throw unexpected(what);
		}
		consume();
		return t;
	}

	private boolean optional(int type) throws TokenStreamException
	{
		if (LA(1) == type) {
			consume();
			return true;
		}
		return false;
	}

	private boolean isIdentifier(int type)
	{
		return type == ID || type == ESCAPED_ID;
	}

	private Token identifier(String what) throws TokenStreamException
	{
		Token t = LT(1);
		if (!isIdentifier(t.getType())) {
			throw unexpected(what);
		}
		consume();
		return t;
	}

	private SyntaxError unexpected(String expected) throws TokenStreamException
	{
		Token t = LT(1);
		String found = t.getType() == Token.EOF_TYPE ? "end of file" : "'" + t.getText() + "'";
		return new SyntaxError(t, "Unexpected " + found + ", expecting " + expected);
	}

	/* ======================= problems and recovery ======================= */

	private void syntaxError(SyntaxError e)
	{
		syntaxErrors++;
		Token t = e.token;
		if (util == null || t == null) {
			return;
		}
		String file = fileName(t);
		int length = t.getText() == null ? 0 : t.getText().length();
		int offset = -1;
		int fileIndex = 0;
		ReparseInfo reparseInfo = null;
		boolean nested = false;
		if (t instanceof DVTCustomToken) {
			DVTCustomToken ct = (DVTCustomToken) t;
			offset = ct.getOffset();
			fileIndex = ct.getFileIndex();
			reparseInfo = ct.getReparseInfo();
		}
		if (lexersStack != null && lexersStack.getTopLexer() != null) {
			nested = lexersStack.getTopLexer().getIncludeContext();
		}
		util.reportProblem(VlogUtil.ERROR_PREFIX, file, syntaxOf(t), t.getLine(), offset, length, e.getMessage(),
				fileIndex, reparseInfo, nested);
	}

	private String fileName(Token t)
	{
		if (t instanceof DVTCustomToken && ((DVTCustomToken) t).getFileInstance() != null) {
			return ((DVTCustomToken) t).getFilename();
		}
		if (lexersStack != null && lexersStack.getTopLexer() != null) {
			return lexersStack.getTopLexer().getFilename();
		}
		return t.getFilename() == null ? "" : t.getFilename();
	}

	private IBuildConfigParserConstants.LanguageSyntax syntaxOf(Token t)
	{
		if (t instanceof DVTCustomToken) {
			return ((DVTCustomToken) t).getLanguageSyntax();
		}
		return VlogUtil.getDefaultSyntax();
	}

	/**
	 * Skips to the end of the erroneous item: past the next ';' outside parentheses, or up to an
	 * end keyword, the start of a design unit or the keyword of a next item, which the enclosing
	 * construct reads. At least one token is consumed when the error stands at the item's first
	 * token, so reading goes on.
	 */
	private void recover(int itemStart) throws TokenStreamException
	{
		int depth = 0;
		boolean consumedAny = consumed != itemStart;
		while (LA(1) != Token.EOF_TYPE) {
			int t = LA(1);
			if (t == LPAREN || t == LBRACK || t == LCURLY) {
				depth++;
			} else if ((t == RPAREN || t == RBRACK || t == RCURLY) && depth > 0) {
				depth--;
			} else if (t == SEMI && depth == 0) {
				consume();
				return;
			} else if ((isEndKeyword(t) || isUnitKeyword(t) || isItemKeyword(t)) && consumedAny && depth == 0) {
				return;
			}
			consume();
			consumedAny = true;
		}
	}

	private static boolean isEndKeyword(int t)
	{
		switch (t) {
		case LITERAL_end:
		case LITERAL_endmodule:
		case LITERAL_endinterface:
		case LITERAL_endprogram:
		case LITERAL_endpackage:
		case LITERAL_endclass:
		case LITERAL_endfunction:
		case LITERAL_endtask:
		case LITERAL_endgenerate:
		case LITERAL_endgroup:
		case LITERAL_endcase:
		case LITERAL_endproperty:
		case LITERAL_endsequence:
		case LITERAL_endclocking:
		case LITERAL_endspecify:
		case LITERAL_endprimitive:
		case LITERAL_endconfig:
		case LITERAL_endchecker:
		case LITERAL_endtable:
		case LITERAL_join:
		case LITERAL_join_any:
		case LITERAL_join_none:
			return true;
		default:
			return false;
		}
	}

	private static boolean isUnitKeyword(int t)
	{
		return t == LITERAL_module || t == LITERAL_macromodule || t == LITERAL_interface || t == LITERAL_program
				|| t == LITERAL_package || t == LITERAL_class || t == LITERAL_primitive || t == LITERAL_config;
	}

	/* ======================= design units ======================= */

	private void description() throws TokenStreamException
	{
		int start = consumed;
		try {
			switch (LA(1)) {
			case LITERAL_module:
			case LITERAL_macromodule:
				designUnit(UNIT_MODULE);
				return;
			case LITERAL_interface:
				if (LA(2) == LITERAL_class) {
					classDeclaration(0);
				} else {
					designUnit(UNIT_INTERFACE);
				}
				return;
			case LITERAL_program:
				designUnit(UNIT_PROGRAM);
				return;
			case LITERAL_package:
				designUnit(UNIT_PACKAGE);
				return;
			case LITERAL_primitive:
				skipConstruct(LITERAL_primitive, LITERAL_endprimitive);
				return;
			case LITERAL_config:
				skipConstruct(LITERAL_config, LITERAL_endconfig);
				return;
			case LITERAL_checker:
				skipConstruct(LITERAL_checker, LITERAL_endchecker);
				return;
			case LITERAL_bind:
				skipToSemi();
				return;
			case LITERAL_library:
				// a library declaration of a library map file
				skipToSemi();
				return;
			default:
				if (isEndKeyword(LA(1))) {
					throw unexpected("a design unit or a declaration");
				}
				// compilation unit items
				moduleItem(-1);
			}
		} catch (SyntaxError e) {
			syntaxError(e);
			recover(start);
		}
	}

	/**
	 * module, interface, program or package: header, items and end keyword with its optional
	 * label.
	 */
	private void designUnit(int unit) throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		if (LA(1) == LITERAL_static || LA(1) == LITERAL_automatic) {
			consume();
		}
		Token name = identifier("a " + keyword.getText() + " name");
		String unitName = name.getText();
		int endKeyword = endKeywordOf(unit);

		if (wantedNames != null && !wantedNames.contains(unitName)) {
			// a scan for other units: this one is only passed over
			skipUnit(name, keyword, endKeyword);
			return;
		}
		if (util != null) {
			util.markDefined(unitName);
		}
		DefNamedElementPair pair = startUnit(unit, name, keyword);
		try {
			// package imports of the header
			while (LA(1) == LITERAL_import) {
				importDeclaration();
			}
			if (unit != UNIT_PACKAGE) {
				if (LA(1) == POUND) {
					consume();
					parameterPortList();
				}
				if (LA(1) == LPAREN) {
					portList();
				}
			}
			match(SEMI, "';'");
		} catch (SyntaxError e) {
			syntaxError(e);
			recoverHeader();
		}
		while (LA(1) != endKeyword && LA(1) != Token.EOF_TYPE) {
			if (isUnitEndOfOther(LA(1), endKeyword)) {
				break;
			}
			moduleItem(unit);
		}
		Token end = LT(1);
		if (LA(1) != endKeyword) {
			syntaxError(new SyntaxError(end, "Missing '" + endKeywordText(unit) + "' for " + keyword.getText() + " "
					+ unitName));
		} else {
			consume();
		}
		int label = endLabel(unitName);
		endUnit(unit, pair, end, label);
	}

	/** An end keyword of another construct stops the items of a unit; it is an error there. */
	private static boolean isUnitEndOfOther(int t, int endKeyword)
	{
		return t != endKeyword && (t == LITERAL_endmodule || t == LITERAL_endinterface || t == LITERAL_endprogram
				|| t == LITERAL_endpackage);
	}

	private static int endKeywordOf(int unit)
	{
		switch (unit) {
		case UNIT_INTERFACE:
			return LITERAL_endinterface;
		case UNIT_PROGRAM:
			return LITERAL_endprogram;
		case UNIT_PACKAGE:
			return LITERAL_endpackage;
		case UNIT_CLASS:
			return LITERAL_endclass;
		default:
			return LITERAL_endmodule;
		}
	}

	private static String endKeywordText(int unit)
	{
		switch (unit) {
		case UNIT_INTERFACE:
			return "endinterface";
		case UNIT_PROGRAM:
			return "endprogram";
		case UNIT_PACKAGE:
			return "endpackage";
		case UNIT_CLASS:
			return "endclass";
		default:
			return "endmodule";
		}
	}

	/**
	 * After an error in a header the items are read from the ';' that ends it, or from where the
	 * error stopped when no ';' comes before the first item.
	 */
	private void recoverHeader() throws TokenStreamException
	{
		int depth = 0;
		while (LA(1) != Token.EOF_TYPE) {
			int t = LA(1);
			if (t == LPAREN) {
				depth++;
			} else if (t == RPAREN && depth > 0) {
				depth--;
			} else if (t == SEMI && depth == 0) {
				consume();
				return;
			} else if (depth == 0 && (isEndKeyword(t) || isUnitKeyword(t) || isItemKeyword(t))) {
				return;
			}
			consume();
		}
	}

	private static boolean isItemKeyword(int t)
	{
		switch (t) {
		case LITERAL_input:
		case LITERAL_output:
		case LITERAL_inout:
		case LITERAL_wire:
		case LITERAL_reg:
		case LITERAL_logic:
		case LITERAL_always:
		case LITERAL_always_comb:
		case LITERAL_always_ff:
		case LITERAL_always_latch:
		case LITERAL_initial:
		case LITERAL_assign:
		case LITERAL_function:
		case LITERAL_task:
		case LITERAL_parameter:
		case LITERAL_localparam:
		case LITERAL_typedef:
		case LITERAL_constraint:
		case LITERAL_covergroup:
		case LITERAL_generate:
		case LITERAL_import:
			return true;
		default:
			return false;
		}
	}

	/** Optional ": label" after an end keyword; returns the label's offset or -1. */
	private int endLabel(String expected) throws TokenStreamException
	{
		if (LA(1) != COLON || !isIdentifier(LA(2))) {
			return -1;
		}
		consume();
		Token label = LT(1);
		consume();
		if (expected != null && !expected.equals(label.getText())) {
			syntaxError(new SyntaxError(label, "End label '" + label.getText() + "' does not match '" + expected + "'"));
		}
		return offsetOf(label);
	}

	/** A unit that a scan does not look for: passed over up to its end keyword. */
	private void skipUnit(Token name, Token keyword, int endKeyword) throws TokenStreamException
	{
		Token last = name;
		int nesting = 0;
		while (LA(1) != Token.EOF_TYPE) {
			int t = LA(1);
			if (t == keyword.getType()) {
				nesting++;
			} else if (t == endKeyword) {
				if (nesting == 0) {
					last = LT(1);
					consume();
					break;
				}
				nesting--;
			}
			last = LT(1);
			consume();
		}
		endLabel(null);
		if (skippedUnits != null) {
			Map<Token, Token> span = skippedUnits.get(name.getText());
			if (span == null) {
				span = new LinkedHashMap<>();
				skippedUnits.put(name.getText(), span);
			}
			span.put(keyword, last);
		}
	}

	/** #( parameter declarations ) of a module, interface, program or class header. */
	private void parameterPortList() throws TokenStreamException
	{
		match(LPAREN, "'('");
		if (optional(RPAREN)) {
			return;
		}
		int kind = PARAMETER;
		byte parameterKind = ParameterKind.REGULAR;
		DataType type = null;
		while (true) {
			if (LA(1) == LITERAL_parameter || LA(1) == LITERAL_localparam) {
				parameterKind = LA(1) == LITERAL_parameter ? ParameterKind.REGULAR : ParameterKind.LOCAL;
				consume();
				kind = PARAMETER;
				type = null;
			}
			if (LA(1) == LITERAL_type) {
				consume();
				kind = TYPE_PARAMETER;
				type = null;
			} else if (startsExplicitType()) {
				// a data type ends a run of type parameters
				kind = PARAMETER;
				type = dataType();
			}
			Token name = identifier("a parameter name");
			unpackedDimensions();
			IHidObject value = null;
			if (LA(1) == EQ) {
				if (kind == TYPE_PARAMETER) {
					consume();
					typeText();
				} else {
					value = valueExpression(name, match(EQ, "'='"), 0);
				}
			}
			addField(name, type, kind, 0, value, true, parameterKind);
			if (optional(COMMA)) {
				continue;
			}
			match(RPAREN, "')' or ','");
			return;
		}
	}

	/**
	 * Whether a data type starts here rather than the name of the declared item: a type keyword,
	 * or an identifier followed by another name.
	 */
	private boolean startsExplicitType() throws TokenStreamException
	{
		int t = LA(1);
		if (isTypeKeyword(t) || t == LITERAL_signed || t == LITERAL_unsigned || t == LBRACK || t == LITERAL_enum
				|| t == LITERAL_struct || t == LITERAL_union || t == LITERAL_virtual) {
			return true;
		}
		if (!isIdentifier(t)) {
			return false;
		}
		return userTypeFollowedByName(1);
	}

	/** ( port list ) of a module, interface or program header: ANSI or a list of names. */
	private void portList() throws TokenStreamException
	{
		match(LPAREN, "'('");
		if (optional(RPAREN)) {
			return;
		}
		if (isNonAnsiPortList()) {
			while (true) {
				if (LA(1) == DOT) {
					// .external_name(internal)
					consume();
					Token name = identifier("a port name");
					skipParens();
					addPort(name, noType(), RfPort.NON_ANSI_PORT_IDENTIFIER, true);
				} else if (LA(1) == LCURLY) {
					skipBraces();
				} else {
					Token name = identifier("a port name");
					while (LA(1) == LBRACK) {
						skipBrackets();
					}
					addPort(name, noType(), RfPort.NON_ANSI_PORT_IDENTIFIER, true);
				}
				if (optional(COMMA)) {
					continue;
				}
				match(RPAREN, "')' or ','");
				return;
			}
		}
		int direction = DIR_INOUT;
		DataType previous = null;
		while (true) {
			int portKind = RfPort.NET_OR_VAR_PORT;
			boolean hasDirection = false;
			if (isDirection(LA(1))) {
				direction = directionOf(LA(1));
				consume();
				hasDirection = true;
				previous = null;
			}
			DataType type;
			if (isIdentifier(LA(1)) && LA(2) == DOT && isIdentifier(LA(3)) && isIdentifier(LA(4))) {
				// interface port with a modport: bus.master b
				Token intf = LT(1);
				consume();
				consume();
				consume();
				type = typeAt(intf.getText(), intf);
				portKind = RfPort.INTERFACE_PORT;
			} else if (LA(1) == LITERAL_interface) {
				consume();
				type = typeAt("interface", null);
				if (optional(DOT)) {
					identifier("a modport name");
				}
				portKind = RfPort.INTERFACE_PORT;
			} else if (startsPortType()) {
				type = netOrDataType();
			} else if (!hasDirection && previous != null) {
				type = previous;
			} else {
				type = noType();
			}
			Token name = identifier("a port name");
			unpackedDimensions();
			if (optional(EQ)) {
				expression();
			}
			DataType portType = copyWithDirection(type, direction);
			addPort(name, portType, portKind, true);
			previous = type;
			if (optional(COMMA)) {
				continue;
			}
			match(RPAREN, "')' or ','");
			return;
		}
	}

	/** A port list of plain names: ( a, b, c ). */
	private boolean isNonAnsiPortList() throws TokenStreamException
	{
		long start = System.nanoTime();
		int i = 1;
		boolean result = true;
		while (i < MAX_SCAN) {
			int t = LA(i);
			if (t == DOT) {
				// .name(expr)
				i += 2;
				i = skipAhead(i, LPAREN, RPAREN);
			} else if (isIdentifier(t)) {
				i++;
				while (LA(i) == LBRACK) {
					i = skipAhead(i, LBRACK, RBRACK);
				}
			} else if (t == LCURLY) {
				i = skipAhead(i, LCURLY, RCURLY);
			} else {
				result = false;
				break;
			}
			if (LA(i) == COMMA) {
				i++;
			} else {
				result = LA(i) == RPAREN;
				break;
			}
		}
		guessed(start, result);
		return result;
	}

	private void guessed(long start, boolean success)
	{
		long time = System.nanoTime() - start;
		if (success) {
			getInputState().successfullGuessingTime += time;
		} else {
			getInputState().unSuccessfullGuessingTime += time;
		}
	}

	/** Index after the group that opens at index i, or i when no group opens there. */
	private int skipAhead(int i, int open, int close) throws TokenStreamException
	{
		if (LA(i) != open) {
			return i;
		}
		int depth = 0;
		while (i < MAX_SCAN) {
			int t = LA(i);
			if (t == Token.EOF_TYPE) {
				return i;
			}
			if (t == open) {
				depth++;
			} else if (t == close) {
				depth--;
				if (depth == 0) {
					return i + 1;
				}
			}
			i++;
		}
		return i;
	}

	private boolean startsPortType() throws TokenStreamException
	{
		int t = LA(1);
		return isNetType(t) || isTypeKeyword(t) || t == LITERAL_var || t == LITERAL_signed
				|| t == LITERAL_unsigned || t == LBRACK || t == LITERAL_enum || t == LITERAL_struct
				|| t == LITERAL_union || (isIdentifier(t) && userTypeFollowedByName(1));
	}

	private static boolean isDirection(int t)
	{
		return t == LITERAL_input || t == LITERAL_output || t == LITERAL_inout || t == LITERAL_ref;
	}

	private static int directionOf(int t)
	{
		switch (t) {
		case LITERAL_input:
			return DIR_INPUT;
		case LITERAL_output:
			return DIR_OUTPUT;
		case LITERAL_ref:
			return DIR_REF;
		default:
			return DIR_INOUT;
		}
	}

	private DataType copyWithDirection(DataType type, int direction)
	{
		if (!building()) {
			return null;
		}
		DataType result = new DataType();
		result.combineWithAnother(type);
		result.setDirection(direction);
		return result;
	}

	/* ======================= items ======================= */

	/**
	 * One item of a module, interface, program or package, or of the compilation unit (unit -1).
	 */
	private void moduleItem(int unit) throws TokenStreamException
	{
		int start = consumed;
		try {
			moduleItemBody(unit);
		} catch (SyntaxError e) {
			syntaxError(e);
			recover(start);
		}
	}

	private void moduleItemBody(int unit) throws TokenStreamException
	{
		int t = LA(1);
		switch (t) {
		case SEMI:
			consume();
			return;
		case LITERAL_module:
		case LITERAL_macromodule:
			designUnit(UNIT_MODULE);
			return;
		case LITERAL_interface:
			if (LA(2) == LITERAL_class) {
				classDeclaration(0);
			} else {
				designUnit(UNIT_INTERFACE);
			}
			return;
		case LITERAL_program:
			designUnit(UNIT_PROGRAM);
			return;
		case LITERAL_package:
			designUnit(UNIT_PACKAGE);
			return;
		case LITERAL_class:
			classDeclaration(0);
			return;
		case LITERAL_virtual:
			if (LA(2) == LITERAL_class) {
				consume();
				classDeclaration(RfElement.VIRTUAL);
				return;
			}
			dataDeclaration(FIELD, 0);
			return;
		case LITERAL_import:
			if (LA(2) == STRING) {
				// DPI import
				skipToSemi();
			} else {
				importDeclaration();
			}
			return;
		case LITERAL_export:
		case LITERAL_timeunit:
		case LITERAL_timeprecision:
		case LITERAL_defparam:
		case LITERAL_bind:
		case LITERAL_alias:
		case LITERAL_specparam:
		case LITERAL_let:
		case LITERAL_nettype:
		case LITERAL_modport:
		case LITERAL_assign:
		case LITERAL_default:
			skipToSemi();
			return;
		case LITERAL_input:
		case LITERAL_output:
		case LITERAL_inout:
		case LITERAL_ref:
			portDeclaration();
			return;
		case LITERAL_parameter:
		case LITERAL_localparam:
			parameterDeclaration();
			return;
		case LITERAL_genvar:
			consume();
			do {
				addField(identifier("a genvar name"), null, GENVAR, 0);
			} while (optional(COMMA));
			match(SEMI, "';'");
			return;
		case LITERAL_typedef:
			typedefDeclaration();
			return;
		case LITERAL_function:
		case LITERAL_task:
			functionDeclaration(0);
			return;
		case LITERAL_extern:
			// extern module/function prototypes
			skipToSemi();
			return;
		case LITERAL_always:
		case LITERAL_always_comb:
		case LITERAL_always_ff:
		case LITERAL_always_latch:
		case LITERAL_initial:
		case LITERAL_final:
			procedure();
			return;
		case LITERAL_generate:
			consume();
			while (LA(1) != LITERAL_endgenerate && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
				moduleItem(unit);
			}
			match(LITERAL_endgenerate, "'endgenerate'");
			return;
		case LITERAL_if:
			generateIf(unit, false);
			return;
		case LITERAL_for:
			generateFor(unit);
			return;
		case LITERAL_case:
		case LITERAL_begin:
		case LITERAL_assert:
		case LITERAL_assume:
		case LITERAL_cover:
		case LITERAL_restrict:
			// generate constructs and concurrent assertions
			skipStatement();
			return;
		case LITERAL_covergroup:
			skipConstruct(LITERAL_covergroup, LITERAL_endgroup);
			return;
		case LITERAL_property:
			skipConstruct(LITERAL_property, LITERAL_endproperty);
			return;
		case LITERAL_sequence:
			skipConstruct(LITERAL_sequence, LITERAL_endsequence);
			return;
		case LITERAL_clocking:
			skipConstruct(LITERAL_clocking, LITERAL_endclocking);
			return;
		case LITERAL_specify:
			skipConstruct(LITERAL_specify, LITERAL_endspecify);
			return;
		case LITERAL_checker:
			skipConstruct(LITERAL_checker, LITERAL_endchecker);
			return;
		case LITERAL_primitive:
			skipConstruct(LITERAL_primitive, LITERAL_endprimitive);
			return;
		case LITERAL_config:
			skipConstruct(LITERAL_config, LITERAL_endconfig);
			return;
		case LITERAL_constraint:
			constraintDeclaration();
			return;
		default:
			break;
		}
		if (isGate(t)) {
			skipToSemi();
			return;
		}
		if (isNetType(t)) {
			netDeclaration();
			return;
		}
		if (isTypeKeyword(t) || t == LITERAL_var || t == LITERAL_const || t == LITERAL_static
				|| t == LITERAL_automatic || t == LITERAL_enum || t == LITERAL_struct || t == LITERAL_union
				|| t == LITERAL_signed || t == LITERAL_unsigned) {
			dataDeclaration(unit == UNIT_PACKAGE || unit == -1 ? VARIABLE : FIELD, 0);
			return;
		}
		if (isIdentifier(t)) {
			if (LA(2) == COLON && (LA(3) == LITERAL_assert || LA(3) == LITERAL_assume || LA(3) == LITERAL_cover
					|| LA(3) == LITERAL_restrict)) {
				// labeled concurrent assertion
				consume();
				consume();
				skipStatement();
				return;
			}
			if (isInstantiation()) {
				instantiation();
				return;
			}
			if (userTypeFollowedByName(1)) {
				dataDeclaration(unit == UNIT_PACKAGE || unit == -1 ? VARIABLE : FIELD, 0);
				return;
			}
		}
		throw unexpected("a declaration or an item");
	}

	/* ----- generate constructs ----- */

	/**
	 * if ( condition ) block [ else block ] of a module: the block is a generate block of the
	 * model, with the condition as its if-condition operator; the else block is the optional
	 * branch of the same construct (an else if block holds its own condition).
	 */
	private void generateIf(int unit, boolean elseBranch) throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		DefNamedElementPair block = startGenerateBlock(keyword, skipAhead(1, LPAREN, RPAREN), BlockQualifier.IF,
				elseBranch);
		match(LPAREN, "'('");
		valueExpression(null, keyword, OperatorType.IF_CONDITION.id);
		match(RPAREN, "')'");
		generateBlockBody(unit, block);
		if (LA(1) != LITERAL_else) {
			return;
		}
		Token elseKeyword = LT(1);
		consume();
		if (LA(1) == LITERAL_if) {
			generateIf(unit, true);
			return;
		}
		generateBlockBody(unit, startGenerateBlock(elseKeyword, 1, BlockQualifier.ELSE, true));
	}

	/**
	 * for ( [genvar] name = init ; condition ; step ) block of a module: the block is a generate
	 * block of the model, with the for-init, for-condition and (for a step name = expression)
	 * for-step operators its elaboration unrolls.
	 */
	private void generateFor(int unit) throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		DefNamedElementPair block = startGenerateBlock(keyword, skipAhead(1, LPAREN, RPAREN), BlockQualifier.FOR,
				false);
		match(LPAREN, "'('");
		boolean declared = optional(LITERAL_genvar);
		Token name = identifier("a genvar name");
		if (declared) {
			addField(name, null, GENVAR, 0);
		}
		valueExpression(name, match(EQ, "'='"), OperatorType.FOR_INIT.id);
		match(SEMI, "';'");
		valueExpression(null, keyword, OperatorType.FOR_CONDITION.id);
		match(SEMI, "';'");
		if (isIdentifier(LA(1)) && LA(2) == EQ) {
			name = LT(1);
			consume();
			valueExpression(name, match(EQ, "'='"), OperatorType.FOR_STEP.id);
		} else {
			valueExpression(null, keyword, OperatorType.FOR_STEP.id);
		}
		match(RPAREN, "')'");
		generateBlockBody(unit, block);
	}

	/**
	 * Opens a generate block in the model. The block is named by the label of the begin that
	 * stands at the i-th token, anonymous without one.
	 */
	private DefNamedElementPair startGenerateBlock(Token keyword, int i, BlockQualifier qualifier, boolean optionalBranch)
			throws TokenStreamException
	{
		if (!building()) {
			return null;
		}
		String label = LA(i) == LITERAL_begin && LA(i + 1) == COLON ? LT(i + 2).getText() : null;
		DVTCustomToken ct = custom(keyword);
		return project.startGenerateBlock(new WrapperInfo(label, ct.getFileInstance(), ct.getMacroZone(),
				ct.getReparseInfo(), lineInfo(keyword), qualifier, true), null, optionalBranch);
	}

	/** begin [: label] items end [: label], or a single item, of a generate block, which it ends. */
	private void generateBlockBody(int unit, DefNamedElementPair block) throws TokenStreamException
	{
		if (optional(LITERAL_begin)) {
			String label = null;
			if (optional(COLON)) {
				label = identifier("a block label").getText();
			}
			while (LA(1) != LITERAL_end && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
				moduleItem(unit);
			}
			Token end = match(LITERAL_end, "'end'");
			int endLabel = endLabel(label);
			if (block != null) {
				project.endGenerateBlock(custom(end).getFileInstance(), block, lineInfo(end), null, null, null, endLabel);
			}
			return;
		}
		moduleItem(unit);
		if (block != null) {
			project.endGenerateBlock(custom(LT(1)).getFileInstance(), block, lineInfo(LT(1)), null, null, null, -1);
		}
	}

	/* ----- imports ----- */

	private void importDeclaration() throws TokenStreamException
	{
		match(LITERAL_import, "'import'");
		while (true) {
			Token pkg = identifier("a package name");
			match(COLON_COLON, "'::'");
			Token item = LT(1);
			if (LA(1) == STAR) {
				consume();
				if (building()) {
					DVTCustomToken ct = custom(pkg);
					project.startWildcardImport(pkg.getText(), pkg.getLine(), offsetOf(pkg), ct.getFileInstance(), true,
							ct.getMacroZone(), true);
				}
			} else {
				identifier("an imported name or '*'");
				if (building()) {
					DVTCustomToken ct = custom(pkg);
					project.startExplicitImport(pkg.getText(), item.getText(), pkg.getLine(), offsetOf(pkg),
							ct.getFileInstance(), true, ct.getMacroZone(), true);
				}
			}
			if (!optional(COMMA)) {
				break;
			}
		}
		match(SEMI, "';'");
	}

	/* ----- declarations ----- */

	/** input [type] a, b; in the body of a module with a list of port names. */
	private void portDeclaration() throws TokenStreamException
	{
		int direction = directionOf(LA(1));
		consume();
		DataType type;
		int portKind = RfPort.NET_OR_VAR_PORT;
		if (LA(1) == LITERAL_interface) {
			consume();
			type = typeAt("interface", null);
			portKind = RfPort.INTERFACE_PORT;
		} else if (startsPortType()) {
			type = netOrDataType();
		} else {
			type = noType();
		}
		while (true) {
			Token name = identifier("a port name");
			unpackedDimensions();
			if (optional(EQ)) {
				expression();
			}
			if (currentFunctionDef != null) {
				addField(name, copyWithDirection(type, direction), ARGUMENT, 0);
			} else {
				addPort(name, copyWithDirection(type, direction), portKind, false);
			}
			if (!optional(COMMA)) {
				break;
			}
		}
		match(SEMI, "';'");
	}

	private void parameterDeclaration() throws TokenStreamException
	{
		byte parameterKind = LA(1) == LITERAL_parameter ? ParameterKind.REGULAR : ParameterKind.LOCAL;
		consume();
		int kind = PARAMETER;
		DataType type = null;
		if (optional(LITERAL_type)) {
			kind = TYPE_PARAMETER;
		} else if (startsExplicitType()) {
			type = dataType();
		}
		while (true) {
			Token name = identifier("a parameter name");
			unpackedDimensions();
			IHidObject value = null;
			if (LA(1) == EQ) {
				if (kind == TYPE_PARAMETER) {
					consume();
					typeText();
				} else {
					value = valueExpression(name, match(EQ, "'='"), 0);
				}
			}
			addField(name, type, kind, 0, value, false, parameterKind);
			if (!optional(COMMA)) {
				break;
			}
		}
		match(SEMI, "';'");
	}

	private void typedefDeclaration() throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		if (LA(1) == LITERAL_class || LA(1) == LITERAL_interface && LA(2) == LITERAL_class) {
			// forward class declaration
			if (LA(1) == LITERAL_interface) {
				consume();
			}
			consume();
			identifier("a class name");
			match(SEMI, "';'");
			return;
		}
		if ((LA(1) == LITERAL_enum || LA(1) == LITERAL_struct || LA(1) == LITERAL_union) && LA(2) == SEMI) {
			consume();
			identifier("a type name");
			match(SEMI, "';'");
			return;
		}
		if (isIdentifier(LA(1)) && LA(2) == SEMI) {
			// forward typedef
			Token name = LT(1);
			consume();
			consume();
			addTypedef(name, typeAt("[defined later]", null), keyword);
			return;
		}
		DataType type = dataType();
		Token name = identifier("a type name");
		unpackedDimensions();
		match(SEMI, "';'");
		addTypedef(name, type, keyword);
	}

	private void netDeclaration() throws TokenStreamException
	{
		Token net = LT(1);
		consume();
		if (LA(1) == LPAREN) {
			// drive or charge strength
			skipParens();
		}
		if (optional(LITERAL_vectored) || optional(LITERAL_scalared)) {
			// nothing more to record
		}
		DataType type;
		if (startsExplicitType() && !(isIdentifier(LA(1)) && (LA(2) == SEMI || LA(2) == COMMA || LA(2) == EQ))) {
			type = dataType();
		} else {
			type = noType();
		}
		if (type != null) {
			type.setNetType(net.getText());
		}
		if (LA(1) == POUND) {
			delay();
		}
		declarators(type, FIELD, 0);
	}

	/**
	 * [var] [const] [static|automatic] data_type name [= value] {, name [= value]} ;
	 *
	 * @param kind
	 *            model kind of the declared fields
	 * @param qualifiers
	 *            class qualifiers read before the declaration
	 */
	private void dataDeclaration(int kind, int qualifiers) throws TokenStreamException
	{
		while (true) {
			int t = LA(1);
			if (t == LITERAL_var) {
				consume();
			} else if (t == LITERAL_const) {
				qualifiers |= RfElement.CONST;
				consume();
			} else if (t == LITERAL_static) {
				qualifiers |= RfElement.OBJECT_STATIC;
				consume();
			} else if (t == LITERAL_automatic) {
				qualifiers |= RfElement.OBJECT_AUTOMATIC;
				consume();
			} else {
				break;
			}
		}
		DataType type;
		if (isIdentifier(LA(1)) && (LA(2) == SEMI || LA(2) == COMMA || LA(2) == EQ)) {
			// var x; with an implicit type
			type = noType();
		} else {
			type = dataType();
		}
		declarators(type, kind, qualifiers);
	}

	private void declarators(DataType type, int kind, int qualifiers) throws TokenStreamException
	{
		while (true) {
			Token name = identifier("a name");
			unpackedDimensions();
			if (optional(EQ)) {
				expression();
			}
			addField(name, type, kind, qualifiers);
			if (!optional(COMMA)) {
				break;
			}
		}
		match(SEMI, "';'");
	}

	/** [signing] [packed dims] of an implicit type, or a full data type, with net types before it. */
	private DataType netOrDataType() throws TokenStreamException
	{
		String net = null;
		if (isNetType(LA(1))) {
			net = LT(1).getText();
			consume();
		} else if (LA(1) == LITERAL_var) {
			consume();
		}
		DataType type;
		if (LA(1) == LITERAL_signed || LA(1) == LITERAL_unsigned || LA(1) == LBRACK || isTypeKeyword(LA(1))
				|| LA(1) == LITERAL_enum || LA(1) == LITERAL_struct || LA(1) == LITERAL_union
				|| (isIdentifier(LA(1)) && userTypeFollowedByName(1))) {
			type = dataType();
		} else {
			type = noType();
		}
		if (net != null && type != null) {
			type.setNetType(net);
		}
		return type;
	}

	/**
	 * A data type: a built-in type, enum, struct or union, virtual interface, type reference or a
	 * user type (package or class scoped, parameterized), followed by packed dimensions.
	 */
	private DataType dataType() throws TokenStreamException
	{
		Token first = LT(1);
		int t = first.getType();
		DataType type;
		if (t == LITERAL_signed || t == LITERAL_unsigned || t == LBRACK) {
			// implicit type
			type = noType();
		} else if (isTypeKeyword(t)) {
			consume();
			type = typeAt(first.getText(), first);
		} else if (t == LITERAL_enum) {
			consume();
			type = enumBody(first, LA(1) != LCURLY ? dataType() : null);
		} else if (t == LITERAL_struct || t == LITERAL_union) {
			consume();
			optional(LITERAL_tagged);
			if (optional(LITERAL_packed)) {
				if (LA(1) == LITERAL_signed || LA(1) == LITERAL_unsigned) {
					consume();
				}
			}
			skipBraces();
			type = typeAt(first.getText(), first);
		} else if (t == LITERAL_virtual) {
			consume();
			optional(LITERAL_interface);
			type = userType();
			if (optional(DOT)) {
				identifier("a modport name");
			}
			if (type != null) {
				type.setVirtualInterface(1);
			}
		} else if (t == LITERAL_type) {
			consume();
			skipParens();
			type = typeAt("type", first);
		} else if (isIdentifier(t) || (t == DOLLAR)) {
			type = userType();
		} else {
			throw unexpected("a data type");
		}
		if (LA(1) == LITERAL_signed) {
			consume();
			if (type != null) {
				type.setSign(1);
			}
		} else if (LA(1) == LITERAL_unsigned) {
			consume();
			if (type != null) {
				type.setSign(2);
			}
		}
		while (LA(1) == LBRACK) {
			packedDimension(type);
		}
		return type;
	}

	/**
	 * [ msb : lsb ] of a data type. While a model is built and both bounds are expressions
	 * {@link #treeEnd} accepts, it is given to the type as a packed dimension whose range is the
	 * range operator over their trees; any other dimension is skipped.
	 */
	private void packedDimension(DataType type) throws TokenStreamException
	{
		int close = treeEnd(2);
		if (type == null || tempBuilder != null || close < 0 || LA(close) != RBRACK
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			skipBrackets();
			return;
		}
		try {
			consume();
			treeExpression(1);
			Token colon = match(COLON, "':'");
			treeExpression(1);
			match(RBRACK, "']'");
			treeOperator(colon, COLON, OperatorKind.BINARY_OPERATOR, HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
			RfHidOperator range = (RfHidOperator) tempBuilder.getLastValue();
			IndexType dimension = new IndexType(HidUtils.toNiceString(range.getLHValue()) + ":"
					+ HidUtils.toNiceString(range.getFirstRHValue()));
			dimension.setRangeObject(range);
			type.appendPackedDimension(dimension);
		} finally {
			tempBuilder = null;
		}
	}

	/**
	 * { A, B = 2, C[3] } of an enum. While a model is built, the enum is a type of the enclosing
	 * scope named enum/ and the offset of its keyword, with the given base type; its literals
	 * (but ranges) are enum literal fields of that type, with their values as parameters have
	 * them. Returns the enum's data type.
	 */
	private DataType enumBody(Token keyword, DataType base) throws TokenStreamException
	{
		DataType type = typeAt("enum/" + offsetOf(keyword), keyword);
		DefNamedElementPair pair = type == null ? null : project.startEnum(wrap(type.getType(), keyword, keyword, base), base);
		try {
			match(LCURLY, "'{'");
			while (true) {
				Token name = identifier("an enum literal");
				boolean range = LA(1) == LBRACK;
				while (LA(1) == LBRACK) {
					skipBrackets();
				}
				IHidObject value = LA(1) == EQ ? valueExpression(name, match(EQ, "'='"), 0) : null;
				if (!range) {
					addField(name, type, ENUM_LITERAL, 0, value, false, ParameterKind.NONE);
				}
				if (!optional(COMMA)) {
					break;
				}
			}
			match(RCURLY, "'}'");
		} finally {
			if (pair != null) {
				project.endEnum(custom(LT(1)).getFileInstance(), pair, lineInfo(LT(1)));
			}
		}
		return type;
	}

	/**
	 * A user type reference: [pkg::]name [#(...)] {::name [#(...)]}. The reference is registered
	 * with the model, whose checks report a type that is not declared.
	 */
	private DataType userType() throws TokenStreamException
	{
		Token first = LT(1);
		StringBuilder name = new StringBuilder();
		if (first.getType() == DOLLAR) {
			// $unit::
			consume();
			name.append('$');
		}
		Token last = identifier("a type name");
		name.append(last.getText());
		List<Token> parts = new ArrayList<>();
		parts.add(last);
		if (LA(1) == POUND) {
			consume();
			skipParens();
		}
		while (LA(1) == COLON_COLON && isIdentifier(LA(2))) {
			consume();
			last = LT(1);
			consume();
			parts.add(last);
			name.append("::").append(last.getText());
			if (LA(1) == POUND) {
				consume();
				skipParens();
			}
		}
		DataType type = typeAt(name.toString(), first);
		registerTypeReference(parts);
		return type;
	}

	/** The text of a type given as a value (type parameter defaults). */
	private String typeText() throws TokenStreamException
	{
		StringBuilder text = new StringBuilder();
		int depth = 0;
		while (LA(1) != Token.EOF_TYPE) {
			int t = LA(1);
			if (depth == 0 && (t == COMMA || t == SEMI || t == RPAREN)) {
				break;
			}
			if (t == LPAREN || t == LBRACK || t == LCURLY) {
				depth++;
			} else if (t == RPAREN || t == RBRACK || t == RCURLY) {
				depth--;
			}
			text.append(LT(1).getText());
			consume();
		}
		return text.toString();
	}

	/**
	 * Whether a user type followed by a declared name starts at index i: [pkg::]T [#(...)]
	 * {::T} [dims] name.
	 */
	private boolean userTypeFollowedByName(int i) throws TokenStreamException
	{
		long start = System.nanoTime();
		int j = skipTypeAhead(i);
		boolean result = j > i && isIdentifier(LA(j));
		guessed(start, result);
		return result;
	}

	/** Index after the user type starting at index i, or i when none starts there. */
	private int skipTypeAhead(int i) throws TokenStreamException
	{
		int j = i;
		if (LA(j) == DOLLAR) {
			j++;
		}
		if (!isIdentifier(LA(j))) {
			return i;
		}
		j++;
		if (LA(j) == POUND) {
			j = skipAhead(j + 1, LPAREN, RPAREN);
		}
		while (LA(j) == COLON_COLON && isIdentifier(LA(j + 1))) {
			j += 2;
			if (LA(j) == POUND) {
				j = skipAhead(j + 1, LPAREN, RPAREN);
			}
		}
		while (LA(j) == LBRACK) {
			j = skipAhead(j, LBRACK, RBRACK);
		}
		return j;
	}

	/**
	 * A module, interface or program instantiation: type [#(...)] name [dims] (...) — told apart
	 * from a declaration by the parenthesis after the instance name.
	 */
	private boolean isInstantiation() throws TokenStreamException
	{
		long start = System.nanoTime();
		int j = 2;
		if (LA(j) == POUND) {
			j++;
			if (LA(j) == LPAREN) {
				j = skipAhead(j, LPAREN, RPAREN);
			} else {
				// #value
				j++;
			}
		}
		boolean result = false;
		if (isIdentifier(LA(j))) {
			j++;
			while (LA(j) == LBRACK) {
				j = skipAhead(j, LBRACK, RBRACK);
			}
			result = LA(j) == LPAREN;
		}
		guessed(start, result);
		return result;
	}

	private void instantiation() throws TokenStreamException
	{
		Token typeName = identifier("a module name");
		DataType type = typeAt(typeName.getText(), typeName);
		if (optional(POUND)) {
			if (LA(1) == LPAREN) {
				parameterValueAssignment(type);
			} else {
				consume();
			}
		}
		if (util != null) {
			util.markUndefined(typeName.getText());
			VlogFileInstance instance = custom(typeName).getFileInstance();
			if (instance != null) {
				util.recordUndeclared(instance, typeName.getText());
			}
		}
		while (true) {
			Token name = identifier("an instance name");
			while (LA(1) == LBRACK) {
				skipBrackets();
			}
			portConnections(addInstance(name, type));
			if (!optional(COMMA)) {
				break;
			}
		}
		match(SEMI, "';'");
	}

	/** #( value, ... ) or #( .name(value), ... ) of an instance. */
	private void parameterValueAssignment(DataType type) throws TokenStreamException
	{
		match(LPAREN, "'('");
		if (optional(RPAREN)) {
			return;
		}
		while (true) {
			if (optional(DOT)) {
				identifier("a parameter name");
				match(LPAREN, "'('");
				if (LA(1) != RPAREN) {
					expression();
				}
				match(RPAREN, "')'");
			} else {
				String value = expression();
				if (type != null) {
					type.addOrderedParamAssignment(new DataType(value));
				}
			}
			if (!optional(COMMA)) {
				break;
			}
		}
		match(RPAREN, "')'");
	}

	/**
	 * ( .name(expression), .name(), .name, .* ) or ( expression, , ... ) of an instance. While a
	 * model is built, each connection is given to the instance as the model's association operator
	 * of a port connection: the port name (the implicit connected of an ordered connection, or
	 * unconnected when it is empty) as its left value, the expression tree (the implicit connected
	 * of .name and .*, unconnected of .name()) as its right value. An expression that is no tree is
	 * read as text and its connection left out; after it, ordered connections are all left out.
	 * The operators go to the instance, the names of the expressions to the enclosing scope.
	 */
	private void portConnections(RfInstance instance) throws TokenStreamException
	{
		if (instance == null || tempBuilder != null
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			skipParens();
			return;
		}
		RfHidExpressionBuilder builder = tempBuilder;
		boolean[] added = new boolean[1];
		project.newTempHidHolder(true, added);
		try {
			match(LPAREN, "'('");
			boolean ordered = true;
			for (boolean more = LA(1) != RPAREN; more; more = optional(COMMA)) {
				Token start = LT(1);
				tempBuilder = builder;
				if (optional(DOT_STAR)) {
					implicitConnection(start, IHidImplicitConstants.ImplicitType.DOT_STAR_CONNECTED);
					implicitConnection(start, IHidImplicitConstants.ImplicitType.CONNECTED);
				} else if (optional(DOT)) {
					// the port name is resolved in the instantiated design, not added to this scope
					DVTCustomToken port = custom(identifier("a port name"));
					builder.addValue(RfHid.create(port.getText(), null, new HidOccurrence(port.getOffset(),
							port.getVirtualOffset(), port.getLine(), HidQualifierCache.FORMAL_PART_QUALIFIER,
							port.getReparseInfo()), port.getMacroZone()), port.getOffset());
					builder.setQualifiers(HidQualifierCache.IS_IN_PORT_CONNECTION_RH_SIDE);
					if (!optional(LPAREN)) {
						implicitConnection(start, IHidImplicitConstants.ImplicitType.CONNECTED);
					} else {
						if (LA(1) == RPAREN) {
							implicitConnection(start, IHidImplicitConstants.ImplicitType.UNCONNECTED);
						} else if (treeEnd(1) < 0) {
							tempBuilder = null;
							expression();
						} else {
							treeExpression(1);
						}
						match(RPAREN, "')'");
					}
				} else if (LA(1) == COMMA || LA(1) == RPAREN) {
					implicitConnection(start, IHidImplicitConstants.ImplicitType.UNCONNECTED);
					implicitConnection(start, IHidImplicitConstants.ImplicitType.UNCONNECTED);
				} else if (ordered && treeEnd(1) >= 0) {
					implicitConnection(start, IHidImplicitConstants.ImplicitType.CONNECTED);
					builder.setQualifiers(HidQualifierCache.IS_IN_PORT_CONNECTION_RH_SIDE);
					treeExpression(1);
				} else {
					ordered = false;
					tempBuilder = null;
					expression();
				}
				builder.setQualifiers(0L);
				if (tempBuilder != null) {
					treeOperator(start, OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR,
							HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
				}
				builder.clear();
			}
			match(RPAREN, "')'");
		} finally {
			tempBuilder = null;
			IHidHolder holder = project.getTempHidHolder(added);
			if (holder != null) {
				instance.addTargetIdentifiers(holder);
			}
		}
	}

	/** An implicit value of a port connection (connected, unconnected, .*) at the given token. */
	private void implicitConnection(Token at, IHidImplicitConstants.ImplicitType type)
	{
		String text = type == IHidImplicitConstants.ImplicitType.CONNECTED
				? IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING
				: type == IHidImplicitConstants.ImplicitType.UNCONNECTED
						? IHidImplicitConstants.ImplicitType.IMPLICIT_UNCONNECTED_STRING : at.getText();
		tempBuilder.addValue(RfHidImplicit.makeImplicit(text, type.id), offsetOf(at));
	}

	/* ----- classes ----- */

	private void classDeclaration(int qualifiers) throws TokenStreamException
	{
		boolean interfaceClass = false;
		if (LA(1) == LITERAL_interface) {
			consume();
			interfaceClass = true;
		}
		Token keyword = match(LITERAL_class, "'class'");
		if (LA(1) == LITERAL_static || LA(1) == LITERAL_automatic) {
			consume();
		}
		Token name = identifier("a class name");
		if (wantedNames != null && !wantedNames.contains(name.getText())) {
			skipUnit(name, keyword, LITERAL_endclass);
			return;
		}
		if (util != null) {
			util.markDefined(name.getText());
		}
		boolean parameterized = LA(1) == POUND;
		DefNamedElementPair pair = null;
		if (building()) {
			pair = project.startClass(wrap(name, name, name, null), qualifiers, parameterized);
		}
		DataType parent = null;
		try {
			if (parameterized) {
				consume();
				parameterPortList();
			}
			if (optional(LITERAL_extends)) {
				parent = userType();
				if (LA(1) == LPAREN) {
					skipParens();
				}
				while (interfaceClass && optional(COMMA)) {
					userType();
				}
			}
			if (optional(LITERAL_implements)) {
				do {
					userType();
				} while (optional(COMMA));
			}
			match(SEMI, "';'");
		} catch (SyntaxError e) {
			syntaxError(e);
			recoverHeader();
		}
		while (LA(1) != LITERAL_endclass && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
			classItem();
		}
		Token end = LT(1);
		if (LA(1) == LITERAL_endclass) {
			consume();
		} else {
			syntaxError(new SyntaxError(end, "Missing 'endclass' for class " + name.getText()));
		}
		int label = endLabel(name.getText());
		if (building() && pair != null) {
			project.endClass(custom(end).getFileInstance(), pair, lineInfo(end), parent, null, null, label);
		}
	}

	private void classItem() throws TokenStreamException
	{
		int start = consumed;
		try {
			classItemBody();
		} catch (SyntaxError e) {
			syntaxError(e);
			recover(start);
		}
	}

	private void classItemBody() throws TokenStreamException
	{
		int qualifiers = 0;
		boolean prototype = false;
		while (true) {
			int t = LA(1);
			if (t == LITERAL_local) {
				qualifiers |= RfElement.LOCAL;
			} else if (t == LITERAL_protected) {
				qualifiers |= RfElement.PROTECTED;
			} else if (t == LITERAL_static) {
				qualifiers |= RfElement.OBJECT_STATIC;
			} else if (t == LITERAL_rand) {
				qualifiers |= RfElement.RAND;
			} else if (t == LITERAL_randc) {
				qualifiers |= RfElement.RANDC;
			} else if (t == LITERAL_const) {
				qualifiers |= RfElement.CONST;
			} else if (t == LITERAL_extern) {
				qualifiers |= RfElement.EXTERN;
				prototype = true;
			} else if (t == LITERAL_pure) {
				qualifiers |= RfElement.PURE;
				prototype = true;
			} else if (t == LITERAL_virtual && LA(2) != LITERAL_interface && !isIdentifier(LA(2))) {
				qualifiers |= RfElement.VIRTUAL;
			} else if (t == LITERAL_automatic) {
				qualifiers |= RfElement.OBJECT_AUTOMATIC;
			} else {
				break;
			}
			consume();
		}
		int t = LA(1);
		switch (t) {
		case SEMI:
			consume();
			return;
		case LITERAL_function:
		case LITERAL_task:
			if (prototype) {
				functionPrototype(qualifiers);
			} else {
				functionDeclaration(qualifiers);
			}
			return;
		case LITERAL_constraint:
			constraintDeclaration();
			return;
		case LITERAL_typedef:
			typedefDeclaration();
			return;
		case LITERAL_parameter:
		case LITERAL_localparam:
			parameterDeclaration();
			return;
		case LITERAL_class:
			classDeclaration(qualifiers & RfElement.VIRTUAL);
			return;
		case LITERAL_covergroup:
			skipConstruct(LITERAL_covergroup, LITERAL_endgroup);
			return;
		case LITERAL_import:
			importDeclaration();
			return;
		default:
			break;
		}
		dataDeclaration(FIELD, qualifiers);
	}

	private void constraintDeclaration() throws TokenStreamException
	{
		consume();
		identifier("a constraint name");
		if (LA(1) == LCURLY) {
			skipBraces();
		} else {
			match(SEMI, "';' or '{'");
		}
	}

	/* ----- functions and tasks ----- */

	/** extern or pure virtual function/task: the header alone. */
	private void functionPrototype(int qualifiers) throws TokenStreamException
	{
		FunctionHeader header = functionHeader();
		match(SEMI, "';'");
		DefNamedElementPair pair = startFunction(header, qualifiers);
		if (pair != null) {
			RfDefElement outer = currentFunctionDef;
			currentFunctionDef = pair.getDefElement();
			try {
				addArguments(header);
			} finally {
				currentFunctionDef = outer;
			}
			project.endFunction(custom(header.keyword).getFileInstance(), pair, lineInfo(header.name),
					header.name.getLine(), null, -1);
		}
	}

	private static final class FunctionHeader
	{
		Token keyword;

		boolean task;

		boolean automatic;

		DataType returnType;

		Token name;

		String fullName;

		final List<Object[]> arguments = new ArrayList<>();
	}

	/**
	 * function|task [lifetime] [return type] [scope::]name [( arguments )]
	 */
	private FunctionHeader functionHeader() throws TokenStreamException
	{
		FunctionHeader header = new FunctionHeader();
		header.keyword = LT(1);
		header.task = LA(1) == LITERAL_task;
		consume();
		if (LA(1) == LITERAL_automatic) {
			consume();
			header.automatic = true;
		} else if (LA(1) == LITERAL_static) {
			consume();
		}
		if (LA(1) != LITERAL_new && !header.task && !functionNameFollows()) {
			header.returnType = LA(1) == LITERAL_void ? voidType() : dataType();
		}
		// [class_scope::]name or new
		StringBuilder fullName = new StringBuilder();
		Token name;
		while (true) {
			if (LA(1) == LITERAL_new) {
				name = LT(1);
				consume();
			} else {
				name = identifier("a function name");
			}
			fullName.append(name.getText());
			if (LA(1) == POUND) {
				consume();
				skipParens();
			}
			if (LA(1) == COLON_COLON) {
				consume();
				fullName.append("::");
				continue;
			}
			break;
		}
		header.name = name;
		header.fullName = fullName.toString();
		if (LA(1) == LPAREN) {
			functionArguments(header);
		}
		return header;
	}

	private DataType voidType() throws TokenStreamException
	{
		Token v = LT(1);
		consume();
		return typeAt("void", v);
	}

	/** The name of the function comes right away: name (, name ; or scope::name. */
	private boolean functionNameFollows() throws TokenStreamException
	{
		if (!isIdentifier(LA(1))) {
			return false;
		}
		int j = 2;
		while (LA(j) == COLON_COLON && (isIdentifier(LA(j + 1)) || LA(j + 1) == LITERAL_new)) {
			j += 2;
		}
		int t = LA(j);
		return t == LPAREN || t == SEMI;
	}

	private void functionArguments(FunctionHeader header) throws TokenStreamException
	{
		match(LPAREN, "'('");
		if (optional(RPAREN)) {
			return;
		}
		int direction = DIR_INPUT;
		DataType previous = noType();
		while (true) {
			boolean hasDirection = false;
			if (LA(1) == LITERAL_const && LA(2) == LITERAL_ref) {
				consume();
			}
			if (isDirection(LA(1))) {
				direction = directionOf(LA(1));
				consume();
				hasDirection = true;
			}
			DataType type;
			if (optional(LITERAL_var)) {
				hasDirection = true;
			}
			if (isIdentifier(LA(1)) && !userTypeFollowedByName(1)) {
				type = hasDirection ? noType() : previous;
			} else {
				type = dataType();
			}
			Token name = identifier("an argument name");
			unpackedDimensions();
			if (optional(EQ)) {
				expression();
			}
			header.arguments.add(new Object[] { name, copyWithDirection(type, direction) });
			previous = type;
			if (optional(COMMA)) {
				continue;
			}
			match(RPAREN, "')' or ','");
			return;
		}
	}

	private void functionDeclaration(int qualifiers) throws TokenStreamException
	{
		FunctionHeader header = functionHeader();
		int endKeyword = header.task ? LITERAL_endtask : LITERAL_endfunction;
		match(SEMI, "';'");
		DefNamedElementPair pair = startFunction(header, qualifiers);
		RfDefElement outer = currentFunctionDef;
		currentFunctionDef = pair == null ? null : pair.getDefElement();
		try {
			if (pair != null) {
				addArguments(header);
			}
			while (LA(1) != endKeyword && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)
					&& LA(1) != LITERAL_endclass && LA(1) != (header.task ? LITERAL_endfunction : LITERAL_endtask)) {
				functionBodyItem();
			}
		} finally {
			currentFunctionDef = outer;
		}
		Token end = LT(1);
		if (LA(1) == endKeyword) {
			consume();
		} else {
			syntaxError(new SyntaxError(end, "Missing '" + (header.task ? "endtask" : "endfunction") + "' for "
					+ header.fullName));
		}
		int label = endLabel(header.name.getText());
		if (pair != null && building()) {
			project.endFunction(custom(end).getFileInstance(), pair, lineInfo(end), end.getLine(), null, label);
		}
	}

	/** A declaration or statement of a function or task body. */
	private void functionBodyItem() throws TokenStreamException
	{
		int start = consumed;
		try {
			int t = LA(1);
			if (isDirection(t)) {
				portDeclaration();
			} else if (t == LITERAL_parameter || t == LITERAL_localparam) {
				parameterDeclaration();
			} else if (t == LITERAL_typedef) {
				typedefDeclaration();
			} else if (isTypeKeyword(t) && LA(2) != TICK || t == LITERAL_var || t == LITERAL_const
					|| t == LITERAL_static || t == LITERAL_automatic || t == LITERAL_enum || t == LITERAL_struct
					|| (isIdentifier(t) && userTypeFollowedByName(1) && !isAssignmentAhead())) {
				dataDeclaration(VARIABLE, 0);
			} else {
				skipStatement();
			}
		} catch (SyntaxError e) {
			syntaxError(e);
			recover(start);
		}
	}

	/** a b = c is a declaration; a.b = c, a[0] = c and a = b are statements. */
	private boolean isAssignmentAhead() throws TokenStreamException
	{
		return LA(2) == EQ || LA(2) == LE || LA(2) == DOT;
	}

	private DefNamedElementPair startFunction(FunctionHeader header, int qualifiers) throws TokenStreamException
	{
		if (!building()) {
			return null;
		}
		int kind = header.task ? RfFunction.TASK
				: header.name.getType() == LITERAL_new ? RfFunction.CONSTRUCTOR : RfFunction.FUNCTION;
		WrapperInfo wi = wrap(header.fullName, header.keyword, header.name, header.returnType);
		try {
			return project.startFunction(wi, kind, header.automatic, qualifiers, null, null, false, null);
		} catch (RecognitionException e) {
			syntaxError(new SyntaxError(header.name, e.getMessage()));
			return null;
		}
	}

	private void addArguments(FunctionHeader header)
	{
		for (Object[] argument : header.arguments) {
			Token name = (Token) argument[0];
			DataType type = (DataType) argument[1];
			if (building()) {
				project.startPort(wrap(name.getText(), name, name, type), RfPort.NET_OR_VAR_PORT, false,
						currentFunctionDef);
			}
		}
	}

	/* ======================= procedures ======================= */

	/** Block qualifiers of the procedures and case statements, by keyword token type. */
	private static final Map<Integer, BlockQualifier> BLOCK_QUALIFIERS = Map.of(LITERAL_always, BlockQualifier.ALWAYS,
			LITERAL_always_comb, BlockQualifier.ALWAYS_COMB, LITERAL_always_ff, BlockQualifier.ALWAYS_FF,
			LITERAL_always_latch, BlockQualifier.ALWAYS_LATCH, LITERAL_initial, BlockQualifier.INITIAL,
			LITERAL_final, BlockQualifier.FINAL, LITERAL_casex, BlockQualifier.CASEX, LITERAL_casez,
			BlockQualifier.CASEZ, LITERAL_case, BlockQualifier.CASE);

	/**
	 * always, always_comb, always_ff, always_latch, initial or final statement: while a model is
	 * built, an action block of the model with its kind, holding what {@link #statement} builds.
	 */
	private void procedure() throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		DefNamedElementPair block = startActionBlock(keyword, BLOCK_QUALIFIERS.get(keyword.getType()));
		try {
			statement();
		} finally {
			endActionBlock(block);
		}
	}

	/**
	 * A statement of a procedure. While a model is built, an if (else) statement and a case
	 * statement whose condition or selector is an expression tree are if and else, case and case
	 * item action blocks, with their conditions as the model's condition operators (the case
	 * selector compared with each item that is a name, a number or default); an event control of
	 * edge events is the model's event control operator; begin-end, event and delay controls and
	 * unique or priority hand on their statements; name = expression and name
	 * <= expression are blocking and nonblocking assign operators. Anything else, and any
	 * statement without a model, is read for its structure only.
	 */
	private void statement() throws TokenStreamException
	{
		int t = LA(1);
		boolean isCase = t == LITERAL_case || t == LITERAL_casex || t == LITERAL_casez;
		int end = t == LITERAL_if || isCase ? treeEnd(3) : -1;
		if (!building()) {
			skipStatement();
		} else if (t == LITERAL_begin) {
			consume();
			String label = optional(COLON) ? identifier("a block label").getText() : null;
			while (LA(1) != LITERAL_end && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
				statement();
			}
			match(LITERAL_end, "'end'");
			endLabel(label);
		} else if (t == POUND) {
			delay();
			statement();
		} else if (t == AT || t == LITERAL_unique || t == LITERAL_priority || t == 243) { // 243: unique0
			Token at = LT(1);
			consume();
			if (t == AT && LA(1) == LPAREN && edgeEventsEnd() > 0) {
				edgeEventControl(at);
			} else if (t == AT && LA(1) == LPAREN) {
				skipParens();
			} else if (t == AT && LA(1) == STAR) {
				consume();
			} else if (t == AT) {
				skipHierarchicalName();
			}
			statement();
		} else if (t == LITERAL_if && end > 0 && LA(end) == RPAREN) {
			Token keyword = LT(1);
			consume();
			conditionalStatement(keyword, BlockQualifier.IF, OperatorType.IF_CONDITION.id);
			if (LA(1) == LITERAL_else) {
				keyword = LT(1);
				consume();
				conditionalStatement(keyword, BlockQualifier.ELSE, 0);
			}
		} else if (isCase && end > 0 && LA(end) == RPAREN && LA(end + 1) != LITERAL_inside
				&& LA(end + 1) != LITERAL_matches) {
			Token keyword = LT(1);
			consume();
			conditionalStatement(keyword, BLOCK_QUALIFIERS.get(t), OperatorType.CASE_CONDITION.id);
		} else if (isIdentifier(t) && (LA(2) == EQ || LA(2) == LE) && (end = treeEnd(3)) > 0 && LA(end) == SEMI
				&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
			try {
				Token target = LT(1);
				consume();
				Token operator = LT(1);
				consume();
				gatherOperand(target, null);
				treeExpression(1);
				treeOperator(operator, operator.getType(), OperatorKind.BINARY_OPERATOR, operator.getType() == LE
						? HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER : HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER);
			} finally {
				tempBuilder = null;
			}
			match(SEMI, "';'");
		} else {
			skipStatement();
		}
	}

	/**
	 * Index of the ')' that closes an event control made only of edge events, (posedge a or
	 * negedge b, edge c), from its '('; -1 for any other event control.
	 */
	private int edgeEventsEnd() throws TokenStreamException
	{
		int i = 2;
		while (LA(i) == LITERAL_posedge || LA(i) == LITERAL_negedge || LA(i) == LITERAL_edge) {
			if (!isIdentifier(LA(i + 1))) {
				return -1;
			}
			if (LA(i + 2) == RPAREN) {
				return i + 2;
			}
			if (LA(i + 2) != LITERAL_or && LA(i + 2) != COMMA) {
				return -1;
			}
			i += 3;
		}
		return -1;
	}

	/**
	 * An event control of edge events, from its '(' to its ')': the model's event
	 * control operator over each edge operator of its signal, joined by event or operators, so
	 * that the block that it controls is clocked by those signals.
	 */
	private void edgeEventControl(Token at) throws TokenStreamException
	{
		if ((tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			skipParens();
			return;
		}
		try {
			match(LPAREN, "'('");
			Token or = null;
			while (LA(1) != RPAREN) {
				Token edge = LT(1);
				consume();
				gatherOperand(LT(1), null);
				consume();
				treeOperator(edge, edge.getType(), OperatorKind.UNARY_OPERATOR, 0L);
				if (or != null) {
					treeOperator(or, OperatorType.EVENT_CONTROL_OR.id, OperatorKind.BINARY_OPERATOR, 0L);
				}
				or = LA(1) == RPAREN ? null : LT(1);
				if (or != null) {
					consume();
				}
			}
			treeOperator(at, AT, OperatorKind.UNARY_OPERATOR, HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER);
			match(RPAREN, "')'");
		} finally {
			tempBuilder = null;
		}
	}

	/**
	 * The action block of an if (with its condition), an else or a case (with its selector and
	 * items), from after its keyword: the condition is the operator of the given type over the
	 * expression in parentheses (none for 0).
	 */
	private void conditionalStatement(Token keyword, BlockQualifier qualifier, int condition) throws TokenStreamException
	{
		DefNamedElementPair block = startActionBlock(keyword, qualifier);
		try {
			if (condition == 0) {
				statement();
				return;
			}
			match(LPAREN, "'('");
			IHidObject operator = valueExpression(null, keyword, condition,
					HidQualifierCache.IS_CONDITIONAL_EXPRESSION_QUALIFIER);
			match(RPAREN, "')'");
			if (qualifier == BlockQualifier.IF) {
				statement();
				return;
			}
			IHidObject selector = operator instanceof RfHidOperator ? ((RfHidOperator) operator).getLHValue() : null;
			while (LA(1) != LITERAL_endcase && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
				caseItem(selector);
			}
			match(LITERAL_endcase, "'endcase'");
		} finally {
			endActionBlock(block);
		}
	}

	/**
	 * value: statement or default [:] statement of a case: while a model is built and the value is
	 * a name, a number or default, a case item action block whose condition is the selector
	 * compared with the value; other items are read for their structure.
	 */
	private void caseItem(IHidObject selector) throws TokenStreamException
	{
		Token value = LT(1);
		if (selector == null || LA(1) != LITERAL_default && LA(2) != COLON
				|| LA(1) != LITERAL_default && !isIdentifier(LA(1)) && LA(1) != NUMBER) {
			while (LA(1) != COLON && LA(1) != SEMI && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
				if (LA(1) == LPAREN || LA(1) == LBRACK || LA(1) == LCURLY) {
					skipBalancedGroup();
				} else {
					consume();
				}
			}
			match(COLON, "':'");
			skipStatement();
			return;
		}
		DefNamedElementPair block = startActionBlock(value, BlockQualifier.CASE_ITEM);
		try {
			if ((tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
				tempBuilder.addValue(selector, offsetOf(value));
				if (LA(1) == LITERAL_default) {
					tempBuilder.addValue(RfHidImplicit.makeImplicit(value.getText(), LITERAL_default), offsetOf(value));
				} else {
					gatherOperand(value, null);
				}
				treeOperator(value, OperatorType.CASE_ITEM_CONDITION.id, OperatorKind.BINARY_OPERATOR,
						HidQualifierCache.IS_CASE_ITEM_EXPRESSION_QUALIFIER);
				tempBuilder = null;
			}
			consume();
			optional(COLON);
			statement();
		} finally {
			tempBuilder = null;
			endActionBlock(block);
		}
	}

	/** Opens an anonymous action block of the model with the given kind at a keyword. */
	private DefNamedElementPair startActionBlock(Token keyword, BlockQualifier qualifier)
	{
		if (!building()) {
			return null;
		}
		DVTCustomToken ct = custom(keyword);
		return project.startActionBlock(new WrapperInfo(null, ct.getFileInstance(), ct.getMacroZone(),
				ct.getReparseInfo(), lineInfo(keyword), qualifier, true));
	}

	/** Ends an action block opened by {@link #startActionBlock} before the next token. */
	private void endActionBlock(DefNamedElementPair block) throws TokenStreamException
	{
		if (block != null) {
			project.endActionBlock(custom(LT(1)).getFileInstance(), block, lineInfo(LT(1)), -1);
		}
	}

	/* ======================= skipping ======================= */

	/** Reads a statement for its structure only. */
	private void skipStatement() throws TokenStreamException
	{
		// statement label
		if (isIdentifier(LA(1)) && LA(2) == COLON && LA(3) != COLON) {
			consume();
			consume();
		}
		int t = LA(1);
		switch (t) {
		case Token.EOF_TYPE:
			throw unexpected("a statement");
		case SEMI:
			consume();
			return;
		case LITERAL_begin:
		case LITERAL_fork:
		case LITERAL_case:
		case LITERAL_casex:
		case LITERAL_casez:
		case LITERAL_randcase:
		case LITERAL_randsequence:
			skipBlock();
			return;
		case LITERAL_if:
			consume();
			skipParens();
			skipStatement();
			if (optional(LITERAL_else)) {
				skipStatement();
			}
			return;
		case LITERAL_for:
		case LITERAL_while:
		case LITERAL_repeat:
		case LITERAL_foreach:
			consume();
			skipParens();
			skipStatement();
			return;
		case LITERAL_forever:
		case LITERAL_unique:
		case LITERAL_priority:
		case 243: // unique0
			consume();
			skipStatement();
			return;
		case LITERAL_do:
			consume();
			skipStatement();
			match(LITERAL_while, "'while'");
			skipParens();
			match(SEMI, "';'");
			return;
		case AT:
			consume();
			if (LA(1) == LPAREN) {
				skipParens();
			} else if (LA(1) == STAR) {
				consume();
			} else {
				skipHierarchicalName();
			}
			skipStatement();
			return;
		case AT_AT:
			consume();
			skipParens();
			skipStatement();
			return;
		case POUND:
			delay();
			skipStatement();
			return;
		case POUND_POUND:
			consume();
			if (LA(1) == LPAREN || LA(1) == LBRACK) {
				skipBalancedGroup();
			} else {
				consume();
			}
			skipStatement();
			return;
		case LITERAL_wait:
			consume();
			if (optional(LITERAL_fork)) {
				match(SEMI, "';'");
				return;
			}
			skipParens();
			skipStatement();
			return;
		case LITERAL_assert:
		case LITERAL_assume:
		case LITERAL_cover:
		case LITERAL_restrict:
		case LITERAL_expect:
			consume();
			if (LA(1) == LITERAL_property || LA(1) == LITERAL_sequence || LA(1) == LITERAL_final) {
				consume();
			} else if (LA(1) == POUND) {
				consume();
				consume();
			}
			skipParens();
			skipStatement();
			if (optional(LITERAL_else)) {
				skipStatement();
			}
			return;
		default:
			break;
		}
		if (isEndKeyword(t)) {
			throw unexpected("a statement");
		}
		skipToSemi();
	}

	/** begin ... end, fork ... join, case ... endcase and the like, with nesting. */
	private void skipBlock() throws TokenStreamException
	{
		Token open = LT(1);
		consume();
		List<Integer> stack = new ArrayList<>();
		stack.add(closerOf(open.getType()));
		while (!stack.isEmpty()) {
			int t = LA(1);
			if (t == Token.EOF_TYPE) {
				throw new SyntaxError(LT(1), "Missing '" + closerText(stack.get(stack.size() - 1)) + "' for '"
						+ open.getText() + "' at line " + open.getLine());
			}
			if ((t == LITERAL_wait || t == LITERAL_disable) && LA(2) == LITERAL_fork) {
				consume();
				consume();
				continue;
			}
			int closer = closerOf(t);
			if (closer != 0) {
				stack.add(closer);
			} else if (isCloser(t, stack.get(stack.size() - 1))) {
				stack.remove(stack.size() - 1);
			} else if (isEndKeyword(t) && t != LITERAL_end && !isCloserOfAny(t, stack)) {
				// the end of an enclosing construct: the block was left open
				throw new SyntaxError(LT(1), "Missing '" + closerText(stack.get(stack.size() - 1)) + "' for '"
						+ open.getText() + "' at line " + open.getLine());
			}
			consume();
		}
		endLabel(null);
	}

	private static int closerOf(int t)
	{
		switch (t) {
		case LITERAL_begin:
			return LITERAL_end;
		case LITERAL_fork:
			return LITERAL_join;
		case LITERAL_case:
		case LITERAL_casex:
		case LITERAL_casez:
		case LITERAL_randcase:
			return LITERAL_endcase;
		case LITERAL_randsequence:
			return LITERAL_endsequence;
		default:
			return 0;
		}
	}

	private static boolean isCloser(int t, int expected)
	{
		if (expected == LITERAL_join) {
			return t == LITERAL_join || t == LITERAL_join_any || t == LITERAL_join_none;
		}
		return t == expected;
	}

	private static boolean isCloserOfAny(int t, List<Integer> stack)
	{
		for (int expected : stack) {
			if (isCloser(t, expected)) {
				return true;
			}
		}
		return false;
	}

	private static String closerText(int closer)
	{
		switch (closer) {
		case LITERAL_end:
			return "end";
		case LITERAL_join:
			return "join";
		case LITERAL_endcase:
			return "endcase";
		default:
			return "endsequence";
		}
	}

	/** A construct read for its extent only: keyword ... end keyword [: label]. */
	private void skipConstruct(int open, int close) throws TokenStreamException
	{
		Token start = LT(1);
		consume();
		int nesting = 0;
		while (true) {
			int t = LA(1);
			if (t == Token.EOF_TYPE) {
				throw new SyntaxError(LT(1), "Missing end of '" + start.getText() + "' at line " + start.getLine());
			}
			if (t == open) {
				nesting++;
			} else if (t == close) {
				if (nesting == 0) {
					consume();
					break;
				}
				nesting--;
			} else if (isUnitEndOfOther(t, close) || t == LITERAL_endclass && close != LITERAL_endclass) {
				throw new SyntaxError(LT(1), "Missing end of '" + start.getText() + "' at line " + start.getLine());
			}
			consume();
		}
		endLabel(null);
	}

	/**
	 * Tokens up to and with the next ';' outside braces (a with-constraint holds some). A ';'
	 * inside parentheses or brackets, or an end keyword, means that one of them was left open.
	 */
	private void skipToSemi() throws TokenStreamException
	{
		int depth = 0;
		int braces = 0;
		while (true) {
			int t = LA(1);
			if (t == Token.EOF_TYPE) {
				throw unexpected("';'");
			}
			if (t == LCURLY) {
				braces++;
			} else if (t == RCURLY) {
				braces--;
			} else if (t == LPAREN || t == LBRACK) {
				depth++;
			} else if (t == RPAREN || t == RBRACK) {
				depth--;
			} else if (t == SEMI && braces <= 0) {
				if (depth > 0) {
					throw unexpected("')'");
				}
				consume();
				return;
			} else if (isEndKeyword(t) || isUnitKeyword(t)) {
				throw unexpected(depth > 0 ? "')'" : "';'");
			}
			consume();
		}
	}

	private void skipParens() throws TokenStreamException
	{
		if (LA(1) != LPAREN) {
			throw unexpected("'('");
		}
		skipBalancedGroup();
	}

	private void skipBrackets() throws TokenStreamException
	{
		if (LA(1) != LBRACK) {
			throw unexpected("'['");
		}
		skipBalancedGroup();
	}

	private void skipBraces() throws TokenStreamException
	{
		if (LA(1) != LCURLY) {
			throw unexpected("'{'");
		}
		skipBalancedGroup();
	}

	/** A group opened by (, [ or {, with its nested groups, up to its matching closer. */
	private void skipBalancedGroup() throws TokenStreamException
	{
		Token open = LT(1);
		List<Integer> stack = new ArrayList<>();
		while (true) {
			int t = LA(1);
			if (t == Token.EOF_TYPE) {
				throw new SyntaxError(LT(1), "Missing closing of '" + open.getText() + "' at line " + open.getLine());
			}
			if (t == LPAREN) {
				stack.add(RPAREN);
			} else if (t == LBRACK) {
				stack.add(RBRACK);
			} else if (t == LCURLY) {
				stack.add(RCURLY);
			} else if (t == RPAREN || t == RBRACK || t == RCURLY) {
				if (stack.isEmpty() || stack.get(stack.size() - 1) != t) {
					throw unexpected("'" + closingText(stack.isEmpty() ? RPAREN : stack.get(stack.size() - 1)) + "'");
				}
				stack.remove(stack.size() - 1);
			} else if (t == SEMI && open.getType() != LPAREN && open.getType() != LCURLY) {
				throw unexpected("'" + closingText(stack.get(stack.size() - 1)) + "'");
			} else if (isEndKeyword(t) || isUnitKeyword(t)) {
				throw unexpected("'" + closingText(stack.get(stack.size() - 1)) + "'");
			}
			consume();
			if (stack.isEmpty()) {
				return;
			}
		}
	}

	private static String closingText(int t)
	{
		return t == RPAREN ? ")" : t == RBRACK ? "]" : "}";
	}

	private void unpackedDimensions() throws TokenStreamException
	{
		while (LA(1) == LBRACK) {
			skipBrackets();
		}
	}

	/** #value or #(...) */
	private void delay() throws TokenStreamException
	{
		match(POUND, "'#'");
		if (LA(1) == LPAREN) {
			skipParens();
		} else {
			consume();
		}
	}

	private void skipHierarchicalName() throws TokenStreamException
	{
		identifier("a name");
		while (LA(1) == DOT && isIdentifier(LA(2))) {
			consume();
			consume();
		}
	}

	/* ======================= expressions ======================= */

	/**
	 * Reads an expression up to a ',' ';' ')' ']' or '}' outside its own groups, and returns its
	 * text. In a temporary parse its operands go to the expression builder.
	 */
	private String expression() throws TokenStreamException
	{
		StringBuilder text = new StringBuilder();
		int depth = 0;
		int braces = 0;
		int count = 0;
		while (true) {
			Token tok = LT(1);
			int t = tok.getType();
			if (t == Token.EOF_TYPE) {
				break;
			}
			if (depth == 0 && (t == COMMA || t == SEMI || t == RPAREN || t == RBRACK || t == RCURLY)) {
				break;
			}
			if (isEndKeyword(t) || isUnitKeyword(t) || t == SEMI && braces == 0) {
				// a group left open: the caller reports what is missing
				break;
			}
			if (t == LPAREN || t == LBRACK || t == LCURLY) {
				depth++;
				braces += t == LCURLY ? 1 : 0;
			} else if (t == RPAREN || t == RBRACK || t == RCURLY) {
				depth--;
				braces -= t == RCURLY ? 1 : 0;
			}
			if (tempBuilder != null) {
				gatherOperand(tok, null);
			}
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(tok.getText());
			consume();
			count++;
		}
		if (count == 0) {
			throw unexpected("an expression");
		}
		return text.toString();
	}

	/* ----- expression trees ----- */

	/**
	 * The binary operators of expression trees, whose token types are their operator types in the
	 * model, with their precedence (|| 1, && 2, | 3, ^ ~^ 4, & 5, equality 6, relational 7,
	 * additive 8, multiplicative 9, ** 10).
	 */
	private static final Map<Integer, Integer> BINARY_OPERATORS = new HashMap<>();

	static {
		int[] tokens = { LOR, LAND, BOR, BXOR, BXNOR, BAND, EQUAL, NOT_EQUAL, EQUAL_EQUAL, NOT_EQUAL_EQUAL, LT, GT,
				LE, GE, PLUS, MINUS, STAR, DIV, MOD, DOUBLE_STAR };
		int[] precedences = { 1, 2, 3, 4, 4, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 9, 9, 9, 10 };
		for (int i = 0; i < tokens.length; i++) {
			BINARY_OPERATORS.put(tokens[i], precedences[i]);
		}
	}

	/**
	 * Reads an expression. While a model is built (or a temporary parse has a builder) and
	 * {@link #treeEnd} accepts the expression, it is given to the builder as the tree the model
	 * evaluates, its operators added to the current scope: as target = expression when a target
	 * is given, within the layer operator of the given type (a generate condition or loop part)
	 * when layer is not 0. Returns the tree, or null when only the text was read.
	 */
	private IHidObject valueExpression(Token target, Token at, int layer) throws TokenStreamException
	{
		return valueExpression(target, at, layer, HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER);
	}

	/** As above, with the given qualifiers for the layer operator. */
	private IHidObject valueExpression(Token target, Token at, int layer, long layerQualifiers) throws TokenStreamException
	{
		boolean temporary = tempBuilder != null;
		if (temporary ? treeEnd(1) < 0 : !building() || treeEnd(1) < 0
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			expression();
			return null;
		}
		try {
			if (target != null && layer == 0) {
				// a parameter is named by an implicit, as the model's own declaration assignments are
				tempBuilder.addValue(RfHidImplicit.makeImplicit(target.getText(), IHidImplicitConstants.ImplicitType.ID.id),
						offsetOf(target));
			} else if (target != null) {
				gatherOperand(target, null);
			}
			treeExpression(1);
			if (target != null) {
				// a parameter's value and a loop's genvar are declaration assignments
				treeOperator(at, EQ, OperatorKind.BINARY_OPERATOR, layer == OperatorType.FOR_STEP.id ? 0L
						: HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER);
			}
			if (layer != 0) {
				treeOperator(at, layer, OperatorKind.UNARY_OPERATOR, layerQualifiers);
			}
			return tempBuilder.getLastValue();
		} finally {
			if (!temporary) {
				tempBuilder = null;
			}
		}
	}

	/**
	 * Index of the token after the expression that starts at the i-th token, when it is made of
	 * names, literals, unary - and !, ++ and -- after an operand, parentheses, calls with arguments,
	 * selects of names and the binary and ?: operators; -1 for any other expression, which is read as text.
	 */
	private int treeEnd(int i) throws TokenStreamException
	{
		boolean operand = true;
		int depth = 0;
		for (; i < MAX_SCAN; i++) {
			int t = LA(i);
			if (operand) {
				if (t == LPAREN) {
					depth++;
				} else if ((isIdentifier(t) || t == SYSTEM_ID) && LA(i + 1) == LPAREN) {
					depth++;
					i++;
				} else if (isIdentifier(t) || t == NUMBER || t == STRING) {
					operand = false;
				} else if (t != MINUS && t != LNOT) {
					return -1;
				}
			} else if ((t == RPAREN || t == RBRACK) && depth > 0) {
				depth--;
			} else if (t == LBRACK && (isIdentifier(LA(i - 1)) || LA(i - 1) == RBRACK)) {
				// a select of a name
				depth++;
				operand = true;
			} else if (t == PLUS_PLUS || t == MINUS_MINUS) {
				// a name's increment or decrement
			} else if (depth == 0 && (t == COMMA || t == SEMI || t == RPAREN || t == RBRACK || t == Token.EOF_TYPE)) {
				return i;
			} else if (BINARY_OPERATORS.containsKey(t) || t == QUESTION || t == COLON || t == COMMA) {
				operand = true;
			} else {
				return -1;
			}
		}
		return -1;
	}

	/** The operands and operators of precedence minPrecedence or higher, then a ?: operator. */
	private void treeExpression(int minPrecedence) throws TokenStreamException
	{
		Token unary = LT(1);
		if (optional(MINUS) || optional(LNOT)) {
			treeExpression(11);
			treeOperator(unary, unary.getType(), OperatorKind.UNARY_OPERATOR, 0L);
		} else {
			treePrimary();
		}
		while (LA(1) == PLUS_PLUS || LA(1) == MINUS_MINUS) {
			Token step = LT(1);
			consume();
			treeOperator(step, step.getType(), OperatorKind.UNARY_OPERATOR, 0L);
		}
		for (Integer precedence; (precedence = BINARY_OPERATORS.get(LA(1))) != null && precedence >= minPrecedence;) {
			Token operator = LT(1);
			consume();
			treeExpression(precedence + 1);
			treeOperator(operator, operator.getType(), OperatorKind.BINARY_OPERATOR, 0L);
		}
		if (minPrecedence <= 1 && LA(1) == QUESTION) {
			Token question = LT(1);
			consume();
			treeExpression(1);
			match(COLON, "':'");
			treeExpression(1);
			// the operator takes its right values last first, and the evaluator reads the first
			// as the value when true: the two values are handed over in reverse
			IHidObject whenFalse = tempBuilder.removeLastValue();
			IHidObject whenTrue = tempBuilder.removeLastValue();
			tempBuilder.addValue(whenFalse, offsetOf(question));
			tempBuilder.addValue(whenTrue, offsetOf(question));
			treeOperator(question, QUESTION, OperatorKind.TERNARY_OPERATOR, 0L);
		}
	}

	/** A name, a literal, a parenthesized expression, a call name ( arguments ) or a name with selects [ i ] [ m : l ]. */
	private void treePrimary() throws TokenStreamException
	{
		Token token = LT(1);
		consume();
		if (token.getType() == LPAREN) {
			treeExpression(1);
			match(RPAREN, "')'");
		} else if (LA(1) == LBRACK) {
			List<IHidObject> selects = new ArrayList<>();
			while (optional(LBRACK)) {
				treeExpression(1);
				Token colon = LT(1);
				if (optional(COLON)) {
					treeExpression(1);
					treeOperator(colon, COLON, OperatorKind.BINARY_OPERATOR, HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
				}
				match(RBRACK, "']'");
				selects.add(tempBuilder.removeLastValue());
			}
			gatherOperand(token, new RfHidAccess(Integer.MIN_VALUE, selects, null));
		} else if (LA(1) == LPAREN) {
			consume();
			int count = 0;
			do {
				treeExpression(1);
				count++;
			} while (optional(COMMA));
			match(RPAREN, "')'");
			List<IHidObject> arguments = new ArrayList<>();
			while (count-- > 0) {
				arguments.add(0, tempBuilder.removeLastValue());
			}
			gatherOperand(token, new RfHidAccessArgs(Integer.MIN_VALUE, null, arguments, null, null));
		} else {
			gatherOperand(token, null);
		}
	}

	/** Gives the builder an operator, which takes its operands from the values read before it. */
	private void treeOperator(Token at, int type, OperatorKind kind, long qualifiers)
	{
		DVTCustomToken ct = custom(at);
		HidOperatorOccurrence occurrence = new HidOperatorOccurrence(offsetOf(at), ct.getVirtualOffset(), at.getLine(),
				qualifiers, ct.getReparseInfo());
		ParserPath path = ct.getFileInstance() != null ? ct.getParserPath() : new ParserPath(fileName(at));
		tempBuilder.addOperator(IHidHolderConstants.OperatorRequest.of(
				RfHidOperator.create(type, kind, at.getText(), occurrence, ct.getMacroZone()), path, occurrence, false));
	}

	/**
	 * Hands an operand of a temporary parse or an expression tree to the builder: identifiers,
	 * with the access of a call or of selects when it is one, and literals.
	 */
	private void gatherOperand(Token tok, RfHidAccess call)
	{
		int t = tok.getType();
		int offset = offsetOf(tok);
		if (isIdentifier(t) || call != null) {
			DVTCustomToken ct = custom(tok);
			HidOccurrence occurrence = new HidOccurrence(offset, ct.getVirtualOffset(), tok.getLine(), 0L,
					ct.getReparseInfo());
			RfHid hid = RfHid.create(tok.getText(), null, occurrence, ct.getMacroZone());
			ParserPath path = ct.getFileInstance() != null ? ct.getParserPath() : new ParserPath(fileName(tok));
			tempBuilder.addIdentifier(IHidHolderConstants.HidRequest.of(hid, path, occurrence, -1, false), call);
		} else if (t == NUMBER || t == NUMBER_TIMEREF || t == STRING) {
			tempBuilder.addValue(RfHidImplicit.makeImplicit(tok.getText(), t), offset);
		}
	}

	/* ======================= model ======================= */

	private boolean building()
	{
		return project != null;
	}

	/**
	 * Data types are built for the model only; a parse without a project creates none.
	 */
	private DataType noType()
	{
		return building() ? new DataType() : null;
	}

	/** A named data type at the given token, or at no position without a token. */
	private DataType typeAt(String name, Token at)
	{
		if (!building()) {
			return null;
		}
		if (at == null) {
			return new DataType(name);
		}
		return new DataType(name, at.getLine(), offsetOf(at), inMacro(at));
	}

	private static DVTCustomToken custom(Token t)
	{
		return (DVTCustomToken) t;
	}

	private static int offsetOf(Token t)
	{
		return t instanceof DVTCustomToken ? ((DVTCustomToken) t).getOffset() : -1;
	}

	private static boolean inMacro(Token t)
	{
		return t instanceof DVTCustomToken && ((DVTCustomToken) t).isLexerSkipped();
	}

	private static LineInfo lineInfo(Token t)
	{
		if (t instanceof DVTCustomToken) {
			DVTCustomToken ct = (DVTCustomToken) t;
			return new LineInfo(ct.getLine(), ct.getOffset(), ct.getVirtualOffset());
		}
		return new LineInfo(t.getLine(), -1, -1);
	}

	private static CommentBlock commentFor(Token t)
	{
		VlogFileInstance instance = t instanceof DVTCustomToken ? ((DVTCustomToken) t).getFileInstance() : null;
		if (instance == null) {
			return null;
		}
		return VlogUtil.extractCommentFor(instance, t.getLine(), true, t.getLine(), true);
	}

	private WrapperInfo wrap(Token name, Token start, Token end, DataType type)
	{
		return wrap(name.getText(), start, end, type);
	}

	private WrapperInfo wrap(String name, Token start, Token end, DataType type)
	{
		DVTCustomToken s = custom(start);
		return new WrapperInfo(name, s.getFileInstance(), s.getMacroZone(), s.getReparseInfo(), lineInfo(start),
				lineInfo(end), lineInfo(start), commentFor(start), type, null, null, true);
	}

	private DefNamedElementPair startUnit(int unit, Token name, Token keyword)
	{
		if (!building()) {
			return null;
		}
		WrapperInfo wi = wrap(name, keyword, name, null);
		String nettype = lexersStack != null ? lexersStack.getTimeUnit() : "wire";
		HidImplicit[] timescale = lexersStack != null
				? lexersStack.getTimeScale()
				: null;
		switch (unit) {
		case UNIT_INTERFACE:
			return project.startInterface(wi, 0, nettype, timescale);
		case UNIT_PROGRAM:
			return project.startProgram(wi, 0, nettype, timescale);
		case UNIT_PACKAGE:
			return project.startPackage(wi, 0);
		default:
			return project.startModule(wi, 0, nettype, timescale);
		}
	}

	private void endUnit(int unit, DefNamedElementPair pair, Token end, int label)
	{
		if (!building() || pair == null) {
			return;
		}
		VlogFileInstance instance = custom(end).getFileInstance();
		LineInfo info = lineInfo(end);
		// the end calls set the def's comment again, so they are given the one found above the unit
		CommentBlock comment = pair.getDefElement() != null ? pair.getDefElement().getCommentBlock() : null;
		switch (unit) {
		case UNIT_INTERFACE:
			project.endInterface(instance, pair, info, comment, label, util, VlogUtil.getDefaultSyntax(), false);
			break;
		case UNIT_PROGRAM:
			project.endProgram(instance, pair, info, comment, label, util, VlogUtil.getDefaultSyntax(), false);
			break;
		case UNIT_PACKAGE:
			project.endPackage(instance, pair, info, label);
			break;
		default:
			project.endModule(instance, pair, info, comment, label, util, VlogUtil.getDefaultSyntax(), false);
			break;
		}
	}

	private void addPort(Token name, DataType type, int portKind, boolean inListOfPorts)
	{
		if (building()) {
			project.startPort(wrap(name, name, name, type), portKind, inListOfPorts, null);
		}
	}

	private void addField(Token name, DataType type, int kind, int qualifiers)
	{
		addField(name, type, kind, qualifiers, null, false, ParameterKind.NONE);
	}

	/**
	 * A field whose initial value is the operator name = value of an expression tree (null for
	 * none): the model keeps the operator and the value's text, and of a parameter whether it
	 * stands in the parameter port list and its keyword's {@link ParameterKind}.
	 */
	private void addField(Token name, DataType type, int kind, int qualifiers, IHidObject initialValue,
			boolean inParameterPortList, byte parameterKind)
	{
		if (!building()) {
			return;
		}
		DataType fieldType = type == null ? new DataType() : type;
		RfHidOperator operator = initialValue instanceof RfHidOperator ? (RfHidOperator) initialValue : null;
		DVTCustomToken ct = custom(name);
		WrapperInfo wi = operator == null ? wrap(name, name, name, fieldType)
				: new WrapperInfo(name.getText(), ct.getFileInstance(), ct.getMacroZone(), ct.getReparseInfo(),
						lineInfo(name), lineInfo(name), commentFor(name),
						HidUtils.toNiceString(operator.getFirstRHValue()), fieldType, true);
		project.startField(wi, kind, qualifiers, null, 0, inParameterPortList, parameterKind, currentFunctionDef, operator);
	}

	private void addTypedef(Token name, DataType type, Token keyword)
	{
		if (building()) {
			project.startType(wrap(name, keyword, name, type), 0, false, null);
		}
	}

	private RfInstance addInstance(Token name, DataType type)
	{
		return building() ? project.startInstance(wrap(name, name, name, type), 0) : null;
	}

	/**
	 * Registers the names of a user type reference with the model, marked as a type, so that its
	 * checks resolve it and report it when it is not declared.
	 */
	private void registerTypeReference(List<Token> parts)
	{
		if (!building()) {
			return;
		}
		long typeQualifier = 1L << HidQualifier.HID_IS_TYPE.ordinal();
		for (Token part : parts) {
			DVTCustomToken ct = custom(part);
			if (ct.getFileInstance() == null) {
				continue;
			}
			HidOccurrence occurrence = new HidOccurrence(ct.getOffset(), ct.getVirtualOffset(), part.getLine(),
					typeQualifier, ct.getReparseInfo());
			RfHid hid = RfHid.create(part.getText(), null, occurrence, ct.getMacroZone());
			project.addIdentifier(
					IHidHolderConstants.HidRequest.of(hid, ct.getParserPath(), occurrence, -1, false), null);
		}
	}

	/* ======================= token classes ======================= */

	private static boolean isTypeKeyword(int t)
	{
		switch (t) {
		case LITERAL_bit:
		case LITERAL_logic:
		case LITERAL_reg:
		case LITERAL_byte:
		case LITERAL_shortint:
		case LITERAL_int:
		case LITERAL_longint:
		case LITERAL_integer:
		case LITERAL_time:
		case LITERAL_real:
		case LITERAL_shortreal:
		case LITERAL_realtime:
		case LITERAL_string:
		case LITERAL_chandle:
		case LITERAL_event:
		case LITERAL_void:
			return true;
		default:
			return false;
		}
	}

	private static boolean isNetType(int t)
	{
		switch (t) {
		case LITERAL_wire:
		case LITERAL_tri:
		case LITERAL_triand:
		case LITERAL_trior:
		case LITERAL_trireg:
		case LITERAL_uwire:
		case LITERAL_wand:
		case LITERAL_wor:
		case LITERAL_interconnect:
		case LITERAL_wreal:
		case 219: // supply0
		case 220: // supply1
		case 233: // tri0
		case 234: // tri1
			return true;
		default:
			return false;
		}
	}

	private static boolean isGate(int t)
	{
		switch (t) {
		case LITERAL_and:
		case LITERAL_or:
		case LITERAL_nand:
		case LITERAL_nor:
		case LITERAL_xor:
		case LITERAL_xnor:
		case LITERAL_not:
		case LITERAL_buf:
		case LITERAL_cmos:
		case LITERAL_rcmos:
		case LITERAL_nmos:
		case LITERAL_pmos:
		case LITERAL_rnmos:
		case LITERAL_rpmos:
		case LITERAL_tran:
		case LITERAL_rtran:
		case LITERAL_pullup:
		case LITERAL_pulldown:
		case 44: // bufif0
		case 45: // bufif1
		case 158: // notif0
		case 159: // notif1
		case 198: // rtranif0
		case 199: // rtranif1
		case 230: // tranif0
		case 231: // tranif1
			return true;
		default:
			return false;
		}
	}
}
