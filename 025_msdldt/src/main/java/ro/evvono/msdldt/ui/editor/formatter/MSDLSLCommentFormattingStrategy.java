package ro.evvono.msdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseSLCommentFormattingStrategy;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

/**
 * To customize the subclass for MSDL
 * Strategy for formatting MSDL SL comments
 */
public class MSDLSLCommentFormattingStrategy extends DVTBaseSLCommentFormattingStrategy {
	
	/**
	 * Adds nothing to the base single-line comment strategy; it exists so MSDL has its own type.
	 */
	public MSDLSLCommentFormattingStrategy(
			MSDLSourceViewerConfiguration svc,
			CFPreferences formatPreferences) {
		super(svc, formatPreferences);
	}
}
