package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * This scanner is the one used to split a VHDL document in code partitions:
 * VHDL code, single line comments, multi line comments, literals and PSL code inside comments.
 */
public class VhdlPartitionScanner extends BufferedRuleBasedScanner implements IPartitionTokenScanner {

  /**
   * States of the partitioning automaton. CODE_MINUS, CODE_SLASH and ML_COMMENT_STAR remember one
   * look-ahead character; SL_COMMENT_OR_PSL waits for the first non-blank comment character to
   * decide between a plain comment and PSL code.
   */
  public enum STATE {
    ML_COMMENT,
    SL_COMMENT,
    LITERAL,
    LITERAL_CHAR,
    CODE,
    CODE_MINUS,
    ML_COMMENT_STAR,
    CODE_SLASH,
    SL_COMMENT_PSL,
    SL_COMMENT_OR_PSL,
    LITERAL_PSL
  }

  /** Scanner state */
  private STATE state = STATE.CODE;
  /** Length of current token */
  private int tokenLength = 0;
  /** Number of characters already read that belong to the next token */
  private int pushback = 0;
  /** Keeps track of state of escaped characters */
  private boolean escaped = false;
  /** Keeps track of '\r' - MacOS end of line */
  private boolean lastWasCr = false;
  /** Currently scanned byte */
  private int current = 'a';
  /** Last scanned byte that is not whitespace */
  private int lastCode = 'a';
  /** Whether tokens longer than 2000 characters are split at line ends */
  private boolean limitTokens = false;

  public VhdlPartitionScanner() {
    this.limitTokens = true;
  }

  public VhdlPartitionScanner(boolean limitTokens) {
    this.limitTokens = limitTokens;
  }

