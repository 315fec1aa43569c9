/*
 * Reads e source into the syntax tree that the model's walkers use, with a hand-written
 * recursive-descent parser. tokenize first turns the code between <' and '> lines (or a whole
 * expression text) into a list of Tok ending with an end token. The reading methods then move the
 * cursor pos through that list and build EAST nodes: statements hold member blocks, members hold
 * action blocks, and actions hold expressions. Errors are thrown as EToolsException by expect and
 * its kin; they are caught per statement, member, action or item, kept by addError, and the parse
 * resumes through recover or skipStatement. Macros found by define ... as are kept in macros and
 * tried by userDefined at each position of their kind, and a use is expanded by parsing the
 * substituted text with a nested parser that shares the defines, the macros and the error list.
 * tokenize appends to toks, so each instance serves one parseModule or one parseExpression.
 */
package ro.evvono.etools.eparser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import antlr.collections.AST;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.ascomputed.AsComputedProcessor;
import ro.evvono.etools.eparser.ascomputed.RejectMatchException;

/**
 * Statement grammar of e: builds the syntax tree of a module (the code between lines starting with
 * &lt;' and '&gt;) in the node types and shape the model's walkers read (RfWalkerTokenTypes).
 * <p>
 * Handled: package NAME, package before a statement (its access), import a, b and import (a, b)
 * (cyclic), [#]define NAME [value], #undef NAME,
 * #ifdef / #ifndef NAME [then] { ... } [#else { ... }] at statement, member, cover item and (where the
 * callers use preprocIf) other levels, of which the branch the defines (of this module and the modules
 * loaded before it) select is read and the other skipped, macros define &lt;name'kind&gt; "pattern" as
 * { ... } (statement, struct_member, cover_item, type and exp macros expanded where used, their placeholders
 * name, num, block or any other text) and define ... as computed { actions } (a use is expanded to the text
 * the as computed provider of the parser computes, when it computes one; in
 * its actions a placeholder &lt;name&gt;, &lt;name'kind&gt; or &lt;1&gt; is an expression),
 * type NAME : type, extend of an enumerated type, [template] struct and unit NAME [of (template
 * parameters)] (like base) [implementing interfaces] with their members, [template] interface,
 * [template] sequence NAME [using option = type, ...], method_type, routine ... [is C routine name],
 * C export, the HDL statements (verilog import / time / code / variable / function / task, vhdl time /
 * code / object / driver / function / procedure), extend of a struct (with subtype qualifiers), and the
 * members fields (with ! % modifiers and name[size], list [(key: name)] of, enumerated, width- and
 * range-modified, struct subtype (RED packet), package::type, template parameter and instance types,
 * ports [in | out | inout] simple_port / buffer_port / method_port / interface_port of type and
 * event_port, is instance),
 * methods (parameters by value or reference with default values, result type, TCM event, is / is also / is first / is only / is empty / is
 * undefined, is C routine, is [foreign] dynamic C routine), when subtypes, cover NAME [using options]
 * is [also] { item / cross / transition ... } | is empty, on EVENT { }, expect / assume [NAME is
 * [only]] temporal expression [else dut_error(...)], attribute, the HDL members, events and constraints
 * (keep [name is [only]] constraint: soft, for each,
 * all of, gen before or an expression). Method bodies hold the actions actionBlock lists, and events
 * their temporal expression (temporalExpression, with #ifdef / #ifndef branches). Other statements and members are syntax errors,
 * skipped up to their closing ';'; in strict mode the parse of their block stops at them. Expressions (parseExpression) cover literals and constants (MAX_INT, UNDEF,
 * 10 ns, 'hdl_name'), names, field, it and static accesses, method calls, parentheses, the unary and
 * binary operators (in, not in, === and !==), ?:, list indexes, ranges and bit slices, {list; concatenation},
 * %{bit, concatenation}, [range, list], new, as_a, is [not] a, is [not] empty, port$, select and the
 * pseudo-methods read_only, deep_copy, value, bind, get_enclosing_unit, try_enclosing_unit,
 * get_all_units, all_values, set_of_values, in_sequence / in_unit (type) [(name)], 'hdl_function'(...),
 * port$(...) and now @event.
 * <p>
 * In SLN mode (sln) also: [abstract] component, [abstract] [macro | non_macro] action and token
 * NAME [like BASE] { members }, const NAME : type = value, function NAME [(parameters)] [: type]; and the
 * members action, type, extend of an enumerated type, function, constraint NAME { expression; ... },
 * constraint [default [disable]] expression, bind expression, token default value expression, child NAME
 * : type [initial { ... }] [keeping { ... }], input | output NAME : TOKEN [keeping { ... }], exec code |
 * file { actions }, exec method NAME(parameters) { actions } and compound { activity }, whose activity
 * holds sub-actions ACTION [LABEL] [(expression)] [{ activity }], before / same_time / bind (a, b),
 * constraint [NAME { ... } | expression], code { actions }, nested { activity } and #ifdef / #ifndef
 * blocks; the action sln { activity }; the operator =.* (at the level of ==).
 */
class EModuleParser implements RfWalkerTokenTypes
{
	/** A token of the code: kind 'i' identifier or keyword, 'n' number, 's' string, 'p' punctuation, 'e' end. */
	private static final class Tok
	{
		/**
		 * kind decides what at() may match: string tokens and the end token never match a keyword
		 * or punctuation.
		 */
		final char kind;
		final String text;
		final int line;
		/**
		 * Offset in the file, or in the expanded text for a macro expansion; textFrom turns it
		 * back into an index of content through offsetBase.
		 */
		final int offset;

		Tok(char kind, String text, int line, int offset)
		{
			this.kind = kind;
			this.text = text;
			this.line = line;
			this.offset = offset;
		}
	}

	/**
	 * Order matters: the tokenizer takes the first entry that matches at the position, so
	 * three-character operators come before their two-character prefixes, and those before single
	 * characters. "..." has no entry and becomes ".." followed by ".".
	 */
	private static final String[] PUNCT = { "<<=", ">>=", "||=", "&&=", "+=", "-=", "*=", "/=", "%=", "|=", "&=", "^=", ":=", "==", "!=",
			"<=", ">=", "&&", "||", "<<", ">>", "=>", "..", "'>", "<'", ";", ":", ",", ".",
			"{", "}", "(", ")", "[", "]", "=", "+", "-", "*", "/", "%", "!", "<", ">", "@", "~", "&", "|", "^", "?", "$", "#", "'", "`" };

	private final String fileName;
	private final String content;
	/**
	 * In strict mode an unknown statement, member or action throws instead of being recorded and
	 * skipped, and an action error ends the parse of its whole block.
	 */
	private final boolean strict;
	private final boolean multipleErrors;
	/**
	 * Shared with every nested parser of a macro expansion, so all errors of a module gather in
	 * one list.
	 */
	private final List<Object> errors;
	private final List<Tok> toks = new ArrayList<>();
	/**
	 * Index of the current token; next() never moves it past the end token, so peek() always has a
	 * token to return.
	 */
	private int pos;
	/** The names defined (define NAME), shared by the modules of a load. */
	private Set<String> defines = new HashSet<>();
	/** The macros defined (define &lt;name'kind&gt; "pattern" as { }), shared by the modules of a load. */
	private List<Macro> macros = new ArrayList<>();
	/** The parser of the load, whose provider computes the macros defined as computed (null: their uses are not expanded). */
	private EParser parser;

	EModuleParser(String fileName, String content, boolean strict, boolean multipleErrors, List<Object> errors)
	{
		this.fileName = fileName;
		this.content = content;
		this.strict = strict;
		this.multipleErrors = multipleErrors;
		this.errors = errors;
	}

	// ---- tokens

