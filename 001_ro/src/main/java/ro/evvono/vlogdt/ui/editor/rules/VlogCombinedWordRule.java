/*
 * Classifies identifiers in SystemVerilog-style source for syntax coloring. evaluate reads one
 * word from a VlogCodeScanner, looks past any whitespace for '(' or '#', and returns the token of
 * the first case that matches. Cases are tried in this order: words holding __name__ or x_name_x
 * template-id markers, then semantic highlight positions from the document, then the keyword sets,
 * then labels and end labels found around a colon. While the document has fewer lines than
 * lineLimit, opening and closing keywords also get a one-character folding position, except in
 * excluded contexts such as typedef class or extern function. highlightChanged loads semantic
 * positions only for the document that evaluate last took from its scanner, so they stay empty
 * until evaluate has run on that document.
 */
package ro.evvono.vlogdt.ui.editor.rules;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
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
import ro.evvono.vlogdt.ui.editor.VlogCodeScanner;
import ro.evvono.vlogdt.ui.editor.VlogStyle;
import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogAutoEditOldEngineKeywordSets;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * This rule is used for the real-time word parsing
 *
 */
@SuppressWarnings("rawtypes")
public class VlogCombinedWordRule implements IRule, IHighlightListener, VlogAutoEditOldEngineKeywordSets {
	/**
	 * Orders positions by start offset so that findSemanticPosition can binary-search
	 * semanticPositions. Offsets are non-negative, so the subtraction cannot overflow.
	 */
	private static final Comparator<Position> POSITION_COMPARATOR = new Comparator<Position>() {
		public int compareByOffset(Position p1, Position p2) {
			return p1.getOffset() - p2.getOffset();
		}

		@Override
		public int compare(Position o1, Position o2) {
			return compareByOffset(o1, o2);
		}
	};

	// the token to be returned when enounter a keyword
	private IToken keywordToken;
	/**
	 * One token per highlight kind, each fetched from the style by its preference key in the
	 * constructor.
	 */
	private IToken methodToken;
	private IToken parameterizedToken;
	private IToken templateIdToken;
	private IToken portToken;
	private IToken outPortToken;
	private IToken constantToken;
	private IToken typesToken;
	private IToken staticMemberToken;
	private IToken staticMethodToken;
	private IToken fieldToken;
	private IToken argumentToken;
	private IToken variableToken;
	private IToken eventToken;
	private IToken endLabelToken;
	private IToken labelToken;
	private IToken constraintToken;
	private IToken svObjectFieldToken;
	private IToken svUvmObjectFieldToken;
	private IToken svObjectVariableToken;
	private IToken svUvmObjectVariableToken;
	private IToken svObjectArgumentToken;
	private IToken svUvmObjectArgumentToken;
	private IToken svStaticObjectToken;
	private IToken svUvmStaticObjectToken;

	/**
	 * Snapshot of the document's SEMANTIC_HIGHLIGHT positions, replaced by highlightChanged and
	 * searched by findSemanticPosition. While it is null, no semantic token is returned.
	 */
	private Position[] semanticPositions;
	/**
	 * Document of the scanner at the most recent evaluate call; highlightChanged ignores events
	 * for any other document.
	 */
	private IDocument document;
	// the token returned for words without a more specific highlight
	private IToken defaultToken;
	// style to be used for VLOG files
	private VlogStyle style;

	private boolean svMode;
	/**
	 * Documents with fewer lines than this get the opening/closing keyword checks and folding
	 * positions. A value of zero turns both off, because the line count is never below zero.
	 */
	private int lineLimit;

	/**
	 * Whitespace consumed while looking past the word. Every skipped character is unread again, so
	 * the count is back at zero before any offset arithmetic uses it.
	 */
	private int pendingWhitespace;

	// the list of words that are keywords
	private HashSet<String> keywords = new HashSet<String>();
	// string buffer to mount words in real-time
	private StringBuilder wordBuffer = new StringBuilder();
	/**
	 * Fixed PSL temporal operators that may absorb a trailing '!' or '!_' inside a PSL scope.
	 */
	private final Set<String> pslTemporalOperators = new HashSet<String>();
	private final Set<String> pslKeywords = new HashSet<String>();
	private boolean semanticEnabled;


