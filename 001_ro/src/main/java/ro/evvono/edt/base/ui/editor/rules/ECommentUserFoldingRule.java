/*
 * Recognizes user folding markers in comments: brace runs that are exactly {{, {{{, }} or }}}, and
 * the words #region and #endregion. When folding is allowed, a match adds a one-character
 * DVTFoldingPosition at the marker's last character to the "__dvt_folding_position" category, if
 * that category exists and no position is already there, and then returns the token. A
 * non-matching run is unread. Documents with maxLines or more lines are skipped before any
 * character is read.
 */
package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.edt.base.ui.editor.ECommentScanner;

/**
 * This rule matches user folding markers ({{, {{{, }}, }}}, #region, #endregion) and adds folding
 * positions to the document.
 * 
 */
public class ECommentUserFoldingRule implements IRule {

  private IToken token;
  private StringBuilder buffer = new StringBuilder();
  /**
   * Line limit for documents that get markers; evaluate also turns folding off when it is zero.
   */
  private int maxLines;

  public ECommentUserFoldingRule(IToken token, int maxLines) {
    Assert.isNotNull(token);
    this.token = token;
    this.maxLines = maxLines;
  }

  public IToken matchFolding(ECommentScanner scanner, boolean allowFolding) {
    IDocument document;
    try {
      document = scanner.getDocument();
      int numberOfLinesInDocument = document.getNumberOfLines();
      // allow too big files to open, just do not allow folding
      if (numberOfLinesInDocument >= maxLines) {
    	  return Token.UNDEFINED;
      }

      int c = scanner.read();
      if (c == '{' || c == '}') {
        boolean closed = false;
        boolean open = false;
        buffer.setLength(0);
        do {
          buffer.append((char) c);
          c = scanner.read();
        } while (c != ICharacterScanner.EOF && (c == '{' || c == '}'));
        scanner.unread();
        String buf = buffer.toString();
        if (buf.equals("{{{") || buf.equals("{{")) {
          open = true;
        }

        if (buf.equals("}}}") || buf.equals("}}")) {
          closed = true;
        }
        // folding disabled or no marker
        if (!allowFolding || (!open && !closed)) {
          // Every collected brace is unread, so this rule consumes nothing.
          scanner.unreadChars(buffer.length());
          return Token.UNDEFINED;
        }

        // This is the marker's last character: reading "{{{" from offset 20 and unreading the
        // terminator leaves the offset at 23, which gives 22.
        int offsetInDoc = scanner.getOffset() - 1;
        // add the position to document
        if (document.containsPositionCategory("__dvt_folding_position")) {
          // Rescanning the same text would otherwise add a duplicate position at this offset.
          if (!document.containsPosition("__dvt_folding_position",
              offsetInDoc, 1)) {
            DVTFoldingPosition position =
                new DVTFoldingPosition(offsetInDoc, 1, DVTFoldingPosition.Type.USERDEF_BRACKET, open
                    ? DVTFoldingPosition.SubType.START : DVTFoldingPosition.SubType.END);
            document.addPosition("__dvt_folding_position", position);
          }
        }
        return token;
      } else if (c == '#') {
        boolean isBegin = false;
        boolean isEnd = false;
        buffer.setLength(0);

        do {
          buffer.append((char) c);
          c = scanner.read();
        } while (c != ICharacterScanner.EOF && (c == 'e' || c == 'g' || c == 'i' || c == 'o'
            || c == 'n' || c == 'd' || c == 'r'));
        scanner.unread();
        String buf = buffer.toString();
        if (buf.equals("#region")) {
          isBegin = true;
        }
        if (buf.equals("#endregion")) {
          isEnd = true;
        }
        if (!allowFolding || (!isBegin && !isEnd)) {
          scanner.unreadChars(buffer.length());
          return Token.UNDEFINED;
        }

        int offsetInDoc = scanner.getOffset() - 1;
        // add the position to document
        if (document.containsPositionCategory("__dvt_folding_position")) {
          if (!document.containsPosition("__dvt_folding_position",
              offsetInDoc, 1)) {
            DVTFoldingPosition position =
                new DVTFoldingPosition(offsetInDoc, 1, DVTFoldingPosition.Type.USERDEF_REGION,
                    isBegin ? DVTFoldingPosition.SubType.START : DVTFoldingPosition.SubType.END);
            document.addPosition("__dvt_folding_position", position);
          }
        }
        return token;
      } else {
        // A first character that is neither a brace nor '#' is returned to the scanner.
        scanner.unread();
      }

    } catch (Exception e) {
      // we don't do anything here
    }
    // Reached after a non-marker first character, after the line-limit check, or when any
    // exception from the document calls is caught above.
    return Token.UNDEFINED;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner)
   */
  public IToken evaluate(ICharacterScanner scanner) {
    // A maxLines of zero is passed on as folding disabled.
    return matchFolding((ECommentScanner) scanner, maxLines == 0 ? false : true);
  }

	/**
	 * The new limit applies from the next evaluate call.
	 */
	public void setMaxLines(int maxLines) {
		this.maxLines=maxLines;
	}

}
