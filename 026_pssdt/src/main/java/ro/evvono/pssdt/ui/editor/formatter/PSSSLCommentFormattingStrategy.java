/*
 * Uses the base single-line comment strategy unchanged and only binds it to the PSS viewer
 * configuration and formatting preferences.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseSLCommentFormattingStrategy;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

public class PSSSLCommentFormattingStrategy extends DVTBaseSLCommentFormattingStrategy {

    public PSSSLCommentFormattingStrategy(PSSSourceViewerConfiguration configuration, CFPreferences formatPreferences) {
        super(configuration, formatPreferences);
    }

}
