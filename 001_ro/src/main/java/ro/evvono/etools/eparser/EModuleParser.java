package ro.evvono.etools.eparser;

import java.util.ArrayList;
import java.util.List;

import antlr.collections.AST;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;

/**
 * Statement grammar of e: builds the syntax tree of a module (the code between lines starting with
 * &lt;' and '&gt;) in the node types and shape the model's walkers read (RfWalkerTokenTypes).
 * <p>
 * Handled: package, import, define NAME [value], macros define &lt;name'kind&gt; "pattern" as { ... }
 * (the replacement kept as text, not expanded), type NAME : type, extend of an enumerated type,
 * struct and unit (like base) with their members, extend of a struct (with subtype qualifiers), and
 * the members fields (with ! % modifiers, list of, enumerated and width-modified types, is instance),
 * methods (parameters by value or reference with default values, result type, TCM event, is / is also / is first / is only / is empty / is
 * undefined), when subtypes, events and constraints (keep [name is [only]] expression, when the
 * expression grammar reads the expression). The bodies of methods become empty action blocks and the
 * temporal expression of an event is not kept. Other statements and members (coverage, on, expect,
 * macros define as computed, preprocessor blocks, ...) are skipped up to their closing ';'; in strict mode
 * each of them is an error. Expressions (parseExpression) cover literals, names, field
 * access, method calls, parentheses and the unary and binary operators.
 */
class EModuleParser implements RfWalkerTokenTypes
{
	/** A token of the code: kind 'i' identifier or keyword, 'n' number, 's' string, 'p' punctuation, 'e' end. */
	private static final class Tok
	{
		final char kind;
		final String text;
		final int line;
		final int offset;

		Tok(char kind, String text, int line, int offset)
		{
			this.kind = kind;
			this.text = text;
			this.line = line;
			this.offset = offset;
		}
	}

	private static final String[] PUNCT = { "<<=", ">>=", "||=", "&&=", "+=", "-=", "*=", "/=", "%=", "|=", "&=", "^=", ":=", "==", "!=",
			"<=", ">=", "&&", "||", "<<", ">>", "=>", "..", "'>", "<'", ";", ":", ",", ".",
			"{", "}", "(", ")", "[", "]", "=", "+", "-", "*", "/", "%", "!", "<", ">", "@", "~", "&", "|", "^", "?", "$", "#", "'", "`" };

