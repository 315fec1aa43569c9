package ro.evvono.edt.base.ui.editor.rules;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.editor.highlight.IHighlightListener;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightPosition;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.ui.editor.ECodeScanner;
import ro.evvono.edt.base.ui.editor.IEStyle;
import ro.evvono.edt.base.ui.preferences.PrefConst;

/**
 * A word rule that detects keyphrases, keywords, types, constants and semantically highlighted names.
 * 
 */
public class ECombinedWordRule implements IRule, IHighlightListener {

  // Comparator for positions.
  private static final Comparator<Position> offsetComparator = new Comparator() {
    /**
     * Compares two positions for their offsets.
     * 
     * @param o1
     *            the first position
     * @param o2
     *            the second one
     * @return a negative integer, zero, or a positive integer depending on the relative order of
     *         the positions
     */
    public int comparePositions(Position o1, Position o2) {
      // Offsets are non-negative document positions, so subtracting them cannot overflow.
      return o1.getOffset() - o2.getOffset();
    }

    @Override
    public int compare(Object o1, Object o2) {
      return comparePositions(((Position) o1), ((Position) o2));
    }
  };

  /**
   * Keyword sets and keyphrases are rebuilt from preferences, but maxWords is not recomputed, so a
   * longer keyphrase added later will not be fully matched.
   */
  @Override
  public void highlightReset() {
    keywordNames = new HashSet<String>(Arrays.asList(caseSensitive ? PrefConst
        .getKeywordsWithDirectives(plugin) : PrefConst.getAllKeywords(plugin)));
    keyphraseLists = PrefConst.getKeyphrasePairs(plugin, caseSensitive);
  }

  /**
   * A helper class that is used to store a pair of string fields and their lengths, as we need to
   * evaluate them together.
   */
  private static class StringLengthPair {
    /**
     * Text holds only the identifier characters, while length also counts the whitespace after the
     * word; the difference is the trailing space count.
     */
    StringBuilder text = new StringBuilder();
    int length = 0;
    /**
     * dunderCount and xCount only count delimiter pairs; a value of 4 or more means a word may
     * contain both an opening and a closing delimiter.
     */
    int dunderCount = 0;
    int xCount = 0;

    public StringLengthPair() {

    }
  }

  /**
   * The token for unit keywords.
   */
  private IToken unitToken;
  /**
   * The tokens for normal names.
   */
  private IToken defaultToken;
  /**
   * The token for keyphrases, that are multiple words.
   */
  private IToken keyphraseToken;
  /**
   * The token for tool used for macro like templates.
   */
  private IToken templateIdToken;
  /**
   * Array with all the keyphrases.
   */
  private String[][] keyphraseLists;
  /**
   * The token for keywords.
   */
  private IToken keywordToken;
  /**
   * Language specify preprocessor directive tokens
   */
  private IToken preprocToken;
  /**
   * Set for storing all of the types names.
   */
  private Set<String> typeNames;
  /**
   * Set for storing all of the constant names.
   */
  private Set<String> constantNames;
  /**
   * Set for storing all of the units.
   */
  private Set<String> unitNames;
  /** Set for storing all of the keywords */
  private Set<String> keywordNames;
  /**
   * Set for storing all of the preproc keywords.
   */
  private Set<String> preprocNames;
  /**
   * Set for storing all of the preproc keywords from the entire project.
   */
  private Set<String> projectPreprocs;
  /**
   * The maximum number of words in a keyphrase.
   */
  private int maxWords;
  /**
   * The token for method names.
   */
  private IToken methodToken;
  /**
   * The token for arguments in semantic highlight.
   */
  private IToken argumentToken;
  /**
   * The token for variables in semantic highlight.
   */
  private IToken variableToken;
  /**
   * The token for types in semantic highlight.
   */
  private IToken typeToken;
  /**
   * The token for fields in semantic highlight.
   */
  private IToken fieldToken;
  /**
   * The token for events in semantic highlight.
   */
  private IToken eventToken;
  /**
   * The token for in ports in semantic highlight.
   */
  private IToken portToken;
  /**
   * The token for constants in semantic highlight
   */
  private IToken constantToken;
  /**
   * The token for out ports in semantic highlight.
   */
  private IToken outPortToken;
  /**
   * The token for labels in semantic highlight
   */
  private IToken labelToken;
  /**
   * Semantic highlight positions for current document.
   */
  private Position[] semanticPositions;
  /**
   * Document context.
   */
  private IDocument document;
  /**
   * Editor style reference. Used to get an array with all of the styles, for any label.
   */
  private IEStyle style;
  /**
   * Plugin config for settings.
   */
  private AbstractUIPlugin plugin;
  /**
   * Case flag used when loading the keywords and keyphrases from the preferences.
   */
  private boolean caseSensitive;