	/**
	 * Creates the rule.
	 * 
	 * @param svMode          selects the keyword set to be highlighted
	 * @param style           the style providing the highlight tokens
	 * @param lineLimit       documents with fewer lines get folding positions
	 * @param semanticEnabled whether semantic highlight positions are used
	 */
	public VlogCombinedWordRule(boolean svMode, VlogStyle style, int lineLimit, boolean semanticEnabled) {

		IToken token = style.getToken("highlight.keyword");
		// Only the keyword token and the keyword list are asserted; the other tokens are stored
		// exactly as the style returns them.
		Assert.isNotNull(token);
		// get keywords that will be highlighted
		String[] keywordList = PrefConst.getSystemKeywords(svMode);
		String[] pslKeywordList = PrefConst.getPslKeywords();
		Assert.isNotNull(keywordList);

		this.svMode = svMode;

		keywordToken = token;
		methodToken = style.getToken("highlight.method");
		parameterizedToken = style.getToken("highlight.parameterized_elem");
		templateIdToken = style.getToken("highlight.template_id");
		portToken = style.getToken("highlight.semantic_port");
		outPortToken = style.getToken("highlight.semantic_out_port");
		constantToken = style.getToken("highlight.semantic_constant");
		typesToken = style.getToken("highlight.semantic_types");
		staticMemberToken = style.getToken("highlight.semantic_static_member");
		staticMethodToken = style.getToken("highlight.semantic_static_method");
		fieldToken = style.getToken("highlight.semantic_field");
		argumentToken = style.getToken("highlight.semantic_argument");
		variableToken = style.getToken("highlight.semantic_variable");
		eventToken = style.getToken("highlight.semantic_event");
		endLabelToken = style.getToken("highlight.end_label");
		labelToken = style.getToken("highlight.label");
		constraintToken = style.getToken("highlight.semantic_constraint");
		svObjectFieldToken = style.getToken("highlight.semantic_object_field");
		svUvmObjectFieldToken = style.getToken("highlight.semantic_uvm_object_field");
		svObjectVariableToken = style.getToken("highlight.semantic_object_variable");
		svUvmObjectVariableToken = style.getToken("highlight.semantic_uvm_object_variable");
		svObjectArgumentToken = style.getToken("highlight.semantic_object_argument");
		svUvmObjectArgumentToken = style.getToken("highlight.semantic_uvm_object_argument");
		svStaticObjectToken = style.getToken("highlight.semantic_static_object_member");
		svUvmStaticObjectToken = style.getToken("highlight.semantic_uvm_static_object_member");

		semanticPositions = null;
		document = null;

		// take arguments
		this.style = style;
		this.semanticEnabled = semanticEnabled;

		defaultToken = style.getToken("highlight.default");
		this.lineLimit = lineLimit;
		// The sets are filled once here; highlightReset later rebuilds only the main keyword set,
		// and the PSL sets keep these values.
		Collections.addAll(keywords, keywordList);
		Collections.addAll(pslKeywords, pslKeywordList);

		String[] pslTemporalList = new String[] {"restrict", "eventually", "until", "before", "next", "X", "next_a", "next_e", "next_event_a", "next_event_e"};
		Collections.addAll(pslTemporalOperators, pslTemporalList);
	}
	
	
	/**
	 * Evaluates character by character in the code
	 * 
	 * @param scanner ICharacterScanner scanner - the first character of the sequence
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		// Evaluation path: the scanner must be a VlogCodeScanner, because later steps cast it to
		// get the document and offset and to unread several characters at once. A failed cast or
		// any other exception yields Token.UNDEFINED.
		try {
			TestHelper.fLastTokenTime = System.currentTimeMillis();
			
			int ch = scanner.read();

			// Marker counting below runs only when the style enables the matching template-id
			// option.
			boolean templateIdRule = style.isTemplateIdValue();
			boolean xMarkerRule = style.isXTemplateIdValue();

			// skip word evaluation if the first char is not a "letter"
			if (!Character.isJavaIdentifierStart((char) ch) || (char) ch == '$') {
				// A word must start with an identifier-start character other than '$'. End of
				// input (-1 cast to char) is not such a character, so it is rejected too. The
				// character is unread so that other rules can try it.
				scanner.unread();
				return Token.UNDEFINED;
			}

			pendingWhitespace = 0;
			// compose the current word, by adding character one by one
			wordBuffer.setLength(0);
			boolean followedByLeftPar = false;
			boolean followedByHash = false;
			int prevCh = 0;
			int numOfTemplateIdMarkers = 0;
			int numOfXMarkers = 0;

			// while there are identifier part characters,
			// add them to store them until no more exists
			do {
				// Collects identifier-part characters other than '$'. Each adjacent "__" pair adds
				// two to the template-id count, so __blocking__ reaches 4. The character that ends
				// the word is left in ch and is unread later.
				wordBuffer.append((char) ch);
				// ----------------------------------------------------------
				// group label rules part 1
				// looking for this type of template ids : __blocking__
				if (templateIdRule && ((char) ch == '_') && ((char) prevCh == '_'))
					numOfTemplateIdMarkers += 2;
				// ----------------------------------------------------------
				// ----------------------------------------------------------
				// group label rules part 1
				// looking for this type of template ids : x_allowed_x
				if (xMarkerRule) {
					// An "x_" or "_x" pair adds two, so x_allowed_x reaches 4. The count only
					// decides whether xMarkerMatcher is tried below.
					if (((char) ch == '_') && ((char) prevCh == 'x'))
						numOfXMarkers += 2;
					if (((char) ch == 'x') && ((char) prevCh == '_'))
						numOfXMarkers += 2;
				}
				// ----------------------------------------------------------
				prevCh = ch;
				ch = scanner.read();
			}
			// until there are no more identifier part characters
			while ((ch != -1) && Character.isJavaIdentifierPart((char) ch) && ((char) ch != '$'));

			// if the current word is followed by '(' or '#' we'll mark it accordingly
			int numOfWhiteChars = 0;
			// Whitespace is skipped so that a '(' or '#' after spaces still counts; for example,
			// "foo (" sets followedByLeftPar.
			if (Character.isWhitespace(ch)) {
				do {
					pendingWhitespace++;
					numOfWhiteChars++;
					ch = scanner.read();
				} while ((ch!=-1) && Character.isWhitespace((char) ch));
			}

			if (ch == '(') {
				followedByLeftPar = true;
			} else if (ch == '#') {
				// look one char ahead to see if a parameter list follows
				ch = scanner.read();
				// Only "#(" marks a parameterized name. The extra character read here is unread at
				// once.
				followedByHash = (ch == '(');

				// bring character back
				scanner.unread();
			}

			// bring characters back
			for (int i = 0; i < numOfWhiteChars; i++) {
				// After all skipped whitespace and then the character after the word are unread,
				// the scanner sits just past the word's last character.
				pendingWhitespace--;
				scanner.unread();
			}

			// bring the last character back
			scanner.unread();

			// check if this word is a keyword as is
			String wordString = wordBuffer.toString();

			// ----------------------------------------------------------
			// group label rules part 2
			// looking for this type of template ids : __blocking__
			if (numOfTemplateIdMarkers >= 4) {
				// The lazy regex finds the shortest __name__ run, whose name must start with a
				// letter or '$'. For foo__bar__ (length 10), the match starts at 3, so 7
				// characters are unread and only foo is colored here; the rest is read again on
				// the next call. For __bar__baz, the match ends at 7, so 3 characters are unread
				// and __bar__ becomes a template id. The word ____ scores 6 but has no match and
				// falls through.
				Matcher matcher = blockMarkerMatcher;
				matcher.reset(wordString);
				if (matcher.find()) {
					if (matcher.start() == 0) {
						((VlogCodeScanner) scanner).unreadChars(wordString.length() - matcher.end() + pendingWhitespace);
						return templateIdToken;
					} else {
						((VlogCodeScanner) scanner).unreadChars(wordString.length() - matcher.start() + pendingWhitespace);
						// The '(' and '#' flags describe the character after the whole word, not
						// after the trimmed prefix.
						if (followedByLeftPar)
							return methodToken;
						else if (followedByHash)
							return parameterizedToken;
						else
							return defaultToken;
					}
				}
			}
			// ----------------------------------------------------------

			// ----------------------------------------------------------
			// group label rules part 2
			// looking for this type of template ids : x_allowed_x
			if (numOfXMarkers >= 4) {
				// Same handling as the __name__ case, using the x_name_x pattern: a match at the
				// start becomes a template id, and a later match trims the token to the text
				// before it.
				Matcher matcher = xMarkerMatcher;
				matcher.reset(wordString);
				if (matcher.find()) {
					if (matcher.start() == 0) {
						((VlogCodeScanner) scanner).unreadChars(wordString.length() - matcher.end() + pendingWhitespace);
						return templateIdToken;
					} else {
						((VlogCodeScanner) scanner).unreadChars(wordString.length() - matcher.start() + pendingWhitespace);
						if (followedByLeftPar)
							return methodToken;
						else if (followedByHash)
							return parameterizedToken;
						else
							return defaultToken;
					}
				}
			}
			// ----------------------------------------------------------

			document = ((VlogCodeScanner) scanner).getDocument();

			// calculates word offset
			int wordOffset = ((VlogCodeScanner) scanner).getOffset() - wordString.length() - pendingWhitespace;

			// wordOffset above equals the scanner offset minus the word length, because
			// pendingWhitespace is zero here. Semantic positions are used only when they are
			// enabled both for this rule and in the style.
			boolean isSemanticValue = style.isSemanticValue();

			if (semanticEnabled && isSemanticValue) {
				// The result is the last position starting at or before the word. A PSL_SCOPE
				// result is used without an offset check; any other kind is used only when it
				// starts exactly at the word.
				SemanticHighlightPosition position = (SemanticHighlightPosition) findSemanticPosition(wordOffset);

				if (position != null) {
					HighlightKind kind = position.getKind();

					if (kind == HighlightKind.PSL_SCOPE) {
						// A temporal operator absorbs a directly following '!' or '!_', so until!_
						// is looked up as one word and the suffix stays consumed. Otherwise both
						// peeked characters are unread, or only the second one when it is not '_'.
						if (pslTemporalOperators.contains(wordString)) {
							ch = (char) scanner.read();
							char temp = (char) scanner.read();

							if (ch == '!') {
								wordString += '!';

								if (temp == '_') {
									wordString += '_';
								} else {
									scanner.unread();
								}
							} else {
								scanner.unread();
								scanner.unread();
							}
						}

						// For example, in a.next the word next follows '.', so it does not get the
						// keyword token.
						if (pslKeywords.contains(wordString)) {
							// exclude complex names to be highlighted as a keyword
							if (!isAfterColonOrDot(document, wordOffset)) {
								return keywordToken;
							}
						}
					} else if (wordOffset == position.getOffset() && !keywords.contains(wordString)) {
						// Words in the keyword set never take a semantic token. A TYPE followed by
						// "#(" is shown as a parameterized element. Kinds not listed here fall
						// through to the keyword checks below.
						if (kind == HighlightKind.METHOD) {
							return methodToken;
						} else if (kind == HighlightKind.PORT) {
							return portToken;
						} else if (kind == HighlightKind.OUT_PORT) {
							return outPortToken;
						} else if (kind == HighlightKind.CONSTANT) {
							return constantToken;
						} else if (kind == HighlightKind.TYPE) {
							return followedByHash ? parameterizedToken : typesToken;
						} else if (kind == HighlightKind.STATIC_CLASS_MEMBER) {
							return staticMemberToken;
						} else if (kind == HighlightKind.STATIC_METHOD) {
							return staticMethodToken;
						} else if (kind == HighlightKind.FIELD) {
							return fieldToken;
						} else if (kind == HighlightKind.ARGUMENT) {
							return argumentToken;
						} else if (kind == HighlightKind.VARIABLE) {
							return variableToken;
						} else if (kind == HighlightKind.EVENT) {
							return eventToken;
						} else if (kind == HighlightKind.LABEL) {
							return labelToken;
						} else if (kind == HighlightKind.DEFAULT) {
							return defaultToken;
						} else if (kind == HighlightKind.CONSTRAINT) {
							return constraintToken;
						} else if (kind == HighlightKind.SV_OBJECT_FIELD) {
							return svObjectFieldToken;
						} else if (kind == HighlightKind.SV_UVM_OBJECT_FIELD) {
							return svUvmObjectFieldToken;
						} else if (kind == HighlightKind.SV_OBJECT_VARIABLE) {
							return svObjectVariableToken;
						} else if (kind == HighlightKind.SV_UVM_OBJECT_VARIABLE) {
							return svUvmObjectVariableToken;
						} else if (kind == HighlightKind.SV_OBJECT_ARGUMENT) {
							return svObjectArgumentToken;
						} else if (kind == HighlightKind.SV_UVM_OBJECT_ARGUMENT) {
							return svUvmObjectArgumentToken;
						} else if (kind == HighlightKind.SV_STATIC_OBJECT_VARIABLES) {
							return svStaticObjectToken;
						} else if (kind == HighlightKind.SV_UVM_STATIC_OBJECT_VARIABLES) {
							return svUvmStaticObjectToken;
						}
					}
				}
			}

			// The line count selects between the path with contextual keyword checks and folding
			// and the plain keyword path.
			int line = document.getNumberOfLines();

			// returns a token after checking for multiple scenarios
			if (line < lineLimit) {
				// The folding offset is the word start for an opening keyword and the word's last
				// character for a closing one. For example, endmodule ending at offset 100 folds
				// at 99.
				boolean isKeyword = isPrimaryKeyword(wordString);
				boolean isSecondaryKeyword = isSecondaryKeyword(wordString);
				int startOfSubSequence = ((VlogCodeScanner) scanner).getOffset() - (isKeyword ? wordString.length() : 1) - pendingWhitespace;

				// folding
				// check if the keyword is part of the excluded scenarios;
				if ((isKeyword || isSecondaryKeyword) && lineLimit != 0) {
					// A function or task after extern, import, pure or export is a bodiless
					// declaration. It gets the keyword token but no folding position. The
					// qualifiers virtual, static, context, protected and local, and backtick
					// macros, may stand between them.
					if (isKeyword && (wordString.equals("function") || wordString.equals("task"))) {
						// check if the keyword is used between "virtual static function" or "virtual
						// static task" or "static context function"
						// 'virtual static context protected task' looks like the most complex scenario
						DVTCharacterScanner scan = new DVTCharacterScanner(10, document,
								Math.max(0, startOfSubSequence - 1), false);
						// For "extern virtual function", the backward scan skips the space before
						// function and collects virtual. It discards virtual as a qualifier, then
						// collects extern and stops at the character before it. Characters outside
						// the default content partition are ignored.
						DVTStringBuilder word = new DVTStringBuilder();
						// If the scan runs off the document start, the word collected so far is
						// still checked below.
						for (int i = startOfSubSequence - 1; i >= 0; i--) {
							char chh = (char) scan.read();

							ITypedRegion partition = getPartitionAt(document, i);

							// ignore partitions other than content
							if (partition == null || !partition.getType().equals(IDocument.DEFAULT_CONTENT_TYPE)) {
								continue;
							}

							if (Character.isJavaIdentifierPart(chh) || chh == '`') {
								word.append(chh);
								continue;
							}

							// white spaces at the end of word; skip charater
							if (word.getCharCount() == 0 && Character.isWhitespace(chh)) {
								continue;
							} else {
								// skip known qualifiers and macros, stop at any other word
								String trimmed = word.toString();
								if (trimmed.equals("virtual") || trimmed.equals("static") || trimmed.equals("context")
										|| trimmed.equals("protected") || trimmed.equals("local")
										|| trimmed.startsWith("`")) {
									word = new DVTStringBuilder();
									continue;
								}
								break;
							}
						}

						String trimmed = word.toString();
						if (trimmed.equals("extern") || trimmed.equals("import") || trimmed.equals("pure")
								|| trimmed.equals("export")) {
							return keywordToken;
						}
					} else if (isKeyword && wordString.equals("clocking")) {
						// A clocking keyword whose text reaches ';' before any '@' within the next
						// 100 characters, as in "default clocking cb;", is not folded. "clocking
						// cb @(posedge clk);" reaches '@' first and does fold.
						char termChar = findTerminatorChar(document, startOfSubSequence);

						if (termChar == ';') {
							return keywordToken;
						}
					} else if (isKeyword && wordString.equals("class")) {
						// readWordAt reads the word before the keyword, so "typedef class c;" gets
						// no folding position.
						Keyword next = readWordAt(document, startOfSubSequence);
						String nextWord = next.text == null ? "" : next.text;

						if (nextWord.equals("typedef")) {
							return keywordToken;
						}

					} else if (isKeyword && wordString.equals("property")) {
						// property right after assert or cover is a directive and is not folded.
						Keyword next = readWordAt(document, startOfSubSequence);
						String nextText = next.text == null ? "" : next.text;

						if (nextText.equals("assert") || nextText.equals("cover")) {
							return keywordToken;
						}
					} else if (isKeyword && wordString.equals("fork")) {
						// fork after disable or wait, as in "disable fork;", is a statement and is
						// not folded.
						Keyword next = readWordAt(document, startOfSubSequence);
						String nextText = next.text == null ? "" : next.text;

						if (nextText.equals("disable") || nextText.equals("wait")) {
							return keywordToken;
						}
					} else if (isKeyword && wordString.equals("config")) {
						if (isAfterColon(document, startOfSubSequence)) {
							return keywordToken;
						}
					} else if (isSecondaryKeyword && wordString.equals("join")) {
						// join is a closing keyword, so the word start is recomputed from its
						// length. In "rand join", the preceding word is rand, so no fold is added.
						int secondaryStart = ((VlogCodeScanner) scanner).getOffset() - wordString.length() - pendingWhitespace;
						Keyword previous = readWordAt(document, secondaryStart);
						String previousText = previous.text == null ? "" : previous.text;

						if (previousText.equals("rand")) {
							return keywordToken;
						}

					}
					// Positions are added only when the document already has the folding category,
					// and never twice at the same offset, because the same text can be scanned
					// again.
					if (line < lineLimit && document.containsPositionCategory("__dvt_folding_position")) {
						if (!document.containsPosition("__dvt_folding_position", startOfSubSequence, 1)) {
							document.addPosition("__dvt_folding_position",
									new DVTFoldingPosition(startOfSubSequence, 1, wordString));
						}
					}
					return keywordToken;
				} else if ((!wordString.equals("new") || !followedByLeftPar) && keywords.contains(wordString)) {
					// new directly followed by '(' is not treated as a keyword; for example,
					// "new(" falls to the else branch and gets methodToken.
					return keywordToken;
				} else {
					if (followedByLeftPar)
						return methodToken;
					else if (followedByHash)
						return parameterizedToken;
				}
			} else {
				// the document exceeds the line limit; no folding positions are added
				if ((wordString.equals("new") && followedByLeftPar) || !keywords.contains(wordString)) {
					// Same exception for new( as above, but without the contextual checks or
					// folding.
					if (followedByLeftPar)
						return methodToken;
					else if (followedByHash)
						return parameterizedToken;
				} else {
					return keywordToken;
				}
			}

			((VlogCodeScanner) scanner).unreadChars(pendingWhitespace);

			// Label check for a word after a colon. The first read stops at the colon with empty
			// text, and the second read starts before it and returns the preceding word. For
			// example, if end is a closing keyword, "end : blk" colors blk as an end label; if
			// begin is an opening keyword, "begin : blk" colors blk as a label.
			if (isSemanticValue && isAfterColon(document, wordOffset)) {
				Keyword previous = readWordAt(document, wordOffset);
				// highlight as endLabelToken
				Keyword word = readWordAt(document, previous.offset - 1);
				if (word.text != null && isSecondaryKeyword(word.text)) {
					return endLabelToken;
				} 
				// highlight as a label token
				if (word.text != null && isPrimaryKeyword(word.text)) {
					return labelToken;
				}
			}

			// ensure that this is not a variable declaration in a named block such as "begin : named_block bit b;"
			if (isSemanticValue && isBeforeColon(document, wordOffset + wordString.length())) {
				// readScopedWordAt reads forward past whitespace, the colon, and any non-code
				// partitions. In "blk : begin", blk gets the label token when begin is an opening
				// keyword.
				Keyword previous = readScopedWordAt(document, wordOffset + wordString.length());

				if (previous.text != null && isPrimaryKeyword(previous.text)) {
					return labelToken;
				}
			}
			return Token.UNDEFINED;

		} catch (Exception e) {
			return Token.UNDEFINED;
		}
	}
	
	/**
	 * Scans forward from the offset for up to 100 characters or to the document end. It returns
	 * the first ';' or '@' found in default-content or escaped-identifier partitions, or 0 when
	 * neither occurs.
	 */
	private char findTerminatorChar(IDocument document, int startOfSubSequence) {

		DVTCharacterScanner scanner = new DVTCharacterScanner(10, document,
				Math.max(0, startOfSubSequence), true);

		for (int i = startOfSubSequence; i < Math.min(startOfSubSequence + 100, document.getLength()); i++) {
			char read = (char) scanner.read();

			ITypedRegion partition = getPartitionAt(document, i);
			String type = partition == null ? null : partition.getType();

			if ((IDocument.DEFAULT_CONTENT_TYPE.equals(type) || "__vlog_escaped_id".equals(type)) && (read == ';' || read == '@')) {
				return read;
			}
		}
		return 0;
	}

