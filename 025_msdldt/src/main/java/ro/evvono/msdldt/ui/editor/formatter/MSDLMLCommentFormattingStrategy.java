/*
 * MSDL multi-line comment strategy built on the DVT base. It only differs by returning true from
 * incrMLCommentIndent, and its constructor takes the MSDL source viewer configuration.
 */
package ro.evvono.msdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseMLCommentFormattingStrategy;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

/**
 * To customize the subclass for MSDL
 * Strategy for formatting MSDL ML comments
 */
public class MSDLMLCommentFormattingStrategy extends DVTBaseMLCommentFormattingStrategy {
	
	public MSDLMLCommentFormattingStrategy(
			MSDLSourceViewerConfiguration svc,
			CFPreferences formatPreferences) {
		super(svc, formatPreferences);
	}
	
	@Override
	public boolean incrMLCommentIndent() {
		return true;
	}
}
