/*
 * Formats expansion chunks as opaque literals: each chunk becomes one token holding its full text,
 * and an expansion whose trimmed text is exactly "<[]>" counts as empty.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;

public class EExpansionFormattingStrategy extends DVTBaseLiteralFormattingStrategy {
	public EExpansionFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences prefs) {
		super(configuration, prefs);
	}

	@Override
	protected List<CFToken> tokenizeChunk(CFModel model, CFChunk c) {
		List<CFToken> tokens = new ArrayList<>();

		CFLineInfo li = c.getLineInfo();
		// Without line info the chunk yields an empty list, so there is nothing to format.
		if (li == null) {
			return tokens;
		}

		// the whole chunk becomes a single token of kind 10
		tokens.add(new CFToken(c, 10, c.getText(), 0, c.isFirstInLine() || li.isBlankBefore(c)));

		return tokens;
	}

	@Override
	public boolean isEmptyExpansion(String expansion) {
		// Surrounding whitespace is ignored, so "  <[]>\n" is empty but "<[ ]>" is not; the
		// argument must be non-null.
		return "<[]>".equals(expansion.trim());
	}
}
