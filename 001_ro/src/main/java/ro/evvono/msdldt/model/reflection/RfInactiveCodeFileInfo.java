/*
 * Collects 1-based line ranges of inactive code for one file and records them as positions on an
 * Eclipse document under the category __dvt_inactive_code_position. Ranges are added one at a time
 * with addLine, and markInactiveCode then turns them into character offsets.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;

public class RfInactiveCodeFileInfo {

	public static class RfInactiveCodeLineInfo {

		private int startLine;
		private int endLine;

		public RfInactiveCodeLineInfo(int startLine, int endLine) {
			this.startLine = startLine;
			this.endLine = endLine;
		}

		public int getStartLine() {
			return startLine;
		}

		public int getEndLine() {
			return endLine;
		}

		@Override
		public String toString() {
			return new StringBuilder("[").append(startLine).append(",").append(endLine).append("]").toString();
		}
	}

	/**
	 * Stays null until the first addLine, so getLines returns null rather than an empty list when
	 * no range was added.
	 */
	private List<RfInactiveCodeLineInfo> lines;

	public void addLine(RfInactiveCodeLineInfo line) {
		if (lines == null) {
			lines = new ArrayList<>();
		}
		lines.add(line);
	}

	public List<RfInactiveCodeLineInfo> getLines() {
		return lines;
	}

	public void markInactiveCode(IDocument document) {
		if (lines == null) {
			return;
		}

		int docNoLines = document.getNumberOfLines();

		for (RfInactiveCodeLineInfo line : lines) {
			try {
				int startLine = line.getStartLine() - 1;
				int endLine = line.getEndLine() - 1;

				// For a document that is not a DVTSynchronizableDocument, a range past the line
				// count ends the whole loop, so no later range is marked.
				if (!(document instanceof DVTSynchronizableDocument) && //
						(startLine > docNoLines || endLine > docNoLines)) {
					return;
				}

				int startOffset = document.getLineOffset(startLine);
				int endOffset = document.getLineOffset(endLine) + 1;

				document.addPosition("__dvt_inactive_code_position",
						new DVTPosition(startOffset, endOffset - startOffset));
			} catch (Exception e) {
				// A failing range is only logged, and the loop goes on to the next one.
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
}