	/**
	 * Splits the code blocks of the text into tokens; with wholeText the text is all code (an expression).
	 */
	private void tokenize(boolean wholeText, int baseLine, int baseOffset)
	{
		// Lines count from baseLine; lineStart is true only at the very start of a line, where the
		// code markers are looked for.
		int line = baseLine;
		boolean inCode = wholeText;
		int i = 0;
		int n = content.length();
		boolean lineStart = true;
		while (i < n)
		{
			char c = content.charAt(i);
			if (lineStart && !wholeText)
			{
				int j = i;
				while (j < n && (content.charAt(j) == ' ' || content.charAt(j) == '\t'))
				{
					j++;
				}
				// The markers count only as the first non-blank text of a line; "<'" elsewhere
				// outside code is passed over with the rest of the text.
				if (!inCode && content.startsWith("<'", j))
				{
					inCode = true;
					i = j + 2;
					lineStart = false;
					continue;
				}
				if (inCode && content.startsWith("'>", j))
				{
					inCode = false;
					i = j + 2;
					lineStart = false;
					continue;
				}
			}
			lineStart = false;
			if (c == '\n')
			{
				line++;
				lineStart = true;
				i++;
				continue;
			}
			if (!inCode || Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			// -- and // start a comment that runs to the line end; the newline itself is left for
			// the next round, so the line count stays right.
			if ((c == '-' || c == '/') && i + 1 < n && content.charAt(i + 1) == c)
			{
				while (i < n && content.charAt(i) != '\n')
				{
					i++;
				}
				continue;
			}
			int start = i;
			if (Character.isLetter(c) || c == '_')
			{
				while (i < n && (Character.isLetterOrDigit(content.charAt(i)) || content.charAt(i) == '_'))
				{
					i++;
				}
				toks.add(new Tok('i', content.substring(start, i), line, baseOffset + start));
			}
			else if (Character.isDigit(c))
			{
				// A number takes letters, digits, _, ' and a dot followed by a digit, so "32'hFF",
				// "1.5" and "10ns" are one token each, while "0..3" gives "0", ".." and "3".
				while (i < n && (Character.isLetterOrDigit(content.charAt(i)) || content.charAt(i) == '_' || content.charAt(i) == '\''
						|| (content.charAt(i) == '.' && i + 1 < n && Character.isDigit(content.charAt(i + 1)))))
				{
					i++;
				}
				toks.add(new Tok('n', content.substring(start, i), line, baseOffset + start));
			}
			else if (c == '"')
			{
				i++;
				while (i < n && content.charAt(i) != '"' && content.charAt(i) != '\n')
				{
					// A backslash skips the character after it, so an escaped quote does not end
					// the string.
					i += content.charAt(i) == '\\' ? 2 : 1;
				}
				i = Math.min(i + 1, n);
				toks.add(new Tok('s', content.substring(start, i), line, baseOffset + start));
			}
			else
			{
				// Any other character gives the longest operator of PUNCT found here, or else the
				// character alone.
				String p = String.valueOf(c);
				for (String candidate : PUNCT)
				{
					if (content.startsWith(candidate, i))
					{
						p = candidate;
						break;
					}
				}
				i += p.length();
				toks.add(new Tok('p', p, line, baseOffset + start));
			}
		}
		// The end token closes every token list; its offset is just past the text, and its line is
		// the last line counted.
		toks.add(new Tok('e', "", line, baseOffset + n));
	}

	private Tok peek()
	{
		return toks.get(pos);
	}

	private Tok peek(int ahead)
	{
		// Looking past the end answers the end token, so lookahead never fails near the end of the
		// code.
		return toks.get(Math.min(pos + ahead, toks.size() - 1));
	}

	private Tok next()
	{
		Tok t = toks.get(pos);
		// At the end token the cursor stays put, so loops that stop at kind 'e' always terminate.
		if (pos < toks.size() - 1)
		{
			pos++;
		}
		return t;
	}

	private boolean at(String text)
	{
		Tok t = peek();
		return t.kind != 's' && t.kind != 'e' && t.text.equals(text);
	}

	private boolean accept(String text)
	{
		if (at(text))
		{
			next();
			return true;
		}
		return false;
	}

	private Tok expect(String text) throws EToolsException
	{
		// Throws without moving; the caller's recovery decides what to skip.
		if (!at(text))
		{
			throw error(peek(), "'" + text + "' expected instead of '" + describe(peek()) + "'");
		}
		return next();
	}

	private Tok identifierToken() throws EToolsException
	{
		if (peek().kind != 'i')
		{
			throw error(peek(), "name expected instead of '" + describe(peek()) + "'");
		}
		return next();
	}

	private static String describe(Tok t)
	{
		return t.kind == 'e' ? "end of code" : t.text;
	}

	/** Keeps a syntax error: the first one of the module, or each one when multiple errors are asked for. */
	private void addError(EToolsException e)
	{
		// The error list is shared with nested parsers, so "first" means the first error of the
		// whole module, expansions included.
		if (errors.isEmpty() || multipleErrors)
		{
			errors.add(e);
		}
	}

	private EToolsException error(Tok t, String message)
	{
		return new EToolsException("*** Error: " + message + " at line " + t.line + " in " + fileName, fileName, t.line, "SYNTAX");
	}

	/** The text of the source from the start of token from up to the start of the current token. */
	private String textFrom(Tok from)
	{
		// Offsets are mapped back to indexes of content and clamped, so the end token or an
		// inserted token cannot index outside the text. The text runs up to, but not including,
		// the current token and is trimmed.
		int start = Math.max(0, Math.min(from.offset - offsetBase, content.length()));
		int end = Math.max(start, Math.min(peek().offset - offsetBase, content.length()));
		return content.substring(start, end).trim();
	}

	/** Offset of the first character of the parsed text in its file. */
	private int offsetBase;

	/**
	 * Skips up to and with the ';' that closes the current statement, member or action, minding
	 * brackets; stops before a closing bracket of the enclosing block.
	 */
	private void skipStatement()
	{
		// Worked example: in "foo { a; b; }; bar;" the ';' inside the braces are passed over at
		// depth 1, and the skip ends after the ';' that follows '}'. In "foo }" the '}' drives the
		// depth to -1 and is given back.
		int depth = 0;
		while (peek().kind != 'e')
		{
			Tok t = next();
			if (t.kind == 'p')
			{
				if (t.text.equals("{") || t.text.equals("(") || t.text.equals("["))
				{
					depth++;
				}
				else if (t.text.equals("}") || t.text.equals(")") || t.text.equals("]"))
				{
					depth--;
					if (depth < 0)
					{
						// the closer of the enclosing block stays for the block
						pos--;
						return;
					}
				}
				else if (t.text.equals(";") && depth <= 0)
				{
					return;
				}
			}
		}
	}

	/**
	 * After an error in the statement or member read from start: when a line of it before the error
	 * ends at its bracket level, the ';' there is taken as missing and the item is read again up to
	 * it (the item, the error already kept), so that it and the next item stay; else (or when it
	 * does not read so) it is skipped up to its ';' as before: from the error, or from its start
	 * when whole.
	 */
	private EAST recover(int start, BlockReader item, boolean whole)
	{
		// The error token is remembered by identity, because inserting a token moves every index
		// after it.
		int errorPos = pos;
		int end = -1;
		// end becomes the position after the last token before the error that ends a line at
		// bracket depth 0, counting from the item's start.
		for (int k = start, depth = 0; k < errorPos; k++)
		{
			Tok t = toks.get(k);
			depth += t.kind != 'p' || t.text.length() != 1 ? 0 : "{([".contains(t.text) ? 1 : "})]".contains(t.text) ? -1 : 0;
			end = depth == 0 && toks.get(k + 1).line > t.line ? k + 1 : end;
		}
		// Worked example: "x = 1" followed on the next line by "y = 2;" fails at y. The scan finds
		// that 1 ends its line at depth 0, a ';' is inserted after it, the re-read yields "x =
		// 1;", and "y = 2;" is then read as the next item.
		if (end > start)
		{
			Tok before = toks.get(end - 1);
			Tok semicolon = new Tok('p', ";", before.line, before.offset + before.text.length());
			Tok errorTok = toks.get(errorPos);
			// The inserted ';' sits just after the token before it, so its line and offset still
			// fall inside the source.
			toks.add(end, semicolon);
			int errorCount = errors.size();
			pos = start;
			try
			{
				EAST read = item.read();
				// The re-read counts only when it stopped exactly at the inserted ';'; ending
				// anywhere else means the guess was wrong.
				if (pos > 0 && toks.get(pos - 1) == semicolon)
				{
					return read;
				}
			}
			catch (EToolsException e)
			{
				// still in error: skipped as before
			}
			finally
			{
				// the errors of its parts were kept on the first read
				errors.subList(errorCount, errors.size()).clear();
			}
			// Undo the insertion: Tok has no equals of its own, so remove and indexOf find this
			// very token.
			toks.remove(semicolon);
			pos = toks.indexOf(errorTok);
		}
		// whole restarts the skip at the item's first token; otherwise the skip runs on from the
		// error.
		pos = whole ? start : pos;
		skipStatement();
		return null;
	}

	/** Skips a balanced (), [] or {} group starting at the current token; whether the group was closed. */
	private boolean skipGroup()
	{
		// Meant to start on an opening bracket; on any other token it consumes just that token and
		// answers true.
		int depth = 0;
		do
		{
			Tok t = next();
			if (t.kind == 'p' && (t.text.equals("{") || t.text.equals("(") || t.text.equals("[")))
			{
				depth++;
			}
			else if (t.kind == 'p' && (t.text.equals("}") || t.text.equals(")") || t.text.equals("]")))
			{
				depth--;
			}
		}
		while (depth > 0 && peek().kind != 'e');
		// false only when the end of the code is reached with the group still open.
		return depth <= 0;
	}

	// ---- nodes

	private static EAST node(int type, String text, Tok at)
	{
		EAST n = new EAST();
		n.setType(type);
		n.setText(text);
		// A null token leaves line and offset unset, for the caller to fill in.
		if (at != null)
		{
			n.setLine(at.line);
			n.setOffset(at.offset);
		}
		return n;
	}

	private static EAST id(Tok t)
	{
		return node(ID, t.text, t);
	}

	private static void endLine(EAST n, Tok end)
	{
		// Stored as "line:offset" of the given token, usually the closing ';' or '}'.
		n.addMeta("endLineInfo", end.line + ":" + end.offset);
	}

	// ---- module

	/**
	 * Parses the whole module: a MODULE node with one child per statement. Errors go to the error list
	 * (only the first unless multiple errors are asked for); a statement in error is skipped, or kept
	 * when it only misses its ';' at a line end (recover).
	 */
	AST parseModule()
	{
		tokenize(false, 1, 0);
		EAST module = node(MODULE, fileName, toks.get(0));
		module.setRootElement(true);
		while (peek().kind != 'e')
		{
			int startPos = pos;
			EAST statement;
			try
			{
				statement = statement();
			}
			catch (EToolsException e)
			{
				addError(e);
				statement = recover(startPos, this::statement, false);
			}
			if (statement != null)
			{
				module.addChild(statement);
			}
			// Progress guard: an item that consumed nothing, such as a stray '}' that
			// skipStatement gives back, is stepped over by one token so the loop cannot spin.
			if (pos == startPos)
			{
				next();
			}
		}
		return module;
	}

	private EAST statement() throws EToolsException
	{
		Tok first = peek();
		// An empty statement leaves no node.
		if (accept(";"))
		{
			return null;
		}
		// Macros are tried before the keywords, so a statement macro may start with a keyword.
		EAST macro = userDefined("statement", USER_DEFINED_STATEMENT, EModuleParser::statementBlock);
		if (macro != null)
		{
			return macro;
		}
		// In SLN mode its statements take precedence over e keywords of the same name.
		if (slnMode && atSlnStatement())
		{
			return slnStatement();
		}
		switch (first.text)
		{
			case "package":
			{
				// package before a declaration is that declaration's access modifier, not a
				// package statement.
				if (peek(1).text.equals("struct") || peek(1).text.equals("unit") || peek(1).text.equals("interface")
						|| peek(1).text.equals("template") || peek(1).text.equals("sequence") || peek(1).text.equals("method_type")
						|| peek(1).text.equals("routine") || peek(1).text.equals("type"))
				{
					// package struct | type ...: the statement with the access modifier PACKAGE as its first child
					next();
					EAST statement = statement();
					EAST modifier = node(PACKAGE, "package", first);
					// The PACKAGE node goes in front of the statement's former first child, so
					// walkers meet the modifier before the name.
					modifier.setNextSibling(statement.getFirstChild());
					statement.setFirstChild(modifier);
					return statement;
				}
				// package NAME; names the module's package.
				next();
				EAST n = node(PACKAGE_STATEMENT, "package", first);
				n.addChild(id(identifierToken()));
				expect(";");
				return n;
			}
			case "import":
				return importStatement();
			case "struct":
			case "unit":
				return structStatement(false);
			case "extend":
				return extendStatement();
			case "type":
				return typeStatement();
			case "sequence":
				return sequenceStatement(false);
			case "interface":
				return interfaceStatement(false);
			case "template":
				next();
				// template must be followed by a declaration that can be a template.
				if (at("struct") || at("unit"))
				{
					return structStatement(true);
				}
				if (at("interface"))
				{
					return interfaceStatement(true);
				}
				if (at("sequence"))
				{
					return sequenceStatement(true);
				}
				throw error(peek(), "struct, unit, interface or sequence expected after template");
			case "method_type":
				return methodTypeStatement();
			case "routine":
				return cRoutineStatement();
			case "C":
				// C followed by anything other than export is not a statement.
				if (peek(1).text.equals("export"))
				{
					// C export type [.method()];
					EAST n = node(C_EXPORT_STATEMENT, "C export", next());
					next();
					n.addChild(type());
					if (accept("."))
					{
						n.addChild(id(identifierToken()));
						expect("(");
						expect(")");
					}
					endLine(n, expect(";"));
					return n;
				}
				break;
			case "verilog":
			case "vhdl":
				return hdlMember();
			case "#":
				// # undef, # define (the define word is read by defineStatement) and otherwise
				// #ifdef / #ifndef at statement level.
				if (peek(1).text.equals("undef"))
				{
					return undefStatement();
				}
				if (peek(1).text.equals("define"))
				{
					next();
					return defineStatement();
				}
				return preprocIf(PREPROC_IFDEF_STATEMENT, PREPROC_IFNDEF_STATEMENT, this::statementBlock);
			case "define":
				// define NAME or define `NAME is a preprocessor name, and define <...> is a macro;
				// anything else is unsupported.
				if (peek(1).kind == 'i' || peek(1).text.equals("`"))
				{
					return defineStatement();
				}
				if (peek(1).text.equals("<"))
				{
					return defineAsStatement();
				}
				break;
			default:
				break;
		}
		return unhandled(first, "statement");
	}

	private EAST unhandled(Tok first, String what) throws EToolsException
	{
		// The error points at the statement's first token, whatever was read before it.
		EToolsException e = error(first, what + " '" + first.text + "' is not supported");
		// In strict mode the caller catches the error and recovers; otherwise the statement is
		// recorded and skipped here, and no node is returned.
		if (strict)
		{
			throw e;
		}
		addError(e);
		skipStatement();
		return null;
	}

	private EAST importStatement() throws EToolsException
	{
		Tok first = next();
		EAST n = node(REGULAR_IMPORT_STATEMENT, "import", first);
		StringBuilder name = new StringBuilder();
		Tok nameStart = null;
		// Module names are rebuilt from adjacent tokens: "a/top.e" tokenizes as a, /, top, ., e,
		// which touch each other and join into one name; a gap, a comma or a parenthesis ends a
		// name.
		while (peek().kind != 'e' && !at(";"))
		{
			Tok t = peek();
			boolean separator = t.kind == 'p' && (t.text.equals(",") || t.text.equals("(") || t.text.equals(")"));
			// A token on a later line that is neither a separator nor glued to the name ends the
			// import, leaving the expect(";") below to report the missing ';'.
			if (nameStart != null && !separator && t.line > toks.get(pos - 1).line)
			{
				// a name on the next line with no ',' before it: the import misses its ';'
				break;
			}
			next();
			if (t.kind == 'p' && t.text.equals("("))
			{
				// import (a, b): modules importing each other, loaded together
				n.setType(CYCLIC_IMPORT_STATEMENT);
			}
			// spaced: the token does not start where the name so far ends, so "import a b;" gives
			// the two names a and b.
			boolean spaced = nameStart != null && t.offset > nameStart.offset + name.length();
			if (separator || spaced)
			{
				addImport(n, name, nameStart);
				name.setLength(0);
				nameStart = null;
			}
			if (!separator)
			{
				if (nameStart == null)
				{
					nameStart = t;
				}
				name.append(t.text);
			}
		}
		// The name still being built when the ';' is reached.
		addImport(n, name, nameStart);
		expect(";");
		// "import ;" or "import ();" names nothing and is an error.
		if (n.getFirstChild() == null)
		{
			throw error(first, "import names no module");
		}
		return n;
	}

	private static void addImport(EAST statement, StringBuilder name, Tok at)
	{
		if (name.length() > 0)
		{
			statement.addChild(node(E_FILE, name.toString(), at));
		}
	}

	private EAST defineStatement() throws EToolsException
	{
		Tok first = next();
		EAST n = node(PREPROC_DEF_STATEMENT, "define", first);
		EAST name = preprocId();
		n.addChild(name);
		// Added at once, so an #ifdef further down this module, or in later modules that share
		// this set, sees the name.
		defines.add(name.getText());
		// The value is kept as raw text up to the ';'.
		if (!at(";"))
		{
			Tok valueStart = peek();
			while (peek().kind != 'e' && !at(";"))
			{
				next();
			}
			n.addChild(node(REPLACEMENT, textFrom(valueStart), valueStart));
		}
		endLine(n, expect(";"));
		return n;
	}

	/** NAME or `NAME (BACKTICK_ID, its text with the backtick) of a define or preprocessor test. */
	private EAST preprocId() throws EToolsException
	{
		// `NAME keeps its backtick in the node text, so NAME and `NAME are different names in the
		// defines.
		if (at("`"))
		{
			Tok tick = next();
			return node(BACKTICK_ID, "`" + identifierToken().text, tick);
		}
		return id(identifierToken());
	}

	/** #undef NAME; takes the name out of the defines. */
	private EAST undefStatement() throws EToolsException
	{
		Tok hash = next();
		next();
		EAST n = node(PREPROC_UNDEF_STATEMENT, "#undef", hash);
		EAST name = preprocId();
		n.addChild(name);
		// Removing a name that is not defined changes nothing.
		defines.remove(name.getText());
		endLine(n, expect(";"));
		return n;
	}

	/** Reads the block of a preprocessor branch: statements, members, actions or cover items. */
	private interface BlockReader
	{
		EAST read() throws EToolsException;
	}

	/**
	 * #ifdef | #ifndef [`]NAME [then] { ... } [#else { ... }]; at any level: a node of the given type
	 * over the name and the block of the branch the defines select (read by the reader), or
	 * NOT_PARSED when neither is; the other branch is skipped unread. Metas: ifLine (the directive),
	 * active (whether the then branch is taken), elseLineInfo (where the branch left out starts) and
	 * endLineInfo.
	 */
	private EAST preprocIf(int ifdefType, int ifndefType, BlockReader reader) throws EToolsException
	{
		Tok hash = expect("#");
		Tok directive = next();
		// Any other word after '#' at this point is an error.
		boolean negated = directive.text.equals("ifndef");
		if (!negated && !directive.text.equals("ifdef"))
		{
			throw error(directive, "#ifdef, #ifndef or #undef expected instead of '#" + describe(directive) + "'");
		}
		EAST n = node(negated ? ifndefType : ifdefType, "#" + directive.text, hash);
		n.addMeta("ifLine", hash.line + ":" + hash.offset);
		EAST name = preprocId();
		n.addChild(name);
		// #ifdef takes the then branch when the name is defined, #ifndef when it is not.
		boolean active = defines.contains(name.getText()) != negated;
		// then is optional.
		accept("then");
		EAST taken = null;
		Tok left = null;
		// Worked example: "#ifdef X { a; } #else { b; };" with X defined reads { a; } through the
		// reader and skips { b; } unread; without X it skips { a; } and reads { b; }.
		if (active)
		{
			taken = reader.read();
		}
		else
		{
			left = expect("{");
			// expect consumed the '{' after checking it; skipGroup must start on it, hence the
			// step back.
			pos--;
			skipGroup();
		}
		if (at("#") && peek(1).text.equals("else"))
		{
			Tok elseTok = next();
			next();
			if (active)
			{
				left = elseTok;
				expect("{");
				pos--;
				skipGroup();
			}
			else
			{
				taken = reader.read();
			}
		}
		// When neither branch is read (inactive and no #else), a NOT_PARSED node at the skipped
		// block keeps the child count fixed.
		n.addChild(taken != null ? taken : node(NOT_PARSED, "", left));
		n.addMeta("active", String.valueOf(active));
		if (left != null)
		{
			n.addMeta("elseLineInfo", left.line + ":" + left.offset);
		}
		// in a temporal expression the directive ends with its block (a ';' after it is the enclosing one's)
		endLine(n, ifdefType == PREPROC_IFDEF_TEMPORAL_EXPRESSION ? toks.get(pos - 1) : expect(";"));
		return n;
	}

	/** { statement ... } of a preprocessor branch: a STATEMENT_BLOCK; a statement in error is skipped. */
	private EAST statementBlock() throws EToolsException
	{
		// Used as the reader of a statement-level #ifdef branch.
		EAST block = items(STATEMENT_BLOCK, this::statement);
		expect("}");
		return block;
	}

	/**
	 * { item ... } up to (not including) its '}': a node of the given type over the items the reader
	 * reads; an item in error is reported and skipped, or kept when it only misses its ';' at a line
	 * end (recover).
	 */
	private EAST items(int type, BlockReader item) throws EToolsException
	{
		// The caller reads the closing '}', so each kind of block can record its own end.
		EAST block = node(type, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			int startPos = pos;
			EAST element;
			try
			{
				element = item.read();
			}
			catch (EToolsException e)
			{
				addError(e);
				element = recover(startPos, item, false);
			}
			if (element != null)
			{
				block.addChild(element);
			}
			// Progress guard, as in parseModule.
			if (pos == startPos)
			{
				next();
			}
		}
		return block;
	}

	/** Whether the actions read are the code of a define ... as computed (its placeholders are expressions). */
	private boolean asComputedBody;

	/**
	 * define &lt;name'kind&gt; [before &lt;name'kind&gt;] "pattern" as { replacement }: the replacement is
	 * kept as text. A macro computed by code (as computed { actions }) keeps its actions, not expanded.
	 */
	private EAST defineAsStatement() throws EToolsException
	{
		Tok first = next();
		EAST n = node(DEFINE_AS_STATEMENT, "define", first);
		n.addChild(defineName(first));
		if (at("before"))
		{
			EAST before = node(DEFINE_BEFORE, "before", next());
			before.addChild(defineName(first));
			n.addChild(before);
		}
		// The pattern must be a string token; its node keeps the quotes.
		if (peek().kind != 's')
		{
			throw error(peek(), "macro pattern string expected instead of '" + describe(peek()) + "'");
		}
		n.addChild(node(STRING_LITERAL, next().text, toks.get(pos - 1)));
		expect("as");
		if (at("computed"))
		{
			// define ... as computed { actions }: the actions compute the replacement, the provider makes their code
			next();
			n.setType(DEFINE_AS_COMPUTED_STATEMENT);
			// Reset in finally, so an error inside the actions cannot leave primary reading
			// placeholders in later code.
			asComputedBody = true;
			try
			{
				n.addChild(actionBlock());
			}
			finally
			{
				asComputedBody = false;
			}
			Tok close = toks.get(pos - 1);
			// endLineReplaceInfo marks the closing brace of the computing actions.
			n.addMeta("endLineReplaceInfo", close.line + ":" + close.offset);
			endLine(n, expect(";"));
			// A null replacement marks the macro as computed.
			registerMacro(n, null);
			if (parser != null && parser.getAsComputedExecutionProvider() != null)
			{
				// registerMacro just appended it, so it is the last one.
				Macro m = macros.get(macros.size() - 1);
				// the placeholders' names, and the separator of a repeated one (element... or element SEPARATOR...)
				List<String> names = new ArrayList<>();
				List<String> separators = new ArrayList<>();
				// Worked example: the pattern "add <a'exp>, <b'exp>..." gives the names a and b
				// with the separators null and "" (b repeats without a separator).
				for (int k = 0; k < m.elements.size(); k++)
				{
					if (m.elements.get(k).length == 2)
					{
						names.add(m.elements.get(k)[0]);
						separators.add(separator(m.elements, k, m.elements.size()));
					}
				}
				try
				{
					parser.getAsComputedExecutionProvider().define(m.name, m.kind, n, names.toArray(new String[0]), separators.toArray(new String[0]));
				}
				catch (RuntimeException e)
				{
					// a use is then not expanded
				}
			}
			return n;
		}
		Tok open = expect("{");
		pos--;
		// The braces of the replacement must balance; the text between them is kept unparsed.
		if (!skipGroup())
		{
			throw error(open, "'{' is not closed");
		}
		Tok close = toks.get(pos - 1);
		// Worked example: "as { print 1; }" keeps " print 1; " as the replacement.
		String replacement = content.substring(open.offset - offsetBase + 1, close.offset - offsetBase);
		n.addChild(node(REPLACEMENT, replacement, open));
		n.addMeta("endLineReplaceInfo", close.line + ":" + close.offset);
		endLine(n, expect(";"));
		registerMacro(n, replacement);
		return n;
	}

	/** Adds the macro the define ... as statement defines (the replacement null when it is computed). */
	private void registerMacro(EAST define, String replacement)
	{
		// The children of the DEFINE_NAME node are the name ID and the kind ID.
		AST name = define.getFirstChild().getFirstChild();
		AST pattern = define.getFirstChild().getNextSibling();
		// A before clause only shifts where the pattern string is found; the new macro is still
		// appended after all others.
		if (pattern.getType() == DEFINE_BEFORE)
		{
			pattern = pattern.getNextSibling();
		}
		// Kept in definition order; userDefined tries the macros newest first.
		macros.add(new Macro(name.getText(), name.getNextSibling().getText(), patternElements(pattern.getText()), replacement));
	}

	/** A macro: its name, its kind (statement, struct_member, action, ...), its pattern and its replacement. */
	static final class Macro
	{
		final String name;
		final String kind;
		/** The pattern's elements: {literal} or {placeholder name, placeholder kind}. */
		final List<String[]> elements;
		/**
		 * null for a macro computed by as_computed code.
		 */
		final String replacement;

		Macro(String name, String kind, List<String[]> elements, String replacement)
		{
			this.name = name;
			this.kind = kind;
			this.elements = elements;
			this.replacement = replacement;
		}
	}

	/**
	 * Makes this parser read and add to the given defines and macros, those of the modules loaded before it.
	 */
	EModuleParser share(Set<String> loadDefines, List<Macro> loadMacros)
	{
		// Replaces this parser's own sets, so it must be called before parsing; new defines and
		// macros then land in the shared ones.
		defines = loadDefines;
		macros = loadMacros;
		return this;
	}

	/** Makes this parser expand the uses of macros defined as computed with the provider of the given parser. */
	EModuleParser computing(EParser loadParser)
	{
		// Without this, uses of computed macros become AS_COMPUTED nodes with no expansion.
		parser = loadParser;
		return this;
	}

	/**
	 * The elements of a macro pattern string: its tokens, &lt;name'kind&gt; (or &lt;kind&gt;) as one placeholder; [, ], (, ),
	 * | and ... (a repeat of the element before, with the literal before it as separator) as {syntax, "", ""}.
	 */
	private List<String[]> patternElements(String pattern)
	{
		// The pattern token keeps its quotes, which are cut off here; the inside is tokenized as
		// code by a throw-away parser whose error list goes nowhere.
		EModuleParser tokens = new EModuleParser(fileName, pattern.length() > 1 ? pattern.substring(1, pattern.length() - 1) : "", false, false,
				new ArrayList<>());
		tokens.tokenize(true, 0, 0);
		List<String[]> elements = new ArrayList<>();
		List<Tok> t = tokens.toks;
		// Worked example: "print <x'exp> [with <y'exp>]" gives print, {x, exp}, [, with, {y, exp},
		// ].
		for (int i = 0; t.get(i).kind != 'e'; i++)
		{
			// The short form <exp> uses the same word as both name and kind.
			if (t.get(i).text.equals("<") && t.get(i + 1).kind != 'e' && t.get(i + 2).text.equals(">"))
			{
				elements.add(new String[] { t.get(i + 1).text, t.get(i + 1).text });
				i += 2;
			}
			else if (t.get(i).text.equals("<") && t.get(i + 1).kind == 'i' && t.get(i + 2).text.equals("'") && t.get(i + 4).text.equals(">"))
			{
				elements.add(new String[] { t.get(i + 1).text, t.get(i + 3).text });
				i += 4;
			}
			else if (t.get(i).text.equals("\\") && t.get(i + 1).kind != 'e')
			{
				// \[ and the like: the character itself
				elements.add(new String[] { t.get(++i).text });
			}
			else if (t.get(i).text.equals("..") && t.get(i + 1).text.equals("."))
			{
				// The tokenizer splits ... into .. and .; the two are joined back into one repeat
				// mark.
				elements.add(new String[] { "...", "", "" });
				i++;
			}
			else if (t.get(i).kind == 'p' && List.of("[", "]", "(", ")", "|").contains(t.get(i).text))
			{
				// [optional], (alternative | ...): the pattern's syntax
				elements.add(new String[] { t.get(i).text, "", "" });
			}
			else
			{
				elements.add(new String[] { t.get(i).text });
			}
		}
		return elements;
	}

	/** Reads the expansion of a macro with a parser over its text (in braces): a block of statements, members, ... */
	private interface ExpansionReader
	{
		EAST read(EModuleParser expansion) throws EToolsException;
	}

	/** Whether the macro matched is an exp macro (its last exp placeholder takes an expression). */
	private boolean inExpression;

	/** The macros being expanded (a macro is not expanded again inside its own expansion). */
	private final List<Macro> expanding = new ArrayList<>();

	/**
	 * A use of a macro of the given kind ending with ';' at the current token, or null with nothing read
	 * when none matches (the latest defined is tried first): a node of the given type over the macro's
	 * DEFINE_NAME, the REPLACEMENT_TERM_LIST (PATTERN and REPLACEMENT of each placeholder) and the
	 * expansion, the replacement with the placeholders' texts put in, read by the reader; meta
	 * expand.text holds the expanded text. A use of a macro defined as computed is expanded to the text the
	 * provider computes (the groups 1, 2, ... its placeholders' texts); when none is computed it is the
	 * AS_COMPUTED_ node of the given type (asComputed) without expansion.
	 */
	private EAST userDefined(String kind, int type, ExpansionReader reader) throws EToolsException
	{
		return userDefined(kind, type, reader, true);
	}

	/** The node type of a use of a macro defined as computed, for the node type of a use of one defined as text. */
	private static int asComputed(int type)
	{
		// Any kind not listed maps to the type kind.
		switch (type)
		{
			case USER_DEFINED_STATEMENT:
				return AS_COMPUTED_USER_DEFINED_STATEMENT;
			case USER_DEFINED_STRUCT_MEMBER:
				return AS_COMPUTED_USER_DEFINED_STRUCT_MEMBER;
			case USER_DEFINED_ACTION:
				return AS_COMPUTED_USER_DEFINED_ACTION;
			case USER_DEFINED_EXPRESSION:
				return AS_COMPUTED_USER_DEFINED_EXPRESSION;
			case USER_DEFINED_COVER_ITEM:
				return AS_COMPUTED_USER_DEFINED_COVER_ITEM;
			case USER_DEFINED_CONSTRAINT:
				return AS_COMPUTED_USER_DEFINED_CONSTRAINT;
			default:
				return AS_COMPUTED_USER_DEFINED_TYPE;
		}
	}

	/** A use of a macro as above; with terminated false (a type) no ';' follows it. */
	private EAST userDefined(String kind, int type, ExpansionReader reader, boolean terminated) throws EToolsException
	{
		Tok first = peek();
		int start = pos;
		// Newest first, so a later definition hides an older one with a matching pattern.
		for (int i = macros.size() - 1; i >= 0; i--)
		{
			Macro m = macros.get(i);
			// A macro being expanded is not tried inside its own expansion, which stops endless
			// recursion.
			if (!m.kind.equals(kind) || expanding.contains(m))
			{
				continue;
			}
			// Set for each try, so matchElement knows whether an exp placeholder may take a whole
			// expression.
			inExpression = kind.equals("exp");
			List<String[]> terms = matchMacro(m);
			// A use with terminated set must end at a ';'; otherwise the next macro is tried from
			// the same token.
			if (terms == null || terminated && !at(";"))
			{
				pos = start;
				continue;
			}
			String replacement = m.replacement;
			// Computed macros run only with a provider; without one the use stays an unexpanded
			// AS_COMPUTED node.
			if (replacement == null && parser != null && parser.getAsComputedExecutionProvider() != null)
			{
				// the computed text: the placeholders' texts are the groups 1, 2, ...
				EModuleLexer lexer = new EModuleLexer(parser, fileName, null);
				lexer.setLine(first.line);
				for (int k = 0; k < terms.size(); k++)
				{
					// Each placeholder's text becomes group "1", "2", ... in pattern order, at the
					// line of the use.
					lexer.setGroup(String.valueOf(k + 1), new EGroup(terms.get(k)[1], first.line, 0, 1, terms.get(k)[1].length(), false));
				}
				try
				{
					replacement = parser.getAsComputedExecutionProvider().execute(m.name, m.kind, lexer);
				}
				catch (RejectMatchException e)
				{
					// The provider turned the match down, so the next macro is tried.
					pos = start;
					continue;
				}
				catch (Exception e)
				{
					// Any other failure counts as not computed.
					replacement = null;
				}
				// "" (or the exp marker) when it could not be computed; the text ends with ';', which an exp or type does not take
				replacement = replacement == null || replacement.isEmpty() || replacement.startsWith(AsComputedProcessor.DVT_EXP_EVALUATE_FAIL_PREFIX) ? null
						: terminated ? replacement : replacement.substring(0, replacement.length() - 1);
			}
			// The node text is the use as written, without its ';'; the node type tells whether it
			// was expanded.
			EAST n = node(replacement == null ? asComputed(type) : type, textFrom(first), first);
			EAST name = node(DEFINE_NAME, "<", first);
			name.addChild(node(ID, m.name, first));
			name.addChild(node(ID, m.kind, first));
			n.addChild(name);
			EAST list = node(REPLACEMENT_TERM_LIST, "", first);
			for (String[] term : terms)
			{
				EAST t = node(REPLACEMENT_TERM, term[1], first);
				t.addChild(node(PATTERN, term[0], first));
				t.addChild(node(REPLACEMENT, term[1], first));
				list.addChild(t);
			}
			n.addChild(list);
			// An unexpanded use gets no expansion child, but its ';' is still consumed.
			if (replacement == null)
			{
				endLine(n, terminated ? expect(";") : toks.get(pos - 1));
				return n;
			}
			// A text macro has its placeholders filled in by expand; a computed one has already
			// returned the final text.
			String text = m.replacement == null ? replacement : expand(m, terms, textFrom(first));
			// Wrapped in braces so the reader reads the expansion as one block; the nested parser
			// shares defines, macros and errors, so whatever the expansion defines stays defined.
			EModuleParser expansion = new EModuleParser(fileName, "{" + text + "}", strict, multipleErrors, errors).share(defines, macros).computing(parser);
			// The nested parser inherits the macros already being expanded, plus this one.
			expansion.expanding.addAll(expanding);
			expansion.expanding.add(m);
			expansion.slnMode = slnMode;
			// Offsets in the expansion count from its own text, not the file: the -1 puts the
			// wrapping '{' at -1 and the first replaced character at 0. Lines start at the line of
			// the use.
			expansion.offsetBase = -1;
			expansion.tokenize(true, first.line, -1);
			// An error inside the expansion propagates to the caller of userDefined.
			n.addChild(reader.read(expansion));
			n.addMeta("expand.text", text);
			endLine(n, terminated ? expect(";") : toks.get(pos - 1));
			return n;
		}
		// No macro of this kind matched, and pos is back at first.
		return null;
	}

	/**
	 * Matches the pattern of the macro at the current token: the texts of its placeholders as {name,
	 * text}, the tokens read; null, nothing read, when it does not match. A name or num placeholder
	 * takes one token, a block one {} group (its text without the braces), any other the tokens up to
	 * a literal of the pattern that may come next or the ';'. Optional parts, alternatives and repeats
	 * match greedily (the first that matches is kept); a repeated placeholder's text is the whole list.
	 */
	private List<String[]> matchMacro(Macro m)
	{
		int start = pos;
		List<String[]> terms = new ArrayList<>();
		if (!matchElements(m.elements, 0, m.elements.size(), terms))
		{
			pos = start;
			return null;
		}
		return terms;
	}

	/** Matches the pattern elements from k up to end, adding to terms; false when they do not match. */
	private boolean matchElements(List<String[]> elements, int k, int end, List<String[]> terms)
	{
		for (; k < end; k++)
		{
			int element = k;
			String[] e = elements.get(k);
			Tok from = peek();
			int count = terms.size();
			// For a group, last is the index of its closer, so the whole group is one element
			// here.
			int last = syntax(e, "[") || syntax(e, "(") ? closer(elements, k) : k;
			if (!matchElement(elements, element, last, terms))
			{
				return false;
			}
			// Worked example: "<x'name>..." gives the separator "", and "<x'name> , ..." gives
			// ","; anything else gives null.
			String separator = separator(elements, last, end);
			// k moves onto the ... mark, and the loop's k++ steps past it.
			k = separator == null ? last : last + (separator.isEmpty() ? 1 : 2);
			while (separator != null)
			{
				int again = pos;
				// Repeats while the separator and the element match again and something was read.
				// No progress (an optional group matching nothing) stops the loop, and pos goes
				// back to before the failed separator.
				if (!separator.isEmpty() && !accept(separator) || !matchElement(elements, element, last, terms) || pos == again)
				{
					pos = again;
					break;
				}
			}
			// A repeated placeholder yields one term holding the whole source text: "<x'name>..."
			// used as "a b c;" gives {x, "a b c"}.
			if (separator != null && e.length == 2)
			{
				terms.subList(count, terms.size()).clear();
				terms.add(new String[] { e[0], textFrom(from) });
			}
		}
		return true;
	}

	/** The separator of the element (up to last) repeated by a ... before end: "" for element..., SEPARATOR for element SEPARATOR...; null when not repeated. */
	private static String separator(List<String[]> elements, int last, int end)
	{
		return last + 1 < end && syntax(elements.get(last + 1), "...") ? ""
				: last + 2 < end && elements.get(last + 1).length == 1 && syntax(elements.get(last + 2), "...") ? elements.get(last + 1)[0] : null;
	}

	private static boolean syntax(String[] element, String text)
	{
		// Length 3 marks pattern syntax; placeholders have length 2 and literals length 1.
		return element.length == 3 && element[0].equals(text);
	}

	/** The index of the ] or ) closing the group opened at k (the last element when none does). */
	private static int closer(List<String[]> elements, int k)
	{
		int depth = 0;
		for (int j = k; j < elements.size(); j++)
		{
			String[] e = elements.get(j);
			// Worked example: for [, a, (, b, ), ] starting at 0, the depth returns to 0 at index
			// 5.
			depth += syntax(e, "[") || syntax(e, "(") ? 1 : syntax(e, "]") || syntax(e, ")") ? -1 : 0;
			if (depth == 0)
			{
				return j;
			}
		}
		// An unclosed group runs to the end of the pattern.
		return elements.size() - 1;
	}

	/** Matches the element at k (a group up to last): a literal, a placeholder, [optional] or (alternative | ...). */
	private boolean matchElement(List<String[]> elements, int k, int last, List<String[]> terms)
	{
		String[] e = elements.get(k);
		Tok from = peek();
		if (e.length == 3)
		{
			int start = pos;
			int count = terms.size();
			int depth = 0;
			// The group is cut at top-level | into alternatives, each matched from start in turn;
			// the closer at last ends the final one. For "( a | b )" that is [a] and then [b].
			for (int alternative = k + 1, j = k + 1; j <= last; j++)
			{
				String[] g = elements.get(j);
				if (j < last && (syntax(g, "[") || syntax(g, "(")))
				{
					depth++;
				}
				else if (j < last && (syntax(g, "]") || syntax(g, ")")))
				{
					depth--;
				}
				else if (j == last || depth == 0 && syntax(g, "|"))
				{
					if (matchElements(elements, alternative, j, terms))
					{
						return true;
					}
					// A failed alternative is undone before the next one is tried.
					pos = start;
					terms.subList(count, terms.size()).clear();
					alternative = j + 1;
				}
			}
			// When no alternative matched, an optional [ ] group still succeeds having read
			// nothing, while a ( ) group fails.
			return syntax(e, "[");
		}
		if (e.length == 1)
		{
			// Literal words and punctuation are matched with accept, which never matches a string
			// token.
			return accept(e[0]);
		}
		String value;
		// name takes one identifier token, and num one number token.
		if (e[1].equals("name") || e[1].equals("num"))
		{
			if (from.kind != (e[1].equals("name") ? 'i' : 'n'))
			{
				return false;
			}
			value = next().text;
		}
		else if (e[1].equals("block"))
		{
			// block takes one {} group, and the braces are stripped from its text.
			if (!at("{"))
			{
				return false;
			}
			skipGroup();
			value = textFrom(from);
			value = value.substring(1, value.length() - 1);
		}
		else if (inExpression && e[1].equals("exp") && stops(elements, k).size() == 1 && expressionExtent())
		{
			// the last placeholder of an exp macro used in an expression: the expression that follows
			value = textFrom(from);
		}
		else
		{
			// Worked example: for "check <x'exp> is <y'exp>" used as "check a[1] is 3;", x reads
			// a[1] and stops before is, and y stops before the ';'.
			Set<String> stops = stops(elements, k);
			int depth = 0;
			// Only stops at bracket depth 0 and outside strings count, so "f(a; b)" or a string
			// containing is does not end the text early.
			while (peek().kind != 'e' && !(depth == 0 && (stops.contains(peek().text) && peek().kind != 's')))
			{
				Tok t = next();
				if (t.kind == 'p' && (t.text.equals("{") || t.text.equals("(") || t.text.equals("[")))
				{
					depth++;
				}
				else if (t.kind == 'p' && (t.text.equals("}") || t.text.equals(")") || t.text.equals("]")) && --depth < 0)
				{
					// A closer with no opener in the text belongs to the enclosing code and is
					// given back.
					pos--;
					break;
				}
			}
			// An empty text does not match.
			if (peek() == from)
			{
				return false;
			}
			value = textFrom(from);
		}
		terms.add(new String[] { e[0], value });
		return true;
	}

	/** Whether an expression is read at the current token (nothing read when none is). */
	private boolean expressionExtent()
	{
		// Reads a trial expression; on failure pos is restored and the exception is dropped.
		int start = pos;
		try
		{
			expression();
			return true;
		}
		catch (EToolsException e)
		{
			pos = start;
			return false;
		}
	}

	/** The literals of the pattern that may come right after the element at k, and ';'. */
	private static Set<String> stops(List<String[]> elements, int k)
	{
		// ";" always stops a placeholder.
		Set<String> stops = new HashSet<>(List.of(";"));
		int depth = 0;
		boolean first = true;
		// Worked example: after <x'exp> in "<x'exp> [with <y'exp>] done" the stops are ;, with and
		// done. The first literal of each optional group is added, and the first element at depth
		// 0 ends the search.
		for (int j = k + 1; j < elements.size(); j++)
		{
			String[] e = elements.get(j);
			if (syntax(e, "[") || syntax(e, "("))
			{
				depth++;
			}
			else if (syntax(e, "|") && depth == 0)
			{
				// the end of the alternative: what follows its group
				for (int open = 1; open > 0 && j + 1 < elements.size(); )
				{
					String[] g = elements.get(++j);
					open += syntax(g, "[") || syntax(g, "(") ? 1 : syntax(g, "]") || syntax(g, ")") ? -1 : 0;
				}
				// Step back so the loop's j++ lands on the closer; with depth 1 it brings the
				// depth back to 0, so what follows the group is added.
				j--;
				depth = 1;
				continue;
			}
			else if (syntax(e, "]") || syntax(e, ")"))
			{
				depth = Math.max(0, depth - 1);
			}
			else if (e.length < 3)
			{
				if (first && e.length == 1)
				{
					stops.add(e[0]);
				}
				// An element outside any group ends the search, since nothing after it can come
				// next.
				if (depth == 0)
				{
					return stops;
				}
				first = false;
				continue;
			}
			first = true;
		}
		return stops;
	}

	/** The replacement of the macro with &lt;name'kind&gt;, &lt;name&gt; and &lt;N&gt; (the Nth placeholder, 0 the whole use) put in. */
	private static String expand(Macro m, List<String[]> terms, String use)
	{
		// Placeholders in the replacement are <name> or <name'kind>; only the name counts.
		java.util.regex.Matcher placeholder = java.util.regex.Pattern.compile("<(\\w+)(?:'\\w+)?>").matcher(m.replacement);
		StringBuilder out = new StringBuilder();
		while (placeholder.find())
		{
			String key = placeholder.group(1);
			String value = null;
			if (key.chars().allMatch(Character::isDigit))
			{
				int index = Integer.parseInt(key);
				// Digits pick a term by position, 0 being the whole use; an out-of-range number
				// keeps the placeholder text.
				value = index == 0 ? use : index <= terms.size() ? terms.get(index - 1)[1] : null;
			}
			// A term with this name overrides the positional pick; with several terms of the same
			// name, the last one wins.
			for (String[] term : terms)
			{
				if (term[0].equals(key))
				{
					value = term[1];
				}
			}
			// quoteReplacement keeps $ and \ in the texts literal; an unknown placeholder stays as
			// written.
			placeholder.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(value != null ? value : placeholder.group()));
		}
		placeholder.appendTail(out);
		return out.toString();
	}

