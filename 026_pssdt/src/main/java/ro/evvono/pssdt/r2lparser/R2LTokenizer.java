/*
 * Tokenizes PSS source backwards from a cursor offset, producing ANTLR tokens right to left so a
 * parser can read the context in front of the cursor. The constructor first calls
 * adjustTooltipOffset, which may move the start offset past the identifier at the cursor and
 * records whether a call group or a label colon follows it. It then installs the scanner that
 * feeds readChar. readChar drops characters outside code and expansion partitions,
 * internalNextToken groups the rest into words, operators and balanced bracket groups, and
 * mark/rewind let it read one character ahead and put it back. nextToken adds the EOF and
 * size-limit rules, and the getters expose the flags found while adjusting.
 */
package ro.evvono.pssdt.r2lparser;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.utils.DVTStringBuilder;

/**
 * Tokenizes the PSS document backwards, starting from a given offset, into the token types of
 * {@link R2LParserTokenTypes} (the same tokens as the M-SDL tokenizer). Code and expansion partitions
 * are read; comments and strings are skipped.
 */
public class R2LTokenizer implements TokenStream {

	/**
	 * Cast without a check, so the document passed to the constructor must also implement
	 * IDocumentExtension3 or construction fails with ClassCastException.
	 */
	private IDocumentExtension3 fDocument;

	/**
	 * Adjusted start offset, or -1 when the cursor is outside code. nextToken tests it for the
	 * negative case, and rewind(-1) and the first-token check in rewind compare against it.
	 */
	private int fInitialOffset;

	/**
	 * Replaced once: adjustTooltipOffset creates a temporary scanner for its own scan, then the
	 * constructor installs the scanner that readChar, mark and rewind use for all tokens.
	 */
	private DVTCharacterScanner fScanner;

	/**
	 * True until the first token has been produced, and set again by rewind whenever the scanner
	 * returns to fInitialOffset. It decides whether a word counts as the identifier under the
	 * cursor or as context.
	 */
	private boolean fFirstToken = true;

	/**
	 * Maps keywords to token types. Several keywords share one type, e.g. buffer, stream, state
	 * and resource all map to STRUCT.
	 */
	private Map<String, Integer> fTokensMap = new HashMap<String, Integer>();

	/**
	 * Set by adjustTooltipOffset when a '(' follows the identifier, even when enableLeftScan is
	 * false and the offset is kept.
	 */
	private boolean fIsMethodProposal;

	// set when a single ':' (not '::') follows the identifier
	private boolean fIsLabelProposal;

	/**
	 * Once set, every later nextToken call returns EOF.
	 */
	private boolean fStopTokenizer;

