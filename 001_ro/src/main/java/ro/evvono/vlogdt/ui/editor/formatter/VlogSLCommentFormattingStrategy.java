/*
 * Verilog's single-line comment formatting strategy, adding nothing to the shared base; the
 * constructor simply forwards the source viewer configuration and preferences.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseSLCommentFormattingStrategy;

/**
 * The Vlog single line comments formatting strategy.
 *
 */
public class VlogSLCommentFormattingStrategy extends DVTBaseSLCommentFormattingStrategy {

	public VlogSLCommentFormattingStrategy(DVTSourceViewerConfiguration svv, CFPreferences pref) {
		super(svv, pref);
	}
}