  // patterns
  private static final Pattern dunderPattern = Pattern.compile("__[a-zA-Z$][a-zA-Z0-9$_]*?__");;
  /**
   * The lazy quantifier picks the shortest span, so x_a_x_b_x first matches x_a_x.
   */
  private static final Pattern xPattern = Pattern.compile("x_[a-zA-Z$][a-zA-Z0-9$_]*?_x");;

  /**
   * Creates the rule with given settings.
   * 
   * @param plugin
   *            The plugin that has the settings
   * @param keepCase
   *            case sensitivity
   * @param style
   *            style for the tokens
   */
  public ECombinedWordRule(AbstractUIPlugin plugin, boolean keepCase, IEStyle style) {
    this.style = style;

    // get each token and preference
    String[][] keyphrases = PrefConst.getKeyphrasePairs(plugin, keepCase);
    IToken keyphrase = style.getToken("highlight.keyphrase");

    Assert.isNotNull(keyphrase);
    Assert.isNotNull(keyphrases);
    // At least two keyphrases are required; maxWords is the longest keyphrase and caps how many
    // words evaluate reads ahead.
    Assert.isTrue(keyphrases.length > 1);

    keyphraseLists = keyphrases;
    keyphraseToken = keyphrase;
    maxWords = 0;
    for (int i = 0; i < keyphraseLists.length; i++) {
      maxWords = Math.max(maxWords, keyphraseLists[i].length);
    }
    this.plugin = plugin;
    this.caseSensitive = keepCase;
    // get hashsets
    typeNames = new HashSet<String>(Arrays.asList(PrefConst.getScalarTypes(plugin)));
    constantNames = new HashSet<String>(Arrays.asList(PrefConst.getConstants(plugin)));
    unitNames = new HashSet<String>(Arrays.asList(PrefConst.getUnits(plugin)));
    keywordNames = new HashSet<String>(Arrays.asList(caseSensitive ? PrefConst
      .getKeywordsWithDirectives(plugin) : PrefConst.getAllKeywords(plugin)));
    preprocNames = new HashSet<String>(Arrays.asList(PrefConst.getPreprocDirectives(plugin)));

    // get style tokens
    unitToken = style.getToken("highlight.unit");
    keywordToken = style.getToken("highlight.keyword");
    preprocToken = style.getToken("highlight.preproc");
    methodToken = style.getToken("highlight.method");
    templateIdToken = style.getToken("highlight.template_id");
    defaultToken = style.getToken("highlight.default");
    argumentToken = style.getToken("highlight.semantic_argument");
    variableToken = style.getToken("highlight.semantic_variable");
    typeToken = style.getToken("highlight.semantic_types");
    fieldToken = style.getToken("highlight.semantic_field");
    portToken = style.getToken("highlight.port");
    outPortToken = style.getToken("highlight.semantic_out_port");
    labelToken = style.getToken("highlight.label");
    eventToken = style.getToken("highlight.event");
    constantToken = style.getToken("highlight.semantic_constant");
  }

  /**
   * Tells if the set contains the given word
   *
   * @param list
   *            list with words that are searched for
   * @param targetWord
   *            word to search
   * @return true if it contains, false if it does not
   */
  private boolean containsWord(Set<String> list, String targetWord) {
    return list.contains(targetWord);
  }

