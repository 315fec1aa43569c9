package ro.evvono.dvt.ui.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.rules.ICharacterScanner;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Wraps a document and provides sequential access style operations.
 * Reading can be done either forward or backward in the document.
 */
public class DVTCharacterScanner implements ICharacterScanner {
  protected int offset; //offset in document relative to which reading and unreading operates
  
  protected IDocument document; //document from which characters are read. changes to document are not reflected by the reader
  
  private char[] buffer;
  
  private boolean reverse;
  
  private int bufferStart;
  
  private int bufferEnd; //bufferEnd - 1 is the last document offset for the buffer entry
  
  private int bufferSize;
  
  private int documentLength;
  
  /**
   * Create a character reader
   * @param bufferSize the size of the read buffer
   * @param document the document from which to read
   * @param offset the offset of the document from which to read
   * @param reverse if true read() moves forward in the document, if false read() moves backward
   */
  public DVTCharacterScanner(int bufferSize, IDocument document , int offset, boolean reverse) {
    this.document = document;
    this.reverse = reverse;
    // In forward mode one is added, so the first read returns the character at the given offset.
    // The document end is left unchanged so it stays in bounds.
    this.offset = this.reverse ? (offset) : (offset == document.getLength() ? offset : offset + 1);
    this.bufferSize = bufferSize;
    documentLength = document.getLength();
    allocateBuffer(bufferSize);
    fillBuffer(this.offset);
  }
  
  /**
   * Sets the size of the underlying buffer
   * @param bufferSize the size of the buffer - must be > 0
   */
  protected void allocateBuffer(int bufferSize) {
    // A zero-sized buffer could never hold a character, so it is rejected.
    Assert.isTrue(bufferSize > 0);
    this.bufferSize = bufferSize;
    buffer = new char[bufferSize];
  }
  
  /**
   * Fills the buffer with characters from the document around the supplied offset.
   * If the offset is past the end of document, for reverse readers the buffer will contain nothing,
   * for non reverse readers the buffer will be filled starting from a smaller offset - so that the
   * length of the buffer is at most bufferSize
   */
  private void fillBuffer(int offset) {
    try {
      if (reverse) {
        // In reverse mode the window extends forward from the offset, clamped to the document end.
        bufferStart = Math.min(offset, documentLength);
        bufferEnd = Math.min(bufferStart + bufferSize, documentLength);
      }
      else {
        // In forward mode the window ends at the offset and extends backward by at most
        // bufferSize, clamped at 0.
        bufferEnd = Math.min(offset, documentLength);
        bufferStart = Math.max(bufferEnd - bufferSize, 0);
      }
      String bufferString = document.get(bufferStart, bufferEnd-bufferStart);
      bufferString.getChars(0, bufferEnd-bufferStart, buffer, 0); //copy characters from the freshly taken string to the buffer
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }  
  }
  
  @Override
  public int getColumn() {
    return -1;
  }

  @Override
  public char[][] getLegalLineDelimiters() {
    return null;
  }

  @Override
  public int read() {
    if (reverse) { //reverse reading mode is on
      // Offset still advances past the end, so a matching unread stays balanced.
      if (offset >= documentLength) { //end of document reached
        offset++;
        return -1;
      }
      
      if (offset < bufferStart || bufferEnd <= offset) //offset lies outside the buffered section
        fillBuffer(offset);
      
      offset++;
      // For example, with bufferStart 10 and offset 12 before the call, the offset becomes 13 and
      // index 2 is read.
      return buffer[offset - bufferStart - 1]; //character at the offset before the increment
    } else { //non reverse mode
      // Offset still moves below zero, so a matching unread stays balanced.
      if (offset <= 0) { //start of document reached
        offset--;
        return -1;
      }
      
      if (offset <= bufferStart || bufferEnd < offset) //offset lies outside the buffered section
        fillBuffer(offset);
      
      offset--;
      
      // Guards against indexing past the buffer after a refill.
      if (offset - bufferStart >= this.bufferSize) {
        return -1;
      }
      
      return buffer[offset - bufferStart];
    }
  }
  
  @Override
  public void unread() {
    if (reverse) {
      if (offset == bufferStart)
        fillBuffer(Math.max(0, bufferStart - bufferSize/2));
      offset--;
    } else {
      if (offset == bufferEnd)
        fillBuffer(Math.max(0, bufferEnd - bufferSize/2));
      offset++;
    }
  }

  public int getOffset() {
    return offset;
  }
  
  public int getLineOfOffset(final int docOffset) {
    try {
      return document.getLineOfOffset(docOffset);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return -1;
  }
  
  public String getLineText(final int offset) {
    try {
      IRegion lineRegion = document.getLineInformation(offset);
      return document.get(lineRegion.getOffset(), lineRegion.getLength());
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return "";
  }
  
  public boolean isLineStart(int i) {
    try {
      // Special case: the first character of the document counts as a line start.
      if(offset == 1 && i == 1) {
        return true;
      }
      if(offset-i-1 < 0) {
        return false;
      }
      char ch = document.getChar(offset-i-1);
      char ch1 = document.getChar(offset-i);
      
      // A line start follows a line break, but not inside a CRLF or LFCR pair.
      if((ch == '\n' || ch == '\r') && ( ch1 !='\r' && ch1 !='\n')) {
        return true;
      }
      return false;
    } catch(Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }
  
  public void setOffset(int offset) {
    this.offset = offset;
  }
  
  public void disableReverse() {
    reverse = false;
  }

}
