/*
 * Turns an expansion chunk into a single token that holds the whole chunk text from offset 0,
 * without splitting off whitespace. The token is marked as a line start when the chunk is first in
 * its line or the line info reports blank before it.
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
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

public class PSSExpansionFormattingStrategy extends DVTBaseLiteralFormattingStrategy {

    public PSSExpansionFormattingStrategy(PSSSourceViewerConfiguration configuration, CFPreferences formatPreferences) {
        super(configuration, formatPreferences);
    }

    @Override
    protected List<CFToken> tokenizeChunk(CFModel model, CFChunk chunk) {
        List<CFToken> result = new ArrayList<CFToken>();

        CFLineInfo lineInfo = chunk.getLineInfo();

        // Without line info the line-start flag cannot be computed, so the chunk produces no
        // tokens.
        if (lineInfo == null) {
            return result;
        }

        // create the literal token
        CFToken literalToken = new CFToken(chunk, 10, chunk.getText(), 0,
                chunk.isFirstInLine() || lineInfo.isBlankBefore(chunk));
        result.add(literalToken);

        return result;
    }

}
