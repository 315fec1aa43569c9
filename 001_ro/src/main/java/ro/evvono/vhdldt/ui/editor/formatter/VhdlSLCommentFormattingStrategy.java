package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseSLCommentFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

/**
 * The formatting strategy for single line content (e.g. sl comments and
 * psl code) used by {@link VhdlContentFormatter}.
 * 
 * @see VhdlContentFormatter
 */
public class VhdlSLCommentFormattingStrategy extends DVTBaseSLCommentFormattingStrategy {

	/**
	 * The constructor of the class.
	 * 
	 * @param sourceViewer
	 *            The source viewer configuration.
	 * @param preferences
	 *            The formatting preferences.
	 */
	public VhdlSLCommentFormattingStrategy(VhdlSourceViewerConfiguration sourceViewer, CFPreferences preferences) {
		// Serves both single-line comments and PSL code, since both partitions map to the
		// single-line comment state.
		super(sourceViewer, preferences);
	}
}
