/*
 * Verilog's multi-line comment formatting strategy. The constructor hands its configuration and
 * preferences to the shared base strategy, and the one override reports that indentation styles
 * are supported.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseMLCommentFormattingStrategy;

/**
 * The Vlog multiline comments formatting strategy.
 *
 */
public class VlogMLCommentFormattingStrategy extends DVTBaseMLCommentFormattingStrategy {

	public VlogMLCommentFormattingStrategy(DVTSourceViewerConfiguration svv, CFPreferences pref) {
		super(svv, pref);
	}

	/**
	 * Returns a constant, so Verilog multi-line comments always report support for indentation
	 * styles.
	 */
	@Override
	public boolean supportsIndentationStyles() {
		return true;
	}
}
