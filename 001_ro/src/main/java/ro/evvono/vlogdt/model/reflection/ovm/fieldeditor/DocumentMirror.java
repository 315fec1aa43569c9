package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

/**
 * Constructed with a line interval, this class provides methods to modify the region defined by 
 * that line interval. It also helps constructing the text to be replaced (including the line 
 * separators at the beginning and at the end). 
 */
public class DocumentMirror {
	
	/**
	 * A line can be marked removed instead of deleted, so it keeps its index and later line
	 * numbers still map to the same slots.
	 */
	private static class LineWrapper {
		String text;
		boolean removed;
		
		public LineWrapper(String text) {
			this.text = text;
		}
		
		private void markRemoved(){
			this.removed = true;
		}
		
		@Override
		public String toString(){
			return this.text;
		}
		
	}
	
	private ArrayList<LineWrapper> lines = new ArrayList<LineWrapper>();

	private int startLine;
	private int endLine;
	
	private boolean isFullText;

	private IDocument document;
	
	private IProject project;
	
	/**
	 * Edit interval doesn't contain first and last lines
	 * 
	 * @param doc Document origin 
	 * @param startLine may have "hidden" < 1 )
	 * @param endLine
	 * @throws BadLocationException 
	 */
	public DocumentMirror(IDocument doc, int startLine, int endLine) throws BadLocationException {
		this.document = doc;
		this.isFullText = false;
		
		this.startLine = startLine;
		this.endLine = endLine;
		
		for (int i = startLine; i <= endLine; i++) {
			// Document lines are 0-based while startLine and endLine are 1-based, hence the i-1.
			// The line's own delimiter is stripped here and added back in buildText.
			String line = document.get(document.getLineOffset(i-1), document.getLineLength(i-1));
			line = DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, (CharSequence) line, "");
			this.lines.add(new LineWrapper(line));
		}
	}
	
	/**
	 * Edit interval includes first and last lines
	 * Constructor for full text (class is easier to use when doing generation)
	 * @param doc
	 * @param startLine may have "hidden" < 1 )
	 * @param project
	 */
	public DocumentMirror(IDocument doc, int startLine, IProject project) {
		this.document = doc;
		this.isFullText = true;
		
		this.startLine = startLine;
		this.project = project;
	}
	
	/**
	 * Replace a line from the interval with a new text
	 * @param lineNo have the same value as the original document lines
	 * @param text
	 */
	public void replaceLine(int lineNo, String text){
		// Indexes are relative to startLine; removals shift later lines but markLineRemoved does
		// not.
		int zeroBasedLineNo = lineNo - startLine;
		if (zeroBasedLineNo >=0 && zeroBasedLineNo < lines.size()){
			lines.remove(zeroBasedLineNo);
			insertLines(lineNo, text);
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	
	/**
	 * Insert a set of lines (which may be "\n" separated) before a document line
	 * @param lineNo value as before insertions will determine the index in array
	 * @param text
	 */
	public void insertLines(int lineNo, String text) {
		int zeroBasedLineNo = lineNo - startLine;
		if (zeroBasedLineNo >= 0 && zeroBasedLineNo <= lines.size() ) { // note: we want to be able to insert after the last line so the start is in interval and end in interval+1
			// Text is split on CRLF, CR or LF, and split drops trailing empty strings, so "a\nb\n"
			// yields two lines.
			List<String> l = Arrays.asList(text.split("(\r\n|\r|\n)"));
			// inserting in reverse order at the same index keeps the original order of the lines
			Collections.reverse(l);
			for(String a : l){
				lines.add(zeroBasedLineNo, new LineWrapper(a));
			}
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	
	/**
	 * Appends more lines (which is the same as insting after the last line)
	 * @param text
	 */
	public void appendLines(String text){
		List<String> l = Arrays.asList(text.split("(\r\n|\r|\n)"));
		for(String a : l){
			lines.add(new LineWrapper(a));
		}
	}
	
	/**
	 * The line MUST be part of the interval
	 * @param lineNo
	 */
	public void markLineRemoved(int lineNo){
		int zeroBasedLineNo = lineNo - startLine;
		if (zeroBasedLineNo >=0 && zeroBasedLineNo < lines.size()){
			lines.get(zeroBasedLineNo).markRemoved();
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	
	/**
	 * The line MUST be part of the interval
	 * @param lineNo
	 */
	public void removeLine(int lineNo){
		int zeroBasedLineNo = lineNo - startLine;
		if (zeroBasedLineNo >=0 && zeroBasedLineNo < lines.size()){
			lines.remove(zeroBasedLineNo);
		} else{
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	
	/**
	 * If a full text document is available then a simpler approach is implemented
	 */
	public void commit() throws BadLocationException {
		boolean wasFullText = this.isFullText;
		document.replace(getStartOffset(), getLength(), getFormattedText());
		// we have become partial text document so adjust the parameters accordingly
		this.isFullText = false;
		// After a full-text commit the mirror covers the inserted lines, so endLine is recomputed
		// from the line count. Example: startLine 10 with 3 lines gives 13 (the leading separator
		// adds a line); a line-range commit has no leading separator and gives 12.
		this.endLine = this.startLine+lines.size() - (wasFullText ? 0 : 1);
	}
	
	public String getFormattedText(){
		return Utils.formatText(
				() -> new VlogSourceViewerConfiguration(null, false),
				buildText(),
				document, 
				ro.evvono.dvt.utils.DVTDocumentCommonBase.getLineIndentation(document, startLine - 2, -1), 
				false);
	}
	
	public int getStartOffset() throws BadLocationException{
		return document.getLineOffset(startLine - 1);
	}
	
	public int getLength() throws BadLocationException{
		// Full-text mode only inserts, so the length is 0; otherwise it spans from the start of
		// startLine to the end of endLine, including its delimiter.
		return isFullText ? 0 : document.getLineOffset(endLine-1) + document.getLineLength(endLine-1) - document.getLineOffset(startLine-1);
	}
	
	/**
	 * Builds the replacement text, adding extra line separators as needed
	 */
	String buildText(){
		String lineSeparator = DVTDocumentCommon.getLineSeparatorForProject(project);
		// In full-text mode a leading separator is added so the inserted block starts on its own
		// line. Every kept line is followed by a separator.
		StringBuilder sb = isFullText ? new StringBuilder(lineSeparator) : new StringBuilder();
		for(LineWrapper s : lines){
			if (!s.removed)
				sb.append(s).append(lineSeparator);
		}
		return sb.toString();
	}
	

   private boolean replaceAll;

   /**
    * <ul>
    * <li>This method is used to format the document mirror text.</li>
    * </ul>
    * 
    */
   public String formatText() {
      return Utils.formatText(() -> {
         // The indent is taken from the line before startLine; startLine - 2 turns that 1-based
         // line number into a 0-based index.
         return new VlogSourceViewerConfiguration(null, false);
      }, getText(), document, ro.evvono.dvt.utils.DVTDocumentCommonBase.getLineIndentation(document, startLine - 2, -1), false);

   }

   /**
    * @return text of modified document
    */
   String getText() {
      String lineSeparator = DVTDocumentCommon.getLineSeparatorForProject(project);
      // In insert mode a leading separator starts the new text on its own line. Each kept line is
      // followed by a separator.
      StringBuilder sb = replaceAll ? new StringBuilder(lineSeparator) : new StringBuilder();
      for (LineWrapper l : lines) {
         if (!l.removed) {
            sb.append(l).append(lineSeparator);
         }
      }

      return sb.toString();
   }
}