	public R2LTokenizer(IDocument document, int offset, boolean enableLeftScan) {
		this.fDocument = (IDocumentExtension3) document;
		// Returns -1 when the offset is outside code or expansion partitions. In that case the
		// scanner and keyword map are left unset and nextToken only returns EOF.
		this.fInitialOffset = adjustTooltipOffset(document, enableLeftScan, offset);
		if (fInitialOffset < 0) {
			return;
		}
		// The main scanner starts one character before the adjusted offset, clamped at 0, so the
		// character at the offset itself is not read.
		this.fScanner = new DVTCharacterScanner(100, document, Math.max(0, fInitialOffset - 1), false);

		this.fStopTokenizer = false;

		// Words not in this table become ID or WS_ID in internalNextToken.
		fTokensMap.put("covergroup", R2LParserTokenTypes.COVERGROUP);
		fTokensMap.put("component", R2LParserTokenTypes.COMPONENT);
		fTokensMap.put("action", R2LParserTokenTypes.ACTION);
		fTokensMap.put("struct", R2LParserTokenTypes.STRUCT);
		fTokensMap.put("buffer", R2LParserTokenTypes.STRUCT);
		fTokensMap.put("stream", R2LParserTokenTypes.STRUCT);
		fTokensMap.put("state", R2LParserTokenTypes.STRUCT);
		fTokensMap.put("resource", R2LParserTokenTypes.STRUCT);
		fTokensMap.put("extend", R2LParserTokenTypes.EXTEND);
		fTokensMap.put("activity", R2LParserTokenTypes.ACTIVITY);
		fTokensMap.put("constraint", R2LParserTokenTypes.CONSTRAINT);
		fTokensMap.put("bind", R2LParserTokenTypes.BIND);
		fTokensMap.put("do", R2LParserTokenTypes.DO);
		fTokensMap.put("coverspec", R2LParserTokenTypes.COVERSPEC);
		fTokensMap.put("coverpoint", R2LParserTokenTypes.COVERPOINT);
		fTokensMap.put("covercross", R2LParserTokenTypes.COVERCROSS);
		fTokensMap.put("package", R2LParserTokenTypes.PACKAGE);
		fTokensMap.put("typedef", R2LParserTokenTypes.TYPEDEF);
		fTokensMap.put("enum", R2LParserTokenTypes.ENUM);
		fTokensMap.put("select", R2LParserTokenTypes.SELECT);
		fTokensMap.put("function", R2LParserTokenTypes.FUNCTION);
		fTokensMap.put("symbol", R2LParserTokenTypes.FUNCTION);
		fTokensMap.put("import", R2LParserTokenTypes.IMPORT);
		fTokensMap.put("instance", R2LParserTokenTypes.INSTANCE);
		fTokensMap.put("type", R2LParserTokenTypes.TYPE);
		fTokensMap.put("with", R2LParserTokenTypes.WITH);
		fTokensMap.put("rand", R2LParserTokenTypes.FIELD_QUALIFIER);
		fTokensMap.put("inout", R2LParserTokenTypes.FIELD_QUALIFIER);
		fTokensMap.put("pool", R2LParserTokenTypes.FIELD_QUALIFIER);
		fTokensMap.put("private", R2LParserTokenTypes.FIELD_QUALIFIER);
		fTokensMap.put("protected", R2LParserTokenTypes.FIELD_QUALIFIER);
		fTokensMap.put("input", R2LParserTokenTypes.IO_LOCK_SHARE);
		fTokensMap.put("output", R2LParserTokenTypes.IO_LOCK_SHARE);
		fTokensMap.put("lock", R2LParserTokenTypes.IO_LOCK_SHARE);
		fTokensMap.put("share", R2LParserTokenTypes.IO_LOCK_SHARE);
		fTokensMap.put("in", R2LParserTokenTypes.IN);
		fTokensMap.put("option", R2LParserTokenTypes.OPTION);
	}

	public boolean getIsMethodProposal() {
		return fIsMethodProposal;
	}

	public boolean getIsLabelProposal() {
		return fIsLabelProposal;
	}