  @Override
  public IToken nextToken() {
    int parenDepth = 0; /* Keeps track of parentheses for PSL code in comments */

    // Update the offset
    if (fTokenOffset >= 0) {
      // The previous call may have read characters that belong to this token; they were counted in
      // pushback and now become its starting length.
      fTokenOffset += tokenLength;
      tokenLength = pushback;
      pushback = 0;
    } else {
      // A negative offset means no token was returned yet, so the read-ahead and previous length
      // are folded into the offset and the new token starts empty.
      fTokenOffset = fTokenOffset + pushback + tokenLength;
      tokenLength = 0;
      pushback = 0;
    }

    while ((current = read()) != EOF) {
      tokenLength++;
      switch (state) {
        case CODE: /* Check VHDL state */
          // With limitTokens set, code longer than 2000 characters is cut just before an end of
          // line so that a huge partition is repaired in pieces; the end-of-line character is
          // carried to the next token through pushback.
          if (limitTokens && tokenLength > 2000 && (current == '\r' || current == '\n')) {
            // Never return an empty token; a zero length would make the caller loop on the same
            // offset.
            if (tokenLength - 1 > 0) {
              escaped = false;
              tokenLength--;
              pushback = 1;
              return new Token(IDocument.DEFAULT_CONTENT_TYPE);
            }
          } else if (current == '-') {
            state = STATE.CODE_MINUS;
          } else if (current == '/') {
            state = STATE.CODE_SLASH;
          } else if (!escaped) {
            if (current == '\"') {
              state = STATE.LITERAL;
              if (tokenLength - 1 > 0) {
                tokenLength--;
                pushback = 1;
                return new Token(IDocument.DEFAULT_CONTENT_TYPE);
              }
            } else if (current == '\'') {
              // Literal char or attribute? '(' right after an identifier is not a literal char
              if (read() == '(' && Character.isJavaIdentifierPart(lastCode)) {
                // attribute
                unread();
              } else {
                // literal char only if a quote follows the next character
                if (read() == '\'') {
                  // Only the form 'c' is a character literal: the quote two characters ahead
                  // confirms it.
                  state = STATE.LITERAL_CHAR;
                  if (tokenLength - 1 > 0) {
                    // Go back to '\''
                    unread();
                    // Undo both look-ahead reads so the scanner stands again just after the
                    // opening quote, which is pushed to the literal token.
                    unread();
                    tokenLength--;
                    pushback = 1;
                    return new Token(IDocument.DEFAULT_CONTENT_TYPE);
                  }
                }
                // No literal: undo the look-ahead reads and keep scanning the quote as code.
                unread();
                unread();
              }
            }
          }
          // lastCode is updated only while still in code, so the quote that starts a literal never
          // counts as the preceding identifier character.
          if (state == STATE.CODE) {
            /* Keep track of last scanned byte that is not whitespace (attribute verification) */
            if (!Character.isWhitespace(current)) {
              lastCode = current;
            }
          }
          break;

        case CODE_MINUS: /* Check if VHDL state */
          if (current == '-') {
            state = STATE.SL_COMMENT_OR_PSL;
            // The "--" pair belongs to the comment, so both characters are pushed back when code
            // precedes them; for "x--" the code token is 1 long and the comment starts with 2
            // characters.
            if (tokenLength - 2 > 0) {
              tokenLength -= 2;
              pushback = 2; /* pushback the two characters */
              return new Token(IDocument.DEFAULT_CONTENT_TYPE);
            }
          } else {
            state = STATE.CODE;
          }
          break;

        case CODE_SLASH: /* Check if VHDL state */
          if (current == '*') {
            state = STATE.ML_COMMENT;
            if (tokenLength - 2 > 0) {
              tokenLength -= 2;
              pushback = 2; /* pushback the two characters */
              return new Token(IDocument.DEFAULT_CONTENT_TYPE);
            }
          } else if (current == '/') {
            state = STATE.CODE_SLASH;
          } else if (current == '-') {
            // After "/-" a second '-' still starts a single-line comment.
            state = STATE.CODE_MINUS;
          } else {
            state = STATE.CODE;
          }
          break;

        case SL_COMMENT: /* Check SL_COMMENT state */
          if (current == '\r' || current == '\n') {
            if (current == '\r') {
              /* A following '\n' belongs to the same end of line */
              if (read() == '\n') {
                // CR LF is one line end and both characters stay inside the comment token.
                tokenLength++;
              } else {
                unread();
              }
            }
            state = STATE.CODE;
            if (tokenLength > 0) {
              return new Token("__vhdl_sl_comment");
            }
          }
          break;
        case SL_COMMENT_OR_PSL: /* Checks whether it is SL comment or PSL code */
          if (current == '\r' || current == '\n') {
            // An empty comment ends at once; the end-of-line is read again in SL_COMMENT, which
            // closes the token.
            unread();
            tokenLength--;
            state = STATE.SL_COMMENT;
          } else if (current == 'p') {
            /* Seems to be PSL code: "psl" followed by whitespace */
            int next = read();
            tokenLength++;
            if (next == 's') {
              next = read();
              tokenLength++;
              if (next == 'l') {
                next = read();
                tokenLength++;
                if (Character.isWhitespace(next)) {
                  parenDepth = 0;
                  state = STATE.SL_COMMENT_PSL;
                } else {
                  unread();
                  tokenLength--;
                  state = STATE.SL_COMMENT;
                }
              } else {
                unread();
                tokenLength--;
                state = STATE.SL_COMMENT;
              }
            } else {
              unread();
              tokenLength--;
              state = STATE.SL_COMMENT;
            }
          } else if (!Character.isWhitespace(current)) {
            state = STATE.SL_COMMENT;
          }
          break;
        case SL_COMMENT_PSL: /* Seems to be PSL code ... */
          // Open brackets let a PSL directive run over several lines until they are balanced; a
          // surplus of closing brackets is ignored, so the depth never drops below zero.
          if (current == '(' || current == '[' || current == '{') {
            /* Increment parentheses */
            parenDepth++;
          } else if (current == ')' || current == ']' || current == '}') {
            /* Decrement parentheses */
            if (parenDepth > 0) {
              parenDepth--;
            }
          } else if ((current == '\r' || current == '\n') && parenDepth == 0) {
            /* End of line ends the PSL code unless parentheses are still open */
            state = STATE.CODE;
            if (tokenLength > 0) {
              return new Token("__vhdl_psl_code");
            }
          } else if ((tokenLength + fTokenOffset) >= fRangeEnd) {
            /* The end of the scanned range was reached */
            state = STATE.CODE;
            if (tokenLength > 0) {
              return new Token("__vhdl_psl_code");
            }
          } else if (!escaped) {
            if (current == '\"') {
              state = STATE.LITERAL_PSL;
            }
          }
          break;
        case LITERAL_PSL: /* Check PSL LITERAL state */
          if (!escaped) {
            // A LF right after a CR is the same line end and does not end the literal twice.
            if (current == '\r' || (!lastWasCr && current == '\n')) {
              state = STATE.SL_COMMENT_PSL;
            } else if (current == '\"') {
              state = STATE.SL_COMMENT_PSL;
            }
          }
          break;

        case LITERAL: /* Check VHDL LITERAL state */
          // A long string literal is split at line ends like long code; the next token keeps the
          // LITERAL state and resumes as literal.
          if (limitTokens && tokenLength > 2000 && (current == '\r' || current == '\n')) {
            if (tokenLength - 1 > 0) {
              /* Place the point at the end-of-line character (easier to keep track of number of lines) */
              tokenLength--;
              pushback = 1;
              return new Token("__vhdl_literal");
            }
          } else if (!escaped) {
            // VHDL strings cannot span lines, so an unterminated string ends at the line end.
            if (current == '\r' || (!lastWasCr && current == '\n')) {
              state = STATE.CODE;
              if (tokenLength > 0) {
                return new Token("__vhdl_literal");
              }
            } else if (current == '\"') {
              state = STATE.CODE;
              if (tokenLength > 0) {
                return new Token("__vhdl_literal");
              }
            }
          }
          break;

        case LITERAL_CHAR: /* Check VHDL LITERAL_CHAR state */
          if (current == '\r' || current == '\n') {
            state = STATE.CODE;
            if (tokenLength > 0) {
              return new Token("__vhdl_literal");
            }
          } else if (current == '\'') {
            state = STATE.CODE;
            if (tokenLength > 0) {
              return new Token("__vhdl_literal");
            }
          }
          break;

        case ML_COMMENT: /* Check VHDL ML_COMMENT state */
          if (limitTokens && tokenLength > 2000 && (current == '\r' || current == '\n')) {
            if (tokenLength - 1 > 0) {
              /* Place the point at the end-of-line character (easier to keep track of number of lines) */
              tokenLength--;
              pushback = 1;
              return new Token("__vhdl_ml_comment");
            }
          } else if (current == '*') {
            state = STATE.ML_COMMENT_STAR;
          }
          break;

        case ML_COMMENT_STAR: /* Check VHDL ML_COMMENT start-end sequence state */
          if (current == '*') {
            /* Continue this case */
          } else if (current == '/') {
            state = STATE.CODE;
            if (tokenLength > 0) {
              return new Token("__vhdl_ml_comment");
            }
          } else {
            state = STATE.ML_COMMENT;
          }
          break;

      }

      /*
       * If last char was escaping another char, then it shouldn't escape another; if it was on the contrary escaping char and this isn't also an escaping char, the escaping ends
       */
      escaped = (!escaped && current == '\\');

      /* Last char is cr ? */
      lastWasCr = (current == '\r');

    }

    // At end of input the pending characters form a final token whose type follows the unfinished
    // state; a trailing '-' or '/' is plain code, and an undecided comment or a character literal
    // is treated as a single-line comment.
    if (tokenLength > 0) {
      switch (state) {
        case CODE:
        case CODE_MINUS: /* Special case '-' comes from VHDL */
        case CODE_SLASH:
          return new Token(IDocument.DEFAULT_CONTENT_TYPE);
        case SL_COMMENT_PSL:
          return new Token("__vhdl_psl_code");
        case ML_COMMENT:
        case ML_COMMENT_STAR:
          return new Token("__vhdl_ml_comment");
        case LITERAL:
          return new Token("__vhdl_literal");
        default:
          return new Token("__vhdl_sl_comment");
      }
    }

    return Token.EOF;
  }

