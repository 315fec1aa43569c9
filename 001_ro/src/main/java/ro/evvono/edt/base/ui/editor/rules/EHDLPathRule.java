/*
 * Matches a path written between single quotes and returns the success token once the closing
 * quote is read. evaluate takes the opening quote, refusing it when an identifier character stands
 * right before it, and scanPath then consumes path characters; with resume set, scanPath starts at
 * the current position and no quote is read. On failure scanPath undoes its own reads and evaluate
 * undoes the opening quote.
 */
package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

public class EHDLPathRule implements IPredicateRule
{
  /**
   * The token to be returned when this rule is successful.
   */
  private IToken successToken;

  /**
   * Creates a rule which, if the specified sequence is detected, will return the specified token.
   *
   * @param successToken The token to be returned on success
   */
  public EHDLPathRule(IToken successToken) {
    Assert.isNotNull(successToken);
    this.successToken = successToken;
  }


  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    return evaluate(scanner, false);
  }


  private boolean scanPath(ICharacterScanner scanner) {
    int f = 0, c;
    while ( (c = scanner.read()) != ICharacterScanner.EOF) {
      // f counts every character read, including the one that ends the scan, so all of them are
      // unread; a read that returns EOF is not counted, so one more is undone for it.
      f++;
      if (c == '\'') {
        return true;
      }
      if (c == '\'' || c == '$' || c == '(' || c == ')' ||
          c >= '.' && c <= ':' || // ./:0-9
          c >= '@' && c <= '[' || // @A-Z[
          c >= ']' && c <= '~'    // ]a-z{|}~
      ) {
        continue;
      } else {
        break;
      }
    }
    ((DVTBaseScanner)scanner).unreadChars(c == ICharacterScanner.EOF ? f + 1 : f);
    return false;
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner, boolean resume) {
    char c = ' ';

    if (resume) {
      if (scanPath(scanner)) {
        return successToken;
      }
    } else {
      c = (char) scanner.read();
      if (c == '\'') {
        DVTBaseScanner bs = (DVTBaseScanner) scanner;
        try {
          int offset = bs.getOffset();
          // offset - 2 is the character before the quote just read; for a quote at the document
          // start the lookup fails, the exception is ignored and scanning goes on.
          char c2 = bs.getDocument().getChar(offset - 2);
          if (Character.isJavaIdentifierPart(c2)) {
            scanner.unread(); return Token.UNDEFINED;
          }
        } catch (BadLocationException e) {
        }

        if (scanPath(scanner)) {
          return successToken;
        }
      }
    }

    if (!resume) {
      scanner.unread();
    }
    return Token.UNDEFINED;
  }

  @Override
  public IToken getSuccessToken() {
    return successToken;
  }

}
