/*
 * Shared base for VHDL auto-edit strategies, built on the JFace line-indent strategy, with three
 * jobs. It auto-closes parentheses, brackets, braces and quotes, tracking per-pair offsets and
 * depths so a typed closer can step over the inserted one. It turns quickly repeated keystrokes
 * into VHDL operators, using a two-character history and keystroke timestamps that must be updated
 * on every typed command. It scans lines backward, looking only at code partitions, to find the
 * line that opened a block or an instantiation. Subclasses drive these helpers from their
 * document-command handling.
 */
package ro.evvono.vhdldt.ui.editor.edit.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

/**
 * Common superclass for VHDL auto edit strategies.
 */

public class VhdlCodeAutoEditStrategyCommon extends DefaultIndentLineAutoEditStrategy {

	/**
	 * Spaces per indent level, used when converting indentation to tabs and when computeIndent
	 * adds an extra level.
	 */
	protected int indentWidth = 4;

	protected boolean useTabs;

	protected VhdlSourceViewerConfiguration sourceViewerConfiguration;

	protected ISourceViewer sourceViewer;

	/**
	 * Indices into the three per-pair arrays below; PAIR_COUNT works out to 4.
	 */
	private static int PAREN_INDEX = 0;
	private static int BRACKET_INDEX = PAREN_INDEX + 1;
	private static int BRACE_INDEX = BRACKET_INDEX + 1;
	private static int QUOTE_INDEX = BRACE_INDEX + 1;
	private static int PAIR_COUNT = QUOTE_INDEX + 1;

	/**
	 * Offset recorded for each pair kind's closing character; -1 after a reset, which never equals
	 * command.offset + 1 for a valid offset, so no step-over can happen.
	 */
	private int[] closeOffsets = new int[PAIR_COUNT];
	/**
	 * Offset where each pair kind was last opened; Integer.MAX_VALUE after a reset, so
	 * resetDepthsOutside treats every offset as outside.
	 */
	private int[] openOffsets = new int[PAIR_COUNT];
	/**
	 * Count of auto-closed pairs of each kind still open. autoClosePair increments it on an opener
	 * and decrements it when a closer is stepped over.
	 */
	private int[] openDepths = new int[PAIR_COUNT];

	/**
	 * The last and second-to-last single characters seen by transformTypedOperators. A
	 * multi-character command is recorded as 0, which breaks any operator sequence.
	 */
	private char lastChar;
	private char previousChar;

	/**
	 * Recent keystroke times per operator character, newest first. ',' and '.' keep one entry and
	 * ';' keeps up to two. An entry reset to 0 makes the next interval huge, so a completed
	 * operator is not paired again.
	 */
	private Map<String, List<Long>> typeTimestamps = new HashMap<String, List<Long>>();

	/**
	 * Words that open a nesting level in scanDelimiters when findMatchingLine walks upward; also
	 * every legal partner of "begin".
	 */
	private static final String[] blockStartKeywords = new String[] { "process", "if", "entity", "architecture",
			"package", "block", "component", "configuration", "for", "loop", "function", "procedure", "context",
			"protected", "record", "case", "units", "procedural" };

	/**
	 * Words after which a following line would be indented: the block starters plus intermediate
	 * words and "port"/"map".
	 */
	protected static final String[] indentKeywords = new String[] { "else", "elsif", "when", "begin", "process", "if",
			"package", "block", "component", "configuration", "for", "entity", "architecture", "loop", "function",
			"procedure", "port", "context", "map", "protected", "record", "case", "units", "procedural" };

	/**
	 * Keywords recognised by findBlockStartLine through firstKeywordMatch; unlike the block list
	 * it also has "end" and "is".
	 */
	private static final String[] allKeywords = new String[] { "end", "else", "elsif", "when", "begin", "process", "if",
			"package", "block", "component", "configuration", "is", "for", "entity", "architecture", "loop",
			"function", "procedure", "port", "context", "map", "protected", "record", "case", "units", "procedural" };

	/**
	 * Words that continue an open block; findMatchingLine checks their partner through
	 * keywordPairs.
	 */
	protected static final String[] intermediateKeywords = new String[] { "else", "elsif", "when", "begin" };

	protected static final String[] endKeywords = new String[] { "end" };

	/**
	 * Words findClosingKeyword looks for on the current line; a line holding more than one of them
	 * gives no result.
	 */
	protected static final String[] closingKeywords = new String[] { "end", "else", "elsif", "when", "begin" };

	public VhdlCodeAutoEditStrategyCommon(ISourceViewer sourceViewer,
			VhdlSourceViewerConfiguration sourceViewerConfiguration) {
		super();

		this.sourceViewer = sourceViewer;
		this.sourceViewerConfiguration = sourceViewerConfiguration;

		// Both resets are needed: the arrays start as zeros, but closeOffsets and openOffsets need
		// their -1 and MAX_VALUE sentinels.
		resetPairState();
		resetPairDepths();

	}

	/**
	 * Maps an intermediate word to the block words it may follow. For example, "when" is matched
	 * only to a line that opened "case".
	 */
	private static final Map<String, String[]> keywordPairs = new HashMap<String, String[]>();
	static {
		keywordPairs.put("else", new String[] { "if" });
		keywordPairs.put("elsif", new String[] { "if" });
		keywordPairs.put("when", new String[] { "case" });
		keywordPairs.put("begin", blockStartKeywords);
	}