  /**
   * The partial range is used in order to parse only part of a code sequence.
   * The offset and length describe the range to scan.
   * The start offset serves as a reference from which the positions
   * of the returned tokens are computed. Thus, the token scanner scans the
   * range of the document starting from the given offset and returns
   * tokens with offsets relative to the given start offset<br><br>
   * In case of PSL code, the scanner must re-parse the whole sequence. If the offset is not at the beginning of the sequence then
   * some tokens are erroneously parsed.
   *
   * @param document {@link IDocument} document to be parsed
   * @param offset {@code int} offset of the interval to scan
   * @param length {@code int} length of the interval to scan
   * @param contentType the content type at the location of the offset, may be null if the partitioning is not known yet or if the content type is in conclusive
   * @param startOffset the offset at which the token returned by this scanner is assumed to start
   */
  @Override
  public void setPartialRange(IDocument document, int offset, int length, String contentType, int startOffset) {
    // PSL tokens depend on bracket depth counted from the start of the PSL partition, so the scan
    // restarts at the partition beginning instead of the damaged offset.
    if (contentType != null && contentType.equals("__vhdl_psl_code")) {
      /* PSL code is re-parsed from the beginning */
      try {
        IDocumentExtension3 ex = (IDocumentExtension3) fDocument;
        ITypedRegion reg = ex.getPartition("__vhdl_partitioning", offset, true);
        super.setRange(document, reg.getOffset(), reg.getLength());
        // Tokens are still reported relative to startOffset as the range contract requires.
        fTokenOffset = startOffset;
        tokenLength = 0;
        pushback = 0;
        state = STATE.CODE;
      } catch (Exception ex) {
        /* The partition could not be retrieved, default a partial range */
        setPartialRange(document, offset, length, IDocument.DEFAULT_CONTENT_TYPE, startOffset);
      }
    } else {
      super.setRange(document, offset, length);
      fTokenOffset = startOffset;
      tokenLength = 0;
      // The characters between startOffset and offset are already part of the first token, so they
      // are counted as read-ahead.
      pushback = offset - startOffset;
      if (contentType == null) {
        state = STATE.CODE;
      } else if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
        state = STATE.CODE;
      } else if (contentType.equals("__vhdl_literal")) {
        state = STATE.LITERAL;
      } else if (contentType.equals("__vhdl_sl_comment")) {
        state = STATE.SL_COMMENT;
      } else {
        /* assume ML comment */
        state = STATE.ML_COMMENT;
      }
    }
  }

  @Override
  public int read() {
    return super.read();
  }

  @Override
  public void unread() {
    super.unread();
  }

  @Override
  public void setRange(IDocument document, int offset, int length) {
    super.setRange(document, offset, length);
    fTokenOffset = offset;
    pushback = 0;
    tokenLength = 0;
    state = STATE.CODE;
  }

  /**
   * Get current token length
   *
   * @return -
   */
  @Override
  public int getTokenLength() {
    return tokenLength;
  }

  /**
   * Get current token offset
   *
   * @return -
   */
  @Override
  public int getTokenOffset() {
    return fTokenOffset;
  }
}
