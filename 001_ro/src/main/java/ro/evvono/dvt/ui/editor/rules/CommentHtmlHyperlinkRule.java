package ro.evvono.dvt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Marks web links written in comments (http://, https://, file:// or www. up to the next
 * whitespace) with the hyperlink token, when hyperlinks are enabled.
 */
public class CommentHtmlHyperlinkRule implements IRule {

  private static final String[] PREFIXES = { "http://", "https://", "file://", "www." };

  private IToken hyperlinkToken;

  private boolean enabled;

  public CommentHtmlHyperlinkRule(IToken hyperlink, boolean enabled) {

    Assert.isNotNull(hyperlink);

    this.hyperlinkToken = hyperlink;

    this.enabled = enabled;
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    // When disabled, the rule consumes nothing and never matches.
    if (!enabled) {
      return Token.UNDEFINED;
    }
    for (String prefix : PREFIXES) {
      if (RuleUtils.readSequence(scanner, prefix)) {
        // The link runs to the next whitespace or the end of input, so trailing punctuation such
        // as a closing bracket becomes part of it.
        int c = scanner.read();
        while (c != ICharacterScanner.EOF && !Character.isWhitespace((char) c)) {
          c = scanner.read();
        }
        // Gives back the whitespace or EOF that ended the link.
        scanner.unread();
        return hyperlinkToken;
      }
    }
    return Token.UNDEFINED;
  }
}
