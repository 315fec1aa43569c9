package ro.evvono.vhdldt.ui.editor.rules;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.editor.highlight.IHighlightListener;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightPosition;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vhdldt.ui.editor.VhdlCodeScanner;
import ro.evvono.vhdldt.ui.editor.VhdlStyle;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Implements the vhdl keyword rule - deffines the syntax highlighing for vhdl keywords
 * Keywords and types are given by the caller. The rule is ussed by the VhdlCodeScanner.
 * 
 */
public class VhdlKeyWordRule implements IRule, IHighlightListener {
	// the keys used to map styles to tokens
	private static final String KEYWORD_TOKEN = "highlight.keyword";
	private static final String TYPES_TOKEN = "highlight.types";
	private static final String TEMPLATE_ID_TOKEN = "highlight.template_id";
	private static final String DEFAULT_TOKEN = "highlight.default";
	private static final String METHOD_TOKEN = "highlight.semantic_method";
	private static final String SIGNAL_TOKEN = "highlight.semantic_signal";
	private static final String ATTRIBUTES_TOKEN = "highlight.attributes";
	private static final String VARIABLE_TOKEN = "highlight.semantic_variable";
	private static final String PORT_TOKEN = "highlight.semantic_port";
	private static final String OUT_PORT_TOKEN = "highlight.semantic_out_port";
	private static final String CONSTANT_TOKEN = "highlight.semantic_constant";
	private static final String ENUM_ITEM_TOKEN = "highlight.semantic_enum_item";
	private static final String LABEL_TOKEN = "highlight.label";
	private static final String END_LABEL_TOKEN = "highlight.end_label";
	private static final String RECORD_ELEMENT_TOKEN = "highlight.semantic_record_element";
	private static final String ARGUMENT_TOKEN = "highlight.semantic_argument";

	// position comparator used in comparing file positions
	private final static Comparator<Position> positionOffsetComparator = new Comparator() {
		public int compareOffsets(Position position1, Position position2) {
			// Subtraction is safe here because document offsets are non-negative ints, so the
			// difference cannot overflow.
			return position1.getOffset() - position2.getOffset();
		}

		@Override
		public int compare(Object object1, Object object2) {
			return compareOffsets((Position) object1, (Position) object2);
		}
	};

	/** stores the keyword token */
	private IToken keywordToken;

	/** stores the template id token */
	private IToken templateIdToken;

	/** stores the types token */
	private IToken typesToken;

	/** default token */
	private IToken defaultToken;

	/** semantic token for method */
	private IToken methodToken;

	/** semantic token for variable */
	private IToken variableToken;

	/** semantic token for port */
	private IToken portToken;

	/** semantic token for out-port */
	private IToken outPortToken;

	/** semantic token for constant */
	private IToken constantToken;

	/** semantic token for enum item */
	private IToken enumItemToken;

	/** semantic token for signal */
	private IToken signalToken;

	/** semantic token for attributes */
	private IToken attributesToken;

	/** semantic token for label */
	private IToken labelToken;

	/** semantic token for end label */
	private IToken endLabelToken;

	/** semantic token for record element */
	private IToken recordElementToken;

	/** semantic token for argument */
	private IToken argumentToken;

	/** stores the file semantic positions */
	private Position[] semanticPositions;

	/** current document */
	private IDocument document;

	/** contains a SET with all keywords */
	private HashSet<String> keywords = new HashSet<String>();

	/** contains a SET with all type names */
	private HashSet<String> typeNames = new HashSet<String>();

	/** provides the tokens used for highlighting */
	private VhdlStyle style;

	/** holds the identifier currently being read by evaluate */
	private StringBuilder wordBuffer = new StringBuilder();

	/** The folding line limit */
	private int foldingLineLimit;

