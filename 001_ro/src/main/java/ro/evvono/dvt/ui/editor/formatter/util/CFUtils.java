package ro.evvono.dvt.ui.editor.formatter.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Misc util methods.
 */
public class CFUtils extends CFUtilsCommon {

	private static final Object LOCK = new Object();
	private static CFUtils instance;

	private CFUtils() {
		super();
	}

	public static CFUtils getInstance() {
		// The null check is outside the lock and is not repeated inside it, so two threads can
		// each create an instance. CFUtils holds no fields, so a duplicate instance has no effect.
		if (instance == null) {
			synchronized (LOCK) {
				instance = new CFUtils();
			}
		}

		return instance;
	}

	public boolean canFormat(final DVTSourceViewerConfiguration dvtSvc,
			final CFPreferences preferences) {

		// Formatting is allowed only when preferences exist and tabs are not used; the
		// configuration argument is not checked.
		if (preferences != null && !preferences.isTabsUsed()) {
			return true;
		}

		return false;

	}

	/**
	 * @return true when the preferences ask for tabs, so indentation is converted to tabs last
	 */
	public boolean useTabIndentation(final DVTSourceViewerConfiguration dvtSvc,
			final CFPreferences preferences) {
		return preferences != null && preferences.isTabsUsed();
	}

	/**
	 * Adds spaces in front of a chunk by widening the whitespace that ends the chunk before it on
	 * the same line.
	 *
	 * @return true when the spaces went there, false when that chunk does not end in whitespace
	 */
	public boolean addLeadingSpaces(CFChunk chunk, int count, String creator) {
		if (chunk == null || count <= 0 || chunk.getLineInfo() == null) {
			return false;
		}
		CFChunk previous = chunk.getLineInfo().getPreviousChunk(chunk);
		if (previous == null || previous.hasMarker()) {
			return false;
		}
		String text = previous.getText();
		if (text.isEmpty() || !Character.isWhitespace(text.charAt(text.length() - 1))) {
			return false;
		}
		previous.addAction(new CFAction(text.length(), 0, getSpaces(count), creator));
		return true;
	}

	/**
	 * Sets the indentation of a line to the given column: the blanks that open the line's first
	 * chunk are replaced by that many spaces. Long lines are wrapped by their own pass, so
	 * wrapLongLines only tells that one will run.
	 */
	public void indentLine(CFLineInfo lineInfo, int indent, boolean wrapLongLines, String creator) {
		if (lineInfo == null) {
			return;
		}
		CFChunk first = lineInfo.getFirstChunk();
		if (first == null) {
			return;
		}
		String text = first.getText();
		int blanks = 0;
		while (blanks < first.getContentLength() && (text.charAt(blanks) == ' ' || text.charAt(blanks) == '\t')) {
			blanks++;
		}
		String indentString = getIndentString(Math.max(indent, 0));
		if (text.startsWith(indentString) && blanks == indentString.length()) {
			return;
		}
		first.addAction(new CFAction(0, blanks, indentString, creator));
	}

	/**
	 * @return whether the colons of this text are not alignment points: those of a ternary
	 *         expression and of a case or default label
	 */
	public boolean isColonIgnored(String text, DVTBaseFormattingStrategy strategy) {
		if (text == null) {
			return false;
		}
		String trimmed = text.trim();
		return trimmed.indexOf('?') >= 0 || trimmed.startsWith("case ") || trimmed.startsWith("default");
	}

	/**
	 * Would move an existing line break of the chunk to the wrap point. A chunk holds a line break
	 * only as its last characters (its marker), never before one of its tokens, so there is none
	 * to move and the caller inserts the break.
	 *
	 * @return false
	 */
	public boolean updateLineBreak(CFChunk chunk, String lineDelimiter, int indent, String creator) {
		return false;
	}

	/**
	 * Splits the text of a comment into lines that fit the width: the first line starts at
	 * firstIndent, the others at indent; words are never split.
	 *
	 * @param trimWords whether blanks around words are dropped
	 * @return the lines, the comment marker kept at the start of the first
	 */
	public List<String> splitComment(String comment, boolean trimWords, int firstIndent, int indent, int width) {
		List<String> lines = new ArrayList<String>();
		if (comment == null) {
			return lines;
		}
		StringBuilder line = new StringBuilder();
		int lineIndent = firstIndent;
		for (String word : comment.split(" ")) {
			if (trimWords) {
				word = word.trim();
				if (word.isEmpty()) {
					continue;
				}
			}
			if (line.length() > 0 && lineIndent + line.length() + 1 + word.length() > width) {
				lines.add(line.toString());
				line = new StringBuilder();
				lineIndent = indent;
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}

	public IDocument getDocument(String filePath) {
		return null;

	}

}
