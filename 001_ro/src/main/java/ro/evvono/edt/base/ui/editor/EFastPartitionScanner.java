/*
 * Splits a document into partitions with a character-level state machine, implementing the Eclipse
 * partition token scanner contract. Characters come from an EBasePartitionScanner, which also
 * answers the line-based questions (line text, line start) that some transitions need. nextToken
 * reads until a delimiter of the current state is found by the non-consuming lookahead matchAhead,
 * switches state, and returns the token of the state just left, so each state constant doubles as
 * an index into the token table. setRange or setPartialRange must run before nextToken, since they
 * bind the document and pick the starting state. String bodies are consumed by scanStringBody,
 * which uses matchRest to recognise line delimiters.
 */
package ro.evvono.edt.base.ui.editor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;

//CHECKSTYLE:OFF
/**
 * <p>
 * <b>Purpose :</b>
 * </p>
 * This scanner recognizes the partitions needed to handle the expansions;
 * also handles the string marking ( the text which is between "" )
 */
public class EFastPartitionScanner implements IPartitionTokenScanner {

    /**
     * Strips a trailing "//" or "--" comment from one line's text before the "#:" check. Without
     * MULTILINE, $ anchors at the end of the input, which works because getLineText returns a
     * single line without its delimiter.
     */
    private static final Pattern commentPattern = Pattern.compile("(//|--).*$");

	/** The character scanner */
	private final EBasePartitionScanner basePartitionScanner;
	/** The offset of the last returned token */
	private int tokenOffset;
	/** The accumulated character count */
	private int tokenLength;
	/** The number of buffered characters */
	private int pendingLength;

	/** The states of the scanner */
	private int state= EFastPartitionScanner.ML_COMMENT;
	/**
	 * State restored by setRange, and by setPartialRange when no content type is given.
	 */
	private int defaultState= EFastPartitionScanner.ML_COMMENT;
	/** true if last character was a backslash */
	private boolean escaped= false;
	/** The last read character */
	private int currentChar= 'a';

	/** The tokens to be returned */
	private final IToken[] tokens;

	/**
	 * Set only by the boolean constructor; read in setRange to start in SECTION when the document
	 * opens with a line delimiter followed by "<'".
	 */
	private boolean detectSectionAtStart;

	/** Scanner states */
	public static final int ML_COMMENT= 0;
	public static final int SL_COMMENT= 1;
	public static final int EXPANSION= 2;
	public static final int SECTION= 3;
	public static final int STRING= 4;

	// For the complex strings
	public static final int CODE_REPLACEMENT_IN_EXPANSION= 5;
	public static final int CODE_SECTION_IN_EXPANSION= 6;
	public static final int SL_COMMENT_IN_EXPANSION= 7;
	public static final int STRING_IN_CODE_REPLACEMENT_IN_EXPANSION= 8;
	public static final int STRING_IN_CODE_SECTION_IN_EXPANSION= 9;
	public static final int SV_ML_COMMENT= 10;

	/**
	 * Index of a token whose content type is null; tokenFor returns it whenever a transition
	 * leaves a zero-length token.
	 */
	public static final int UNDEFINED= 11;

    private IEPluginConfig config;
    /**
     * True after "<[" so that "]>" closes the code section; false after "<[]>", where only a line
     * break closes it. setPartialRange clears it.
     */
    private boolean expectsBracketClose;

    /**
     * Creates the partitioner.
     */
    public EFastPartitionScanner(IEPluginConfig config, final int initialState) {
        // Buffer size 500 is handed to BufferedRuleBasedScanner; the token table below must hold
        // exactly one entry per state constant, because tokenFor indexes it by state.
        basePartitionScanner= new EBasePartitionScanner(500);
        this.tokens= new IToken[12];
        state= initialState;
		defaultState= initialState;
		this.config = config;
        // SECTION, CODE_REPLACEMENT_IN_EXPANSION and CODE_SECTION_IN_EXPANSION all map to the
        // default content type, so stateForContentType can only resume those partitions as
        // SECTION.
        this.tokens[0]= new Token("__e_ml_comment");
        this.tokens[1]= new Token("__e_sl_comment");
        this.tokens[2]= new Token("__e_expansion");
        this.tokens[3]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[4]= new Token("__e_string");
        this.tokens[5]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[6]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[7]= new Token("__e_sl_comment_in_expansion");
        this.tokens[8]= new Token("__e_string_in_code_replacement_in_expansion");
        this.tokens[9]= new Token("__e_string_in_code_section_in_expansion");
        this.tokens[10]= new Token("__e_sv_ml_comment");
        this.tokens[11]= new Token(null);
	}