	/**
	 * Keyword pairs written together. isContinuation uses them to treat the second word as part of
	 * the first. In "port map", "map" adds no nesting because "port" is already open and "portmap"
	 * holds "port" at a position other than where "map" starts.
	 */
	private static final List<String> compoundStatements = new ArrayList<String>();
	static {
		compoundStatements.add("forloop");
		compoundStatements.add("whileloop");
		compoundStatements.add("whenelse");
		compoundStatements.add("portmap");
		compoundStatements.add("genericmap");
		compoundStatements.add("entityport");
		compoundStatements.add("forentity");
	}

	/**
	 * Words that get one more indent unit from computeIndent when the word is not on the location
	 * line.
	 */
	private static final List<String> extraIndentKeywords = new ArrayList<String>();
	static {
		extraIndentKeywords.add("when");
	}

	/**
	 * Longest gap in milliseconds between two taps of an operator key; the three-tap ";" form
	 * allows two gaps totalling under 500.
	 */
	private static final int doubleTapMillis = 250;

	/**
	 * Checks keywords in array order and returns the whole-word position of the first keyword
	 * found, not the leftmost one. With keywords {"process","if"} and "if x process" it returns 5.
	 */
	protected int indexOfAnyKeyword(String[] allKeywords, String fromText) {
		if (allKeywords == null || fromText == null) {
			return -1;
		}
		int firstStartPos = -1;
		for (int i = 0; i < allKeywords.length; i++) {
			int pos = indexOfWord(fromText, allKeywords[i]);
			if (pos > -1) {
				return pos;
			}
		}
		return -1;
	}

	/**
	 * Turning off caret shifting and placing the caret one past the offset puts it between an
	 * inserted "()" pair. For an empty, step-over command it puts the caret just past the existing
	 * closer.
	 */
	private void moveCaretPastText(DocumentCommand command) {
		command.shiftsCaret = false;
		command.caretOffset = command.offset + 1;
	}

	// allow disabling auto-closing for specific chars
	protected boolean isCaseEnabledFor(String commandText) {
		// Null or empty text is never enabled; any first character other than the four pair
		// characters is always enabled.
		if (commandText == null || commandText.length() == 0) {
			return false;
		}
		switch (commandText.charAt(0)) {
		case '\"':
			return VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.quote_case");
		case '(':
			return VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.paran_case");
		case '[':
			return VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.brack_case");
		case '{':
			return VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.curly_case");
		default:
			return true;
		}
	}

	/**
	 * Same shape as isCaseEnabledFor, but reads the "typing.enclose.*" preference keys.
	 */
	protected boolean isEncloseCaseEnabledFor(String commandText) {
		if (commandText == null || commandText.length() == 0) {
			return false;
		}
		switch (commandText.charAt(0)) {
		case '\"':
			return VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.enclose.quote_case");
		case '(':
			return VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.enclose.paran_case");
		case '[':
			return VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.enclose.brack_case");
		case '{':
			return VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.enclose.curly_case");
		default:
			return true;
		}
	}

