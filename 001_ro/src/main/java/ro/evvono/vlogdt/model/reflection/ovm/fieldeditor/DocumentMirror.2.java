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
 * The document mirror to be used for intermediate modifications
 * 
 */
public class DocumentMirror {

   private static class LineWrapper {
      String text;
      boolean removed;

      public LineWrapper(String text) {
         this.text = text;
      }

      private void markRemoved() {
         removed = true;
      }

      @Override
      public String toString() {
         return text;
      }
   }

   private int startLine;
   private int endLine;
   private boolean replaceAll;
   private ArrayList<LineWrapper> lines = new ArrayList<>();
   private IDocument document;
   private IProject project;

   /**
    * The constructor
    * 
    * @param doc
    *           document
    * @param line
    *           start line
    * @param proj
    *           related project
    */
   public DocumentMirror(IDocument doc, int line, IProject proj) {
      document = doc;
      // In this mode nothing is read from the document; commit inserts the new lines at startLine
      // and removes nothing, since getLength returns 0.
      replaceAll = true;
      startLine = line;
      this.project = proj;
   }

   /**
    * The constructor
    * 
    * @param doc
    *           document
    * @param startLine
    *           start line
    * @param endLine
    *           end line
    * 
    * @throws BadLocationException
    *            if a bad location is reached
    */
   public DocumentMirror(IDocument doc, int startLine, int endLine) throws BadLocationException {
      document = doc;
      replaceAll = false;
      this.startLine = startLine;
      this.endLine = endLine;
      // Line numbers are 1-based, which is why offsets use i - 1. Newlines are stripped so each
      // wrapper holds only the line's text.
      for (int i = startLine; i <= endLine; i++) {
         lines.add(new LineWrapper(DVTStringUtil.replaceAll(DVTStringUtil.NEWLINE_PATTERN, (CharSequence) document.get(document.getLineOffset(i - 1), document.getLineLength(i - 1)), "")));
      }
   }

   /**
    * Replace the given line
    * 
    * @param line
    *           line to replace
    * @param newText
    *           the replace text
    */
   public void replaceLine(int line, String newText) {
      // Line numbers are absolute document lines. Removing and then inserting at the same index
      // keeps the replacement where the old line was.
      int index = line - startLine;
      if (index < 0 || index >= lines.size()) {
         // Error
         throw new ArrayIndexOutOfBoundsException();
      }
      lines.remove(index);
      insertLines(line, newText);
   }

   /**
    * Insert line in the given line
    * 
    * @param line
    *           line number
    * @param newText
    *           inserted text
    */
   public void insertLines(int line, String newText) {
      int index = line - startLine;
      // Unlike replace and remove, index equal to size is allowed, so text can be added right
      // after the last line.
      if (index < 0 || index > lines.size()) {
         // Error
         throw new ArrayIndexOutOfBoundsException();
      }
      List<String> l = Arrays.asList(newText.split("(\r\n|\r|\n)"));
      // Each piece is added at the same index, so reversing first keeps the original order. For
      // "a\nb" the list becomes [b, a]; adding b and then a at index k gives a, b.
      Collections.reverse(l);
      for (String s : l) {
         lines.add(index, new LineWrapper(s));
      }
   }

   /**
    * Append lines in the document
    * 
    * @param newText
    *           text to append
    */
   public void appendLines(String newText) {
      List<String> l = Arrays.asList(newText.split("(\r\n|\r|\n)"));
      for (String s : l) {
         lines.add(new LineWrapper(s));
      }
   }

   /**
    * Remove the given line
    * 
    * @param line
    *           line to remove
    */
   public void removeLine(int line) {
      int index = line - startLine;
      if (index < 0 || index >= lines.size()) {
         // Error
         throw new ArrayIndexOutOfBoundsException();
      }
      lines.remove(index);
   }

   /**
    * Commit changes on document
    * 
    * @throws BadLocationException
    *            if a bad location is reached
    */
   public void commit() throws BadLocationException {

      // The replaced range is measured before formatting, while startLine and endLine still
      // describe the old text.
      document.replace(getStartOffset(), getLength(), formatText());

      replaceAll = false;
      // Afterwards the mirror counts as a range of existing lines, so a second commit replaces
      // that range instead of inserting again.
      endLine = startLine + lines.size();
   }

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
      }, getText(), document, Utils.getLineIndent(startLine - 2, document), false);

   }

   /**
    * @return start offset in containing document
    * @throws BadLocationException
    */
   public int getStartOffset() throws BadLocationException {
      return document.getLineOffset(startLine - 1);
   }

   /**
    * @return length in containing document
    * @throws BadLocationException
    */
   public int getLength() throws BadLocationException {
      // Zero means pure insertion. Otherwise the range runs from the start of startLine to the end
      // of endLine, including its delimiter.
      return replaceAll ? 0
         : (document.getLineOffset(endLine - 1) + document.getLineLength(endLine - 1) - document.getLineOffset(startLine - 1));
   }

   /**
    * @return text of modified document
    */
   String getText() {
      String lineSeparator = DVTDocumentCommon.getLineDelimiter(project);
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

   /**
    * Mark line as removed
    * 
    * @param line
    *           line to remove
    */
   public void markLineRemoved(int line) {
      // Unlike removeLine, the entry stays in the list, so later line numbers keep their indices;
      // getText skips it.
      int index = line - startLine;
      if (index < 0 || index >= lines.size()) {
         // Error, throw exception
         throw new ArrayIndexOutOfBoundsException();
      }
      lines.get(index).markRemoved();
   }
}
