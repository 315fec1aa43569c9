package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.rules.CommentTaskRule;

/**
 * A rule that matches task tags and macro expansion markers in comments.
 * 
 */
public class ECommentTaskRule extends CommentTaskRule {

  /** 
   * Instantiates a new comment task rule.
   *
   * @param taskToken the task token
   * @param defaultToken the default token
   * @param caseSensitive a task highlighted case sensitive if true
   */
  public ECommentTaskRule(IToken taskToken, IToken defaultToken, boolean caseSensitive) {
    super(taskToken, defaultToken, caseSensitive);
  }
  
  public IToken matchTaskTag(DVTBaseScanner scanner, boolean enabled) {
      int c = scanner.read();
      // This is a document offset, not a column: after the first read, the offset points past that
      // character, so reading at offset 10 gives 11 - 1 = 10.
      int startColumn = scanner.getOffset() - 1;
      //also there might be start/end/original word
      if ((Character.isJavaIdentifierPart((char) c) || c == '@')) {
          fBuffer.setLength(0);
          // '@' is accepted only as the first character, because the loop continues on identifier
          // parts alone.
          do {
              fBuffer.append((char) c);
              c = scanner.read();
          } while (c != ICharacterScanner.EOF && Character.isJavaIdentifierPart((char) c));
          // The loop stops one character past the word, on the terminator or EOF, so that
          // character is unread.
          scanner.unread();

          String word = fBuffer.toString();
          // get information
          if (word.equals("@DVT_EXPAND_MACRO_INLINE_START")) {
              addPosition(scanner.getDocument(), DVTFoldingPosition.Type.MACRO_EXPANSION, DVTFoldingPosition.SubType.START, startColumn, fBuffer.length());
              return fPragmaToken;
          } else if (word.equals("@DVT_EXPAND_MACRO_INLINE_ORIGINAL")) {
              addPosition(scanner.getDocument(), DVTFoldingPosition.Type.MACRO_EXPANSION, DVTFoldingPosition.SubType.ORIGINAL, startColumn, fBuffer.length());
              return fPragmaToken;
          } else if (word.equals("@DVT_EXPAND_MACRO_INLINE_END")) {
              addPosition(scanner.getDocument(), DVTFoldingPosition.Type.MACRO_EXPANSION, DVTFoldingPosition.SubType.END, startColumn, fBuffer.length());
              return fPragmaToken;
          }
          // In case-insensitive mode the lowercased word is looked up, so only lowercase entries
          // in fWords can match there.
          if (fCaseSensitive && fWords.contains(word)) {
              return fDefaultToken;
          } else if (!fCaseSensitive && fWords.contains(word.toLowerCase())) {
              return fDefaultToken;
          }
          // The whole word is unread, so other rules can retry from the word's first character.
          scanner.unreadChars(fBuffer.length());
          return Token.UNDEFINED;
      }

      scanner.unread();
      return Token.UNDEFINED;
  }

  @Override 
  public IToken evaluate(ICharacterScanner scanner) {
    return matchTaskTag((DVTBaseScanner) scanner, fEnable);
  }
}
