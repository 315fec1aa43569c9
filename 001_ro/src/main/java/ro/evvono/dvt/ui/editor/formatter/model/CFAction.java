/*
 * Represents one edit inside a chunk's text: delete deleteCount characters at offset and insert
 * insertText. Actions are logged when created and when applied, and they are ordered by offset and
 * then priority. apply edits a StringBuilder holding the chunk text, reports the change to an
 * optional listener and adjusts position references. The string constants name the formatting
 * rules that create actions and are passed in as creator.
 */
package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.IApplyActionListener;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

public class CFAction implements Comparable {

	protected String creator;

	private int priority;
	private int offset;
	private int deleteCount;
	private String insertText;
	private int line;

	public final static String UNKNOWN = "unknown";
	public final static String CAPITALIZE = "capitalize";
	public final static String REPLACE_TABS_WITH_SPACES = "replace tabs with spaces";
	public final static String TRIM_EMPTY_LINE = "trim empty line";
	public final static String TRIM_LAST_NO_NL_EMPTY_LINE = "trim last no nl empty line";
	public final static String TRIM_END_OF_LINE_WHITESPACE = "trim end of line whitespace";
	public final static String COMPACT_WHITESPACE = "compact whitespace";
	public final static String COMPACT_CONSECUTIVE_EMPTY_LINES = "compact consecutive empty lines";
	public final static String ADD_WHITESPACE_BEFORE = "add whitespace before";
	public final static String ADD_WHITESPACE_AFTER = "add whitespace after";
	public final static String REMOVE_NL_BEFORE = "remove nl before";
	public final static String REMOVE_NL_AFTER = "remove nl after";

	public final static String INDENT = "indent";
    public final static String INDENT_SL_COMMENT = "indent sl comment";
	public final static String ML_COMMENT_INDENT = "ml comment indent";
	public final static String INDENT_USING_TABS = "indent using tabs";
	public final static String INDENT_PREPROC = "indent preproc";

	public final static String BEGIN_NEW_LINE = "begin new line";
	public final static String BEGIN_SAME_LINE = "begin same line";
	public final static String ADD_NEW_LINE_AFTER_BEGIN_BEFORE_END = "add new line after begin and before end";
	public final static String ADD_NEW_LINE_AFTER_END = "add new line after end";

	public final static String ELSE_NEW_LINE = "else new line";
	public final static String ELSE_SAME_LINE = "else same line";

	public final static String PARAM_SAME_LINE = "param same line";
	public final static String PARAM_NEW_LINE_OPEN_PAREN_NEXT_LINE = "param new line open paren next line";
	public final static String PARAM_NEW_LINE_OPEN_PAREN_SAME_LINE = "param new line open paren same line";
	public final static String PARAM_MORE_PER_LINE_IF_LESS_THAN = "param more per line if less than";
	public final static String PARAM_NEW_LINE_OPEN_PAREN_SAME_LINE_EMPTY_PARAMS = "param new line open paren same line empty params list";
	public final static String PARAM_SAME_LINE_COMPACT_WHITESPACE = "param same line compact whitespace";
	public final static String WRAP_LINE = "wrap line";
	public final static String WRAP_MERGE_LINE = "wrap merge line";
	public final static String WRAP_TRIM_END_OF_LINE = "wrap trim end of line";
	public final static String WRAP_PARAM_OPEN_PAREN = "wrap param (";
	public final static String WRAP_PARAM_CLOSE_PAREN = "wrap param )";
	public final static String WRAP_PARAM_COMMA = "wrap param ,";
	public final static String WRAP_PARAM_MERGE = "wrap param merge";
	public final static String STANDALONE_SL_COMMENT_WRAP = "standalone sl comment wrap";
	public final static String SL_COMMENT_WRAP_ABOVE = "sl comment wrap above";
	public final static String STANDALONE_ML_COMMENT_WRAP = "standalone ml comment wrap";
	public final static String PRE_ML_COMMENT_WRAP = "pre ml comment wrap";
	public final static String POST_ML_COMMENT_WRAP = "post ml comment wrap";
	public static final String VERTICAL_ALIGN = "vertical align";
    public static final String REGEX_VERTICAL_ALIGN = "regex vertical align";
    public static final String PAREN_VERTICAL_ALIGN = "paren vertical align";

