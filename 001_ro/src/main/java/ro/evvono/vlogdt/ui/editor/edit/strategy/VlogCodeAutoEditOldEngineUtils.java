/*
 * Sorts tokens into opening, closing or one-line-indent keywords. It checks that the token type is
 * 2, then looks up the token text in the keyword sets of the implemented interface. Callers share
 * one instance, created lazily by getInstance.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

public class VlogCodeAutoEditOldEngineUtils extends VlogCodeAutoEditUtils implements VlogAutoEditOldEngineKeywordSets {

    private static VlogCodeAutoEditOldEngineUtils INSTANCE;
    private static final Object LOCK = new Object();

    public static VlogCodeAutoEditOldEngineUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                INSTANCE = new VlogCodeAutoEditOldEngineUtils();
            }
        }
        return INSTANCE;
    }

    public boolean isOpenKeyword(VlogCodeTokenProcessor.Token token) {
        if (token == null) {
            return false;
        }
        // Any token whose type is not 2, and any null token, is never treated as a keyword.
        if (token.getType() != 2) {
            return false;
        }
        return openingKeywords.contains(token.getText());
    }

    public boolean isClosedKeyword(VlogCodeTokenProcessor.Token token, boolean hasSemicolon) {
        if (token == null) {
            return false;
        }
        if (token.getType() != 2) {
            return false;
        }
        final String value = token.getText();
        // Because && binds tighter than ||, a closing keyword always matches, while a
        // while-keyword matches only when hasSemicolon is true.
        if (hasSemicolon && whileKeywords.contains(value) || closingKeywords.contains(value)) {
            return true;
        }
        return false;
    }

    public boolean isOneLineIndentKeyword(VlogCodeTokenProcessor.Token token) {
        if (token == null) {
            return false;
        }
        if (token.getType() != 2) {
            return false;
        }
        return blockKeywords.contains(token.getText());
    }

}