	private final String fileName;
	private final String content;
	private final boolean strict;
	private final boolean multipleErrors;
	private final List<Object> errors;
	private final List<Tok> toks = new ArrayList<>();
	private int pos;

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
					i += content.charAt(i) == '\\' ? 2 : 1;
				}
				i = Math.min(i + 1, n);
				toks.add(new Tok('s', content.substring(start, i), line, baseOffset + start));
			}
			else
			{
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
		toks.add(new Tok('e', "", line, baseOffset + n));
	}

	private Tok peek()
	{
		return toks.get(pos);
	}

	private Tok peek(int ahead)
	{
		return toks.get(Math.min(pos + ahead, toks.size() - 1));
	}

	private Tok next()
	{
		Tok t = toks.get(pos);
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

	private EToolsException error(Tok t, String message)
	{
		return new EToolsException("*** Error: " + message + " at line " + t.line + " in " + fileName, fileName, t.line, "SYNTAX");
	}

	/** The text of the source from the start of token from up to the start of the current token. */
	private String textFrom(Tok from)
	{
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

	/** Skips a balanced (), [] or {} group starting at the current token. */
	private void skipGroup()
	{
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
	}

	// ---- nodes

	private static EAST node(int type, String text, Tok at)
	{
		EAST n = new EAST();
		n.setType(type);
		n.setText(text);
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
		n.addMeta("endLineInfo", end.line + ":" + end.offset);
	}

	// ---- module

	/**
	 * Parses the whole module: a MODULE node with one child per statement. Errors go to the error list
	 * (only the first unless multiple errors are asked for); a statement in error is skipped.
	 */
	AST parseModule()
	{
		tokenize(false, 1, 0);
		EAST module = node(MODULE, fileName, toks.get(0));
		module.setRootElement(true);
		while (peek().kind != 'e')
		{
			int startPos = pos;
			try
			{
				EAST statement = statement();
				if (statement != null)
				{
					module.addChild(statement);
				}
			}
			catch (EToolsException e)
			{
				if (errors.isEmpty() || multipleErrors)
				{
					errors.add(e);
				}
				skipStatement();
			}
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
		if (accept(";"))
		{
			return null;
		}
		switch (first.text)
		{
			case "package":
			{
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
				return structStatement();
			case "extend":
				return extendStatement();
			case "type":
				return typeStatement();
			case "define":
				if (peek(1).kind == 'i')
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
		if (strict)
		{
			throw error(first, what + " '" + first.text + "' is not supported");
		}
		skipStatement();
		return null;
	}

	private EAST importStatement() throws EToolsException
	{
		Tok first = next();
		EAST n = node(REGULAR_IMPORT_STATEMENT, "import", first);
		StringBuilder name = new StringBuilder();
		Tok nameStart = null;
		while (peek().kind != 'e' && !at(";"))
		{
			Tok t = next();
			boolean separator = t.kind == 'p' && (t.text.equals(",") || t.text.equals("(") || t.text.equals(")"));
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
		addImport(n, name, nameStart);
		expect(";");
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
		n.addChild(id(identifierToken()));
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

	/**
	 * define &lt;name'kind&gt; [before &lt;name'kind&gt;] "pattern" as { replacement }: the replacement is
	 * kept as text. A macro computed by code (as computed) is not read.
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
		if (peek().kind != 's')
		{
			throw error(peek(), "macro pattern string expected instead of '" + describe(peek()) + "'");
		}
		n.addChild(node(STRING_LITERAL, next().text, toks.get(pos - 1)));
		expect("as");
		if (at("computed"))
		{
			pos = toks.indexOf(first);
			return unhandled(first, "macro");
		}
		Tok open = expect("{");
		pos--;
		skipGroup();
		Tok close = toks.get(pos - 1);
		String replacement = content.substring(open.offset - offsetBase + 1, close.offset - offsetBase);
		n.addChild(node(REPLACEMENT, replacement, open));
		n.addMeta("endLineReplaceInfo", close.line + ":" + close.offset);
		endLine(n, expect(";"));
		return n;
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
		n.addMeta("type", textFrom(typeStart));
		endLine(n, expect(";"));
		return n;
	}

	private EAST structStatement() throws EToolsException
	{
		Tok first = next();
		EAST n = node(first.text.equals("unit") ? UNIT_STATEMENT : STRUCT_STATEMENT, first.text, first);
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

	private EAST extendStatement() throws EToolsException
	{
		Tok first = next();
		List<Tok> names = new ArrayList<>();
		while (peek().kind == 'i' || at("'"))
		{
			if (accept("'"))
			{
				continue;
			}
			names.add(next());
		}
		if (names.isEmpty())
		{
			throw error(peek(), "name expected after extend");
		}
		if (at(":"))
		{
			// extend of an enumerated type: extend color : [BLUE];
			next();
			EAST n = node(EXTEND_TYPE_STATEMENT, "extend", first);
			n.addChild(id(names.get(names.size() - 1)));
			Tok typeStart = peek();
			EAST items = enumItems();
			n.addMeta("type", textFrom(typeStart));
			n.addChild(items);
			endLine(n, expect(";"));
			return n;
		}
		EAST n = node(EXTEND_STRUCT_STATEMENT, "extend", first);
		EAST extendType = node(EXTEND_STRUCT_TYPE, "extend", first);
		for (int i = 0; i < names.size() - 1; i++)
		{
			EAST qualifier = node(STRUCT_QUALIFIER, names.get(i).text, names.get(i));
			qualifier.addChild(id(names.get(i)));
			extendType.addChild(qualifier);
		}
		extendType.addChild(id(names.get(names.size() - 1)));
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
		EAST block = node(STRUCT_MEMBER_BLOCK, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			int startPos = pos;
			try
			{
				EAST member = member();
				if (member != null)
				{
					block.addChild(member);
				}
			}
			catch (EToolsException e)
			{
				if (errors.isEmpty() || multipleErrors)
				{
					errors.add(e);
				}
				skipStatement();
			}
			if (pos == startPos)
			{
				next();
			}
		}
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
		List<String> modifiers = new ArrayList<>();
		while (peek().kind == 'i' && (at("const") || at("static") || at("private") || at("protected") || at("package"))
				&& (peek(1).kind == 'i' || peek(1).text.equals("!") || peek(1).text.equals("%")))
		{
			modifiers.add(next().text);
		}
		if (at("when"))
		{
			return whenMember();
		}
		if (at("keep"))
		{
			EAST constraint = constraintMember();
			if (constraint != null || strict)
			{
				return constraint;
			}
			pos = toks.indexOf(first);
			return unhandled(first, "member");
		}
		if (at("event") && peek(1).kind == 'i')
		{
			return eventMember();
		}
		if (at("!") || at("%") || (peek().kind == 'i' && peek(1).text.equals(":") && !isMemberKeyword(peek().text)))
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
		expect(":");
		Tok typeStart = peek();
		EAST fieldType = node(FIELD_TYPE, "type", typeStart);
		fieldType.addChild(type());
		n.addChild(fieldType);
		n.addMeta("type", textFrom(typeStart));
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

	private EAST methodMember(List<String> modifiers) throws EToolsException
	{
		Tok name = identifierToken();
		EAST n = node(METHOD_STRUCT_MEMBER, "method", name);
		for (String modifier : modifiers)
		{
			n.addMeta(modifier, "");
		}
		n.addChild(id(name));
		Tok argsStart = peek();
		n.addChild(parameterList());
		n.addMeta("args", textFrom(argsStart));
		if (accept(":"))
		{
			Tok resultStart = peek();
			EAST result = node(RESULT_TYPE, "result", resultStart);
			result.addChild(type());
			n.addChild(result);
			n.addMeta("result", textFrom(resultStart));
		}
		if (accept("@"))
		{
			Tok eventStart = peek();
			Tok event = identifierToken();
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
		n.addMeta("layerKind", String.valueOf(kind));
		n.addChild(node(kind, "is", is));
		if (kind != IS_EMPTY && kind != IS_UNDEFINED)
		{
			if (!at("{"))
			{
				throw error(peek(), "'{' expected to begin the body of method " + name.text);
			}
			n.addChild(actionBlock());
		}
		endLine(n, expect(";"));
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

	/**
	 * keep [name is [only]] expression; answers null, with the tokens consumed, when the expression is
	 * not one the expression grammar reads (soft, in, for each, ...) and strict mode is off.
	 */
	private EAST constraintMember() throws EToolsException
	{
		Tok first = next();
		EAST n = node(CONSTRAINT_STRUCT_MEMBER, "keep", first);
		if (peek().kind == 'i' && peek(1).text.equals("is") && peek(1).kind == 'i')
		{
			Tok name = next();
			Tok is = next();
			n.addChild(accept("only") ? node(IS_ONLY, "is only", is) : node(IS, "is", is));
			n.addChild(id(name));
		}
		try
		{
			Tok bodyStart = peek();
			n.addChild(expression());
			n.addMeta("body", textFrom(bodyStart));
			endLine(n, expect(";"));
		}
		catch (EToolsException e)
		{
			if (strict)
			{
				throw e;
			}
			return null;
		}
		return n;
	}

	private EAST eventMember() throws EToolsException
	{
		Tok first = next();
		EAST n = node(EVENT_STRUCT_MEMBER, "event", first);
		n.addChild(id(identifierToken()));
		skipStatement();
		endLine(n, toks.get(pos - 1));
		return n;
	}

	// ---- actions

	/**
	 * { action; ... }: the actions the grammar reads are var, assignments (= += -= ...), method calls,
	 * compute, return, if / else if / else, while and nested blocks; any other action (for each,
	 * print, wait, emit, macros, ...), or one of these in a form the grammar does not read, is skipped
	 * up to its ';', or is an error in strict mode.
	 */
	private EAST actionBlock() throws EToolsException
	{
		EAST block = node(ACTION_BLOCK, "{", expect("{"));
		while (!at("}") && peek().kind != 'e')
		{
			int startPos = pos;
			try
			{
				EAST action = action();
				if (action != null)
				{
					block.addChild(action);
				}
			}
			catch (EToolsException e)
			{
				if (strict)
				{
					throw e;
				}
				// an action in a form the grammar does not read is skipped, like an unknown action
				pos = startPos;
				skipStatement();
			}
			if (pos == startPos)
			{
				next();
			}
		}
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
			default:
				break;
		}
		if (first.kind == 'p' && first.text.equals("{"))
		{
			EAST block = actionBlock();
			expect(";");
			return block;
		}
		if (first.kind == 'i')
		{
			try
			{
				EAST target = postfix(primary());
				Tok op = peek();
				int type = assignType(op);
				if (type > 0)
				{
					next();
					EAST n = node(type, op.text, op);
					n.addChild(target);
					n.addChild(expression());
					expect(";");
					return n;
				}
				if (at(";") && (target.getType() == METHOD_INVOCATION_EXPR || target.getType() == METHOD_ACCESS_EXPR))
				{
					next();
					EAST n = node(METHOD_CALL_ACTION, "call", first);
					n.addChild(target);
					return n;
				}
			}
			catch (EToolsException e)
			{
				// not an assignment or call: read as an action the grammar does not know
			}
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
			case "=":
				return ASSIGN_ACTION;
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
			n.addChild(at("if") ? ifChain() : actionBlock());
		}
		endLine(n, toks.get(pos - 1));
		return n;
	}

	// ---- types

	private EAST type() throws EToolsException
	{
		if (at("list"))
		{
			EAST list = node(LIST_TYPE, "list", next());
			if (at("("))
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
		Tok name = identifierToken();
		EAST result = id(name);
		while (peek().kind == 'i' && !at("is") && !at("of"))
		{
			// a struct subtype (RED packet): the walker's subtype node is not built yet, the type is its struct
			result = id(next());
		}
		if (at("(") || (at("[") && (name.text.equals("int") || name.text.equals("uint"))))
		{
			// width or range modifier: uint (bits: 8), int [0..9]; kept in the type text
			skipGroup();
		}
		return result;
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
		offsetBase = offset;
		tokenize(true, line, offset);
		EAST result = expression();
		if (peek().kind != 'e')
		{
			throw error(peek(), "unexpected '" + peek().text + "' after the expression");
		}
		return result;
	}

	private static final String[][] LEVELS = { { "=>" }, { "||", "or" }, { "&&", "and" }, { "|" }, { "^" }, { "&" },
			{ "==", "!=", "~", "!~", "in" }, { "<", "<=", ">", ">=" }, { "<<", ">>" }, { "+", "-" }, { "*", "/", "%" } };

	private static final int[][] LEVEL_TYPES = { { IMPLY }, { LOR, LOR }, { LAND, LAND }, { OR }, { XOR }, { AND },
			{ EQUAL, NOT_EQUAL, MATCH, NOT_MATCH, IS_IN }, { LT, LTE, GT, GTE }, { SHL, SHR }, { PLUS, MINUS }, { MUL, DIV, MOD } };

	private EAST expression() throws EToolsException
	{
		return binary(0);
	}

	private EAST binary(int level) throws EToolsException
	{
		if (level == LEVELS.length)
		{
			return unary();
		}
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
			if (found < 0)
			{
				return left;
			}
			Tok op = next();
			EAST n = node(LEVEL_TYPES[level][found], op.text, op);
			n.addChild(left);
			n.addChild(binary(level + 1));
			left = n;
		}
	}

	private EAST unary() throws EToolsException
	{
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
		switch (t.kind)
		{
			case 'n':
				return node(NUMERIC_LITERAL, next().text, t);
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
					default:
						break;
				}
				next();
				if (at("("))
				{
					EAST call = node(METHOD_INVOCATION_EXPR, t.text, t);
					call.addChild(id(t));
					call.addChild(arguments());
					return call;
				}
				return id(t);
			default:
				if (at("("))
				{
					EAST paren = node(PAREN_EXPR, "(", next());
					paren.addChild(expression());
					expect(")");
					return paren;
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
			if (!accept(","))
			{
				break;
			}
		}
		expect(")");
		return list;
	}

	private EAST postfix(EAST base) throws EToolsException
	{
		EAST result = base;
		while (at(".") && peek(1).kind == 'i')
		{
			Tok dot = next();
			Tok name = next();
			if (at("("))
			{
				EAST call = node(METHOD_INVOCATION_EXPR, name.text, name);
				call.addChild(id(name));
				call.addChild(arguments());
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
}
