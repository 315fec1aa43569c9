package ro.evvono.dvt.ui.editor;

/**
 * Utility class, encapsulates behaviour of matching bracket details: 
 * position start, position end, length.
 */
public class BracketDetails {
  //match start offset
  private int start;
  
  //match end offset
  private int end;
  
  //this is a match
  public BracketDetails(int start, int end) {
    super();
    this.start = start;
    this.end = end;
    // Length counts both ends inclusively, for example start 4 and end 6 give 3. The setters do
    // not update it.
    this.length = end - start + 1;
  }
  
  public int getStart() {
    return start;
  }
  
  public void setStart(int start) {
    this.start = start;
  }
  
  public int getEnd() {
    return end;
  }
  
  public void setEnd(int end) {
    this.end = end;
  }
  
  public int getLength() {
    return length;
  }

  private int length;

  /*
   * we consider the bracket details valid if start is not -1,
   * which marks a failed search
   */
  public boolean isValid() {
    // A start of -1 marks a failed bracket search.
    if(start == -1) {
      return false;
    }
    return true;
  }
}
