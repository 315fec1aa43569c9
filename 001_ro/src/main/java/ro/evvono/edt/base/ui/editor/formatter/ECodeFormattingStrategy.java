/*
 * Formatting strategy built on the base code strategy. Prefix matching is disabled, and word
 * characters include backquote, '#', quote, '<', '>' and '.'. The indent start and end hooks do
 * nothing. fixWhitespace may add one action inserting a space after a chunk tagged as a code
 * marker in an expansion.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;

public class ECodeFormattingStrategy extends DVTBaseCodeFormattingStrategy {

	public ECodeFormattingStrategy(ESourceViewerConfiguration configuration, CFPreferences preferences) {
		super(configuration, preferences);
	}

	@Override
	protected boolean isPrefixMatch(String prefix) {
		return false;
	}

	@Override
	public boolean isWordChar(char ch, char scape, char insideString, StringBuilder token) {
		// Java identifier characters plus these six symbols count as word characters; whitespace
		// and all other symbols do not.
		if (Character.isJavaIdentifierPart(ch) || ch == '`' || ch == '#' || ch == '\'' || ch == '<' || ch == '>' || ch == '.') {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onIndentStart(CFToken token) {
		// nothing to do
	}

	@Override
	public void onIndentEnd(CFToken token) {
		// nothing to do
	}

	@Override
	public void fixWhitespace(CFToken wsToken) {
		if (wsToken == null) {
			return;
		}
		CFChunk chunk = wsToken.getChunk();
		if (chunk == null) {
			return;
		}
		CFLineInfo line = chunk.getLineInfo();
		if (line == null) {
			return;
		}
		String content = wsToken.getText();
		// Token text that is only whitespace is left alone; only tokens with other content can get
		// an action.
		if (content.trim().isEmpty()) {
			return;
		}
		CFChunk prevChunk = line.getPreviousChunk(chunk);
		if (prevChunk == null) {
			return;
		}
		// An action is added only when two conditions hold: the previous chunk on the line has the
		// "codeMarkerInExpansion" tag, and only whitespace precedes the token in its own chunk. At
		// offset 1 nothing is added; otherwise the action gets 0, the token offset and a single
		// space.
		if (prevChunk.hasTag("codeMarkerInExpansion") && chunk.getText().substring(0, wsToken.getOffset()).trim().isEmpty()) {
			if(wsToken.getOffset()==1){
				return;
			}
			CFAction action = new CFAction(0, wsToken.getOffset(), " ", "add whitespace after");
			chunk.addAction(action);
		}
	}
}
