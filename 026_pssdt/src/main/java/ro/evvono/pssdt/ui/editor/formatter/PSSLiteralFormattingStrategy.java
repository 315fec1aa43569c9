/*
 * Uses the base literal strategy unchanged and only binds it to the PSS viewer configuration and
 * formatting preferences through the constructor.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

public class PSSLiteralFormattingStrategy extends DVTBaseLiteralFormattingStrategy {

    public PSSLiteralFormattingStrategy(PSSSourceViewerConfiguration configuration, CFPreferences formatPreferences) {
        super(configuration, formatPreferences);
    }

}
