package ro.evvono.vlogdt.linter.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import ro.evvono.dvt.startup.core.DVTLogger;

public class IndentParser {

	/**
	 * Each nesting level requires 2 spaces. For example, depth 3 needs the first token at column
	 * 6.
	 */
	private static final int indentWidth = 2;

	// ASCII code points for special symbols
	private static final char QUOTE_CHAR = 34;
	private static final char SPACE_CHAR = 32;

	// block opening tokens mapped to the tokens that close them
	private static final HashMap<String, String[]> blockCloseTokens = new HashMap<>();
	private static final HashMap<String, String[]> blockExceptionTokens;

	private static final HashSet<String> statementKeywords;

	static {
		blockCloseTokens.put("{", new String[] { "}" });
		blockCloseTokens.put("(", new String[] { ")" });
		blockCloseTokens.put("begin", new String[] { "end" });
		blockCloseTokens.put("class", new String[] { "endclass" });
		blockCloseTokens.put("module", new String[] { "endmodule" });
		blockCloseTokens.put("macromodule", new String[] { "endmodule" });
		blockCloseTokens.put("interface", new String[] { "endinterface" });
		blockCloseTokens.put("program", new String[] { "endprogram" });
		blockCloseTokens.put("checker", new String[] { "endchecker" });
		blockCloseTokens.put("clocking", new String[] { "endclocking" });
		blockCloseTokens.put("config", new String[] { "endconfig" });
		blockCloseTokens.put("function", new String[] { "endfunction" });
		blockCloseTokens.put("task", new String[] { "endtask" });
		blockCloseTokens.put("generate", new String[] { "endgenerate" });
		blockCloseTokens.put("group", new String[] { "endgroup" });
		blockCloseTokens.put("package", new String[] { "endpackage" });
		blockCloseTokens.put("primitive", new String[] { "endprimitive" });
		blockCloseTokens.put("specify", new String[] { "endspecify" });
		blockCloseTokens.put("table", new String[] { "endtable" });
		blockCloseTokens.put("covergroup", new String[] { "endgroup" });
		blockCloseTokens.put("case", new String[] { "endcase" });
		blockCloseTokens.put("casex", new String[] { "endcase" });
		blockCloseTokens.put("casez", new String[] { "endcase" });
		// A do block is closed by the next while, even if that while starts a new loop.
		blockCloseTokens.put("do", new String[] { "while" });
		blockCloseTokens.put("randcase", new String[] { "endcase" });
		blockCloseTokens.put("randsequence", new String[] { "endsequence" });
		blockCloseTokens.put("sequence", new String[] { "endsequence" });
		blockCloseTokens.put("property", new String[] { "endproperty" });
		// A fork block closes at the first of join_none, join_any or join.
		blockCloseTokens.put("fork",
				new String[] { "join_none", "join_any", "join" });

		// an opening token does not open a block if one of these keywords
		// appeared before it in the same statement (e.g. extern function)
		blockExceptionTokens = new HashMap<>();
		blockExceptionTokens.put("function",
				new String[] { "extern", "pure", "import", "export" });
		blockExceptionTokens.put("task",
				new String[] { "extern", "pure", "import", "export" });
		blockExceptionTokens.put("module", new String[] { "extern" });
		blockExceptionTokens.put("program", new String[] { "extern" });
		blockExceptionTokens.put("interface", new String[] { "extern", "virtual" });
		blockExceptionTokens.put("primitive", new String[] { "extern" });
		blockExceptionTokens.put("property",
				new String[] { "assume", "assert", "cover", "restrict" });
		blockExceptionTokens.put("sequence", new String[] { "cover", "default" });
		blockExceptionTokens.put("fork", new String[] { "disable" });
		blockExceptionTokens.put("class", new String[] { "typedef" });
		blockExceptionTokens.put("clocking", new String[] { "modport" });

		statementKeywords = new HashSet<>();
		statementKeywords.add("if");
		statementKeywords.add("else");
		statementKeywords.add("for");
		statementKeywords.add("forever");
		statementKeywords.add("foreach");
		statementKeywords.add("while");

		statementKeywords.add("initial");
		statementKeywords.add("repeat");

		// sv specific kw
		statementKeywords.add("always");
		statementKeywords.add("always_comb");
		statementKeywords.add("always_latch");
		statementKeywords.add("always_ff");
	}