	/**
	 * Same token table as the constructor above, but always starts in ML_COMMENT.
	 */
	public EFastPartitionScanner(IEPluginConfig config) {
        basePartitionScanner= new EBasePartitionScanner(500);
        this.tokens= new IToken[12];
        state= ML_COMMENT;
		defaultState= ML_COMMENT;
		this.config = config;
        this.tokens[0]= new Token("__e_ml_comment");
        this.tokens[1]= new Token("__e_sl_comment");
        this.tokens[2]= new Token("__e_expansion");
        this.tokens[3]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[4]= new Token("__e_string");
        this.tokens[5]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[6]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[7]= new Token("__e_sl_comment_in_expansion");
        this.tokens[8]= new Token("__e_string_in_code_replacement_in_expansion");
        this.tokens[9]= new Token("__e_string_in_code_section_in_expansion");
        this.tokens[10]= new Token("__e_sv_ml_comment");
        this.tokens[11]= new Token(null);
	}

	/**
	 * Like the previous constructor, and also enables the start-of-document section check in
	 * setRange.
	 */
	public EFastPartitionScanner(IEPluginConfig config, boolean detectSections) {
        basePartitionScanner= new EBasePartitionScanner(500);
        this.tokens= new IToken[12];
        state= ML_COMMENT;
		defaultState= ML_COMMENT;
		this.detectSectionAtStart = detectSections;
		this.config = config;
        this.tokens[0]= new Token("__e_ml_comment");
        this.tokens[1]= new Token("__e_sl_comment");
        this.tokens[2]= new Token("__e_expansion");
        this.tokens[3]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[4]= new Token("__e_string");
        this.tokens[5]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[6]= new Token(IDocument.DEFAULT_CONTENT_TYPE);
        this.tokens[7]= new Token("__e_sl_comment_in_expansion");
        this.tokens[8]= new Token("__e_string_in_code_replacement_in_expansion");
        this.tokens[9]= new Token("__e_string_in_code_section_in_expansion");
        this.tokens[10]= new Token("__e_sv_ml_comment");
        this.tokens[11]= new Token(null);
	}

