/*
 * Computes the indent of a single-line comment line from line start offsets, aligning a line that
 * starts with a closing brace to the previous content line.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseSLCommentFormattingStrategy;

public class ESLCommentFormattingStrategy extends DVTBaseSLCommentFormattingStrategy {
	public ESLCommentFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences prefs) {
		super(configuration, prefs);
	}

	@Override
	protected int getIndentForLine(CFModel model, int i) {
		CFLineInfo currLI = model.getLineInfo(i);
		if (currLI != null) {
			int indent = 0;
			// Only lines starting with '}' look back: if the previous content line starts at 4 and
			// ends with '{', an indent size of 4 gives 8, otherwise 4.
			if (currLI.startsWith('}')) {
				CFLineInfo prevLI = model.findPreviousContentLine(i);
				if (prevLI != null) {
					if (prevLI.endsWith('{')) {
						indent = preferences.getIndentSize() + prevLI.getStartOffset();
					} else {
						indent = prevLI.getStartOffset();
					}
				} else {
					// With no previous content line, the line keeps its own start offset; with no
					// line info at all, the indent is 0.
					indent = currLI.getStartOffset();
				}
			} else {
				indent = currLI.getStartOffset();
			}
			return indent;
		}
		return 0;
	}
}
