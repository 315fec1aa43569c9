/*
 * Splits an escaped-identifier chunk into one identifier token and, if trailing whitespace
 * remains, one whitespace token placed right after it. The first space of the trailing run stays
 * in the identifier token. A chunk without line info yields no tokens.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

public class PSSEscapedIDFormattingStrategy extends DVTBaseLiteralFormattingStrategy {

    public PSSEscapedIDFormattingStrategy(PSSSourceViewerConfiguration configuration, CFPreferences formatPreferences) {
        super(configuration, formatPreferences);
    }

    @Override
    protected List<CFToken> tokenizeChunk(CFModel model, CFChunk chunk) {
        List<CFToken> result = new ArrayList<CFToken>();
        CFLineInfo lineInfo = chunk.getLineInfo();
        // The line info is needed below to decide whether the token starts its line, so without it
        // the result is empty.
        if (lineInfo == null) {
            return result;
        }

        // check for trailing whitespace
        DVTStringBuilder trailingWS = new DVTStringBuilder();
        String chunkValue = chunk.getText();
        char c;
        int trailingWSOffset;
        // Walks backward from the last character, prepending each whitespace character so the run
        // keeps its order. An all-whitespace chunk ends the loop at -1 with the whole text
        // collected.
        for (trailingWSOffset = chunkValue.length() - 1; trailingWSOffset >= 0; trailingWSOffset--) {
            c = chunkValue.charAt(trailingWSOffset);
            if (!Character.isWhitespace(c)) {
                break;
            }
            trailingWS.prepend(c);
        }
        // Drops one leading space from the run, which makes literalLength below include it. For
        // "\a" followed by three spaces (length 5), the run becomes two spaces, the literal is "\a
        // " with length 3, and the whitespace token is two spaces at offset 3. A run starting with
        // a tab is left whole.
        if (trailingWS.getCharCount() != 0 && trailingWS.getFirstChar() == ' ') {
            trailingWS.removeFirstChar();
        }

        // create the literal token
        int literalLength = chunkValue.length() - trailingWS.getCharCount();
        // The last argument is true when the chunk is first in its line or the line info reports
        // blank before it.
        CFToken literalToken = new CFToken(chunk, 20, chunk.getText().substring(0, literalLength),
                0, chunk.isFirstInLine() || lineInfo.isBlankBefore(chunk));
        result.add(literalToken);

        // create the WS token consisting of the trailing whitespace of the literal
        if (trailingWS.getCharCount() != 0) {
            // The whitespace token starts right after the end of the literal token.
            CFToken wsToken = new CFToken(chunk, 3, trailingWS.toString(), literalLength, false);
            result.add(wsToken);
        }

        return result;
    }

}
