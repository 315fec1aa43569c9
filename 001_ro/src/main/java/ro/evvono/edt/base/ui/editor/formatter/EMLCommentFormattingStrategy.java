/*
 * Multi-line comment formatting strategy that passes its configuration and preferences to its base
 * class and reports itself disabled by always returning false from isEnabled.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseMLCommentFormattingStrategy;

public class EMLCommentFormattingStrategy extends DVTBaseMLCommentFormattingStrategy {
	public EMLCommentFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences prefs) {
		super(configuration, prefs);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
