/*
 * Formats the chunks of a multi-line comment. Each chunk is cut into leading blanks, the comment
 * text (token type 40) and trailing blanks, and only the text token is indented.
 * formatChunkInModel skips chunks without line info or on ignored lines, then passes each type 40
 * token to indentCommentToken. That method either lets a standalone wrap handle the comment or
 * computes an indent and hands it to CFUtils.indentLine.
 */
package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.model.CFPartition;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;

public abstract class DVTBaseMLCommentFormattingStrategy extends
		DVTBaseCommentFormattingStrategy {

	public DVTBaseMLCommentFormattingStrategy(DVTSourceViewerConfiguration svc,
			CFPreferences preferences) {

		super(svc, preferences, 4);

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

		// The scan stops above head.length(), so it never reaches back into the leading blanks;
		// for an all-blank chunk it does not run and the tail stays empty.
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
			result.add(new CFToken(chunk, 40, chunk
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
			if (token.getType() == 40) {
				indentCommentToken(model, token);
			}
		}

	}

	private void indentCommentToken(CFModel model, CFToken token) {
		if (token == null) {
			return;
		}

		// Only a token that starts its line is indented; text after other content on the same line
		// is left alone here.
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

		int indentLevel;



		// wrapStandaloneComment is only called when both wrap preferences are on. When it returns
		// true the wrap takes over and no indent is applied.
		if (preferences.isLineWrapEnabled()
				&& preferences.isLineWrapMlCommentsEnabled()
				&& wrapStandaloneComment(model, token, "standalone ml comment wrap")) {
			return;

		}

		indentLevel = lineInfo.getStartOffset();
		if (preferences.isMultilineCommentsIndented()) {
			indentLevel = getIndentForLine(model, token.getLine());

			CFPartition partition = chunk.getPartition();

			if (partition != null && !partition.isFirstChunk(chunk)
					&& incrMLCommentIndent()) {

				// A continuation chunk gets one extra level: a line indent of 2 becomes 3 when the
				// chunk is not its partition's first and incrMLCommentIndent() allows it.
				indentLevel++;
			}

		}

		CFUtils.getInstance().indentLine(lineInfo,
				indentLevel,
				model.isWrapLongLines(),
				"ml comment indent");


	}
}