	/** &lt;name'kind&gt; */
	private EAST defineName(Tok at) throws EToolsException
	{
		EAST name = node(DEFINE_NAME, "<", expect("<"));
		name.addChild(id(identifierToken()));
		expect("'");
		name.addChild(id(identifierToken()));
		expect(">");
		return name;
	}

	private EAST typeStatement() throws EToolsException
	{
		Tok first = next();
		EAST n = node(TYPE_STATEMENT, "type", first);
		n.addChild(id(identifierToken()));
		expect(":");
		Tok typeStart = peek();
		n.addChild(type());
		// Meta type keeps the type as written.
		n.addMeta("type", textFrom(typeStart));
		endLine(n, expect(";"));
		return n;
	}

	/** sequence NAME [using option = type, ...]; (item, created_kind, created_driver, sequence_type, ...) */
	private EAST sequenceStatement(boolean template) throws EToolsException
	{
		Tok first = next();
		EAST n = node(template ? SEQUENCE_TEMPLATE_STATEMENT : SEQUENCE_STATEMENT, "sequence", first);
		n.addChild(id(identifierToken()));
		if (template)
		{
			templateParameters(n);
		}
		// Each option is NAME = type.
		if (at("using"))
		{
			EAST using = node(USING, "using", next());
			do
			{
				Tok option = identifierToken();
				EAST o = node(OPTION_TYPE, option.text, option);
				o.addChild(id(option));
				expect("=");
				o.addChild(type());
				using.addChild(o);
			}
			while (accept(","));
			n.addChild(using);
		}
		endLine(n, expect(";"));
		return n;
	}

	/** Whether the 'path' read is the one a verilog function or task member declares. */
	private boolean hdlDeclaration;

	/**
	 * The HDL statements and members: verilog import FILE; verilog time N / N; vhdl time N; verilog |
	 * vhdl code { "text"; ... }; vhdl object 'path'; verilog variable | vhdl driver | vhdl function |
	 * vhdl procedure 'path' [using option, ...]; verilog function 'path' (NAME : width, ...) : width; verilog task 'path'
	 * (NAME : width [: direction], ...);
	 */
	private EAST hdlMember() throws EToolsException
	{
		// verilog or vhdl, then a kind word; the kinds each language allows are checked below.
		Tok first = next();
		boolean verilog = first.text.equals("verilog");
		Tok kind = identifierToken();
		EAST n;
		switch (kind.text)
		{
			case "import":
				if (!verilog)
				{
					throw error(kind, "verilog import expected");
				}
				n = node(VERILOG_IMPORT_STATEMENT, "verilog import", first);
				Tok fileStart = peek();
				// The file is kept as raw text up to the ';'.
				while (!at(";") && peek().kind != 'e')
				{
					next();
				}
				n.addChild(node(V_FILE, textFrom(fileStart), fileStart));
				break;
			case "time":
				n = node(verilog ? VERILOG_TIME_STATEMENT : VHDL_TIME_STATEMENT, first.text + " time", first);
				// unary rather than expression, so the '/' of "verilog time 1 ns / 1 ps" separates
				// the two values instead of being read as a division.
				n.addChild(unary());
				if (verilog)
				{
					expect("/");
					n.addChild(unary());
				}
				break;
			case "code":
			{
				n = node(verilog ? VERILOG_CODE : VHDL_CODE, first.text + " code", first);
				EAST lines = node(EXPR_LIST, "{", expect("{"));
				// The lines are strings separated by ';' or ','.
				while (!accept("}"))
				{
					if (!accept(";") && !accept(","))
					{
						lines.addChild(expression());
					}
				}
				n.addChild(lines);
				break;
			}
			case "object":
				if (verilog || !at("'"))
				{
					throw error(kind, "vhdl object 'path' expected");
				}
				n = node(VHDL_OBJECT, "vhdl object", first);
				n.addChild(primary());
				break;
			case "variable":
			case "driver":
			case "function":
			case "procedure":
			case "task":
			{
				// 0 marks a kind the language does not have, such as verilog driver or vhdl task.
				int type = verilog ? (kind.text.equals("variable") ? VERILOG_VARIABLE : kind.text.equals("function") ? VERILOG_FUNCTION
						: kind.text.equals("task") ? VERILOG_TASK : 0)
						: (kind.text.equals("driver") ? VHDL_DRIVER : kind.text.equals("function") ? VHDL_FUNCTION
								: kind.text.equals("procedure") ? VHDL_PROCEDURE : 0);
				if (type == 0 || !at("'"))
				{
					throw error(kind, first.text + " " + kind.text + " is no HDL member");
				}
				n = node(type, first.text + " " + kind.text, first);
				// the path of a verilog function or task is followed by its parameters, not called
				hdlDeclaration = type == VERILOG_FUNCTION || type == VERILOG_TASK;
				try
				{
					n.addChild(primary());
				}
				finally
				{
					// Reset even on error, so later 'name'(...) uses are read as calls again.
					hdlDeclaration = false;
				}
				if (type == VERILOG_FUNCTION || type == VERILOG_TASK)
				{
					boolean task = type == VERILOG_TASK;
					EAST parameters = node(task ? VERILOG_TASK_PARAMETER_LIST : VERILOG_FUNCTION_PARAMETER_LIST, "(", expect("("));
					while (!accept(")"))
					{
						Tok name = identifierToken();
						EAST parameter = node(task ? VERILOG_TASK_PARAMETER : VERILOG_FUNCTION_PARAMETER, name.text, name);
						parameter.addChild(id(name));
						expect(":");
						parameter.addChild(unary());
						if (accept(":"))
						{
							Tok direction = identifierToken();
							// Anything but input or output counts as inout; only tasks keep the
							// direction node.
							int directionType = direction.text.equals("input") ? IN : direction.text.equals("output") ? OUT : INOUT;
							if (task)
							{
								parameter.addChild(node(directionType, direction.text, direction));
							}
						}
						parameters.addChild(parameter);
						// The comma between parameters is optional.
						accept(",");
					}
					n.addChild(parameters);
					if (!task)
					{
						expect(":");
						n.addChild(unary());
					}
				}
				else if (at("using"))
				{
					n.addChild(usingOptions());
				}
				break;
			}
			default:
				throw error(kind, first.text + " " + kind.text + " is not supported");
		}
		endLine(n, expect(";"));
		return n;
	}

	/** routine NAME (parameters) [: result type] [is C routine c_name]; a global method written in C. */
	private EAST cRoutineStatement() throws EToolsException
	{
		Tok first = next();
		EAST n = node(C_ROUTINE_STATEMENT, "routine", first);
		n.addChild(id(identifierToken()));
		parametersAndResult(n);
		if (accept("is"))
		{
			expect("C");
			expect("routine");
			n.addChild(id(identifierToken()));
		}
		endLine(n, expect(";"));
		return n;
	}

