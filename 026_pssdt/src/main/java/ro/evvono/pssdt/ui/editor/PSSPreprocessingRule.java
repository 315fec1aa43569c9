package ro.evvono.pssdt.ui.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * Matches a '#' followed by a run of non-whitespace characters, as a preprocessing directive word.
 */
public class PSSPreprocessingRule implements IRule {

  private IToken fDefaultToken;

  /**
   * Create a new pss preprocessing rule.
   * 
   * @param defaultToken
   *          the token to return for recognised words; must not be
   *          <code>null</code>
   */
  public PSSPreprocessingRule(IToken defaultToken) {
    Assert.isNotNull(defaultToken);
    fDefaultToken = defaultToken;
  }

  /*
   * @see IRule#evaluate(ICharacterScanner)
   */
  @Override
  public IToken evaluate(ICharacterScanner scanner) {

    // starting to read
    int nextChar = scanner.read();
    // A lone '#' followed directly by whitespace or EOF stays UNDEFINED; fDefaultToken needs at
    // least one character after the '#'.
    IToken returnToken = Token.UNDEFINED;
    if (nextChar == '#') {
      nextChar = scanner.read();
      // iteratively interpret the rest of the word
      while (!Character.isWhitespace(nextChar) && nextChar != ICharacterScanner.EOF) {
        
        nextChar = scanner.read();
        returnToken = fDefaultToken;
      }
    }
    // give back the last character read
    ((DVTBaseScanner) scanner).unread();

    return returnToken;
  }
}
