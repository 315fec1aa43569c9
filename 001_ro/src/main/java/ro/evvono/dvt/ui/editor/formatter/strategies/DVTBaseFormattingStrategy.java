package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFTokenScanner;

/**
 * Base of the formatting strategies of all languages: one strategy per partition kind (code,
 * literal, single and multi line comments, ...), holding the configuration and formatter preferences
 * it works with and the keyword sets the scanners query. The language strategies give the keywords;
 * the base gives the indentation of a partition by the nesting of its open and close keywords and
 * braces.
 */
public abstract class DVTBaseFormattingStrategy implements IDVTFormattingStrategy
{
	/** Kinds of partitions a strategy formats, as passed by the subclasses. */
	public static final int KIND_CODE = 1;
	public static final int KIND_LITERAL = 2;
	public static final int KIND_SL_COMMENT = 3;
	public static final int KIND_ML_COMMENT = 4;

	protected final DVTSourceViewerConfiguration configuration;
	protected CFPreferences preferences;
	protected final int kind;
	/**
	 * Each strategy owns its keyword sets rather than sharing INSTANCE.
	 */
	protected DVTBaseFormattingKeywordsSet keywords = new DVTBaseFormattingKeywordsSet();
	/**
	 * Empty until formatterStarts sets it; reset empties it again.
	 */
	protected String initialIndentation = "";

