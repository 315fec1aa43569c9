/*
 * Splits a literal chunk into at most two tokens: the literal text as type 10 and, if present, its
 * trailing whitespace as type 3, the value CFChunkTokenizerBaseState uses for whitespace. The end
 * column counts every character of the chunk.
 */
package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.utils.DVTStringBuilder;

public abstract class DVTBaseLiteralFormattingStrategy extends DVTBaseFormattingStrategy {

	public DVTBaseLiteralFormattingStrategy(DVTSourceViewerConfiguration svc,
			CFPreferences preferences) {

		super(svc, preferences, 2);

	}

	@Override
	public Set<String> getContentTypes() {
		return null;
	}

	@Override
	public Set<String> getPartitionTypes() {
		return null;
	}


	@Override
	public int getEndColumn(CFChunk c, int startColumn) {
		// For example, a six-character chunk starting at column 4 ends at column 10.
		return startColumn + c.getTextLength();
	}

	@Override
	protected List<CFToken> tokenizeChunk(CFModel model, CFChunk chunk) {
		List<CFToken> result = new ArrayList<CFToken>();

		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return result;
		}

		DVTStringBuilder tail = new DVTStringBuilder();
		String t = chunk.getText();
		char c;
		int i;

		// collect the trailing whitespace, which becomes a separate token
		for (i = t.length() - 1; i >= 0; i--) {
			c = t.charAt(i);
			if (Character.isWhitespace(c) == false) {
				break;
			} else {
				// Prepending keeps the whitespace in document order while the scan runs backwards.
				tail.prepend(c);

			}
		}

		// For "abc  " the scan stops at i = 2, giving "abc" at offset 0 and "  " at offset 3. An
		// all-whitespace chunk gives an empty first token and the tail at offset 0.
		result.add(new CFToken(chunk, 10, chunk.getText()
				.substring(0, t.length() - tail.getCharCount()), 0,
				chunk.isExpandable() || lineInfo.isBlankBefore(chunk)));
		if (tail.getCharCount() != 0) {
			result.add(new CFToken(chunk, 3, tail
					.toString(), i + 1, false));
		}

		return result;
	}

}
