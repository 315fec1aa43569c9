package ro.evvono.pssdt.model.reflection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;

/**
 * Inactive code ranges of one file, stored by 1-based line number. The list stays null until the
 * first range is added.
 */
public class RfInactiveCodeFileInfo {

	public static class RfInactiveCodeLineInfo {

		private int startLine;
		private int endLine;
		private boolean isCStyle;

		public RfInactiveCodeLineInfo(int startLine, int endLine, boolean cStyle) {
			this.startLine = startLine;
			this.endLine = endLine;
			isCStyle = cStyle;
		}

		public int getStartLine() {
			return startLine;
		}

		public int getEndLine() {
			return endLine;
		}

		@Override
		public String toString() {
			return "[" + startLine + "," + endLine + "]";
		}

		public boolean isCStyle() {
			return isCStyle;
		}
	}

	private List<RfInactiveCodeLineInfo> lineInfos;

	public void addLineInfo(RfInactiveCodeLineInfo info) {
		if (lineInfos == null)
			lineInfos = new ArrayList<>();

		lineInfos.add(info);
	}

	public List<RfInactiveCodeLineInfo> getLineInfos() {
		return lineInfos;
	}

	/** add positions to document */
	public void connectToDocument(IDocument document) {
		if (lineInfos == null)
			return;

		int documentLines = document.getNumberOfLines();

		for (RfInactiveCodeLineInfo lineInfo : lineInfos) {
			try {
				// Stored lines are 1-based, while IDocument lines are 0-based.
				int startLine = lineInfo.getStartLine() - 1;
				int endLine = lineInfo.getEndLine() - 1;

				// document is NOT synchronizable (in this case the document is loaded in UI thread) and some lines doesn't exist yet. This usually happens when a file is opened right
				// when is reparsed, and is loaded with parser partition (not UI)
				if (!(document instanceof DVTSynchronizableDocument) && (startLine > documentLines || endLine > documentLines))
					break;

				// convert from lines to offset & lengths
				int startOffset = document.getLineOffset(startLine);
				// The range runs from the start of the first line to one character past the start
				// of the last line. For example, with the last line starting at offset 40, the end
				// offset is 41.
				int endOffset = document.getLineOffset(endLine) + 1;

				document.addPosition("__dvt_inactive_code_position", new DVTPosition(startOffset, endOffset - startOffset));

			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
}