	/**
	 * Shared static matcher: reset() rebinds it per word, so concurrent use from two rule
	 * instances would interfere. The reluctant "*?" makes "x_a_x_b_x" match only "x_a_x".
	 */
	private static Matcher templateMatcher = Pattern.compile(
			"x_[a-zA-Z$][a-zA-Z0-9$_]*?_x").matcher("");
	// maps the word following a folding keyword to that keyword
	private Map<String, String> endLabelCache = new LinkedHashMap<String, String>(8, 0.75f,
			true) {
		private static final int MAX_ENTRIES = 256;

		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	private static Set<String> blockKeywords = new HashSet<String>(Arrays.asList(
			"begin", "component", "case", "type", "if", "loop", "process",
			"generate", "architecture", "package", "record", "block",
			"configuration", "for", "procedure", "function", "entity",
			"protected"));
	private static Set<String> foldingKeywords = new HashSet<String>(Arrays.asList(
			"entity", "component", "process", "package", "architecture",
			"configuration", "procedure", "function", "block", "generate",
			"case"));
	private static Set<String> labelledKeywords = new HashSet<String>(Arrays.asList(
			"process", "block", "generate", "if", "for", "function"));

	/**
	 * Creates an new vhdlKeywordRule
	 * 
	 * @param keywordList
	 *            the keywords list
	 * @param typeNameList
	 *            the type name list_
	 * @param style
	 *            the style
	 * @param foldingLineLimit
	 */
	public VhdlKeyWordRule(String[] keywordList, String[] typeNameList,
			VhdlStyle style, int foldingLineLimit) {
		// validtes the style and keyword list
		IToken keywordToken = style.getToken(KEYWORD_TOKEN);
		Assert.isNotNull(keywordToken);
		Assert.isNotNull(keywordList);

		// stores the tokens for each highlight kind
		this.keywordToken = keywordToken;
		this.typesToken = style.getToken(TYPES_TOKEN);
		this.templateIdToken = style.getToken(TEMPLATE_ID_TOKEN);
		this.defaultToken = style.getToken(DEFAULT_TOKEN);
		this.methodToken = style.getToken(METHOD_TOKEN);
		this.variableToken = style.getToken(VARIABLE_TOKEN);
		this.portToken = style.getToken(PORT_TOKEN);
		this.outPortToken = style.getToken(OUT_PORT_TOKEN);
		this.constantToken = style.getToken(CONSTANT_TOKEN);
		this.enumItemToken = style.getToken(ENUM_ITEM_TOKEN);
		this.signalToken = style.getToken(SIGNAL_TOKEN);
		this.attributesToken = style.getToken(ATTRIBUTES_TOKEN);
		this.labelToken = style.getToken(LABEL_TOKEN);
		this.endLabelToken = style.getToken(END_LABEL_TOKEN);
		this.recordElementToken = style.getToken(RECORD_ELEMENT_TOKEN);
		this.argumentToken = style.getToken(ARGUMENT_TOKEN);
		semanticPositions = null;
		document = null;
		this.style = style;

		for (int i = 0; i < keywordList.length; i++) {
			keywords.add(keywordList[i]);
		}
		for (int i = 0; i < typeNameList.length; i++) {
			typeNames.add(typeNameList[i]);
		}
		this.foldingLineLimit = foldingLineLimit;
	}

	/**
	 * Returns the token belonging to an word. It marks tokens with some declare keyword OR a type
	 * 
	 * @param scanner
	 *            the character scanner
	 * @return the detected token
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		try {
			TestHelper.fLastTokenTime = System.currentTimeMillis();
			
			// Each "x_" or "_x" pair adds 2, so a value of 4 or more means both a start and an end
			// marker may be present.
			int underscornCount = 0;
			boolean checkUnderscornCount = style.isTemplateIdHighlighting();
			// store the current offset
			int offset = ((VhdlCodeScanner) scanner).getCurrentOffset() - 1;

			// read the next character
			int ch = scanner.read();

			// it was the end of stream charater
			if (ch == ICharacterScanner.EOF) {
				return Token.UNDEFINED;
			}

			// get current document
			document = ((VhdlCodeScanner) scanner).getDocument();

			// if a vhdl identifier starts from this char
			if (Character.isJavaIdentifierStart(ch)) {
				wordBuffer.delete(0, wordBuffer.length());
				int prevCh = 0;
				do {
					wordBuffer.append((char) ch);
					// count the number of template identifier markers
					if (checkUnderscornCount) {
						// Compared case-sensitively, so "X_" does not count, although matching
						// later is done on the lower-cased word.
						if (((char) ch == '_') && ((char) prevCh == 'x')) {
							underscornCount += 2;
						}
						if (((char) ch == 'x') && ((char) prevCh == '_')) {
							underscornCount += 2;
						}
					}
					prevCh = ch;
					ch = scanner.read();
				} while (ch != ICharacterScanner.EOF
						&& Character.isJavaIdentifierPart(ch));
				// unread the last read character
				scanner.unread();
				// get the word that was read
				String word = wordBuffer.toString();
				String wordLC = word.toLowerCase();

				// check if it could be a template identifier
				if(underscornCount >=4) {
					Matcher m = templateMatcher.reset(wordLC);
					if (m.find()) {
						// A template id at the start is returned alone and the rest of the word is
						// pushed back to be scanned again; a template id further in returns the
						// prefix as default text and leaves the template for the next call.
						if (m.start() == 0) {
							((VhdlCodeScanner) scanner).unreadChars(wordLC.length() - m.end());
							return templateIdToken;
						} else {
							((VhdlCodeScanner) scanner).unreadChars(wordLC.length() - m.start());
							return defaultToken;
						}
					}
				}
				
				// test if it was a keyword
				if (keywords.contains(wordLC)) {
					// check if we should add the folding position
					if (foldingLineLimit != 0
							&& document
									.containsPositionCategory("__dvt_folding_position")
							&& (document.getNumberOfLines() < foldingLineLimit)) {

						// Offset of the last character of the word, since the scanner has already
						// unread the terminating character.
						int end = ((VhdlCodeScanner) scanner).getCurrentOffset() - 1;

						// find folding regions
						if (wordLC.equals("component")
								|| wordLC.equals("case") || wordLC.equals("if")
								|| wordLC.equals("loop")
								|| wordLC.equals("process")
								|| wordLC.equals("generate")
								|| wordLC.equals("architecture")
								|| wordLC.equals("package")
								|| wordLC.equals("record")
								|| wordLC.equals("type")
								|| wordLC.equals("protected")
								|| wordLC.equals("begin")
								|| wordLC.equals("block")) {
							// ignore "end <keyword>"
							Keyword k = scanKeywordBackward(document, end - word.length(),
									wordLC.equals("if") || wordLC.equals("component"), false);
							String prevWord = k.word;
							if (prevWord == null 
									|| !prevWord.equalsIgnoreCase("end")) {
								// find the offset where we need to start the folding
								int foldStart = (end - word.length() + 1);
								// add position only if needed
								if (document.getNumberOfLines() < foldingLineLimit
										&& document
												.containsPositionCategory("__dvt_folding_position")
										&& !document
												.containsPosition(
														"__dvt_folding_position",
														foldStart, 1)) {
									// add folding possition
									addFoldingStart(document, wordLC, end, foldStart);
								}
							}

						} else if (wordLC.equals("configuration")) {
							String prevWord = scanKeywordBackward(document,
									end - word.length(), true, false).word;
							// "end configuration" closes a block and "use configuration" only
							// references one; neither starts a fold.
							if (prevWord == null
									|| !(prevWord.equalsIgnoreCase("end") || prevWord
											.equalsIgnoreCase("use"))) {
								if (wordLC.equals("configuration")) {
									// find the offset where we need to start the folding
									int foldStart = (end - word.length() + 1);
									// add position only if needed
									if (document.getNumberOfLines() < foldingLineLimit
											&& document
													.containsPositionCategory("__dvt_folding_position")
											&& !document
													.containsPosition(
															"__dvt_folding_position",
															foldStart, 1)) {
										// add folding possition
										addFoldingStart(document, wordLC, end, foldStart);
									}
								}
							}
						} else if (wordLC.equals("protected")) {
							String prevWord = scanKeywordBackward(document,
									end - word.length(), true, false).word;
							// Only "is protected" opens a protected type body; "end protected" is
							// skipped here.
							if (prevWord != null
									&& (prevWord.equalsIgnoreCase("is"))) {
								// find the offset where we need to start the folding
								int foldStart = (end - word.length() + 1);
								// add position only if needed
								if (document.getNumberOfLines() < foldingLineLimit
										&& document
												.containsPositionCategory("__dvt_folding_position")
										&& !document
												.containsPosition(
														"__dvt_folding_position",
														foldStart, 1)) {
									// add folding possition
									addFoldingStart(document, wordLC, end, foldStart);
								}
							}

						} else if (wordLC.equals("for")) {
							// scan forward for loop or generate
							Keyword keyword = scanKeywordForward(
									document, end, true);
							String nextWord = keyword.word;
							int savedChars = 0;
							// Skips forward past whitespace so ch holds the next real character;
							// the read count is undone afterwards so the scanner position is
							// unchanged.
							while (null == nextWord
									&& (((VhdlCodeScanner) scanner)
											.getCurrentOffset() <= keyword.offset
									|| Character.isWhitespace(ch))) {
								ch = scanner.read();
								savedChars++;
							}
							((VhdlCodeScanner) scanner).unreadChars(savedChars);

							// ignore "for xxx : yyy use"
							// ignore "for x = N loop" or "for x = N generate"
							if (ch != ':'
									&& (nextWord == null
											|| !nextWord.equalsIgnoreCase("loop")
											&& !nextWord.equalsIgnoreCase("generate"))) {
								// ignore "end for" or "wait for"
								String prevWord = scanKeywordBackward(document,
										end - word.length(), false, false).word;
								if (prevWord == null
										|| !(prevWord.equalsIgnoreCase("end") || prevWord
												.equalsIgnoreCase("wait"))) {
									// Unlike the other branches, the line-limit check is not
									// repeated here; the outer condition already covers it.
									int foldStart = (end - word.length() + 1);
									if (document
											.containsPositionCategory("__dvt_folding_position")
											&& !document.containsPosition(
													"__dvt_folding_position",
													foldStart, 1)) {
										// add folding possition
										addFoldingStart(document, wordLC, end, foldStart);
									}
								}
							}
						} else if (wordLC.equals("end")) {
							if (document
									.containsPositionCategory("__dvt_folding_position")) {
								Keyword keyword = scanKeywordForward(
										document, end, false);
								String label = keyword.word;
								// normalize the word following "end"
								if (label != null) {
									label = label.toLowerCase();
								}
								// A word after "end" that is not a block keyword is taken as a
								// label and mapped back through the cache to the keyword that
								// opened it; unknown labels fall back to "end".
								if (label != null
										&& !blockKeywords.contains(label)) {
									// see if we know what keyword ends here
									label = endLabelCache.get(label);
								}
								// END markers are keyed at the last character of "end", not its
								// first.
								if (!document
										.containsPosition(
												"__dvt_folding_position",
												end, 1)) {
									// create a new position and add this to the document
									document
											.addPosition(
													"__dvt_folding_position",
													new DVTFoldingPosition(
															end,
															1,
															(label == null) ? "end"
																	: label,
															DVTFoldingPosition.SubType.END));
								}
							}
						} else if (wordLC.equals("procedure")
								|| wordLC.equals("function")) {
							int foldStart = (end - word.length() + 1);
							if (!document
									.containsPosition(
											"__dvt_folding_position",
											foldStart, 1)) {
								String nextWord = scanKeywordForward(document,
										end, true).word;
								String prevWord = scanKeywordBackward(document,
										end - word.length(), false, true).word;
								// Only a subprogram followed by "is" has a body; a declaration
								// ending in ';' is not folded, nor "... of function" or a labelled
								// one (a ':' before it reports as "of").
								if (nextWord != null
										&& (nextWord.equalsIgnoreCase("is"))
										&& (prevWord == null || !prevWord.equalsIgnoreCase("of"))
										&& document
												.containsPositionCategory("__dvt_folding_position")
										&& !document
												.containsPosition(
														"__dvt_folding_position",
														foldStart, 1)) {
									// add folding possition
									addFoldingStart(document, wordLC, end, foldStart);
								}
							}
						} else if ( wordLC.equals("entity")
								|| wordLC.equals("component") ) {
							int prevChar = previousNonWhitespaceChar(document, offset);
							String prevWord = scanKeywordBackward(document,
									end - word.length(), false, false).word;
							// find the offset where we need to start the folding
							int foldStart = (end - word.length() + 1);
							// "use entity" and "label : entity" are instantiations, not
							// declarations, so they are not folded.
							if ((prevWord == null || !prevWord.equals("use"))
									&& prevChar != ':'
									&& !document.containsPosition(
											"__dvt_folding_position",
											foldStart, 1)

									&& document
											.containsPositionCategory("__dvt_folding_position")
									&& !document
											.containsPosition(
													"__dvt_folding_position",
													foldStart, 1)) {
								// add folding possition
								addFoldingStart(document, wordLC, end, foldStart);
							}
						}  else if (wordLC.equals("when")) {
							if (document
									.containsPositionCategory("__dvt_folding_position")) {
								// find the offset where we need to start the folding
								int foldStart = (end - word.length() + 1);
								// Checks foldStart, where the fold is added, for an existing
								// position, so a repeat scan of the same "when" does not add it
								// again.
								if (!document.containsPosition(
										"__dvt_folding_position",
										foldStart, 1)) {
									// add folding possition
									addFoldingStart(document, wordLC, end, foldStart);
								}
							}
						}
					}
					// Keywords are always highlighted as keywords, even when no fold is added.
					return keywordToken;
				}

				// check the semantic highlight positions
				int endOffset = ((VhdlCodeScanner) scanner).getCurrentOffset() - 1;
				int startOffset = endOffset - word.length() + 1;

				boolean enableSemantic = style.isSemanticHighlighting();
				if (enableSemantic) {
					// Semantic positions take precedence over the static type list and over the
					// context guesses below.
					SemanticHighlightPosition position = (SemanticHighlightPosition) findSemanticPosition(startOffset);

					if (position != null) {
						HighlightKind kind = position.getKind();
						if (kind == HighlightKind.METHOD) {
							return methodToken;
						}

						if (kind == HighlightKind.PORT) {
							return portToken;
						}

						if (kind == HighlightKind.OUT_PORT) {
							return outPortToken;
						}

						if (kind == HighlightKind.TYPE) {
							return typesToken;
						}

						if (kind == HighlightKind.VARIABLE) {
							return variableToken;
						}

						if (kind == HighlightKind.CONSTANT) {
							return constantToken;
						}

						if (kind == HighlightKind.VHDL_ENUM_ITEMS) {
							return enumItemToken;
						}

						if (kind == HighlightKind.SIGNAL) {
							return signalToken;
						}

						if (kind == HighlightKind.ATTRIBUTE) {
							return attributesToken;
						}

						if (kind == HighlightKind.LABEL) {
							return labelToken;
						}

						if (kind == HighlightKind.RECORD_ELEMENT) {
							return recordElementToken;
						}

						if (kind == HighlightKind.ARGUMENT) {
							return argumentToken;
						}

						if (kind == HighlightKind.DEFAULT) {
							return defaultToken;
						}

						// A known position with a kind not listed here suppresses any
						// highlighting.
						return Token.UNDEFINED;
					}
				}

				// check if it was a type
				if (typeNames.contains(wordLC)) {
					return typesToken;
				}

				// check if it is an enum definition:
				if (ch == '\'') {
					// Reads two characters ahead and unreads both, so the scanner position is
					// unchanged.
					scanner.read();
					ch = scanner.read();
					scanner.unread();
					scanner.unread();
					if (ch == '(') {
						return typesToken;
					}
				} else {
					int prevChar = previousNonWhitespaceChar(document, offset);
					// After a ':' a name followed by ';', ':', ')' or '(' is a declared type, as
					// in "signal s : t;".
					if (prevChar == ':') {
						if ((ch == ';') || (ch == ':') || (ch == '(')) {
							return typesToken;
						}
						int skippedChars = 0;
						while (Character.isWhitespace(ch)) {
							ch = scanner.read();
							skippedChars++;
						}
						((VhdlCodeScanner) scanner).unreadChars(skippedChars);
						if ((ch == ';') || (ch == ':') || (ch == ')')
								|| (ch == '(')) {
							return typesToken;
						}
						// Any other name after ':' (for instance one followed by ":=") gets no
						// highlighting.
						return Token.UNDEFINED;
					}

					Keyword keyword = scanKeywordBackward(document, offset, false, false);

					// After these keywords a name is a type unless an operator follows, which
					// makes it part of an expression.
					if (keyword.word != null && (keyword.word.equals("return")
								|| keyword.word.equals("access")
								|| keyword.word.equals("in")
								|| keyword.word.equals("out")
								|| keyword.word.equals("inout"))) {
						if ((ch == '+') || (ch == '*') || (ch == '-')
								|| (ch == '/') || (ch == '<') || (ch == '>')
								|| (ch == '=')) {
							return Token.UNDEFINED;
						}
						for (;;) {
							ch = scanner.read();
							if (!Character.isWhitespace(ch)) {
								break;
							}
						}
						scanner.unread();
						// A following tick makes the name an attribute prefix, shown as default.
						if (ch == '\'') {
							return defaultToken;
						}
						return typesToken;
					}

					if (enableSemantic) {
						int nextNonWhitespacePosition = nextNonWhitespaceChar(document, endOffset);

						// "name :" followed by process, block, generate, if, for or function makes
						// the name a label.
						if (nextNonWhitespacePosition == ':') {
							Keyword nextKeyword = scanKeywordForward(document, endOffset, false);
							// nextKeyword.word may be null here; the resulting exception is caught
							// and yields Token.UNDEFINED.
							if ((labelledKeywords.contains(nextKeyword.word)
									|| nextKeyword.word.equals("if")
									|| nextKeyword.word.equals("for"))) {
								if (nextNonWhitespacePosition == ':') {
									return labelToken;
								}
							}
						} else {
							if (keyword.word != null && keyword.word.equals("end")) {
								return endLabelToken;
							}

							// Covers "end process label", where a block keyword sits between "end"
							// and the label.
							if (keywords.contains(keyword.word)) {
								Keyword prevKeyword = scanKeywordBackward(document, keyword.offset, false, false);
								if (prevKeyword.word != null && prevKeyword.word.equals("end")) {
									return endLabelToken;
								}
							}
						}
					}
				}

				return defaultToken;
			}

			// Not an identifier start: push the character back so other rules can examine it.
			scanner.unread();
			return Token.UNDEFINED;
		} catch (Exception e) {
			return Token.UNDEFINED;
		}
	}

	/**
	 * @param document
	 * @param keyword
	 * @param end
	 * @param foldStart
	 * @throws BadLocationException
	 * @throws BadPositionCategoryException
	 */
	private void addFoldingStart(IDocument document, String keyword, int end,
			int foldStart) throws BadLocationException,
			BadPositionCategoryException {
		// Labelled keywords are skipped because the word after them is not a name usable to match
		// a later "end name".
		if (foldingKeywords.contains(keyword)) {
			// see if we know what keyword ends here
			String label = (labelledKeywords.contains(keyword)) ? null :
				scanKeywordForward(document, end, false).word;
			if (label != null) {
				String endLabel = label.toLowerCase();
				// put the known entry
				endLabelCache.put(endLabel, keyword);
			}
		}

		// create a new position and add this to the document
		document.addPosition("__dvt_folding_position",
				new DVTFoldingPosition(foldStart, 1, keyword, DVTFoldingPosition.SubType.START));
	}
	
	/**
	 * structure returned by the scanKeywordForward and scanKeywordBackward methods 
	 */
	static class Keyword {
		int offset;
		/** keyword text */
		String word;
		
		public Keyword (int offset, String word) {
			this.offset = offset;
			this.word = word;
		}
	}

	/**
	 * @param document
	 * @param offset
	 * @param searchForEnd true if a ':' met before any word is reported as "end"
	 * @param searchForOf true if a ':' met before any word is reported as "of"
	 * @return the keyword that is in front of the specified offset
	 */
	private Keyword scanKeywordBackward(IDocument document, int offset, boolean searchForEnd, boolean searchForOf) {
		try {
			// Starts at offset and reads backward; the search stays within the partition
			// containing offset and then continues in earlier default-content partitions, so words
			// in comments and strings are ignored.
			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, offset,
					false);
			int ch = '0';
			int startOffset = -1;
			ITypedRegion partition = ((IDocumentExtension3) document).getPartition(
					"__vhdl_partitioning", scanner.getOffset(), false);

			// used to construct the identifier
			DVTStringBuilder wordBuffer = new DVTStringBuilder();

			while (ch != ICharacterScanner.EOF
					&& scanner.getOffset() >= partition.getOffset()) {
				// Reaching the document start returns what was collected so far, possibly an empty
				// word.
				if (scanner.getOffset() <= 0) {
					return new Keyword(0, wordBuffer.toString());
				}
				startOffset = scanner.getOffset();
				ch = scanner.read();
				if (Character.isWhitespace(ch) && wordBuffer.getCharCount() == 0) {
					continue;
				}

				// a ":" met before any word is reported as "end" when requested
				if (searchForEnd && ch == ':' && wordBuffer.getCharCount() == 0) {
					return new Keyword(startOffset, "end");
				}

				// a ":" met before any word is reported as "of" when requested
				if (searchForOf && ch == ':' && wordBuffer.getCharCount() == 0) {
					return new Keyword(startOffset, "of");
				}

				if (Character.isJavaIdentifierPart(ch)) {
					wordBuffer.prepend((char) ch);
					continue;
				}

				// A punctuation character before any word stops the search with no word.
				if (wordBuffer.getCharCount() == 0
						&& !Character.isJavaIdentifierPart(ch)
						&& !Character.isWhitespace(ch)) {
					return new Keyword(startOffset, null);
				}

				String word = wordBuffer.toString().toLowerCase();
				boolean isKeyword = keywords.contains(word);
				// Non-keyword words are discarded and the scan keeps going backward until a
				// keyword is found.
				if (isKeyword) {
					break;
				}
				wordBuffer.clear();
			}

			// continue in the previous default content partition
			if (wordBuffer.getCharCount() == 0
					&& scanner.getOffset() < partition.getOffset()) {
				int offs;
				// Walks backward partition by partition until a default-content one is found or
				// offset 0 is reached.
				for (offs = scanner.getOffset() - 1; offs > 0; offs = partition.getOffset() - 1) {
					partition = ((IDocumentExtension3) document).getPartition(
							"__vhdl_partitioning", offs, false);
					if (IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType())) {
						break;
					}
				}
				// Guards against recursing at the same offset forever.
				if (offs == offset) {
					return new Keyword(-1, null);
				}
				return scanKeywordBackward(document, offs, searchForEnd, searchForOf);
			}
			return new Keyword(startOffset, wordBuffer.toString().toLowerCase());
		} catch (Exception e) {
			return new Keyword(-1, null);
		}
	}

	/**
	 * @param document
	 * @param offset
	 * @return the first character before the specified offset that is not a whitespace.
	 * It starts from the current position in the same partition and can continue
	 * backwards searching in the previous partitions if necessary
	 */
	private int previousNonWhitespaceChar(IDocument document, int offset) {
		try {
			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, offset,
					false);
			int ch = '0';
			ITypedRegion partition = ((IDocumentExtension3) document).getPartition(
					"__vhdl_partitioning", scanner.getOffset(), false);
			

			while (ch != ICharacterScanner.EOF
					&& scanner.getOffset() >= partition.getOffset()) {
				ch = scanner.read();
				// The cast to char turns EOF (-1) into a non-whitespace char, so EOF is returned
				// as the result.
				if (Character.isWhitespace((char) ch)) {
					continue;
				}
				else {
					return ch;
				}
			}

			// continue in the previous default content partition
			if (scanner.getOffset() < partition.getOffset()) {
				int offs;
				for (offs = scanner.getOffset() - 1; offs > 0; offs = partition.getOffset() - 1) {
					partition = ((IDocumentExtension3) document).getPartition(
							"__vhdl_partitioning", offs, false);
					if (IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType())) {
						break;
					}
				}
				if (offs == offset) {
					return '0';
				}
				return previousNonWhitespaceChar(document, offs);
			}

			return '0';
		} catch (Exception e) {
			return '0';
		}
	}

	/**
	 * Searches for the word that follows the specified offset.
	 * 
	 * @param document
	 *            the document that will be searched
	 * @param startOffset
	 *            the start offset for the search
	 * @param foldingOperator
	 *            true to skip non-keywords and the keywords return, in, range, to and downto
	 * @return the found keyword
	 */
	private Keyword scanKeywordForward(IDocument document, int startOffset, boolean foldingOperator) {
		try {
			// The scan starts one character after startOffset.
			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
					startOffset + 1, true);
			int ch = -2;
			int paranthesCounter = 0;
			int startWord = -1;
			StringBuilder wordBuffer = new StringBuilder();

			ITypedRegion partition = ((IDocumentExtension3) document).getPartition(
					"__vhdl_partitioning", scanner.getOffset(), false);

			while (ch != ICharacterScanner.EOF
					&& scanner.getOffset() < partition.getLength() + partition.getOffset()) {
				if (scanner.getOffset() <= 0) {
					return new Keyword(0, wordBuffer.toString());
				}
				startWord = scanner.getOffset();
				ch = scanner.read();
				// Whitespace, '-', '+' and ':' before any word are skipped. The braceless if only
				// continues when the buffer is empty.
				if ((Character.isWhitespace(ch))
						|| ch == '-' || ch == '+' || ch == ':')
					if (wordBuffer.length() == 0) {
						continue;
					}
				// when not searching for a folding keyword, the first word that
				// follows is returned
				if (!foldingOperator && wordBuffer.length() != 0
						&& !Character.isJavaIdentifierPart(ch)) {
					return new Keyword(startWord, wordBuffer.toString());
				}
				// skip the words inside parentheses
				if (ch == ')') {
					wordBuffer.delete(0, wordBuffer.length());
					paranthesCounter++;
					continue;
				} else if (ch == '(') {
					wordBuffer.delete(0, wordBuffer.length());
					paranthesCounter--;
					continue;
				} else if (paranthesCounter != 0) {
					wordBuffer.delete(0, wordBuffer.length());
					continue;
				} else if(Character.isJavaIdentifierPart(ch)) {
					wordBuffer.append((char) ch);
					continue;
				} else if (wordBuffer.length() == 0
						&& !Character.isJavaIdentifierPart(ch)
						&& !Character.isWhitespace(ch)) {
					return new Keyword(startWord, null);
				} else if (wordBuffer.length() != 0 && ch == '\'') {
					// an attribute such as complement'LOW: drop the word read so far
					wordBuffer.delete(0, wordBuffer.length());
					continue;
				}

				String word = wordBuffer.toString().toLowerCase();
				boolean isKeyword = keywords.contains(word);
				// In folding mode the scan runs until a keyword other than return, in, range, to
				// or downto, so "for i in 0 to 7 loop" finds "loop".
				if (!foldingOperator || isKeyword
						&& !word.equals("return") && !word.equals("in")
						&& !word.equals("range") && !word.equals("to")
						&& !word.equals("downto")) {
					break;
				}
				wordBuffer.delete(0, wordBuffer.length());
			}

			// When the partition ends without a word, the search continues from the next
			// default-content partition.
			if (ch != -2 && ch != ICharacterScanner.EOF && wordBuffer.length() == 0
					&& scanner.getOffset() >= partition.getLength() + partition.getOffset()) {
				// continue in the next default content partition
				int offset = scanner.getOffset();
				while (document.getLength() > offset) {
					partition = ((IDocumentExtension3) document).getPartition(
							"__vhdl_partitioning", offset, false);
					if (IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType())) {
						break;
					}
					offset = partition.getLength() + partition.getOffset();
				}
				return scanKeywordForward(document, offset, foldingOperator);
			}
			return new Keyword(startWord, wordBuffer.toString());
		} catch (Exception e) {
			return new Keyword(-1, null);
		}
	}

	/**
	 * @param document
	 * @param offset
	 * @return the first character after the specified offset that is not a whitespace. It
	 *         starts from the current position in the same partition and can continue
	 *         forward searching in the next partitions if necessary
	 */
	private int nextNonWhitespaceChar(IDocument document, int offset) {
		try {
			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
					offset + 1, true);
			int ch = '0';
			ITypedRegion partition = ((IDocumentExtension3) document).getPartition(
					"__vhdl_partitioning", scanner.getOffset(), false);

			while (ch != ICharacterScanner.EOF
					&& scanner.getOffset() < partition.getLength() + partition.getOffset()) {
				ch = scanner.read();
				if (Character.isWhitespace((char) ch)) {
					continue;
				}
				else {
					return ch;
				}
			}

			// continue in the next default content partition
			if (scanner.getOffset() >= partition.getLength() + partition.getOffset()) {
				int offs;
				for (offs = scanner.getOffset(); document.getLength() > offs; offs = partition
						.getLength() + partition.getOffset()) {
					partition = ((IDocumentExtension3) document).getPartition(
							"__vhdl_partitioning", offs, false);
					if (IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType())) {
						break;
					}
				}
				return nextNonWhitespaceChar(document, offs);
			}

			return '0';
		} catch (Exception e) {
			return '0';
		}
	}

	/**
	 * @param foldingLineLimit
	 *            the foldingLineLimit to set
	 */
	public void setFoldingLineLimit(int foldingLineLimit) {
		this.foldingLineLimit = foldingLineLimit;
	}

	// -----------------------------------
	// Methods that implements interfaces
	// -----------------------------------

	@Override
	public void highlightChanged(IDocument document, IRfFileDef fileDef) {
		try {
			// Positions are loaded only for the document this rule last scanned; other documents
			// are ignored.
			if (this.document == null) {
				return;
			}

			if (!this.document.equals(document)) {
				return;
			}

			if (!this.document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
				return;
			}

			// Replaces the cached array; positions found during later evaluate calls come from
			// this snapshot.
			semanticPositions = this.document.getPositions("SEMANTIC_HIGHLIGHT");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void highlightReset() {
		// Reloads keywords from preferences, not from the list given to the constructor; type
		// names are left unchanged.
		String[] keywordList = PrefConst.getKeywords();
		
		this.keywords.clear();

		for (int i = 0; i < keywordList.length; i++) {
			this.keywords.add(keywordList[i]);
		}
	}

	// ------------------------------
	// Utilities methods
	// ------------------------------

	/**
	 * Binary search if the offset belongs to a semantic highlight
	 * 
	 * @param offset
	 *            the offset
	 * @return the position or null
	 */
	private Position findSemanticPosition(int offset) {
		if (semanticPositions == null) {
			return null;
		}

		// Only an exact start-offset match counts; a word starting inside a semantic position gets
		// null. Relies on the document returning positions sorted by offset, which binary search
		// requires.
		int index = Arrays.binarySearch(semanticPositions, new DVTPosition(offset), positionOffsetComparator);
		if (index >= 0) {
			return semanticPositions[index];
		}

		return null;
	}
}
