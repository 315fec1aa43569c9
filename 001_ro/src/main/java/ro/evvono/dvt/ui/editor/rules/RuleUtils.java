package ro.evvono.dvt.ui.editor.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;

/**
 * Helpers shared by the comment rules.
 */
final class RuleUtils {

  private RuleUtils() {
  }

  /**
   * Reads the given text from the scanner. On a mismatch everything read is given back and false
   * is returned.
   */
  static boolean readSequence(ICharacterScanner scanner, String text) {
    // An empty text matches at once and reads nothing.
    for (int i = 0; i < text.length(); i++) {
      int c = scanner.read();
      if (c != text.charAt(i)) {
        // The character that did not match was read too, so i + 1 characters are given back.
        for (int j = 0; j <= i; j++) {
          scanner.unread();
        }
        return false;
      }
    }
    return true;
  }
}
