package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * The chunk (code line part) class used for formatting.
 */
public class CFChunk {
	public final static int TYPE_1 = 1;
	public final static int TYPE_2 = 2;
	public final static int TYPE_3 = 3;
	public final static int TYPE_4 = 4;

	public static final String CODE_MARKER_IN_EXPANSION = "codeMarkerInExpansion";

	private int position;

	private CFPartition partition;
	private final CFLineInfo lineInfo;

	private final boolean expandable;
	private int indent;
	private String text;
	private int markerLength;

	private List<CFAction> actions;
	private boolean changed;
	private Set<String> tags;

	/**
	 * Only the marker's length is kept, and a null marker means no marker.
	 */
	public CFChunk(CFPartition partition, CFLineInfo lineInfo, int indent, int position, String text, boolean expandable, String marker) {
		this.position = position;
		this.partition = partition;
		this.lineInfo = lineInfo;
		this.expandable = expandable;
		this.text = text;
		if (marker != null) {
			this.markerLength = marker.length();
		} else {
			markerLength = 0;
		}

		this.indent = indent;
		this.actions = new ArrayList<CFAction>();
	}

	@Override
	public String toString() {
		return text;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public CFPartition getPartition() {
		return partition;
	}

	public CFLineInfo getLineInfo() {
		return lineInfo;
	}

	public int getLineNumber() {
		return lineInfo.getLineNumber();
	}

	/**
	 * Whether the chunk is the first one of its line.
	 */
	public boolean isFirstInLine() {
		return lineInfo != null && lineInfo.getFirstChunk() == this;
	}

	/**
	 * Whether the chunk is the last one of its line.
	 */
	public boolean isLastInLine() {
		return lineInfo != null && lineInfo.getLastChunk() == this;
	}

	/**
	 * getEnd and getLength both need a line info; without one they throw NullPointerException, as
	 * getLineNumber does.
	 */
	public int getEnd() {
		return lineInfo.getWidthBefore(this);
	}

	public int getLength() {
		return getEnd() - lineInfo.getStartOffset();
	}

	public boolean isExpandable() {
		return expandable;
	}

	public int getIndent() {
		return indent;
	}

	public String getText() {
		return text;
	}

	public int getTextLength() {
		return text.length();
	}

	public boolean hasMarker() {
		return markerLength != 0;
	}

	public int getMarkerLength() {
		return markerLength;
	}

	/**
	 * Gives the text length without the marker; for example, 12 characters of text with a
	 * 3-character marker give 9.
	 */
	public int getContentLength() {
		return text.length() - markerLength;
	}

	public boolean isChanged() {
		return changed;
	}

	public void markChanged() {
		changed = true;
	}

	public int getActionCount() {
		if (actions == null) {
			return 0;
		}
		return actions.size();
	}

	/**
	 * Stamps the action with this chunk's line number, which needs a line info.
	 */
	public void addAction(CFAction action) {
		action.setLine(getLineNumber());
		actions.add(action);
	}

	public void applyActions(List<CFPositionReference> contentPositions, List<CFPositionReference> macroPositions) {
		DVTBaseFormattingStrategy strategy = partition.getStrategy();
		List<CFAction> sorted = new ArrayList<>(actions);
		// Reverse order puts the highest offset first, so each edit leaves untouched the offsets
		// of the edits still to run. For actions at 3 and 10, the one at 10 goes first.
		Collections.sort(sorted, Collections.reverseOrder());

		StringBuilder builder = new StringBuilder(text);

		for (int i = 0; i < sorted.size(); ++i) {
			CFAction action = sorted.get(i);
			// Actions run only on a wrapped line, or when they were created by the tab indentation
			// or tab-to-space rules. All other actions are dropped by the clear below. The chunk's
			// indent is passed as chunkOffset.
			if (this.lineInfo != null && (this.lineInfo.isWrapped()
					|| CFAction.INDENT_USING_TABS.equals(action.getCreator())
					|| CFAction.REPLACE_TABS_WITH_SPACES.equals(action.getCreator()))) {
				action.apply(strategy, builder, contentPositions, macroPositions, this.indent);
			}
		}
		actions.clear();
		text = builder.toString();
	}

	public void addTag(String tag) {
		if (tags == null) {
			tags = new HashSet<>();
		}
		tags.add(tag);
	}

	public boolean hasTag(String tag) {
		if (tags == null) {
			return false;
		}
		return tags.contains(tag);
	}
}
