package ro.evvono.edt.base.ui.editor.rules;

import java.util.HashSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * Rule for pre-processing directives #ifdef
 *
 */
public class EPreprocessRule implements IRule
{
  /**
   * The token to be returned when this rule is successful.
   */
  private IToken successToken;

  /**
   * Directives recognized by this rule, shared by all instances.
   */
  private static HashSet<String> keywords = new HashSet<String>();
  /**
   * Reused between calls to avoid allocating a new builder per scan. It also makes an instance
   * unsuitable for concurrent scanners.
   */
  private StringBuilder buffer = new StringBuilder();

  /**
   * Creates a rule which, if the specified sequence is detected, will return the specified token.
   *
   * @param keywordList The directives to be detected
   * @param successToken The token to be returned on success
   */
  public EPreprocessRule(String keywordList[], IToken successToken) {
     Assert.isNotNull(successToken);
     Assert.isNotNull(keywordList);

    this.successToken = successToken;
    
    //TODO: same module might use the rule to define different keyword lists. Revisit!
    for (int i=0 ; i<keywordList.length ; i++) {
      // The set is static, so every instance adds to and matches against the union of all keyword
      // lists.
      keywords.add(keywordList[i]);
    }
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner)
  {
    int c;

    c = scanner.read();
    if ((char)c == '#')
    {
      buffer.setLength(0);
      do
      {
          // The leading '#' is stored too, so the keywords must include it, for example "#ifdef".
          buffer.append((char) c);
          c = scanner.read();
      }
      while (c != ICharacterScanner.EOF && Character.isJavaIdentifierPart((char) c));

      // Gives back the character that ended the word, which may be EOF.
      scanner.unread();

      if (keywords.contains(buffer.toString()))
        return successToken;

      ((DVTBaseScanner)scanner).unreadChars(buffer.length());
      return Token.UNDEFINED;
    }
    else
    {
      scanner.unread();
      return Token.UNDEFINED;
    }
  }
}