	public CFAction(int priority, int offset, int deleteCount, String insertText, String creator) {
		this.priority = priority;
		this.offset = offset;
		this.deleteCount = deleteCount;
		this.insertText = insertText;
		this.creator = creator;
		this.line = 0;
		this.logInfo();
	}

	/**
	 * Gets priority -1, so at the same offset it sorts before any action whose priority is 0 or
	 * more.
	 */
	public CFAction(int offset, int deleteCount, String insertText, String creator) {
		this(-1, offset, deleteCount, insertText, creator);
	}

	private void logInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("new action [by: ");
		sb.append(creator);
		sb.append("]:");
		sb.append(" line:");
		sb.append(line);
		CFSyso.logBuilder("CREATE_ACTION", sb);

		sb = new StringBuilder();
		sb.append("offset:");
		sb.append(offset);
		sb.append(" delete:");
		sb.append(deleteCount);
		sb.append(" insert: '");
		sb.append(insertText);
		sb.append("'");
		CFSyso.logBuilder("CREATE_ACTION", sb);
	}

	/**
	 * chunkOffset turns the chunk-relative offset into a document offset for the listener and the
	 * position references; CFChunk passes its indent here. addWidth is the net length change: for
	 * example, deleting 1 character and inserting 4 spaces gives 3. The listener is looked up only
	 * when a strategy with a source viewer configuration is given.
	 */
	public void apply(DVTBaseFormattingStrategy strategy, StringBuilder builder, List<CFPositionReference> contentPositions, List<CFPositionReference> macroPositions , int chunkOffset) {
		IApplyActionListener applyActionListener = null;
		if (strategy != null) {
			DVTSourceViewerConfiguration sourceViewerConfiguration = strategy.getSourceViewerConfiguration();
			if (sourceViewerConfiguration != null) {
				applyActionListener = sourceViewerConfiguration.getApplyActionListener();
			}
		}

		int offsetInChunk = offset;
		int offsetInDoc = chunkOffset + offset;
		int addWidth = insertText.length() - deleteCount;

		StringBuilder sb = new StringBuilder();
		sb.append("apply action [by: ");
		sb.append(creator);
		sb.append("]:");
		sb.append(" line:");
		sb.append(line);
		sb.append(" offsetInChunk:");
		sb.append(offsetInChunk);
		sb.append(" offsetInDoc:");
		sb.append(offsetInDoc);
		CFSyso.logBuilder("APPLY_ACTION", sb);

		sb = new StringBuilder();
		sb.append("delete:");
		sb.append(deleteCount);
		sb.append(" insert: '");
		sb.append(insertText);
		sb.append("'");
		sb.append("len:");
		sb.append(insertText.length());
		CFSyso.logBuilder("APPLY_ACTION", sb);

		try {
			// StringBuilder.replace takes an end index, hence offset plus deleteCount. A negative
			// offset or one past the text length throws; the exception is caught below and logged,
			// and the listener and references are then left unchanged.
			builder.replace(offsetInChunk, offsetInChunk + deleteCount, insertText);
			if (applyActionListener != null) {
				applyActionListener.replace(offsetInDoc, addWidth);
			}

			for (CFPositionReference ref : contentPositions) {
				// A reference of nonzero length that starts exactly at the edit offset is
				// adjusted, while a zero-length one there is not; both are adjusted when they
				// start after it.
				if (ref.offset + (ref.getLength() == 0 ? 0 : 1) > offsetInDoc) {
					ref.kind = ref.kind + addWidth;
				}
			}
			for (CFPositionReference ref : macroPositions) {
				// Only macro references of nonzero length that start strictly before the edit
				// offset and end after it are adjusted. A zero-length reference can never pass
				// both tests.
				if (ref.offset + (ref.getLength() == 0 ? 0 : 1) <= offsetInDoc
						&& ref.offset + ref.length > offsetInDoc) {
					ref.index = ref.index + addWidth;
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Orders by offset ascending, then by priority ascending, and equal offset and priority
	 * compare as 0. CFChunk sorts in reverse, so edits run from the end of the text backwards.
	 */
	public int compareToAction(CFAction action) {
		if (action.offset == offset) {
			if (action.priority == priority) {
				return 0;
			}
			return action.priority < priority ? 1 : -1;
		}
		return action.offset < offset ? 1 : -1;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public String getCreator() {
		return creator;
	}

	@Override
	public int compareTo(Object o) {
		return compareToAction((CFAction)o);
	}
}
