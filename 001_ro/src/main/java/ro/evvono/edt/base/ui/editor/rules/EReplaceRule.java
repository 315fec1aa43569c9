package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule for replacement variables $name
 *
 */
public class EReplaceRule implements IRule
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
  public EReplaceRule(IToken successToken) {
     Assert.isNotNull(successToken);
     Assert.isTrue(!successToken.isUndefined());

    this.successToken = successToken;
  }

  @Override
	public IToken evaluate(ICharacterScanner scanner) {
    int c;

    // A lone '$' still succeeds as an empty variable name.
    if (( ((char)scanner.read()) == '$')) {
      do {
        c = scanner.read();
      } while (c != ICharacterScanner.EOF  &&  
               Character.isJavaIdentifierPart((char)c)
      );
      // The first character that is not an identifier part is given back. The token ends before
      // it.
      scanner.unread();
      return successToken;
    } else {
      scanner.unread();
      return Token.UNDEFINED;
    }
	}
}
