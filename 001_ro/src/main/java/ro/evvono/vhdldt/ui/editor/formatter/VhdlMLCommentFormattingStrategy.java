package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseMLCommentFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

/**
 * The formatting strategy for multi-line comments used by
 * {@link VhdlContentFormatter}.
 *
 * @see VhdlContentFormatter
 */
public class VhdlMLCommentFormattingStrategy extends DVTBaseMLCommentFormattingStrategy {

	/**
	 * The constructor of the class.
	 *
	 * @param sourceViewer The source viewer configuration.
	 * @param preferences The formatting preferences.
	 */
	public VhdlMLCommentFormattingStrategy(VhdlSourceViewerConfiguration sourceViewer, CFPreferences preferences) {
		super(sourceViewer, preferences);
	}
	
	@Override
	public boolean isMultiline() {
		return true;
	}
}