	/**
	 * This method will try to adjust the offset by scanning past the identifier
	 * at the given offset. If enableLeftScan is false the given offset is
	 * returned unchanged.
	 * 
	 * @return the adjusted offset, or -1 if the offset is not inside code
	 */
	private int adjustTooltipOffset(IDocument document, boolean enableLeftScan, int offset) {
		try {
			// This scanner exists only for the adjustment; the constructor replaces it afterwards.
			this.fScanner = new DVTCharacterScanner(20, document, offset, true);
			// The partition is looked up at the temporary scanner's current offset, right after it
			// is created; only the default code type and expansions go on to the scan.
			String content = fDocument.getContentType("__pss_partitioning", fScanner.getOffset(), false);

			/**
			 * ignore all partitions other than the default content and
			 * expansions
			 */
			if (!content.equals("__dftl_partition_content_type") && !content.equals("__pss_expansion")) {
				return -1;
			}

			int mark = offset;
			// '0' only seeds the loop with a value that is not the end marker.
			char ch = '0';

			// The loop body ends with a return after the first non-identifier character, so this
			// runs at most once past the identifier characters.
			while (ch != '\uffff') {
				if (enableLeftScan) {
					// Records the position before each read. When the read hits a non-identifier
					// character, mark is the offset just past the last identifier character.
					mark = mark();
				}
				ch = readChar();
				// Identifier characters are simply passed; the first other character ends the
				// identifier and starts the look at what follows it.
				if (Character.isJavaIdentifierPart(ch)) {
					continue;
				}

				// pass the whitespaces if any
				while (Character.isWhitespace(ch) && ch != '\uffff') {
					ch = readChar();
				}

				// skip smth like func(i) or func()
				while (ch != '\uffff') {
					// skip (...) or )
					if (ch == '(') {
						fIsMethodProposal = true;
						// Counts parentheses so that func(a(b)) is skipped as one group.
						int nested = 1;
						while (ch != '\uffff') {
							ch = readChar();
							if (ch == ')') {
								nested--;
								if (nested == 0) {
									ch = readChar();
									break;
								}
							} else if (ch == '(') {
								nested++;
							}
						}
					} else if (ch == ')') {
						// A lone ')' is consumed here without changing the method flag.
						ch = readChar();
					}

					// pass by the whitespaces if any
					while ((Character.isWhitespace(ch) || ch == ')') && ch != '\uffff') {
						ch = readChar();
					}

					if (ch == ':') {
						ch = readChar();
						if (ch == ':') {
							// skip :: as in ::symbol
						} else {
							// else it's a label proposal
							fIsLabelProposal = true;
						}
						break;
					}

					// Another '(' after whitespace or ')' restarts the group skipping; anything
					// else ends it.
					if (ch == '(') {
						continue;
					} else {
						break;
					}
				}

				// remove the white spaces if any
				while (Character.isWhitespace(ch) && ch != '\uffff') {
					ch = readChar();
				}

				// The flags are still set here even when the original offset is kept.
				if (!enableLeftScan) {
					return offset;
				}

				return mark;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Only reached after an exception, because the loop above always returns once a
		// non-identifier character is read.
		return offset;
	}

	private char readChar() {
		try {
			while (fScanner.getOffset() > 0 && fScanner.getOffset() <= ((IDocument) fDocument).getLength()) {
				/**
				 * ignore all partitions other than the default content and
				 * expansions
				 */
				if (fDocument.getDocumentPartitioner("__pss_partitioning") != null) {
					/*
					 * The partition is the set content to the right of the read character, therefore I also need to
					 * check the partition to the left
					 */
					String s1 = fDocument.getContentType("__pss_partitioning", fScanner.getOffset() - 1, false);
					if (!s1.equals("__dftl_partition_content_type") && !s1.equals("__pss_expansion")) {
						// Consumes characters in comment or string partitions without returning
						// them, so the tokenizer never sees their content.
						fScanner.read();
						continue;
					}
				}
				return (char) fScanner.read();
			}
		} catch (Exception e) {
			// A failed read is logged and reported as end of input, which ends the current token
			// scan.
			DVTLogger.INSTANCE.logError(e);
		}
		return '\uffff';

	}

	/**
	 * Gets the next token at the current fInitialOffset in the document.
	 * 
	 * @see TokenStream#nextToken()
	 */
	@Override
	public Token nextToken() throws TokenStreamException {
		// A cursor outside code yields EOF on every call, since no scanner or keyword map was set
		// up.
		if (fInitialOffset < 0) {
			return new CommonToken(Token.EOF_TYPE, "");
		}
		Token token = internalNextToken();
		fFirstToken = false;

		// Checked after internalNextToken, so the scanner still advances by one token before EOF
		// is returned.
		if (fStopTokenizer) {
			return new CommonToken(Token.EOF_TYPE, "");
		}

		// A token longer than 20000 characters is still returned, but it ends the stream after it.
		if (token != null && token.getText() != null && token.getText().length() > 20000) {
			fStopTokenizer = true;
		}

		return token;
	}

	private Token internalNextToken() throws TokenStreamException {
		try {
			boolean startsWithWS = false;
			boolean idStartsWithWS = false;

			// Used for import tokens, where the path text is read from the document after the
			// keyword.
			int startTokenOffset = 0;
			DVTStringBuilder charBuff = new DVTStringBuilder();
			char ch = '0';
			while (true) {
				ch = readChar();
				// Whitespace is tracked only for the first token, i.e. the word directly at the
				// cursor.
				if (fFirstToken && Character.isWhitespace(ch)) {
					startsWithWS = true;
				}
				if (startsWithWS && Character.isJavaIdentifierPart(ch)) {
					// Yields WS_ID: the first identifier is separated from the cursor by
					// whitespace, so it is context rather than the word being typed.
					idStartsWithWS = true;
				}

				if (!Character.isWhitespace(ch)) {
					break;
				}
			}

			// Whitespace up to the end of input gives EOF rather than an empty token.
			if (ch == '\uffff') {
				return new CommonToken(Token.EOF_TYPE, "");
			}

			int offset = 0;

			if (ch == '.') {
				return new CommonToken(R2LParserTokenTypes.DOT, ".");

			}

			if (ch == ':') {
				offset = mark();
				// Reads one character ahead; if it is not a second ':', rewind restores it for the
				// next token.
				if (readChar() != ':') {
					rewind(offset);
					return new CommonToken(R2LParserTokenTypes.COLON, ":");
				} else {
					return new CommonToken(R2LParserTokenTypes.COLON_COLON, "::");
				}

			}

			if (ch == ';') {
				return new CommonToken(R2LParserTokenTypes.SEMI, ";");

			}

			if (ch == '?') {
				return new CommonToken(R2LParserTokenTypes.QUESTION, "?");
			}

			// Identifier characters include letters, digits, '_' and '$', so a number is returned
			// as an ID as well.
			boolean b = Character.isJavaIdentifierPart(ch);
			if (b) {

				// startTokenOffset holds the scanner offset right after the first character of the
				// word was read; getImportPath gets that offset plus one.
				offset = mark();
				startTokenOffset = offset;

				do {
					// Characters arrive right-to-left, so each one is prepended. Reading "abc"
					// backwards gives c, b, a and builds "abc".
					charBuff.prepend(ch);
					offset = mark();
					ch = readChar();

				} while (Character.isJavaIdentifierPart(ch));

				// Puts back the first non-identifier character so the next token starts with it.
				rewind(offset);
				String text = charBuff.toString();

				// A word touching the cursor stays an ID even when it spells a keyword. For
				// example, "do" being typed is not reported as DO.
				if ((startsWithWS || !fFirstToken) && fTokensMap.containsKey(text)) {
					Integer kind = fTokensMap.get(text);
					if (kind.intValue() == R2LParserTokenTypes.IMPORT) {
						// For import, the token text becomes the rest of the line after the
						// keyword, trimmed, rather than "import".
						text = getImportPath(startTokenOffset + 1);
					}
					return new CommonToken(kind, text);
				}
				return new CommonToken(idStartsWithWS ? R2LParserTokenTypes.WS_ID : R2LParserTokenTypes.ID, text);

			}

			if (ch == '=') {

				offset = mark();
				// Collects runs of '=' and '!' together, so "==" and "!=" each become one EQUAL
				// token.
				do {
					charBuff.prepend(ch);
					offset = mark();
					ch = readChar();

				} while (ch == '=' || ch == '!');

				rewind(offset);
				return new CommonToken(R2LParserTokenTypes.EQUAL, charBuff.toString());

			}

			if (ch == ',') {
				return new CommonToken(R2LParserTokenTypes.COMMA, ",");

			}

			if (ch == ']') {
				// Depth goes negative for each inner ']' and back up on each '['. The group ends
				// at the '[' reached at depth 0; for example, "[a[1]]" is returned as one
				// BRACKET_GROUP.
				int nested = 0;
				boolean ended = false;
				do {
					charBuff.prepend(ch);
					ch = readChar();

					// Reaching offset 0 without a match returns UNKNOWN holding only the last
					// character read, not the partial group.
					if (mark() == 0) {
						return new CommonToken(R2LParserTokenTypes.UNKNOWN, "" + ch);
					}

					if (ch == '[' && nested < 0) {
						nested++;
					} else if (ch == '[' && nested == 0) {
						ended = true;
					} else if (ch == ']') {
						nested--;
					}

				} while (ch != '[' || ended == false);

				charBuff.prepend(ch);
				return new CommonToken(R2LParserTokenTypes.BRACKET_GROUP, charBuff.toString());

			}

			// Parentheses are matched exactly like the bracket group above, giving one PAREN_GROUP
			// such as "(a(b))".
			if (ch == ')') {
				int nested = 0;
				boolean ended = false;
				do {
					charBuff.prepend(ch);
					ch = readChar();

					if (mark() == 0) {
						return new CommonToken(R2LParserTokenTypes.UNKNOWN, "" + ch);
					}

					if (ch == '(' && nested < 0) {
						nested++;
					} else if (ch == '(' && nested == 0) {
						ended = true;
					} else if (ch == ')') {
						nested--;
					}

				} while (ch != '(' || ended == false);

				charBuff.prepend(ch);
				return new CommonToken(R2LParserTokenTypes.PAREN_GROUP, charBuff.toString());

			}

			// Braces are matched the same way, giving one CURLY_GROUP for a whole block.
			if (ch == '}') {
				int nested = 0;
				boolean ended = false;
				do {
					charBuff.prepend(ch);
					ch = readChar();

					if (mark() == 0) {
						return new CommonToken(R2LParserTokenTypes.UNKNOWN, "" + ch);
					}

					if (ch == '{' && nested < 0) {
						nested++;
					} else if (ch == '{' && nested == 0) {
						ended = true;
					} else if (ch == '}') {
						nested--;
					}

				} while (ch != '{' || ended == false);

				charBuff.prepend(ch);
				return new CommonToken(R2LParserTokenTypes.CURLY_GROUP, charBuff.toString());

			}

			// An unmatched opening bracket, seen while reading backwards, means the cursor is
			// inside that group.
			if (ch == '(') {
				return new CommonToken(R2LParserTokenTypes.LPAREN, "(");

			}

			if (ch == '[') {
				return new CommonToken(R2LParserTokenTypes.LBRACK, "[");

			}

			if (ch == '{') {
				return new CommonToken(R2LParserTokenTypes.LCURLY, "{");

			}

			// Any other character becomes a one-character UNKNOWN token.
			return new CommonToken(R2LParserTokenTypes.UNKNOWN, "" + ch);

		} catch (

		Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached only after an exception, which has already been logged.
		return new CommonToken(Token.EOF_TYPE, "");
	}

	/**
	 * Marks the current fScanner offset in the document
	 */
	protected int mark() {
		return fScanner.getOffset();
	}

	/**
	 * Rewinds the current fScanner offset in the document If offset == -1 the
	 * fScanner is rewound to fInitialOffset
	 */
	protected void rewind(int offset) {
		// -1 restores the scanner to the start offset and restarts first-token handling.
		if (offset == -1) {
			offset = fInitialOffset;
			fFirstToken = true;
		}
		// Unreading only moves the offset forward, so rewinding to an offset below the current one
		// does nothing.
		while (fScanner.getOffset() < offset) {
			fScanner.unread();
		}

		// Reaching the start offset by any rewind re-enables first-token handling, so words read
		// again after a full rewind are classified exactly as on the first pass.
		if (fScanner.getOffset() == fInitialOffset) {
			fFirstToken = true;
		}

	}

	/**
	 * Gets the import path for the IMPORT token.
	 * 
	 * @param startTokenOffset
	 *            - the start token offset
	 * 
	 * @return the import path
	 */
	private String getImportPath(int startTokenOffset) {

		try {
			// The line is the one holding the first offset after the keyword.
			IRegion region = ((IDocument) fDocument).getLineInformationOfOffset(startTokenOffset);
			// Takes text from startTokenOffset to the end of its line; any failure yields an empty
			// path.
			String line = ((IDocument) fDocument).get(startTokenOffset, region.getLength() - startTokenOffset + region.getOffset());

			return line.trim();
		} catch (Exception e2) {
			return "";
		}

	}

}
