package ro.evvono.dvt.ui.editor.formatter.strategies;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;

/**
 * Base of the comment strategies: comments are not split into words and not re-indented by the
 * code rules.
 */
public abstract class DVTBaseCommentFormattingStrategy extends DVTBaseFormattingStrategy
{
	/**
	 * The kind picks the comment flavour; isMultiline is true only for KIND_ML_COMMENT.
	 */
	protected DVTBaseCommentFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences preferences, int kind)
	{
		super(configuration, preferences, kind);
	}
}
