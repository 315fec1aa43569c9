package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

/**
 * The formatting strategy for string literals used by
 * {@link VhdlContentFormatter}.
 *
 * @see VhdlContentFormatter
 */
public class VhdlLiteralFormattingStrategy extends DVTBaseLiteralFormattingStrategy {


	/**
	 * The constructor of the class.
	 *
	 * @param sourceViewer The source viewer configuration.
	 * @param preferences The formatting preferences.
	 */
	public VhdlLiteralFormattingStrategy(VhdlSourceViewerConfiguration sourceViewer, CFPreferences preferences) {
		// Adds no VHDL-specific behaviour; string literal handling is entirely inherited.
		super(sourceViewer, preferences);
	}
}