  /**
   * Function that actually detects the type of word next in the scanner, and returns the
   * associated token.
   * 
   * @param scanner
   *            the scanner to get characters from
   * @return token for the word identified
   */
  public IToken evaluate(ICharacterScanner scanner) {
	  TestHelper.getInstance().prepare();
      // Starts at 1 because one character has already been read; it tracks how far to rewind.
      char c = (char) scanner.read();
      int consumed = 1;

      // The italic and underline style flags decide whether delimiter counting is done at all.
      boolean dunderOn = style.isItalic();
      boolean xOn = style.isUnderlined();
      // bailout if it's not a word
      if ((!Character.isJavaIdentifierStart(c)) || c == '$') {
          scanner.unread();
          return Token.UNDEFINED;
      }
      // get up to maxwords number of words separated by whitespace
      int index = 0;

      // init all StringLengthPairs
      StringLengthPair[] words = new StringLengthPair[maxWords];
      int[] spaces = new int[maxWords];

      // read the words
      while (index < maxWords && Character.isJavaIdentifierStart(c) && c != '$') {
        words[index] = new StringLengthPair();
        char l = 0;
        do {

          // init and find dunder flag
          if (dunderOn && c == '_' && l == '_') {
            // Each "__" adds 2, so "__a__" reaches 4 and qualifies for the pattern check.
            words[index].dunderCount += 2;
          }

          if (xOn) {
            // X_ | _X
            if (c == '_' && l == 'x') {
              words[index].xCount += 2;
            }

            if (c == 'x' && l == '_') {
              words[index].xCount += 2;
            }
          }

          // add the characters
          words[index].text.append(c);
          words[index].length++;
          consumed++;

          l = c;
          c = (char) scanner.read();
        } while (c != '\uffff' && Character.isJavaIdentifierPart(c) && c != '$');

        // stop at maxWords
        if (index == maxWords - 1) {
          index++;
          break;
        }

        // look for more words
        if (Character.isWhitespace(c)) {

          // skip the whitespace between words
          do {
            words[index].length++;
            spaces[index]++;
            consumed++;
            c = (char) scanner.read();
          } while (Character.isWhitespace(c));
        }
        
        index++;
      }
      // The final read went one character past the words, so it is unread and not counted.
      consumed--;
      scanner.unread();

      // if more than one word
      if (index > 1) {
        // this is where we'll store the read delim and length
        int readLength = 0;

        // for each keyphrase
        for (int i = 0; i < keyphraseLists.length; i++) {
          boolean failed = false;
          String[] bigram = keyphraseLists[i];
          // only keyphrases that are not longer than the words read
          if (bigram.length <= index) {           
            // for each word of bigram
            for (int j = 0; j < bigram.length; j++) {
              StringLengthPair pair = words[j];
              if (!bigram[j].equals(pair.text.toString())) {
                // not matching - we need to check with the other bigrams
                readLength = 0;
                failed = true;
                break;
              } else {
                readLength += pair.length;
              }
            }
            if (!failed) {
              DVTBaseScanner scan = (DVTBaseScanner) scanner;
              // only step back the length of the last read string
              readLength -= words[bigram.length - 1].length - words[bigram.length - 1].text.length();
              // Leaves the scanner just after the keyphrase.
              scan.unreadChars(consumed - readLength);
              return keyphraseToken;
            }
          }
        }
      }

      // if no keyphrase was found then we will resume the normal parsing

      // roll back - unread the read spaces

      for (int i = 0; i < spaces[0]; i++) {
        consumed--;
        scanner.unread();
        words[0].length--;
      }

      char firstNextChar = c;
      DVTBaseScanner scan;
      String word = words[0].text.toString();
      int dCount = words[0].dunderCount;
      int xCount = words[0].xCount;

      if (dCount >= 4) {
        // match word
        Matcher m = dunderPattern.matcher(word);
        if (m.find()) {
          // The template id is accepted only when it starts the word; otherwise the scanner is
          // rewound so only the prefix before the match is consumed.
          boolean dunderIdentifier = (m.start() == 0);

          if (dunderIdentifier) {
            scan = (DVTBaseScanner) scanner;
            scan.unreadChars(consumed - m.end());
            return templateIdToken;
          }
          // special case that was leftover some chars that can be considered a label or something like that
          scan = (DVTBaseScanner) scanner;
          scan.unreadChars(consumed - m.start());

          if (firstNextChar == '(') {
            return methodToken;
          }

          return defaultToken;
        }
      }

      if (xCount >= 4) {
        // match word
        Matcher m = xPattern.matcher(word);
        if (m.find()) {
          boolean xCountIdentifier = (m.start() == 0);

          if (xCountIdentifier) {
            scan = (DVTBaseScanner) scanner;
            scan.unreadChars(consumed - m.end());
            return templateIdToken;
          }
          // special case that was leftover some chars that can be considered a label or something like that
          scan = (DVTBaseScanner) scanner;
          scan.unreadChars(consumed - m.start());

          if (firstNextChar == '(') {
            return methodToken;
          }

          return defaultToken;
        }
      }

      // otherwise find it in lists
      
      // semantic highlight
      if (this.style.isBold()) {
          document = ((ECodeScanner) scanner).getDocument();
          // consumed now equals the first word's length, so this is the word's start offset;
          // lookup needs an exact position offset.
          Position rfPosition = this.findPosition(((ECodeScanner) scanner).getOffset() - consumed);
          if(rfPosition != null){
              HighlightKind kind = ((SemanticHighlightPosition) rfPosition).getKind();
              IToken resultToken = null;
              if (kind == HighlightKind.ARGUMENT) {
                  resultToken = argumentToken;
              } else if (kind == HighlightKind.VARIABLE) {
                  resultToken = variableToken;
              } else if (kind == HighlightKind.TYPE) {
                  resultToken = typeToken;
              } else if (kind == HighlightKind.FIELD) {
                  resultToken = fieldToken;
              } else if (kind == HighlightKind.PORT) {
                  resultToken = portToken;
              } else if (kind == HighlightKind.OUT_PORT) {
                  resultToken = outPortToken;
              } else if (kind == HighlightKind.METHOD) {
                  resultToken = methodToken;
              } else if (kind == HighlightKind.EVENT) {
                  resultToken = eventToken;
              } else if (kind == HighlightKind.CONSTANT) {
                  resultToken = constantToken;
              } else if (kind == HighlightKind.LABEL) {
                  resultToken = labelToken;
              }
              
              if (resultToken != null) {
                  scan = (DVTBaseScanner) scanner;
                  // Rewinds everything past the first word, including lookahead words read for the
                  // keyphrase check.
                  scan.unreadChars(consumed - words[0].length);

                  // read out port character
                  if (c == '$') {
                      if (resultToken == portToken || resultToken == outPortToken) {
                          scanner.read();
                      }
                  }

                  return resultToken;
              }
          }
      }

      // search for type names
      if (containsWord(typeNames, word)) {
        scan = (DVTBaseScanner) scanner;
        scan.unreadChars(consumed - words[0].length);
        return typeToken;
      }

      if (containsWord(constantNames, word)) {
        scan = (DVTBaseScanner) scanner;
        scan.unreadChars(consumed - words[0].length);
        return constantToken;
      }

      if (containsWord(unitNames, word)) {
        scan = (DVTBaseScanner) scanner;
        scan.unreadChars(consumed - words[0].length);
        return unitToken;
      }

      if (containsWord(keywordNames, word)) {
        scan = (DVTBaseScanner) scanner;
        scan.unreadChars(consumed - words[0].length);
        return keywordToken;
      }

      if (containsWord(preprocNames, word)) {
        scan = (DVTBaseScanner) scanner;
        scan.unreadChars(consumed - words[0].length);
        return preprocToken;
      }

      if (projectPreprocs != null && projectPreprocs.contains(word)) {
        scan = (DVTBaseScanner) scanner;
        scan.unreadChars(consumed - words[0].length);
        return constantToken;
      }

      // type is not found, so we need to return some default token for the name
      if (index == 1 && c == '$') {
        scanner.read();
        return outPortToken;
      } else if (index == 1 && c == '(') {
        return methodToken;
      } else if (index == 1) {
        return defaultToken;
      } else {
        // boundary case that is counted as a default token
        // roll back
        scan = (DVTBaseScanner) scanner;
        // Several words were read ahead, so the scanner must go back to the end of the first word.
        scan.unreadChars(consumed - words[0].length);
        return defaultToken;
      }
	  
  }

  @Override
  public void highlightChanged(IDocument doc, IRfFileDef fileDef) {
    try {
      // The project preprocessor names are refreshed even when the document below does not match.
      if (fileDef instanceof RfNamedElement) {      
        RfProject rfProject = ((RfNamedElement) fileDef).getRfProject();
        if (rfProject != null) {
          projectPreprocs = rfProject.getAllPreprocAsString();
        }
      }
      // Positions are cached only for the document the scanner last used in evaluate; before the
      // first semantic evaluate, document is null and nothing is cached.
      if (document == null || !document.equals(doc)) {
        return;
      }

      if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
        return;
      }
      semanticPositions = document.getPositions("SEMANTIC_HIGHLIGHT");
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Searches for the semantic highlight position that interests us.
   * 
   * @param offset
   *            offset in scanner
   * @return position for current offset.
   */
  private Position findPosition(int offset) {
    if (semanticPositions == null) {
      return null;
    }

    // Binary search assumes the positions are sorted by offset; only an exact start offset counts
    // as a hit.
    int idx = Arrays.binarySearch(semanticPositions, new DVTPosition(offset), offsetComparator);
    if (idx >= 0) {
      return semanticPositions[idx];
    }

    return null;
  }
}
