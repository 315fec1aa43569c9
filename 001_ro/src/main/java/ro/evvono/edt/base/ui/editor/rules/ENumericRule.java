package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * Rule for numbers and ranges
 *
 */
public class ENumericRule implements IRule
{
  /**
   * The token to be returned when this rule is successful.
   */
  private IToken successToken;
  /**
   * Counts the characters read before the one currently held in c. The held character is put back
   * on its own with unread.
   */
  private int scanLength = 0;


  /**
   * Creates a rule which, if the specified sequence is detected, will return the specified token.
   *
   * @param successToken The token to be returned on success
   */
  public ENumericRule(IToken successToken) {
    Assert.isNotNull(successToken);
    this.successToken = successToken;
  }


  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    int c;
    c = scanner.read(); scanLength = 0;
    // An optional leading minus sign is counted so that a failed match rewinds it too.
    if ((char)c == '-') {
      scanLength++;
      c = scanner.read();
    }
    if (Character.isDigit((char)c)) {
      scanLength++;
      c = scanner.read();
      // Letters here cover base markers and hex digits, so for example 8'hFF or 1_000 keep the
      // scan going as one number.
      while (Character.isDigit((char)c) || c == '_' || c == '\'' || // hex, dec, oct, bin, f,e
             c == 'o' || c == 'O' || c == 'x' || c == 'X' || c == 'z' || c == 'Z' || c == 'u' || c == 'U' ||
             c == 'w' || c == 'W' || c == 'l' || c == 'L' || c == 'h' || c == 'H' || c == 'n' || c == 'N' ||
             c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F'
      ) {
        scanLength++;
        c = scanner.read();
      }
      if ((char)c == '.') {
        scanLength++;
        c = scanner.read();
        if (Character.isDigit((char)c)) {
          while (Character.isDigit((char)c) || c == '_') {
            scanLength++;
            c = scanner.read();
          }
          // Gives back the first non-digit after the fraction.
          scanner.unread();
        } else {
          // A '.' followed by a non-digit is not part of the number, so both it and the next
          // character are pushed back.
          scanner.unread();
          scanner.unread();
          scanLength--;
        }
        // An identifier character right after the number rejects the match and rewinds the
        // consumed characters.
        if (Character.isJavaIdentifierPart((char)c)) {
          ((DVTBaseScanner)scanner).unreadChars(scanLength);
          return Token.UNDEFINED;
        }
        return successToken;
      } else {
        // good candidate for number, parse extension as well
        if (c == 'k' || c == 'K' || c == 'm' || c == 'M' || c == 'e' || c == 'E') {
          scanLength++;
          c = scanner.read();
        }
        if (Character.isJavaIdentifierPart((char)c)) {
          ((DVTBaseScanner)scanner).unreadChars(scanLength);
          // The rewind covers the counted characters, and this extra unread covers the held
          // character.
          scanner.unread();
          return Token.UNDEFINED;
        } else {
          scanner.unread();
          return successToken;
        }
      }
    } else {
      ((DVTBaseScanner)scanner).unreadChars(scanLength);
      scanner.unread();
      return Token.UNDEFINED;
    }
  }

}
