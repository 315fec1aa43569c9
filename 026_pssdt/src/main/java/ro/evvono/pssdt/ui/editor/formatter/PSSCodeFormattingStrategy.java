/*
 * Adjusts the shared code formatting strategy for PSS. Words may contain identifier characters,
 * apostrophes and dots. Whitespace is allowed on both sides of every token, and no token text
 * counts as a prefix match. fixWhitespaceAfterCodeMarkerInExpansion queues one space before a
 * token that follows a chunk tagged codeMarkerInExpansion.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

public class PSSCodeFormattingStrategy extends DVTBaseCodeFormattingStrategy {

    public PSSCodeFormattingStrategy(PSSSourceViewerConfiguration configuration, CFPreferences formatPreferences) {
        super(configuration, formatPreferences);
    }

    @Override
    public boolean isWordChar(char c, char prevChar, char nextChar, StringBuilder currWord) {
        // Only c is tested; prevChar, nextChar and currWord are ignored. So "a.b" or "'d" stay one
        // word, and digits and '$' count as word characters.
        if (Character.isJavaIdentifierPart(c) || c == '\'' || c == '.') {
            return true;
        }
        return false;
    }

    @Override
    public boolean allowWhitespaceBeforeToken(CFToken token) {
        return true;
    }

    @Override
    public boolean allowWhitespaceAfterToken(CFToken token) {
        return true;
    }

    /**
     * No text is treated as a prefix match.
     */
    @Override
    protected boolean isPrefixMatch(String tokenValue) {
        return false;
    }

    /**
     * Leaves the chunk unchanged for a null token, a chunk without line info, or a whitespace-only
     * token.
     */
    public void fixWhitespaceAfterCodeMarkerInExpansion(CFToken token) {
        if (token == null) {
            return;
        }

        CFChunk chunk = token.getChunk();

        if (chunk == null) {
            return;
        }

        CFLineInfo lineInfo = chunk.getLineInfo();

        if (lineInfo == null) {
            return;
        }

        String tokenValue = token.getText();
        if (tokenValue.trim().isEmpty()) {
            return;
        }

        CFChunk prevChunk = lineInfo.getPreviousChunk(chunk);
        // Three conditions must hold: the previous chunk on the line carries the tag, only
        // whitespace comes before the token in its own chunk, and the token is not at offset 1. A
        // token at offset 1 after a blank prefix already has exactly one character of separation.
        if (prevChunk == null || !prevChunk.hasTag("codeMarkerInExpansion")
                || !chunk.getText().substring(0, token.getOffset()).trim().isEmpty()
                || token.getOffset() == 1) {
            return;
        }

        // The action gets 0, the token offset and a single space. A token at offset 0 therefore
        // gets a space where none existed, and a token at offset 3 gets its three blank characters
        // targeted.
        chunk.addAction(new CFAction(0, token.getOffset(), " ", "add whitespace after"));

    }
}
