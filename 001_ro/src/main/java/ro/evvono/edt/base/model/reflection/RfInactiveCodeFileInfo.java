/*
 * Collects ranges of inactive code lines for one file and, once a document is available, turns
 * each range into a DVTPosition added under the "__dvt_inactive_code_position" category. Ranges
 * are stored 1-based and converted to 0-based document lines in connectToDocument.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;

public class RfInactiveCodeFileInfo {
	/**
	 * Created on the first addLineInfo call, so until then getLineInfos returns null and
	 * connectToDocument does nothing.
	 */
	private List<RfInactiveCodeLineInfo> lineInfos;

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
			return "[" + startLine + "," + endLine + "]";
		}
	}

	public void addLineInfo(RfInactiveCodeLineInfo lineInfo) {
		if (lineInfos == null) {
			lineInfos = new ArrayList<RfInactiveCodeLineInfo>();
		}
		lineInfos.add(lineInfo);
	}

	public List<RfInactiveCodeLineInfo> getLineInfos() {
		return lineInfos;
	}

	public void connectToDocument(IDocument document) {
		if (lineInfos == null) {
			return;
		}
		int documentLines = document.getNumberOfLines();

		for (RfInactiveCodeLineInfo info : lineInfos) {
			try {
				int startLine = info.getStartLine() - 1;
				int endLine = info.getEndLine() - 1;

				// For other documents, a range past the line count ends the whole loop, so later
				// ranges are not added.
				if ((document instanceof DVTSynchronizableDocument) == false) {
					// not a synchronizable document, be sure we won't go out
					// of bounds
					if (startLine > documentLines || endLine > documentLines) {
						return;
					}
				}
				int startOffset = document.getLineOffset(startLine);
				int endOffset = document.getLineOffset(endLine);
				endOffset++;

				DVTPosition position = new DVTPosition(startOffset,
						(endOffset - startOffset));
				document.addPosition(
						"__dvt_inactive_code_position",
						position);
			} catch (Exception ex) {
				// A failure for one range, such as a bad location or an unknown category, is
				// logged and the next range is tried.
				DVTLogger.INSTANCE.logError(ex);
			}
		}
	}

}