	/**
	 * @return the next token in the document, or <code>Token.EOF</code> if at the end of the document
	 */
	@Override
	public IToken nextToken() {

		// Deliver the buffered characters
		if (tokenOffset >= 0) {
			// Starts the new token where the previous one ended; pendingLength is nonzero only on
			// the first call after setPartialRange, where it pulls the token start back to the
			// partition start.
			tokenOffset= tokenOffset + tokenLength;
			tokenLength= pendingLength;
		} else {
			tokenOffset= tokenOffset + tokenLength + pendingLength;
			tokenLength= 0;
		}
		pendingLength= 0;

		// Every character read is counted into tokenLength first; branches that must leave a
		// delimiter to the next token unread it and decrement the count.
		while ((currentChar= basePartitionScanner.read()) != ICharacterScanner.EOF) {

			tokenLength++;

			// Inside an expansion, "end #" or "end#" returns to SECTION, while "<[]>", "<[" and
			// "<(" open a nested code section or code replacement.
			if (state == EXPANSION) {

				// End of the expansion
				if (currentChar == 'e' && matchAhead(EFastPartitionScanner.END_SPACE_HASH)) {
					int lineNumber = basePartitionScanner.lineOfOffset(basePartitionScanner.getScanOffset());
					String lineString = basePartitionScanner.getLineText(lineNumber).trim();
					// The lookahead only matched characters; this also requires the keyword to
					// begin its trimmed line, so "end #" in the middle of a line stays inside the
					// expansion.
					if (lineString.startsWith("end #")) {
						// The four extra reads take "nd #" into the expansion token, so the whole
						// "end #" marker ends the expansion partition.
						currentChar= basePartitionScanner.read();
						tokenLength++;
						currentChar= basePartitionScanner.read();
						tokenLength++;
						currentChar= basePartitionScanner.read();
						tokenLength++;
						currentChar= basePartitionScanner.read();
						tokenLength++;
						state= SECTION;
						return tokenFor(EXPANSION);
					}
				} else if (currentChar == 'e' && matchAhead(EFastPartitionScanner.END_HASH)) {
					int lineNumber = basePartitionScanner.lineOfOffset(basePartitionScanner.getScanOffset());
					String lineString = basePartitionScanner.getLineText(lineNumber).trim();
					if (lineString.startsWith("end#")) {
						currentChar= basePartitionScanner.read();
						tokenLength++;
						currentChar= basePartitionScanner.read();
						tokenLength++;
						currentChar= basePartitionScanner.read();
						tokenLength++;
	
						state= SECTION;
						return tokenFor(EXPANSION);
					}
				}
				// "<[]>" is tested before "<[" because the shorter sequence is its prefix and
				// would otherwise win. Three extra reads include "[]>" in the expansion token.
				if (currentChar == '<' && matchAhead(EFastPartitionScanner.EMPTY_CODE_SECTION_START)) {
					currentChar= basePartitionScanner.read();
					tokenLength++;
					currentChar= basePartitionScanner.read();
					tokenLength++;
					currentChar= basePartitionScanner.read();
					tokenLength++;
					// An empty "<[]>" has no closing bracket, so the code section can only end at
					// a line break.
					expectsBracketClose = false;
					state= CODE_SECTION_IN_EXPANSION;
					return tokenFor(EXPANSION);
				} else if (currentChar == '<' && matchAhead(EFastPartitionScanner.CODE_SECTION_START)) {
					currentChar= basePartitionScanner.read();
					tokenLength++;
					expectsBracketClose = true;
					state= CODE_SECTION_IN_EXPANSION;
					return tokenFor(EXPANSION);
				}else if (currentChar == '<' && matchAhead(EFastPartitionScanner.EXPANSION_START)) { // replacement in expansion
					currentChar= basePartitionScanner.read();
					tokenLength++;
					state= CODE_REPLACEMENT_IN_EXPANSION;
					return tokenFor(EXPANSION);
				}

			} else if (state == SECTION) {

				// A line ending in '#:' starts an expansion
				if (currentChar == '#' && matchAhead(EFastPartitionScanner.SECTION_TERMINATOR)) {
					// "#:" alone is not enough: the line, with any trailing comment removed, must
					// end with it, so "#:" in the middle of a line is ignored.
					int lineNumber = basePartitionScanner.lineOfOffset(basePartitionScanner.getScanOffset());
					String lineString = basePartitionScanner.getLineText(lineNumber);
					// Must ignore SL comments
					if(DVTStringUtil.replaceAll(EFastPartitionScanner.commentPattern, lineString, "").trim().endsWith("#:")) {
						// The '#' is put back so that it opens the expansion token instead of
						// closing the section token.
						basePartitionScanner.unread();
						tokenLength--;
						state= EXPANSION;
						return tokenFor(SECTION);
					}
				} else if(currentChar == '\'') {
					// "'><'" at the start of a line is consumed here and the state stays SECTION.
					// Because "'>" is its prefix, this check must run before the section-end check
					// below.
					if(matchAhead(EFastPartitionScanner.STRING_REPLACEMENT_DELIM) && basePartitionScanner.isAfterLineDelimiter(1)) {

						//read the same characters again
						currentChar= basePartitionScanner.read();
						tokenLength++;
						currentChar= basePartitionScanner.read();
						tokenLength++;
						currentChar= basePartitionScanner.read();
						tokenLength++;
						currentChar= basePartitionScanner.read();
						tokenLength++;
						
					} else if(matchAhead(EFastPartitionScanner.CODE_SECTION_END) && basePartitionScanner.isAfterLineDelimiter(1)) {
						// "'>" at the start of a line closes the section; the extra read includes
						// '>' in the section token before the state returns to ML_COMMENT.
						currentChar= basePartitionScanner.read();
						tokenLength++;
						state= ML_COMMENT;
						return tokenFor(SECTION);
					}
				} else if ((currentChar == '/') && matchAhead(EFastPartitionScanner.ML_COMMENT_START)) { // SV style ML comments under <' '> section
					// step back before the '/'
					basePartitionScanner.unread();
					// Two unreads and one read leave the scanner one character back, so the
					// comment token starts at the '/'.
					tokenLength--;
					basePartitionScanner.unread();
					tokenLength--;
					currentChar= basePartitionScanner.read();
					tokenLength++;
					state= SV_ML_COMMENT;
					return tokenFor(SECTION);
				} else if ((currentChar == '-') && matchAhead(EFastPartitionScanner.DASH_COMMENT_START)) {
					// "--" and "//" both open a single-line comment; the first character is unread
					// so that it starts the comment token.
					basePartitionScanner.unread();
					tokenLength--;
					state= SL_COMMENT;
					return tokenFor(SECTION);
				} else if ((currentChar == '/') && matchAhead(EFastPartitionScanner.SL_COMMENT_START)) {
					basePartitionScanner.unread();
					tokenLength--;
					state= SL_COMMENT;
					return tokenFor(SECTION);
				} else if (currentChar == '\"' && !escaped) {
					// The opening quote is put back; in the STRING state the main loop rereads it
					// and scanStringBody then consumes the body.
					basePartitionScanner.unread();
					tokenLength--;
					state= STRING;
					return tokenFor(SECTION);
				}
			} else if (state == ML_COMMENT) {

				// There is no escaping inside ML comments
				if (currentChar == '<' && matchAhead(EFastPartitionScanner.CODE_REPLACEMENT_SEP) && basePartitionScanner.isAfterLineDelimiter(1)) {
					currentChar= basePartitionScanner.read();
					tokenLength++;
					currentChar= basePartitionScanner.read();
					tokenLength++;
					currentChar= basePartitionScanner.read();
					tokenLength++;
					currentChar= basePartitionScanner.read();
					tokenLength++;
				}

				// There is no escaping inside ML comments
				if (currentChar == '<' && matchAhead(EFastPartitionScanner.SECTION_START) && basePartitionScanner.isAfterLineDelimiter(1)) {
					// "<'" at the start of a line leaves the text outside sections;
					// isAfterLineDelimiter(1) checks that the character before '<' is '\r' or
					// '\n'.
					basePartitionScanner.unread();
					tokenLength--;
					state= SECTION;
					return tokenFor(ML_COMMENT);
				}
			} else if (state == SV_ML_COMMENT) {
				// There is no escaping inside ML comments
				if (currentChar == '*' && matchAhead(EFastPartitionScanner.ML_COMMENT_END)) {
					currentChar= basePartitionScanner.read();
					tokenLength++;
					state= SECTION;
					return tokenFor(SV_ML_COMMENT);
				}
				
				// There is no escaping inside ML comments
				if (currentChar == '<' && matchAhead(EFastPartitionScanner.SECTION_START) && basePartitionScanner.isAfterLineDelimiter(1)) {
					// A section start also closes the comment, which keeps an unclosed comment
					// from swallowing the next section.
					basePartitionScanner.unread();
					tokenLength--;
					state= SECTION;
					return tokenFor(SV_ML_COMMENT);
				}
			} else if (state == STRING) {
				// The first character here is the opening quote; scanStringBody consumes up to the
				// closing quote, a line delimiter or EOF, so a string never crosses a line unless
				// the line end is escaped.
				scanStringBody(basePartitionScanner);
				state= SECTION;
				return tokenFor(STRING);
			} else if (state == SL_COMMENT) {
				if (currentChar == '\n' || currentChar == '\r') {
					// "\r\n" counts as one line end: a following '\n' is kept in the comment
					// token, and any other character is pushed back.
					if (currentChar == '\r'){
						// Check also for \n after \r 
						if(basePartitionScanner.read() == '\n') { 
							tokenLength++;
						} else {
							basePartitionScanner.unread();
						}
					}
					state= SECTION;
					return tokenFor(SL_COMMENT);
				}
			} else if (state == CODE_REPLACEMENT_IN_EXPANSION) { // replacement in expansion
				if (currentChar == ')' && matchAhead(EFastPartitionScanner.EXPANSION_END)) {
					// Only ')' is put back, so the whole ")>" goes into the expansion token.
					basePartitionScanner.unread();
					tokenLength--;
					state= EXPANSION;
					return tokenFor(CODE_REPLACEMENT_IN_EXPANSION);
				}

				// Strings inside code replacements in expansion
				if (currentChar == '\"' && !escaped) {
					// The quote is put back so the string token starts with it; once the string is
					// done, the state returns to the code replacement.
					basePartitionScanner.unread(); // Step back
					tokenLength--;
					state= STRING_IN_CODE_REPLACEMENT_IN_EXPANSION;
					return tokenFor(CODE_REPLACEMENT_IN_EXPANSION);
				}
			} else if (state == STRING_IN_CODE_REPLACEMENT_IN_EXPANSION) {
				scanStringBody(basePartitionScanner);
				state= CODE_REPLACEMENT_IN_EXPANSION;
				return tokenFor(STRING_IN_CODE_REPLACEMENT_IN_EXPANSION);
			} else if (state == CODE_SECTION_IN_EXPANSION) { // code section in expansion
				// && binds tighter than ||, so a line break always ends the code section, and "]>"
				// ends it only after "<[". The terminator is unread and becomes part of the
				// expansion.
				if( currentChar=='\n' ||  currentChar=='\r' || expectsBracketClose && matchAhead(EFastPartitionScanner.CODE_SECTION_END_BRACKET)) {
					basePartitionScanner.unread();
					tokenLength--;
					state= EXPANSION;
					return tokenFor(CODE_SECTION_IN_EXPANSION);
				}

				// Comments inside a code section return to EXPANSION, not to the code section,
				// when they end.
				if ((currentChar == '/') && matchAhead(EFastPartitionScanner.SL_COMMENT_START)) {
					basePartitionScanner.unread();
					tokenLength--;
					state= SL_COMMENT_IN_EXPANSION;
					return tokenFor(CODE_SECTION_IN_EXPANSION);
				} else if ((currentChar == '-') && matchAhead(EFastPartitionScanner.DASH_COMMENT_START)) {
					basePartitionScanner.unread();
					tokenLength--;
					state= SL_COMMENT_IN_EXPANSION;
					return tokenFor(CODE_SECTION_IN_EXPANSION);
				}

				// Strings inside code sections in expansion
				if (currentChar == '\"' && !escaped) {
					basePartitionScanner.unread();
					tokenLength--;
					state= STRING_IN_CODE_SECTION_IN_EXPANSION;
					return tokenFor(CODE_SECTION_IN_EXPANSION);
				}
			} else if (state == STRING_IN_CODE_SECTION_IN_EXPANSION) {
				scanStringBody(basePartitionScanner);
				state= CODE_SECTION_IN_EXPANSION;
				return tokenFor(STRING_IN_CODE_SECTION_IN_EXPANSION);
			} else if (state == SL_COMMENT_IN_EXPANSION) {
				if (currentChar == '\n' || currentChar == '\r') {
					// The line break is left unread, so the expansion token receives it rather
					// than the comment token.
					basePartitionScanner.unread();
					tokenLength--;
					state= EXPANSION;
					return tokenFor(SL_COMMENT_IN_EXPANSION);
				}
			}
			// End of the state based token parsing, this is just
			// to keep track of a potential escaped character
			escaped= (!escaped && currentChar == '\\');
		}

		// At EOF the remaining characters become a token of whatever state is current; with
		// nothing left, Token.EOF is returned.
		if (tokenLength > 0) {
			return tokenFor(state);
		}

		return Token.EOF;
	}

