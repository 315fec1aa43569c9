package ro.evvono.dvt.ui.editor.rules;

import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Marks the documentation tags of a comment (@param, @return, @brief...) with the javadoc tags
 * token. Other words starting with '@' are given back, so that the pragma rules can match them.
 */
public class JavadocTagsRule implements IRule {

  private static final Set<String> TAGS = Set.of("@author", "@brief", "@deprecated", "@details", "@exception",
      "@link", "@note", "@param", "@return", "@returns", "@see", "@since", "@throws", "@todo", "@version");

  private IToken tagToken;
  /**
   * Reused by every evaluation of this rule and cleared before each word, so one instance must not
   * scan from two threads at once.
   */
  private StringBuilder sb = new StringBuilder();

  private boolean enabled;

  public JavadocTagsRule(IToken tag, boolean enabled) {

    Assert.isNotNull(tag);

    this.tagToken = tag;

    this.enabled = enabled;
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    int c = scanner.read();
    if (c != '@') {
      scanner.unread();
      return Token.UNDEFINED;
    }

    sb.setLength(0);
    // Collects the '@' and the identifier characters after it; for "@param x" the word is "@param"
    // and the space stops the loop.
    do {
      sb.append((char) c);
      c = scanner.read();
    } while (c != ICharacterScanner.EOF && Character.isJavaIdentifierPart((char) c));
    // Gives back the character that stopped the loop.
    scanner.unread();

    // The enabled flag (whether tags are clickable) does not change the token.
    if (TAGS.contains(sb.toString())) {
      return tagToken;
    }
    for (int i = 0; i < sb.length(); i++) {
      scanner.unread();
    }
    return Token.UNDEFINED;
  }
}
