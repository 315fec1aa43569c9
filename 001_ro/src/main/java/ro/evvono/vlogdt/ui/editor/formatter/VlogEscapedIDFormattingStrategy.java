/*
 * Splits an escaped-identifier chunk into at most two tokens, the identifier text and its trailing
 * whitespace. The whitespace run is collected backwards from the chunk's end, and a leading space
 * of that run is removed from it so the space stays inside the identifier token, which Verilog
 * needs to end an escaped identifier.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseLiteralFormattingStrategy;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

public class VlogEscapedIDFormattingStrategy extends DVTBaseLiteralFormattingStrategy {

	public VlogEscapedIDFormattingStrategy(VlogSourceViewerConfiguration sourceViewerConfig, CFPreferences preferences) {
		super(sourceViewerConfig, preferences);
	}
	@Override
	protected List<CFToken> tokenizeChunk(CFModel model, CFChunk chunk) {
		List<CFToken> res = new ArrayList<CFToken>();
		CFLineInfo line_info = chunk.getLineInfo();
		// A chunk without line info yields an empty list.
		if (line_info == null) {
			return res;
		}
		
		DVTStringBuilder end_spaces = new DVTStringBuilder();
		String chunkText = chunk.getText();
		int last_pos_to_keep_spaces = chunkText.length() - 1;
		// Walks back from the last character; for the text \a+b followed by three spaces (length
		// 7), the run is three spaces, the first is dropped, the identifier token is \a+b plus one
		// space, and the whitespace token holds two spaces at offset 5.
		for (; last_pos_to_keep_spaces >= 0; last_pos_to_keep_spaces--) {
			char c = chunkText.charAt(last_pos_to_keep_spaces);
			if (!Character.isWhitespace(c)) {
				break;
			}
			end_spaces.prepend(c);
		}
		// Only a space is dropped; if the run starts with a tab or newline, the whole run goes to
		// the whitespace token.
		if (end_spaces.getCharCount() != 0 && end_spaces.getFirstChar() == ' ') {
			end_spaces.removeFirstChar();
		}
		
		// token type 20: the escaped identifier text, type 3: the trailing whitespace
		res.add(new CFToken(chunk, 20, chunk.getText().substring(0, chunkText.length() - end_spaces.getCharCount()), 0, chunk.isLastInLine()));
		// No whitespace token is added when nothing is left after that removal, for example when
		// the chunk ends in exactly one space.
		if (end_spaces.getCharCount() != 0) {
			res.add(new CFToken(chunk, 3, end_spaces.toString(), chunkText.length() - end_spaces.getCharCount(), false));
		}
		return res;
	}
}