	private IToken tokenFor(int forState) {
		// A transition right at the token start, such as "<'" as the first character read, leaves
		// tokenLength at 0 and yields the null-content token.
		IToken token=  tokenLength > 0 ? tokens[forState] : tokens[UNDEFINED];
		return token;
	}

	/**
	 * Any value not listed, UNDEFINED included, is named "E_STRING".
	 */
	static String stateName(int state) {
		if (state == SECTION) {
			return "E_SECTION";
		} else  if (state == EXPANSION) {
			return "E_EXPANSION";
		} else  if (state == ML_COMMENT) {
			return "E_ML_COMMENT";
		} else  if (state == SL_COMMENT) {
			return "E_SL_COMMENT";
		} else  if (state == CODE_REPLACEMENT_IN_EXPANSION) {
			return "E_CODE_REPLACEMENT_IN_EXPANSION";
		} else  if (state == CODE_SECTION_IN_EXPANSION) {
			return "E_CODE_SECTION_IN_EXPANSION";
		} else  if (state == SL_COMMENT_IN_EXPANSION) {
			return "E_SL_COMMENT_IN_EXPANSION";
		} else  if (state == STRING_IN_CODE_REPLACEMENT_IN_EXPANSION) {
			return "E_STRING_IN_CODE_REPLACEMENT_IN_EXPANSION";
		} else  if (state == SV_ML_COMMENT) {
			return "E_SV_ML_COMMENT";
		} else  if (state == STRING_IN_CODE_SECTION_IN_EXPANSION) {
			return "E_STRING_IN_CODE_SECTION_IN_EXPANSION";
		} else  {
			return "E_STRING";
		} 
	}