	/** method_type NAME (parameters) [: result type] [@event]; the type of method ports. */
	private EAST methodTypeStatement() throws EToolsException
	{
		Tok first = next();
		EAST n = node(METHOD_TYPE_STATEMENT, "method_type", first);
		n.addChild(id(identifierToken()));
		parametersAndResult(n);
		if (accept("@"))
		{
			Tok eventStart = peek();
			n.addChild(postfix(primary()));
			n.addMeta("event", textFrom(eventStart));
		}
		endLine(n, expect(";"));
		return n;
	}

	/** [template] struct | unit NAME [of (template parameters)] [like base] [implementing interfaces] { members }; */
	private EAST structStatement(boolean template) throws EToolsException
	{
		Tok first = next();
		boolean unit = first.text.equals("unit");
		EAST n = node(template ? (unit ? UNIT_TEMPLATE_STATEMENT : STRUCT_TEMPLATE_STATEMENT) : (unit ? UNIT_STATEMENT : STRUCT_STATEMENT), first.text,
				first);
		n.addChild(id(identifierToken()));
		if (template)
		{
			templateParameters(n);
		}
		if (at("like"))
		{
			EAST like = node(LIKE, "like", next());
			like.addChild(type());
			n.addChild(like);
		}
		if (at("implementing"))
		{
			n.addChild(implementing());
		}
		n.addChild(memberBlock());
		endLine(n, expect(";"));
		return n;
	}

	/**
	 * of (&lt;name'type&gt; [= type], &lt;name'exp&gt; [: type] [= expression], ...) of a template: a
	 * TEMPLATE_PARAM_TYPE or TEMPLATE_PARAM_EXPR (named by the parameter as written) per parameter,
	 * added to the statement, over its default (the type of an expression parameter as TYPE_SPECIFIED).
	 */
	private void templateParameters(EAST statement) throws EToolsException
	{
		expect("of");
		expect("(");
		do
		{
			Tok start = peek();
			EAST parameter = templateParamName();
			// The kind is read off the text: "<T'type>" is a type parameter, while "<n'exp>" or a
			// bare "<n>" is an expression parameter.
			if (parameter.getText().endsWith("'type>"))
			{
				if (accept("="))
				{
					parameter.addChild(type());
				}
			}
			else
			{
				parameter.setType(TEMPLATE_PARAM_EXPR);
				if (accept(":"))
				{
					EAST specified = node(TYPE_SPECIFIED, ":", start);
					specified.addChild(type());
					parameter.addChild(specified);
				}
				if (accept("="))
				{
					parameter.addChild(expression());
				}
			}
			statement.addChild(parameter);
		}
		while (accept(","));
		expect(")");
	}

	/** &lt;name'kind&gt;: TEMPLATE_PARAM_TYPE named by the text as written (a template parameter and its uses). */
	private EAST templateParamName() throws EToolsException
	{
		Tok open = expect("<");
		StringBuilder text = new StringBuilder("<").append(identifierToken().text);
		if (accept("'"))
		{
			text.append("'").append(identifierToken().text);
		}
		expect(">");
		return node(TEMPLATE_PARAM_TYPE, text.append(">").toString(), open);
	}

	/** implementing NAME, ...: IMPLEMENTING over the interfaces' types. */
	private EAST implementing() throws EToolsException
	{
		EAST n = node(IMPLEMENTING, "implementing", next());
		do
		{
			n.addChild(type());
		}
		while (accept(","));
		return n;
	}

	/**
	 * [template] interface NAME [of (template parameters)] [implementing interfaces] { method
	 * declarations NAME (parameters) [: type]; ... };
	 */
	private EAST interfaceStatement(boolean template) throws EToolsException
	{
		Tok first = next();
		EAST n = node(template ? INTERFACE_TEMPLATE_STATEMENT : INTERFACE_STATEMENT, "interface", first);
		n.addChild(id(identifierToken()));
		if (template)
		{
			templateParameters(n);
		}
		if (at("implementing"))
		{
			n.addChild(implementing());
		}
		// The interface's own block is an INTERFACE_MEMBER_BLOCK; blocks of #ifdef branches inside
		// it are STRUCT_MEMBER_BLOCK.
		n.addChild(interfaceMemberBlock(node(INTERFACE_MEMBER_BLOCK, "{", expect("{"))));
		endLine(n, expect(";"));
		return n;
	}

	/** { method declarations NAME (parameters) [: type]; ... } of a preprocessor branch in an interface. */
	private EAST interfaceMemberBlock() throws EToolsException
	{
		return interfaceMemberBlock(node(STRUCT_MEMBER_BLOCK, "{", expect("{")));
	}

	/** Reads method declarations NAME (parameters) [: type]; up to the closing } into block. */
	private EAST interfaceMemberBlock(EAST block) throws EToolsException
	{
		// No end-of-code check is needed, because identifierToken throws on the end token.
		while (!accept("}"))
		{
			if (accept(";"))
			{
				continue;
			}
			if (at("#"))
			{
				block.addChild(preprocIf(PREPROC_IFDEF_STRUCT_MEMBER, PREPROC_IFNDEF_STRUCT_MEMBER, this::interfaceMemberBlock));
				continue;
			}
			Tok name = identifierToken();
			EAST method = node(METHOD_INTERFACE_MEMBER, "method", name);
			method.addChild(id(name));
			parametersAndResult(method);
			endLine(method, expect(";"));
			block.addChild(method);
		}
		return block;
	}

	private EAST extendStatement() throws EToolsException
	{
		Tok first = next();
		List<Tok> names = new ArrayList<>();
		// the field a name is a value of (RED'color), else null
		List<Tok> fields = new ArrayList<>();
		// Worked example: "extend RED'color FAST packet" gives the names RED, FAST and packet,
		// with the field color for RED; a quote followed by a name attaches that name to the word
		// before it.
		while (peek().kind == 'i' || at("'"))
		{
			if (!accept("'"))
			{
				names.add(next());
				fields.add(null);
			}
			else if (!names.isEmpty() && peek().kind == 'i')
			{
				fields.set(fields.size() - 1, next());
			}
		}
		if (names.isEmpty())
		{
			throw error(peek(), "name expected after extend");
		}
		// the extended type's name or PACKAGE::NAME
		EAST name = qualifiedType(names.get(names.size() - 1));
		// A ':' after the name means an enumerated type extension; a "::" has already been taken
		// by qualifiedType.
		if (at(":"))
		{
			// extend of an enumerated type: extend color : [BLUE];
			next();
			EAST n = node(EXTEND_TYPE_STATEMENT, "extend", first);
			n.addChild(name);
			Tok typeStart = peek();
			EAST items = enumItems();
			n.addMeta("type", textFrom(typeStart));
			n.addChild(items);
			endLine(n, expect(";"));
			return n;
		}
		EAST n = node(EXTEND_STRUCT_STATEMENT, "extend", first);
		EAST extendType = node(EXTEND_STRUCT_TYPE, "extend", first);
		// All words but the last are subtype qualifiers; the last one is the struct.
		for (int i = 0; i < names.size() - 1; i++)
		{
			EAST qualifier = node(STRUCT_QUALIFIER, names.get(i).text, names.get(i));
			qualifier.addChild(id(names.get(i)));
			if (fields.get(i) != null)
			{
				qualifier.addChild(id(fields.get(i)));
			}
			extendType.addChild(qualifier);
		}
		extendType.addChild(name);
		n.addChild(extendType);
		// the link up from a statement's first child (BitfieldsUtils reads the statement of a struct layer)
		extendType.setParent(n);
		n.addChild(memberBlock());
		endLine(n, expect(";"));
		return n;
	}

	// ---- members

	private EAST memberBlock() throws EToolsException
	{
		EAST block = items(STRUCT_MEMBER_BLOCK, this::member);
		expect("}");
		return block;
	}

	private EAST member() throws EToolsException
	{
		Tok first = peek();
		if (accept(";"))
		{
			return null;
		}
		EAST macro = userDefined("struct_member", USER_DEFINED_STRUCT_MEMBER, EModuleParser::memberBlock);
		if (macro != null)
		{
			return macro;
		}
		List<String> modifiers = new ArrayList<>();
		// A modifier word counts only when a name, ! or % follows, so "const : int" is a field
		// named const.
		while (peek().kind == 'i' && (at("const") || at("static") || at("private") || at("protected") || at("package") || at("final"))
				&& (peek(1).kind == 'i' || peek(1).text.equals("!") || peek(1).text.equals("%")))
		{
			modifiers.add(next().text);
		}
		// SLN members are looked for after the modifiers and before the e member keywords.
		if (slnMode && atSlnMember())
		{
			return slnMember(modifiers);
		}
		if (at("#"))
		{
			return preprocIf(PREPROC_IFDEF_STRUCT_MEMBER, PREPROC_IFNDEF_STRUCT_MEMBER, this::memberBlock);
		}
		if (at("when"))
		{
			return whenMember();
		}
		if (at("keep"))
		{
			return constraintMember();
		}
		// event NAME declares an event; event followed by ':' or '(' falls through to a field or
		// method named event.
		if (at("event") && peek(1).kind == 'i')
		{
			return eventMember(modifiers);
		}
		if (at("on") && peek(1).kind == 'i')
		{
			return onMember();
		}
		// expect or assume followed by ':' or '(' is a field or method of that name.
		if ((at("expect") || at("assume")) && !peek(1).text.equals(":") && !peek(1).text.equals("("))
		{
			return expectMember();
		}
		if (at("cover") && peek(1).kind == 'i')
		{
			return coverageMember();
		}
		if ((at("verilog") || at("vhdl")) && peek(1).kind == 'i')
		{
			return hdlMember();
		}
		if (at("attribute") && peek(1).kind == 'i' && peek(2).kind == 'i')
		{
			// attribute FIELD NAME = expression;
			EAST n = node(ATTRIBUTE_STRUCT_MEMBER, "attribute", next());
			n.addChild(id(next()));
			n.addChild(id(next()));
			expect("=");
			n.addChild(expression());
			endLine(n, expect(";"));
			return n;
		}
		// ! or % starts a field, and so does NAME : or NAME [ unless NAME is a member keyword.
		if (at("!") || at("%") || (peek().kind == 'i' && (peek(1).text.equals(":") || peek(1).text.equals("[")) && !isMemberKeyword(peek().text)))
		{
			return fieldMember(modifiers);
		}
		if (peek().kind == 'i' && peek(1).text.equals("(") && !isMemberKeyword(peek().text))
		{
			return methodMember(modifiers);
		}
		return unhandled(first, "member");
	}

	private static boolean isMemberKeyword(String text)
	{
		switch (text)
		{
			case "keep":
			case "cover":
			case "on":
			case "expect":
			case "assume":
			case "event":
			case "when":
				return true;
			default:
				return false;
		}
	}

	private EAST fieldMember(List<String> modifiers) throws EToolsException
	{
		Tok first = peek();
		EAST n = node(FIELD_STRUCT_MEMBER, "field", first);
		for (String modifier : modifiers)
		{
			n.addMeta(modifier, "");
		}
		// ! is accepted both before and after %, so "!%x" and "%!x" both set the two metas.
		if (accept("!"))
		{
			n.addMeta("not_generated", "");
		}
		if (accept("%"))
		{
			n.addMeta("physical", "");
		}
		if (accept("!"))
		{
			n.addMeta("not_generated", "");
		}
		n.addChild(id(identifierToken()));
		EAST size = null;
		// Worked example: "data[4] : list of byte" gives FIELD_TYPE over SIZED_LIST_TYPE, which
		// holds the size 4 and the list type.
		if (accept("["))
		{
			// name[size] : list of type: SIZED_LIST_TYPE over the size and the list type
			size = expression();
			expect("]");
		}
		expect(":");
		Tok typeStart = peek();
		EAST fieldType = node(FIELD_TYPE, "type", typeStart);
		if (size != null)
		{
			EAST sized = node(SIZED_LIST_TYPE, "[", typeStart);
			sized.addChild(size);
			sized.addChild(type());
			fieldType.addChild(sized);
		}
		else
		{
			fieldType.addChild(type());
		}
		n.addChild(fieldType);
		n.addMeta("type", textFrom(typeStart));
		// is instance is kept as a meta.
		if (at("is") && peek(1).text.equals("instance"))
		{
			next();
			next();
			n.addMeta("instance", "");
		}
		if (accept("="))
		{
			n.addChild(expression());
		}
		endLine(n, expect(";"));
		return n;
	}

	/**
	 * (parameters) [: result type] of a method: its PARAMETER_LIST and RESULT_TYPE children, with their texts
	 * as the metas args and result.
	 */
	private void parametersAndResult(EAST n) throws EToolsException
	{
		Tok argsStart = peek();
		n.addChild(parameterList());
		n.addMeta("args", textFrom(argsStart));
		// Metas args and result hold the source text; args includes the parentheses.
		if (accept(":"))
		{
			Tok resultStart = peek();
			EAST result = node(RESULT_TYPE, "result", resultStart);
			result.addChild(type());
			n.addChild(result);
			n.addMeta("result", textFrom(resultStart));
		}
	}

	private EAST methodMember(List<String> modifiers) throws EToolsException
	{
		Tok name = identifierToken();
		EAST n = node(METHOD_STRUCT_MEMBER, "method", name);
		for (String modifier : modifiers)
		{
			n.addMeta(modifier, "");
		}
		n.addChild(id(name));
		parametersAndResult(n);
		if (accept("@"))
		{
			Tok eventStart = peek();
			Tok event = identifierToken();
			// Only the last name of a dotted event such as @u.clk becomes the ID; meta event keeps
			// the whole text.
			while (accept("."))
			{
				event = identifierToken();
			}
			n.addChild(id(event));
			n.addMeta("event", textFrom(eventStart));
		}
		Tok is = expect("is");
		int kind = IS;
		if (accept("also"))
		{
			kind = IS_ALSO;
		}
		else if (accept("first"))
		{
			kind = IS_FIRST;
		}
		else if (accept("only"))
		{
			kind = IS_ONLY;
		}
		else if (accept("empty"))
		{
			kind = IS_EMPTY;
		}
		else if (accept("undefined"))
		{
			kind = IS_UNDEFINED;
		}
		else if (accept("inline"))
		{
			kind = accept("only") ? IS_INLINE_ONLY : IS_INLINE;
		}
		// layerKind is the token type of the is form, as a number.
		n.addMeta("layerKind", String.valueOf(kind));
		// is C routine turns the node into a C_METHOD_STRUCT_MEMBER, which gets no is node and no
		// body.
		if (kind == IS && at("C") && peek(1).text.equals("routine"))
		{
			// name(...) [: type] is C routine c_name; a C method: its name, parameters and result
			next();
			next();
			identifierToken();
			n.setType(C_METHOD_STRUCT_MEMBER);
			endLine(n, expect(";"));
			return n;
		}
		n.addChild(node(kind, "is", is));
		if (at("foreign") || at("dynamic"))
		{
			n.addChild(dynamicCRoutine());
		}
		else if (kind != IS_EMPTY && kind != IS_UNDEFINED)
		{
			// A body is required except after is empty and is undefined.
			if (!at("{"))
			{
				throw error(peek(), "'{' expected to begin the body of method " + name.text);
			}
			n.addChild(actionBlock());
		}
		endLine(n, expect(";"));
		return n;
	}

	/**
	 * [foreign] dynamic C routine [library:]name: DYNAMIC_C_ROUTINE over FOREIGN, C_LIBRARY (the
	 * library) and the routine's name, those given.
	 */
	private EAST dynamicCRoutine() throws EToolsException
	{
		EAST n = node(DYNAMIC_C_ROUTINE, "dynamic", peek());
		if (at("foreign"))
		{
			n.addChild(node(FOREIGN, "foreign", next()));
		}
		expect("dynamic");
		expect("C");
		expect("routine");
		// NAME: before the routine name is the library.
		if (peek().kind == 'i' && peek(1).text.equals(":"))
		{
			Tok library = next();
			next();
			n.addChild(node(C_LIBRARY, library.text, library));
		}
		if (peek().kind == 'i')
		{
			n.addChild(id(next()));
		}
		return n;
	}

	private EAST parameterList() throws EToolsException
	{
		EAST list = node(PARAMETER_LIST, "(", expect("("));
		while (!at(")") && peek().kind != 'e')
		{
			Tok start = peek();
			EAST parameter = node(PARAMETER, "parameter", start);
			Tok name = identifierToken();
			expect(":");
			// The BY_REF node is added before the name, so for a by-reference parameter the name
			// is the second child.
			if (at("*"))
			{
				// name : *type passes by reference
				parameter.addChild(node(BY_REF, "*", next()));
			}
			parameter.addChild(id(name));
			Tok typeStart = peek();
			parameter.addChild(type());
			parameter.addMeta("type", textFrom(typeStart));
			if (at("="))
			{
				EAST defaultValue = node(DEFAULT_VALUE, "=", next());
				Tok valueStart = peek();
				defaultValue.addChild(expression());
				parameter.addMeta("exp", textFrom(valueStart));
				parameter.addChild(defaultValue);
			}
			list.addChild(parameter);
			// Without a comma the list must end here.
			if (!accept(","))
			{
				break;
			}
		}
		expect(")");
		return list;
	}

	private EAST whenMember() throws EToolsException
	{
		Tok first = next();
		EAST n = node(WHEN_STRUCT_MEMBER, "when", first);
		EAST whenType = node(WHEN_TYPE, "when", first);
		List<Tok> names = new ArrayList<>();
		// the field a name is a value of (FAST'mode), else null
		List<Tok> fields = new ArrayList<>();
		// The same name and field scan as in extendStatement.
		while (peek().kind == 'i' || at("'"))
		{
			if (!accept("'"))
			{
				names.add(next());
				fields.add(null);
			}
			else if (!names.isEmpty() && peek().kind == 'i')
			{
				fields.set(fields.size() - 1, next());
			}
		}
		if (names.isEmpty())
		{
			throw error(peek(), "subtype expected after when");
		}
		// Worked example: "when RED packet" gives a qualifier RED and then the ID packet, while
		// "when RED" alone gives just the qualifier RED.
		int qualifiers = names.size() > 1 ? names.size() - 1 : 1;
		for (int i = 0; i < qualifiers; i++)
		{
			EAST qualifier = node(STRUCT_QUALIFIER, names.get(i).text, names.get(i));
			qualifier.addChild(id(names.get(i)));
			if (fields.get(i) != null)
			{
				qualifier.addChild(id(fields.get(i)));
			}
			whenType.addChild(qualifier);
		}
		if (names.size() > 1)
		{
			whenType.addChild(id(names.get(names.size() - 1)));
		}
		n.addChild(whenType);
		n.addChild(memberBlock());
		endLine(n, expect(";"));
		return n;
	}

	/** keep [name is [only]] [type] constraint; */
	private EAST constraintMember() throws EToolsException
	{
		Tok first = next();
		EAST n = node(CONSTRAINT_STRUCT_MEMBER, "keep", first);
		// keep NAME is [only] names the constraint; the IS or IS_ONLY node comes before the name
		// ID.
		if (peek().kind == 'i' && peek(1).text.equals("is") && peek(1).kind == 'i')
		{
			Tok name = next();
			Tok is = next();
			n.addChild(accept("only") ? node(IS_ONLY, "is only", is) : node(IS, "is", is));
			n.addChild(id(name));
		}
		if (at("type") && peek(1).kind == 'i')
		{
			// keep type ...: a type constraint, read as its expression
			next();
		}
		Tok bodyStart = peek();
		n.addChild(constraintExpression());
		// Meta body holds the constraint text.
		n.addMeta("body", textFrom(bodyStart));
		endLine(n, expect(";"));
		return n;
	}