	// checks whether the first non-whitespace code character before the offset is a colon
	private boolean isAfterColon(IDocument document, int startOfSubSequence) {
		// shift token backwards to identify the properties;
		DVTCharacterScanner scanner = new DVTCharacterScanner(10, document,
				Math.max(0, startOfSubSequence - 1), false);
		// The loop stops on the first non-whitespace code character, skipping other partitions.
		// The check i >= 0 proves that it stopped on such a character rather than running past the
		// start, where read would hold a skipped character, possibly a ':' inside a comment.
		char read = '0';
		int i;
		for (i = startOfSubSequence - 1; i >= 0; i--) {
			read = (char) scanner.read();
			
			ITypedRegion partition = getPartitionAt(document, i);
			String type = partition == null ? null : partition.getType();
			
			if(!IDocument.DEFAULT_CONTENT_TYPE.equals(type))
				continue;

			if (Character.isWhitespace(read)) {
				continue;
			} else {
				break;
			}
		}

		if (i >= 0 && read == ':') {
			return true;
		}
		return false;
	}

	/**
	 * Same backward scan as isAfterColon, but '.' also counts. This lets PSL keywords used as
	 * member or scoped names keep their non-keyword coloring.
	 */
	private boolean isAfterColonOrDot(IDocument document, int startOfSubSequence) {
		// shift token backwards to identify the properties;
				DVTCharacterScanner scanner = new DVTCharacterScanner(10, document,
						Math.max(0, startOfSubSequence - 1), false);
				char read = '0';
				int i;
				for (i = startOfSubSequence - 1; i >= 0; i--) {
					read = (char) scanner.read();
		
					ITypedRegion partition = getPartitionAt(document, i);
					String type = partition == null ? null : partition.getType();
					
					if(!IDocument.DEFAULT_CONTENT_TYPE.equals(type))
						continue;
					
					if (Character.isWhitespace(read)) {
						continue;
					} else {
						break;
					}
				}

				if (i >= 0 && (read == ':' || read == '.')) {
					return true;
				}
				return false;
	}

	
	// checks whether the first non-whitespace code character after the offset is a colon
	private boolean isBeforeColon(IDocument document, int endOfSubSequence) {
		DVTCharacterScanner scanner = new DVTCharacterScanner(10, document,
				endOfSubSequence, true);
		char read = '0';
		// Runs until a non-whitespace code character is found or read returns -1, which as a char
		// is the loop's end-of-document stop. In that case the result is false.
		for (int i = endOfSubSequence + 1; read != (char) -1; i++) {
			read = (char) scanner.read();
			
			ITypedRegion partition = getPartitionAt(document, i);
			String type = partition == null ? null : partition.getType();
			
			if(!IDocument.DEFAULT_CONTENT_TYPE.equals(type))
				continue;

			if (Character.isWhitespace(read)) {
				continue;
			} else {
				break;
			}
		}

		if (read == ':') {
			return true;
		}
		return false;
	}

