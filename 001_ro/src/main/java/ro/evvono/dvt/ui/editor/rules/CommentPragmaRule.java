package ro.evvono.dvt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

public class CommentPragmaRule implements IRule, IPropertyChangeListener {

  private IToken pragmaToken;
  private StringBuilder sb = new StringBuilder();

  private boolean enabled;

  public CommentPragmaRule(IToken pragma, boolean enabled) {

    Assert.isNotNull(pragma);

    this.pragmaToken = pragma;

    this.enabled = enabled;
  }

  public IToken scanPragma(DVTBaseScanner scanner, boolean isPragmaTokenEnabled) {

    int c = scanner.read();

    // PRAGMAS
    if (c != '@') {
      scanner.unread();
      return Token.UNDEFINED;
    }

    sb.setLength(0);
    do {
      sb.append((char) c);
      c = scanner.read();
    } while (c != ICharacterScanner.EOF && (Character.isJavaIdentifierPart((char) c) || c == '_' || c == '@' || c == ':'));

    // Steps back over the character that ended the word so it stays for the next rule; for
    // example, "@args," stops at ',' and returns the token with ',' still unread.
    scanner.unread();
    String potentialPragma = sb.toString();

    // Matching is whole-word equality: "@inputs" is read in full and matches nothing, even though
    // it begins with "@input".
    if (potentialPragma.equals("@formatter:on")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@formatter:off")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@formatter:skip")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@WAVEDROM_START")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@WAVEDROM_END")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@WAVEDROM_FILE")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@MERMAID_START")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@MERMAID_END")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@DVT_DIAGRAM_START")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@DVT_DIAGRAM_END")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@program")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@args")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@output_file")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@input_file")) {
      return pragmaToken;
    } else if(potentialPragma.equals("@input")) {
      return pragmaToken;
    } else if (potentialPragma.equals("@replace_params")) {
      return pragmaToken;
    } else {
      // unread the pragma if it is unknown
      scanner.unreadChars(sb.length());
      return Token.UNDEFINED;
    }

  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    return scanPragma((DVTBaseScanner) scanner, enabled);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
  }
}
