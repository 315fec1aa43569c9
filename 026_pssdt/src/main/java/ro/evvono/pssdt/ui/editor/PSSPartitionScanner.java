/*
 * Splits a document into partitions for multi-line comments, single-line comments, string
 * literals, triple-quoted expansion literals, backslash-escaped identifiers and plain code, using
 * a character-level state machine. nextToken clears the backslash flag and runs internalNextToken,
 * which starts where the previous token ended and reads through the overridden read and unread so
 * fTokenLength always tracks the current partition. fState carries over between calls, so a token
 * that switches state leaves the scanner ready to read the new partition kind. setRange or
 * setPartialRange must be called before scanning; setPartialRange picks the starting state from
 * the content type of the partition being resumed.
 */
package ro.evvono.pssdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class PSSPartitionScanner extends BufferedRuleBasedScanner implements IPartitionTokenScanner {

  public static final int ML_COMMENT = 0;
  public static final int SL_COMMENT = 1;
  public static final int LITERAL = 2;
  public static final int EXPANSION_LITERAL_START = 3;
  public static final int EXPANSION_LITERAL = 4;
  public static final int CODE = 5;
  public static final int ESCAPED_ID = 6;

  /**
   * Persists across calls; when a boundary is found, the returned token belongs to the old state
   * and the next call scans in the new one.
   */
  private int fState = CODE;
  private int fTokenLength;
  private boolean fBackslash;
  private boolean fIgnoreNextNL;
  private int fChar = 'a';
  /**
   * When true, comment, literal and code partitions are cut at the first line break once they
   * exceed 2000 characters.
   */
  private boolean fLimitPartitionLength;

  public PSSPartitionScanner() {
    fLimitPartitionLength = true;
  }

  public PSSPartitionScanner(boolean limitPartitionLength) {
    fLimitPartitionLength = limitPartitionLength;
  }

  @Override
  public IToken nextToken() {
    fBackslash = false;
    IToken result = internalNextToken();
    return result;
  }

  @Override
  public int read() {
    // Every look-ahead read must be matched by an unread, or the token length drifts.
    fTokenLength++;
    return super.read();
  }

  @Override
  public void unread() {
    fTokenLength--;
    super.unread();
  }

  /**
   * State machine that reads characters until the current partition ends and
   * returns the token for that partition.
   */
  private final IToken internalNextToken() {

    fTokenOffset += fTokenLength;
    // Characters already consumed past the new token offset count toward the new token, e.g. a
    // slash left in place when the preceding code token was returned.
    fTokenLength = fOffset - fTokenOffset;

    while ((fChar = read()) != EOF) {
      boolean forceBackslash = false;  // can be used to force continuation of a token even if fBackslash is not set.

      switch (fState) {
        case ML_COMMENT:
          // The state stays ML_COMMENT here, so the next token continues the same comment.
          if (fLimitPartitionLength && fTokenLength > 2000 && (fChar == '\r' || fChar == '\n')) {
            // do not allow big partitions ...
            return new Token("__pss_ml_comment");
          } else if (fChar == '*') {
            int nextChar = read();
            // end of the multi-line comment
            if (nextChar == '/') {
              fState = CODE;
              return new Token("__pss_ml_comment");
            } else {
              // un-read the last character because we need to keep it for the next loop
              unread();
            }
          }
          break;

        case SL_COMMENT:
          // end of line
          if ((fChar == '\r') || (fChar == '\n')) {
            // A CR LF pair is consumed as one line end and stays inside the comment token.
            if (fChar == '\r' && read() != '\n') {
              unread();
            }
            fState = CODE;
            return new Token("__pss_sl_comment");
          }
          break;

        case LITERAL:
          if (fLimitPartitionLength && fTokenLength > 2000 && (fChar == '\r' || fChar == '\n')) {
            // do not allow big partition ...
            return new Token("__pss_literal");
          } else if (fBackslash) {
            if (Character.isWhitespace(fChar) && fChar != '\r' && fChar != '\n') {
              // A backslash followed by spaces or tabs stays active, so a line break after them is
              // still escaped and does not end the literal.
              forceBackslash = true;
            }
          } else {
            // if there is an end of string then we return the partition
            // we also return partitions on end of line
            if (fChar == '\r' || (!fIgnoreNextNL && fChar == '\n')) {
              fState = CODE;
              return new Token("__pss_literal");
            } else if (fChar == '\"' && fTokenLength > 1) {
              fState = CODE;
              return new Token("__pss_literal");
            }
          }
          break;

        case EXPANSION_LITERAL_START:
          // The first three characters are the opening quotes; the search for the closing triple
          // starts with the fourth.
          if (fTokenLength > 2) {
            fState = EXPANSION_LITERAL;
          }
          break;

        case EXPANSION_LITERAL:
          if (fChar == '\"') {
            int nextChar1 = read();
            int nextChar2 = read();
            // On a match, the three closing quotes stay in the expansion token; otherwise both
            // look-ahead characters are given back.
            if (nextChar1 == '\"' && nextChar2 == '\"') {
              fState = CODE;
              return new Token("__pss_expansion");
            }
            unread();
            unread();
          }
          break;

        case CODE:
          if (fLimitPartitionLength && fTokenLength > 2000 && (fChar == '\r' || fChar == '\n')) {
            // do not allow big partitions ...
            fBackslash = false;
            return new Token("__dftl_partition_content_type");
          } else if (fChar == '/') {
            int nextChar = read();  // look ahead to detect the comment kind
            unread();
            if (nextChar == '*') {
              fState = ML_COMMENT;
              // If code precedes the slash, the slash is unread so the code token ends before it
              // and the comment starts with it; if the slash is first, only the state changes.
              if (fTokenLength > 1) {
                unread();
                return new Token("__dftl_partition_content_type");
              }
            }
            if (nextChar == '/') {
              fState = SL_COMMENT;
              if (fTokenLength > 1) {
                unread();
                return new Token("__dftl_partition_content_type");
              }
            }
          } else if (fBackslash && !Character.isWhitespace(fChar)) {
            // a backslash followed by whitespace does not start an escaped identifier
            unread();
            // Unreads the current character and the backslash, so the code token ends just before
            // the backslash and the escaped-identifier partition starts at it.
            unread();
            fBackslash = false;
            fState = ESCAPED_ID;
            return new Token("__dftl_partition_content_type");
          } else if (fChar == '\"') {
            int nextChar1 = read();
            int nextChar2 = read();
            unread();
            unread();
            if (nextChar1 == '\"' && nextChar2 == '\"') {
              fState = EXPANSION_LITERAL_START;
            } else {
              fState = LITERAL;
            }
            // As with comments, code before the quote is returned first and the quote is unread to
            // open the next partition.
            if (fTokenLength > 1) {
              unread();
              return new Token("__dftl_partition_content_type");
            }
          }
          break;

        case ESCAPED_ID:
          // escaped ID , read until whitespace and create escaped_id partition
          if (Character.isWhitespace(fChar)) {
            fState = CODE;
            return new Token("__pss_escaped_id");
          }
          break;
      }

      // Only an unescaped backslash arms the flag, so in "\\" the second backslash clears it.
      fBackslash = (!fBackslash && fChar == '\\') || forceBackslash;
      // Lets a LF directly after a CR be skipped by the literal end check, so an escaped CR LF
      // counts as one escaped line end.
      fIgnoreNextNL = fChar == '\r';
    }

    if (fTokenLength > 2) { // EOF ... edge condition
      // The EOF read still incremented the length, so one is taken back.
      fTokenLength--;
      switch (fState) {
        case ML_COMMENT:
          return new Token("__pss_ml_comment");
        case SL_COMMENT:
          return new Token("__pss_sl_comment");
        case LITERAL:
          return new Token("__pss_literal");
        case CODE:
        case ESCAPED_ID:
          return new Token("__dftl_partition_content_type");
        case EXPANSION_LITERAL:
          return new Token("__pss_expansion");
        // Also reached when the input ends while still in EXPANSION_LITERAL_START.
        default:
          return new Token("__pss_sl_comment");
      }
    }
    return Token.EOF;
  }

  /*
   * @see IPartitionTokenScanner#setPartialRange(IDocument, int, int, String, int)
   */
  @Override
  public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {

    super.setRange(document, offset, length);
    // A negative partition offset is clamped to 0.
    fTokenOffset = partitionOffset < 0 ? 0 : partitionOffset;
    fTokenLength = 0;

    if (contentType == null) {
      fState = CODE;
    } else if (contentType.equals("__dftl_partition_content_type")) {
      fState = CODE;
    } else if (contentType.equals("__pss_literal")) {
      fState = LITERAL;
    } else if (contentType.equals("__pss_expansion")) {
      // Resuming at the partition start makes the first three characters read as the opening
      // quotes again.
      fState = EXPANSION_LITERAL_START;
    } else if (contentType.equals("__pss_escaped_id")) {
      fState = ESCAPED_ID;
    } else if (contentType.equals("__pss_sl_comment")) {
      fState = SL_COMMENT;
    } else {
      // Any other content type, including the multi-line comment type, resumes as a multi-line
      // comment.
      fState = ML_COMMENT;
    }
  }

  /*
   * @see IPartitionTokenScanner#setRange(IDocument, int, int)
   */
  @Override
  public void setRange(IDocument document, int offset, int length) {
    super.setRange(document, offset, length);
    fTokenOffset = offset;
    fTokenLength = 0;
    fState = CODE;
  }

  /*
   * Returns the length of the last token read.
   */
  public int getTokenLength() {
    return fTokenLength;
  }

  public int getTokenOffset() {
    return fTokenOffset;
  }
}