	/**
	 * A constraint: soft expression (SOFT_EXPR), for each [(item)] [using index (i)] [using prev (p)]
	 * in list { constraints } (FOR_EACH_EXPR), all of { constraints } (ALL_OF_EXPR), gen (items) before
	 * (items) (GEN_BEFORE_EXPR), or an expression.
	 */
	private EAST constraintExpression() throws EToolsException
	{
		Tok first = peek();
		if (accept("soft"))
		{
			EAST n = node(SOFT_EXPR, "soft", first);
			n.addChild(expression());
			return n;
		}
		if (at("all") && peek(1).text.equals("of"))
		{
			EAST n = node(ALL_OF_EXPR, "all of", next());
			next();
			n.addChild(constraintList());
			return n;
		}
		if (at("gen") && peek(1).text.equals("("))
		{
			EAST n = node(GEN_BEFORE_EXPR, "gen", next());
			n.addChild(arguments());
			expect("before");
			n.addChild(arguments());
			return n;
		}
		if (!at("for") || !peek(1).text.equals("each"))
		{
			return expression();
		}
		EAST n = node(FOR_EACH_EXPR, "for each", next());
		next();
		// for each [(item)] [using index (i), prev (p)] in list { ... }: the names are declared in
		// ITEM_NAME, INDEX_NAME and PREV_NAME nodes.
		if (accept("("))
		{
			EAST name = node(ITEM_NAME, "name", peek());
			name.addChild(id(identifierToken()));
			n.addChild(name);
			expect(")");
		}
		// Further using clauses may follow after a comma.
		while (accept("using") || accept(","))
		{
			Tok kind = peek();
			boolean index = accept("index");
			if (!index)
			{
				expect("prev");
			}
			expect("(");
			EAST name = node(index ? INDEX_NAME : PREV_NAME, kind.text, peek());
			name.addChild(id(identifierToken()));
			n.addChild(name);
			expect(")");
		}
		expect("in");
		n.addChild(expression());
		n.addChild(constraintList());
		// The end is the '}' of its list, already read by constraintList.
		endLine(n, toks.get(pos - 1));
		return n;
	}

	/** { constraint; ... } as an EXPR_LIST, #ifdef / #ifndef blocks of constraints among them. */
	private EAST constraintList() throws EToolsException
	{
		EAST list = node(EXPR_LIST, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			// Separating ';' are optional here; any that occur are skipped.
			if (at("#"))
			{
				list.addChild(preprocIf(PREPROC_IFDEF_EXPRESSION, PREPROC_IFNDEF_EXPRESSION, this::constraintList));
			}
			else if (!accept(";"))
			{
				list.addChild(constraintExpression());
			}
		}
		endLine(list, expect("}"));
		return list;
	}

	/** event NAME [is [only] temporal expression]; the modifiers (private, static, ...) as metas. */
	private EAST eventMember(List<String> modifiers) throws EToolsException
	{
		Tok first = next();
		EAST n = node(EVENT_STRUCT_MEMBER, "event", first);
		for (String modifier : modifiers)
		{
			n.addMeta(modifier, "");
		}
		n.addChild(id(identifierToken()));
		if (at("is"))
		{
			Tok is = next();
			EAST body = accept("only") ? node(IS_ONLY, "is only", is) : node(IS, "is", is);
			body.addChild(temporalExpression());
			n.addChild(body);
		}
		endLine(n, expect(";"));
		return n;
	}

	/** on EVENT { actions }; the event a name or a field access (unit.event). */
	private EAST onMember() throws EToolsException
	{
		Tok first = next();
		EAST n = node(ON_EVENT_STRUCT_MEMBER, "on", first);
		// A single name directly followed by '{' is read as a plain ID; anything else is read as
		// an access chain such as u.clk.
		n.addChild(peek(1).text.equals("{") ? id(identifierToken()) : postfix(primary()));
		n.addChild(actionBlock());
		endLine(n, expect(";"));
		return n;
	}

	/**
	 * expect | assume [NAME is [only]] temporal expression [else dut_error(...) [{ }]]: the named or
	 * anonymous member (meta texp the expression's text).
	 */
	private EAST expectMember() throws EToolsException
	{
		Tok first = next();
		boolean expect = first.text.equals("expect");
		EAST n;
		Tok texpStart;
		// NAME is introduces a named member; otherwise the whole rest is the temporal expression.
		if (peek().kind == 'i' && peek(1).text.equals("is") && peek(1).kind == 'i')
		{
			n = node(expect ? NAMED_EXPECT_STRUCT_MEMBER : NAMED_ASSUME_STRUCT_MEMBER, first.text, first);
			n.addChild(id(next()));
			Tok is = next();
			EAST body = accept("only") ? node(IS_ONLY, "is only", is) : node(IS, "is", is);
			texpStart = peek();
			body.addChild(temporalExpression());
			n.addChild(body);
		}
		else
		{
			n = node(expect ? ANONYMOUS_EXPECT_STRUCT_MEMBER : ANONYMOUS_ASSUME_STRUCT_MEMBER, first.text, first);
			texpStart = peek();
			n.addChild(temporalExpression());
		}
		n.addMeta("texp", textFrom(texpStart));
		// else must be followed by dut_error or dut_errorf.
		if (accept("else"))
		{
			Tok failureStart = peek();
			EAST failure = keywordAction(failureStart);
			if (failure == null || failure.getType() != DUT_ERROR_ACTION && failure.getType() != DUT_ERRORF_ACTION)
			{
				throw error(failureStart, "dut_error expected after else");
			}
			n.addChild(failure);
		}
		endLine(n, expect(";"));
		return n;
	}

	/**
	 * cover NAME [(item == value)] [using option, ...] is [also] { item ...; cross ...; transition ...; }
	 * | is empty: COVERAGE_STRUCT_MEMBER over the name, the USING options and IS_EMPTY, IS_ALSO or IS
	 * over the COVER_INSTANCE (the instance an is also extends) and the COVER_ITEM_LIST.
	 */
	private EAST coverageMember() throws EToolsException
	{
		Tok first = next();
		EAST n = node(COVERAGE_STRUCT_MEMBER, "cover", first);
		n.addChild(id(identifierToken()));
		EAST instance = null;
		// A parenthesized instance is placed under the is or is also node; with is empty it is not
		// kept.
		if (at("("))
		{
			// cover NAME (item == value) is also: the extension of one instance of a per-instance cover
			instance = node(COVER_INSTANCE, "(", next());
			instance.addChild(expression());
			expect(")");
		}
		if (at("using"))
		{
			n.addChild(usingOptions());
		}
		Tok is = expect("is");
		if (accept("empty"))
		{
			n.addChild(node(IS_EMPTY, "is empty", is));
		}
		else
		{
			EAST body = accept("also") ? node(IS_ALSO, "is also", is) : node(IS, "is", is);
			if (instance != null)
			{
				body.addChild(instance);
			}
			body.addChild(coverItems());
			n.addChild(body);
		}
		endLine(n, expect(";"));
		return n;
	}

	/** { cover item; ... }: COVER_ITEM_LIST; an item in error is reported and skipped. */
	private EAST coverItems() throws EToolsException
	{
		EAST list = items(COVER_ITEM_LIST, this::coverItem);
		endLine(list, expect("}"));
		return list;
	}

	/**
	 * item NAME [: type = expression] [using ...]; | cross NAME, NAME, ... [using ...]; | transition
	 * NAME [using ...]; | a preprocessor test or a cover_item macro.
	 */
	private EAST coverItem() throws EToolsException
	{
		Tok first = peek();
		if (accept(";"))
		{
			return null;
		}
		EAST macro = userDefined("cover_item", USER_DEFINED_COVER_ITEM, EModuleParser::coverItems);
		if (macro != null)
		{
			return macro;
		}
		if (at("#"))
		{
			return preprocIf(PREPROC_IFDEF_COVER_ITEM, PREPROC_IFNDEF_COVER_ITEM, this::coverItems);
		}
		EAST n;
		switch (first.text)
		{
			case "item":
			{
				next();
				n = node(COVER_ITEM, "item", first);
				Tok name = identifierToken();
				// item NAME : type = expression gives a TYPE_SPECIFIED declaration over name, type
				// and value; a plain item NAME gives a TYPE_FROM_NAME over the name.
				if (accept(":"))
				{
					EAST declaration = node(TYPE_SPECIFIED, ":", name);
					declaration.addChild(id(name));
					Tok typeStart = peek();
					declaration.addChild(type());
					n.addMeta("type", textFrom(typeStart));
					expect("=");
					declaration.addChild(expression());
					n.addChild(declaration);
				}
				else
				{
					EAST declaration = node(TYPE_FROM_NAME, "item", name);
					declaration.addChild(id(name));
					n.addChild(declaration);
				}
				break;
			}
			case "cross":
			{
				next();
				n = node(COVER_CROSS, "cross", first);
				EAST items = node(CROSS_ITEM_LIST, "cross", peek());
				do
				{
					items.addChild(id(identifierToken()));
				}
				while (accept(","));
				n.addChild(items);
				break;
			}
			case "transition":
				next();
				n = node(COVER_TRANSITION, "transition", first);
				n.addChild(id(identifierToken()));
				break;
			default:
				throw error(first, "item, cross or transition expected instead of '" + describe(first) + "'");
		}
		if (at("using"))
		{
			n.addChild(usingOptions());
		}
		endLine(n, expect(";"));
		return n;
	}

	/**
	 * using [also] option, ... (of a cover, a cover item or an HDL member): USING or USING_ALSO over
	 * OPTION_TYPE (per_unit_instance = type), OPTION_RANGE_LIST (ranges = { range(...); ... }) and
	 * OPTION_EXPR (the option's name and its value: a name, a string or an expression) nodes.
	 */
	private EAST usingOptions() throws EToolsException
	{
		Tok using = next();
		EAST n = accept("also") ? node(USING_ALSO, "using also", using) : node(USING, "using", using);
		do
		{
			Tok key = identifierToken();
			// ranges and instance_ranges followed by '=' take a { range(...); ... } list.
			if ((key.text.equals("ranges") || key.text.equals("instance_ranges")) && accept("="))
			{
				// ranges = { range([0..3], "name"); ... }: OPTION_RANGE_LIST over an OPTION_RANGE per range (its arguments)
				EAST ranges = node(OPTION_RANGE_LIST, key.text, key);
				expect("{");
				while (!accept("}"))
				{
					if (!accept(";"))
					{
						EAST range = node(OPTION_RANGE, "range", expect("range"));
						range.addChild(arguments());
						ranges.addChild(range);
					}
				}
				n.addChild(ranges);
				// continue in a do-while jumps to its condition, so a ',' still leads on to the
				// next option.
				continue;
			}
			// per_unit_instance takes a type, a string is kept as a literal, and anything else is
			// an expression; an option without '=' is just its name.
			EAST option = node(key.text.equals("per_unit_instance") ? OPTION_TYPE : OPTION_EXPR, key.text, key);
			option.addChild(id(key));
			if (accept("="))
			{
				option.addChild(option.getType() == OPTION_TYPE ? type() : peek().kind == 's' ? node(STRING_LITERAL, next().text, toks.get(pos - 1))
						: expression());
			}
			n.addChild(option);
		}
		while (accept(","));
		return n;
	}

	// ---- SLN

	/** SLN mode (EParser.setSLNMode): the SLN statements and members below are read. */
	private boolean slnMode;

	/** Reads the module in SLN mode or not; answers this parser. */
	EModuleParser sln(boolean mode)
	{
		slnMode = mode;
		return this;
	}

	/** The number of abstract, macro and non_macro words from the current token on. */
	private int slnModifiers()
	{
		int k = 0;
		// Counts without consuming.
		while (peek(k).kind == 'i' && (peek(k).text.equals("abstract") || peek(k).text.equals("macro") || peek(k).text.equals("non_macro")))
		{
			k++;
		}
		return k;
	}

	/** Whether an SLN statement starts here: component, action or token NAME (after abstract / macro), const or function NAME. */
	private boolean atSlnStatement()
	{
		int k = slnModifiers();
		// const and function are SLN statements only without modifiers; component, action and
		// token are also SLN statements after modifiers.
		String word = peek(k).kind == 'i' ? peek(k).text : "";
		boolean named = peek(k + 1).kind == 'i';
		switch (word)
		{
			case "component":
			case "action":
			case "token":
				return named;
			case "const":
			case "function":
				return k == 0 && named;
			default:
				return false;
		}
	}

	private EAST slnStatement() throws EToolsException
	{
		switch (peek(slnModifiers()).text)
		{
			case "const":
				return slnConst();
			case "function":
				return slnFunction();
			default:
				return slnStruct();
		}
	}

	/**
	 * Whether an SLN member starts here: an action, a constraint, bind, compound, exec, child, input or
	 * output field, function, token default value, type or extend of an enumerated type (not a field of
	 * one of these names).
	 */
	private boolean atSlnMember()
	{
		int k = slnModifiers();
		Tok word = peek(k);
		Tok after = peek(k + 1);
		// The token right after the current one is checked for ':' and '(', so "action : int"
		// stays a field named action.
		if (word.kind != 'i' || peek(1).text.equals(":") || peek(1).text.equals("("))
		{
			return false;
		}
		// After modifiers, only an action declaration can follow.
		if (k > 0)
		{
			return word.text.equals("action") && after.kind == 'i';
		}
		switch (word.text)
		{
			case "action":
			case "child":
			case "input":
			case "output":
			case "function":
			case "type":
			case "exec":
				return after.kind == 'i';
			case "constraint":
			case "bind":
				return true;
			case "compound":
				return after.text.equals("{");
			case "token":
				return after.text.equals("default");
			case "extend":
				return after.kind == 'i' && peek(2).text.equals(":");
			default:
				return false;
		}
	}

	private EAST slnMember(List<String> modifiers) throws EToolsException
	{
		// child, input and output fall through to slnField.
		switch (peek(slnModifiers()).text)
		{
			case "action":
				return slnStruct();
			case "type":
				return typeStatement();
			case "extend":
				return extendStatement();
			case "function":
				return slnFunction();
			case "constraint":
				return slnConstraint();
			case "compound":
			{
				EAST n = node(SLN_COMPOUND, "compound", next());
				n.addChild(slnScdList());
				endLine(n, expect(";"));
				return n;
			}
			case "exec":
				return slnExec();
			case "bind":
			case "token":
			{
				// bind expression; token default value expression;
				Tok first = next();
				EAST n = node(first.text.equals("bind") ? SLN_BIND : SLN_TOKEN_DEFAULT_VALUE, first.text, first);
				if (n.getType() == SLN_TOKEN_DEFAULT_VALUE)
				{
					expect("default");
					expect("value");
				}
				n.addChild(expression());
				endLine(n, expect(";"));
				return n;
			}
			default:
				return slnField(modifiers);
		}
	}

	/** [abstract] [macro | non_macro] component | action | token NAME [like BASE] { members }; (abstract for a component or action, macro for an action) */
	private EAST slnStruct() throws EToolsException
	{
		Tok first = peek();
		Tok abstractTok = null;
		Tok macroTok = null;
		// non_macro is consumed but not kept.
		while (slnModifiers() > 0)
		{
			Tok modifier = next();
			if (modifier.text.equals("abstract"))
			{
				abstractTok = modifier;
			}
			else if (modifier.text.equals("macro"))
			{
				macroTok = modifier;
			}
		}
		Tok keyword = next();
		int type = keyword.text.equals("component") ? SLN_COMPONENT : keyword.text.equals("action") ? SLN_ACTION : SLN_TOKEN;
		// A token takes no modifier at all, and macro goes only with action, so "macro component
		// c" is an error.
		if ((abstractTok != null && type == SLN_TOKEN) || (macroTok != null && type != SLN_ACTION) || (first != keyword && type == SLN_TOKEN))
		{
			throw error(first, "'" + first.text + "' does not go with " + keyword.text);
		}
		EAST n = node(type, keyword.text, first);
		if (abstractTok != null)
		{
			n.addChild(node(SLN_ABSTRACT, "abstract", abstractTok));
		}
		if (macroTok != null)
		{
			n.addChild(node(SLN_MACRO, "macro", macroTok));
		}
		n.addChild(id(identifierToken()));
		if (at("like"))
		{
			EAST like = node(LIKE, "like", next());
			like.addChild(id(identifierToken()));
			n.addChild(like);
		}
		n.addChild(memberBlock());
		endLine(n, expect(";"));
		return n;
	}

	/** const NAME : type = value; */
	private EAST slnConst() throws EToolsException
	{
		EAST n = node(SLN_CONST_STATEMENT, "const", next());
		n.addChild(id(identifierToken()));
		expect(":");
		Tok typeStart = peek();
		EAST fieldType = node(FIELD_TYPE, "type", typeStart);
		fieldType.addChild(type());
		n.addChild(fieldType);
		n.addMeta("type", textFrom(typeStart));
		expect("=");
		n.addChild(expression());
		endLine(n, expect(";"));
		return n;
	}

	/** function NAME [(parameters)] [: type]; */
	private EAST slnFunction() throws EToolsException
	{
		EAST n = node(SLN_FUNCTION_STATEMENT, "function", next());
		n.addChild(id(identifierToken()));
		if (at("("))
		{
			n.addChild(parameterList());
		}
		if (at(":"))
		{
			EAST result = node(RESULT_TYPE, "result", next());
			result.addChild(type());
			n.addChild(result);
		}
		endLine(n, expect(";"));
		return n;
	}

	/** constraint NAME { expression; ... }; constraint [default [disable]] expression; */
	private EAST slnConstraint() throws EToolsException
	{
		Tok first = next();
		// NAME followed by '{' is a named constraint block; otherwise an optional default
		// [disable] and an expression follow.
		if (peek().kind == 'i' && peek(1).text.equals("{"))
		{
			EAST n = node(SLN_CONSTRAINT_NAMED, "constraint", first);
			n.addChild(id(next()));
			n.addChild(slnExpressionList());
			endLine(n, expect(";"));
			return n;
		}
		int type = SLN_CONSTRAINT;
		if (accept("default"))
		{
			type = accept("disable") ? SLN_CONSTRAINT_DEFAULT_DISABLE : SLN_CONSTRAINT_DEFAULT;
		}
		EAST n = node(type, "constraint", first);
		n.addChild(constraintExpression());
		endLine(n, expect(";"));
		return n;
	}

	/** { expression; ... } as an expression list. */
	private EAST slnExpressionList() throws EToolsException
	{
		EAST list = node(EXPR_LIST, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			list.addChild(constraintExpression());
			// Here each expression must be followed by ';'.
			expect(";");
		}
		endLine(list, expect("}"));
		return list;
	}

	/**
	 * child NAME : type [initial { expression; ... }] [keeping { expression; ... }]; input | output NAME :
	 * TOKEN_TYPE [keeping { ... }];
	 */
	private EAST slnField(List<String> modifiers) throws EToolsException
	{
		Tok first = next();
		boolean child = first.text.equals("child");
		EAST n = node(child ? SLN_CHILD : SLN_TOKEN_FIELD, first.text, first);
		for (String modifier : modifiers)
		{
			n.addMeta(modifier, "");
		}
		n.addChild(id(identifierToken()));
		expect(":");
		Tok typeStart = peek();
		if (child)
		{
			EAST fieldType = node(FIELD_TYPE, "type", typeStart);
			// a type name before initial or keeping is the whole type (type() reads a name after a name as a subtype)
			fieldType.addChild(peek().kind == 'i' && (peek(1).text.equals("initial") || peek(1).text.equals("keeping")) ? id(next()) : type());
			n.addChild(fieldType);
		}
		else
		{
			n.addChild(id(identifierToken()));
			// output is marked "to", and input (any other word that reaches here) "from".
			n.addMeta("direction", first.text.equals("output") ? "to" : "from");
		}
		n.addMeta("type", textFrom(typeStart));
		if (child && at("initial"))
		{
			EAST initial = node(SLN_FIELD_INITIAL_CONSTRAINTS, "initial", next());
			initial.addChild(slnExpressionList());
			n.addChild(initial);
		}
		if (at("keeping"))
		{
			EAST keeping = node(SLN_FIELD_KEEPING_CONSTRAINTS, "keeping", next());
			keeping.addChild(slnExpressionList());
			n.addChild(keeping);
		}
		endLine(n, expect(";"));
		return n;
	}

	/** exec code { actions }; exec file { actions }; exec method NAME(parameters) { actions }; */
	private EAST slnExec() throws EToolsException
	{
		Tok first = next();
		Tok kind = identifierToken();
		EAST n;
		switch (kind.text)
		{
			case "code":
				n = node(SLN_EXEC_CODE, "exec", first);
				break;
			case "file":
				n = node(SLN_EXEC_FILE, "exec", first);
				break;
			case "method":
			{
				n = node(SLN_EXEC_METHOD, "exec", first);
				n.addChild(id(identifierToken()));
				Tok argsStart = peek();
				n.addChild(parameterList());
				n.addMeta("args", textFrom(argsStart));
				break;
			}
			default:
				throw error(kind, "code, file or method expected after exec instead of '" + kind.text + "'");
		}
		// The exec body is an action block inside a TEXT_EXPANSION_LITERAL node placed at its '{'.
		EAST body = node(TEXT_EXPANSION_LITERAL, "{", peek());
		body.addChild(actionBlock());
		n.addChild(body);
		endLine(n, expect(";"));
		return n;
	}

