package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * Rule for open snippet <'macro_name()'>
 *
 */
public class EOpenRule implements IRule
{
  /**
   * The token to be returned when this rule is successful.
   */
  private IToken successToken;

  /**
   * Counts the characters read so that a failed match can rewind them.
   */
  private int scanLength = 0;

  /**
   * Creates a rule which, if the specified sequence is detected, will return the specified token.
   *
   * @param successToken The token to be returned on success
   */
  public EOpenRule(IToken successToken) {
     Assert.isNotNull(successToken);
     Assert.isTrue(!successToken.isUndefined());
     this.successToken = successToken;
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    return evaluateOpen((DVTBaseScanner)scanner);
  }

  private IToken evaluateOpen(DVTBaseScanner scanner) {
    int c;

    c = scanner.read(); scanLength = 1;

    if ((char)c == '<') {
        scanLength++;
        if ((char)scanner.read() == '\'') {
          // After "<'" the column is 2 only when the pair starts the line, so the snippet opener
          // is recognised at line start only.
          if (scanner.getColumn() == 2) {
            return successToken;
          } else {
            scanner.unreadChars(scanLength);
            return Token.UNDEFINED;
          }
        } else {
            scanner.unreadChars(scanLength);
            return Token.UNDEFINED;
        }
    } else {
        scanner.unread();
        return Token.UNDEFINED;
    }
  }
}