	protected DVTBaseFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences preferences, int kind)
	{
		this.configuration = configuration;
		this.preferences = preferences;
		this.kind = kind;
	}

	public int getKind()
	{
		return kind;
	}

	public DVTSourceViewerConfiguration getSourceViewerConfiguration()
	{
		return configuration;
	}

	@Override
	public CFPreferences getPreferences()
	{
		return preferences;
	}

	/**
	 * Feeds a chunk to a scanner: the chunk, then each of its tokens in order (before, main and
	 * after callbacks; the scanner then keeps it among the last three), a semicolon and the end of
	 * a line as they come, and the chunk again once all its tokens were seen.
	 */
	public void scanTokens(ICFTokenScanner scanner, CFChunk chunk)
	{
		// A null scanner or chunk is ignored, so no callback runs at all.
		if (scanner == null || chunk == null) {
			return;
		}
		initScanner(scanner, chunk);
		scanner.processChunk(chunk);
		List<CFToken> tokens = tokenizeChunk(scanner.getModel(), chunk);
		for (int i = 0; i < tokens.size(); i++) {
			CFToken token = tokens.get(i);
			// Gives a CFTokenScanner the whole token list and the index of the token after the
			// current one, so it can look ahead.
			if (scanner instanceof CFTokenScanner) {
				((CFTokenScanner) scanner).setChunkTokens(tokens, i + 1);
			}
			scanner.onKeyword(token);
			scanner.processToken(token);
			if (";".equals(token.getText())) {
				scanner.semicolonFound(token);
			}
			scanner.tokenAdded(token);
			// Shift oldest first; in the other order the third last token would be overwritten by
			// the newest one.
			scanner.setThirdLastToken(scanner.getSecondLastToken());
			scanner.setSecondLastToken(scanner.getLastToken());
			scanner.setLastToken(token);
		}
		// End of line is reported only for a chunk with a marker, and only with at least one token
		// to pass along.
		if (chunk.hasMarker() && !tokens.isEmpty()) {
			scanner.endOfLine(tokens.get(tokens.size() - 1));
		}
		scanner.chunkAdded(chunk);
	}

	/**
	 * @return the text a partition is built from; the base keeps it as it is
	 */
	public String getUnalignedText(String text)
	{
		return text;
	}

	/**
	 * @return whether the line holds the code marker of an expansion; the base language has none
	 */
	public boolean containsCodeMarker(String line)
	{
		return false;
	}

	/**
	 * @return whether the line closes itself to formatting; no line does in the base
	 */
	public boolean isClosingLine(String line)
	{
		return false;
	}

	/**
	 * A chunk's edits are its actions, which move the positions themselves, so the base shifts
	 * nothing more.
	 *
	 * @return the delta for the next chunk
	 */
	public int adjustOffset(CFChunk chunk, int delta)
	{
		return delta;
	}

	/**
	 * A comment standing on its own line is indented like the code line that follows it, or,
	 * at the end, like the code line before it.
	 *
	 * @return the indent column for the given line
	 */
	protected int getIndentForLine(CFModel model, int line)
	{
		// The search starts after the comment's own line, so the comment never indents itself.
		CFLineInfo next = model.findNextContentLine(line + 1);
		if (next == null) {
			next = model.findPreviousContentLine(line);
		}
		// With no content line after or before, the comment goes to column 0.
		return next == null ? 0 : next.getStartOffset();
	}

	/**
	 * Wraps a standalone comment longer than the wrap threshold. Comment text is never split
	 * here, so the comment is left for indenting.
	 *
	 * @return whether the comment was placed by wrapping
	 */
	protected boolean wrapStandaloneComment(CFModel model, CFToken token, String creator)
	{
		return false;
	}

	/**
	 * @return whether the formatter puts a space after this token (it is one of the add-after
	 *         tokens of the preferences)
	 */
	public boolean hasExtraWhitespace(CFToken token)
	{
		// A null token or preferences, or no add-after list, means no extra space.
		return token != null && preferences != null && preferences.getAddAfterTokens() != null
				&& preferences.getAddAfterTokens().contains(token.getText());
	}

	/**
	 * @return whether the alignment token is a word (it starts with a letter or an underscore)
	 */
	public boolean isWordToken(String token)
	{
		return token != null && !token.isEmpty()
				&& (Character.isLetter(token.charAt(0)) || token.charAt(0) == '_');
	}

	/**
	 * @return whether the character may stand right before (before is true) or right after the
	 *         symbol token without the two making another operator, as '<' and '=' make "<="
	 */
	public boolean canBeAdjacent(String token, char c, boolean before)
	{
		// Only the character is checked in the base: any operator character next to the symbol is
		// refused, e.g. '=' after "<", while 'a' is allowed.
		return OPERATOR_CHARS.indexOf(c) < 0;
	}

	/**
	 * @return whether a token may start right after the given character: a word token only after
	 *         a character that is not part of a name
	 */
	public boolean isTokenBoundary(char previous, String token)
	{
		if (!isWordToken(token)) {
			return true;
		}
		// Example: a word token after 'a', '_', '$' or '`' would join that name, so it is no
		// boundary; after ' ' or '(' it is.
		return !(Character.isLetterOrDigit(previous) || previous == '_' || previous == '$' || previous == '`');
	}

	/**
	 * Characters that can join an adjacent operator into a longer one.
	 */
	private static final String OPERATOR_CHARS = "=<>!+-*/%&|^~?:";

	/**
	 * @return the kind of preprocessor directive the word is: 1 opens a conditional block, 2
	 *         continues it, 3 closes it, 4 stands alone, 5 takes the rest of its line; 0 for any
	 *         other word
	 */
	public int getPreprocType(String word)
	{
		if (word == null) {
			return 0;
		}
		// The sets are checked in this order, so a word in more than one set gets the first kind
		// that matches.
		if (contains(getOpenPreprocs(), word)) {
			return 1;
		}
		if (contains(getMiddlePreprocs(), word)) {
			return 2;
		}
		if (contains(getClosePreprocs(), word)) {
			return 3;
		}
		if (contains(getSimplePreprocs(), word)) {
			return 4;
		}
		if (contains(getComplexPreprocs(), word)) {
			return 5;
		}
		return 0;
	}

	/**
	 * @return the kind of keyword the word is: 1 opens a block, 2 closes one, 3 is a simple
	 *         keyword, 4 is the begin keyword, 5 is a special keyword (end, if, else...); 0 for any
	 *         other word
	 */
	public int getKeywordType(String word)
	{
		if (word == null) {
			return 0;
		}
		// Checked in order as well: open keywords win over close, simple, begin and special ones.
		if (contains(getOpenKeywords(), word)) {
			return 1;
		}
		if (contains(getCloseKeywords(), word)) {
			return 2;
		}
		if (contains(getSimpleKeywords(), word)) {
			return 3;
		}
		if (word != null && word.equals(getBeginKeyword())) {
			return 4;
		}
		if (contains(getSpecialKeywords(), word)) {
			return 5;
		}
		return 0;
	}

	/**
	 * @return 1 for a word that opens a code block, 2 for one that closes it, 3 for a preprocessor
	 *         directive that continues a conditional block; 0 otherwise
	 */
	public int getCodeBlockType(String word)
	{
		if (word == null) {
			return 0;
		}
		// Middle preprocessor directives are checked first, so they win over the code block
		// keyword sets.
		if (contains(getMiddlePreprocs(), word)) {
			return 3;
		}
		if (contains(getOpenCodeBlockKeywords(), word)) {
			return 1;
		}
		if (contains(getCloseCodeBlockKeywords(), word)) {
			return 2;
		}
		return 0;
	}

	/**
	 * @return whether the next keyword may follow the previous one; the base allows every pair
	 */
	public boolean allowsKeywordPair(String nextKeyword, String previousKeyword)
	{
		return true;
	}

	/**
	 * @return whether the word ends a statement although it is no keyword of the scope sets
	 */
	public boolean isEndKeyword(String word)
	{
		return word != null && contains(getCloseCodeBlockKeywords(), word);
	}

	/**
	 * @return whether the keyword only continues the previous one (as "if" in "end if") by the
	 *         language's skip-indent keyword pairs, so it opens no scope of its own
	 */
	public boolean isSameKeyword(String previousKeyword, String keyword)
	{
		// Array keys compare by identity, so every pair is searched in full instead of calling
		// get; with a pair {"end"} to {"if"}, "if" after "end" matches.
		for (Map.Entry<String[], String[]> pair : getSkipIndentKeywordPairs().entrySet()) {
			if (Arrays.asList(pair.getKey()).contains(previousKeyword) && Arrays.asList(pair.getValue()).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the scope the keyword opens is a statement scope (one of the statement
	 *         keywords) rather than an indented block
	 */
	public boolean isIndentKeyword(String word)
	{
		return word != null && contains(getStatementKeywords(), word);
	}

	/**
	 * @return whether the scope the keyword opens indents at once, on its own line too; none does
	 *         in the base language
	 */
	public boolean isImmediateKeyword(String word)
	{
		return false;
	}

	/**
	 * @return whether the word heads a parenthesized condition inside a constraint (a conditional
	 *         or a loop keyword)
	 */
	public boolean isConstraintKeyword(String word)
	{
		return word != null && (isConditionalKeyword(word) || isLoopKeyword(word));
	}

	/**
	 * @return whether the text can begin an operand: a name, a number, a macro, a literal, an
	 *         opening bracket or a unary operator
	 */
	public boolean isOperandStart(String text)
	{
		if (text == null || text.isEmpty()) {
			return false;
		}
		char c = text.charAt(0);
		return isOperand(text) || c == '(' || c == '{' || c == '!' || c == '~' || c == '-' || c == '+'
				|| c == '`' || c == '\'' || c == '"';
	}

	/**
	 * @return whether the text is an operand itself: a name or a number
	 */
	public boolean isOperand(String text)
	{
		if (text == null || text.isEmpty()) {
			return false;
		}
		char c = text.charAt(0);
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	/**
	 * @return the kind of operator the text is: 1 a word operator, 2 an assignment, 3 an equality,
	 *         4 a relational operator; 0 for anything else
	 */
	public int getOperatorType(String text)
	{
		if (text == null) {
			return 0;
		}
		// Word operators come from this strategy's keyword set, the others from the language's
		// getters, tried in this order.
		if (contains(keywords.getOperatorKeywords(), text)) {
			return 1;
		}
		if (contains(getAssignmentOperators(), text)) {
			return 2;
		}
		if (contains(getEqualityOperators(), text)) {
			return 3;
		}
		if (contains(getRelationalOperators(), text)) {
			return 4;
		}
		return 0;
	}

	/** Readies a chunk for aligning; the base needs nothing. */
	public void prepareChunk(CFChunk chunk)
	{
	}

	/** Marks the chunk's line as one the formatting changed. */
	public void markLine(CFChunk chunk, CFModel model, boolean trailing)
	{
		// A chunk without line info is skipped.
		if (chunk != null && chunk.getLineInfo() != null) {
			chunk.getLineInfo().markDirty();
		}
	}

	/** Called once all lines of a partition were marked; the base keeps no marking state. */
	public void endMarkLines()
	{
	}

	/** Undoes markLine for a chunk; the base only marked lines, which a new model forgets. */
	public void revertChunk(CFModel model, CFChunk chunk)
	{
	}

	// ------------------------------------------------------------------
	// IFormattingStrategy
	// ------------------------------------------------------------------

	@Override
	public void formatterStarts(String initialIndentationString)
	{
		// A null indentation is taken as none.
		initialIndentation = initialIndentationString == null ? "" : initialIndentationString;
		// Preferences are parsed before prepareFormatting, so that hook already sees the current
		// token lists.
		initPreferences();
		prepareFormatting();
	}

	@Override
	public void formatterStops()
	{
		reset();
	}

	/**
	 * Re-indents the lines of the content: a line is indented one unit (a tab, or the preferences'
	 * indent size in spaces) per block open before it. A block opens at '{', at the begin keyword or
	 * at an open keyword that has an "end" close keyword (module / endmodule), and closes at '}', at
	 * "end" when the language has a begin keyword, or at a close keyword; a line starting with a
	 * closer is indented at the closed level. Text after a single line comment start does not count;
	 * empty lines stay empty.
	 */
	@Override
	public String format(String content, boolean isLineStart, String indentation, int[] positions)
	{
		// Only code partitions are re-indented; comments, literals and null content come back
		// unchanged.
		if (content == null || kind != KIND_CODE)
		{
			return content;
		}
		String baseIndent = indentation == null ? initialIndentation : indentation;
		String unit = getIndentUnit();
		// One \r\n anywhere makes every output line end with \r\n.
		String delimiter = content.contains("\r\n") ? "\r\n" : "\n";
		// The limit -1 keeps trailing empty strings, so a final line break survives the round
		// trip.
		String[] lines = content.split("\r?\n", -1);
		StringBuilder result = new StringBuilder();
		// Example with a four space unit and no base indent: "if (a) {" at column 0, "x = 1;" at
		// four spaces, "}" back at 0.
		int level = 0;
		for (int i = 0; i < lines.length; i++)
		{
			// Existing indentation and trailing whitespace are dropped; the indentation is rebuilt
			// from the level.
			String line = lines[i].trim();
			List<String> words = getLineWords(line);
			int leadingClosers = 0;
			// Only closers ahead of every other word lower this line; "} else {" is indented one
			// level out, and its net change is 0.
			while (leadingClosers < words.size() && isCloser(words.get(leadingClosers)))
			{
				leadingClosers++;
			}
			int delta = 0;
			for (String word : words)
			{
				if (isOpener(word))
				{
					delta++;
				}
				else if (isCloser(word))
				{
					delta--;
				}
			}
			// Clamped at 0 so surplus closers never give a negative level.
			int lineLevel = Math.max(0, level - leadingClosers);
			if (i > 0)
			{
				result.append(delimiter);
			}
			// The first line is indented only when it starts a line, since otherwise text before
			// it already sits on that line; empty lines get no indentation.
			if (!line.isEmpty() && (i > 0 || isLineStart))
			{
				result.append(baseIndent);
				for (int l = 0; l < lineLevel; l++)
				{
					result.append(unit);
				}
			}
			result.append(line);
			// The next level counts every opener and closer of the line, not just the leading
			// ones, and never drops below 0.
			level = Math.max(0, level + delta);
		}
		return result.toString();
	}

	/**
	 * @return a tab when the preferences indent with tabs, else as many spaces as the indent size
	 */
	protected String getIndentUnit()
	{
		if (preferences != null && preferences.isTabsUsed())
		{
			return "\t";
		}
		// Without preferences the unit is four spaces; a size of 0 or less gives an empty unit, so
		// nothing is indented.
		int size = preferences == null ? 4 : preferences.getIndentSize();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++)
		{
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Splits a line into its words and single brace characters, up to the first single line comment
	 * start.
	 */
	protected List<String> getLineWords(String line)
	{
		String code = line;
		List<String> commentStarts = getSingleLineCommentStarts();
		if (commentStarts != null)
		{
			// Each start cuts the code further, so the code ends at the earliest comment start of
			// any kind.
			for (String start : commentStarts)
			{
				// Null or empty starts are skipped; an empty one would cut the whole line.
				int idx = start == null || start.isEmpty() ? -1 : code.indexOf(start);
				if (idx >= 0)
				{
					code = code.substring(0, idx);
				}
			}
		}
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		char prev = 0;
		for (int i = 0; i < code.length(); i++)
		{
			char c = code.charAt(i);
			char next = i + 1 < code.length() ? code.charAt(i + 1) : 0;
			// isWordChar may look at the neighbours and the word so far; the base looks only at c.
			if (isWordChar(c, prev, next, word))
			{
				word.append(c);
			}
			else
			{
				if (word.length() > 0)
				{
					words.add(word.toString());
					word.setLength(0);
				}
				// Braces are the only other characters kept, each as a word of its own; the rest
				// only end a word.
				if (c == '{' || c == '}')
				{
					words.add(String.valueOf(c));
				}
			}
			prev = c;
		}
		if (word.length() > 0)
		{
			words.add(word.toString());
		}
		return words;
	}

	protected boolean isOpener(String word)
	{
		// word must not be null. An open keyword counts only when "end" plus the keyword is a
		// close keyword, e.g. "module" with "endmodule".
		return "{".equals(word) || word.equals(getBeginKeyword())
				|| (contains(getOpenKeywords(), word) && contains(getCloseKeywords(), "end" + word));
	}

	protected boolean isCloser(String word)
	{
		// "end" closes a block only in a language that has a begin keyword.
		return "}".equals(word) || (getBeginKeyword() != null && "end".equals(word)) || contains(getCloseKeywords(), word);
	}

	private static boolean contains(Set<String> set, String word)
	{
		// A null set matches nothing; the word also matches in lower case, so sets kept in lower
		// case match upper case text.
		return set != null && (set.contains(word) || set.contains(word.toLowerCase()));
	}

	// ------------------------------------------------------------------
	// IDVTFormattingStrategy
	// ------------------------------------------------------------------

	@Override
	public void reset()
	{
		// Only the run's indentation is cleared; the keyword sets and preferences stay.
		initialIndentation = "";
	}

	@Override
	public void formatChunk(CFChunk chunk)
	{
	}

	@Override
	public void formatToken(CFToken token)
	{
	}

	@Override
	public void indentToken(CFToken token)
	{
	}

	@Override
	public void updateChunk(CFChunk chunk, CFModel model, boolean changed)
	{
	}

	@Override
	public void alignToken(CFToken cfToken)
	{
	}

	@Override
	public void wrapToken(CFToken cfToken)
	{
	}

	@Override
	public void trimToken(CFToken cfToken)
	{
	}

	@Override
	public void formatChunkInModel(CFModel model, CFChunk chunk)
	{
		// The base ignores the model and formats the chunk alone; the same goes for the other
		// InModel methods.
		formatChunk(chunk);
	}

	@Override
	public void indentTokenInModel(CFModel model, CFToken token)
	{
		indentToken(token);
	}

	@Override
	public void wrapTokenInModel(CFModel model, CFToken token)
	{
		wrapToken(token);
	}

	@Override
	public void initScanner(ICFTokenScanner scanner, CFChunk chunk)
	{
	}

	@Override
	public int getEndColumn(CFChunk c, int startColumn)
	{
		// One column per character of the chunk text, e.g. start 8 and length 5 end at column 13.
		return startColumn + c.getTextLength();
	}

	// ------------------------------------------------------------------
	// hooks of the language strategies
	// ------------------------------------------------------------------

	/**
	 * Reads the preferences a run needs; called when formatting starts. The token lists the
	 * passes look up are parsed again from the preference strings, so a changed setting applies.
	 */
	protected void initPreferences()
	{
		if (preferences == null) {
			return;
		}
		preferences.updateAddBeforeTokens();
		preferences.updateAddAfterTokens();
		preferences.updateIgnoredLines();
		preferences.updateNoIndentKeywords();
		preferences.updateVerticalAlignTokens();
	}

	/** Loads what a run needs besides the preferences; called when formatting starts. */
	protected void prepareFormatting()
	{
	}

	/**
	 * Splits a chunk into tokens; the chunk is one token unless a strategy knows better.
	 */
	protected List<CFToken> tokenizeChunk(CFModel model, CFChunk chunk)
	{
		List<CFToken> tokens = new ArrayList<CFToken>();
		// The single token holds the whole chunk text, so scanTokens moves the last-token trail
		// once per chunk.
		tokens.add(new CFToken(chunk, 0, chunk.getText(), 0, false));
		return tokens;
	}

	protected boolean isStatementToken(CFToken token)
	{
		return token != null && token.getText() != null && !token.getText().isEmpty();
	}

	public Set<String> getContentTypes()
	{
		return Collections.emptySet();
	}

	public Set<String> getPartitionTypes()
	{
		return Collections.emptySet();
	}

	public boolean isEnabled()
	{
		return true;
	}

	public boolean isMultiline()
	{
		return kind == KIND_ML_COMMENT;
	}

	public boolean startsWithKeywordPrefix(String strToCheck)
	{
		return false;
	}

	public List<String> getSingleLineCommentStarts()
	{
		// Empty until the language calls initCommentStarts on its keyword set, so the base cuts no
		// comments from lines.
		return keywords.getSingleLineCommentStarts();
	}

	public boolean isWithoutBoundaryAlignChar(String str)
	{
		return false;
	}

	public boolean isAlignBoundary(String strBeforeOffset, char c, boolean shiftPressed)
	{
		return Character.isWhitespace(c);
	}

	public Set<String> getBlockKeywords()
	{
		return keywords.getBlockKeywords();
	}

	public Set<String> getStatementKeywords()
	{
		return keywords.getStatementKeywords();
	}

	public Set<String> getOpenKeywords()
	{
		return Collections.emptySet();
	}

	public Set<String> getCloseKeywords()
	{
		return Collections.emptySet();
	}

	public Set<String> getSimpleKeywords()
	{
		return Collections.emptySet();
	}

	public Set<String> getSpecialKeywords()
	{
		return Collections.emptySet();
	}

	public Set<String> getOpenCodeBlockKeywords()
	{
		return Collections.emptySet();
	}

	public Set<String> getCloseCodeBlockKeywords()
	{
		return Collections.emptySet();
	}

	public Map<String[], String[]> getSkipIndentKeywordPairs()
	{
		return Collections.emptyMap();
	}

	/** @return the keyword that opens a scope of its own, <code>null</code> when the language has none */
	public String getScopeKeyword()
	{
		return null;
	}

	/** @return the keyword that opens a block, <code>null</code> when the language has none */
	public String getBeginKeyword()
	{
		return null;
	}

	public Set<String> getAllPreprocs()
	{
		return Collections.emptySet();
	}

	public Set<String> getOpenPreprocs()
	{
		return Collections.emptySet();
	}

	public Set<String> getMiddlePreprocs()
	{
		return Collections.emptySet();
	}

	public Set<String> getClosePreprocs()
	{
		return Collections.emptySet();
	}

	public Set<String> getSimplePreprocs()
	{
		return Collections.emptySet();
	}

	public Set<String> getComplexPreprocs()
	{
		return Collections.emptySet();
	}

	public Set<String> getAssignmentOperators()
	{
		return Collections.emptySet();
	}

	public Set<String> getEqualityOperators()
	{
		return Collections.emptySet();
	}

	public Set<String> getRelationalOperators()
	{
		return Collections.emptySet();
	}

	public boolean isNotTemplateStart(char c, String str)
	{
		return true;
	}

	public String removeNonAscii(String string)
	{
		return string;
	}

	public boolean isDelimiter(char c, char peek1, char peek2)
	{
		return false;
	}

	/** @return true when c continues a word: letters, digits, '_' and '$' */
	public boolean isWordChar(char c, char prevChar, char nextChar, StringBuilder currWord)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	public boolean isSkipChar(char currChar, char nextChar, char prevChar)
	{
		return false;
	}

	public boolean isFormattableChar(char ch, char nextChar, char prevChar, StringBuilder b)
	{
		return true;
	}

	public boolean isKeywordToken(CFToken token)
	{
		return false;
	}

	public boolean isAlignableToken(CFToken token)
	{
		return true;
	}

	public boolean isIndentableToken(CFToken token)
	{
		return true;
	}

	public void applyCapitalization(CFModel mdl, CFToken token)
	{
	}

	public void onIndentStart(CFToken token)
	{
	}

	public void onIndentEnd(CFToken token)
	{
	}

	public void fixWhitespace(CFToken wsToken)
	{
	}

	public void fixWhitespaceAfterCodeMarkerInExpansion(CFToken token)
	{
	}

	/** @return how the word changes the indentation: 1 opens a level, -1 closes one, 0 neither */
	public int getIndentAction(String word)
	{
		// Openers are checked first, so a word that is both counts as opening; word must not be
		// null.
		return isOpener(word) ? 1 : isCloser(word) ? -1 : 0;
	}

	public boolean supportsIndentationStyles()
	{
		return false;
	}

	public boolean incrMLCommentIndent()
	{
		return false;
	}

	public boolean isEmptyExpansion(String expansion)
	{
		// A null expansion or one of only whitespace counts as empty.
		return expansion == null || expansion.trim().isEmpty();
	}

	/** @return whether the word starts a conditional statement */
	public boolean isConditionalKeyword(String word)
	{
		// Compared case sensitively, unlike the set lookups, which also try the lower case form.
		return "if".equals(word) || "else".equals(word);
	}

	/** @return whether the word starts a loop statement */
	public boolean isLoopKeyword(String word)
	{
		return "for".equals(word) || "foreach".equals(word) || "while".equals(word) || "do".equals(word);
	}

	public boolean isBlankLineBefore(String word)
	{
		return false;
	}

	public boolean isBlankLineAfter(String word)
	{
		return false;
	}

	public boolean canDetachFromPrevious(CFToken current)
	{
		return true;
	}

	public boolean canDetachFromNext(CFToken current)
	{
		return true;
	}

	public boolean allowsSpaceAction(String currChar, char action, boolean onPrevious)
	{
		return true;
	}

	public boolean allowWhitespaceBeforeToken(CFToken token)
	{
		return true;
	}

	public boolean allowWhitespaceAfterToken(CFToken token)
	{
		return true;
	}
}
