package ro.evvono.vhdldt.r2lparser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Tool used to split a VHDL block of code (declaration / function parameters) into VHDL tokens,
 * reading backwards from a given offset.
 * 
 */
public class R2LTokenizer implements TokenStream {

  //the document
  private IDocumentExtension3 documentExt;

  //the start offset computed from the offset given at constructor
  private int _startOffset;

  //the scanner providing the chars
  private DVTCharacterScanner scanner;

  //whether we've just started reading
  private boolean _atStart = true;

  //table with special keywords (the ignored ones are not a part of this)
  private Map<String, Integer> keywordsTable = new HashMap<>();

  //whether we're in a parameter section
  private boolean inParentheses;

  //whether we've just seen a `=>` arrow
  private boolean arrowSeen;

  //whether we've just seen a `when` keyword
  private boolean whenSeen;

  //whether we've just seen a `return` keyword
  private boolean returnSeen;

  //whether we've truncated the input because it was too big
  private boolean truncated;

  //the character immediatly preceding the code
  private char precedingChar;

  //-1 = not in association, 0 = inside the inputs, 1 = inside the outputs
  private int associationState = -1;

  /**
   * Generates a new {@link R2LTokenizer} and attempt to find the start of the code being edited in
   * the given document (starting at the given offset).
   * 
   * @param document
   *          the document being edited
   * @param offset
   *          the location where the autocompletion was invoked
   * @param findinParentheses
   *          whether the start offset should be moved before the partial identifier found at the
   *          given offset
   */
  public R2LTokenizer(IDocument document, int offset, boolean findinParentheses) {
    // The cast assumes every document passed in also implements IDocumentExtension3; the partition
    // lookups below depend on it.
    this.documentExt = (IDocumentExtension3) document;
    _startOffset = findStartOffset(document, findinParentheses, offset);
    // A negative start means the offset lies outside VHDL code; scanner stays unset and nextToken
    // reports EOF at once.
    if (_startOffset < 0) {
      return;
    }
    // The scanner reads backwards, so it starts one char before the start offset; clamped to 0 at
    // the document start.
    scanner = new DVTCharacterScanner(100, document, Math.max(0, _startOffset - 1), false);
    truncated = false;
    // Several words share one type (in/inout/out, to/downto, the declaration and block kinds), so
    // callers see the category, not the exact word.
    keywordsTable.put("if", R2LTokenizerTokenTypes.IF);
    keywordsTable.put("elsif", R2LTokenizerTokenTypes.ELSIF);
    keywordsTable.put("when", R2LTokenizerTokenTypes.WHEN);
    keywordsTable.put("not", R2LTokenizerTokenTypes.NOT);
    keywordsTable.put("is", R2LTokenizerTokenTypes.IS);
    keywordsTable.put("case", R2LTokenizerTokenTypes.CASE);
    keywordsTable.put("end", R2LTokenizerTokenTypes.END);
    keywordsTable.put("in", R2LTokenizerTokenTypes.DIRECTION);
    keywordsTable.put("inout", R2LTokenizerTokenTypes.DIRECTION);
    keywordsTable.put("out", R2LTokenizerTokenTypes.DIRECTION);
    keywordsTable.put("use", R2LTokenizerTokenTypes.USE);
    keywordsTable.put("context", R2LTokenizerTokenTypes.USE);
    keywordsTable.put("return", R2LTokenizerTokenTypes.RETURN);
    keywordsTable.put("of", R2LTokenizerTokenTypes.OF);
    keywordsTable.put("severity", R2LTokenizerTokenTypes.SEVERITY);
    keywordsTable.put("function", R2LTokenizerTokenTypes.FUNCTION);
    keywordsTable.put("port", R2LTokenizerTokenTypes.PORT_KIND);
    keywordsTable.put("generic", R2LTokenizerTokenTypes.PORT_KIND);
    keywordsTable.put("map", R2LTokenizerTokenTypes.MAP);
    keywordsTable.put("body", R2LTokenizerTokenTypes.BODY);
    keywordsTable.put("range", R2LTokenizerTokenTypes.RANGE);
    keywordsTable.put("to", R2LTokenizerTokenTypes.TO);
    keywordsTable.put("downto", R2LTokenizerTokenTypes.TO);
    keywordsTable.put("new", R2LTokenizerTokenTypes.NEW);
    keywordsTable.put("package", R2LTokenizerTokenTypes.PACKAGE);
    keywordsTable.put("procedure", R2LTokenizerTokenTypes.PROCEDURE);
    keywordsTable.put("entity", R2LTokenizerTokenTypes.DECLARATION_KIND);
    keywordsTable.put("architecture", R2LTokenizerTokenTypes.DECLARATION_KIND);
    keywordsTable.put("component", R2LTokenizerTokenTypes.DECLARATION_KIND);
    keywordsTable.put("configuration", R2LTokenizerTokenTypes.DECLARATION_KIND);
    keywordsTable.put("type", R2LTokenizerTokenTypes.DECLARATION_KIND);
    keywordsTable.put("subtype", R2LTokenizerTokenTypes.DECLARATION_KIND);
    keywordsTable.put("record", R2LTokenizerTokenTypes.BLOCK_KIND);
    keywordsTable.put("for", R2LTokenizerTokenTypes.BLOCK_KIND);
    keywordsTable.put("process", R2LTokenizerTokenTypes.BLOCK_KIND);
    keywordsTable.put("block", R2LTokenizerTokenTypes.BLOCK_KIND);
    keywordsTable.put("loop", R2LTokenizerTokenTypes.BLOCK_KIND);
    keywordsTable.put("generate", R2LTokenizerTokenTypes.BLOCK_KIND);
    keywordsTable.put("protected", R2LTokenizerTokenTypes.BLOCK_KIND);
  }

