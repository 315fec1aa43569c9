/*
 * MSDL literal strategy with no behavior of its own; it only narrows the constructor to take the
 * MSDL source viewer configuration.
 */
package ro.evvono.msdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

/**
 * Base strategy for formatting MSDLDT literals
 */
public class MSDLLiteralFormattingStrategy extends DVTBaseLiteralFormattingStrategy {
	
	public MSDLLiteralFormattingStrategy(
			MSDLSourceViewerConfiguration svc,
			CFPreferences formatPreferences) {
		super(svc, formatPreferences);
	}
}
