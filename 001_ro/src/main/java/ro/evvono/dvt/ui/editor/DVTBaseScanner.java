package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTBaseScanner extends BufferedRuleBasedScanner {

  /**
   * Return position of last read character
   */
  public int getCurrentOffset() {
    // The position of the last read character.
    return fOffset;
  }
  
  /**
   * Return the document offset the next read starts from
   */
  public int getOffset() {
    return fOffset;
  }

  public IDocument getDocument() {
    return this.fDocument;
  }

  public void releaseDocument() {
    // Drops the document reference; calls that use fDocument afterwards will fail until one is set
    // again.
    this.fDocument = null;
  }
  
  /**
   * Move back some amount of characters
   */
  public void unreadChars(int chars){
    // Calls unread exactly `chars` times; zero or a negative count does nothing.
    int c = chars-1;
    for(int i=c ; i >= 0; i--) {
      unread();
    }
  }

  /**
   * Release what the scanner holds; subclasses unregister their rules before calling this
   */
  public void dispose() {
    releaseDocument();
  }

  public int getLineOfOffset(final int docOffset) {
    try {
      return this.fDocument.getLineOfOffset(docOffset);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    // Returns -1 when the offset is out of range or no document is attached.
    return -1;
  }
  
  public void setPosition(int position) {
    
  }
  
  public void markLineStart(int offset) {
    
  }
  
}