  /**
   * 
   * Defines if we are inside the 'parameter' section, so in parentheses
   * 
   * @return true if we are in parentheses
   * 
   */
  public boolean isInParentheses() {
    return inParentheses;
  }

  /**
   * Walks backwards over a partial identifier, then over closed parenthesized groups, and records
   * whether the caret sits inside parentheses or after `=>`. Returns -1 outside VHDL/PSL
   * partitions and the original offset if anything throws.
   */
  private int findStartOffset(IDocument document, boolean findInParentheses, int originalOffset) {
    int offset = originalOffset;

    try {
      //try to (re)find the start (e.g. in case of partial completions)
      precedingChar = (offset > 0 ? document.get(offset - 1, 1).charAt(0) : ' ');
      //1) attempt to skip partial input (partial identifiers)
      scanner = new DVTCharacterScanner(20, document, offset, true);
      String partition =
          documentExt.getContentType("__vhdl_partitioning", //$NON-NLS-1$
              scanner.getOffset(), true);
      // Only default VHDL and PSL partitions are parsed; comments and strings yield -1.
      if (!(partition.equals(IDocument.DEFAULT_CONTENT_TYPE) || partition
          .equals("__vhdl_psl_code"))) { //$NON-NLS-1$
        return -1;
      }

      //skip the partial input ('\uffff' marks the end of the input)
      char ch = '0';
      while (ch != '\uffff') {
        if (findInParentheses) {
          // In parentheses mode the start is moved before the partial identifier, to the offset of
          // its first char.
          offset = getOffset(); //save this
        }
        //LETTER or DIGITS or '_' or '$'
        ch = readChar();
        if (!Character.isJavaIdentifierPart(ch)) {
          break;
        }
      }
      //skip whitespace
      while (Character.isWhitespace(ch) && ch != '\uffff') {
        ch = readChar();
      }
      //skip back over the parenthesized groups as much as needed
      while (ch != '\uffff') {
        // Reading backwards, '(' means the caret is inside an open group; the nested loop then
        // skips enclosing closed groups by counting ')' up and '(' down.
        if (ch == '(') {
          inParentheses = true;
          int parenLevels = 1;
          while (ch != '\uffff') {
            ch = readChar();
            if (ch == ')') {
              if (--parenLevels == 0) {
                ch = readChar();
                break;
              }
            } else if (ch == '(') {
              ++parenLevels;
            }
          }
        } else if (ch == ')') {
          ch = readChar();
        }
        while ((Character.isWhitespace(ch) || ch == ')') && ch != '\uffff') {
          ch = readChar();
        }
        //check the `=>` association symbol
        if (ch == '=' && readChar() == '>') {
          arrowSeen = true;
          associationState = 0;
          break;
        }
        // A separator, a closing paren or the start of "port"/"generic" (read backwards as last
        // letter of map? no, first char seen) before the group marks the formal side.
        if (ch == ',' || ch == ';' || ch == 'P' || ch == 'G' || ch == ')' || ch == 'p'
            || ch == 'g') {
          associationState = 1;
        }
        if (ch != '(') {
          break;
        }
      }

      //check the `=>` association symbol
      while (Character.isWhitespace(ch) && ch != '\uffff') {
        ch = readChar();
      }
      if (ch == '=' && readChar() == '>') {
        arrowSeen = true;
      }
      return findInParentheses ? offset : originalOffset;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return originalOffset;
    }
  }