	/** { scenario description; ... } of a compound action (its activity). */
	private EAST slnScdList() throws EToolsException
	{
		EAST list = node(SLN_SCD_LIST, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			// Extra ';' between scenario items are skipped.
			if (!accept(";"))
			{
				list.addChild(slnScd());
			}
		}
		endLine(list, expect("}"));
		return list;
	}

	/**
	 * One scenario description: a nested { list }; before (a, b); same_time (a, b); bind (a, b);
	 * constraint NAME { expression; ... }; constraint expression; code { actions }; or a sub-action
	 * ACTION_TYPE [LABEL] [(expression)] [{ list }]; or #ifdef / #ifndef NAME { list }.
	 */
	private EAST slnScd() throws EToolsException
	{
		Tok first = peek();
		EAST n;
		if (at("#"))
		{
			return preprocIf(PREPROC_IFDEF_SLN_SCD, PREPROC_IFNDEF_SLN_SCD, this::slnScdList);
		}
		if (first.kind == 'p' && first.text.equals("{"))
		{
			n = slnScdList();
		}
		else if (first.kind == 'i' && (at("before") || at("same_time") || at("bind")) && peek(1).text.equals("("))
		{
			n = node(at("before") ? SLN_SCD_SCHEDULE_BEFORE : at("same_time") ? SLN_SCD_SCHEDULE_SAME_TIME : SLN_SCD_BIND, first.text, next());
			n.addChild(arguments());
		}
		else if (at("constraint") && peek(1).kind == 'i' && peek(2).text.equals("{"))
		{
			n = node(SLN_SCD_CONSTRAINT_BLOCK, "constraint", next());
			n.addChild(id(next()));
			n.addChild(slnExpressionList());
		}
		else if (at("constraint"))
		{
			n = node(SLN_SCD_CONSTRAINT, "constraint", next());
			n.addChild(constraintExpression());
		}
		else if (at("code") && peek(1).text.equals("{"))
		{
			n = node(SLN_SCD_CODE, "code", next());
			n.addChild(actionBlock());
		}
		else
		{
			// Worked example: "do_it lbl (x == 1) { ... };" gives the IDs do_it and lbl, the
			// arguments and the nested list. The SLN_SCD_SUB_ACTION_ARGS node is always added,
			// empty when there are no parentheses.
			n = node(SLN_SCD_INSTANTIATE_SUB_ACTION, first.text, first);
			n.addChild(id(identifierToken()));
			if (peek().kind == 'i')
			{
				n.addChild(id(next()));
			}
			EAST args = node(SLN_SCD_SUB_ACTION_ARGS, "(", peek());
			if (accept("("))
			{
				if (!at(")"))
				{
					args.addChild(expression());
				}
				expect(")");
			}
			n.addChild(args);
			if (at("{"))
			{
				n.addChild(slnScdList());
			}
		}
		endLine(n, expect(";"));
		return n;
	}

	// ---- actions

	/**
	 * { action; ... }: the actions the grammar reads are var, assignments (= += -= ... and the delayed
	 * &lt;=), method calls, 'hdl_task'(...) calls, compute, return, if / else if / else, while, nested
	 * blocks, #ifdef / #ifndef blocks, uses of action macros, sln { activity } (SLN) and the keyword actions of keywordAction; any
	 * other action, or one of these in a form the grammar does not read, is a syntax error, skipped up to
	 * its ';', or kept when it only misses its ';' at a line end (recover; in strict mode the block's
	 * parse stops at it).
	 */
	private EAST actionBlock() throws EToolsException
	{
		EAST block = node(ACTION_BLOCK, "{", expect("{"));
		// Unlike items, this loop rethrows in strict mode, so the enclosing method fails as a
		// whole.
		while (!at("}") && peek().kind != 'e')
		{
			int startPos = pos;
			EAST action;
			try
			{
				action = action();
			}
			catch (EToolsException e)
			{
				if (strict)
				{
					throw e;
				}
				// whole is true here: the skip restarts at the action's first token, so brackets
				// the action opened before the error are counted and its own ';' ends the skip.
				addError(e);
				// an action in a form the grammar does not read is a syntax error, skipped like an unknown action
				// unless it only misses its ';' at a line end
				action = recover(startPos, this::action, true);
			}
			if (action != null)
			{
				block.addChild(action);
			}
			if (pos == startPos)
			{
				next();
			}
		}
		// The block's end line is its '}'.
		endLine(block, expect("}"));
		return block;
	}

	private EAST action() throws EToolsException
	{
		Tok first = peek();
		if (accept(";"))
		{
			return null;
		}
		// A directive in a method body reads each branch as a nested action block.
		if (first.text.equals("#") && first.kind == 'p')
		{
			return preprocIf(PREPROC_IFDEF_ACTION, PREPROC_IFNDEF_ACTION, this::actionBlock);
		}
		EAST macro = userDefined("action", USER_DEFINED_ACTION, EModuleParser::actionBlock);
		if (macro != null)
		{
			return macro;
		}
		switch (first.text)
		{
			case "var":
				return varAction();
			case "if":
				return ifAction();
			case "while":
			{
				EAST n = node(WHILE_ACTION, "while", next());
				n.addChild(expression());
				accept("do");
				n.addChild(actionBlock());
				endLine(n, expect(";"));
				return n;
			}
			case "return":
			{
				EAST n = node(RETURN_ACTION, "return", next());
				if (!at(";"))
				{
					n.addChild(expression());
				}
				expect(";");
				return n;
			}
			case "compute":
			{
				EAST n = node(COMPUTE_ACTION, "compute", next());
				n.addChild(expression());
				expect(";");
				return n;
			}
			case "sln":
				if (slnMode && peek(1).text.equals("{"))
				{
					// sln { activity }: an SLN activity among the actions
					EAST n = node(SLN_ACTION_BLOCK, "sln", next());
					n.addChild(slnScdList());
					endLine(n, expect(";"));
					return n;
				}
				break;
			default:
			{
				// A keyword followed by an assignment operator or '.' is a variable or field, as
				// in "print = 1;", so keyword actions are not tried.
				EAST n = assignOp(peek(1)) ? null : keywordAction(first);
				if (n != null)
				{
					// Keyword actions come back without their ';', which is read here.
					endLine(n, expect(";"));
					return n;
				}
				break;
			}
		}
		// A nested { ... }; block.
		if (first.kind == 'p' && first.text.equals("{"))
		{
			EAST block = actionBlock();
			expect(";");
			return block;
		}
		// Assignments and calls start with a name, a '.' (an access of it) or a quote (an HDL
		// name).
		if (first.kind == 'i' || (first.kind == 'p' && (first.text.equals(".") || first.text.equals("'"))))
		{
			EAST n = null;
			try
			{
				EAST target = postfix(primary());
				if (target.getType() == HDL_METHOD_INVOCATION_EXPR && at(";"))
				{
					// 'hdl_task'(arguments): the HDL name and the arguments
					next();
					n = node(TASK_CALL_ACTION, "call", first);
					// The HDL name's next sibling is its argument list, so adding the name brings
					// both into the TASK_CALL_ACTION.
					n.addChild(target.getFirstChild());
					return n;
				}
				Tok op = peek();
				int type = assignType(op);
				// The assignment node is typed by its operator, with the target and the value as
				// children.
				if (type > 0)
				{
					next();
					n = node(type, op.text, op);
					n.addChild(target);
					n.addChild(expression());
				}
				else if (isCall(target))
				{
					// A call standing alone; any other expression, such as a bare name, leaves n
					// null and is unsupported.
					n = node(METHOD_CALL_ACTION, "call", first);
					n.addChild(target);
				}
			}
			catch (EToolsException e)
			{
				// not an assignment or call: read as an action the grammar does not know
				n = null;
			}
			if (n != null)
			{
				// an assignment or call that misses its ';' is that error
				expect(";");
				return n;
			}
			// Back to the action's first token (found by identity), so that unhandled skips the
			// whole action.
			pos = toks.indexOf(first);
		}
		return unhandled(first, "action");
	}

	private int assignType(Tok op)
	{
		if (op.kind != 'p')
		{
			return 0;
		}
		switch (op.text)
		{
			// Worked example: "x += 2" gives PLUS_ASSIGN_ACTION over x and 2.
			case "=":
				return ASSIGN_ACTION;
			case "<=":
				// field <= value: assigned at the end of the current tick
				return DELAYED_ASSIGN_ACTION;
			case "+=":
				return PLUS_ASSIGN_ACTION;
			case "-=":
				return MINUS_ASSIGN_ACTION;
			case "*=":
				return MUL_ASSIGN_ACTION;
			case "/=":
				return DIV_ASSIGN_ACTION;
			case "%=":
				return MOD_ASSIGN_ACTION;
			case "<<=":
				return SHL_ASSIGN_ACTION;
			case ">>=":
				return SHR_ASSIGN_ACTION;
			case "&=":
				return AND_ASSIGN_ACTION;
			case "^=":
				return XOR_ASSIGN_ACTION;
			case "|=":
				return OR_ASSIGN_ACTION;
			case "&&=":
				return LAND_ASSIGN_ACTION;
			case "||=":
				return LOR_ASSIGN_ACTION;
			default:
				return 0;
		}
	}

	/** var name : type [= value]; var name := value; */
	private EAST varAction() throws EToolsException
	{
		EAST n = node(VAR_ACTION, "var", next());
		Tok name = identifierToken();
		EAST declaration;
		// "var x := f();" gives TYPE_FROM_EXPR and "var x : int [= 3];" gives TYPE_SPECIFIED; in
		// both the name is the first child.
		if (accept(":="))
		{
			declaration = node(TYPE_FROM_EXPR, ":=", name);
			declaration.addChild(id(name));
			declaration.addChild(expression());
		}
		else
		{
			expect(":");
			declaration = node(TYPE_SPECIFIED, ":", name);
			declaration.addChild(id(name));
			declaration.addChild(type());
			if (accept("="))
			{
				declaration.addChild(expression());
			}
		}
		n.addChild(declaration);
		expect(";");
		return n;
	}

	/** if cond [then] { } [else if ... | else { }]; an else if hangs under the if before it. */
	private EAST ifAction() throws EToolsException
	{
		EAST n = ifChain();
		endLine(n, expect(";"));
		return n;
	}

	/** if cond [then] { } [else ...] without the closing ';' (the tail of an else if chain). */
	private EAST ifChain() throws EToolsException
	{
		EAST n = node(IF_ACTION, "if", next());
		n.addChild(expression());
		accept("then");
		n.addChild(actionBlock());
		if (accept("else"))
		{
			// else if hangs the following if chain under this one, and only the outermost if reads
			// the ';'. Example: "if a {} else if b {} else {};" is IF(a, block, IF(b, block,
			// block)).
			n.addChild(at("if") ? ifChain() : actionBlock());
		}
		endLine(n, toks.get(pos - 1));
		return n;
	}

	/** Whether an expression is a method call (a call action or the call of start). */
	private static boolean isCall(EAST expression)
	{
		// Calls with or without a target (f(), x.f(), T::f(), .f()), method port calls and
		// bind(...) all count.
		int type = expression.getType();
		return type == METHOD_INVOCATION_EXPR || type == METHOD_ACCESS_EXPR || type == STATIC_METHOD_ACCESS_EXPR || type == IT_METHOD_ACCESS_EXPR
				|| type == METHOD_PORT_INVOCATION_EXPR || type == BIND_EXPR;
	}

	/** Whether t is an assignment operator (the name before it is then no keyword). */
	private boolean assignOp(Tok t)
	{
		return assignType(t) > 0 || (t.kind == 'p' && t.text.equals("."));
	}

	/**
	 * The actions that start with a keyword, without their closing ';': wait, sync, emit, all of, first
	 * of, start, gen, do, print, message(f), dut_error(f), error, check that, assert, case, repeat, for
	 * (from, each, each line, each file, { ; ; }), break, continue, try, force, release, state machine;
	 * null (nothing read) when first starts none of them.
	 */
	private EAST keywordAction(Tok first) throws EToolsException
	{
		// Returns null having read nothing when first starts no keyword action, which action and
		// the else clauses rely on.
		switch (first.text)
		{
			case "wait":
			case "sync":
			{
				EAST n = node(first.text.equals("wait") ? WAIT_ACTION : SYNC_ACTION, first.text, next());
				// until is optional; a bare wait; has no child.
				accept("until");
				if (!at(";"))
				{
					n.addChild(temporalExpression());
				}
				return n;
			}
			case "emit":
			{
				EAST n = node(EMIT_ACTION, "emit", next());
				n.addChild(postfix(primary()));
				return n;
			}
			case "all":
			case "first":
			{
				// all and first are keywords only before of.
				if (!peek(1).text.equals("of"))
				{
					return null;
				}
				EAST n = node(first.text.equals("all") ? ALL_OF_ACTION : FIRST_OF_ACTION, first.text, next());
				next();
				EAST branches = actionBlock();
				// The ACTION_BLOCK itself is dropped: its first action is added, and with it the
				// actions linked after it as siblings.
				if (branches.getFirstChild() != null)
				{
					n.addChild(branches.getFirstChild());
				}
				return n;
			}
			case "start":
			{
				EAST n = node(START_ACTION, "start", next());
				EAST call = postfix(primary());
				// start must be followed by a method call.
				if (!isCall(call))
				{
					throw error(first, "method call expected after start");
				}
				n.addChild(call);
				return n;
			}
			case "gen":
			case "do":
			{
				EAST n = node(first.text.equals("gen") ? GEN_ACTION : DO_SEQ_ACTION, first.text, next());
				EAST item = node(SUBTYPE_EXPR, "subtype", peek());
				item.addChild(postfix(primary()));
				n.addChild(item);
				// do ITEM on expression names where the sequence item runs.
				if (n.getType() == DO_SEQ_ACTION && accept("on"))
				{
					n.addChild(expression());
				}
				// Without keeping, an empty EXPR_LIST is added, so the constraints are always the
				// last child.
				n.addChild(accept("keeping") ? constraintList() : node(EXPR_LIST, "keeping", peek()));
				return n;
			}
			case "print":
			{
				EAST n = node(PRINT_ACTION, "print", next());
				EAST list = node(EXPR_LIST, "print", peek());
				do
				{
					list.addChild(expression());
				}
				while (accept(","));
				n.addChild(list);
				if (at("using"))
				{
					// the print options (hex, radix=..., ...) are not kept
					while (!at(";") && peek().kind != 'e')
					{
						next();
					}
				}
				return n;
			}
			case "message":
			case "messagef":
			case "dut_error":
			case "dut_errorf":
			case "error":
			{
				// Without '(' the word is an ordinary name, such as a field called message.
				if (!peek(1).text.equals("("))
				{
					return null;
				}
				int type = first.text.startsWith("message") ? (first.text.equals("message") ? MESSAGE_ACTION : MESSAGEF_ACTION)
						: first.text.equals("error") ? ERROR_ACTION : first.text.equals("dut_error") ? DUT_ERROR_ACTION : DUT_ERRORF_ACTION;
				EAST n = node(type, first.text, next());
				n.addChild(arguments());
				if (at("{"))
				{
					n.addChild(actionBlock());
				}
				return n;
			}
			case "check":
			case "assert":
			{
				EAST n = node(first.text.equals("check") ? CHECK_ACTION : ASSERT_ACTION, first.text, next());
				// check [NAME] that expression: the optional name becomes meta name.
				if (n.getType() == CHECK_ACTION && (at("that") || peek(1).text.equals("that")))
				{
					// check [name] that expression
					if (!at("that"))
					{
						n.addMeta("name", identifierToken().text);
					}
					next();
				}
				Tok expressionStart = peek();
				n.addChild(expression());
				n.addMeta("exp", textFrom(expressionStart));
				if (accept("else"))
				{
					Tok failureStart = peek();
					EAST failure = keywordAction(failureStart);
					boolean check = n.getType() == CHECK_ACTION;
					// check accepts dut_error or dut_errorf after else, while assert accepts only
					// error.
					if (failure == null || (check ? failure.getType() != DUT_ERROR_ACTION && failure.getType() != DUT_ERRORF_ACTION
							: failure.getType() != ERROR_ACTION))
					{
						throw error(failureStart, (check ? "dut_error" : "error") + " expected after else");
					}
					n.addChild(failure);
				}
				return n;
			}
			case "case":
				return caseAction();
			case "repeat":
			{
				EAST n = node(REPEAT_ACTION, "repeat", next());
				EAST body = actionBlock();
				expect("until");
				// In repeat { } until cond, the condition is the first child and the body the
				// second.
				n.addChild(expression());
				n.addChild(body);
				return n;
			}
			case "for":
				return forAction();
			case "break":
				return node(BREAK_ACTION, "break", next());
			case "continue":
				return node(CONTINUE_ACTION, "continue", next());
			case "force":
			case "release":
			{
				boolean force = first.text.equals("force");
				EAST n = node(force ? FORCE_ACTION : RELEASE_ACTION, first.text, next());
				EAST target = postfix(primary());
				// force port$[high:low] = value: the port access and the slice become two children
				// of the force node.
				if (force && target.getType() == BIT_SLICE_EXPR && target.getFirstChild().getType() == PORT_ACCESS_EXPR)
				{
					// port$[high:low]: the port access and the slice are siblings
					AST port = target.getFirstChild();
					AST slice = port.getNextSibling();
					port.setNextSibling(null);
					n.addChild(port);
					n.addChild(slice);
				}
				else if (target.getType() == PORT_ACCESS_EXPR || target.getType() == HDL_LITERAL)
				{
					n.addChild(target);
				}
				else
				{
					throw error(first, "port or HDL name expected after " + first.text);
				}
				// release takes no value.
				if (force)
				{
					expect("=");
					n.addChild(expression());
				}
				return n;
			}
			case "state":
				// state is a keyword only before machine.
				return peek(1).text.equals("machine") ? stateMachineAction() : null;
			case "try":
			{
				EAST n = node(TRY_ACTION, "try", next());
				n.addChild(actionBlock());
				if (accept("else"))
				{
					n.addChild(actionBlock());
				}
				return n;
			}
			default:
				return null;
		}
	}

	/**
	 * state machine expr [until final] { from => to { }; * => to { }; state { }; }: a STATE_TRANSITION
	 * (from or *, to, block) or STATE_ACTION (state, block) each.
	 */
	private EAST stateMachineAction() throws EToolsException
	{
		EAST n = node(STATE_MACHINE_ACTION, "state machine", next());
		// Skips state and machine.
		next();
		n.addChild(expression());
		if (at("until"))
		{
			EAST last = node(FINAL_STATE, "until", next());
			last.addChild(id(identifierToken()));
			n.addChild(last);
		}
		EAST list = node(STATE_TRANSITION_LIST, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			if (accept(";"))
			{
				continue;
			}
			Tok from = peek();
			// * stands for any state and becomes a MUL node.
			EAST state = from.text.equals("*") ? node(MUL, next().text, from) : id(identifierToken());
			EAST item;
			if (at("=>"))
			{
				item = node(STATE_TRANSITION, "=>", next());
				item.addChild(state);
				item.addChild(id(identifierToken()));
			}
			else
			{
				// A state name without => gives a STATE_ACTION over the state and its block.
				item = node(STATE_ACTION, from.text, from);
				item.addChild(state);
			}
			item.addChild(actionBlock());
			list.addChild(item);
		}
		expect("}");
		n.addChild(list);
		return n;
	}

	/** case [expr] { label: [do] { }; ... default: { }; }: each branch a CASE_BRANCH (label, block). */
	private EAST caseAction() throws EToolsException
	{
		EAST n = node(CASE_ACTION, "case", next());
		// The case value is optional.
		if (!at("{"))
		{
			n.addChild(expression());
		}
		n.addChild(caseBranches());
		return n;
	}

	/** { branch; ... } of a case, #ifdef / #ifndef blocks of branches among them. */
	private EAST caseBranches() throws EToolsException
	{
		EAST branches = node(CASE_BRANCH_LIST, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			if (accept(";"))
			{
				continue;
			}
			if (at("#"))
			{
				branches.addChild(preprocIf(PREPROC_IFDEF_CASE_BRANCH, PREPROC_IFNDEF_CASE_BRANCH, this::caseBranches));
				continue;
			}
			Tok start = peek();
			EAST branch = node(CASE_BRANCH, "branch", start);
			// default is kept as an ID label; any other label is an expression.
			branch.addChild(at("default") ? id(next()) : expression());
			expect(":");
			accept("do");
			branch.addChild(actionBlock());
			endLine(branch, toks.get(pos - 1));
			branches.addChild(branch);
		}
		endLine(branches, expect("}"));
		return branches;
	}