	/** parsed file */
	private final File file;

	/**
	 * Lines that don't meet the expected indentation
	 */
	private LinkedList<Integer> misindentedLines;

	private LinkedList<String> openBlocks; // track open (unclosed) block
											// keywords. The top contains the
											// token of the last opened block
											// that is not matched by an ending
	// tokens found in the current statement (ending with ';')
	private HashSet<String> statementTokens;

	private int firstTokenColumn; // column of the first token on the current
									// line; -1 if none was found yet

	private int blockDepth; // change of the nesting depth on the current line
							// e.g for begin/end : opened block sets depth +1
							// end sets -1
	private int baseDepth; // nesting depth at the start of the current line
	private boolean lineClosesTopBlock; // whether the first token on the line
										// closed a block
	private int tokensOnLine; // token counter for current line
	private int topLevelCloses; // blocks closed by the leading tokens of the
								// current line

	public static final LinkedList<Integer> findMisindentedLines(
			String fileName) {
		if (fileName == null) {
			return null;
		}

		File file = new File(fileName);
		if (!file.canRead()) {
			// no point of parsing if we can't read file
			return null;
		}

		IndentParser ip = new IndentParser(file);

		ip.tokenize();

		return ip.misindentedLines;
	}

	private IndentParser(File fFile) {
		file = fFile;
		misindentedLines = new LinkedList<>();
		openBlocks = new LinkedList<>();
		statementTokens = new HashSet<>();

		firstTokenColumn = -1;
		blockDepth = 0;
		baseDepth = 0;
		lineClosesTopBlock = false;
		tokensOnLine = 0;
		topLevelCloses = 0;
	}

	private void reset() {
		misindentedLines.clear();
		statementTokens.clear();
		openBlocks.clear();
		firstTokenColumn = -1;
		blockDepth = 0;
		baseDepth = 0;
		lineClosesTopBlock = false;
		tokensOnLine = 0;
		topLevelCloses = 0;
	}