	/**
	 * Returns true if the lookahead rules match.
	 * In both cases the characters read ahead are restored to their original offset.
	 *
	 * @return true if the next delim.length chars match delim, false otherwise
	 */
	private boolean matchAhead(char[] delim) {
		// With no current character there is nothing to compare against delim[0].
		if (currentChar == ICharacterScanner.EOF) {
			return false;
		}
		int ch = currentChar;
		// Compares currentChar with delim[0], then reads one character per remaining position. On
		// a mismatch at index i it unreads the i characters it read, so the scanner ends where it
		// started. tokenOffset moves in step with each read and unread and ends unchanged.
		for (int i= 0; i < delim.length; i++) {
			if (ch != delim[i]) {
				for (int j= 0; j < i; j++) {
					basePartitionScanner.unread();
					tokenOffset--;
				}
				return false;
			}
			ch = basePartitionScanner.read();
			tokenOffset++;
		}
		// A full match reads delim.length characters past currentChar; unreading them all leaves
		// the scanner just after currentChar, so the caller decides what to consume.
		for (int k = 0; k < delim.length; k++) {
			basePartitionScanner.unread();
			tokenOffset--;
		}
		return true;
	}

	/**
	 * Lookahead sequences passed to matchAhead; each begins with the character its caller has just
	 * read.
	 */
	private static final char[] SECTION_TERMINATOR= new char[] { '#', ':' };
	private static final char[] END_SPACE_HASH= new char[] { 'e', 'n', 'd', ' ', '#' };
	private static final char[] END_HASH= new char[] { 'e', 'n', 'd', '#' };
	private static final char[] CODE_SECTION_END= new char[] { '\'', '>' };