	/**
	 * for i from a [down] to b [step s], for each [type] [(name)] [using index (i)] in [reverse] list,
	 * for each line [(name)] in file f, for each file [(name)] matching pattern, for { init; test; step },
	 * each followed by [do] { }.
	 */
	private EAST forAction() throws EToolsException
	{
		Tok first = next();
		EAST n;
		if (accept("each"))
		{
			// for each line needs "(" or "in file" after line, and for each file needs "(" or
			// "matching", so an item type named line or file still reads as a plain for each.
			boolean line = at("line") && (peek(1).text.equals("(") || (peek(1).text.equals("in") && peek(2).text.equals("file")));
			boolean file = at("file") && (peek(1).text.equals("(") || peek(1).text.equals("matching"));
			if (line || file)
			{
				next();
				n = node(line ? FOR_EACH_LINE_ACTION : FOR_EACH_FILE_ACTION, "for", first);
				if (accept("("))
				{
					EAST name = node(line ? FOR_EACH_LINE_NAME : FOR_EACH_FILE_NAME, "name", peek());
					name.addChild(id(identifierToken()));
					n.addChild(name);
					expect(")");
				}
				if (line)
				{
					expect("in");
					expect("file");
				}
				else
				{
					expect("matching");
				}
				n.addChild(expression());
			}
			else
			{
				n = node(FOR_EACH_ACTION, "for", first);
				// A name other than in or using is the optional item type, as in "for each packet
				// (p) in list".
				if (peek().kind == 'i' && !at("in") && !at("using"))
				{
					EAST itemType = node(ITEM_TYPE, "type", peek());
					itemType.addChild(structTypeName());
					n.addChild(itemType);
				}
				if (accept("("))
				{
					EAST name = node(ITEM_NAME, "name", peek());
					name.addChild(id(identifierToken()));
					n.addChild(name);
					expect(")");
				}
				if (accept("using"))
				{
					expect("index");
					expect("(");
					EAST index = node(INDEX_NAME, "index", peek());
					index.addChild(id(identifierToken()));
					n.addChild(index);
					expect(")");
				}
				expect("in");
				Tok direction = peek();
				// reverse walks the list backwards; the STRAIGHT node marks the plain order.
				EAST interval = accept("reverse") ? node(REVERSE, "reverse", direction) : node(STRAIGHT, "in", direction);
				interval.addChild(expression());
				n.addChild(interval);
			}
		}
		else if (at("{"))
		{
			n = node(FOR_ACTION, "for", first);
			expect("{");
			EAST init = node(FOR_INIT, "init", peek());
			// The init is a whole action and reads its own ';'.
			init.addChild(action());
			EAST test = node(FOR_TEST, "test", peek());
			test.addChild(expression());
			expect(";");
			EAST step = node(FOR_STEP, "step", peek());
			Tok stepStart = peek();
			EAST target = postfix(primary());
			// The step must be an assignment, such as i += 1.
			int type = assignType(peek());
			if (type == 0)
			{
				throw error(stepStart, "assignment expected as the step of for");
			}
			EAST assign = node(type, next().text, stepStart);
			assign.addChild(target);
			assign.addChild(expression());
			step.addChild(assign);
			// A ';' after the step is optional.
			accept(";");
			expect("}");
			n.addChild(init);
			n.addChild(test);
			n.addChild(step);
		}
		else
		{
			n = node(FOR_FROM_ACTION, "for", first);
			n.addChild(id(identifierToken()));
			expect("from");
			Tok from = peek();
			EAST low = expression();
			// The interval type comes from down before to is read, as in "for i from 9 down to 0
			// step 1".
			EAST interval = node(accept("down") ? DOWN_TO_INTERVAL : TO_INTERVAL, "to", from);
			expect("to");
			interval.addChild(low);
			interval.addChild(expression());
			if (accept("step"))
			{
				interval.addChild(expression());
			}
			n.addChild(interval);
		}
		// do is optional; the closing ';' is read by the caller.
		accept("do");
		n.addChild(actionBlock());
		return n;
	}

	// ---- types

	private EAST type() throws EToolsException
	{
		if (at("list"))
		{
			EAST list = node(LIST_TYPE, "list", next());
			// list (key: NAME) of T keeps the key; other list options in parentheses are skipped.
			if (at("(") && peek(1).text.equals("key") && peek(2).text.equals(":"))
			{
				// list (key: name) of type: LIST_KEY over the key's name
				next();
				EAST key = node(LIST_KEY, "key", next());
				next();
				key.addChild(id(identifierToken()));
				expect(")");
				list.addChild(key);
			}
			else if (at("("))
			{
				skipGroup();
			}
			expect("of");
			list.addChild(type());
			return list;
		}
		if (at("["))
		{
			return enumItems();
		}
		EAST port = portType();
		if (port != null)
		{
			return port;
		}
		if (at("<"))
		{
			// a template parameter used as a type: <first'type>
			return templateParamName();
		}
		// Type macros are not followed by ';', and their expansion is one type in braces.
		EAST macro = userDefined("type", USER_DEFINED_TYPE, expansion ->
		{
			expansion.expect("{");
			EAST expanded = expansion.type();
			expansion.expect("}");
			return expanded;
		}, false);
		if (macro != null)
		{
			return macro;
		}
		Tok name = identifierToken();
		EAST result = qualifiedType(name);
		// Worked example: "stack of (int, 5)" gives TEMPLATE_INSTANCE over stack and two
		// arguments; an argument starting with a number or string is an expression, and anything
		// else a type.
		if (at("of") && peek(1).text.equals("("))
		{
			// a template instance: NAME of (type or expression, ...)
			EAST instance = node(TEMPLATE_INSTANCE, "of", next());
			instance.addChild(result);
			expect("(");
			do
			{
				Tok start = peek();
				EAST argument = node(start.kind == 'n' || start.kind == 's' ? TEMPLATE_PARAM_EXPR : TEMPLATE_PARAM_TYPE, start.text, start);
				argument.addChild(argument.getType() == TEMPLATE_PARAM_EXPR ? expression() : type());
				instance.addChild(argument);
			}
			while (accept(","));
			expect(")");
			return instance;
		}
		List<EAST> words = new ArrayList<>(List.of(result));
		List<Tok> fields = new ArrayList<>();
		fields.add(null);
		// Further words make a subtype: is, of, using and implementing end it, and a quote
		// attaches the following name to the word before it as its field.
		while (peek().kind == 'i' && !at("is") && !at("of") && !at("using") && !at("implementing") || at("'") && peek(1).kind == 'i')
		{
			if (accept("'"))
			{
				fields.set(fields.size() - 1, next());
			}
			else
			{
				words.add(qualifiedType(next()));
				fields.add(null);
			}
		}
		if (words.size() > 1)
		{
			// a struct subtype (RED packet, FAST'mode env): a STRUCT_QUALIFIER per qualifier (its value
			// and field), followed by the struct's name
			EAST first = null;
			EAST last = null;
			// Worked example: "FAST'mode RED packet" gives a STRUCT_QUALIFIER FAST with the field
			// mode, then a STRUCT_QUALIFIER RED, then packet, all linked as siblings.
			for (int i = 0; i < words.size() - 1; i++)
			{
				EAST qualifier = node(STRUCT_QUALIFIER, words.get(i).getText(), null);
				qualifier.setLine(words.get(i).getLine());
				qualifier.setOffset(words.get(i).getOffset());
				qualifier.addChild(words.get(i));
				if (fields.get(i) != null)
				{
					qualifier.addChild(id(fields.get(i)));
				}
				if (first == null)
				{
					first = qualifier;
				}
				else
				{
					last.setNextSibling(qualifier);
				}
				last = qualifier;
			}
			last.setNextSibling(words.get(words.size() - 1));
			// The first qualifier is returned with the rest linked after it, so a caller's
			// addChild takes the whole chain.
			return first;
		}
		// Width modifiers such as "(bits: 8)" or "(bytes: 2)" may repeat; a [range] modifier only
		// follows int or uint.
		while (at("(") && (peek(1).text.equals("bits") || peek(1).text.equals("bytes")) || at("[") && (name.text.equals("int") || name.text.equals("uint")))
		{
			result = at("(") ? widthModifier(result) : rangeModifier(result);
		}
		if (at("("))
		{
			// another modifier of the type: kept in the type text
			skipGroup();
		}
		return result;
	}

	/** NAME or PACKAGE::NAME (QUALIFIED_TYPE over the package's and the type's names). */
	private EAST qualifiedType(Tok name) throws EToolsException
	{
		// "::" must be two ':' tokens side by side, because the tokenizer has no :: operator;
		// "pkg::packet" gives QUALIFIED_TYPE over pkg and packet.
		if (!at(":") || !peek(1).text.equals(":") || peek(1).offset != peek().offset + 1)
		{
			return id(name);
		}
		next();
		next();
		EAST n = node(QUALIFIED_TYPE, "::", name);
		n.addChild(id(name));
		n.addChild(id(identifierToken()));
		return n;
	}

	/**
	 * [in | out | inout] simple_port | buffer_port | method_port | interface_port of type, or [in |
	 * out | inout] event_port: the port node over its direction (IN, OUT, INOUT) and element type; null,
	 * nothing read, when the type is no port.
	 */
	private EAST portType() throws EToolsException
	{
		// A direction counts only before a port keyword; "in" alone answers null with nothing
		// read.
		int ahead = at("in") || at("out") || at("inout") ? 1 : 0;
		int type;
		switch (peek(ahead).kind == 'i' ? peek(ahead).text : "")
		{
			case "simple_port":
				type = SIMPLE_PORT;
				break;
			case "buffer_port":
				type = BUFFER_PORT;
				break;
			case "method_port":
				type = METHOD_PORT;
				break;
			case "event_port":
				type = EVENT_PORT;
				break;
			case "interface_port":
				type = INTERFACE_PORT;
				break;
			default:
				return null;
		}
		Tok direction = ahead == 1 ? next() : null;
		EAST port = node(type, next().text, direction != null ? direction : peek());
		if (direction != null)
		{
			port.addChild(node(direction.text.equals("in") ? IN : direction.text.equals("out") ? OUT : INOUT, direction.text, direction));
		}
		if (type != EVENT_PORT)
		{
			expect("of");
			port.addChild(type());
			if (type == INTERFACE_PORT && accept("of"))
			{
				// the element type of a TLM interface (tlm_put of item): kept in the type text
				type();
			}
			if (type == INTERFACE_PORT && at("using") && (peek(1).text.equals("prefix") || peek(1).text.equals("suffix")) && peek(2).text.equals("="))
			{
				// using prefix = name / using suffix = name of its methods' names: kept in the type text
				next();
				next();
				next();
				identifierToken();
			}
		}
		return port;
	}

	/** type (bits | bytes : width | *): WIDTH_MODIFIER over the type, BITS or BYTES and the width (INFINITE for *). */
	private EAST widthModifier(EAST base) throws EToolsException
	{
		EAST n = node(WIDTH_MODIFIER, "(", expect("("));
		n.addChild(base);
		// Anything but bits is taken as bytes; type only calls this for the two.
		Tok unit = next();
		n.addChild(node(unit.text.equals("bits") ? BITS : BYTES, unit.text, unit));
		expect(":");
		n.addChild(at("*") ? node(INFINITE, "*", next()) : expression());
		expect(")");
		return n;
	}

	/** type [range, ...] (int [0..9, 20]): RANGE_MODIFIER over the type and each value or RANGE (its left and right bounds). */
	private EAST rangeModifier(EAST base) throws EToolsException
	{
		EAST n = node(RANGE_MODIFIER, "[", expect("["));
		n.addChild(base);
		do
		{
			Tok start = peek();
			// Worked example: "int [0..9, 20]" gives RANGE_MODIFIER over int, a RANGE with both
			// bounds and the value 20; "[..5]" has no left bound and "[3..]" no right one.
			EAST low = at("..") ? null : expression();
			if (at(".."))
			{
				EAST range = node(RANGE, "..", next());
				if (low != null)
				{
					EAST left = node(RANGE_LEFT_BOUND, "low", start);
					left.addChild(low);
					range.addChild(left);
				}
				if (!at(",") && !at("]"))
				{
					EAST right = node(RANGE_RIGHT_BOUND, "high", peek());
					right.addChild(expression());
					range.addChild(right);
				}
				low = range;
			}
			n.addChild(low);
		}
		while (accept(","));
		expect("]");
		return n;
	}

	private EAST enumItems() throws EToolsException
	{
		Tok open = expect("[");
		EAST list = node(ENUM_ITEM_LIST, "[", open);
		while (!at("]") && peek().kind != 'e')
		{
			Tok name = identifierToken();
			EAST item = node(ENUM_ITEM, name.text, name);
			EAST itemId = id(name);
			// An item's value is kept as raw text in meta value.
			if (accept("="))
			{
				Tok valueStart = peek();
				while (!at(",") && !at("]") && peek().kind != 'e')
				{
					next();
				}
				itemId.addMeta("value", textFrom(valueStart));
			}
			item.addChild(itemId);
			list.addChild(item);
			if (!accept(","))
			{
				break;
			}
		}
		endLine(list, expect("]"));
		// A width modifier after the list, as in "[A, B] (bits: 2)", is skipped.
		if (at("("))
		{
			skipGroup();
		}
		return list;
	}

	// ---- expressions

	/**
	 * Parses the whole text as one expression (no code markers needed).
	 */
	AST parseExpression(int line, int offset) throws EToolsException
	{
		// offsetBase is set before tokenizing, so token offsets and textFrom refer to the file.
		offsetBase = offset;
		tokenize(true, line, offset);
		EAST result = expression();
		// Anything left after the one expression is an error.
		if (peek().kind != 'e')
		{
			throw error(peek(), "unexpected '" + peek().text + "' after the expression");
		}
		return result;
	}

	/**
	 * Levels run from lowest to highest precedence; "or" and "and" are the word forms of || and
	 * &&.
	 */
	private static final String[][] LEVELS = { { "=>" }, { "||", "or" }, { "&&", "and" }, { "|" }, { "^" }, { "&" },
			{ "==", "!=", "~", "!~", "in" }, { "<", "<=", ">", ">=" }, { "<<", ">>" }, { "+", "-" }, { "*", "/", "%" } };

	/**
	 * Parallel to LEVELS: the node type of each operator, at the same index.
	 */
	private static final int[][] LEVEL_TYPES = { { IMPLY }, { LOR, LOR }, { LAND, LAND }, { OR }, { XOR }, { AND },
			{ EQUAL, NOT_EQUAL, MATCH, NOT_MATCH, IS_IN }, { LT, LTE, GT, GTE }, { SHL, SHR }, { PLUS, MINUS }, { MUL, DIV, MOD } };

	/** cond ? a : b (CONDITIONAL_OP) over the binary operators. */
	private EAST expression() throws EToolsException
	{
		EAST condition = binary(0);
		if (!at("?"))
		{
			return condition;
		}
		// ?: nests to the right: "a ? b : c ? d : e" is a ? b : (c ? d : e).
		EAST n = node(CONDITIONAL_OP, "?", next());
		n.addChild(condition);
		n.addChild(expression());
		expect(":");
		n.addChild(expression());
		return n;
	}

	private EAST binary(int level) throws EToolsException
	{
		if (level == LEVELS.length)
		{
			return unary();
		}
		// Each level reads operands of the next higher level and folds to the left, so "a - b - c"
		// is (a - b) - c and "a + b * c" is a + (b * c).
		EAST left = binary(level + 1);
		while (true)
		{
			int found = -1;
			for (int k = 0; k < LEVELS[level].length; k++)
			{
				if (at(LEVELS[level][k]))
				{
					found = k;
					break;
				}
			}
			// not in, and !~ (two tokens)
			boolean pair = found < 0 && LEVEL_TYPES[level][0] == EQUAL
					&& ((at("not") && peek(1).text.equals("in")) || (at("!") && peek(1).text.equals("~")));
			// =.* (SLN)
			boolean dotStar = found < 0 && slnMode && LEVEL_TYPES[level][0] == EQUAL && at("=") && peek(1).text.equals(".")
					&& peek(2).text.equals("*");
			if (found < 0 && !pair && !dotStar)
			{
				return left;
			}
			// Worked example for "!==": the tokens "!=" and "=" touch, so NOT_EQUAL turns into
			// NOT_HDL_EQUAL; for "not in" the second word is read below.
			Tok op = next();
			int type = dotStar ? SLN_EQUAL_DOT_STAR : pair ? (op.text.equals("!") ? NOT_MATCH : IS_NOT_IN) : LEVEL_TYPES[level][found];
			if (pair)
			{
				next();
			}
			else if (dotStar)
			{
				next();
				next();
			}
			else if ((type == EQUAL || type == NOT_EQUAL) && at("=") && peek().offset == op.offset + 2)
			{
				// === and !== compare 4-state HDL values
				next();
				type = type == EQUAL ? HDL_EQUAL : NOT_HDL_EQUAL;
			}
			EAST n = node(type, type == IS_NOT_IN ? "not in" : type == NOT_MATCH ? "!~" : type == HDL_EQUAL || type == NOT_HDL_EQUAL ? op.text + "="
					: dotStar ? "=.*" : op.text, op);
			n.addChild(left);
			n.addChild(binary(level + 1));
			left = n;
		}
	}

	private EAST unary() throws EToolsException
	{
		// Prefix operators nest, so "- - x" is UNARY_MINUS(UNARY_MINUS(x)); ~ gives NOT, while !
		// and not give LNOT.
		if (at("-") || at("+") || at("!") || at("not") || at("~"))
		{
			Tok op = next();
			int type = op.text.equals("-") ? UNARY_MINUS : op.text.equals("+") ? UNARY_PLUS : op.text.equals("~") ? NOT : LNOT;
			EAST n = node(type, op.text, op);
			n.addChild(unary());
			return n;
		}
		return postfix(primary());
	}

