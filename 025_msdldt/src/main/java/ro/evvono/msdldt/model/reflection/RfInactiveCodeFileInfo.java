package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;

/**
 * Info about inactive code positions of a file. 
 */
public class RfInactiveCodeFileInfo {
	
	private List<RfInactiveCodeLineInfo> fLineInfos;
	
	/**
	 * Info about inactive code lines positions.
	 */
	public static class RfInactiveCodeLineInfo{
		
		/**
		 * Start line.
		 */
		private int fStartLine;
		
		/**
		 * End line.
		 */
		private int fEndLine;
		
		public RfInactiveCodeLineInfo(int startLine, int endLine) {
			fStartLine = startLine;
			fEndLine = endLine;
		}
		
		/**
		 * @return start line.
		 */
		public int getStartLine() {
			return fStartLine;
		}
		
		/**
		 * @return end line.
		 */
		public int getEndLine() {
			return fEndLine;
		}
		
		/**
		 * @return string representation.
		 */
		@Override
		public String toString() {
			return "[" + fStartLine + "," + fEndLine + "]";
		}
	}
	
	/**
	 * Add inactive code line info.
	 * @param info line range info.
	 */
	public void addLineInfo(RfInactiveCodeLineInfo info) {
		if (fLineInfos == null) {
			fLineInfos = new ArrayList<RfInactiveCodeLineInfo>();
		}
		fLineInfos.add(info);
	}
	
	/**
	 * @return info for each line. 
	 */
	public List<RfInactiveCodeLineInfo> getLineInfos() {
		// Returns null until the first addLineInfo call.
		return fLineInfos;
	}
	
	/**
	 * Connect info to corresponding document in editor. 
	 * 
	 * @param document editor document.
	 */
	public void connectToDocument(IDocument document) {
		if (fLineInfos == null) {
			return;
		}
		int documentLines =  document.getNumberOfLines();
		for(RfInactiveCodeLineInfo info : fLineInfos) {
			try {
				int startLine = info.getStartLine() - 1;
				int endLine = info.getEndLine() - 1;
				// Line numbers are stored one-based and turned zero-based here; for other
				// documents an out-of-range entry stops all remaining entries, not just this one.
				if (!(document instanceof DVTSynchronizableDocument) && !(startLine <= documentLines && endLine <= documentLines)) {
					return;
				}
				int startOffset = document.getLineOffset(startLine);
				// The range runs from the start line to one character past the start of the end
				// line, so the end line's remaining text is not covered.
				int endOffset = document.getLineOffset(endLine) + 1;
				document.addPosition("__dvt_inactive_code_position", new DVTPosition(startOffset, endOffset - startOffset));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}	
	}

}