	/**
	 * The content type comes from the "__vhdl_partitioning" scheme; any exception, including a
	 * failed cast of the document, is logged and reported as not in a literal.
	 */
	protected boolean isInLiteral(IDocument d, int i) {
		try {
			IDocumentExtension3 docExt3 = (IDocumentExtension3) d;

			String contType = docExt3.getContentType("__vhdl_partitioning", i, false);

			if (contType == null) {
				return false;
			}

			return contType.equals("__vhdl_literal");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * After this, no step-over can match and resetDepthsOutside zeroes every depth.
	 */
	private void resetPairState() {
		for (int i = 0; i < PAIR_COUNT; i++) {
			closeOffsets[i] = -1;
			openOffsets[i] = Integer.MAX_VALUE;
		}
	}

	private void resetPairDepths() {
		for (int i = 0; i < PAIR_COUNT; i++) {
			openDepths[i] = 0;
		}
	}

	/**
	 * Zeroes the depth of each pair kind whose tracked open..close span does not contain offset.
	 * For example, with open 10 and close 11, offset 20 clears the depth, so a later typed closer
	 * is inserted rather than swallowed.
	 */
	protected void resetDepthsOutside(int offset) {
		for (int i = 0; i < PAIR_COUNT; i++) {
			if ((offset < openOffsets[i]) || (offset > closeOffsets[i])) {
				openDepths[i] = 0;
			}
		}
	}

	/**
	 * Opener and closer share one index; the quote is its own closer.
	 */
	private int pairIndexOf(char c) {
		switch (c) {
		case ')':
		case '(':
			return PAREN_INDEX;
		case ']':
		case '[':
			return BRACKET_INDEX;
		case '}':
		case '{':
			return BRACE_INDEX;
		case '\"':
			return QUOTE_INDEX;
		default:
			return -1;
		}
	}

	/**
	 * A closer is stepped over only when the text is exactly that character, the recorded close
	 * offset equals command.offset + 1, previousChar equals the closer, and at least one pair of
	 * that kind is open.
	 */
	private boolean isClosingPairTyped(char pairChar, char previousChar, DocumentCommand command) {
		if (command == null || command.text == null) {
			return false;
		}
		int pairIndex = pairIndexOf(pairChar);
		if (pairIndex == -1) {
			return false;
		}
		if (command.text.equals(Character.toString(pairChar))) {
			if ((closeOffsets[pairIndex] == command.offset + 1) && (previousChar == pairChar)) {
				if (openDepths[pairIndex] > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An opener is auto-closed only where DVTFileUtils reports code and the offset is not in the
	 * literal partition.
	 */
	private boolean isOpeningPairTyped(char pairChar, IDocument doc, DocumentCommand command) {
		if (command == null || command.text == null || doc == null) {
			return false;
		}
		boolean typingInCode = DVTFileUtils.getInstance().isInCode(doc, command.offset);
		if (command.text.equals(Character.toString(pairChar))) {
			if (typingInCode && (!isInLiteral(doc, command.offset))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts consecutive backslashes walking left from c.offset + firstBackslashPos - 1 and stops
	 * at the first other character or at j = 0. For example, backslashes at offsets +2 and +1 with
	 * firstBackslashPos 3 give 2.
	 */
	protected int countEscapingBackslashes(IDocument d, DocumentCommand c, int firstBackslashPos) {

		int backslashCount = 0;

		for (int j = firstBackslashPos - 1; j >= 0; j--) {
			char ch = TextUtils.getCharAt(d, c.offset + j);
			if (ch == '\\') {
				backslashCount++;
			} else {
				break;
			}
		}
		return backslashCount;
	}

	/**
	 * Stores command.offset as the close offset for the matching kind. It then adds the command's
	 * text length to every kind that has a nonzero depth; if this kind is already open, its
	 * freshly stored offset is shifted as well.
	 */
	protected void recordPairOffset(char openChar, char closeChar, DocumentCommand command) {

		if (openChar == '(' && closeChar == ')') {
			closeOffsets[PAREN_INDEX] = command.offset;
		}
		if (openChar == '[' && closeChar == ']') {
			closeOffsets[BRACKET_INDEX] = command.offset;
		}
		if (openChar == '{' && closeChar == '}') {
			closeOffsets[BRACE_INDEX] = command.offset;
		}
		if (openChar == '\"' && closeChar == '\"') {
			closeOffsets[QUOTE_INDEX] = command.offset;
		}

		// shift the tracked closing offsets of open pairs by the inserted text
		for (int i = 0; i < PAIR_COUNT; i++) {
			if (openDepths[i] > 0) {
				closeOffsets[i] = closeOffsets[i] + command.text.length();
			}
		}

	}

	/**
	 * Gated by isCaseEnabledFor; returns true only when the command was rewritten.
	 */
	protected boolean autoClosePair(char previousChar, IDocument document, DocumentCommand command) {

		if (!isCaseEnabledFor(command.text)) {
			return false;
		}

		boolean result = true;

		// For each kind the closer test comes first. A quote typed just before a tracked
		// auto-inserted quote is stepped over instead of starting a new pair.
		if (isClosingPairTyped(')', previousChar, command)) {
			moveCaretPastText(command);
			command.text = "";
			openDepths[PAREN_INDEX]--;
		} else if (isOpeningPairTyped('(', document, command)) {
			moveCaretPastText(command);
			command.text = "()";
			openDepths[PAREN_INDEX]++;
			openOffsets[PAREN_INDEX] = command.offset;
		} else if (isClosingPairTyped(']', previousChar, command)) {
			moveCaretPastText(command);
			command.text = "";
			openDepths[BRACKET_INDEX]--;
		} else if (isOpeningPairTyped('[', document, command)) {
			moveCaretPastText(command);
			command.text = "[]";
			openDepths[BRACKET_INDEX]++;
			openOffsets[BRACKET_INDEX] = command.offset;
		} else if (isClosingPairTyped('}', previousChar, command)) {
			moveCaretPastText(command);
			command.text = "";
			openDepths[BRACE_INDEX]--;
		} else if (isOpeningPairTyped('{', document, command)) {
			moveCaretPastText(command);
			command.text = "{}";
			openDepths[BRACE_INDEX]++;
			openOffsets[BRACE_INDEX] = command.offset;
		} else if (isClosingPairTyped('\"', previousChar, command)) {
			moveCaretPastText(command);
			command.text = "";
			openDepths[QUOTE_INDEX]--;
		} else if (isOpeningPairTyped('\"', document, command)) {
			moveCaretPastText(command);
			command.text = "\"\"";
			openDepths[QUOTE_INDEX]++;
			openOffsets[QUOTE_INDEX] = command.offset;
		} else {
			result = false;
		}

		return result;
	}

	// quickly typed ",," becomes "<=", ".." becomes "=>" and ";;;" becomes ":="
	public void transformTypedOperators(IDocument document, DocumentCommand command) {

		// Only single-character commands take part; anything longer leaves nwChar at 0 and only
		// updates the history.
		if ((document == null) || (command == null)) {
			return;
		}

		char nwChar = 0;

		if (command.text.length() == 1) {
			nwChar = command.text.charAt(0);
		}

		long now = System.currentTimeMillis();

		boolean spaceAround = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.transform_whitespace");

		switch (nwChar) {
		case ',':
			if (VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.transform_comma_comma_to_assign")) {
				if (lastChar == ',') {
					// Two commas under 250 ms apart replace the first comma. For a comma at offset
					// 20 and time 1000, a second one at 1100 becomes offset 20, length 1, text
					// "<=".
					long interval = now - typeTimestamps.get(String.valueOf(nwChar)).get(0);
					if (interval < doubleTapMillis) {
						command.offset--;

						command.text = spaceAround ? " <= " : "<=";
						command.length = 1;

						// Resetting to 0 keeps a third quick comma from pairing with the operator
						// just made.
						typeTimestamps.put(",", Arrays.asList(new Long[] { 0L }));
					} else {
						typeTimestamps.put(",", Arrays.asList(new Long[] { now }));
					}
				} else {
					typeTimestamps.put(",", Arrays.asList(new Long[] { now }));
				}
			}
			break;
		case '.':

			if (VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.transform_dot_dot_to_assign")) {
				if (lastChar == '.') {
					long interval = now - typeTimestamps.get(String.valueOf(nwChar)).get(0);
					if (interval < doubleTapMillis) {
						command.offset--;

						command.text = spaceAround ? " => " : "=>";
						command.length = 1;

						typeTimestamps.put(".", Arrays.asList(new Long[] { 0L }));
					} else {
						typeTimestamps.put(".", Arrays.asList(new Long[] { now }));
					}
				} else {
					typeTimestamps.put(".", Arrays.asList(new Long[] { now }));
				}
			}
			break;
		case ';':

			if (VhdlPlugin.getInstance().getPreferenceStore().getBoolean("typing.transform_semicolon_to_assign")) {

				// Needs two earlier semicolons. The list holds [newest, previous]: for taps at
				// 1000, 1100 and 1200 it is [1100, 1000] on the third tap, and the two gaps of 100
				// sum to 200, under 500.
				if (lastChar == ';' && previousChar == ';') {
					long interval = now - typeTimestamps.get(String.valueOf(nwChar)).get(0);
					long previousInterval = typeTimestamps.get(String.valueOf(nwChar)).get(0)
							- typeTimestamps.get(String.valueOf(nwChar)).get(1);
					long doubleTapInterval = interval + previousInterval;

					if (doubleTapInterval < doubleTapMillis * 2) {
						// Moves back over both earlier semicolons and replaces them with ":=".
						command.offset -= 2;

						command.text = spaceAround ? " := " : ":=";
						command.length = 2;

						typeTimestamps.put(";", Arrays.asList(new Long[] { 0L, 0L }));
					} else {
						Long last = typeTimestamps.get(String.valueOf(nwChar)).get(0);
						typeTimestamps.put(";", Arrays.asList(new Long[] { now, last }));
					}
				} else if (lastChar == ';') {
					Long last = typeTimestamps.get(String.valueOf(nwChar)).get(0);
					typeTimestamps.put(";", Arrays.asList(new Long[] { now, last }));
				} else {
					typeTimestamps.put(";", Arrays.asList(new Long[] { now }));
				}
			}
			break;
		}

		// The history shifts on every call, so any other character between taps breaks the
		// sequence.
		previousChar = lastChar;
		lastChar = nwChar;

	}

	/**
	 * Compares against the document's own legal delimiters, so "\r\n" and "\n" are both recognised
	 * where the document allows them.
	 */
	protected boolean endsWithLineDelimiter(IDocument d, String text) {
		String[] delims = d.getLegalLineDelimiters();
		for (int i = 0; i < delims.length; i++) {
			if (text.endsWith(delims[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Result of scanning one line: net nesting change, and the block words left open in the order
	 * they were seen.
	 */
	static class DelimitersInfo {

		private int nestingDelta;

		private List<String> openKeywords;

		public DelimitersInfo(int nestingDelta, List<String> openKeywords) {
			super();
			this.nestingDelta = nestingDelta;
			this.openKeywords = openKeywords;
		}

		public List<String> getOpenKeywords() {
			return openKeywords;
		}

		public int getNestingDelta() {
			return nestingDelta;
		}
	}

	private boolean listContainsAny(List<String> list, String[] items) {
		if (list == null || items == null) {
			return false;
		}
		for (int i = 0; i < items.length; i++) {
			if (list.contains(items[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The text is lowercased and trimmed; each keyword is lowercased and compared for exact
	 * equality.
	 */
	protected boolean matchesAnyKeyword(String[] intermediateKeywords, String text) {
		if (intermediateKeywords == null || text == null) {
			return false;
		}
		for (int i = 0; i < intermediateKeywords.length; i++) {
			if (intermediateKeywords[i].toLowerCase().equals(text.toLowerCase().trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the line that opens the block closed on lineOfEnd, or -1 when the document start is
	 * reached or an intermediate word's partner is missing.
	 */
	protected int findMatchingLine(IDocument d, int lineOfEnd, String endKeyword) throws Exception {

		if (d == null || endKeyword == null) {
			return -1;
		}

		int nestingDepth = -1;

		String[] openingKeywords = blockStartKeywords;

		int curLine = lineOfEnd;

		DelimitersInfo info;
		for (info = new DelimitersInfo(0, null); nestingDepth < 0; nestingDepth += info.getNestingDelta()) {
			curLine--;
			if (curLine < 0) {
				return -1;
			}
			int lineStartDoc = d.getLineOffset(curLine);
			int lineEndDoc = lineStartDoc + d.getLineLength(curLine) - 1;
			info = scanDelimiters(d, lineStartDoc, lineEndDoc, openingKeywords);
		}
		// For "else", "elsif", "when" or "begin", the found line must have opened one of the
		// partners listed in keywordPairs.
		if (matchesAnyKeyword(intermediateKeywords, endKeyword)) {
			if (listContainsAny(info.getOpenKeywords(), keywordPairs.get(endKeyword))) {
				return curLine;
			}
			return -1;
		}
		return curLine;
	}

	/**
	 * A keyword adds no nesting when it continues an already-open compound or starts a labeled or
	 * "use" instantiation.
	 */
	private boolean shouldSkipKeyword(IDocument d, List<String> openKeywords, String curKeyword, String ending,
			int endOffset) {

		boolean continuation = isContinuation(openKeywords, curKeyword);
		boolean instantiation = isInstantiationStart(d, ending, endOffset);

		return continuation || instantiation;
	}

	private boolean isContinuation(List<String> openKeywords, String curKeyword) {

		// Null input counts as a continuation, so the keyword is skipped.
		if (openKeywords == null || curKeyword == null) {
			return true;
		}
		if (openKeywords.isEmpty()) {
			return false;
		}

		// A keyword continues an open one when some compound holds both words and the open word
		// sits at a different position. "loop" after an open "for" matches "forloop", so "for ...
		// loop" nests once.
		for (int i = 0; i < compoundStatements.size(); i++) {
			String compound = compoundStatements.get(i);
			if (compound.indexOf(curKeyword) > -1) {
				for (int j = 0; j < openKeywords.size(); j++) {
					int pos = compound.indexOf(openKeywords.get(j));
					if (pos > -1 && !compound.startsWith(curKeyword, pos)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * endOffset is the scan position just after the keyword.
	 */
	private boolean isInstantiationStart(IDocument d, String endText, int endOffset) {

		if (endText == null || d == null) {
			return false;
		}

		final String entity = "entity";
		final String configuration = "configuration";
		final String component = "component";
		final String use = "use";
		final String packageStr = "package";

		boolean doesEndWithEntity = endText.endsWith(entity);
		boolean doesEndWithConfiguration = endText.endsWith(configuration);
		boolean doesEndWithComponent = endText.endsWith(component);
		boolean doesEndWithPackage = endText.endsWith(packageStr);

		if (doesEndWithEntity || doesEndWithConfiguration || doesEndWithComponent) {

			// Points at the character just before the keyword. With "entity" at offsets 10 to 15
			// and endOffset 16, it is 9.
			int startColonPos = endOffset
					- (doesEndWithEntity ? entity : doesEndWithConfiguration ? configuration : component).length() - 1;

			try {
				int i = startColonPos;
				StringBuilder possIdentifierBuilder = new StringBuilder();
				while (i >= 0) {
					if (!isCodeContent(d, i)) {
						i--;
						continue;
					}
					char curChar = d.getChar(i);
					i--;
					if (Character.isWhitespace(curChar)) {
						continue;
					}
					possIdentifierBuilder.insert(0, curChar);
					// Walks left over code, skipping whitespace and prepending characters. A ':'
					// first means a labeled instantiation such as "u1 : entity". "use" before
					// entity or configuration also qualifies when preceded by whitespace or the
					// document start. Anything longer than three characters does not qualify.
					if (possIdentifierBuilder.length() == 1 && possIdentifierBuilder.charAt(0) == ':') {
						return true;
					} else if (possIdentifierBuilder.toString().equals(use)
							&& (doesEndWithEntity || doesEndWithConfiguration)) {
						return i > 0 ? Character.isWhitespace(d.getChar(i)) : true;
					} else if (possIdentifierBuilder.length() > 3) {
						return false;
					}
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// Reached also when the walk above ends or throws. It reads a window of at most 100
		// characters from before the line text and looks for the "package name is new" form.
		if (doesEndWithPackage) {
			int startPackagePos = endOffset - endText.length() - 1;
			int R = Math.min(d.getLength(), startPackagePos + 100);
			try {
				String possIdentifier = d.get(startPackagePos, R - endOffset);
				if (packageNewPattern.matcher(possIdentifier).find()) {
					return true;
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return false;
			}
		}
		return false;

	}

	/**
	 * Net count of '(' minus ')'. For example, "port (a : in bit" gives 1.
	 */
	private int parenDepth(String text) {
		int p = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '(') {
				p++;
			}
			if (text.charAt(i) == ')') {
				p--;
			}
		}
		return p;
	}

	/**
	 * Returns true when a ';' should not end a statement: when it is inside an open parameter list
	 * after function, procedure, generic or port, or on a "for" line holding "use" or a
	 * generic/port "map". Null input also returns true.
	 */
	private boolean isPendingPortOrFunction(IDocument doc, List<String> openKeywords, StringBuilder curLineBuilder) {

		if (doc == null || openKeywords == null || curLineBuilder == null) {
			return true;
		}

		if ((openKeywords.contains("function") || openKeywords.contains("procedure")
				|| openKeywords.contains("generic") || openKeywords.contains("port"))
				&& (parenDepth(curLineBuilder.toString()) > 0)) {

			return true;
		}

		if (openKeywords.contains("for")) {
			if (curLineBuilder.indexOf("use") > -1) {
				return true;
			}
			if (((curLineBuilder.indexOf("generic") > -1) || (curLineBuilder.indexOf("port") > -1))
					&& (curLineBuilder.indexOf("map") > -1)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scans one line from startPos, up to endPos or the first line break, and counts block words
	 * against "end". For "end if;", "end" sets forceSemi, "if" adds 1, and the ';' subtracts 2, so
	 * the delta is -1.
	 */
	protected DelimitersInfo scanDelimiters(IDocument d, int startPos, int endPos, String[] delims) throws Exception {

		// An empty range gives a zero delta and a null keyword list.
		if (d == null || startPos == endPos) {
			return new DelimitersInfo(0, null);
		}

		int pos = startPos;

		int curNestingDelta = 0;
		boolean potentialBlockStart = false;
		boolean forceSemi = false;
		char curChar = 0;

		int curKeywordStart = -1;
		StringBuilder curWordBuilder = null;

		List<String> openKeywords = new ArrayList<String>();

		String[] endDelims = endKeywords;

		StringBuilder curLineBuilder = new StringBuilder();

		while (pos < endPos && pos > -1) {

			curChar = 0;

			if (pos < d.getLength()) {
				curChar = d.getChar(pos);
			}

			pos++;

			if (!isCodeContent(d, pos)) {
				continue;
			}

			if (curChar == '\n' || curChar == '\r') {

				break;
			}

			curLineBuilder.append(curChar);

			// A ';' that closes nothing pending is dropped from the line text, so it cannot become
			// part of a keyword match.
			if (curChar == ';') {

				if (isPendingPortOrFunction(d, openKeywords, curLineBuilder)) {
					curLineBuilder.deleteCharAt(curLineBuilder.length() - 1);
					continue;
				}

				// A block word ended by ';' on its own line is a declaration, as in "procedure p(a
				// : in bit);". Its +1 is undone here; the ';' inside the parentheses was skipped
				// as pending. When "end" and a block word were both seen, the ';' removes one more
				// level.
				if (potentialBlockStart || forceSemi) {
					curNestingDelta--;
					if (potentialBlockStart && forceSemi) {
						curNestingDelta--;
					}
					forceSemi = false;
					potentialBlockStart = false;
					if (openKeywords.size() > 0) {
						openKeywords.remove(openKeywords.size() - 1);
					}
				}

				curLineBuilder.deleteCharAt(curLineBuilder.length() - 1);
			}

			curKeywordStart = -1;

			if ((curKeywordStart = indexOfAnyKeyword(delims, curLineBuilder.toString())) > -1) {

				// A keyword followed by an identifier character is only the prefix of a longer
				// word, as in "iffy". The rest of the word is consumed and discarded without
				// counting.
				boolean shouldSkipUntilTerminal = (pos < endPos) ? (Character.isJavaIdentifierPart(d.getChar(pos)))
						: false;

				if (shouldSkipUntilTerminal) {
					while (pos < endPos && Character.isJavaIdentifierPart(d.getChar(pos))) {
						curLineBuilder.append(d.getChar(pos));
						pos++;
					}
				} else {
					if ((!shouldSkipKeyword(d, openKeywords,
							curLineBuilder.substring(curKeywordStart, curLineBuilder.length()).toLowerCase(),
							curLineBuilder.toString(), pos))) {

						curNestingDelta++;
						potentialBlockStart = true;

						openKeywords.add(curLineBuilder.substring(curKeywordStart, curLineBuilder.length()).toLowerCase());
					}
				}
				// Removing the matched text keeps the same keyword from matching again on the next
				// character.
				curLineBuilder = curLineBuilder.replace(curKeywordStart, curLineBuilder.length(), "");
			}

			curKeywordStart = -1;
			if ((curKeywordStart = indexOfAnyKeyword(endDelims, curLineBuilder.toString())) > -1) {

				boolean shouldSkipUntilTerminal = (pos < endPos) ? (Character.isJavaIdentifierPart(d.getChar(pos)))
						: false;

				if (shouldSkipUntilTerminal) {
					while (pos < endPos && Character.isJavaIdentifierPart(d.getChar(pos))) {
						curLineBuilder.append(d.getChar(pos));
						pos++;
					}
				} else {
					// "end" adds no nesting itself; it makes the next terminating ';' close a
					// level.
					forceSemi = true;
				}
				curLineBuilder = curLineBuilder.replace(curKeywordStart, curLineBuilder.length(), "");
			}

		}

		return new DelimitersInfo(curNestingDelta, openKeywords);
	}

	/**
	 * Returns the lowercased text from the start of the line up to the command offset, followed by
	 * the command's text.
	 */
	protected String getLineTextWithCommand(IDocument document, DocumentCommand command) throws BadLocationException {

		if (document == null || command == null) {
			return null;
		}

		int currentOffset = command.offset;

		int line = document.getLineOfOffset(currentOffset);
		int offset = document.getLineOffset(line);
		// The line length includes its delimiter, so the slice stops at the command offset
		// whenever that offset lies on the line.
		int end = Math.min(offset + document.getLineLength(line), currentOffset);
		String lineText = new StringBuilder(document.get(offset, end - offset)).append(command.text).toString();

		return lineText.toLowerCase();
	}

	/**
	 * Whole-word search: only allText is lowercased, so the word must already be lowercase. A hit
	 * touching an identifier character is blanked with spaces, which keeps later positions, and
	 * the search goes on. In "endif end", "end" is found at 6.
	 */
	private int indexOfWord(String allText, String word) {

		if (word == null || allText == null) {
			return -1;
		}
		int curWordIndex = -1;
		int curIndex = 0;
		int wordLength = word.length();
		if (wordLength > allText.length()) {
			return -1;
		}
		StringBuilder allTextBuilder = new StringBuilder(allText.toLowerCase());
		boolean matchBefore = true;
		boolean matchAfter = true;

		while ((curIndex = allTextBuilder.indexOf(word)) != -1) {
			matchBefore = (curIndex > 0) ? (Character.isJavaIdentifierPart(allTextBuilder.charAt(curIndex - 1))
					? false
					: true) : true;

			matchAfter = (curIndex + wordLength < allTextBuilder.length())
					? (Character.isJavaIdentifierPart(allTextBuilder.charAt(curIndex + wordLength)) ? false : true)
					: true;

			if (matchBefore && matchAfter) {
				curWordIndex = curIndex;
				break;
			} else {
				allTextBuilder.replace(curIndex, curIndex + wordLength, spacesOf(wordLength));
			}
		}

		return curWordIndex;
	}

	private String spacesOf(int w) {
		if (w < 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < w; i++) {
			builder.append(" ");
		}
		return builder.toString();
	}

	/**
	 * Starts from the indentation of line, converted to tabs and spaces when useTabs is set. It
	 * returns that unchanged when curWord is given and line equals location; otherwise "when" gets
	 * one more indent unit in front.
	 */
	protected String computeIndent(IDocument d, int line, int location, String curWord) {

		String indentString = DVTDocumentCommon.getLineIndentation(d, line, -1);

		if (useTabs) {
			indentString = TextUtils.toTabsAndSpaces(indentString, indentWidth);
		}

		if (curWord != null && line == location) {
			return indentString;
		}

		if (curWord != null && extraIndentKeywords.contains(curWord)) {
			indentString = new StringBuilder(TextUtils.makeIndent(!useTabs, indentWidth)).append(indentString)
					.toString();
		}
		return indentString;
	}

	/**
	 * Only the default content type counts as code, so comments and literals are excluded; offsets
	 * outside the document return false.
	 */
	protected boolean isCodeContent(IDocument document, int offset)
			throws BadLocationException, BadPartitioningException {
		if (document == null || offset < 0 || offset >= document.getLength()) {
			return false;
		}
		IDocumentExtension3 docExt3 = (IDocumentExtension3) document;
		String contType = docExt3.getContentType("__vhdl_partitioning", offset, false);
		return contType.equals(IDocument.DEFAULT_CONTENT_TYPE);

	}

	/**
	 * Returns the single closing keyword on the line being typed, or null when there is none or
	 * more than one.
	 */
	protected String findClosingKeyword(IDocument document, DocumentCommand command) throws BadLocationException {

		if (document == null || command == null) {
			return null;
		}

		String endWord = null;
		String lineText = getLineTextWithCommand(document, command);

		if (lineText == null) {
			return null;
		}
		int has_n_keywords = 0;
		StringBuilder buff = new StringBuilder(lineText);
		String keyword = "end";

		// Each hit is blanked and the scan restarts from the first keyword. "end if; else" finds
		// "end", then "else", and returns null.
		for (int i = 0; i < closingKeywords.length;) {
			keyword = closingKeywords[i];
			int index = indexOfWord(buff.toString(), keyword);
			if (index > -1 && (keyword != null)) {
				has_n_keywords++;
				if (has_n_keywords > 1) {
					return null;
				}
				int w = keyword.length();
				buff.replace(index, index + w, spacesOf(w));
				endWord = keyword;
				i = 0;
			} else {
				i++;
			}
		}
		if (has_n_keywords == 0) {
			return null;
		}
		return endWord;
	}

	/**
	 * Returns the first keyword, in array order, that begins the text as a whole word: either the
	 * whole text or followed by a non-identifier character. For example, "map (" gives "map", and
	 * "mapping" matches nothing and gives "".
	 */
	protected String firstKeywordMatch(String curWordBuilder, String[] allKeywords) {
		if (curWordBuilder == null || allKeywords == null) {
			return "";
		}
		int endsWithIndex = 0;
		String instances = "";
		for (int i = 0; i < allKeywords.length; i++) {
			String keyword = allKeywords[i];
			if (curWordBuilder.startsWith(keyword)) {
				if (curWordBuilder.length() == keyword.length()) {
					return keyword;
				}
				char nextChar = curWordBuilder.length() > keyword.length() ? curWordBuilder.charAt(keyword.length())
						: Character.MAX_VALUE;
				if (nextChar != Character.MAX_VALUE) {
					if (!Character.isJavaIdentifierPart(nextChar)) {
						return keyword;
					} else {
						continue;
					}
				}
			} else {
				continue;
			}
		}
		return "";
	}

	/**
	 * Returns the block start line found by findBlockStartLine; when none is found, that method
	 * returns lineToIndent unchanged.
	 */
	protected int adjustIndentLine(IDocument document, int lineToIndent) {

		if (document == null) {
			return lineToIndent;
		}

		int newLineToIndent = findBlockStartLine(document, lineToIndent);
		if (lineToIndent != newLineToIndent) {
			return newLineToIndent;
		}

		return lineToIndent;
	}

	/**
	 * Matches a package instantiation such as "package p is new".
	 */
	static final Pattern packageNewPattern = Pattern.compile("package(\\s+)(\\S+)(\\s+)is(\\s+)new(\\b)");

	/**
	 * Walks backward over code characters from the end of lineToIndent, accepting only the shape
	 * of an instantiation that ends in ");": a trailing ';', then ')', then port/map clauses, then
	 * entity, component or configuration. Any other shape returns lineToIndent.
	 */
	private int findBlockStartLine(IDocument document, int lineToIndent) {

		if (document == null) {
			return lineToIndent;
		}

		if (lineToIndent == -1) {
			return lineToIndent;
		}

		try {

			int curLine = lineToIndent;
			int lastBlockStartLine = lineToIndent;
			int lineOffset = document.getLineOffset(curLine);
			int length = document.getLineLength(curLine);

			String curLineText = "";
			boolean hasSemicolon = false;
			boolean hasClosingParen = false;
			boolean hasGeneric = false;
			int genericCount = 0;
			// This local lastChar is separate from the field: -1 before any code character, 0 once
			// the trailing ';' is seen, and 1 after any other non-blank character.
			int lastChar = -1;
			boolean hasEntity = false;
			int parenCount = 0;
			DVTStringBuilder wordBuffer = new DVTStringBuilder();

			while (curLine >= 0) {

				lineOffset = document.getLineOffset(curLine);
				length = document.getLineLength(curLine);

				curLineText = document.get(lineOffset, length);
				DVTStringBuilder curLineBuffer = new DVTStringBuilder();
				char curChar = Character.MAX_VALUE;
				// Each line is rebuilt right to left, so firstKeywordMatch sees the text from the
				// current character to the line end.
				for (int i = curLineText.length() - 1; i >= 0;) {
					if (!isCodeContent(document, lineOffset + i)) {
						i--;
						continue;
					}
					curChar = curLineText.charAt(i);
					i--;

					curLineBuffer.prepend(curChar);

					// After a non-blank character, a missing trailing ';' or a missing ')' before
					// it ends the search.
					if (lastChar > 0 && !hasSemicolon) {
						return lineToIndent;
					}

					if (lastChar > 0 && hasSemicolon && !hasClosingParen) {
						return lineToIndent;
					}

					if (curChar == ' ' || curChar == '\t' || curChar == '\r' || curChar == '\n') {
						continue;
					}

					// The first ';' must come before any ')' or map clause; a second ';' is
					// treated as an ordinary character.
					if (curChar == ';' && !hasSemicolon) {

						if (!hasClosingParen && !hasGeneric) {
							hasSemicolon = true;
							lastChar = 0;
							continue;
						} else {
							return lineToIndent;
						}

					}

					// The first ')' is accepted only after the ';'. Later ones, like each '(',
					// adjust parenCount, which must return to 0.
					if (curChar == ')') {

						if (!hasClosingParen && (!hasSemicolon || hasGeneric)) {
							return lineToIndent;

						}
						if (lastChar == -1) {
							return lineToIndent;
						} else {
							hasClosingParen = true;
							parenCount--;
							continue;
						}

					}

					if (curChar == '(') {
						parenCount++;
						continue;
					}

					lastChar = 1;

					String firstMatchingKeyword = firstKeywordMatch(curLineBuffer.toString(), allKeywords);

					if (!firstMatchingKeyword.isEmpty()) {

						// A "map" or "port" is accepted only after ");", and records its line as
						// the latest start.
						if (firstMatchingKeyword.equals("map") || firstMatchingKeyword.equals("port")) {
							if (!hasGeneric && !(hasSemicolon && hasClosingParen)) {
								return lineToIndent;
							} else {
								hasGeneric = true;
								// At most two map clauses are accepted, generic map and
								// port map; a third returns the last start line found.
								if (firstMatchingKeyword.equals("map")) {
									if (genericCount >= 2) {
										return lastBlockStartLine;
									}
									genericCount++;
								}
								lastBlockStartLine = curLine;
							}
						} else if (firstMatchingKeyword.equals("entity") || firstMatchingKeyword.equals("component")
								|| firstMatchingKeyword.equals("configuration")) {
							if (!hasEntity && (!hasSemicolon || !hasClosingParen || !hasGeneric)) {
								return lineToIndent;
							} else {
								hasEntity = true;
								lastBlockStartLine = curLine;
							}

						} else {
							// Any other keyword before the shape is complete aborts; once it is
							// complete, the keyword marks the shape complete without moving the
							// start line.
							if (hasSemicolon && hasClosingParen && hasGeneric) {
								hasEntity = true;
							} else {
								return lineToIndent;
							}
						}

					}
					// Returns the start line only when the parentheses balance; a leftover '(' or
					// ')' means the clause spans more than was seen.
					if (hasSemicolon && hasClosingParen && hasGeneric && hasEntity) {
						if (parenCount == 0) {
							return lastBlockStartLine;
						} else {
							return lineToIndent;
						}
					}
				}
				curLine--;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return lineToIndent;
	}
}
