/*
 * Uses the base multiline comment strategy with the PSS configuration. The only change is that
 * incrMLCommentIndent returns true, which turns on the base strategy's extra indentation for
 * multiline comments.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseMLCommentFormattingStrategy;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

public class PSSMLCommentFormattingStrategy extends DVTBaseMLCommentFormattingStrategy {

    public PSSMLCommentFormattingStrategy(PSSSourceViewerConfiguration configuration, CFPreferences formatPreferences) {
        super(configuration, formatPreferences);
    }

    @Override
    public boolean incrMLCommentIndent() {
        return true;
    }

}