	private EAST primary() throws EToolsException
	{
		Tok t = peek();
		// exp macros are tried only at an identifier.
		EAST macro = t.kind != 'i' ? null : userDefined("exp", USER_DEFINED_EXPRESSION, expansion ->
		{
			expansion.expect("{");
			EAST expanded = expansion.expression();
			expansion.expect("}");
			return expanded;
		}, false);
		if (macro != null)
		{
			return macro;
		}
		switch (t.kind)
		{
			case 'n':
			{
				EAST number = node(NUMERIC_LITERAL, next().text, t);
				// A time unit word after a number wraps it: "10 ns" is TIME_NS over 10, while
				// "10ns" without the space is a single number token.
				int unit = timeUnit(peek());
				if (unit == 0)
				{
					return number;
				}
				EAST time = node(unit, next().text, t);
				time.addChild(number);
				return time;
			}
			case 's':
				return node(STRING_LITERAL, next().text, t);
			case 'i':
				switch (t.text)
				{
					case "TRUE":
						return node(TRUE, next().text, t);
					case "FALSE":
						return node(FALSE, next().text, t);
					case "NULL":
						return node(NULL, next().text, t);
					case "UNDEF":
						return node(UNDEF, next().text, t);
					case "MAX_INT":
						return node(MAX_INT, next().text, t);
					case "MIN_INT":
						return node(MIN_INT, next().text, t);
					case "MAX_UINT":
						return node(MAX_UINT, next().text, t);
					case "MAX_LONGINT":
						return node(MAX_LONGINT, next().text, t);
					case "MIN_LONGINT":
						return node(MIN_LONGINT, next().text, t);
					case "MAX_LONGUINT":
						return node(MAX_LONGUINT, next().text, t);
					case "new":
						return newExpression();
					default:
						break;
				}
				// The pseudo-methods, now @ and select are read before the plain name.
				EAST special = specialPrimary(t);
				if (special != null)
				{
					return special;
				}
				next();
				// Worked example: "packet::count" gives STATIC_FIELD_ACCESS_EXPR, and
				// "packet::make()" gives STATIC_METHOD_ACCESS_EXPR over packet and the call.
				if (at(":") && peek(1).text.equals(":") && peek(2).kind == 'i')
				{
					// struct_type::name, struct_type::method()
					next();
					Tok colons = next();
					Tok name = next();
					boolean call = at("(");
					EAST access = node(call ? STATIC_METHOD_ACCESS_EXPR : STATIC_FIELD_ACCESS_EXPR, "::", colons);
					access.addChild(id(t));
					access.addChild(call ? invocation(name) : id(name));
					return access;
				}
				if (at("("))
				{
					return invocation(t);
				}
				return id(t);
			default:
				// Only in as computed code; the node text is the placeholder as written, brackets
				// included, and it must close on its own line.
				if (asComputedBody && at("<") && (peek(1).kind == 'i' || peek(1).kind == 'n'))
				{
					// <name> (<name'kind>, <1>): a placeholder of the pattern, in the code of an as computed macro
					next();
					while (!at(">") && peek().kind != 'e' && peek().line == t.line)
					{
						next();
					}
					Tok close = expect(">");
					return node(AS_COMPUTED_REPLACEMENT_TERM, content.substring(t.offset - offsetBase, close.offset + 1 - offsetBase), t);
				}
				if (at("("))
				{
					EAST paren = node(PAREN_EXPR, "(", next());
					paren.addChild(expression());
					expect(")");
					return paren;
				}
				// .name and .method() appear here without a base.
				if (at(".") && peek(1).kind == 'i')
				{
					// .name and .method() are accesses of the implicit it
					next();
					Tok name = next();
					boolean call = at("(");
					EAST access = node(call ? IT_METHOD_ACCESS_EXPR : IT_FIELD_ACCESS_EXPR, ".", t);
					access.addChild(call ? invocation(name) : id(name));
					return access;
				}
				if (at("{") || (at("%") && peek(1).text.equals("{")))
				{
					// {a; b; ...} list concatenation, %{a, b, ...} bit concatenation
					boolean bits = accept("%");
					EAST list = node(bits ? BIT_CONCAT_EXPR : LIST_CONCAT_EXPR, "{", next());
					while (!at("}") && peek().kind != 'e')
					{
						// Separators are optional: ';' inside {} and ',' inside %{}.
						if (!accept(bits ? "," : ";"))
						{
							list.addChild(expression());
						}
					}
					expect("}");
					return list;
				}
				if (at("["))
				{
					// [1..3, 5]: a list of ranges
					EAST ranges = node(RANGE_EXPR, "[", next());
					while (!at("]") && peek().kind != 'e')
					{
						ranges.addChild(rangeElement());
						if (!accept(","))
						{
							break;
						}
					}
					expect("]");
					return ranges;
				}
				if (at("'"))
				{
					// 'path' HDL name
					next();
					// An HDL name must close on its own line; its node text is the source
					// including both quotes.
					while (!at("'") && peek().kind != 'e' && peek().line == t.line)
					{
						next();
					}
					Tok close = expect("'");
					EAST name = node(HDL_LITERAL, content.substring(t.offset - offsetBase, close.offset + 1 - offsetBase), t);
					// In a verilog function or task declaration the following '(' starts the
					// parameters and is left alone.
					if (!at("(") || hdlDeclaration)
					{
						return name;
					}
					// 'hdl_function'(arguments)
					EAST call = node(HDL_METHOD_INVOCATION_EXPR, name.getText(), t);
					call.addChild(name);
					call.addChild(arguments());
					return call;
				}
				throw error(t, "expression expected instead of '" + describe(t) + "'");
		}
	}

	private EAST arguments() throws EToolsException
	{
		EAST list = node(EXPR_LIST, "(", expect("("));
		while (!at(")") && peek().kind != 'e')
		{
			list.addChild(expression());
			// A trailing comma before ')' is accepted.
			if (!accept(","))
			{
				break;
			}
		}
		expect(")");
		return list;
	}

	/** name(arguments) at the arguments' '('; it ends at the ')' (where the block of a list pseudo-method's "it" ends). */
	private EAST invocation(Tok name) throws EToolsException
	{
		EAST call = node(METHOD_INVOCATION_EXPR, name.text, name);
		call.addChild(id(name));
		call.addChild(arguments());
		// The call's end line is its ')'.
		endLine(call, toks.get(pos - 1));
		return call;
	}

	/**
	 * A struct type in an expression or action: name, PACKAGE::name, or a subtype (RED packet,
	 * TRUE'has_crc packet) read as its struct as type() does; stops at the keywords that may follow it
	 * and at the line end.
	 */
	private EAST structTypeName() throws EToolsException
	{
		EAST name = qualifiedType(identifierToken());
		// Worked example: in "is a RED packet (p)" the words RED and packet are read and packet is
		// kept; the keywords of TYPE_FOLLOWERS and a line break end the type.
		while ((peek().kind == 'i' && !TYPE_FOLLOWERS.contains(peek().text) || at("'") && peek(1).kind == 'i')
				&& peek().line == toks.get(pos - 1).line)
		{
			accept("'");
			name = qualifiedType(next());
		}
		return name;
	}

	private static final List<String> TYPE_FOLLOWERS = List.of("with", "in", "using", "and", "or", "then", "else", "is", "of", "not", "do",
			"keeping");

	/** The TIME_* type of a time unit name (10 ns), else 0. */
	private static int timeUnit(Tok t)
	{
		if (t.kind != 'i')
		{
			return 0;
		}
		switch (t.text)
		{
			case "fs":
				return TIME_FS;
			case "ps":
				return TIME_PS;
			case "ns":
				return TIME_NS;
			case "us":
				return TIME_US;
			case "ms":
				return TIME_MS;
			case "sec":
				return TIME_SEC;
			case "min":
				return TIME_MIN;
			case "hr":
				return TIME_HR;
			default:
				return 0;
		}
	}

	/** new [type] [(name)] [with { actions }]; the type starts on the line of the new. */
	private EAST newExpression() throws EToolsException
	{
		Tok first = next();
		EAST n = node(NEW_EXPR, "new", first);
		// A type only counts on the line of new itself, so a new at the end of a line is not
		// joined with the next line.
		if (peek().kind == 'i' && !at("with") && peek().line == first.line)
		{
			EAST type = node(NEW_TYPE, "type", peek());
			type.addChild(structTypeName());
			n.addChild(type);
		}
		// (NAME) names the new instance only when it is exactly one identifier in parentheses.
		if (at("(") && peek(1).kind == 'i' && peek(2).text.equals(")"))
		{
			next();
			EAST name = node(NEW_NAME, "name", peek());
			name.addChild(id(next()));
			n.addChild(name);
			next();
		}
		if (accept("with"))
		{
			n.addChild(actionBlock());
		}
		return n;
	}

	/**
	 * The pseudo-methods read_only / deep_copy / value (expr), bind (a, b), in_sequence / in_unit (type)
	 * [(name)], get_enclosing_unit / try_enclosing_unit / get_all_units / all_values / set_of_values
	 * (type), select { } and now @event; null (nothing read) for any other name.
	 */
	private EAST specialPrimary(Tok t) throws EToolsException
	{
		if (t.text.equals("now") && peek(1).text.equals("@"))
		{
			EAST n = node(NOW_EXPR, "now", next());
			next();
			n.addChild(postfix(primary()));
			return n;
		}
		if (t.text.equals("select") && peek(1).text.equals("{"))
		{
			return selectExpression();
		}
		// The remaining pseudo-methods need '('; otherwise the name is an ordinary one.
		if (!peek(1).text.equals("("))
		{
			return null;
		}
		int type;
		switch (t.text)
		{
			case "in_sequence":
			case "in_unit":
			{
				// in_sequence (type) [(name)], in_unit (type) [(name)]: the name is bound to the instance
				EAST n = node(t.text.equals("in_unit") ? IN_UNIT_EXPR : IN_SEQUENCE_EXPR, t.text, next());
				expect("(");
				n.addChild(structTypeName());
				expect(")");
				// in_sequence / in_unit (T) (NAME) binds NAME only when the parentheses hold
				// exactly one identifier.
				if (at("(") && peek(1).kind == 'i' && peek(2).text.equals(")"))
				{
					next();
					n.addChild(id(next()));
					next();
				}
				return n;
			}
			case "bind":
			{
				EAST n = node(BIND_EXPR, t.text, next());
				n.addChild(arguments());
				return n;
			}
			case "value":
				type = VALUE_EXPR;
				break;
			case "get_all_units":
				type = GET_ALL_UNITS_EXPR;
				break;
			case "set_of_values":
				type = SET_OF_VALUES_EXPR;
				break;
			case "read_only":
				type = READ_ONLY_EXPR;
				break;
			case "deep_copy":
				type = DEEP_COPY_EXPR;
				break;
			case "get_enclosing_unit":
				type = GET_ENCLOSING_UNIT_EXPR;
				break;
			case "try_enclosing_unit":
				type = TRY_ENCLOSING_UNIT_EXPR;
				break;
			case "all_values":
				type = ALL_VALUES_EXPR;
				break;
			default:
				return null;
		}
		EAST n = node(type, t.text, next());
		expect("(");
		// read_only, deep_copy and value take an expression; the others take a type.
		n.addChild(type == READ_ONLY_EXPR || type == DEEP_COPY_EXPR || type == VALUE_EXPR ? expression() : type());
		expect(")");
		return n;
	}

	/** select { weight: value; ... }, a value being an expression or min, max, pass, edges, others. */
	private EAST selectExpression() throws EToolsException
	{
		EAST n = node(SELECT_EXPR, "select", next());
		EAST list = node(SELECTION_LIST, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			if (accept(";"))
			{
				continue;
			}
			EAST selection = node(SELECTION, ":", peek());
			selection.addChild(expression());
			expect(":");
			Tok value = peek();
			// min, max, pass, edges and others are special only when alone before ';' or '}'; "max
			// + 1" is an expression.
			int special = !peek(1).text.equals(";") && !peek(1).text.equals("}") ? 0
					: at("min") ? SELECT_MIN : at("max") ? SELECT_MAX : at("pass") ? SELECT_PASS : at("edges") ? SELECT_EDGES
							: at("others") ? SELECT_OTHERS : 0;
			selection.addChild(special != 0 ? node(special, next().text, value) : expression());
			list.addChild(selection);
		}
		expect("}");
		n.addChild(list);
		return n;
	}

	/**
	 * The accesses after a primary: .field, .method(), .as_a(type), [index], [from..to], [high:low[:bits]],
	 * port$, is [not] a type [(name)], is [not] empty.
	 */
	private EAST postfix(EAST base) throws EToolsException
	{
		EAST result = base;
		// The chain continues while .name, [, $, is a, is empty, is not a or is not empty follows.
		while ((at(".") && peek(1).kind == 'i') || at("[") || at("$") || (at("is") && (peek(1).text.equals("a")
				|| peek(1).text.equals("empty") || (peek(1).text.equals("not") && (peek(2).text.equals("a") || peek(2).text.equals("empty"))))))
		{
			if (!at("."))
			{
				result = postfixOperator(result);
				continue;
			}
			Tok dot = next();
			Tok name = next();
			// x.as_a(T) becomes METHOD_ACCESS_EXPR over x and an AS_A_EXPR holding T.
			if (name.text.equals("as_a") && at("("))
			{
				EAST cast = node(AS_A_EXPR, name.text, name);
				expect("(");
				cast.addChild(type());
				expect(")");
				EAST access = node(METHOD_ACCESS_EXPR, ".", dot);
				access.addChild(result);
				access.addChild(cast);
				result = access;
				continue;
			}
			if (at("("))
			{
				EAST call = invocation(name);
				EAST access = node(METHOD_ACCESS_EXPR, ".", dot);
				access.addChild(result);
				access.addChild(call);
				result = access;
				continue;
			}
			EAST access = node(FIELD_ACCESS_EXPR, ".", dot);
			access.addChild(result);
			access.addChild(id(name));
			result = access;
		}
		return result;
	}

	/** One of the postfix operators but field and method access, applied to base. */
	private EAST postfixOperator(EAST base) throws EToolsException
	{
		Tok t = next();
		if (t.text.equals("$"))
		{
			// port$, or the call of a method port: port$(arguments)
			EAST n = node(at("(") ? METHOD_PORT_INVOCATION_EXPR : PORT_ACCESS_EXPR, "$", t);
			// port$(args) is a method port call, and a bare port$ is an access.
			n.addChild(base);
			if (at("("))
			{
				n.addChild(arguments());
			}
			return n;
		}
		if (t.text.equals("is"))
		{
			boolean not = accept("not");
			if (accept("empty"))
			{
				EAST n = node(not ? IS_NOT_EMPTY_EXPR : IS_EMPTY_EXPR, "is empty", t);
				n.addChild(base);
				return n;
			}
			expect("a");
			EAST n = node(not ? IS_NOT_A_EXPR : IS_A_EXPR, "is a", t);
			n.addChild(base);
			n.addChild(structTypeName());
			// is a T (NAME) binds NAME; is not a takes no name.
			if (!not && at("(") && peek(1).kind == 'i' && peek(2).text.equals(")"))
			{
				next();
				n.addChild(id(next()));
				next();
			}
			return n;
		}
		// [index], [from..to], [high:low[:bits]]
		EAST index = rangeElement();
		// Worked example: "x[7:0]" gives BIT_SLICE_EXPR over x and a BIT_SLICE with high 7 and low
		// 0; "x[1..3]" gives LIST_RANGE_EXPR, and "x[2]" gives LIST_INDEX_EXPR.
		if (at(":"))
		{
			EAST slice = node(BIT_SLICE, ":", next());
			EAST high = node(BIT_SLICE_LEFT_BOUND, "high", t);
			high.addChild(index);
			slice.addChild(high);
			// The low bound is optional.
			if (!at(":") && !at("]"))
			{
				EAST low = node(BIT_SLICE_RIGHT_BOUND, "low", peek());
				low.addChild(expression());
				slice.addChild(low);
			}
			// A third part names the slice type, as in x[7:0:bit].
			if (accept(":"))
			{
				EAST kind = node(BIT_SLICE_TYPE, "type", peek());
				kind.addChild(id(identifierToken()));
				slice.addChild(kind);
			}
			expect("]");
			EAST n = node(BIT_SLICE_EXPR, "[", t);
			n.addChild(base);
			n.addChild(slice);
			return n;
		}
		expect("]");
		EAST n = node(index.getType() == RANGE ? LIST_RANGE_EXPR : LIST_INDEX_EXPR, "[", t);
		n.addChild(base);
		n.addChild(index);
		return n;
	}

	// ---- temporal expressions

	/**
	 * A temporal expression: te =&gt; te, te or te, te and te, not / fail / eventually te, [range] [* te],
	 * ~[range] [* te], te @event, te exec { }, and the terms cycle, @event, true / rise / fall / change
	 * (expr), delay (expr), consume (@event), detach (te), { te; ... }, ( te ) and #ifdef / #ifndef NAME
	 * [then] { te; ... } [#else { te; ... }].
	 */
	private EAST temporalExpression() throws EToolsException
	{
		EAST left = temporalOr();
		// => nests to the right: "a => b => c" is a => (b => c).
		if (at("=>"))
		{
			EAST n = node(IMPLY_TEXPR, "=>", next());
			n.addChild(left);
			n.addChild(temporalExpression());
			return n;
		}
		return left;
	}

	private EAST temporalOr() throws EToolsException
	{
		EAST left = temporalAnd();
		while (at("or"))
		{
			EAST n = node(OR_TEXPR, "or", next());
			n.addChild(left);
			n.addChild(temporalAnd());
			left = n;
		}
		return left;
	}

	private EAST temporalAnd() throws EToolsException
	{
		EAST left = temporalUnary();
		while (at("and"))
		{
			EAST n = node(AND_TEXPR, "and", next());
			n.addChild(left);
			n.addChild(temporalUnary());
			left = n;
		}
		return left;
	}

	private EAST temporalUnary() throws EToolsException
	{
		Tok t = peek();
		// not, fail and eventually apply to the unary expression after them and may nest, as in
		// "not not @e".
		if (at("not") || at("fail") || at("eventually"))
		{
			next();
			EAST n = node(t.text.equals("not") ? NOT_TEXPR : t.text.equals("fail") ? FAIL_TEXPR : EVENTUALLY_TEXPR, t.text, t);
			n.addChild(temporalUnary());
			return n;
		}
		if (at("[") || (at("~") && peek(1).text.equals("[")))
		{
			// [n] * te and ~[n] * te: a repeat count or range, then the optional repeated
			// expression.
			EAST n = node(accept("~") ? TRUE_MATCH_TEXPR : FIRST_MATCH_TEXPR, "[", t);
			expect("[");
			n.addChild(rangeElement());
			expect("]");
			if (accept("*"))
			{
				n.addChild(temporalUnary());
			}
			return n;
		}
		EAST term = temporalTerm();
		// te @ev samples te; several @ chain from the left.
		while (at("@"))
		{
			EAST n = node(SAMPLE_TEXPR, "@", next());
			n.addChild(term);
			n.addChild(postfix(primary()));
			term = n;
		}
		// exec { } attaches actions to the term, after any sampling.
		if (at("exec"))
		{
			EAST n = node(EXEC_TEXPR, "exec", next());
			n.addChild(term);
			n.addChild(actionBlock());
			term = n;
		}
		return term;
	}

	private EAST temporalTerm() throws EToolsException
	{
		Tok t = peek();
		if (at("#"))
		{
			// #ifdef / #ifndef NAME [then] { te; ... } [#else { te; ... }]: the branch is a sequence
			return preprocIf(PREPROC_IFDEF_TEMPORAL_EXPRESSION, PREPROC_IFNDEF_TEMPORAL_EXPRESSION, this::temporalTerm);
		}
		if (accept("@"))
		{
			EAST n = node(EVENT_TEXPR, "@", t);
			n.addChild(postfix(primary()));
			return n;
		}
		if (accept("{"))
		{
			EAST n = node(SEQUENCE_TEXPR, "{", t);
			while (!at("}") && peek().kind != 'e')
			{
				n.addChild(temporalExpression());
				// Items are separated by ';', and the last one may go without.
				if (!accept(";"))
				{
					break;
				}
			}
			expect("}");
			if (n.getFirstChild() == null)
			{
				// { } with nothing inside is an error.
				throw error(t, "empty temporal sequence");
			}
			return n;
		}
		if (accept("("))
		{
			EAST inner = temporalExpression();
			expect(")");
			return inner;
		}
		if (t.kind == 'i' && peek(1).text.equals("("))
		{
			int type;
			switch (t.text)
			{
				case "true":
					type = TRUE_TEXPR;
					break;
				case "rise":
					type = RISE_TEXPR;
					break;
				case "fall":
					type = FALL_TEXPR;
					break;
				case "change":
					type = CHANGE_TEXPR;
					break;
				case "delay":
					type = DELAY_TEXPR;
					break;
				case "detach":
					type = DETACH_TEXPR;
					break;
				case "consume":
					type = CONSUME_TEXPR;
					break;
				default:
					type = 0;
					break;
			}
			if (type != 0)
			{
				next();
				EAST n = node(type, t.text, t);
				expect("(");
				// detach and consume take a temporal expression; the others take an ordinary one.
				n.addChild(type == DETACH_TEXPR || type == CONSUME_TEXPR ? temporalExpression() : expression());
				expect(")");
				return n;
			}
		}
		if (at("cycle"))
		{
			return node(CYCLE_TEXPR, "cycle", next());
		}
		// The error points at the term's first token.
		throw error(t, "temporal expression expected instead of '" + describe(t) + "'");
	}

	/** A repetition count or bounds: expr, or [low]..[high] as a RANGE node. */
	private EAST rangeElement() throws EToolsException
	{
		Tok t = peek();
		// Worked example: "3" is returned as it is, while "2..5", "..5" and "2.." give a RANGE
		// with whichever bounds are present.
		EAST low = at("..") ? null : expression();
		if (!at(".."))
		{
			return low;
		}
		EAST range = node(RANGE, "..", next());
		if (low != null)
		{
			EAST left = node(RANGE_LEFT_BOUND, "low", t);
			left.addChild(low);
			range.addChild(left);
		}
		if (!at("]") && !at(")") && !at(","))
		{
			EAST right = node(RANGE_RIGHT_BOUND, "high", peek());
			right.addChild(expression());
			range.addChild(right);
		}
		return range;
	}
}
