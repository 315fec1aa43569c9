package ro.evvono.vlogdt.parser;

import antlr.CommonToken;
import antlr.LLkParser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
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
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.DefNamedElementPair;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfElement;
import ro.evvono.vlogdt.model.reflection.RfField.ParameterKind;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.WrapperInfo;
import ro.evvono.vlogdt.model.reflection.ams.NatureParent;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidExpressionBuilder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * SystemVerilog parser: recursive descent over the tokens of a {@link VlogLexersStack}. It covers
 * the design units (packages, modules, interfaces, programs, classes, checkers, primitives,
 * configurations and the Verilog-AMS disciplines, natures, connect rules and paramsets), their
 * headers with parameter and port lists, and the declarations inside them: ports, parameters,
 * nets, variables (with their unpacked dimensions), typedefs, structs and unions, imports,
 * instances and gate instances, functions and tasks, modports, clocking blocks, properties and
 * sequences, concurrent and deferred assertions and procedural expect statements, covergroups
 * with their coverpoints, crosses and bins, time units, and the generate if, for and case
 * constructs and generate blocks with their blocks. Parameter values and generate conditions and
 * loops made of names, literals, operators, parentheses, concatenations, calls, member accesses,
 * selects, casts, inside sets and assignment patterns (positional and keyed) are given to the
 * model as the expression trees its elaboration evaluates; so are the port connections of
 * instances, enum literals, continuous assignments, the initial values of nets and variables,
 * unpacked dimensions, coverpoint expressions, the bodies of properties and sequences and the
 * properties of assertions (see {@link #sequenceEnd}), and in always, initial and final blocks and
 * in function and task bodies and the actions of assertions the statements with their
 * expressions (see {@link #statement}). Other behavioural code (bin values, specify blocks,
 * primitive tables...) is read only for its structure and skipped.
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

	/** The names of the last bind's targets (see {@link #bindTargets}), given to its instances. */
	private IHidHolder bindTargetNames;

	/** While a with constraint block is read, the holder its names go to (see {@link #withConstraints}). */
	private IHidHolder withHolder;

	/**
	 * Set while a property or sequence expression is read: a sequence or property operator or a
	 * repetition outside the groups of an expression ends it (see {@link #treeEnd}).
	 */
	private boolean sequenceOperands;

	/**
	 * The plain name assigned to by the value read next: a new at the start of that value is the
	 * constructor call target.new(...) (see {@link #treePrimary}).
	 */
	private Token newTarget;

	/** Set while the initial value of a class, module or interface field is read (see {@link #declarators}). */
	private boolean fieldValue;

	/** Function or task whose body is being read; its arguments attach to this definition. */
	private RfDefElement currentFunctionDef;

	private int syntaxErrors;

	/** Tokens consumed so far; an item that fails before consuming any is skipped by one token. */
	private int consumed;

	/** The token consumed last: where an error at the end of the input is reported. */
	private Token last;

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
		while (true) {
			unitFile = null;
			if (LA(1) == Token.EOF_TYPE) {
				break;
			}
			unitFile = buildFile(LT(1));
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

	/** Reads the items of a covergroup: options, coverpoints and crosses. */
	public void parseCovergroupItems() throws RecognitionException, TokenStreamException
	{
		while (LA(1) != Token.EOF_TYPE) {
			covergroupItem();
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

	/**
	 * The file of the build (included by the build's top file) whose design unit or declaration is
	 * read: a unit left open ends with its file, so a token of the next file of the build stands for
	 * the end of the input until the unit is closed.
	 */
	private VlogFileInstance unitFile;

	private static final Token END_OF_FILE = new CommonToken(Token.EOF_TYPE, "");

	/** The file of the build holding the token (null when the build has no top file). */
	private static VlogFileInstance buildFile(Token t)
	{
		VlogFileInstance file = t instanceof DVTCustomToken ? ((DVTCustomToken) t).getFileInstance() : null;
		while (file != null && file.getIncludingInstance() instanceof VlogFileInstance) {
			VlogFileInstance including = (VlogFileInstance) file.getIncludingInstance();
			if (including.getIncludingInstance() == null) {
				return including.getShortFileName().startsWith(IBuildConfigParserConstants.vlogTopPrefix) ? file : null;
			}
			file = including;
		}
		return null;
	}

	@Override
	public Token LT(int i) throws TokenStreamException
	{
		Token t = super.LT(i);
		return unitFile != null && t.getType() != Token.EOF_TYPE && buildFile(t) != unitFile ? END_OF_FILE : t;
	}

	@Override
	public int LA(int i) throws TokenStreamException
	{
		return LT(i).getType();
	}

	@Override
	public void consume() throws TokenStreamException
	{
		Token t = LT(1);
		if (t == END_OF_FILE) {
			// counted as the end of the input is, the token itself kept for the next description
			consumed++;
			return;
		}
		if (lexersStack != null && project != null && t != null) {
			lexersStack.applyIncludeScopes(project, t);
		}
		super.consume();
		consumed++;
		last = t;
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
		// the end of the input stands in no file of the user's: the last token read does
		Token t = e.token != null && e.token.getType() == Token.EOF_TYPE && last != null ? last : e.token;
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
	 * construct reads; an error at a name or a statement's @ or # that starts a line (the ';'
	 * missing at the end of the line before) skips nothing. At least one token is consumed when
	 * the error stands at the item's first token, so reading goes on.
	 */
	private void recover(int itemStart) throws TokenStreamException
	{
		int depth = 0;
		boolean consumedAny = consumed != itemStart;
		if (consumedAny && startsNextItem(LA(1)) && LT(1).getLine() > last.getLine()) {
			return;
		}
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
				primitiveDeclaration();
				return;
			case LITERAL_config:
				configDeclaration();
				return;
			case LITERAL_discipline:
			case LITERAL_nature:
			case LITERAL_connectrules:
			case LITERAL_paramset:
				amsDeclaration();
				return;
			case LITERAL_checker:
				checkerDeclaration();
				return;
			case LITERAL_bind:
				bindDirective();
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
		int lifetime = 0;
		if (LA(1) == LITERAL_static || LA(1) == LITERAL_automatic) {
			// the default lifetime of the unit's functions, tasks and blocks
			lifetime = LA(1) == LITERAL_static ? RfElement.STORAGE_STATIC : RfElement.STORAGE_AUTOMATIC;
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
		DefNamedElementPair pair = startUnit(unit, name, keyword, lifetime);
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
		case LITERAL_rand:
		case LITERAL_randc:
		case LITERAL_if:
		case LITERAL_case:
		case LITERAL_casex:
		case LITERAL_casez:
		case LITERAL_for:
		case LITERAL_foreach:
		case LITERAL_while:
		case LITERAL_repeat:
		case LITERAL_forever:
		case LITERAL_do:
		case LITERAL_return:
			return true;
		default:
			return isTypeKeyword(t);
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
			DataType declared = unpackedDimensions(type);
			IHidObject value = null;
			if (LA(1) == EQ) {
				if (kind == TYPE_PARAMETER) {
					// the default type is the type parameter's type
					Token eq = LT(1);
					consume();
					Token first = LT(1);
					declared = dataType();
					value = typeParameterValue(name, eq, first, declared);
				} else {
					value = valueExpression(name, match(EQ, "'='"), 0);
				}
			}
			addField(name, declared, kind, 0, value, true, parameterKind);
			if (optional(COMMA)) {
				continue;
			}
			match(RPAREN, "')' or ','");
			return;
		}
	}

	/**
	 * While a model is built, the initial-value operator name = type of a type parameter whose
	 * default type starts at first (a declaration assignment, as a parameter's value is, see
	 * {@link #valueExpression}), so that the elaboration has a default for it: the type is named
	 * by an implicit of its text, of its keyword's kind when a type keyword starts it.
	 */
	private IHidObject typeParameterValue(Token name, Token eq, Token first, DataType type)
	{
		if (type == null || tempBuilder != null
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			return null;
		}
		try {
			tempBuilder.addValue(RfHidImplicit.makeImplicit(name.getText(), IHidImplicitConstants.ImplicitType.ID.id),
					offsetOf(name));
			tempBuilder.addValue(RfHidImplicit.makeImplicit(type.getTypeNameWithParamAssignments(), isTypeKeyword(first.getType())
					? first.getType() : IHidImplicitConstants.ImplicitType.ID.id), offsetOf(first));
			treeOperator(eq, EQ, OperatorKind.BINARY_OPERATOR, HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER);
			return tempBuilder.getLastValue();
		} finally {
			tempBuilder = null;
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
			// a list of plain names: the body's declarations of the names are the ports' declarations
			boolean plain = true;
			for (int i = 1; LA(i) != RPAREN && LA(i) != Token.EOF_TYPE && i < MAX_SCAN; i++) {
				plain &= LA(i) != DOT && LA(i) != LCURLY;
			}
			RfInstanceHolder holder = plain && building() && project.getSemanticScope() instanceof RfInstanceHolder
					? (RfInstanceHolder) project.getSemanticScope() : null;
			if (holder != null) {
				holder.setNonAnsi(true);
			}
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
					if (holder != null) {
						holder.addNonAnsiPortName(name.getText());
						// the port's expression: the port named by an implicit, the name it reads
						if ((tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
							try {
								tempBuilder.addValue(RfHidImplicit.makeImplicit(name.getText(),
										IHidImplicitConstants.ImplicitType.ID.id), offsetOf(name));
								DVTCustomToken ct = custom(name);
								HidOccurrence occurrence = new HidOccurrence(ct.getOffset(), ct.getVirtualOffset(), name.getLine(),
										HidQualifierCache.NON_ANSI_PORT_REFERENCE, ct.getReparseInfo());
								tempBuilder.addIdentifier(IHidHolderConstants.HidRequest.of(RfHid.create(name.getText(), null,
										occurrence, ct.getMacroZone()), ct.getParserPath(), occurrence, -1, false), null);
								treeOperator(name, EQ, OperatorKind.BINARY_OPERATOR, HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER);
							} finally {
								tempBuilder = null;
							}
						}
					}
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
				// interface port with a modport: bus.master b, of the model's type bus.master
				Token intf = LT(1);
				consume();
				consume();
				type = typeAt(intf.getText() + "." + LT(1).getText(), intf);
				consume();
				portKind = RfPort.INTERFACE_PORT;
			} else if (LA(1) == LITERAL_interface) {
				consume();
				type = typeAt("interface", null);
				if (optional(DOT)) {
					identifier("a modport name");
				}
				portKind = RfPort.INTERFACE_PORT;
			} else if (!hasDirection && isIdentifier(LA(1)) && isIdentifier(LA(2))) {
				// bus b: an interface port, or a port of a user data type that keeps the inherited
				// direction; the model tells them apart once the type resolves (pending ports)
				Token intf = LT(1);
				consume();
				type = typeAt(intf.getText(), intf);
				portKind = RfPort.INTERFACE_PORT;
			} else if (startsPortType()) {
				type = netOrDataType();
			} else if (!hasDirection && previous != null) {
				type = previous;
			} else {
				type = noType();
			}
			Token name = identifier("a port name");
			DataType portType = unpackedDimensions(copyWithDirection(type, direction));
			if (optional(EQ)) {
				expression();
			}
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
				// DPI import: import "DPI-C" [context|pure] [c_name =] function|task header;
				consume();
				String context = LT(1).getText().replace("\"", "");
				consume();
				if (LA(1) == LITERAL_context || LA(1) == LITERAL_pure) {
					consume();
				}
				if (isIdentifier(LA(1)) && LA(2) == EQ) {
					consume();
					consume();
				}
				functionPrototype(0, context);
			} else {
				importDeclaration();
			}
			return;
		case LITERAL_timeunit:
		case LITERAL_timeprecision:
			timeunitsDeclaration();
			return;
		case LITERAL_bind:
			bindDirective();
			return;
		case LITERAL_defparam:
			// defparam path = value, ... : the model's defparam assignments of the design or block
			consume();
			do {
				if (!building() || !expressionStatement(HidQualifierCache.IS_DEFPARAM_ASSIGN_QUALIFIER, COMMA)) {
					expression();
				} else if (project.getSemanticScope() instanceof IELDesign) {
					((IELDesign) project.getSemanticScope()).setHasDefparams();
				}
			} while (optional(COMMA));
			match(SEMI, "';'");
			return;
		case LITERAL_let:
			letDeclaration();
			return;
		case LITERAL_export:
			if (LA(2) != STRING) {
				// export p::*; export p::name; export *::*; : the package's exports; export "DPI-C" falls through, read only
				importDeclaration();
				return;
			}
		case LITERAL_alias:
		case LITERAL_specparam:
		case LITERAL_nettype:
			skipToSemi();
			return;
		case LITERAL_assign:
			continuousAssign();
			return;
		case LITERAL_modport:
			modportDeclaration();
			return;
		case LITERAL_default:
		case LITERAL_global:
			if (LA(2) == LITERAL_clocking) {
				clockingDeclaration();
			} else if (LA(1) == LITERAL_default && LA(2) == LITERAL_disable && LA(3) == LITERAL_iff) {
				// default disable iff expression ; : its names are read
				Token keyword = LT(1);
				consume();
				consume();
				consume();
				readExpression(keyword);
				match(SEMI, "';'");
			} else {
				skipToSemi();
			}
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
			generateCase(unit);
			return;
		case LITERAL_begin:
			generateBlock(unit);
			return;
		case LITERAL_assert:
		case LITERAL_assume:
		case LITERAL_cover:
		case LITERAL_restrict:
			assertionItem(null);
			return;
		case LITERAL_covergroup:
			covergroupDeclaration();
			return;
		case LITERAL_property:
		case LITERAL_sequence:
			propertySequence();
			return;
		case LITERAL_clocking:
			clockingDeclaration();
			return;
		case LITERAL_specify:
			skipConstruct(LITERAL_specify, LITERAL_endspecify);
			return;
		case LITERAL_checker:
			checkerDeclaration();
			return;
		case LITERAL_primitive:
			primitiveDeclaration();
			return;
		case LITERAL_config:
			configDeclaration();
			return;
		case LITERAL_constraint:
			constraintDeclaration();
			return;
		default:
			break;
		}
		if (t == SYSTEM_ID && Set.of("$fatal", "$error", "$warning", "$info").contains(LT(1).getText())) {
			// an elaboration system task: its call read in the design or generate block
			readExpression(LT(1));
			match(SEMI, "';'");
			return;
		}
		if (isGate(t)) {
			gateInstantiation();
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
				Token label = LT(1);
				consume();
				consume();
				assertionItem(label);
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
		valueExpression(name, match(EQ, "'='"), OperatorType.FOR_INIT.id, HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER, declared);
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
	 * case ( selector ) items endcase of a module: each item's block is a generate block of the
	 * model, the first item's that of the construct and the others its optional branches. While the
	 * item's values are names, literals and operators, the block has the case-item condition its
	 * elaboration evaluates: the selector equal to one of the values; a default item has none.
	 */
	private void generateCase(int unit) throws TokenStreamException
	{
		consume();
		match(LPAREN, "'('");
		IHidObject selector = valueExpression(null, null, 0);
		match(RPAREN, "')'");
		boolean first = true;
		while (LA(1) != LITERAL_endcase && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
			Token start = LT(1);
			boolean tree = LA(1) != LITERAL_default;
			int i = 1;
			for (int depth = 0; depth > 0 || LA(i) != COLON; i++) {
				int n = LA(i);
				if (n == Token.EOF_TYPE || n == SEMI || isEndKeyword(n) || isUnitKeyword(n) || n == LITERAL_begin) {
					break;
				}
				depth += n == LPAREN || n == LBRACK || n == LCURLY ? 1 : n == RPAREN || n == RBRACK || n == RCURLY ? -1 : 0;
				tree &= isIdentifier(n) || n == NUMBER || n == COMMA || n == LPAREN || n == RPAREN || n == MINUS
						|| n == LNOT || BINARY_OPERATORS.containsKey(n);
			}
			DefNamedElementPair block = startGenerateBlock(start, LA(i) == COLON ? i + 1 : i, BlockQualifier.CASE_ITEM, !first);
			first = false;
			if (optional(LITERAL_default)) {
				optional(COLON);
			} else if (tree && block != null && selector != null
					&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
				try {
					Token or = null;
					do {
						Token value = LT(1);
						tempBuilder.addValue(selector, offsetOf(value));
						treeExpression(1);
						treeOperator(value, EQUAL_EQUAL, OperatorKind.BINARY_OPERATOR, 0L);
						if (or != null) {
							treeOperator(or, LOR, OperatorKind.BINARY_OPERATOR, 0L);
						}
						or = LT(1);
					} while (optional(COMMA));
					treeOperator(start, OperatorType.CASE_ITEM_CONDITION.id, OperatorKind.UNARY_OPERATOR,
							HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER);
				} finally {
					tempBuilder = null;
				}
				match(COLON, "':'");
			} else {
				while (LA(1) != COLON && LA(1) != Token.EOF_TYPE && LA(1) != SEMI && !isEndKeyword(LA(1))) {
					if (LA(1) == LPAREN || LA(1) == LBRACK || LA(1) == LCURLY) {
						skipBalancedGroup();
					} else {
						consume();
					}
				}
				match(COLON, "':'");
			}
			generateBlockBody(unit, block);
		}
		match(LITERAL_endcase, "'endcase'");
	}

	/** begin [: label] items end [: label] of a module: a plain generate block of the model. */
	private void generateBlock(int unit) throws TokenStreamException
	{
		generateBlockBody(unit, startGenerateBlock(LT(1), 1, BlockQualifier.BEGIN_END, false));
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

	/* ----- interface and verification constructs ----- */

	/**
	 * modport name ( ports ) {, name ( ports )} ; of an interface. While a model is built each is
	 * a modport of the model: its ports (.name(expression) ports by their name) are ports with
	 * their direction, its clocking blocks the names its end is given; the methods it imports or
	 * exports are read only.
	 */
	private void modportDeclaration() throws TokenStreamException
	{
		consume();
		do {
			Token name = identifier("a modport name");
			DefNamedElementPair pair = building() ? project.startModport(wrap(name, name, name, null)) : null;
			Set<String> clockings = new HashSet<>();
			Token close = null;
			try {
				match(LPAREN, "'('");
				int direction = DIR_INOUT;
				boolean methods = false;
				do {
					if (isDirection(LA(1))) {
						direction = directionOf(LA(1));
						consume();
						methods = false;
					} else if (LA(1) == LITERAL_import || LA(1) == LITERAL_export) {
						consume();
						methods = true;
					} else if (optional(LITERAL_clocking)) {
						clockings.add(identifier("a clocking block name").getText());
						continue;
					}
					if (methods) {
						if (LA(1) == LITERAL_function || LA(1) == LITERAL_task) {
							functionHeader();
						} else {
							identifier("a method name");
						}
						continue;
					}
					optional(DOT);
					Token port = identifier("a port name");
					IHidObject expression = modportExpression(port);
					if (building()) {
						// the model finds the interface signal of the port through its expression
						WrapperInfo wi = wrap(port, port, port, copyWithDirection(noType(), direction));
						wi.setFirstRhValue(expression);
						project.startPort(wi, RfPort.NET_OR_VAR_PORT, true, null);
					}
				} while (optional(COMMA));
				close = match(RPAREN, "')'");
			} finally {
				if (pair != null) {
					Token end = close != null ? close : LT(1);
					project.endModport(custom(end).getFileInstance(), pair, lineInfo(end), clockings);
				}
			}
		} while (optional(COMMA));
		match(SEMI, "';'");
	}

	/**
	 * The expression of a modport port: the interface member of the port's name, or the e of
	 * .name(e), as the value of the operator name = e, built in a holder of its own (the modport
	 * reads nothing); null when no model is built or e is no tree.
	 */
	private IHidObject modportExpression(Token port) throws TokenStreamException
	{
		boolean explicit = LA(1) == LPAREN;
		if (!building() || explicit && (LA(2) == RPAREN || treeEnd(2) != skipAhead(1, LPAREN, RPAREN) - 1)
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			if (explicit) {
				skipParens();
			}
			return null;
		}
		boolean[] added = new boolean[1];
		project.newTempHidHolder(true, added);
		try {
			tempBuilder.addValue(RfHidImplicit.makeImplicit(port.getText(), IHidImplicitConstants.ImplicitType.ID.id),
					offsetOf(port));
			if (explicit) {
				consume();
				treeExpression(1);
				match(RPAREN, "')'");
			} else {
				gatherOperand(port, null);
			}
			treeOperator(port, EQ, OperatorKind.BINARY_OPERATOR, 0L);
			return tempBuilder.getLastValue();
		} finally {
			tempBuilder = null;
			project.getTempHidHolder(added);
		}
	}

	/**
	 * [default | global] clocking [name] @event ; items endclocking [: name], or default clocking
	 * name ; which makes a declared block the default. While a model is built the block is a
	 * clocking block of the model with its default or global qualifier, whose end is given the
	 * names of its clocking signals; its properties and sequences are its members.
	 */
	private void clockingDeclaration() throws TokenStreamException
	{
		byte qualifier = RfClockingBlock.NONE;
		if (optional(LITERAL_default)) {
			qualifier = RfClockingBlock.IS_DEFAULT;
		} else if (optional(LITERAL_global)) {
			qualifier = RfClockingBlock.IS_GLOBAL;
		}
		Token keyword = match(LITERAL_clocking, "'clocking'");
		Token name = isIdentifier(LA(1)) ? identifier("a clocking block name") : null;
		if (qualifier == RfClockingBlock.IS_DEFAULT && name != null && optional(SEMI)) {
			if (building()) {
				project.setClockingBlockAsDefault(name.getText());
			}
			return;
		}
		DefNamedElementPair pair = building()
				? project.startClockingBlock(wrap(name == null ? "" : name.getText(), keyword, keyword, null), qualifier)
				: null;
		Set<String> signals = new HashSet<>();
		Token end = null;
		try {
			clockingEvent(match(AT, "'@'"));
			match(SEMI, "';'");
			while (LA(1) != LITERAL_endclocking && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
				int start = consumed;
				try {
					clockingItem(signals);
				} catch (SyntaxError e) {
					syntaxError(e);
					recover(start);
				}
			}
			end = match(LITERAL_endclocking, "'endclocking'");
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				project.endClocking(custom(at).getFileInstance(), pair, lineInfo(at), signals,
						end != null ? endLabel(name == null ? null : name.getText()) : -1);
			}
		}
		if (pair == null && end != null) {
			endLabel(name == null ? null : name.getText());
		}
	}

	/**
	 * The event after the @ of a clocking block, covergroup or assertion: a name, or ( event ). An
	 * event of edges of names is given to the model as the event control {@link #edgeEventControl}
	 * builds, so that its signals are read. Returns the event's text.
	 */
	private String clockingEvent(Token at) throws TokenStreamException
	{
		if (LA(1) != LPAREN) {
			Token name = LT(1);
			skipHierarchicalName();
			return name.getText();
		}
		int close = edgeEventsEnd();
		if (close < 0) {
			consume();
			String text = expression();
			match(RPAREN, "')'");
			return text;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 2; i < close; i++) {
			text.append(i > 2 && LA(i) != COMMA ? " " : "").append(LT(i).getText());
		}
		if (building() && tempBuilder == null) {
			edgeEventControl(at);
		} else {
			skipParens();
		}
		return text.toString();
	}

	/** default skews ; , a direction with its skew and signals ; , or a property or sequence. */
	private void clockingItem(Set<String> signals) throws TokenStreamException
	{
		if (LA(1) == LITERAL_property || LA(1) == LITERAL_sequence) {
			propertySequence();
			return;
		}
		if (optional(LITERAL_default)) {
			skipToSemi();
			return;
		}
		int direction = DIR_INOUT;
		while (isDirection(LA(1))) {
			// input output: an inout clocking signal
			direction = direction == DIR_INOUT || direction == directionOf(LA(1)) ? directionOf(LA(1)) : DIR_INOUT;
			consume();
			// skew: edge and/or delay
			if (LA(1) == LITERAL_posedge || LA(1) == LITERAL_negedge || LA(1) == LITERAL_edge) {
				consume();
			}
			if (LA(1) == POUND) {
				delay();
			}
		}
		do {
			Token signal = identifier("a clocking signal name");
			signals.add(signal.getText());
			// a clocking signal is a port of the block, as a modport's ports are
			addPort(signal, copyWithDirection(noType(), direction), RfPort.NET_OR_VAR_PORT, true);
			if (optional(EQ)) {
				expression();
			}
		} while (optional(COMMA));
		match(SEMI, "';'");
	}

	/**
	 * property or sequence name [( arguments )] ; declarations and body endproperty |
	 * endsequence [: name]. While a model is built it is a property or sequence of the model with
	 * its arguments, and a body that is a property or sequence expression (see {@link #sequenceEnd})
	 * is given to it as the model's tree (see {@link #propertyTree}); other bodies (with local
	 * variables...) are read for their structure only.
	 */
	private void propertySequence() throws TokenStreamException
	{
		Token keyword = LT(1);
		boolean property = keyword.getType() == LITERAL_property;
		int endKeyword = property ? LITERAL_endproperty : LITERAL_endsequence;
		consume();
		Token name = identifier("a " + keyword.getText() + " name");
		List<ArgInfo> arguments = new ArrayList<>();
		if (LA(1) == LPAREN) {
			consume();
			DataType previous = null;
			while (LA(1) != RPAREN) {
				optional(LITERAL_local);
				if (isDirection(LA(1))) {
					consume();
				}
				DataType type = previous;
				if (LA(1) == LITERAL_property || LA(1) == LITERAL_sequence || LA(1) == LITERAL_untyped) {
					type = typeAt(LT(1).getText(), LT(1));
					consume();
				} else if (startsExplicitType()) {
					type = dataType();
				}
				Token argument = identifier("an argument name");
				DataType argumentType = unpackedDimensions(type);
				if (optional(EQ)) {
					expression();
				}
				if (building()) {
					ArgInfo info = new ArgInfo(argument.getText(), argumentType, null, null);
					info.setStartInfo(lineInfo(argument));
					arguments.add(info);
				}
				previous = type;
				if (!optional(COMMA)) {
					break;
				}
			}
			match(RPAREN, "')'");
		}
		DefNamedElementPair pair = null;
		if (building()) {
			DVTCustomToken ct = custom(keyword);
			pair = project.startPropertySequence(new WrapperInfo(name.getText(), ct.getFileInstance(), ct.getMacroZone(),
					ct.getReparseInfo(), lineInfo(keyword), lineInfo(name), lineInfo(keyword), commentFor(keyword),
					arguments, true), property ? RfPropertySequence.PROPERTY : RfPropertySequence.SEQUENCE);
		}
		Token end = null;
		try {
			match(SEMI, "';'");
			int close = pair != null ? sequenceEnd(1) : -1;
			if (close > 0 && LA(close) == SEMI
					&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
				propertyTree();
				match(SEMI, "';'");
			}
			int depth = 0;
			while (LA(1) != endKeyword || depth > 0) {
				if (LA(1) == Token.EOF_TYPE || isUnitEndOfOther(LA(1), -1) || LA(1) == LITERAL_endclocking
						|| LA(1) == LITERAL_endchecker) {
					throw unexpected("'" + (property ? "endproperty" : "endsequence") + "'");
				}
				depth += LA(1) == keyword.getType() ? 1 : LA(1) == endKeyword ? -1 : 0;
				consume();
			}
			end = match(endKeyword, "'" + (property ? "endproperty" : "endsequence") + "'");
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				project.endPropertySequence(custom(at).getFileInstance(), pair, lineInfo(at),
						end != null ? endLabel(name.getText()) : -1);
			}
		}
		if (pair == null && end != null) {
			endLabel(name.getText());
		}
	}

	/**
	 * [label :] assert | assume | cover | restrict property ( [@event] [disable iff ( expression )]
	 * property ) action ; a concurrent assertion, or assert | assume | cover #0 | final
	 * ( expression ) action ; a deferred one, of a module, or expect ( property ) action ; of a
	 * procedure (label null for none). While a model is built it is an
	 * assertion of the model, named by its label, with its kind, its disable iff text and its
	 * expression, the tree of its property when {@link #sequenceEnd} accepts it (the property is
	 * read for its structure only otherwise); the pass and else actions are statements (see
	 * {@link #statement}).
	 */
	private void assertionItem(Token label) throws TokenStreamException
	{
		Token keyword = LT(1);
		int t = keyword.getType();
		consume();
		IRfAssertExpectElement.AssertKind kind = IRfAssertExpectElement.AssertKind.IMMEDIATE;
		boolean sequence = false;
		if (optional(LITERAL_property)) {
			kind = IRfAssertExpectElement.AssertKind.PROPERTY;
		} else if (optional(LITERAL_sequence)) {
			kind = IRfAssertExpectElement.AssertKind.PROPERTY;
			sequence = true;
		} else if (optional(LITERAL_final)) {
			kind = IRfAssertExpectElement.AssertKind.DEFFERED_FINAL;
		} else if (LA(1) == POUND) {
			delay();
			kind = IRfAssertExpectElement.AssertKind.DEFFERED_POUND_0;
		}
		if (t == LITERAL_expect) {
			kind = IRfAssertExpectElement.AssertKind.PROPERTY;
		}
		boolean concurrent = kind == IRfAssertExpectElement.AssertKind.PROPERTY;
		int flags = t == LITERAL_expect ? RfAssertExpect.EXPECT
				: t == LITERAL_restrict ? RfAssertExpect.RESTRICT
				: t == LITERAL_assume ? (concurrent ? RfAssertExpect.CONCURRENT_ASSUME : RfAssertExpect.IMMEDIATE_ASSUME)
				: t == LITERAL_cover ? (!concurrent ? RfAssertExpect.IMMEDIATE_COVER
						: sequence ? RfAssertExpect.CONCURRENT_COVER_SEQUENCE : RfAssertExpect.CONCURRENT_COVER_PROPERTY)
				: concurrent ? RfAssertExpect.CONCURRENT_ASSERT : RfAssertExpect.IMMEDIATE_ASSERT;
		Token start = label != null ? label : keyword;
		// looked up once: a second lookup at the end finds the comment taken
		CommentBlock comment = building() ? commentFor(start) : null;
		DefNamedElementPair pair = building() ? project.startAssertExpect(
				wrap(label == null ? "" : label.getText(), start, keyword, null, comment), flags, kind) : null;
		String disabled = null;
		IHidObject expression = null;
		try {
			match(LPAREN, "'('");
			int end = pair != null ? sequenceEnd(1) : -1;
			if (end > 0 && LA(end) == RPAREN
					&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
				disabled = disableIffText();
				expression = propertyTree();
			}
			if (LA(1) == AT) {
				clockingEvent(match(AT, "'@'"));
			}
			if (LA(1) == LITERAL_disable && LA(2) == LITERAL_iff) {
				consume();
				consume();
				match(LPAREN, "'('");
				disabled = expression();
				match(RPAREN, "')'");
			}
			int depth = 0;
			while (LA(1) != RPAREN || depth > 0) {
				int n = LA(1);
				if (n == Token.EOF_TYPE || n == SEMI || isEndKeyword(n) || isUnitKeyword(n)) {
					throw unexpected("')'");
				}
				depth += n == LPAREN || n == LBRACK || n == LCURLY ? 1 : n == RPAREN || n == RBRACK || n == RCURLY ? -1 : 0;
				consume();
			}
			match(RPAREN, "')'");
			if (LA(1) != LITERAL_else) {
				statement();
			}
			if (optional(LITERAL_else)) {
				statement();
			}
		} finally {
			if (pair != null) {
				Token at = LT(1);
				project.endAssertExpect(custom(at).getFileInstance(), pair, lineInfo(at), disabled, expression,
						comment);
			}
		}
	}

	/**
	 * covergroup name [( arguments )] [@event | @@( event ) | with function sample ( arguments )] ;
	 * items endgroup [: name]. While a model is built it is a covergroup of the model (in a class,
	 * with its handle field) with its arguments and those of its sample method, and the text of
	 * its event; its coverpoints,
	 * crosses and their bins are members of it.
	 */
	private void covergroupDeclaration() throws TokenStreamException
	{
		Token keyword = match(LITERAL_covergroup, "'covergroup'");
		Token name = identifier("a covergroup name");
		List<ArgInfo> arguments = new ArrayList<>();
		FunctionHeader header = new FunctionHeader();
		if (LA(1) == LPAREN) {
			functionArguments(header);
		}
		int ports = header.arguments.size();
		String event = null;
		if (LA(1) == AT) {
			event = clockingEvent(match(AT, "'@'"));
		} else if (optional(AT_AT)) {
			match(LPAREN, "'('");
			event = expression();
			match(RPAREN, "')'");
		} else if (optional(LITERAL_with)) {
			match(LITERAL_function, "'function'");
			// sample is a plain identifier in the source text
			identifier("'sample'");
			functionArguments(header);
		}
		match(SEMI, "';'");
		for (Object[] argument : header.arguments) {
			if (building()) {
				// the arguments of sample follow the covergroup's own, which alone new takes
				ArgInfo info = new ArgInfo(((Token) argument[0]).getText(), (DataType) argument[1], null, arguments.size() >= ports);
				info.setStartInfo(lineInfo((Token) argument[0]));
				arguments.add(info);
			}
		}
		DefNamedElementPair pair = null;
		if (building()) {
			DVTCustomToken ct = custom(keyword);
			pair = project.startCovergroup(new WrapperInfo(name.getText(), ct.getFileInstance(), ct.getMacroZone(),
					ct.getReparseInfo(), lineInfo(keyword), lineInfo(name), lineInfo(keyword), commentFor(keyword),
					arguments, true));
		}
		Token end = null;
		try {
			while (LA(1) != LITERAL_endgroup && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)
					&& LA(1) != LITERAL_endclass) {
				covergroupItem();
			}
			end = match(LITERAL_endgroup, "'endgroup'");
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				project.endCovergroup(custom(at).getFileInstance(), pair, event, lineInfo(at), null,
						end != null ? endLabel(name.getText()) : -1);
			}
		}
		if (pair == null && end != null) {
			endLabel(name.getText());
		}
	}

	/** An option, a coverpoint or a cross of a covergroup, which reports its own errors. */
	private void covergroupItem() throws TokenStreamException
	{
		int start = consumed;
		try {
			Token label = null;
			if (isIdentifier(LA(1)) && LA(2) == COLON) {
				label = LT(1);
				consume();
				consume();
			} else if (startsExplicitType()) {
				// data_type label : coverpoint
				dataType();
				label = identifier("a coverpoint name");
				match(COLON, "':'");
			}
			if (LA(1) == LITERAL_coverpoint) {
				coverpoint(label);
			} else if (LA(1) == LITERAL_cross) {
				covercross(label);
			} else if (label == null && (LA(1) == LITERAL_function || LA(1) == LITERAL_task)) {
				functionDeclaration(0);
			} else if (label == null) {
				skipToSemi();
			} else {
				throw unexpected("'coverpoint' or 'cross'");
			}
		} catch (SyntaxError e) {
			syntaxError(e);
			recover(start);
		}
	}

	/**
	 * coverpoint expression [iff ( expression )] { bins } | ; . The expression's text names an
	 * anonymous coverpoint; made of names, literals, selects, parentheses and binary operators it
	 * is also given to the coverpoint as its tree, its names read in the covergroup.
	 */
	private void coverpoint(Token label) throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		StringBuilder text = new StringBuilder();
		boolean tree = true;
		int i = 1;
		for (int depth = 0; depth > 0 || LA(i) != LCURLY && LA(i) != SEMI && LA(i) != LITERAL_iff; i++) {
			int n = LA(i);
			if (n == Token.EOF_TYPE || isEndKeyword(n) || isUnitKeyword(n) || n == SEMI) {
				break;
			}
			depth += n == LPAREN || n == LBRACK ? 1 : n == RPAREN || n == RBRACK ? -1 : 0;
			tree &= isIdentifier(n) || n == NUMBER || n == LPAREN || n == RPAREN || n == LBRACK || n == RBRACK
					|| n == COLON || n == MINUS || n == LNOT || BINARY_OPERATORS.containsKey(n);
			text.append(LT(i).getText());
		}
		int last = consumed + i - 1;
		IHidObject expression = null;
		if (tree && i > 1 && building() && tempBuilder == null
				&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
			try {
				treeExpression(1);
				expression = consumed == last ? tempBuilder.getLastValue() : null;
				if (expression != null) {
					treeOperator(keyword, OperatorType.COVERPOINT_EXPRESSION.id, OperatorKind.UNARY_OPERATOR,
							HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER);
				}
			} finally {
				tempBuilder = null;
			}
		}
		while (consumed < last) {
			consume();
		}
		if (LA(1) != LCURLY && LA(1) != SEMI && LA(1) != LITERAL_iff) {
			throw unexpected("'{' or ';'");
		}
		DefNamedElementPair pair = building() ? project.startCoverpoint(
				wrap(label == null ? "" : label.getText(), label != null ? label : keyword, keyword, null), text.toString(),
				expression) : null;
		Token end = null;
		try {
			end = coverBody();
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				project.endCoverpoint(custom(at).getFileInstance(), pair, lineInfo(at));
			}
		}
	}

	/** cross items [iff ( expression )] { bins and options } | ; */
	private void covercross(Token label) throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		StringBuilder items = new StringBuilder();
		// the items are the model's cross items operator over their names, resolved in the covergroup
		IHidObject expression = null;
		if (building() && tempBuilder == null
				&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
			tempBuilder.setQualifiers(HidQualifierCache.IS_IN_COVERCROSS_EXPRESSION);
			tempBuilder.addValue(RfHidImplicit.makeImplicit(keyword.getText(),
					IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id), offsetOf(keyword));
		}
		try {
			do {
				Token item = identifier("a coverpoint name");
				items.append(items.length() == 0 ? "" : ",").append(item.getText());
				List<Token> names = new ArrayList<>(List.of(item));
				while (LA(1) == DOT && isIdentifier(LA(2))) {
					consume();
					items.append('.').append(LT(1).getText());
					names.add(LT(1));
					consume();
				}
				for (int k = 0; tempBuilder != null && k < names.size(); k++) {
					gatherOperand(names.get(k), k + 1 < names.size() ? new RfHidAccess(0, (List<IHidObject>) null, null) : null);
				}
			} while (optional(COMMA));
			if (tempBuilder != null) {
				treeOperator(keyword, OperatorType.CROSS_ITEMS.id, OperatorKind.VARIADIC_OPERATOR, 0L);
				expression = tempBuilder.getLastValue();
			}
		} finally {
			tempBuilder = null;
		}
		DefNamedElementPair pair = building() ? project.startCovercross(
				wrap(label == null ? items.toString() : label.getText(), label != null ? label : keyword, keyword, null))
				: null;
		Token end = null;
		try {
			end = coverBody();
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				project.endCovercross(custom(at).getFileInstance(), pair, expression, lineInfo(at));
			}
		}
	}

	/**
	 * [iff ( expression )] then { bins ; options ; functions } or ; of a coverpoint or a cross.
	 * While a model is built each bins, illegal_bins and ignore_bins is a bin of the model with
	 * its kind, whether it is wildcard and whether it is an array (with its size); its values are
	 * read for their structure only. Returns the last token of the body.
	 */
	private Token coverBody() throws TokenStreamException
	{
		if (optional(LITERAL_iff)) {
			skipParens();
		}
		if (LA(1) == SEMI) {
			Token end = LT(1);
			consume();
			return end;
		}
		match(LCURLY, "'{' or ';'");
		while (LA(1) != RCURLY && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
			int start = consumed;
			try {
				boolean wildcard = optional(LITERAL_wildcard);
				int t = LA(1);
				if (t == LITERAL_bins || t == LITERAL_illegal_bins || t == LITERAL_ignore_bins) {
					consume();
					Token bin = identifier("a bin name");
					boolean array = false;
					IHidObject size = null;
					if (optional(LBRACK)) {
						array = true;
						if (LA(1) != RBRACK) {
							size = valueExpression(null, null, 0);
						}
						match(RBRACK, "']'");
					}
					if (building()) {
						project.startCoverbin(wrap(bin, bin, bin, null), wildcard, array,
								t == LITERAL_bins ? 0 : t == LITERAL_illegal_bins ? IRfCoverbin.ILLEGAL_BINS_KIND
										: IRfCoverbin.IGNORE_BINS_KIND, size, null, null, null);
					}
					skipToSemi();
				} else if (t == LITERAL_function) {
					functionDeclaration(0);
				} else {
					skipToSemi();
				}
			} catch (SyntaxError e) {
				syntaxError(e);
				recover(start);
			}
		}
		return match(RCURLY, "'}'");
	}

	/**
	 * checker name [( ports )] ; items endchecker [: name]. While a model is built it is a
	 * checker of the model whose ports are its ports and whose items are read as those of a module.
	 */
	private void checkerDeclaration() throws TokenStreamException
	{
		Token keyword = match(LITERAL_checker, "'checker'");
		Token name = identifier("a checker name");
		DefNamedElementPair pair = building() ? project.startChecker(wrap(name, keyword, name, null), 0, null) : null;
		Token end = null;
		try {
			try {
				if (LA(1) == LPAREN) {
					FunctionHeader header = new FunctionHeader();
					functionArguments(header);
					for (Object[] port : header.arguments) {
						addPort((Token) port[0], (DataType) port[1], RfPort.NET_OR_VAR_PORT, true);
					}
				}
				match(SEMI, "';'");
			} catch (SyntaxError e) {
				syntaxError(e);
				recoverHeader();
			}
			while (LA(1) != LITERAL_endchecker && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
				moduleItem(UNIT_MODULE);
			}
			end = match(LITERAL_endchecker, "'endchecker'");
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				project.endChecker(custom(at).getFileInstance(), pair, lineInfo(at), null,
						end != null ? endLabel(name.getText()) : -1);
			}
		}
		if (pair == null && end != null) {
			endLabel(name.getText());
		}
	}

	/**
	 * timeunit unit [/ precision] ; or timeprecision precision ; : while a model is built, the
	 * time unit and precision of the enclosing unit.
	 */
	private void timeunitsDeclaration() throws TokenStreamException
	{
		boolean unit = LA(1) == LITERAL_timeunit;
		consume();
		Token value = match(NUMBER_TIMEREF, "a time literal");
		Token precision = unit && optional(DIV) ? match(NUMBER_TIMEREF, "a time literal") : unit ? null : value;
		match(SEMI, "';'");
		if (building()) {
			if (unit) {
				project.setTimeUnit(RfHidImplicit.makeImplicit(value.getText(), NUMBER_TIMEREF));
			}
			if (precision != null) {
				project.setTimePrecision(RfHidImplicit.makeImplicit(precision.getText(), NUMBER_TIMEREF));
			}
		}
	}

	/**
	 * gate [strength] [delay] [name [range]] ( terminals ) {, ...} ; : while a model is built each
	 * named gate is an instance of the model whose type is the gate (a predefined gate of the model)
	 * with its terminals as ordered port connections, an unnamed one named by its gate and offset.
	 */
	private void gateInstantiation() throws TokenStreamException
	{
		Token gate = LT(1);
		consume();
		if (LA(1) == LPAREN && LT(2).getText().matches("(supply|strong|pull|weak|highz|small|medium|large)[01]?")) {
			skipParens();
		}
		if (LA(1) == POUND) {
			delay();
		}
		do {
			if (isIdentifier(LA(1))) {
				Token name = LT(1);
				consume();
				while (LA(1) == LBRACK) {
					skipBrackets();
				}
				portConnections(addInstance(name, typeAt(gate.getText(), gate)));
			} else if (building()) {
				// an unnamed gate: an instance named, as anonymous types are, by its gate and offset
				Token open = LT(1);
				portConnections(project.startInstance(wrap(gate.getText() + "/" + offsetOf(open), open, open,
						typeAt(gate.getText(), gate)), 0));
			} else {
				skipParens();
			}
		} while (optional(COMMA));
		match(SEMI, "';'");
	}

	/**
	 * primitive name ( ports ) ; declarations [initial] table ... endtable endprimitive [: name]:
	 * while a model is built a primitive of the library with its ports, declared as those of a
	 * module; the table is read for its extent only.
	 */
	private void primitiveDeclaration() throws TokenStreamException
	{
		Token keyword = match(LITERAL_primitive, "'primitive'");
		Token name = identifier("a primitive name");
		DefNamedElementPair pair = null;
		if (building()) {
			pair = project.startPrimitive(wrap(name, keyword, name, null),
					lexersStack != null ? lexersStack.getTimeUnit() : "wire", lexersStack != null ? lexersStack.getTimeScale() : null);
		}
		Token end = null;
		try {
			try {
				portList();
				match(SEMI, "';'");
			} catch (SyntaxError e) {
				syntaxError(e);
				recoverHeader();
			}
			while (LA(1) != LITERAL_endprimitive && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
				if (optional(LITERAL_table)) {
					while (LA(1) != LITERAL_endtable && LA(1) != LITERAL_endprimitive && LA(1) != Token.EOF_TYPE) {
						consume();
					}
					match(LITERAL_endtable, "'endtable'");
				} else {
					moduleItem(UNIT_MODULE);
				}
			}
			end = match(LITERAL_endprimitive, "'endprimitive'");
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				project.endPrimitive(custom(at).getFileInstance(), pair, lineInfo(at),
						end != null ? endLabel(name.getText()) : -1);
			}
		}
		if (pair == null && end != null) {
			endLabel(name.getText());
		}
	}

	/**
	 * config name ; [localparam ...] design cells ; rules endconfig [: name]: while a model is
	 * built a configuration of the model with its design tops and its default, instance and cell
	 * rules, each a liblist or a use.
	 */
	private void configDeclaration() throws TokenStreamException
	{
		Token keyword = match(LITERAL_config, "'config'");
		Token name = identifier("a configuration name");
		match(SEMI, "';'");
		DefNamedElementPair pair = null;
		if (building()) {
			DVTCustomToken ct = custom(keyword);
			pair = project.startConfig(name.getText(), lineInfo(keyword), ct.getFileInstance(), ct.getMacroZone(), false);
		}
		RfConfiguration cfg = pair == null ? null : (RfConfiguration) pair.getNamedElement();
		Token end = null;
		try {
			while (LA(1) != LITERAL_endconfig && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
				int start = consumed;
				try {
					configRule(cfg);
				} catch (SyntaxError e) {
					syntaxError(e);
					recover(start);
				}
			}
			end = match(LITERAL_endconfig, "'endconfig'");
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				project.endConfig(custom(at).getFileInstance(), pair, lineInfo(at), null,
						end != null ? endLabel(name.getText()) : -1);
			}
		}
		if (pair == null && end != null) {
			endLabel(name.getText());
		}
	}

	/** One statement of a configuration, given to the configuration when there is one. */
	private void configRule(RfConfiguration cfg) throws TokenStreamException
	{
		Token keyword = LT(1);
		VlogFileInstance instance = cfg == null ? null : custom(keyword).getFileInstance();
		if (optional(LITERAL_design)) {
			while (LA(1) != SEMI) {
				List<Identifier> cell = configNames(DOT);
				if (cfg != null) {
					cfg.addDesignTop(cell);
				}
			}
			match(SEMI, "';'");
			return;
		}
		if (optional(LITERAL_default)) {
			match(LITERAL_liblist, "'liblist'");
			List<Identifier> libraries = configNames(-1);
			match(SEMI, "';'");
			if (cfg != null) {
				project.addConfigDefaultLiblist(cfg, libraries, instance, lineInfo(keyword), false);
			}
			return;
		}
		if (LA(1) != LITERAL_instance && LA(1) != LITERAL_cell) {
			// localparam of a configuration
			skipToSemi();
			return;
		}
		consume();
		List<Identifier> target = configNames(DOT);
		if (optional(LITERAL_liblist)) {
			List<Identifier> libraries = configNames(-1);
			match(SEMI, "';'");
			if (cfg != null && keyword.getType() == LITERAL_instance) {
				project.addConfigInstanceLiblist(cfg, target, libraries, instance, lineInfo(keyword), false);
			} else if (cfg != null) {
				project.addConfigCellLiblist(cfg, target, libraries, instance, lineInfo(keyword), false);
			}
			return;
		}
		match(LITERAL_use, "'liblist' or 'use'");
		List<Identifier> use = configNames(DOT);
		if (optional(POUND)) {
			skipParens();
		}
		if (optional(COLON)) {
			match(LITERAL_config, "'config'");
		}
		match(SEMI, "';'");
		if (cfg != null && keyword.getType() == LITERAL_instance) {
			project.addConfigInstanceUse(cfg, target, use, instance, lineInfo(keyword), null, false);
		} else if (cfg != null) {
			project.addConfigCellUse(cfg, target, use, instance, lineInfo(keyword), null, false);
		}
	}

	/**
	 * Names of a configuration statement: a.b.c when separator is '.', one name; a list of names
	 * up to the ';' otherwise.
	 */
	private List<Identifier> configNames(int separator) throws TokenStreamException
	{
		List<Identifier> names = new ArrayList<>();
		do {
			Token t = identifier("a name");
			names.add(new Identifier(t.getText(), t.getLine(), offsetOf(t)));
		} while (separator == DOT ? optional(DOT) : isIdentifier(LA(1)));
		return names;
	}

	/**
	 * Verilog-AMS discipline, nature, connectrules and paramset declarations up to their end
	 * keyword: while a model is built each is the model's element of its kind; a discipline's
	 * potential and flow bindings name its natures, a nature's attributes (name = value) are its
	 * attributes with the value's text, and the items of connect rules and paramsets are read for
	 * their structure.
	 */
	private void amsDeclaration() throws TokenStreamException
	{
		Token keyword = LT(1);
		int t = keyword.getType();
		int endKeyword = t == LITERAL_discipline ? LITERAL_enddiscipline : t == LITERAL_nature ? LITERAL_endnature
				: t == LITERAL_connectrules ? LITERAL_endconnectrules : LITERAL_endparamset;
		consume();
		Token name = identifier("a " + keyword.getText() + " name");
		NatureParent parent = null;
		if (t == LITERAL_nature && optional(COLON)) {
			Token parentName = identifier("a nature name");
			parent = new NatureParent();
			parent.setName(parentName.getText(), offsetOf(parentName), offsetOf(parentName) + parentName.getText().length());
			if (optional(DOT)) {
				consume();
			}
		} else if (t == LITERAL_paramset) {
			identifier("a module name");
		}
		optional(SEMI);
		DefNamedElementPair pair = null;
		if (building()) {
			WrapperInfo wi = wrap(name, keyword, name, null);
			pair = t == LITERAL_discipline ? project.startAmsDiscipline(wi) : t == LITERAL_nature ? project.startAmsNature(wi, parent)
					: t == LITERAL_connectrules ? project.startAmsConnectRules(wi) : project.startAmsParamset(wi);
		}
		Token end = null;
		try {
			while (LA(1) != endKeyword && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)) {
				int start = consumed;
				try {
					Token item = LT(1);
					if (t == LITERAL_discipline && (LA(1) == LITERAL_potential || LA(1) == LITERAL_flow)) {
						consume();
						Token nature = identifier("a nature name");
						match(SEMI, "';'");
						if (building()) {
							project.setAmsNatureBinding(wrap(nature, nature, nature, null), item.getText());
						}
					} else if (t == LITERAL_nature && LA(2) == EQ) {
						consume();
						consume();
						String value = expression();
						match(SEMI, "';'");
						if (building()) {
							project.startAmsNatureAttr(wrap(item, item, item, null), value);
						}
					} else {
						skipToSemi();
					}
				} catch (SyntaxError e) {
					syntaxError(e);
					recover(start);
				}
			}
			end = match(endKeyword, "'end" + keyword.getText() + "'");
		} finally {
			if (pair != null) {
				Token at = end != null ? end : LT(1);
				VlogFileInstance instance = custom(at).getFileInstance();
				if (t == LITERAL_discipline) {
					project.endAmsDiscipline(instance, pair, lineInfo(at), null);
				} else if (t == LITERAL_nature) {
					project.endAmsNature(instance, pair, lineInfo(at), null);
				} else if (t == LITERAL_connectrules) {
					project.endAmsConnectRules(instance, pair, lineInfo(at), null);
				} else {
					project.endAmsParamset(instance, pair, lineInfo(at), null);
				}
			}
		}
		if (end != null) {
			endLabel(name.getText());
		}
	}

	/* ----- imports ----- */

	private void importDeclaration() throws TokenStreamException
	{
		boolean regularImport = LA(1) == LITERAL_import; // else an export of a package
		consume();
		while (true) {
			Token pkg = LT(1);
			// export *::*; exports every imported name: the model's wildcard export of package "*"
			String name = !regularImport && optional(STAR_COLON_COLON_STAR) ? "*" : null;
			if (name == null) {
				name = identifier("a package name").getText();
				match(COLON_COLON, "'::'");
			}
			Token item = LT(1);
			if (optional(STAR) || name.equals("*")) {
				if (building()) {
					DVTCustomToken ct = custom(pkg);
					project.startWildcardImport(name, pkg.getLine(), offsetOf(pkg), ct.getFileInstance(), regularImport,
							ct.getMacroZone(), true);
				}
			} else {
				identifier("an imported name or '*'");
				if (building()) {
					DVTCustomToken ct = custom(pkg);
					project.startExplicitImport(pkg.getText(), item.getText(), pkg.getLine(), offsetOf(pkg),
							ct.getFileInstance(), regularImport, ct.getMacroZone(), true);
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
			DataType portType = unpackedDimensions(copyWithDirection(type, direction));
			if (optional(EQ)) {
				expression();
			}
			if (currentFunctionDef != null) {
				addField(name, portType, ARGUMENT, 0);
			} else {
				addPort(name, portType, portKind, false);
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
			DataType declared = unpackedDimensions(type);
			IHidObject value = null;
			if (LA(1) == EQ) {
				if (kind == TYPE_PARAMETER) {
					// the default type is the type parameter's type
					Token eq = LT(1);
					consume();
					Token first = LT(1);
					declared = dataType();
					value = typeParameterValue(name, eq, first, declared);
				} else {
					value = valueExpression(name, match(EQ, "'='"), 0);
				}
			}
			addField(name, declared, kind, 0, value, false, parameterKind);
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
			Token name = identifier("a class name");
			match(SEMI, "';'");
			addTypedef(name, typeAt("[defined later]", null), keyword);
			return;
		}
		if ((LA(1) == LITERAL_enum || LA(1) == LITERAL_struct || LA(1) == LITERAL_union) && isIdentifier(LA(2))
				&& LA(3) == SEMI) {
			// forward typedef of an enum, struct or union
			consume();
		}
		if (isIdentifier(LA(1)) && LA(2) == SEMI) {
			// forward typedef
			Token name = LT(1);
			consume();
			consume();
			addTypedef(name, typeAt("[defined later]", null), keyword);
			return;
		}
		// the comment is the alias's: taken before the type, whose enum or struct would take it
		CommentBlock comment = building() ? commentFor(keyword) : null;
		DataType type = dataType();
		Token name = identifier("a type name");
		type = unpackedDimensions(type);
		if (building()) {
			project.startType(wrap(name.getText(), name, name, type, comment), 0, false, null);
		}
		match(SEMI, "';'");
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
		do {
			Token name = LT(1);
			if (isIdentifier(name.getType()) && LA(2) == EQ) {
				// name = value: a net declaration assignment, which is a continuous assignment
				if (building()) {
					project.startNet(wrap(name, name, name, type));
				}
				consume();
				valueExpression(name, match(EQ, "'='"), 0);
				continue;
			}
			identifier("a net name");
			DataType declared = unpackedDimensions(type);
			if (building()) {
				project.startNet(wrap(name, name, name, declared));
			}
			if (optional(EQ)) {
				expression();
			}
		} while (optional(COMMA));
		match(SEMI, "';'");
	}

	/**
	 * [var] [const] [static|automatic] data_type name [= value] {, name [= value]} ; static and
	 * automatic give the variables' lifetime.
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
				qualifiers |= RfElement.STORAGE_STATIC;
				consume();
			} else if (t == LITERAL_automatic) {
				qualifiers |= RfElement.STORAGE_AUTOMATIC;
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
			DataType declared = unpackedDimensions(type);
			fieldValue = kind == FIELD;
			IHidObject value;
			try {
				value = LA(1) == EQ ? valueExpression(name, match(EQ, "'='"), 0) : null;
			} finally {
				fieldValue = false;
			}
			addField(name, declared, kind, qualifiers, value, false, ParameterKind.NONE);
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
			type = structUnionBody(first);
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
	 * [tagged] [packed [signing]] { members } of a struct or union. While a model is built, it is
	 * a struct of the enclosing scope named struct/ or union/ and the offset of its keyword, as
	 * enums are, with the signing and packing its parameters take; its members are fields of that
	 * struct. Returns the struct's data type.
	 */
	private DataType structUnionBody(Token keyword) throws TokenStreamException
	{
		boolean tagged = optional(LITERAL_tagged);
		boolean packed = optional(LITERAL_packed);
		int sign = 0;
		if (packed && (LA(1) == LITERAL_signed || LA(1) == LITERAL_unsigned)) {
			sign = LA(1) == LITERAL_signed ? 1 : 2;
			consume();
		}
		DataType type = typeAt(keyword.getText() + "/" + offsetOf(keyword), keyword);
		DefNamedElementPair pair = type == null ? null
				: project.startStructUnion(wrap(type.getType(), keyword, keyword, null), packed, tagged, sign);
		RfDefElement outer = currentFunctionDef;
		currentFunctionDef = null;
		Token close = null;
		try {
			match(LCURLY, "'{'");
			do {
				int qualifiers = 0;
				if (LA(1) == LITERAL_rand || LA(1) == LITERAL_randc) {
					qualifiers = LA(1) == LITERAL_rand ? RfElement.RAND : RfElement.RANDC;
					consume();
				}
				declarators(LA(1) == LITERAL_void ? voidType() : dataType(), FIELD, qualifiers);
			} while (LA(1) != RCURLY && LA(1) != Token.EOF_TYPE);
			close = match(RCURLY, "'}'");
		} finally {
			currentFunctionDef = outer;
			if (pair != null) {
				Token end = close != null ? close : LT(1);
				project.endStructUnion(custom(end).getFileInstance(), pair, lineInfo(end));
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
		IHidHolder values = null;
		if (LA(1) == POUND) {
			values = parameterValues();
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
		DataType type = parts.size() == 1 ? typeAt(name.toString(), first) : typeAt(parts.get(1).getText(), parts.get(1));
		if (type != null && parts.size() > 1) {
			// p::T and c::T::U: the model's package (or class) scope, type and inner types
			type.setPackageScope(typeAt(name.substring(0, name.indexOf("::")), first));
			for (Token inner : parts.subList(2, parts.size())) {
				type.addInnerClassInfo(typeAt(inner.getText(), inner));
			}
		}
		// the values of c#(...)::T are the class scope's, and the data type of its :: access
		DataType valued = type == null || values == null ? null : parts.size() > 1 ? type.getPackageScope() : type;
		if (valued != null) {
			valued.updateParamValuesHolder(values);
			// the names of the values are this scope's
			project.addIdentifiers(values);
		}
		registerTypeReference(parts, parts.size() > 1 ? valued : null);
		return type;
	}

	/**
	 * #( value, ... ) or #( .name(value), ... ) of a class type: while a model is built, the
	 * model's generic value associations (the implicit connected or the parameter name with the
	 * value's tree, a type keyword named by an implicit, a virtual interface or a built-in type
	 * with a signing or packed dimensions by its type name) in a holder of their own; null, and
	 * the values skipped, when a value is no tree.
	 */
	private IHidHolder parameterValues() throws TokenStreamException
	{
		consume();
		if (LA(1) != LPAREN) {
			// #value
			consume();
			return null;
		}
		if (!building() || tempBuilder != null
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			skipParens();
			return null;
		}
		RfHidExpressionBuilder builder = tempBuilder;
		boolean[] added = new boolean[1];
		project.newTempHidHolder(true, added);
		boolean read = true;
		IHidHolder holder;
		try {
			match(LPAREN, "'('");
			for (boolean more = LA(1) != RPAREN; more; more = optional(COMMA)) {
				Token start = LT(1);
				tempBuilder = builder;
				boolean named = optional(DOT);
				if (named) {
					// the parameter name is resolved in the class, not added to this scope
					DVTCustomToken parameter = custom(identifier("a parameter name"));
					builder.addValue(RfHid.create(parameter.getText(), null, new HidOccurrence(parameter.getOffset(),
							parameter.getVirtualOffset(), parameter.getLine(), HidQualifierCache.FORMAL_PART_QUALIFIER,
							parameter.getReparseInfo()), parameter.getMacroZone()), parameter.getOffset());
					match(LPAREN, "'('");
				} else {
					implicitConnection(start, IHidImplicitConstants.ImplicitType.CONNECTED);
				}
				Token value = LT(1);
				if (value.getType() == LITERAL_virtual && treeEnd(LA(2) == LITERAL_interface ? 3 : 2) >= 0) {
					// virtual [interface] i[.m]: the interface's name, as a virtual interface type
					consume();
					optional(LITERAL_interface);
					long qualifiers = builder.addQualifier(HidQualifierCache.VIRTUAL_INTERFACE_TYPE);
					treeExpression(1);
					builder.setQualifiers(qualifiers);
				} else if ((isTypeKeyword(value.getType()) || value.getType() == LITERAL_string)
						&& (LA(2) == COMMA || LA(2) == RPAREN)) {
					consume();
					builder.addValue(RfHidImplicit.makeImplicit(value.getText(), value.getType()), offsetOf(value));
				} else if (treeEnd(1) >= 0) {
					treeExpression(1);
				} else if (typeValueAhead(1, !named)) {
					typeValue();
				} else {
					read = false;
					tempBuilder = null;
					expression();
				}
				if (named) {
					match(RPAREN, "')'");
				}
				if (tempBuilder != null) {
					treeOperator(start, OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR,
							HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
				}
				builder.clear();
			}
			match(RPAREN, "')'");
		} finally {
			tempBuilder = null;
			holder = project.getTempHidHolder(added);
		}
		return read ? holder : null;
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
		instantiation(null, null);
	}

	/**
	 * bind target [: instance, ...] instantiation: the instances are the model's bind instances,
	 * given the target scope (the target when instances are listed) and the target instances (the
	 * listed instances, or else the target, which the model resolves as an instance or a design).
	 */
	private void bindDirective() throws TokenStreamException
	{
		consume();
		Token scope = LT(1);
		List<IHidObject> targets = bindTargets();
		if (optional(COLON)) {
			IHidHolder scopeNames = bindTargetNames;
			targets = bindTargets();
			// the names given to the instances are the scope's (its instances are found by the elaboration)
			bindTargetNames = scopeNames;
		} else {
			scope = null;
		}
		instantiation(scope != null ? scope.getText() : null, building() ? targets : null);
	}

	/**
	 * The names (a.b[i] among them) of a bind's targets: their trees, when a model is built, whose
	 * names (as bind targets) are kept in {@link #bindTargetNames}.
	 */
	private List<IHidObject> bindTargets() throws TokenStreamException
	{
		List<IHidObject> targets = new ArrayList<>();
		bindTargetNames = null;
		if (!building() || (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			do {
				skipHierarchicalName();
				while (LA(1) == LBRACK) {
					skipBrackets();
				}
			} while (optional(COMMA));
			return targets;
		}
		boolean[] added = new boolean[1];
		project.newTempHidHolder(true, added);
		tempBuilder.setQualifiers(HidQualifierCache.BIND_TARGET_QUALIFIER);
		try {
			do {
				treePrimary();
				targets.add(tempBuilder.removeLastValue());
			} while (optional(COMMA));
		} finally {
			tempBuilder = null;
			bindTargetNames = project.getTempHidHolder(added);
		}
		return targets;
	}

	/** As above; the instances are bind instances when a target scope or target instances are given. */
	private void instantiation(String targetScope, List<IHidObject> targets) throws TokenStreamException
	{
		Token typeName = identifier("a module name");
		DataType type = typeAt(typeName.getText(), typeName);
		// the names of a bind's parameter values are its instances', resolved in the target (as
		// those of its port connections are)
		boolean[] added = new boolean[1];
		IHidHolder bindNames = null;
		if (optional(POUND)) {
			if (LA(1) == LPAREN) {
				if (targets != null) {
					project.newTempHidHolder(true, added);
				}
				try {
					parameterValueAssignment(type);
				} finally {
					bindNames = targets != null ? project.getTempHidHolder(added) : null;
				}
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
			// an array of instances: its ranges are the instance type's unpacked dimensions
			RfInstance instance = addInstance(name, unpackedDimensions(type), targets, targetScope);
			if (instance != null && bindNames != null) {
				instance.addTargetIdentifiers(bindNames);
			}
			if (instance != null && targets != null) {
				instance.addTargetIdentifiers(bindTargetNames);
			}
			portConnections(instance);
			if (!optional(COMMA)) {
				break;
			}
		}
		match(SEMI, "';'");
	}

	/**
	 * #( value, ... ) or #( .name(value), ... ) of an instance. While a model is built, each value
	 * that is an expression tree (or a built-in type, see {@link #typeValue}) is given to the type's
	 * parameter values as the model's association
	 * operator of a generic value (formed as a port connection is, see {@link #portConnections}),
	 * its names to the enclosing scope; after an ordered value that is no tree, which is kept as
	 * text, ordered values are all left out.
	 */
	private void parameterValueAssignment(DataType type) throws TokenStreamException
	{
		RfHidHolder values = new RfHidHolder(null);
		RfHidExpressionBuilder builder = type == null || tempBuilder != null ? null
				: RfHidExpressionBuilder.createBuilder(project, values, project, true);
		match(LPAREN, "'('");
		if (optional(RPAREN)) {
			return;
		}
		boolean ordered = true;
		try {
			while (true) {
				Token start = LT(1);
				tempBuilder = builder;
				if (optional(DOT)) {
					Token name = identifier("a parameter name");
					if (tempBuilder != null) {
						DVTCustomToken formal = custom(name);
						tempBuilder.addValue(RfHid.create(name.getText(), null, new HidOccurrence(formal.getOffset(),
								formal.getVirtualOffset(), name.getLine(), HidQualifierCache.FORMAL_PART_QUALIFIER,
								formal.getReparseInfo()), formal.getMacroZone()), formal.getOffset());
					}
					match(LPAREN, "'('");
					if (LA(1) == RPAREN) {
						if (tempBuilder != null) {
							implicitConnection(start, IHidImplicitConstants.ImplicitType.UNCONNECTED);
						}
					} else if (tempBuilder != null && (isTypeKeyword(LA(1)) && LA(2) == RPAREN || treeEnd(1) >= 0)) {
						// the type of a type parameter is named by an implicit (treePrimary), as a class's is
						treeExpression(1);
					} else if (tempBuilder != null && typeValueAhead(1, false)) {
						typeValue();
					} else {
						tempBuilder = null;
						expression();
					}
					match(RPAREN, "')'");
				} else if (tempBuilder != null && ordered
						&& (isTypeKeyword(LA(1)) && (LA(2) == COMMA || LA(2) == RPAREN) || treeEnd(1) >= 0)) {
					implicitConnection(start, IHidImplicitConstants.ImplicitType.CONNECTED);
					treeExpression(1);
				} else if (tempBuilder != null && ordered && typeValueAhead(1, true)) {
					implicitConnection(start, IHidImplicitConstants.ImplicitType.CONNECTED);
					typeValue();
				} else {
					ordered = false;
					tempBuilder = null;
					String value = expression();
					if (type != null) {
						type.addOrderedParamAssignment(new DataType(value));
					}
				}
				if (tempBuilder != null) {
					treeOperator(start, OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR,
							HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
				}
				if (builder != null) {
					builder.clear();
				}
				if (!optional(COMMA)) {
					break;
				}
			}
		} finally {
			tempBuilder = null;
		}
		match(RPAREN, "')'");
		if (builder != null) {
			type.updateParamValuesHolder(values);
		}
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

	/**
	 * Index after the built-in type, with or without a signing and packed dimensions (int,
	 * int unsigned, logic [15:0]) whose bounds are expressions {@link #treeEnd} accepts, that
	 * starts at the i-th token; -1 for none.
	 */
	private int typeValueEnd(int i) throws TokenStreamException
	{
		if (!isTypeKeyword(LA(i))) {
			return -1;
		}
		i += LA(i + 1) == LITERAL_signed || LA(i + 1) == LITERAL_unsigned ? 2 : 1;
		for (int close; LA(i) == LBRACK; i = close) {
			if (treeEnd(i + 1) != (close = skipAhead(i, LBRACK, RBRACK)) - 1) {
				return -1;
			}
		}
		return i;
	}

	/** Whether such a type starts at the i-th token, followed by ')' (or by ',' too, with listed set). */
	private boolean typeValueAhead(int i, boolean listed) throws TokenStreamException
	{
		int end = typeValueEnd(i);
		return end > 0 && (LA(end) == RPAREN || listed && LA(end) == COMMA);
	}

	/**
	 * The built-in type {@link #typeValueEnd} accepts, as a value (of a type parameter, of $bits):
	 * the model's type name of its keyword, whose packed dimensions are its range selects and
	 * whose signing is its access's data type, as a user type's name with selects is.
	 */
	private void typeValue() throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		DataType signing = null;
		if (LA(1) == LITERAL_signed || LA(1) == LITERAL_unsigned) {
			signing = new DataType();
			signing.setSign(LA(1) == LITERAL_signed ? 1 : 2);
			consume();
		}
		List<IHidObject> selects = new ArrayList<>();
		while (optional(LBRACK)) {
			treeExpression(1);
			Token colon = match(COLON, "':'");
			treeExpression(1);
			treeOperator(colon, COLON, OperatorKind.BINARY_OPERATOR, HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
			match(RBRACK, "']'");
			selects.add(tempBuilder.removeLastValue());
		}
		long qualifiers = tempBuilder.addQualifier(HidQualifierCache.TYPE_QUALIFIER);
		gatherOperand(keyword, new RfHidAccess(Integer.MIN_VALUE, selects.isEmpty() ? null : selects, signing));
		tempBuilder.setQualifiers(qualifiers);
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
			pair = project.startClass(wrap(name, name, name, null), qualifiers, interfaceClass);
		}
		DataType parent = null;
		List<DataType> implemented = new ArrayList<>();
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
					implemented.add(userType());
				}
				if (interfaceClass) {
					// the model keeps an interface class's base interface classes with the implemented ones
					implemented.add(0, parent);
					parent = null;
				}
			}
			if (optional(LITERAL_implements)) {
				do {
					implemented.add(userType());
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
			project.endClass(custom(end).getFileInstance(), pair, lineInfo(end), parent, implemented, null, label);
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
				functionPrototype(qualifiers, null);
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
			covergroupDeclaration();
			return;
		case LITERAL_import:
			importDeclaration();
			return;
		default:
			break;
		}
		dataDeclaration(FIELD, qualifiers);
	}

	/**
	 * constraint [class_scope::]name { items } or its prototype constraint name; (extern, or an
	 * out-of-class body's declaration): a constraint of the model, its items' expressions as
	 * trees where {@link #treeEnd} accepts them.
	 */
	private void constraintDeclaration() throws TokenStreamException
	{
		consume();
		Token first = identifier("a constraint name");
		StringBuilder name = new StringBuilder(first.getText());
		while (optional(COLON_COLON)) {
			name.append("::").append(identifier("a constraint name").getText());
		}
		boolean prototype = LA(1) != LCURLY;
		DefNamedElementPair pair = building() ? project.startConstraint(wrap(name.toString(), first, first, null), 0, prototype)
				: null;
		Token end = LT(1);
		try {
			if (prototype) {
				match(SEMI, "';' or '{'");
			} else {
				consume();
				while (LA(1) != RCURLY && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
					constraintItem();
				}
				end = LT(1);
				match(RCURLY, "'}'");
			}
		} finally {
			if (pair != null) {
				project.endConstraint(custom(end).getFileInstance(), pair, lineInfo(end));
			}
		}
	}

	/**
	 * An item of a constraint block: { items }, if ( expression ) item [else item], foreach ( ... )
	 * item (skipped), solve ... before ...;, disable soft ...;, unique { ... };, condition -> item
	 * or [soft] expression [dist { ... }]; an item that does not read is reported and skipped to
	 * its ';'.
	 */
	private void constraintItem() throws TokenStreamException
	{
		int start = consumed;
		try {
			int t = LA(1);
			if (t == LCURLY) {
				consume();
				while (LA(1) != RCURLY && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
					constraintItem();
				}
				match(RCURLY, "'}'");
			} else if (t == LITERAL_if) {
				Token keyword = LT(1);
				consume();
				match(LPAREN, "'('");
				valueExpression(null, keyword, 0);
				match(RPAREN, "')'");
				constraintItem();
				if (optional(LITERAL_else)) {
					constraintItem();
				}
			} else if (t == LITERAL_foreach) {
				// its item names the loop variables, which the model does not declare here: skipped
				consume();
				skipParens();
				if (LA(1) == LCURLY) {
					skipBraces();
				} else {
					skipToSemi();
				}
			} else if (t == LITERAL_solve || t == LITERAL_disable || t == LITERAL_unique) {
				skipToSemi();
			} else {
				optional(LITERAL_soft);
				int i = 1;
				int arrow = 0;
				for (int depth = 0; LA(i) != Token.EOF_TYPE && (depth > 0 || LA(i) != SEMI && LA(i) != RCURLY); i++) {
					int u = LA(i);
					arrow = arrow == 0 && depth == 0 && u == DASH_GT ? i : arrow;
					depth += u == LPAREN || u == LBRACK || u == LCURLY ? 1 : u == RPAREN || u == RBRACK || u == RCURLY ? -1 : 0;
				}
				if (LA(i) == SEMI && i > 1 && BINARY_OPERATORS.containsKey(LA(i - 1))) {
					// an operator with no right operand
					for (; i > 1; i--) {
						consume();
					}
					throw unexpected("an expression");
				}
				if (arrow > 0) {
					// condition -> item: the condition is read as text
					for (; arrow > 0; arrow--) {
						consume();
					}
					constraintItem();
					return;
				}
				int end = treeEnd(1, true);
				if (tempBuilder != null || !building() || end < 0 || LA(end) == LE || !isAssignmentOperator(LA(end))
						|| !expressionStatement(0L, SEMI)) {
					// else an assignment (= for ==), given to the model, which reports it in a constraint
					valueExpression(null, LT(1), 0);
				}
				if (LA(1) == RCURLY) {
					// the ';' is missing before the '}' of the block, which the block reads
					syntaxError(unexpected("';'"));
					return;
				}
				match(SEMI, "';'");
			}
		} catch (SyntaxError e) {
			syntaxError(e);
			recover(start);
		}
	}

	/* ----- functions and tasks ----- */

	/** extern, pure virtual or DPI (context "DPI-C", "DPI") imported function/task: the header alone. */
	private void functionPrototype(int qualifiers, String context) throws TokenStreamException
	{
		FunctionHeader header = functionHeader();
		match(SEMI, "';'");
		DefNamedElementPair pair = startFunction(header, qualifiers, context);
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
			DataType argumentType = unpackedDimensions(copyWithDirection(type, direction));
			String defaultValue = optional(EQ) ? expression() : null;
			header.arguments.add(new Object[] { name, argumentType, defaultValue });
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
		DefNamedElementPair pair = startFunction(header, qualifiers, null);
		RfDefElement outer = currentFunctionDef;
		currentFunctionDef = pair == null ? null : pair.getDefElement();
		try {
			if (pair != null) {
				addArguments(header);
			}
			while (LA(1) != endKeyword && LA(1) != Token.EOF_TYPE && !isUnitEndOfOther(LA(1), -1)
					&& LA(1) != LITERAL_endclass && LA(1) != (header.task ? LITERAL_endfunction : LITERAL_endtask)
					&& !methodHeaderAhead()) {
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

	/**
	 * function or task, after any qualifiers of a method: the header of a next method, where the
	 * end of a body is missing (no body holds one).
	 */
	private boolean methodHeaderAhead() throws TokenStreamException
	{
		int i = 1;
		while (LA(i) == LITERAL_virtual || LA(i) == LITERAL_pure || LA(i) == LITERAL_extern || LA(i) == LITERAL_static
				|| LA(i) == LITERAL_protected || LA(i) == LITERAL_local) {
			i++;
		}
		return LA(i) == LITERAL_function || LA(i) == LITERAL_task;
	}

	/**
	 * let name [( arguments )] = expression ; : while a model is built, a function of the model's
	 * let kind with its arguments, whose expression is read in its scope.
	 */
	private void letDeclaration() throws TokenStreamException
	{
		FunctionHeader header = new FunctionHeader();
		header.keyword = LT(1);
		consume();
		header.name = identifier("a let name");
		header.fullName = header.name.getText();
		if (LA(1) == LPAREN) {
			functionArguments(header);
		}
		Token eq = match(EQ, "'='");
		DefNamedElementPair pair = startFunction(header, 0, null);
		RfDefElement outer = currentFunctionDef;
		currentFunctionDef = pair == null ? null : pair.getDefElement();
		Token end = eq;
		try {
			if (pair != null) {
				addArguments(header);
			}
			readExpression(eq);
			end = match(SEMI, "';'");
		} finally {
			currentFunctionDef = outer;
			if (pair != null) {
				project.endFunction(custom(end).getFileInstance(), pair, lineInfo(end), end.getLine(), null, -1);
			}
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
				statement();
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

	private DefNamedElementPair startFunction(FunctionHeader header, int qualifiers, String context) throws TokenStreamException
	{
		if (!building()) {
			return null;
		}
		// the lifetime is the function's storage qualifier
		qualifiers |= header.automatic ? RfElement.STORAGE_AUTOMATIC : 0;
		int kind = header.task ? RfFunction.TASK : header.keyword.getType() == LITERAL_let ? RfFunction.LET
				: header.name.getType() == LITERAL_new ? RfFunction.CONSTRUCTOR : RfFunction.FUNCTION;
		// the return type is the function's type (and its declaration's)
		DVTCustomToken ct = custom(header.keyword);
		// the arguments, for the checks of extern and overriding methods against their prototypes
		List<ArgInfo> arguments = header.arguments.isEmpty() ? null : new ArrayList<>();
		for (Object[] argument : header.arguments) {
			ArgInfo info = new ArgInfo(((Token) argument[0]).getText(), (DataType) argument[1], (String) argument[2], null);
			info.setStartInfo(lineInfo((Token) argument[0]));
			arguments.add(info);
		}
		WrapperInfo wi = new WrapperInfo(header.fullName, ct.getFileInstance(), ct.getMacroZone(), lineInfo(header.name),
				lineInfo(header.name), commentFor(header.keyword), header.returnType, null, header.returnType, arguments, null,
				null, null, true);
		try {
			return project.startFunction(wi, kind, (qualifiers & (RfElement.EXTERN | RfElement.PURE)) != 0, qualifiers, null, context, false, null);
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
			DVTCustomToken ct = custom(name);
			if (building()) {
				// a default value is the port's initial value
				project.startPort(argument[2] == null ? wrap(name.getText(), name, name, type)
						: new WrapperInfo(name.getText(), ct.getFileInstance(), ct.getMacroZone(), ct.getReparseInfo(),
								lineInfo(name), lineInfo(name), commentFor(name), (String) argument[2], type, true),
						RfPort.NET_OR_VAR_PORT, false, currentFunctionDef);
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
		DefNamedElementPair block = startActionBlock(keyword, BLOCK_QUALIFIERS.get(keyword.getType()), true);
		try {
			statement();
		} finally {
			endActionBlock(block);
		}
	}

	/**
	 * A statement of a procedure. While a model is built, an if (else) statement and a case
	 * statement (but case matches) are if and else, case and case item action blocks, with their
	 * conditions, when they are expression trees, as the model's condition operators (the case
	 * selector compared with each item that is a name, a number or default); an event control of
	 * named events, with or without edges, is the model's event control operator; begin-end
	 * (see {@link #blockStatement}), labels, event and delay controls and unique or priority hand
	 * on their statements; target = expression, target <= expression and target op= expression
	 * are blocking and nonblocking assign operators, and call and increment statements are given
	 * as expressions (see {@link #expressionStatement}); fork-join, the loops (see
	 * {@link #loopStatement}), return, wait, event triggers, disable and randcase are read with
	 * their expressions and bodies; force and release are the model's force assignment and release
	 * operator; an expect statement and an immediate, deferred or concurrent assertion are the
	 * model's assertion (see {@link #assertionItem}). Anything else, and any statement without a
	 * model, is read for its structure only.
	 */
	private void statement() throws TokenStreamException
	{
		int t = LA(1);
		boolean isCase = t == LITERAL_case || t == LITERAL_casex || t == LITERAL_casez;
		if (!building()) {
			skipStatement();
		} else if (isIdentifier(t) && LA(2) == COLON && isAssertionKeyword(LA(3))) {
			Token label = LT(1);
			consume();
			consume();
			assertionItem(label);
		} else if (isAssertionKeyword(t)) {
			assertionItem(null);
		} else if (isIdentifier(t) && LA(2) == COLON && LA(3) != COLON) {
			// a statement label
			consume();
			consume();
			statement();
		} else if (t == LITERAL_begin || t == LITERAL_fork) {
			blockStatement();
		} else if (t == LITERAL_for || t == LITERAL_foreach || t == LITERAL_while || t == LITERAL_repeat
				|| t == LITERAL_do || t == LITERAL_forever) {
			loopStatement();
		} else if (t == LITERAL_return) {
			Token keyword = LT(1);
			consume();
			if (LA(1) != SEMI) {
				readExpression(keyword);
			}
			match(SEMI, "';'");
		} else if (t == LITERAL_wait && LA(2) == LPAREN) {
			waitStatement();
		} else if ((t == DASH_GT || t == DASH_GT_GT) && treeEnd(2) > 0 && LA(treeEnd(2)) == SEMI
				|| t == LITERAL_disable && LA(2) != LITERAL_fork) {
			nameStatement();
		} else if (t == POUND) {
			delayControl();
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
			} else if (t == AT && isIdentifier(LA(1))
					&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
				// @name: the event control operator over the named event
				try {
					treePrimary();
					treeOperator(at, AT, OperatorKind.UNARY_OPERATOR, HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER);
				} finally {
					tempBuilder = null;
				}
			} else if (t == AT) {
				skipHierarchicalName();
			}
			statement();
		} else if (t == LITERAL_if && LA(2) == LPAREN) {
			Token keyword = LT(1);
			consume();
			conditionalStatement(keyword, BlockQualifier.IF, OperatorType.IF_CONDITION.id);
			if (LA(1) == LITERAL_else) {
				keyword = LT(1);
				consume();
				conditionalStatement(keyword, BlockQualifier.ELSE, 0);
			}
		} else if (isCase && LA(2) == LPAREN && LA(skipAhead(2, LPAREN, RPAREN)) != LITERAL_matches) {
			Token keyword = LT(1);
			consume();
			conditionalStatement(keyword, BLOCK_QUALIFIERS.get(t), OperatorType.CASE_CONDITION.id);
		} else if (t == LITERAL_randcase) {
			// weight: statement items, read as those of a case without a selector; a weight that is
			// a name or an expression tree in parentheses is read as an if condition's names are
			consume();
			while (LA(1) != LITERAL_endcase && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
				int close = LA(1) == LPAREN ? skipAhead(1, LPAREN, RPAREN) : 2;
				if ((isIdentifier(LA(1)) || LA(1) == LPAREN && treeEnd(2) == close - 1) && LA(close) == COLON
						&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
					tempBuilder.setQualifiers(HidQualifierCache.IF_CASE_LOOP_EXPR_QUALIFIER);
					try {
						treePrimary();
					} finally {
						tempBuilder = null;
					}
				}
				caseItem(null);
			}
			match(LITERAL_endcase, "'endcase'");
		} else if (t == LITERAL_force) {
			// force target = value; : the model's assignment as a procedural force, a weak continuous
			// assignment (which writes its target without driving it)
			consume();
			if (expressionStatement(HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER
					| HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER | HidQualifierCache.IS_WEAK_ASSIGN_QUALIFIER, SEMI)) {
				match(SEMI, "';'");
			} else {
				skipToSemi();
			}
		} else if (t == LITERAL_release && treeEnd(2) > 0 && LA(treeEnd(2)) == SEMI
				&& (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
			// release target; : the model's release operator over the target, a procedural
			// continuous assignment
			Token keyword = LT(1);
			consume();
			try {
				treeExpression(1);
				treeOperator(keyword, LITERAL_release, OperatorKind.UNARY_OPERATOR,
						HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER);
			} finally {
				tempBuilder = null;
			}
			match(SEMI, "';'");
		} else if (expressionStatement(0L, SEMI)) {
			match(SEMI, "';'");
		} else {
			if (isIdentifier(t) || t == SYSTEM_ID || t == LCURLY || t == LITERAL_else) {
				checkExpressionText();
			}
			skipStatement();
		}
	}

	/**
	 * Before an expression statement or a continuous assignment that is no expression tree is
	 * read as text up to its ';': a syntax error at an else outside its groups, which no such
	 * statement holds (the ';' before it is missing, or the end of a begin), at a ')', ']' or '}'
	 * that closes no group (a ';' expected), and at a ';', an assignment operator or a binary
	 * operator that is no unary one right after a binary or assignment operator (a + ;, y = = a
	 * or a + * b).
	 */
	private void checkExpressionText() throws TokenStreamException
	{
		int depth = 0;
		for (int i = 1; i < MAX_SCAN; i++) {
			int t = LA(i);
			if (t == Token.EOF_TYPE || t == SEMI && depth <= 0 || isEndKeyword(t) || isUnitKeyword(t)) {
				return;
			}
			depth += t == LPAREN || t == LBRACK || t == LCURLY ? 1 : t == RPAREN || t == RBRACK || t == RCURLY ? -1 : 0;
			boolean faulty = t == LITERAL_else && depth == 0 || depth < 0;
			if (!faulty && (BINARY_OPERATORS.containsKey(t) && !(t == STAR && LA(i - 1) == COLON_COLON)
					|| isAssignmentOperator(t)) && (LA(i + 1) == SEMI || isAssignmentOperator(LA(i + 1))
							|| BINARY_OPERATORS.containsKey(LA(i + 1)) && !isUnaryOperator(LA(i + 1)))) {
				// the operand after the operator is missing
				i++;
				faulty = true;
			}
			if (faulty) {
				for (int k = 1; k < i; k++) {
					consume();
				}
				throw unexpected(depth < 0 ? "';'" : LA(1) != LITERAL_else ? "an expression" : i > 1 ? "';'" : "a statement");
			}
		}
	}

	/** expect, and the assert, assume and cover of immediate, deferred and concurrent assertions. */
	private static boolean isAssertionKeyword(int t)
	{
		return t == LITERAL_expect || t == LITERAL_assert || t == LITERAL_assume || t == LITERAL_cover;
	}

	/**
	 * The statements and the variable declarations of a begin-end or fork-join block (the
	 * variables belong to the action block that holds the block; static and automatic give their
	 * lifetime).
	 */
	private void blockItem() throws TokenStreamException
	{
		int start = consumed;
		try {
			int t = LA(1);
			if (t == LITERAL_static || t == LITERAL_automatic) {
				consume();
				dataDeclaration(VARIABLE, t == LITERAL_static ? RfElement.STORAGE_STATIC : RfElement.STORAGE_AUTOMATIC);
			} else if (isTypeKeyword(t) && LA(2) != TICK || t == LITERAL_var || t == LITERAL_const
					|| (isIdentifier(t) && userTypeFollowedByName(1) && !isAssignmentAhead())) {
				dataDeclaration(VARIABLE, 0);
			} else {
				statement();
			}
		} catch (SyntaxError e) {
			syntaxError(e);
			recover(start);
		}
	}

	/**
	 * target = value, target <= value, target op= value up to (not with) the ';' or the given end
	 * token, and when qualifiers is 0 any other expression statement (a call, a method or system
	 * task call, an increment). While the whole is an expression tree, it goes to the model: an
	 * assignment as the operator of its token with the given qualifiers (with 0, those of a
	 * blocking or nonblocking assignment), a call statement within the model's function call.
	 * Returns false, having read nothing, for anything else.
	 */
	private boolean expressionStatement(long qualifiers, int endToken) throws TokenStreamException
	{
		int end = treeEnd(1, true);
		int operator = end > 0 ? LA(end) : 0;
		boolean assignment = isAssignmentOperator(operator) && (qualifiers == 0L || operator == EQ);
		if (assignment) {
			// an intra-assignment delay or event control (repeat (n) @...) is read for its structure
			int value = LA(end + 1) != LITERAL_repeat ? end + 1 : skipAhead(end + 2, LPAREN, RPAREN);
			value = LA(value) == AT ? clockEnd(value) : LA(value) != POUND ? value
					: LA(value + 1) == LPAREN ? skipAhead(value + 1, LPAREN, RPAREN) : value + 2;
			end = value < 0 ? -1 : treeEnd(value);
		}
		if (end < 0 || LA(end) != endToken && LA(end) != SEMI && !startsNextItem(LA(end))
				|| !assignment && (qualifiers != 0L || isAssignmentOperator(operator))
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			return false;
		}
		Token start = LT(1);
		DefNamedElementPair call = null;
		try {
			if (!assignment) {
				call = startFunctionCall(start, end);
				treeExpression(1);
				return true;
			}
			// a function's name stands for its result, not for an object of the class of new
			Token target = isIdentifier(LA(1)) && isAssignmentOperator(LA(2)) && (currentFunctionDef == null
					|| !start.getText().equals(currentFunctionDef.getName())) ? start : null;
			treePrimary();
			Token op = LT(1);
			consume();
			if (optional(LITERAL_repeat)) {
				skipParens();
			}
			if (LA(1) == POUND) {
				delay();
			} else if (LA(1) == AT) {
				clockingEvent(match(AT, "'@'"));
			}
			newTarget = target;
			treeExpression(1);
			treeOperator(op, op.getType(), OperatorKind.BINARY_OPERATOR, qualifiers != 0L ? qualifiers
					: op.getType() == LE ? HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER
							: HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER);
			return true;
		} finally {
			tempBuilder = null;
			if (call != null) {
				project.endFunctionCall(custom(start).getFileInstance(), call);
			}
		}
	}

	/**
	 * The model's function call for a call statement (a name, a member or system name, with its
	 * arguments, up to the end-th token): named by the call's text up to its arguments, with the
	 * text of each argument; null for other expression statements.
	 */
	private DefNamedElementPair startFunctionCall(Token start, int end) throws TokenStreamException
	{
		StringBuilder name = new StringBuilder();
		int i = 1;
		for (; i < end && (isIdentifier(LA(i)) || LA(i) == SYSTEM_ID || LA(i) == DOT); i++) {
			name.append(LT(i).getText());
		}
		if (name.length() == 0 || i < end && (LA(i) != LPAREN || LA(end - 1) != RPAREN)) {
			return null;
		}
		List<ArgInfo> arguments = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		Token first = null;
		int depth = 0;
		for (i++; i < end; i++) {
			int t = LA(i);
			if (depth == 0 && (t == COMMA || i == end - 1)) {
				if (first != null) {
					arguments.add(new ArgInfo(text.toString(), lineInfo(first)));
				}
				text.setLength(0);
				first = null;
				continue;
			}
			depth += t == LPAREN || t == LBRACK || t == LCURLY ? 1 : t == RPAREN || t == RBRACK || t == RCURLY ? -1 : 0;
			first = first == null ? LT(i) : first;
			text.append(text.length() > 0 ? " " : "").append(LT(i).getText());
		}
		DVTCustomToken ct = custom(start);
		return project.startFunctionCall(new WrapperInfo(name.toString(), ct.getFileInstance(), ct.getMacroZone(),
				ct.getReparseInfo(), lineInfo(start), lineInfo(LT(end)), (LineInfo) null, null, arguments, true),
				LA(end - 1) == RPAREN);
	}

	/**
	 * assign [strength] [delay] target = value {, target = value} ; : each assignment that is an
	 * expression tree is the model's continuous assign operator.
	 */
	private void continuousAssign() throws TokenStreamException
	{
		consume();
		if (LA(1) == LPAREN) {
			skipParens();
		}
		if (LA(1) == POUND) {
			delay();
		}
		do {
			if (!building() || !expressionStatement(HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER, COMMA)) {
				checkExpressionText();
				expression();
			}
		} while (optional(COMMA));
		match(SEMI, "';'");
	}

	/**
	 * begin [: label] ... end [: label] and fork [: label] ... join | join_any | join_none
	 * [: label] with their statements and variables: a fork, and a begin with a label, is an
	 * action block (of the kind of its join), started at its keyword and named by its label once
	 * read; a begin without a label hands on its statements.
	 */
	private void blockStatement() throws TokenStreamException
	{
		Token keyword = LT(1);
		boolean fork = keyword.getType() == LITERAL_fork;
		consume();
		DefNamedElementPair first = fork || LA(1) == COLON
				? startActionBlock(keyword, fork ? null : BlockQualifier.BEGIN_END) : null;
		DefNamedElementPair block = first;
		Token name = optional(COLON) ? identifier("a block label") : null;
		if (first != null) {
			DVTCustomToken ct = custom(name != null ? name : keyword);
			block = project.startBeginForkActionBlock(new WrapperInfo(name != null ? name.getText() : null,
					ct.getFileInstance(), ct.getMacroZone(), ct.getReparseInfo(), lineInfo(name != null ? name : keyword),
					fork ? null : BlockQualifier.BEGIN_END, lineInfo(keyword), true), first);
		}
		Token end = LT(1);
		try {
			while (LA(1) != (fork ? LITERAL_join : LITERAL_end) && LA(1) != LITERAL_join_any
					&& LA(1) != LITERAL_join_none && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
				blockItem();
			}
			end = LT(1);
			if (!fork) {
				match(LITERAL_end, "'end'");
			} else if (!optional(LITERAL_join) && !optional(LITERAL_join_any)) {
				match(LITERAL_join_none, "'join'");
			}
		} finally {
			if (first != null) {
				BlockQualifier kind = end.getType() == LITERAL_join_any ? BlockQualifier.FORK_JOIN_ANY
						: end.getType() == LITERAL_join_none ? BlockQualifier.FORK_JOIN_NONE
						: fork ? BlockQualifier.FORK_JOIN : null;
				project.endBeginForkActionBlock(custom(end).getFileInstance(), lineInfo(LT(1)), first, block, kind, 0, -1);
				// the keyword's block, or the one that replaced it when the label was read, ends here
				project.endActionBlock(custom(LT(1)).getFileInstance(), block, lineInfo(LT(1)), kind, 0, null, -1);
			}
		}
		endLabel(name != null ? name.getText() : null);
	}

	private static final Map<Integer, BlockQualifier> LOOP_QUALIFIERS = Map.of(LITERAL_for, BlockQualifier.FOR,
			LITERAL_foreach, BlockQualifier.FOREACH, LITERAL_while, BlockQualifier.WHILE, LITERAL_repeat,
			BlockQualifier.REPEAT, LITERAL_do, BlockQualifier.DO, LITERAL_forever, BlockQualifier.FOREVER);

	/**
	 * for, foreach, while, repeat, do-while and forever: an action block of the loop's kind holding
	 * its body, with the model's loop operators: the initializations (whose declared variables are
	 * the block's), condition and steps of a for, the array of a foreach (its index variables are
	 * the block's variables) and the condition of the others.
	 */
	private void loopStatement() throws TokenStreamException
	{
		Token keyword = LT(1);
		int t = keyword.getType();
		consume();
		DefNamedElementPair block = startActionBlock(keyword, LOOP_QUALIFIERS.get(t));
		try {
			if (t == LITERAL_for) {
				match(LPAREN, "'('");
				// int i = 0, j = 0 declares both
				DataType type = null;
				while (LA(1) != SEMI) {
					type = isIdentifier(LA(1)) && LA(2) == EQ ? type : dataType();
					Token name = identifier("a loop variable");
					if (type != null) {
						addField(name, type, VARIABLE, 0);
					}
					valueExpression(name, match(EQ, "'='"), OperatorType.FOR_INIT.id,
							HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER, type != null);
					if (!optional(COMMA)) {
						break;
					}
				}
				match(SEMI, "';'");
				if (LA(1) != SEMI) {
					valueExpression(null, keyword, OperatorType.FOR_CONDITION.id, HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER);
				}
				match(SEMI, "';'");
				while (LA(1) != RPAREN) {
					Token name = isIdentifier(LA(1)) && LA(2) == EQ ? LT(1) : null;
					if (name != null) {
						consume();
					}
					valueExpression(name, name != null ? match(EQ, "'='") : keyword, OperatorType.FOR_STEP.id);
					if (!optional(COMMA)) {
						break;
					}
				}
				match(RPAREN, "')'");
			} else if (t == LITERAL_foreach) {
				match(LPAREN, "'('");
				int open = 1;
				boolean several = false;
				for (int i = 1, depth = 0; depth >= 0 && LA(i) != Token.EOF_TYPE && LA(i) != SEMI; i++) {
					depth += LA(i) == LPAREN || LA(i) == LBRACK ? 1 : LA(i) == RPAREN || LA(i) == RBRACK ? -1 : 0;
					open = LA(i) == LBRACK && depth == 1 ? i : open;
					several |= LA(i) == COMMA && depth == 1;
				}
				for (int i = open + 1; LA(open) == LBRACK && LA(i) != RBRACK && LA(i) != Token.EOF_TYPE; i++) {
					if (isIdentifier(LA(i))) {
						addField(LT(i), typeAt("int", LT(i)), VARIABLE, 0);
					}
				}
				if (several) {
					expression();
				} else {
					valueExpression(null, keyword, OperatorType.FOREACH_CONDITION.id, HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER);
				}
				match(RPAREN, "')'");
			} else if (t != LITERAL_do && t != LITERAL_forever) {
				match(LPAREN, "'('");
				valueExpression(null, keyword, t == LITERAL_while ? OperatorType.WHILE_CONDITION.id
						: OperatorType.REPEAT_CONDITION.id, HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER);
				match(RPAREN, "')'");
			}
			statement();
			if (t == LITERAL_do) {
				Token condition = match(LITERAL_while, "'while'");
				match(LPAREN, "'('");
				valueExpression(null, condition, OperatorType.WHILE_CONDITION.id, HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER);
				match(RPAREN, "')'");
				match(SEMI, "';'");
			}
		} finally {
			endActionBlock(block);
		}
	}

	/**
	 * The expression of a wait or a return (see {@link #valueExpression}), whose names are read
	 * even when they stand alone, as those of an if condition are.
	 */
	private IHidObject readExpression(Token keyword) throws TokenStreamException
	{
		if ((tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) != null) {
			tempBuilder.setQualifiers(HidQualifierCache.IF_CASE_LOOP_EXPR_QUALIFIER);
		}
		try {
			return valueExpression(null, keyword, 0);
		} finally {
			tempBuilder = null;
		}
	}

	/**
	 * wait ( condition ) statement: the model's wait, whose expression is the condition, holding
	 * the statement.
	 */
	private void waitStatement() throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		DVTCustomToken ct = custom(keyword);
		DefNamedElementPair wait = project.startWait(new WrapperInfo(null, ct.getFileInstance(), ct.getMacroZone(),
				ct.getReparseInfo(), lineInfo(keyword), lineInfo(keyword), null, true), 0);
		IHidObject condition = null;
		try {
			match(LPAREN, "'('");
			condition = readExpression(keyword);
			match(RPAREN, "')'");
			statement();
		} finally {
			project.endWait(custom(LT(1)).getFileInstance(), wait, lineInfo(LT(1)), condition, null);
		}
	}

	/**
	 * -> event; and ->> event; are the model's event trigger operator over the event; disable
	 * name; names the block or task that it disables.
	 */
	private void nameStatement() throws TokenStreamException
	{
		Token keyword = LT(1);
		consume();
		if ((tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			skipToSemi();
			return;
		}
		try {
			if (keyword.getType() == LITERAL_disable) {
				tempBuilder.setQualifiers(HidQualifierCache.DISABLE_QUALIFIER);
				treePrimary();
			} else {
				treePrimary();
				treeOperator(keyword, keyword.getType(), OperatorKind.UNARY_OPERATOR, HidQualifierCache.IS_EVENT_TRIGGER_QUALIFIER);
			}
		} finally {
			tempBuilder = null;
		}
		match(SEMI, "';'");
	}

	/**
	 * Index of the ')' that closes an event control made of events that are names or members, each
	 * with or without an edge and an iff condition, (posedge a or negedge b.c iff en, d), from its
	 * '(' (the clocking event {@link #clockEnd} reads after the '@' just read); -1 for any other
	 * event control.
	 */
	private int edgeEventsEnd() throws TokenStreamException
	{
		int end = clockEnd(0);
		return end < 0 ? -1 : end - 1;
	}

	/**
	 * An event control of events, from its '(' to its ')': the model's event control operator
	 * over each event (the edge operator of its signal for an edge event), joined by event or
	 * operators, so that the block that it controls is clocked by the signals of its edges.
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
				treeEvent(or);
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
			// the items of a case inside are ranges and lists, read as other items
			boolean inside = optional(LITERAL_inside);
			IHidObject selector = operator instanceof RfHidOperator && !inside ? ((RfHidOperator) operator).getLHValue() : null;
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
	 * compared with the value; the values of other items are read for their structure, their
	 * statements as the case's.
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
			statement();
			return;
		}
		// the block holds the statement only (from its first token to its last): the values, and
		// a value written on a new line between items, belong to the case, where completion finds
		// the case's block
		DefNamedElementPair block = startActionBlock(LT(LA(2) == COLON ? 3 : 2), BlockQualifier.CASE_ITEM);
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
			if (block != null) {
				project.endActionBlock(custom(last).getFileInstance(), block, lineInfo(last), -1);
			}
		}
	}

	/** Opens an anonymous action block of the model with the given kind at a keyword. */
	private DefNamedElementPair startActionBlock(Token keyword, BlockQualifier qualifier)
	{
		return startActionBlock(keyword, qualifier, false);
	}

	/** With commented, the block takes the comment at its keyword (always, initial and final blocks). */
	private DefNamedElementPair startActionBlock(Token keyword, BlockQualifier qualifier, boolean commented)
	{
		if (!building()) {
			return null;
		}
		DVTCustomToken ct = custom(keyword);
		return project.startActionBlock(new WrapperInfo(null, ct.getFileInstance(), ct.getMacroZone(),
				ct.getReparseInfo(), lineInfo(keyword), qualifier, null, commented ? commentFor(keyword) : null, true));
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

	/**
	 * The unpacked dimensions after a declared name. While a model is built they are appended to
	 * a copy of the type (a new one for no type), which is returned; the given type otherwise.
	 * Each is in the form the model reads: [] of a dynamic array, [$] and [$:N] of a queue, [*]
	 * and [type] of an associative array, [N] and [msb:lsb] of a fixed size; its range object is
	 * the implicit or the expression tree elaboration evaluates (the text alone when the
	 * expression is no tree).
	 */
	private DataType unpackedDimensions(DataType type) throws TokenStreamException
	{
		if (LA(1) != LBRACK || !building() || tempBuilder != null) {
			while (LA(1) == LBRACK) {
				skipBrackets();
			}
			return type;
		}
		DataType result = type == null ? new DataType() : type.copy();
		while (LA(1) == LBRACK) {
			result.appendUnpackedDimension(unpackedDimension());
		}
		return result;
	}

	private IndexType unpackedDimension() throws TokenStreamException
	{
		int t = LA(2);
		boolean typed = isTypeKeyword(t) && (LA(3) == LITERAL_signed || LA(3) == LITERAL_unsigned || LA(3) == LBRACK);
		if (t == RBRACK || (t == DOLLAR || t == STAR || isTypeKeyword(t)) && LA(3) == RBRACK || typed) {
			consume();
			String text = t == RBRACK ? "" : LT(1).getText();
			if (t != RBRACK) {
				consume();
			}
			IndexType dimension = isTypeKeyword(t) ? new DataType(text) : new IndexType(text);
			// the index type's sign and packed dimensions, kept in its type: [bit [15:0]], [int unsigned]
			while (typed && LA(1) != RBRACK && LA(1) != Token.EOF_TYPE) {
				if (LA(1) == LBRACK) {
					packedDimension((DataType) dimension);
				} else {
					if (LA(1) == LITERAL_signed || LA(1) == LITERAL_unsigned) {
						((DataType) dimension).setSign(LA(1) == LITERAL_signed ? 1 : 2);
					}
					consume();
				}
			}
			match(RBRACK, "']'");
			dimension.setRangeObject(RfHidImplicit.makeImplicit(text, t == RBRACK ? IHidImplicitConstants.ImplicitType.EMPTY.id : t));
			return dimension;
		}
		boolean bounded = t == DOLLAR && LA(3) == COLON;
		int close = treeEnd(bounded ? 4 : 2);
		if (close < 0 || LA(close) != RBRACK
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			consume();
			String text = expression();
			match(RBRACK, "']'");
			return new IndexType(text);
		}
		try {
			consume();
			if (bounded) {
				tempBuilder.addValue(RfHidImplicit.makeImplicit("$", DOLLAR), offsetOf(LT(1)));
				consume();
			} else {
				treeExpression(1);
			}
			Token colon = LT(1);
			boolean ranged = optional(COLON);
			if (ranged) {
				treeExpression(1);
				treeOperator(colon, COLON, OperatorKind.BINARY_OPERATOR, HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
			}
			match(RBRACK, "']'");
			IHidObject range = tempBuilder.getLastValue();
			IndexType dimension = new IndexType(ranged
					? HidUtils.toNiceString(((RfHidOperator) range).getLHValue()) + ":"
							+ HidUtils.toNiceString(((RfHidOperator) range).getFirstRHValue())
					: HidUtils.toNiceString(range));
			dimension.setRangeObject(range);
			return dimension;
		} finally {
			tempBuilder = null;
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

	/**
	 * The delay of a statement, #value or #(expression): the model's delay control operator over
	 * the value, whose names are read; other delays (#(a, b), #(a:b:c)) are only skipped.
	 */
	private void delayControl() throws TokenStreamException
	{
		int end = treeEnd(2);
		boolean tree = end > 0 && (LA(2) == LPAREN ? LA(end - 1) == RPAREN : end == 3);
		for (int i = 3, depth = 0; tree && i < end - 1; i++) {
			depth += LA(i) == LPAREN || LA(i) == LBRACK || LA(i) == LCURLY ? 1
					: LA(i) == RPAREN || LA(i) == RBRACK || LA(i) == RCURLY ? -1 : 0;
			tree = depth > 0 || LA(i) != COMMA && LA(i) != COLON;
		}
		if (!tree || (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			delay();
			return;
		}
		try {
			Token pound = LT(1);
			consume();
			treePrimary();
			treeOperator(pound, POUND, OperatorKind.UNARY_OPERATOR, HidQualifierCache.IS_DELAY_CONTROL_QUALIFIER);
		} finally {
			tempBuilder = null;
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
		List<Integer> closers = new ArrayList<>();
		while (true) {
			Token tok = LT(1);
			int t = tok.getType();
			if (depth == 0 && (t == COMMA || t == SEMI || t == RPAREN || t == RBRACK || t == RCURLY || t == Token.EOF_TYPE)) {
				break;
			}
			if (depth == 0 && (isEndKeyword(t) || isUnitKeyword(t))) {
				// the caller reports what is missing
				break;
			}
			if (t == Token.EOF_TYPE || isEndKeyword(t) || isUnitKeyword(t) || t == SEMI && braces == 0) {
				// a group left open
				throw unexpected("'" + closingText(closers.get(closers.size() - 1)) + "'");
			}
			if (t == LPAREN || t == LBRACK || t == LCURLY) {
				depth++;
				braces += t == LCURLY ? 1 : 0;
				closers.add(t == LPAREN ? RPAREN : t == LBRACK ? RBRACK : RCURLY);
			} else if (t == RPAREN || t == RBRACK || t == RCURLY) {
				depth--;
				braces -= t == RCURLY ? 1 : 0;
				closers.remove(closers.size() - 1);
			}
			if (tempBuilder != null) {
				if (withHolder != null) {
					tempBuilder.overrideWorkingHidHolder(withHolder);
				}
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
	 * model, with their precedence (|| 1, && 2, | 3, ^ ~^ 4, & 5, equality 6, relational and inside 7,
	 * shift 8, additive 9, multiplicative 10, ** 11; unary operators bind at 12).
	 */
	private static final Map<Integer, Integer> BINARY_OPERATORS = new HashMap<>();

	/** Precedence of the operand of a unary operator. */
	private static final int UNARY_PRECEDENCE = 12;

	static {
		int[] tokens = { LOR, LAND, BOR, BXOR, BXNOR, BXNOR_1, BAND, EQUAL, NOT_EQUAL, EQUAL_EQUAL, NOT_EQUAL_EQUAL,
				WILD_EQUAL, WILD_NOT_EQUAL, LT, GT, LE, GE, LITERAL_inside, SL, SR, SSL, SSR, PLUS, MINUS, STAR, DIV, MOD,
				DOUBLE_STAR };
		int[] precedences = { 1, 2, 3, 4, 4, 4, 5, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 8, 8, 8, 8, 9, 9, 10, 10, 10, 11 };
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
		return valueExpression(target, at, layer, layerQualifiers, layer == 0);
	}

	/**
	 * As above; the target is named by an implicit when declared is set (a parameter, a variable
	 * declared by a for loop), else it is the name that the assignment writes.
	 */
	private IHidObject valueExpression(Token target, Token at, int layer, long layerQualifiers, boolean declared)
			throws TokenStreamException
	{
		boolean temporary = tempBuilder != null;
		if (temporary ? treeEnd(1) < 0 : !building() || treeEnd(1) < 0
				|| (tempBuilder = RfHidExpressionBuilder.createBuilder(project, project, project, true)) == null) {
			expression();
			return null;
		}
		try {
			if (target != null && declared) {
				// a parameter is named by an implicit, as the model's own declaration assignments are
				tempBuilder.addValue(RfHidImplicit.makeImplicit(target.getText(), IHidImplicitConstants.ImplicitType.ID.id),
						offsetOf(target));
			} else if (target != null) {
				gatherOperand(target, null);
			}
			// a local variable named before its declaration would be used before it is declared
			newTarget = !declared || fieldValue ? target : null;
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
	 * names (this and super among them), system names, literals, unary operators, ++ and -- after
	 * an operand, parentheses, concatenations, replications and streaming concatenations, new and
	 * new [ size ], calls with arguments (named ones .a(x) among them), selects and part-selects,
	 * member accesses, casts T'(x), 8'(x), int'(x), assignment patterns '{a, b} and
	 * '{m: a, default: 0}, inside sets and the binary and ?: operators; -1 for any other
	 * expression, which is read as text.
	 */
	private int treeEnd(int i) throws TokenStreamException
	{
		return treeEnd(i, false);
	}

	/**
	 * As above; with target set, an assignment operator (= <= op=) outside the groups of the
	 * expression ends it too, so that the index is that of the operator after an assignment's target.
	 */
	private int treeEnd(int i, boolean target) throws TokenStreamException
	{
		boolean operand = true;
		List<Integer> closers = new ArrayList<>();
		for (; i < MAX_SCAN; i++) {
			int t = LA(i);
			boolean outside = closers.isEmpty();
			if (operand) {
				if (t == LPAREN || t == LCURLY) {
					closers.add(t == LPAREN ? RPAREN : RCURLY);
				} else if (t == LITERAL_new && LA(i + 1) == LBRACK) {
					closers.add(RBRACK);
					i++;
				} else if (t == LITERAL_new && (isIdentifier(LA(i + 1)) || LA(i + 1) == LITERAL_this)) {
					// new h: a shallow copy of the object that follows
				} else if (t == LITERAL_new && LA(i + 1) != LPAREN) {
					operand = false;
				} else if (t == LITERAL_new && LA(i + 2) == RPAREN) {
					// a constructor call without arguments
					operand = false;
					i += 2;
				} else if (t == LITERAL_new) {
					// a constructor call: its arguments
					closers.add(RPAREN);
					i++;
				} else if ((isTypeKeyword(t) || t == LITERAL_signed || t == LITERAL_unsigned) && LA(i + 1) == TICK) {
					// the type of a cast
					operand = false;
				} else if (isIdentifier(t) || t == SYSTEM_ID || t == LITERAL_this || t == LITERAL_super || t == NUMBER
						|| t == NUMBER_TIMEREF || t == STRING
						|| t == LITERAL_null || t == DOLLAR && !outside) {
					operand = false;
				} else if (t == TICK && LA(i + 1) == LCURLY && (isPositionalPattern(i + 1) || isKeyedPattern(i + 1))) {
					// an assignment pattern
					closers.add(RCURLY);
					i++;
				} else if ((t == LITERAL_default || isTypeKeyword(t)) && !outside && isPatternKey(i)) {
					// the default or type key of an item of a keyed assignment pattern
					operand = false;
				} else if ((t == SL || t == SR) && !outside && LA(i - 1) == LCURLY) {
					// the direction of a streaming concatenation
				} else if (t == DOT && isIdentifier(LA(i + 1)) && LA(i + 2) == LPAREN && !outside
						&& closers.get(closers.size() - 1) == RPAREN) {
					// a named call argument
					closers.add(RPAREN);
					i += 2;
				} else if (t == LBRACK && !outside && closers.get(closers.size() - 1) == RCURLY) {
					// a range of an inside set
					closers.add(RBRACK);
				} else if (i > 2 && LA(i - 1) == LPAREN && LA(i - 2) == SYSTEM_ID && typeValueAhead(i, false)) {
					// the type argument of a system function: $bits(int), $bits(logic [7:0])
					i = typeValueEnd(i) - 1;
					operand = false;
				} else if (!isUnaryOperator(t)) {
					return -1;
				}
			} else if (outside && sequenceOperands && (SEQUENCE_OPERATORS.containsKey(t) || repetitionEnd(i) > 0)) {
				return i;
			} else if (!outside && t == closers.get(closers.size() - 1)) {
				closers.remove(closers.size() - 1);
			} else if (t == LPAREN && (isIdentifier(LA(i - 1)) || LA(i - 1) == SYSTEM_ID || LA(i - 1) == LITERAL_new
					|| LA(i - 2) == DOT && isArrayMethodKeyword(LA(i - 1)))) {
				// a call: its arguments, or none
				if (LA(i + 1) == RPAREN) {
					i++;
				} else {
					closers.add(RPAREN);
					operand = true;
				}
			} else if (t == LBRACK) {
				// a select
				closers.add(RBRACK);
				operand = true;
			} else if (t == TICK && LA(i + 1) == LPAREN) {
				// a cast of what is in the parentheses
				closers.add(RPAREN);
				operand = true;
				i++;
			} else if ((t == DOT || t == COLON_COLON) && isIdentifier(LA(i + 1))
					|| t == DOT && (LA(i + 1) == LITERAL_new && LA(i - 1) == LITERAL_super || isArrayMethodKeyword(LA(i + 1)))) {
				// a member, or a name of a package or class scope; super.new; an array method named by a keyword
				i++;
			} else if (t == POUND && LA(i + 1) == LPAREN && isIdentifier(LA(i - 1))
					&& LA(skipAhead(i + 1, LPAREN, RPAREN)) == COLON_COLON) {
				// the parameter values of a class scope c#(T)::
				i = skipAhead(i + 1, LPAREN, RPAREN) - 1;
			} else if (t == LCURLY && !outside && closers.get(closers.size() - 1) == RCURLY) {
				// the concatenation of a replication
				closers.add(RCURLY);
				operand = true;
			} else if (t == PLUS_PLUS || t == MINUS_MINUS) {
				// a name's increment or decrement
			} else if (t == LITERAL_with && LA(i + 1) == LCURLY && (LA(i - 1) == RPAREN || isIdentifier(LA(i - 1)))) {
				// the constraint block of a call's with clause (see treePrimary)
				i = skipAhead(i + 1, LCURLY, RCURLY) - 1;
			} else if (t == LITERAL_with && LA(i + 1) == LPAREN && (LA(i - 1) == RPAREN || isIdentifier(LA(i - 1)))) {
				// the expression of an array method's with clause
				closers.add(RPAREN);
				operand = true;
				i++;
			} else if (outside && (t == COMMA || t == SEMI || t == RPAREN || t == RBRACK || t == RCURLY || t == Token.EOF_TYPE
					|| target && isAssignmentOperator(t) || startsNextItem(t))) {
				return i;
			} else if (BINARY_OPERATORS.containsKey(t) || t == QUESTION || t == COLON || t == COMMA
					|| t == PLUS_COLON || t == DASH_COLON) {
				operand = true;
			} else {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * A name, a keyword, an event control or a delay that no expression continues with after an
	 * operand: the start of the next item or statement, or an end keyword, where the ';' of an
	 * expression is missing.
	 */
	private boolean startsNextItem(int t)
	{
		return isIdentifier(t) || t == SYSTEM_ID || t == AT || t == POUND || isEndKeyword(t) || isItemKeyword(t)
				|| isUnitKeyword(t);
	}

	/** unique, and, or, xor: the array methods whose names are keywords, after a '.'. */
	private static boolean isArrayMethodKeyword(int t)
	{
		return t == LITERAL_unique || t == LITERAL_and || t == LITERAL_or || t == LITERAL_xor;
	}

	private static boolean isUnaryOperator(int t)
	{
		return t == MINUS || t == PLUS || t == LNOT || t == BNOT || t == BAND || t == BNAND || t == BOR || t == BNOR
				|| t == BXOR || t == BXNOR || t == BXNOR_1;
	}

	/** = <= and the compound assignment operators += -= ... >>>=. */
	private static boolean isAssignmentOperator(int t)
	{
		return t == EQ || t == LE || t >= PLUS_EQUAL && t <= SRR_EQUAL;
	}

	/** The operands and operators of precedence minPrecedence or higher, then a ?: operator. */
	private void treeExpression(int minPrecedence) throws TokenStreamException
	{
		Token unary = LT(1);
		if (isUnaryOperator(unary.getType())) {
			consume();
			treeExpression(UNARY_PRECEDENCE);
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
			if (operator.getType() == LITERAL_inside) {
				treeInsideSet();
			} else {
				treeExpression(precedence + 1);
			}
			treeOperator(operator, operator.getType(), OperatorKind.BINARY_OPERATOR, 0L);
		}
		if (minPrecedence <= 1 && LA(1) == QUESTION) {
			Token question = LT(1);
			consume();
			treeExpression(1);
			match(COLON, "':'");
			treeExpression(1);
			// the operator takes its right values last first: the value when false, then the value when true
			treeOperator(question, QUESTION, OperatorKind.TERNARY_OPERATOR, 0L);
		}
	}

	/**
	 * A literal, a parenthesized expression, a concatenation, an assignment pattern, new or
	 * new [ size ] (whose size is read and which stands as the implicit new), or a name (this and
	 * super among them): a.b[i].f(x) is each name with its selects, its call arguments and the
	 * member access to the next name; any of these, or a type keyword, followed by '( x ) is the
	 * cast operator over it and x.
	 */
	private void treePrimary() throws TokenStreamException
	{
		Token target = newTarget;
		newTarget = null;
		Token token = LT(1);
		if (token.getType() == LCURLY) {
			treeConcatenation();
			return;
		}
		if (token.getType() == TICK) {
			treeAssignmentPattern();
			return;
		}
		consume();
		if (token.getType() == LITERAL_new && (isIdentifier(LA(1)) || LA(1) == LITERAL_this)) {
			// new h: a shallow copy, whose value is the object copied
			treePrimary();
			return;
		}
		if (token.getType() == LPAREN) {
			treeExpression(1);
			match(RPAREN, "')'");
		} else if (token.getType() == LITERAL_new && (LA(1) == LBRACK || target == null)) {
			if (optional(LBRACK)) {
				treeExpression(1);
				match(RBRACK, "']'");
				tempBuilder.removeLastValue();
			}
			if (optional(LPAREN)) {
				// the arguments of a constructor whose class is not known here
				while (LA(1) != RPAREN) {
					if (optional(DOT)) {
						identifier("an argument name");
						match(LPAREN, "'('");
						treeExpression(1);
						match(RPAREN, "')'");
					} else {
						treeExpression(1);
					}
					tempBuilder.removeLastValue();
					if (!optional(COMMA)) {
						break;
					}
				}
				match(RPAREN, "')'");
			}
			tempBuilder.addValue(RfHidImplicit.makeImplicit(token.getText(), LITERAL_new), offsetOf(token));
		} else if (isIdentifier(token.getType()) || token.getType() == SYSTEM_ID || token.getType() == LITERAL_this
				|| token.getType() == LITERAL_super || token.getType() == LITERAL_new) {
			// the selects and arguments are read before the names go to the builder, which
			// takes the names of a member access one after the other
			List<Token> names = new ArrayList<>();
			List<RfHidAccess> accesses = new ArrayList<>();
			RfHidHolder randomized = null;
			Token iterator = null;
			for (Token name = token;; name = LA(1) == LITERAL_new || isArrayMethodKeyword(LA(1)) ? match(LA(1), "a member name")
					: identifier("a member name")) {
				DataType scope = null;
				if (LA(1) == POUND && LA(2) == LPAREN && LA(skipAhead(2, LPAREN, RPAREN)) == COLON_COLON) {
					// c#(T)::m: the class scope, whose parameter values are the data type of its access
					RfHidExpressionBuilder outer = tempBuilder;
					tempBuilder = null;
					IHidHolder values;
					try {
						values = parameterValues();
					} finally {
						tempBuilder = outer;
					}
					scope = typeAt(name.getText(), name);
					if (values != null && scope != null) {
						scope.updateParamValuesHolder(values);
						project.addIdentifiers(values);
					}
				}
				List<IHidObject> selects = new ArrayList<>();
				while (!(sequenceOperands && repetitionEnd(1) > 0) && optional(LBRACK)) {
					treeExpression(1);
					Token colon = LT(1);
					if (optional(COLON) || optional(PLUS_COLON) || optional(DASH_COLON)) {
						treeExpression(1);
						treeOperator(colon, colon.getType(), OperatorKind.BINARY_OPERATOR,
								HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
					}
					match(RBRACK, "']'");
					selects.add(tempBuilder.removeLastValue());
				}
				List<IHidObject> arguments = LA(1) == LPAREN ? new ArrayList<>() : null;
				boolean named = arguments != null && isIdentifier(LA(2)) && LA(3) == RPAREN && LA(4) == LITERAL_with
						&& LA(5) == LPAREN;
				if (named) {
					// m(x) with (...): the name of the array method's item
					consume();
					iterator = LT(1);
					consume();
					consume();
				}
				if (arguments != null && !named) {
					consume();
					IHidHolder outerHolder = withHolder;
					if (building() && "randomize".equals(name.getText()) && !accesses.isEmpty()
							&& accesses.get(accesses.size() - 1).getAccessKind() == 0) {
						// obj.randomize(a, b): the names are members of the object's class, gathered
						// apart and given to its randomize access (as a with block's are)
						withHolder = randomized = new RfHidHolder(null);
					}
					try {
						while (LA(1) != RPAREN) {
							Token dot = LT(1);
							if (optional(DOT)) {
								// .formal(value): the association of the formal, resolved in the called
								// method and not in this scope, with the value
								DVTCustomToken formal = custom(identifier("an argument name"));
								tempBuilder.addValue(RfHid.create(formal.getText(), null, new HidOccurrence(formal.getOffset(),
										formal.getVirtualOffset(), formal.getLine(), HidQualifierCache.FORMAL_PART_QUALIFIER,
										formal.getReparseInfo()), formal.getMacroZone()), formal.getOffset());
								match(LPAREN, "'('");
								treeExpression(1);
								match(RPAREN, "')'");
								treeOperator(dot, OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR,
										HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
							} else {
								// an argument connected by its position; a system function's type, by its type name
								implicitConnection(dot, IHidImplicitConstants.ImplicitType.CONNECTED);
								if (name.getType() == SYSTEM_ID && arguments.isEmpty() && typeValueAhead(1, false)) {
									typeValue();
								} else {
									treeExpression(1);
								}
								treeOperator(dot, OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR,
										HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
							}
							arguments.add(tempBuilder.removeLastValue());
							if (!optional(COMMA)) {
								break;
							}
						}
					} finally {
						withHolder = outerHolder;
					}
					match(RPAREN, "')'");
				}
				boolean member = (LA(1) == DOT || LA(1) == COLON_COLON) && isIdentifier(LA(2))
						|| LA(1) == DOT && (LA(2) == LITERAL_new && name.getType() == LITERAL_super || isArrayMethodKeyword(LA(2)));
				int kind = !member ? Integer.MIN_VALUE : LA(1) == COLON_COLON ? IHidHolderConstants.COLON_COLON_ACCESS : 0;
				if ((name.getType() == LITERAL_new || LA(1) == LITERAL_with && (LA(2) == LCURLY || LA(2) == LPAREN))
						&& arguments == null) {
					arguments = new ArrayList<>();
				}
				names.add(name);
				accesses.add(arguments != null ? new RfHidAccessArgs(kind, selects.isEmpty() ? null : selects, arguments, null, null)
						: member || !selects.isEmpty() ? new RfHidAccess(kind, selects.isEmpty() ? null : selects, scope) : null);
				if (!member) {
					break;
				}
				consume();
			}
			if (token.getType() == LITERAL_new && target != null) {
				// h = new(...): the constructor of the class of h, called through h
				names.add(0, target);
				accesses.add(0, new RfHidAccess(0, (List<IHidObject>) null, null));
			}
			if (withHolder != null) {
				// a name in a with constraint block: of the randomized object's class first
				tempBuilder.overrideWorkingHidHolder(withHolder);
			}
			for (int k = 0; k < names.size(); k++) {
				gatherOperand(names.get(k), accesses.get(k));
			}
			if (randomized != null) {
				tempBuilder.resolveHolder(project).addIdentifiers(randomized);
			}
			if (LA(1) == LITERAL_with && LA(2) == LCURLY) {
				withConstraints((RfHidAccessArgs) accesses.get(accesses.size() - 1));
			} else if (LA(1) == LITERAL_with && LA(2) == LPAREN) {
				withExpression((RfHidAccessArgs) accesses.get(accesses.size() - 1), iterator);
			}
		} else if (isTypeKeyword(token.getType()) || token.getType() == LITERAL_signed || token.getType() == LITERAL_unsigned) {
			// the type of a cast, named by an implicit
			tempBuilder.addValue(RfHidImplicit.makeImplicit(token.getText(), token.getType()), offsetOf(token));
		} else {
			gatherOperand(token, null);
		}
		Token tick = LT(1);
		if (tick.getType() == TICK && LA(2) == LPAREN) {
			// T'(x), 8'(x), signed'(x): the cast operator over the type or size and the operand
			consume();
			consume();
			treeExpression(1);
			match(RPAREN, "')'");
			treeOperator(tick, TICK, OperatorKind.BINARY_OPERATOR, 0L);
		}
	}

	/**
	 * with { items } after a call: the model's with clause constraint over the block of its items,
	 * set on the call's access. The names of the items are the model's members of the randomized
	 * object (under its randomize access, which the builder gives), looked up in its class first
	 * and then, as their secondary scope, in the scope of the call.
	 */
	private void withConstraints(RfHidAccessArgs call) throws TokenStreamException
	{
		Token with = LT(1);
		consume();
		Token open = LT(1);
		match(LCURLY, "'{'");
		int size = tempBuilder.gatheredValuesSize();
		IHidHolder outerHolder = withHolder;
		boolean outerScope = tempBuilder.setSecondaryScope(building());
		withHolder = building() ? tempBuilder.resolveHolder(project) : null;
		tempBuilder.addValue(RfHidImplicit.makeImplicit(open.getText(), IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
				offsetOf(open));
		try {
			while (LA(1) != RCURLY && LA(1) != Token.EOF_TYPE && !isEndKeyword(LA(1))) {
				constraintItem();
			}
		} finally {
			withHolder = outerHolder;
			tempBuilder.setSecondaryScope(outerScope);
		}
		match(RCURLY, "'}'");
		treeOperator(open, OperatorType.SEQ_BLOCK_STATEMENT.id, OperatorKind.VARIADIC_OPERATOR, 0L);
		if (tempBuilder.gatheredValuesSize() > size) {
			treeOperator(with, OperatorType.WITH_CLAUSE_CONSTRAINT.id, OperatorKind.UNARY_OPERATOR, 0L);
			call.setWithClause((IHidOperator) tempBuilder.removeLastValue());
		}
	}

	/**
	 * with ( expression ) after an array method call: the expression is read in the model's with
	 * action block, which holds the method's item (item, or the name given as the call's argument)
	 * as an array method item field over the array; the with clause operator over the expression
	 * is set on the call's access.
	 */
	private void withExpression(RfHidAccessArgs call, Token iterator) throws TokenStreamException
	{
		Token with = LT(1);
		IHidObject last = tempBuilder.getLastValue();
		Hid method = last instanceof HidAccess ? ((HidAccess) last).getParentHid() : last instanceof Hid ? (Hid) last : null;
		Hid array = method == null ? null : method.getParentHid();
		DefNamedElementPair scope = building() && array != null ? startActionBlock(with, BlockQualifier.WITH) : null;
		try {
			if (scope != null) {
				Token item = iterator != null ? iterator : with;
				project.startField(wrap(iterator != null ? iterator.getText() : "item", item, item, new DataType(),
						new CommentBlock(null, null, false)), array,
						RfElement.ARRAY_METHOD_ITEM | (iterator != null ? RfElement.NAMED_ARRAY_METHOD_ITEM : 0));
			}
			consume();
			consume();
			treeExpression(1);
			match(RPAREN, "')'");
		} finally {
			endActionBlock(scope);
		}
		treeOperator(with, OperatorType.WITH_CLAUSE.id, OperatorKind.UNARY_OPERATOR, 0L);
		call.setWithClause((IHidOperator) tempBuilder.removeLastValue());
	}

	/**
	 * { a, b } or the replication { n { a, b } }: the model's concatenation operator over its
	 * items (a replication's items being the count, the replication mark and the inner concatenation);
	 * a streaming concatenation is the model's streaming operator of its direction.
	 */
	private void treeConcatenation() throws TokenStreamException
	{
		Token open = LT(1);
		match(LCURLY, "'{'");
		tempBuilder.addValue(RfHidImplicit.makeImplicit(open.getText(), IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
				offsetOf(open));
		Token stream = LT(1);
		if (optional(SL) || optional(SR)) {
			// { << [slice] { a, b } }: the streaming operator over the slice size and the items
			if (LA(1) != LCURLY) {
				treeExpression(1);
			}
			match(LCURLY, "'{'");
			do {
				treeExpression(1);
			} while (optional(COMMA));
			match(RCURLY, "'}'");
			match(RCURLY, "'}'");
			treeOperator(open, stream.getType() == SR ? OperatorType.STREAM_CONCATENATION_GT.id
					: OperatorType.STREAM_CONCATENATION_LT.id, OperatorKind.VARIADIC_OPERATOR, 0L);
			return;
		}
		treeExpression(1);
		if (LA(1) == LCURLY) {
			tempBuilder.addValue(RfHidImplicit.makeImplicit(LT(1).getText(),
					IHidImplicitConstants.ImplicitType.CONCATENATION_REPLICATION.id), offsetOf(LT(1)));
			treeConcatenation();
		}
		while (optional(COMMA)) {
			treeExpression(1);
		}
		match(RCURLY, "'}'");
		treeOperator(open, OperatorType.CONCATENATION.id, OperatorKind.VARIADIC_OPERATOR,
				HidQualifierCache.IS_CONCATENATION_QUALIFIER);
	}

	/**
	 * '{ a, b } or '{ key : a, key : b }: the model's assignment pattern operator over its items; a
	 * keyed item is the model's pattern association of its key and its value, the key being the
	 * implicit default or type keyword, a member name (a pattern key, which the model binds to the
	 * member of the pattern's type) or an index expression.
	 */
	private void treeAssignmentPattern() throws TokenStreamException
	{
		Token tick = LT(1);
		boolean keyed = isKeyedPattern(2);
		match(TICK, "'''");
		match(LCURLY, "'{'");
		tempBuilder.addValue(RfHidImplicit.makeImplicit(tick.getText(), IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
				offsetOf(tick));
		do {
			if (keyed) {
				Token key = LT(1);
				if (isPatternKey(1) && (key.getType() == LITERAL_default || isTypeKeyword(key.getType()))) {
					consume();
					tempBuilder.addValue(RfHidImplicit.makeImplicit(key.getText(), key.getType()), offsetOf(key));
				} else if (isPatternKey(1) && isIdentifier(key.getType())) {
					consume();
					DVTCustomToken member = custom(key);
					tempBuilder.addValue(RfHid.create(member.getText(), null, new HidOccurrence(member.getOffset(),
							member.getVirtualOffset(), member.getLine(), HidQualifierCache.PATTERN_KEY_QUALIFIER
									| HidQualifierCache.FORMAL_PART_QUALIFIER, member.getReparseInfo()), member.getMacroZone()),
							member.getOffset());
				} else {
					treeExpression(1);
				}
				Token colon = LT(1);
				match(COLON, "':'");
				treeExpression(1);
				treeOperator(colon, OperatorType.ASSOCIATION.id, OperatorKind.BINARY_OPERATOR,
						HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER);
			} else {
				treeExpression(1);
			}
		} while (optional(COMMA));
		match(RCURLY, "'}'");
		treeOperator(tick, OperatorType.ASSIGNMENT_PATTERN.id, OperatorKind.VARIADIC_OPERATOR, 0L);
	}

	/**
	 * Whether the assignment pattern whose '{' is the i-th token has only positional items (no
	 * key : value item, no replication; nested patterns among them).
	 */
	private boolean isPositionalPattern(int i) throws TokenStreamException
	{
		int depth = 0;
		for (; i < MAX_SCAN; i++) {
			int t = LA(i);
			if (t == Token.EOF_TYPE || t == SEMI || depth == 1 && (t == COLON || t == LCURLY && LA(i - 1) != TICK)) {
				return false;
			}
			depth += t == LPAREN || t == LBRACK || t == LCURLY ? 1 : t == RPAREN || t == RBRACK || t == RCURLY ? -1 : 0;
			if (depth == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the assignment pattern whose '{' is the i-th token is keyed: its first item is a key
	 * (an expression with no ?:) followed by ':'.
	 */
	private boolean isKeyedPattern(int i) throws TokenStreamException
	{
		int depth = 0;
		for (i++; i < MAX_SCAN; i++) {
			int t = LA(i);
			if (t == Token.EOF_TYPE || t == SEMI || depth == 0 && (t == COMMA || t == RCURLY || t == QUESTION
					|| t == LCURLY && LA(i - 1) != TICK)) {
				return false;
			}
			if (depth == 0 && t == COLON) {
				return true;
			}
			depth += t == LPAREN || t == LBRACK || t == LCURLY ? 1 : t == RPAREN || t == RBRACK || t == RCURLY ? -1 : 0;
		}
		return false;
	}

	/**
	 * Whether the i-th token is the key of an item of a keyed assignment pattern: default, a type
	 * keyword, a name or a number, followed by ':'.
	 */
	private boolean isPatternKey(int i) throws TokenStreamException
	{
		int t = LA(i);
		return (t == LITERAL_default || isTypeKeyword(t) || isIdentifier(t) || t == NUMBER) && LA(i + 1) == COLON;
	}

	/**
	 * { items } after inside: the model's inside set operator over the values and the ranges
	 * [ low : high ] (range operators) of the set.
	 */
	private void treeInsideSet() throws TokenStreamException
	{
		Token open = LT(1);
		match(LCURLY, "'{'");
		tempBuilder.addValue(RfHidImplicit.makeImplicit(open.getText(), IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id),
				offsetOf(open));
		do {
			if (optional(LBRACK)) {
				treeExpression(1);
				Token colon = LT(1);
				match(COLON, "':'");
				treeExpression(1);
				match(RBRACK, "']'");
				treeOperator(colon, COLON, OperatorKind.BINARY_OPERATOR, HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
			} else {
				treeExpression(1);
			}
		} while (optional(COMMA));
		match(RCURLY, "'}'");
		treeOperator(open, OperatorType.INSIDE_SET.id, OperatorKind.VARIADIC_OPERATOR, 0L);
	}

	/* ----- property and sequence expression trees ----- */

	/**
	 * The binary operators of property and sequence expressions, whose token types are their
	 * operator types in the model, with their precedence (|-> |=> #-# #=# 1, implies and iff 2,
	 * until and its forms 3, or 4, and 5, intersect 6, within 7, throughout 8, the cycle delay ## 9).
	 */
	private static final Map<Integer, Integer> SEQUENCE_OPERATORS = new HashMap<>();

	static {
		int[] tokens = { OR_DASH_GT, OR_EQUAL_GT, POUND_DASH_POUND, POUND_EQ_POUND, LITERAL_implies, LITERAL_iff,
				LITERAL_until, LITERAL_s_until, LITERAL_until_with, LITERAL_s_until_with, LITERAL_or, LITERAL_and,
				LITERAL_intersect, LITERAL_within, LITERAL_throughout, POUND_POUND };
		int[] precedences = { 1, 1, 1, 1, 2, 2, 3, 3, 3, 3, 4, 5, 6, 7, 8, 9 };
		for (int i = 0; i < tokens.length; i++) {
			SEQUENCE_OPERATORS.put(tokens[i], precedences[i]);
		}
	}

	/** not, nexttime, always, eventually and their strong forms. */
	private static boolean isPropertyUnary(int t)
	{
		return t == LITERAL_not || t == LITERAL_nexttime || t == LITERAL_s_nexttime || t == LITERAL_always
				|| t == LITERAL_s_always || t == LITERAL_eventually || t == LITERAL_s_eventually;
	}

	/**
	 * Index of the token after the property or sequence expression that starts at the i-th token,
	 * when it is made of boolean expressions (see {@link #treeEnd}), parenthesized property
	 * expressions, a clocking event @name or @( edge events ) and a disable iff ( expression )
	 * before a property, the unary operators (see {@link #isPropertyUnary}), first_match, strong
	 * and weak, the binary operators of {@link #SEQUENCE_OPERATORS}, cycle delays ##n, ##name,
	 * ##[a:b], ##[*], ##[+] (a leading one among them) and repetitions [*n], [=n], [->n], [*a:b],
	 * [*], [+]; -1 for any other (case, if, match items, ranges of the unary operators...).
	 */
	private int sequenceEnd(int i) throws TokenStreamException
	{
		boolean outer = sequenceOperands;
		sequenceOperands = true;
		try {
			for (i = sequenceOperandEnd(i); i > 0; i = sequenceOperandEnd(LA(i) == POUND_POUND ? delayEnd(i) : i + 1)) {
				while (repetitionEnd(i) > 0) {
					i = repetitionEnd(i);
				}
				if (!SEQUENCE_OPERATORS.containsKey(LA(i))) {
					return i;
				}
			}
			return -1;
		} finally {
			sequenceOperands = outer;
		}
	}

	private int sequenceOperandEnd(int i) throws TokenStreamException
	{
		if (i < 0) {
			return -1;
		}
		int t = LA(i);
		if (t == POUND_POUND) {
			return sequenceOperandEnd(delayEnd(i));
		}
		if (isPropertyUnary(t)) {
			return LA(i + 1) == LBRACK ? -1 : sequenceOperandEnd(i + 1);
		}
		if (t == AT) {
			int close = clockEnd(i);
			return close < 0 ? -1 : sequenceEnd(close);
		}
		if (t == LITERAL_disable && LA(i + 1) == LITERAL_iff && LA(i + 2) == LPAREN) {
			int close = skipAhead(i + 2, LPAREN, RPAREN);
			return treeEnd(i + 3) == close - 1 ? sequenceEnd(close) : -1;
		}
		if ((t == LITERAL_first_match || t == LITERAL_strong || t == LITERAL_weak) && LA(i + 1) == LPAREN
				|| t == LPAREN && treeEnd(i) < 0) {
			int close = sequenceEnd(t == LPAREN ? i + 1 : i + 2);
			return close > 0 && LA(close) == RPAREN ? close + 1 : -1;
		}
		return treeEnd(i);
	}

	/**
	 * An event of an event control or clocking event: [edge] name [iff condition], the edge operator
	 * over the name and the iff operator over it and the condition, joined to the events before by
	 * the event or operator at or (null for the first event).
	 */
	private void treeEvent(Token or) throws TokenStreamException
	{
		Token edge = LT(1);
		boolean isEdge = optional(LITERAL_posedge) || optional(LITERAL_negedge) || optional(LITERAL_edge);
		treePrimary();
		if (isEdge) {
			treeOperator(edge, edge.getType(), OperatorKind.UNARY_OPERATOR, 0L);
		}
		Token iff = LT(1);
		if (optional(LITERAL_iff)) {
			treeExpression(1);
			treeOperator(iff, LITERAL_iff, OperatorKind.BINARY_OPERATOR, 0L);
		}
		if (or != null) {
			treeOperator(or, OperatorType.EVENT_CONTROL_OR.id, OperatorKind.BINARY_OPERATOR, 0L);
		}
	}

	/**
	 * Index after the clocking event @name or @( edge events ) (each event with or without an edge
	 * and an iff condition) at the i-th token; -1 for another event.
	 */
	private int clockEnd(int i) throws TokenStreamException
	{
		boolean parens = LA(i + 1) == LPAREN;
		for (i += parens ? 2 : 1;; i++) {
			if (parens && (LA(i) == LITERAL_posedge || LA(i) == LITERAL_negedge || LA(i) == LITERAL_edge)) {
				i++;
			}
			if (!isIdentifier(LA(i))) {
				return -1;
			}
			while (LA(i + 1) == DOT && isIdentifier(LA(i + 2))) {
				i += 2;
			}
			if (!parens) {
				return i + 1;
			}
			// the name's selects: clk[i]
			for (int close; LA(i + 1) == LBRACK; i = close - 1) {
				if (treeEnd(i + 2) != (close = skipAhead(i + 1, LBRACK, RBRACK)) - 1) {
					return -1;
				}
			}
			// the iff condition ends at the or of the next event, as a sequence operand does
			boolean outer = sequenceOperands;
			sequenceOperands = true;
			try {
				if (LA(i + 1) == LITERAL_iff && (i = treeEnd(i + 2) - 1) < 0) {
					return -1;
				}
			} finally {
				sequenceOperands = outer;
			}
			if (LA(i + 1) == RPAREN) {
				return i + 2;
			}
			if (LA(i + 1) != LITERAL_or && LA(i + 1) != COMMA) {
				return -1;
			}
			i++;
		}
	}

	/** Index after the cycle delay at the i-th token (its ##); -1 for another delay. */
	private int delayEnd(int i) throws TokenStreamException
	{
		int t = LA(i + 1);
		if (t == NUMBER || isIdentifier(t)) {
			return i + 2;
		}
		if (t != LBRACK) {
			return -1;
		}
		return (LA(i + 2) == STAR || LA(i + 2) == PLUS) && LA(i + 3) == RBRACK ? i + 4 : boundsEnd(i + 2);
	}

	/** Index after the repetition [*n] [=n] [->n] [*a:b] [*] [+] at the i-th token; -1 for none. */
	private int repetitionEnd(int i) throws TokenStreamException
	{
		if (LA(i) != LBRACK) {
			return -1;
		}
		int t = LA(i + 1);
		if ((t == STAR || t == PLUS) && LA(i + 2) == RBRACK) {
			return i + 3;
		}
		return t == STAR || t == EQ || t == DASH_GT ? boundsEnd(i + 2) : -1;
	}

	/** Index after n] or a:b] (numbers, names or $) at the i-th token; -1 for other bounds. */
	private int boundsEnd(int i) throws TokenStreamException
	{
		if (!isBound(LA(i))) {
			return -1;
		}
		if (LA(i + 1) == RBRACK) {
			return i + 2;
		}
		return LA(i + 1) == COLON && isBound(LA(i + 2)) && LA(i + 3) == RBRACK ? i + 4 : -1;
	}

	private boolean isBound(int t)
	{
		return t == NUMBER || t == DOLLAR || isIdentifier(t);
	}

	/**
	 * The property or sequence expression accepted by {@link #sequenceEnd}, given to the builder
	 * (which it then leaves): the binary operators of their token types, a cycle delay a ##n b as
	 * the model's ternary sequence operator over a, the delay (the ## operator over its count or
	 * its range) and b (a leading delay with the empty implicit before it), a repetition as the
	 * model's binary repetition operator over the repeated expression and its count or range, a
	 * clocked property as the model's property spec operator over the clocking event (the @
	 * operator over its events) and the property, disable iff as the model's disable iff operator
	 * over the iff operator of its condition and the property, the unary operators of their token
	 * types; a property or sequence instance's arguments are connected by position. Returns the tree.
	 */
	private IHidObject propertyTree() throws TokenStreamException
	{
		boolean outer = sequenceOperands;
		sequenceOperands = true;
		try {
			treeSequence(1);
			return tempBuilder.getLastValue();
		} finally {
			tempBuilder = null;
			sequenceOperands = outer;
		}
	}

	/** The operands and the sequence and property operators of precedence minPrecedence or higher. */
	private void treeSequence(int minPrecedence) throws TokenStreamException
	{
		treeSequenceOperand();
		for (Integer precedence; (precedence = SEQUENCE_OPERATORS.get(LA(1))) != null && precedence >= minPrecedence;) {
			Token operator = LT(1);
			if (operator.getType() == POUND_POUND) {
				treeDelay();
				treeSequence(precedence + 1);
				treeOperator(operator, OperatorType.SEQ_EXPR_CYCLE_DELAY_RANGE.id, OperatorKind.TERNARY_OPERATOR, 0L);
			} else {
				consume();
				// the implications are right associative
				treeSequence(precedence == 1 ? 1 : precedence + 1);
				treeOperator(operator, operator.getType(), OperatorKind.BINARY_OPERATOR, 0L);
			}
		}
	}

	private void treeSequenceOperand() throws TokenStreamException
	{
		Token token = LT(1);
		int t = token.getType();
		if (t == POUND_POUND) {
			tempBuilder.addValue(RfHidImplicit.EMPTY, offsetOf(token));
			treeDelay();
			treeSequenceOperand();
			treeOperator(token, OperatorType.SEQ_EXPR_CYCLE_DELAY_RANGE.id, OperatorKind.TERNARY_OPERATOR, 0L);
		} else if (isPropertyUnary(t)) {
			consume();
			treeSequenceOperand();
			treeOperator(token, t, OperatorKind.UNARY_OPERATOR, 0L);
		} else if (t == AT) {
			consume();
			if (optional(LPAREN)) {
				for (Token or = null;; or = LT(1), consume()) {
					treeEvent(or);
					if (optional(RPAREN)) {
						break;
					}
				}
			} else {
				treePrimary();
			}
			treeOperator(token, AT, OperatorKind.UNARY_OPERATOR, HidQualifierCache.IS_CLOCKING_EVENT_QUALIFIER);
			treeSequence(1);
			treeOperator(token, OperatorType.PROPERTY_SPEC.id, OperatorKind.BINARY_OPERATOR, 0L);
		} else if (t == LITERAL_disable) {
			consume();
			Token iff = LT(1);
			consume();
			match(LPAREN, "'('");
			treeExpression(1);
			match(RPAREN, "')'");
			treeOperator(iff, LITERAL_iff, OperatorKind.UNARY_OPERATOR, 0L);
			treeSequence(1);
			treeOperator(token, OperatorType.DISABLE_IFF_ASSERT.id, OperatorKind.BINARY_OPERATOR, 0L);
		} else if (t == LITERAL_first_match || t == LITERAL_strong || t == LITERAL_weak) {
			consume();
			consume();
			treeSequence(1);
			match(RPAREN, "')'");
			treeOperator(token, t, OperatorKind.UNARY_OPERATOR, 0L);
		} else if (t == LPAREN && treeEnd(1) < 0) {
			consume();
			treeSequence(1);
			match(RPAREN, "')'");
		} else {
			treeExpression(1);
		}
		while (repetitionEnd(1) > 0) {
			consume();
			Token kind = LT(1);
			consume();
			if (LA(1) == RBRACK) {
				tempBuilder.addValue(RfHidImplicit.makeImplicit(kind.getText(), kind.getType()), offsetOf(kind));
			} else {
				treeBounds();
			}
			match(RBRACK, "']'");
			treeOperator(kind, OperatorType.SEQ_REPETITION.id, OperatorKind.BINARY_OPERATOR, 0L);
		}
	}

	/** ##n, ##name, ##[a:b], ##[*], ##[+]: the ## operator over its count or range. */
	private void treeDelay() throws TokenStreamException
	{
		Token delay = LT(1);
		consume();
		if (optional(LBRACK)) {
			if (LA(2) == RBRACK) {
				tempBuilder.addValue(RfHidImplicit.makeImplicit(LT(1).getText(), LA(1)), offsetOf(LT(1)));
				consume();
			} else {
				treeBounds();
			}
			match(RBRACK, "']'");
		} else {
			gatherOperand(LT(1), null);
			consume();
		}
		treeOperator(delay, POUND_POUND, OperatorKind.UNARY_OPERATOR, 0L);
	}

	/** n or a:b (numbers, names or $): the bound, or the range operator over the two. */
	private void treeBounds() throws TokenStreamException
	{
		gatherOperand(LT(1), null);
		consume();
		Token colon = LT(1);
		if (optional(COLON)) {
			gatherOperand(LT(1), null);
			consume();
			treeOperator(colon, COLON, OperatorKind.BINARY_OPERATOR, HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
		}
	}

	/**
	 * The text of the condition of the disable iff of the property spec accepted by
	 * {@link #sequenceEnd} from the next token (after its clocking event); null for none.
	 */
	private String disableIffText() throws TokenStreamException
	{
		int i = LA(1) == AT ? clockEnd(1) : 1;
		if (LA(i) != LITERAL_disable) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (int k = i + 3, close = skipAhead(i + 2, LPAREN, RPAREN) - 1; k < close; k++) {
			text.append(text.length() > 0 ? " " : "").append(LT(k).getText());
		}
		return text.toString();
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
	 * Hands an operand of a temporary parse or an expression tree to the builder: identifiers and
	 * system names, with the access of a call, of selects or of a member when it is one, and
	 * literals (null and $ among them).
	 */
	private void gatherOperand(Token tok, RfHidAccess call)
	{
		int t = tok.getType();
		int offset = offsetOf(tok);
		if (isIdentifier(t) || t == SYSTEM_ID || t == LITERAL_this || t == LITERAL_super || call != null) {
			DVTCustomToken ct = custom(tok);
			// a function's name in its own body, not called, is its result (the model's tf name)
			HidOccurrence occurrence = new HidOccurrence(offset, ct.getVirtualOffset(), tok.getLine(), call == null
					&& currentFunctionDef != null && tok.getText().equals(currentFunctionDef.getName()) ? HidQualifierCache.TF_NAME : 0L,
					ct.getReparseInfo());
			RfHid hid = RfHid.create(tok.getText(), null, occurrence, ct.getMacroZone());
			if (tempBuilder.isSetSecondaryScope()) {
				hid.setSecondaryScope(project.getSemanticScope());
			}
			ParserPath path = ct.getFileInstance() != null ? ct.getParserPath() : new ParserPath(fileName(tok));
			tempBuilder.addIdentifier(IHidHolderConstants.HidRequest.of(hid, path, occurrence, -1, false), call);
		} else if (t == NUMBER || t == NUMBER_TIMEREF || t == STRING || t == LITERAL_null || t == DOLLAR) {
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

	/** The token; for the end of the input, which stands in no file of the user's, the last token read. */
	private DVTCustomToken custom(Token t)
	{
		return (DVTCustomToken) (t.getType() == Token.EOF_TYPE && last != null ? last : t);
	}

	private static int offsetOf(Token t)
	{
		return t instanceof DVTCustomToken ? ((DVTCustomToken) t).getOffset() : -1;
	}

	private static boolean inMacro(Token t)
	{
		return t instanceof DVTCustomToken && ((DVTCustomToken) t).isLexerSkipped();
	}

	private LineInfo lineInfo(Token t)
	{
		t = t.getType() == Token.EOF_TYPE && last != null ? last : t;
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
		return wrap(name, start, end, type, commentFor(start));
	}

	private WrapperInfo wrap(String name, Token start, Token end, DataType type, CommentBlock comment)
	{
		DVTCustomToken s = custom(start);
		return new WrapperInfo(name, s.getFileInstance(), s.getMacroZone(), s.getReparseInfo(), lineInfo(start),
				lineInfo(end), lineInfo(start), comment, type, null, null, true);
	}

	private DefNamedElementPair startUnit(int unit, Token name, Token keyword, int lifetime)
	{
		if (!building()) {
			return null;
		}
		WrapperInfo wi = wrap(name.getText(), name, name, null, commentFor(keyword));
		String nettype = lexersStack != null ? lexersStack.getTimeUnit() : "wire";
		HidImplicit[] timescale = lexersStack != null
				? lexersStack.getTimeScale()
				: null;
		switch (unit) {
		case UNIT_INTERFACE:
			return project.startInterface(wi, lifetime, nettype, timescale);
		case UNIT_PROGRAM:
			return project.startProgram(wi, lifetime, nettype, timescale);
		case UNIT_PACKAGE:
			return project.startPackage(wi, lifetime);
		default:
			return project.startModule(wi, lifetime, nettype, timescale);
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
		WrapperInfo wi = operator == null && (kind != TYPE_PARAMETER || type == null) ? wrap(name, name, name, fieldType)
				: new WrapperInfo(name.getText(), ct.getFileInstance(), ct.getMacroZone(), ct.getReparseInfo(),
						lineInfo(name), lineInfo(name), commentFor(name), operator != null
								? HidUtils.toNiceString(operator.getFirstRHValue()) : type.getTypeNameWithParamAssignments(),
						fieldType, true);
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
		return addInstance(name, type, null, null);
	}

	/**
	 * As above; a bind instance when the bind's target instances or target scope are given (both
	 * null, the wrapper is the one {@link #wrap} makes).
	 */
	private RfInstance addInstance(Token name, DataType type, List<IHidObject> targets, String targetScope)
	{
		if (!building()) {
			return null;
		}
		DVTCustomToken ct = custom(name);
		return project.startInstance(new WrapperInfo(name.getText(), ct.getFileInstance(), ct.getMacroZone(),
				ct.getReparseInfo(), lineInfo(name), lineInfo(name), lineInfo(name), commentFor(name), type, targets,
				targetScope, false, true), 0);
	}

	/**
	 * Registers the names of a user type reference with the model, marked as a type, so that its
	 * checks resolve it and report it when it is not declared; the :: access of its first name has
	 * the given data type of that class scope (with its parameter values), when not null.
	 */
	private void registerTypeReference(List<Token> parts, DataType scopeType)
	{
		if (!building()) {
			return;
		}
		long typeQualifier = 1L << HidQualifier.HID_IS_TYPE.ordinal();
		IHidHolder scope = project;
		for (Token part : parts) {
			DVTCustomToken ct = custom(part);
			if (ct.getFileInstance() == null) {
				continue;
			}
			HidOccurrence occurrence = new HidOccurrence(ct.getOffset(), ct.getVirtualOffset(), part.getLine(),
					typeQualifier, ct.getReparseInfo());
			RfHid hid = RfHid.create(part.getText(), null, occurrence, ct.getMacroZone());
			// each name of p::T::U is looked up in the scope of the one before it
			boolean scoped = part != parts.get(parts.size() - 1);
			IHidHolder next = scope.addIdentifier(IHidHolderConstants.HidRequest.of(hid, ct.getParserPath(), occurrence, -1,
					false), scoped ? new RfHidAccess(IHidHolderConstants.COLON_COLON_ACCESS, (List<IHidObject>) null,
							part == parts.get(0) ? scopeType : null) : null);
			scope = scoped && next != null ? next : project;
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