	private static final char[] ML_COMMENT_START= new char[] { '/', '*' };

	/**
	 * Matched in SECTION before CODE_SECTION_END because both begin with "'>".
	 */
	private static final char[] STRING_REPLACEMENT_DELIM= new char[] { '\'', '>', '<', '\'' };
	private static final char[] SECTION_START= new char[] { '<', '\'' };
	private static final char[] ML_COMMENT_END= new char[] { '*', '/' };
	private static final char[] CODE_REPLACEMENT_SEP= new char[] { '>', '\'', '\'', '<' };

	private static final char[] SL_COMMENT_START= new char[] { '/', '/' };
	private static final char[] DASH_COMMENT_START= new char[] { '-', '-' };
	private static final char[] EXPANSION_START= new char[] { '<', '(' };
	private static final char[] EXPANSION_END= new char[] { ')', '>' };

	/**
	 * Tested before CODE_SECTION_START, which is its two-character prefix.
	 */
	private static final char[] EMPTY_CODE_SECTION_START= new char[] { '<', '[', ']', '>' };
	private static final char[] CODE_SECTION_START= new char[] { '<', '[' };
	private static final char[] CODE_SECTION_END_BRACKET= new char[] { ']', '>' };

	/**
	 * Sorts char arrays by decreasing length.
	 */
	private static class DecreasingCharArrayLengthComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// Longer arrays sort first, so "\r\n" is tried before "\r" and a CRLF line end is
			// matched whole.
			return ((char[])o2).length - ((char[])o1).length;
		}
	}

	private Comparator lengthComparator= new DecreasingCharArrayLengthComparator();
	private char[][] cachedDelimiters, sortedDelimiters;

	/**
	 * Reads until an unescaped quote, a line delimiter or EOF occurs.
	 *
	 * @param scanner the scanner
	 * @return Returns true if ended on string delimiter read
	 */
	private boolean scanStringBody(ICharacterScanner scanner) {
		// Rebuilds sortedDelimiters only when the scanner's delimiter arrays differ from the
		// cached ones, comparing entries by reference from the end; if every entry is the same
		// array, updateIndex reaches 0 and the sort is skipped.
		char[][] delimiters= scanner.getLegalLineDelimiters();
		int updateIndex= delimiters.length;
		// The length test compares updateIndex with the length it was just set from, so only a
		// null cache leads to the else branch and the first allocation.
		if (cachedDelimiters != null && delimiters.length == updateIndex) {
			// same lengths, try to find what changed
			while (updateIndex > 0 && cachedDelimiters[updateIndex - 1] == delimiters[updateIndex - 1]) {
				updateIndex--;
			}
		} else {
			// lengths differ
			sortedDelimiters= new char[updateIndex][];
		}
		if (updateIndex != 0) {
			// update cached snapshots
			cachedDelimiters= delimiters;
			// The scanner's array is copied before sorting, so its order is left as it was.
			System.arraycopy(cachedDelimiters, 0, sortedDelimiters, 0, cachedDelimiters.length);
			// re-sort
			Arrays.sort(sortedDelimiters, lengthComparator);
		}

		int ch;
		while ((ch= scanner.read()) != ICharacterScanner.EOF) {

			tokenLength++;

			// A backslash consumes the next character whatever it is, so an escaped quote does not
			// end the string.
			if (ch == '\\') {
				// read last escaped character
				ch= scanner.read();
				tokenLength++;
				// read whitespace (for skipping escaped EOLs)
				int realDelimiterStartOffset= tokenLength;
				// Skips spaces and tabs after the escaped character but stops at '\r' and '\n', so
				// a line delimiter after trailing whitespace can still be recognised.
				while (Character.isWhitespace(ch) && ch != '\r' && ch != '\n') {
					ch= scanner.read();
					tokenLength++;
				}
				// Counts everything read after the escaped character. Example: for a backslash,
				// space, 'x', the escaped space is kept, 'x' is read and counted, delimLength is
				// 1, and 'x' is unread below.
				int delimLength= tokenLength - realDelimiterStartOffset;
				// check if it's an EOL
				for (int i= 0; i < sortedDelimiters.length; i++) {
					// An escaped line end, with or without whitespace before it, keeps the string
					// open onto the next line; delimLength 0 keeps every consumed character.
					if (ch == sortedDelimiters[i][0] && matchRest(scanner, sortedDelimiters[i], true)) {
						// escaped EOL: keep the consumed characters
						delimLength= 0;
						break;
					}
				}
				// Puts back the characters read after the escaped one so the main loop scans them
				// normally.
				for (int j= 0; j < delimLength; j++) {
					// Unread all consumed characters
					scanner.unread();
					tokenLength--;
				}
				continue;
			} else if (ch == '"') {
				// The closing quote stays inside the string token.
				return true; // simple string ended
			}

			// An unescaped line delimiter ends an unterminated string; the delimiter's characters
			// stay in the token.
			for (int i= 0; i < sortedDelimiters.length; i++) {
				if (ch == sortedDelimiters[i][0] && matchRest(scanner, sortedDelimiters[i], true)) {
					return false;
				}
			}
		}

		// EOF inside a string also returns false, leaving all consumed characters in the token.
		return false;
	}

	/**
	 * Returns true if the rest of the delimiter matches.
	 *
	 * @param scanner the scanner
	 * @param delimiter the delimiter
	 * @param eofAllowed whether the rule may be terminated by an EOF
	 * @return true if the rest delimiter sequence follows
	 */
	private boolean matchRest(ICharacterScanner scanner, char[] delimiter, boolean eofAllowed) {
		// The caller has already matched delimiter[0], so the check starts at index 1; a
		// one-character delimiter such as "\n" matches at once.
		for (int i= 1; i < delimiter.length; i++) {
			int ch= scanner.read();
			tokenLength++;
			// EOF in the middle of a delimiter counts as a match when eofAllowed is true, and the
			// EOF read stays counted.
			if (ch == ICharacterScanner.EOF && eofAllowed) {
				return true;
			} else if (ch != delimiter[i]) {
				// Unread all consumed characters
				scanner.unread();
				tokenLength--;
				// After the mismatching character, unreads the i-1 characters matched earlier, so
				// the scanner returns to just after delimiter[0] and tokenLength drops by i in
				// total.
				for (int j= i - 1; j > 0; j--) {
					scanner.unread();
					tokenLength--;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets a partial range.
	 *
	 * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#setPartialRange(org.eclipse.jface.text.IDocument, int, int, java.lang.String, int)
	 */
	@Override
	public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
		try {
			// Scanning resumes at offset, but the token still begins at partitionOffset.
			basePartitionScanner.setRange(document, offset, length);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		tokenOffset= partitionOffset;
		tokenLength= 0;
		expectsBracketClose = false;
		// Example: partition at 100, resume at 120 gives pendingLength 20, so the first nextToken
		// returns a token at 100 whose length already counts those 20 characters.
		pendingLength= offset - partitionOffset;
		// Resumes the state of the partition being extended; with no content type the default
		// state is used.
		state= contentType == null ? defaultState : stateForContentType(contentType);
	}

	/**
	 * Returns the scanner state for the given content type.
	 *
	 * @param contentType the content type
	 * @return the scanner state for the given content type
	 */
	protected static int stateForContentType(final String contentType) {
		// Maps content types back to states, the inverse of the token table; the default content
		// type and unrecognised types fall to SECTION and ML_COMMENT, as below.
		if (contentType == null) {
			return EFastPartitionScanner.ML_COMMENT;
		} else if ("__e_sl_comment".equals(contentType)) {
			return EFastPartitionScanner.SL_COMMENT;
		} else if ("__e_sv_ml_comment".equals(contentType)) {
			return EFastPartitionScanner.SV_ML_COMMENT;
		} else if(IDocument.DEFAULT_CONTENT_TYPE.equals(contentType)) {
			// SECTION and both code-in-expansion states share the default content type, so SECTION
			// is the only one that can be resumed.
			return EFastPartitionScanner.SECTION;
		} else if ("__e_expansion".equals(contentType)) {
			return EFastPartitionScanner.EXPANSION;
	    } else if ("__e_string".equals(contentType)) {
			return EFastPartitionScanner.STRING;
		} else if ("__e_sl_comment_in_expansion".equals(contentType)) {
			return EFastPartitionScanner.SL_COMMENT_IN_EXPANSION;
	    } else if ("__e_string_in_code_replacement_in_expansion".equals(contentType)) {
			return EFastPartitionScanner.STRING_IN_CODE_REPLACEMENT_IN_EXPANSION;
	    } else if ("__e_string_in_code_section_in_expansion".equals(contentType)) {
			return EFastPartitionScanner.STRING_IN_CODE_SECTION_IN_EXPANSION;
	    }
		// "__e_ml_comment" and any unrecognised content type resume in ML_COMMENT.
		return EFastPartitionScanner.ML_COMMENT;
	}

	/**
	 * Sets the given document as overall range.
	 *
	 * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#setRange(IDocument, int, int)
	 */
	@Override
	public void setRange(IDocument document, int offset, int length) {
		try {
			// Resets to the default state before the optional check below.
			state = defaultState;
			if(detectSectionAtStart) {
				String text = document.get();
				// Inspects the whole document rather than just the requested range, and only when
				// detectSectionAtStart is set.
				if(text.startsWith("\r\n<\'") || text.startsWith("\n<\'") || text.startsWith("\r<\'")) {
					state = SECTION;
				}else {
					state = defaultState;
				}
				basePartitionScanner.setRange(document, offset, length);
			}else {
				basePartitionScanner.setRange(document, offset, length);
			}
		} catch (Exception e) {
	        DVTLogger.INSTANCE.logError(e);
	    }
		// Starting with zero lengths, the first nextToken begins exactly at offset.
		tokenOffset= offset;
		pendingLength= 0;
		tokenLength= 0;
	}

	/*
	 * @see ITokenScanner#getTokenLength()
	 */
	@Override
	public int getTokenLength() {
		return tokenLength;
	}

	/*
	 * @see ITokenScanner#getTokenOffset()
	 */
	@Override
	public int getTokenOffset() {
		return tokenOffset;
	}

}