	/**
	 * Returns the partition in the __vlog_partitioning scheme, or null on any exception, such as a
	 * document that is not an IDocumentExtension3 or an out-of-range offset. Every caller treats
	 * null as non-code.
	 */
	private ITypedRegion getPartitionAt(IDocument document, int offset) {
		try {
			return ((IDocumentExtension3) document).getPartition("__vlog_partitioning", offset, false);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Primary words are those in openingKeywords and fold from their start; secondary words are
	 * those in closingKeywords and fold at their last character.
	 */
	private boolean isPrimaryKeyword(String wordString) {
		return openingKeywords.contains(wordString);
	}

	private boolean isSecondaryKeyword(String wordString) {
		return closingKeywords.contains(wordString);
	}

	/**
	 * Result of a word read: offset is where the read stopped, and text holds the collected
	 * characters. A failed read gives offset -1 and null text, which callers turn into an empty
	 * string.
	 */
	static class Keyword {
		int offset;
		String text;

		public Keyword(int offset, String text) {
			this.offset = offset;
			this.text = text;
		}
	}

	/**
	 * Reads backward from just before the offset. It skips whitespace until a word of identifier
	 * characters or backticks starts and stops at the first other character. The scan is checked
	 * against the end of the partition found at the start. Any exception gives Keyword(-1, null).
	 */
	private Keyword readWordAt(IDocument document, int offset) {
		DVTCharacterScanner scanner = new DVTCharacterScanner(10, document, Math.max(0, offset - 1), false);
		DVTStringBuilder sb = new DVTStringBuilder();

		int read = '0';
		int lastOffset = -1;
		try {			
			ITypedRegion partition = ((IDocumentExtension3)document).getPartition("__vlog_partitioning", scanner.getOffset(), false);
			while (read != -1 && scanner.getOffset() < partition.getOffset() + partition.getLength()) {
				lastOffset = scanner.getOffset();
				read = scanner.read();
				
				if (Character.isJavaIdentifierPart((char) read) || read == '`') {
					sb.append((char) read);
					continue;
				}

				if (sb.getCharCount() == 0 && Character.isWhitespace((char) read))
					continue;
				else {
					break;
				}
			}
			
			// If nothing was collected and the scanner has left its partition, whole non-code
			// partitions are skipped forward until a default-content one begins, and the read
			// restarts there.
			if(sb.getCharCount() == 0 && scanner.getOffset() >= partition.getOffset() + partition.getLength()) {
				int nextOffset = scanner.getOffset();

				while(document.getLength() > nextOffset) {
					partition = ((IDocumentExtension3)document).getPartition("__vlog_partitioning", nextOffset, false);
					if(IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType()))
						break;
					
					nextOffset = partition.getOffset() + partition.getLength();
				}
				
				return readWordAt(document, nextOffset);
			}
			
			return new Keyword(lastOffset, sb.toString());
		} catch (Exception e) {
			return new Keyword(-1, null);
		}
	}

	/**
	 * Forward counterpart of readWordAt: it starts at the offset, skips leading whitespace and any
	 * ':', and returns the next word. The start value -2 shows whether anything was read, so the
	 * jump to the next code partition happens only after a read that collected nothing before the
	 * partition ended.
	 */
	private Keyword readScopedWordAt(IDocument document, int offset) {
		DVTCharacterScanner scanner = new DVTCharacterScanner(10, document, offset, true);
		StringBuilder sb = new StringBuilder();

		int read = -2;
		int lastOffset = -1;
		try {

			ITypedRegion partition = ((IDocumentExtension3) document).getPartition("__vlog_partitioning", scanner.getOffset(), false);
			while (read != -1 && scanner.getOffset() < partition.getOffset() + partition.getLength()) {
				lastOffset = scanner.getOffset();
				read = scanner.read();

				if (Character.isJavaIdentifierPart((char) read) || read == '`') {
					sb.append((char) read);
					continue;
				}

				if (sb.length() == 0 && Character.isWhitespace((char) read))
					continue;
				else if (read == ':') {
					continue;
				} else {
					break;
				}
			}

			if(read != -2 && read != -1 && sb.length() == 0 && scanner.getOffset() >= partition.getOffset() + partition.getLength()) {
				int nextOffset = scanner.getOffset();
				
				while(document.getLength() > nextOffset) {
					partition = ((IDocumentExtension3)document).getPartition("__vlog_partitioning", nextOffset, false);
					if(IDocument.DEFAULT_CONTENT_TYPE.equals(partition.getType()))
						break;
					
					nextOffset = partition.getOffset() + partition.getLength();
				}
				
				return readScopedWordAt(document, nextOffset);
			}
			
			return new Keyword(lastOffset, sb.toString());
		} catch (Exception e) {
			return new Keyword(-1, null);
		}
	}

	/**
	 * These matchers are shared and are reset with each word before use. The lazy quantifier makes
	 * find return the shortest marker run; for example, __a__ in __a__b__.
	 */
	private static Matcher blockMarkerMatcher = Pattern.compile("__[a-zA-Z$][a-zA-Z0-9$_]*?__").matcher("");
	private static Matcher xMarkerMatcher = Pattern.compile("x_[a-zA-Z$][a-zA-Z0-9$_]*?_x").matcher("");

	/**
	 * Applies from the next evaluate call on. A value of 0 disables folding positions and the
	 * contextual keyword checks.
	 */
	public void setLineLimit(int limit) {
		lineLimit = limit;
	}

	/**
	 * Refreshes semanticPositions only for the document last seen by evaluate, and only when that
	 * document has a SEMANTIC_HIGHLIGHT category. Other events leave the old snapshot in place.
	 * Errors are logged, not thrown.
	 */
	@Override
	public void highlightChanged(IDocument document, IRfFileDef fileDef) {
		try {
			if(this.document == null || !this.document.equals(document))
				return;

			if(!this.document.containsPositionCategory("SEMANTIC_HIGHLIGHT"))
				return;

			// findSemanticPosition binary-searches this array, so it relies on the category's
			// positions being in offset order.
			semanticPositions = this.document.getPositions("SEMANTIC_HIGHLIGHT");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Rebuilds only the main keyword set from the current preferences; the PSL sets keep their
	 * constructor values.
	 */
	@Override
	public void highlightReset() {
		String[] newKeywords = PrefConst.getSystemKeywords(svMode);
		keywords.clear();
		Collections.addAll(keywords, newKeywords);
	}

	/**
	 * Returns the last position whose offset is at or before the given one. On a miss,
	 * binarySearch returns -(insertion point) - 1, so -i - 2 is the entry just before the
	 * insertion point. With positions at 10, 20 and 30, offset 25 gives i = -3 and index 1 (offset
	 * 20), and offset 5 gives i = -1 and null. The returned position may end before the offset.
	 */
	private Position findSemanticPosition(int offset) {
		if(semanticPositions == null)
			return null;

		int i = Arrays.binarySearch(semanticPositions, new DVTPosition(offset), POSITION_COMPARATOR);

		if (i >= 0) {
			return semanticPositions[i];
		} else {
			return i == -1 ? null : semanticPositions[-i - 2];
		}
	}
}