	/**
	 * Call StreamTokenizer, detect different types of tokens and call
	 * processToken() on relevant tokens
	 */
	private void tokenize() {
		try {

			// in case it was used already
			reset();

			BufferedReader reader = new BufferedReader(new FileReader(file));
			StreamTokenizer tokenizer = new StreamTokenizer(reader);

			// token definitions for the tokenizer
			tokenizer.resetSyntax();
			// Only control characters count as whitespace. Spaces come back as single-character
			// tokens, so leading spaces can be counted one by one.
			tokenizer.whitespaceChars(0, 31);
			tokenizer.wordChars('a', 'z');
			tokenizer.wordChars('A', 'Z');
			tokenizer.wordChars('_', '_');
			tokenizer.wordChars('0', '9');
			// End-of-line tokens are needed because indentation is checked line by line.
			tokenizer.eolIsSignificant(true);

			// column of the first token and whether it was found yet
			int columnNo = 0;
			boolean isFirstToken = true;

			// request next token
			for (int t = tokenizer.nextToken(); t != StreamTokenizer.TT_EOF; t = tokenizer
					.nextToken()) {

				// test if this a comment //
				if (t == '/') {
					int k = tokenizer.nextToken(); // look ahead

					if (k == '/') {
						// we found a one line comment - go forward to the EOL
						// or EOF
						for (; k != StreamTokenizer.TT_EOL
								&& k != StreamTokenizer.TT_EOF; k = tokenizer
										.nextToken()) {
						}

						// process the new token
						t = k;
					} else if (k == '*') {
						// this is a multiline comment start pattern: /*
						for (; k != StreamTokenizer.TT_EOF;) {
							k = tokenizer.nextToken();

							if (k == '*') {
								k = tokenizer.nextToken();
								if (k == '/') {
									// done in case of */
									k = tokenizer.nextToken();
									break;
								}

								// other cases, e.g *a pushback *a and go on
								tokenizer.pushBack();
							}
						}

						// process the token after the comment
						t = k;
					} else {
						// not a comment: push back the lookahead and process
						// the '/'
						t = '/';
						tokenizer.pushBack();
					}
				}

				// IS it a string?
				if (t == QUOTE_CHAR) {
					if (isFirstToken) {
						isFirstToken = false;
						firstTokenColumn = columnNo;
					}

					// remember the previous char to detect escaped quotes
					int prevSignificantChar = t;
					for (t = tokenizer.nextToken(); t != StreamTokenizer.TT_EOF; prevSignificantChar = t, t = tokenizer
							.nextToken()) {
						// A quote preceded by a backslash does not end the string. Newlines inside
						// a string are skipped without checking any line's indent.
						if (t == QUOTE_CHAR && prevSignificantChar != '\\') {
							// found closing quote
							break;
						}
						if (t == '\\' && prevSignificantChar == '\\') {
							// an escaped backslash does not escape the next character
							t = 0;
						}
					}

					// continue with next token
					if (t != StreamTokenizer.TT_EOF) {
						t = tokenizer.nextToken();
					}
				}

				if (t == StreamTokenizer.TT_EOF) {
					// if it is yet an EOF even after parsing a string detect it
					break;
				}

				// end of line: check the indentation of the finished line
				if (t == StreamTokenizer.TT_EOL) {
					columnNo = 0;
					isFirstToken = true;
					// The tokenizer has already counted the new line, so the line just finished is
					// one less.
					checkLineIndent(tokenizer.lineno() - 1);
					continue;
				}

				// count the leading spaces
				if (isFirstToken && t == SPACE_CHAR) {
					columnNo += 1;
					continue;
				}

				// remember that the line was started with a non ws token
				if (isFirstToken) {
					isFirstToken = false;
					firstTokenColumn = columnNo;
				}

				if (t == StreamTokenizer.TT_WORD) {
					processToken(tokenizer.sval);
				} else if (t == '(' || t == ')' || t == '{' || t == '}') {
					processToken(Character.toString((char) t));
				} else if (t == ';') {
					// reset statement keywords when statement is over
					statementTokens.clear();
				}

			}

			// close leftover line
			checkLineIndent(tokenizer.lineno());

			reader.close();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Process a encountered token
	 *
	 * @param t
	 *            the token
	 */
	private void processToken(String t) {
		// add the tokens found on the line
		statementTokens.add(t);
		tokensOnLine++;

		// does it open a block?
		if (blockCloseTokens.containsKey(t)) {
			boolean blockWaiver = false;

			String[] exceptionList = blockExceptionTokens.get(t);
			if (exceptionList != null) {
				// a preceding exception keyword in the statement means no
				// block is opened
				for (String e : exceptionList) {
					// Any exception keyword earlier in the same statement stops the block from
					// opening, for example "extern function".
					if (statementTokens.contains(e)) {
						blockWaiver = true;
						break;
					}
				}
			}

			if (!blockWaiver) {
				// push the block opening token
				openBlocks.push(t);
				blockDepth += 1;
			}
		} else if (blockCloseTokens.containsKey(openBlocks.peek())) {
			// otherwise check whether it closes the innermost open block

			// get all tokens that close it
			String[] closers = blockCloseTokens.get(openBlocks.peek());
			// let's see this matches

			for (String c : closers) {
				if (c.equals(t)) {
					// Popping
					openBlocks.pop();
					blockDepth -= 1;

					// the line starts with a block closure
					if (tokensOnLine == 1) {
						lineClosesTopBlock = true;
					}

					// all tokens on the line so far closed blocks
					if (tokensOnLine + blockDepth == 0) {
						topLevelCloses += 1;
					}
					break;
				}
			}
		}
	}

	/**
	 * Check the line indent and add it to misindentedLines if needed
	 */
	private void checkLineIndent(int lineNo) {
		if (firstTokenColumn < 0) {
			// skip in case of empty line
			return;
		}
		// a line starting with block closures is indented at the closed level
		int requiredDepth = baseDepth - (lineClosesTopBlock ? topLevelCloses : 0);

		if (firstTokenColumn != requiredDepth * indentWidth) {
			misindentedLines.add(lineNo);
		}

		// become base for new level
		baseDepth += blockDepth;

		/* reinit for new depth level */
		blockDepth = 0;
		firstTokenColumn = -1;
		lineClosesTopBlock = false;
		tokensOnLine = 0;
		topLevelCloses = 0;
	}
}
