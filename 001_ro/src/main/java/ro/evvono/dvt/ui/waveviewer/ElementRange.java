/*
 * Inclusive index range that may run up or down, printed as "[start:end]" or expanded into one
 * bracketed index string per element.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.List;

public class ElementRange {
  private int start;
  private int end;

  public ElementRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Steps by -1 when start is at least end, else by +1, and stops after adding end: (3,1) gives
   * "[3]","[2]","[1]", and (2,2) gives only "[2]".
   */
  protected List<String> toIndexStrings() {
    List<String> elems = new ArrayList<>();
    int mul = start >= end ? -1 : 1;
    for (int i = start; ; i += mul) {
      StringBuilder sb = new StringBuilder();
      sb.append('[').append(i).append(']');
      elems.add(sb.toString());
      if (i == end) {
        break;
      }
    }
    return elems;
  }

  protected int getStart() {
    return start;
  }

  protected int getEnd() {
    return end;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append(start);
    sb.append(":");
    sb.append(end);
    sb.append("]");

    return sb.toString();
  }
}
