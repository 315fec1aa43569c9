/*
 * Literal formatting strategy with no behaviour of its own; it only passes its configuration and
 * preferences to DVTBaseLiteralFormattingStrategy.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;

public class ELiteralFormattingStrategy extends DVTBaseLiteralFormattingStrategy {
	public ELiteralFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences prefs) {
		super(configuration, prefs);
	}

}
