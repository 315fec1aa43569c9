/*
 * Holds a named group and the ordered elements that createInputFromTable places under it when they
 * follow the group in the table.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.ArrayList;
import java.util.List;

class WaveDromGroupWrapper extends WaveDromElementWrapper {

  private final List<WaveDromElementWrapper> children;

  public WaveDromGroupWrapper(int index, String name) {
    super(index, name);

    // Children keep insertion order, so table order is kept in the export.
    children = new ArrayList<>();
  }

  public void addChild(WaveDromElementWrapper child) {
    children.add(child);
  }

  public List<WaveDromElementWrapper> getChildren() {
    // Returns the live list, not a copy.
    return children;
  }

}
