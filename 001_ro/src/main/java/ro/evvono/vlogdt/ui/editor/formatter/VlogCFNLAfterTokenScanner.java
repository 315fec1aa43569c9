/*
 * Adds line-separator actions around block keywords as the preferences ask: after a keyword the
 * strategy rates as type 4, before an "end" that is not first on its line, and after an "end".
 * Each break is a CFAction on the chunk, placed at the next scanned token or at the next code
 * chunk's first non-whitespace character. Nothing is done while isActive() is true.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public class VlogCFNLAfterTokenScanner extends VlogCFIndentScanner {

	public VlogCFNLAfterTokenScanner(CFModel model) {
		super(model);
	}

	@Override
	public void processToken(CFToken token) {
		if (!isActive()) {
			String text = token.getText();
			if (text == null)
				return;

			// Both preference branches can act on one token, so a mid-line "end" may get a break
			// before it and, through handleColon, after it.
			if (preferences.isNewLineAfterBeginAndEnd()) {
				int type = strategy.getKeywordType(text);
				if (type == 4)
					addNewLineAfterBegin(token);

				if ("end".equals(text)) {
					if (!token.isFirstOnLine())
						addNewLineBeforeEnd(token);
				}
			}

			if (preferences.isNewLineAfterEnd())
				if ("end".equals(text))
					handleColon(token);

		}
	}

	private void addNewLineAfterBegin(CFToken token) {
		if (token == null)
			return;

		CFChunk tokenChunk = token.getChunk();
		if (tokenChunk == null)
			return;

		CFLineInfo lineInfo = tokenChunk.getLineInfo();
		if (lineInfo == null)
			return;

		CFChunk nextChunk = lineInfo.getNextChunk(tokenChunk);

		// A null first token means nothing after the keyword is scanned yet; only later chunks on
		// the line can then place the break.
		CFToken first = peekNextToken();
		
		if (first == null && nextChunk == null)
			return;

		if (first != null) {
			CFToken second = peekNextToken(2);
			// Label case, e.g. "begin : blk x": first is ':', second 'blk', third 'x', so the
			// break goes after 'blk'; with no third token nothing is added.
			if (":".equals(first.getText()) && second != null) {
				if (peekNextToken(3) != null) {
					// add new line after the end token
					this.addNewLineAfterToken(second, "add new line after begin and before end");
				}
				return;
			}

			// A following "end" is left to addNewLineBeforeEnd when that token is processed.
			if ("end".equals(first.getText()))
				return;

			this.addNewLineAfterToken(token, "add new line after begin and before end");
			return;
		}

		// There's no first token, check next chunk
		if (nextChunk != null) {
			// The loop body returns on its first pass, so it runs at most once.
			while (true) {
				CFChunk nextCodeChunk = this.findNextCodeChunk(lineInfo, nextChunk);
				if (nextCodeChunk != null)
					this.addNewLineAt(nextCodeChunk, "add new line after begin and before end");
				return;
			}
		}
	}

	private CFChunk findNextCodeChunk(CFLineInfo lineInfo, CFChunk startChunk) {
		CFChunk currChunk = lineInfo.getNextChunk(startChunk);
		while (currChunk != null) {
			// The search starts after startChunk and skips chunks not at position 1 and chunks
			// made only of newlines, tabs and spaces.
			if (currChunk.getPosition() == 1) {
				String text = currChunk.getText();
				if (text.replaceAll("[\\n\\t ]","").length() > 0)
					return currChunk; // first nonempty chunk
			}

			currChunk = lineInfo.getNextChunk(currChunk);
		}

		return null;
	}

	private void addNewLineAt(CFChunk chunk, String msg) {
		if (chunk.isExpandable())
			return;

		String text = chunk.getText();
		int firstNonWsIdx = firstNonWhitespace(text);
		if (firstNonWsIdx == -1)
			return;

		CFAction action = new CFAction(1, firstNonWsIdx, 0, strategy.getSourceViewerConfiguration().getLineSeparator(), msg);
		chunk.addAction(action);
	}
	
	/**
	 * Example: two spaces and a tab before "foo" give 3; an empty or all-whitespace string gives
	 * -1.
	 */
	public static int firstNonWhitespace(String text) {
		char[] charArr = text.toCharArray(); //get char array of the string.
		for (int i = 0; i < text.length(); i ++) {
		    if (!Character.isWhitespace(charArr[i])) {
		        return i;
		    }
		}
		return -1;
	}

	
	private void addNewLineAfterToken(CFToken token, String msg) {
		CFChunk chunk = token.getChunk();
		if (chunk == null)
			return;

		int offset;

		// When the next token is missing or is ':', the break goes just after the token: an end of
		// 9 gives offset 10.
		CFToken first = peekNextToken();
		if (first == null || ":".equals(first.getText())) {
			// first is not yet scanned
			offset = token.getEnd() + 1;
		} else {
			offset = first.getOffset();
		}

		CFAction action = new CFAction(1, offset, 0, strategy.getSourceViewerConfiguration().getLineSeparator(), msg);
		chunk.addAction(action);
	}
	

	private void addNewLineBeforeEnd(CFToken token) {
		if (token == null)
			return;

		CFChunk chunk = token.getChunk();
		if (chunk == null)
			return;

		CFAction action = new CFAction(1, token.getOffset(), 0, strategy.getSourceViewerConfiguration().getLineSeparator(), "add new line after begin and before end");
		chunk.addAction(action);

	}

	private void handleColon(CFToken token) {
		CFChunk chunk = token.getChunk();
		CFLineInfo lineInfo = chunk.getLineInfo();

		// find out if there is something after the keyword to indent
		CFChunk nextChunk = lineInfo.getNextChunk(chunk);

		CFToken first = peekNextToken();

		if (nextChunk == null && first == null)
			return;

		// When newlines after begin and before end are also enabled, the following "end" gets its
		// break from processToken's before-end branch.
		if (first != null && "end".equals(first.getText()) && preferences.isNewLineAfterBeginAndEnd()) {
			// this will be handled when newlineafterbegin is handled
			return;
		}

		CFToken second = peekNextToken(2);

		if (first != null && ":".equals(first.getText()) && second != null) {
			if (peekNextToken(3) != null) {
				// add new line after the end token
				this.addNewLineAfterToken(second, "add new line after end");
			}
			return;
		}

		// First is not yet scanned
		if (first == null && nextChunk != null && (nextChunk.getPosition() == 3 || nextChunk.getPosition() == 4)) {
			CFChunk nextCodeChunk = this.findNextCodeChunk(lineInfo, nextChunk);
			if (nextCodeChunk != null)
				this.addNewLineAt(nextCodeChunk, "add new line after end");

			return;
		}

		// first is not a labeling -> add newline after end
		this.addNewLineAfterToken(token, "add new line after end");
	}
}
