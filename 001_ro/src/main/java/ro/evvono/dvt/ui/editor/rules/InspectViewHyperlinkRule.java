package ro.evvono.dvt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * In the inspect view, marks the inline links of a comment ({@literal {@link name}}) with the
 * hyperlink token, when hyperlinks are enabled. An unclosed link is left to the other rules.
 */
public class InspectViewHyperlinkRule implements IRule {

  private static final String LINK_START = "{@link";

  private IToken hyperlinkToken;

  private boolean enabled;

  public InspectViewHyperlinkRule(IToken hyperlink, boolean enabled) {

    Assert.isNotNull(hyperlink);

    this.hyperlinkToken = hyperlink;

    this.enabled = enabled;
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    // On a mismatch readSequence has already given back what it read, so nothing more is unread
    // here.
    if (!enabled || !RuleUtils.readSequence(scanner, LINK_START)) {
      return Token.UNDEFINED;
    }
    // count covers every read after the link start, the one that ended the loop included, even an
    // EOF read, so the unreads below leave the scanner where it began. For "{@link Foo" and a
    // newline, count is 4 and 10 characters are given back.
    int count = 0;
    int c = scanner.read();
    count++;
    while (c != ICharacterScanner.EOF && c != '}' && c != '\n' && c != '\r') {
      c = scanner.read();
      count++;
    }
    // A link ends at the first '}' on the same line; the token spans from the link start through
    // that brace.
    if (c == '}') {
      return hyperlinkToken;
    }
    // No closing brace on the line: give back everything read, the link start included.
    for (int i = 0; i < count + LINK_START.length(); i++) {
      scanner.unread();
    }
    return Token.UNDEFINED;
  }
}
