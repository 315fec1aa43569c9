package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;

public abstract class DVTBaseSLCommentFormattingStrategy extends
		DVTBaseCommentFormattingStrategy {

	public DVTBaseSLCommentFormattingStrategy(DVTSourceViewerConfiguration svc,
			CFPreferences preferences) {

		super(svc, preferences, 3);

	}


	@Override
	protected List<CFToken> tokenizeChunk(CFModel model, CFChunk chunk) {
		List<CFToken> result = new ArrayList<CFToken>();

		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return result;
		}

		if (lineInfo.isClosed()) {
			return result;
		}

		String t = chunk.getText();

		int i;

		StringBuilder head = new StringBuilder();

		char c;

		for (i = 0; i < t.length(); i++) {
			c = t.charAt(i);
			if (Character.isWhitespace(c) == false) {
				break;

			} else {
				head.append(c);
			}
		}

		DVTStringBuilder tail = new DVTStringBuilder();

		// Starting above head.length() keeps the tail scan out of the leading blanks, so "  // a "
		// gives head "  " at 0, text "// a" at 2 and tail " " at 6.
		for (i = t.length() - 1; i > head.length(); i--) {
			c = t.charAt(i);
			if (Character.isWhitespace(c) == false) {
				break;

			} else {
				tail.prepend(c);
			}
		}

		if (head.length() != 0) {
			result.add(new CFToken(chunk, 3, head
					.toString(), 0, false));
		}
		if (t.length() != head.length()) {
			result.add(new CFToken(chunk, 30, chunk
					.getText().substring(head.length(),
							t.length() - tail.getCharCount()), head.length(),
					chunk.isExpandable() || lineInfo.isBlankBefore(chunk)));
		}

		if (tail.getCharCount() != 0) {
			result.add(new CFToken(chunk, 3, tail
					.toString(), i + 1, false));
		}

		return result;
	}

	@Override
	public void formatChunkInModel(CFModel model, CFChunk chunk) {
		if (chunk == null) {
			return;
		}

		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return;
		}

		if (lineInfo.isIgnored()) {
			return;
		}

		List<CFToken> chunkTokens = tokenizeChunk(model, chunk);
		CFToken token;

		for (int i = 0; i < chunkTokens.size(); i++) {
			token = chunkTokens.get(i);
			if (token.getType() == 30) {
				indentCommentToken(model, token);
			}
		}


	}

	public void indentCommentToken(CFModel model, CFToken token) {
		if (token == null) {
			return;
		}

		if (!token.isFirstOnLine()) {
			return;
		}

		CFChunk chunk = token.getChunk();
		if (chunk == null) {
			return;
		}

		CFLineInfo lineInfo = chunk.getLineInfo();
		if (lineInfo == null) {
			return;
		}


		int indentLevel = lineInfo.getStartOffset();
		String contents = chunk.getText();
		// The marker is searched for in the whole chunk text, not just the token. When it is
		// found, the comment is aligned with the start offset of the next content line, or column
		// 0 if there is none.
		int off = contents.indexOf("@formatter:on", 0);

		if (off != -1) {

			CFLineInfo nextLineInfo = model.findNextContentLine(token.getLine());
			indentLevel = (nextLineInfo == null ? 0 : nextLineInfo.getStartOffset());

		} else {
			indentLevel = getIndentForLine(model, token.getLine());

		}

		if (preferences.isSlCommentColumnZeroPreserved() && token.getDocStart() == 0) {
			indentLevel = 0;
		}

		if (preferences.isLineWrapEnabled()
				&& preferences.isLineWrapSlCommentsEnabled()
				&& wrapStandaloneComment(model, token, "standalone sl comment wrap")) {
			return;
		}

		CFUtils.getInstance().indentLine(lineInfo,
				indentLevel,
				model.isWrapLongLines(),
				"indent sl comment");


	}
}