  /**
   * 
   * Checks if the '=>' arrow was detected
   * 
   * @return true if '=>' is found
   * 
   */
  public boolean isArrowSeen() {
    return arrowSeen;
  }

  private char readChar() {
    try {
      while (true) {
        if (scanner.getOffset() <= 0
            || scanner.getOffset() > ((IDocument) this.documentExt).getLength()) {
          return '\uffff';
        }
        //only read chars from the VHDL partitions
        if (this.documentExt.getDocumentPartitioner("__vhdl_partitioning") != null) { //$NON-NLS-1$
          String partition =
              this.documentExt.getContentType("__vhdl_partitioning", scanner //$NON-NLS-1$
                  .getOffset() - 1, false);
          if (!(partition.equals(IDocument.DEFAULT_CONTENT_TYPE) || partition
              .equals("__vhdl_psl_code"))) { //$NON-NLS-1$
            scanner.read();
            continue;
          }
        }
        return (char) scanner.read();
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return '\uffff';
    }
  }

  /**
   * 
   * {@inheritDoc}
   * 
   */
  @Override
  public Token nextToken() throws TokenStreamException {
    // A tokenizer built on a non-VHDL offset yields only EOF.
    if (_startOffset < 0) {
      return new R2LToken(Token.EOF_TYPE, ""); //$NON-NLS-1$
    }
    Token result = readToken();
    _atStart = false;
    // Once a token over 20000 chars was returned, every later call yields EOF, bounding work on
    // huge inputs.
    if (truncated) {
      return new R2LToken(Token.EOF_TYPE, ""); //$NON-NLS-1$
    }
    if (result != null && result.getText() != null
        && result.getText().length() > 20000) {
      truncated = true;
    }
    return result;
  }

  private Token readToken() throws TokenStreamException {
    try {
      boolean endWithSpace = false;
      boolean inFront = false;
      DVTStringBuilder text = new DVTStringBuilder();
      // If the caret directly follows an identifier char, the first word is partial, so keyword
      // matching is disabled for it.
      boolean returnedPartial = _atStart && Character.isJavaIdentifierPart(precedingChar);
      boolean consumeprecedingchar = !returnedPartial;

      //skip whitespace
      char ch;
      do {
        ch = readChar();
        // Whitespace right at the caret means the next word is complete and lies in front of the
        // caret; it is then typed EXTENDED_IDENTIFIER.
        if (_atStart && Character.isWhitespace(ch)) {
          endWithSpace = true;
        }
        if (endWithSpace && Character.isJavaIdentifierPart(ch)) {
          inFront = true;
        }
      } while (Character.isWhitespace(ch));

      //period
      if (ch == '.') {
        return new R2LToken(R2LTokenizerTokenTypes.DOT, "."); //$NON-NLS-1$
      }
      //colon
      if (ch == ':') {
        return new R2LToken(R2LTokenizerTokenTypes.COLON, ":"); //$NON-NLS-1$
      }

      //TIC
      if (ch == '\'') {
        return new R2LToken(R2LTokenizerTokenTypes.TICK, "\'");
      }

      //LETTER or DIGITS or '_' or '$' (without dots)
      if (Character.isJavaIdentifierPart(ch)) {
        // Chars are prepended because they arrive right to left, e.g. reading "sig" yields g, i,
        // s.
        int offset = getOffset(); //save this in case we need to return to it

        do {
          text.prepend(ch);
          offset = getOffset(); //save this in case we need to return to it
          ch = readChar();
        } while (Character.isJavaIdentifierPart(ch));

        //TIC after identifier (see VHDL tics)
        if (ch == '\'') {
          // The last read char belongs to the next token, so the scanner is put back one position.
          rewindTo(offset);
          int type = R2LTokenizerTokenTypes.IDENTIFIER;
          if (inFront) {
            type = R2LTokenizerTokenTypes.EXTENDED_IDENTIFIER;
          }
          return new R2LToken(type, text.toString());
        }
        rewindTo(offset);

        String s = text.toString().toLowerCase();
        if (keywordsTable.containsKey(s) && consumeprecedingchar) {
          //if we find a "when" keyword, we are inside a case statement
          if (!whenSeen && s.equals("when")) {
            //we put here a list with all the case's choices that follow the "when" keyword
            List<String> whenChoices = new ArrayList<>();
            whenSeen = true;
            //nesting level of the inner case statements
            int lastoffset = 0;
            //offset to return to once the choices are collected
            int endLastoffset = getOffset();
            boolean nestedCaseClosed = false;
            R2LToken td = null;
            String tokenBefore = null;
            choicesLoop:
            while (true) {
              nestedCaseClosed = false;
              td = null;
              tokenBefore = null;
              while ((td = (R2LToken) nextToken()) != null
                  && td.getType() != R2LTokenizerTokenTypes.CASE) {
                //we add here all 'when' keyword's choices, one by one, in a list, only when we are on the same level as
                // the case we are interested in
                if (getOffset() == 0) {
                  //reached the start of the document
                  break choicesLoop;
                }
                //we construct the choice list
                if (tokenBefore != null && td.getType() == R2LTokenizerTokenTypes.WHEN
                    && lastoffset == 0) {
                  whenChoices.add(tokenBefore);
                }
                if (td.getType() == R2LTokenizerTokenTypes.IS) {
                  endLastoffset = getOffset();
                }
                tokenBefore = td.getText();
                continue;
              }
              if (lastoffset > 0 && td != null && td.getType() == R2LTokenizerTokenTypes.CASE) {
                nestedCaseClosed = true;
                --lastoffset;
              }
              td = (R2LToken) nextToken();
              if (td != null && td.getType() == R2LTokenizerTokenTypes.END) {
                ++lastoffset;
              }
              if (lastoffset > 0 || nestedCaseClosed) {
                continue;
              } else {
                break;
              }
            }
            // Rewinds to the innermost `is` seen, or to where `when` was read, so tokenizing
            // resumes there.
            rewindTo(endLastoffset);
            whenSeen = false;
            // Choices are joined with commas, e.g. branches `when A` and `when B` give "B,A" in
            // backward order.
            return new R2LToken(R2LTokenizerTokenTypes.WHEN_CHOICES, DVTStringUtil.join(whenChoices,
                ","));
          }
          //if we find the return keyword, we are dealing with a function and need to return the explicit return type
          else if (!returnSeen && s.equals("return")) {
            returnSeen = true;
            //nesting level of the inner functions
            int lastoffset = 0;
            int endLastoffset = getOffset();
            R2LToken td = null;
            boolean returnDataReqd = true;
            returnLoop:
            while (true) {
              while ((td = (R2LToken) nextToken()) != null
                  && td.getType() != R2LTokenizerTokenTypes.FUNCTION) {
                //we get here the offset of the "is" that follows the "return" keyword and of the "end" that closes the
                // function code
                if (getOffset() == 0) {
                  //reached the start of the document
                  break returnLoop;
                }
                // Another `return` at this level means this one is a statement inside a function
                // body, so the declared return type is reported.
                if (td.getType() == R2LTokenizerTokenTypes.RETURN && lastoffset == 0) {
                  returnDataReqd = false;
                }
                if (td.getType() == R2LTokenizerTokenTypes.IS && lastoffset == 0) {
                  endLastoffset = getOffset();
                }
                continue;
              }
              if (lastoffset > 0 && td != null && td.getType() == R2LTokenizerTokenTypes.FUNCTION) {
                --lastoffset;
              }
              td = (R2LToken) nextToken();
              if (td != null && td.getType() == R2LTokenizerTokenTypes.END) {
                ++lastoffset;
              }
              if (lastoffset > 0) {
                continue;
              } else {
                break;
              }
            }
            rewindTo(endLastoffset);
            // After rewinding before `is`, the next backward token is the type name written after
            // `return`.
            String returntype = nextToken().getText();
            returnSeen = false;
            if (!returnDataReqd) {
              return new R2LToken(R2LTokenizerTokenTypes.RETURN, returntype);
            } else {
              return new R2LToken(R2LTokenizerTokenTypes.RETURN, null);
            }
          }
          return new R2LToken(keywordsTable.get(s), s);
        }
        return new R2LToken(inFront ? R2LTokenizerTokenTypes.EXTENDED_IDENTIFIER
            : R2LTokenizerTokenTypes.IDENTIFIER, text.toString());
      }

      //ASSIGN-OP
      if (ch == '=') {
        int offset = getOffset();
        // Collects compound operators read backwards, e.g. "<=", ":=", "/=", "==".
        do {
          text.prepend(ch);
          offset = getOffset();
          ch = readChar();
        } while (ch == '=' || ch == '<' || ch == ':' || ch == '/');
        rewindTo(offset);
        return new R2LToken(R2LTokenizerTokenTypes.ASSIGN_OP, text.toString());
      }

      //ARROW
      if (ch == '>') {
        // '>' is kept only as part of "=>"; otherwise it falls through and becomes OTHER.
        int offset = getOffset();
        char ch2 = readChar();
        if (ch2 == '=') {
          return new R2LToken(R2LTokenizerTokenTypes.ASSIGN_OP, "=>"); //$NON-NLS-1$
        }
        rewindTo(offset);
      }

      //COMMA
      if (ch == ',') {
        return new R2LToken(R2LTokenizerTokenTypes.COMMA, ","); //$NON-NLS-1$
      }

      //BRACKET-CLOSE = '[' ... ']'
      if (ch == ']') {
        // Gathers a whole "[...]" group; open goes negative per nested ']' and back up per
        // matching '['.
        int open = 0;
        boolean flag = false;
        do {
          text.prepend(ch);
          ch = readChar();
          if (getOffset() == 0) {
            //reached the start of the document
            return new R2LToken(R2LTokenizerTokenTypes.OTHER, ch + ""); //$NON-NLS-1$
          }
          if (ch == '[' && open < 0) {
            ++open;
          } else if (ch == '[' && open == 0) {
            flag = true;
          } else if (ch == ']') {
            --open;
          }
        } while (ch != '[' || !flag);
        text.prepend(ch);
        return new R2LToken(R2LTokenizerTokenTypes.BRACKET_CLOSE, text.toString());

      }

      //PAREN-CLOSE = '(' ... ')'
      if (ch == ')') {
        // Same grouping as for brackets, producing the full "(...)" text as one token.
        int open = 0;
        boolean flag = false;
        do {
          text.prepend(ch);
          ch = readChar();
          if (getOffset() == 0) {
            //reached the start of the document
            return new R2LToken(R2LTokenizerTokenTypes.OTHER, ch + ""); //$NON-NLS-1$
          }
          if (ch == '(' && open < 0) {
            ++open;
          } else if (ch == '(' && open == 0) {
            flag = true;
          } else if (ch == ')') {
            --open;
          }
        } while (ch != '(' || !flag);
        text.prepend(ch);
        return new R2LToken(R2LTokenizerTokenTypes.PAREN_CLOSE, text.toString());
      }

      if (ch == '(') {
        // A lone '(' means the caret is inside an open group; the text is empty here.
        return new R2LToken(R2LTokenizerTokenTypes.PAREN_OPEN, text.toString());
      }
      return new R2LToken(R2LTokenizerTokenTypes.OTHER, ch + ""); //$NON-NLS-1$
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return new R2LToken(Token.EOF_TYPE, ""); //$NON-NLS-1$
  }

  /**
   * 
   * Gets the current offset of the scanner
   * 
   * @return the offset
   */
  protected int getOffset() {
    return scanner.getOffset();
  }

  /**
   * 
   * Changes the offset of the scanner
   * 
   * @param offset
   *          the desired offset
   */
  protected void rewindTo(int offset) {
    // -1 is a request to go back to the starting offset and reset the at-start state.
    if (offset == -1) {
      offset = _startOffset;
      _atStart = true;
    }
    // Only moves towards higher offsets, undoing backward reads; a lower target leaves the scanner
    // unchanged.
    while (scanner.getOffset() < offset) {
      scanner.unread();
    }
    if (scanner.getOffset() == _startOffset) {
      _atStart = true;
    }
  }

  /**
   * 
   * Returns the state of an association
   * 
   * @return -1 when not in association, 0 when in the inputs and 1 when in the outputs
   */
  public int getAssociationState() {
    return associationState;
  }
}
