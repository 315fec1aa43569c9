/*
 * Verilog's literal formatting strategy: it adds no behavior of its own and passes the source
 * viewer configuration and preferences unchanged to the shared base strategy.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

/**
 * The Vlog literals formatting strategy.
 *
 */
public class VlogLiteralFormattingStrategy extends DVTBaseLiteralFormattingStrategy {

	public VlogLiteralFormattingStrategy(VlogSourceViewerConfiguration svv, CFPreferences pref) {
		super(svv, pref);
	}
}
