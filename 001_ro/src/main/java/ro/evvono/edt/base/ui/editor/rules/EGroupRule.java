package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * Rule for <'signame<0|1|'b1|'b0|..'>
 *
 */
public class EGroupRule implements IRule
{
  /**
   * The token to be returned when this rule is successful.
   */
  private IToken successToken;
  /**
   * Count of characters consumed by the current evaluate call, so a failed match can rewind
   * exactly that many.
   */
  private int scanLength = 0;

  /**
   * Creates a rule which, if the specified sequence is detected, will return the specified token.
   * 
   * @param successToken The token to be returned on success
   */
  public EGroupRule(IToken successToken) {
     Assert.isNotNull(successToken);
     Assert.isTrue(!successToken.isUndefined());

    this.successToken = successToken;
  }


  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    int c, s;
    c = scanner.read(); scanLength = 1;
    if ((char)c == '<') {
      do {
        scanLength++;
        s = scanner.read();
      } while (s != ICharacterScanner.EOF && (Character.isJavaIdentifierPart((char)s) || (char)s == '\'' || (char)s == '|'));
      if ((char)s == '>') {
        return successToken;
      } else {
        ((DVTBaseScanner)scanner).unreadChars(scanLength);
        return Token.UNDEFINED;
      }
    } else {
      scanner.unread();
      return Token.UNDEFINED;
    }
  }

}
